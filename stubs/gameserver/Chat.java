package gameserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): chat. A message (13509) goes to the members of its channel, each of whom
 * gets it as the channel's packet (13510 world, 13511 area, 13512 country, 13513 team, 13514 private, 13550
 * alliance) in the layout of unnamed.PacketBuilder.readItemList. The stand-in keeps no kingdoms, teams or alliances:
 * on those channels the sender is the only member.
 */
class Chat {
    static final int FLAG_ECHO = 2;

    static void register(GameServer server) {
        server.on(13509, Chat::message);
    }

    // 13509: i8 channel, str text, [i32 target id on the private channel 5]
    static void message(GameServer server, GameServer.Session s, PacketBuffer in) {
        if (s.role == null)
            return;
        int channel = in.readByte();
        String text = in.readString();
        if (channel == 5) {
            Role target = server.roles.get(in.readInt());
            GameServer.Session to = target == null ? null : server.sessionOf(target);
            if (to == null) {
                s.send(line(13515, 0, "", 0, (target == null ? "该玩家" : target.name) + "不在线"));
                return;
            }
            to.send(line(13514, s.role.id, s.role.name, 0, text));
            s.send(line(13514, target.id, target.name, FLAG_ECHO, text));
            return;
        }
        int type = channel == 1 ? 13510 : channel == 2 ? 13511 : channel == 3 ? 13512 : channel == 4 ? 13513 : 13550;
        for (GameServer.Session to : members(server, s.role, channel))
            to.send(line(type, s.role.id, s.role.name, 0, text));
    }

    /** The sessions that hear a channel: everyone online (world), the scene (area), else the sender alone. */
    static List<GameServer.Session> members(GameServer server, Role role, int channel) {
        List<GameServer.Session> out = new ArrayList<>();
        synchronized (server) {
            for (GameServer.Session s : server.sessions)
                if (s.role != null && (s.role == role || channel == 1 || channel == 2 && s.role.sceneId == role.sceneId))
                    out.add(s);
        }
        return out;
    }

    /** One line of a channel: u8 n=1, i32 sender, str name, i16 flags, str text, str remark. */
    static Out line(int type, int senderId, String name, int flags, String text) {
        return new Out(type).b(1).i(senderId).str(name).s(flags).str(text).str("");
    }
}
