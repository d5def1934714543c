/*
 * A scripted action whose type decides what execute does on each call; the factory methods fill
 * argX, argY, mode, targetId and extra for that type. Flag 2 marks an action finished, and flag 4
 * marks a type-15 step as started. Type 15 moves a unit a fixed distance per call until stepLimit
 * is reached. Type 14 finds a grid path and runs one type-15 child per step, moving to the next
 * child once the current one sets flag 2. Types 31 to 34 carry data that can be built in code or
 * parsed by fromBytes, and removeByType filters a vector of actions by type.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptAction {
    /**
     * Selects the execute branch and the readFrom layout; createTimed can turn 33 into 34.
     */
    public int type = 0;
    private int flags;
    public byte argX;
    public byte argY;
    private byte mode;
    public int targetId;
    public int extra;
    /**
     * Number of calls a type-15 step lasts, set on its first call to 24 / argY.
     */
    private int stepLimit;
    /**
     * Call counter for type 15. For type 14, 0 means the path is not planned yet and 1 means
     * children exist. Types 33 and 34 hold their flag word here.
     */
    public int stepCount;
    public byte[] payload;
    /**
     * Index of the type-14 child to run next.
     */
    private int childIndex;
    public ScriptAction[] children;
    /**
     * Set by type 81 from targetId.
     */
    public int nextTarget = 0;
    /**
     * Unit resolved when the action starts and reused on later calls.
     */
    private Unit2 target;

    // The value argument is ignored; the flag is always set.
    private void setFlag(int flag, boolean value) {
        this.flags &= (~flag);
        this.flags |= flag;
    }

    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public final void setChildren(ScriptAction[] actions) {
        this.children = actions;
    }

    private ScriptAction(int type) {
        this.type = type;
    }

    /**
     * Does one slice of work per call. Type 14 drives its children this way, calling each child's
     * execute until that child reports flag 2. Types 31 to 34 have no branch here.
     */
    public final void execute() {
        int targetId;
        int extra;
        byte mode;
        byte argX;
        byte argY;
        switch (this.type) {
            case 1: {
                ScriptAction action = this;
                targetId = this.targetId;
                argX = action.argX;
                argY = action.argY;
                // Marked finished before the move, so type 1 completes in a single call.
                action.setFlag(2, true);
                GameActions.moveTo(targetId, argX, argY);
                return;
            }
            case 15: {
                ScriptAction action = this;
                argX = this.argX;
                argY = action.argY;
                mode = action.mode;
                targetId = action.targetId;
                // Runs on the first call only. If no target is found, the step finishes without
                // moving. For example, argY 6 gives stepLimit 4, so four calls of 6 units move 24
                // in all.
                if (!action.hasFlag(4)) {
                    action.target = resolveTarget(targetId, 0, mode);
                    if (action.target == null) {
                        action.setFlag(2, true);
                        return;
                    }
                    action.stepLimit = 24 / (int) argY;
                    if (action.target.getMode() != argX) {
                        action.target.setMode(argX);
                    }
                    action.target.setMoving(true);
                    action.setFlag(4, true);
                }
                Unit2 player2 = action.target;
                short step = (short) ((int) argY);
                byte direction = argX;
                // Direction codes 0 to 7 pick the axis signs; direction 5 with step 6 moves by
                // (-6, 6). Any other code moves nothing but still counts a call.
                switch (direction) {
                    case 0:
                        player2.moveBy(step, 0);
                        break;
                    case 1:
                        player2.moveBy(-step, 0);
                        break;
                    case 2:
                        player2.moveBy(0, step);
                        break;
                    case 3:
                        player2.moveBy(0, -step);
                        break;
                    case 4:
                        player2.moveBy(-step, -step);
                        break;
                    case 5:
                        player2.moveBy(-step, step);
                        break;
                    case 6:
                        player2.moveBy(step, -step);
                        break;
                    case 7:
                        player2.moveBy(step, step);
                        break;
                }
                action.stepCount++;
                if (action.stepCount >= action.stepLimit) {
                    action.target.setBits(true, 1);
                    action.setFlag(2, true);
                }
                return;
            }
            case 14: {
                ScriptAction action = this;
                argX = this.argX;
                argY = action.argY;
                targetId = action.targetId;
                // Planning happens only while stepCount is 0. A missing target returns without
                // setting flag 2, so the next call tries again.
                if (action.stepCount == 0) {
                    action.target = resolveTarget(targetId, 0, (byte) 3);
                    if (action.target == null) {
                        return;
                    }
                    // A displaced unit ends the walk at once. In canvas state 31 the unit is
                    // placed on the target cell without walking.
                    if (action.target.isDisplaced()) {
                        action.setFlag(2, true);
                        return;
                    } else if (MainCanvas.currentState == 31) {
                        action.target.setBits(true, 1);
                        action.target.setGridPos(argX, argY);
                        action.setFlag(2, true);
                        return;
                    } else {
                        Vector path;
                        int size = (path = GameActions.findPath(action.target.getColumn(), action.target.getRow(), argX, argY, false)).size();
                        // After markDone the last path step is dropped, so the unit stops one cell
                        // short and then clicks the sprite there; a 3-step path gives 2 children.
                        if (action.isDone()) {
                            --size;
                        }
                        Quest2 sprite;
                        if (size <= 0) {
                            action.target.setBits(true, 1);
                            if (action.isDone()) {
                                sprite = GameActions.findSpriteAt(argX, argY);
                                if (sprite != null) {
                                    Quest2.handleQuestClick(sprite);
                                }
                            } else {
                                action.target.setGridPos(argX, argY);
                            }
                            action.setFlag(2, true);
                            return;
                        } else {
                            action.children = new ScriptAction[size];
                            for (int i = 0; i < size; ++i) {
                                // Path entries are Byte direction codes. Each child moves at speed
                                // 6, so it lasts 24 / 6 = 4 calls.
                                ScriptAction step = createStepMove(targetId, ((Byte) path.elementAt(i)).byteValue(), (byte) 6, action.target.getType());
                                action.children[i] = step;
                            }
                            action.stepCount = 1;
                        }
                    }
                }
                // The walk ends when there are no children or childIndex has run past them; with 2
                // children, that happens when childIndex reaches 2.
                int finished = action.children != null && action.childIndex >= 0 && action.childIndex < action.children.length ? 0 : 1;
                if (finished == 1) {
                    action.setFlag(2, true);
                    Quest2 sprite;
                    if (action.isDone()) {
                        sprite = GameActions.findSpriteAt(argX, argY);
                        if (sprite != null) {
                            Quest2.handleQuestClick(sprite);
                            return;
                        }
                    }
                    return;
                }
                // A null child is skipped without being run.
                if (action.children[action.childIndex] == null) {
                    ++action.childIndex;
                    return;
                }
                action.children[action.childIndex].execute();
                // An unfinished child is run again on the next call, and childIndex moves on only
                // once it sets flag 2.
                if (action.children[action.childIndex].hasFlag(2)) {
                    ++action.childIndex;
                    return;
                }
                return;
            }
            case 80: {
                ScriptAction action = this;
                argX = this.argX;
                argY = action.argY;
                mode = action.mode;
                targetId = action.targetId;
                extra = action.extra;
                // Type 80 is finished at once whether or not a target is found. The facing comes
                // from the offset, and the whole offset is applied in one move.
                action.setFlag(2, true);
                action.target = resolveTarget(targetId, extra, mode);
                if (action.target != null) {
                    byte facing = PathFinder.directionOf(argX, argY, false);
                    if (action.target.getMode() != facing) {
                        action.target.setMode(facing);
                    }
                    action.target.setMoving(true);
                    action.target.moveBy(argX, argY);
                    action.target.setBits(true, 1);
                    return;
                }
                return;
            }
            case 81: {
                ScriptAction action = this;
                // Type 81 finishes at once and copies the value from createWait into nextTarget.
                setFlag(2, true);
                action.nextTarget = action.targetId;
                break;
            }
        }
    }

    /**
     * Mode 1 looks up a sprite by id, 3 a unit, 4 the unit's attached object and 5 the unit's
     * equipment keyed by extraData. Any other mode, or a missing owner, gives null.
     */
    private static Unit2 resolveTarget(
            int targetId, int extraData, byte modeHint) {
        Unit2 player2 = null;
        switch (modeHint) {
            case 1:
                player2 = GameActions.findSpriteById(targetId, false);
                break;
            case 3:
                player2 = GameActions.findUnit(targetId);
                break;
            case 4: {
                Unit2 owner;
                if ((owner = GameActions.findUnit(targetId)) != null) {
                    player2 = owner.getAttached();
                }
                break;
            }
            case 5: {
                Unit2 owner;
                if ((owner = GameActions.findUnit(targetId)) != null) {
                    player2 = owner.findEquipment(extraData);
                }
                break;
            }
        }
        return player2;
    }

    /**
     * The time is kept in targetId and copied to nextTarget when executed.
     */
    public static ScriptAction createWait(int time) {
        ScriptAction action;
        (action = new ScriptAction(81)).targetId = time;
        return action;
    }

    /**
     * x and y are cast to byte, so values outside -128..127 wrap; 200 becomes -56.
     */
    public static ScriptAction createSpriteMove(int unitId, int x, int y) {
        ScriptAction action;
        (action = new ScriptAction(1)).targetId = unitId;
        action.argX = (byte) x;
        action.argY = (byte) y;
        return action;
    }

    /**
     * speed sets both the distance per call and the call count, which is 24 / speed.
     */
    public static ScriptAction createStepMove(int unitId, byte direction, byte speed, byte targetMode) {
        ScriptAction action;
        (action = new ScriptAction(15)).argY = speed;
        action.argX = direction;
        action.mode = targetMode;
        action.targetId = unitId;
        return action;
    }

    public static ScriptAction createMoveTo(int id, int x, int y, byte direction) {
        return createMoveWithDelay(id, x, y, direction, 0);
    }

    /**
     * direction is stored in mode, which execute uses as the resolveTarget lookup mode. delay goes
     * into extra and is passed as extraData, which only lookup mode 5 reads.
     */
    public static ScriptAction createMoveWithDelay(int id, int x, int y, byte direction, int delay) {
        ScriptAction action;
        (action = new ScriptAction(80)).argX = (byte) x;
        action.argY = (byte) y;
        action.mode = direction;
        action.targetId = id;
        action.extra = delay;
        return action;
    }

    /**
     * Builds a type-14 path walk to (x, y). Calling markDone afterwards makes it stop one cell
     * short and click the sprite at the target.
     */
    public static ScriptAction createBranch(int targetId, int x, int y) {
        ScriptAction action = new ScriptAction(14);
        action.argX = (byte) x;
        action.argY = (byte) y;
        action.targetId = targetId;
        return action;
    }

    /**
     * extra also holds type 80's delay, so calling this on such an action replaces that value.
     */
    public final void markDone() {
        this.extra = 1;
    }

    private boolean isDone() {
        return this.extra == 1;
    }

    /**
     * Writes opcode, a mask byte, subArg1 only under flag 1 (subArg1 ≥ 0), subArg2, the low byte
     * of subArg3 and shortValue. It then adds byteValue as a short only under flag 4 (byteValue >
     * 0) and payload as UTF only under flag 2 (payload non-null). Returns null if writing throws.
     */
    public static ScriptAction createEncoded(int argX, int opcode, byte subArg1, byte subArg2, int subArg3, int shortValue, int byteValue, String payload) {
        ScriptAction action;
        (action = new ScriptAction(31)).argX = (byte) argX;
        ByteArrayOutputStream outputBuf = new ByteArrayOutputStream();
        DataOutputStream dataDos = new DataOutputStream(outputBuf);
        try {
            dataDos.writeByte(opcode);
            int mask = 0;
            if (subArg1 >= 0) {
                mask = Util.setBit(true, 1, 0);
            }
            if (byteValue > 0) {
                mask = Util.setBit(true, 4, mask);
            }
            if (payload != null) {
                mask = Util.setBit(true, 2, mask);
            }
            dataDos.writeByte(mask);
            if (Util.hasBit(1, mask)) {
                dataDos.writeByte(subArg1);
            }
            dataDos.writeByte(subArg2);
            dataDos.writeByte(subArg3);
            dataDos.writeShort(shortValue);
            if (Util.hasBit(4, mask)) {
                dataDos.writeShort(byteValue);
            }
            if (Util.hasBit(2, mask)) {
                dataDos.writeUTF(payload);
            }
            action.payload = outputBuf.toByteArray();
            return action;
        } catch (Exception e) {
            return null;
        } finally {
            Util.closeQuietly(outputBuf);
            Util.closeQuietly(dataDos);
        }
    }

    public static ScriptAction createMark(int flag, byte value) {
        ScriptAction action;
        (action = new ScriptAction(32)).argX = (byte) flag;
        action.argY = value;
        return action;
    }

    public static ScriptAction createFlagged(int type, int id, int flags, int extraParam) {
        return createTimed(false, type, id, flags, extraParam);
    }

    public static ScriptAction createTimed(boolean global, int type, int id, int delay, int value) {
        ScriptAction action = new ScriptAction(33);
        if (global) {
            action.type = 34;
        }
        action.argX = (byte) type;
        action.stepCount = delay;
        action.targetId = id;
        action.extra = value;
        return action;
    }

    /**
     * Fills fields for types 31 to 34 after the type byte has been read; any other type reads
     * nothing more.
     */
    private void readFrom(DataInputStream input) throws IOException {
        switch (this.type) {
            case 31: {
                DataInputStream dis = input;
                ScriptAction action = this;
                action.argX = dis.readByte();
                int payloadLength;
                if ((payloadLength = (int) dis.readShort()) > 0) {
                    action.payload = new byte[payloadLength];
                    dis.readFully(action.payload);
                }
                byte childCount;
                // A child count of zero or less means no children. Each child begins with its own
                // type byte and is parsed recursively.
                if ((childCount = dis.readByte()) > 0) {
                    action.children = new ScriptAction[childCount];
                    for (int i = 0; i < childCount; ++i) {
                        ScriptAction child;
                        (child = new ScriptAction(dis.readByte())).readFrom(dis);
                        action.children[i] = child;
                    }
                }
                return;
            }
            case 32: {
                DataInputStream dis = input;
                ScriptAction action = this;
                action.argX = dis.readByte();
                action.argY = dis.readByte();
                return;
            }
            case 33:
            case 34: {
                DataInputStream dis = input;
                ScriptAction action = this;
                action.argX = dis.readByte();
                action.stepCount = dis.readShort();
                // The flag word picks the width of targetId with 8192 first, then 4096, then 2048.
                // If both 8192 and 2048 are set, only an int is read.
                if (BattleController.hasFlag(action.stepCount, 8192)) {
                    action.targetId = dis.readInt();
                } else if (BattleController.hasFlag(action.stepCount, 4096)) {
                    action.targetId = dis.readShort();
                } else if (BattleController.hasFlag(action.stepCount, 2048)) {
                    action.targetId = dis.readByte();
                }
                if (BattleController.hasFlag(action.stepCount, 1024)) {
                    // Masked to unsigned, so 0xFFFF is stored as 65535 rather than -1.
                    action.extra = dis.readShort() & 0xFFFF;
                    return;
                }
                return;
            }
        }
    }

    /**
     * The first byte is the type. Any exception, such as running out of bytes, gives null.
     */
    public static ScriptAction fromBytes(byte[] source) {
        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        DataInputStream dataIn = new DataInputStream(bais);
        try {
            ScriptAction action;
            (action = new ScriptAction(dataIn.readByte())).readFrom(dataIn);
            return action;
        } catch (Exception e) {
            // exception swallowed
            return null;
        } finally {
            Util.closeQuietly(bais);
            Util.closeQuietly(dataIn);
        }
    }

    public static void removeByType(Vector vector, int type) {
        if (vector == null) {
            return;
        }
        int len = vector.size();
        if (len == 0) {
            return;
        }
        // Walks backwards so removals never shift elements not yet visited; null entries are
        // skipped.
        for (int i = len - 1; i >= 0; i--) {
            ScriptAction a = (ScriptAction) vector.elementAt(i);
            if (a != null && a.type == type) {
                vector.removeElement(a);
            }
        }
    }
}
