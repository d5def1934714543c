package gameserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): business cards, photos and albums. Over the socket: a role's card (11022)
 * and a new one made from the chosen background, style, font and signature (11021); an album's counts (11019),
 * votes (11016), comments (11017, 11052), 暗恋 (11018), deleting a photo (11015) and the search of albums (11020).
 * The photo service (http://host:28080/photo?P=key&S=account&D=hex packet, POST body = the picture) answers one
 * packet: 1 upload, 3 an owner's photos, 4 one picture, 5 an album's comments.
 */
class Photos {
    static final int PORT = 28080;
    static int nextPhoto = 1, nextComment = 1;

    /** A photo a role uploaded: the stand-in shows it at once (review 1; 0 would be 审核中). */
    static class Photo {
        final int id = nextPhoto++;
        byte review = 1;
        final String made = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        byte[] image;
    }

    /** A comment on an album: who wrote it and what. */
    static class Comment {
        final int id = nextComment++;
        Role from;
        String text;
    }

    static void register(GameServer server) {
        server.on(11022, (sv, s, in) -> s.send(card(new Out(11022).b(0), sv.roles.get(in.readInt()))));
        server.on(11021, Photos::newCard);
        server.on(11019, Photos::counts);
        server.on(11016, Photos::vote);
        server.on(11017, Photos::comment);
        server.on(11018, Photos::crush);
        server.on(11015, Photos::deletePhoto);
        server.on(11052, Photos::deleteComment);
        server.on(11020, Photos::search);
    }

    // the card (BusinessCard.readCard): i32 id, str name, i16 background, str address, i8, i16 level, i8 job,
    // str motto, i32 x 3 the look, i32 a pet's look (0 none), i8 style, i8 font, str signature, str title, str phone,
    // i8 n lines
    static Out card(Out out, Role r) {
        if (r == null)
            return new Out(out.type).b(-1).str("没有这个玩家！");
        out.i(r.id).str(r.name).s(r.cardBackground).str("新手村").b(0).s(r.level).b(r.job).str("");
        out.i(r.code).i(r.sub).i(r.meta).i(0).b(r.cardStyle).b(r.cardFont).str(r.signature).str(r.title).str("");
        return out.b(2).str("名字: " + r.name).str("等级: " + r.level);
    }

    // 11021: i16 background, i8 style, i8 font, str signature -> the new card
    static void newCard(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        r.cardBackground = in.readShort();
        r.cardStyle = in.readByte();
        r.cardFont = in.readByte();
        r.signature = in.readString();
        r.cardMade = true;
        s.send(card(new Out(11021).b(0), r));
        for (Role o : server.othersInScene(r)) // their scene's roles read again (PacketBuilder.handleRoleChange)
            server.sessionOf(o).send(new Out(11004).i(r.sceneId));
    }

    // 11019: i32 owner -> i8 0, u16 praise, trample, 暗恋, comments
    static void counts(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = server.roles.get(in.readInt());
        if (r == null) {
            s.send(new Out(11019).b(-1).str("没有这个玩家！"));
            return;
        }
        s.send(new Out(11019).b(0).s(r.praise).s(r.trample).s(r.crushes).s(r.comments.size()));
    }

    // 11016: i32 owner, i8 1 praise | 2 trample -> i8 0
    static void vote(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = server.roles.get(in.readInt());
        int how = in.readByte();
        if (r == null || r.photos.isEmpty()) {
            s.send(new Out(11016).b(-1).str(r == null ? "没有这个玩家！" : "对方还没有照片！"));
            return;
        }
        if (how == 1)
            r.praise++;
        else
            r.trample++;
        s.send(new Out(11016).b(0));
    }

    // 11017: i32 owner, str text -> i8 0
    static void comment(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = server.roles.get(in.readInt());
        String text = in.readString().trim();
        if (r == null || text.isEmpty()) {
            s.send(new Out(11017).b(-1).str(r == null ? "没有这个玩家！" : "评论内容不能为空！"));
            return;
        }
        Comment c = new Comment();
        c.from = s.role;
        c.text = text;
        r.comments.add(0, c);
        s.send(new Out(11017).b(0));
    }

    // 11018: i32 owner, bool tell -> i8 0; the owner hears of it when told
    static void crush(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = server.roles.get(in.readInt());
        boolean tell = in.readBoolean();
        if (r == null) {
            s.send(new Out(11018).b(-1).str("没有这个玩家！"));
            return;
        }
        r.crushes++;
        GameServer.Session to = server.sessionOf(r);
        if (tell && to != null)
            to.send(Chat.line(13515, 0, "", 0, s.role.name + "暗恋你"));
        s.send(new Out(11018).b(0));
    }

    // 11015: i32 photo -> i8 0: one of the role's own photos is deleted
    static void deletePhoto(GameServer server, GameServer.Session s, PacketBuffer in) {
        int id = in.readInt();
        if (!s.role.photos.removeIf(p -> p.id == id)) {
            s.send(new Out(11015).b(-1).str("照片不存在！"));
            return;
        }
        s.send(new Out(11015).b(0));
    }

    // 11052: str the comment's key (its caption) -> nothing more: a comment on the role's own album is deleted
    static void deleteComment(GameServer server, GameServer.Session s, PacketBuffer in) {
        String key = in.readString();
        s.role.comments.removeIf(c -> String.valueOf(c.id).equals(key));
        s.send(new Out(11052));
    }

    // 11020: i8 mode (0 all, 1 by ID, 2 by name, 3 today, 4 newest), [str key], i32 page, i16 page size, i8 filter
    // (-1 all, 1 men, 2 women, 3 recommended) -> i8 found (0: none), i16 n x (i32 id, str name, i8 0)
    static void search(GameServer server, GameServer.Session s, PacketBuffer in) {
        int mode = in.readByte();
        String key = mode != 0 ? in.readString().trim() : "";
        int page = in.readInt(), size = in.readShort(), filter = in.readByte();
        List<Role> found = new ArrayList<>();
        synchronized (server) {
            for (Role r : server.roles.values())
                if (!r.photos.isEmpty() && (mode != 1 || key.equals(String.valueOf(r.id)))
                        && (mode != 2 || r.name.equals(key)) && (filter != 1 && filter != 2 || r.sex == filter - 1))
                    found.add(r);
        }
        if (mode != 4)
            found.sort((a, b) -> b.praise - a.praise);
        int from = Math.min(Math.max(page - 1, 0) * size, found.size()), to = Math.min(from + size, found.size());
        Out out = new Out(11020).b(Math.min(found.size(), 127)).s(to - from);
        for (Role r : found.subList(from, to))
            out.i(r.id).str(r.name).b(0);
        s.send(out);
    }

    /** The photo service: one packet in D (and a picture in a POST's body), one packet back. */
    static void answer(GameServer server, HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;)
                body.write(b, 0, n);
        }
        byte[] data = hex(query.getOrDefault("D", ""));
        Out reply;
        if (data.length < 4) {
            reply = new Out(0).b(-1).str("请求错误");
        } else {
            byte[] payload = new byte[data.length - 4];
            System.arraycopy(data, 4, payload, 0, payload.length);
            PacketBuffer packet = new PacketBuffer((short) (((data[2] & 255) << 8) | (data[3] & 255)), payload);
            synchronized (server) {
                server.received.add(packet);
                reply = photo(server, asker(server, query), packet, body.toByteArray());
                packet.rewind();
            }
        }
        byte[] bytes = reply.toPacket();
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The role online on the account of S, whose key is P. */
    static Role asker(GameServer server, Map<String, String> query) {
        for (GameServer.Session s : server.sessions)
            if (s.role != null && String.valueOf(s.role.account.id).equals(query.get("S"))
                    && String.valueOf(s.role.account.key).equals(query.get("P")))
                return s.role;
        return null;
    }

    static Out photo(GameServer server, Role asker, PacketBuffer in, byte[] picture) {
        int type = in.getType();
        if (asker == null)
            return new Out(type).b(-1).str("请重新登录");
        switch (type) {
        case 1: { // i32 id, str name, i8, i8 picture type, i32 size, i8 mode -> i8 0
            in.readInt();
            in.readString();
            in.readByte();
            in.readByte();
            if (picture.length == 0 || picture.length != in.readInt())
                return new Out(1).b(-1).str("照片上传失败！");
            Photo p = new Photo();
            p.image = picture;
            asker.photos.add(p);
            return new Out(1).b(0);
        }
        case 3: { // i32 owner, bool with the first picture -> i8 n x (i32 id, i8 review, str made), bool, [bytes]
            Role r = server.roles.get(in.readInt());
            boolean withImage = in.readBoolean();
            List<Photo> photos = r == null ? new ArrayList<>() : r.photos;
            Out out = new Out(3).b(photos.size());
            for (Photo p : photos)
                out.i(p.id).b(p.review).str(p.made);
            if (!photos.isEmpty()) {
                out.bool(withImage);
                if (withImage)
                    out.bytes(photos.get(0).image);
            }
            return out;
        }
        case 4: { // i32 photo -> i8 0, bytes
            int id = in.readInt();
            for (Role r : server.roles.values())
                for (Photo p : r.photos)
                    if (p.id == id)
                        return new Out(4).b(0).bytes(p.image);
            return new Out(4).b(-1).str("照片不存在！");
        }
        case 5: { // i32 owner, i32 page, i16 page size, bool, i32 -> i32 total, i16 n x (str name, str key, str
                  // text, bool hidden, i32 writer)
            Role r = server.roles.get(in.readInt());
            int page = in.readInt(), size = in.readShort();
            if (r == null)
                return new Out(5).i(-1).str("没有这个玩家！");
            List<Comment> all = r.comments;
            int from = Math.min(Math.max(page - 1, 0) * size, all.size()), to = Math.min(from + size, all.size());
            Out out = new Out(5).i(all.size()).s(to - from);
            for (Comment c : all.subList(from, to))
                out.str(c.from.name).str(String.valueOf(c.id)).str(c.text).bool(false).i(c.from.id);
            return out;
        }
        default:
            System.out.println("stand-in: photo request " + type + " has no handler yet, left unanswered");
            return new Out(type).b(-1).str("请求错误");
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
