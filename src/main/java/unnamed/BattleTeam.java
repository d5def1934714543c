/*
 * Builds and runs a node-map movement screen. load parses a server packet into Tile nodes with
 * links, scaling their 320x480 base coordinates to the current layout, and creates the player's
 * unit, plus an opponent unit when role is 2. update turns taps into node selections through
 * handleAction, steps the player's unit one pixel per axis toward its node, and sends a refresh
 * request every 5 seconds. readMove applies server move updates and plans the step animation that
 * update plays. Tiles are found by id through rowOf, coords[2] feeds getScreenX/getScreenY, and
 * coords[1] holds the cell width and height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleTeam extends TaskUnit {
    // 己方当前位置, 对应 Tile.id
    private byte mainIndex;
    private byte subIndex; // 对手当前的位置
    private int x=320, y=480;
    // 地图绘制偏移
    private int offsetX;
    private int offsetY;
    /**
     * offsetX/offsetY ease toward these values on each update, and nothing moves once they are
     * equal.
     */
    private int targetX;
    private int targetY;
    /**
     * Nodes are kept in packet order. paint draws index 0 with the start icon and the last index
     * with the end icon, and every other lookup goes by Tile.id through rowOf.
     */
    private Tile[] cells;
    /**
     * Row 1 is the cell width and height, used for tap hit boxes and a half-height vertical
     * offset. Row 2 is the argument passed to Tile.getScreenX/getScreenY.
     */
    public int[][] coords = new int[3][2];

    /**
     * Last touch point, and the Manhattan distance dragged since the last press. A release with
     * under 30 pixels of drag counts as a tap.
     */
    private int lastTouchX;
    private int lastTouchY;
    private int dragDistance;
    private int targetRow = -1;

    /**
     * Reads the whole layout in a fixed field order and returns a ready BattleTeam. It returns
     * null if there is no player or if any read or allocation throws, so callers must check for
     * null.
     */
    public static TaskUnit load(PacketBuffer packet, Sprite heroSprite) {
        try {
            Hero hero;
            // This check runs before any read, so a null player leaves the packet unconsumed.
            if ((hero = GameActions.player) == null) {
                return null;
            }
            // The layout of screen 111 supplies the target width and the height used for scaling.
            ScreenBuilder screen = ScreenBuilder.forId(111);
            boolean hasMainHero = false;
            boolean hasSubHero = false;
            int screenW = screen.getView().getLayoutWidth();
            int screenH = screen.getView().getTop();
            // A negative count makes the array allocation below throw, and the catch turns that
            // into a null result.
            byte cellCount = packet.readByte();
            int moveDeadline = packet.readInt(); // 移动截止时间ms
            int actionDeadline = packet.readInt(); // 下次行动截止时间ms
            short mapId = packet.readShort();
            byte mainIndex = packet.readByte();
            Tile[] cells = new Tile[cellCount];
            for (int i = 0; i < cellCount; ++i) {
                Tile cell;
                (cell = new Tile()).id = packet.readInt();
                cell.icon = packet.readByte();
                short x = packet.readShort();
                short y = packet.readShort();
                cell.visited = packet.readBoolean();
                // 按 320x480 的基准坐标缩放到小屏幕
                if (screenW < 320 && screenW != 0) {
                    // Multiplying before dividing keeps precision: x=160 on a 240-wide layout
                    // gives 160*240/320 = 120. A width of 320 or more, or of 0, leaves x at its
                    // base value.
                    x = (short)(x * screenW / 320);
                }
                if (screenH < 480 && screenH != 0) {
                    y = (short)(y * screenH / 480);
                }
                cell.x = x;
                cell.y = y;
                // These are the ids of linked tiles. paint resolves them with rowOf, so an id with
                // no matching tile is skipped.
                cell.links = new byte[packet.readByte()];
                for (int j = 0; j < cell.links.length; ++j) {
                    cell.links[j] = packet.readByte();
                }
                cells[i] = cell;
            }
            byte turn = 0;
            int code = 0;
            int arg1 = 0;
            int arg2 = 0;

            // Role 2 carries an opponent block: sprite code, two arguments, turn and opponent
            // tile. Any other role carries a waypoint list for the player instead.
            byte role = packet.readByte();
            byte subIndex = -1;
            if (role == 2) {
                // 有对手
                code = packet.readInt();
                arg1 = packet.readInt();
                arg2 = packet.readInt();
                turn = packet.readByte();
                subIndex = packet.readByte();
            } else {
                // The player's path is rebuilt from scratch: clear it, add each (x, y) pair, then
                // finish.
                GameActions.player.clearPath();
                byte waypointCount = packet.readByte();
                for (int i = 0; i < waypointCount; ++i) {
                    GameActions.player.addPathPoint(packet.readShort(), packet.readShort());
                }
                GameActions.player.finishPath();
            }
            BattleTeam grid;
            (grid = new BattleTeam()).cells = cells;
            grid.mainIndex = mainIndex;
            grid.subIndex = subIndex;
            grid.role = role;
            grid.mapId = mapId;
            // With an opponent, the passed sprite goes to the enemy as an overlay copy, and the
            // player's own sprite is loaded from code/arg1/arg2 and replaces heroSprite for myUnit
            // below.
            if (role == 2) {
                grid.setState(turn);
                grid.enemyUnit = new PlayerProfile();
                grid.enemyUnit.setMode((byte) 1);
                grid.enemyUnit.setGraphic(Sprite.copyWithOverlay(heroSprite, true));
                grid.enemyUnit.setMoving(false);
                grid.enemyUnit.setPixelPos(grid.subPosition(true), grid.subPosition(false));
                heroSprite = Sprite.loadFromCode(code, arg1, arg2, false);
            }
            // myUnit gets no position here; finishMove or readMove places it later.
            grid.myUnit = new PlayerProfile();
            grid.myUnit.setMode((byte) 0);
            grid.myUnit.setGraphic(heroSprite);
            grid.myUnit.setMoving(false);
            grid.sprite = ByteTable.load("/common/", (short) 5);
            // The packet's relative millisecond deadlines become absolute wall-clock times.
            grid.moveDeadline = System.currentTimeMillis() + moveDeadline;
            grid.actionDeadline = System.currentTimeMillis() + actionDeadline;
            // The first periodic refresh in update fires 5 seconds after loading.
            grid.nextRefresh = System.currentTimeMillis() + 5000L;
            return grid;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Snaps the player's unit onto the tile whose id is mainIndex. If no tile matches, both
     * coordinates come back as -1.
     */
    public final void finishMove() {
        int posX = this.mainPosition(true);
        int posY = this.mainPosition(false);
        if (this.myUnit != null) {
            this.myUnit.setPixelPos(posX, posY);
        }
    }

    /**
     * Same as finishMove but for the opponent unit and subIndex.
     */
    public final void getCurCol() {
        int posX = this.subPosition(true);
        int posY = this.subPosition(false);
        if (this.enemyUnit != null) {
            this.enemyUnit.setPixelPos(posX, posY);
        }
    }

    /**
     * The flag picks the axis. The y value sits half a cell lower than the tile's screen y: a cell
     * height of 40 adds 20. Returns -1 when no tile has id mainIndex.
     */
    private int mainPosition(boolean x) {
        Tile cell;
        if ((cell = this.rowOf(this.mainIndex)) == null) {
            return -1;
        }
        int scaleX = this.coords[2][0];
        int scaleY = this.coords[2][1];
        if (x) {
            return cell.getScreenX(scaleX);
        }
        return cell.getScreenY(scaleY) + this.coords[1][1] / 2;
    }

    /**
     * Mirror of mainPosition for subIndex, with the same half-cell y offset and the same -1 result
     * when the tile is missing.
     */
    private int subPosition(boolean b) {
        Tile cell;
        if ((cell = this.rowOf(this.subIndex)) == null) {
            return -1;
        }
        int scaleX = this.coords[2][0];
        int scaleY = this.coords[2][1];
        if (b) {
            return cell.getScreenX(scaleX);
        }
        return cell.getScreenY(scaleY) + this.coords[1][1] / 2;
    }

    /**
     * Draw order matters because later layers cover earlier ones: backdrop, scene, links, node
     * icons, units, then status text. Links and icons are drawn only while a current scene exists.
     */
    public final void paint(Graphics g) {
        UiPainter.clearScreen(g);
        UiPainter.fillRectColor(g, 0x80000000, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (GameActions.getCurrentScene() != null) {
            GameActions.getCurrentScene().paint(g);
            BattleTeam team;
            // 格子之间的连线
            if ((team = this).cells != null && team.cells.length > 0) {
                int scaleX = team.coords[2][0];
                int scaleY = team.coords[2][1];
                for (int i = 0; i < team.cells.length; ++i) {
                    Tile cell;
                    if ((cell = team.cells[i]) != null && cell.links != null) {
                        for (int j = 0; j < cell.links.length; ++j) {
                            Tile linked;
                            if ((linked = team.rowOf(cell.links[j])) != null) {
                                // Links are drawn from each tile's own list, so a link listed on
                                // both ends is drawn twice with identical endpoints.
                                GameUtil.drawThickLine(cell.getScreenX(scaleX) + team.offsetX, cell.getScreenY(scaleY) + team.offsetY, linked.getScreenX(scaleX) + team.offsetX, linked.getScreenY(scaleY) + team.offsetY, 0xFF4800, g);
                            }
                        }
                    }
                }
            }
            BattleTeam team2;
            // 格子图标: 起点 7, 终点 8, 其余按是否到达过
            if ((team2 = this).cells != null && team2.cells.length > 0) {
                int scaleX = team2.coords[2][0];
                int scaleY = team2.coords[2][1];
                for (int i = 0; i < team2.cells.length; ++i) {
                    Tile cell;
                    if ((cell = team2.cells[i]) != null) {
                        int cellX = cell.getScreenX(scaleX) + team2.offsetX;
                        int cellY = cell.getScreenY(scaleY) + team2.offsetY;
                        if (i == 0) {
                            team2.sprite.drawScaled(g, (byte) 7, cellX, cellY, 0, 3);
                        } else if (i == team2.cells.length - 1) {
                            team2.sprite.drawScaled(g, (byte) 8, cellX, cellY, 0, 3);
                        } else {
                            // Middle tiles show frame 0 until visited, then their own icon.
                            // readMove sets visited on arrival.
                            team2.sprite.drawScaled(g, !cell.visited ? (byte) 0 : cell.icon, cellX, cellY, 0, 3);
                        }
                    }
                }
            }
        }
        // Units store map-space pixels, so the map offset is added here just as it is for tiles.
        if (this.myUnit != null && this.myUnit.getGraphic() != null) {
            this.myUnit.getGraphic().paint(g, this.myUnit.getPixelX() + this.offsetX, this.myUnit.getPixelY() + this.offsetY);
        }
        if (this.enemyUnit != null && this.enemyUnit.getGraphic() != null) {
            this.enemyUnit.getGraphic().paint(g, this.enemyUnit.getPixelX() + this.offsetX, this.enemyUnit.getPixelY() + this.offsetY);
        }
        int textX = this.cellX;
        int textY = this.cellY;
        g.setColor(0);
        // With an opponent, the status text is drawn only while isOpponentTurn is false. Otherwise
        // nothing more is drawn.
        if (this.role == 2) {
            if (!this.isOpponentTurn()) {
                UiPainter.drawShadowText(g, 0, 16777215, this.getStatusText(), MainCanvas.centerX, MainCanvas.centerY, 0x11);
                return;
            }
        } else {
            textX += 5;
            textY += 5;
            g.setColor(0xFF4800);
            if (!this.isWaiting()) {
                g.drawString("\u7B49\u5F85:", textX, textY, 20);
                GameUtil.drawCountdown(g, this.moveDeadline, textX + GameUtil.font.stringWidth("\u7B49\u5F85:") + 5, textY, 20);
                return;
            }

            if (!this.isTimedOut()) {
                g.drawString("\u8BA1\u65F6:", textX, textY, 20);
                GameUtil.drawCountdown(g, this.actionDeadline, textX + GameUtil.font.stringWidth("\u8BA1\u65F6:") + 5, textY, 20);
                return;
            }
            g.drawString("\u8D85\u65F6", textX, textY, 20);
        }
    }

    /**
     * Linear search that returns the first non-null tile whose id equals the argument. It returns
     * null if cells is null or nothing matches.
     */
    private Tile rowOf(int i) {
        if (this.cells == null) {
            return null;
        }
        for (int i1 = 0; i1 < this.cells.length; ++i1) {
            Tile cell;
            if ((cell = this.cells[i1]) != null && cell.id == i) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Each frame this consumes the press and drag inputs, resolves a tap, eases the map offset,
     * shows any pending notice, advances the walk animation, updates flag 8 and, at most every 5
     * seconds, sends a refresh.
     */
    public final void update() {
        int touchX;
        int touchY;
        touchX = MainCanvas.unpackX(MainCanvas.pressedPos);
        touchY = MainCanvas.unpackY(MainCanvas.pressedPos);
        if (touchX != -1 && touchY != -1) {
            this.lastTouchX = touchX;
            this.lastTouchY = touchY;
            this.dragDistance = 0;
            // A new press resets the drag distance. Writing the marker back consumes the press so
            // it is handled only once.
            MainCanvas.pressedPos = 0x80000000;
        }

        touchX = MainCanvas.unpackX(MainCanvas.dragPos);
        touchY = MainCanvas.unpackY(MainCanvas.dragPos);
        if (touchX != -1 && touchY != -1) {
            int moveX = touchX - this.lastTouchX;
            int moveY = touchY - this.lastTouchY;
            // Example: a move of (10, -25) adds 35, which alone exceeds the 30-pixel tap limit.
            this.dragDistance += Math.abs(moveX) + Math.abs(moveY);
            this.lastTouchX = touchX;
            this.lastTouchY = touchY;
            MainCanvas.dragPos = 0x80000000;
        }
        touchX = MainCanvas.unpackX(MainCanvas.releasePos);
        touchY = MainCanvas.unpackY(MainCanvas.releasePos);
        // 拖动距离不足 30 时视为点击, 选中点到的格子
        if (touchX != -1 && touchY != -1 && this.dragDistance < 30) {
            // Touch coordinates are shifted back into map space. Each tile's hit box is cellW by
            // cellH centred on its screen point, and the first tile in array order that contains
            // the point wins.
            int mapX = touchX - this.offsetX;
            int mapY = touchY - this.offsetY;
            BattleTeam team = this;
            int scaleX = this.coords[2][0];
            int scaleY = this.coords[2][1];
            int cellW = this.coords[1][0];
            int cellH = this.coords[1][1];
            int i = 0;
            while (i < team.cells.length) {
                Tile cell;
                if ((cell = team.cells[i]) != null && Util.contains(cell.getScreenX(scaleX) - cellW / 2, cell.getScreenY(scaleY) - cellH / 2, cellW, cellH, mapX, mapY)) {
                    handleAction(9002, team, cell);
                    break;
                }
                ++i;
            }
        }
        // Offsets move toward their targets through Util.approach rather than jumping.
        if (this.targetX != this.offsetX || this.targetY != this.offsetY) {
            this.offsetX = Util.approach(this.offsetX, this.targetX, false);
            this.offsetY = Util.approach(this.offsetY, this.targetY, false);
        }
        // The notice is shown once and then cleared, so it does not reappear on the next frame.
        if (!Util.isEmpty(this.notice)) {
            ScreenBuilder.showNotice(TextTable.getText(32), this.notice);
            this.notice = null;
        }
        if (this.myUnit != null) {
            this.myUnit.refresh();
            // Step n may run only after moveStart + n*stepDelay has passed, so the walk is paced
            // by time, not by frame rate.
            if (this.moveStep < this.moveSteps && this.moveStart + this.moveStep * this.stepDelay < System.currentTimeMillis()) {
                ++this.moveStep;
                // The facing mode is derived from the step direction and changed only when it
                // differs.
                byte direction = PathFinder.directionOf(this.dirX, this.dirY, false);
                if (this.myUnit.getMode() != direction) {
                    this.myUnit.setMode(direction);
                }
                this.myUnit.setMoving(true);
                int stepX = this.dirX;
                int stepY = this.dirY;
                // An axis stops once it reaches the target. For dx=-30, dy=-10 the unit moves
                // diagonally for 10 steps, then only along x for 20.
                if (this.myUnit.getPixelX() == this.mainPosition(true)) {
                    stepX = 0;
                }
                if (this.myUnit.getPixelY() == this.mainPosition(false)) {
                    stepY = 0;
                }
                this.myUnit.moveBy(stepX, stepY);
                // After the last step, finishMove snaps the unit exactly onto its tile.
                if (this.moveStep == this.moveSteps) {
                    this.myUnit.setMoving(false);
                    this.finishMove();
                }
            }
            // Flag 8 is set only while isWaiting is true and the timer has not run out, and is
            // cleared otherwise.
            if (this.isWaiting() && !this.isTimedOut()) {
                if (!this.hasFlag(8)) {
                    this.setFlag(true, 8);
                }
            } else {
                this.setFlag(false, 8);
            }
        }

        if (this.enemyUnit != null) {
            this.enemyUnit.refresh();
        }
        // A busy dialog or a time before nextRefresh skips the refresh. nextRefresh is left
        // unchanged, so the request goes out on a later frame.
        if (PacketBuilder.dialog != null && PacketBuilder.dialog.isBusy()) {
            return;
        }
        if (System.currentTimeMillis() < this.nextRefresh) {
            return;
        }
        PacketBuilder.sendRequest(PacketBuilder.buildAuctionCancel(this.mapId));
        this.nextRefresh = System.currentTimeMillis() + 5000;
    }

    /**
     * Every field is read even when grid is null, so the packet is always consumed the same way.
     * The opponent block follows only when the boolean is true.
     */
    public static void readMove(PacketBuffer packet, BattleTeam grid) {
        byte mainIndex = packet.readByte(); // 己方的移动位置
        int moveDeadline = packet.readInt();
        int actionDeadline = packet.readInt();
        short mapId = packet.readShort();
        if (packet.readBoolean()) {
            byte turn = packet.readByte();
            byte subIndex = packet.readByte(); // 敌方的移动位置
            byte actionState = packet.readByte();
            if (grid != null) {
                grid.actionState = actionState;
                grid.setState(turn);
                grid.subIndex = subIndex;
            }
        }
        if (grid == null) {
            return;
        }
        grid.mainIndex = mainIndex;
        PlayerProfile unit;
        if ((unit = grid.myUnit) != null) {
            grid.moveStep = 0;
            // 逐格移动: 步数取 x/y 距离的较大者
            int dx = grid.myUnit.getPixelX() - grid.mainPosition(true);
            int dy = grid.myUnit.getPixelY() - grid.mainPosition(false);
            int steps;
            // Steps equal the larger axis distance. Example: unit at (100,200), target at
            // (130,190) gives dx=-30, dy=10, so 30 steps with stepX=1 and stepY=-1.
            if (Math.abs(dx) >= Math.abs(dy)) {
                steps = Math.abs(dx);
            } else {
                steps = Math.abs(dy);
            }
            int stepX = 0;
            int stepY = 0;
            // dx is current minus target, so the step sign is the opposite of the difference.
            if (dx > 0) {
                stepX = -1;
            } else if (dx == 0) {
                stepX = 0;
            } else if (dx < 0) {
                stepX = 1;
            }
            if (dy > 0) {
                stepY = -1;
            } else if (dy == 0) {
                stepY = 0;
            } else if (dy < 0) {
                stepY = 1;
            }
            // A unit already on its tile is placed directly and no animation is scheduled.
            if (stepX == 0 && stepY == 0 || steps <= 0) {
                grid.myUnit.setPixelPos(grid.mainPosition(true), grid.mainPosition(false));
            } else {
                grid.moveSteps = steps;
                // The steps are spread over the time left until the moveDeadline already stored on
                // grid: 1500 ms left and 30 steps gives 50 ms per step.
                grid.stepDelay = (int) ((grid.moveDeadline - System.currentTimeMillis()) / steps);
                grid.moveStart = System.currentTimeMillis();
                grid.dirX = stepX;
                grid.dirY = stepY;
            }
        }
        Tile cell;
        // Marking the arrival tile as visited makes paint switch it from frame 0 to its own icon.
        if ((cell = grid.rowOf(grid.mainIndex)) != null) {
            cell.visited = true;
        }
        grid.mapId = mapId;
        grid.setDeadlines(moveDeadline, actionDeadline);
        PlayerProfile enemy;
        if ((enemy = grid.enemyUnit) != null) {
            enemy.setPixelPos(grid.subPosition(true), grid.subPosition(false));
        }
        ScreenBuilder.refreshLayout(false);
    }

    /**
     * Sends a blocking request and parses the reply into one BattleTeam per entry. It returns null
     * if sending fails or no reply packet exists. Otherwise it returns {Vector of teams, Integer
     * map index}.
     */
    public static Object[] loadTaskList(int map, int page) {
        PacketBuffer packet;
        if (!PacketBuilder.sendBlocking(packet = PacketBuilder.buildByteShortRequest(map, page))) {
            return null;
        }
        PacketBuffer packet2;
        if ((packet2 = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        short mapIndex = packet2.readShort();
        byte configs = packet2.readByte();
        Vector vector = new Vector();
        for (int i = 0; i < configs; ++i) {
            TaskUnit team;
            (team = new BattleTeam()).setSlot(packet2.readInt());
            team.setGold(packet2.readInt());
            team.setGoldLeaf(packet2.readInt());
            team.setCopper(packet2.readInt());
            byte members = packet2.readByte();
            Vector heroes = new Vector();
            for (int j = 0; j < members; ++j) {
                Unit2 hero;
                (hero = new Unit2((byte) 3)).setName(packet2.readString());
                hero.setPower(packet2.readByte());
                hero.setRange(packet2.readByte());
                hero.setType(packet2.readByte());
                heroes.addElement(hero);
                // The leader text uses only the first member, filled into the template with the
                // member count and that member's name.
                if (j == 0) {
                    team.setLeaderName(GameUtil.fillTemplate("\u3010%U\u4EBA\u3011%U", new String[] {new StringBuffer().append(members).append("").toString(), hero.getName()}));
                }
            }
            team.setMemberNames(TaskUnit.buildMemberText(heroes));
            vector.addElement(team);
        }
        return new Object[] {vector, new Integer(mapIndex)};
    }

    /**
     * 11202 shows the task's member names. 11204 clears the screen stack only when confirmAttack
     * succeeds.
     */
    public static void handleMenuCommand(int id, TaskUnit task) {
        switch (id) {
            case 11202:
                if (task != null) {
                    ScreenBuilder.showNotice("\u4EFB\u52A1\u961F\u4F0D", task.getMemberNames(), 6, true);
                }
                break;
            case 11204:
                if (TaskUnit.confirmAttack(task)) {
                    ScreenBuilder.clearStack();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 9002 is a tile tap from update. The labelled block stops at the first failed check, which
     * sets allowed to 0 after an alert.
     */
    public static void handleAction(int cid, BattleTeam grid, Tile cell) {
        switch (cid) {
            case 9002: {
                if (grid != null && cell != null) {
                    TaskUnit task = grid;
                    int allowed;
                    check: {
                        if (GameActions.player.isActive()) {
                            ScreenBuilder.showAlert("\u961F\u5458\u4E0D\u80FD\u64CD\u4F5C\u79FB\u52A8\u6307\u4EE4!");
                            allowed = 0;
                        } else {
                            // With an opponent, isOpponentTurn must be true. Without one,
                            // isWaiting must be true. Flag 1 then blocks a repeated order.
                            if (task.getEnemyUnit() != null) {
                                if (!task.isOpponentTurn()) {
                                    ScreenBuilder.showAlert("\u5F53\u524D\u8FD8\u672A\u8F6E\u5230\u60A8\u7684\u56DE\u5408,\u9700\u8981\u7B49\u5F85\u5BF9\u65B9\u79FB\u52A8\u4E4B\u540E\u624D\u80FD\u884C\u52A8!");
                                    allowed = 0;
                                    break check;
                                }
                            } else if (!task.isWaiting()) {
                                ScreenBuilder.showAlert("\u79FB\u52A8CD\u51B7\u5374\u65F6\u95F4\u4E2D,\u8BF7\u8010\u5FC3\u7B49\u5019!");
                                allowed = 0;
                                break check;
                            }
                            if (task.hasFlag(1)) {
                                ScreenBuilder.showAlert("\u4F60\u5DF2\u7ECF\u4E0B\u8FBE\u79FB\u52A8\u6307\u4EE4\u4E86,\u8BF7\u7B49\u5F85\u670D\u52A1\u5668\u5237\u65B0!");
                                allowed = 0;
                            } else {
                                allowed = 1;
                            }
                        }
                    }

                    PacketBuffer packet;
                    // Stops if the move was refused, the blocking send failed or there was no
                    // reply. The request carries the tapped tile's id and -1.
                    if (allowed == 0 || !PacketBuilder.sendBlocking(PacketBuilder.buildAuctionCreate(cell.id, -1)) || PacketBuilder.getLastPacket() == null || (packet = PacketBuilder.getLastPacket()) == null) {
                        break;
                    }
                    byte count;
                    // A count of zero or less means there is no command menu, so clearRefresh is
                    // called instead.
                    if ((count = packet.readByte()) <= 0) {
                        TaskUnit.clearRefresh(grid);
                    } else {
                        String title = packet.readString();
                        int[] commandIds = new int[count];
                        String[] labels = new String[count];
                        for (int i = 0; i < count; ++i) {
                            commandIds[i] = packet.readShort();
                            labels[i] = packet.readString();
                        }
                        // The two deadlines follow the command list in the reply.
                        grid.setDeadlines(packet.readInt(), packet.readInt());
                        Vector commands = new Vector();
                        for (int i = 0; i < commandIds.length; ++i) {
                            commands.addElement(new Integer(commandIds[i]));
                        }

                        ScreenBuilder menu;
                        // Command ids are boxed as Integer to match the labels by index. Flag 16
                        // is cleared on the new menu.
                        if ((menu = ScreenBuilder.createTitledMenu(title, labels, commands, ActionHandler.getInstance(), (byte) 10, null)) != null) {
                            menu.setFlag(false, 16);
                        }
                    }

                    // A trailing byte of 1 means the reply carries a new mainIndex. This byte is
                    // read whether or not a menu was built.
                    if (packet.readByte() == 1) {
                        grid.mainIndex = packet.readByte();
                    }
                }
                break;
            }
            case 9003:
                TaskUnit.quitTask();
                return;
            case 9005:
                TaskUnit.showSquad(grid);
                return;
            case 11203:
            case 11204:
            case 11205:
            case 11206:
            case 11208:
            case 11209:
                // These menu ids are forwarded to ActionHandler with no screen or unit.
                ActionHandler.dispatch((ScreenBuilder) null, cid, (Unit2) null);
                return;
            default:
                break;
        }
    }
}
