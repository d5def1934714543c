/*
 * Resolves turn-based fights between two sides of a 34-entry unit array and records what happens
 * as a list of ScriptAction objects. A factory seeds the Random, stores the units and the context,
 * sizes each side's occupied columns and decides whether only kind-3 units count as survivors.
 * resolveTurn then runs one round: it gathers pending effect actions, applies per-turn ticks, uses
 * opening skills, runs each unit's queued script or AI choice, updates unit states, advances
 * turnCount and sets outcome. Attacks go through queueSingleAction, applyEffect or
 * applyExtraEffect into findTargets and resolveHit, and the per-hit results become child actions
 * of the attack's action. attackKind, actionCount, dodgeChance and flipped are per-attack state
 * that those callers set before resolveHit and calcStat read it, so the calls must stay in that
 * order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Turn-based battle resolution over a 34-slot grid (slots 0..19 on one side, 20..33 on the other).
 */
public final class BattleController {
    // true when the side holds at least one unit of kind 3; only such units are then counted as alive
    private boolean leftSideActive = false;
    /**
     * Set by the constructor from hasTypeThreeIn over slots 20..33; when true, countUnits only
     * counts kind-3 units on that side.
     */
    private boolean rightSideActive = false;
    /**
     * Highest occupied column on slots 0..19, where slots 2c-2 and 2c-1 form column c.
     * computeColumns keeps it between 5 and 10, and leftSlotCount, isSlotInRange and getSlotIds
     * use it to bound the left side.
     */
    int leftColumns;
    /**
     * Same measure for slots 20..33, with column (slot - 20) / 2 + 1; outside computeColumns only
     * getSlotIds reads it, to bound side-2 area targets.
     */
    int rightColumns;
    /**
     * Only read and written through setActed and getActed in this class.
     */
    private boolean acted = false;
    /**
     * Incremented once at the end of each resolveTurn. It picks the deadline length and the
     * ability index for player heroes (turnCount % count), and it ends the battle with outcome 3
     * once it reaches 30.
     */
    public byte turnCount = 0;
    /**
     * Wall-clock time in milliseconds: System.currentTimeMillis plus the allowance chosen in
     * refreshDeadline.
     */
    public long deadline = 0L;
    /**
     * 0 from createBattle and 2 from createSimple; this class only exposes it through getMode and
     * setMode.
     */
    private int mode = 0;
    byte outcome = 0;  // 0 = undecided, 1 = right side eliminated, 2 = left side eliminated, 3 = turn limit reached, 4 = both sides eliminated
    /**
     * Seeded with seed in the private constructor. nextRandom and randomInRange draw from it, so
     * with the same seed and the same sequence of calls they return the same values.
     */
    Random random = new Random();
    long seed = 0L;
    /**
     * Profile handed to the factory; here it is only returned by getContext.
     */
    private CharacterProfile context;
    public Hero[] units = new Hero[34]; // units by grid slot
    private Hashtable effects = new Hashtable(); // redirect chances keyed by packed (slot, attribute type)
    byte[][] cachedTargets = new byte[34][]; // queued action script per slot
    public Vector actions = new Vector(); // actions recorded this turn
    private int actionCount = 1; // number of strikes in the current attack
    /**
     * Percent chance that a strike which hit becomes a miss. resolveHit sets it per attack from
     * calcStat 21, for basic attacks only, and lowers it by 10 after each strike once any strike
     * has hit.
     */
    private int dodgeChance;
    /**
     * Reset to true at the start of each resolveHit. It is set false when attribute 77 is not
     * positive but 78 is, and it is toggled after each strike when both are positive.
     */
    private boolean flipped = true;
    /**
     * Equip level of the current attack, from getEquipLevel. queueSingleAction and applyEffect set
     * it before findPartner, pickTarget and resolveHit read it, because those take it from here
     * and not as an argument. Kind 6 hits with zero damage, kinds 4 and 5 can be cancelled, and
     * calcStatByType maps the level to the hit and damage formulas.
     */
    private byte attackKind;
    /**
     * Reset to zero at the end of each resolveTurn.
     */
    public int pendingCount;

    public int delayTicks;

    // -- Utility functions --

    public static boolean hasFlag(int flags, int bit) {
        // True when any bit of the mask is set; flags 0x42 with bit 0x40 gives true, and with bit
        // 0x04 it gives false.
        return (flags & bit) != 0;
    }

    // -- Grid layout --

    /**
     * Slots 0..19 form side 1, slots 20..33 form side 2.
     */
    public static int sideOf(int index) {
        // Every int maps to a side: negative values give 1 and anything from 20 up, 40 included,
        // gives 2. Callers check isValidSlot where a slot may be out of range.
        return index < 20 ? 1 : 2;
    }

    public static boolean isLeftSide(int index) {
        return sideOf(index) == 1;
    }

    /**
     * Two slots per column, so the default five columns give ten slots, 0..9; used as the
     * exclusive upper bound of left-side scans.
     */
    public final int leftSlotCount() {
        return leftColumns << 1;
    }

    public final void setActed(boolean b) { this.acted = b; }
    public final boolean getActed() { return acted; }

    /**
     * The first round (turnCount 0) gets 60 seconds and later rounds get 40. resolveTurn calls
     * this after incrementing turnCount, so the deadline set after round one is already the
     * 40-second one.
     */
    private void refreshDeadline() {
        if (turnCount == 0) {
            deadline = System.currentTimeMillis() + 60000L;
        } else {
            deadline = System.currentTimeMillis() + 40000L;
        }
    }

    public final boolean hasOutcome() { return outcome != 0; }
    public final void setOutcome(byte v) { this.outcome = v; }
    public final CharacterProfile getContext() { return context; }

    public BattleController() { }

    /**
     * Units must be stored before computeColumns and hasTypeThreeIn run, since both read slots
     * through unitAt. With a null array both find nothing, so the columns stay at 5 and both sides
     * count every kind.
     */
    private BattleController(long seed, Hero[] heroes, int battleMode, CharacterProfile ctx) {
        this.mode = battleMode;
        this.seed = seed;
        // Replaces the seed of the Random made at field initialisation, so from here on the rolls
        // depend on this seed.
        this.random.setSeed(this.seed);
        this.units = heroes;
        this.context = ctx;
        this.computeColumns();
        this.leftSideActive = this.hasTypeThreeIn(0, 20);
        this.rightSideActive = this.hasTypeThreeIn(20, 34);
        this.turnCount = 0;
        // turnCount is 0 here, so the opening deadline gets the 60-second allowance.
        this.refreshDeadline();
        rollInitiative(heroes);
    }

    /**
     * Initialises each unit's trainingPoints from attribute 250.
     */
    private static void rollInitiative(Hero[] heroes) {
        // Copies attribute 250 into trainingPoints for each non-null unit. While it is positive,
        // resolveHit zeroes the damage that unit takes, and partner cover and redirects may be
        // skipped for it.
        if (heroes == null || heroes.length <= 0) return;
        for (int i = 0; i < heroes.length; i++) {
            Hero h = heroes[i];
            if (h != null) {
                int tp = h.getAttribute(0xFA);
                h.trainingPoints = tp;
            }
        }
    }

    /**
     * Mode 0 battle. The array is stored as passed, so the controller and the caller share the
     * same slots and Hero objects.
     */
    public static BattleController createBattle(long seed, Hero[] heroes, CharacterProfile ctx) {
        BattleController fc = new BattleController(seed, heroes, 0, ctx);
        return fc;
    }

    public static BattleController createSimple(long seed, Hero[] heroes, CharacterProfile ctx) {
        // Mode 2 variant; otherwise built exactly like createBattle.
        BattleController fc = new BattleController(seed, heroes, 2, ctx);
        return fc;
    }

    /**
     * Left slots give 1 when even and 2 when odd, right slots give 3 when even and 4 when odd;
     * slot 6 gives 1 and slot 21 gives 4.
     */
    public static int slotRole(int slotIndex) {
        if (isLeftSide(slotIndex)) {
            return (slotIndex & 1) == 0 ? 1 : 2;
        } else {
            return (slotIndex & 1) == 0 ? 3 : 4;
        }
    }

    private final void computeColumns() {
        // Both sides start at five columns, so the left side spans at least slots 0..9 even when
        // fewer units stand there.
        leftColumns = 5;
        rightColumns = 5;
        for (int i = 0; i < 34; i++) {
            Hero h = unitAt(i);
            if (h == null) continue;
            if (isLeftSide(i)) {
                // A unit at slot 13 gives column 7, and one at slot 27 gives (27 - 20) / 2 + 1 = 4
                // on the right.
                int col = i / 2 + 1;
                if (col > leftColumns) leftColumns = col;
            } else {
                int col = (i - 20) / 2 + 1;
                if (col > rightColumns) rightColumns = col;
            }
        }
        // Caps the count at ten columns, the twenty left-side slots.
        if (leftColumns >= 10) leftColumns = 10;
        if (rightColumns >= 10) rightColumns = 10;
    }

    /**
     * Returns null for an empty slot, for a slot outside 0..33 and for a missing array, so callers
     * need only one null check.
     */
    public final Hero unitAt(int slot) {
        if (units == null) return null;
        if (!isValidSlot(slot)) return null;
        return units[slot];
    }

    public final int getMode() { return mode; }
    public final void setMode(int m) { this.mode = m; }

    /**
     * Stores redirect entries that pickTarget reads later, but only when attribute type 1 of the
     * card lies in 0x71..0x75 and its value is positive. For each valid target the key packs
     * (target, attribute) and the value packs (castSlot, value), so a later cast with the same
     * attribute on the same target replaces the entry. A unit in slot 3 casting attribute 0x72
     * with value 40 on slot 25 makes kind-2 and kind-3 attacks on slot 25 go to slot 3 with a 40%
     * chance.
     */
    private final void applyEffects(SkillItem card, byte castSlot, byte[] targets) {
        if (card == null) return;
        if (targets == null || targets.length <= 0) return;
        short attr = card.attrType1;
        if (attr < 0x71 || attr > 0x75) return;
        short mag = card.attrValue1;
        if (mag <= 0) return;
        for (int i = 0; i < targets.length; i++) {
            byte t = targets[i];
            if (t < 0 || t >= 34) continue;
            int key = Util.pack(t, attr);
            int val = Util.pack(castSlot, mag);
            effects.put(new Integer(key), new Integer(val));
        }
    }

