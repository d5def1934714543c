package gameserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the world map (10521-10523) and the instances it leads into. Entering a
 * place of the map answers with the place (the player stays where it stands) and then pushes the packet that
 * opens that instance; the instance's own requests are answered here too.
 * - The arena (push 14540): the opponents (14537), the poll (14526), a challenge (14538: a fight against the
 *   opponent, whom the stand-in plays; its score comes with the next poll, push 14529) and leaving (14528).
 * - The tower 天空竞技场 (push 12512): its state polled (12516), its actions (12513: 1 challenge the guardian, a
 *   fight whose win takes the role a floor up; 2 leave, then push 12515).
 * - The team dungeon (push 14518) with its monster armies; attacking one (14520) fights a group of it; after a
 *   fight the dungeon's next tick (the heartbeat 12501) pushes its state (14519), or its end (14523, 14519).
 * - The siege (push 14547) with its strongholds, polled (14542); attacking one (14543) fights a group of its
 *   army, whose result follows the fight (push 14548; a fight lost, the client attacks no more: the role leaves).
 * - The country war of the role's kingdom (push 15039), its turns polled (15040), joining a stronghold's army or
 *   leaving (15042). Once the role's army is placed, the round's battle begins: the army fights the enemy's army
 *   of the facing stronghold; the next poll brings the new round and the war's news (push 15043), or its end.
 * - The challenge ladder, which ranks every role held (12517): a challenge of a role ranked above (12522) is fought
 *   at once, the stand-in playing both, and sent whole; won, the two swap places. Its cooldown cleared for 金叶
 *   (12523), a challenge added for gold (12521).
 */
class Instances {
    /** The places of the world map: id, name, x, y on the 320×480 map; an entry of a place is id × 10 + 1. */
    static final int ARENA = 1, TOWER = 2, DUNGEON = 3, SIEGE = 4, WAR = 5;
    static final Object[][] PLACES = { { ARENA, "竞技场", 160, 240 }, { TOWER, "天空竞技场", 100, 180 },
            { DUNGEON, "团队副本", 220, 180 }, { SIEGE, "攻城战", 160, 330 }, { WAR, "国战", 160, 150 } };
    static final int WAR_ROUNDS = 10, WAR_PLACES = 12, WAR_TURN_MS = 60000;
    static final int DUNGEON_MINUTES = 30, DUNGEON_ARMIES = 8, SIEGE_MINUTES = 30, SIEGE_HOLDS = 6, GROUPS = 2;
    static final int ARENA_MINUTES = 30, ARENA_CHANCES = 5, ARENA_WIN = 10, WAR_HP = 3, PALACE = 6;
    /** The ladder: challenges a day and those that can be added, the places above that can be challenged, the score
     *  of a win, the cooldown after a challenge, the gold to add one, the 金叶 to clear the cooldown. */
    static final int LADDER_ATTEMPTS = 5, LADDER_ADDS = 5, LADDER_SHOWN = 5, LADDER_WIN = 10, LADDER_COOL_MS = 600000;
    static final int LADDER_ADD_GOLD = 10, LADDER_CLEAR_LEAVES = 5;

