/*
 * Runs the screen side of a battle of up to 34 slots. The constructor lays out slot pixel
 * positions for two mirrored sides and then binds each unit from the BattleController to sprites
 * at its slot. Each frame, update steps animations, per-unit effects, screen effects and queued
 * replay batches. FLAG_READY and FLAG_READY_B start each frame set, and any running work clears
 * them; only a fully idle frame goes on to the turn timer, input and turn requests. paint draws
 * back to front and reads the same flags, timer and outcome to choose the status text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the flags word, the turn timer, slot coordinates, four per-side unit arrays and the queues
 * that update drains and paint draws.
 */
public final class BattleScreen {
    // state bits kept in flags
    private static final int FLAG_READY = 0x0001;
    /**
     * Cleared while any unit's first ref effect runs or a type-5 screen effect runs; the replay
     * queue advances only while it stays set.
     */
    private static final int FLAG_READY_B = 0x0002;
    /**
     * Set when update sends a select-type request; when an outcome arrives in a non-zero mode
     * without it, update marks the battlefield as acted instead of finishing.
     */
    private static final int FLAG_TURN_SENT = 0x0008;
    private static final int FLAG_PARTNER = 0x0010;
    /**
     * Once set, update sends no more select-type requests; this class only ever sets it.
     */
    private static final int FLAG_REQUEST_PENDING = 0x0040;
    /**
     * Set by checkWatchingStart when the local player has no unit in the battle; it switches input
     * to onAction, changes status text and shows text instead of the win or loss icon.
     */
    private static final int FLAG_WATCHING = 0x0800;
    /**
     * Besides the named bits, raw masks are used: 0x4 marks the background buffer as painted,
     * 0x2000 marks the wait after the turn timer, and 0x2 with FLAG_READY allows the countdown.
     */
    private int flags;
    private TileMap renderer;
    private BattleController battlefield;
    /**
     * -1 means no outcome yet; resetTimer, endBattle and update set it to 23, update counts it
     * down by one per idle frame, and paint shows the outcome when it is 0 or more.
     */
    private int turnTimer = -1;
    private BattleController2 actionPanel;
    /**
     * Filled only in the constructor from slotRole, so paintUnitSlots draws units in these four
     * arrays; front arrays hold 10 rows, back arrays 7.
     */
    private Hero[] leftFrontSlots = new Hero[10];
    private Hero[] rightFrontSlots = new Hero[10];
    private Hero[] leftBackSlots = new Hero[7];
    private Hero[] rightBackSlots = new Hero[7];
    private int scrollX;
    private int scrollY;
    int screenWidth;
    int screenHeight;
    private Image okIcon;
    public Image drawIcon;
    private Image winIcon;
    private Image lostIcon;
    public ByteTable commonSprites;
    private Sprite markerSprite;
    public Sprite highlightSprite;
    public Sprite moveSprite;
    /**
     * Indexed [axis][slot], with axis 0 for x and 1 for y, for slots 0 to 33; written only by
     * layoutSlots.
     */
    private short[][] slotCoords = new short[2][34];
    /**
     * Index 0 and 2 hold row height and gap for the non-reversed layout, 1 and 3 the same for the
     * reversed one.
     */
    private short[] slotValues = new short[4];
    /**
     * Screen-level Controllers; unlike per-unit refs, all of them update together each frame and
     * are painted over the panels.
     */
    private Vector pendingEffects = new Vector();
    /**
     * The player's attack and defense when the screen was built, sent by sendSnapshot next to the
     * current values.
     */
    private int selectedX;
    private int selectedY;
    /**
     * Earliest time for the next select-type request when the panel is not ready; pushed 5000 ms
     * ahead after each request.
     */
    private long nextActionAt = 0;
    /**
     * In the 0x2000 wait it first holds a 10 s deadline, then the moment a SetFlag2 request went
     * out; paint shows seconds elapsed since it.
     */
    private long timeoutAt;
    /**
     * A Vector of Vectors of ScriptAction; update takes at most one inner Vector per frame.
     */
    private Vector replayQueue = new Vector();
    /**
     * Rebuilt by update with the units whose portrait is solid, then replaced by a copy sorted on
     * y inside paint.
     */
    private Vector visibleUnits = new Vector();

    /**
     * Sets or clears every bit of the mask at once, so a combined mask changes several flags.
     */
    public final void setFlag(int flag, boolean b) {
        if (b) {
            this.flags |= flag;
        } else {
            this.flags &= ~flag;
        }
    }

    /**
     * True when any bit of the mask is set, not only when all are.
     */
    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public final BattleController getBattlefield() {
        return this.battlefield;
    }

    /**
     * 23 idle frames pass before the timer branch in update acts.
     */
    public final void resetTimer() {
        this.turnTimer = 23;
    }

    public final boolean hasTimer() {
        return this.turnTimer > 0;
    }

    /**
     * Null both for an empty slot and while no battlefield is attached.
     */
    public final Hero getUnitAt(int slot) {
        if (this.battlefield == null) {
            return null;
        }
        return this.battlefield.unitAt(slot);
    }

    /**
     * Maps a code to a category; 11 to 13 and unknown codes both give 0, so a 0 result does not
     * tell them apart. For example 21 gives 7 and 30 gives 4.
     */
    public static int getSlotCategory(int slot) {
        switch (slot) {
        case 11:
        case 12:
        case 13:
            return 0;
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 22:
        case 23:
        case 24:
            return 8;
        case 21:
            return 7;
        case 1:
            return 5;
        case 2:
            return 6;
        case 14:
            return 2;
        case 3:
            return 3;
        case 4:
            return 1;
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 30:
            return 4;
        default:
            return 0;
        }
    }

