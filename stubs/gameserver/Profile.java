package gameserver;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): a role's attributes and profile, answered from what Role keeps.
 */
class Profile {
    /** Taking back a point given costs this many 金叶 (the client's AttributePanel.costConfig quotes the same). */
    static final int LEAVES_A_POINT = 2, LEAVES_CAP = 100;

    static void register(GameServer server) {
        server.on(11003, Profile::givePoints);
        server.on(16015, Profile::role);
    }

    // 16015: byte, int role -> int role, its hero block (as the scene-state block's), its bag, its skills (short n ×
    // (skill, byte level)); or int -1 and why
    static void role(GameServer server, GameServer.Session s, PacketBuffer in) {
        in.readByte();
        Role r = server.roles.get(in.readInt());
        if (r == null || (r.flags & Role.FLAG_DELETED) != 0) {
            s.send(new Out(16015).i(-1).str("没有这个角色"));
            return;
        }
        Out out = new Out(16015).i(r.id);
        Scene.hero(r, out);
        Pets.bag(r, out);
        Skills.known(r, out);
        s.send(out);
    }

    // 11003: u8 n × (short attribute 6-10, int points, negative to take back) -> byte 0, short free points, int hp,
    // int mp, the five attributes, int gold, int 金叶, int copper; or byte -1 and why
    static void givePoints(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int n = in.readByte() & 255, given = 0, back = 0;
        int[] delta = new int[5];
        for (int i = 0; i < n; i++) {
            int attr = in.readShort(), points = in.readInt();
            if (attr < 6 || attr > 10 || r.stats[attr - 6] + delta[attr - 6] + points < 0) {
                s.send(new Out(11003).b(-1).str("属性分配有误"));
                return;
            }
            delta[attr - 6] += points;
            if (points > 0)
                given += points;
            else
                back -= points;
        }
        int cost = Math.min(back * LEAVES_A_POINT, LEAVES_CAP);
        if (given - back > r.freePoints || cost > r.leaves) {
            s.send(new Out(11003).b(-1).str(cost > r.leaves ? "金叶不足" : "可分配点数不足"));
            return;
        }
        r.freePoints -= given - back;
        r.leaves -= cost;
        for (int i = 0; i < 5; i++)
            r.stats[i] += delta[i];
        Out out = new Out(11003).b(0).s(r.freePoints).i(r.attack).i(r.defense);
        for (int v : r.stats)
            out.s(v);
        s.send(out.i(r.gold).i(r.leaves).i(r.copper));
    }
}
