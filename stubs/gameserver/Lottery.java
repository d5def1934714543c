package gameserver;

import java.util.Random;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the login lottery. On entering the world a role hears how many draws it
 * has left (push 11108); the client then asks for the wheel (11106) and draws (11107): the wheel's 16 cells are
 * copper prizes of four grades, and a draw lands on one of them and pays it.
 */
class Lottery {
    static final int DRAWS_A_DAY = 1, CELLS = 16;
    static final Random RANDOM = new Random();

    static void register(GameServer server) {
        server.on(11106, Lottery::wheel);
        server.on(11107, Lottery::draw);
    }

    /** The grade (1-4) of a cell, and what it pays. */
    static int grade(int cell) {
        return cell % 4 == 0 ? 4 : cell % 2 == 0 ? 3 : cell % 3 == 0 ? 2 : 1;
    }

    static int prize(int cell) {
        return grade(cell) * 100;
    }

    /** 11108: int draws left, bool open; after the role entered the world. */
    static void greet(GameServer server, GameServer.Session s) {
        s.send(new Out(11108).i(s.role.drawsLeft).bool(true));
    }

    // 11106: byte 0, title, subtitle, byte, int total, int left, the prize's six texts, byte n × cell (bool false:
    // int grade, int, string label), byte 0 (no result to show)
    static void wheel(GameServer server, GameServer.Session s, PacketBuffer in) {
        Out out = new Out(11106).b(0).str("登录抽奖").str("每天登录可抽奖" + DRAWS_A_DAY + "次").b(0);
        out.i(DRAWS_A_DAY).i(s.role.drawsLeft);
        out.str("最高可得" + prize(0) + "铜币").str("").str("").str("").str("").str("");
        out.b(CELLS);
        for (int cell = 0; cell < CELLS; cell++)
            out.bool(false).i(grade(cell)).i(0).str(prize(cell) + "铜币");
        s.send(out.b(0));
    }

    // 11107: byte 0, int cell, bool false, int gold, int leaves, int copper, int strength, int left, int total,
    // string; or byte -1, string
    static void draw(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        if (role.drawsLeft <= 0) {
            s.send(new Out(11107).b(-1).str("今天的抽奖次数已经用完"));
            return;
        }
        int cell = RANDOM.nextInt(CELLS);
        role.drawsLeft--;
        role.copper += prize(cell);
        s.send(new Out(11107).b(0).i(cell).bool(false).i(role.gold).i(role.leaves).i(role.copper).i(role.strength)
                .i(role.drawsLeft).i(DRAWS_A_DAY).str("恭喜您抽中" + prize(cell) + "铜币"));
    }
}