    /**
     * Order matters here: both layoutSlots calls fill slotCoords before the unit loop reads them
     * through getSlotCoord for sprite offsets.
     */
    public BattleScreen(BattleController battle, TileMap renderer) {
        this.renderer = renderer;
        this.battlefield = battle;
        this.actionPanel = new BattleController2(this);

        this.drawIcon = GameUtil
                .loadImage("/common/bo.png");
        this.winIcon = GameUtil.loadImage("/common/bwin.png");
        this.lostIcon = GameUtil.loadImage("/common/blost.png");
        this.okIcon = GameUtil.loadImage("/common/ok.png");
        this.commonSprites = ByteTable.load("/common/", (short) 10);
        this.markerSprite = Sprite
                .loadWithFlag(1207, true);
        this.highlightSprite = Sprite.loadWithFlag(1303,
                true);
        this.moveSprite = Sprite.loadWithFlag(1225,
                true);
        this.scrollX = 0;
        this.scrollY = 0;
        this.screenWidth = MainCanvas.screenWidth;
        this.screenHeight = MainCanvas.screenHeight;

        // Row counts for the two sides: leftColumns drives the non-reversed layout, rightColumns
        // the reversed one.
        int frontCount = this.battlefield.leftColumns;
        int backCount = this.battlefield.rightColumns;
        // Top and bottom bands are at least 40 and 30 pixels and grow to the painter's icon
        // heights, so the battle area never overlaps them.
        int leftHalf = 40;
        int rightHalf = 30;
        if (UiPainter.iconHeightA > leftHalf) {
            leftHalf = UiPainter.iconHeightA;
        }
        if (UiPainter.iconHeightB > rightHalf) {
            rightHalf = UiPainter.iconHeightB;
        }

        int gwidth = this.screenWidth;
        int top = leftHalf + 0;
        // For a 320-pixel screen with the default bands, areaHeight is 320 - 40 - 30 = 250.
        int areaHeight = this.screenHeight - leftHalf - rightHalf;
        // computeSlotCount's result is passed as the bottomPad offset; with areaHeight 250 and 5
        // rows it is (250 - 200) / 5 = 10.
        layoutSlots(0, top, gwidth,
                areaHeight,
                computeSlotCount(areaHeight, frontCount), frontCount, false);
        layoutSlots(0, top, gwidth,
                areaHeight,
                computeSlotCount(areaHeight, backCount), backCount, true);
        // Walks every slot; only slots holding a unit are bound to arrays and sprites.
        for (int slot = 0; slot < 34; slot++) {
            Hero unit = getUnitAt(slot);
            if (unit != null) {
                // Each unit gets fresh effect and tag lists, and rank2 stores its slot so
                // resetUnits, paintUnit and the partner lookup can find its position later.
                unit.refs = new Vector();
                unit.tags = new Vector();
                unit.rank2 = (byte) slot;

                Hero[] sideArray = null;
                int slotIndex = 0;
                // The role picks the side array and the formula turns the slot into a row; a
                // role-4 slot such as 23 lands at (23 - 20 - 1) / 2 = 1.
                switch (BattleController.slotRole(slot)) {
                case 1:
                    sideArray = this.leftFrontSlots;
                    slotIndex = slot / 2;
                    break;
                case 2:
                    sideArray = this.rightFrontSlots;
                    slotIndex = (slot - 1) / 2;
                    break;
                case 3:
                    sideArray = this.leftBackSlots;
                    slotIndex = (slot - 20) / 2;
                    break;
                case 4:
                    sideArray = this.rightBackSlots;
                    slotIndex = (slot - 20 - 1) / 2;
                    break;
                default:
                    break;
                }
                // Rows outside the array length are dropped, so such a unit is still animated but
                // never drawn by paintUnitSlots.
                if (sideArray != null && slotIndex >= 0
                        && slotIndex < sideArray.length) {
                    sideArray[slotIndex] = unit;
                }

                if (unit != null) {
                    // Type 2 units with a normal id build their own graphic; extended ids load
                    // from a bundle when a cache entry exists, else fall back to sprite 1232, as
                    // other types do when createGraphic returns null.
                    if (unit.getType() == 2) {
                        int petId = unit.getCode();
                        if (!ResourceCache.isExtendedId(petId)) {
                            unit.portrait = unit.createGraphic(true);
                        } else {
                            ResourceCache petInfo = ResourceCache.getEntry(petId);
                            if (petInfo != null) {
                                unit.portrait = Sprite.loadFromBundle(petId,
                                        true);
                            } else {
                                unit.portrait = Sprite.loadWithFlag(
                                        1232, false);
                            }
                        }
                    } else if ((unit.portrait = unit.createGraphic(true)) == null) {
                        unit.portrait = Sprite.loadWithFlag(
                                1232, false);
                    }
                }

                // Every Hero that is not a Unit has its moves clamped before play starts.
                if (!(unit instanceof Unit)) {
                    unit.clampMoves();
                }
                // Captures the local player's starting stats for sendSnapshot.
                if (unit == GameActions.player) {
                    this.selectedX = unit.attack;
                    this.selectedY = unit.defense;
                }

                // moveSpeed and attackSpeed are reset from attack and defense, the same reset
                // resetUnits repeats each round.
                unit.moveSpeed = unit.attack;
                unit.attackSpeed = unit.defense;
                // Each unit gets its own copy of the marker sprite, so locking or moving one does
                // not affect the others.
                unit.sprite = Sprite.copyWithOverlay(this.markerSprite, true);
                unit.sprite.selectAnimationFrame(2, -1);
                // Left-side units lock their portrait and right-side units lock their marker
                // sprite.
                if (BattleController.isLeftSide(slot)) {
                    if (unit.portrait != null) {
                        unit.portrait.setLocked(true);
                    }
                } else {
                    unit.sprite.setLocked(true);
                }
                // Portrait and marker both start on the slot coordinates; update later re-aligns
                // the marker to the portrait.
                if (unit.portrait != null) {
                    unit.portrait.setOffset(getSlotCoord(slot, 0),
                            getSlotCoord(slot, 0x1));
                }
                unit.sprite.setOffset(getSlotCoord(slot, 0),
                        getSlotCoord(slot, 0x1));
                // Units with flag 1 or dead stop looping; paintUnit then also draws the marker
                // sprite for dead units.
                if (unit.hasFlag(1) || unit.isDead()) {
                    if (unit.portrait != null) {
                        unit.portrait.setLooping(false);
                    }
                }
            }
        }
        // Watching must be decided before the partner check and the arena tip, both of which read
        // the flags it sets.
        this.checkWatchingStart();
        this.setFlag(FLAG_PARTNER, false);
        Hero leader = GameActions.player;
        if (null != leader) {
            Hero partner;
            // A partner exists when the player's slot holds a unit with the player's id and the
            // neighbour slot, one up on the left side or one down on the right, holds a type-4
            // unit.
            byte partnerSlot = leader.rank2;
            if (null != (partner = this.getUnitAt(partnerSlot))) {
                if (partner.getId() == leader.getId()) {
                    byte partnerSlot2 = 0;
                    if (BattleController.isLeftSide(partnerSlot)) {
                        partnerSlot2 = (byte) (partnerSlot + 1);
                    } else {
                        partnerSlot2 = (byte) (partnerSlot - 1);
                    }
                    if (null != (partner = this.getUnitAt(partnerSlot2))
                            && partner.getType() == 4) {
                        this.setFlag(FLAG_PARTNER, true);
                        if (null != this.actionPanel) {
                            this.actionPanel.partnerUnit = partner;
                            this.actionPanel.refreshButtons();
                        }
                    }
                }
            }
        }
        // The arena start tip is only for participants, not for watchers.
        if (null != MainCanvas.arenaManager && !this.hasFlag(FLAG_WATCHING)) {
            ChatLog.addTip("竞技比赛开始，请专注战斗。");
        }
    }

