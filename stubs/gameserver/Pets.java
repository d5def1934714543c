package gameserver;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): a role's pets (bag items of type 32 that unnamed.ItemBox reads) and
 * hirelings (unnamed.Hireling), and the hire shop's hirelings, answered from what Role keeps. The client names a pet
 * by the item id its bag entry reads, 24 for every pet (GameItem.decodeDetails), so a role here keeps one pet; the
 * bag's actions (12001) name it by its slot: worn in the pet's slot (1) it is with the player (出战), and the pet's
 * stones are used on it.
 */
class Pets {
    /** The hire shop, the function of the village's 佣兵头领 (a hire shop's id is 21000-21999). */
    static final int PET_ITEM = 24, RENAME_LEAVES = 50, HIRE = 21001;
    static final long DAY = 24 * 60 * 60 * 1000L;
    /** The pet's slot of the bag: the pet there is with the player. */
    static final int WITH_PLAYER = 1;

    /** A pet: what its bag entry and its detail (ItemBox.decodeInto) show. */
    static class Pet {
        String name;
        int level = 1, look = 1, quality = 1, exp;
        int[] stats = { 3, 3, 3, 3, 3 };
        /** Its growth and insight (领悟), the points it has to give, and its bag slot (-1 until it is in the bag). */
        int growth = 50, insight = 50, points, slot = -1;
        /** Its id (ItemBox.decodeInto reads a byte, one below 0 an error): the pets are numbered as they are made. */
        static int made;
        final int id = made++ % 127 + 1;

        Pet(String name) {
            this.name = name;
        }

        /** The bag entry, GameItem.decodeBase and decodeDetails of a type-32 item. */
        void bagItem(Out out, int slot) {
            out.s(1).s(0).b(0).b(0).s(0).s(slot).b(0);
            out.b(32).str(name).b(0).str("").b(quality).b(0).s(look).b(level).b(0);
        }

        /** ItemBox.decodeInto. */
        void detail(Out out) {
            out.b(id).str(name).b(level).i(look).i(60).i(20).i(exp).i(100).i(0);
            for (int v : stats)
                out.s(v);
            out.b(growth).b(insight).b(points).b(100).l(30 * DAY).s(10).b(0).s(0).s(0).b(0).b(0).b(quality);
            out.b(0).s(-1).s(0).b(0).i(0);
        }
    }

    /** A hireling of the hire shop, or one that a role hired. */
    static class Hire {
        final int id, category, tier, gold, copper;
        final String name;
        boolean deployed;
        long until;

        Hire(int id, String name, int category, int tier, int gold, int copper) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.tier = tier;
            this.gold = gold;
            this.copper = copper;
        }

        /** Hireling.readFull: a shop's (with the price and the days it serves, in minutes) or a role's. */
        void full(Out out, boolean shop) {
            out.s(id);
            if (shop)
                out.i(gold).i(0).i(copper);
            out.b(category).b(0).i(0).i(0).i(10).b(tier).str(name).b(1);
            if (shop)
                out.s(24 * 60);
            else
                out.i(left());
        }

        /** Hireling.readUpdate: Unit.read, then title, slot, tier, stamina, upkeep, no battle plan. */
        Out update(Out out) {
            out.i(id).str(name).i(0).b(tier).b(1).i(0).i(0).s(100).b(category).s(0).s(0).b(1);
            for (int i = 0; i < 21; i++)
                out.s(0);
            out.i(0);
            return out.str(name + "，愿为你效力。").b(0).b(tier).i(100).i(100).i(0).i(10).bool(false);
        }

