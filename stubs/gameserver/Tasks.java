package gameserver;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the task instances (押镖). A quest with a deposit (World.Quest.deposit, flag
 * 0x40 of its record) is not held as a quest: taking it (14502) pays the deposit and puts the role on a board of 4 x 4
 * cells (push 14508, mode 0: unnamed.TaskUnit.load), from the top left cell to the exit at the bottom right. The
 * client asks for the task's state every 5 s and after each move (14511); a move (14510) goes to a neighbouring cell
 * and counts at the next 14511. The wolves' den starts a fight with them (14511 result 2, once); the exit ends the
 * task with the deposit back (result 1) and the quest's reward (push 14505); quitting (14509) keeps the deposit.
 * A team task (World.Quest.team) goes the same way on a board of linked cells (push 14508 mode 1, BattleTeam.load).
 */
class Tasks {
    /** The board, row by row: -1 no cell, 1 road, 2 the wolves' den (the client draws the start and the exit). */
    static final int[][] BOARD = { { 1, 1, 1, -1 }, { -1, 2, 1, 1 }, { 1, 1, -1, 1 }, { 1, -1, 1, 1 } };
    /** The team task's board: cell i has id i + 1, its icon as BOARD's, its place on a 320 x 480 screen, the ids of
     * the cells it links to; the first is the start, the last the exit. */
    static final int[] CELL_ICONS = { 1, 1, 2, 1, 1, 1 };
    static final int[][] CELL_PLACES = { { 40, 100 }, { 160, 100 }, { 280, 100 }, { 160, 240 }, { 160, 380 }, { 280, 380 } };
    static final int[][] CELL_LINKS = { { 2 }, { 1, 3, 4 }, { 2 }, { 2, 5 }, { 4, 6 }, { 5 } };
    /** The wait after a move, and the time for the next one after that. */
    static final int MOVE_MS = 1000, TURN_MS = 600000;

    /** A role's task: its quest, its cell, the cell it goes to at the next 14511, the cells seen (bit row * 4 + col);
     * on a team task's board the cell's index is its row (col 0), and its bit. */
    static class Task {
        final World.Quest quest;
        int row, col, toRow = -1, toCol, seen = 1;
        long moveAt, turnEnds;
        boolean fought;

        Task(World.Quest quest) {
            this.quest = quest;
        }
    }

    static void register(GameServer server) {
        server.on(14510, Tasks::move);
        server.on(14511, Tasks::poll);
        server.on(14509, Tasks::quit);
    }

    // 14502 of a quest with a deposit -> byte 0, the marks, true (done at once: the task is the quest), byte 0 and a
    // reward of nothing; then push 14508: the money it took (gold, gold leaves, copper), mode 0 (a task board), the
    // board's rows and columns, the ms until the first move and for it, the cells seen, the task, the role's cell,
    // the board, role 1 (the one who goes) and no path points
    static void start(GameServer.Session s, World.Quest q) {
        Role role = s.role;
        String error = role.task != null ? "你已经在任务中了" : role.copper < q.deposit ? "铜币不够交押金" : null;
        if (error != null) {
            s.send(new Out(14502).b(1).str(error));
            return;
        }
        role.copper -= q.deposit;
        Task t = role.task = new Task(q);
        t.turnEnds = System.currentTimeMillis() + TURN_MS;
        s.send(World.reward(World.marks(role, new Out(14502).b(0)).bool(true).b(0), false, role, 0, 0, null));
        Out out = new Out(14508).i(0).i(0).i(-q.deposit).b(q.team ? 1 : 0);
        if (q.team) {
            // mode 1: the cells, the ms until the first move and for it, the task, the role's cell id, each cell (id,
            // icon, place, seen, its links), role 1 and no path points
            out.b(CELL_ICONS.length).i(0).i(TURN_MS).s(q.id).b(t.row + 1);
            for (int i = 0; i < CELL_ICONS.length; i++) {
                out.i(i + 1).b(CELL_ICONS[i]).s(CELL_PLACES[i][0]).s(CELL_PLACES[i][1]).bool((t.seen >> i & 1) != 0);
                out.b(CELL_LINKS[i].length);
                for (int link : CELL_LINKS[i])
                    out.b(link);
            }
            s.send(out.b(1).b(0));
            return;
        }
        out.b(BOARD.length).b(BOARD[0].length).i(0).i(TURN_MS).i(t.seen).s(q.id).b(t.row).b(t.col);
        for (int[] row : BOARD)
            for (int cell : row)
                out.b(cell);
        s.send(out.b(1).b(0));
    }