    /**
     * Hides commands first, so the panel shows them again only when watching is detected; mode 0
     * and a missing player return early and are never watching.
     */
    private final void checkWatchingStart() {
        if (null != this.actionPanel) {
            this.actionPanel.setCommandsVisible(false);
        }
        if (this.battlefield.getMode() == 0) {
            return;
        }
        Hero leader = GameActions.player;
        if (null == leader) {
            return;
        }
        // Participation means some type-3 unit carries the player's id; the first match ends the
        // check.
        for (int i = 0; i < 34; i++) {
            Hero unit = this.getUnitAt(i);
            if (null != unit && unit.getType() == 3
                    && unit.getId() == leader.getId()) {
                return;
            }
        }
        // the local player has no unit in this battle, so it is only watched
        this.setFlag(FLAG_WATCHING, true);
        ChatLog
                .addTip(ColorText.wrapColor("你进入了观看战斗", 65280));
        if (null != this.actionPanel) {
            this.actionPanel.setCommandsVisible(true);
        }
    }

    /**
     * Returns extra pixels per row left after reserving 40 per row; 0 when rows is 0, 10 or more,
     * or the height is too small, and at most 12. Height 600 with 2 rows gives (600 - 80) / 2 =
     * 260, clamped to 12.
     */
    private static int computeSlotCount(int height, int rows) {
        int count = 0;
        if (rows != 0 && rows < 10) {
            int threshold = rows * 40;
            if (height > threshold) {
                count = (height - threshold) / rows;
                if (count < 0) {
                    count = 0;
                }
                if (count >= 12) {
                    count = 12;
                }
            }
        }
        return count;
    }

    /**
     * Slots outside 0 to 33 read as 0 instead of failing; axis must be 0 or 1.
     */
    public final short getSlotCoord(int index, int axis) {
        if (index < 0 || index >= 34) {
            return 0;
        }
        return this.slotCoords[axis][index];
    }

    private void setSlotCoord(int index, int axis, int value) {
        if (index < 0 || index >= 34) {
            return;
        }
        this.slotCoords[axis][index] = (short) value;
    }

    /**
     * Out-of-range indexes read as 0.
     */
    public final int getSlotValue(int index) {
        if (index < 0 || index >= this.slotValues.length) {
            return 0;
        }
        return this.slotValues[index];
    }

