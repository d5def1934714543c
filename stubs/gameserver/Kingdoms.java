package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): kingdoms. A role founds one (15001) and invites others (13501 kind 4, the
 * answer in Teams.answer), or others apply to it (15011, which its king answers the same way); a member sees its
 * kingdom (15049), its power and the war lists (15038, 15041, 15072), leaves it (15015 without a team) or is told of
 * joining or leaving (push 15035).
 */
class Kingdoms {
    static final int INVITE = 4, APPLY = 7;
    /** The rank of the founder (the king) and of the others. */
    static final int KING = 1, SUBJECT = 0;
    static final int FOUNDING_COST = 1000;

    static class Kingdom {
        final int id;
        final String name;
        final Role king;
        final List<Role> members = new ArrayList<>();
        /** Its level, counted from 1 as its own page shows it (15049); the others send it counted from 0 (level - 1),
         *  to which the client adds 1. */
        int level = 1, morale = 100;
        int gold = 0, grain = 5000, copper = 10000, wood = 3000, stone = 3000, iron = 1000;
        /** The power (alliance of kingdoms) it belongs to, or asks to join. */
        Power power, applyingTo;
        /** What each member gave to the stores (15023), as its contribution. */
        final java.util.Map<Role, Integer> contributions = new java.util.HashMap<>();

        Kingdom(int id, String name, Role king) {
            this.id = id;
            this.name = name;
            this.king = king;
            members.add(king);
        }
    }

    /** A power: its kingdoms, the leader's first, and the kingdoms that asked to join it. */
    static class Power {
        final int id;
        final String name;
        final List<Kingdom> members = new ArrayList<>();
        final List<Kingdom> applicants = new ArrayList<>();

        Power(int id, String name, Kingdom leader) {
            this.id = id;
            this.name = name;
            members.add(leader);
        }
    }

    static void register(GameServer server) {
        server.on(15001, Kingdoms::found);
        server.on(15049, Kingdoms::own);
        server.on(15011, Kingdoms::apply);
        server.on(15015, (sv, s, in) -> {
            if (!Teams.leave(sv, s))
                leave(sv, s);
        });
        server.on(15038, Kingdoms::power);
        server.on(15041, Kingdoms::wars);
        server.on(15072, Kingdoms::powers);
        server.on(15002, Kingdoms::brief);
        server.on(15023, Kingdoms::donate);
        server.on(15016, Kingdoms::members);
        server.on(15062, Kingdoms::createPower);
        server.on(15014, Kingdoms::applyToPower);
        server.on(15013, Kingdoms::answerApplicant);
        server.on(15058, Kingdoms::expel);
        server.on(15070, Kingdoms::transfer);
        server.on(15068, Kingdoms::reinforce);
        server.on(10510, Kingdoms::visitCity);
    }

    static Kingdom of(GameServer server, Role role) {
        return role.kingdom;
    }

    static Set<Kingdom> all(GameServer server) {
        Set<Kingdom> all = new LinkedHashSet<>();
        for (Role r : server.roles.values())
            if (r.kingdom != null)
                all.add(r.kingdom);
        return all;
    }

    // 15001: string name -> byte 0, int id, short the attribute paid with (13 copper), int what is left of it (as
    // Hero.appendGainText reads it); or byte -1, string
    static void found(GameServer server, GameServer.Session s, PacketBuffer in) {
        String name = in.readString().trim();
        String error = s.role.kingdom != null ? "你已经有国家了" : name.isEmpty() ? "国名不能为空"
                : s.role.copper < FOUNDING_COST ? "铜币不足" : null;
        for (Kingdom k : all(server))
            if (k.name.equals(name))
                error = "该国名已被使用";
        if (error != null) {
            s.send(new Out(15001).b(-1).str(error));
            return;
        }
        s.role.copper -= FOUNDING_COST;
        s.role.kingdom = new Kingdom(server.nextId++, name, s.role);
        s.send(new Out(15001).b(0).i(s.role.kingdom.id).s(13).i(s.role.copper));
    }

    // 15011: int kingdom -> byte 0, and its king gets the request (push 10508 kind 7, answered in Teams.answer); or
    // byte -1, string
    static void apply(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom k = byId(server, in.readInt());
        GameServer.Session king = k == null ? null : server.sessionOf(k.king);
        String error = s.role.kingdom != null ? "你已经有国家了" : k == null ? "该国家不存在" : king == null ? "国王不在线" : null;
        if (error != null) {
            s.send(new Out(15011).b(-1).str(error));
            return;
        }
        int id = server.nextId++;
        k.king.requests.put(id, new int[] { APPLY, s.role.id });
        king.send(new Out(10508).i(id).b(APPLY).i(s.role.id).str(s.role.name + "申请加入" + k.name).str("同意").str("拒绝")
                .i(Teams.REQUEST_MS));
        s.send(new Out(15011).b(0));
    }