    // 14510: byte row, byte col -> byte 0 (nothing to choose there: the move counts at the next 14511); no task, a
    // move before the last one counted or too soon, a cell off the board or not next to the role's: byte -1 and why
    // A team task's 14510: byte cell id, byte -1 -> byte 0 (nothing to choose there) and byte 0 (the cell counts at
    // the next 14511); a move refused (as above, or a cell not linked to the role's) gets the same and leaves it
    static void move(GameServer server, GameServer.Session s, PacketBuffer in) {
        Task t = s.role.task;
        int row = in.readByte(), col = in.readByte();
        long now = System.currentTimeMillis();
        if (t != null && t.quest.team) {
            int to = row - 1;
            if (t.toRow < 0 && now >= t.moveAt && to >= 0 && to < CELL_ICONS.length && linked(t.row, row)) {
                t.toRow = to;
                t.toCol = 0;
                t.moveAt = now + MOVE_MS;
                t.turnEnds = t.moveAt + TURN_MS;
            }
            s.send(new Out(14510).b(0).b(0));
            return;
        }
        String error = t == null ? "你不在任务中" : t.toRow >= 0 ? "上一步还没有走完" : now < t.moveAt ? "移动CD冷却时间中"
                : row < 0 || row >= BOARD.length || col < 0 || col >= BOARD[0].length || BOARD[row][col] < 0 ? "那里无法通行"
                : Math.abs(row - t.row) + Math.abs(col - t.col) != 1 ? "只能移动到相邻的格子" : null;
        if (error != null) {
            s.send(new Out(14510).b(-1).str(error));
            return;
        }
        t.toRow = row;
        t.toCol = col;
        t.moveAt = now + MOVE_MS;
        t.turnEnds = t.moveAt + TURN_MS;
        s.send(new Out(14510).b(0));
    }

    // 14511: short task -> byte result. -1 and why: no such task. 2 and the wolves' profile: the den reached (the
    // fight, unnamed.GameActions.startWildBattle). 1: the exit reached: no attribute changes, true, the reward (the
    // deposit back), byte tasks of this kind left, the pack info; then push 14505 with the quest's reward. 0: no
    // attribute changes, byte 0 (a task board), the role's cell, the ms until the next move and for it, the task,
    // false (no one else there)
    static void poll(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        Task t = role.task;
        if (t == null || t.quest.id != in.readShort()) {
            s.send(new Out(14511).b(-1).str("任务已经结束"));
            return;
        }
        if (t.toRow >= 0) {
            t.row = t.toRow;
            t.col = t.toCol;
            t.toRow = -1;
            t.seen |= 1 << (t.quest.team ? t.row : t.row * BOARD[0].length + t.col);
        }
        if (atDen(t) && !t.fought) {
            t.fought = true;
            s.send(new Out(14511).b(2).s(World.WOLVES));
            return;
        }
        if (t.quest.team ? t.row == CELL_ICONS.length - 1 : t.row == BOARD.length - 1 && t.col == BOARD[0].length - 1) {
            role.task = null;
            role.copper += t.quest.deposit;
            s.send(packInfo(World.reward(new Out(14511).b(1).b(0).bool(true), false, role, 0, t.quest.deposit, null).b(0)));
            Out done = new Out(14505).s(t.quest.id);
            World.finish(role, t.quest, done);
            s.send(done);
            return;
        }
        long now = System.currentTimeMillis();
        if (t.quest.team) {
            // a team task: byte 1 (its board), the role's cell id, the ms until the next move and for it, the task,
            // false (no one else there)
            s.send(new Out(14511).b(0).b(0).b(1).b(t.row + 1).i((int) Math.max(0, t.moveAt - now))
                    .i((int) Math.max(0, t.turnEnds - now)).s(t.quest.id).bool(false));
            return;
        }
        s.send(new Out(14511).b(0).b(0).b(0).b(t.row).b(t.col).i((int) Math.max(0, t.moveAt - now))
                .i((int) Math.max(0, t.turnEnds - now)).s(t.quest.id).bool(false));
    }

    /** Whether the task's role stands on the wolves' den of its board. */
    static boolean atDen(Task t) {
        return (t.quest.team ? CELL_ICONS[t.row] : BOARD[t.row][t.col]) == 2;
    }

    /** Whether the team task's cell of that index links to the cell of that id. */
    static boolean linked(int index, int id) {
        for (int link : CELL_LINKS[index])
            if (link == id)
                return true;
        return false;
    }

    // 14509: -> byte 0 and the pack info (nothing comes back: the deposit stays paid); no task: byte -1 and why
    static void quit(GameServer server, GameServer.Session s, PacketBuffer in) {
        if (s.role.task == null) {
            s.send(new Out(14509).b(-1).str("你不在任务中"));
            return;
        }
        s.role.task = null;
        s.send(packInfo(new Out(14509).b(0)));
    }

    /** unnamed.PacketBuilder.handlePackInfo with nothing changed: copper, level-up, bag, pet, effects, board, items. */
    static Out packInfo(Out out) {
        return out.i(0).i(0).b(0).i(0).b(0).bool(false).bool(false).b(0).bool(false).b(0);
    }
}
