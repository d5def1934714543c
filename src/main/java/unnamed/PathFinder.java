/*
 * Turns touch releases and number-key presses into hero movement on a grid of 24-pixel tiles. A
 * touch first goes to an active unit or a UI widget. Otherwise it is mapped to a tile, snapped to
 * a target unit or a nearby walkable tile, routed by the scene's findPath and expanded by
 * computePath into pixel steps held in the static path vector. Each later call made while the hero
 * is idle pops one step from path. A key press instead clears path and moves up to the step limit,
 * sliding sideways around a wall when the way ahead is blocked. path and lockedTargetId are shared
 * between these calls.
 */
package unnamed;

import java.util.Vector;

public final class PathFinder {
    /**
     * Holds Integer steps, each a packed x/y pixel delta read with Util.unpackX and Util.unpackY.
     * It is replaced by each new route, drained one step per idle handleMove call and emptied by
     * key presses or widget touches.
     */
    public static Vector path = new Vector();
    /**
     * Screen whose view is hit-tested for touches; when it is null, every touch falls through to
     * movement.
     */
    public static ScreenBuilder game;
    /**
     * Id of the unit picked by the last touch, or -1; only a quest with this id, or any quest when
     * path is empty, is clicked by a move.
     */
    private static short lockedTargetId = -1;
    // Tile offsets tried around a touched tile, nearest rings first
    private static final byte[][] NEIGHBOR_OFFSETS = {{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {-2, 2}, {-2, 1}, {-2, 0}, {-2, -1}, {-2, -2}, {-1, -2}, {0, -2}, {1, -2}, {2, -2}, {2, -1}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {-1, 2}};

    /**
     * Empties the shared route; does nothing if the vector is null.
     */
    public static void clearPath() {
        if (path == null) {
            return;
        }
        path.removeAllElements();
    }

    /**
     * Asks whether to give up automatic pathing and calls onAttached on the player only when the
     * box returns 10.
     */
    private static void askAbandonPath() {
        short choice;
        if ((choice = ScreenBuilder.showMessageBox("放弃寻路", "是否放弃自动寻路？", 17)) == 10) {
            GameActions.player.onAttached();
        }
    }

    /**
     * move is a key code, or 0 or less for a plain tick. The first part handles a pending touch
     * and may build a new route. The second part moves the hero by one step, taken from the route
     * or from the key.
     */
    public static void handleMove(int move) {
        // A key pressed while the player still has queued actions asks to abandon the route
        // instead of moving.
        if (move > 0 && GameActions.player.hasQueuedActions()) {
            askAbandonPath();
            return;
        }
        Hero hero;
        if ((hero = GameActions.player) == null) {
            return;
        }
        // Largest step in pixels; routes are split into pieces of at most this size and key moves
        // go this far.
        byte limit = GameActions.getDecomposeLimit((Unit2) hero);
        if (!ScreenBuilder.hasCurrent()) {
            // Either coordinate at -1 means no touch release is pending.
            int tileX = MainCanvas.unpackX(MainCanvas.releasePos);
            int tileY = MainCanvas.unpackY(MainCanvas.releasePos);
            byte limitCopy = limit;
            int tileYCopy = tileY;
            int tileXCopy = tileX;
            Hero heroCopy = hero;
            if (tileXCopy != -1 && tileYCopy != -1) {
                // An active unit takes the touch, so no path is built.
                if (MainCanvas.hasActiveUnit()) {
                    GameActions.currentScene.handleTouch(tileXCopy, tileYCopy);
                } else {
                    int touchY = tileYCopy;
                    int touchX = tileXCopy;
                    int handled;
                    // handled becomes 1 only when a widget under the touch exists; it is then made
                    // current and sent event 0.
                    if (game == null) { handled = 0; }
                    else {
                        LayoutGroup view;
                        if ((view = game.getView()) == null) { handled = 0; }
                        else {
                            Widget target;
                            if ((target = view.hitTest(touchX, touchY)) == null) { handled = 0; }
                            else {
                                UiPainter.showPopupAt(touchX, touchY, 1);
                                game.setCurrent(target);
                                game.dispatchEvent(0);
                                handled = 1;
                            }
                        }
                    }
                    int handledCopy = handled;
                    // A widget touch cancels any route.
                    if (handledCopy == 1) {
                        path.removeAllElements();
                    } else {
                        UiPainter.showPopupAt(tileXCopy, tileYCopy, 0);
                        if (heroCopy.canMove()) {
                            if (GameActions.player.hasQueuedActions()) {
                                askAbandonPath();
                            } else {
                                byte limitCopy2 = limitCopy;
                                int yCopy = tileYCopy;
                                int xCopy = tileXCopy;
                                Hero mover = heroCopy;
                                if (GameActions.currentScene != null) {
                                    // Screen position minus the map scroll gives map pixels, then
                                    // tile = pixels / 24: touch x 130 with screenX 10 gives 120
                                    // pixels and column 5. Only the upper bound is clamped below,
                                    // so negative values pass through.
                                    int dxPx = xCopy - TileMap.screenX;
                                    int dyPx = yCopy - TileMap.screenY;
                                    int tileCol = dxPx / 24;
                                    int tileRow = dyPx / 24;
                                    if (tileCol >= GameActions.currentScene.cols) {
                                        tileCol = GameActions.currentScene.cols - 1;
                                    }
                                    if (tileRow >= GameActions.currentScene.rows) {
                                        tileRow = GameActions.currentScene.rows - 1;
                                    }
                                    boolean found;
                                    Unit2 lockedUnit;
                                    // When a completed quest sprite lies under the touch and its
                                    // unit exists, the route aims at that unit's tile rather than
                                    // the touched one.
                                    if ((found = tryTarget(mover, dxPx, dyPx, true)) && (lockedUnit = GameActions.findUnit(lockedTargetId)) != null) {
                                        tileCol = lockedUnit.getColumn();
                                        tileRow = lockedUnit.getRow();
                                    }
                                    int cx = tileCol;
                                    int cy = tileRow;
                                    int dirIdx = 0;
                                    // Search the first walkable tile around the touched one; give up after the last offset
                                    while (true) {
                                        if (dirIdx < NEIGHBOR_OFFSETS.length) {
                                            cx = tileCol + NEIGHBOR_OFFSETS[dirIdx][0];
                                            cy = tileRow + NEIGHBOR_OFFSETS[dirIdx][1];
                                            // An unwalkable candidate is skipped unless it is the
                                            // first offset and a target was found, so a target's
                                            // own tile is accepted even when blocked.
                                            if (!GameActions.currentScene.isWalkable(cx, cy) && (dirIdx != 0 || !found)) {
                                                if (dirIdx != NEIGHBOR_OFFSETS.length - 1) {
                                                    dirIdx++;
                                                    continue;
                                                }
                                                // When all 25 offsets fail, no route is built and
                                                // path keeps its old steps.
                                                break;
                                            }
                                        }
                                        int fx = cx;
                                        int fy = cy;
                                        int moverCol = mover.getColumn();
                                        int moverRow = mover.getRow();
                                        // The scene's tile route starts at the hero's tile;
                                        // computePath turns it into pixel steps that start from
                                        // the hero's exact pixel position.
                                        path = computePath(mover, limitCopy2, GameActions.currentScene.findPath(moverCol, moverRow, fx, fy, 24));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Movement runs only while the hero has no pending actions; the route step waits for a
        // later call.
        if (!hero.hasNoActions()) {
            return;
        }
        int stepDir = 0;
        int keyDir;
        // Codes 50, 52, 54 and 56 are the MIDP keys 2, 4, 6 and 8, mapped to direction codes up,
        // left, right and down as stepPosition uses them. Any other code gives 8, meaning no key.
        switch (move) {
            case 50:
                keyDir = 3;
                break;
            case 52:
                keyDir = 1;
                break;
            case 54:
                keyDir = 0;
                break;
            case 56:
                keyDir = 2;
                break;
            default:
                keyDir = 8;
                break;
        }
        int keyDirCopy = keyDir;
        // With no key, the next route step is consumed. A key drops the whole route so manual
        // control wins.
        if (keyDir == 8) {
            if (path.size() > 0) {
                stepDir = (Integer) path.elementAt(0);
                path.removeElementAt(0);
            }
        } else {
            path.removeAllElements();
        }
        // Nothing to do: no key and the route is empty.
        if (keyDirCopy == 8 && stepDir == 0) {
            return;
        }
        if (!hero.canMove()) {
            return;
        }
        // An open screen also cancels the route.
        if (ScreenBuilder.hasCurrent()) {
            path.removeAllElements();
            return;
        }
        // stepDir still 0 here means a key was pressed. dx or dy becomes the signed limit in the
        // key's direction.
        if (stepDir == 0) {
            int dx = dirDeltaX((byte) keyDirCopy, limit);
            int dy = dirDeltaY((byte) keyDirCopy, limit);
            int pixelX = hero.getPixelX();
            int pixelY = hero.getPixelY();
            byte limitCopy3 = limit;
            int dyCopy = dy;
            int dxCopy = dx;
            int pixelYCopy = pixelY;
            int pixelXCopy = pixelX;
            int gapX = 0;
            int gapY = 0;
            // Each gap is the part of the wanted move that is free, clamped to it; 0 means blocked
            // at once.
            if (dxCopy != 0) {
                gapX = measureGapX(pixelXCopy, pixelYCopy, dxCopy);
            }
            if (dyCopy != 0) {
                gapY = measureGapY(pixelXCopy, pixelYCopy, dyCopy);
            }
            int result;
            // Fully blocked: look one tile ahead for a gap to the side and slide toward it.
            if (gapX == 0 && gapY == 0) {
                byte limitCopy4 = limitCopy3;
                int dyCopy3 = dyCopy;
                int dxCopy3 = dxCopy;
                int pixelYCopy3 = pixelYCopy;
                int pixelXCopy3 = pixelXCopy;
                TileMap tileMap;
                if ((tileMap = GameActions.currentScene) == null) { result = 0; }
                else {
                    int px = pixelXCopy3;
                    int py = pixelYCopy3;
                    // For a horizontal key, findFreeY scans the column one tile ahead for the
                    // nearest walkable row upward and downward. An upward or downward candidate is
                    // dropped if the hero cannot move that far vertically from where it stands.
                    if (Math.abs(dxCopy3) > Math.abs(dyCopy3)) {
                        if (dxCopy3 == 0) { result = 0; }
                        else {
                            int nextX;
                            int minusX;
                            int gapMinus;
                            int plusX;
                            int gapPlus;
                            if ((minusX = findFreeY(nextX = px + (dxCopy3 < 0 ? -24 : 24), py, (byte) 3)) != -1 && ((gapMinus = -measureGapY(px, py, -minusX)) == 0 || gapMinus < minusX)) { minusX = -1; }
                            if ((plusX = findFreeY(nextX, py, (byte) 2)) != -1 && ((gapPlus = measureGapY(px, py, plusX)) == 0 || gapPlus < plusX)) { plusX = -1; }
                            // The nearer side wins, and equal distances pick downward. The slide
                            // is capped at the limit: limit 8 with up 10 and down unavailable
                            // gives pack(0, -8).
                            result = minusX == -1 && plusX == -1 ? 0 : minusX != -1 && minusX < plusX || plusX == -1 ? Util.pack(0, -Math.min(limitCopy4, minusX)) : Util.pack(0, Math.min(limitCopy4, plusX));
                        }
                    } else if (dyCopy3 == 0) { result = 0; }
                    else {
                        // Same search for a vertical key, scanning the row one tile ahead left and
                        // right and checking the horizontal room with measureGapX.
                        int nextY = py + (dyCopy3 < 0 ? -24 : 24);
                        int minusY;
                        int gapMinusY;
                        int plusY;
                        int gapPlusY;
                        if ((minusY = findFreeX(px, nextY, (byte) 1)) != -1 && ((gapMinusY = -measureGapX(px, py, -minusY)) == 0 || gapMinusY < minusY)) { minusY = -1; }
                        if ((plusY = findFreeX(px, nextY, (byte) 0)) != -1 && ((gapPlusY = measureGapX(px, py, plusY)) == 0 || gapPlusY < plusY)) { plusY = -1; }
                        result = minusY == -1 && plusY == -1 ? 0 : minusY != -1 && minusY < plusY || plusY == -1 ? Util.pack(-Math.min(limitCopy4, minusY), 0) : Util.pack(Math.min(limitCopy4, plusY), 0);
                    }
                }
            } else {
                // Any free distance on either axis is used directly, without sliding.
                result = Util.pack(gapX, gapY);
            }
            stepDir = result;
        }
        if (stepDir != 0) {
            short stepX = (short) Util.unpackX(stepDir);
            short stepY = (short) Util.unpackY(stepDir);
            short moveX = stepX;
            Hero heroCopy2 = hero;
            // When a completed quest under the cells the hero would cover accepts a click, that
            // click replaces the step; otherwise a move action is queued.
            if ((moveX != 0 || stepY != 0) && !tryTarget(heroCopy2, moveX, stepY, false)) {
                heroCopy2.addAction(ScriptAction.createMoveTo(heroCopy2.getId(), moveX, stepY, heroCopy2.getType()));
            }
        }
    }

    /**
     * moves holds Byte direction codes, with 8 for none; a null list or no scene gives an empty
     * result. Walking from the unit's tile corner, each tile of travel is split into pieces of at
     * most stepSize pixels. Two different directions in a row become diagonal pieces when the tile
     * reached by the second direction first is walkable.
     */
    public static Vector computePath(Unit2 unit, int stepSize, Vector moves) {
        Vector result = new Vector();
        if (moves == null) {
            return result;
        }
        TileMap tileMap;
        if ((tileMap = GameActions.currentScene) == null) {
            return result;
        }
        int targetX = unit.getPixelX();
        int targetY = unit.getPixelY();
        int col = unit.getColumn();
        int row = unit.getRow();
        // Tile corner of the unit's tile; the unit itself may stand a few pixels off it.
        int x = col * 24;
        int y = row * 24;
        // Manhattan distance from each reached point to the unit's pixel position; the best point
        // is where the route will really start.
        int bestDist = Math.abs(targetX - x) + Math.abs(targetY - y);
        int bestX = x;
        int bestY = y;
        int size = moves.size();
        int idx = 0;
        while (idx < size) {
            // The direction code 8 is skipped without moving.
            byte dirCur = (Byte) moves.elementAt(idx++);
            if (dirCur != 8) {
                byte dirNext = 8;
                if (idx < size) {
                    dirNext = (Byte) moves.elementAt(idx);
                }
                int sameDir = 1;
                // combine stays 1 only for a different, real next direction whose tile, one step
                // from the current tile, is walkable.
                if (dirNext == 8 || dirNext == dirCur) { sameDir = 0; }
                int targetPos = stepPosition(col, row, dirNext);
                if (!tileMap.isWalkable(Util.unpackX(targetPos), Util.unpackY(targetPos))) { sameDir = 0; }
                if (sameDir == 0) {
                    // One straight tile in pieces: stepSize 8 gives three steps of 8, and stepSize
                    // 10 gives 10, 10, 4.
                    for (int remaining = 24; remaining > 0; remaining -= stepSize) {
                        int chunk = Math.min(remaining, stepSize);
                        int dxStep = dirDeltaX(dirCur, chunk);
                        int dyStep = dirDeltaY(dirCur, chunk);
                        result.addElement(new Integer(Util.pack(dxStep, dyStep)));
                        x += dxStep;
                        y += dyStep;
                        int dist;
                        // A point as close as or closer than the best drops every step so far, so
                        // the route starts where it passes nearest the unit. Trimming stops once
                        // an exact hit makes bestDist 0.
                        if (bestDist > 0 && (dist = Math.abs(targetX - x) + Math.abs(targetY - y)) <= bestDist) {
                            bestDist = dist;
                            bestX = x;
                            bestY = y;
                            result.removeAllElements();
                        }
                    }
                    int nextPos;
                    // The tile position advances with the route so the walkability test for the
                    // next pair uses the right tile.
                    col = Util.unpackX(nextPos = stepPosition(col, row, dirCur));
                    row = Util.unpackY(nextPos);
                } else {
                    // Diagonal pieces add both deltas: directions 0 then 2 with stepSize 8 give
                    // three steps of pack(8, 8).
                    for (int remaining = 24; remaining > 0; remaining -= stepSize) {
                        int chunk = Math.min(remaining, stepSize);
                        int dxA = dirDeltaX(dirCur, chunk);
                        int dyA = dirDeltaY(dirCur, chunk);
                        int dxB = dirDeltaX(dirNext, chunk);
                        int dyB = dirDeltaY(dirNext, chunk);
                        int dxSum = dxA + dxB;
                        int dySum = dyA + dyB;
                        result.addElement(new Integer(Util.pack(dxSum, dySum)));
                        x += dxSum;
                        y += dySum;
                        int dist;
                        if (bestDist > 0 && (dist = Math.abs(targetX - x) + Math.abs(targetY - y)) <= bestDist) {
                            bestDist = dist;
                            bestX = x;
                            bestY = y;
                            result.removeAllElements();
                        }
                    }
                    int nextPos;
                    int packedTwo;
                    col = Util.unpackX(packedTwo = stepPosition(Util.unpackX(nextPos = stepPosition(col, row, dirCur)), Util.unpackY(nextPos), dirNext));
                    row = Util.unpackY(packedTwo);
                    // The second direction was used up by this diagonal.
                    idx++;
                }
            }
        }
        // Straight pieces carry the unit from its pixel position to the best point, x first, then
        // y. Example: unit at x 30 in column 1, moves [0], stepSize 8. Point 32 is nearest, so the
        // steps to 32 are dropped. The result is 2, 8, 8, which brings the unit to 48.
        Vector gapMoves = new Vector();
        if (bestX != targetX) {
            if (bestX > targetX) {
                for (int gap = bestX - targetX; gap > 0; gap -= stepSize) {
                    int code = Util.pack(Math.min(gap, stepSize), 0);
                    gapMoves.addElement(new Integer(code));
                }
            } else {
                for (int gap = targetX - bestX; gap > 0; gap -= stepSize) {
                    int code = Util.pack(-Math.min(gap, stepSize), 0);
                    gapMoves.addElement(new Integer(code));
                }
            }
        }
        if (bestY != targetY) {
            if (bestY > targetY) {
                for (int gap = bestY - targetY; gap > 0; gap -= stepSize) {
                    int code = Util.pack(0, Math.min(gap, stepSize));
                    gapMoves.addElement(new Integer(code));
                }
            } else {
                for (int gap = targetY - bestY; gap > 0; gap -= stepSize) {
                    int code = Util.pack(0, -Math.min(gap, stepSize));
                    gapMoves.addElement(new Integer(code));
                }
            }
        }
        // Inserting from the end at index 0 keeps gapMoves in order ahead of the route.
        for (int gapIdx = gapMoves.size() - 1; gapIdx >= 0; gapIdx--) {
            result.insertElementAt(gapMoves.elementAt(gapIdx), 0);
        }
        return result;
    }

    /**
     * With useTarget set, x and y are one map-pixel point, and a completed quest there, other than
     * task types 1 and 4, is only remembered in lockedTargetId. Otherwise every cell the hero
     * would occupy after moving by x and y is checked, and the first matching quest that may be
     * clicked is clicked. The result then tells whether the click was handled.
     */
    private static boolean tryTarget(Hero hero, int x, int y, boolean useTarget) {
        int[][] positions;
        if (useTarget) {
            // Cleared first, so a touch on empty ground unlocks any earlier target.
            lockedTargetId = -1;
            positions = new int[][] {{x, y}};
        } else {
            positions = hero.getOccupiedCells(x, y);
        }
        int k = 0;
        while (k < positions.length) {
            Quest2 quest;
            if (useTarget) {
                quest = GameActions.findSpriteAt(positions[k][0], positions[k][1]);
            } else {
                quest = GameActions.findObjectAt(positions[k][0], positions[k][1]);
            }
            if (quest != null && quest.taskType != 1 && quest.taskType != 4 && quest.isCompleted()) {
                if (useTarget) {
                    lockedTargetId = (short) quest.getId();
                    return true;
                }
                // While a route is running, only the locked target reacts to bumping into it;
                // others are walked past.
                if (path.size() <= 0 || (lockedTargetId == quest.getId())) {
                    return Quest2.handleQuestClick(quest);
                }
            }
            k++;
        }
        return false;
    }

    /**
     * Returns how far, in signed pixels up to limit, a tile-wide box at (x, y) can move sideways
     * before an unwalkable column. The box may span two rows, and both are tested. It first uses
     * the slack inside a partly covered tile, then whole columns. At the map edge it returns what
     * it has so far. Example: x 30, limit -10: the slack is -6, then column 0 free gives -30,
     * clamped to -10; if column 0 is blocked, -6.
     */
    private static int measureGapX(int x, int y, int limit) {
        TileMap tileMap;
        if ((tileMap = GameActions.currentScene) == null) {
            return 0;
        }
        int col = x / 24;
        int rem = x % 24;
        int rowA = y / 24;
        // rowB differs from rowA only when y is not tile-aligned.
        int rowB = (y + 24 - 1) / 24;
        int gap = 0;
        if (limit < 0) {
            // Off-grid, x 30 leaves 6 pixels of slack on the left and 18 on the right.
            if (rem != 0 && (gap = 0 - rem) <= limit) {
                return limit;
            }
            col--;
            for (; col >= 0; col--) {
                if (!tileMap.isWalkable(col, rowA)) {
                    return gap;
                }
                if (rowB != rowA && !tileMap.isWalkable(col, rowB)) {
                    return gap;
                }
                gap -= 24;
                if (gap <= limit) {
                    return limit;
                }
            }
        } else {
            // Unaligned, the box covers columns x/24 and x/24 + 1, so the first column tested is
            // two past x/24.
            int colNext = (x + 24 - 1) / 24;
            if (rem != 0 && (gap = 0 + (24 - rem)) >= limit) {
                return limit;
            }
            colNext++;
            // Reaching the map's last column returns the gap found so far.
            for (; colNext < tileMap.cols; colNext++) {
                if (!tileMap.isWalkable(colNext, rowA)) {
                    return gap;
                }
                if (rowB != rowA && !tileMap.isWalkable(colNext, rowB)) {
                    return gap;
                }
                gap += 24;
                if (gap >= limit) {
                    return limit;
                }
            }
        }
        return gap;
    }

    /**
     * Mirrors measureGapX on the vertical axis, testing one or two columns per row.
     */
    private static int measureGapY(int x, int y, int limit) {
        TileMap tileMap;
        if ((tileMap = GameActions.currentScene) == null) {
            return 0;
        }
        int row = y / 24;
        int rem = y % 24;
        int colA = x / 24;
        int colB = (x + 24 - 1) / 24;
        int gap = 0;
        if (limit < 0) {
            if (rem != 0 && (gap = 0 - rem) <= limit) {
                return limit;
            }
            row--;
            for (; row >= 0; row--) {
                if (!tileMap.isWalkable(colA, row)) {
                    return gap;
                }
                if (colB != colA && !tileMap.isWalkable(colB, row)) {
                    return gap;
                }
                gap -= 24;
                if (gap <= limit) {
                    return limit;
                }
            }
        } else {
            int rowNext = (y + 24 - 1) / 24;
            if (rem != 0 && (gap = 0 + (24 - rem)) >= limit) {
                return limit;
            }
            rowNext++;
            for (; rowNext < tileMap.rows; rowNext++) {
                if (!tileMap.isWalkable(colA, rowNext)) {
                    return gap;
                }
                if (colB != colA && !tileMap.isWalkable(colB, rowNext)) {
                    return gap;
                }
                gap += 24;
                if (gap >= limit) {
                    return limit;
                }
            }
        }
        return gap;
    }

    /**
     * Distance in pixels the box at x must shift left (dir 1) or right (dir 0) to line up with a
     * walkable tile in row y/24. It returns 0 when both tiles under an unaligned x are already
     * walkable, and -1 for no tile, another dir or a row outside the map. A missing scene also
     * gives 0.
     */
    private static int findFreeX(int x, int y, byte dir) {
        TileMap tileMap;
        if ((tileMap = GameActions.currentScene) == null) {
            return 0;
        }
        int colA = x / 24;
        int rem = x % 24;
        int colB = (x + 24 - 1) / 24;
        int row;
        // Only the single row y/24 is examined.
        if ((row = y / 24) >= 0 && row < tileMap.rows) {
            int offset = 0;
            if (dir == 1) {
                // Off-grid, x 30 first aligns to column 1 with offset 6 going left, or to column 2
                // with offset 18 going right, then moves 24 per column.
                if (rem != 0) {
                    if (tileMap.isWalkable(colA, row) && tileMap.isWalkable(colB, row)) {
                        return 0;
                    }
                    offset = rem;
                }
                int scan = (x - offset) / 24;
                for (; scan >= 0; scan--) {
                    if (tileMap.isWalkable(scan, row)) {
                        return offset;
                    }
                    offset += 24;
                }
            } else {
                // Only codes 0 and 1 are horizontal; anything else is rejected.
                if (dir != 0) {
                    return -1;
                }
                if (rem != 0) {
                    if (tileMap.isWalkable(colA, row) && tileMap.isWalkable(colB, row)) {
                        return 0;
                    }
                    offset = 24 - rem;
                }
                int scan = (x + offset) / 24;
                while (scan < tileMap.cols) {
                    if (tileMap.isWalkable(scan, row)) {
                        return offset;
                    }
                    offset += 24;
                    scan++;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Mirrors findFreeX vertically: dir 3 scans up and dir 2 scans down in column x/24.
     */
    private static int findFreeY(int x, int y, byte dir) {
        TileMap tileMap;
        if ((tileMap = GameActions.currentScene) == null) {
            return 0;
        }
        int rowA = y / 24;
        int rem = y % 24;
        int rowB = (y + 24 - 1) / 24;
        int col;
        if ((col = x / 24) >= 0 && col < tileMap.cols) {
            int offset = 0;
            if (dir == 3) {
                if (rem != 0) {
                    if (tileMap.isWalkable(col, rowA) && tileMap.isWalkable(col, rowB)) {
                        return 0;
                    }
                    offset = rem;
                }
                int scan = (y - offset) / 24;
                for (; scan >= 0; scan--) {
                    if (tileMap.isWalkable(col, scan)) {
                        return offset;
                    }
                    offset += 24;
                }
            } else {
                if (dir != 2) {
                    return -1;
                }
                if (rem != 0) {
                    if (tileMap.isWalkable(col, rowA) && tileMap.isWalkable(col, rowB)) {
                        return 0;
                    }
                    offset = 24 - rem;
                }
                int scan = (y + offset) / 24;
                while (scan < tileMap.rows) {
                    if (tileMap.isWalkable(col, scan)) {
                        return offset;
                    }
                    offset += 24;
                    scan++;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Maps the signs of a delta to a direction code. Horizontal wins and gives 0 or 1 unless
     * diagonal is set and dy is nonzero, which gives 4 to 7. A pure vertical delta gives 2 or 3
     * and zero gives 8.
     */
    public static byte directionOf(int dx, int dy, boolean diagonal) {
        if (dx > 0) {
            if (diagonal) {
                if (dy > 0) {
                    return 7;
                }
                if (dy < 0) {
                    return 6;
                }
            }
            return 0;
        }
        if (dx < 0) {
            if (diagonal) {
                if (dy > 0) {
                    return 5;
                }
                if (dy < 0) {
                    return 4;
                }
            }
            return 1;
        }
        if (dy > 0) {
            return 2;
        }
        if (dy < 0) {
            return 3;
        }
        return 8;
    }

    /**
     * Neighbor tile in direction dir, packed with Util.pack; codes outside 0 to 7 return the same
     * tile.
     */
    public static int stepPosition(int x, int y, int dir) {
        int nx = x;
        int ny = y;
        switch (dir) {
            case 0:
                nx++;
                break;
            case 1:
                nx--;
                break;
            case 2:
                ny++;
                break;
            case 3:
                ny--;
                break;
            case 4:
                nx--;
                ny--;
                break;
            case 5:
                nx--;
                ny++;
                break;
            case 6:
                nx++;
                ny--;
                break;
            case 7:
                nx++;
                ny++;
                break;
        }
        return Util.pack(nx, ny);
    }

    /**
     * Only the four straight directions reverse; diagonals and 8 give 8.
     */
    public static byte reverseDirection(int dir) {
        switch (dir) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return 8;
        }
    }

    /**
     * Only codes 0 and 1 move horizontally; vertical and diagonal codes give 0.
     */
    public static int dirDeltaX(byte dir, int step) {
        switch (dir) {
            case 0:
                return step;
            case 1:
                return -step;
            default:
                return 0;
        }
    }

    /**
     * Only codes 2 and 3 move vertically; others give 0.
     */
    public static int dirDeltaY(byte dir, int step) {
        switch (dir) {
            case 2:
                return step;
            case 3:
                return -step;
            default:
                return 0;
        }
    }
}