    /**
     * The first argument is the slot being attacked; the result is the slot to redirect the attack
     * to, or -1. The 0x75 entry applies to every kind except 6. The 0x71, 0x72, 0x73 and 0x74
     * entries apply only to kinds 0-1, 2-3, 4 and 5. Whichever entry has the higher chance is
     * used.
     */
    private final byte pickTarget(byte caster, byte kind) {
        // With no entries this turn there is no redirect; resolveTurn clears the table at its
        // start.
        if (effects.size() <= 0) return (byte) -1;
        if (caster < 0 || caster >= 34) return (byte) -1;
        if (kind == 6) return (byte) -1;

        int fallback = 0;
        Integer raw = (Integer) effects.get(new Integer(Util.pack(caster, 0x75)));
        if (raw != null) fallback = raw.intValue();

        int selected = 0;
        Integer entry = null;
        switch (kind) {
            case 0: case 1:
                entry = (Integer) effects.get(new Integer(Util.pack(caster, 0x71)));
                break;
            case 2: case 3:
                entry = (Integer) effects.get(new Integer(Util.pack(caster, 0x72)));
                break;
            case 4:
                entry = (Integer) effects.get(new Integer(Util.pack(caster, 0x73)));
                break;
            case 5:
                entry = (Integer) effects.get(new Integer(Util.pack(caster, 0x74)));
                break;
            default:
                break;
        }

        // With neither entry present there is no redirect and no random draw.
        if (raw == null && entry == null) return (byte) -1;

        if (entry != null) selected = entry.intValue();

        // prefer the higher chance between the general and the kind-specific entry
        int primarySlot = Util.unpackX(fallback);
        // A tie in chance keeps the kind-specific slot, because the comparison below is strict.
        int primaryChance = Util.unpackY(fallback);
        int altSlot = Util.unpackX(selected);
        int altChance = Util.unpackY(selected);

        if (primaryChance > altChance) {
            altChance = primaryChance;
            altSlot = primarySlot;
        }

        // nextRandom(100) yields 0..99, so a chance of 40 succeeds on 40 of the 100 values, and a
        // chance of 100 or more always succeeds.
        if (altChance > 0 && nextRandom(100) < altChance) {
            return (byte) altSlot;
        }
        return (byte) -1;
    }

    /**
     * Returns null both for a slot outside the array and for a slot with no queued script.
     */
    public final byte[] getTargets(int slot) {
        if (cachedTargets == null) return null;
        if (slot < 0 || slot >= cachedTargets.length) return null;
        return cachedTargets[slot];
    }

    public final void clearTargets(int slot) {
        if (cachedTargets == null) return;
        if (slot < 0 || slot >= cachedTargets.length) return;
        cachedTargets[slot] = null;
    }

    /**
     * Null actions are ignored, so this path adds no null entries to the turn's list.
     */
    public final void addAction(ScriptAction action) {
        if (action == null) return;
        actions.addElement(action);
    }

    /**
     * Merges later actions on the same target into earlier ones when their flag classes
     * and amount signs match: flags are OR'd and amounts summed.
     */
    private static final Vector mergeActions(Vector actions, boolean excludeFlag10) {
        // Edits the vector in place and returns it; null gives null. Worked case: a has target 5,
        // amount -30 and flags 2, and b has target 5, amount -20 and flags 6. Both amounts are
        // negative and bits 0x40 and 2 match, so a ends with amount -50 and flags 6, and b is
        // removed.
        if (actions == null) return null;
        for (int i = 0; i < actions.size(); i++) {
            ScriptAction a = (ScriptAction) actions.elementAt(i);
            if (a == null) continue;
            int a0 = a.stepCount;
            int aTarget = a.targetId;
            // Compare against all subsequent actions
            for (int j = actions.size() - 1; j > i; j--) {
                // j runs from the end downward, so removing element j only shifts entries already
                // visited and no candidate is skipped.
                ScriptAction b = (ScriptAction) actions.elementAt(j);
                if (b == null) continue;
                // Read inside the loop so the sign test uses a's running sum after earlier merges.
                int a2 = a.extra;
                int b0 = b.stepCount;
                int b2 = b.extra;
                // Requires the same target, no bit 0x10 on b when excludeFlag10 is set, equal 0x40
                // bits, and amounts that are both non-negative or both negative.
                if (aTarget == b.targetId && (!excludeFlag10 || !hasFlag(b0, 0x10))
                        && hasFlag(a0, 0x40) == hasFlag(b0, 0x40)
                        && (a2 >= 0 || b2 < 0) && (a2 < 0 || b2 >= 0)) {
                    // Bit 2 must match on both; when neither has bit 2, bit 1 must match as well.
                    boolean a0_low2 = hasFlag(a0, 2);
                    if (a0_low2 == hasFlag(b0, 2) && (a0_low2 || hasFlag(a0, 1) == hasFlag(b0, 1))) {
                        // Merge: OR the flags from b into a, remove b
                        a.stepCount |= b0;
                        // The amounts add, so the kept entry shows the total of both.
                        a.extra += b2;
                        actions.removeElement(b);
                    }
                }
            }
        }
        return actions;
    }

    // -- Main turn resolution --

    /**
     * Executes one battle round: collects pending effect actions, applies per-turn
     * attribute 60/61 ticks, lets every unit act in speed order, updates unit states
     * and finally advances the round counter and decides the outcome.
     */
    public final void resolveTurn() {
        // Redirect entries from applyEffects last only one round, and actions holds only this
        // round's records.
        effects.clear();
        actions.removeAllElements();

        // Gathering pass in slot order. Idle units run collectEffects only when they hold an
        // active effect, and the result is dropped. Units with flag 0x01 are skipped. For the
        // rest, effect actions are merged, with bit-0x10 entries kept apart, and appended.
        for (int i = 0; i < units.length; i++) {
            Hero h = units[i];
            if (h == null) continue;
            if (h.isIdle()) {
                if (h.hasActiveEffect()) {
                    h.collectEffects(true);
                }
                continue;
            }
            if (h.hasFlag(0x01)) continue;
            Vector pendingSlot = h.collectEffects(true);
            Vector merged = mergeActions(pendingSlot, true);
            if (merged == null) continue;
            for (int j = 0; j < merged.size(); j++) addAction((ScriptAction) merged.elementAt(j));
        }

        // Per-turn ticks in speed order
        Vector sorted = sortedUnits();
        // Ticks run in descending attribute-31 order from sortedUnits; the opening skills below
        // reuse the same order.
        for (int i = 0; i < sorted.size(); i++) {
            Hero h = (Hero) sorted.elementAt(i);
            if (h == null) continue;

            // Attribute 60 goes to GameTables.applyEffect as type 2 unless flag bit 2 or 3 is set,
            // and attribute 61 (0x3D) goes as type 3 unless flag bit 1 is set. Values of zero or
            // below are ignored.
            int dmgPerTick = h.getAttribute(60);
            int healPerTick = h.getAttribute(0x3D);
            Vector tickResult = new Vector();

            if (dmgPerTick > 0) {
                boolean gate = !h.hasFlag(GameTables.toFlagBit(2)) && !h.hasFlag(GameTables.toFlagBit(3));
                if (gate) GameTables.applyEffect(h, 2, dmgPerTick, 0, tickResult);
            }
            if (healPerTick > 0) {
                boolean gate = !h.hasFlag(GameTables.toFlagBit(1));
                if (gate) GameTables.applyEffect(h, 3, healPerTick, 0, tickResult);
            }

            for (int j = 0; j < tickResult.size(); j++)
                addAction((ScriptAction) tickResult.elementAt(j));
        }

        // Opening skill selection
        for (int i = 0; i < sorted.size(); i++) {
            // Opening skills: Unit instances use findSkill(this, true), and every other unit uses
            // abilities[turnCount % count], so with 3 abilities round 4 uses index 1. The values
            // -2 and -3 only mark a missing list or an empty count; like -1, they lead to no
            // skill.
            Hero h = (Hero) sorted.elementAt(i);
            if (h == null) continue;

            if (h instanceof Unit) {
                Unit ai = (Unit) h;
                SkillItem card = ai.findSkill(this, true);
                if (card != null) {
                    byte stage = card.stage;
                    // The target comes from pickTargetSlot in its deterministic mode, which
                    // prefers the slot whose area covers the most active units.
                    applyEffect(h, card, pickTargetSlot(h, stage, false));
                }
            } else {
                // Player hero - cycle through ability items
                short abilitySlot;
                if (h.abilities == null) {
                    abilitySlot = -2;
                } else {
                    int count = h.countAbilities();
                    if (count <= 0) {
                        abilitySlot = -3;
                    } else {
                        short found = -1;
                        // countAbilities may differ from the array length, hence the bounds check
                        // before indexing.
                        int idx = turnCount % count;
                        if (idx >= 0 && idx < h.abilities.length) found = h.abilities[idx];
                        abilitySlot = found;
                    }
                }
                if (abilitySlot >= 0) {
                    SkillItem card = h.findItem(abilitySlot);
                    if (card != null) {
                        byte stage = card.stage;
                        applyEffectAt(h, abilitySlot, pickTargetSlot(h, stage, false));
                    }
                }
            }
        }

        // Action dispatch
        Vector sorted2 = sortedUnits();
        // Dispatch walks a freshly sorted list, so it uses attribute 31 as it stands after the
        // ticks and opening skills.
        for (int i = 0; i < sorted2.size(); i++) {
            Hero h = (Hero) sorted2.elementAt(i);
            if (h == null) continue;

            // Queued scripts are looked up by the unit's rank2. A script that ran (applyOpcodes
            // true) ends the unit's action, and kind-3 units without a runnable script do nothing
            // more.
            byte[] script = getTargets(h.rank2);
            boolean dispatched = false;
            if (script != null) {
                dispatched = applyOpcodes(h, script);
            }
            if (dispatched || h.getKind() == 3) continue;

            // Kind-4 units make a plain attack on the slot picked by ScriptBranch.pickExtremeIndex
            // with mode 2.
            if (h.getKind() == 4) {
                if (isActive(h)) {
                    queueSingleAction(h, ScriptBranch.pickExtremeIndex(this, h, 2, true));
                }
            } else if (h instanceof Unit) {
                Unit ai = (Unit) h;
                if (!isActive(ai)) continue;

                SkillItem card = ai.findSkill(this, false);
                // A propagatePosition result of 100 makes the AI skip its turn through
                // markSkipped. Otherwise it attacks pickOwnerSlot's slot, with the found skill or,
                // when there is none, with a plain attack.
                if (ai.propagatePosition() == 100) {
                    markSkipped(ai, true);
                } else {
                    byte target = ai.pickOwnerSlot(this);
                    if (isValidSlot(target)) {
                        if (card == null) {
                            queueSingleAction(ai, target);
                        } else {
                            applyEffect(ai, card, target);
                        }
                    }
                }
            }
        }

        // End-of-turn state processing
        updateStates();

        // Round increment and outcome determination
        turnCount++;
        // turnCount has just been incremented, so from here on refreshDeadline gives 40 seconds.
        refreshDeadline();
        pendingCount = 0;

        // Counting runs after updateStates, so this round's deaths and skip flags decide the
        // result. The left range ends at leftSlotCount, the right range is fixed at 20..33, and on
        // a side holding kind-3 units only those are counted.
        byte leftAlive = countUnits(0, leftSlotCount(), leftSideActive);
        byte rightAlive = countUnits(20, 34, rightSideActive);

        // Order matters: both sides empty gives 4 before any one-side result, and the 30-turn
        // limit applies only while both sides still have counted units.
        if (leftAlive <= 0 && rightAlive <= 0) {
            outcome = 4;
        } else if (leftAlive <= 0) {
            outcome = 2;
        } else if (rightAlive <= 0) {
            outcome = 1;
        } else if (turnCount >= 30) {
            outcome = 3; // turn limit reached
        }
    }

