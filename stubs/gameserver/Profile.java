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
        server.on(11006, Profile::player);
        server.on(11026, (sv, s, in) -> titles(s));
        server.on(11027, (sv, s, in) -> useTitle(s, in));
        server.on(11053, (sv, s, in) -> vipTerms(s));
        server.on(11054, (sv, s, in) -> renewVip(s, in));
    }

    /** The VIP terms on offer: days, currency (11 gold, 12 金叶, 13 copper), price. */
    static final int[][] VIP_TERMS = { { 30, 13, 500 }, { 90, 13, 1500 } };
    static final long DAY = 24 * 60 * 60 * 1000L;

    // 11026: -> byte n × (short id, string title, byte effect, short value, byte effect, short value): the titles of
    // the achievements the role reached
    static void titles(GameServer.Session s) {
        java.util.List<Integer> owned = new java.util.ArrayList<>();
        for (int i = 0; i < Achievements.ALL.length; i++)
            if (!Achievements.ALL[i].title.isEmpty() && Achievements.ALL[i].reached.test(s.role))
                owned.add(i);
        Out out = new Out(11026).b(owned.size());
        for (int i : owned) {
            Achievements.Achievement a = Achievements.ALL[i];
            out.s(i).str(a.title).b(a.effect).s(a.value).b(0).s(0);
        }
        s.send(out);
    }

    // 11027: short title (-1 none) -> byte 0, string title, short effect, short value, short effect, short value
    static void useTitle(GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int id = in.readShort();
        Achievements.Achievement a = id >= 0 && id < Achievements.ALL.length ? Achievements.ALL[id] : null;
        if (id != -1 && (a == null || a.title.isEmpty() || !a.reached.test(r))) {
            s.send(new Out(11027).b(-1).str("你还没有这个称号"));
            return;
        }
        r.title = a == null ? "" : a.title;
        s.send(new Out(11027).b(0).str(r.title).s(a == null ? 0 : a.effect).s(a == null ? 0 : a.value).s(0).s(0));
    }

    /** On entering the world, a role without VIP or whose VIP ends within three days gets a system line that offers
     *  VIP续期 (flag 512, PlayerProfile's menu of a chat line). */
    static void remindVip(GameServer.Session s) {
        long left = s.role.vipUntil - System.currentTimeMillis();
        if (left < 3 * DAY)
            s.send(Chat.line(13515, 0, "", 512, left > 0 ? "你的VIP即将到期，可以续期" : "开通VIP，享受VIP特权"));
    }

    // 11053: -> byte 0, short n × (short term, string, byte currency, int price)
    static void vipTerms(GameServer.Session s) {
        Out out = new Out(11053).b(0).s(VIP_TERMS.length);
        for (int i = 0; i < VIP_TERMS.length; i++)
            out.s(i).str("VIP " + VIP_TERMS[i][0] + "天").b(VIP_TERMS[i][1]).i(VIP_TERMS[i][2]);
        s.send(out);
    }

    // 11054: short term -> byte 0, byte currency paid, int what is left of it, byte VIP tier, long ms of VIP left,
    // the VIP card (bag slot 17), no bonus table, no skills changed, the skill bar, the auto skill
    static void renewVip(GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int term = in.readShort();
        if (term < 0 || term >= VIP_TERMS.length) {
            s.send(new Out(11054).b(-1).str("没有这个期限"));
            return;
        }
        int[] t = VIP_TERMS[term];
        int left = (t[1] == 11 ? r.gold : t[1] == 12 ? r.leaves : r.copper) - t[2];
        if (left < 0) {
            s.send(new Out(11054).b(-1).str("钱不够"));
            return;
        }
        if (t[1] == 11)
            r.gold = left;
        else if (t[1] == 12)
            r.leaves = left;
        else
            r.copper = left;
        r.vipUntil = Math.max(r.vipUntil, System.currentTimeMillis()) + t[0] * DAY;
        Out out = new Out(11054).b(0).b(t[1]).i(left).b(1).l(r.vipUntil - System.currentTimeMillis());
        vipCard(r, out);
        out.b(0).b(0).b(r.bar.length);
        for (int id : r.bar)
            out.s(id);
        s.send(out.s(r.autoSkill));
    }

    /** What a paid recharge credits to a role (the recharge is another job's): 金叶, told to its game (10516). */
    static void credit(GameServer server, Role r, int leaves) {
        r.leaves += leaves;
        GameServer.Session s = server.sessionOf(r);
        if (s != null)
            s.send(new Out(10516).b(1).s(12).i(leaves));
    }

    /** The VIP card as GameItem.decodeFull reads it: bag slot 17, locked until the time left (int minutes). */
    static void vipCard(Role r, Out out) {
        out.s(1).s(0).b(0).b(0).s(0).s(17).b(1).i((int) ((r.vipUntil - System.currentTimeMillis()) / 60000));
        out.b(33).s(9001).str("VIP卡").b(0).str("VIP特权").b(4).b(1).b(0).i(0);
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
        Scene.gear(r, out);
        Skills.known(r, out);
        s.send(out);
    }

    // 11006: int role -> byte 0, bool online [int id, string name, byte level, byte sex, byte job, int x 3 the look,
    // string signature, string, int x 3, string title, string remark, byte VIP tier, no bonus table, byte n x the worn
    // items (GameItem.decodeFull), int honour, short stars]: another player as PlayerProfile.loadPlayerInfo reads it
    static void player(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = server.roles.get(in.readInt());
        Out out = new Out(11006).b(0);
        if (r == null || server.sessionOf(r) == null) {
            s.send(out.bool(false));
            return;
        }
        out.bool(true).i(r.id).str(r.name).b(r.level).b(r.sex).b(r.job).i(r.code).i(r.sub).i(r.meta);
        out.str(r.signature).str("").i(r.praise).i(r.trample).i(r.crushes).str(r.title).str("");
        java.util.List<Item> worn = new java.util.ArrayList<>();
        for (int slot = 0; slot < 30; slot++)
            if (r.items[slot] != null)
                worn.add(r.items[slot]);
        out.b(r.vipUntil > System.currentTimeMillis() ? 1 : 0).b(0).b(worn.size());
        for (Item item : worn)
            item.write(out);
        s.send(out.i(r.dungeonHonor).s(0));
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
        Out out = new Out(11003).b(0).s(r.freePoints).i(r.hp).i(r.mp);
        for (int v : r.stats)
            out.s(v);
        s.send(out.i(r.gold).i(r.leaves).i(r.copper));
    }
}