    /**
     * Places count rows of two slots each, starting at slot 0 from the left edge or at slot 20
     * mirrored from the right edge. For width 240: innerWidth 120, slotWidth (120 - 60) / 10 = 6,
     * splitWidth 60 - 6 = 54, gap 54 * 3 / 10 = 16.
     */
    private final void layoutSlots(int x, int y, int width, int height,
                                   int bottomPad, int count, boolean reverse) {
        int innerWidth;
        int slotWidth;
        int splitWidth;
        int gap;
        innerWidth = width / 2;

        // With height 250, bottomPad 10 and 5 rows each row is 48 pixels tall.
        int slotHeight = (height - bottomPad) / count;
        slotWidth = (innerWidth - 60) / 10;
        // A minimum of 5 keeps the slot width usable on narrow screens.
        if (slotWidth < 5) {
            slotWidth = 5;
        }

        splitWidth = (innerWidth - 60) - slotWidth;
        if (splitWidth <= 0) {
            splitWidth = 0;
        }
        gap = (splitWidth * 3) / 10;

        if (reverse) {
            this.slotValues[1] = (short) slotHeight;
            this.slotValues[3] = (short) gap;
        } else {
            this.slotValues[0] = (short) slotHeight;
            this.slotValues[2] = (short) gap;
        }

        int baseX = x + slotWidth;
        int baseY = y;
        int startSlot = 0;
        if (reverse) {
            baseX = x + width - slotWidth;
            startSlot = 20;
        }

        // Two slots per row: 10 non-reversed rows cover 0 to 19, 7 reversed rows cover 20 to 33.
        int endSlot = startSlot + (count << 1);
        for (int slot = startSlot; slot < endSlot; slot++) {
            int role = BattleController.slotRole(slot);
            // Both slots of a pair share a row; rows count from 1, so the first row sits one row
            // height below y.
            int cellIndex = ((slot - startSlot) / 2) + 1;
            int targetX = baseX;
            int targetY = baseY + (slotHeight * cellIndex);
            // Role 2 and 3 slots sit bottomPad lower than their row partner.
            if (role == 2 || role == 3) {
                targetY += bottomPad;
            }

            // In the width-240 example a left role-2 slot goes to 6 + 15 + 16 + 30 = 67, its
            // role-1 partner stays at 21.
            if (reverse) {
                targetX -= 15;
                if (role == 3) {
                    targetX -= gap + 30;
                }
            } else {
                targetX += 15;
                if (role == 2) {
                    targetX += gap + 30;
                }
            }

            // stagger every second row when the side is crowded
            if (count >= 10 && (cellIndex & 1) == 0) {
                // With gap 16 the stagger shifts by 32 / 3 = 10 pixels, toward the centre on each
                // side.
                if (reverse) {
                    targetX -= (gap << 1) / 3;
                } else {
                    targetX += (gap << 1) / 3;
                }
            }
            setSlotCoord(slot, 0, targetX);
            setSlotCoord(slot, 1, targetY);
        }

    }

    /**
     * Per-unit effects queue on refs and update runs only the first, so effects on one unit play
     * one after another; a null effect or empty slot is ignored.
     */
    private void addEffectToUnit(int slot, Controller layout) {
        if (layout == null) {
            return;
        }

        Hero unit = getUnitAt(slot);
        if (unit == null) {
            return;
        }
        unit.refs.addElement(layout);
    }

    /**
     * Screen-level effects run side by side, all updated every frame.
     */
    public final void addEffect(Controller layout) {
        if (layout == null) {
            return;
        }
        this.pendingEffects.addElement(layout);
    }

    /**
     * Only mode 0 sends this; it writes start and current stats, seed, class id or -1, the partner
     * flag, a page count and then the pages.
     */
    private void sendSnapshot() {
        if (this.battlefield.getMode() != 0) {
            return;
        }
        // Hireling stats are copied to their paired items first so the snapshot sees matching
        // values.
        this.syncSelectedUnit();
        PacketBuffer req = new PacketBuffer(12502);
        req.writeInt(this.selectedX);
        req.writeInt(this.selectedY);
        req.writeInt(GameActions.player.attack);
        req.writeInt(GameActions.player.defense);
        req.writeShort((short) this.battlefield.seed);
        CharacterProfile ctx = this.battlefield.getContext();
        int classId = -1;
        if (ctx != null) {
            classId = ctx.classId;
        }
        req.writeShort((short) classId);
        boolean dual = this.hasFlag(FLAG_PARTNER);
        req.writeBoolean(dual);
        Vector pages = this.actionPanel.pages;
        int count = pages.size();
        // With a partner pages go in pairs, so 4 pages are counted as 2 and written as two pairs.
        if (dual) {
            count /= 2;
        }
        req.writeByte((byte) count);

        int i = 0;
        while (i < pages.size()) {
            req.writeBytes((byte[]) pages.elementAt(i++));
            if (dual) {
                byte[] second = null;
                if (i < pages.size()) {
                    second = (byte[]) pages.elementAt(i++);
                }
                req.writeBytes(second);
            }
        }
        PacketBuilder.sendRequest(req);
    }

    /**
     * While an outcome exists it only hides commands; otherwise it sends a blocking status query
     * and ignores its result.
     */
    public final void pollNetwork() {
        if (this.battlefield.hasOutcome()) {
            if (this.actionPanel != null) {
                this.actionPanel.setCommandsVisible(false);
            }
            return;
        }
        PacketBuffer query = PacketBuilder.buildGetStatus();
        if (!PacketBuilder.sendBlocking(query)) {
            return;
        }
    }

    /**
     * Starts the timer and hands off at once, without waiting for update to count down.
     */
    public final void endBattle() {
        this.turnTimer = 23;
        this.handleNextAction();
    }

    /**
     * Copies each Hireling's attack and defense onto its paired item, if any.
     */
    public final void syncSelectedUnit() {
        for (int i = 0; i < 34; i++) {
            Hero unit = this.getUnitAt(i);
            if (unit != null && unit instanceof Hireling) {
                Hireling equipment = (Hireling) unit;
                if (equipment.pairedItem != null) {
                    equipment.pairedItem.attack = equipment.attack;
                    equipment.pairedItem.defense = equipment.defense;
                }
            }
        }
    }

    /**
     * Returns every unit to its slot with empty effect and tag lists between rounds, then clears
     * both screen queues, marks ready and syncs the stats panel with mode 2.
     */
    public final void resetUnits() {
        this.visibleUnits.removeAllElements();
        Hero[] units = this.battlefield.units;
        for (int i = 0; i < 34; i++) {
            Hero unit = units[i];
            if (unit != null) {
                unit.moveSpeed = unit.attack;
                unit.attackSpeed = unit.defense;
                unit.tags.removeAllElements();
                unit.refs.removeAllElements();
                unit.layout = null;
                Sprite portrait = unit.portrait;
                if (portrait != null) {
                    portrait.setSolid(false);
                    // Frame 4 is the idle pose shared by every reset portrait.
                    portrait.selectAnimationFrame(4, -1);
                    portrait.setOffset(this.getSlotCoord(unit.rank2, 0),
                            this.getSlotCoord(unit.rank2, 0x1));
                    portrait.setLooping(true);
                    if (unit.hasFlag(1)
                            || unit.isDead()) {
                        portrait.setLooping(false);
                    }
                    // The marker restarts at the portrait's position so the two stay together.
                    if (unit.sprite != null) {
                        unit.sprite.setPlaying(true);
                        unit.sprite.setOffset(portrait.offsetX,
                                portrait.offsetY);
                    }
                }
            }
        }
        this.pendingEffects.removeAllElements();
        this.replayQueue.removeAllElements();
        System.gc();
        this.setFlag(FLAG_READY, true);
        this.sendSync((byte) 2);
    }

