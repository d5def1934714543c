package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): fights. A fight the client works out itself (a monster met on the map)
 * ends with its result (12502): the kills count for the role's quests and challenge, and the reward is paid. A fight
 * the server runs (start, push 12504: the role on slot 25, the monsters of a profile from slot 0) goes a round at a
 * time: the client sends the role's command (12505) and asks for the round (12506, again every 5 s); once the
 * command is in, or the round's time is up, the round is worked out from the fighters' attack, defence and HP, and
 * each blow goes back as the client replays it (unnamed.ScriptAction), until a side has fallen. The fights of the
 * instances (the arena, the tower, the team dungeon, the siege, the country war) and a duel begin the same way
 * against their own foes (another role, which the stand-in plays, or a foe of a level), as a push or in the reply
 * of the request that starts them, and end as the instance says (Ending).
 */
class Battles {
    /** The skill a new role knows (unnamed.SkillItem, active): a blow of double strength for STRIKE_MP MP. */
    static final int STRIKE = 101, STRIKE_MP = 5;
    static final String STRIKE_NAME = "重击";
    /** The role's slot in a fight (the right side, unnamed.BattleController.sideOf), the time a round waits. */
    static final int ROLE_SLOT = 25, ROUND_MS = 30000, MAX_ROUNDS = 30;
    /** Outcomes (unnamed.BattleController.outcome): the right side fell, the left side fell, out of rounds. */
    static final int RIGHT_OUT = 1, LEFT_OUT = 2, NO_ROUNDS_LEFT = 3;
    static final Random RANDOM = new Random();

    /** One side's fighter, as unnamed.PacketBuilder.readCharacter reads it (kind 3 the role, 2 a monster). */
    static class Fighter {
        final int id, kind, slot, maxHp, maxMp, attack, defense;
        final String name;
        final int level;
        int hp, mp;