    /**
     * Acts only on a unit whose isDead holds, and only once per unit, because bit 0x08000000 is
     * set before the status effect is applied. It also needs flag bit 27 and no active effect.
     * With a sink the status actions go there; with null they are collected and added straight to
     * this turn's actions.
     */
    public final void triggerPassive(Hero unit, Vector sink) {
        if (unit == null) return;
        if (!unit.isDead()) return;

        Vector buf = new Vector();
        if (!unit.hasBits(0x08000000)) {
            if (unit.hasFlag(GameTables.toFlagBit(27))) {
                if (!unit.hasActiveEffect()) {
                    unit.setBits(true, 0x08000000);
                    if (sink != null) {
                        GameTables.applyStatusEffect(unit, 1, 0, 0x04BF, sink);
                    } else {
                        GameTables.applyStatusEffect(unit, 1, 0, 0x04BF, buf);
                    }
                }
            }
        }
        if (sink == null) {
            for (int i = 0; i < buf.size(); i++) {
                addAction((ScriptAction) buf.elementAt(i));
            }
        }
    }

    /**
     * End-of-round pass in slot order; the status actions and the 512-flag records are gathered in
     * pending and appended only after every unit is processed.
     */
    private final void updateStates() {
        Vector pending = new Vector();

        for (int i = 0; i < units.length; i++) {
            Hero h = units[i];
            if (h == null) continue;
            boolean hasEffect = h.hasActiveEffect();

            if (h.isDead()) {
                // A dead unit with flag bit 28 gets a status effect once, guarded by bit
                // 0x10000000, with attribute 0x1D passed where triggerPassive passes 1. This
                // happens only while the unit has no active effect; otherwise it falls through to
                // the expiry branch below.
                if (!h.hasBits(0x10000000) && h.hasFlag(GameTables.toFlagBit(28))) {
                    if (!hasEffect) {
                        h.setBits(true, 0x10000000);
                        GameTables.applyStatusEffect(h, h.getAttribute(0x1D), 0, 0x04BF, pending);
                        continue;
                    }
                } else if (h.isReady()) {
                    h.setBits(true, 0x20000000);
                    pending.addElement(ScriptAction.createFlagged(h.rank2, 0, 512, 0));
                    h.expireEffects(false);
                    if (hasEffect) h.collectEffects(false);
                    continue;
                }
            }
            // Living units without flag 0x01 collect effects and may fire a charge through
            // consumeCharge; dead or flagged units have their effects expired instead.
            if (!h.isDead() && !h.hasFlag(0x01)) {
                h.collectEffects(false);
                consumeCharge(h);
            } else {
                h.expireEffects(false);
                if (hasEffect) h.collectEffects(false);
            }
        }

        for (int i = 0; i < pending.size(); i++) {
            addAction((ScriptAction) pending.elementAt(i));
        }
    }

    /**
     * If rollHitChance succeeds, applies one random effect whose area code is 26 and
     * removes it; the kind's flag bit is removed once no effect of that kind remains.
     */
    private void consumeCharge(Hero h) {
        if (h == null) return;
        Vector inventory = h.effects;
        if (inventory == null || inventory.size() <= 0) return;

        Vector chargeList = new Vector();
        for (int i = 0; i < inventory.size(); i++) {
            ItemEffect e = (ItemEffect) inventory.elementAt(i);
            if (e == null) continue;
            // Kind-0 entries are never treated as charges.
            if (e.getKind() == 0) continue;
            if (GameTables.getAreaCode((int) e.getKind()) == 0x1A) {
                chargeList.addElement(e);
            }
        }
        if (chargeList.size() <= 0) return;

        // rollHitChance with no other unit and no card is a per-mille roll on attribute 48, capped
        // at 700; attribute 48 of 250 gives 25%.
        boolean result = rollHitChance(h, null, null);
        if (!result) return;

        // randomInRange with both ends 0 returns 0 without drawing, so a single charge uses no
        // random value here.
        int idx = randomInRange(0, chargeList.size() - 1);
        if (idx < 0 || idx >= chargeList.size()) return;
        ItemEffect token = (ItemEffect) chargeList.elementAt(idx);
        if (token == null) return;

        token.applyEffect(h);
        // Removed from both lists, so the kind check below sees only the remaining charges.
        inventory.removeElement(token);
        chargeList.removeElement(token);

        // Keep the flag while an effect of the same kind remains
        for (int i = 0; i < chargeList.size(); i++) {
            ItemEffect other = (ItemEffect) chargeList.elementAt(i);
            if (other == null) continue;
            if (other.getKind() == token.getKind()) return;
        }
        h.removeFlag(GameTables.toFlagBit((int) token.getKind()));
    }

    // -- Action dispatch opcodes --

    /**
     * Runs one queued action script.
     *
     * 0 → nothing (returns false)
     * 1 → target byte → queueSingleAction
     * 2 → target byte, skill short → applyEffectAt
     * 3 → target byte, item byte → applyExtraEffect
     * 4 → markSkipped
     * Returns false for opcode 0 or on a read error, true otherwise.
     */
    private final boolean applyOpcodes(Hero actor, byte[] script) {
        if (actor == null) return false;
        if (script == null) return false;

        // DataInputStream reads big-endian: the script {2, 25, 0x01, 0x2C} calls applyEffectAt
        // with skill 300 on slot 25. readShort is signed, so the bytes 0x80 0x00 yield -32768.
        ByteArrayInputStream in = new ByteArrayInputStream(script);
        DataInputStream data = new DataInputStream(in);
        try {
            int opcode = data.readByte();
            switch (opcode) {
                case 0:
                    return false;
                case 1: {
                    byte targetSlot = data.readByte();
                    queueSingleAction(actor, targetSlot);
                    break;
                }
                case 2: {
                    byte target = data.readByte();
                    int encodedSkill = data.readShort();
                    applyEffectAt(actor, encodedSkill, target);
                    break;
                }
                case 3: {
                    byte target = data.readByte();
                    byte itemId = data.readByte();
                    applyExtraEffect(actor, itemId, target);
                    break;
                }
                case 4:
                    markSkipped(actor, false);
                    break;
                default:
                    break;
            }
            // Unknown opcodes also return true, so the unit takes no other action that round.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            Util.closeQuietly(data);
            Util.closeQuietly(in);
        }
    }

    /**
     * Two chance rolls: the attacker's best of bonus 166 and cToken, then the
     * defender's best of bonus 161 and bToken. True if either roll succeeds.
     */
    private final boolean rollBonusChance(Hero attacker, Hero defender, int cToken, int bToken) {
        // The only caller passes the unit being hit as attacker and its partner as defender. Each
        // chance is a percent compared with nextRandom(100), and the second roll draws only when
        // the first fails.
        if (attacker == null || defender == null) return false;

        int atkChance = attacker.sumItemBonus(1, 0xA6);
        int defChance = defender.sumItemBonus(1, 0xA1);

        int atkChance2 = attacker.sumItemBonus(1, cToken);
        // Takes the larger of the general and the kind-specific bonus; 15 and 30 give a 30% roll.
        if (atkChance2 > atkChance) {
            atkChance = atkChance2;
        }

        if (atkChance > 0 && nextRandom(100) < atkChance) {
            return true;
        }

        int defChance2 = defender.sumItemBonus(1, bToken);
        if (defChance2 > defChance) {
            defChance = defChance2;
        }

        if (defChance > 0 && nextRandom(100) < defChance) {
            return true;
        }

        return false;
    }

    /**
     * For a kind-3 unit, finds the adjacent kind-4 unit in the same column that may
     * take the hit in its place, and rolls whether it does.
     */
    private final Hero findPartner(Hero source, byte atkType, boolean isRestricted) {
        // Only an active kind-3 unit can be covered: not against kind 6, and not when it holds
        // trainingPoints under a restricted attack.
        if (source == null || source.getKind() != 3) return null;
        if (atkType == 6) return null;
        if (!isActive(source)) return null;
        if (source != null) {
            if (source.trainingPoints > 0 && isRestricted) return null;
        }

        byte sourceSlot = source.rank2;
        Unit2 candidateSlot = this.unitAt(sourceSlot);
        Hero candidate;
        if (candidateSlot != null && candidateSlot.getKind() == 3) {
            // The partner sits at slot + 1 on the left side and at slot - 1 on the right: slot 4
            // pairs with 5, and slot 25 pairs with 24.
            int checkSlot = sourceSlot - 1;
            if (isLeftSide(sourceSlot)) checkSlot = sourceSlot + 1;
            candidate = this.unitAt(checkSlot);
            if (candidate == null) candidate = null;
            else if (candidate.getKind() != 4) candidate = null;
        } else {
            candidate = null;
        }

        if (candidate == null) return null;
        if (!isActive(candidate)) return null;
        // Partners with flag bit 8 or 9 never step in.
        if (candidate.hasFlag(GameTables.toFlagBit(8))) return null;
        if (candidate.hasFlag(GameTables.toFlagBit(9))) return null;

        boolean chance = false;
        // Attack kinds 0-1, 2-3, 4 and 5 use the bonus pairs 0xA2/0x9D, 0xA3/0x9E, 0xA4/0x9F and
        // 0xA5/0xA0; other kinds never get a partner.
        switch (atkType) {
            case 0: case 1:
                chance = rollBonusChance(source, candidate, 0xA2, 0x9D);
                break;
            case 2: case 3:
                chance = rollBonusChance(source, candidate, 0xA3, 0x9E);
                break;
            case 4:
                chance = rollBonusChance(source, candidate, 0xA4, 0x9F);
                break;
            case 5:
                chance = rollBonusChance(source, candidate, 0xA5, 0xA0);
                break;
            default:
                break;
        }

        if (chance) return candidate;
        return null;
    }