    /**
     * A watcher that is not yet ready is reset first; new event batches replace the replay queue
     * only when the panel returned some.
     */
    public final void prepareBattle() {
        if (this.hasFlag(FLAG_WATCHING) && !this.hasFlag(FLAG_READY)) {
            this.resetUnits();
        }

        Vector blobs = this.actionPanel.collectEvents();
        if (blobs != null && blobs.size() > 0) {
            this.replayQueue = blobs;
        }

        this.battlefield.actions.removeAllElements();
    }

    /**
     * The first non-null mode object on MainCanvas, checked in this fixed order, picks the next
     * state; flag values passed depend on watching and on isLocalTurn.
     */
    private final void handleNextAction() {
        if (MainCanvas.warBattle != null) {
            GameActions.requestState(51);
        } else if (MainCanvas.teamDungeon != null) {
            MainCanvas.teamDungeon
                    .setFlag(!this.isLocalTurn(), 8);
            MainCanvas.teamDungeon.setFlag(true, 4);
            GameActions.requestState(53);
        } else if (MainCanvas.siegeBattle != null) {
            MainCanvas.siegeBattle
                    .setFlag(!this.isLocalTurn(), 8);
            MainCanvas.siegeBattle.setFlag(true, 4);
            GameActions.requestState(62);
        } else if (MainCanvas.arenaManager != null) {
            if (this.hasFlag(FLAG_WATCHING)) {
                MainCanvas.arenaManager.setFlagValue(true, 2);
            } else if (!this.isLocalTurn()) {
                MainCanvas.arenaManager.setFlagValue(true, 1);
            } else {
                MainCanvas.arenaManager.setFlagValue(true, 4);
            }
            GameActions.requestState(55);
        } else if (MainCanvas.challengeState != null) {
            GameActions.requestState(69);
            MainCanvas.challengeState.hasMessage = true;
            ChallengeState.refresh(true);
        } else if (MainCanvas.towerChallenge != null) {
            if (!this.hasFlag(FLAG_WATCHING)) {
                if (!this.isLocalTurn()) {
                    MainCanvas.towerChallenge
                            .setFlag(true, 1);
                } else {
                    MainCanvas.towerChallenge.setFlag(true, 2);
                }
            }
            GameActions.requestState(59);
        } else if (this.battlefield.getMode() != 0
                && MainCanvas.getActiveUnit() == null) {
            GameActions.requestState(13);
        } else {
            // Default case: the next state 20 is not shown for at least 1200 ms from now.
            long shownAt = System.currentTimeMillis() + 1200L;
            if (GameActions.elapsedTime < shownAt) {
                GameActions.elapsedTime = shownAt;
            }
            GameActions.requestState(20);
        }
    }

    /**
     * Reads delayTicks as the round counter, -1 without a battlefield.
     */
    private int getRound() {
        if (this.battlefield == null) {
            return -1;
        }
        return this.battlefield.delayTicks;
    }

