package gameserver;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): register, log in, the server list, the role list, creating, deleting and
 * choosing a role, and entering the world.
 */
class Login {
    static final String HOST = java.net.InetAddress.getLoopbackAddress().getHostName();

    static void register(GameServer server) {
        // 5000: the handshake: no exit prompt, no notice, no token (the client keeps the host it dialled)
        server.on(5000, (sv, s, in) -> s.send(new Out(5000).b(0).b(0).b(0).str("")));
        server.on(5001, Login::newAccount);
        server.on(5002, Login::logIn);
        server.on(5007, Login::serverList);
        server.on(1, Login::enterServer);
        server.on(10001, (sv, s, in) -> roleList(s));
        server.on(10002, Login::createRole);
        server.on(10004, Login::deleteRole);
        server.on(2, Login::enterGame);
        server.on(10503, Login::sceneState);
        // the heartbeat (the team dungeon's tick, Instances.tick) and the position sync: no answer is read (10505
        // from the server moves the others)
        server.on(12501, (sv, s, in) -> Instances.tick(sv, s));
        server.on(10504, (sv, s, in) -> {
            if (s.role != null) {
                s.role.x = in.readByte() & 255;
                s.role.y = in.readByte() & 255;
            }
        });
        server.on(10505, (sv, s, in) -> positions(sv, s));
    }

    // 5001: string account, string password, string channel, string device, string "", string real name,
    // string id card, int invite code
    static void newAccount(GameServer server, GameServer.Session s, PacketBuffer in) {
        String name = in.readString(), password = in.readString();
        if (server.account(name) != null) {
            s.send(new Out(5001).b(1).str("该账号已被注册，请换一个账号"));
            return;
        }
        server.addAccount(name, password);
        s.send(new Out(5001).b(0));
    }

    // 5002: string account, string password, ... -> byte 0, long account id, int key, string photo host, int features
    // (64: the 交易平台 where roles are sold; 256: this server offers enchanting, EnchantOps.enabled; 1024: the account has a security lock, which the
    // client then asks for before a guarded action)
    static void logIn(GameServer server, GameServer.Session s, PacketBuffer in) {
        Account account = server.account(in.readString());
        if (account == null || !account.password.equals(in.readString())) {
            s.send(new Out(5002).b(1).str("账号或密码错误"));
            return;
        }
        s.account = account;
        s.send(new Out(5002).b(0).l(account.id).i(account.key).str(HOST)
                .i(64 | 256 | (account.lockPassword != null ? 1024 : 0)));
    }

    // 5007: the regions and their servers; a server with no addresses is entered on the host the client dialled
    static void serverList(GameServer server, GameServer.Session s, PacketBuffer in) {
        Out out = new Out(5007).b(1);
        out.s(1).str("推荐服务器").b(0).b(2).str("").str("").bool(true).b(1);
        out.s(1).str("一区").str("").str("").str("").b(2).str("新服");
        s.send(out);
    }

    // 1: int account id, int key, byte, int version, byte
    static void enterServer(GameServer server, GameServer.Session s, PacketBuffer in) {
        int id = in.readInt(), key = in.readInt();
        for (Account a : server.accounts.values())
            if (a.id == id && a.key == key) {
                s.account = a;
                s.send(new Out(1).b(0));
                return;
            }
        s.send(new Out(1).b(1).str("登录已失效，请重新登录"));
    }

    // 10001: the account's roles; a role in the game leaves it, as on entering the game with another
    static void roleList(GameServer.Session s) {
        if (s.role != null)
            s.role.leftAt = System.currentTimeMillis();
        s.role = null;
        Out out = new Out(10001).b(s.account.roles.size());
        for (Role r : s.account.roles)
            r.writeListEntry(out);
        s.send(out);
    }

    // 10002: byte sex, byte job, byte race, int code, int sub, int meta, string name
    static void createRole(GameServer server, GameServer.Session s, PacketBuffer in) {
        byte sex = in.readByte(), job = in.readByte(), race = in.readByte();
        int code = in.readInt(), sub = in.readInt(), meta = in.readInt();
        String name = in.readString().trim();
        if (name.isEmpty() || server.roleNamed(name) != null) {
            s.send(new Out(10002).b(1).str(name.isEmpty() ? "角色名不能为空" : "该角色名已被使用"));
            return;
        }
        Role role = new Role(server.nextId++ + 100000, s.account, name);
        role.sex = sex;
        role.job = job;
        role.race = race;
        role.code = code;
        role.sub = sub;
        role.meta = meta;
        role.raise(server.startLevel - 1);
        server.roles.put(role.id, role);
        s.account.roles.add(role);
        Out out = new Out(10002).b(0);
        role.writeListEntry(out);
        s.send(out);
    }

    // 10004: int role id: a role is deleted for a time (flag 4), and the same request restores it
    static void deleteRole(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = server.roles.get(in.readInt());
        if (role == null || role.account != s.account) {
            s.send(new Out(10004).b(1).str("没有这个角色"));
            return;
        }
        role.flags ^= Role.FLAG_DELETED;
        role.deletedAt = System.currentTimeMillis();
        s.send(new Out(10004).b(0));
    }

    // 2: int role id, int, int cp, string, byte, string token, string, string -> byte 0, the server's settings,
    // then the scene-state block with the hero, its quests, gear, the units around and the map
    static void enterGame(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        Role role = server.roles.get(in.readInt());
        if (role == null || role.account != s.account || (role.flags & Role.FLAG_DELETED) != 0) {
            s.send(new Out(2).b(1).str("无法进入游戏：角色不存在或已删除"));
            return;
        }
        if (s.role != null)
            s.role.leftAt = System.currentTimeMillis();
        s.role = role;
        Out out = new Out(2).b(0).i(1).b(0).i(0).b(0).i(0).i(0).b(0).i(0).b(0).s(0).b(0).i(0);
        Scene.write(server, role,
                Scene.HERO | Scene.DONE | Scene.QUESTS | Scene.GEAR | Scene.SKILLS | Scene.UNITS | Scene.MAP, out);
        s.send(out);
        World.arrive(server, role);
        Lottery.greet(server, s);
        Profile.remindVip(s);
    }

    // 10503: short scene, bool, int bits, byte n × short tile, byte 0 -> byte 0 and the block with the bits asked
    // that this stand-in holds (never the map: that would start the scene again; but the role put in another scene,
    // as by 传送, gets that scene's map and script)
    static void sceneState(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        int scene = in.readShort();
        in.readBoolean();
        int bits = in.readInt() & ~(Scene.MAP | 512);
        if (scene != s.role.sceneId)
            bits |= Scene.MAP | Scene.SCRIPT;
        Out out = new Out(10503).b(0);
        Scene.write(server, s.role, bits, out);
        s.send(out);
    }

    // 10505: the places of the others in the scene: short n × (int id, byte col, byte row, byte category)
    static void positions(GameServer server, GameServer.Session s) {
        if (s.role == null)
            return;
        java.util.List<Role> others = server.othersInScene(s.role);
        Out out = new Out(10505).s(others.size());
        for (Role o : others)
            out.i(o.id).b(o.x).b(o.y).b(Scene.category(o));
        s.send(out);
    }
}
