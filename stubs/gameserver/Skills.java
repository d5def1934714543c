package gameserver;

import java.util.Map;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the skills a teacher teaches and a role's skills, its skill bar and its auto
 * skill, the skill and formation books of its bag and its formations, answered from what Role keeps. A skill is written as unnamed.SkillItem reads it: the base fields
 * (readBaseFields), then for a teacher's row the price (readRequirements).
 */
class Skills {
    /** A skill that the teachers teach, up to its top level. */
    static class Skill {
        final int id, type, top;
        final String name, note;

        Skill(int id, String name, int type, String note, int top) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.note = note;
            this.top = top;
        }

        /** Skill points a level costs (the next level costs as many points as its number). */
        int sp(int level) {
            return level;
        }

        int copper(int level) {
            return 50 * level;
        }

        /** SkillItem.readBaseFields: 1 passive, 2 auto, 3 active. */
        Out base(Out out, int level) {
            out.s(id).b(level).str(name).b(type).str(note).b(0).b(0).s(0).b(0).s(0).b(0).s(0);
            if (type != 1)
                out.b(1).b(0).b(0).b(0).s(3 * level).s(0).b(1).s(10 * level).s(15 * level).b(90).b(0).b(0).b(0);
            return out.bool(level < top);
        }

        /** A teacher's row: the base fields and SkillItem.readRequirements. */
        Out row(Out out, int level) {
            return base(out, level).s(sp(level)).s(0).s(0).i(copper(level)).b(0).b(1);
        }
    }

    /** The teacher of these skills (World's 技能导师). */
    static final int TEACHER = 1;

    static final Skill[] TAUGHT = { new Skill(101, "重击", 3, "全力一击，造成更多伤害", 3),
            new Skill(102, "铁壁", 1, "常驻：提升防御", 3), new Skill(103, "疾风", 2, "自动释放：提升出手速度", 3) };

    static void register(GameServer server) {
        server.on(14001, Skills::teacher);
        server.on(14002, Skills::learn);
        server.on(14003, (sv, s, in) -> abandon(s, in, 14003, true));
        server.on(14006, (sv, s, in) -> abandon(s, in, 14006, false));
        server.on(14004, (sv, s, in) -> bar(s, in, 14004, true));
        server.on(14005, (sv, s, in) -> bar(s, in, 14005, false));
        server.on(14009, Skills::autoSkill);
        server.on(14010, Skills::autoSkill);
        server.on(14007, Skills::book);
        server.on(14008, Skills::book);
        server.on(14012, Skills::studyFormation);
        server.on(14015, (sv, s, in) -> formations(s, in, 14015));
        server.on(14013, (sv, s, in) -> formations(s, in, 14013));
    }

    /** The formations the books teach, by sequence number. */
    static final String[] FORMATIONS = { "", "鹤翼阵" };

    /** A formation as SkillItem.readItemSimple reads it: byte sequence, int id, byte code to choose it, byte level,
     * string name, byte, 3 × (short effect, short value), byte people it needs, bool in use. */
    static Out formation(Role r, int seq, Out out) {
        return out.b(seq).i(5000 + seq).b(seq).b(1).str(FORMATIONS[seq]).b(0).s(0).s(0).s(0).s(0).s(0).s(0).b(2)
                .bool(r.formation == seq);
    }

    static Skill skill(int id) {
        for (Skill k : TAUGHT)
            if (k.id == id)
                return k;
        return null;
    }

    /** The level of a teacher's row: the next one to learn, or the top one learned. */
    static int next(Role r, Skill k) {
        return Math.min(r.skills.getOrDefault(k.id, 0) + 1, k.top);
    }

    // 14001: short teacher -> byte n × row (none from another teacher)
    static void teacher(GameServer server, GameServer.Session s, PacketBuffer in) {
        boolean ours = in.readShort() == TEACHER;
        Out out = new Out(14001).b(ours ? TAUGHT.length : 0);
        for (int i = 0; ours && i < TAUGHT.length; i++)
            TAUGHT[i].row(out, next(s.role, TAUGHT[i]));
        s.send(out);
    }

    // 14002: short teacher, int skill, int level, bool, [3 × int price] -> byte 0, int skill, int skill points,
    // int gold, int 金叶, int copper, byte 1 + the row of the next level (0 at the top), bool true + the skill
    // learned and byte 0 (bonus levels); or byte -1 and why. Then the whole list (14011).
    static void learn(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        in.readShort();
        Skill k = skill(in.readInt());
        int level = in.readInt();
        if (k == null || level != r.skills.getOrDefault(k.id, 0) + 1 || level > k.top) {
            s.send(new Out(14002).b(-1).str("无法学习该技能"));
            return;
        }
        if (r.sp < k.sp(level) || r.copper < k.copper(level)) {
            s.send(new Out(14002).b(-1).str(r.sp < k.sp(level) ? "技能点不足，需要" + k.sp(level) + "点" : "铜币不足"));
            return;
        }
        r.sp -= k.sp(level);
        r.copper -= k.copper(level);
        r.skills.put(k.id, level);
        Out out = new Out(14002).b(0).i(k.id).i(r.sp).i(r.gold).i(r.leaves).i(r.copper);
        if (level < k.top)
            k.row(out.b(1), level + 1);
        else
            out.b(0);
        k.base(out.bool(true), level).b(0);
        s.send(out);
        s.send(list(r));
    }

    // 14003 all levels / 14006 one level: int skill, byte zone -> byte 0, int skill, int skill points back, gold,
    // 金叶, copper, bool still known [+ the skill, byte 0]; its reader (SkillItem.handleAction) finds the skill among
    // the role's and changes it itself, so no list (14011) follows
    static void abandon(GameServer.Session s, PacketBuffer in, int type, boolean all) {
        Role r = s.role;
        Skill k = skill(in.readInt());
        Integer level = k == null ? null : r.skills.get(k.id);
        if (level == null) {
            s.send(new Out(type).b(-1).str("没有该技能"));
            return;
        }
        int left = all ? 0 : level - 1;
        for (int l = level; l > left; l--)
            r.sp += k.sp(l);
        if (left > 0)
            r.skills.put(k.id, left);
        else {
            r.skills.remove(k.id);
            for (int i = 0; i < r.bar.length; i++)
                if (r.bar[i] == k.id)
                    r.bar[i] = 0;
            if (r.autoSkill == k.id)
                r.autoSkill = -1;
        }
        Out out = new Out(type).b(0).i(k.id).i(r.sp).i(r.gold).i(r.leaves).i(r.copper).bool(left > 0);
        if (left > 0)
            k.base(out, left).b(0);
        s.send(out);
    }

    // 14004 put on the bar / 14005 take off: byte zone, int skill -> byte 0, or byte -1 and why
    static void bar(GameServer.Session s, PacketBuffer in, int type, boolean put) {
        Role r = s.role;
        in.readByte();
        int id = in.readInt();
        int slot = -1;
        for (int i = 0; i < r.bar.length && slot < 0; i++)
            if (r.bar[i] == (put ? 0 : id))
                slot = i;
        if (!r.skills.containsKey(id) || slot < 0) {
            s.send(new Out(type).b(-1).str(put ? "技能栏已满" : "技能不在技能栏上"));
            return;
        }
        r.bar[slot] = put ? id : 0;
        s.send(new Out(type).b(0));
    }

    // 14009: byte zone, int skill -> the role's auto skill in battle; 14010: byte zone -> none. byte 0, or -1 and why
    static void autoSkill(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int type = in.getType();
        in.readByte();
        int id = type == 14009 ? in.readInt() : -1;
        if (id >= 0 && !r.skills.containsKey(id)) {
            s.send(new Out(type).b(-1).str("没有该技能"));
            return;
        }
        r.autoSkill = id;
        s.send(new Out(type).b(0));
    }

    /** The book in that slot of the role's bag, if it has that effect. */
    static Item held(Role r, int slot, int effect) {
        Item item = slot >= 30 && slot < r.items.length ? r.items[slot] : null;
        return item != null && item.effect == effect ? item : null;
    }

    // 14007: a skill book used: short slot, short target (-1: the role) -> byte 0, int, byte, int skill points it
    // costs, short skill, byte the level it gives, byte 1 + that skill; or byte -1 and why. 14008: int skill, byte
    // level, bool, short slot, short target -> byte 0, int skill points left, the skill, bool false (no bonus), byte 1
    // book used, short its slot; then the whole list (14011)
    static void book(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int type = in.getType();
        if (type == 14008) {
            in.readInt();
            in.readByte();
            in.readBoolean();
        }
        int slot = in.readShort();
        Item book = held(r, slot, 179);
        Skill k = book != null ? skill(book.effectValue) : null;
        int level = k != null ? r.skills.getOrDefault(k.id, 0) + 1 : 0;
        String error = k == null ? "这不是技能书" : level > k.top ? "技能已达最高级"
                : type == 14008 && r.sp < k.sp(level) ? "技能点不足，需要" + k.sp(level) + "点" : null;
        if (error != null) {
            s.send(new Out(type).b(-1).str(error));
            return;
        }
        if (type == 14007) {
            s.send(k.base(new Out(14007).b(0).i(0).b(0).i(k.sp(level)).s(k.id).b(level).b(1), level));
            return;
        }
        r.sp -= k.sp(level);
        r.skills.put(k.id, level);
        r.take(slot, 1);
        s.send(k.base(new Out(14008).b(0).i(r.sp), level).bool(false).b(1).s(slot));
        s.send(list(r));
    }

    // 14012: a formation book used: short slot, int item -> byte sequence and the formation learned; or byte -1 and
    // why
    static void studyFormation(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int slot = in.readShort(), id = in.readInt();
        Item book = held(r, slot, 182);
        String error = book == null || book.id != id ? "这不是阵型书"
                : r.formations.contains(book.effectValue) ? "你已学会这个阵型" : null;
        if (error != null) {
            s.send(new Out(14012).b(-1).str(error));
            return;
        }
        int seq = book.effectValue;
        r.formations.add(seq);
        r.take(slot, 1);
        s.send(formation(r, seq, new Out(14012).b(seq)));
    }

    // 14015 puts a formation in use (byte its code, 0: none), 14013 forgets one (byte its code) -> byte 0 and the
    // formations (byte n × formation); or byte -1 and why. Then the one in use (14014: bool [+ formation])
    static void formations(GameServer.Session s, PacketBuffer in, int type) {
        Role r = s.role;
        int code = in.readByte();
        if (code != 0 && !r.formations.contains(code)) {
            s.send(new Out(type).b(-1).str("没有这个阵型"));
            return;
        }
        if (type == 14013)
            r.formations.remove(code);
        if (type == 14015 || r.formation == code)
            r.formation = type == 14015 ? code : 0;
        Out out = new Out(type).b(0).b(r.formations.size());
        for (int seq : r.formations)
            formation(r, seq, out);
        s.send(out);
        s.send(r.formation > 0 ? formation(r, r.formation, new Out(14014).bool(true)) : new Out(14014).bool(false));
    }

    /** The skills of the scene-state block (its bit 32): short n × (the skill, byte level). */
    static void known(Role r, Out out) {
        out.s(r.skills.size());
        for (Map.Entry<Integer, Integer> e : r.skills.entrySet())
            skill(e.getKey()).base(out, e.getValue()).b(e.getValue());
    }

    /** 14011: the role's skills, its bar (byte n × short skill) and its auto skill (short). */
    static Out list(Role r) {
        Out out = new Out(14011);
        known(r, out);
        out.b(r.bar.length);
        for (int id : r.bar)
            out.s(id);
        return out.s(r.autoSkill);
    }
}
