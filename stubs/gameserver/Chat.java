package gameserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): chat. A message (13509) goes to the members of its channel, each of whom
 * gets it as the channel's packet (13510 world, 13511 area, 13512 country, 13513 team, 13514 private, 13550
 * alliance) in the layout of unnamed.PacketBuilder.readItemList. The stand-in keeps no kingdoms, teams or alliances:
 * on those channels the sender is the only member.
 */
class Chat {
    static final int FLAG_ECHO = 2, FLAG_ITEMS = 4;
    /** An item of the bag put in a line by the chat form (ColorText.bitmapTag of its slot). */
    static final Pattern ITEM = Pattern.compile("/b(\\d\\d+)");

    static void register(GameServer server) {
        server.on(13509, Chat::message);
        server.on(13534, Chat::items);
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
        // the items shown in the line: their names in the text, their slots after it (flag 4)
        List<Integer> slots = new ArrayList<>();
        StringBuffer shown = new StringBuffer();
        Matcher m = ITEM.matcher(text);
        while (m.find()) {
            int slot = Integer.parseInt(m.group(1));
            Item item = slot < s.role.items.length ? s.role.items[slot] : null;
            if (item != null)
                slots.add(slot);
            m.appendReplacement(shown, item == null ? "" : "[" + item.name + "]");
        }
        m.appendTail(shown);
        for (GameServer.Session to : members(server, s.role, channel)) {
            Out out = line(type, s.role.id, s.role.name, slots.isEmpty() ? 0 : FLAG_ITEMS, shown.toString());
            if (!slots.isEmpty()) {
                out.b(slots.size());
                for (int slot : slots)
                    out.b(slot);
            }
            to.send(out);
        }
    }

    // 13534: i32 sender, i8 n x i8 slot -> i8 n x the items' records, i8 0 (no blocks)
    static void items(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role sender = server.roles.get(in.readInt());
        if (sender == null) {
            s.send(new Out(13534).b(-1).str("该玩家不存在"));
            return;
        }
        List<Item> shown = new ArrayList<>();
        for (int i = in.readByte(); i > 0; i--) {
            int slot = in.readByte() & 255;
            if (slot < sender.items.length && sender.items[slot] != null)
                shown.add(sender.items[slot]);
        }
        Out out = new Out(13534).b(shown.size());
        for (Item item : shown)
            item.write(out);
        s.send(out.b(0));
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