    /**
     * Both ready flags start set; every running animation, effect or new batch below clears them,
     * and only a fully idle frame reaches the timer, input and request logic.
     */
    public final void update(int time) {
        this.setFlag(FLAG_READY, true);
        this.setFlag(FLAG_READY_B, true);
        this.visibleUnits.removeAllElements();
        Hero[] units = this.battlefield.units;
        for (int i = 0; i < 34; i++) {
            Hero unit = units[i];
            if (unit != null) {
                Sprite portrait = unit.portrait;
                if (portrait != null) {
                    portrait.updateAnimation();
                    // Expired layouts are dropped before drawing.
                    if (unit.layout != null && unit.layout.isExpired()) {
                        unit.layout = null;
                    }
                    // Only the head of refs runs; it is removed once finished, which lets the next
                    // queued effect start on a later frame.
                    if (unit.refs.size() > 0) {
                        Controller layout = (Controller) unit.refs
                                .elementAt(0);
                        if (layout == null) {
                            unit.refs.removeElement(layout);
                        } else {
                            this.setFlag(FLAG_READY, false);
                            this.setFlag(FLAG_READY_B, false);
                            layout.update();
                            if (layout.isFinished()) {
                                unit.refs.removeElement(layout);
                            }
                        }
                    }

                    // Solid portraits are painted later in y order instead of from the slot
                    // arrays.
                    if (portrait.isSolid()) {
                        this.visibleUnits.addElement(unit);
                    }
                    // Tags are walked backwards so removing one does not skip the next; a finished
                    // tag that is the unit's own marker is restarted at the portrait position.
                    for (int j = unit.tags.size() - 1; j >= 0; j--) {
                        Sprite tag = (Sprite) unit.tags.elementAt(j);
                        if (tag != null) {
                            this.setFlag(FLAG_READY, false);
                            tag.updateAnimation();
                            if (!tag.isPlaying()) {
                                unit.tags.removeElement(tag);
                                if (tag == unit.sprite) {
                                    tag.setPlaying(true);
                                    tag.setOffset(portrait.offsetX,
                                            portrait.offsetY);
                                }
                            }
                        }
                    }
                }
            }
        }
        for (int i = this.pendingEffects.size() - 1; i >= 0; i--) {
            Controller layout = (Controller) this.pendingEffects
                    .elementAt(i);
            if (layout != null) {
                // Type-5 effects also hold back the replay queue, so the next batch waits until
                // they finish.
                if (layout.type == 5) {
                    this.setFlag(FLAG_READY_B, false);
                }
                this.setFlag(FLAG_READY, false);
                layout.update();
                if (layout.isFinished()) {
                    this.pendingEffects.removeElement(layout);
                }
            }
        }
        // At most one batch is taken per frame and only when no unit ref or type-5 effect ran this
        // frame.
        if (this.replayQueue != null && this.replayQueue.size() > 0
                && this.hasFlag(FLAG_READY_B)) {
            Vector actions = (Vector) this.replayQueue.elementAt(0);
            this.replayQueue.removeElementAt(0);
            if (actions.size() > 0) {
                // Type-31 effects in one batch are staggered 8 apart: the first gets delay 0, the
                // second 8, the third 16.
                int eventDelay = 0;
                // One visited array is shared by every type-33 action in the batch.
                byte[] visited = new byte[34];
                BattleScreen screen = this;
                for (int i = 0; i < actions.size(); i++) {
                    ScriptAction action = (ScriptAction) actions.elementAt(i);
                    if (action != null) {
                        int targetSlot = action.argX;
                        switch (action.type) {
                        // Type 32 wraps the action in a type-2 Controller queued on the target
                        // unit.
                        case 32:
                            {
                                Controller layout = null;
                                if (null != screen && null != action) {
                                    layout = new Controller(screen, (byte) 2);
                                    layout.spec = action;
                                }
                                screen.addEffectToUnit(targetSlot, layout);
                            }
                            break;
                        case 31:
                            {
                                Controller layout = Controller
                                        .createFromSpec(screen, action);
                                screen.addEffectToUnit(targetSlot, layout);
                                layout.delay = eventDelay;
                                eventDelay += 8;
                                break;
                            }
                        case 33:
                            {
                                Vector layouts = new Vector();
                                Controller.buildSteps(screen, action, visited,
                                        layouts);
                                for (int l = 0; l < layouts.size(); l++) {
                                    screen
                                            .addEffect((Controller) layouts
                                                    .elementAt(l));
                                }
                                break;
                            }
                        default:
                            break;
                        }
                    }
                }
                // A non-empty batch ends readiness for this frame, so only the soft-key handler
                // runs below.
                screen.setFlag(FLAG_READY, false);
            }
        }
        // While anything still plays, input goes only to onSoftKey.
        if (!this.hasFlag(FLAG_READY)) {
            this.actionPanel.onSoftKey(time);
            return;
        }
        // The 0x2000 wait: request 81 pending blocks, a passed deadline hands off, and with no
        // queued player actions a SetFlag2 is sent and timeoutAt set to now, so the next idle
        // frame passes the deadline and hands off.
        if (this.hasFlag(0x2000)) {
            if (GameActions.hasPending(81)) {
                return;
            }
            if (System.currentTimeMillis() >= this.timeoutAt) {
                this.handleNextAction();
                return;
            }
            if (GameActions.player == null
                    || !GameActions.player.hasQueuedActions()) {
                PacketBuffer req = PacketBuilder.buildSetFlag2(this.getRound());
                PacketBuilder.sendBlocking(req);
                this.timeoutAt = System.currentTimeMillis();
            } else if (PacketBuilder.dialog != null) {
                PacketBuilder.heartbeat();
            }
            return;
        }
        // From 23 the timer falls to 1 over 22 idle frames; at 1 it either hands off or starts the
        // 10 s wait, staying at 1.
        if (this.turnTimer > 0) {
            if (this.turnTimer > 1) {
                this.turnTimer--;
                return;
            }
            if (GameActions.hasPending(81)) {
                return;
            }
            // Round 0 or less, isLocalTurn false or watching hand off at once; otherwise the wait
            // flag and a 10 000 ms deadline are set.
            if (this.getRound() <= 0 || !this.isLocalTurn()
                    || this.hasFlag(FLAG_WATCHING)) {
                this.handleNextAction();
            } else {
                this.setFlag(0x2000, true);
                this.timeoutAt = System.currentTimeMillis() + 10000L;
            }
            return;
        }
        // After acting, watchers go to onAction and players to onDirectKey.
        if (this.battlefield.getActed()) {
            if (this.hasFlag(FLAG_WATCHING)) {
                this.actionPanel.onAction(time);
            } else {
                this.actionPanel.onDirectKey(time);
            }
        } else {
            // In a non-zero mode an outcome without a sent turn only marks the battlefield acted;
            // otherwise it clears the screen stack, starts the timer and sends the snapshot.
            if (this.battlefield.hasOutcome()) {
                if (this.battlefield.getMode() != 0
                        && !this.hasFlag(FLAG_TURN_SENT)) {
                    this.battlefield.setActed(true);
                    return;
                }
                ScreenBuilder.clearStack();
                this.turnTimer = 23;
                this.sendSnapshot();
                return;
            }
            if (this.hasFlag(FLAG_WATCHING)) {
                this.actionPanel.onAction(time);
            } else {
                this.actionPanel.handleInput(time);
            }
        }
        // Mode 0 only keeps the link alive; the request logic below is for networked modes.
        if (this.battlefield.getMode() == 0) {
            PacketBuilder.heartbeat();
            return;
        }
        // A request goes out only when none is pending, state is not 70 and no dialog is busy, and
        // then either when 5 s have passed or when the panel is ready.
        if (!this.hasFlag(FLAG_REQUEST_PENDING)
                && MainCanvas.currentState != 70) {
            if (PacketBuilder.dialog == null || !PacketBuilder.dialog.isBusy()) {
                boolean ready = this.actionPanel.isReady();
                if (System.currentTimeMillis() >= this.nextActionAt
                        || ready) {
                    byte turnId = this.battlefield.turnCount;
                    // A ready panel first sends its two pages, then they are cleared so they are
                    // not resent.
                    if (ready) {
                        PacketBuffer pkt = PacketBuilder.buildBlobSend(turnId,
                                this.actionPanel.getPage(0), this.actionPanel
                                        .getPage(1));
                        PacketBuilder.sendPacket(pkt);
                        this.actionPanel.pages.removeAllElements();
                    }
                    PacketBuffer req = PacketBuilder.buildSelectType(turnId);
                    PacketBuilder.sendRequest(req);
                    this.setFlag(FLAG_TURN_SENT, true);
                    this.setFlag(FLAG_REQUEST_PENDING, true);
                    this.nextActionAt = System.currentTimeMillis() + 5000L;
                }
            }
        }
    }

