package gameserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the rankings (13541, 13542), computed from the roles it keeps: by level
 * (all roles, or those of one job: the game's jobs 1-4, named as GameTables.getJobName names them) and by money
 * (copper or gold).
 */
class Ranks {
    static final String[] JOBS = { "全部", "侠客", "修真", "战士", "法师" };

    static void register(GameServer server) {
        server.on(13541, (sv, s, in) -> list(s));
        server.on(13542, Ranks::page);
    }

    // 13541 -> i8 n rankings x (i8 type, str name, i8 k sub-types x (i8 id, str name))
    static void list(GameServer.Session s) {
        Out out = new Out(13541).b(2);
        out.b(1).str("等级排行").b(JOBS.length);
        for (int j = 0; j < JOBS.length; j++)
            out.b(j == 0 ? -1 : j).str(JOBS[j]);
        out.b(2).str("财富排行").b(2).b(1).str("铜币").b(2).str("黄金");
        s.send(out);
    }

    // 13542: i8 type, i8 sub-type (-1 none), i8 page size, i16 page -> i16 total, i8 2 column names, i8 e rows x
    // (i32 place, str name, i8 flags (1: the asker's own row), i16, i8 2 cells)
    static void page(GameServer server, GameServer.Session s, PacketBuffer in) {
        int type = in.readByte(), sub = in.readByte(), size = in.readByte(), page = in.readShort();
        List<Role> ranked = new ArrayList<>();
        synchronized (server) {
            for (Role r : server.roles.values())
                if (type != 1 || sub < 0 || r.job == sub)
                    ranked.add(r);
        }
        ToIntFunction<Role> value = type == 1 ? r -> r.level : sub == 2 ? r -> r.gold : r -> r.copper;
        ranked.sort(Comparator.comparingInt(value).reversed());
        Out out = new Out(13542).s(ranked.size()).b(2).str("名字").str(type == 1 ? "等级" : sub == 2 ? "黄金" : "铜币");
        int from = Math.min(Math.max(page - 1, 0) * size, ranked.size()), to = Math.min(from + size, ranked.size());
        out.b(to - from);
        for (int i = from; i < to; i++) {
            Role r = ranked.get(i);
            out.i(i + 1).str(r.name).b(r == s.role ? 1 : 0).s(0).b(2).str((i + 1) + ". " + r.name)
                    .str(String.valueOf(value.applyAsInt(r)));
        }
        s.send(out);
    }
}
