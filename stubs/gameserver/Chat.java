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
    static final int FLAG_ECHO = 2, FLAG_ITEMS = 4, FLAG_QUESTS = 8, FLAG_KINGDOM = 128;
    /** An item of the bag put in a line by the chat form (ColorText.bitmapTag of its slot). */
    static final Pattern ITEM = Pattern.compile("/b(\\d\\d+)");
    /** A quest put in a line by 插入任务 (ColorText.mediaTag of its id: four digits). */
    static final Pattern QUEST = Pattern.compile("/m(\\d{4})");
    /** The hero's mask bit that marks a channel unheard, by the row of 频道设置 (unnamed.TextTable.sizes). */
    static final int[] CHANNEL_BITS = { 8, 16, 32, 64, 128, 65536 };

    static void register(GameServer server) {
        server.on(13509, Chat::message);
        server.on(13534, Chat::items);
        server.on(13535, Chat::quests);
        server.on(10005, Chat::hear);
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
            if (to == null || (target.unheard & bit(5)) != 0) {
                s.send(line(13515, 0, "", 0, (target == null ? "该玩家" : target.name) + (to == null ? "不在线" : "不接收私聊")));
                return;
            }
            to.send(kingdom(line(13514, s.role.id, s.role.name, kingdomFlag(s.role), text), s.role));
            s.send(kingdom(line(13514, target.id, target.name, FLAG_ECHO | kingdomFlag(target), text), target));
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
        // the quests shown: their names in the text, their ids after the items (flag 8)
        List<Integer> quests = new ArrayList<>();
        StringBuffer named = new StringBuffer();
        m = QUEST.matcher(shown);
        while (m.find()) {
            World.Quest quest = World.quest(Integer.parseInt(m.group(1)));
            if (quest != null)
                quests.add(quest.id);
            m.appendReplacement(named, quest == null ? "" : "[" + quest.name + "]");
        }
        m.appendTail(named);
        int flags = (slots.isEmpty() ? 0 : FLAG_ITEMS) | (quests.isEmpty() ? 0 : FLAG_QUESTS) | kingdomFlag(s.role);
        for (GameServer.Session to : members(server, s.role, channel)) {
            Out out = line(type, s.role.id, s.role.name, flags, named.toString());
            if (!slots.isEmpty()) {
                out.b(slots.size());
                for (int slot : slots)
                    out.b(slot);
            }
            if (!quests.isEmpty()) {
                out.b(quests.size());
                for (int id : quests)
                    out.s(id);
            }
            to.send(kingdom(out, s.role));
        }
    }

    /** A sender in a kingdom: flag 128, its kingdom's id after the line (查看国家 of the line's menu). */
    static int kingdomFlag(Role sender) {
        return sender.kingdom == null ? 0 : FLAG_KINGDOM;
    }

    static Out kingdom(Out line, Role sender) {
        return sender.kingdom == null ? line : line.i(sender.kingdom.id);
    }

    static int bit(int channel) {
        return CHANNEL_BITS[channel == 7 ? 5 : channel - 1];
    }

    // 10005: i8 row of 频道设置 (1 world ... 5 private, 6 alliance), i8 1 to hear it -> i8 0; or i8 -1, str. The
    // country channel is set only by a role in a kingdom
    static void hear(GameServer server, GameServer.Session s, PacketBuffer in) {
        int row = in.readByte();
        boolean hear = in.readByte() == 1;
        if (row < 0 || row >= CHANNEL_BITS.length || row == 2 && s.role.kingdom == null) {
            s.send(new Out(10005).b(-1).str(row == 2 ? "你还没有加入国家" : "没有这个频道"));
            return;
        }
        s.role.unheard = hear ? s.role.unheard & ~CHANNEL_BITS[row] : s.role.unheard | CHANNEL_BITS[row];
        s.send(new Out(10005).b(0));
    }

    // 13535: i32 sender, i8 n x i16 quest id -> i8 n x the quest's record with the sender's progress (empty for a
    // quest the sender no longer holds)
    static void quests(GameServer server, GameServer.Session s, PacketBuffer in) throws java.io.IOException {
        Role sender = server.roles.get(in.readInt());
        if (sender == null) {
            s.send(new Out(13535).b(-1).str("该玩家不存在"));
            return;
        }
        int n = in.readByte();
        Out out = new Out(13535).b(n);
        for (int i = 0; i < n; i++) {
            int id = in.readShort();
            out.bytes(sender.quests.contains(id) ? World.record(sender, World.quest(id)) : new byte[0]);
        }
        s.send(out);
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
                if (s.role != null && (s.role == role || (s.role.unheard & bit(channel)) == 0
                        && (channel == 1 || channel == 2 && s.role.sceneId == role.sceneId)))
                    out.add(s);
        }
        return out;
    }

    /** One line of a channel: u8 n=1, i32 sender, str name, i16 flags, str text, str remark. */
    static Out line(int type, int senderId, String name, int flags, String text) {
        return new Out(type).b(1).i(senderId).str(name).s(flags).str(text).str("");
    }
}
