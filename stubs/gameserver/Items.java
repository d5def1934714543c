package gameserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): what a role does with its items, each answer computed from the role's bag
 * and money: the bag's actions (12001) and 整理 (12017), the NPC shop (12004-12006), the exchange shop (12024,
 * 12025), stalls (12007, 12008, 11523, 11526, 12010, 11525, 12011, the enchanting stall's 11524, the pushes 12013
 * and 13508) and the weapon refining an NPC offers (11514-11516).
 */
class Items {
    /** The NPC functions this stand-in serves: a shop and the refining (ActionHandler.dispatch gets their ids). */
    static final int SHOP = 20001, REFINE = 23101;
    /** What the shop sells, for copper at the item's price. */
    static final int[] SHOP_ITEMS = { Item.PILL, Item.STONE, Item.SHOES, Item.TALISMAN, Item.GEM, Item.PET_PILL,
            Item.PET_REBIRTH, Item.PET_WASH, Item.PET_POTENTIAL, Item.TELEPORT_STONE };
    /** What the exchange shops (the client's 天空商店 and its like, 12024) offer: the pet's stones, for copper at the
     *  item's price. */
    static final int[] EXCHANGE_ITEMS = { Item.PET_REBIRTH, Item.PET_WASH, Item.PET_POTENTIAL };
    /** The durability a fight takes from each piece of worn gear. */
    static final int WEAR = 15;
    static final int REFINE_COPPER = 20, REFINE_BUY_TRIES = 5, REFINE_BUY_GOLD = 10;

    /** An item put on a stall: where it lies in the seller's bag, how many, and the price of one. */
    static class Offer {
        int slot, itemId, count, gold, copper;
    }

    static void register(GameServer server) {
        server.on(12001, Items::itemAction);
        server.on(12017, Items::sortBag);
        server.on(12004, Items::shopList);
        server.on(12005, Items::buy);
        server.on(12006, Items::sell);
        server.on(12024, (sv, s, in) -> s.send(offer(new Out(12024).b(0), EXCHANGE_ITEMS)));
        server.on(12025, Items::exchange);
        server.on(12036, (sv, s, in) -> s.send(materials(s.role)));
        server.on(12007, Items::openStall);
        server.on(11522, Items::openStall);
        server.on(12008, (sv, s, in) -> closeStall(sv, s, 12008));
        server.on(11523, (sv, s, in) -> closeStall(sv, s, 11523));
        server.on(11526, (sv, s, in) -> s.send(sales(s.role, new Out(11526))));
        server.on(12010, (sv, s, in) -> viewStall(sv, s, in, 12010));
        server.on(11525, (sv, s, in) -> viewStall(sv, s, in, 11525));
        server.on(12011, Items::buyFromStall);
        server.on(11524, Items::enchantAtStall);
        server.on(11514, Items::refineState);
        server.on(11515, Items::refine);
        server.on(11516, Items::refineTries);
    }

    static Out error(int type, String message) {
        return new Out(type).b(-1).str(message);
    }

