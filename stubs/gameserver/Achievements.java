package gameserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): a role's achievements, read from what Role keeps (each is reached when its
 * test on the role holds), and the monster handbook, the monsters a role has met.
 */
class Achievements {
    static class Achievement {
        final String name, note, title;
        final int points;
        final Predicate<Role> reached;
        /** The title it gives (its number is the achievement's place), with one effect: type and value. */
        final int effect, value;

        Achievement(String name, int points, String note, Predicate<Role> reached, String title, int effect,
                int value) {
            this.name = name;
            this.points = points;
            this.note = note;
            this.reached = reached;
            this.title = title;
            this.effect = effect;
            this.value = value;
        }
    }

    static final Achievement[] ALL = { new Achievement("初入江湖", 10, "进入游戏世界", r -> true, "江湖新人", 6, 1),
            new Achievement("自由分配", 10, "分配一次属性点", r -> r.freePoints < 5, "", 0, 0),
            new Achievement("学有所成", 20, "学会一项技能", r -> !r.skills.isEmpty(), "技艺初成", 8, 1),
            new Achievement("招兵买马", 20, "雇佣一名佣兵", r -> !r.hirelings.isEmpty(), "佣兵头领", 7, 1) };

    /** The monsters of the handbook: its number is its place; a role knows those it met (Role.monstersMet). */
    static final String[][] MONSTERS = { { "史莱姆", "新手村", "软绵绵的小怪，新手练级的好对象" },
            { "野狼", "新手村", "成群出没的野狼，攻击迅速" }, { "山贼", "黑风岭", "拦路抢劫的山贼" },
            { "石魔", "黑风岭", "皮糙肉厚的石头怪" }, { "火龙", "熔岩洞", "传说中的巨龙" } };

    /** The role fought the monsters of a profile: they go into its handbook (by name). */
    static void fought(Role role, int profile) {
        for (int unit : World.profileUnits(profile))
            for (int i = 0; i < MONSTERS.length; i++)
                if (MONSTERS[i][0].equals(World.monster(unit).name))
                    role.monstersMet.add(i + 1);
    }

    static void register(GameServer server) {
        server.on(11050, Achievements::list);
        server.on(15005, (sv, s, in) -> handbook(s, in));
        server.on(11503, (sv, s, in) -> monster(s, in));
    }

    // 11050: int role, byte 2 own / 1 another's, byte category, int page, short page size -> int total, short n ×
    // (string name, int points, string note): the achievements that role reached
    static void list(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = server.roles.get(in.readInt());
        in.readByte();
        in.readByte();
        int page = in.readInt(), size = in.readShort();
        if (role == null) {
            s.send(new Out(11050).i(-1).str("没有这个角色"));
            return;
        }
        List<Achievement> reached = new ArrayList<>();
        for (Achievement a : ALL)
            if (a.reached.test(role))
                reached.add(a);
        int from = Math.min((page - 1) * size, reached.size()), to = Math.min(from + size, reached.size());
        Out out = new Out(11050).i(reached.size()).s(to - from);
        for (Achievement a : reached.subList(from, to))
            out.str(a.name).i(a.points).str(a.note);
        s.send(out);
    }

    // 15005: byte mode, short page, int page size -> byte 0; mode 1 (all): short total, short known, short n ×
    // (bool known, short number, [short id, string name, string where]); mode 2 (those met): short total, short met,
    // short n × (short number, short id, string name, string where)
    static void handbook(GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int mode = in.readByte(), page = in.readShort(), size = in.readInt();
        List<Integer> shown = new ArrayList<>();
        for (int i = 1; i <= MONSTERS.length; i++)
            if (mode == 1 || r.monstersMet.contains(i))
                shown.add(i);
        int from = Math.min((page - 1) * size, shown.size()), to = Math.min(from + size, shown.size());
        Out out = new Out(15005).b(0).s(MONSTERS.length).s(r.monstersMet.size()).s(to - from);
        for (int i : shown.subList(from, to)) {
            boolean known = r.monstersMet.contains(i);
            if (mode == 1)
                out.bool(known);
            out.s(i);
            if (known)
                out.s(i).str(MONSTERS[i - 1][0]).str(MONSTERS[i - 1][1]);
        }
        s.send(out);
    }

    // 11503: short monster -> byte 0, string name, string description, bytes its picture (a blank placeholder)
    static void monster(GameServer.Session s, PacketBuffer in) throws IOException {
        int id = in.readShort();
        if (id < 1 || id > MONSTERS.length || !s.role.monstersMet.contains(id)) {
            s.send(new Out(11503).b(-1).str("尚未遇到这种怪物"));
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        s.send(new Out(11503).b(0).str(MONSTERS[id - 1][0]).str(MONSTERS[id - 1][2]).bytes(png.toByteArray()));
    }
}
