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
        if (channel == 5) {
            // a private line: the other player gets what it shows, the sender the plain text back
            Role target = server.roles.get(in.readInt());
            GameServer.Session to = target == null ? null : server.sessionOf(target);
            if (to == null || (target.unheard & bit(5)) != 0) {
                s.send(line(13515, 0, "", 0, (target == null ? "该玩家" : target.name) + (to == null ? "不在线" : "不接收私聊")));
                return;
            }
            to.send(shown(13514, s.role, named.toString(), slots, quests));
            s.send(kingdom(line(13514, target.id, target.name, FLAG_ECHO | kingdomFlag(target), named.toString()), target));
            return;
        }
        int type = channel == 1 ? 13510 : channel == 2 ? 13511 : channel == 3 ? 13512 : channel == 4 ? 13513 : 13550;
        for (GameServer.Session to : members(server, s.role, channel))
            to.send(shown(type, s.role, named.toString(), slots, quests));
    }

    /** A line of the sender with what it shows: the items' slots (flag 4), the quests (8), the kingdom (128). */
    static Out shown(int type, Role sender, String text, List<Integer> slots, List<Integer> quests) {
        int flags = (slots.isEmpty() ? 0 : FLAG_ITEMS) | (quests.isEmpty() ? 0 : FLAG_QUESTS) | kingdomFlag(sender);
        Out out = line(type, sender.id, sender.name, flags, text);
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
        return kingdom(out, sender);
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

    // 10005: i8 row of 频道设置 (0 world ... 4 private, 5 alliance), i8 1 to hear it -> i8 0; or i8 -1, str. The
    // country, team and alliance channels are set only by a role in a kingdom, a team, a power
    static void hear(GameServer server, GameServer.Session s, PacketBuffer in) {
        int row = in.readByte();
        boolean hear = in.readByte() == 1;
        Role r = s.role;
        String error = row < 0 || row >= CHANNEL_BITS.length ? "没有这个频道" : row == 2 && r.kingdom == null ? "你还没有加入国家"
                : row == 3 && r.leader == null ? "你还没有加入队伍"
                : row == 5 && (r.kingdom == null || r.kingdom.power == null) ? "你的国家还没有加入势力" : null;
        if (error != null) {
            s.send(new Out(10005).b(-1).str(error));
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