        int left() {
            return (int) Math.max(until - System.currentTimeMillis(), 0);
        }
    }

    static final Hire[] SHOP = { new Hire(201, "剑士阿勇", 1, 1, 0, 300), new Hire(202, "法师小美", 2, 2, 500, 0) };

    static void register(GameServer server) {
        server.on(13517, (sv, s, in) -> pet(s, in));
        server.on(15511, (sv, s, in) -> rename(s, in));
        server.on(15516, (sv, s, in) -> sealWays(s, in));
        server.on(15517, (sv, s, in) -> seal(s, in));
        server.on(15503, (sv, s, in) -> shop(s, in));
        server.on(15502, (sv, s, in) -> details(s, in));
        server.on(15505, (sv, s, in) -> hire(s, in));
        server.on(15506, (sv, s, in) -> hired(s));
        server.on(15508, (sv, s, in) -> deploy(s, in));
        server.on(15504, (sv, s, in) -> release(s, in));
    }

    /** The role's pets in the bag of the scene-state block (Scene.gear); a new one goes in the last free slot. */
    static void bag(Role r, Out out) {
        for (Pet p : r.pets)
            p.bagItem(out, slotOf(r, p));
    }

    static int slotOf(Role r, Pet p) {
        for (int slot = r.items.length - 1; p.slot < 0 && slot >= 30; slot--)
            if (r.items[slot] == null && at(r, slot) == null)
                p.slot = slot;
        return p.slot;
    }

    /** The pet in that bag slot, or null. */
    static Pet at(Role r, int slot) {
        for (Pet p : r.pets)
            if (p.slot == slot)
                return p;
        return null;
    }

    /** The pet with the player (Scene.hero writes its detail), or null. */
    static Pet withPlayer(Role r) {
        return at(r, WITH_PLAYER);
    }

    /**
     * 12001 on a pet (after byte container, byte action, ubyte slot): 1 [byte 1, the pet's slot] takes it along
     * (出战: the one there goes to its slot), 2 puts it back in the first free slot of the bag (休息), 4 [int item]
     * lets it go (放生); 3 on a pet's stone or item [short the pet's slot] uses it on that pet: 重生石 (40015) makes it
     * level 1 again with 10 more growth, 洗髓石 (40004) gives it 10 more insight, 潜能石 (40020) 5 points to give, an
     * item of effect 118 its value in exp -> byte 0 (the hero's block first, 10527, when the pet with the player
     * changed), or byte -1 and why. False when the slot holds neither a pet nor a pet's stone or item (Items answers).
     */
    static boolean itemAction(GameServer server, GameServer.Session s, int action, int slot, PacketBuffer in) {
        Role r = s.role;
        Pet p = at(r, slot), target = null;
        Item item = r.items[slot];
        boolean stone = item != null && (item.id == Item.PET_REBIRTH || item.id == Item.PET_WASH
                || item.id == Item.PET_POTENTIAL);
        if (p == null && item != null && action == 3 && (stone || item.effect == 118))
            target = at(r, in.readShort());
        if (p == null && !stone && target == null)
            return false;
        Pet before = withPlayer(r);
        String error = null;
        if (p != null && action == 1) {
            if (in.readByte() != WITH_PLAYER) {
                error = "宠物不能装备在那里";
            } else {
                if (before != null)
                    before.slot = p.slot;
                p.slot = WITH_PLAYER;
            }
        } else if (p != null && action == 2) {
            int free = -1;
            for (int i = 30; free < 0 && i < r.items.length; i++)
                if (r.items[i] == null && at(r, i) == null)
                    free = i;
            if (p.slot != WITH_PLAYER || free < 0)
                error = free < 0 ? "背包已满" : "这只宠物没有出战";
            else
                p.slot = free;
        } else if (p != null && action == 4) {
            in.readInt();
            r.pets.remove(p);
        } else if (target != null && action == 3) {
            r.take(slot, 1);
            if (item.id == Item.PET_REBIRTH) {
                target.level = 1;
                target.exp = 0;
                target.growth = Math.min(target.growth + 10, 100);
            } else if (item.id == Item.PET_WASH) {
                target.insight = Math.min(target.insight + 10, 100);
            } else if (item.id == Item.PET_POTENTIAL) {
                target.points += 5;
            } else {
                target.exp += item.effectValue;
            }
        } else {
            error = stone ? "请选择要使用的宠物" : "无法操作这只宠物";
        }
        if (error == null && (before != withPlayer(r) || target != null && target == before)) {
            Out hero = new Out(10527);
            try {
                Scene.write(server, r, Scene.HERO, hero);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            s.send(hero);
        }
        s.send(error != null ? Items.error(12001, error) : new Out(12001).b(0));
        return true;
    }

    /** The hirelings with the player, as readHeroState reads them: short id, int ms left, two Hireling.readDetails. */
    static void deployed(Role r, Out out) {
        int n = 0;
        for (Hire h : r.hirelings)
            if (h.deployed)
                n++;
        out.b(n);
        for (Hire h : r.hirelings)
            if (h.deployed)
                out.s(h.id).i(h.left()).i(h.id).i(0).i(0).i(10).i(-1);
    }

    static Pet petOf(Role r, long itemId) {
        return itemId == PET_ITEM && !r.pets.isEmpty() ? r.pets.get(0) : null;
    }

    // 13517: long item -> byte 0, no items (byte 0), int gold, int copper, the pet's detail
    static void pet(GameServer.Session s, PacketBuffer in) {
        Pet p = petOf(s.role, in.readLong());
        if (p == null) {
            s.send(new Out(13517).b(-1).str("没有这只宠物"));
            return;
        }
        Out out = new Out(13517).b(0).b(0).i(s.role.gold).i(s.role.copper);
        p.detail(out);
        s.send(out);
    }

    // 15511: short item, string name -> byte 0, int gold, int 金叶, int copper (50 金叶, or gold for what is short)
    static void rename(GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        Pet p = petOf(r, in.readShort());
        String name = in.readString().trim();
        int leaves = Math.min(r.leaves, RENAME_LEAVES), gold = RENAME_LEAVES - leaves;
        if (p == null || name.isEmpty() || name.length() > 12 || gold > r.gold) {
            s.send(new Out(15511).b(-1).str(p == null ? "没有这只宠物" : gold > r.gold ? "金叶不足" : "名字不合适"));
            return;
        }
        r.leaves -= leaves;
        r.gold -= gold;
        p.name = name;
        s.send(new Out(15511).b(0).i(r.gold).i(r.leaves).i(r.copper));
    }

    // 15516: long item -> byte 0, byte n × string (the books it may give), byte n × (int way, int price, byte
    // currency, int rate, string)
    static void sealWays(GameServer.Session s, PacketBuffer in) {
        Pet p = petOf(s.role, in.readLong());
        if (p == null) {
            s.send(new Out(15516).b(-1).str("没有这只宠物"));
            return;
        }
        s.send(new Out(15516).b(0).b(1).str("宠物技能书").b(1).i(1).i(100 * p.level).b(13).i(100).str("铜币封印"));
    }

    // 15517: long item, int way -> byte 0, byte 1 (sealed), bool false (no book), int gold, int 金叶, int copper
    static void seal(GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        Pet p = petOf(r, in.readLong());
        int price = p == null ? 0 : 100 * p.level;
        if (p == null || in.readInt() != 1 || r.copper < price) {
            s.send(new Out(15517).b(-1).str(p == null ? "没有这只宠物" : "铜币不足"));
            return;
        }
        r.copper -= price;
        r.pets.remove(p);
        s.send(new Out(15517).b(0).b(1).bool(false).i(r.gold).i(r.leaves).i(r.copper));
    }

    // 15503: short shop, byte page size, short page -> short total, byte n × hireling with its price
    static void shop(GameServer.Session s, PacketBuffer in) {
        boolean here = in.readShort() == HIRE;
        int size = in.readByte(), page = in.readShort();
        if (!here) {
            s.send(new Out(15503).s(0));
            return;
        }
        Out out = new Out(15503).s(SHOP.length);
        int from = Math.min((page - 1) * size, SHOP.length), to = Math.min(from + size, SHOP.length);
        out.b(to - from);
        for (int i = from; i < to; i++)
            SHOP[i].full(out, true);
        s.send(out);
    }

    static Hire shopHire(int id) {
        for (Hire h : SHOP)
            if (h.id == id)
                return h;
        return null;
    }

    static Hire hired(Role r, int id) {
        for (Hire h : r.hirelings)
            if (h.id == id)
                return h;
        return null;
    }

    // 15502: short hireling -> byte 0, its details, no partner (int -1)
    static void details(GameServer.Session s, PacketBuffer in) {
        int id = in.readShort();
        Hire h = hired(s.role, id) != null ? hired(s.role, id) : shopHire(id);
        if (h == null) {
            s.send(new Out(15502).b(-1).str("没有这个佣兵"));
            return;
        }
        s.send(h.update(new Out(15502).b(0)).i(-1));
    }

    // 15505: short shop, short hireling, bool details wanted, bool priced, [3 × int] -> byte 0, short id, int ms it
    // serves, byte 2 (with the player now), int gold, int 金叶, int copper, [its details, no partner]
    static void hire(GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        boolean here = in.readShort() == HIRE;
        Hire offer = here ? shopHire(in.readShort()) : null;
        boolean details = in.readBoolean();
        if (offer == null || hired(r, offer.id) != null) {
            s.send(new Out(15505).b(-1).str(offer == null ? "没有这个佣兵" : "你已经雇佣了" + offer.name));
            return;
        }
        if (r.gold < offer.gold || r.copper < offer.copper) {
            s.send(new Out(15505).b(-1).str("钱不够"));
            return;
        }
        r.gold -= offer.gold;
        r.copper -= offer.copper;
        Hire h = new Hire(offer.id, offer.name, offer.category, offer.tier, 0, 0);
        h.until = System.currentTimeMillis() + DAY;
        h.deployed = true;
        r.hirelings.add(h);
        Out out = new Out(15505).b(0).s(h.id).i(h.left()).b(2).i(r.gold).i(r.leaves).i(r.copper);
        if (details)
            h.update(out).i(-1);
        s.send(out);
    }

    // 15506: -> byte 0 expired, byte n × the role's hirelings not with the player (Hireling.readFull)
    static void hired(GameServer.Session s) {
        Role r = s.role;
        Out out = new Out(15506).b(0);
        int n = 0;
        for (Hire h : r.hirelings)
            if (!h.deployed)
                n++;
        out.b(n);
        for (Hire h : r.hirelings)
            if (!h.deployed)
                h.full(out, false);
        s.send(out);
    }

    // 15508: short hireling, bool details wanted, byte 2 with the player / other resting -> byte 0, [details]
    static void deploy(GameServer.Session s, PacketBuffer in) {
        Hire h = hired(s.role, in.readShort());
        boolean details = in.readBoolean();
        int op = in.readByte();
        if (h == null) {
            s.send(new Out(15508).b(-1).str("没有这个佣兵"));
            return;
        }
        h.deployed = op == 2;
        Out out = new Out(15508).b(0);
        if (op == 2 && details)
            h.update(out).i(-1);
        s.send(out);
    }

    // 15504: short hireling -> int hirelings left, or int -1 and why
    static void release(GameServer.Session s, PacketBuffer in) {
        Hire h = hired(s.role, in.readShort());
        if (h == null) {
            s.send(new Out(15504).i(-1).str("没有这个佣兵"));
            return;
        }
        s.role.hirelings.remove(h);
        s.send(new Out(15504).i(s.role.hirelings.size()));
    }
}
