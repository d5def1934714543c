package gameserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): each role's friends and blocked players. 13529 lists a tab (0 friends,
 * 1 blocked; the stand-in keeps no masters), 13530 adds a friend (0) or blocks a player (1) by ID (1) or name (2),
 * 13531 deletes a friend (0) or unblocks (1).
 */
class Friends {
    static void register(GameServer server) {
        server.on(13529, Friends::list);
        server.on(13530, Friends::add);
        server.on(13531, Friends::remove);
        server.on(10524, Friends::teleport);
    }

    static List<Role> of(Role role, int tab) {
        return tab == 0 ? role.friends : tab == 1 ? role.blocked : new ArrayList<>();
    }

    // 13529: i8 tab, i8 page size, i16 page -> i16 total, [i8 n, n x (i32 id, str name, i8 level, bool online
    // [str map], i8 flags, str remark)]
    static void list(GameServer server, GameServer.Session s, PacketBuffer in) {
        int tab = in.readByte(), size = in.readByte(), page = in.readShort();
        List<Role> all = of(s.role, tab);
        Out out = new Out(13529).s(all.size());
        if (!all.isEmpty()) {
            int from = Math.min(Math.max(page - 1, 0) * size, all.size()), to = Math.min(from + size, all.size());
            out.b(to - from);
            if (tab == 3 || tab == 4)
                out.b(0);
            for (Role r : all.subList(from, to)) {
                boolean online = server.sessionOf(r) != null;
                out.i(r.id).str(r.name).b(r.level).bool(online);
                if (online)
                    out.str(World.place(r.sceneId).name);
                out.b(0).str("");
            }
        }
        s.send(out);
    }

    // 13530: i8 0 friend | 1 block, i8 1 id | 2 name, i32 id | str name -> i8 0, or i8 -1 and why
    static void add(GameServer server, GameServer.Session s, PacketBuffer in) {
        int what = in.readByte();
        Role r = in.readByte() == 1 ? server.roles.get(in.readInt()) : server.roleNamed(in.readString().trim());
        List<Role> list = of(s.role, what);
        String refused = r == null ? "没有这个玩家！" : r == s.role ? "不能添加自己！"
                : list.contains(r) ? (what == 0 ? "对方已经是你的好友！" : "对方已经被你屏蔽！") : null;
        if (refused != null) {
            s.send(new Out(13530).b(-1).str(refused));
            return;
        }
        list.add(r);
        of(s.role, 1 - what).remove(r);
        s.send(new Out(13530).b(0));
    }

    // 13531: i8 0 friend | 1 blocked, i32 id -> i8 0, or i8 -1 and why
    static void remove(GameServer server, GameServer.Session s, PacketBuffer in) {
        int what = in.readByte();
        Role r = server.roles.get(in.readInt());
        if (r == null || !of(s.role, what).remove(r)) {
            s.send(new Out(13531).b(-1).str("没有这个玩家！"));
            return;
        }
        s.send(new Out(13531).b(0));
    }

    // 10524: i32 friend, i32 64 -> i8 0, i8 0 (no stone used), i32 scene, i8 col, i8 row: the role is put where the
    // friend stands (传送); or i8 -1 and why
    static void teleport(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = server.roles.get(in.readInt()), role = s.role;
        String refused = r == null || !role.friends.contains(r) ? "对方不是你的好友！"
                : server.sessionOf(r) == null ? "对方不在线，无法传送！" : null;
        if (refused != null) {
            s.send(new Out(10524).b(-1).str(refused));
            return;
        }
        if (r.sceneId != role.sceneId)
            for (Role o : server.othersInScene(role))
                server.sessionOf(o).send(new Out(10502).i(role.id));
        boolean arrives = r.sceneId != role.sceneId;
        role.sceneId = r.sceneId;
        role.x = r.x;
        role.y = r.y;
        s.send(new Out(10524).b(0).b(0).i(role.sceneId).b(role.x).b(role.y));
        if (arrives)
            World.arrive(server, role);
    }
}