    /**
     * Queues a plain attack from actor on the target slot, redirecting to a partner
     * or to a recorded redirect slot when those apply.
     */
    private final void queueSingleAction(Hero actor, int target) {
        // Idle actors, flag-0x01 actors and flag-bit-8 actors do nothing; flag bit 9 replaces the
        // chosen target with ScriptBranch.pickOtherValue.
        if (actor == null) return;
        if (actor.isIdle()) return;
        if (actor.hasFlag(0x01)) return;
        if (actor.hasFlag(GameTables.toFlagBit(8))) return;
        if (actor.hasFlag(GameTables.toFlagBit(9))) {
            target = ScriptBranch.pickOtherValue(this, actor);
        }
        if (!isValidSlot(target)) return;
        Hero targetHero = unitAt(target);
        if (targetHero == null) return;
        // An inactive target is swapped for one from pickAnyIndex. The recorded action keeps this
        // target even when a partner or redirect takes the hit below.
        if (targetHero.isIdle() || targetHero.hasFlag(0x01)) {
            target = ScriptBranch.pickAnyIndex(this, actor, true);
            targetHero = unitAt(target);
            if (targetHero == null) return;
        }

        // Plain attacks take their kind from getEquipLevel with no card; it must be stored before
        // findPartner, pickTarget and resolveHit read it.
        attackKind = actor.getEquipLevel((SkillItem) null);
        Hero partner = findPartner(targetHero, attackKind, true);

        if (partner != null) {
            targetHero = partner;
        } else {
            byte combatTarget = pickTarget(targetHero.rank2, attackKind);
            // A target with trainingPoints is never redirected here, although pickTarget may
            // already have drawn a random value.
            if (targetHero != null && targetHero.trainingPoints > 0) {
                combatTarget = -1;
            }
            if (combatTarget >= 0) {
                Hero redirected = unitAt(combatTarget);
                if (isActive(redirected)) targetHero = redirected;
            }
        }

        // Weapon types 0x15 and 0x16 put 0x515 into the encoded action; every other type puts 0.
        int weaponType = actor.getWeaponType();
        ScriptAction action = ScriptAction.createEncoded(
            actor.rank2, target,
            (byte) -1,
            actor.getAttackType(), 0,
            weaponType != 0x15 && weaponType != 0x16 ? 0 : 0x515,
            0, null);
        addAction(action);

        Vector sub = new Vector();
        // A hit unit with flag 0x01, or one that is idle, leaves the action recorded without
        // children.
        if (targetHero.hasFlag(0x01)) return;
        if (targetHero.isIdle()) return;
        // Clearing bit 0x40000000 lets resolveHit set 0x4000 only on the first strike that
        // trainingPoints absorbs, and it shows below whether any strike was absorbed.
        if (targetHero != null) targetHero.setBits(false, 0x40000000);

        resolveHit(actor, targetHero, null, sub, 1);

        // tickEffects runs once per attack in which trainingPoints absorbed a strike, not once per
        // strike.
        if (targetHero != null && targetHero.hasBits(0x40000000)) {
            targetHero.tickEffects();
            targetHero.setBits(false, 0x40000000);
        }

        // Children are attached after resolution, so the action carries every hit, drain and
        // reflect record of this attack.
        ScriptAction[] childArray = new ScriptAction[sub.size()];
        for (int i = 0; i < sub.size(); i++) childArray[i] = (ScriptAction) sub.elementAt(i);
        action.setChildren(childArray);
    }

    /**
     * Looks up the actor's skill by id, then calls applyEffect.
     */
    private final void applyEffectAt(Hero actor, int encodedSkill, int target) {
        if (actor == null) return;
        SkillItem card = actor.findItem(encodedSkill);
        // Unknown skill ids do nothing.
        if (card == null) return;
        applyEffect(actor, card, target);
    }

    /**
     * Uses a skill card: checks the actor's restricting flags, pays the costs,
     * resolves the hit on every target and records the resulting actions.
     */
    private final void applyEffect(Hero actor, SkillItem card, int target) {
        // card is used without a null check, so callers must pass a found card; type-1 cards are
        // never used through this method.
        if (!isValidSlot(target)) return;
        if (actor == null) return;
        if (actor.isIdle()) return;
        if (actor.hasFlag(0x01)) return;
        if (card.type == 1) return;
        if (!SkillItem.canEquip(actor, card, null)) return;

        // Flag bit 8 blocks every skill. Bit 9 blocks type-2 cards, retargets the others through
        // pickOtherValue and skips the bit 7, 6 and 5 checks.
        if (actor.hasFlag(GameTables.toFlagBit(8))) {
            return;
        } else if (actor.hasFlag(GameTables.toFlagBit(9))) {
            if (card.type == 2) return;
            target = ScriptBranch.pickOtherValue(this, actor);
        } else {
            // flags 7, 6 and 5 turn the skill into a plain attack on an enemy
            if (actor.hasFlag(GameTables.toFlagBit(7))) {
                if (card.type == 2) return;
                if (!isSameSide(actor.rank2, target)) {
                    queueSingleAction(actor, target);
                    return;
                }
                return;
            }
            // Basic skills, judged by isBasicAttack on the card's attackRange, are blocked by flag
            // bit 6 and other skills by bit 5. Either way a type-2 card does nothing, and any
            // other card becomes a plain attack on an enemy target or does nothing on an ally.
            boolean isBasic = GameTables.isBasicAttack(card.attackRange);
            if (isBasic) {
                if (actor.hasFlag(GameTables.toFlagBit(6))) {
                    if (card.type == 2) return;
                    if (!isSameSide(actor.rank2, target)) {
                        queueSingleAction(actor, target);
                        return;
                    }
                    return;
                }
            } else if (actor.hasFlag(GameTables.toFlagBit(5))) {
                if (card.type == 2) return;
                if (!isSameSide(actor.rank2, target)) {
                    queueSingleAction(actor, target);
                    return;
                }
                return;
            }
        }

        // findTargets returns null when the stage forbids this target; then no cost is paid and
        // nothing is recorded.
        byte[] targets = findTargets(actor.rank2, target, card.stage);
        if (targets == null) return;

        // Stored before findPartner, pickTarget and resolveHit read it.
        attackKind = actor.getEquipLevel(card);

        String icon = null;
        // Only kind-3 and kind-4 actors label the action with the card name.
        if (actor.getKind() == 3 || actor.getKind() == 4) {
            icon = card.name;
        }
        ScriptAction action = ScriptAction.createEncoded(
                actor.rank2, target, card.stage,
                card.hitRate,
                card.range,
                card.minDamage,
                card.maxDamage,
                icon
        );

        addAction(action);
        Vector children = new Vector();

        // Costs are paid first with negated amounts, type 3 for mpCost and type 2 for hpCost, so
        // their records are the first children.
        if (card.mpCost > 0) {
            GameTables.applyEffectWithFlag(actor, 3, -card.mpCost, 0, children, true);
        }
        if (card.hpCost > 0) {
            GameTables.applyEffectWithFlag(actor, 2, -card.hpCost, 0, children, true);
        }

        // Redirect entries are written before the hits, so pickTarget below can already use this
        // cast's own entries.
        applyEffects(card, actor.rank2, targets);

        // Type-3 cards remove from the actor the effects named by each attribute value whose type
        // is 0x58, up to three of them.
        if (card.type == 3) {
            if (card.attrType1 == 0x58) {
                actor.removeEffectsOfType((byte) card.attrValue1);
            }
            if (card.attrType2 == 0x58) {
                actor.removeEffectsOfType((byte) card.attrValue2);
            }
            if (card.attrType3 == 0x58) {
                actor.removeEffectsOfType((byte) card.attrValue3);
            }
        }

        boolean hit = false;
        Vector validTargets = new Vector();
        // Targets with flag 0x01 are skipped; dead ones stay only if they are not ready and the
        // card has its special attribute.
        for (int ti = 0; ti < targets.length; ti++) {
            byte t = targets[ti];
            if (!isValidSlot(t)) continue;
            Hero tgt = unitAt(t);
            if (tgt == null) continue;
            if (tgt.hasFlag(0x01)) continue;
            if (tgt.isDead()) {
                if (tgt.isReady() || !card.hasSpecialAttr()) continue;
            }
            validTargets.addElement(tgt);
        }

        // True unless the kind is 5 or 6 and both attribute 49 and attribute 50 are non-negative.
        // It is passed as isRestricted to findPartner and blocks redirects of targets that hold
        // trainingPoints.
        boolean skipHit = card == null || attackKind != 5 && attackKind != 6
                || card.getAttrValue(49) < 0 || card.getAttrValue(50) < 0;

        // numTargets also goes to resolveHit, where computeDrain divides the drain rate by it.
        int numTargets = validTargets.size();
        for (int tIdx = 0; tIdx < numTargets; tIdx++) {
            Hero target2 = (Hero) validTargets.elementAt(tIdx);

            // Each valid target may be covered by a partner or redirected, exactly as in
            // queueSingleAction.
            Hero resolved = findPartner(target2, attackKind, skipHit);
            if (resolved != null) {
                target2 = resolved;
            } else {
                byte redirect = pickTarget(target2.rank2, attackKind);
                if (target2 != null) {
                    if (target2.trainingPoints > 0 && skipHit) {
                        redirect = -1;
                    }
                }
                if (redirect >= 0) {
                    Hero redirected = unitAt(redirect);
                    if (isActive(redirected)) target2 = redirected;
                }
            }

            if (target2 != null) target2.setBits(false, 0x40000000);

            // Only targets that took at least one hitting strike get the card's attribute effects,
            // up to three.
            boolean ok = resolveHit(actor, target2, card, children, numTargets);
            if (ok) {
                hit = true;
                if (target2 != null && card != null) {
                    if (card.attrType1 > 0) {
                        GameTables.applySkillEffect(this, target2, actor, card, card.attrType1, card.attrValue1,
                                card.extraAttr1, card.level, card.maxDamage, children);
                    }
                    if (card.attrType2 > 0) {
                        GameTables.applySkillEffect(this, target2, actor, card, card.attrType2, card.attrValue2,
                                card.extraAttr2, card.level, card.maxDamage, children);
                    }
                    if (card.attrType3 > 0) {
                        GameTables.applySkillEffect(this, target2, actor, card, card.attrType3, card.attrValue3,
                                card.extraAttr3, card.level, card.maxDamage, children);
                    }
                }

                // tickEffects runs once per target whose trainingPoints absorbed a strike.
                if (target2 != null && target2.hasBits(0x40000000)) {
                    target2.tickEffects();
                    target2.setBits(false, 0x40000000);
                }
            }
        }

        // After any hit, attribute 0x91 is a flat type-2 restore plus 0x92 percent of attribute
        // 29, and 0x93 plus 0x94 percent of attribute 30 gives the type-3 restore. For example 10
        // + 20 × 500 / 100 = 110. Negative flat values count as 0.
        if (hit) {
            int mpRestore = card.getAttrValue(0x91);
            if (mpRestore < 0) mpRestore = 0;
            int mpRatio = card.getAttrValue(0x92);
            if (mpRatio > 0) {
                mpRestore += mpRatio * actor.getAttribute(29) / 100;
            }
            if (mpRestore > 0) {
                GameTables.applyEffect(actor, 2, mpRestore, 0, children);
            }
            int apRestore = card.getAttrValue(0x93);
            if (apRestore < 0) apRestore = 0;
            int apRatio = card.getAttrValue(0x94);
            if (apRatio > 0) {
                apRestore += apRatio * actor.getAttribute(30) / 100;
            }
            if (apRestore > 0) {
                GameTables.applyEffect(actor, 3, apRestore, 0, children);
            }
        }

        // Children hold the costs and then, per target, the hit records and skill effects,
        // followed by the restores.
        ScriptAction[] childArray = new ScriptAction[children.size()];
        for (int i = 0; i < children.size(); i++) {
            childArray[i] = (ScriptAction) children.elementAt(i);
        }
        action.setChildren(childArray);
    }

