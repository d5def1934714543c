package gameserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): mail. A mail sent (11009) takes its items and gifts from the sender and lies
 * in the recipient's player box (32), and, when it asks a fee, in the sender's box of trade mails sent (1); the
 * recipient hears of it (push 11014). Taking it (11011) pays the fee, which goes back to the sender as a receipt
 * (box 192), and puts the gifts and items in the recipient's bag; refusing or taking it back (11013) returns it to
 * the sender's box 192. Boxes as unnamed.Mail counts them: 32 player, 8 task, 4 recharge, 18 service, 192 receipts.
 */
class Mails {
    static final int PLAYER = 32, SENT = 1, RECEIPTS = 192, RETURNED = 64, RECEIPT = 128;
    static final int[] COUNTED = { PLAYER, 8, 4, 18, RECEIPTS };
    static long nextId = 1;

    /** One mail: who sent it to whom, what it says, gives and asks, and where it lies now. */
    static class Letter {
        final long id = nextId++;
        Role from, to;
        int box = PLAYER, flags = PLAYER;
        boolean read, taken;
        String body;
        int[] money = new int[6];
        final List<Item> items = new ArrayList<>();

        boolean asksFee() {
            return money[3] > 0 || money[4] > 0 || money[5] > 0;
        }

        /** The box this mail lies in for that role, or 0. */
        int boxOf(Role role) {
            if (role == to)
                return box;
            return role == from && box == PLAYER && asksFee() && !taken ? SENT : 0;
        }
    }

    static void register(GameServer server) {
        server.on(11078, (sv, s, in) -> counts(s));
        server.on(11007, Mails::list);
        server.on(11008, Mails::read);
        server.on(11009, Mails::send);
        server.on(11011, Mails::take);
        server.on(11012, (sv, s, in) -> delete(s, in));
        server.on(11013, Mails::giveBack);
        server.on(11010, Mails::service);
        server.on(11051, Mails::report);
    }

    /** A letter of the role to customer service, kept in its service box (18). */
    static void toService(Role role, String body) {
        Letter l = new Letter();
        l.from = l.to = role;
        l.box = l.flags = 18;
        l.read = true;
        l.body = body;
        role.mails.add(l);
    }

    static final String[] SERVICE_KINDS = { "咨询", "申诉", "充值问题", "建议反馈" };

    // 11010: i8 kind (PromptForm.createSupportForm's choice), str text -> i8 0: the mail to customer service is kept
    static void service(GameServer server, GameServer.Session s, PacketBuffer in) {
        int kind = in.readByte();
        String text = in.readString();
        if (kind < 0 || kind >= SERVICE_KINDS.length) {
            s.send(new Out(11010).b(-1).str("没有这种问题类型"));
            return;
        }
        toService(s.role, "[" + SERVICE_KINDS[kind] + "] " + text);
        s.send(new Out(11010).b(0));
    }

    // 11051: i64 id of a player's mail -> i8 0: the report, with the mail's text, is kept for the GM
    static void report(GameServer server, GameServer.Session s, PacketBuffer in) {
        Letter l = find(s.role, in.readLong());
        if (l == null || l.to != s.role || l.box != PLAYER) {
            s.send(new Out(11051).b(-1).str("邮件不存在！"));
            return;
        }
        toService(s.role, "[举报] " + l.from.name + "：" + l.body);
        s.send(new Out(11051).b(0));
    }

    // 11078 -> i8 0, the unread mails of the boxes 32, 8, 4, 18, 192, as strings
    static void counts(GameServer.Session s) {
        Out out = new Out(11078).b(0);
        for (int box : COUNTED) {
            int n = 0;
            for (Letter l : s.role.mails)
                if (l.boxOf(s.role) == box && !l.read)
                    n++;
            out.str(String.valueOf(n));
        }
        s.send(out);
    }

    static List<Letter> box(Role role, int box) {
        List<Letter> out = new ArrayList<>();
        for (int i = role.mails.size() - 1; i >= 0; i--)
            if (role.mails.get(i).boxOf(role) == box)
                out.add(role.mails.get(i));
        return out;
    }

    static Letter find(Role role, long id) {
        for (Letter l : role.mails)
            if (l.id == id && l.boxOf(role) != 0)
                return l;
        return null;
    }

    // 11007: i8 box, i8 page size, i16 page -> i16 total, i8 n, n x (i64 id, str the other's name, i8 status
    // 1 new / 4 read, 3 / 6 with a fee, bool false: the client names it, bool locked)
    static void list(GameServer server, GameServer.Session s, PacketBuffer in) {
        int boxId = in.readByte() & 255, size = in.readByte(), page = in.readShort();
        List<Letter> box = box(s.role, boxId);
        Out out = new Out(11007).s(box.size());
        int from = Math.min((page - 1) * size, box.size()), to = Math.min(from + size, box.size());
        out.b(to - from);
        for (Letter l : box.subList(from, to)) {
            Role other = boxId == SENT ? l.to : l.from;
            out.l(l.id).str(other.name).b((l.asksFee() ? 3 : 1) + (l.read ? 3 : 0)).bool(false).bool(false);
        }
        s.send(out);
    }

    // 11008: i64 id -> i8 0, i32, i32 flags, bool deleted, str text, str, 6 x i32 money, i8 n items it holds,
    // i8 m items still to take (GameItem.decodeItem); the mail is read. Once its attachments are taken it holds no
    // money and no items (unnamed.Mail.hasContents then offers 删除)
    static void read(GameServer server, GameServer.Session s, PacketBuffer in) {
        Letter l = find(s.role, in.readLong());
        if (l == null) {
            s.send(new Out(11008).b(-1).str("邮件不存在！"));
            return;
        }
        if (s.role == l.to)
            l.read = true;
        Out out = new Out(11008).b(0).i(0).i(l.flags).bool(false).str(l.body).str(l.from.name);
        for (int m : l.money)
            out.i(l.taken ? 0 : m);
        items(out, l.taken ? new ArrayList<>() : l.items);
        items(out, l.taken ? new ArrayList<>() : l.items);
        s.send(out);
    }

