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
 * - The tower 天空竞技场 (push 12512): its state polled (12516), its actions (12513: 1 challenge the guardian, whose
 *   fight is the battle's; 2 leave, then push 12515).
 * - The team dungeon (push 14518) with its monster armies; attacking one (14520) is the battle's.
 * - The siege (push 14547) with its strongholds, polled (14542); attacking one (14543) is the battle's.
 * - The country war of the role's kingdom (push 15039), its turns polled (15040), joining a stronghold's army or
 *   leaving (15042).
 */
class Instances {
    /** The places of the world map: id, name, x, y on the 320×480 map; an entry of a place is id × 10 + 1. */
    static final int ARENA = 1, TOWER = 2, DUNGEON = 3, SIEGE = 4, WAR = 5;
    static final Object[][] PLACES = { { ARENA, "竞技场", 160, 240 }, { TOWER, "天空竞技场", 100, 180 },
            { DUNGEON, "团队副本", 220, 180 }, { SIEGE, "攻城战", 160, 330 }, { WAR, "国战", 160, 150 } };
    static final int WAR_ROUNDS = 10, WAR_PLACES = 12, WAR_TURN_MS = 60000;
    static final int DUNGEON_MINUTES = 30, DUNGEON_ARMIES = 8, SIEGE_MINUTES = 30, SIEGE_HOLDS = 6;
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
        server.on(12516, (sv, s, in) -> s.send(tower(s.role, new Out(12516).b(0))));
        server.on(12513, Instances::towerAction);
        server.on(15040, (sv, s, in) -> s.send(warTurn(s.role, new Out(15040).b(0))));
        server.on(15042, Instances::warArmy);
        // the siege's poll: its state, or byte 1 once it is over (the client then leaves it)
        server.on(14542, (sv, s, in) -> s.send(s.role.siegeEnds < System.currentTimeMillis() ? new Out(14542).b(1)
                : siege(s.role, new Out(14542))));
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
        else if ((Integer) p[0] == TOWER)
            s.send(tower(role, new Out(12512)));
        else if ((Integer) p[0] == DUNGEON)
            openDungeon(role, s);
        else if ((Integer) p[0] == SIEGE) {
            if (role.siegeEnds < System.currentTimeMillis())
                role.siegeEnds = System.currentTimeMillis() + SIEGE_MINUTES * 60000L;
            s.send(siege(role, new Out(14547)));
        } else if ((Integer) p[0] == WAR)
            openWar(role, s);
    }

    // 15039: byte 0, bool, bool at war, byte rounds, bool defending, byte n × (byte place, byte hp, byte max hp, byte
    // level), the turn, byte 0 (no effects); or byte -1, string
    static void openWar(Role role, GameServer.Session s) {
        if (role.kingdom == null) {
            s.send(new Out(15039).b(-1).str("你还没有加入国家"));
            return;
        }
        Out out = new Out(15039).b(0).bool(true).bool(false).b(WAR_ROUNDS).bool(false).b(WAR_PLACES);
        for (int place = 0; place < WAR_PLACES; place++)
            out.b(place).b(100).b(100).b(role.kingdom.level);
        s.send(warTurn(role, out).b(0));
    }

    /** A turn of the war (WarBattle.readTurnState): round, phase 0 (getting ready), ms to the fight, the two sides'
     *  strengths, the role's place (-1 none), byte n × (place, rank, kind) of the armies placed. */
    static Out warTurn(Role role, Out out) {
        out.b(1).b(0).i(WAR_TURN_MS).s(role.kingdom == null ? 0 : role.kingdom.members.size() * 100).s(0);
        out.b(role.warPlace).b(role.warPlace < 0 ? 0 : 1);
        if (role.warPlace >= 0)
            out.b(role.warPlace).b(1).b(1);
        return out;
    }

    // 15042: byte place (-2 leaves the war), int role -> byte 0
    static void warArmy(GameServer server, GameServer.Session s, PacketBuffer in) {
        int place = in.readByte();
        if (s.role.kingdom == null || place < -2 || place >= WAR_PLACES) {
            s.send(new Out(15042).b(-1).str("无法加入该据点"));
            return;
        }
        s.role.warPlace = place == -2 ? -1 : place;
        s.send(new Out(15042).b(0));
    }

    /** The tower's state (TowerChallenge.readState): the guardian of the role's floor, then the role's standing. */
    static Out tower(Role role, Out out) {
        int floor = role.towerFloor + 1;
        out.s(0).str("第" + floor + "层守护者").i(role.code).i(role.sub).i(role.meta).b(role.job).b(floor);
        out.i(floor * 10).i(role.towerScore).i(floor).i(1).i(floor * 10).str(role.name).b(role.level).b(role.job);
        return out.s(floor).i(role.towerScore).s(role.towerWins).s(0).bool(false).s(0);
    }

    // 12513: byte action (1 challenge the guardian, 2 leave), short floor -> byte 0, string, int score; leaving then
    // pushes 12515
    static void towerAction(GameServer server, GameServer.Session s, PacketBuffer in) {
        byte action = in.readByte();
        if (action == 2) {
            s.send(new Out(12513).b(0).str("你离开了天空竞技场").i(s.role.towerScore));
            s.send(new Out(12515));
        } else if (action == 1) {
            s.send(new Out(12513).b(0).str("你向第" + (s.role.towerFloor + 1) + "层守护者发起了挑战").i(s.role.towerScore));
        } else {
            s.send(new Out(12513).b(-1).str("无法进行该操作"));
        }
    }

    // 14518: byte 0, int ms left, int honour, byte, byte n × (byte army, byte level, short groups left)
    static void openDungeon(Role role, GameServer.Session s) {
        if (role.dungeonEnds < System.currentTimeMillis()) {
            role.dungeonEnds = System.currentTimeMillis() + DUNGEON_MINUTES * 60000L;
            role.dungeonHonor = 0;
        }
        Out out = new Out(14518).b(0).i((int) (role.dungeonEnds - System.currentTimeMillis())).i(role.dungeonHonor);
        out.b(0).b(DUNGEON_ARMIES);
        for (int army = 1; army <= DUNGEON_ARMIES; army++)
            out.b(army).b(20 + army * 5).s(3);
        s.send(out);
    }

    /** The siege's state (SiegeBattle.readState): 0, true, ms left, contribution, five loots, five limits, stage,
     *  the strongholds (kind, level, hp, level, damage, range, speed, x, y). */
    static Out siege(Role role, Out out) {
        out.b(0).bool(true).i((int) Math.max(role.siegeEnds - System.currentTimeMillis(), 0)).i(role.siegeContribution);
        out.i(0).i(0).i(0).i(0).i(0).i(1000).i(1000).i(1000).i(1000).i(1000).b(1).b(SIEGE_HOLDS);
        for (int hold = 1; hold <= SIEGE_HOLDS; hold++)
            out.b(hold).b(hold % 4).s(100 * hold).b(hold).i(10 * hold).i(1).i(1).i(hold * 20).i(40);
        return out;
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

    // 14526 (every 5 s in the arena): int score, int points, bool the day's arena is over; once it is, push 14529
    // byte 1 (the arena closes)
    static void arenaPoll(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        boolean over = role.arenaEnds < System.currentTimeMillis();
        if (over && role.inArena) {
            role.inArena = false;
            role.arenaPoints += role.arenaScore;
        }
        s.send(new Out(14526).i(role.arenaScore).i(role.arenaPoints).bool(over));
        if (over)
            s.send(new Out(14529).b(1));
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