        Fighter(int id, int kind, String name, int slot, int hp, int maxHp, int mp, int maxMp, int attack,
                int defense, int level) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.slot = slot;
            this.hp = hp;
            this.maxHp = maxHp;
            this.mp = mp;
            this.maxMp = maxMp;
            this.attack = attack;
            this.defense = defense;
            this.level = level;
        }
    }

    /** A role on one side (kind 3) with its HP, MP, attack and defence. */
    static Fighter of(Role r, int slot) {
        return new Fighter(r.id, 3, r.name, slot, r.hp, r.maxHp, r.mp, r.maxMp, r.attack, r.defense, r.level);
    }

    /** A foe of an instance (a guardian, a monster army, an army of a stronghold or of a kingdom) of a level. */
    static Fighter foe(Fight fight, String name, int slot, int level) {
        return new Fighter(fight.id * 100 + slot, 2, name, slot, 20 + level * 10, 20 + level * 10, 0, 0,
                4 + level * 2, level, level);
    }

    /** How the fight of an instance ends. */
    interface Ending {
        /**
         * The fight is over, won or not: the instance keeps its result, writes the last round's reward (from its
         * flag on) and returns its own packet to follow the round, or null.
         */
        Out over(Role role, boolean won, Out round);
    }

    static class Fight {
        final int id, profile;
        final List<Fighter> fighters = new ArrayList<>();
        Ending ending;
        int turn, outcome;
        long deadline;
        /** The role's command for the round (12505), null until it comes. */
        byte[] command;
        /** Each round fought, as its watchers get it (12506 without its end). */
        final List<byte[]> rounds = new ArrayList<>();

        Fight(int id, int profile) {
            this.id = id;
            this.profile = profile;
        }

        Fighter role() {
            for (Fighter f : fighters)
                if (f.slot == ROLE_SLOT)
                    return f;
            return null;
        }

        Fighter at(int slot) {
            for (Fighter f : fighters)
                if (f.slot == slot)
                    return f;
            return null;
        }
    }

    static void register(GameServer server) {
        server.on(12502, Battles::result);
        server.on(12505, Battles::command);
        server.on(12506, Battles::round);
        server.on(12508, Battles::watch);
    }

    /**
     * The server starts a fight of the role against the monsters of a profile: push 12504 (unnamed.PacketBuilder.
     * initBattle), mode 1, no rounds after it.
     */
    static void start(GameServer server, Role role, int profile) {
        Fight fight = new Fight(server.nextId++, profile);
        int[] units = World.profileUnits(profile);
        for (int slot = 0; slot < units.length; slot++) {
            World.Monster m = World.monster(units[slot]);
            fight.fighters.add(new Fighter(fight.id * 100 + slot, 2, m.name, slot, m.hp, m.hp, 0, 0, m.attack,
                    m.defense, m.level));
        }
        Achievements.fought(role, profile);
        server.sessionOf(role).send(begin(role, fight, new Out(12504)));
    }

    /**
     * The fight begins for the role, on its slot against the fighters given: written after out as unnamed.
     * PacketBuilder.initBattle reads it.
     */
    static Out begin(Role role, Fight fight, Out out) {
        fight.fighters.add(0, of(role, ROLE_SLOT));
        fight.deadline = System.currentTimeMillis() + ROUND_MS;
        role.fight = fight;
        return state(fight, out);
    }

    /** The fight as it stands, as unnamed.PacketBuilder.initBattle reads it. */
    static Out state(Fight fight, Out out) {
        out.i(fight.id).b(1).b(0).b(fight.turn).i(ROUND_MS).i(0).i(0).b(fight.fighters.size());
        for (Fighter f : fight.fighters) {
            out.i(f.id).b(f.kind).str(f.name).b(f.slot).i(f.hp).i(f.maxHp).i(f.mp).i(f.maxMp).i(0).i(f.level);
            if (f.kind != 2)
                out.i(0).i(0);
            out.i(0).i(0).bool(false).s(f.kind == 3 ? 100 : 105);
        }
        return out;
    }

    // 12508: int role -> byte 0 and the fight that role is in, as it stands (the watcher is on none of its slots:
    // unnamed.BattleScreen only watches it, and asks for its rounds as they are fought); or byte -1, string
    static void watch(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = server.roles.get(in.readInt());
        if (r == null || r.fight == null || r.fight.outcome != 0) {
            s.send(new Out(12508).b(-1).str("对方没有在战斗中"));
            return;
        }
        s.role.watching = r.fight;
        s.send(state(r.fight, new Out(12508).b(0)));
    }

    // 12505: byte round, bytes the role's command, bool [bytes the partner's] -> no answer
    static void command(GameServer server, GameServer.Session s, PacketBuffer in) {
        Fight fight = s.role.fight;
        if (fight != null && in.readByte() == fight.turn)
            fight.command = in.readBytes();
    }

    // 12506: byte round -> byte 0, byte 0, int the slots that have given their command, while the round waits for
    // the role (or the round asked for is over); else byte 1 and the round (unnamed.PacketBuilder.
    // handleBattleUpdate), with the result at the end; no fight: byte -1 and why
    static void round(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        Fight fight = role.fight;
        if (fight == null && role.watching != null) {
            watched(role, in.readByte(), s);
            return;
        }
        if (fight == null) {
            s.send(new Out(12506).b(-1).str("战斗已经结束"));
            return;
        }
        boolean asked = in.readByte() == fight.turn;
        if (!asked || fight.command == null && System.currentTimeMillis() < fight.deadline) {
            s.send(new Out(12506).b(0).b(0).i(fight.command == null ? 0 : 1 << ROLE_SLOT));
            return;
        }
        List<byte[]> blows = fightRound(role, fight);
        Out out = new Out(12506).b(1).b(fight.outcome).b(fight.turn).i(ROUND_MS).i(0).b(fight.fighters.size());
        for (Fighter f : fight.fighters)
            out.b(f.slot).i(f.hp).i(f.mp).i(0).i(0).i(0);
        out.b(blows.size());
        for (byte[] blow : blows)
            out.bytes(blow);
        fight.rounds.add(out.body());
        Out after = null;
        if (fight.outcome != 0) {
            role.fight = null;
            Fighter me = fight.role();
            role.hp = Math.max(me.hp, 1);
            role.mp = me.mp;
            boolean won = fight.outcome == LEFT_OUT;
            if (fight.ending != null) {
                after = fight.ending.over(role, won, out);
            } else {
                out.bool(won);
                if (won)
                    reward(role, fight.profile, out.b(0));
            }
            out.bool(false).bool(false).b(0);
        }
        s.send(out);
        if (after != null)
            s.send(after);
        if (fight.outcome != 0)
            Items.wear(s);
    }

    /** A watcher asks for a round of the fight it watches: the round once fought (the last one with an end that
     *  rewards no one), else it waits. */
    static void watched(Role role, int turn, GameServer.Session s) {
        Fight fight = role.watching;
        if (turn < 0 || turn >= fight.rounds.size()) {
            s.send(new Out(12506).b(0).b(0).i(0));
            return;
        }
        Out out = new Out(12506).raw(fight.rounds.get(turn));
        if (turn == fight.rounds.size() - 1 && fight.outcome != 0) {
            out.bool(false).bool(false).bool(false).b(0);
            role.watching = null;
        }
        s.send(out);
    }

    /**
     * One round: the role's command (1 attack a slot, 2 a skill on a slot, 4 flee; 0 or none: it waits), then each
     * monster standing strikes the role. A blow takes attack + a random part of it, less the defence, at least 1.
     */
    static List<byte[]> fightRound(Role role, Fight fight) {
        List<byte[]> blows = new ArrayList<>();
        Fighter me = fight.role();
        PacketBuffer command = new PacketBuffer(0, fight.command == null ? new byte[] { 0 } : fight.command);
        byte type = command.readByte();
        if (type == 4) {
            fight.outcome = RIGHT_OUT;
        } else if (type == 1 || type == 2) {
            Fighter target = fight.at(command.readByte());
            if (target == null || target.hp <= 0 || target == me)
                target = firstStanding(fight);
            boolean skill = type == 2 && command.readShort() == STRIKE && role.skills.containsKey(STRIKE)
                    && me.mp >= STRIKE_MP;
            if (skill)
                me.mp -= STRIKE_MP;
            blows.add(blow(me, target, skill ? 2 : 1, skill ? STRIKE_NAME : null));
        }
        for (Fighter f : fight.fighters)
            if (f != me && f.hp > 0 && me.hp > 0 && fight.outcome == 0)
                blows.add(blow(f, me, 1, null));
        fight.turn++;
        fight.command = null;
        fight.deadline = System.currentTimeMillis() + ROUND_MS;
        if (fight.outcome == 0 && firstStanding(fight) == null)
            fight.outcome = LEFT_OUT;
        else if (fight.outcome == 0 && me.hp <= 0)
            fight.outcome = RIGHT_OUT;
        else if (fight.outcome == 0 && fight.turn >= MAX_ROUNDS)
            fight.outcome = NO_ROUNDS_LEFT;
        return blows;
    }

    static Fighter firstStanding(Fight fight) {
        for (Fighter f : fight.fighters)
            if (f.slot != ROLE_SLOT && f.hp > 0)
                return f;
        return null;
    }

    /**
     * A blow as unnamed.ScriptAction reads it: 31, the striker's slot, the payload (the target's slot, mask 0 or 2
     * with the skill's name to call out, 1 a blow in close, 0, 0), and one step 33 on the target: the HP it loses
     * (flags 2 a value shown, 8 it falls, 8192 an int value).
     */
    static byte[] blow(Fighter from, Fighter to, int strength, String call) {
        int damage = Math.max(1, strength * (from.attack + from.attack / 2 + RANDOM.nextInt(from.attack / 2 + 1)) - to.defense);
        to.hp = Math.max(0, to.hp - damage);
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(payload);
            p.writeByte(to.slot);
            p.writeByte(call == null ? 0 : 2);
            p.writeByte(1);
            p.writeByte(0);
            p.writeShort(0);
            if (call != null)
                p.writeUTF(call);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            d.writeByte(31);
            d.writeByte(from.slot);
            d.writeShort(payload.size());
            d.write(payload.toByteArray());
            d.writeByte(1);
            d.writeByte(33);
            d.writeByte(to.slot);
            d.writeShort(2 | 8192 | (to.hp == 0 ? 8 : 0));
            d.writeInt(-damage);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // 12502: int HP and MP at the start, int HP and MP at the end, short seed, short profile, bool, byte n × bytes
    // the rounds' commands (a fight the client worked out) -> byte 2, the reward and the marks if the role came out
    // standing in time, else byte 0; then false, no hirelings gone, false, false
    static void result(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        in.readInt();
        in.readInt();
        int hp = in.readInt(), mp = in.readInt();
        in.readShort();
        int profile = in.readShort();
        in.readBoolean();
        int rounds = in.readByte() & 255;
        if (!World.hasMonsters(role, profile)) {
            s.send(new Out(12502).b(-1).str("这里没有这样的怪物"));
            return;
        }
        role.hp = Math.max(hp, 1);
        role.mp = mp;
        Achievements.fought(role, profile);
        Out out = new Out(12502);
        if (hp > 0 && rounds < MAX_ROUNDS)
            reward(role, profile, out.b(2));
        else
            out.b(0);
        s.send(out.bool(false).b(0).bool(false).bool(false));
        Items.wear(s);
    }

    /**
     * The monsters of the profile fell: their exp and copper, the kills counted for the role (its kill count), its
     * quests that want them (up to their goals) and its challenge; written as unnamed.PacketBuilder.handlePackInfo
     * and applyCardCounts read them (each target's kills go to the client's kill count, attribute 18, and to the
     * quests' goals on that target: those of the profile that its quests took, the rest under target 0, none's).
     */
    static void reward(Role role, int profile, Out out) {
        int exp = 0, copper = 0, kills = 0;
        for (int id : World.profileUnits(profile)) {
            World.Monster m = World.monster(id);
            exp += m.exp;
            copper += m.copper;
            kills++;
        }
        role.copper += copper;
        role.killed += kills;
        int counted = kills;
        for (World.Quest q : World.QUESTS)
            if (q.goal == 2 && q.target == profile && role.quests.contains(q.id)) {
                int before = role.kills.getOrDefault(q.id, 0);
                role.kills.put(q.id, Math.min(q.need, before + kills));
                counted = Math.min(counted, q.need - before);
            }
        if (role.challenge == 0 && (role.challengeKills += kills) >= World.CHALLENGE_KILLS)
            role.challenge = 1;
        role.gainExp(exp, out.i(copper)).bool(false).bool(false);
        out.b(2).s(profile).b(counted).s(0).b(kills - counted);
        out.bool(false).b(0);
        World.marks(role, out);
    }
}
