package gameserver;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): what a role makes of its items besides refining (Items): gear absorbed
 * into enchantment value (11519), gear enchanted with a talisman (11521, 11520), and the pet synthesis of the synthesis NPC (11509, 11510, 11512): two pets of the
 * role and some copper make a new pet.
 */
class Crafts {
    /** The synthesis NPC's function (ActionHandler.dispatch gets it), its one recipe and what it costs. */
    static final int SYNTHESIS = 23201, RECIPE = 1, PETS_NEEDED = 2, SYNTHESIS_COPPER = 100;
    static final String MADE = "灵狐";

    static void register(GameServer server) {
        server.on(11519, Crafts::absorb);
        server.on(11521, Crafts::enchantable);
        server.on(11520, Crafts::enchant);
        server.on(11509, Crafts::recipes);
        server.on(11510, Crafts::recipe);
        server.on(11512, Crafts::synthesize);
    }

    // 11521: int talisman -> byte 0, byte n × (short slot, int item) the gear of the role it can enchant; or byte -1
    // and why
    static void enchantable(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        Item talisman = Item.CATALOGUE.get(in.readInt());
        if (talisman == null || talisman.effect != 181) {
            s.send(new Out(11521).b(-1).str("这不是附魔符"));
            return;
        }
        java.util.List<Integer> gear = new java.util.ArrayList<>();
        for (int slot = 0; slot < r.items.length; slot++)
            if (r.items[slot] != null && r.items[slot].category() <= 2)
                gear.add(slot);
        Out out = new Out(11521).b(0).b(gear.size());
        for (int slot : gear)
            out.s(slot).i(r.items[slot].id);
        s.send(out);
    }

    // 11520: short gear slot, int gear, short talisman slot, int talisman -> byte 0, the gear's record, int the
    // role's enchantment value; or byte -1 and why. The talisman is used up, its enchantment replaces the gear's
    static void enchant(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int gearSlot = in.readShort(), gearId = in.readInt(), slot = in.readShort(), id = in.readInt();
        Item gear = gearSlot >= 0 && gearSlot < r.items.length ? r.items[gearSlot] : null;
        Item talisman = slot >= 30 && slot < r.items.length ? r.items[slot] : null;
        if (gear == null || gear.id != gearId || gear.category() > 2 || talisman == null || talisman.id != id
                || talisman.effect != 181) {
            s.send(new Out(11520).b(-1).str("无法附魔这件装备"));
            return;
        }
        r.take(slot, 1);
        gear.enchantType = talisman.enchantType;
        gear.enchantValue = talisman.enchantValue;
        Out out = new Out(11520).b(0);
        gear.write(out);
        s.send(out.i(r.enchant));
    }

    // 11509: int craft -> byte 0, byte n × (the pet it makes (unnamed.ItemBox.decode), string its detail, byte
    // amount, int m × its grades (int code, string material, short level, byte grade, byte need, int gold, int
    // leaves, int copper, byte colour)); or byte -1 and why
    static void recipes(GameServer server, GameServer.Session s, PacketBuffer in) {
        if (in.readInt() != SYNTHESIS) {
            s.send(new Out(11509).b(-1).str("这里不能合成宠物"));
            return;
        }
        Out out = new Out(11509).b(0).b(1);
        out.i(RECIPE).s(1).str(MADE).b(0).b(1).b(0).s(5).s(5).s(5).s(5).s(5).b(60).b(20).str("").str("").i(RECIPE).i(0);
        out.str("用" + PETS_NEEDED + "只宠物合成一只" + MADE).b(1).i(1);
        s.send(out.i(RECIPE).str("宠物").s(1).b(1).b(PETS_NEEDED).i(0).i(0).i(SYNTHESIS_COPPER).b(1));
    }

    // 11510: int pet, int grade, int craft, int code -> byte 0, bool true, byte pets needed, short recipe, byte grade,
    // byte n × (bool it counts, short its bag slot, string name, byte level, byte quality) the role's pets, int gold,
    // int leaves, int copper, string what it does; or byte -1 and why
    static void recipe(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        in.readInt();
        int grade = in.readInt();
        if (in.readInt() != SYNTHESIS) {
            s.send(new Out(11510).b(-1).str("这里不能合成宠物"));
            return;
        }
        Out out = new Out(11510).b(0).bool(true).b(PETS_NEEDED).s(RECIPE).b(grade).b(r.pets.size());
        for (int i = 0; i < r.pets.size(); i++) {
            Pets.Pet pet = r.pets.get(i);
            out.bool(i < PETS_NEEDED).s(Pets.slotOf(r, pet)).str(pet.name).b(pet.level).b(pet.quality);
        }
        s.send(out.i(0).i(0).i(SYNTHESIS_COPPER).str("消耗" + PETS_NEEDED + "只宠物和" + SYNTHESIS_COPPER + "铜币合成" + MADE));
    }

    // 11512: short recipe, byte grade, int craft, byte n × short the pets' bag slots, int gold, int leaves, int
    // copper, int code -> byte 0, the pet got (ubyte 1 × (byte 1, byte 1, byte, its bag record)), int gold, int
    // leaves, int copper (the role's now), int n × short the bag slots emptied; or byte -1 and why
    static void synthesize(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        in.readShort();
        in.readByte();
        in.readInt();
        int n = in.readByte();
        java.util.List<Pets.Pet> used = new java.util.ArrayList<>();
        int[] slots = new int[n];
        for (int i = 0; i < n; i++) {
            Pets.Pet pet = Pets.at(r, slots[i] = in.readShort());
            if (pet != null && !used.contains(pet))
                used.add(pet);
        }
        String error = used.size() != PETS_NEEDED ? "需要" + PETS_NEEDED + "只宠物才能合成"
                : r.copper < SYNTHESIS_COPPER ? "铜币不足" : null;
        if (error != null) {
            s.send(new Out(11512).b(-1).str(error));
            return;
        }
        Pets.Pet made = new Pets.Pet(MADE);
        made.quality = 2;
        made.slot = r.firstFree(); // where the client's bag puts it, before it takes the two away
        r.pets.removeAll(used);
        r.pets.add(made);
        r.copper -= SYNTHESIS_COPPER;
        Out out = new Out(11512).b(0).b(1).b(1).b(1).b(0);
        made.bagItem(out, Pets.slotOf(r, made));
        out.i(r.gold).i(r.leaves).i(r.copper).i(n);
        for (int slot : slots)
            out.s(slot);
        s.send(out);
    }

    // 11519: byte mode (1 asks what it gives, 2 absorbs), ubyte n × (short slot, int item) -> int the enchantment
    // value it gives, int the role's value (after absorbing); or int -1 and the reason. Gear in the bag is absorbed,
    // a tenth of its price each
    static void absorb(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int mode = in.readByte(), n = in.readByte() & 255, gain = 0;
        int[] slots = new int[n];
        for (int i = 0; i < n; i++) {
            slots[i] = in.readShort();
            int id = in.readInt();
            Item item = slots[i] >= 30 && slots[i] < r.items.length ? r.items[slots[i]] : null;
            if (item == null || item.id != id || item.category() > 2) {
                s.send(new Out(11519).i(-1).str("只能吸收背包里的装备"));
                return;
            }
            gain += Math.max(1, item.price / 10);
        }
        if (mode == 2) {
            for (int slot : slots)
                r.items[slot] = null;
            r.enchant += gain;
        }
        s.send(new Out(11519).i(gain).i(r.enchant));
    }
}