    static void join(GameServer server, Role role, Kingdom kingdom) {
        if (kingdom == null || role.kingdom != null)
            return;
        kingdom.members.add(role);
        role.kingdom = kingdom;
        GameServer.Session s = server.sessionOf(role);
        if (s != null)
            s.send(new Out(15035).i(kingdom.id).str(kingdom.name).b(SUBJECT));
    }

    // 15015 (no team): byte 0, then push 15035 with no kingdom; the king cannot leave
    static void leave(GameServer server, GameServer.Session s) {
        Kingdom kingdom = s.role.kingdom;
        if (kingdom == null || kingdom.king == s.role) {
            s.send(new Out(15015).b(-1).str(kingdom == null ? "你不在队伍或国家中" : "国王不能离开国家"));
            return;
        }
        kingdom.members.remove(s.role);
        s.role.kingdom = null;
        s.send(new Out(15015).b(0));
        s.send(new Out(15035).i(0).str("").b(0));
    }

    /** The kingdom in the hero block of the scene state: int id (-1 none), then string name, byte rank. */
    static void writeMembership(Role role, Out out) {
        if (role.kingdom == null) {
            out.i(-1);
            return;
        }
        out.i(role.kingdom.id).str(role.kingdom.name).b(role.kingdom.king == role ? KING : SUBJECT);
    }

    // 15049: byte 0, the own kingdom (Kingdom.loadSelf); or byte -1, string
    static void own(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom k = s.role.kingdom;
        if (k == null) {
            s.send(new Out(15049).b(-1).str("你还没有加入国家"));
            return;
        }
        Out out = new Out(15049).b(0).i(k.id).str(k.name).i(k.members.size()).str(k.king.name).b(k.level).l(0);
        int soldiers = 0;
        for (Role r : k.members)
            soldiers += r.level * 10;
        out.i(soldiers * 10).i(k.members.size()).s(soldiers).s(0).s(0).s(0).s(k.level * 100).b(k.morale).i(-1);
        out.i(k.gold).i(k.grain).i(k.copper).i(k.wood).i(k.stone).i(k.iron).s(0);
        s.send(out);
    }

    static Kingdom byId(GameServer server, int id) {
        for (Kingdom k : all(server))
            if (k.id == id)
                return k;
        return null;
    }

    // 15002: int id, byte section -> byte 0, byte section, the section (Kingdom.readFrom: 0 all, 4 the figures, 5 the
    // entry fee; no buildings, books or titles here); or byte -1, string
    static void brief(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom k = byId(server, in.readInt());
        int section = in.readByte();
        if (k == null) {
            s.send(new Out(15002).b(-1).str("该国家不存在"));
            return;
        }
        Out out = new Out(15002).b(0).b(section);
        if (section == 0)
            out.s(1).i(k.id).str(k.name).l(0).b(0).i(0).i(0).i(0).str(k.king.name).str("").str(k.power == null ? "" : k.power.name).s(k.level * 100)
                    .b(k.morale).i(0);
        if (section == 0 || section == 4) {
            int soldiers = 0;
            for (Role r : k.members)
                soldiers += r.level * 10;
            out.b(k.level - 1).i(0).i(soldiers * 10).i(100000).i(0).i(1).i(0).l(k.power == null ? 0 : k.power.id).s(0).bool(false);
            out.i(k.gold).i(k.grain).i(k.copper).i(k.wood).i(k.stone).i(k.iron).b(0).b(0).i(1000).i(k.members.size() * 100);
        }
        if (section == 0)
            out.b(0).i(s.role.kingdom == k ? k.contributions.getOrDefault(s.role, 0) : -1);
        if (section == 5)
            out.i(0).i(0);
        if (section == 1 || section == 2)
            out.b(0);
        if (section == 2)
            out.bool(false);
        if (section == 3)
            out.b(0).b(0);
        s.send(out);
    }

