package gameserver;

import java.util.Random;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the login lottery, while the operator holds it open
 * (GameServer.loginLottery). On entering the world a role hears how many draws it has left (push 11108); the client then asks for the wheel (11106) and draws (11107): the wheel's 16 cells are
 * copper prizes of four grades, and a draw lands on one of them and pays it. And the lucky draw (试手气, 11064,
 * 11065): each try gives a number and the role keeps its highest; the first try of the day is free, the next ones
 * cost gold leaves or copper.
 */
class Lottery {
    static final int DRAWS_A_DAY = 1, CELLS = 16;
    static final Random RANDOM = new Random();

    static void register(GameServer server) {
        server.on(11106, Lottery::wheel);
        server.on(11107, Lottery::draw);
        server.on(11064, Lottery::luckyDraw);
        server.on(11065, Lottery::prizes);
    }

    static final int FREE_TRIES = 1, TRIES = 3, LEAF_COST = 10, COPPER_COST = 500, PRIZE_POOL = 100000;
    static final String[] PRIZES = { "最大号码", "幸运号码", "参与奖" };

    // 11064: byte page size, short page (a page of the role's tries), or byte 1 free / 2 leaves / 3 copper, short 0
    // (a try) -> short total, int 1, int number, byte tries, int leaf cost, int copper cost, byte free tries, byte
    // tries a day, int prize tier, int pool, int gold, int leaves, int copper, byte rank, bool false, bool false,
    // int n × (int id, string title, byte, byte, int number), byte tries to the bonus, string last result
    static void luckyDraw(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        int type = in.readByte(), value = in.readShort();
        int size = 4, page = 1;
        if (value == 0) {
            String error = role.luckyTries >= TRIES ? "你今天的试手气次数用完了"
                    : type == 1 && role.luckyTries >= FREE_TRIES ? "今天的免费次数已用完"
                    : type == 2 && role.leaves < LEAF_COST ? "金叶不足" : type == 3 && role.copper < COPPER_COST ? "铜币不足"
                    : null;
            if (error != null) {
                s.send(new Out(11064).s(-1).str(error));
                return;
            }
            if (type == 2)
                role.leaves -= LEAF_COST;
            if (type == 3)
                role.copper -= COPPER_COST;
            role.luckyTries++;
            role.luckyNumbers.add(1 + RANDOM.nextInt(999));
        } else {
            size = type;
            page = value;
        }
        java.util.List<Integer> numbers = role.luckyNumbers;
        int best = numbers.isEmpty() ? 0 : java.util.Collections.max(numbers);
        String last = numbers.isEmpty() ? "" : "本次号码：" + numbers.get(numbers.size() - 1);
        Out out = new Out(11064).s(numbers.size()).i(1).i(best).b(role.luckyTries).i(LEAF_COST).i(COPPER_COST);
        out.b(FREE_TRIES).b(TRIES).i(best).i(PRIZE_POOL).i(role.gold).i(role.leaves).i(role.copper).b(0);
        out.bool(false).bool(false);
        int from = Math.min((page - 1) * size, numbers.size()), to = Math.min(from + size, numbers.size());
        out.i(to - from);
        for (int i = from; i < to; i++)
            out.i(i + 1).str("第" + (i + 1) + "次：" + numbers.get(i)).b(0).b(0).i(numbers.get(i));
        s.send(out.b(Math.max(TRIES - role.luckyTries, 0)).str(last));
    }

    // 11065: byte page size, short page -> short total, int n × (string alias, string detail, string title, int,
    // int, string item, byte colour, byte quality): the day's prizes
    static void prizes(GameServer server, GameServer.Session s, PacketBuffer in) {
        Out out = new Out(11065).s(PRIZES.length).i(PRIZES.length);
        for (int i = 0; i < PRIZES.length; i++)
            out.str(PRIZES[i]).str("奖金" + PRIZE_POOL / (2 << i) + "铜币").str(PRIZES[i]).i(i).i(PRIZE_POOL / (2 << i))
                    .str("铜币").b(i).b(0);
        s.send(out);
    }

    /** The grade (1-4) of a cell, and what it pays. */
    static int grade(int cell) {
        return cell % 4 == 0 ? 4 : cell % 2 == 0 ? 3 : cell % 3 == 0 ? 2 : 1;
    }

    static int prize(int cell) {
        return grade(cell) * 100;
    }

    /** 11108: int draws left, bool open; after the role entered the world, while the lottery is open. */
    static void greet(GameServer server, GameServer.Session s) {
        if (server.loginLottery)
            s.send(new Out(11108).i(s.role.drawsLeft).bool(true));
    }

    // 11106: byte 0, title, subtitle, byte, int total, int left, the prize's six texts (text, item, picture, note,
    // link, detail), byte n × cell (bool false: int grade, int, string label), byte 0 (no result to show)
    static void wheel(GameServer server, GameServer.Session s, PacketBuffer in) {
        Out out = new Out(11106).b(0).str("登录抽奖").str("每天登录可抽奖" + DRAWS_A_DAY + "次").b(0);
        out.i(DRAWS_A_DAY).i(s.role.drawsLeft);
        out.str("最高可得" + prize(0) + "铜币").str("铜币").str("钱袋").str("每天" + DRAWS_A_DAY + "次").str("无链接")
                .str("抽中即到账");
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
        s.send(new Out(11107).b(0).i(cell).bool(false).i(role.gold).i(role.leaves).i(role.copper).i(role.exp)
                .i(role.drawsLeft).i(DRAWS_A_DAY).str("恭喜您抽中" + prize(cell) + "铜币"));
    }
}