    /**
     * Uses an item from the unit's inventory on the target slot; no hit roll is made.
     * One item of the stack is consumed afterwards.
     */
    private final void applyExtraEffect(Hero unit, int itemId, int target) {
        if (unit == null) return;
        if (unit.isIdle()) return;
        if (unit.hasFlag(0x01)) return;
        // The item stack is looked up in the unit's board inventory by id.
        Inventory inv = unit.board;
        if (inv == null) return;
        GameItem stack = inv.getPackItem((short) itemId);
        if (stack == null) return;
        if (!GameItem.checkRequirements(unit, stack, null)) return;
        // Flag bit 8 blocks and bit 9 retargets, as for skills; flag bits 5 to 7, which
        // applyEffect checks, are not checked here.
        if (!stack.matchesTarget(2)) return;
        if (unit.hasFlag(GameTables.toFlagBit(8))) return;
        if (unit.hasFlag(GameTables.toFlagBit(9))) {
            target = ScriptBranch.pickOtherValue(this, unit);
        }

        // The item's areaRange serves as the stage for findTargets.
        byte[] targets = findTargets(unit.rank2, target, stack.areaRange);
        if (targets == null) return;
        String icon = null;
        if (unit.getKind() == 3) {
            icon = stack.itemName;
        }
        ScriptAction action = ScriptAction.createEncoded(unit.rank2, target, stack.areaRange, (byte) 0, 2, 0x04BF, 0, icon);
        addAction(action);
        Vector children = new Vector();

        // No hit roll, partner or redirect: each valid target gets effect 1 and effect 2 when
        // their ids are positive. Dead targets count only when they are not ready and the item has
        // special effect 80.
        for (int i = 0; i < targets.length; i++) {
            byte t = targets[i];
            if (t < 0 || t >= 34) continue;
            Hero target2 = unitAt(t);
            if (target2 == null) continue;
            if (target2.hasFlag(0x01)) continue;
            if (target2.isDead()) {
                if (target2.isReady() || !stack.hasSpecialEffect80()) continue;
            }
            if (target2 != null) target2.setBits(false, 0x40000000);
            if (target2 != null && stack != null) {
                if (stack.effect1Id > 0) {
                    GameTables.applySkillEffect(this, target2, null, null, stack.effect1Id, stack.effect1Value,
                            0, stack.requiredLevel, 0, children);
                }
                if (stack.effect2Id > 0) {
                    GameTables.applySkillEffect(this, target2, null, null, stack.effect2Id, stack.effect2Value,
                            0, stack.requiredLevel, 0, children);
                }
            }
        }

        ScriptAction[] childArray = new ScriptAction[children.size()];
        for (int i = 0; i < children.size(); i++) {
            childArray[i] = (ScriptAction) children.elementAt(i);
        }
        action.setChildren(childArray);
        // One item is taken from the stack whenever targets were found, even when no target was
        // affected.
        inv.reduceStack((short) itemId, 1);
    }

    /**
     * Marks a unit as having skipped its turn: sets flag 0x01 and records a mark action.
     * Units where isDead() holds or with flag bit 8 are left alone.
     */
    private final void markSkipped(Hero actor, boolean strict) {
        if (actor == null) return;
        if (actor.isDead()) return;
        if (actor.hasFlag(GameTables.toFlagBit(8))) return;
        // While flag 0x01 stays set, isActive is false for the unit, so it stops acting, cannot be
        // a redirect target and is not counted by countUnits.
        actor.addFlag(0x01);
        addAction(ScriptAction.createMark(actor.rank2, (byte) 1));
    }

    /** Build a sorted list of all units from highest speed to lowest speed */
    private final Vector sortedUnits() {
        // Insertion sort on attribute 31, highest first. A unit goes before the first strictly
        // slower one, so ties keep slot order: values 5, 8 and 5 at slots 0, 1 and 2 give slots 1,
        // 0, 2.
        Vector sorted = new Vector();
        if (units == null) return sorted;
        for (int i = 0; i < units.length; i++) {
            Hero h = units[i];
            if (h == null) continue;
            int j = 0;
            while (j < sorted.size()) {
                Hero existing = (Hero) sorted.elementAt(j);
                if (h.getAttribute(31) > existing.getAttribute(31)) {
                    sorted.insertElementAt(h, j);
                    break;
                }
                j++;
            }
            if (j == sorted.size()) {
                sorted.addElement(h);
            }
        }
        return sorted;
    }

    /**
     * Resolves an attack of attacker on defender: immunity checks, a possible cancel
     * by the defender, then up to actionCount strikes with hit, damage, critical,
     * dodge, reflect, reduction, shield and drain. Returns true if any strike hit.
     */
    private boolean resolveHit(Hero attacker, Hero defender, SkillItem card, Vector results, int targetCount) {
        if (attacker == null) return false;
        if (defender == null) return false;

        // Area attacks (attack range other than 1) have no effect on units with flag bit 14 unless
        // the kind is 4 or 5. Each immunity logs an event text with the defender's name.
        boolean multiTarget = card != null && GameTables.getAttackRange(card.stage) != 1;
        if (multiTarget && attackKind != 4 && attackKind != 5
                && defender.hasFlag(GameTables.toFlagBit(14))) {
            ChatLog.addEventText(GameUtil.fillPlaceholder("(%U)\u5e7b\u5f71\uff0c\u65e0\u6548\u679c", defender.getName()));
            return false;
        }
        // Kind 6 counts as a hit with zero damage and no rolls, and its record goes straight into
        // results.
        if (attackKind == 6) {
            int[] strike = new int[5];
            strike[1] |= 2;
            applyHitResult(strike, attacker, defender, results, results);
            return true;
        }
        // Flag bit 21 blocks every remaining kind, bit 15 blocks non-basic kinds and bit 16 blocks
        // basic ones.
        if (defender.hasFlag(GameTables.toFlagBit(21))) {
            ChatLog.addEventText(GameUtil.fillPlaceholder("(%U)\u65e0\u654c\uff0c\u4e0d\u53d7\u4f24\u5bb3", defender.getName()));
            return false;
        }
        if (defender.hasFlag(GameTables.toFlagBit(15)) && !GameTables.isBasicAttack(attackKind)) {
            ChatLog.addEventText(GameUtil.fillPlaceholder("(%U)\u9b54\u653b\u65e0\u6548!", defender.getName()));
            return false;
        }
        if (defender.hasFlag(GameTables.toFlagBit(16)) && GameTables.isBasicAttack(attackKind)) {
            ChatLog.addEventText(GameUtil.fillPlaceholder("(%U)\u7269\u653b\u65e0\u6548!", defender.getName()));
            return false;
        }

        // Kinds 4 and 5 may be cancelled by the defender at a cost of attribute 3
        boolean cancelled = false;
        // Only kinds 4 and 5 can be cancelled. The defender needs attribute 3 of at least the
        // card's mpCost (0 without a card), and the chance is calcStat 22 with the defender as
        // unit, in 0..100. A cancel charges the defender that cost and records a strike without
        // bit 2, so no damage is applied.
        if (attackKind == 4 || attackKind == 5) {
            int cost = 0;
            if (card != null && card.mpCost > 0) {
                cost = card.mpCost;
            }
            if (defender.getAttribute(3) >= cost) {
                int chance = calcStat(22, defender, attacker, card);
                if (chance > 0) {
                    cancelled = nextRandom(100) < chance;
                    if (cancelled) {
                        defender.setAttribute(3, -cost);
                        applyHitResult(new int[5], attacker, defender, results, results);
                    }
                }
            }
        }
        if (cancelled) return false;

        // Per-attack state is reset here. calcStat cases 11 to 13 divide by actionCount, so it
        // must be set before the strike loop calls calcStat 30.
        flipped = true;
        dodgeChance = 0;
        actionCount = attacker.getAttribute(35);
        if (card != null) {
            actionCount += card.attackCountBonus;
        }
        // Util.addClamped with bounds 1 and 99 limits the strike count.
        actionCount = Util.addClamped(actionCount, 0, 1, 99);
        // Only basic kinds can be dodged.
        if (GameTables.isBasicAttack(attackKind)) {
            dodgeChance = calcStat(21, defender, attacker, card);
        }
        int attr77 = attacker.getAttribute(77);
        int attr78 = attacker.getAttribute(78);
        boolean alternate = attr77 > 0 && attr78 > 0;
        if (attr77 <= 0 && attr78 > 0) {
            flipped = false;
        }
        boolean anyHit = false;
        Vector defenderResults = new Vector();
        Vector attackerResults = new Vector();
        for (int n = 0; n < actionCount; n++) {
            // [0] damage, [1] flags, [2] reflected damage, [3] and [4] drained amounts
            int[] strike = new int[5];
            // Worked hit chance for kinds 0 and 1 (calcStat 1): attribute 43 of 60 against the
            // defender's 42 of 20 gives 40, which is raised to the attacker's attribute 46 of 50.
            // The strike hits when nextRandom(100) is below 50.
            int hitChance = calcStat(31, attacker, defender, card);
            boolean hit = nextRandom(100) < hitChance;
            // Damage and the critical are rolled for every strike, so misses still use those
            // random draws.
            int damage = calcStat(30, attacker, defender, card);
            int bonus = 0;
            // Flag bit 10 on the defender adds 20% and bit 3 adds 10%: a base of 200 with both
            // becomes 200 + 200 × 30 / 100 = 260.
            if (defender.hasFlag(GameTables.toFlagBit(10))) {
                bonus += 20;
            }
            if (defender.hasFlag(GameTables.toFlagBit(3))) {
                bonus += 10;
            }
            if (bonus > 0) {
                damage += damage * bonus / 100;
            }
            // A critical multiplies by 1.5 in integer steps, turning 260 into 390, and sets bit 4.
            int critChance = calcStat(14, attacker, defender, card);
            if (nextRandom(100) < critChance) {
                damage = damage * 15 / 10;
                strike[1] |= 4;
            }
            // The dodge roll happens only on a hit; bit 1 is set whenever it is rolled, even when
            // the dodge fails.
            if (hit && dodgeChance > 0) {
                if (nextRandom(100) < dodgeChance) {
                    hit = false;
                }
                strike[1] |= 1;
            }
            if (hit) {
                // Damage to a defender with trainingPoints becomes 0. Because the caller cleared
                // 0x40000000, bit 0x4000 marks only the first such strike.
                if (damage > 0 && defender.trainingPoints > 0) {
                    if (!defender.hasBits(0x40000000)) {
                        strike[1] |= 0x4000;
                    }
                    defender.setBits(true, 0x40000000);
                    damage = 0;
                }

                // Part of the damage may be reflected back to the attacker
                int reflected = 0;
                // Reflection uses the damage before reduction and shield. Kind 4 uses calcStat 24
                // unless the attacker has flag bit 15, basic kinds use calcStat 23 unless it has
                // bit 16, and other kinds never reflect. The chance also sets the share: damage
                // 300 with chance 20 reflects 60.
                if (!defender.hasFlag(GameTables.toFlagBit(8)) && !attacker.hasFlag(GameTables.toFlagBit(21))) {
                    int reflectChance = 0;
                    boolean blocked = false;
                    if (attackKind == 4) {
                        if (attacker.hasFlag(GameTables.toFlagBit(15))) {
                            blocked = true;
                        } else {
                            reflectChance = calcStat(24, defender, attacker, card);
                        }
                    } else if (GameTables.isBasicAttack(attackKind)) {
                        if (attacker.hasFlag(GameTables.toFlagBit(16))) {
                            blocked = true;
                        } else {
                            reflectChance = calcStat(23, defender, attacker, card);
                        }
                    }
                    if (!blocked && reflectChance > 0 && nextRandom(100) < reflectChance) {
                        reflected = damage * reflectChance / 100;
                    }
                }
                strike[2] = reflected;

                // Per-mille damage reduction, capped at 700
                int beforeReduction = damage;
                int reduced;
                // Reduction is per mille: the defender's getDamageReduction minus card attribute
                // 156 and the attacker's attribute 205 (unless it hits itself), capped at 700, so
                // at most 70% is removed. Damage 300 with a reduction of 250 becomes 300 - 75 =
                // 225, and bit 0x100 marks the change.
                int reduction = getDamageReduction(defender);
                if (card != null) {
                    reduction -= card.getAttrValue(156);
                }
                if (attacker != null && defender != attacker) {
                    reduction -= attacker.getAttribute(205);
                }
                if (reduction > 700) {
                    reduction = 700;
                }
                if (reduction <= 0) {
                    reduced = damage;
                } else {
                    reduced = damage - damage * reduction / 1000;
                    if (reduced < 0) {
                        reduced = 0;
                    }
                }
                if (beforeReduction != reduced) {
                    strike[1] |= 0x100;
                }

                // Shield (attribute 54) absorbs damage by spending attribute 3
                int beforeShield = reduced;
                // The shield absorbs at most the smaller of attribute 54 and attribute 3, and both
                // drop by the absorbed amount. 225 against a shield of 100 with attribute 3 at 500
                // leaves 125, and bit 0x80 marks the change.
                if (reduced != 0) {
                    int shield = defender.getAttribute(54);
                    if (shield > 0) {
                        int available = defender.getAttribute(3);
                        if (available > 0) {
                            if (available > shield) {
                                available = shield;
                            }
                            int absorbed = Math.min(reduced, available);
                            defender.setAttribute(3, -absorbed);
                            defender.setAttribute(54, -absorbed);
                            reduced -= absorbed;
                        }
                    }
                }
                damage = reduced;
                if (beforeShield != damage) {
                    strike[1] |= 0x80;
                }
            }
            // Damage is stored even for a miss, but applyHitResult applies it only when bit 2 is
            // set.
            strike[0] = damage;
            if (hit) {
                strike[1] |= 2;
                // Drains are computed from the final damage, after reduction and shield.
                strike[3] = computeDrain(attacker, card, damage, true, targetCount);
                strike[4] = computeDrain(attacker, card, damage, false, targetCount);
            }

            if (alternate) {
                flipped = !flipped;
            }
            if (hasFlag(strike[1], 2)) {
                anyHit = true;
            }
            // From the first hit on, every strike lowers dodgeChance by 10, the hitting strike
            // included; at 0 or below no dodge roll is made.
            if (anyHit) {
                dodgeChance -= 10;
            }
            applyHitResult(strike, attacker, defender, defenderResults, attackerResults);
            // The remaining strikes stop once the defender dies. triggerPassive gets no sink, so
            // its records go straight into this turn's actions and not into results.
            if (defender.isDead()) {
                triggerPassive(defender, null);
                break;
            }
        }
        // Defender records are merged only when there are at least 10 of them, or 5 for area
        // ranges above 2, while attacker drain and reflect records are always merged. Defender
        // records enter results before attacker ones.
        int mergeThreshold = 10;
        if (card != null && GameTables.getAttackRange(card.stage) > 2) {
            mergeThreshold = 5;
        }
        if (defenderResults.size() >= mergeThreshold) {
            defenderResults = mergeActions(defenderResults, false);
        }
        Vector mergedAttacker = mergeActions(attackerResults, false);
        for (int i = 0; i < defenderResults.size(); i++) {
            results.addElement(defenderResults.elementAt(i));
        }
        for (int i = 0; i < mergedAttacker.size(); i++) {
            results.addElement(mergedAttacker.elementAt(i));
        }
        return anyHit;
    }

