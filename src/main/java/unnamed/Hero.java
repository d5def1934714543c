/*
 * Holds a hero's state as the server sends it and derives its combat figures from that state on
 * demand. decodeInto, readItems and readEquipment fill the raw fields, and setAttribute applies
 * later changes as deltas. getAttribute computes derived stats on each call from a base formula
 * plus bonuses from skill items, board slots, bonus lists, gearA and the aura. Movement arrives as
 * a queue of ScriptActions that refresh consumes. encodeBits packs the looks of worn items into
 * the code, sub and meta bit fields, which makeVariant reuses for previews. Shared state lives in
 * GameActions and in Quest5's static pending-target fields.
 */
package unnamed;

import java.util.Vector;

/**
 * Unit type 3, as passed to Unit2's constructor. Derived figures are never cached on the hero. A
 * change to items, board, gear or aura therefore shows in the next getAttribute read without any
 * refresh call.
 */
public class Hero extends Unit2 {
    /**
     * Actions the hero is walking through. refresh processes it while it is non-empty and defers
     * to Unit2 only once it is empty. readActions and addPathPoint fill it, while clearPath,
     * readActions and onAttached empty it.
     */
    private Vector queue;
    /**
     * Ten slots, created on the first addCreature. removeCreature nulls a slot without compacting
     * the array, so filled slots can have gaps and every loop checks each slot for null.
     */
    public Quest5[] creatures;
    public byte[] rawData;
    /**
     * Bit set of effect flags. addEffect sets the bit that GameTables.toFlagBit gives for an
     * effect's kind, each removal path clears it, and resetStats zeroes the whole set.
     */
    public int flags3;
    /**
     * Worn and carried items; most derived stats read it, and every reader treats null as an empty
     * board rather than failing.
     */
    public Inventory board;
    /**
     * SkillItem list read by findItem, sumItemBonus and the remove methods. equipItem replaces an
     * entry with the same itemId in place, so filling it only through equipItem keeps one entry
     * per id.
     */
    public Vector items;
    public Vector events;
    /**
     * Extra SkillItem whose getAttrValue results computeStat and computeStatFull add to both the
     * flat part and the percent part; null adds nothing.
     */
    public SkillItem gearA;
    /**
     * Server status whose valueFor results join gearA's in the same two parts of every computed
     * stat; null adds nothing.
     */
    public ServerStatus aura;
    /**
     * Starts at -1 from the constructor. decodeInto, readItems and readEquipment overwrite it with
     * the short that follows the ability list.
     */
    public int lastIndex;
    public Sprite portrait;
    public Sprite sprite;
    public int moveSpeed;
    public int attackSpeed;
    public byte rank2;
    public Tooltip layout;
    public Vector tags;
    public Vector refs;
    /**
     * Active ItemEffects, kept as null rather than empty: addEffect creates the list,
     * expireEffects and resetStats drop it, and every reader checks for null first.
     */
    public Vector effects;
    /**
     * Skill ids in slot order, with 0 for a free slot. removeAbility shifts later ids down, so the
     * filled ids stay packed at the front. indexOfAbility and countAbilities need the array
     * non-null.
     */
    public short[] abilities;
    /**
     * Flat shorts read in triples by computeBonus; it is replaced whole by readBonusTable and
     * shared by reference with copies.
     */
    private short[] bonusTable;
    public int morale;
    public int health;
    public int maxHealth;
    public int strength;
    public int agility;
    public int attack;
    public int defense;
    public short critChance;
    public int evasion;
    public short bonusC;
    public short bonusD;
    public short bonusE;
    public short bonusF;
    public short bonusG;
    public int goldA;
    public int goldB;
    public int copper;
    /** The most skills the hero may hold (attribute 14 of its state; the skill screen shows count/skillSlots). */
    public byte skillSlots;
    public byte cooldown;
    public int rangeBonus;
    public int wins;
    public int manaA;
    public int winCount;
    public int lossCount;
    public int targetId;
    public String nickname;
    public byte tier;
    public int bonusT;
    public int bonusU;
    public byte flagByte;
    public int bonusW;
    public String nameA;
    public String nameB;
    public int cacheA;
    /**
     * Offset added after the percent step of attribute 30, as cacheA is for attribute 29;
     * resetStats zeroes both.
     */
    public int cacheB;
    /**
     * Offset for attribute 31; setAttribute(31) keeps it between 0 and 1,000,000.
     */
    public int energy;
    public int counterC;
    public int counterD;
    public byte level2;
    public int bonusF2;
    public int bonusG2;
    public int bonusH;
    public int bonusI;
    public int bonusJ;
    public int bonusK;
    public int bonusL;
    public int bonusM;
    public int bonusN;
    public short bonusO;
    private int bonusDd;
    public int bonusP;
    public int bonusQ;
    public int bonusR;
    public int bonusS;
    public int bonusTt;
    public int bonusU2;
    public int bonusV;
    public int bonusW2;
    public int bonusX;
    public int bonusY;
    public int bonusZ;
    private int penaltyE;
    private int penaltyF;
    private int penaltyG;
    public int trainingPoints;
    public short itemA;
    public short itemB;
    public short itemC;
    public short itemD;
    /**
     * Attribute id, read unsigned. sumBonus adds secondaryBonus when asked for this id.
     */
    public short secondaryBonusType;
    public short secondaryBonus;
    /**
     * Added by sumBonus to attributes 2, 4, 6, 8 and 10 whenever it is non-zero.
     */
    public byte hasBonusH;
    private long stash;
    /**
     * Entries of short[2] holding {attribute id, amount}; sumBonus adds every entry whose id
     * matches. A hero made by copy() holds this same Vector object, so changes show in both
     * heroes.
     */
    private Vector bonusList;
    /**
     * Written by every setAttribute call: first with the requested delta, then, for the capped
     * counters, with the change actually applied.
     */
    public int lastChange;
    public int arenaRank;
    /** An arena opponent's win rate in percent, as the opponent list sends it. */
    public int winRate;
    public byte extraRange;
    public int contribution;
    public int extraLeaf;
    public int prestigeBonus;
    public int bunkerExtraExp;
    public int maxMilitaryPower;
    public int packSize;
    public int partnerId;
    public byte vipTier;
    public int vipRank;
    public byte warState;
    public int warScore;
    public int linkedId;
    public int linkedState;
    public int teamSlots;
    public byte subLevel;
    public Hero source;
    /** The hero's country once its page is loaded (Kingdom.readFrom), with its titles and ranks. */
    public Kingdom country;

    public final byte getVipLevel() {
        return this.vipTier;
    }

    /** Whether the hero has a partner (targetId holds the partner's id, nickname the name). */
    public final boolean hasPartner() {
        // A targetId of 0 counts as no partner here, although decodeInto still reads a nickname
        // when targetId is 0.
        return this.targetId > 0;
    }

    public final int getPartnerId() {
        return this.targetId;
    }

    /** The level of the hero's skill with that id, 0 when the hero lacks it. */
    public final int getSkillLevel(int skillId) {
        SkillItem skill = this.findItem(skillId);
        return skill == null ? 0 : skill.level;
    }

    /** The name of the hero's chosen skill (lastIndex holds its id), or "" without one. */
    public final String getSkillName() {
        SkillItem skill = this.findItem(this.lastIndex);
        return skill == null ? "" : skill.name;
    }

    /** The name of the map the hero stands on, or "" before one is loaded. */
    public final String getLocationName() {
        // GameActions.currentScene is shared state, so every hero reports the same scene rather
        // than one stored per hero.
        TileMap map = GameActions.currentScene;
        return map == null ? "" : map.name;
    }

    /** The hero may arrange its formation unless it follows another's team. */
    public final boolean canSetFormation() {
        return !this.isDisplaced();
    }

    /** Whether the hero's pack has no free slot left: task rewards then go to the task mailbox. */
    public final boolean hasPendingMail() {
        // Without a board the hero is treated as having room, so rewards are not redirected.
        return this.board != null && this.board.countFreeSlots() <= 0;
    }

    /** Whether a team invitation (notification kind 1) waits. */
    public final boolean hasPendingInvite() {
        return findNotice(1, 1) != null;
    }

    /** Whether a request to join the team (notification kind 2) waits. */
    public final boolean hasPendingApply() {
        return findNotice(2, 2) != null;
    }

    /** The first other request from a player that waits (kinds 3 to 99: duel, marriage, joining the country...), or null. */
    public final Quest3 getPendingRequest() {
        return findNotice(3, 99);
    }

    /**
     * Scans GameActions.activeList from index 0 and returns the first entry whose kind lies in the
     * inclusive range. Null entries are skipped; the list itself must not be null.
     */
    private static Quest3 findNotice(int minKind, int maxKind) {
        Vector notices = GameActions.activeList;
        for (int i = 0; i < notices.size(); i++) {
            Quest3 notice;
            if ((notice = (Quest3) notices.elementAt(i)) != null && notice.kind >= minKind && notice.kind <= maxKind) {
                return notice;
            }
        }
        return null;
    }

    /** The text that compares an item with what the hero wears in the same place, or null. */
    public static String getCompareInfo(Hero hero, GameItem item) {
        // Any missing input yields null rather than text, and callers must handle that.
        if (hero == null || item == null || hero.board == null) {
            return null;
        }
        // Inventory.getSlotsForType may list several slots for one type. A type with no slots
        // gives null.
        byte[] slots = Inventory.getSlotsForType(item.typeId);
        if (slots == null) {
            return null;
        }
        GameItem worn = null;
        // The loop stops at the first occupied slot. worn stays null when every listed slot is
        // empty, and buildCompareText receives that null as is.
        for (int i = 0; i < slots.length && worn == null; i++) {
            worn = hero.board.getItemAt(slots[i]);
        }
        return GameItem.buildCompareText(item, worn, (byte) 0);
    }

    public final boolean hasQueuedActions() {
        if (!this.queue.isEmpty()) {
            return true;
        }
        return false;
    }

    /** Drops the path the hero was walking, before a new one is given point by point. */
    public final void clearPath() {
        // All three stores are cleared together so no step of the previous route survives: the
        // shared PathFinder path, Unit2's pendingActions and this queue.
        PathFinder.clearPath();
        this.pendingActions.removeAllElements();
        this.queue.removeAllElements();
    }

    /** Adds one point of a path the server gives; the hero walks to the points in order. */
    public final void addPathPoint(short x, short y) {
        // Uses the same createBranch factory, with the hero's own id, that readActions uses for
        // its branch steps.
        this.queue.addElement(ScriptAction.createBranch(this.id, x, y));
    }

    /** Closes a path given point by point: its last step is marked as the end. */
    public final void finishPath() {
        // An empty queue is left untouched, so finishing a path that has no points marks nothing.
        if (!this.queue.isEmpty()) {
            ((ScriptAction) this.queue.lastElement()).markDone();
        }
    }

