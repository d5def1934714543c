package gameserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the world map (10521-10523) and the instances it leads into. Entering a
 * place of the map answers with the place (the player stays where it stands) and then pushes the packet that
 * opens that instance; the instance's own requests are answered here too.
 * - The arena (push 14540): the opponents (14537), the poll (14526), a challenge (14538; the fight itself is the
 *   battle's), refreshing (14539) and leaving (14528).
 */
class Instances {
    /** The places of the world map: id, name, x, y on the 320×480 map; an entry of a place is id × 10 + 1. */
    static final int ARENA = 1;
    static final Object[][] PLACES = { { ARENA, "竞技场", 160, 240 } };
    static final int ARENA_MINUTES = 30, ARENA_CHANCES = 5;

    static void register(GameServer server) {
        server.on(10521, Instances::worldMap);
        server.on(10522, Instances::place);
        server.on(10523, Instances::enter);
        server.on(14537, Instances::opponents);
        server.on(14526, Instances::arenaPoll);
        server.on(14538, Instances::challenge);
        server.on(14539, (sv, s, in) -> s.send(new Out(14539).b(0)));
        server.on(14528, Instances::leaveArena);
    }

    // 10521: byte n × (byte id, string name, short x, short y, byte flags)
    static void worldMap(GameServer server, GameServer.Session s, PacketBuffer in) {
        Out out = new Out(10521).b(PLACES.length);
        for (Object[] p : PLACES)
            out.b((Integer) p[0]).str((String) p[1]).s((Integer) p[2]).s((Integer) p[3]).b(0);
        s.send(out);
    }

    static Object[] place(int id) {
        for (Object[] p : PLACES)
            if ((Integer) p[0] == id)
                return p;
        return null;
    }

    // 10522: int place -> byte 0, byte n × (short entry, string name, string text, byte cost, byte flags)
    static void place(GameServer server, GameServer.Session s, PacketBuffer in) {
        Object[] p = place(in.readInt());
        if (p == null) {
            s.send(new Out(10522).b(-1).str("没有这个地方"));
            return;
        }
        int entry = (Integer) p[0] * 10 + 1;
        s.send(new Out(10522).b(0).b(1).s(entry).str("进入" + p[1]).str(p[1] + "每天开放，欢迎参加").b(0).b(0));
    }

    // 10523: int entry, int 64 -> byte 0, byte 0 (no stone used), int scene, byte col, byte row; then the push that
    // opens the instance
    static void enter(GameServer server, GameServer.Session s, PacketBuffer in) {
        int entry = in.readInt();
        Object[] p = entry % 10 == 1 ? place(entry / 10) : null;
        if (p == null) {
            s.send(new Out(10523).b(-1).str("无法进入"));
            return;
        }
        Role role = s.role;
        s.send(new Out(10523).b(0).b(0).i(role.sceneId).b(role.x).b(role.y));
        if ((Integer) p[0] == ARENA)
            openArena(role, s);
    }

    // 14540: byte place, int ms left, short score, byte chances, int
    static void openArena(Role role, GameServer.Session s) {
        if (role.arenaEnds < System.currentTimeMillis()) {
            role.arenaEnds = System.currentTimeMillis() + ARENA_MINUTES * 60000L;
            role.arenaScore = 0;
            role.arenaChances = ARENA_CHANCES;
        }
        role.inArena = true;
        s.send(new Out(14540).b(ARENA).i((int) (role.arenaEnds - System.currentTimeMillis())).s(role.arenaScore)
                .b(role.arenaChances).i(0));
    }

    static List<Role> inArena(GameServer server, Role role) {
        List<Role> all = new ArrayList<>();
        for (Role r : server.roles.values())
            if (r.inArena && r != role && server.sessionOf(r) != null)
                all.add(r);
        return all;
    }

    // 14537: byte mode (0 to challenge, 1 to watch), byte page size, short page -> byte 0, int total, byte n ×
    // (int id, string name, int level, byte side, byte job, int wins, int win rate, byte 0 idle / 1 fighting)
    static void opponents(GameServer server, GameServer.Session s, PacketBuffer in) {
        int mode = in.readByte(), size = in.readByte(), page = in.readShort();
        List<Role> list = mode == 0 ? inArena(server, s.role) : new ArrayList<>();
        int from = Math.min((page - 1) * size, list.size()), to = Math.min(from + size, list.size());
        Out out = new Out(14537).b(0).i(list.size()).b(to - from);
        for (Role r : list.subList(from, to)) {
            int fights = r.arenaWins + r.arenaLosses;
            out.i(r.id).str(r.name).i(r.level).b(r.sex).b(r.job).i(r.arenaWins)
                    .i(fights == 0 ? 0 : r.arenaWins * 100 / fights).b(0);
        }
        s.send(out);
    }

    // 14526 (every 5 s in the arena): int score, int points, bool the day's arena is over
    static void arenaPoll(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        s.send(new Out(14526).i(role.arenaScore).i(role.arenaPoints).bool(role.arenaEnds < System.currentTimeMillis()));
    }

    // 14538: int opponent -> byte 0 (the fight then begins); or byte -1, string, byte the opponent's state
    static void challenge(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role target = server.roles.get(in.readInt());
        String error = target == null || !inArena(server, s.role).contains(target) ? "对方已经离开竞技场"
                : s.role.arenaChances <= 0 ? "你的挑战机会已经用完" : null;
        if (error != null) {
            s.send(new Out(14538).b(-1).str(error).b(0));
            return;
        }
        s.role.arenaChances--;
        s.send(new Out(14538).b(0));
    }

    // 14528: byte 0, int points
    static void leaveArena(GameServer server, GameServer.Session s, PacketBuffer in) {
        s.role.inArena = false;
        s.role.arenaPoints += s.role.arenaScore;
        s.role.arenaScore = 0;
        s.send(new Out(14528).b(0).i(s.role.arenaPoints));
    }
}