    /** Applies one strike's damage, drains and reflected damage and records the actions. */
    private void applyHitResult(int[] strike, Hero attacker, Hero defender, Vector defenderResults, Vector attackerResults) {
        // setAttribute is called with signed amounts, as in the shield code: on a hit the defender
        // gets -damage on attribute 2 and the attacker gets +damage on attribute 63.
        if (strike == null) return;
        boolean hit = hasFlag(strike[1], 2);
        int delta = -strike[0];
        if (hit) {
            defender.setAttribute(2, delta);
            attacker.setAttribute(63, -delta);
        }
        // Bit 8 marks a defender that is idle after this strike; the record is added even on a
        // miss.
        if (defender.isIdle()) {
            strike[1] |= 8;
        }
        defenderResults.addElement(ScriptAction.createFlagged(defender.rank2, delta, strike[1], 0));
        if (hit) {
            int drain1 = strike[3];
            if (drain1 > 0) {
                attacker.setAttribute(2, drain1);
                attackerResults.addElement(ScriptAction.createFlagged(attacker.rank2, drain1, 2, 0));
            }
            // Flags 66 (0x42) carry bit 0x40, which keeps this attribute-3 drain record apart from
            // attribute-2 records when mergeActions runs.
            int drain2 = strike[4];
            if (drain2 > 0) {
                attacker.setAttribute(3, drain2);
                attackerResults.addElement(ScriptAction.createFlagged(attacker.rank2, drain2, 66, 0));
            }
            // strike[2] is non-negative, so the attacker gets its negation on attribute 2 and the
            // defender the positive amount on attribute 63. Flags 10 (2 | 8) mark an attacker left
            // idle, which also triggers its passive.
            int reflected = -strike[2];
            if (reflected != 0) {
                attacker.setAttribute(2, reflected);
                defender.setAttribute(63, -reflected);
                int flags = 2;
                if (attacker.isIdle()) {
                    flags = 10;
                    triggerPassive(attacker, null);
                }
                attackerResults.addElement(ScriptAction.createFlagged(attacker.rank2, reflected, flags, 0));
            }
        }
    }

    /** Per-mille chance from attribute 48 (capped at 700), lowered by the card and the other unit. */
    public final boolean rollHitChance(Hero unit, Hero other, SkillItem card) {
        // The chance is per mille: attribute 48 of 300, minus card 155 of 50 and the other unit's
        // 204 of 50, gives 200, a 20% roll. Values of 0 or below return false without drawing.
        int chance = unit.getAttribute(48);
        if (card != null) {
            chance -= card.getAttrValue(155);
        }
        if (other != null && unit != other) {
            chance -= other.getAttribute(204);
        }
        if (chance <= 0) {
            return false;
        }
        if (chance > 700) {
            chance = 700;
        }
        return nextRandom(1000) < chance;
    }

    /** Attribute 49, halved for each of flag bits 3 and 10; never negative. */
    public static int getDamageReduction(Hero unit) {
        if (unit == null) return 0;
        // Integer halving: 301 with both flags gives 150 and then 75.
        int value = unit.getAttribute(49);
        if (unit.hasFlag(GameTables.toFlagBit(3))) {
            value /= 2;
        }
        if (unit.hasFlag(GameTables.toFlagBit(10))) {
            value /= 2;
        }
        if (value <= 0) return 0;
        return value;
    }

    /** Amount drained from the dealt damage, per mille of attribute 57 or 58 split over the targets. */
    private static int computeDrain(Hero unit, SkillItem card, int damage, boolean first, int targetCount) {
        if (unit == null) return 0;
        if (unit.isDead()) return 0;
        // The per-mille rate is split over the targets: a rate of 300 over 3 targets gives 100,
        // and damage 250 then drains 250 × 100 / 1000 = 25. The cap of 1000 keeps a drain at most
        // equal to the damage, and a rate below the target count drains nothing. Flag bits 2 and 1
        // block the two drains, the same bits that block the type-2 and type-3 per-turn ticks.
        if (targetCount <= 0) {
            targetCount = 1;
        }
        int rate;
        if (first) {
            if (unit.hasFlag(GameTables.toFlagBit(2))) return 0;
            rate = unit.getAttribute(57);
            if (card != null) {
                rate += card.getAttrValue(149);
            }
        } else {
            if (unit.hasFlag(GameTables.toFlagBit(1))) return 0;
            rate = unit.getAttribute(58);
            if (card != null) {
                rate += card.getAttrValue(150);
            }
        }
        int perTarget = rate / targetCount;
        if (perTarget <= 0) return 0;
        if (perTarget > 1000) {
            perTarget = 1000;
        }
        return damage * perTarget / 1000;
    }