    // 12001: byte container, byte action, ubyte slot, [action 1: byte the worn slot], [action 4: int item id],
    // [action 6: short the gem's slot], bool -> byte 0, or byte -1 and the reason. 1 equips, 2 takes off, 3 uses
    // one, 4 drops, 6 inlays the gem in the gear (the gear is sent again first, 12027)
    static void itemAction(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        in.readByte();
        int action = in.readByte(), slot = in.readByte() & 255;
        if (slot < r.items.length && Pets.itemAction(server, s, action, slot, in))
            return;
        int worn = action == 1 ? in.readByte() : -1;
        int id = action == 4 ? in.readInt() : 0;
        int gemSlot = action == 6 ? in.readShort() : -1;
        Item item = slot < r.items.length ? r.items[slot] : null;
        String error = null;
        if (item == null) {
            error = "没有这件物品";
        } else if (action == 1) {
            if (item.wornSlot() != worn || slot < 30)
                error = "这件物品不能装备在那里";
            else if (r.level < item.reqLevel)
                error = "等级不够";
            else {
                Item old = r.items[worn];
                r.put(item, worn);
                r.items[slot] = null;
                if (old != null)
                    r.put(old, slot);
            }
        } else if (action == 2) {
            int free = r.firstFree();
            if (slot >= 30 || free < 0)
                error = free < 0 ? "背包已满" : "这件物品没有装备";
            else {
                r.items[slot] = null;
                r.put(item, free);
            }
        } else if (action == 3) {
            if (item.category() != 4)
                error = "这件物品不能使用";
            else if (item.effect == 118 && r.pets.isEmpty())
                error = "没有携带宠物";
            else {
                r.take(slot, 1);
                if (item.effect == 118)
                    r.pets.get(0).exp += item.effectValue;
                else
                    r.hp = Math.min(r.maxHp, r.hp + 50);
            }
        } else if (action == 4 && id == item.id) {
            r.items[slot] = null;
        } else if (action == 6) {
            Item gem = gemSlot >= 30 && gemSlot < r.items.length ? r.items[gemSlot] : null;
            if (gem == null || gem.category() != 6 || item.category() > 2)
                error = "这颗宝石不能镶嵌在这件物品上";
            else if (item.gems > 0 && item.gemEffect != gem.effect)
                error = "只能镶嵌同种宝石";
            else if (item.gems >= 10)
                error = "镶嵌已满";
            else {
                r.take(gemSlot, 1);
                item.gems++;
                item.gemEffect = gem.effect;
                item.gemValue += gem.effectValue;
                Out gear = new Out(12027);
                Scene.gear(r, gear);
                s.send(gear);
            }
        } else {
            error = "无法操作这件物品";
        }
        s.send(error != null ? error(12001, error) : new Out(12001).b(0));
    }

    // 12017 (the bag's 整理) -> byte 0, or byte -1 and why: the bag's items go to its first slots by category and
    // item, a stack filled from the next of the same item; the game is sent the bag first (12027). Not while the
    // role's stall holds slots of it
    static void sortBag(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        if (r.stallName != null) {
            s.send(error(12017, "摆摊中不能整理背包"));
            return;
        }
        java.util.List<Item> held = new java.util.ArrayList<>();
        for (int slot = 30; slot < r.items.length; slot++)
            if (r.items[slot] != null)
                held.add(r.items[slot]);
        held.sort(java.util.Comparator.comparingInt(Item::category).thenComparingInt(item -> item.id));
        java.util.Arrays.fill(r.items, 30, r.items.length, null);
        int next = 30;
        for (Item item : held) {
            Item last = next > 30 ? r.items[next - 1] : null;
            if (last != null && last.id == item.id) {
                int moved = Math.min(last.stackMax - last.count, item.count);
                last.count += moved;
                item.count -= moved;
            }
            if (item.count > 0)
                r.put(item, next++);
        }
        Out gear = new Out(12027);
        Scene.gear(r, gear);
        s.send(gear);
        s.send(new Out(12017).b(0));
    }

    /** A fight wears the role's worn gear by WEAR; the game is sent the gear (12027) when some changed. */
    static void wear(GameServer.Session s) {
        boolean worn = false;
        for (int slot = 0; slot < 30; slot++) {
            Item item = s.role.items[slot];
            if (item != null && item.durability > 0) {
                item.durability = Math.max(item.durability - WEAR, 0);
                worn = true;
            }
        }
        if (worn) {
            Out gear = new Out(12027);
            Scene.gear(s.role, gear);
            s.send(gear);
        }
    }