    /**
     * Replaces the whole route with one read from packet. The record starts with a signed count
     * byte, then count records of a kind byte, an arg byte, a value short and two more bytes, then
     * a closing kind and arg. Each record becomes two queued actions, a branch and a sprite move,
     * and the closing pair becomes one branch marked done, so count 2 yields 5 actions. A null
     * packet, or any exception from a read or a factory, returns false and leaves whatever was
     * queued before the failure.
     */
    public final boolean readActions(PacketBuffer packet) {
        if (packet == null) {
            return false;
        }
        try {
            // The grid cell is set from the pixel position divided by 24 before anything is
            // cleared, so the new route starts from the cell the hero is drawn in; px 100 and py
            // 50 give cell 4, 2.
            this.setGridPos(this.px / 24, this.py / 24);
            PathFinder.clearPath();
            this.pendingActions.removeAllElements();
            this.queue.removeAllElements();
            ScriptAction first = null;
            // A count byte above 127 reads as negative, and the loop then adds no records; only
            // the closing action is queued.
            byte count = packet.readByte();
            for (int idx = 0; idx < count; idx++) {
                byte kind = packet.readByte();
                byte arg = packet.readByte();
                short value = packet.readShort();
                byte arg2 = packet.readByte();
                byte arg3 = packet.readByte();
                first = ScriptAction.createBranch(this.id, kind, arg);
                this.queue.addElement(first);
                ScriptAction second = ScriptAction.createSpriteMove(value, arg2, arg3);
                this.queue.addElement(second);
            }
            byte kind = packet.readByte();
            byte arg = packet.readByte();
            ScriptAction last = ScriptAction.createBranch(this.id, kind, arg);
            // Only this closing action is marked done, the same marking finishPath gives routes
            // that are built point by point.
            last.markDone();
            this.queue.addElement(last);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void refresh() {
        // While actions remain, Unit2.refresh is not called at all. The graphic still animates,
        // but the queue only advances when ScreenBuilder reports no current screen.
        if (this.queue.size() > 0) {
            if (this.graphic != null) {
                this.graphic.updateAnimation();
            }
            if (!ScreenBuilder.hasCurrent()) {
                this.processActions(this.queue);
            }
        } else {
            super.refresh();
        }
    }

    public final void onAttached() {
        // queue is null only before this class's constructor body has run. A call at that point
        // returns without clearing anything or reaching Unit2.onAttached.
        if (this.queue == null) {
            return;
        }
        this.queue.removeAllElements();
        super.onAttached();
    }

    /**
     * Returns true when the entry is stored, and also for a secret entry, which is accepted but
     * never stored. Returns false for null, for a quest id already held, or when all ten slots are
     * full.
     */
    public final boolean addCreature(Quest5 creature) {
        if (creature == null) {
            return false;
        }
        if (creature.isSecret()) {
            return true;
        }
        if (this.creatures == null) {
            this.creatures = new Quest5[10];
        }
        if (this.findCreature(creature.getQuestId()) != null) {
            return false;
        }
        for (int i = 0; i < this.creatures.length; i++) {
            if (this.creatures[i] == null) {
                this.creatures[i] = creature;
                Quest5 copy = creature;
                // copy is the same object as creature. A stored entry with a positive areaId
                // becomes the pending target in Quest5's static fields, replacing any earlier one;
                // removeCreature later compares against these three values.
                if (creature != null && copy.areaId > 0) {
                    Quest5.pendingId = copy.areaId;
                    Quest5.categoryCode = copy.mapX;
                    Quest5.subCategoryCode = copy.mapY;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by quest id, not by identity, so any object carrying the same id removes the stored
     * entry. Before the slot is nulled, each goal receives applyProgress(0, 0, true, null).
     * Returns false when no slot matches or the array was never created.
     */
    public final boolean removeCreature(Quest5 creature) {
        if (creature == null) {
            return false;
        }
        short id = creature.getQuestId();
        if (this.creatures != null) {
            for (int i = 0; i < this.creatures.length; i++) {
                Quest5 found;
                if ((found = this.creatures[i]) != null && found.getQuestId() == id) {
                    Quest5 target = found;
                    if (found.goals != null) {
                        if (target.goals.length > 0) {
                            for (int j = 0; j < target.goals.length; j++) {
                                if (target.goals[j] != null) {
                                    TaskCondition condition;
                                    (condition = target.goals[j]).applyProgress(0, 0, true, (StringBuffer) null);
                                }
                            }
                        }
                    }
                    Quest5 same = found;
                    // The static target is reset to zeros only when all three values equal this
                    // entry's, so a target published by a different entry stays in place.
                    if (found != null && same.areaId == Quest5.pendingId && same.mapX == Quest5.categoryCode && same.mapY == Quest5.subCategoryCode) {
                        Quest5.pendingId = 0;
                        Quest5.categoryCode = 0;
                        Quest5.subCategoryCode = 0;
                    }
                    this.creatures[i] = null;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ids and values are parallel arrays; unequal lengths, or no creature array, do nothing. Each
     * id-value pair is offered to every goal of every stored entry through applyProgress with
     * false, and the goals write any text into buffer. With two pairs and three goals in total,
     * applyProgress runs six times.
     */
    public final void appendEffects(int[] ids, int[] values, StringBuffer buffer) {
        if (ids.length != values.length || this.creatures == null) {
            return;
        }
        Quest5 creature = null;
        int total = 0;
        for (int idx = 0; idx < ids.length; idx++) {
            int id = ids[idx];
            for (int slot = 0; slot < this.creatures.length; slot++) {
                if ((creature = this.creatures[slot]) != null) {
                    Quest5 c = creature;
                    if (creature.goals == null) {
                        continue;
                    }
                    for (int g = 0; g < c.goals.length; g++) {
                        if (c.goals[g] != null) {
                            TaskCondition condition;
                            (condition = c.goals[g]).applyProgress(id, values[idx], false, buffer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks every goal of every stored entry to append its progress for id to buffer. Entries
     * without a goals array are skipped, and nothing is written when no creature array exists.
     */
    public final void appendStatus(int id, StringBuffer buffer) {
        if (this.creatures == null) {
            return;
        }
        Quest5 creature = null;
        for (int slot = 0; slot < this.creatures.length; slot++) {
            if ((creature = this.creatures[slot]) != null) {
                Quest5 c = creature;
                if (creature.goals == null) {
                    continue;
                }
                for (int g = 0; g < c.goals.length; g++) {
                    if (c.goals[g] != null) {
                        c.goals[g].appendProgress(id, buffer);
                    }
                }
            }
        }
    }

    /**
     * Linear search of all slots by quest id. Returns null when the array has not been created yet
     * or no slot matches.
     */
    public final Quest5 findCreature(short id) {
        if (this.creatures == null) {
            return null;
        }
        Quest5 creature = null;
        for (int i = 0; i < this.creatures.length; i++) {
            if ((creature = this.creatures[i]) != null && creature.getQuestId() == id) {
                return creature;
            }
        }
        return null;
    }

    /**
     * ORs the mask into flags3 and reports true. addEffect checks that result, so an override
     * returning false makes addEffect clear the effect's kind instead of stacking it.
     */
    public boolean addFlag(int flag) {
        this.flags3 |= flag;
        return true;
    }

    public final void removeFlag(int flag) {
        // Clears only the bits in the mask; other effect flags are kept.
        this.flags3 &= ~flag;
    }

    /**
     * True when any bit of the mask is set, not only when all are. With flags3 at 5 (binary 101)
     * and a mask of 6 (binary 110), it returns true through the shared bit 4.
     */
    public boolean hasFlag(int flag) {
        if ((this.flags3 & flag) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isDead() {
        // Life at or below zero counts as dead. setAttribute(2) never stores a value under 0, so
        // in practice the test is for exactly 0.
        if (this.attack <= 0) {
            return true;
        }
        return false;
    }

    // A hero keeps its life in attack (2) and its mana in defense (3); cacheA holds the top it is shown against.
    public final void setHp(int hp) {
        this.attack = hp;
    }

    public final void setMp(int mp) {
        this.defense = mp;
    }

    public final void setMaxHp(int maxHp) {
        this.cacheA = maxHp;
    }

    /** The slots of the extra pack that the hero's server status lends (bag slots 90 on); 0 once it ends. */
    public final void setStatusLineCount(int count) {
        this.packSize = count;
    }

    public final void setHealth(int health) {
        this.health = health;
    }

    public final boolean isReady() {
        // Needs both the flag for effect kind 29 in flags3 and the mask 536870912 clear in Unit2's
        // bits; resetStats clears that same mask.
        if (this.hasFlag(GameTables.toFlagBit(29)) && !this.hasBits(536870912)) {
            return true;
        }
        return false;
    }

    public final boolean isIdle() {
        // A dead hero is idle unless isReady holds. A living hero is never idle by this test.
        if (this.isDead() && !this.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * Zeroes flags3, drops effects, and clears the offsets added to derived stats: cacheA, cacheB,
     * energy and the bonus, penalty and training counters, together with three Unit2 bits. Base
     * values from decodeInto, such as strength, life, mana, health and the currencies, are kept.
     */
    public final void resetStats() {
        this.flags3 = 0;
        this.effects = null;
        this.morale = 0;
        this.cacheA = 0;
        this.cacheB = 0;
        this.energy = 0;
        this.bonusF2 = 0;
        this.bonusG2 = 0;
        this.bonusH = 0;
        this.level2 = 0;
        this.bonusI = 0;
        this.bonusJ = 0;
        this.bonusK = 0;
        this.bonusL = 0;
        this.bonusM = 0;
        this.bonusN = 0;
        this.bonusO = 0;
        this.bonusDd = 0;
        this.bonusP = 0;
        this.bonusQ = 0;
        this.bonusR = 0;
        this.bonusS = 0;
        this.bonusU2 = 0;
        this.bonusV = 0;
        this.bonusW2 = 0;
        this.bonusX = 0;
        this.bonusY = 0;
        this.bonusZ = 0;
        this.bonusTt = 0;
        this.penaltyE = 0;
        this.penaltyF = 0;
        this.penaltyG = 0;
        this.trainingPoints = 0;
        this.setBits(false, 134217728);
        this.setBits(false, 268435456);
        this.setBits(false, 536870912);
    }

    /**
     * With keepPermanent true, every effect ends; with false, effects whose isKindThirty holds are
     * kept. Each ended effect gets applyEffect(this) before it is removed and its kind flag is
     * cleared. Walking from the end keeps the indices not yet visited valid while elements are
     * removed.
     */
    public final void expireEffects(boolean keepPermanent) {
        if (this.effects == null) {
            return;
        }
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            ItemEffect effect;
            if ((effect = (ItemEffect) this.effects.elementAt(i)) != null && (keepPermanent || !effect.isKindThirty())) {
                effect.applyEffect(this);
                this.effects.removeElement(effect);
                this.removeFlag(GameTables.toFlagBit((int) effect.getKind()));
            }
        }
        // An emptied list goes back to null, which addEffect and every reader expect for "no
        // effects".
        if (this.effects.size() <= 0) {
            this.effects = null;
        }
    }

    public final void tickEffects() {
        // Spends one training point: attribute 250 moves by -1 within 0 to 100, even when there
        // are no effects.
        this.setAttribute(250, -1);
        if (this.effects != null) {
            // Walks from the newest effect to the oldest and stops at the first whose
            // consumeCharge returns true; older effects are not asked in that tick.
            for (int i = this.effects.size() - 1; i >= 0; i--) {
                ItemEffect effect;
                if ((effect = (ItemEffect) this.effects.elementAt(i)) != null && effect.consumeCharge()) {
                    return;
                }
            }
        }
    }

    /**
     * Special-type effects go to the front of the list and set no flag. Every other effect sets
     * its kind flag and runs stackEffect, which may evict older effects, and is then appended at
     * the end. A null list is created here first.
     */
    public final void addEffect(ItemEffect effect) {
        if (this.effects == null) {
            this.effects = new Vector();
        }
        if (effect.isSpecialType()) {
            this.effects.insertElementAt(effect, 0);
            return;
        }
        boolean flagSet;
        if (!(flagSet = this.addFlag(GameTables.toFlagBit((int) effect.getKind())))) {
            effect.clearKind();
        } else {
            this.stackEffect(effect);
        }
        this.effects.addElement(effect);
        // The flag is set a second time because stackEffect may have cleared that same bit while
        // evicting an older effect of the same kind.
        if (flagSet) {
            this.addFlag(GameTables.toFlagBit((int) effect.getKind()));
        }
    }

    /**
     * Kind 0 takes part in no stacking. The walk goes from newest to oldest. When both the new
     * effect and an older one are special kinds, the older one is ended and removed, and the walk
     * continues. Otherwise, older effects whose kind has the same GameTables area code as the new
     * one are counted, and the third found is ended and removed, which stops the walk. With
     * matching effects at indexes 1, 3 and 4, index 1 is the one removed.
     */
    private final void stackEffect(ItemEffect effect) {
        if (effect.getKind() == 0) {
            return;
        }
        int count = 0;
        byte kindToRemove = 0;
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            ItemEffect other;
            if ((other = (ItemEffect) this.effects.elementAt(i)) != null && other.getKind() != 0) {
                if (effect.isSpecialKind() && other.isSpecialKind()) {
                    this.removeFlag(GameTables.toFlagBit((int) other.getKind()));
                    other.applyEffect(this);
                    this.effects.removeElement(other);
                } else if (GameTables.getAreaCode((int) other.getKind()) == GameTables.getAreaCode((int) effect.getKind()) && ++count >= 3) {
                    kindToRemove = other.getKind();
                    other.applyEffect(this);
                    this.effects.removeElement(other);
                    break;
                }
            }
        }
        // A kind's flag is cleared only if no remaining effect has that kind, so a surviving
        // duplicate keeps its flag.
        if (kindToRemove == 0) {
            return;
        }
        for (int i = 0; i < this.effects.size(); i++) {
            ItemEffect other;
            if ((other = (ItemEffect) this.effects.elementAt(i)) != null && other.getKind() == kindToRemove) {
                return;
            }
        }
        this.removeFlag(GameTables.toFlagBit((int) kindToRemove));
    }

    /**
     * Ends every effect for which matchesKind(type) holds: applyEffect runs first, then the effect
     * is removed and its kind flag cleared. An emptied list is kept as an empty Vector here,
     * unlike in expireEffects.
     */
    public final void removeEffectsOfType(byte type) {
        if (this.effects == null) {
            return;
        }
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            ItemEffect effect;
            boolean matches;
            if ((effect = (ItemEffect) this.effects.elementAt(i)) != null && (matches = effect.matchesKind(type))) {
                effect.applyEffect(this);
                this.effects.removeElement(effect);
                this.removeFlag(GameTables.toFlagBit((int) effect.getKind()));
            }
        }
    }

    /**
     * Returns null when there are no effects; otherwise returns a new vector that the apply calls
     * fill. With applyNow, every effect applies itself into that vector. A special-type effect
     * also spends each later effect that matches its charge, calling clearUses on it, and queues
     * it for removal. Without applyNow, only effects whose uses are at 0 or below are gathered.
     * Removal waits until the scan ends, so indices stay valid during the scan.
     */
    public final Vector collectEffects(boolean applyNow) {
        if (this.effects == null) {
            return null;
        }
        Vector vector = new Vector();
        Vector toRemove = new Vector();
        for (int i = 0; i < this.effects.size(); i++) {
            ItemEffect effect;
            if ((effect = (ItemEffect) this.effects.elementAt(i)) != null) {
                if (applyNow) {
                    effect.apply(this, vector);
                    // apply can leave effects null. The method then returns at once with what it
                    // gathered, skipping the removal step.
                    if (this.effects == null) {
                        return vector;
                    }
                    if (effect.isSpecialType()) {
                        for (int j = i + 1; j < this.effects.size(); j++) {
                            ItemEffect other;
                            if ((other = (ItemEffect) this.effects.elementAt(j)) != null && other.matchesKind((byte) effect.getCharge())) {
                                other.clearUses();
                                toRemove.addElement(other);
                            }
                        }
                    }
                } else if (effect.getUses() <= 0) {
                    toRemove.addElement(effect);
                }
            }
        }
        int size;
        if ((size = toRemove.size()) <= 0) {
            return vector;
        }
        // Each queued effect gets applyEffect, is removed and loses its flag, in the order it was
        // queued.
        for (int i = 0; i < size; i++) {
            ItemEffect effect;
            (effect = (ItemEffect) toRemove.elementAt(i)).applyEffect(this);
            this.effects.removeElement(effect);
            this.removeFlag(GameTables.toFlagBit((int) effect.getKind()));
        }
        // Flags are set again for all remaining effects. Clearing a removed effect's flag also
        // cleared it for any survivor of the same kind.
        for (int i = 0; i < this.effects.size(); i++) {
            ItemEffect effect;
            if ((effect = (ItemEffect) this.effects.elementAt(i)) != null) {
                this.addFlag(GameTables.toFlagBit((int) effect.getKind()));
            }
        }
        return vector;
    }

    public byte getAttackType() {
        int weaponType;
        // Weapon types 19, 21, 22, 23 and 34 give 0. Every other type gives 1, including -401,
        // which getWeaponType returns when no weapon is usable.
        if ((weaponType = this.getWeaponType()) != 21 && weaponType != 22 && weaponType != 23 && weaponType != 19 && weaponType != 34) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns -2 with no ability array, -1 when the id is absent, and otherwise the index where it
     * was found. From the match onward, each entry takes its right neighbour and the last entry
     * becomes 0. So [5, 7, 9, 0] minus 7 becomes [5, 9, 0, 0] and the call returns 1. The array
     * keeps its length.
     */
    public final int removeAbility(int ability) {
        if (this.abilities == null) {
            return -2;
        }
        int index = -1;
        int found = 0;
        for (int i = 0; i < this.abilities.length; i++) {
            short value;
            if ((value = this.abilities[i]) == ability) {
                found = 1;
                index = i;
                this.abilities[i] = 0;
            }
            if (found == 1) {
                if (i < this.abilities.length - 1) {
                    this.abilities[i] = this.abilities[i + 1];
                } else {
                    this.abilities[i] = 0;
                }
            }
        }
        return index;
    }

    public final int indexOfAbility(int ability) {
        // abilities must be non-null here, unlike in removeAbility; an absent id gives -1.
        for (int i = 0; i < this.abilities.length; i++) {
            short value;
            if ((value = this.abilities[i]) == ability) {
                return i;
            }
        }
        return -1;
    }

    public final int countAbilities() {
        int count = 0;
        for (int i = 0; i < this.abilities.length; i++) {
            // Only ids above 0 count, so the zero slots that removeAbility leaves behind are not
            // counted.
            if (this.abilities[i] > 0) {
                ++count;
            }
        }
        return count;
    }

    public final boolean hasSecondaryBonus() {
        // Both 0 and 255 count as no secondary bonus.
        if (this.secondaryBonusType != 255 && this.secondaryBonusType > 0) {
            return true;
        }
        return false;
    }

    public final boolean hasBonusFlag() {
        if (this.hasBonusH > 0) {
            return true;
        }
        return false;
    }

    public final void clearBonuses() {
        // The list is shared with any copy(), so clearing it clears the copy's bonuses as well.
        this.bonusList.removeAllElements();
    }

    public final void addBonus(int bonusId, int value) {
        // Both numbers are cast to short, so values outside the short range wrap: addBonus(6,
        // 40000) stores -25536.
        short[] entry = new short[]{(short) bonusId, (short) value};
        this.bonusList.addElement(entry);
    }

    /**
     * Adds, for one attribute id, the secondary bonus, the two item pairs and every bonus-list
     * entry with that id, plus hasBonusH for ids 2, 4, 6, 8 and 10. With attribute 6,
     * secondaryBonusType 6 with 15, a list entry {6, 5} and hasBonusH 2, the sum is 22.
     */
    private int sumBonus(int attr) {
        int total = 0;
        if (this.secondaryBonusType == attr) {
            total += this.secondaryBonus;
        }
        if (this.itemA == attr) {
            total += this.itemB;
        }
        if (this.itemC == attr) {
            total += this.itemD;
        }
        short[] entry;
        for (int k = 0; k < this.bonusList.size(); ++k) {
            if ((entry = (short[]) (short[]) this.bonusList.elementAt(k))[0] == attr) {
                total += entry[1];
            }
        }
        int attr2 = attr;
        int result;
        return result = total + (attr2 == 2 || attr2 == 4 || attr2 == 6 || attr2 == 8 || attr2 == 10 ? this.hasBonusH : 0);
    }

    /**
     * Creates the queue, item, event and bonus vectors, which most methods use without a null
     * check. effects, creatures, abilities, bonusTable and board stay null until they are filled.
     */
    public Hero() {
        super((byte) 3);
        this.queue = new Vector();
        this.items = new Vector();
        this.events = new Vector();
        this.gearA = null;
        this.lastIndex = -1;
        this.bonusList = new Vector();
    }

    public final String getWinRate() {
        // No games played gives "0%" instead of dividing by zero. Otherwise the integer percentage
        // truncates: 2 wins and 1 loss give 66%.
        if (this.winCount + this.lossCount <= 0) {
            return "0%";
        }
        return new StringBuffer().append(this.winCount * 100 / (this.winCount + this.lossCount)).append("%").toString();
    }

    /**
     * Fills hero from one fixed-order record, so each read must stay in step with the sender:
     * moving or dropping one read shifts every later field. title and kind are present only when
     * count is non-negative, and nickname only when targetId is non-negative. The ability list is
     * a signed count byte followed by that many shorts. After it come lastIndex, the bonus table,
     * and the three unsigned-id bonuses, each with its amount.
     */
    public static void decodeInto(PacketBuffer packet, Hero hero) {
        int id = packet.readInt();
        hero.id = id;
        String name = packet.readString();
        hero.name = name;
        String subtitle = packet.readString();
        hero.subtitle = subtitle;
        String caption = packet.readString();
        hero.caption = caption;
        hero.setSide(packet.readByte());
        hero.setLevel(packet.readByte());
        hero.setRange(packet.readByte());
        byte power = packet.readByte();
        hero.power = power;
        byte armor = packet.readByte();
        hero.armor = armor;
        // health and maxHealth are separate from life and mana, which arrive further down in
        // attack and defense.
        hero.health = packet.readInt();
        hero.maxHealth = packet.readInt();
        int code = packet.readInt();
        hero.code = code;
        int sub = packet.readInt();
        hero.sub = sub;
        int meta = packet.readInt();
        hero.meta = meta;
        int mask = packet.readInt();
        hero.mask = mask;
        int state = packet.readInt();
        hero.state = state;
        byte category = packet.readByte();
        hero.category = category;
        int count = packet.readInt();
        int countCopy = count;
        hero.count = countCopy;
        if (count >= 0) {
            String title = packet.readString();
            hero.title = title;
            byte kind = packet.readByte();
            hero.kind = kind;
        }
        // Raw values are stored as read, without range checks; the derived figures come later from
        // getAttribute.
        hero.strength = packet.readInt();
        hero.agility = packet.readInt();
        hero.attack = packet.readInt();
        hero.defense = packet.readInt();
        hero.critChance = packet.readShort();
        hero.evasion = packet.readInt();
        hero.bonusC = packet.readShort();
        hero.bonusD = packet.readShort();
        hero.bonusE = packet.readShort();
        hero.bonusF = packet.readShort();
        hero.bonusG = packet.readShort();
        hero.goldA = packet.readInt();
        hero.goldB = packet.readInt();
        hero.copper = packet.readInt();
        hero.skillSlots = packet.readByte();
        hero.cooldown = packet.readByte();
        hero.rangeBonus = packet.readInt();
        hero.wins = packet.readInt();
        hero.manaA = packet.readInt();
        hero.winCount = packet.readInt();
        hero.lossCount = packet.readInt();
        hero.tier = packet.readByte();
        hero.targetId = packet.readInt();
        if (hero.targetId >= 0) {
            hero.nickname = packet.readString();
        }
        hero.nameA = packet.readString();
        hero.nameB = packet.readString();
        hero.bonusT = packet.readInt();
        hero.bonusU = packet.readInt();
        hero.bonusW = packet.readInt();
        hero.stance = packet.readByte();
        hero.extraRange = packet.readByte();
        byte abilityCount = packet.readByte();
        hero.abilities = new short[abilityCount];
        for (int idx = 0; idx < abilityCount; ++idx) {
            hero.abilities[idx] = packet.readShort();
        }
        hero.lastIndex = packet.readShort();
        hero.readBonusTable(packet);
        hero.secondaryBonusType = Util.toUnsigned(packet.readByte());
        hero.secondaryBonus = packet.readShort();
        hero.itemA = Util.toUnsigned(packet.readByte());
        hero.itemB = packet.readShort();
        hero.itemC = Util.toUnsigned(packet.readByte());
        hero.itemD = packet.readShort();
        hero.hasBonusH = packet.readByte();
        int score = packet.readInt();
        hero.score = score;
    }

    /**
     * Reads a signed count byte and that many shorts, replacing the old table rather than merging
     * with it. computeBonus reads the table three shorts at a time, so count should be a multiple
     * of three or its reads run past the end.
     */
    public final void readBonusTable(PacketBuffer packet) {
        byte count = packet.readByte();
        this.bonusTable = new short[count];
        for (int i = 0; i < count; ++i) {
            this.bonusTable[i] = packet.readShort();
        }
    }

    public final void updateStat(int attr, int value) {
        // A null buffer means only the stored value changes, for attributes 11 to 13; any other id
        // is ignored.
        this.appendGainText(attr, value, null);
    }

    /**
     * Sets attributes 11, 12 and 13 to an absolute value, unlike setAttribute, which adds. When
     * buffer is given and the value differs, one coloured line is appended: a fixed label followed
     * by the difference. goldA 500 and a value of 650 append the label with 150, and a drop shows
     * a negative number. Any other attribute is ignored.
     */
    public final void appendGainText(int attr, int value, StringBuffer buffer) {
        switch (attr) {
            case 11: {
                if (this.goldA != value && buffer != null) {
                    buffer.append(new StringBuffer().append(ColorText.wrapColor(new StringBuffer().append("\u9ec4\u91d1").append(value - this.goldA).toString(), 16776960)).append("\n").toString());
                }
                this.goldA = value;
                return;
            }
            case 12: {
                if (this.goldB != value && buffer != null) {
                    buffer.append(new StringBuffer().append(ColorText.wrapColor(new StringBuffer().append("\u91d1\u53f6").append(value - this.goldB).toString(), 10144511)).append("\n").toString());
                }
                this.goldB = value;
                return;
            }
            case 13: {
                if (this.copper != value && buffer != null) {
                    buffer.append(new StringBuffer().append(ColorText.wrapColor(new StringBuffer().append("\u94dc\u5e01").append(value - this.copper).toString(), 12867346)).append("\n").toString());
                }
                this.copper = value;
            }
            default: {
                return;
            }
        }
    }

    @Override
	public void setAttribute(int attr, int value) {
        int unusedA = 0;
        int unusedB = 0;
        this.lastChange = value;
        switch (attr) {
            case 0: {
                // Strength has agility as its upper bound, so it can never exceed the agility
                // stored at the time of the call.
                this.strength = Util.addClamped(this.strength, value, 0, this.agility);
                return;
            }
            case 1: {
                this.agility = Util.addClamped(this.agility, value, 0, Integer.MAX_VALUE);
                return;
            }
            case 2: {
                // Life is bounded by attribute 29 and mana, in case 3, by attribute 30. Both
                // bounds are computed fresh on each call, so they reflect the current gear.
                this.attack = Util.addClamped(this.attack, value, 0, this.getAttribute(29));
                return;
            }
            case 3: {
                this.defense = Util.addClamped(this.defense, value, 0, this.getAttribute(30));
                return;
            }
            case 4: {
                this.critChance = (short) Util.addClamped((int) this.critChance, value, 0, 32767);
                return;
            }
            case 5: {
                this.evasion = Util.addClamped(this.evasion, value, 0, Integer.MAX_VALUE);
                return;
            }
            case 6: {
                this.bonusC = (short) Util.addClamped((int) this.bonusC, value, 0, 32767);
                // bonusC feeds attribute 6, one input of attribute 29, so life is pulled down if
                // the new top is lower. Cases 7, 9 and 10 re-check their tops the same way; bonusE
                // in case 8 feeds neither top, so it needs no re-check.
                int limit = this.getAttribute(29);
                if (this.attack > limit) {
                    this.attack = limit;
                    return;
                }
                break;
            }
            case 7: {
                this.bonusD = (short) Util.addClamped((int) this.bonusD, value, 0, 32767);
                int limit = this.getAttribute(29);
                if (this.attack > limit) {
                    this.attack = limit;
                    return;
                }
                break;
            }
            case 8: {
                this.bonusE = (short) Util.addClamped((int) this.bonusE, value, 0, 32767);
                return;
            }
            case 9: {
                this.bonusF = (short) Util.addClamped((int) this.bonusF, value, 0, 32767);
                int limit = this.getAttribute(30);
                if (this.defense > limit) {
                    this.defense = limit;
                    return;
                }
                break;
            }
            case 10: {
                this.bonusG = (short) Util.addClamped((int) this.bonusG, value, 0, 32767);
                int limit = this.getAttribute(30);
                if (this.defense > limit) {
                    this.defense = limit;
                    return;
                }
                break;
            }
            case 11: {
                this.goldA = Util.addClamped(this.goldA, value, 0, Integer.MAX_VALUE);
                return;
            }
            case 12: {
                this.goldB = Util.addClamped(this.goldB, value, 0, Integer.MAX_VALUE);
                return;
            }
            case 13: {
                // Copper is not clamped through the helper. Two positive numbers whose sum wraps
                // negative are held at Integer.MAX_VALUE, and any other sum below 0 becomes 0.
                // Copper of 2,147,483,600 plus 100 gives Integer.MAX_VALUE.
                if (this.copper > 0 && value > 0 && this.copper + value < 0) {
                    this.copper = Integer.MAX_VALUE;
                    return;
                }
                this.copper += value;
                if (this.copper < 0) {
                    this.copper = 0;
                    return;
                }
                break;
            }
            case 15: {
                // The range of 0 to 60 also keeps the value inside a byte before the cast.
                this.cooldown = (byte) Util.addClamped(this.cooldown, value, 0, 60);
                return;
            }
            case 16: {
                this.rangeBonus = Util.addClamped(this.rangeBonus, value, 0, Integer.MAX_VALUE);
                return;
            }
            case 18: {
                this.manaA = Util.addClamped(this.manaA, value, 0, Integer.MAX_VALUE);
                return;
            }
            case 19: {
                this.winCount = Util.addClamped(this.winCount, value, 0, Integer.MAX_VALUE);
                return;
            }
            case 20: {
                this.lossCount = Util.addClamped(this.lossCount, value, 0, Integer.MAX_VALUE);
                return;
            }
            case 22: {
                // The partner id is replaced, not added to, so negative values pass through as
                // given.
                this.targetId = value;
                return;
            }
            case 31: {
                int old = this.energy;
                this.energy = Util.addClamped(this.energy, value, 0, 1000000);
                this.lastChange = this.energy - old;
                return;
            }
            case 35: {
                byte old = this.level2;
                this.level2 = (byte) Util.addClamped((int) this.level2, value, 0, 99);
                this.lastChange = this.level2 - old;
                return;
            }
            case 36: {
                int old = this.bonusF2;
                this.bonusF2 = Util.addClamped(this.bonusF2, value, 0, 1000000);
                this.lastChange = this.bonusF2 - old;
                return;
            }
            case 37: {
                int old = this.bonusG2;
                this.bonusG2 = Util.addClamped(this.bonusG2, value, 0, 1000000);
                this.lastChange = this.bonusG2 - old;
                return;
            }
            case 38: {
                int old = this.bonusH;
                this.bonusH = Util.addClamped(this.bonusH, value, 0, 1000000);
                this.lastChange = this.bonusH - old;
                return;
            }
            case 39: {
                int old = this.bonusI;
                this.bonusI = Util.addClamped(this.bonusI, value, 0, 1000000);
                this.lastChange = this.bonusI - old;
                return;
            }
            case 40: {
                int old = this.bonusJ;
                this.bonusJ = Util.addClamped(this.bonusJ, value, 0, 1000000);
                this.lastChange = this.bonusJ - old;
                return;
            }
            case 41: {
                int old = this.bonusK;
                this.bonusK = Util.addClamped(this.bonusK, value, 0, 1000000);
                this.lastChange = this.bonusK - old;
                return;
            }
            case 42: {
                int old = this.bonusL;
                this.bonusL = Util.addClamped(this.bonusL, value, 0, 1000000);
                this.lastChange = this.bonusL - old;
                return;
            }
            case 43: {
                int old = this.bonusM;
                this.bonusM = Util.addClamped(this.bonusM, value, 0, 1000000);
                this.lastChange = this.bonusM - old;
                return;
            }
            case 44: {
                int old = this.bonusN;
                this.bonusN = Util.addClamped(this.bonusN, value, 0, 1000000);
                this.lastChange = this.bonusN - old;
                return;
            }
            case 45: {
                short old = this.bonusO;
                this.bonusO = (short) Util.addClamped((int) this.bonusO, value, 0, 1000000);
                this.lastChange = this.bonusO - old;
                return;
            }
            case 46: {
                int old = this.bonusDd;
                this.bonusDd = Util.addClamped(this.bonusDd, value, 0, 1000000);
                this.lastChange = this.bonusDd - old;
                return;
            }
            case 48: {
                int old = this.bonusP;
                this.bonusP = Util.addClamped(this.bonusP, value, 0, 1000000);
                this.lastChange = this.bonusP - old;
                return;
            }
            case 49: {
                int old = this.bonusQ;
                this.bonusQ = Util.addClamped(this.bonusQ, value, 0, 1000000);
                this.lastChange = this.bonusQ - old;
                return;
            }
            case 51: {
                int old = this.bonusR;
                this.bonusR = Util.addClamped(this.bonusR, value, 0, 1000000);
                this.lastChange = this.bonusR - old;
                return;
            }
            case 52: {
                int old = this.bonusS;
                this.bonusS = Util.addClamped(this.bonusS, value, 0, 1000000);
                this.lastChange = this.bonusS - old;
                return;
            }
            case 53: {
                int old = this.bonusU2;
                this.bonusU2 = Util.addClamped(this.bonusU2, value, 0, 1000000);
                this.lastChange = this.bonusU2 - old;
                return;
            }
            case 54: {
                int old = this.bonusV;
                // Unlike its neighbours, this counter may go negative, down to -999,999; penaltyE
                // and penaltyF below share that range.
                this.bonusV = Util.addClamped(this.bonusV, value, -999999, 1000000);
                this.lastChange = this.bonusV - old;
                return;
            }
            case 55: {
                int old = this.bonusW2;
                this.bonusW2 = Util.addClamped(this.bonusW2, value, 0, 1000000);
                this.lastChange = this.bonusW2 - old;
                return;
            }
            case 56: {
                int old = this.bonusX;
                this.bonusX = Util.addClamped(this.bonusX, value, 0, 1000000);
                this.lastChange = this.bonusX - old;
                return;
            }
            case 57: {
                int old = this.bonusY;
                this.bonusY = Util.addClamped(this.bonusY, value, 0, 1000000);
                this.lastChange = this.bonusY - old;
                return;
            }
            case 58: {
                int old = this.bonusZ;
                this.bonusZ = Util.addClamped(this.bonusZ, value, 0, 1000000);
                this.lastChange = this.bonusZ - old;
                return;
            }
            case 59: {
                int old = this.bonusTt;
                this.bonusTt = Util.addClamped(this.bonusTt, value, 0, 1000000);
                this.lastChange = this.bonusTt - old;
                return;
            }
            case 60: {
                int old = this.penaltyE;
                this.penaltyE = Util.addClamped(this.penaltyE, value, -999999, 1000000);
                this.lastChange = this.penaltyE - old;
                return;
            }
            case 61: {
                int old = this.penaltyF;
                this.penaltyF = Util.addClamped(this.penaltyF, value, -999999, 1000000);
                this.lastChange = this.penaltyF - old;
                return;
            }
            case 63: {
                // Morale uses its own symmetric range of -100,000 to 100,000 and does not record
                // the applied change.
                this.morale = Util.addClamped(this.morale, value, -100000, 100000);
                return;
            }
            case 65: {
                // The value is assigned and cast to byte, so anything outside -128 to 127 wraps.
                this.tier = (byte) value;
                return;
            }
            case 91: {
                // moveSpeed has attribute 29 as its top and attackSpeed, below, has attribute 30,
                // the same tops as life and mana.
                this.moveSpeed = Util.addClamped(this.moveSpeed, value, 0, this.getAttribute(29));
                return;
            }
            case 92: {
                this.attackSpeed = Util.addClamped(this.attackSpeed, value, 0, this.getAttribute(30));
                return;
            }
            case 119: {
                // health is bounded by maxHealth, which only 5004 or decodeInto changes.
                this.health = Util.addClamped(this.health, value, 0, this.maxHealth);
                return;
            }
            case 250: {
                int old = this.trainingPoints;
                // Training points stay between 0 and 100; tickEffects spends them one at a time.
                this.trainingPoints = Util.addClamped(this.trainingPoints, value, 0, 100);
                this.lastChange = this.trainingPoints - old;
                return;
            }
            case 5001: {
                // Ids 5001 to 5004 overwrite the field with value, without any range check.
                this.strength = value;
                return;
            }
            case 5002: {
                this.agility = value;
                return;
            }
            case 5003: {
                this.health = value;
                return;
            }
            case 5004: {
                this.maxHealth = value;
                return;
            }
            default: {
                super.setAttribute(attr, value);
                break;
            }
        }
    }

    /**
     * Uses the same formulas as getAttribute for 29 and 30, except that the level term uses
     * attribute 106 alone, without 118. Any other id goes straight to Unit2's getAttribute,
     * skipping every case that Hero adds.
     */
    public final int getCombatStat(int stat) {
        int unusedA = 0;
        switch (stat) {
            case 29: {
                int base = this.getAttribute(106);
                int result;
                // With attribute 7 at 20, attribute 6 at 10 and attribute 106 at 5, the base is
                // 130 + 30 + 100 + 160 = 420 before bonuses, and cacheA is added after.
                return result = this.computeStatCapped(65 * this.getAttribute(7) / 10 + 3 * this.getAttribute(6) + 100 + 40 * (base - 1), this.cacheA, 11, 12, (byte) 1, 1, 9999999);
            }
            case 30: {
                int base = this.getAttribute(106);
                int result;
                return result = this.computeStatCapped(75 * this.getAttribute(9) / 10 + 35 * this.getAttribute(10) / 10 + 50 + 10 * (base - 1), this.cacheB, 13, 14, (byte) 1, 1, 9999999);
            }
            default: {
                return super.getAttribute(stat);
            }
        }
    }

    @Override
	public int getAttribute(int attr) {
        int value = 0;
        switch (attr) {
            case 0: {
                return this.strength;
            }
            case 1: {
                return this.agility;
            }
            case 2: {
                return this.attack;
            }
            case 3: {
                return this.defense;
            }
            case 4: {
                return this.critChance;
            }
            case 5: {
                return this.evasion;
            }
            case 6: {
                int result;
                // Each of ids 6 to 10 pairs a flat-bonus attribute with a percent one: 1 and 2 for
                // id 6, then 3 and 4, up to 9 and 10 for id 10.
                return result = this.computeStat(this.bonusC, 1, 2, (byte) 1, 0, 32767);
            }
            case 7: {
                int result;
                return result = this.computeStat(this.bonusD, 3, 4, (byte) 1, 0, 32767);
            }
            case 8: {
                int result;
                return result = this.computeStat(this.bonusE, 5, 6, (byte) 1, 0, 32767);
            }
            case 9: {
                int result;
                return result = this.computeStat(this.bonusF, 7, 8, (byte) 1, 0, 32767);
            }
            case 10: {
                int result;
                return result = this.computeStat(this.bonusG, 9, 10, (byte) 1, 0, 32767);
            }
            case 11: {
                return this.goldA;
            }
            case 12: {
                return this.goldB;
            }
            case 13: {
                return this.copper;
            }
            case 14: {
                return this.skillSlots;
            }
            case 15: {
                return this.cooldown;
            }
            case 16: {
                return this.rangeBonus;
            }
            case 17: {
                return this.wins;
            }
            case 18: {
                return this.manaA;
            }
            case 19: {
                return this.winCount;
            }
            case 20: {
                return this.lossCount;
            }
            case 21: {
                return 0;
            }
            case 22: {
                return this.targetId;
            }
            case 29: {
                // The level term adds attribute 118 to 106, and each point of it adds 40 to the
                // base before bonuses; attribute 30 below adds 10 per point.
                int base = this.getAttribute(106) + this.getAttribute(118);
                int result;
                return result = this.computeStatCapped(65 * this.getAttribute(7) / 10 + 3 * this.getAttribute(6) + 100 + 40 * (base - 1), this.cacheA, 11, 12, (byte) 1, 1, 9999999);
            }
            case 30: {
                int base = this.getAttribute(106) + this.getAttribute(118);
                int result;
                // With attribute 9 at 20, attribute 10 at 10 and a level total of 1, the base is
                // 150 + 35 + 50 = 235 before bonuses and cacheB.
                return result = this.computeStatCapped(75 * this.getAttribute(9) / 10 + 35 * this.getAttribute(10) / 10 + 50 + 10 * (base - 1), this.cacheB, 13, 14, (byte) 1, 1, 9999999);
            }
            case 31: {
                int result;
                // Base is 3 times attribute 8 plus 15 times attribute 10 divided by 10, using
                // integer division. Attribute 53 is the flat bonus and 23 the percent one, and
                // energy is added last, within 0 to 1,000,000.
                return result = this.computeStatCapped(3 * this.getAttribute(8) + 15 * this.getAttribute(10) / 10, this.energy, 53, 23, (byte) 1, 0, 1000000);
            }
            case 32: {
                if (this.board == null) {
                    return 0;
                }
                // Without a board the count is 0; otherwise it is the board's count of type 8,
                // which getEquipLevel also falls back on.
                return this.board.countByType(8);
            }
            case 33: {
                // Takes the larger of the two values; attribute 34 below does the same for 74 and
                // 76.
                int first = this.getAttribute(73);
                int second = this.getAttribute(75);
                int max = first;
                if (second > max) {
                    max = second;
                }
                return max;
            }
            case 34: {
                int first = this.getAttribute(74);
                int second = this.getAttribute(76);
                int max = first;
                if (second > max) {
                    max = second;
                }
                return max;
            }
            case 35: {
                int weaponType;
                int base;
                // Without a usable weapon, the base is 1 plus the bonuses for attribute 127; with
                // one, it is the sum of attributes 77 and 78. A bonus chosen by weapon type (122
                // to 129 or 174) and the general bonus 130 are added. level2 is then added as an
                // offset, with the result held between 1 and 99.
                if ((weaponType = this.getWeaponType()) == -401) {
                    int itemPart;
                    base = (itemPart = 1 + this.sumItemBonus(1, 127)) + this.computeBonus(127, true);
                } else {
                    base = this.getAttribute(77) + this.getAttribute(78);
                }
                int unusedBonus = 0;
                Hero self = this;
                int tierBonus;
                switch (weaponType) {
                    case 13: 
                    case 14: {
                        int part;
                        tierBonus = (part = self.sumItemBonus(1, 122)) + self.computeBonus(122, true);
                        break;
                    }
                    case 15: 
                    case 16: {
                        int part;
                        tierBonus = (part = self.sumItemBonus(1, 123)) + self.computeBonus(123, true);
                        break;
                    }
                    case 17: 
                    case 18: {
                        int part;
                        tierBonus = (part = self.sumItemBonus(1, 124)) + self.computeBonus(124, true);
                        break;
                    }
                    case 19: {
                        int part;
                        tierBonus = (part = self.sumItemBonus(1, 126)) + self.computeBonus(126, true);
                        break;
                    }
                    case 20: {
                        int part;
                        tierBonus = (part = self.sumItemBonus(1, 125)) + self.computeBonus(125, true);
                        break;
                    }
                    case 21: 
                    case 22: 
                    case 23: {
                        int part;
                        tierBonus = (part = self.sumItemBonus(1, 128)) + self.computeBonus(128, true);
                        break;
                    }
                    case 24: {
                        int part;
                        tierBonus = (part = self.sumItemBonus(1, 129)) + self.computeBonus(129, true);
                        break;
                    }
                    case 34: {
                        int part;
                        tierBonus = (part = self.sumItemBonus(1, 174)) + self.computeBonus(174, true);
                        break;
                    }
                    default: {
                        tierBonus = 0;
                        break;
                    }
                }
                int bonusTotal;
                int result;
                return Util.addClamped(result = base + ((bonusTotal = tierBonus + self.sumItemBonus(1, 130)) + self.computeBonus(130, true)), (int) this.level2, 1, 99);
            }
            case 36: {
                int result;
                // Passes true as the last flag. When no weapon is worn, bonus 138 then joins the
                // percent part; attribute 37 below does the same.
                return result = this.computeStatFull(3 * this.getAttribute(8) + 5 * this.getAttribute(6), this.bonusF2, 58, 28, (byte) 1, 0, 1000000, true);
            }
            case 37: {
                int result;
                return result = this.computeStatFull(5 * this.getAttribute(6) + 5 * this.getAttribute(8), this.bonusG2, 59, 29, (byte) 1, 0, 1000000, true);
            }
            case 38: {
                int result;
                // Attribute 44 scales the base per mille, offset by 900. At 100 the factor is
                // 1000/1000, so attribute 9 at 10 and attribute 10 at 5 give 40; at 200 the same
                // inputs give 44.
                return result = this.computeStatCapped((3 * this.getAttribute(9) + 2 * this.getAttribute(10)) * (this.getAttribute(44) + 900) / 1000, this.bonusH, 60, 30, (byte) 1, 0, 1000000);
            }
            case 39: {
                // Shifting left by 3 multiplies by 8. The board's count of type 1 items is added
                // on top; attribute 40 uses type 2 in the same way.
                int base = this.getAttribute(7) << 3;
                if (this.board != null) {
                    base += this.board.countByType(1);
                }
                int result;
                return result = this.computeStatCapped(base, this.bonusI, 61, 31, (byte) 1, 0, 65535);
            }
            case 40: {
                int base = this.getAttribute(7) << 3;
                if (this.board != null) {
                    base += this.board.countByType(2);
                }
                int result;
                return result = this.computeStatCapped(base, this.bonusJ, 62, 32, (byte) 1, 0, 65535);
            }
            case 41: {
                // Addition binds tighter than shifting, so this is ((a10 * 2) + a9) * 2: attribute
                // 10 at 5 and attribute 9 at 3 give 26.
                int base = (this.getAttribute(10) << 1) + this.getAttribute(9) << 1;
                if (this.board != null) {
                    base += this.board.countByType(3);
                }
                int result;
                return result = this.computeStatCapped(base, this.bonusK, 63, 33, (byte) 1, 0, 65535);
            }
            case 42: {
                int result;
                // Attribute 8 at 20 and attribute 10 at 10 give 300 / 25 = 12 before bonuses.
                return result = this.computeStatCapped((this.getAttribute(8) + this.getAttribute(10)) * 10 / 25, this.bonusL, 55, 25, (byte) 1, 0, 32767);
            }
            case 43: {
                if (this.board != null) {
                    int slot;
                    // Takes the smaller positive of the two weapon-slot queries. A negative first
                    // query counts as 0, so a positive second one is then used; 12 and 9 give 9.
                    // Attribute 8 divided by 5 is added, and without a board the base stays 0.
                    if ((slot = this.board.queryAttribute(4, (short) 8)) < 0) {
                        slot = 0;
                    }
                    int otherSlot;
                    if ((otherSlot = this.board.queryAttribute(4, (short) 10)) > 0 && (slot <= 0 || otherSlot < slot)) {
                        slot = otherSlot;
                    }
                    value = slot + this.getAttribute(8) / 5;
                }
                int result;
                return result = this.computeStatCapped(value, this.bonusM, 54, 24, (byte) 1, 0, 32767);
            }
            case 44: {
                int result;
                // Base 100 with a floor of 20; attribute 38 above uses this value as its
                // multiplier.
                return result = this.computeStatCapped(100, this.bonusN, 56, 26, (byte) 1, 20, 32767);
            }
            case 45: {
                int result;
                return result = this.computeStatCapped(0, this.bonusO, 57, 27, (byte) 1, 0, 32767);
            }
            case 46: {
                int result;
                // Base 30, with a floor of 0 and a ceiling of 70 after every bonus.
                return result = this.computeStatCapped(30, this.bonusDd, 76, 46, (byte) 1, 0, 70);
            }
            case 47: {
                return 0;
            }
            case 48: {
                int result;
                return result = this.computeStatCapped((this.getAttribute(10) * 3 + this.getAttribute(9)) / 10, this.bonusP, 64, 34, (byte) 1, 0, 1000000);
            }
            case 49: {
                int result;
                return result = this.computeStatCapped(((this.getAttribute(7) << 1) + this.getAttribute(6)) / 10, this.bonusQ, 65, 35, (byte) 1, 0, 1000000);
            }
            case 51: {
                int result;
                return result = this.computeStatCapped(this.getAttribute(8) / 5, this.bonusR, 67, 37, (byte) 1, 0, 32767);
            }
            case 52: {
                int result;
                return result = this.computeStatCapped(this.getAttribute(8) + this.getAttribute(6) * 3, this.bonusS, 69, 39, (byte) 1, 0, 32767);
            }
            case 53: {
                int result;
                return result = this.computeStatCapped(((this.getAttribute(10) << 1) + this.getAttribute(9)) / 10, this.bonusU2, 68, 38, (byte) 1, 0, 32767);
            }
            case 54: {
                int result;
                return result = this.computeStatCapped((this.getAttribute(9) << 1) + this.getAttribute(10) * 3, this.bonusV, 70, 40, (byte) 1, 0, 32767);
            }
            case 55: {
                int result;
                return result = this.computeStatCapped(0, this.bonusW2, 71, 41, (byte) 1, 0, 32767);
            }
            case 56: {
                int result;
                return result = this.computeStatCapped(0, this.bonusX, 72, 42, (byte) 1, 0, 32767);
            }
            case 57: {
                int result;
                return result = this.computeStatCapped(0, this.bonusY, 73, 43, (byte) 1, 0, 1000);
            }
            case 58: {
                int result;
                return result = this.computeStatCapped(0, this.bonusZ, 74, 44, (byte) 1, 0, 1000);
            }
            case 59: {
                int result;
                return result = this.computeStatCapped(this.getAttribute(10) + (this.getAttribute(9) << 1), this.bonusTt, 75, 45, (byte) 1, 0, 32767);
            }
            case 60: {
                int result;
                return result = this.computeStatCapped(0, this.penaltyE, 77, 47, (byte) 1, 0, 32767);
            }
            case 61: {
                int result;
                return result = this.computeStatCapped(0, this.penaltyF, 78, 48, (byte) 1, 0, 32767);
            }
            case 62: {
                return 0;
            }
            case 63: {
                return this.morale;
            }
            case 64: {
                return 70;
            }
            case 68: {
                return this.bonusT;
            }
            case 71: {
                if (this.board == null) {
                    return -1;
                }
                // -1 without a board, distinct from any value the board query returns.
                return this.board.queryAttribute(9, (short) 8);
            }
            case 72: {
                if (this.board == null) {
                    return -1;
                }
                return this.board.queryAttribute(9, (short) 10);
            }
            case 73: {
                if (this.board != null) {
                    int slot;
                    if ((slot = this.board.queryAttribute(5, (short) 8)) < 0) {
                        slot = 0;
                    }
                    // A negative query counts as 0, and applyModifier returns 0 for 0, so an empty
                    // hand gives 0. The scaled value is held between 0 and 99,999,999. Cases 74 to
                    // 76 follow the same steps for their slot and query.
                    value = this.applyModifier(slot, 8);
                }
                return Util.addClamped(value, 0, 0, 99999999);
            }
            case 74: {
                if (this.board != null) {
                    int slot;
                    if ((slot = this.board.queryAttribute(6, (short) 8)) < 0) {
                        slot = 0;
                    }
                    value = this.applyModifier(slot, 8);
                }
                return Util.addClamped(value, 0, 0, 99999999);
            }
            case 75: {
                if (this.board != null) {
                    int slot;
                    if ((slot = this.board.queryAttribute(5, (short) 10)) < 0) {
                        slot = 0;
                    }
                    value = this.applyModifier(slot, 10);
                }
                return Util.addClamped(value, 0, 0, 99999999);
            }
            case 76: {
                if (this.board != null) {
                    int slot;
                    if ((slot = this.board.queryAttribute(6, (short) 10)) < 0) {
                        slot = 0;
                    }
                    value = this.applyModifier(slot, 10);
                }
                return Util.addClamped(value, 0, 0, 99999999);
            }
            case 77: {
                // Without a board, value stays 0 and the result is 1. A negative query returns 0.
                // Otherwise the result is the query plus one, held between 1 and 99.
                if (this.board != null && (value = this.board.queryAttribute(7, (short) 8)) < 0) {
                    return 0;
                }
                return Util.addClamped(value + 1, 0, 1, 99);
            }
            case 78: {
                if (this.board != null && (value = this.board.queryAttribute(7, (short) 10)) < 0) {
                    return 0;
                }
                return Util.addClamped(value + 1, 0, 1, 99);
            }
            case 91: {
                return this.moveSpeed;
            }
            case 92: {
                return this.attackSpeed;
            }
            case 119: {
                return this.health;
            }
            case 120: {
                return this.maxHealth;
            }
            case 200: {
                int result;
                // Ids 200 to 205 are pure bonus sums for attributes 168 to 173: base 0 and offset
                // 0. The percent side uses attribute 0, for which sumItemBonus gives nothing.
                return result = this.computeStatCapped(0, 0, 168, 0, (byte) 1, 0, 32767);
            }
            case 201: {
                int result;
                return result = this.computeStatCapped(0, 0, 169, 0, (byte) 1, 0, 32767);
            }
            case 202: {
                int result;
                return result = this.computeStatCapped(0, 0, 170, 0, (byte) 1, 0, 32767);
            }
            case 203: {
                int result;
                return result = this.computeStatCapped(0, 0, 171, 0, (byte) 1, 0, 32767);
            }
            case 204: {
                int result;
                return result = this.computeStatCapped(0, 0, 172, 0, (byte) 1, 0, 32767);
            }
            case 205: {
                int result;
                return result = this.computeStatCapped(0, 0, 173, 0, (byte) 1, 0, 32767);
            }
            case 250: {
                int result;
                // Training points are the offset here, and bonus 178 the flat part, within 0 to
                // 100.
                return result = this.computeStatCapped(0, this.trainingPoints, 178, 0, (byte) 1, 0, 100);
            }
            default: {
                return super.getAttribute(attr);
            }
        }
    }

    /**
     * Adds getAttrValue(attr) over every skill item of the given type. Returns 0 for attr 0 or
     * below, or when there are no items. Every caller in this class passes type 1.
     */
    public final int sumItemBonus(int type, int attr) {
        if (attr <= 0) {
            return 0;
        }
        int total = 0;
        if (this.items == null || this.items.size() == 0) {
            return 0;
        }
        SkillItem skill;
        for (int i = 0; i < this.items.size(); ++i) {
            if ((skill = (SkillItem) this.items.elementAt(i)) != null && skill.type == type) {
                total += skill.getAttrValue(attr);
            }
        }
        return total;
    }

    /**
     * Scales value by a percent chosen from the item in the given slot. The item's type selects
     * one attribute (133 to 140, or 175), and general bonus 141 is added to it. A value of 0 gives
     * 0, and an empty slot returns value unchanged. Integer division truncates: 200 at 15% gives
     * 230, and 7 at 15% gives 8.
     */
    public final int applyModifier(int value, int slot) {
        if (value == 0) {
            return 0;
        }
        GameItem item = null;
        if (this.board != null) {
            item = this.board.getItemAt(slot);
        }
        if (item == null) {
            return value;
        }
        int sub = 0;
        int part;
        switch (item.typeId) {
            case 13: 
            case 14: {
                int bonusVal = sub = this.sumItemBonus(1, 133);
                int attrKey = 133;
                Hero hero = this;
                part = bonusVal + this.computeBonus(attrKey, false);
                break;
            }
            case 15: 
            case 16: {
                int bonusVal = sub = this.sumItemBonus(1, 134);
                int attrKey = 134;
                Hero hero = this;
                part = bonusVal + this.computeBonus(attrKey, false);
                break;
            }
            case 17: 
            case 18: {
                int bonusVal = sub = this.sumItemBonus(1, 135);
                int attrKey = 135;
                Hero hero = this;
                part = bonusVal + this.computeBonus(attrKey, false);
                break;
            }
            case 19: {
                int bonusVal = sub = this.sumItemBonus(1, 137);
                int attrKey = 137;
                Hero hero = this;
                part = bonusVal + this.computeBonus(attrKey, false);
                break;
            }
            case 20: {
                int bonusVal = sub = this.sumItemBonus(1, 136);
                int attrKey = 136;
                Hero hero = this;
                part = bonusVal + this.computeBonus(attrKey, false);
                break;
            }
            case 21: 
            case 22: 
            case 23: {
                int bonusVal = sub = this.sumItemBonus(1, 139);
                int attrKey = 139;
                Hero hero = this;
                part = bonusVal + this.computeBonus(attrKey, false);
                break;
            }
            case 24: {
                int bonusVal = sub = this.sumItemBonus(1, 140);
                int attrKey = 140;
                Hero hero = this;
                part = bonusVal + this.computeBonus(attrKey, false);
                break;
            }
            case 34: {
                int bonusVal = sub = this.sumItemBonus(1, 175);
                int attrKey = 175;
                Hero hero = this;
                part = bonusVal + this.computeBonus(attrKey, false);
                break;
            }
            default: {
                part = 0;
                break;
            }
        }
        int total;
        int total2 = total = part + this.sumItemBonus(1, 141);
        int attrKey141 = 141;
        Hero hero2 = this;
        int pct;
        if ((pct = total2 + this.computeBonus(attrKey141, false)) == 0) {
            return value;
        }
        return value + value * pct / 100;
    }

    /** Whether a weapon is worn: its damage then stands for the attack power. */
    public final boolean usesWeapon() {
        return this.getWeaponType() != -401;
    }

    /**
     * Checks slot 8, then slot 10, and returns the type of the first item that still has
     * durability and is not type 24. Returns -401 when there is none, including when there is no
     * board.
     */
    public final int getWeaponType() {
        if (this.board == null) {
            return -401;
        }
        byte[] slots = new byte[]{8, 10};
        for (int i = 0; i < slots.length; ++i) {
            GameItem item;
            if ((item = this.board.getItemAt(slots[i])) != null && item.durability > 0 && item.typeId != 24) {
                return item.typeId;
            }
        }
        return -401;
    }

    /**
     * A real skill gives its getRange(1). null or SkillItem.EMPTY falls back to attribute 32, the
     * board's count of type 8. Both results are cast to byte and wrap above 127.
     */
    public final byte getEquipLevel(SkillItem skill) {
        if (skill != null && skill != SkillItem.EMPTY) {
            return (byte) skill.getRange(1);
        }
        return (byte) this.getAttribute(32);
    }

    /**
     * Totals one attribute's bonus from the first 30 board slots, from the bonus table, and, when
     * includeFlat is true, from sumBonus. An item adds nothing if its durability is 0 or below, if
     * it is locked and expired, or if it is VIP-only with hasFlag64. A counting item adds its
     * effect values, its bound effects scaled through applyBonus, its gem and both enchantments.
     * Its four advanced effects count only when it is bound and GameItem.debugEnabled is set.
     */
    public final int computeBonus(int attr, boolean includeFlat) {
        if (this.board == null) {
            return 0;
        }
        int attrCopy = attr;
        Inventory inv = this.board;
        int total;
        if (attrCopy <= 0) {
            total = 0;
        } else {
            int sum = 0;
            for (short s = 0; s < 30; ++s) {
                if (inv.slots[s] == null) {
                    continue;
                }
                int prev = sum;
                GameItem item = inv.slots[s];
                int attrCopy2 = attrCopy;
                int part;
                GameItem item2 = item;
                if (item.durability <= 0) {
                    part = 0;
                } else if (item2.isLocked() && item2.isExpired()) {
                    part = 0;
                } else if (item2.isVipOnly() && item2.hasFlag64()) {
                    part = 0;
                } else {
                    int amount = 0 + item2.sumEffectValue(attrCopy2);
                    if (item2.isBound()) {
                        if (item2.bindEffect1Id == attrCopy2) {
                            amount += GameItem.applyBonus(item2.bindEffect1Value, item2.starOrigin, item2.starValue, item2.isBound(), GameItem.isGeneralEffect(item2.bindEffect1Id));
                        }
                        if (item2.bindEffect2Id == attrCopy2) {
                            amount += GameItem.applyBonus(item2.bindEffect2Value, item2.starOrigin, item2.starValue, item2.isBound(), GameItem.isGeneralEffect(item2.bindEffect2Id));
                        }
                    }
                    if (item2.gemValueA == attrCopy2) {
                        amount += item2.gemValueB;
                    }
                    if (item2.enchantType1 == attrCopy2) {
                        amount += item2.enchantValue1;
                    }
                    if (item2.enchantType2 == attrCopy2) {
                        amount += item2.enchantValue2;
                    }
                    if (item2.isBound() && GameItem.debugEnabled) {
                        if (item2.advEffect1Id == attrCopy2) {
                            amount += GameItem.applyBonus(item2.advEffect1Value, item2.advanceStar, item2.advanceValue, item2.isBound(), GameItem.isGeneralEffect(item2.advEffect1Id));
                        }
                        if (item2.advEffect2Id == attrCopy2) {
                            amount += GameItem.applyBonus(item2.advEffect2Value, item2.advanceStar, item2.advanceValue, item2.isBound(), GameItem.isGeneralEffect(item2.advEffect2Id));
                        }
                        if (item2.advEffect3Id == attrCopy2) {
                            amount += GameItem.applyBonus(item2.advEffect3Value, item2.advanceStar, item2.advanceValue, item2.isBound(), GameItem.isGeneralEffect(item2.advEffect3Id));
                        }
                        if (item2.advEffect4Id == attrCopy2) {
                            amount += GameItem.applyBonus(item2.advEffect4Value, item2.advanceStar, item2.advanceValue, item2.isBound(), GameItem.isGeneralEffect(item2.advEffect4Id));
                        }
                    }
                    part = amount;
                }
                sum = prev + part;
            }
            total = sum;
        }
        int sum2 = total;
        if (this.bonusTable != null) {
            // entries are triples: packed (slot << 4 | required count), attribute id, amount
            int pos = 0;
            while (pos < this.bonusTable.length) {
                short packed = this.bonusTable[pos++];
                short attrId = this.bonusTable[pos++];
                short amount = this.bonusTable[pos++];
                if (attrId == attr) {
                    short highSource = packed;
                    // packed 0x123 requires countWithValue(18) to be at least 3, since 0x12 is 18
                    // and the low four bits are 3.
                    int slotIndex = packed >> 4 & 0xFFF;
                    short lowSource = packed;
                    if (this.board.countWithValue(slotIndex) >= (packed & 0xF)) {
                        sum2 += amount;
                    }
                }
            }
        }
        if (includeFlat) {
            sum2 += this.sumBonus(attr);
        }
        return sum2;
    }

    /**
     * Flat part: base, skill items, sumBonus, gearA and aura for attr. Percent part: the same
     * sources plus the board for attr2. The flat part is scaled by the percent, then the board's
     * flat bonus for attr is added unscaled. The result is held between 0 and 32767, whatever
     * bounds are passed.
     */
    private int computeStat(int baseValue, int attr, int attr2, byte unusedByte, int minValue, int maxValue) {
        int base = baseValue;
        int v1 = base + this.sumItemBonus(1, attr);
        int v2 = this.sumItemBonus(1, attr2);
        int attr2copy = attr2;
        Hero hero = this;
        int v3 = v2 + this.computeBonus(attr2copy, false);
        int v4 = v1 + this.sumBonus(attr);
        int v5 = v3 + this.sumBonus(attr2);
        if (this.gearA != null) {
            v4 += this.gearA.getAttrValue(attr);
            v5 += this.gearA.getAttrValue(attr2);
        }
        if (this.aura != null) {
            v4 += this.aura.valueFor(attr);
            v5 += this.aura.valueFor(attr2);
        }
        // A flat part of 120 with 10 percent gives 120 + 1200 / 100 = 132; a board bonus of 5 for
        // attr then makes 137.
        int v6 = v4 + v4 * v5 / 100;
        int attr3 = attr;
        Hero hero2 = this;
        int v7 = v6 + this.computeBonus(attr3, false);
        int clamped;
        return clamped = Util.addClamped(v7, 0, 0, 32767);
    }

    /**
     * Identical to computeStatFull with item type 1 and without the no-weapon bonus 138.
     */
    private int computeStatCapped(int baseValue, int offset, int attr2, int attr3, byte unusedByte, int minValue, int maxValue) {
        return this.computeStatFull(baseValue, offset, attr2, attr3, (byte) 1, minValue, maxValue, false);
    }

    /**
     * Flat part: base plus skill items, sumBonus, board, gearA and aura for attr2; the percent
     * part gathers the same sources for attr3. If the last flag is true and no weapon is worn,
     * bonus 138 also joins the percent part. The flat part is scaled, then offset is added within
     * minValue and maxValue: 250 at 20% gives 300, and an offset of 40 makes 340.
     */
    private int computeStatFull(int baseValue, int offset, int attr2, int attr3, byte itemType, int minValue, int maxValue, boolean includeFlat) {
        int base = baseValue;
        int v1 = base + this.sumItemBonus(itemType, attr2);
        int v2 = this.sumItemBonus(itemType, attr3);
        int v3 = v1 + this.sumBonus(attr2);
        int v4 = v2 + this.sumBonus(attr3);
        if (this.board != null) {
            int attr2copy = attr2;
            Hero hero = this;
            v3 += this.computeBonus(attr2copy, false);
            int attr3copy = attr3;
            Hero hero2 = this;
            v4 += this.computeBonus(attr3copy, false);
        }
        if (this.gearA != null) {
            v3 += this.gearA.getAttrValue(attr2);
            v4 += this.gearA.getAttrValue(attr3);
        }
        if (this.aura != null) {
            v3 += this.aura.valueFor(attr2);
            v4 += this.aura.valueFor(attr3);
        }
        if (includeFlat && this.getWeaponType() == -401) {
            if (this.board != null) {
                int attr138 = 138;
                Hero hero3 = this;
                v4 += this.computeBonus(attr138, false);
            }
            v4 += this.sumItemBonus(1, 138);
        }
        int v5 = v3 + v3 * v4 / 100;
        int clamped;
        return clamped = Util.addClamped(v5, offset, minValue, maxValue);
    }

    /**
     * Returns the first item with that id, or null; readItems type 3 and the getters rely on this
     * first-match rule.
     */
    public final SkillItem findItem(int id) {
        if (this.items == null) {
            return null;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            SkillItem skill;
            if ((skill = (SkillItem) this.items.elementAt(i)) != null && skill.itemId == id) {
                return skill;
            }
        }
        return null;
    }

    /**
     * Returns -1 for a null skill or a missing list, and -3 for an itemId of 0 or below. Otherwise
     * it replaces the item with the same itemId at its position, so the list order holds, or
     * appends the skill, and returns 1.
     */
    public final int equipItem(SkillItem skill) {
        if (skill == null) {
            return -1;
        }
        if (this.items == null) {
            return -1;
        }
        int itemId = skill.itemId;
        Hero self = this;
        int result;
        if (this.items == null) {
            result = -1;
        } else if (itemId <= 0) {
            result = -1;
        } else {
            self.findItem(itemId);
            result = 1;
        }
        if (result < 0) {
            return -3;
        }
        if (this.items.size() == 0) {
            this.items.addElement(skill);
            return 1;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            SkillItem other;
            if ((other = (SkillItem) this.items.elementAt(i)) != null && other.itemId == skill.itemId) {
                this.items.removeElementAt(i);
                this.items.insertElementAt(skill, i);
                return 1;
            }
        }
        this.items.addElement(skill);
        return 1;
    }

    /**
     * Applies a batch of item changes. Types 1 and 2 each read an item and a levelBonus byte and
     * go through equipItem; type 3 reads an item id and removes the first item with that id. Any
     * other type reads nothing further, so its remaining bytes would be misread as the next entry.
     * The ability list and lastIndex follow, as in readEquipment.
     */
    public final void readItems(PacketBuffer packet) {
        if (packet == null) {
            return;
        }
        byte count = packet.readByte();
        for (int i = 0; i < count; ++i) {
            byte type;
            SkillItem skill;
            if ((type = packet.readByte()) == 1) {
                skill = SkillItem.readItem(packet);
                skill.levelBonus = packet.readByte();
                this.equipItem(skill);
                continue;
            }
            if (type == 2) {
                skill = SkillItem.readItem(packet);
                skill.levelBonus = packet.readByte();
                this.equipItem(skill);
                continue;
            }
            if (type != 3) continue;
            this.removeExactGear(this.findItem(packet.readInt()));
        }
        byte abilityCount = packet.readByte();
        this.abilities = new short[abilityCount];
        for (int i = 0; i < abilityCount; ++i) {
            this.abilities[i] = packet.readShort();
        }
        this.lastIndex = packet.readShort();
    }

    /**
     * Replaces the ability array with a signed count byte followed by that many shorts, then reads
     * lastIndex; the items are left untouched.
     */
    public final void readEquipment(PacketBuffer packet) {
        if (packet == null) {
            return;
        }
        byte count = packet.readByte();
        this.abilities = new short[count];
        for (int i = 0; i < count; ++i) {
            this.abilities[i] = packet.readShort();
        }
        this.lastIndex = packet.readShort();
    }

    /**
     * Removes the first item whose id and level both match, and drops that id from abilities
     * first. A different level leaves the item in place; removeGear below ignores the level.
     */
    public final void removeExactGear(SkillItem skill) {
        if (skill == null) {
            return;
        }
        if (this.items != null && this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); ++i) {
                SkillItem other;
                if ((other = (SkillItem) this.items.elementAt(i)) != null && other.itemId == skill.itemId && other.level == skill.level) {
                    if (this.indexOfAbility(other.itemId) >= 0) {
                        this.removeAbility(other.itemId);
                    }
                    this.items.removeElementAt(i);
                    return;
                }
            }
        }
    }

    public final void removeGear(SkillItem skill) {
        if (skill == null) {
            return;
        }
        if (this.items != null && this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); ++i) {
                SkillItem other;
                if ((other = (SkillItem) this.items.elementAt(i)) != null && other.itemId == skill.itemId) {
                    if (this.indexOfAbility(other.itemId) >= 0) {
                        this.removeAbility(other.itemId);
                    }
                    this.items.removeElementAt(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns level minus levelBonus, or 0 when the hero lacks the item.
     */
    public final int getItemRemaining(int id) {
        SkillItem skill;
        if ((skill = this.findItem(id)) == null) {
            return 0;
        }
        return skill.level - skill.levelBonus;
    }

    /**
     * Returns null for a null or empty input, otherwise a new Vector that may be empty; the items
     * themselves are shared with the source list.
     */
    public static Vector filterItems(Vector items, byte type) {
        if (items == null || items.size() <= 0) {
            return null;
        }
        Vector result = new Vector();
        SkillItem skill;
        for (int i = 0; i < items.size(); ++i) {
            if ((skill = (SkillItem) items.elementAt(i)) == null || skill.type != type) continue;
            result.addElement(skill);
        }
        return result;
    }

    /**
     * Sets life and mana to their current tops; clampMoves below only lowers them.
     */
    public final void refillMoves() {
        this.attack = this.getAttribute(29);
        this.defense = this.getAttribute(30);
    }

    public final void clampMoves() {
        // Values under the tops are left as they are; only an excess is cut back.
        int limitA = this.getAttribute(29);
        if (this.attack > limitA) {
            this.attack = limitA;
        }
        int limitB = this.getAttribute(30);
        if (this.defense > limitB) {
            this.defense = limitB;
        }
    }

    /**
     * Codes are re-encoded before the graphic updates, the same order makeVariant uses before
     * createGraphic.
     */
    public final void refreshAll2() {
        this.invalidateMembers();
        this.encodeBits();
        this.updateGraphic();
    }

    /**
     * Acts only when src has a non-zero field at srcShift. It then copies that field into value
     * and, when dstShift is not negative, also copies src's companion field at dstShift.
     * mergeBits(code, bonusA, 7, 15, 11, 3) copies bits 7 to 10 and 11 to 12 from bonusA, but only
     * if bits 7 to 10 are non-zero.
     */
    private static final int mergeBits(int value, int src, int srcShift, int srcMask, int dstShift, int dstMask) {
        int masked;
        if ((masked = src >> srcShift & srcMask) > 0) {
            int cleared;
            value = (cleared = value & ~(srcMask << srcShift)) | (masked & srcMask) << srcShift;
            if (dstShift >= 0) {
                int cleared2;
                value = (cleared2 = value & ~(dstMask << dstShift)) | (src >> dstShift & dstMask & dstMask) << dstShift;
            }
        }
        return value;
    }

    /**
     * Clears bits 7 to 10 and 11 to 12 of code, then stores the group in 7 to 10 and the variant
     * in 11 to 12. extraCode 11 gives group 2 and variant 2. Only two variant bits are kept, so
     * variants 4 to 7 are stored as 0 to 3. A code of 0 or below leaves code untouched.
     */
    public final void encodeSlotA(GameItem item) {
        if (item == null) {
            return;
        }
        short extra;
        if ((extra = item.extraCode) <= 0) {
            return;
        }
        this.code &= -1921;
        this.code &= -6145;
        short extraCopy = extra;
        if (extra > 0) {
            int group = 1 + (extraCopy - 1) / 8;
            int variant = (extraCopy - 1) % 8;
            this.code |= (group & 15) << 7;
            this.code |= (variant & 3) << 11;
        }
    }

    /**
     * Clears bits 13 to 16 of code and stores a level counted from 1000: extraCode 1010 gives
     * offset 10 and level 2. A code of 1000 or below leaves the bits cleared.
     */
    public final void encodeSlotB(GameItem item) {
        if (item == null) {
            return;
        }
        short extra;
        if ((extra = item.extraCode) <= 0) {
            return;
        }
        this.code &= -122881;
        int offset;
        if ((offset = extra - 1000) > 0) {
            int level = 1 + (offset - 1) / 8;
            this.code |= (level & 15) << 13;
        }
    }

    /**
     * Rebuilds the bit fields that depend on worn items, starting from cleared fields. Each slot's
     * extraCode, minus a base per slot, is split into a group and a variant. Slot 3 can then
     * override fields through mergeBits. Bits 7 to 16 of code, set by encodeSlotA and encodeSlotB,
     * are not cleared here.
     */
    public final void encodeBits() {
        if (this.board == null) {
            return;
        }
        // These masks clear bits 17 to 24 of code; the two after applyFlags clear 25 to 29 and
        // then 30 to 31.
        this.code &= -393217;
        this.code &= -1572865;
        this.code &= -6291457;
        this.code &= -25165825;
        this.code = Unit2.applyFlags(this.code);
        this.code &= -1040187393;
        this.code &= 1073741823;
        GameItem item7;
        int offset7;
        // Slot 7 counts from 10000 in groups of four: extraCode 10006 gives offset 6, group 2 and
        // variant 1, stored in bits 25 to 29 and 30 to 31.
        if ((item7 = this.board.getItemAt(7)) != null && item7.extraCode > 0 && (offset7 = item7.extraCode - 10000) > 0) {
            int group = 1 + (offset7 - 1) / 4;
            int variant = (offset7 - 1) % 4;
            this.code |= (group & 31) << 25;
            this.code |= (variant & 3) << 30;
        }
        this.sub &= -16;
        this.sub &= -49;
        this.sub &= Integer.MAX_VALUE;
        GameItem item13;
        int offset13;
        // Slot 13 counts from 4000 in groups of eight into sub bits 0 to 3 and 4 to 5. The part of
        // the group beyond the width Util.bitWidth(15) gives lands in bit 31.
        if ((item13 = this.board.getItemAt(13)) != null && item13.extraCode > 0 && (offset13 = item13.extraCode - 4000) > 0) {
            int group = 1 + (offset13 - 1) / 8;
            int variant = (offset13 - 1) % 8;
            this.sub |= group & 15;
            this.sub |= (variant & 3) << 4;
            int highBit = group >> Util.bitWidth(15);
            this.sub |= (highBit & 1) << 31;
        }
        this.sub &= -1879048193;
        int stageTier = 0;
        this.sub &= -16321;
        this.sub &= -49153;
        GameItem item8;
        int offset8;
        // Slot 8 counts from 8000 in groups of four into sub bits 6 to 13 and 14 to 15: extraCode
        // 8011 gives group 3 and variant 2. Its stage tier is remembered.
        if ((item8 = this.board.getItemAt(8)) != null && item8.extraCode > 0 && (offset8 = item8.extraCode - 8000) > 0) {
            int group = 1 + (offset8 - 1) / 4;
            int variant = (offset8 - 1) % 4;
            this.sub |= (group & 255) << 6;
            this.sub |= (variant & 3) << 14;
            stageTier = item8.getStageTier();
        }
        this.sub &= -16711681;
        this.sub &= -50331649;
        GameItem item10;
        int offset10;
        // Slot 10 uses the same base into bits 16 to 23 and 24 to 25. Its stage tier replaces slot
        // 8's only when it is higher.
        if ((item10 = this.board.getItemAt(10)) != null && item10.extraCode > 0 && (offset10 = item10.extraCode - 8000) > 0) {
            int group = 1 + (offset10 - 1) / 4;
            int variant = (offset10 - 1) % 4;
            this.sub |= (group & 255) << 16;
            this.sub |= (variant & 3) << 24;
            int tier2;
            if ((tier2 = item10.getStageTier()) > 0 && tier2 > stageTier) {
                stageTier = tier2;
            }
        }
        // The higher stage tier of the two hands goes into sub bits 28 to 30, which were cleared
        // above.
        if (stageTier > 0) {
            this.sub |= (stageTier & 7) << 28;
        }
        this.meta &= -16;
        this.meta &= -49;
        this.meta &= -268435457;
        GameItem item4;
        int offset4;
        // Slot 4 counts from 5000 in groups of four into meta bits 0 to 3 and 4 to 5, with the
        // overflow bit in 28.
        if ((item4 = this.board.getItemAt(4)) != null && item4.extraCode > 0 && (offset4 = item4.extraCode - 5000) > 0) {
            int group = 1 + (offset4 - 1) / 4;
            int variant = (offset4 - 1) % 4;
            this.meta |= group & 15;
            this.meta |= (variant & 3) << 4;
            int highBit = group >> Util.bitWidth(15);
            this.meta |= (highBit & 1) << 28;
        }
        this.meta &= -4033;
        this.meta &= -12289;
        GameItem item5;
        int offset5;
        // Slot 5 counts from 6000 in groups of eight into meta bits 6 to 11 and 12 to 13; slot 12
        // below uses 7000 and bits 14 to 21.
        if ((item5 = this.board.getItemAt(5)) != null && item5.extraCode > 0 && (offset5 = item5.extraCode - 6000) > 0) {
            int group = 1 + (offset5 - 1) / 8;
            int variant = (offset5 - 1) % 8;
            this.meta |= (group & 63) << 6;
            this.meta |= (variant & 3) << 12;
        }
        this.meta &= -1032193;
        this.meta &= -3145729;
        GameItem item12;
        int offset12;
        if ((item12 = this.board.getItemAt(12)) != null && item12.extraCode > 0 && (offset12 = item12.extraCode - 7000) > 0) {
            int group = 1 + (offset12 - 1) / 8;
            int variant = (offset12 - 1) % 8;
            this.meta |= (group & 63) << 14;
            this.meta |= (variant & 3) << 20;
        }
        this.meta &= -62914561;
        this.meta &= -201326593;
        this.meta &= -536870913;
        this.meta &= Integer.MAX_VALUE;
        GameItem item15;
        // Slot 15 counts from 14000 into meta bits 22 to 25 and 26 to 27, with overflow in bits 29
        // and 31. A locked item with hasFlag8 leaves these bits cleared.
        if ((item15 = this.board.getItemAt(15)) != null && item15.extraCode > 0) {
            int flag = 0;
            if (item15.isLocked() && item15.hasFlag8()) {
                flag = 1;
            }
            int offset14;
            if (flag == 0 && (offset14 = item15.extraCode - 14000) > 0) {
                int group = 1 + (offset14 - 1) / 4;
                int variant = (offset14 - 1) % 4;
                this.meta |= (group & 15) << 22;
                this.meta |= (variant & 3) << 26;
                int highBit = group >> Util.bitWidth(15);
                this.meta |= (highBit & 1) << 29;
                int topBit = group >> Util.bitWidth(15) + 1;
                this.meta |= (topBit & 1) << 31;
            }
        }
        Hero self = this;
        GameItem item3;
        // Slot 3's three bonus words override the fields set above, one field at a time, through
        // mergeBits. A locked item with hasFlag8 skips this and also leaves bit 30 of meta as it
        // was.
        if (this.board != null && (item3 = self.board.getItemAt(3)) != null) {
            if (item3.isLocked() && item3.hasFlag8()) {
                return;
            }
            int bonusA = item3.bonusA;
            int bonusB = item3.bonusB;
            int bonusC = item3.bonusC;
            if (bonusA != 0) {
                self.code = Hero.mergeBits(self.code, bonusA, 7, 15, 11, 3);
                self.code = Hero.mergeBits(self.code, bonusA, 13, 15, -1, -1);
                self.code = Hero.mergeBits(self.code, bonusA, 17, 3, 19, 3);
                self.code = Hero.mergeBits(self.code, bonusA, 21, 3, 23, 3);
                self.code = Hero.mergeBits(self.code, bonusA, 25, 31, 30, 3);
            }
            if (bonusB != 0) {
                // A non-zero group field in bonusB clears the whole slot-13 field group first, so
                // no bits of the old value mix with the new.
                if ((bonusB & 15) > 0 || (bonusB >> 31 & 1) > 0) {
                    self.sub &= -16;
                    self.sub &= -49;
                    self.sub &= Integer.MAX_VALUE;
                }
                self.sub = Hero.mergeBits(self.sub, bonusB, 0, 15, 4, 3);
                self.sub = Hero.mergeBits(self.sub, bonusB, 31, 1, -1, -1);
                if ((bonusB >> 6 & 255) > 0 || (bonusB >> 16 & 255) > 0) {
                    self.sub &= -16321;
                    self.sub &= -49153;
                    self.sub &= -16711681;
                    self.sub &= -50331649;
                }
                self.sub = Hero.mergeBits(self.sub, bonusB, 6, 255, 14, 3);
                self.sub = Hero.mergeBits(self.sub, bonusB, 16, 255, 24, 3);
                self.sub = Hero.mergeBits(self.sub, bonusB, 28, 7, -1, -1);
            }
            if (bonusC != 0) {
                if ((bonusC & 15) > 0 || (bonusC >> 28 & 1) > 0) {
                    self.meta &= -16;
                    self.meta &= -49;
                    self.meta &= -268435457;
                }
                self.meta = Hero.mergeBits(self.meta, bonusC, 0, 15, 4, 3);
                self.meta = Hero.mergeBits(self.meta, bonusC, 28, 1, -1, -1);
                self.meta = Hero.mergeBits(self.meta, bonusC, 6, 63, 12, 3);
                self.meta = Hero.mergeBits(self.meta, bonusC, 14, 63, 20, 3);
                self.meta = Hero.mergeBits(self.meta, bonusC, 22, 15, 26, 3);
                self.meta = Hero.mergeBits(self.meta, bonusC, 29, 1, -1, -1);
                self.meta = Hero.mergeBits(self.meta, bonusC, 31, 1, -1, -1);
            }
            self.meta &= -1073741825;
            // Bit 30 of meta is set whenever slot 3 supplies any bonus word, even if no field was
            // actually copied.
            if (bonusA != 0 || bonusB != 0 || bonusC != 0) {
                self.meta |= 1073741824;
            }
        }
    }

    /**
     * Shows the old value with the signed change in brackets: 120 and 150 give "120(+30)", 120 and
     * 100 give "120(-20)", and equal values give "120".
     */
    public static String formatDelta(int value, int newValue) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(value);
        int delta;
        if ((delta = newValue - value) > 0) {
            buffer.append(new StringBuffer().append("(+").append(delta).append(")").toString());
        } else if (delta < 0) {
            buffer.append(new StringBuffer().append("(").append(delta).append(")").toString());
        }
        return buffer.toString();
    }

    /**
     * 0 without a board; otherwise the board's count for that id.
     */
    public final int getCountOf(int id) {
        if (this.board == null) {
            return 0;
        }
        return this.board.countItemsOf(id);
    }

    /**
     * Builds the graphic of the hero wearing item. A skill item becomes an ItemBox, tied to the
     * hero, that takes the item's extraCode as its code. Any other item gets a fresh Hero that
     * takes hero's code fields and a board from hero's board's copy. The item is then encoded
     * straight into code when its id falls in one of the two GameTables event groups, or its copy
     * is placed at slot 30. encodeBits runs before the graphic is made.
     */
    public static Sprite makeVariant(Hero hero, GameItem item) {
        if (hero == null || item == null) {
            return null;
        }
        if (item.isSkillItem()) {
            Unit2 pet;
            (pet = new ItemBox(hero)).code = item.extraCode;
            return pet.createGraphic(false);
        }
        Hero preview;
        (preview = new Hero()).code = hero.code;
        preview.sub = hero.sub;
        preview.meta = hero.meta;
        Inventory sourceBoard;
        if ((sourceBoard = hero.board) != null) {
            Inventory copied = sourceBoard.copy(preview);
            preview.board = copied;
            if (GameTables.isEvent40200(item.itemId)) {
                preview.encodeSlotB(item);
            } else if (GameTables.isEvent40100(item.itemId)) {
                preview.encodeSlotA(item);
            } else {
                GameItem copyItem = item.copy();
                item.copyHeaderTo(copyItem);
                preview.board.putItemAt(copyItem, (short) 30);
                preview.board.isBankSlot(copyItem.kind);
            }
        }
        preview.encodeBits();
        return preview.createGraphic(false);
    }

    public final Vector getSpecialItems() {
        // Returns null without a board, else every slot from 0 through slotLimit, inclusive, whose
        // item passes isEquipType.
        if (this.board == null) {
            return null;
        }
        Inventory inv = this.board;
        Vector vector = new Vector();
        for (int i = 0; i <= inv.slotLimit; ++i) {
            GameItem item;
            if ((item = inv.getItemAt(i)) == null || !item.isEquipType()) continue;
            vector.addElement(item);
        }
        return vector;
    }

    /**
     * Copies the fields the stat formulas read. The item list, board, bonus list, bonus table,
     * events and gearA are the same objects in both heroes, so a change through one shows in the
     * other. The copy gets its own empty queue and has no effects.
     */
    public final Hero copy() {
        Hero copy;
        (copy = new Hero()).power = this.power;
        copy.attack = this.attack;
        copy.defense = this.defense;
        copy.cacheA = this.cacheA;
        copy.cacheB = this.cacheB;
        copy.critChance = this.critChance;
        copy.bonusC = this.bonusC;
        copy.bonusD = this.bonusD;
        copy.bonusE = this.bonusE;
        copy.bonusF = this.bonusF;
        copy.bonusG = this.bonusG;
        copy.bonusTable = this.bonusTable;
        copy.itemA = this.itemA;
        copy.itemB = this.itemB;
        copy.itemC = this.itemC;
        copy.itemD = this.itemD;
        copy.secondaryBonusType = this.secondaryBonusType;
        copy.secondaryBonus = this.secondaryBonus;
        copy.stash = this.stash;
        copy.bonusList = this.bonusList;
        copy.items = this.items;
        copy.board = this.board;
        copy.armor = this.armor;
        copy.hasBonusH = this.hasBonusH;
        copy.trainingPoints = this.trainingPoints;
        copy.events = this.events;
        copy.gearA = this.gearA;
        copy.imageId = this.imageId;
        return copy;
    }

    /**
     * True if any effect passes isKindThirty, the kind that expireEffects(false) keeps.
     */
    public boolean hasActiveEffect() {
        if (this.effects == null) {
            return false;
        }
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            ItemEffect effect;
            if ((effect = (ItemEffect) this.effects.elementAt(i)) == null || !effect.isKindThirty()) continue;
            return true;
        }
        return false;
    }
}