    static void items(Out out, List<Item> items) {
        out.b(items.size());
        for (Item item : items)
            out.s(item.id).b(item.count).str(item.name).b(0).b(0).b(item.type).s(item.slot).bool(false);
    }

    // 11009: str text, 6 x i32 (gold, leaves, copper given; the same asked), i8 n x (i32 bag slot, i32 item id,
    // i8 count), i8 1 id | 2 name, i32 id | str name -> i8 0, or i8 -1 and why
    static void send(GameServer server, GameServer.Session s, PacketBuffer in) {
        Letter l = new Letter();
        l.from = s.role;
        l.body = in.readString();
        for (int i = 0; i < 6; i++)
            l.money[i] = Math.max(in.readInt(), 0);
        int n = in.readByte();
        int[][] parts = new int[n][];
        for (int i = 0; i < n; i++)
            parts[i] = new int[] { in.readInt(), in.readInt(), in.readByte() };
        l.to = in.readByte() == 1 ? server.roles.get(in.readInt()) : server.roleNamed(in.readString().trim());
        String refused = l.to == null ? "收件人不存在！" : l.to == s.role ? "不能给自己发邮件！"
                : s.role.gold < l.money[0] || s.role.leaves < l.money[1] || s.role.copper < l.money[2] ? "您的金钱不足！"
                : null;
        for (int[] p : parts)
            if (refused == null && (p[0] < 30 || p[0] >= 90 || s.role.items[p[0]] == null
                    || s.role.items[p[0]].id != p[1] || s.role.items[p[0]].count < p[2]))
                refused = "附件物品不存在！";
        if (refused != null) {
            s.send(new Out(11009).b(-1).str(refused));
            return;
        }
        s.role.gold -= l.money[0];
        s.role.leaves -= l.money[1];
        s.role.copper -= l.money[2];
        for (int[] p : parts) {
            Item held = s.role.items[p[0]];
            l.items.add(Item.of(held.id, p[2]));
            s.role.take(p[0], p[2]);
        }
        deliver(server, l);
        s.role.mails.add(l);
        s.send(new Out(11009).b(0));
    }

    /** The mail into its recipient's box, and the news of it if the recipient is online. */
    static void deliver(GameServer server, Letter l) {
        if (!l.to.mails.contains(l))
            l.to.mails.add(l);
        GameServer.Session to = server.sessionOf(l.to);
        if (to != null)
            to.send(new Out(11014).l(l.id).str(l.from.name + "给你发来一封邮件"));
    }

    // 11011: i64 id, bool returned, bool true, i32 item id -> i8 0, the role's gold, leaves and copper now, i8 n x (i8 1,
    // i8 count, i8, the item's record): the fee is paid and goes back to the sender as a receipt
    static void take(GameServer server, GameServer.Session s, PacketBuffer in) {
        Letter l = find(s.role, in.readLong());
        Role r = s.role;
        String refused = l == null || l.to != r ? "邮件不存在！" : l.taken ? "邮件的附件已经提取！"
                : r.gold < l.money[3] || r.leaves < l.money[4] || r.copper < l.money[5] ? "您的金钱不足以支付费用！"
                : null;
        if (refused != null) {
            s.send(new Out(11011).b(-1).str(refused));
            return;
        }
        l.taken = true;
        int[] got = { l.money[0] - l.money[3], l.money[1] - l.money[4], l.money[2] - l.money[5] };
        r.gold += got[0];
        r.leaves += got[1];
        r.copper += got[2];
        Out out = new Out(11011).b(0).i(r.gold).i(r.leaves).i(r.copper).b(l.items.size());
        for (Item item : l.items) {
            r.add(item);
            out.b(1).b(item.count).b(0);
            item.write(out);
        }
        s.send(out);
        if (l.asksFee()) {
            Letter receipt = new Letter();
            receipt.from = r;
            receipt.to = l.from;
            receipt.box = RECEIPTS;
            receipt.flags = RECEIPT;
            receipt.body = r.name + "收下了你的交易邮件，付来费用";
            System.arraycopy(l.money, 3, receipt.money, 0, 3);
            deliver(server, receipt);
        }
    }

    // 11012: i64 id -> i8 0: the mail leaves the role's boxes
    static void delete(GameServer.Session s, PacketBuffer in) {
        Letter l = find(s.role, in.readLong());
        if (l == null) {
            s.send(new Out(11012).b(-1).str("邮件不存在！"));
            return;
        }
        s.role.mails.remove(l);
        s.send(new Out(11012).b(0));
    }

    // 11013: i64 id -> i8 0: refused by its recipient, or taken back by its sender, the mail goes back to the
    // sender's box 192 with what it held
    static void giveBack(GameServer server, GameServer.Session s, PacketBuffer in) {
        Letter l = find(s.role, in.readLong());
        if (l == null || l.taken) {
            s.send(new Out(11013).b(-1).str("邮件不存在！"));
            return;
        }
        l.to.mails.remove(l);
        Role sender = l.from;
        l.from = l.to;
        l.to = sender;
        l.box = RECEIPTS;
        l.flags = RETURNED;
        l.read = false;
        java.util.Arrays.fill(l.money, 3, 6, 0);
        deliver(server, l);
        s.send(new Out(11013).b(0));
    }
}