    // 12036 (the shop's 出售 page, first time): the bag's materials, which the shop takes all at once at their
    // price -> byte n × (string name, short count, byte, short slot, int item, int price of them all)
    static Out materials(Role r) {
        java.util.List<Item> found = new java.util.ArrayList<>();
        for (int slot = 30; slot < r.items.length; slot++)
            if (r.items[slot] != null && r.items[slot].category() == 5)
                found.add(r.items[slot]);
        Out out = new Out(12036).b(found.size());
        for (Item item : found)
            out.str(item.name).s(item.count).b(0).s(item.slot).i(item.id).i(item.price * item.count);
        return out;
    }

    // 12004: short shop -> byte 0, ubyte n, n × (item details, int gold, int leaves, int copper, byte flags,
    // short limit, short stock, byte level)
    static void shopList(GameServer server, GameServer.Session s, PacketBuffer in) {
        if (in.readShort() != SHOP) {
            s.send(new Out(12004).b(1).str("这里没有商店"));
            return;
        }
        s.send(offer(new Out(12004).b(0), SHOP_ITEMS));
    }

    /** ubyte n, n × (item details, int gold, int leaves, int copper, byte flags, short limit, short stock, byte level):
     *  the items for copper at their price. */
    static Out offer(Out out, int[] items) {
        out.b(items.length);
        for (int id : items) {
            Item.of(id, 1).writeDetails(out);
            out.i(0).i(0).i(Item.CATALOGUE.get(id).price).b(0).s(-1).s(-1).b(0);
        }
        return out;
    }

    // 12025: byte count, short the item's place in the exchange list -> byte 0, int gold, int leaves, int copper (what
    // the role has now; the bag is sent again first, 12027); or byte -1, the reason
    static void exchange(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int count = in.readByte(), index = in.readShort();
        if (count <= 0 || index < 0 || index >= EXCHANGE_ITEMS.length) {
            s.send(error(12025, "商店没有这件物品"));
            return;
        }
        int id = EXCHANGE_ITEMS[index], cost = Item.CATALOGUE.get(id).price * count;
        if (r.copper < cost) {
            s.send(error(12025, "铜币不足"));
            return;
        }
        if (r.add(Item.of(id, count)) < 0) {
            s.send(error(12025, "背包已满"));
            return;
        }
        r.copper -= cost;
        Out bag = new Out(12027);
        Scene.gear(r, bag);
        s.send(bag);
        s.send(new Out(12025).b(0).i(r.gold).i(r.leaves).i(r.copper));
    }

    // 12005: short shop, int item, byte count, bool special [3 × int] -> byte 0, int item, short, byte count,
    // int gold, int leaves, int copper (what the role has now), short limit, short stock; or byte -1, the reason
    static void buy(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int shop = in.readShort(), id = in.readInt(), count = in.readByte();
        Item sold = Item.CATALOGUE.get(id);
        if (shop != SHOP || sold == null || count <= 0) {
            s.send(error(12005, "商店没有这件物品"));
            return;
        }
        int cost = sold.price * count;
        if (r.copper < cost) {
            s.send(error(12005, "铜币不足"));
            return;
        }
        if (r.add(Item.of(id, count)) < 0) {
            s.send(error(12005, "背包已满"));
            return;
        }
        r.copper -= cost;
        s.send(new Out(12005).b(0).i(id).s(0).b(count).i(r.gold).i(r.leaves).i(r.copper).s(-1).s(-1));
    }

    // 12006: short shop, int item, short slot, byte count -> byte 0, int copper now; or byte -1, the reason
    static void sell(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        in.readShort();
        int id = in.readInt(), slot = in.readShort(), count = in.readByte();
        Item item = slot >= 30 && slot < r.items.length ? r.items[slot] : null;
        if (item == null || item.id != id || count <= 0 || count > item.count) {
            s.send(error(12006, "没有这么多物品可卖"));
            return;
        }
        r.take(slot, count);
        r.copper += item.price * count;
        s.send(new Out(12006).b(0).i(r.copper));
    }