    static void register(GameServer server) {
        server.on(10521, Instances::worldMap);
        server.on(10522, Instances::place);
        server.on(10523, Instances::enter);
        server.on(14537, Instances::opponents);
        server.on(14526, Instances::arenaPoll);
        server.on(14538, Instances::challenge);
        server.on(14528, Instances::leaveArena);
        server.on(12517, Instances::ladder);
        server.on(12522, Instances::challengeRank);
        server.on(12523, Instances::clearCooldown);
        server.on(12521, Instances::addAttempt);
        server.on(12516, (sv, s, in) -> s.send(tower(s.role, new Out(12516).b(0))));
        server.on(12513, Instances::towerAction);
        server.on(15040, Instances::warPoll);
        server.on(15042, Instances::warArmy);
        server.on(14520, Instances::attackArmy);
        server.on(14543, Instances::attackHold);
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
            if (role.siegeEnds < System.currentTimeMillis()) {
                role.siegeEnds = System.currentTimeMillis() + SIEGE_MINUTES * 60000L;
                role.siegeStage = 1;
                role.siegeContribution = 0;
                java.util.Arrays.fill(role.siegeGroups, GROUPS);
                java.util.Arrays.fill(role.siegeLoot, 0);
            }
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
        if (role.warRound == 0 || role.warRound > WAR_ROUNDS || role.warHp[PALACE] == 0) {
            role.warRound = 1;
            role.warPlace = -1;
            java.util.Arrays.fill(role.warHp, WAR_HP);
        }
        Out out = new Out(15039).b(0).bool(true).bool(true).b(WAR_ROUNDS).bool(false).b(WAR_PLACES);
        for (int place = 0; place < WAR_PLACES; place++)
            out.b(place).b(role.warHp[place]).b(WAR_HP).b(role.kingdom.level);
        s.send(warTurn(role, out).b(0));
    }

    /** A turn of the war (WarBattle.readTurnState): round, phase (1 getting ready until the role's army is placed,
     *  then 2 the battle), ms to the fight, the two sides' strengths (100 a member of the role's kingdom; 100 a mark
     *  of HP the enemy's strongholds, PALACE on, have left), the role's place (-1 none), byte n × (place, rank, kind)
     *  of the armies placed. */
    static Out warTurn(Role role, Out out) {
        int enemy = 0;
        for (int place = PALACE; place < WAR_PLACES; place++)
            enemy += role.warHp[place] * 100;
        out.b(role.warRound).b(role.warPlace < 0 ? 1 : 2).i(WAR_TURN_MS);
        out.s(role.kingdom == null ? 0 : role.kingdom.members.size() * 100).s(enemy);
        out.b(role.warPlace).b(role.warPlace < 0 ? 0 : 1);
        if (role.warPlace >= 0)
            out.b(role.warPlace).b(1).b(1);
        return out;
    }