    // 15023: byte resource (1 copper, 2 gold; 3-5 wood, stone, iron, which no bag holds here), int amount -> byte 0,
    // byte 0 items used, int the contribution now, int the gold and the copper the role has now; or byte -1, string
    static void donate(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom k = s.role.kingdom;
        int resource = in.readByte(), amount = in.readInt();
        int held = resource == 1 ? s.role.copper : resource == 2 ? s.role.gold : 0;
        String error = k == null ? "你还没有加入国家" : amount <= 0 ? "捐赠的数量必须大于0" : held < amount ? "捐赠的数量不够" : null;
        if (error != null) {
            s.send(new Out(15023).b(-1).str(error));
            return;
        }
        if (resource == 1) {
            s.role.copper -= amount;
            k.copper += amount;
        } else {
            s.role.gold -= amount;
            k.gold += amount;
        }
        int contribution = k.contributions.merge(s.role, resource == 1 ? amount / 100 : amount, Integer::sum);
        s.send(new Out(15023).b(0).b(0).i(contribution).i(s.role.gold).i(s.role.copper));
    }

    // 15016: int kingdom, byte rank filter, short page size, int page (from 1), byte filter mode -> int total, short n
    // x member (Kingdom.readRoster: int id, string name, byte level, byte job, byte race, byte rank, int contribution,
    // short stars, bool online [else int minutes since its last session ended], byte 0); or int -1, string. Only a
    // member sees the members
    static void members(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom k = byId(server, in.readInt());
        in.readByte();
        int size = in.readShort(), page = in.readInt();
        if (k == null || s.role.kingdom != k) {
            s.send(new Out(15016).i(-1).str("你不是该国的成员"));
            return;
        }
        List<Role> shown = k.members.subList(Math.min(k.members.size(), (page - 1) * size),
                Math.min(k.members.size(), page * size));
        Out out = new Out(15016).i(k.members.size()).s(shown.size());
        for (Role r : shown) {
            boolean online = server.sessionOf(r) != null;
            out.i(r.id).str(r.name).b(r.level).b(r.job).b(r.race).b(k.king == r ? KING : SUBJECT)
                    .i(k.contributions.getOrDefault(r, 0)).s(0).bool(online);
            if (!online)
                out.i((int) ((System.currentTimeMillis() - r.leftAt) / 60000));
            out.b(0);
        }
        s.send(out);
    }

    // 15038: the power (alliance of kingdoms) of the own kingdom: byte level (-1: string), bool in a power, [int id,
    // string name, byte n x (int id, string name, byte level, byte war state 0: in no war), byte n x the applicants
    // (int id, string name, byte level)]
    static void power(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom k = s.role.kingdom;
        if (k == null) {
            s.send(new Out(15038).b(-1).str("你还没有加入国家"));
            return;
        }
        Out out = new Out(15038).b(k.level - 1).bool(k.power != null);
        if (k.power != null) {
            out.i(k.power.id).str(k.power.name).b(k.power.members.size());
            for (Kingdom m : k.power.members)
                out.i(m.id).str(m.name).b(m.level - 1).b(0);
            out.b(k.power.applicants.size());
            for (Kingdom a : k.power.applicants)
                out.i(a.id).str(a.name).b(a.level - 1);
        }
        s.send(out);
    }

    /** The powers, as the kingdoms hold them. */
    static List<Power> powers(GameServer server) {
        List<Power> powers = new ArrayList<>();
        for (Kingdom k : all(server))
            if (k.power != null && !powers.contains(k.power))
                powers.add(k.power);
        return powers;
    }

    /** The own kingdom of a king, or why not: the powers' requests are the kings'. */
    static String notKing(GameServer.Session s) {
        return s.role.kingdom == null ? "你还没有加入国家" : s.role.kingdom.king != s.role ? "只有国王才能处理势力事务" : null;
    }

    /** The error of a leader's request about one kingdom of its power (or its applicants), or null. */
    static String notLeader(GameServer.Session s, Kingdom target, boolean applicant) {
        String error = notKing(s);
        Power p = error == null ? s.role.kingdom.power : null;
        if (error == null && (p == null || p.members.get(0) != s.role.kingdom))
            error = "只有盟主才能处理势力事务";
        else if (error == null && (target == null || !(applicant ? p.applicants : p.members).contains(target)))
            error = "该国家不在势力中";
        return error;
    }

    // 15062: string name -> byte 0, int the power's id; or byte -1, string
    static void createPower(GameServer server, GameServer.Session s, PacketBuffer in) {
        String name = in.readString().trim();
        String error = notKing(s);
        if (error == null && s.role.kingdom.power != null)
            error = "你的国家已经属于一个势力";
        for (Power p : powers(server))
            if (p.name.equals(name))
                error = "该势力名已被使用";
        if (error != null) {
            s.send(new Out(15062).b(-1).str(error));
            return;
        }
        Kingdom k = s.role.kingdom;
        k.power = new Power(server.nextId++, name, k);
        k.applyingTo = null;
        s.send(new Out(15062).b(0).i(k.power.id));
    }