    // 12007: string name, ubyte n × (int item, byte count, int slot, int gold, int copper) -> byte 0; the seller
    // gets its state first (push 10503: the hero at its stall, category 1), the others in the scene hear of the
    // stall (13508: int role, string name, byte 0 a plain stall). 11522, the enchanting stall: string name, int the
    // enchantment value left once its offers are paid for, the same offers -> byte 0 (13508 byte 1), or byte -1 if
    // the role has not that value
    static void openStall(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        Role r = s.role;
        int type = in.getType();
        String name = in.readString();
        int left = type == 11522 ? in.readInt() : 0;
        if (left < 0 || left > r.enchant) {
            s.send(error(type, "附魔值不够"));
            return;
        }
        int n = in.readByte() & 255;
        java.util.List<Offer> offers = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) {
            Offer o = new Offer();
            o.itemId = in.readInt();
            o.count = in.readByte();
            o.slot = in.readInt();
            o.gold = in.readInt();
            o.copper = in.readInt();
            Item item = o.slot >= 30 && o.slot < r.items.length ? r.items[o.slot] : null;
            if (item == null || item.id != o.itemId || o.count <= 0 || o.count > item.count) {
                s.send(error(type, "摊位上的物品不在背包里"));
                return;
            }
            offers.add(o);
        }
        if (r.stallName != null || offers.isEmpty()) {
            s.send(error(type, r.stallName != null ? "你已经在摆摊了" : "请先选择要摆摊的物品"));
            return;
        }
        r.stallName = name;
        r.stallKind = type == 11522 ? 1 : 0;
        r.stall.addAll(offers);
        tellSeller(server, s);
        s.send(new Out(type).b(0));
        for (Role other : server.othersInScene(r)) {
            GameServer.Session os = server.sessionOf(other);
            if (os != null)
                os.send(new Out(13508).i(r.id).str(name).b(r.stallKind));
        }
    }

    /** The seller's hero as it stands now, at its stall or not (the HUD's 摆摊 and 收摊 show while it is); sent before
     *  the answer, which the client's blocking request must read last. */
    static void tellSeller(GameServer server, GameServer.Session s) throws Exception {
        Out out = new Out(10503).b(0);
        Scene.write(server, s.role, Scene.HERO, out);
        s.send(out);
    }

    // 12008 / 11523: -> byte 0, int gold, int copper, the sales record [11523: int the enchantment value its sales
    // used]; the seller's state goes first (10503), and the others see it leave its stall at their next look at the
    // scene (10505)
    static void closeStall(GameServer server, GameServer.Session s, int type) throws Exception {
        Role r = s.role;
        if (r.stallName == null) {
            s.send(error(type, "你没有在摆摊"));
            return;
        }
        Out out = sales(r, new Out(type).b(0).i(r.gold).i(r.copper));
        if (type == 11523)
            out.i(r.stallEnchant);
        r.stallName = null;
        r.stallEnchant = 0;
        r.stall.clear();
        r.sales.clear();
        tellSeller(server, s);
        s.send(out);
    }

    /** The sales record (PacketBuilder.describeSales): short n × (string item, byte count, int gold, int copper,
     * string time, string buyer). */
    static Out sales(Role r, Out out) {
        out.s(r.sales.size());
        for (String[] sale : r.sales)
            out.str(sale[0]).b(Integer.parseInt(sale[1])).i(Integer.parseInt(sale[2])).i(Integer.parseInt(sale[3]))
                    .str(sale[4]).str(sale[5]);
        return out;
    }

    // 12010 / 11525: int role -> string stall name, byte n × (item record, byte count, int gold, int copper)
    static void viewStall(GameServer server, GameServer.Session s, PacketBuffer in, int type) {
        Role seller = server.roles.get(in.readInt());
        Out out = new Out(type);
        if (seller == null || seller.stallName == null) {
            s.send(out.str("").b(0));
            return;
        }
        out.str(seller.stallName).b(seller.stall.size());
        for (Offer o : seller.stall) {
            seller.items[o.slot].write(out);
            out.b(o.count).i(o.gold).i(o.copper);
        }
        s.send(out);
    }

    // 12011: int seller, int slot, byte count, int item -> byte 0, int gold, int copper (the buyer's now); the
    // seller hears of it (12013: short slot, int item, byte count, int gold, int copper earned, bool false)
    static void buyFromStall(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role buyer = s.role, seller = server.roles.get(in.readInt());
        int slot = in.readInt(), count = in.readByte(), id = in.readInt();
        Offer offer = null;
        for (Offer o : seller == null ? new java.util.ArrayList<Offer>() : seller.stall)
            if (o.slot == slot && o.itemId == id)
                offer = o;
        if (offer == null || count <= 0 || count > offer.count) {
            s.send(error(12011, "摊位上没有这么多物品"));
            return;
        }
        int gold = offer.gold * count, copper = offer.copper * count;
        if (buyer.gold < gold || buyer.copper < copper) {
            s.send(error(12011, "你的钱不够"));
            return;
        }
        Item item = seller.items[slot];
        if (buyer.add(Item.of(id, count)) < 0) {
            s.send(error(12011, "背包已满"));
            return;
        }
        buyer.gold -= gold;
        buyer.copper -= copper;
        seller.gold += gold;
        seller.copper += copper;
        seller.take(slot, count);
        if ((offer.count -= count) == 0)
            seller.stall.remove(offer);
        seller.sales.add(new String[] { item.name, "" + count, "" + gold, "" + copper,
                new SimpleDateFormat("HH:mm").format(new Date()), buyer.name });
        s.send(new Out(12011).b(0).i(buyer.gold).i(buyer.copper));
        GameServer.Session ss = server.sessionOf(seller);
        if (ss != null)
            ss.send(new Out(12013).s(slot).i(id).b(count).i(gold).i(copper).bool(false));
    }

    // 11524: int seller, short the talisman's slot, int talisman, short the buyer's gear slot, int gear -> byte 0, int
    // gold, int copper (the buyer's now), the gear's record; or byte -1 and why. A talisman of an enchanting stall
    // enchants the buyer's gear: the buyer pays its price to the seller, whose talisman is used and whose
    // enchantment value pays the effect's value (12013: ..., bool true, int that value)
    static void enchantAtStall(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role buyer = s.role, seller = server.roles.get(in.readInt());
        int slot = in.readShort(), id = in.readInt(), gearSlot = in.readShort(), gearId = in.readInt();
        Offer offer = null;
        for (Offer o : seller == null || seller.stallKind != 1 ? new java.util.ArrayList<Offer>() : seller.stall)
            if (o.slot == slot && o.itemId == id)
                offer = o;
        Item talisman = offer == null ? null : seller.items[slot];
        Item gear = gearSlot >= 0 && gearSlot < buyer.items.length ? buyer.items[gearSlot] : null;
        String error = talisman == null || talisman.effect != 181 ? "摊位上没有这件附魔符"
                : gear == null || gear.id != gearId || gear.category() > 2 ? "无法附魔这件装备"
                : buyer.gold < offer.gold || buyer.copper < offer.copper ? "你的钱不够"
                : seller.enchant < talisman.effectValue ? "摊主的附魔值不够" : null;
        if (error != null) {
            s.send(error(11524, error));
            return;
        }
        buyer.gold -= offer.gold;
        buyer.copper -= offer.copper;
        seller.gold += offer.gold;
        seller.copper += offer.copper;
        seller.enchant -= talisman.effectValue;
        seller.stallEnchant += talisman.effectValue;
        seller.take(slot, 1);
        if (--offer.count == 0)
            seller.stall.remove(offer);
        gear.enchantType = talisman.enchantType;
        gear.enchantValue = talisman.enchantValue;
        seller.sales.add(new String[] { talisman.name, "1", "" + offer.gold, "" + offer.copper,
                new SimpleDateFormat("HH:mm").format(new Date()), buyer.name });
        Out out = new Out(11524).b(0).i(buyer.gold).i(buyer.copper);
        gear.write(out);
        s.send(out);
        GameServer.Session ss = server.sessionOf(seller);
        if (ss != null)
            ss.send(new Out(12013).s(slot).i(id).b(1).i(offer.gold).i(offer.copper).bool(true)
                    .i(talisman.effectValue));
    }

    /** The weapon refining refines: the worn weapon, else the first in the bag. */
    static Item weapon(Role r) {
        if (r.items[8] != null)
            return r.items[8];
        for (int s = 30; s < r.items.length; s++)
            if (r.items[s] != null && r.items[s].category() == 1)
                return r.items[s];
        return null;
    }

    /** The refining's level, its top level, the tries used and allowed, the experience and the stage. */
    static Out refineLevel(Role r, Out out) {
        Item weapon = weapon(r);
        return out.b(weapon != null ? weapon.refine : 0).b(10).i(r.refineCount).i(r.refineTries).i(r.refineExp).b(0);
    }

    /** The description, no certificates, and the weapon's details. */
    static Out refineWeapon(Role r, Out out) {
        Item weapon = weapon(r);
        out.str("每次炼制消耗一块炼制石和" + REFINE_COPPER + "铜币，经验满100武器升一级").b(0).bool(weapon != null);
        if (weapon != null)
            weapon.writeDetails(out);
        return out;
    }

    // 11514: short craft type -> byte 0, the level (refineLevel), int leaves, int gold, int copper a refining
    // costs, int gold for more tries, the weapon (refineWeapon), byte tries bought, string the material
    static void refineState(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        Out out = refineLevel(r, new Out(11514).b(0)).i(0).i(0).i(REFINE_COPPER).i(REFINE_BUY_GOLD);
        s.send(refineWeapon(r, out).b(REFINE_BUY_TRIES).str("炼制石"));
    }

    // 11515: short craft type, byte currency (2 copper), int amount -> byte 0, bool [string, bool false], the
    // level, the weapon, int gold, int leaves, int copper, bool false; the bag without the stone used comes first
    // (12027)
    static void refine(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        in.readShort();
        in.readByte();
        int stone = -1;
        for (int i = 30; i < r.items.length && stone < 0; i++)
            if (r.items[i] != null && r.items[i].id == Item.STONE)
                stone = i;
        Item weapon = weapon(r);
        String error = weapon == null ? "没有可以炼制的武器" : stone < 0 ? "缺少炼制石，无法炼制"
                : r.copper < REFINE_COPPER ? "铜币不足" : r.refineCount >= r.refineTries ? "炼制次数已用完" : null;
        if (error != null) {
            s.send(error(11515, error));
            return;
        }
        r.take(stone, 1);
        r.copper -= REFINE_COPPER;
        r.refineCount++;
        String message = "炼制成功，经验+25";
        if ((r.refineExp += 25) >= 100) {
            r.refineExp -= 100;
            weapon.refine++;
            message = weapon.name + "升到了+" + weapon.refine;
        }
        Out gear = new Out(12027);
        Scene.gear(r, gear);
        s.send(gear);
        Out out = refineLevel(r, new Out(11515).b(0).bool(true).str(message).bool(false));
        s.send(refineWeapon(r, out).i(r.gold).i(r.leaves).i(r.copper).bool(false));
    }

    // 11516: short craft type, int gold -> byte 0, int tries, string description, int gold now, string message
    static void refineTries(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        if (r.gold < REFINE_BUY_GOLD) {
            s.send(error(11516, "黄金不足"));
            return;
        }
        r.gold -= REFINE_BUY_GOLD;
        r.refineTries += REFINE_BUY_TRIES;
        s.send(new Out(11516).b(0).i(r.refineTries).str("炼制次数已增加").i(r.gold).str("增加了" + REFINE_BUY_TRIES + "次炼制"));
    }
}