    /** Computes a combat value of the given type for unit acting against the other unit. */
    public final int calcStat(int statType, Hero unit, Hero skipHit, SkillItem domainProfile) {
        // skipHit is the other unit and domainProfile is the card; a null card becomes
        // SkillItem.EMPTY, so the getAttrValue calls below need no check. Callers swap the roles
        // for defensive values, as in calcStat(21, defender, attacker, card).
        if (domainProfile == null) domainProfile = SkillItem.EMPTY;
        switch (statType) {
            case 1: {
                // Cases 1 and 2 give the same value: attribute 43 plus card 82 minus the other
                // unit's 42, floored at attribute 46 (itself capped at 70) plus card 85.
                int hitRoll = unit.getAttribute(43) + domainProfile.getAttrValue(82) - skipHit.getAttribute(42);
                int minHit = unit.getAttribute(46);
                if (minHit > 70) minHit = 70;
                minHit += domainProfile.getAttrValue(85);
                if (hitRoll < minHit) hitRoll = minHit;
                return hitRoll;
            }
            case 2: {
                int maxHit = unit.getAttribute(43) + domainProfile.getAttrValue(82) - skipHit.getAttribute(42);
                int minHit = unit.getAttribute(46);
                if (minHit > 70) minHit = 70;
                minHit += domainProfile.getAttrValue(85);
                if (maxHit < minHit) maxHit = minHit;
                return maxHit;
            }
            case 3: {
                // Attribute 44 plus card 82, times 10, over the other unit's getSpeed: 60 × 10 /
                // 40 = 15.
                int speed = unit.getAttribute(44) + domainProfile.getAttrValue(82);
                int divisor = getSpeed(skipHit);
                if (divisor <= 0) divisor = 1;
                return speed * 10 / divisor;
            }
            case 5: {
                // Damage is (100 - resist) × base × roll / 10000, with the roll in 95..105 and
                // resist computed with the defender as unit. Resist 20, base 150 and roll 100 give
                // 80 × 150 × 100 / 10000 = 120. A product of positive factors that overflows to a
                // negative number becomes Integer.MAX_VALUE before the division, and the result is
                // at least 1.
                int calc8 = calcStat(8, skipHit, unit, domainProfile);
                int calc11 = calcStat(11, unit, skipHit, domainProfile);
                int mult = randomInRange(95, 105);
                int calc5 = (100 - calc8) * calc11 * mult;
                if (calc11 > 0 && mult > 0 && 100 - calc8 > 0 && calc5 < 0) {
                    calc5 = Integer.MAX_VALUE;
                }
                calc5 /= 10000;
                if (calc5 <= 0) calc5 = 1;
                return calc5;
            }
            case 6: {
                // Same scheme as case 5, using resist case 9 and base case 12.
                int calc9 = calcStat(9, skipHit, unit, domainProfile);
                int calc12 = calcStat(12, unit, skipHit, domainProfile);
                int mult = randomInRange(95, 105);
                int calc6 = (100 - calc9) * calc12 * mult;
                if (100 - calc9 > 0 && calc12 > 0 && mult > 0 && calc6 < 0) {
                    calc6 = Integer.MAX_VALUE;
                }
                calc6 /= 10000;
                if (calc6 <= 0) calc6 = 1;
                return calc6;
            }
            case 7: {
                // Same scheme as case 5, using resist case 10 and base case 13.
                int calc10 = calcStat(10, skipHit, unit, domainProfile);
                int calc13 = calcStat(13, unit, skipHit, domainProfile);
                int mult = randomInRange(95, 105);
                int calc7 = (100 - calc10) * calc13 * mult;
                if (100 - calc10 > 0 && calc13 > 0 && mult > 0 && calc7 < 0) {
                    calc7 = Integer.MAX_VALUE;
                }
                calc7 /= 10000;
                if (calc7 <= 0) calc7 = 1;
                return calc7;
            }
            case 8: {
                // Resist percent: (unit attribute 39 minus the other unit's 52 and card 87) × 80 /
                // 100, over the other's getSpeed plus 12, kept in 0..75. (100 - 20) × 80 / 100 =
                // 64, over a speed of 20 + 12, gives 2.
                int statusHit = (unit.getAttribute(39) - skipHit.getAttribute(52) - domainProfile.getAttrValue(87)) * 80 / 100;
                int speedVal = getSpeed(skipHit) + 12;
                if (speedVal <= 0) speedVal = 1;
                int result = statusHit / speedVal;
                if (result > 75) result = 75;
                else if (result < 0) result = 0;
                return result;
            }
            case 9: {
                // Case 9 uses attribute 40; case 10 uses 41 with the other unit's 59 and card 86.
                // Both share the scaling and range of case 8.
                int statusHit = (unit.getAttribute(40) - skipHit.getAttribute(52) - domainProfile.getAttrValue(87)) * 80 / 100;
                int speedVal = getSpeed(skipHit) + 12;
                if (speedVal <= 0) speedVal = 1;
                int result = statusHit / speedVal;
                if (result > 75) result = 75;
                else if (result < 0) result = 0;
                return result;
            }
            case 10: {
                int statusHit = (unit.getAttribute(41) - skipHit.getAttribute(59) - domainProfile.getAttrValue(86)) * 80 / 100;
                int speedVal = getSpeed(skipHit) + 12;
                if (speedVal <= 0) speedVal = 1;
                int result = statusHit / speedVal;
                if (result > 75) result = 75;
                else if (result < 0) result = 0;
                return result;
            }
            case 11: {
                // Base damage: attribute 36 divided by actionCount, plus an undivided roll between
                // attributes 33 and 34, plus card 81 over actionCount. 300 over 3 strikes with a
                // roll of 15 gives 115. actionCount must not be 0 here.
                int critVal = calcStat(20, unit, skipHit, domainProfile);
                return unit.getAttribute(36) / actionCount + critVal
                        + domainProfile.getAttrValue(81) / actionCount;
            }
            case 12: {
                int critVal = calcStat(20, unit, skipHit, domainProfile);
                return unit.getAttribute(37) / actionCount + critVal
                        + domainProfile.getAttrValue(81) / actionCount;
            }
            case 13: {
                // the random part only counts for weapon types 19 and 34 when an inventory is present
                int critVal = calcStat(20, unit, skipHit, domainProfile);
                // Units with a board keep the roll only for weapon types 0x13 and 0x22; units
                // without a board always keep it.
                if (unit.board != null) {
                    int wt = unit.getWeaponType();
                    if (wt != 0x13 && wt != 0x22) critVal = 0;
                }
                return unit.getAttribute(38) / actionCount + critVal
                        + domainProfile.getAttrValue(81) / actionCount;
            }
            case 14: {
                // Critical percent: (attribute 45 plus card 84) × 15 over the other unit's speed;
                // 40 × 15 / 30 = 20.
                int base = unit.getAttribute(45) + domainProfile.getAttrValue(84);
                int speed = getSpeed(skipHit);
                if (speed <= 0) speed = 1;
                return base * 15 / speed;
            }
            case 20: {
                // Inclusive roll between attributes 33 and 34; equal bounds return without a draw.
                return randomInRange(unit.getAttribute(33), unit.getAttribute(34));
            }
            case 21: {
                // Dodge percent: (attribute 51 minus card 153 and the other unit's 202) × 7 over
                // the other's speed, clamped to 0..70. (100 - 0 - 40) × 7 / 30 gives 14.
                int baseStat = unit.getAttribute(51);
                int debuffVal = baseStat - domainProfile.getAttrValue(153);
                int diff = debuffVal - skipHit.getAttribute(202);
                int speed = getSpeed(skipHit);
                if (speed <= 0) speed = 1;
                int result = diff * 7 / speed;
                if (result < 0) result = 0;
                if (result > 70) result = 70;
                return result;
            }
            case 22: {
                // Cancel chance from attributes 53, 154 and 203, with the same scaling, clamped to
                // 0..100.
                int baseStat = unit.getAttribute(53);
                int debuffVal = baseStat - domainProfile.getAttrValue(154);
                int diff = debuffVal - skipHit.getAttribute(203);
                int speed = getSpeed(skipHit);
                if (speed <= 0) speed = 1;
                int result = diff * 7 / speed;
                if (result < 0) result = 0;
                if (result > 100) result = 100;
                return result;
            }
            case 23: {
                // Cases 23 and 24 are reflect chances from attribute 55 or 56, card 151 or 152 and
                // the other unit's 200 or 201, capped by the unit's own attribute 64.
                int baseStat = unit.getAttribute(55);
                int debuffVal = baseStat - domainProfile.getAttrValue(151);
                int diff = debuffVal - skipHit.getAttribute(200);
                int speed = getSpeed(skipHit);
                if (speed <= 0) speed = 1;
                int result = diff * 7 / speed;
                if (result < 0) result = 0;
                if (result > unit.getAttribute(64)) result = unit.getAttribute(64);
                return result;
            }
            case 24: {
                int baseStat = unit.getAttribute(56);
                int debuffVal = baseStat - domainProfile.getAttrValue(152);
                int diff = debuffVal - skipHit.getAttribute(201);
                int speed = getSpeed(skipHit);
                if (speed <= 0) speed = 1;
                int result = diff * 7 / speed;
                if (result < 0) result = 0;
                if (result > unit.getAttribute(64)) result = unit.getAttribute(64);
                return result;
            }
            case 30:
                // Cases 30 and 31 pick the damage and hit formulas by the unit's equip level for
                // this card.
                return calcStatByType(30, unit.getEquipLevel(domainProfile), unit, skipHit, domainProfile);
            case 31:
                return calcStatByType(31, unit.getEquipLevel(domainProfile), unit, skipHit, domainProfile);
            default:
                return 0;
        }
    }

    /** Calculate stat based on unit type and equipment level */
    private int calcStatByType(int statType, byte equipSlot, Hero led, Hero source, SkillItem consensus) {
        // Levels 0-1 use cases 5 and 1, levels 2-3 use cases 6 and 2, and level 4 uses cases 7 and
        // 3. Level 5 deals 0 damage with hit case 3, and level 6 returns a hit of 100, so
        // nextRandom(100) always hits. Other levels give 0.
        switch (statType) {
            case 30:
                switch (equipSlot) {
                    case 0: case 1: return calcStat(5, led, source, consensus);
                    case 2: case 3: return calcStat(6, led, source, consensus);
                    case 4: return calcStat(7, led, source, consensus);
                    case 5: return 0;
                    default: return 0;
                }
            case 31:
                switch (equipSlot) {
                    case 0: case 1: return calcStat(1, led, source, consensus);
                    case 2: case 3: return calcStat(2, led, source, consensus);
                    case 4: case 5: return calcStat(3, led, source, consensus);
                    case 6: return 100;
                    default: return 0;
                }
            default:
                return 0;
        }
    }

    /**
     * Takes the remainder of |nextInt()| by range, so range must not be 0, which would throw
     * ArithmeticException. A missing generator gives 0.
     */
    public final int nextRandom(int range) {
        if (random == null) return 0;
        return Math.abs(random.nextInt()) % range;
    }

    /**
     * Both bounds are inclusive: 95 and 105 give one of 11 values. Equal bounds return without
     * drawing.
     */
    public final int randomInRange(int low, int high) {
        if (low == high) return low;
        return low + nextRandom(high - low + 1);
    }

    /** Check if two slots are on the same side */
    public static boolean isSameSide(int x, int y) {
        // Slots 5 and 12 share side 1; slots 19 and 20 do not.
        return sideOf(x) == sideOf(y);
    }

    /**
     * The first argument is a slot whose side selects the range: the left side gives 0..2 ×
     * leftColumns - 1, and the right side is always 20..33.
     */
    private boolean isSlotInRange(int side, int slot) {
        int lo = 0, hi = leftColumns << 1;
        if (!isLeftSide(side)) {
            lo = 20; hi = 34;
        }
        return slot >= lo && slot < hi;
    }