    /**
     * Draw order sets layering: background and bands, gear frame, target markers, slot units,
     * solid units, panels, effects, then text.
     */
    public final void paint(Graphics g) {
        UiPainter.clearScreen(g);
        if (this.renderer != null) {
            // The background buffer is painted once; flag 0x4 remembers it.
            if (!this.hasFlag(0x4)) {
                this.renderer.paintBuffer();
                this.renderer.setFlag((byte) 0x2, true);
                this.setFlag(0x4, true);
            }
            if (this.renderer.buffer != null) {
                // Anchor 20 is TOP|LEFT, placing the buffer just below the top band.
                g.drawImage(this.renderer.buffer, 0, UiPainter.iconHeightA, 20);
            }
            GameUtil.drawAnchored(g, UiPainter.vertIconA, 0, 0, 0);
            GameUtil.drawAnchored(g, UiPainter.vertIconB, 0, MainCanvas.screenHeight,
                    36);
        }
        Hero leader = GameActions.player;
        if (null != leader) {
            if (!this.hasFlag(FLAG_WATCHING) && null != leader.gearA) {
                // Sequence ids above 6 use sheet313 at id - 7, others sheet312 at id - 1; id 8
                // gives frame 1 of sheet313, id 3 frame 2 of sheet312.
                int frame = leader.gearA.sequenceId;
                if (frame > 6) {
                    if (null != UiPainter.sheet313) {
                        UiPainter.sheet313.paint(g, leader.gearA.sequenceId - 1 - 6, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, false, 0, 3);
                    }
                } else if (null != UiPainter.sheet312) {
                    UiPainter.sheet312.paint(g, leader.gearA.sequenceId - 1, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, false, 0, 3);
                }
            }
        }

        if (this.actionPanel != null) {
            BattleController2 panel = this.actionPanel;
            byte[] markedSlots;
            // Each selector target gets the overlay 3 pixels above its slot coordinates, read from
            // the panel's battleState.
            if (panel.actionSelector != null
                    && (markedSlots = panel.actionSelector.getTargets()) != null
                    && panel.overlay != null) {
                for (int i = 0; i < markedSlots.length; i++) {
                    byte slot = markedSlots[i];
                    short markX = panel.battleState.getSlotCoord(slot, 0);
                    short markY = panel.battleState.getSlotCoord(slot, 1);
                    panel.overlay.paint(g, markX, markY - 3);
                }
            }
        }

        // order the visible units by their vertical position
        Vector sorted = new Vector(this.visibleUnits.size());
        for (int i = 0; i < this.visibleUnits.size(); i++) {
            Hero unit = (Hero) this.visibleUnits.elementAt(i);
            int j;
            // Insertion sort on portrait y: a unit goes before the first one strictly lower, so
            // equal y keep arrival order; y values 50, 30, 50 come out 30, 50, 50.
            for (j = 0; j < sorted.size(); j++) {
                Hero other = (Hero) sorted.elementAt(j);
                if (unit.portrait.offsetY < other.portrait.offsetY) {
                    sorted.insertElementAt(unit, j);
                    break;
                }
            }
            if (j == sorted.size()) {
                sorted.addElement(unit);
            }
        }
        this.visibleUnits = sorted;
        // Non-solid units come from the slot arrays in this order; solid units follow so they
        // appear on top, lower ones last.
        this.paintUnitSlots(g, this.leftFrontSlots);
        this.paintUnitSlots(g, this.rightFrontSlots);
        this.paintUnitSlots(g, this.rightBackSlots);
        this.paintUnitSlots(g, this.leftBackSlots);
        for (int i = 0; i < this.visibleUnits.size(); i++) {
            Hero unit = (Hero) this.visibleUnits.elementAt(i);
            this.paintUnit(g, unit);
        }
        if (this.actionPanel != null) {
            if (this.actionPanel.mainPanel != null) {
                this.actionPanel.mainPanel.paint(g);
            }
            this.actionPanel.paint(g);
        }
        // Screen effects draw over the panels.
        for (int i = 0; i < this.pendingEffects.size(); i++) {
            Controller layout = (Controller) this.pendingEffects.elementAt(i);
            if (layout != null) {
                layout.paint(g);
            }
        }
        // The round label reads turnCount over 30 in the top right corner.
        byte round = this.battlefield.turnCount;
        String label = round + "/" + 30;
        String text = GameUtil.fillPlaceholder("回合%U", label);
        g.setColor(16709814);
        g.drawString(text, MainCanvas.screenWidth - 1, 0, 24);
        boolean showRound = true;
        if (MainCanvas.currentState == 70) {
            showRound = false;
        }
        // The countdown shows only when flag 0x2 and FLAG_READY are set and state is not 70.
        if (showRound && this.hasFlag(0x2) && this.hasFlag(FLAG_READY)
                && this.battlefield != null) {
            GameUtil.drawCountdown(g, this.battlefield.deadline,
                    MainCanvas.centerX, 0, 17);
        }
        // Status line: watching with no outcome, acted, or the 0x2000 wait with seconds since
        // timeoutAt; the wait branch returns and skips the outcome.
        if (this.hasFlag(FLAG_WATCHING)) {
            if (!this.battlefield.hasOutcome()) {
                UiPainter.drawOutlinedText(g, 0, 16777215,
                        "观战中...", MainCanvas.centerX, MainCanvas.screenHeight - 10, 17);
            }
        } else if (this.battlefield.getActed()) {
            UiPainter.drawOutlinedText(g, 0, 16777215,
                    "等待中...", MainCanvas.centerX, MainCanvas.screenHeight - 10, 17);
        } else if (this.hasFlag(0x2000)) {
            text = "等待下一场战斗...";
            long now = System.currentTimeMillis();
            int seconds = (int) ((now - this.timeoutAt) / 1000L);
            UiPainter.drawOutlinedText(g, 0, 16777215, text + "("
                    + seconds + ")", MainCanvas.centerX, MainCanvas.screenHeight - 10, 17);
            return;
        }
        // Side 1 wins on outcome 1 and the other side on outcome 2; watchers see a side label
        // instead of the icon.
        if (this.turnTimer >= 0) {
            byte outcome = this.battlefield.outcome;
            int slot = BattleController.sideOf(GameActions.player.rank2);
            boolean myWin;
            if (slot == 1) {
                myWin = outcome == 1;
            } else {
                myWin = outcome == 2;
            }
            Image icon;
            if (myWin) {
                icon = this.winIcon;
            } else {
                icon = this.lostIcon;
            }
            if (icon != null) {
                int y = MainCanvas.screenHeight - 20;
                if (this.hasFlag(FLAG_WATCHING)) {
                    String msg = null;
                    if (outcome == 1) {
                        msg = "左方胜利";
                    } else if (outcome == 2) {
                        msg = "右方胜利";
                    }
                    if (msg != null) {
                        UiPainter.drawOutlinedText(g, 0, 16777215,
                                msg, MainCanvas.centerX, y, 33);
                    }
                } else {
                    g.drawImage(icon, MainCanvas.centerX, y, 3);
                }
                // The reason line sits half an icon below the icon's centre; outcomes 3, 8 and 10
                // each add one.
                y += icon.getHeight() / 2;
                if (outcome == 3) {
                    UiPainter.drawOutlinedText(g, 0,
                            16777215, "超过最大回合数",
                            MainCanvas.centerX, y, 17);
                } else if (outcome == 8) {
                    UiPainter.drawOutlinedText(g, 0,
                            16777215, "国战战斗时间到",
                            MainCanvas.centerX, y, 17);
                } else if (outcome == 10) {
                    UiPainter.drawOutlinedText(g, 0,
                            16777215, "竞技战斗时间到",
                            MainCanvas.centerX, y, 17);
                }
            }
        }
    }

