package gameserver;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): what a role makes of its items besides refining (Items): gear absorbed
 * into enchantment value (11519).
 */
class Crafts {
    static void register(GameServer server) {
        server.on(11519, Crafts::absorb);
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
