package gameserver;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the activities (活跃度) and their rewards, the notice and the guide. A role's
 * activity value is the sum of the points of the tasks it has done (computed from what it did: logged in, quests
 * done, mails sent, friends made); a reward may be taken once the value reaches it (14551, 14553, 14554).
 */
class Rewards {
    /** The tasks: title and the points they give. */
    static final String[] TASKS = { "登录游戏", "完成任务", "写一封信", "结交好友" };
    static final int[] TASK_POINTS = { 10, 20, 10, 10 };
    /** The rewards: the value they need, the item (count) and the copper they give. */
    static final int[] NEED = { 10, 30, 50 }, ITEM = { Item.PILL, Item.STONE, Item.PILL }, COUNT = { 2, 1, 5 },
            COPPER = { 100, 200, 500 };

    static void register(GameServer server) {
        server.on(14551, (sv, s, in) -> s.send(activities(sv, s.role)));
        server.on(14553, Rewards::detail);
        server.on(14554, Rewards::take);
        server.on(11080, (sv, s, in) -> s.send(new Out(11080).str(notice(sv))));
        server.on(16005, Rewards::guide);
        server.on(16008, Rewards::tasks);
    }

    /** What the role did of each task, out of what it needs (1 each). */
    static int[] progress(GameServer server, Role r) {
        int sent = 0;
        for (Mails.Letter l : r.mails)
            if (l.from == r)
                sent++;
        return new int[] { 1, r.done.size(), sent, r.friends.size() };
    }

    static int value(GameServer server, Role r) {
        int[] p = progress(server, r);
        int value = 0;
        for (int i = 0; i < p.length; i++)
            if (p[i] >= 1)
                value += TASK_POINTS[i];
        return value;
    }

    /** 0 not yet, 1 may be taken, 2 taken. */
    static int state(GameServer server, Role r, int reward) {
        return r.activityTaken.contains(reward) ? 2 : value(server, r) >= NEED[reward] ? 1 : 0;
    }

    // 14551 -> bool open, i16 value, i16, i16 n rewards x (i16 id, i8 state), i16 m tasks x (i8 kind, str title,
    // i32 done, i32 needed, i16 points, bool false)
    static Out activities(GameServer server, Role r) {
        Out out = new Out(14551).bool(true).s(value(server, r)).s(0).s(NEED.length);
        for (int i = 0; i < NEED.length; i++)
            out.s(i + 1).b(state(server, r, i));
        int[] p = progress(server, r);
        out.s(TASKS.length);
        for (int i = 0; i < TASKS.length; i++)
            out.b(i).str(TASKS[i]).i(Math.min(p[i], 1)).i(1).s(TASK_POINTS[i]).bool(false);
        return out;
    }

    // 14553: i32 reward -> i8 0, i8 1, i8 n x (the item's details, i8 count), i16 gold, i16 leaves, i16 copper
    static void detail(GameServer server, GameServer.Session s, PacketBuffer in) {
        int reward = in.readInt() - 1;
        if (reward < 0 || reward >= NEED.length) {
            s.send(new Out(14553).b(-1).str("没有这个奖励！"));
            return;
        }
        Out out = new Out(14553).b(0).b(1).b(1);
        Item.of(ITEM[reward], COUNT[reward]).writeDetails(out);
        s.send(out.b(COUNT[reward]).s(0).s(0).s(COPPER[reward]));
    }

    // 14554: i32 reward -> i8 0, the role's gold, leaves and copper now, i8 n x (i8 1, i8 count, i8, the item's
    // record), as the client's formatItemMessage reads it
    static void take(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int reward = in.readInt() - 1;
        int state = reward < 0 || reward >= NEED.length ? -1 : state(server, r, reward);
        if (state != 1) {
            s.send(new Out(14554).b(-1).str(state == 2 ? "该奖励已经领取过了！" : "活跃度不足，还不能领取该奖励！"));
            return;
        }
        r.activityTaken.add(reward);
        r.copper += COPPER[reward];
        Item item = Item.of(ITEM[reward], COUNT[reward]);
        r.add(item);
        Out out = new Out(14554).b(0).i(r.gold).i(r.leaves).i(r.copper).b(1).b(1).b(item.count).b(0);
        item.write(out);
        s.send(out);
    }

    static String notice(GameServer server) {
        int online = 0;
        synchronized (server) {
            for (GameServer.Session s : server.sessions)
                if (s.role != null)
                    online++;
        }
        return "欢迎来到新手村！现在有" + online + "位玩家在线。";
    }

    // 16008: i8 kind (1 历练, 2 试炼) -> i8 n x (i32 scene, i8, i32 level, i8 unlock level, str name, str text, i32,
    // i8 flag, i8 state: 0 open, 1 locked, 2 done; i32 teleport stones): each scene of the world, the trial of one
    // asking 5 levels more; the scene the role stands in counts as done
    static void tasks(GameServer server, GameServer.Session s, PacketBuffer in) {
        int kind = in.readByte();
        Out out = new Out(16008).b(World.PLACES.size());
        for (int i = 0; i < World.PLACES.size(); i++) {
            World.Place p = World.PLACES.get(i);
            int level = 1 + 2 * i + (kind == 2 ? 5 : 0);
            int state = s.role.level < level ? 1 : s.role.sceneId == p.id ? 2 : 0;
            out.i(p.id).b(0).i(level).b(level).str(kind == 2 ? p.name + "试炼" : p.name).str(p.province).i(0).b(0)
                    .b(state).i(state == 0 ? 1 : 0);
        }
        s.send(out);
    }

    // 16005: i32 list -> i32 the list it came from (-1 for the top), str title, i8 n x (i32 id, i8 type, str title,
    // [type 1: str text]): the top list (0) holds a list of its own (1) and a text; an unknown list is empty
    static void guide(GameServer server, GameServer.Session s, PacketBuffer in) {
        int list = in.readInt();
        Out out = new Out(16005);
        if (list == 0)
            out.i(-1).str("攻略指南").b(2).i(1).b(0).str("新手入门").i(2).b(1).str("升级").str("做任务、打怪都能得到经验。");
        else if (list == 1)
            out.i(0).str("新手入门").b(2).i(3).b(1).str("聊天").str("点聊天发言，点密语看私聊。")
                    .i(4).b(1).str("邮件").str("在邮箱写信，可以附带背包里的物品。");
        else
            out.i(0).str("攻略指南").b(0);
        s.send(out);
    }
}