    // 15040 (every 5 s in the war): byte 0 and the turn; then the news of the round's battle (push 15043: byte 0,
    // byte n × (place, hp), int HP and MP of the role, int -1 no pet; or byte 1 the war won, 2 lost), or the battle
    // of the role's army placed (push 12504) against the army of the enemy's facing stronghold
    static void warPoll(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        s.send(warTurn(role, new Out(15040).b(0)));
        if (role.warReport) {
            role.warReport = false;
            if (role.warHp[PALACE] == 0 || role.warRound > WAR_ROUNDS) {
                s.send(new Out(15043).b(role.warHp[PALACE] == 0 ? 1 : 2));
                return;
            }
            Out news = new Out(15043).b(0).b(WAR_PLACES);
            for (int place = 0; place < WAR_PLACES; place++)
                news.b(place).b(role.warHp[place]);
            s.send(news.i(role.hp).i(role.mp).i(-1));
        } else if (role.warPlace >= 0 && role.fight == null && role.kingdom != null) {
            int enemy = (role.warPlace + WAR_PLACES / 2) % WAR_PLACES;
            Battles.Fight fight = new Battles.Fight(server.nextId++, 0);
            fight.fighters.add(Battles.foe(fight, "敌国军队", 0, role.kingdom.level));
            fight.ending = (r, won, round) -> {
                if (won && r.warHp[enemy] > 0)
                    r.warHp[enemy]--;
                r.warRound++;
                r.warPlace = -1;
                r.warReport = true;
                round.bool(false);
                return null;
            };
            s.send(Battles.begin(role, fight, new Out(12504)));
        }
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

    /** The tower's state (TowerChallenge.readState): the role (name, look, job, level, its points for the tower's
     *  copy and for the role), the floor, then the guardian the role faces there (the one the client names when a
     *  floor is won): its name, level, job, the floor, its points and its look. */
    static Out tower(Role role, Out out) {
        int floor = role.towerFloor + 1, job = (floor - 1) % 5 + 1; // the guardian's job: 1-5 in turn
        out.s(0).str(role.name).i(role.code).i(role.sub).i(role.meta).b(role.job).b(role.level);
        out.i(role.towerScore).i(role.towerScore).i(floor).i(1).i(floor * 10);
        out.str("第" + floor + "层守护者").b(floor).b(job);
        return out.s(floor).i(floor * 10).s(0).s(job << 3).bool(false).s(0); // its look's code: the job in bits 3-6
    }

    // 12513: byte action (1 challenge the guardian, 2 leave), short floor -> byte 0, string, int the guardian's
    // points (the state's score); leaving then pushes 12515
    static void towerAction(GameServer server, GameServer.Session s, PacketBuffer in) {
        byte action = in.readByte();
        if (action == 2) {
            s.send(new Out(12513).b(0).str("你离开了天空竞技场").i((s.role.towerFloor + 1) * 10));
            s.send(new Out(12515));
        } else if (action == 1) {
            int floor = s.role.towerFloor + 1;
            s.send(new Out(12513).b(0).str("你向第" + floor + "层守护者发起了挑战").i(floor * 10));
            Battles.Fight fight = new Battles.Fight(server.nextId++, 0);
            fight.fighters.add(Battles.foe(fight, "第" + floor + "层守护者", 0, floor));
            fight.ending = (r, won, round) -> {
                if (won) {
                    r.towerFloor++;
                    r.towerScore++;
                }
                round.bool(false);
                return null;
            };
            s.send(Battles.begin(s.role, fight, new Out(12504)));
        } else {
            s.send(new Out(12513).b(-1).str("无法进行该操作"));
        }
    }

    // 14518: byte 0, int ms left, int honour, byte, byte n × (byte army, byte level, short groups left)
    static void openDungeon(Role role, GameServer.Session s) {
        if (role.dungeonEnds < System.currentTimeMillis() || role.dungeonLost) {
            role.dungeonEnds = System.currentTimeMillis() + DUNGEON_MINUTES * 60000L;
            role.dungeonHonor = 0;
            role.dungeonLost = false;
            java.util.Arrays.fill(role.dungeonGroups, GROUPS);
        }
        Out out = new Out(14518).b(0).i((int) (role.dungeonEnds - System.currentTimeMillis())).i(role.dungeonHonor);
        out.b(0).b(DUNGEON_ARMIES);
        for (int army = 1; army <= DUNGEON_ARMIES; army++)
            out.b(army).b(army).s(role.dungeonGroups[army - 1]);
        s.send(out);
    }

    // 14520: byte army -> byte 0 and the fight against a group of that army, of its level (as initBattle reads
    // it); or byte -1, string
    static void attackArmy(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        int army = in.readByte();
        String error = role.dungeonEnds < System.currentTimeMillis() ? "团队副本已经结束"
                : army < 1 || army > DUNGEON_ARMIES || role.dungeonGroups[army - 1] == 0 ? "该怪物军团已经被消灭" : null;
        if (error != null) {
            s.send(new Out(14520).b(-1).str(error));
            return;
        }
        role.dungeonArmy = army;
        Battles.Fight fight = new Battles.Fight(server.nextId++, 0);
        fight.fighters.add(Battles.foe(fight, "怪物军团", 0, army));
        fight.ending = (r, won, round) -> {
            if (won) {
                r.dungeonGroups[army - 1]--;
                r.dungeonHonor += army;
            }
            r.dungeonLost = !won;
            r.dungeonReportAt = System.currentTimeMillis() + 5000; // once the fight's end has been shown
            round.bool(false);
            return null;
        };
        s.send(Battles.begin(role, fight, new Out(14520).b(0)));
    }

    // the heartbeat (12501), the team dungeon's tick: after a fight there, the dungeon's state (push 14519: byte 0,
    // int ms left, int honour, byte the army fought, byte n × (byte army, short groups left)); or, the armies all
    // beaten or the role's fight lost, its end: push 14523 (bool all beaten, int honour: double when they are) and
    // 14519 byte 1 (beaten) or 2 (lost), which closes it
    static void tick(GameServer server, GameServer.Session s) {
        Role role = s.role;
        if (role == null || role.dungeonReportAt == 0 || System.currentTimeMillis() < role.dungeonReportAt)
            return;
        role.dungeonReportAt = 0;
        boolean beaten = true;
        for (int groups : role.dungeonGroups)
            beaten &= groups == 0;
        if (beaten || role.dungeonLost) {
            s.send(new Out(14523).bool(beaten).i(beaten ? role.dungeonHonor * 2 : role.dungeonHonor));
            s.send(new Out(14519).b(beaten ? 1 : 2));
            role.dungeonEnds = 0;
            return;
        }
        Out out = new Out(14519).b(0).i((int) (role.dungeonEnds - System.currentTimeMillis())).i(role.dungeonHonor);
        out.b(role.dungeonArmy).b(DUNGEON_ARMIES);
        for (int army = 1; army <= DUNGEON_ARMIES; army++)
            out.b(army).s(role.dungeonGroups[army - 1]);
        s.send(out);
    }

    /** The siege's state (SiegeBattle.readState): 0, true, ms left, contribution, five loots, five limits, stage,
     *  the strongholds (kind, level, hp, level, damage, range, speed, x, y). */
    static Out siege(Role role, Out out) {
        out.b(0).bool(true).i((int) Math.max(role.siegeEnds - System.currentTimeMillis(), 0)).i(role.siegeContribution);
        for (int loot : role.siegeLoot)
            out.i(loot);
        out.i(1000).i(1000).i(1000).i(1000).i(1000).b(role.siegeStage).b(SIEGE_HOLDS);
        for (int hold = 1; hold <= SIEGE_HOLDS; hold++)
            out.b(hold).b(hold % 4).s(role.siegeGroups[hold - 1]).b(hold).i(10 * hold).i(1).i(1).i(hold * 20).i(40);
        return out;
    }

    // 14543: byte stronghold -> byte 0 and the fight against a group of its army (as initBattle reads it); or byte
    // -1, string. A fight won gives contribution (and, the stronghold taken, its copper and iron): push 14548 (int
    // contribution gained, then the siege's state) after the fight
    static void attackHold(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        int hold = in.readByte();
        String error = role.siegeEnds < System.currentTimeMillis() ? "攻城战已经结束"
                : hold < 1 || hold > SIEGE_HOLDS || role.siegeGroups[hold - 1] == 0 ? "该据点已经被攻陷" : null;
        if (error != null) {
            s.send(new Out(14543).b(-1).str(error));
            return;
        }
        role.siegeStage = hold;
        Battles.Fight fight = new Battles.Fight(server.nextId++, 0);
        fight.fighters.add(Battles.foe(fight, "守城军队", 0, hold));
        fight.ending = (r, won, round) -> {
            round.bool(false);
            if (!won)
                return null;
            if (--r.siegeGroups[hold - 1] == 0) {
                r.siegeLoot[1] += hold * 100;
                r.siegeLoot[2] += hold * 10;
            }
            r.siegeContribution += hold * 10;
            return siege(r, new Out(14548).i(hold * 10));
        };
        s.send(Battles.begin(role, fight, new Out(14543).b(0)));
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
    // byte 1 (the arena closes); after a fight, push 14529 byte 0, int ms left, short score, byte chances
    static void arenaPoll(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        boolean over = role.arenaEnds < System.currentTimeMillis();
        if (over && role.inArena) {
            role.inArena = false;
            role.arenaPoints += role.arenaScore;
        }
        s.send(new Out(14526).i(role.arenaScore).i(role.arenaPoints).bool(over));
        if (over) {
            s.send(new Out(14529).b(1));
        } else if (role.arenaReport) {
            role.arenaReport = false;
            s.send(new Out(14529).b(0).i((int) (role.arenaEnds - System.currentTimeMillis())).s(role.arenaScore)
                    .b(role.arenaChances));
        }
    }

    // 14538: int opponent -> byte 0, then the fight against the opponent (push 12504; its last round's reward: byte
    // 4, int points, int rank); or byte -1, string, byte the opponent's state
    static void challenge(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role target = server.roles.get(in.readInt());
        String error = target == null || !inArena(server, s.role).contains(target) ? "对方已经离开竞技场"
                : s.role.arenaChances <= 0 ? "你的挑战机会已经用完" : null;
        if (error != null) {
            s.send(new Out(14538).b(-1).str(error).b(0));
            return;
        }
        Role role = s.role;
        role.arenaChances--;
        s.send(new Out(14538).b(0));
        Battles.Fight fight = new Battles.Fight(server.nextId++, 0);
        fight.fighters.add(Battles.of(target, 0));
        fight.ending = (r, won, round) -> {
            (won ? r : target).arenaWins++;
            (won ? target : r).arenaLosses++;
            if (won)
                r.arenaScore += ARENA_WIN;
            r.arenaReport = true;
            int rank = 1;
            for (Role other : server.roles.values())
                if (other.arenaPoints + other.arenaScore > r.arenaPoints + r.arenaScore)
                    rank++;
            round.bool(true).b(4).i(r.arenaPoints).i(rank);
            return null;
        };
        s.send(Battles.begin(role, fight, new Out(12504)));
    }

    // 14528: byte 0, int points
    static void leaveArena(GameServer server, GameServer.Session s, PacketBuffer in) {
        s.role.inArena = false;
        s.role.arenaPoints += s.role.arenaScore;
        s.role.arenaScore = 0;
        s.send(new Out(14528).b(0).i(s.role.arenaPoints));
    }

    /** The roles the ladder has not ranked yet come last on it, in the order they were made. */
    static void rankAll(GameServer server) {
        int last = 0;
        for (Role r : server.roles.values())
            last = Math.max(last, r.ladderRank);
        for (Role r : server.roles.values())
            if (r.ladderRank == 0)
                r.ladderRank = ++last;
    }

    /** A role's 战力值: its fight figures summed. */
    static int power(Role r) {
        return r.maxHp + r.maxMp + 10 * (r.attack + r.defense);
    }

    // 12517 -> byte 0, byte challenges left, long ms the cooldown lasts, int rank, int 战力值, int score, short gold to
    // add a challenge, short 金叶 for a challenge ahead (none here), short 金叶 to clear the cooldown, short, byte
    // challenges that can be added, byte n × (int id, string name, int rank, int level, int 战力值, int look, int sex,
    // int VIP, byte job, bool ahead): the roles ranked right above
    static void ladder(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        List<Role> above = new ArrayList<>();
        synchronized (server) {
            rankAll(server);
            for (Role r : server.roles.values())
                if (r.ladderRank < role.ladderRank && r.ladderRank >= role.ladderRank - LADDER_SHOWN)
                    above.add(r);
        }
        above.sort((a, b) -> a.ladderRank - b.ladderRank);
        Out out = new Out(12517).b(0).b(role.ladderAttempts);
        out.l(Math.max(role.ladderCools - System.currentTimeMillis(), 0)).i(role.ladderRank).i(power(role)).i(role.ladderScore);
        out.s(LADDER_ADD_GOLD).s(0).s(LADDER_CLEAR_LEAVES).s(0).b(LADDER_ADDS).b(above.size());
        for (Role r : above)
            out.i(r.id).str(r.name).i(r.ladderRank).i(r.level).i(power(r)).i(1213 + (r.code & 1)).i(r.sex)
                    .i(r.vipUntil > System.currentTimeMillis() ? 1 : 0).b(r.job).bool(false);
        s.send(out);
    }

    // 12522: int the role challenged -> byte 0, int gold, int 金叶, then the fight, fought at once as the arena's
    // (each side strikes the other in turn; the role keeps its HP and MP): its start (Battles.state), byte n × its
    // rounds (byte outcome, byte round, int ms, int 0, byte n × (byte slot, int HP, int MP, int 0), byte n × bytes the
    // blows), and the reward: byte 2, int score, int 0 (won: the two swap places) or byte 0; or byte -1, string
    static void challengeRank(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role, target = server.roles.get(in.readInt());
        String error = target == null || target.ladderRank == 0 || target.ladderRank >= role.ladderRank
                || target.ladderRank < role.ladderRank - LADDER_SHOWN ? "对方不在你的挑战范围内"
                : role.ladderAttempts <= 0 ? "今天的挑战次数已经用完"
                : role.ladderCools > System.currentTimeMillis() ? "挑战冷却中，请稍后再来" : null;
        if (error != null) {
            s.send(new Out(12522).b(-1).str(error));
            return;
        }
        role.ladderAttempts--;
        role.ladderCools = System.currentTimeMillis() + LADDER_COOL_MS;
        Battles.Fight fight = new Battles.Fight(server.nextId++, 0);
        fight.fighters.add(Battles.of(role, Battles.ROLE_SLOT));
        fight.fighters.add(Battles.of(target, 0));
        Out out = Battles.state(fight, new Out(12522).b(0).i(role.gold).i(role.leaves));
        List<byte[]> rounds = new ArrayList<>();
        while (fight.outcome == 0) {
            fight.command = new byte[] { 1, 0 };
            List<byte[]> blows = Battles.fightRound(role, fight);
            Out round = new Out(0).b(fight.outcome).b(fight.turn).i(Battles.ROUND_MS).i(0).b(fight.fighters.size());
            for (Battles.Fighter f : fight.fighters)
                round.b(f.slot).i(f.hp).i(f.mp).i(0);
            round.b(blows.size());
            for (byte[] blow : blows)
                round.bytes(blow);
            rounds.add(round.body());
        }
        out.b(rounds.size());
        for (byte[] round : rounds)
            out.raw(round);
        role.hp = Math.max(fight.role().hp, 1); // the role comes out of it as its game shows it
        role.mp = fight.role().mp;
        if (fight.outcome != Battles.LEFT_OUT) {
            s.send(out.b(0));
            return;
        }
        synchronized (server) {
            int rank = target.ladderRank;
            target.ladderRank = role.ladderRank;
            role.ladderRank = rank;
        }
        role.ladderScore += LADDER_WIN;
        s.send(out.b(2).i(LADDER_WIN).i(0));
    }

    // 12523 -> byte 0, int gold, int 金叶 (the cooldown cleared for LADDER_CLEAR_LEAVES 金叶); or byte -1, string
    static void clearCooldown(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        if (role.leaves < LADDER_CLEAR_LEAVES) {
            s.send(new Out(12523).b(-1).str("金叶不足"));
            return;
        }
        role.leaves -= LADDER_CLEAR_LEAVES;
        role.ladderCools = 0;
        s.send(new Out(12523).b(0).i(role.gold).i(role.leaves));
    }

    // 12521 -> byte 0, byte challenges left, int gold (a challenge added for LADDER_ADD_GOLD gold, LADDER_ADDS a
    // role); or byte -1, string
    static void addAttempt(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        String error = role.ladderAdded >= LADDER_ADDS ? "增加的挑战次数已达上限"
                : role.gold < LADDER_ADD_GOLD ? "黄金不足" : null;
        if (error != null) {
            s.send(new Out(12521).b(-1).str(error));
            return;
        }
        role.gold -= LADDER_ADD_GOLD;
        role.ladderAdded++;
        role.ladderAttempts++;
        s.send(new Out(12521).b(0).b(role.ladderAttempts).i(role.gold));
    }
}
