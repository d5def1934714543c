package gameserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): teams. An invitation or a request to join (13501) reaches the other player
 * as a request (push 10508) that it answers (10508); an accepted one makes the team, and each player in the scene
 * hears of it (13502); an accepted duel is a fight (Battles). Leaving (15015), kicking, promoting and disbanding
 * (13506) are pushed the same way (13503, 13502). The teams are written into the scene's unit block (Scene.units).
 */
class Teams {
    static final int INVITE = 1, APPLY = 2, DUEL = 3;
    /** How long a request waits for its answer. */
    static final int REQUEST_MS = 60000;

    static void register(GameServer server) {
        server.on(13501, Teams::request);
        server.on(10508, Teams::answer);
        server.on(13506, Teams::leaderCommand);
    }

    // 13501: int target, byte kind (1 invite, 2 apply, 3 duel, 4 invite to the kingdom) -> push 10508 to the
    // target: int request id, byte kind, int sender, string text, string yes, string no, int ms. Only an error is
    // answered (13501: byte 1, string)
    static void request(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role target = server.roles.get(in.readInt());
        byte kind = in.readByte();
        GameServer.Session to = target == null ? null : server.sessionOf(target);
        String text;
        if (kind == INVITE || kind == APPLY) {
            String error = to == null || target == s.role ? "对方不在线" : null;
            if (error == null && kind == INVITE && target.leader != null)
                error = "对方已经有队伍了";
            if (error == null && kind == INVITE && s.role.leader != null && s.role.leader != s.role)
                error = "你不是队长不能邀请别人入队";
            if (error == null && kind == APPLY && (target.leader == null || s.role.leader != null))
                error = target.leader == null ? "对方没有队伍" : "你已经在队伍中";
            if (error != null) {
                s.send(new Out(13501).b(1).str(error));
                return;
            }
            text = s.role.name + (kind == INVITE ? "邀请你加入队伍" : "申请加入你的队伍");
        } else if (kind == DUEL && to != null && target != s.role) {
            text = s.role.name + "向你发出决斗邀请";
        } else if (kind == Kingdoms.INVITE && Kingdoms.of(server, s.role) != null && to != null) {
            if (Kingdoms.of(server, target) != null) {
                s.send(new Out(13501).b(1).str("对方已经有国家了"));
                return;
            }
            text = s.role.name + "邀请你加入" + Kingdoms.of(server, s.role).name;
        } else {
            s.send(new Out(13501).b(1).str("无法发出请求"));
            return;
        }
        int id = server.nextId++;
        target.requests.put(id, new int[] { kind, s.role.id });
        to.send(new Out(10508).i(id).b(kind).i(s.role.id).str(text).str("同意").str("拒绝").i(REQUEST_MS));
    }

    // 10508: int request id, byte answer (1 yes): no reply; a yes to a team request makes the team
    static void answer(GameServer server, GameServer.Session s, PacketBuffer in) {
        int[] request = s.role.requests.remove(in.readInt());
        boolean yes = in.readByte() == 1;
        if (request == null)
            return;
        Role sender = server.roles.get(request[1]);
        GameServer.Session from = server.sessionOf(sender);
        if (!yes) {
            if (from != null)
                from.send(new Out(13501).b(1).str(s.role.name + "拒绝了你的请求"));
            return;
        }
        if (request[0] == Kingdoms.INVITE) {
            Kingdoms.join(server, s.role, Kingdoms.of(server, sender));
            return;
        }
        if (request[0] == Kingdoms.APPLY) {
            Kingdoms.join(server, sender, Kingdoms.of(server, s.role));
            return;
        }
        if (request[0] == DUEL) {
            // the duel accepted is fought by the one who accepted it, against the challenger (whom the stand-in
            // plays); nothing is won
            Battles.Fight fight = new Battles.Fight(server.nextId++, 0);
            fight.fighters.add(Battles.of(sender, 0));
            fight.ending = (role, won, round) -> {
                round.bool(false);
                return null;
            };
            s.send(Battles.begin(s.role, fight, new Out(12504)));
            return;
        }
        Role leader = request[0] == INVITE ? sender : s.role, joiner = request[0] == INVITE ? s.role : sender;
        if (joiner.leader != null || (leader.leader != null && leader.leader != leader)) {
            s.send(new Out(13501).b(1).str("队伍已经变了"));
            return;
        }
        join(server, leader, joiner);
    }

    static void join(GameServer server, Role leader, Role joiner) {
        leader.leader = leader;
        joiner.leader = leader;
        leader.members.add(joiner);
        tellScene(server, leader, new Out(13502).i(joiner.id).i(leader.id));
    }

    // 15015 leaves the team (the same empty packet leaves the kingdom of a role without a team): byte 0, or
    // byte -1, string
    static boolean leave(GameServer server, GameServer.Session s) {
        Role role = s.role;
        if (role.leader == null || role.leader == role)
            return false;
        Role leader = role.leader;
        part(server, leader, role);
        s.send(new Out(15015).b(0));
        return true;
    }

    static void part(GameServer server, Role leader, Role member) {
        leader.members.remove(member);
        member.leader = null;
        if (leader.members.isEmpty())
            leader.leader = null;
        tellScene(server, leader, new Out(13503).i(leader.id).i(member.id).b(member.x).b(member.y));
    }

    // 13506: byte 2 promote + int id, 3 disband, 4 kick + int id -> byte 0, or byte 1, string
    static void leaderCommand(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role leader = s.role;
        byte command = in.readByte();
        if (leader.leader != leader) {
            s.send(new Out(13506).b(1).str("你不是队长"));
            return;
        }
        Role member = command == 3 ? null : server.roles.get(in.readInt());
        if (command != 3 && !leader.members.contains(member)) {
            s.send(new Out(13506).b(1).str("对方不在你的队伍中"));
            return;
        }
        s.send(new Out(13506).b(0));
        if (command == 4) {
            part(server, leader, member);
        } else if (command == 3) {
            for (Role m : new ArrayList<>(leader.members))
                part(server, leader, m);
        } else if (command == 2) {
            List<Role> others = new ArrayList<>(leader.members);
            for (Role m : others)
                part(server, leader, m);
            others.remove(member);
            others.add(leader);
            for (Role m : others)
                join(server, member, m);
        }
    }

    /** A packet to every player in the leader's scene. */
    static void tellScene(GameServer server, Role leader, Out packet) {
        List<Role> all = server.othersInScene(leader);
        all.add(leader);
        for (Role r : all) {
            GameServer.Session to = server.sessionOf(r);
            if (to != null)
                to.send(packet);
        }
    }

    /** The team links of the scene's unit block: short n × (int leader, byte m × int member). */
    static void writeLinks(GameServer server, Role role, Out out) {
        List<Role> leaders = new ArrayList<>();
        for (Role r : server.othersInScene(role))
            if (r.leader == r)
                leaders.add(r);
        if (role.leader == role)
            leaders.add(role);
        out.s(leaders.size());
        for (Role l : leaders) {
            out.i(l.id).b(l.members.size());
            for (Role m : l.members)
                out.i(m.id);
        }
    }
}