    public static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < 34;
    }

    /**
     * Null units, idle units and units with flag 0x01 are not active.
     */
    public static boolean isActive(Hero h) {
        if (h == null) return false;
        return !h.isIdle() && !h.hasFlag(0x01);
    }

    /**
     * Scans from the inclusive bound to the exclusive one.
     */
    private boolean hasTypeThreeIn(int from, int to) {
        for (int i = from; i < to; i++) {
            Unit2 m = unitAt(i);
            if (m != null && m.getKind() == 3) return true;
        }
        return false;
    }

    /** Count active units from lo to hi, optionally restricting to kind 3 */
    public final byte countUnits(int lo, int hi, boolean requireHero) {
        // lo is inclusive and hi exclusive; the count is returned as a byte.
        byte count = 0;
        for (int i = lo; i < hi; i++) {
            Hero m = unitAt(i);
            if (m == null) continue;
            if (requireHero && m.getKind() != 3) continue;
            if (isActive(m)) count++;
        }
        return count;
    }

    /**
     * Returns the slots hit when a skill of the given stage is aimed at target by the
     * unit in attackerSlot, or null when the target is not allowed for that stage.
     */
    public final byte[] findTargets(int attackerSlot, int target, byte skillStage) {
        // Tier 1 needs an enemy target, tier 2 an ally, and tier 3 the attacker itself; tier 4
        // takes any slot as the single target, and other tiers add no side rule.
        int tag = GameTables.getSkillTier(skillStage);
        switch (tag) {
            case 1:
                // target must be on the other side
                if (isSameSide(attackerSlot, target)) return null;
                break;
            case 2:
                // target must be on the same side
                if (!isSameSide(attackerSlot, target)) return null;
                break;
            case 3:
                // self only
                if (attackerSlot != target) return null;
                return new byte[]{(byte) target};
            case 4:
                return new byte[]{(byte) target};
            default:
                break;
        }

        // collect targets based on attack pattern
        byte[] result = null;
        // Stage groups 0/10/20, 2/12/22, 3/13/23, 4/14/24 and 5/15/25 take 1 to 5 slots through
        // collectSlots, and 6/16/26 take three with the centre pair. Groups 1/11/21/38, 7/17/27
        // and 8/18/28 take 1, 2 or 3 slot pairs through collectNeighbors. Unlisted stages leave
        // the list empty and return null.
        Vector targets = new Vector();
        switch (skillStage) {
            case 0: case 0x0a: case 0x14:
                targets = collectSlots(target, 1, false);
                break;
            case 1: case 0x0b: case 0x15: case 0x26:
                targets = collectNeighbors(target, 1);
                break;
            case 2: case 0x0c: case 0x16:
                targets = collectSlots(target, 2, false);
                break;
            case 3: case 0x0d: case 0x17:
                targets = collectSlots(target, 3, false);
                break;
            case 4: case 0x0e: case 0x18:
                targets = collectSlots(target, 4, false);
                break;
            case 5: case 0x0f: case 0x19:
                targets = collectSlots(target, 5, false);
                break;
            case 6: case 0x10: case 0x1a:
                targets = collectSlots(target, 3, true);
                break;
            case 7: case 0x11: case 0x1b:
                targets = collectNeighbors(target, 2);
                break;
            case 8: case 0x12: case 0x1c:
                targets = collectNeighbors(target, 3);
                break;
            case 9: case 0x13: case 0x1d: case 0x24: case 0x25: {
                // Stages 9, 19, 29, 36 and 37 take a whole side through getSlotIds: the target's
                // side for 19, 29 and 36, and both sides for 9 and 37. Stages 36 and 37 leave out
                // the attacker's slot.
                int searchSide = sideOf(target);
                if (skillStage == 9 || skillStage == 0x25) searchSide = -1;
                result = getSlotIds(searchSide, attackerSlot, skillStage);
                break;
            }
            case 31: case 32: case 33: case 34:
                return new byte[]{(byte) target};
            default: break;
        }

        // pattern 38: the attacker's own slot must be among the targets
        if (targets.size() > 0) {
            // Stage 38 keeps its pair only when the attacker's slot is in it: target 6 gives 6 and
            // 7, so an attacker in 7 passes and one in 8 gets null.
            result = toByteArray(targets);
            if (skillStage == 38) {
                boolean found = false;
                if (result != null && result.length > 0) {
                    for (int i = 0; i < result.length; i++) {
                        if (result[i] == attackerSlot) { found = true; }
                    }
                }
                if (!found) return null;
            }
        }
        return result;
    }

    /** Collects base, base+2, base-2, base+4 ... (count slots) that lie on base's side */
    private Vector collectSlots(int base, int count, boolean includeCenter) {
        Vector v = new Vector();
        for (int k = 0; k < count; k++) {
            int cursor = 0;
            // With includeCenter, base 4 and count 3 give 4, 5, 6, 2. Out-of-range slots are
            // dropped, so fewer than count slots may come back.
            if (k % 2 == 0) {
                // even steps: base, base-2, base-4...
                if (includeCenter && k == 0) {
                    addSlotPair(v, base);
                    continue;
                }
                cursor = base - ((k / 2) << 1);
            } else {
                // odd steps: base+2, base+4...
                cursor = base + ((k / 2 + 1) << 1);
            }
            if (isSlotInRange(base, cursor)) {
                v.addElement(new Integer(cursor));
            }
        }
        return v;
    }

    /** Like collectSlots, but adds each slot together with its paired slot */
    private Vector collectNeighbors(int base, int count) {
        Vector v = new Vector();
        // Base 12 with count 2 gives 12, 13, 14, 15 when leftColumns is 8 or more, but only 12, 13
        // with 7 columns, since slot 14 is then out of range.
        for (int k = 0; k < count; k++) {
            int cursor = 0;
            if (k % 2 == 0) {
                cursor = base - ((k / 2) << 1);
            } else {
                cursor = base + ((k / 2 + 1) << 1);
            }
            if (isSlotInRange(base, cursor)) {
                addSlotPair(v, cursor);
            }
        }
        return v;
    }

    /**
     * Even slots pair with the next slot and odd slots with the previous one: 6 with 7, 7 with 6.
     */
    private static void addSlotPair(Vector v, int slot) {
        v.addElement(new Integer(slot));
        int sibling = slot % 2 == 0 ? slot + 1 : slot - 1;
        v.addElement(new Integer(sibling));
    }

    /** All occupied-range slots of a side (or of both for other side values); stages 36 and 37 leave out the excluded slot */
    private byte[] getSlotIds(int side, int exclude, int stage) {
        // Side 1 spans 0 to leftSlotCount - 1 and side 2 spans 20 to 20 + 2 × rightColumns - 1
        // (20..29 with five columns); any other side value spans all 34 slots.
        int lo = 0, hi = 34;
        if (side == 1) {
            lo = 0; hi = 0 + leftSlotCount();
        } else if (side == 2) {
            lo = 20; hi = 20 + (rightColumns << 1);
        }
        int total = hi - lo;
        if (total <= 0) return null;
        byte[] all = new byte[total];
        boolean keepAll = true;
        // exclude is the attacker's slot, and only stages 36 and 37 drop it.
        if (exclude >= 0 && (stage == 36 || stage == 37)) {
            keepAll = false;
        }
        int idx = 0;
        for (int i = lo; i < hi; i++) {
            if (keepAll || i != exclude) all[idx++] = (byte) i;
        }
        if (idx > total) return null;
        byte[] trimmed = new byte[idx];
        System.arraycopy(all, 0, trimmed, 0, idx);
        return trimmed;
    }

    /**
     * A null or empty vector gives null, which findTargets passes on as no targets.
     */
    private static byte[] toByteArray(Vector v) {
        if (v == null) return null;
        if (v.size() <= 0) return null;
        byte[] arr = new byte[v.size()];
        for (int i = 0; i < v.size(); i++) {
            Integer val = (Integer) v.elementAt(i);
            if (val != null) arr[i] = val.byteValue();
        }
        return arr;
    }

    /**
     * Null or empty input gives 0.
     */
    private int countAlive(byte[] indices) {
        if (indices == null || indices.length <= 0) return 0;
        int count = 0;
        for (int i = 0; i < indices.length; i++) {
            Hero h = unitAt(indices[i]);
            if (isActive(h)) count++;
        }
        return count;
    }

    /**
     * An ItemBox with an owner reports the owner's slot, other units their own rank2, and null
     * gives -1.
     */
    public static int getUnitId(Hero h) {
        if (h == null) return -1;
        if (h instanceof ItemBox) {
            ItemBox p = (ItemBox) h;
            if (p.owner3 != null) return p.owner3.rank2;
        }
        return h.rank2;
    }

    /**
     * Picks a target slot for a skill of the given stage. Stages 31..34 and 38 and
     * skill tiers 3 and 4 are answered directly; otherwise the slot whose target area
     * holds the most active units is chosen (when guickStrike is set, randomly among
     * the best ones).
     */
    public final int pickTargetSlot(Hero source, byte ration, boolean guickStrike) {
        if (source == null) return 0;

        // Stages 31 to 34 defer to ScriptBranch.pickExtremeIndex with modes 3, 4, 7 and 8, and
        // stage 38 aims at the source itself.
        switch (ration) {
            case 31:
                return ScriptBranch.pickExtremeIndex(this, source, 3, true);
            case 32:
                return ScriptBranch.pickExtremeIndex(this, source, 4, true);
            case 33:
                return ScriptBranch.pickExtremeIndex(this, source, 7, false);
            case 34:
                return ScriptBranch.pickExtremeIndex(this, source, 8, false);
            case 38:
                return source.rank2;
            default:
                int scanLo = 0, scanHi = 34;
                boolean opposite = false;
                int moodLevel = GameTables.getSkillTier(ration);
                // Tier 0 scans the enemy side only for stage 0 and all 34 slots otherwise; tier 1
                // scans the enemy side and tier 2 the source's own side.
                switch (moodLevel) {
                    case 0:
                        if (ration == 0) {
                            opposite = true;
                        }
                        break;
                    case 1:
                        opposite = true;
                        break;
                    case 2:
                        // same team
                        if (isLeftSide(source.rank2)) {
                            scanLo = 0; scanHi = 20;
                        } else {
                            scanLo = 20; scanHi = 34;
                        }
                        break;
                    case 3:
                        // self only
                        return source.rank2;
                    case 4:
                        return getUnitId(source);
                    default:
                        break;
                }
                if (opposite) {
                    // other team
                    if (isLeftSide(source.rank2)) {
                        scanLo = 20; scanHi = 34;
                    } else {
                        scanLo = 0; scanHi = 20;
                    }
                }

                // When no area covers an active unit, the result stays at scanLo.
                int best = scanLo;
                int bestScore = 0;
                int area = GameTables.getAttackRange(ration);
                Hashtable groups = new Hashtable();

                for (int i = scanLo; i < scanHi; i++) {
                    // An attack range of -1 returns the first active unit in scan order, skipping
                    // the source for stages 36 and 37.
                    if (area == -1) {
                        // take the first active unit
                        if ((ration == 0x24 || ration == 0x25)) {
                            if (i == source.rank2) continue;
                        }
                        Hero t = unitAt(i);
                        if (isActive(t)) return i;
                    } else {
                        byte[] targets = findTargets(source.rank2, i, ration);
                        int count = countAlive(targets);
                        // Random mode groups the slots by their count of active units.
                        if (guickStrike) {
                            if (count > 0) {
                                Vector bucket = (Vector) groups.get(new Integer(count));
                                if (bucket == null) {
                                    bucket = new Vector();
                                    groups.put(new Integer(count), bucket);
                                }
                                bucket.addElement(new Integer(i));
                                if (count > bestScore) bestScore = count;
                            }
                        } else {
                            // Deterministic mode returns at once when an area is full; otherwise
                            // the earliest slot with the highest count wins, since the comparison
                            // is strict.
                            if (count == GameTables.getAttackRange(ration)) return i;
                            if (count > bestScore) {
                                bestScore = count;
                                best = i;
                            }
                        }
                    }
                }

                // One of the slots with the highest count is picked with Util.randomBelow, not
                // with this controller's nextRandom.
                if (guickStrike && groups.size() > 0) {
                    Vector top = (Vector) groups.get(new Integer(bestScore));
                    if (top != null && top.size() > 0) {
                        int random = Util.randomBelow(top.size());
                        Integer val = (Integer) top.elementAt(random);
                        if (val != null) return val.intValue();
                    }
                }
                return best;
        }
    }

    /** Sum of attributes 106 and 118; used as a divisor in the chance formulas */
    private static int getSpeed(Hero h) {
        // Callers treat a sum of 0 or less as 1 before dividing by it.
        return h.getAttribute(0x6A) + h.getAttribute(0x76);
    }

}