    /**
     * Draws only non-solid units, leaving solid ones to the sorted pass.
     */
    private final void paintUnitSlots(Graphics g, Hero[] units) {
        for (int i = 0; i < units.length; i++) {
            Hero unit = units[i];
            if (unit != null && unit.portrait != null
                    && !unit.portrait.isSolid()) {
                this.paintUnit(g, unit);
            }
        }
    }

    /**
     * Draws portrait, the marker for dead non-looping units, tags from last to first, the layout
     * 60 pixels above the head, and the ok icon.
     */
    private final void paintUnit(Graphics g, Hero unit) {
        Sprite portrait = unit.portrait;
        if (portrait == null) {
            return;
        }
        portrait.paint(g, 0, 0);
        if (!portrait.isLooping() && unit.isDead()) {
            unit.sprite.paint(g, 0, 0);
        }
        for (int i = unit.tags.size() - 1; i >= 0; i--) {
            Sprite tag = (Sprite) unit.tags.elementAt(i);
            tag.paint(g, 0, 0);
        }
        if (unit.layout != null) {
            int offset = 0;
            // Types 4 and 7 shift the layout 30 pixels, right on the left side and left on the
            // right side.
            if (unit.getType() == 4
                    || unit.getType() == 7) {
                if (BattleController.isLeftSide(unit.rank2)) {
                    offset = 30;
                } else {
                    offset = -30;
                }
            }
            int layoutX = 0 + portrait.offsetX + offset;
            int layoutY = 0 + portrait.offsetY - 60;
            int align = 1;
            if (BattleController.isLeftSide(unit.rank2)) {
                align |= 2;
            }
            unit.layout.showAtPosition(layoutX, layoutY, align);
        }
        // Bit rank2 of pendingCount marks the unit; slot 3 tests mask 8.
        if (((this.battlefield.pendingCount & (1 << unit.rank2)) != 0) == true) {
            GameUtil.drawAnchored(g, this.okIcon, 0 + portrait.offsetX, 0
                    + portrait.offsetY - 10, 33);
        }
    }

    /**
     * Pushes the mode and the partner flag to the stats panel.
     */
    protected final void sendSync(byte mode) {
        ScreenBuilder.updateStatsPanel(this.actionPanel.mainPanel, mode, this
                .hasFlag(FLAG_PARTNER));
    }

    /**
     * True only when the outcome equals the code of the player's side: 1 for side 1, 2 otherwise;
     * false without a battlefield or player.
     */
    private boolean isLocalTurn() {
        if (this.battlefield == null || GameActions.player == null) {
            return false;
        }
        int slot = BattleController.sideOf(GameActions.player.rank2);
        if (slot == 1) {
            return this.battlefield.outcome == 1;
        }
        return this.battlefield.outcome == 2;
    }
}