    // 15014: int the power's id -> byte 0 (the request waits for its leader); or byte -1, string
    static void applyToPower(GameServer server, GameServer.Session s, PacketBuffer in) {
        int id = in.readInt();
        Power power = null;
        for (Power p : powers(server))
            if (p.id == id)
                power = p;
        String error = notKing(s);
        if (error == null && s.role.kingdom.power != null)
            error = "你的国家已经属于一个势力";
        else if (error == null && power == null)
            error = "该势力不存在";
        if (error != null) {
            s.send(new Out(15014).b(-1).str(error));
            return;
        }
        if (!power.applicants.contains(s.role.kingdom))
            power.applicants.add(s.role.kingdom);
        s.role.kingdom.applyingTo = power;
        s.send(new Out(15014).b(0));
    }

    // 15013: int the applicant kingdom, bool yes -> byte 0; or byte -1, string
    static void answerApplicant(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom applicant = byId(server, in.readInt());
        boolean yes = in.readBoolean();
        String error = notLeader(s, applicant, true);
        if (error != null) {
            s.send(new Out(15013).b(-1).str(error));
            return;
        }
        Power p = s.role.kingdom.power;
        p.applicants.remove(applicant);
        applicant.applyingTo = null;
        if (yes && applicant.power == null) {
            p.members.add(applicant);
            applicant.power = p;
        }
        s.send(new Out(15013).b(0));
    }

    // 15058: int a kingdom of the leader's power -> byte 0, it leaves the power; or byte -1, string
    static void expel(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom target = byId(server, in.readInt());
        String error = notLeader(s, target, false);
        if (error == null && target == s.role.kingdom)
            error = "盟主不能踢出自己";
        if (error != null) {
            s.send(new Out(15058).b(-1).str(error));
            return;
        }
        s.role.kingdom.power.members.remove(target);
        target.power = null;
        s.send(new Out(15058).b(0));
    }

    // 15070: int a kingdom of the leader's power -> byte 0, it leads the power now; or byte -1, string
    static void transfer(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom target = byId(server, in.readInt());
        String error = notLeader(s, target, false);
        if (error == null && target == s.role.kingdom)
            error = "你已经是盟主了";
        if (error != null) {
            s.send(new Out(15070).b(-1).str(error));
            return;
        }
        List<Kingdom> members = s.role.kingdom.power.members;
        members.remove(target);
        members.add(0, target);
        s.send(new Out(15070).b(0));
    }

    // 10510: int the role whose city is visited, int 64 -> byte 0 and the city's scene (as 10525); or byte -1,
    // string. The stand-in holds no cities (no role builds one), so there is none to visit
    static void visitCity(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role target = server.roles.get(in.readInt());
        s.send(new Out(10510).b(-1).str(target == null ? "该玩家不存在" : "该玩家没有城市"));
    }

    // 15068: int a kingdom asked for reinforcements -> byte 0; or byte -1, string. The stand-in holds no wars between
    // kingdoms (15041 lists none), so no kingdom is at war to be reinforced
    static void reinforce(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom target = byId(server, in.readInt());
        s.send(new Out(15068).b(-1).str(target == null ? "该国家不存在" : "该国家没有处于战争中"));
    }

    // 15041: byte list (1 declared, 2 received), byte page size, short page -> int total, byte n × war; no wars here
    static void wars(GameServer server, GameServer.Session s, PacketBuffer in) {
        s.send(new Out(15041).i(0).b(0));
    }

    // 15072: byte page size, short page (from 1) -> int total, byte level, byte n × (int id, string name, byte n × (int id,
    // string name, byte level))
    static void powers(GameServer server, GameServer.Session s, PacketBuffer in) {
        Kingdom k = s.role.kingdom;
        if (k == null) {
            s.send(new Out(15072).i(-1).str("你还没有加入国家"));
            return;
        }
        int size = in.readByte(), page = in.readShort();
        List<Power> all = powers(server);
        List<Power> shown = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
        Out out = new Out(15072).i(all.size()).b(k.level - 1).b(shown.size());
        for (Power p : shown) {
            out.i(p.id).str(p.name).b(p.members.size());
            for (Kingdom m : p.members)
                out.i(m.id).str(m.name).b(m.level - 1);
        }
        s.send(out);
    }
}
