/*
 * Runs the hero, pet and hireling detail screens. renderAt takes each click action, uses the
 * screen slot and the selected tab to pick a handler, and that handler covers point allocation,
 * stat descriptions, skills, status rows, the business card or the query view. Allocation state
 * lives in three places: _baseVals (read from the hero at load), _pendingVals (moved one point at
 * a time) and a hero copy in _heroSnapshot. The static renderEntity and showEntityCard read the
 * first two through the screen's handler to colour values and enable the save button. Confirming
 * opens a message box whose actions come back to commit, which reloads the state afterwards. The
 * static builders fill scroll lists with copies of template widgets, and those templates are
 * copied from resource screens on first use.
 */
package unnamed;

import java.util.Vector;

// attribute, skill and info panels for heroes, pets and hirelings
public final class AttributePanel implements Renderer {

    // === Constants ===

    // reallocation cost: { currency id, cost per removed point, cost cap }
    public static int[] costConfig = {12, 2, 100};

    // === State ===

    // base values of the 5 attributes
    private short[] _baseVals;

    // free points to distribute
    private int _freePoints;

    // saved stats restored when the allocation is reverted
    private int _savedStatA;
    /**
     * _savedStatA holds the hero's attack and this field its defense, both taken in loadState.
     * applyToHero writes both back, so any change to attack or defense during allocation is undone
     * when the allocation is cancelled, when a paid send fails, or when the no-pay commit path
     * runs.
     */
    private int _savedStatB;

    // temporary allocated values (pending distribution)
    private int[] _pendingVals;

    // reference to the hero
    private Hero _hero;

    // hero snapshot before modification (for confirm dialog)
    private Hero _heroSnapshot;

    // business card shown on the profile tab, and the photos listed beside it
    private BusinessCard card;
    /**
     * Filled by showEntityPanel together with the card when the card tab first opens.
     * refreshRecordRows reads it as a Vector of PhotoItem, where element i belongs to row i of
     * list 3302, so its order is the display order. It is package-visible because the static
     * builders assign it on the handler they fetch from the screen.
     */
    Vector photos;

    /**
     * Returns null until showEntityPanel loads a card for tab 34. The card handlers in renderAt
     * and refreshRecordRows both read fields from the result.
     */
    public final BusinessCard getCard() {
        return card;
    }

    /**
     * Called by showEntityPanel on the AttributePanel returned by the screen's getHandler, so the
     * card belongs to whichever panel owns that screen.
     */
    public final void setCard(BusinessCard card) {
        this.card = card;
    }

    // === Constructor ===

    public AttributePanel(Hero hero) {
        // Passes false, so no snapshot is taken at construction. _heroSnapshot stays null until
        // the first allocation step or the first commit, and until then showConfirm leaves the
        // stat-change list out of the dialog.
        loadState(hero, false);
    }

    // === State Loading ===

    // loads the hero's allocation state
    private void loadState(Hero hero, boolean resetSnapshot) {
        // Both arrays are replaced before the null check. Even with no hero, the panel therefore
        // has five-slot arrays, and arrayDiffers finds base and pending equal, which leaves the
        // save button disabled.
        _hero = hero;
        _baseVals = new short[5];
        _pendingVals = new int[5];
        if (_hero == null)
            return;
        // Slots 0 to 4 map to bonusC through bonusG in that order. collectDeltas and allocatePoint
        // convert a slot to an attribute id by adding 6, so slot 0 pairs with attribute 6 and slot
        // 4 with attribute 10, the same pairing renderEntity uses for its rows.
        _baseVals[0] = _hero.bonusC;
        _baseVals[1] = _hero.bonusD;
        _baseVals[2] = _hero.bonusE;
        _baseVals[3] = _hero.bonusF;
        _baseVals[4] = _hero.bonusG;
        // Pending starts equal to base, so nothing counts as changed right after a load.
        // arrayDiffers is false, the save button is off, and showConfirm returns false.
        for (int i = 0; i < 5; ++i)
            _pendingVals[i] = (int) _baseVals[i];
        // Free points are read from attribute 4, the same attribute allocatePoint lowers by one
        // for each point added and raises for each point removed. applyToHero later writes this
        // saved count back through critChance.
        _freePoints = _hero.getAttribute(4);
        _savedStatA = _hero.attack;
        _savedStatB = _hero.defense;
        // Only commit passes true. The snapshot then copies the hero as committed, and that copy
        // becomes the "before" side of the next confirm dialog's change list.
        if (resetSnapshot)
            _heroSnapshot = _hero.copy();
    }

    // === Array Utilities ===

    // checks if any element differs
    private static boolean arrayDiffers(int[] a, short[] b) {
        // A null on either side counts as no difference. renderEntity and showEntityCard pass
        // nulls when the screen's handler is not an AttributePanel, and the save button then stays
        // disabled.
        if (a == null || b == null)
            return false;
        // The loop runs over a's length and indexes b with the same positions, so b must be at
        // least as long as a. Within this class both fields are created with five slots in
        // loadState.
        for (int i = 0; i < a.length; ++i) {
            if (a[i] != (int) b[i])
                return true;
        }
        return false;
    }

    // === Attribute Display ===

    // appends a formatted attribute change entry
    private void appendStatChange(StringBuffer buf, int idx, String label) {
        // The snapshot holds the values from before the first point was moved (or from the last
        // commit), while _hero already carries each pending step. Comparing the two gives the
        // before and after of the whole pending allocation. The snapshot must not be null;
        // showConfirm checks this before calling.
        int before = _heroSnapshot.getAttribute(idx);
        int after = _hero.getAttribute(idx);
        // A stat the allocation did not touch adds no line, so the dialog lists only stats that
        // changed, each as the label, a fixed separator and GameUtil.formatChange(before, after).
        if (before != after) {
            buf.append(label).append("\uff1a").append(GameUtil.formatChange(before, after)).append("\n");
        }
    }

    // === ScrollingTextWidget Utilities ===

    // sets scrolling label color based on delta comparison
    private static void setColoredValue(ScrollingTextWidget w, int cur, int base, int defaultColor) {
        // The colour compares the pending value with the base value: above base turns green
        // (0x00FF00), below base turns red (0xFF0000), and equal keeps the caller's neutral
        // colour. For example, pending 12 against base 10 shows "12" in green; pending 9 against
        // base 10 shows "9" in red.
        if (cur > base) {
            w.normalColor = 0x00FF00;
        } else if (cur < base) {
            w.normalColor = 0xFF0000;
        } else {
            w.normalColor = defaultColor;
        }
        // The label shows the plain pending number with no sign. The colour set above is the only
        // sign of the direction of change.
        w.setText("" + cur);
    }

    // === Commit ===

    // collects pending allocation deltas as {{attrId, delta}, ...}
    private Vector collectDeltas() {
        // Each entry is a short[2] of {attribute id, pending minus base}, and slots where pending
        // equals base are left out. For example, base {5,5,5,5,5} and pending {7,5,4,5,5} give two
        // pairs, {6, 2} and {8, -1}, in slot order.
        Vector deltas = new Vector();
        for (int i = 0; i < _baseVals.length; ++i) {
            if ((int) _baseVals[i] != _pendingVals[i]) {
                short[] pair = new short[2];
                // Slot index plus 6 gives the attribute id used by allocatePoint and by the row
                // tags renderEntity sets (6 to 10). Keep the three places in step.
                pair[0] = (short) (i + 6);
                // The delta is positive for points added and negative for points taken back.
                // calcCost charges only the negative ones.
                pair[1] = (short) (_pendingVals[i] - (int) _baseVals[i]);
                deltas.addElement(pair);
            }
        }
        return deltas;
    }

    // calculates redistribution cost from pending deltas
    // returns {currency, amount, cap}
    private int[] calcCost(StringBuffer descOut) {
        // A null buffer is replaced with a local one, so commit can call this method for the cost
        // alone and throw the text away.
        if (descOut == null)
            descOut = new StringBuffer();
        Vector deltas = collectDeltas();
        // Only negative deltas are charged: adding points is free, and each removed point costs
        // costConfig[1]. With the default {12, 2, 100} and the deltas {6,+2} and {8,-1},
        // totalDeduct is 1, so the charge is 2 of currency 12, capped at 100.
        int totalDeduct = 0;
        for (int i = 0; i < deltas.size(); ++i) {
            short[] pair = (short[]) deltas.elementAt(i);
            if (pair != null && (int) pair[1] < 0) {
                totalDeduct += -(int) pair[1];
            }
        }
        // The cost line is written only when at least one point was taken back. With additions
        // only, descOut stays empty, and showConfirm's message starts with the newline it appends.
        if (totalDeduct > 0) {
            descOut.append(GameUtil.fillTemplate("/cFFFF00\uff08\u9700\u8981\u6263\u9664%U\uff0c\u4e0a\u9650\u6263%U)/p", new String[] {
                Unit2.getCurrencyName(costConfig[0]) + costConfig[1] * totalDeduct,
                costConfig[2] + ""
            }));
        }
        // The result comes from GameActions.buildStatsWithCap, built from {currency, amount} and
        // the cap. commit passes indices 0, 1 and 2 of it to Unit2.canAfford, so it depends on
        // that three-element layout.
        return GameActions.buildStatsWithCap(new int[] {
            costConfig[0], costConfig[1] * totalDeduct
        }, costConfig[2]);
    }

    // === Apply ===

    // restores the hero's stats from the saved values
    private void applyToHero() {
        // Copies the base values from the last loadState back into the hero, undoing every point
        // moved since then. It is used by cancel (action 14 on panel 3), by a failed paid send,
        // and by the no-pay commit path. _pendingVals is not touched here.
        _hero.bonusC = _baseVals[0];
        _hero.bonusD = _baseVals[1];
        _hero.bonusE = _baseVals[2];
        _hero.bonusF = _baseVals[3];
        _hero.bonusG = _baseVals[4];
        // The saved free-point count goes back into the hero through critChance, after the five
        // base values and before attack and defense. loadState reads the count through
        // getAttribute(4), so keep these two in step when changing either.
        _hero.critChance = (short) _freePoints;
        _hero.attack = _savedStatA;
        _hero.defense = _savedStatB;
    }

    // commits allocation — and optionally pays — then refreshes panel
    private void commit(ScreenBuilder screen, boolean needPay) {
        // Payment path: the cost is computed first, and the method returns with the pending
        // values, the hero and the screens unchanged if Unit2.canAfford refuses it.
        if (needPay) {
            int[] cost = calcCost(null);
            if (!Unit2.canAfford(cost[0], cost[1], cost[2], false))
                return;
            // The deltas are collected again rather than reused from calcCost. Both come from the
            // same two arrays, so they match as long as nothing changes them in between.
            PacketBuffer pkt = PacketBuilder.buildShortPairs(collectDeltas());
            // A failed blocking send reverts the hero to the base values and returns before any
            // reload or screen change. _pendingVals keeps the steps that were already taken back
            // out of the hero.
            if (!PacketBuilder.sendBlocking(pkt)) {
                applyToHero();
                return;
            }
        } else {
            // No-pay path: the hero is reset to the base values, so every pending point is
            // dropped. The reload below then rebuilds pending equal to base.
            applyToHero();
        }
        // The parent was set by showConfirm. It is null when the confirm came from the back action
        // in renderAt and is the attribute screen when it came from the save button (extra value
        // 44).
        ScreenBuilder parent = screen.getParent();
        if (parent == null) {
            // Without a parent, the state is reloaded with a fresh snapshot before the stack is
            // cleared, so the next open starts from the hero's current values.
            loadState(_hero, true);
            ScreenBuilder.clearStack();
        } else {
            // With a parent, the confirm box is marked and the state is reloaded before the parent
            // is repainted. renderEntity is called with full true and no panel re-adding, so it
            // reads the freshly equal pending and base arrays and turns the save button off.
            screen.markActive();
            loadState(_hero, true);
            try {
                AttributePanel.renderEntity(parent, _hero, true, false, false);
            } catch (Exception e) {
            }
        }
        // Flag 256 is set only by showConfirm, when the confirm was opened in flag-128 mode. In
        // that case the whole screen stack is cleared after the commit and guide 24 is shown,
        // whichever path was taken.
        if (screen.hasFlag(256)) {
            ScreenBuilder.clearStack();
            GameActions.showGuide(24);
        }
    }

    // === Entity Refresh ===

    // refreshes a specific entity's view with full attribute + command rendering
    private static void refreshEntity(ScreenBuilder screen, Unit2 entity) {
        // A null entity does nothing. This happens, for example, for event 73 when the hero has
        // nothing attached.
        if (entity == null)
            return;
        // The entity is cast to Hero, so callers must pass a Hero. renderEntity runs with full and
        // entity mode, which repaints the pet or hireling widgets, and then the view is retagged
        // so later handlers read this entity from it.
        renderEntity(screen, (Hero) entity, true, true, false);
        screen.getView().setTag(entity);
    }

    // === Interaction ===

    // shows a confirmation window; triggered when pending values differ from base
    private final boolean showConfirm(ScreenBuilder parentScreen, boolean draggable) {
        // When pending equals base, nothing is shown and false is returned. renderAt's back action
        // uses that result to pop the screen instead of asking.
        if (!arrayDiffers(_pendingVals, _baseVals))
            return false;

        StringBuffer descBuf = new StringBuffer();
        // Only the description text is taken from calcCost here. commit computes the cost again
        // when the player confirms.
        calcCost(descBuf);

        String name = TextTable.getText(139);
        StringBuffer msgBuf = new StringBuffer(descBuf.toString()).append("\n");

        // build stat change details
        {
            StringBuffer diffBuf = new StringBuffer();
            // With no snapshot, that is before any point has moved since the last load, the
            // before/after list is left out and only the cost line and the question remain.
            if (_heroSnapshot != null) {
                diffBuf.append("\u5c5e\u6027\u53d8\u5316\u5982\u4e0b\uff1a\n");
                // Thirteen derived stats are compared in a fixed order. Attributes 29 and 30 are
                // the maximum values renderEntity uses for the HP and MP gauges. Each line appears
                // only if that stat changed.
                appendStatChange(diffBuf, 29, "\u751f\u547d\u4e0a\u9650");
                appendStatChange(diffBuf, 30, "\u6cd5\u529b\u4e0a\u9650");
                appendStatChange(diffBuf, 31, "\u901f\u5ea6");
                appendStatChange(diffBuf, 36, "\u5288\u780d\u653b\u51fb\u529b");
                appendStatChange(diffBuf, 37, "\u7a7f\u523a\u653b\u51fb\u529b");
                appendStatChange(diffBuf, 38, "\u9b54\u6cd5\u653b\u51fb\u529b");
                appendStatChange(diffBuf, 39, "\u5288\u780d\u9632\u5fa1\u529b");
                appendStatChange(diffBuf, 40, "\u7a7f\u523a\u9632\u5fa1\u529b");
                appendStatChange(diffBuf, 41, "\u9b54\u6cd5\u9632\u5fa1\u529b");
                appendStatChange(diffBuf, 42, "\u95ea\u907f");
                appendStatChange(diffBuf, 48, "\u72b6\u6001\u62b5\u6297");
                appendStatChange(diffBuf, 49, "\u4f24\u5bb3\u51cf\u514d");
                appendStatChange(diffBuf, 53, "\u6d1e\u5bdf");
            }
            msgBuf.append(diffBuf.toString());
        }

        // fillPlaceholder puts the cost line and the stat list into the single %U of the question
        // text.
        String msg = GameUtil.fillPlaceholder("\u60a8\u786e\u5b9a\u8981\u8fd9\u6837\u5206\u914d\u5417?\n%U", msgBuf.toString());
        // Message box kind 6. The box carries this panel as user data and the caller screen as
        // parent, and commit reads that parent back through getParent to decide how to refresh.
        ScreenBuilder confirmScreen = ScreenBuilder.createMessageBox(name, msg, 6);
        confirmScreen.setUserData(this);
        confirmScreen.setParent(parentScreen);
        // draggable carries the caller's flag-128 state. Flag 256 on the box makes commit clear
        // the stack and show guide 24 afterwards, and guide 23 is shown now while the box opens.
        if (draggable) {
            confirmScreen.setFlag(true, 256);
            GameActions.showGuide(23);
        }
        return true;
    }

    // handles increment/decrement of a selected attribute
    // direction: 1 = increase allocation, -1 = decrease allocation
    private final void allocatePoint(ScreenBuilder screen, int direction) {
        // Only the local player's own hero can have points moved. For any other hero the click
        // does nothing.
        if (_hero != GameActions.player)
            return;
        // SecurityQuestion.verifyLock must pass before any point moves. If it fails, neither the
        // arrays nor the hero change.
        if (!SecurityQuestion.verifyLock())
            return;

        // List 4 holds the five attribute rows. Each row's tag is its attribute id (6 to 10), set
        // by renderEntity when it renders with full true.
        ScrollList attrList = screen.getListChild(4);
        if (attrList == null)
            return;

        // Flag 128 turns on the rule checked below: a slot's pending value may not drop below its
        // base value.
        boolean requireDefault = screen.hasFlag(128);
        // Returns early on an increase when no free point is left. The per-slot check below
        // repeats the same limit for both directions.
        if (direction > 0) {
            // increasing needs free points
            int checkVal = _hero.getAttribute(4);
            if (checkVal <= 0)
                return;
        }
        Widget sel = attrList.selected;
        if (sel == null)
            return;
        Object tag = sel.getTag();
        if (tag == null)
            return;
        // Row tags are Integer attribute ids, so this unboxing depends on the tag set by
        // renderEntity.
        int attrId = (Integer) tag;
        boolean doUpdate = true;

        // Maps attribute ids 6 to 10 onto slots 0 to 4. Any other id leaves doUpdate false and
        // changes nothing.
        int idx = attrId - 6;
        // Two hard limits apply: a slot's pending value never goes below zero, and free points
        // never go below zero. With direction -1 the free-point check always passes, because the
        // step returns a point to the pool.
        if (idx >= 0 && idx < _pendingVals.length) {
            // bounds check: can't go below 0 via deallocate
            if (_pendingVals[idx] + direction < 0)
                doUpdate = false;
            // need free points to allocate
            else if (_hero.getAttribute(4) - direction < 0)
                doUpdate = false;
            else {
                // min point check for deallocation
                if (requireDefault) {
                    // In flag-128 mode, a step that would leave the slot under its base is refused
                    // and a tip is added if the chat log has none. For example, base 5 and pending
                    // 5 with direction -1 gives 4, which is under 5 and refused; pending 6 going
                    // down to 5 is allowed. In effect, only points added in this session can be
                    // taken back.
                    if (!Util.isOutOfRange(idx, _baseVals)
                            && _pendingVals[idx] + direction < (int) _baseVals[idx]) {
                        // ask the player to add points first
                        if (ChatLog.hasNoTips())
                            ChatLog.addTip("\u8bf7\u5148\u70b9\u51fb/c00ff00\u201c+\u201d/p\u8fdb\u884c/c00ff00\u52a0\u70b9/p");
                        doUpdate = false;
                    } else {
                        // When the step is allowed and no snapshot exists yet, guide 22 is shown.
                        // The snapshot is taken a few lines below in the same step, so this
                        // happens only on the first allowed step after a load.
                        if (_heroSnapshot == null)
                            GameActions.showGuide(22);
                    }
                }
                if (doUpdate) {
                    // Pending and the live hero change together. The slot's pending value moves by
                    // one, setAttribute adds the direction to the attribute, and it takes the same
                    // amount from free points (attribute 4).
                    _pendingVals[idx] += direction;
                    // The copy is made before the hero is changed, so the snapshot holds the
                    // values from before allocation that showConfirm compares against.
                    if (_heroSnapshot == null)
                        _heroSnapshot = _hero.copy();
                    _hero.setAttribute(attrId, direction);
                    _hero.setAttribute(4, -direction);
                }
            }
        } else {
            doUpdate = false;
        }
        // Only a step that was accepted causes a repaint. With full and both mode flags false,
        // renderEntity refreshes the name, HP, MP, the free-point label, the save button and the
        // coloured pending values, and leaves the header texts alone.
        if (doUpdate) {
            try {
                renderEntity(screen, _hero, false, false, false);
            } catch (Exception e) {
            }
        }
    }

    // shows basic stats info dialog for selected attribute
    private final void showAttributeInfo(ScreenBuilder screen, int mode) {
        // List 35 on the stat tab is filled by buildAttributeStats, whose row tags 0 to 31 index
        // both _attrRows and _attrDescriptions.
        ScrollList attrList = screen.getListChild(35);
        if (attrList == null)
            return;
        Widget sel = attrList.selected;
        if (sel == null)
            return;
        Object tag = sel.getTag();
        // Mode 0 is a click, and it continues only when the current widget's extra value is 3104.
        // Other actions show the description of the selected row directly.
        if (mode == 0) {
            Widget cur = screen.getCurrent();
            if (cur == null)
                return;
            if (cur.getExtraValue() != 3104)
                return;
        }
        // The row's tag, not its position in the list, picks the description. Rows that
        // buildAttributeStats leaves out therefore do not shift the mapping.
        int attrIdx = (Integer) tag;
        Hero h = _hero;
        // A fresh Hero given the same power serves as the same-level target for every calcStat
        // figure below. The descriptions quote values against an equal-level opponent and repeat
        // the level through lvText.
        Hero defaultTarget = new Hero();
        defaultTarget.setPower(h.getPower());
        BattleController combat = new BattleController();
        int pos = 0;

        String lvText = h.getPower() + "";
        String minAtk = h.getAttribute(33) + "";
        String maxAtk = h.getAttribute(34) + "";
        String atkCount = h.getAttribute(35) + "";
        // calcStat ids 8, 9 and 10 give the three damage-type figures against that target. Each is
        // paired with lvText in rows 10 to 12 of the table below.
        String bulletDmg = combat.calcStat(8, h, defaultTarget, null) + "";
        String bodyDmg = combat.calcStat(9, h, defaultTarget, null) + "";
        String magicDmg = combat.calcStat(10, h, defaultTarget, null) + "";
        // Crit chance is clamped to 100 before it goes into row 15 together with the level and the
        // formatted attribute 44.
        int crit = combat.calcStat(3, h, defaultTarget, null);
        if (crit > 100)
            crit = 100;
        String critStr = crit + "";
        String critReduce = Util.formatDecimal(h.getAttribute(44), 1);
        String dodge = combat.calcStat(14, h, defaultTarget, null) + "";
        // Attribute 48 is capped at 700 before formatting to one decimal place. The same string
        // fills both %U slots of description 17, and attribute 49 fills both slots of description
        // 18 the same way.
        int combo = h.getAttribute(48);
        if (combo > 700)
            combo = 700;
        String comboStr = Util.formatDecimal(combo, 1);
        String comboStr2 = Util.formatDecimal(h.getAttribute(49), 1);
        String block = combat.calcStat(21, h, defaultTarget, null) + "";
        String pierce = h.getAttribute(52) + "";
        String vamp = h.getAttribute(59) + "";
        String noSkill = h.getAttribute(46) + "";
        String nullNeg = h.getAttribute(60) + "";
        String reflect = h.getAttribute(61) + "";
        String meleeRef = combat.calcStat(23, h, defaultTarget, null) + "";
        String mageRef = combat.calcStat(24, h, defaultTarget, null) + "";
        String hpDrain = Util.formatDecimal(h.getAttribute(57), 1) + "";
        String mpDrain = Util.formatDecimal(h.getAttribute(58), 1) + "";
        String shield = combat.calcStat(22, h, defaultTarget, null) + "";
        String dmgBoost = h.getAttribute(250) + "";
        GameUtil.fillPlaceholder(TextTable.getText(177), h.getArmor() + "");

        int hpBase = h.getAttribute(29);
        int hpBonus = h.getCombatStat(29);
        // Builds a signed difference between the attribute value and the combat stat: a positive
        // difference gets a leading '+', and zero or negative prints as is. For example, 1200
        // against 1000 gives "+200", and 900 against 1000 gives "-100".
        String bonusHp = hpBase - hpBonus > 0 ? ("+" + (hpBase - hpBonus)) : ((hpBase - hpBonus) + "");
        int mpBase = h.getAttribute(30);
        int mpBonus = h.getCombatStat(30);
        String bonusMpStr = mpBase - mpBonus > 0 ? ("+" + (mpBase - mpBonus)) : ((mpBase - mpBonus) + "");
        String hpLabel = h.getAttribute(2) + "/" + h.getAttribute(29);
        String mpLabel = h.getAttribute(3) + "/" + h.getAttribute(30);
        String innate = "";
        // Hero types 4 and 7 are cast to ItemBox for their innate-state description, with one of
        // two fixed lead texts depending on whether it is blank. Other types leave innate empty
        // for row 3.
        if (h.getType() == 4 || h.getType() == 7) {
            String desc = ((ItemBox) h).describeAttributes(false, 0, true);
            if (Util.isBlank(desc))
                innate = "\u8be5\u5ba0\u7269\u5e76\u4e0d\u62e5\u6709\u5929\u751f\u72b6\u6001\u3002";
            else
                innate = "\u5ba0\u7269\u62e5\u6709\u4ee5\u4e0b\u5929\u751f\u72b6\u6001\uff1a\n" + desc;
        }

        // attribute display text values indexed by stat ID
        _attrRows = new String[][] {
            { hpLabel },
            { mpLabel },
            { bonusHp, bonusMpStr },
            { innate },
            new String[0],
            { minAtk + "~" + maxAtk },
            { atkCount },
            new String[0],
            new String[0],
            new String[0],
            { lvText, bulletDmg },
            { lvText, bodyDmg },
            { lvText, magicDmg },
            new String[0],
            new String[0],
            { lvText, critStr, critReduce },
            { lvText, dodge },
            { comboStr, comboStr },
            { comboStr2, comboStr2 },
            { lvText, block },
            { pierce },
            { vamp },
            { noSkill, "70" },
            { nullNeg },
            { reflect },
            new String[0],
            { meleeRef, meleeRef },
            { mageRef, mageRef },
            { hpDrain },
            { mpDrain },
            { shield },
            { dmgBoost }
        };

        // The index must fall inside _attrRows. A missing description falls back to an empty
        // template, and an index outside the table shows a fixed no-description text. Both tables
        // have 32 entries, so tag 31 picks the last row of each, and tag 32 or higher gives the
        // fallback.
        String summary;
        if (attrIdx >= 0 && attrIdx < _attrRows.length)
            summary = GameUtil.fillTemplate(attrIdx < _attrDescriptions.length ? _attrDescriptions[attrIdx] : "", _attrRows[attrIdx]);
        else
            summary = "\u5c1a\u65e0\u63cf\u8ff0\uff01";
        // The notice is shown with a fixed title and kind 20. The attribute-info tab does not use
        // the title from TextTable that showInfoPanel uses.
        ScreenBuilder.showNotice("\u5c5e\u6027\u63cf\u8ff0", summary, 20, true);
    }

    // shows status info dialog for currency and record rows
    private final void showInfoPanel(ScreenBuilder screen, int mode) {
        // Uses the same list id 35, here filled by buildBasicStats. Because those status rows have
        // no tags, the selected position indexes _infoTexts and _infoRows.
        ScrollList lt = (ScrollList) screen.getChildById(35);
        if (lt == null || lt.selected == null)
            return;
        int attrIdx = lt.selectedIndex;
        if (mode == 0) {
            Widget cur = screen.getCurrent();
            if (cur == null)
                return;
            if (cur.getExtraValue() != 3104)
                return;
        }
        // In query mode buildBasicStats leaves out the three currency rows, so position 0 there is
        // the first points row. Adding 3 keeps the index aligned with _infoTexts: selecting the
        // first row on slot 127 gives index 3.
        if (127 == screen.getSlot())
            attrIdx += 3;
        String title = TextTable.getText(15);
        Hero h = _hero;
        if (h != null) {
            String winStr = h.getAttribute(11) + "";
            String loseStr = h.getAttribute(12) + "";
            String draw = h.getAttribute(13) + "";
            String titleStr = "";
            // Effect texts are added for the pairs itemA/itemB and itemC/itemD when each pair's
            // first value is positive. With neither present, a fixed explanation text is used for
            // row 15.
            if (h.itemA > 0)
                titleStr = titleStr + GameTables.describeEffect(h.itemA, h.itemB);
            if (h.itemC > 0)
                titleStr = titleStr + GameTables.describeEffect(h.itemC, h.itemD);
            if (Util.isBlank(titleStr))
                titleStr = "\u4f7f\u7528\u65b0\u7684\u79f0\u53f7\uff0c\u53ef\u8ba9\u89d2\u8272\u83b7\u5f97\u79f0\u53f7\u9644\u5e26\u7684\u6240\u6709\u5c5e\u6027\u3002";
            String header = "VIP";
            String body = "\u672c\u8d26\u53f7\u6240\u6709\u89d2\u8272\u5747\u62e5\u6709VIP\u7279\u6743:\n1.\u62e5\u6709/c00ff00VIP\u7cbe\u7075/p\uff0c\u4e13\u4eab\u5b88\u62a4\u7cbe\u7075\u5c5e\u6027\u52a0\u6210\u3002\n2.\u62e5\u6709/c00ff00VIP\u5c0a\u8d35\u8eab\u4efd\u6807\u8bc6/p\u663e\u793a\u3002\n3.\u62e5\u6709/c00ff00VIP\u5546\u5e97/p\u8d2d\u4e70\u6743\u9650\u3002\n4.\u62e5\u6709/c00ff00VIP\u9053\u5177\u548c\u88c5\u5907/p\u4f7f\u7528\u7279\u6743\u3002\n5.\u62e5\u6709/c00ff00VIP\u4e13\u4eab\u6210\u5c31/p\u3002\n6.\u8fdb\u884c/c00ff00VIP\u7b54\u9898/p\uff0c\u6bcf\u5929\u83b7\u53d6\u4e30\u5bcc\u5956\u52b1\u3002\n7.\u62e5\u6709/c00ff00VIP\u79c1\u4eba\u4ed3\u5e93/p\u3002\n8.\u6bcf\u5929\u767b\u5f55\uff0c\u5747\u53ef\u83b7\u8d60/c00ff00VIP\u4e13\u4eab\u793c\u7269/p\u3002\n9.\u4f7f\u7528\u7194\u7089\u5546\u5e97\u65f6\uff0c\u62e5\u6709\u66f4\u591a\u7684\u7194\u70bc\u6b21\u6570\u3002\n10.\u6bcf\u65e5\u6d3b\u8dc3\u5ea6+100\u3002";
            String freeStatus = GameUtil.fillPlaceholder("\u5f00\u901a%U\u540e\uff0c", header) + body;
            // For the local player passing canBeTargeted, the status text is replaced with the
            // remaining time of the item in board slot 17 followed by the same body. expire stays
            // 0 when the board or that item is missing.
            if (h == GameActions.player) {
                long expire = 0L;
                if (GameActions.canBeTargeted(h)) {
                    if (h.board != null) {
                        GameItem gi = h.board.getItemAt(17);
                        if (gi != null)
                            expire = gi.expireTime - System.currentTimeMillis();
                    }
                    freeStatus = GameUtil.fillTemplate("\u60a8\u7684%U\u671f\u9650\u8fd8\u5269\u4e0b:%U", new String[] {
                        header,
                        PlayerProfile.formatMinutes(expire) + "\n" + body
                    });
                }
            }
            // The 18 rows line up one-to-one with the 18 entries of _infoTexts and with
            // buildBasicStats' row order: 0 to 2 are attributes 11 to 13, 6 is the score, 7 is
            // health and maxHealth for the template's two %U slots, 8 is the status text, and 15
            // is the effect text. All other positions fill fixed texts from empty arrays.
            _infoRows = new String[][] {
                { winStr },
                { loseStr },
                { draw },
                new String[0],
                new String[0],
                new String[0],
                { h.getScore() + "" },
                { h.health + "", h.maxHealth + "" },
                { freeStatus },
                new String[0],
                new String[0],
                new String[0],
                new String[0],
                new String[0],
                new String[0],
                { titleStr },
                new String[0],
                new String[0]
            };
        }
        String finalDesc;
        // An index outside the 18 texts shows the fixed no-description text instead of a template.
        if (attrIdx >= 0 && attrIdx < _infoTexts.length)
            finalDesc = GameUtil.fillTemplate(_infoTexts[attrIdx], _infoRows[attrIdx]);
        else
            finalDesc = "\u5c1a\u65e0\u63cf\u8ff0\uff01";
        ScreenBuilder.showNotice(title, finalDesc, 6, true);
    }

    // routes skill list clicks: rebuild (109) or item action (other)
    private final void handleSkillClick(ScreenBuilder screen, int action) {
        // Action 109 rebuilds the skill list with preserve false, so the previous selection and
        // scroll offset are restored where possible.
        if (action == 109) {
            buildSkillList(screen, _hero, false);
            return;
        }
        // A click on the widget with extra value 3201, the button copied in by ensureAttrTab, goes
        // straight to ActionHandler before any row selection is needed.
        if (action == 0 && screen.getCurrent() != null && screen.getCurrent().getExtraValue() == 3201) {
            // 学习: what the hero or pet learns from (ActionHandler)
            ActionHandler.dispatch(_hero, screen, 3201);
            return;
        }
        ScrollList detailList = screen.getListChild(38);
        if (detailList == null)
            return;
        Widget sel = detailList.selected;
        if (sel == null)
            return;
        // Skill rows carry SkillItem tags from addSkillEntries. A selected widget with no tag,
        // such as a section header, is ignored.
        SkillItem item = (SkillItem) sel.getTag();
        if (item == null)
            return;
        // Only click actions reach SkillItem.handleAction, which receives the clicked widget's
        // extra value as the command and this panel's hero.
        if (action == 0) {
            Widget cur = screen.getCurrent();
            if (cur == null)
                return;
            int ev = cur.getExtraValue();
            SkillItem.handleAction(screen, _hero, item, ev);
        }
    }

    // === Interface Implementation ===

    // dispatches clicks to sub-panel handlers based on current panel type
    public final void renderAt(ScreenBuilder screen, int action) {
        // With no hero, nothing is handled, and the PendingEvent.restoreFlags call at the end is
        // skipped as well.
        if (_hero == null)
            return;
        // The slot decides the branch; slots not listed below do nothing apart from the
        // restoreFlags call at the end.
        int panelId = screen.getSlot();
        switch (panelId) {
            // === Panel 3: Main Attribute Panel ===
            case 3:
                // Action 14 cancels the allocation: the base values are written back into the
                // hero, but _pendingVals is not reset and keeps its values until the next
                // loadState.
                if (action == 14) {
                    applyToHero();
                } else if (action == 1) {
                    // Back (action 1): if anything is pending, the confirm box opens with no
                    // parent, so commit will clear the stack. Otherwise the screen is simply
                    // popped.
                    if (!showConfirm(null, screen.hasFlag(128))) {
                        ScreenBuilder.popCurrent();
                    }
                } else {
                    ScrollList lt = (ScrollList) screen.getChildById(2);
                    if (lt != null) {
                        // With no tab selected, tab 29 (allocation) is assumed. Otherwise the
                        // selected tab widget's extra value picks the handler.
                        int handlerId = 29;
                        Widget tabSel = lt.selected;
                        if (tabSel != null)
                            handlerId = tabSel.getExtraValue();

                        switch (handlerId) {
                            // tab 29: attribute allocation
                            case 29:
                                if (action == 0) {
                                    Widget cur = screen.getCurrent();
                                    if (cur == null)
                                        break;
                                    int ev = cur.getExtraValue();
                                    // Extra values 18 and 19 move one point up or down on the
                                    // selected attribute row. Extra value 44 is the save button,
                                    // whose confirm gets this screen as parent so commit repaints
                                    // it afterwards.
                                    switch (ev) {
                                        case 18:
                                            allocatePoint(screen, 1);
                                            break;
                                        case 19:
                                            allocatePoint(screen, -1);
                                            break;
                                        case 44:
                                            showConfirm(screen, screen.hasFlag(128));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            // tab 30: attribute info
                            case 30:
                                showAttributeInfo(screen, action);
                                break;
                            // tab 31: skill list
                            case 31:
                                handleSkillClick(screen, action);
                                break;
                            // tab 32: status info
                            case 32:
                                showInfoPanel(screen, action);
                                break;
                            // tab 34: business card / user profile
                            case 34: {
                                // The card is taken from the AttributePanel returned by
                                // getCardScreen, and every card command below works on that
                                // panel's card rather than this one's.
                                AttributePanel ch = screen.getCardScreen();
                                if (ch != null) {
                                    BusinessCard bc = ch.getCard();
                                    // Action 50 only refreshes the card rows from the stored card
                                    // and photos; it makes no other change.
                                    if (action == 50) {
                                        refreshRecordRows(screen);
                                        break;
                                    }
                                    if (action == 0) {
                                        ScrollList photos = screen.getListChild(3302);
                                        if (photos != null) {
                                            PhotoItem tag = null;
                                            if (photos.selected != null)
                                                tag = (PhotoItem) photos.selected.getTag();
                                            Widget cur = screen.getCurrent();
                                            if (cur != null) {
                                                ScrollList cmdParent = cur.getRootScreen();
                                                // A click inside a list whose extra value is 3311
                                                // (the font selector) stores the selected position
                                                // plus 1 as the font index, so 0 means nothing
                                                // chosen. Selecting the third entry stores 3, and
                                                // refreshRecordRows subtracts 1 to select it again.
                                                if (cmdParent != null && cmdParent.getExtraValue() == 3311) {
                                                    bc.fontIndex = (byte) (cmdParent.selectedIndex + 1);
                                                } else {
                                                    int ev = cur.getExtraValue();
                                                    switch (ev) {
                                                        case 3303:
                                                            // The camera opens only when the selected photo row
                                                            // has no photo, and the screen stack is cleared
                                                            // first.
                                                            if (tag == null) {
                                                                ScreenBuilder.clearStack();
                                                                PhotoItem.initCamera((byte) 0);
                                                            }
                                                            break;
                                                        case 3307:
                                                            BusinessCard.editCard(screen);
                                                            break;
                                                        case 3309:
                                                            BusinessCard.chooseBackground(screen);
                                                            break;
                                                        case 3310:
                                                            bc.editSignature(screen);
                                                            break;
                                                        default:
                                                            if (ev == 11037) {
                                                                BusinessCard.showOptions(_hero, bc, screen);
                                                            } else if (ev == 11029 || ev == 11030) {
                                                                PhotoItem.handleCommand(screen, ev, tag, _hero);
                                                            } else if (ev == 11221 || ev == 11222) {
                                                                ActionHandler.dispatch(screen, ev, _hero);
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                break;

            // === Panel 14: Confirmation Dialog ===
            case 14:
                // Back (action 1) also takes the no-pay path, which writes the base values back
                // into the hero, so closing the box discards the pending points.
                if (action == 0) {
                    // button 2 commits with payment, button 3 without
                    Widget cur = screen.getCurrent();
                    if (cur != null) {
                        int action2 = cur.getExtraValue();
                        if (action2 == 2)
                            commit(screen, true);
                        else if (action2 == 3)
                            commit(screen, false);
                    }
                } else if (action == 1) {
                    commit(screen, false);
                }
                break;

            // === Panel 52/62: Pet/Hireling Panel ===
            case 52:
            case 62:
                // Back sends event 107 to the parent so it can refresh, then marks this screen.
                if (action == 1) {
                    // back
                    if (screen.getParent() != null)
                        screen.getParent().dispatchEvent(107);
                    screen.markActive();
                } else {
                    ScrollList main = (ScrollList) screen.getChildById(2);
                    if (main != null && main.selected != null) {
                        // The selected tab's extra value picks the sub-view: 30 shows stat
                        // descriptions, 31 the skills, and 60 the command buttons.
                        int selId = main.selected.getExtraValue();
                        switch (selId) {
                            case 30:
                                showAttributeInfo(screen, action);
                                break;
                            case 31:
                                handleSkillClick(screen, action);
                                break;
                            case 60:
                                // Actions 107 and 50 repaint the entity and rebuild its command
                                // buttons. On slot 62 the screen's user data must be a Hireling,
                                // and on slot 52 an ItemBox.
                                if (action == 107 || action == 50) {
                                    // refresh entity data
                                    renderEntity(screen, _hero, true, true, false);
                                    if (screen.getSlot() == 62) {
                                        Hireling hireling = (Hireling) screen.getUserData();
                                        handleWorkerAction(screen, hireling);
                                    } else {
                                        ItemBox pet = (ItemBox) screen.getUserData();
                                        handlePetAction(screen, pet);
                                    }
                                } else if (action == 112) {
                                    // close
                                    if (screen.getParent() != null)
                                        screen.getParent().dispatchEvent(112);
                                    // After telling the parent with event 112, the screen sends
                                    // itself action 1, which goes through the back branch above.
                                    screen.dispatchEvent(1);
                                } else if (action == 0) {
                                    Widget cur = screen.getCurrent();
                                    if (cur != null) {
                                        int ev = cur.getExtraValue();
                                        // Extra value 7 repaints this hero and 73 repaints the
                                        // unit attached to it. Each also retags the view with the
                                        // repainted unit.
                                        if (ev == 7) {
                                            refreshEntity(screen, (Unit2) _hero);
                                        } else if (ev == 73) {
                                            refreshEntity(screen, _hero.getAttached());
                                        }
                                    }
                                    // Any click on a text widget is also passed to ActionHandler
                                    // with its extra value, including 7 and 73 after their
                                    // repaint.
                                    if (cur instanceof ScrollingTextWidget)
                                        ActionHandler.dispatch(_hero, screen, cur.getExtraValue());
                                }
                            default:
                                break;
                        }
                    }
                }
                break;

            // === Panel 127: Query Panel ===
            case 127: {
                Widget cur = null;
                // With no query tab selected, the equipment tab (12702) is used.
                int attrTab = 12702;
                ScrollList queryList = (ScrollList) screen.getChildById(12701);
                if (queryList != null) {
                    // findChildById(0) is used to select the first tab. If nothing ends up
                    // selected, the default tab above stays.
                    if (queryList.selected == null)
                        queryList.findChildById(0);
                    if (queryList.selected != null)
                        attrTab = queryList.selected.getExtraValue();
                    switch (attrTab) {
                        case 12702: {
                            ScrollList inner = screen.getListChild(30);
                            if (inner == null || inner.selected == null)
                                break;
                            // The selected equipment slot's item, which may be null for an empty
                            // slot. The hero comes from the view's tag, which showEntityCard set.
                            GameItem fuzzy = (GameItem) inner.selected.getTag();
                            Hero hero = (Hero) screen.getView().getTag();
                            if (hero != null && action == 0) {
                                cur = screen.getCurrent();
                                if (cur == null)
                                    break;
                                int ev = cur.getExtraValue();
                                // Extra value 11316 flips flag 8192 and refreshes the query
                                // button. Execution then goes on to the range check below, which
                                // sends the same click down the non-slot branch.
                                if (ev == 11316) {
                                    // toggle query filter
                                    if (screen.hasFlag(8192))
                                        screen.setFlag(false, 8192);
                                    else
                                        screen.setFlag(true, 8192);
                                    ScreenBuilder.refreshQueryButton(screen);
                                }
                                // Extra values 0 to 29 are equipment slots. A skill item opens
                                // PlayerInfo details; anything else repaints the card with tab -1
                                // (that is, 12702) without detaching panels.
                                if (cur.getExtraValue() >= 0 && cur.getExtraValue() < 30) {
                                    Hero target = _hero;
                                    if (fuzzy != null && fuzzy.isSkillItem())
                                        PlayerInfo.showDetails(target, screen);
                                    else
                                        showEntityCard(screen, target, -1, false);
                                } else {
                                    // Otherwise, a click inside a list with extra value 7210
                                    // dispatches that list's selected Integer tag as the action.
                                    ScrollList curParent = cur.getRootScreen();
                                    if (curParent != null && curParent.getExtraValue() == 7210) {
                                        ActionHandler.dispatch(screen, ((Integer) curParent.selected.getTag()).intValue(), _hero);
                                    }
                                }
                            }
                            break;
                        }
                        case 12703:
                            showAttributeInfo(screen, action);
                            break;
                        case 12704:
                            handleSkillClick(screen, action);
                            break;
                        case 12705:
                            showInfoPanel(screen, action);
                            break;
                        default:
                            break;
                    }
                    // After the tab handler runs, a click on one of the four tab buttons (12702 to
                    // 12705) repaints the card, passing attrTab as it was read from the tab list
                    // at the top of this case.
                    cur = screen.getCurrent();
                    if (cur != null) {
                        int ev = cur.getExtraValue();
                        switch (ev) {
                            case 12702:
                            case 12703:
                            case 12704:
                            case 12705:
                                showEntityCard(screen, _hero, attrTab, true);
                                // Tooltips on the view are hidden whenever the tab changes, so a
                                // tip for an equipment slot does not stay over another tab.
                                Tooltip.hideAll(screen.getView());
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
        // Runs after every slot branch that does not throw, including slots with no case of their
        // own.
        PendingEvent.restoreFlags(screen);
    }

    // closes the screen
    public final void render(ScreenBuilder screen) {
        // Only marks the screen active. commit and the back branches in renderAt make the same
        // call.
        screen.markActive();
    }

    // === Entity Action Rendering ===

    // shows context-sensitive action buttons for a hireling
    public static void handleWorkerAction(ScreenBuilder panel, Hireling hireling) {
        // Hireling buttons go into list 59 as copies of child 1. relayout runs before anything is
        // added and layout runs once the buttons are in, and this is called again on each refresh
        // from renderAt.
        if (panel == null || hireling == null)
            return;
        LayoutGroup list = (ScrollList) panel.getChildById(59);
        if (list == null)
            return;
        list.relayout();
        Widget tmpl = panel.getChild(1);
        if (tmpl == null)
            return;

        boolean settingsMode = false;
        // Kind 3 adds no buttons. Kind 0 adds a single hire button (11136). Any other kind adds
        // deploy or rest (11131 or 11132), depending on whether the player has equipment matching
        // the hireling's itemId, and then dismiss (11134).
        short mode = panel.getKind();
        if (mode != 3) {
            if (mode == 0)
                settingsMode = true;
            if (settingsMode) {
                ScrollingTextWidget txt = (ScrollingTextWidget) tmpl.copy();
                txt.setText("\u96c7\u4f63");
                txt.setExtraValue(11136);
                list.addChild(txt);
            } else {
                Unit2 groupUnit = GameActions.player;
                if (groupUnit != null) {
                    ScrollingTextWidget txt = (ScrollingTextWidget) tmpl.copy();
                    boolean isDeployed = groupUnit.findEquipment(hireling.itemId) != null;
                    txt.setText(isDeployed ? "\u4f11\u606f" : "\u51fa\u6218");
                    txt.setExtraValue(isDeployed ? 11132 : 11131);
                    list.addChild(txt);
                }
                ScrollingTextWidget txt = (ScrollingTextWidget) tmpl.copy();
                txt.setText("\u89e3\u96c7");
                txt.setExtraValue(11134);
                list.addChild(txt);
            }
        }
        panel.layout();
    }

    // builds pet-specific action buttons (deploy, rest, items, stones, etc.)
    public static void handlePetAction(ScreenBuilder panel, ItemBox pet) {
        // Kinds 4 to 7 always get buttons. Any other kind gets them only when the pet has an item;
        // otherwise nothing is added or laid out.
        boolean isAttrSlot = panel.getKind() == 4;
        boolean isSkillSlot = panel.getKind() == 5;
        boolean isInfoSlot = panel.getKind() == 6;
        boolean isPaperSlot = panel.getKind() == 7;
        if (panel == null || pet == null)
            return;
        if (pet.item != null || isAttrSlot || isSkillSlot || isInfoSlot || isPaperSlot) {
            LayoutGroup list = (ScrollList) panel.getChildById(59);
            if (list == null)
                return;
            list.relayout();
            Widget tmpl = (ScrollingTextWidget) panel.getChild(4);
            if (tmpl == null)
                return;
            // A pet owned by the local player gets management buttons, except on kind 4, which
            // gets only the 998 button with command 11130 disabled and then returns.
            if (pet.owner3 != null && pet.owner3 == GameActions.player) {
                if (isAttrSlot) {
                    Widget cmd = (ScrollingTextWidget) panel.getChildById(11130);
                    if (cmd != null)
                        cmd.setEnabled(false);
                    ScrollingTextWidget txt = (ScrollingTextWidget) tmpl.copy();
                    txt.setText(TextTable.getText(4));
                    txt.setExtraValue(998);
                    list.addChild(txt);
                    panel.layout();
                    return;
                }
                // The first button is rest (11132) if this pet is the player's attached unit and
                // deploy (11131) otherwise. Release, items and three stone buttons (11134, 11135,
                // 11137 to 11139) follow for every owned pet outside kind 4.
                if (pet == GameActions.player.getAttached()) {
                    ScrollingTextWidget txt = (ScrollingTextWidget) tmpl.copy();
                    txt.setText("\u4f11\u606f");
                    txt.setExtraValue(11132);
                    list.addChild(txt);
                } else {
                    ScrollingTextWidget txt = (ScrollingTextWidget) tmpl.copy();
                    txt.setText("\u51fa\u6218");
                    txt.setExtraValue(11131);
                    list.addChild(txt);
                }
                ScrollingTextWidget txt = (ScrollingTextWidget) tmpl.copy();
                txt.setText("\u653e\u751f");
                txt.setExtraValue(11134);
                list.addChild(txt);
                txt = (ScrollingTextWidget) tmpl.copy();
                txt.setText("\u9053\u5177");
                txt.setExtraValue(11135);
                list.addChild(txt);
                txt = (ScrollingTextWidget) tmpl.copy();
                txt.setText("\u91cd\u751f\u77f3");
                txt.setExtraValue(11137);
                list.addChild(txt);
                txt = (ScrollingTextWidget) tmpl.copy();
                txt.setText("\u6d17\u9ad3\u77f3");
                txt.setExtraValue(11138);
                list.addChild(txt);
                txt = (ScrollingTextWidget) tmpl.copy();
                txt.setText("\u6f5c\u80fd\u77f3");
                txt.setExtraValue(11139);
                list.addChild(txt);
            } else {
                // A pet owned by someone else is view-only: command 11130 is disabled and the 998
                // button added. Kind 4 also gets 11327 and 11328, and kind 5 gets 11329.
                Widget cmd = (ScrollingTextWidget) panel.getChildById(11130);
                if (cmd != null)
                    cmd.setEnabled(false);
                // view only
                ScrollingTextWidget txt = (ScrollingTextWidget) tmpl.copy();
                txt.setText(TextTable.getText(4));
                txt.setExtraValue(998);
                list.addChild(txt);
                if (isAttrSlot) {
                    txt = (ScrollingTextWidget) tmpl.copy();
                    txt.setText("\u7acb\u5373\u5408\u6210");
                    txt.setExtraValue(11327);
                    list.addChild(txt);
                    txt = (ScrollingTextWidget) tmpl.copy();
                    txt.setText("\u9009\u62e9\u6750\u6599");
                    txt.setExtraValue(11328);
                    list.addChild(txt);
                }
                if (isSkillSlot) {
                    txt = (ScrollingTextWidget) tmpl.copy();
                    txt.setText("\u653b\u7565");
                    txt.setExtraValue(11329);
                    list.addChild(txt);
                }
            }
            panel.layout();
            return;
        }
    }

    // === Public Entry Points ===

    // shows the hero panel (attribute tab by default)
    public static void showEntity(ScreenBuilder screen, Object data, int tabId,
                                  boolean fullInit) {
        // tabId is passed through and fullInit is not used. Panels are always re-built and
        // fullDetail is false, so tab -1 opens the allocation tab 29.
        AttributePanel.showEntityPanel(screen, data, tabId, true, false);
    }

    // shows the pet/hireling panel (command tab by default)
    public static void showEntityDetailed(ScreenBuilder screen, Object data, int tabId,
                                          boolean fullInit) {
        // Same as showEntity except that fullDetail is true, so tab -1 opens the command tab 60
        // and the pet/hireling widget set is used.
        AttributePanel.showEntityPanel(screen, data, tabId, true, true);
    }

    // unified entity panel builder — branches on fullDetail flag
    // tabId == -1 → defaults to 60 (content commands) or 29 (attribute alloc)
    private static final void showEntityPanel(ScreenBuilder screen, Object data, int tabId,
                                               boolean hidePanels, boolean fullDetail) {
        // data must be a Hero, since it is cast right away. Any exception while building is caught
        // and dropped, which can leave the screen partly built.
        if (screen == null || data == null)
            return;
        try {
            Hero hero = (Hero) data;
            screen.getView().setTag(hero);
            int innerCmd = tabId;
            if (tabId == -1)
                innerCmd = fullDetail ? 60 : 29;

            // Tab 34 loads the card and photos onto the screen's handler only once, while its card
            // is null. Later visits reuse them.
            if (innerCmd == 34) {
                // business card
                AttributePanel ch = (AttributePanel) screen.getHandler();
                if (hidePanels && ch.getCard() == null) {
                    BusinessCard card = BusinessCard.load(hero);
                    ch.setCard(card);
                    ch.photos = PhotoItem.loadPhotos();
                }
            }

            // Every tab widget is detached first, so only the chosen tab's widgets are added back.
            // That means the entity set (55, 58, 59) or the hero set (3, 5, 4, 3301), plus the
            // skill tab 37, list 35, icon 54 and tab list 2.
            if (hidePanels) {
                LayoutGroup parent = screen.getView();
                if (fullDetail) {
                    parent.removeChild(screen.getChildById(55), false);
                    parent.removeChild(screen.getChildById(58), false);
                    parent.removeChild(screen.getChildById(59), false);
                } else {
                    parent.removeChild(screen.getChildById(3), false);
                    parent.removeChild(screen.getChildById(5), false);
                    parent.removeChild(screen.getChildById(4), false);
                    parent.removeChild(screen.getChildById(3301), false);
                }
                parent.removeChild(screen.getChildById(37), false);
                parent.removeChild(screen.getChildById(35), false);
                IconWidget icon = (IconWidget) screen.getChildById(54);
                parent.removeChild(icon, false);
                ScrollList cmd = (ScrollList) screen.getChildById(2);
                parent.removeChild(cmd, false);
            }

            // dispatch to sub-view based on command
            switch (innerCmd) {
                // Tabs 29 and 60 both go through renderEntity. Only entityMode differs, choosing
                // between the pet/hireling widgets and the allocation rows.
                case 29:
                    // attribute allocation
                    renderEntity(screen, hero, hidePanels, false, true);
                    break;
                case 30:
                    // attribute info
                    buildAttributeStats(screen, hero);
                    break;
                case 31:
                    // skill list
                    ensureAttrTab(screen);
                    // preserve is true, so the skill list opens at its first row instead of
                    // restoring an earlier position.
                    buildSkillList(screen, hero, true);
                    break;
                case 32:
                    // status info
                    buildBasicStats(screen, hero);
                    break;
                case 34: {
                    // record list
                    if (hidePanels) {
                        LayoutGroup recordList = (LayoutGroup) screen.getChildById(3301);
                        // The card widgets come from resource screen 33 on first use. copyChildren
                        // adds them to this screen, and list 3301 is then looked up again.
                        if (recordList == null) {
                            // lazy init: load from resource on first access
                            ScreenBuilder cardResource = ScreenBuilder.forId(33);
                            screen.copyChildren(cardResource);
                            recordList = (LayoutGroup) screen.getChildById(3301);
                        }
                        screen.getView().addChild(recordList);
                        recordList.updateAndLayout();
                    }
                    // The rows are refreshed on every visit to the card tab, including when panels
                    // are not re-added.
                    refreshRecordRows(screen);
                    break;
                }
                case 60:
                    // content commands
                    renderEntity(screen, hero, hidePanels, true, true);
                    break;
                default:
                    break;
            }
            // The icon and tab list are added back after the tab content, and the tab whose tag
            // equals innerCmd is selected so the list shows the open tab.
            if (hidePanels) {
                // icon and command list
                IconWidget factionIcon = (IconWidget) screen.getChildById(54);
                if (factionIcon != null)
                    screen.getView().addChild(factionIcon);
                ScrollList cmdList = (ScrollList) screen.getChildById(2);
                if (cmdList != null) {
                    cmdList.setSelected(cmdList.findChildByTag(innerCmd));
                    screen.getView().addChild(cmdList);
                }
            }
        } catch (Exception e) {
        }
    }

    // refreshes business card content lines
    private static void refreshRecordRows(ScreenBuilder screen) {
        try {
            // Card and photos are read from the screen's handler. Any failure ends the refresh
            // silently in the catch below, keeping the rows done so far.
            AttributePanel card = (AttributePanel) screen.getHandler();
            BusinessCard bc = card.getCard();
            Vector pc = (Vector) card.photos;

            // photo rows
            ScrollList photoList = (ScrollList) screen.getChildById(3302);
            if (photoList != null) {
                // Row i shows photo i. Rows past the photo count get a null tag, with only their
                // add button enabled and the label, edit and delete controls disabled.
                for (int i = 0; i < photoList.getChildCount(); ++i) {
                    LayoutGroup row = (LayoutGroup) photoList.getChild(i);
                    if (row == null)
                        continue;
                    PhotoItem fm = null;
                    if (pc != null && i < pc.size())
                        fm = (PhotoItem) pc.elementAt(i);
                    row.setTag(fm);
                    ScrollingTextWidget label = (ScrollingTextWidget) row.findChildByTag(3305);
                    Widget addBtn = (ScrollingTextWidget) row.findChildByTag(3304);
                    Widget editBtn = (ScrollingTextWidget) row.findChildByTag(11030);
                    Widget deleteBtn = (ScrollingTextWidget) row.findChildByTag(11029);
                    if (fm != null) {
                        if (addBtn != null)
                            addBtn.setEnabled(false);
                        if (label != null) {
                            label.setText((i + 1) + "  " + PhotoItem.getReviewText(fm));
                            label.setEnabled(true);
                        }
                        // An approved photo can no longer be edited or deleted; a photo not yet
                        // approved can be.
                        boolean hasRecord = fm.isApproved();
                        if (editBtn != null)
                            editBtn.setEnabled(!hasRecord);
                        if (deleteBtn != null)
                            deleteBtn.setEnabled(!hasRecord);
                    } else {
                        if (addBtn != null)
                            addBtn.setEnabled(true);
                        if (label != null)
                            label.setEnabled(false);
                        if (editBtn != null)
                            editBtn.setEnabled(false);
                        if (deleteBtn != null)
                            deleteBtn.setEnabled(false);
                    }
                }
                // Selects the first photo row when none is selected, so the card commands always
                // have a row to act on.
                if (photoList.selected == null)
                    photoList.findChildById(0);
            }

            // signature editor
            ScrollTextPanel sigEdit = (ScrollTextPanel) screen.getChildById(3310);
            // The signature text is replaced only when the card's name is not blank. Otherwise the
            // editor keeps whatever it already shows.
            if (sigEdit != null && !Util.isBlank(bc.name))
                sigEdit.setText(bc.name);

            // font selector
            ScrollList fontList = (ScrollList) screen.getChildById(3311);
            if (fontList != null) {
                // Selects the stored font index minus 1, which undoes the plus 1 applied in
                // renderAt. An index of 0 selects the first entry.
                if (bc.fontIndex > 0)
                    fontList.findChildById(bc.fontIndex - 1);
                else
                    fontList.findChildById(0);
            }

            // background label
            ScrollingTextWidget bgLabel = (ScrollingTextWidget) screen.getChildById(3306);
            if (bgLabel != null)
                bgLabel.setText(BusinessCard.getBackgroundName(bc.cardId));

            // visibility status
            ScrollingTextWidget visStatus = (ScrollingTextWidget) screen.getChildById(3308);
            if (visStatus != null)
                visStatus.setText(bc.title);
        } catch (Exception e) {
        }
    }

    // === Status Stats Builder ===

    // builds currency and record rows into list ID 35 (row template ID 36)
    private static final void buildBasicStats(ScreenBuilder screen, Hero hero) {
        // List 35 and row template 36 are copied once from resource screen 31. buildAttributeStats
        // uses the same pair, so whichever tab opens first loads them.
        ScrollList statList = (ScrollList) screen.getChildById(35);
        if (statList == null) {
            ScreenBuilder res = ScreenBuilder.forId(31);
            statList = (ScrollList) res.getChildById(35);
            screen.addChild(statList);
            screen.addChild(res.getChildById(36));
        }
        // The list is re-added to the view and relaid out before rows are appended, so each visit
        // rebuilds the rows in order.
        screen.getView().addChild(statList);
        statList.relayout();

        // Query mode leaves out the three currency rows, and showInfoPanel adds 3 to the selected
        // position to make up for them.
        boolean isQueryMode = 127 == screen.getSlot();
        LayoutGroup vessel = (LayoutGroup) screen.getChildById(36);
        // currencies — skip in query mode
        if (false == isQueryMode) {
            // Tags 32 to 37 give these six rows a rating icon 0 to 5 in addIndexedRow. The status
            // rows after them have no tag.
            AttributePanel.addIndexedRow(statList, vessel, new Integer(32), Unit2.getCurrencyName(11), hero.getAttribute(11) + "");
            AttributePanel.addIndexedRow(statList, vessel, new Integer(33), Unit2.getCurrencyName(12), hero.getAttribute(12) + "");
            AttributePanel.addIndexedRow(statList, vessel, new Integer(34), Unit2.getCurrencyName(13), hero.getAttribute(13) + "");
        }
        // points
        AttributePanel.addIndexedRow(statList, vessel, new Integer(35), "\u8363\u8a89\u79ef\u5206", hero.getAttribute(68) + "");
        AttributePanel.addIndexedRow(statList, vessel, new Integer(36), "\u7ade\u6280\u79ef\u5206", hero.bonusU + "");
        AttributePanel.addIndexedRow(statList, vessel, new Integer(37), "\u5929\u7a7a\u6311\u6218\u79ef\u5206", hero.bonusW + "");
        // status info
        AttributePanel.addStatRow(statList, vessel, "\u9644\u9b54\u503c", hero.getScore() + "/10000");
        AttributePanel.addStatRow(statList, vessel, "\u4f20\u5947\u7ecf\u9a8c", Util.formatValue(hero.health, 1) + "/" + Util.formatValue(hero.maxHealth, 1));
        // status text
        String status = "\u666e\u901a";
        // The status shows a fixed text unless canBeTargeted passes. In that case it is "VIP"
        // followed by the level text, which is added only for levels above 1.
        if (GameActions.canBeTargeted(hero)) {
            String vipLabel = "";
            if (hero.getVipLevel() > 1)
                vipLabel = GameUtil.fillPlaceholder(TextTable.getText(177), (hero.getVipLevel() + ""));
            status = "VIP" + vipLabel;
        }

        AttributePanel.addStatRow(statList, vessel, "\u5730\u4f4d", "" + status);
        // The warehouse count is shown against a fixed capacity of 60.
        AttributePanel.addStatRow(statList, vessel, "\u4ed3\u5e93\u683c\u6570", "" + hero.getAttribute(15) + "/" + 60);
        AttributePanel.addStatRow(statList, vessel, "\u6740\u602a\u6570", "" + hero.getAttribute(18));
        AttributePanel.addStatRow(statList, vessel, "PK\u80dc\u5229\u6570", "" + hero.getAttribute(19));
        AttributePanel.addStatRow(statList, vessel, "PK\u80dc\u7387", "" + hero.getWinRate());
        String sweetie = Util.isBlank(hero.nickname) ? "\u65e0" : hero.nickname;

        AttributePanel.addStatRow(statList, vessel, "\u4f34\u4fa3", sweetie);
        // tier 1 and tier 2 each pick a fixed label; any other value shows the none text.
        AttributePanel.addStatRow(statList, vessel, "\u5e08\u5f92", (hero.tier == 1) ? "\u5e08\u7236" : ((hero.tier == 2) ? "\u5f92\u5f1f" : "\u65e0"));
        AttributePanel.addStatRow(statList, vessel, "\u79f0\u53f7", Util.isBlank(hero.getTitle()) ? "\u65e0" : hero.getTitle());
        AttributePanel.addStatRow(statList, vessel, "\u63f4\u519b", Util.isBlank(hero.nameA) ? "\u65e0" : hero.nameA);
        AttributePanel.addStatRow(statList, vessel, "\u6697\u604b", Util.isBlank(hero.nameB) ? "\u65e0" : hero.nameB);
        // Selects the first row and lays out the screen, after all rows are in place.
        statList.findChildById(0);
        screen.layout();
    }

    // === Skill List Builder ===

    // ensures the skill tab (ID 37) with its parts is loaded
    private static final void ensureAttrTab(ScreenBuilder screen) {
        if (screen == null)
            return;
        // The skill tab widgets (37, 38 to 40, 21, 3201 and 3202) are copied from resource screen
        // 32 once. The container is then re-added to the view on every call.
        Widget vessel = screen.getChildById(37);
        if (vessel == null) {
            ScreenBuilder res = ScreenBuilder.forId(32);
            vessel = res.getChildById(37);
            screen.addChild(vessel);
            screen.addChild(res.getChildById(38));
            screen.addChild(res.getChildById(39));
            screen.addChild(res.getChildById(40));
            screen.addChild(res.getChildById(21));
            screen.addChild(res.getChildById(3201));
            screen.addChild(res.getChildById(3202));
        }
        screen.getView().addChild(vessel);
    }

    // rebuilds the entire skill list from hero skill data
    private static void buildSkillList(ScreenBuilder panel, Hero hero, boolean preserve) {
        if (panel == null)
            return;
        try {
            ScrollList slt = (ScrollList) panel.getChildById(38);
            // Saves the selected index and the first child's vertical offset before relayout, so a
            // rebuild that does not reset the selection can restore both.
            int scrollY = slt.selectedIndex;
            int headerH = 0;
            if (slt.getChild(0) != null)
                headerH = slt.getChild(0).getOffsetY();
            slt.relayout();
            if (hero == null)
                return;
            // A pet shown on a kind 5 screen has the learn button (3201) and widget 21 disabled,
            // and 3202 is enabled with its text. Everywhere else 3202 is disabled.
            boolean isPetFromHireling = hero instanceof ItemBox && panel.getKind() == 5;
            // toggle learn button
            Widget learnBtn = (ScrollingTextWidget) panel.getChildById(3201);
            if (learnBtn != null)
                learnBtn.setEnabled(!isPetFromHireling);
            Widget iconBtn = (ScrollingTextWidget) panel.getChildById(21);
            if (iconBtn != null)
                iconBtn.setEnabled(!isPetFromHireling);
            ScrollingTextWidget displayBtn = (ScrollingTextWidget) panel.getChildById(3202);
            if (displayBtn != null) {
                if (isPetFromHireling) {
                    displayBtn.setEnabled(true);
                    displayBtn.setText("\u53ef\u9886\u609f\u6280\u80fd");
                } else {
                    displayBtn.setEnabled(false);
                }
            }
            ScrollingTextWidget labelTemplate = (ScrollingTextWidget) panel.getChildById(40);
            LayoutGroup rowTemplate = (LayoutGroup) panel.getChildById(39);
            // Four sections are added in a fixed order: categories 1, 3 and 2, then 4, which takes
            // its entries from the hero's events instead of its items.
            AttributePanel.addSkillEntries(labelTemplate, rowTemplate, slt, hero, "\u88ab\u52a8\u6280\u80fd", (byte) 1);
            AttributePanel.addSkillEntries(labelTemplate, rowTemplate, slt, hero, "\u4e3b\u52a8\u6280\u80fd", (byte) 3);
            AttributePanel.addSkillEntries(labelTemplate, rowTemplate, slt, hero, "\u81ea\u52a8\u91ca\u653e", (byte) 2);
            AttributePanel.addSkillEntries(labelTemplate, rowTemplate, slt, hero, "\u9635\u578b", (byte) 4);
            panel.layout();
            // With preserve, or a hero with exactly one item, the first row is selected. Otherwise
            // the old index is selected again and the children are shifted back by the saved
            // offset.
            if (preserve || hero.items.size() == 1)
                slt.findChildById(0);
            else {
                slt.selectNearest(scrollY);
                slt.offsetChildren(0, -headerH);
            }
            // value of attribute 5
            ScrollingTextWidget pointsLabel = (ScrollingTextWidget) panel.getChildById(21);
            // Widget 21 shows attribute 5. If that widget is missing, the exception ends the
            // method through the catch.
            pointsLabel.setText(("" + hero.getAttribute(5)));
        } catch (Exception e) {
        }
    }

    // adds skill rows for one category to the skill list
    private static final void addSkillEntries(ScrollingTextWidget labelTpl, LayoutGroup rowTpl,
                                               ScrollList list, Hero self, String title, byte category) {
        if (labelTpl == null || rowTpl == null || list == null || self == null)
            return;
        // isPetWithOwner marks a type-4 unit that is not the player's attached unit, which has its
        // lock and delete controls off. isLearning marks a type-3 unit other than the player,
        // which turns off the lock, toggle and delete controls.
        boolean isPetWithOwner = self.getType() == 4 && self != GameActions.player.getAttached();
        boolean isLearning = self.getType() == 3 && self != GameActions.player;
        Vector skills = Hero.filterItems(self.items, category);
        // Category 4 uses the events vector in place of the filtered items, and its entries are
        // still cast to SkillItem.
        if (4 == category)
            skills = self.events;
        if (skills != null && skills.size() > 0) {
            // category header
            ScrollingTextWidget header = (ScrollingTextWidget) labelTpl.copy();
            header.setText(title);
            list.addChild(header);
            // individual skill rows
            for (int i = 0; i < skills.size(); ++i) {
                SkillItem si = (SkillItem) skills.elementAt(i);
                if (si == null)
                    continue;
                LayoutGroup row = (LayoutGroup) rowTpl.copy();
                row.setTag(si);
                // indexOfAbility's result drives the lock slot: it is selected when the result is
                // 0 or more, and its counter shows the result plus 1, so -1 shows 0 and index 2
                // shows 3.
                int lockCost = self.indexOfAbility(si.itemId);
                ScrollingTextWidget nameW = (ScrollingTextWidget) row.findChildByTag(3102);
                if (nameW != null) {
                    if (self.lastIndex == si.itemId) {
                        // label for the equipped skill; built but not shown
                        String extra = "(" + TextTable.getText(158) + ")";
                    }
                    String nameStr = si.name + "(" + si.getCostText() + ")";
                    // Upgradable skills get a prefix mark in front of the name and the cost in
                    // brackets.
                    if (si.canUpgrade)
                        nameStr = "\u2605" + nameStr;
                    nameW.setText(nameStr);
                }
                row.findChildByTag(3103);
                StackSlot lockSlot = (StackSlot) row.findChildByTag(11022);
                if (lockSlot != null) {
                    // The lock slot can be used only in category 2, and not on a type-4 unit that
                    // is not the player's attached unit.
                    lockSlot.setEnabled(!isPetWithOwner && category == 2);
                    lockSlot.setSelected2(lockCost >= 0);
                    lockSlot.setCounter(lockCost + 1, 1);
                    if (isLearning)
                        lockSlot.setEnabled(false);
                }
                StackSlot boolSlot = (StackSlot) row.findChildByTag(11039);
                if (boolSlot != null) {
                    // In category 4 the toggle shows si.active and is enabled. In other categories
                    // it is enabled only in category 3, and it is on when the skill is the hero's
                    // lastIndex. isLearning turns it off in every case.
                    if (category == 4) {
                        boolSlot.setEnabled(true);
                        boolSlot.setSelected2(si.active);
                    } else {
                        boolSlot.setEnabled(!isPetWithOwner && category == 3);
                        boolSlot.setSelected2(self.lastIndex == si.itemId);
                    }
                    if (isLearning)
                        boolSlot.setEnabled(false);
                }
                ScrollingTextWidget deleteBtn = (ScrollingTextWidget) row.findChildByTag(11020);
                if (deleteBtn != null) {
                    deleteBtn.setEnabled(!isPetWithOwner);
                    if (isLearning)
                        deleteBtn.setEnabled(false);
                    // Category 4 rows give the delete button a different label; the button's
                    // enable rules stay the same.
                    if (category == 4)
                        deleteBtn.setText("\u9057\u5fd8");
                }

                list.addChild(row);
            }
        }
    }

    // === Attribute List Population ===

    // builds attribute row entries from combat stat descriptors
    private static final void buildAttributeStats(ScreenBuilder screen, Hero hero) {
        ScrollList statList = (ScrollList) screen.getChildById(35);
        if (statList == null) {
            ScreenBuilder res = ScreenBuilder.forId(31);
            statList = (ScrollList) res.getChildById(35);
            screen.addChild(statList);
            screen.addChild(res.getChildById(36));
        }
        screen.getView().addChild(statList);
        statList.relayout();

        LayoutGroup vessel = (LayoutGroup) screen.getChildById(36);
        // Slot 127 adds the maximum HP and MP rows with tags 0 and 1, which the other screens
        // leave out.
        if (screen.getSlot() == 127) {
            // tab 127 (query): show HP/MP limits
            AttributePanel.addIndexedRow(statList, vessel, new Integer(0), "\u751f\u547d\u4e0a\u9650", "" + hero.getAttribute(29));
            AttributePanel.addIndexedRow(statList, vessel, new Integer(1), "\u6cd5\u529b\u4e0a\u9650", "" + hero.getAttribute(30));
        }
        // Hero type 3 gets the row tagged 2, showing attribute 118 formatted through text 177.
        if (hero.getType() == 3) {
            // kind 3: legend level
            AttributePanel.addIndexedRow(statList, vessel, new Integer(2), "\u4f20\u5947\u7b49\u7ea7",
                    GameUtil.fillPlaceholder(TextTable.getText(177), ("" + hero.getAttribute(118))));
        }
        // Types 4 and 7 get the innate-state row (tag 3), with the none text when the description
        // is blank.
        if (hero.getType() == 4 || hero.getType() == 7) {
            // pet: show innate states
            String minfo = ((ItemBox) hero).describeAttributes(true, 3, false);
            if (Util.isBlank(minfo))
                minfo = "\u65e0";
            AttributePanel.addIndexedRow(statList, vessel, new Integer(3), "\u5929\u751f\u72b6\u6001", minfo);
        }
        // basic combat info
        AttributePanel.addIndexedRow(statList, vessel, new Integer(4), "\u51fa\u624b\u901f\u5ea6", "" + hero.getAttribute(31));
        // The tag 5 row changes its label depending on usesWeapon and shows attributes 33 and 34
        // as a range.
        AttributePanel.addIndexedRow(statList, vessel, new Integer(5), hero.usesWeapon() ? "\u6b66\u5668\u4f24\u5bb3" : "\u653b\u51fb\u529b", hero.getAttribute(33) + "~" + hero.getAttribute(34));
        AttributePanel.addIndexedRow(statList, vessel, new Integer(6), "\u653b\u51fb\u6b21\u6570", "" + hero.getAttribute(35));
        // damage types
        AttributePanel.addIndexedRow(statList, vessel, new Integer(7), "\u5288\u780d\u653b\u51fb\u529b", "" + hero.getAttribute(36));
        AttributePanel.addIndexedRow(statList, vessel, new Integer(8), "\u7a7f\u523a\u653b\u51fb\u529b", "" + hero.getAttribute(37));
        AttributePanel.addIndexedRow(statList, vessel, new Integer(9), "\u9b54\u6cd5\u653b\u51fb\u529b", "" + hero.getAttribute(38));
        // resistance types
        AttributePanel.addIndexedRow(statList, vessel, new Integer(10), "\u5288\u780d\u9632\u5fa1\u529b", "" + hero.getAttribute(39));
        AttributePanel.addIndexedRow(statList, vessel, new Integer(11), "\u7a7f\u523a\u9632\u5fa1\u529b", "" + hero.getAttribute(40));
        AttributePanel.addIndexedRow(statList, vessel, new Integer(12), "\u9b54\u6cd5\u9632\u5fa1\u529b", "" + hero.getAttribute(41));
        // avoidance / hit / crit
        AttributePanel.addIndexedRow(statList, vessel, new Integer(13), "\u95ea\u907f", "" + hero.getAttribute(42));
        AttributePanel.addIndexedRow(statList, vessel, new Integer(14), "\u7269\u7406\u547d\u4e2d", "" + hero.getAttribute(43));
        AttributePanel.addIndexedRow(statList, vessel, new Integer(15), "\u9b54\u6cd5\u547d\u4e2d", "" + hero.getAttribute(44));
        AttributePanel.addIndexedRow(statList, vessel, new Integer(16), "\u81f4\u547d\u70b9", "" + hero.getAttribute(45));
        // the following rows are shown when positive, or always when attribute 106 exceeds 10
        boolean isPlayer = hero.getAttribute(106) > 10;
        // Each optional row below is added when the hero passes the attribute 106 test or its own
        // value is positive, so a zero stat row is left out for most heroes.
        int val_48 = hero.getAttribute(48);
        if (isPlayer || val_48 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(17), "\u72b6\u6001\u62b5\u6297", val_48 + "");
        int val_49 = hero.getAttribute(49);
        if (isPlayer || val_49 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(18), "\u4f24\u5bb3\u51cf\u514d", val_49 + "");
        int val_51 = hero.getAttribute(51);
        if (isPlayer || val_51 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(19), "\u683c\u6321", val_51 + "");
        int val_52 = hero.getAttribute(52);
        if (isPlayer || val_52 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(20), "\u7834\u7532", val_52 + "");
        int val_53 = hero.getAttribute(53);
        // Tags jump here (30 after 20, then 25 to 29, then 21 to 24), so each row points to its
        // entry in _attrRows and _attrDescriptions rather than to its position in the list.
        if (isPlayer || val_53 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(30), "\u6d1e\u5bdf", "" + val_53);
        int val_54 = hero.getAttribute(54);
        if (isPlayer || val_54 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(25), "\u6cd5\u529b\u62a4\u76fe", "" + val_54);
        int val_55 = hero.getAttribute(55);
        if (isPlayer || val_55 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(26), "\u53cd\u51fb", "" + val_55);
        int val_56 = hero.getAttribute(56);
        if (isPlayer || val_56 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(27), "\u9b54\u6cd5\u53cd\u9988", "" + val_56);
        int val_57 = hero.getAttribute(57);
        if (isPlayer || val_57 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(28), "\u751f\u547d\u5438\u6536", "" + val_57);
        int val_58 = hero.getAttribute(58);
        if (isPlayer || val_58 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(29), "\u6cd5\u529b\u5438\u6536", "" + val_58);
        int val_59 = hero.getAttribute(59);
        if (isPlayer || val_59 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(21), "\u9b54\u6cd5\u7a7f\u900f", "" + val_59);
        int val_46 = hero.getAttribute(46);
        if (isPlayer || val_46 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(22), "\u5f3a\u5236\u547d\u4e2d\u7387", val_46 + "%");
        int val_60 = hero.getAttribute(60);
        if (isPlayer || val_60 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(23), "\u81ea\u52a8\u6062\u590d\u751f\u547d", "" + val_60);
        int val_61 = hero.getAttribute(61);
        if (isPlayer || val_61 > 0)
            AttributePanel.addIndexedRow(statList, vessel, new Integer(24), "\u81ea\u52a8\u6062\u590d\u6cd5\u529b", "" + val_61);
        int val_250 = hero.getAttribute(250);
        // The tag 31 row is added every time, even at zero.
        AttributePanel.addIndexedRow(statList, vessel, new Integer(31), "\u514d\u4f24\u62a4\u76fe", val_250 + "");
        statList.findChildById(0);
        screen.layout();
    }

    // adds a row without an index tag
    private static final void addStatRow(ScrollList list, LayoutGroup rowTpl, String label, String value) {
        // With a null tag there is no icon and the row's tag stays null, so selection handlers
        // fall back to the row's position.
        addIndexedRow(list, rowTpl, null, label, value);
    }

    // adds a row tagged with the given index; tags 32..37 also get an icon
    private static final void addIndexedRow(ScrollList list, LayoutGroup rowTpl, Object tag, String label, String value) {
        // A missing template adds nothing, which happens when widget 36 was not found on the
        // screen.
        if (rowTpl == null)
            return;
        LayoutGroup row = (LayoutGroup) rowTpl.copy();
        ScrollingTextWidget labelW = (ScrollingTextWidget) row.findChildByTag(3102);
        if (labelW != null) {
            labelW.setText(label);
            int iconIdx;
            // Tags 32 to 37 map to ratings 0 to 5 with flag 4096; for example, tag 34 gives rating
            // 2. Tags below 32 (the stat tags 0 to 31), null and non-Integer tags get no icon.
            if (tag != null && tag instanceof Integer && (iconIdx = (Integer) tag - 32) >= 0 && iconIdx <= 5) {
                labelW.setRating((byte) iconIdx, 4096);
            }
        }
        ScrollingTextWidget valueW = (ScrollingTextWidget) row.findChildByTag(3103);
        if (valueW != null) {
            valueW.setText(value);
        }
        // The tag goes on the row, not the label, because showAttributeInfo reads it back from the
        // list's selected widget.
        row.setTag(tag);
        list.addChild(row);
    }

    // === Entity Rendering ===

    // fills the hero/pet/hireling overview widgets of the screen
    public static final void renderEntity(ScreenBuilder screen, Hero hero, boolean full, boolean entityMode, boolean showPanels) {
        try {
            // Pending and base come from the screen's handler rather than from a parameter, so
            // this static method shows the allocation of whichever AttributePanel owns the screen.
            Renderer renderer = screen.getHandler();
            int[] pending = null;
            short[] base = null;
            if (renderer != null && renderer instanceof AttributePanel) {
                pending = ((AttributePanel) renderer)._pendingVals;
                base = ((AttributePanel) renderer)._baseVals;
            }
            ItemBox pet = null;
            Hireling hireling = null;
            if (hero instanceof ItemBox) {
                pet = (ItemBox) hero;
            } else if (hero instanceof Hireling) {
                hireling = (Hireling) hero;
            }
            // showPanels re-adds the tab widgets that showEntityPanel detached: the pet/hireling
            // set in entity mode, the attribute set otherwise.
            if (showPanels) {
                LayoutGroup view = screen.getView();
                if (entityMode) {
                    view.addChild(screen.getChildById(55));
                    view.addChild(screen.getChildById(58));
                    view.addChild(screen.getChildById(59));
                } else {
                    view.addChild(screen.getChildById(3));
                    view.addChild(screen.getChildById(5));
                    view.addChild(screen.getChildById(4));
                }
                screen.layout();
            }
            // full fills the header texts. Partial repaints skip them and only refresh name, HP
            // and MP, then the free points and rows.
            if (full) {
                ScrollingTextWidget levelLabel = (ScrollingTextWidget) screen.getChildById(50);
                if (levelLabel != null)
                    levelLabel.setText("" + hero.getPower());
                ScrollingTextWidget idLabel = (ScrollingTextWidget) screen.getChildById(51);
                if (idLabel != null)
                    idLabel.setText(hero.getLabelText(false));
                ScrollingTextWidget headerLabel = (ScrollingTextWidget) screen.getChildById(1);
                if (headerLabel != null)
                    headerLabel.setText(hero.getName() + " "
                            + GameUtil.fillPlaceholder(TextTable.getText(177), hero.getPower() + "")
                            + "(ID:" + hero.getLabelText(false) + ")");
                ScrollingTextWidget levelJobLabel = (ScrollingTextWidget) screen.getChildById(91);
                if (levelJobLabel != null)
                    levelJobLabel.setText(GameUtil.fillPlaceholder(TextTable.getText(177), hero.getPower() + "")
                            + GameTables.getJobName(hero.getRange()));
                ScrollingTextWidget legendLabel = (ScrollingTextWidget) screen.getChildById(92);
                if (legendLabel != null)
                    legendLabel.setText(GameUtil.fillPlaceholder(TextTable.getText(177), hero.getArmor() + ""));
            }
            ScrollingTextWidget nameLabel = (ScrollingTextWidget) screen.getChildById(52);
            if (nameLabel != null)
                nameLabel.setText(hero.getName());
            ScrollingTextWidget hpLabel = (ScrollingTextWidget) screen.getChildById(9);
            if (hpLabel != null)
                hpLabel.setText(hero.getAttribute(2) + "/" + hero.getAttribute(29));
            GaugeBar hpBar = (GaugeBar) screen.getChildById(8);
            // Each GaugeBar gets its maximum first and the current value second: attribute 29 over
            // 2 for HP, 30 over 3 for MP, and 1 over 0 for experience.
            if (hpBar != null)
                hpBar.setValue(hero.getAttribute(29), hero.getAttribute(2));
            ScrollingTextWidget mpLabel = (ScrollingTextWidget) screen.getChildById(11);
            if (mpLabel != null)
                mpLabel.setText(hero.getAttribute(3) + "/" + hero.getAttribute(30));
            GaugeBar mpBar = (GaugeBar) screen.getChildById(10);
            if (mpBar != null)
                mpBar.setValue(hero.getAttribute(30), hero.getAttribute(3));
            if (full) {
                ScrollingTextWidget expLabel = (ScrollingTextWidget) screen.getChildById(13);
                if (expLabel != null)
                    expLabel.setText(hero.getAttribute(0) + "/" + hero.getAttribute(1));
                GaugeBar expBar = (GaugeBar) screen.getChildById(12);
                if (expBar != null)
                    expBar.setValue(hero.getAttribute(1), hero.getAttribute(0));
            }
            if (full) {
                ScrollingTextWidget jobLabel = (ScrollingTextWidget) screen.getChildById(15);
                if (jobLabel != null)
                    jobLabel.setText(GameTables.getJobName(hero.getRange()));
                if (entityMode) {
                    if (pet != null) {
                        // On a kind 4 screen, a pet not owned by the local player shows count4 in
                        // widget 66; every other case shows updateGraphicLink.
                        boolean isAttrSlot = screen.getKind() == 4;
                        ScrollingTextWidget label62 = (ScrollingTextWidget) screen.getChildById(62);
                        if (label62 != null)
                            label62.setText("" + pet.getAttribute(83));
                        ScrollingTextWidget elementLabel = (ScrollingTextWidget) screen.getChildById(64);
                        if (elementLabel != null)
                            elementLabel.setText(GameTables.getQualityName((byte) pet.getAttribute(82), true));
                        ScrollingTextWidget growthLabel = (ScrollingTextWidget) screen.getChildById(66);
                        if (growthLabel != null) {
                            if (isAttrSlot && (pet.owner3 == null || pet.owner3 != GameActions.player)) {
                                growthLabel.setText(pet.count4 + "");
                            } else {
                                growthLabel.setText(pet.updateGraphicLink() + "");
                            }
                        }
                        GaugeBar bar6 = (GaugeBar) screen.getChildById(6);
                        // Bar 6 uses a maximum of 10 with the pet's critChance, while the growth
                        // and insight bars use a maximum of 100.
                        if (bar6 != null)
                            bar6.setValue(10, pet.critChance);
                        GaugeBar qualityABar = (GaugeBar) screen.getChildById(80);
                        if (qualityABar != null)
                            qualityABar.setValue(100, pet.growth);
                        GaugeBar qualityBBar = (GaugeBar) screen.getChildById(81);
                        if (qualityBBar != null)
                            qualityBBar.setValue(100, pet.insight);
                        ScrollingTextWidget randomA = (ScrollingTextWidget) screen.getChildById(83);
                        if (randomA != null) {
                            // A growth or insight value of -1 on a kind 4 screen enables the
                            // matching random label; otherwise that label is disabled.
                            if (pet.growth == -1 && isAttrSlot) {
                                randomA.setEnabled(true);
                                randomA.setText("\u968f\u673a");
                            } else {
                                randomA.setEnabled(false);
                            }
                        }
                        ScrollingTextWidget randomB = (ScrollingTextWidget) screen.getChildById(84);
                        if (randomB != null) {
                            if (pet.insight == -1 && isAttrSlot) {
                                randomB.setEnabled(true);
                                randomB.setText("\u968f\u673a");
                            } else {
                                randomB.setEnabled(false);
                            }
                        }
                        ScrollingTextWidget vipLabel = (ScrollingTextWidget) screen.getChildById(82);
                        if (vipLabel != null) {
                            // A VIP level above 0 sets the rating with flag 16384; at 0 the flag
                            // is cleared so no rating shows.
                            if (pet.getVipLevel() > 0) {
                                vipLabel.setRating((byte) pet.getVipLevel(), 16384);
                            } else {
                                vipLabel.setFlag2(16384, false);
                            }
                        }
                    }
                    if (hireling != null) {
                        ScrollTextPanel descBox = (ScrollTextPanel) screen.getChildById(71);
                        if (descBox != null)
                            descBox.setText(hireling.getTitle());
                        GaugeBar moraleBar = (GaugeBar) screen.getChildById(74);
                        if (moraleBar != null)
                            moraleBar.setValue(100, hireling.morale);
                        ScrollingTextWidget typeLabel = (ScrollingTextWidget) screen.getChildById(70);
                        if (typeLabel != null)
                            typeLabel.setText(GameTables.getMercenaryFightName(hireling.category2));
                        ScrollingTextWidget gradeLabel = (ScrollingTextWidget) screen.getChildById(65);
                        if (gradeLabel != null)
                            gradeLabel.setRenderer(GameTables.formatQuality(hireling.tier2));
                        ScrollingTextWidget costLabel = (ScrollingTextWidget) screen.getChildById(66);
                        // For hidden hirelings, the time label and owner image are left untouched.
                        if (costLabel != null && !hireling.isHidden()) {
                            short parentMode = -1;
                            if (screen.getParent() != null)
                                parentMode = screen.getParent().getKind();
                            // formatTimeLeft gets true when the parent screen's kind is 0, and
                            // false with no parent or any other kind.
                            costLabel.setText(hireling.formatTimeLeft(parentMode == 0));
                        }
                        AvatarView ownerImage = (AvatarView) screen.getChildById(73);
                        if (ownerImage != null && !hireling.isHidden()) {
                            Unit2 owner = hireling.getAttached();
                            ownerImage.setImage(owner != null ? owner.getPortraitImage(false) : null);
                        }
                        ScrollList ownerList;
                        if (ownerImage != null && ((ownerList = ownerImage.getRootScreen()) != null && ownerList.selected == null)) {
                            ownerList.findChildById(0);
                        }
                    }
                } else {
                    ScrollingTextWidget raceLabel = (ScrollingTextWidget) screen.getChildById(14);
                    if (raceLabel != null)
                        raceLabel.setText(GameTables.getRaceName((int) hero.getLevel()));
                    ScrollingTextWidget factionLabel = (ScrollingTextWidget) screen.getChildById(16);
                    if (factionLabel != null)
                        factionLabel.setText(hero.getSubtitle());
                    ScrollingTextWidget locationLabel = (ScrollingTextWidget) screen.getChildById(17);
                    if (locationLabel != null)
                        locationLabel.setText(hero.getLocationName());
                }
            }
            ScrollingTextWidget freePointsLabel;
            // Widget 6 is a text label in hero mode but a gauge bar in entity mode, which is why
            // the free-point text is written only outside entity mode.
            if (!entityMode && (freePointsLabel = (ScrollingTextWidget) screen.getChildById(6)) != null) {
                freePointsLabel.setText("" + hero.getAttribute(4));
            }
            if (!entityMode) {
                Widget saveBtn = (ScrollingTextWidget) screen.getChildById(44);
                // The save button is enabled only while pending differs from base. With no
                // AttributePanel handler both arrays are null and it stays off.
                if (saveBtn != null)
                    saveBtn.setEnabled(arrayDiffers(pending, base));
                LayoutGroup rows = (ScrollList) screen.getChildById(4);
                int firstColor = -1;
                // The rows are IconWidgets identified by extra values 24 to 28, each paired with
                // one slot (0 to 4) and one attribute (6 to 10). Other children are skipped.
                for (int row = 0; row < rows.getChildCount(); row++) {
                    Widget child = rows.getChild(row);
                    if (child != null && child instanceof IconWidget) {
                        IconWidget slot = (IconWidget) child;
                        String label;
                        short baseValue;
                        int attrId;
                        short savedValue;
                        int pendingValue;
                        switch (child.getExtraValue()) {
                            case 24:
                                label = "\u529b\u91cf";
                                baseValue = hero.bonusC;
                                attrId = 6;
                                savedValue = base[0];
                                pendingValue = pending[0];
                                break;
                            case 25:
                                label = "\u4f53\u8d28";
                                baseValue = hero.bonusD;
                                attrId = 7;
                                savedValue = base[1];
                                pendingValue = pending[1];
                                break;
                            case 26:
                                label = "\u654f\u6377";
                                baseValue = hero.bonusE;
                                attrId = 8;
                                savedValue = base[2];
                                pendingValue = pending[2];
                                break;
                            case 27:
                                label = "\u667a\u529b";
                                baseValue = hero.bonusF;
                                attrId = 9;
                                savedValue = base[3];
                                pendingValue = pending[3];
                                break;
                            case 28:
                                label = "\u611f\u77e5";
                                baseValue = hero.bonusG;
                                attrId = 10;
                                savedValue = base[4];
                                pendingValue = pending[4];
                                break;
                            default:
                                continue;
                        }
                        if (full) {
                            ScrollingTextWidget nameW = (ScrollingTextWidget) slot.findChildByTag(43);
                            if (nameW != null)
                                nameW.setText(label);
                            ScrollingTextWidget statW = (ScrollingTextWidget) slot.findChildByTag(41);
                            // The stat text comes from formatDelta with the hero's bonus field and
                            // its current attribute value, for example bonusC against attribute 6
                            // for row 24.
                            if (statW != null)
                                statW.setText(Hero.formatDelta(baseValue, hero.getAttribute(attrId)));
                            // The row tag is set to the attribute id, and allocatePoint reads it
                            // back to know which slot to move.
                            slot.setTag(new Integer(attrId));
                        }
                        ScrollingTextWidget statW;
                        // The stat colour of the first row becomes the neutral colour for every
                        // value label in this pass. If child 0 is not an attribute row, the
                        // neutral colour stays -1.
                        if (row == 0 && (statW = (ScrollingTextWidget) slot.findChildByTag(41)) != null) {
                            firstColor = statW.normalColor;
                        }
                        // Value label 42 shows the pending number, coloured against the base value
                        // by setColoredValue.
                        setColoredValue((ScrollingTextWidget) slot.findChildByTag(42), pendingValue, savedValue, firstColor);
                    }
                }
            } else {
                // Entity mode shows the five attributes in fixed widgets 24 to 28 with formatDelta
                // only, without pending values or colouring.
                ScrollingTextWidget strengthLabel = (ScrollingTextWidget) screen.getChildById(24);
                if (strengthLabel != null)
                    strengthLabel.setText(Hero.formatDelta(hero.bonusC, hero.getAttribute(6)));
                ScrollingTextWidget constitutionLabel = (ScrollingTextWidget) screen.getChildById(25);
                if (constitutionLabel != null)
                    constitutionLabel.setText(Hero.formatDelta(hero.bonusD, hero.getAttribute(7)));
                ScrollingTextWidget agilityLabel = (ScrollingTextWidget) screen.getChildById(26);
                if (agilityLabel != null)
                    agilityLabel.setText(Hero.formatDelta(hero.bonusE, hero.getAttribute(8)));
                ScrollingTextWidget intelligenceLabel = (ScrollingTextWidget) screen.getChildById(27);
                if (intelligenceLabel != null)
                    intelligenceLabel.setText(Hero.formatDelta(hero.bonusF, hero.getAttribute(9)));
                ScrollingTextWidget perceptionLabel = (ScrollingTextWidget) screen.getChildById(28);
                if (perceptionLabel != null)
                    perceptionLabel.setText(Hero.formatDelta(hero.bonusG, hero.getAttribute(10)));
            }
            AvatarView portraitW;
            // The portrait is skipped for hidden hirelings and set for every other unit when full
            // is on.
            if (full && (portraitW = (AvatarView) screen.getChildById(7)) != null && (hireling == null || !hireling.isHidden())) {
                portraitW.setImage(Sprite.toImage(hero.portrait, true));
            }
        } catch (Exception e) {
        }
    }

    // shows one tab of another player's card in the query panel
    public static final void showEntityCard(ScreenBuilder screen, Object data, int tabId, boolean hidePanels) {
        if (screen == null)
            return;
        if (data == null)
            return;
        try {
            Hero hero = (Hero) data;
            screen.getView().setTag(hero);
            // A tab of -1 opens the equipment tab 12702.
            if (tabId == -1)
                tabId = 12702;
            // With hidePanels, the info panel 12708, the skill tab 37 and list 35 are detached
            // before the chosen tab adds its own widgets.
            if (hidePanels) {
                LayoutGroup view = screen.getView();
                view.removeChild(screen.getChildById(12708), false);
                view.removeChild(screen.getChildById(37), false);
                view.removeChild(screen.getChildById(35), false);
            }
            switch (tabId) {
                case 12702: {
                    AvatarView portraitW = (AvatarView) screen.getChildById(33);
                    if (portraitW != null)
                        portraitW.setImage(Sprite.toImage(hero.portrait, true));
                    // The equipment slots are refreshed from hero.board before the name and
                    // attribute rows.
                    ScreenBuilder.refreshEquipSlots(screen, hero.board);
                    try {
                        ScrollingTextWidget nameLabel = (ScrollingTextWidget) screen.getChildById(12707);
                        if (nameLabel != null)
                            nameLabel.setText(hero != null ? hero.getName() + hero.getLabelText(true) : "");
                        Renderer renderer = screen.getHandler();
                        int[] pending = null;
                        short[] base = null;
                        if (renderer != null && renderer instanceof AttributePanel) {
                            pending = ((AttributePanel) renderer)._pendingVals;
                            base = ((AttributePanel) renderer)._baseVals;
                        }
                        Widget saveBtn = (ScrollingTextWidget) screen.getChildById(44);
                        if (saveBtn != null)
                            saveBtn.setEnabled(arrayDiffers(pending, base));
                        // Same row handling as renderEntity, but on list 12706, with hidePanels in
                        // place of full deciding whether labels, stat texts and tags are
                        // rewritten.
                        LayoutGroup rows = (ScrollList) screen.getChildById(12706);
                        int firstColor = -1;
                        for (int row = 0; row < rows.getChildCount(); row++) {
                            Widget child = rows.getChild(row);
                            if (child != null && child instanceof IconWidget) {
                                IconWidget slot = (IconWidget) child;
                                String label;
                                short baseValue;
                                int attrId;
                                short savedValue;
                                int pendingValue;
                                switch (child.getExtraValue()) {
                                    case 24:
                                        label = "\u529b\u91cf";
                                        baseValue = hero.bonusC;
                                        attrId = 6;
                                        savedValue = base[0];
                                        pendingValue = pending[0];
                                        break;
                                    case 25:
                                        label = "\u4f53\u8d28";
                                        baseValue = hero.bonusD;
                                        attrId = 7;
                                        savedValue = base[1];
                                        pendingValue = pending[1];
                                        break;
                                    case 26:
                                        label = "\u654f\u6377";
                                        baseValue = hero.bonusE;
                                        attrId = 8;
                                        savedValue = base[2];
                                        pendingValue = pending[2];
                                        break;
                                    case 27:
                                        label = "\u667a\u529b";
                                        baseValue = hero.bonusF;
                                        attrId = 9;
                                        savedValue = base[3];
                                        pendingValue = pending[3];
                                        break;
                                    case 28:
                                        label = "\u611f\u77e5";
                                        baseValue = hero.bonusG;
                                        attrId = 10;
                                        savedValue = base[4];
                                        pendingValue = pending[4];
                                        break;
                                    default:
                                        continue;
                                }
                                if (hidePanels) {
                                    ScrollingTextWidget nameW = (ScrollingTextWidget) slot.findChildByTag(43);
                                    if (nameW != null)
                                        nameW.setText(label);
                                    ScrollingTextWidget statW = (ScrollingTextWidget) slot.findChildByTag(41);
                                    if (statW != null)
                                        statW.setText(Hero.formatDelta(baseValue, hero.getAttribute(attrId)));
                                    slot.setTag(new Integer(attrId));
                                }
                                ScrollingTextWidget statW;
                                if (row == 0 && (statW = (ScrollingTextWidget) slot.findChildByTag(41)) != null) {
                                    firstColor = statW.normalColor;
                                }
                                setColoredValue((ScrollingTextWidget) slot.findChildByTag(42), pendingValue, savedValue, firstColor);
                            }
                        }
                        // tooltip for the selected equipment item
                        ScrollList equipList;
                        Object first;
                        // The tooltip is refreshed only on a light repaint (hidePanels false),
                        // when list 30 exists and the view's first listener is a Tooltip. Each
                        // break leaves the rest of the case.
                        if ((equipList = screen.getListChild(30)) == null || hidePanels
                                || !((first = screen.getView().getListener(0)) instanceof Tooltip)) {
                            break;
                        }
                        Tooltip tooltip = (Tooltip) first;
                        Widget selected;
                        if ((selected = equipList.selected) == null) {
                            break;
                        }
                        GameItem item = (GameItem) selected.getTag();
                        int index;
                        // Slot positions 3, 8, 9, 10 and 17 are shown without comparison; every
                        // other position asks for it.
                        boolean comparable = (index = equipList.selectedIndex) != 3 && index != 8 && index != 9
                                && index != 10 && index != 17;
                        // An empty slot passes null text to the tooltip. The countdown is then
                        // estimated from that same text.
                        String text = item == null ? null : item.describeFull(hero, tooltip.getParam(8), true);
                        tooltip.showNearSprite(text, selected, comparable, 2);
                        tooltip.setCountdown(Tooltip.estimateHeight(text));
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                case 12703:
                    buildAttributeStats(screen, hero);
                    break;
                case 12704:
                    ensureAttrTab(screen);
                    buildSkillList(screen, hero, true);
                    break;
                case 12705:
                    buildBasicStats(screen, hero);
                    break;
                default:
                    break;
            }
            try {
                // With no tab list the method returns here, without placing the info panel or
                // laying out the view.
                ScrollList tabs = (ScrollList) screen.getChildById(12701);
                if (tabs == null)
                    return;
                if (tabs.selected == null)
                    tabs.findChildById(0);
                LayoutGroup view = screen.getView();
                switch (tabId) {
                    case 12702: {
                        Widget infoPanel = screen.getChildById(12708);
                        if (infoPanel == null) {
                            // Info panel 12708 is copied from resource screen 127 on first use,
                            // then removed and re-added so it sits after the other view children.
                            screen.copyChildren(ScreenBuilder.forId(127));
                            infoPanel = screen.getChildById(12708);
                        }
                        view.removeChild(infoPanel, false);
                        view.addChild(infoPanel);
                        break;
                    }
                    default:
                        break;
                }
                // The tab list is removed and re-added last, after the tab content, and the view
                // is updated and laid out once at the end.
                view.removeChild(tabs, false);
                view.addChild(tabs);
                view.updateAndLayout();
                return;
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    // === Attribute Row Constants ===

    // combat stat detail descriptions indexed by attribute id (format templates with %U substitution)
    private static String[] _attrDescriptions = new String[] {
            "\u751f\u547d\uff1a/c00FF00%U/p",
            "\u6cd5\u529b\uff1a/c00FF00%U/p",
            "\u751f\u547d\u4e0a\u9650\uff1a/c00FF00%U/p\n\u6cd5\u529b\u4e0a\u9650\uff1a/c00FF00%U/p\n\u63d0\u9ad8\u6389\u5b9d\u51e0\u7387\uff08\u5305\u62ec\u602a\u7269\u6389\u843d\u3001\u5b9d\u7bb1\u5f00\u542f\u6781\u54c1\uff09\u3002\u6389\u5b9d\u51e0\u7387\u968f\u4f20\u5947\u7b49\u7ea7\u63d0\u9ad8\u800c\u589e\u52a0\u3002\n\n\u964d\u4f4e\u654c\u4eba\uff1a\u683c\u6321\u3001\u6d1e\u5bdf\u3001\u53cd\u51fb\u3001\u9b54\u6cd5\u53cd\u9988\u3001\u5288\u780d\u9632\u5fa1\u3001\u6cd5\u672f\u9632\u5fa1\u3001\u7a7f\u523a\u9632\u5fa1\u3001\u81f4\u547d\u7387\uff0c\u6cd5\u672f\u547d\u4e2d\u3002\u4f20\u5947\u7b49\u7ea7\u8d8a\u9ad8\u6548\u679c\u8d8a\u660e\u663e\u3002",
            "%U",
            "\u51fa\u624b\u901f\u5ea6\u7684\u9ad8\u4f4e\u51b3\u5b9a\u4e86\u6218\u6597\u4e2d\u6bcf\u56de\u5408\u4e2d\u884c\u52a8\u7684\u987a\u5e8f\u3002\u654f\u6377\uff08\u5927\uff09\u548c\u611f\u77e5\uff08\u5c0f\uff09\u5c5e\u6027\u80fd\u63d0\u9ad8\u51fa\u624b\u901f\u5ea6\u3002",
            "\u5f53\u524d\u4f24\u5bb3/c00FF00%U/p\uff0c\u6b66\u5668\u4f24\u5bb3\u8d8a\u9ad8\uff0c\u6218\u6597\u4e2d\u80fd\u9020\u6210\u7684\u4f24\u5bb3\u8d8a\u5927\u3002",
            "\u4f60\u7684\u4e00\u6b21\u653b\u51fb\u6307\u4ee4\uff0c\u5c06\u5bf9\u76ee\u6807\u8fdb\u884c/c00FF00%U/p \u6b21\u653b\u51fb\u3002\u6bcf\u6b21\u7684\u547d\u4e2d\u7387\u3001\u81f4\u547d\u7387\u90fd\u5c06\u72ec\u7acb\u8ba1\u7b97\u3002\u603b\u653b\u51fb\u529b/\u653b\u51fb\u6b21\u6570 + \u6b66\u5668\u4f24\u5bb3 = \u6bcf\u6b21\u653b\u51fb\u7684\u653b\u51fb\u529b\u3002",
            "\u4f7f\u7528\u5288\u780d\u7c7b\u653b\u51fb\u6b66\u5668\u3001\u6280\u80fd\u65f6\uff0c\u5c06\u4ee5\u5288\u780d\u653b\u51fb\u529b\u8ba1\u7b97\u4f24\u5bb3\u3002\u76ee\u6807\u4e5f\u4ee5\u5288\u780d\u9632\u5fa1\u8fdb\u884c\u9632\u5fa1\u8ba1\u7b97\u3002\u529b\u91cf\uff08\u5927\uff09\u548c\u654f\u6377\uff08\u5c0f\uff09\u5c5e\u6027\u80fd\u63d0\u9ad8\u5288\u780d\u653b\u51fb\u529b\u3002",
            "\u4f7f\u7528\u7a7f\u523a\u7c7b\u653b\u51fb\u6b66\u5668\u3001\u6280\u80fd\u65f6\uff0c\u5c06\u4ee5\u7a7f\u523a\u653b\u51fb\u529b\u8ba1\u7b97\u4f24\u5bb3\u3002\u76ee\u6807\u4e5f\u4ee5\u7a7f\u523a\u9632\u5fa1\u8fdb\u884c\u9632\u5fa1\u8ba1\u7b97\u3002\u529b\u91cf\u548c\u654f\u6377\u5c5e\u6027\u80fd\u63d0\u9ad8\u7a7f\u523a\u653b\u51fb\u529b\u3002",
            "\u4f7f\u7528\u9b54\u6cd5\u7c7b\u653b\u51fb\u6b66\u5668\u3001\u6280\u80fd\u65f6\uff0c\u5c06\u4ee5\u9b54\u6cd5\u653b\u51fb\u529b\u8ba1\u7b97\u4f24\u5bb3\u3002\u76ee\u6807\u4e5f\u4ee5\u9b54\u6cd5\u9632\u5fa1\u8fdb\u884c\u9632\u5fa1\u8ba1\u7b97\u3002\u667a\u529b\uff08\u5927\uff09\u548c\u611f\u77e5\uff08\u5c0f\uff09\u5c5e\u6027\u80fd\u63d0\u9ad8\u9b54\u6cd5\u653b\u51fb\u529b\u3002",
            "\u5728\u53d7\u5230\u540c\u7b49\u7ea7\uff08/c00FF00%U\u7ea7/p\uff09\u654c\u4eba\u7684\u5288\u780d\u653b\u51fb\u65f6\uff0c\u5c06\u51cf\u5c11/c00FF00%U%/p \u5bf9\u4f60\u9020\u6210\u7684\u4f24\u5bb3\u3002\u654c\u4eba\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u51cf\u4f24\u6548\u679c\u8d8a\u4f4e\u3002\u53cd\u4e4b\u7b49\u7ea7\u8d8a\u4f4e\uff0c\u51cf\u4f24\u6548\u679c\u8d8a\u9ad8\u3002\u4f53\u8d28\uff08\u5927\uff09\u5c5e\u6027\u80fd\u63d0\u9ad8\u5288\u780d\u9632\u5fa1\u529b\u3002",
            "\u5728\u53d7\u5230\u540c\u7b49\u7ea7\uff08/c00FF00%U\u7ea7/p\uff09\u654c\u4eba\u7684\u7a7f\u523a\u653b\u51fb\u65f6\uff0c\u5c06\u51cf\u5c11/c00FF00%U%/p \u5bf9\u4f60\u9020\u6210\u7684\u4f24\u5bb3\u3002\u654c\u4eba\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u51cf\u4f24\u6548\u679c\u8d8a\u4f4e\u3002\u53cd\u4e4b\u7b49\u7ea7\u8d8a\u4f4e\uff0c\u51cf\u4f24\u6548\u679c\u8d8a\u9ad8\u3002\u4f53\u8d28\uff08\u5927\uff09\u5c5e\u6027\u80fd\u63d0\u9ad8\u5288\u780d\u9632\u5fa1\u529b\u3002",
            "\u5728\u53d7\u5230\u540c\u7b49\u7ea7\uff08/c00FF00%U\u7ea7/p\uff09\u654c\u4eba\u7684\u9b54\u6cd5\u653b\u51fb\u65f6\uff0c\u5c06\u51cf\u5c11/c00FF00%U%/p \u5bf9\u4f60\u9020\u6210\u7684\u4f24\u5bb3\u3002\u654c\u4eba\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u51cf\u4f24\u6548\u679c\u8d8a\u4f4e\u3002\u53cd\u4e4b\u7b49\u7ea7\u8d8a\u4f4e\uff0c\u51cf\u4f24\u6548\u679c\u8d8a\u9ad8\u3002\u611f\u77e5\uff08\u5927\uff09\u548c\u667a\u529b\uff08\u5c0f\uff09\u80fd\u63d0\u9ad8\u9b54\u6cd5\u9632\u5fa1\u529b\u3002",
            "\u4f60\u7684\u95ea\u907f\u8d8a\u9ad8\uff0c\u654c\u4eba\u547d\u4e2d\u4f60\u7684\u51e0\u7387\u8d8a\u4f4e\u3002\u654f\u6377\u548c\u611f\u77e5\u5c5e\u6027\u80fd\u63d0\u9ad8\u95ea\u907f\u3002",
            "\u7269\u7406\u547d\u4e2d \u51cf\u53bb \u76ee\u6807\u7684\u95ea\u907f \u7b49\u4e8e \u547d\u4e2d\u7387\u3002\u7269\u7406\u547d\u4e2d\u8d8a\u9ad8\uff0c\u7269\u7406\u653b\u51fb\u547d\u4e2d\u654c\u4eba\u7684\u51e0\u7387\u8d8a\u5927\u3002",
            "\u4f60\u4f7f\u7528\u9b54\u6cd5\u653b\u51fb\u5728\u653b\u51fb\u540c\u7b49\u7ea7\uff08/c00FF00%U\u7ea7/p\uff09\u654c\u4eba\u65f6\uff0c\u5c06\u6709/c00FF00%U%/p \u51e0\u7387\u547d\u4e2d\u654c\u4eba\u3002\u5e76\u4e14\u4f60\u7684\u9b54\u6cd5\u653b\u51fb\u529b\u5c06\u83b7\u5f97/c00FF00%U%/p \u7684\u589e\u52a0\u3002",
            "\u4f60\u5728\u653b\u51fb\u540c\u7b49\u7ea7\uff08/c00FF00%U\u7ea7/p\uff09\u654c\u4eba\u65f6\uff0c\u5c06\u6709/c00FF00%U%/p \u51e0\u7387\u9020\u62102\u500d\u7684\u81f4\u547d\u4f24\u5bb3\u3002",
            "\u5f53\u4f60\u53d7\u5230\u8d1f\u9762\u72b6\u6001\u65f6\uff0c\u6709/c00FF00%U%/p \u7684\u51e0\u7387\u3002\u4f7f\u8be5\u72b6\u6001\u65e0\u6548\u3002\u6bcf\u56de\u5408\u7ed3\u675f\u65f6\uff0c\u6709/c00FF00%U%/p\u7684\u51e0\u7387\uff0c\u53d6\u6d88\u8eab\u4e0a\u4e00\u4e2a\u8d1f\u9762\u72b6\u6001\u3002\u611f\u77e5\uff08\u5927\uff09\u548c\u667a\u529b\uff08\u5c0f\uff09\u80fd\u63d0\u9ad8\u72b6\u6001\u62b5\u6297\u3002",
            "\u6bcf\u6b21\u53d7\u5230\u4f24\u5bb3\u65f6\uff0c\u5c06\u51cf\u5c11/c00FF00%U%/p \u7684\u4f24\u5bb3\u3002\u906d\u53d7\u5230\u767e\u5206\u6bd4\u751f\u547d\u6263\u51cf\u65f6\uff0c\u5c06\u51cf\u5c11/c00FF00%U%/p \u7684\u6263\u51cf\u6548\u679c\u3002\u6700\u9ad870%\u3002",
            "\u5f53\u627f\u53d7\u540c\u7b49\u7ea7\uff08/c00FF00%U\u7ea7/p\uff09\u654c\u4eba\u7684\u7269\u7406\u653b\u51fb\u65f6\uff0c\u5c06\u6709/c00FF00%U%/p\u673a\u4f1a\u683c\u6863\u5bf9\u65b9\u7684\u653b\u51fb\uff0c\u683c\u6321\u7387\u6700\u9ad8\u4e3a/c00FF0070%/p\u3002\u6210\u529f\u683c\u6863\u65f6\uff0c\u5c06\u4e0d\u53d7\u5230\u4f24\u5bb3\u3002\u5982\u679c\u8be5\u6b21\u653b\u51fb\uff0c\u6709\u591a\u6b21\u653b\u51fb\u6b21\u6570\u7684\u8bdd\uff0c\u6bcf\u6210\u529f\u683c\u6321\u4e00\u6b21\u5c06\u51cf\u5c1110%\u7684\u683c\u6321\u51e0\u7387\u3002",
            "\u7269\u7406\u653b\u51fb\u65f6\uff0c\u5ffd\u7565\u76ee\u6807/c00FF00%U/p \u70b9\u7684\u5288\u780d\u548c\u7a7f\u523a\u9632\u5fa1\u529b\u3002",
            "\u9b54\u6cd5\u653b\u51fb\u65f6\uff0c\u5ffd\u7565\u76ee\u6807/c00FF00%U/p \u70b9\u7684\u9b54\u6cd5\u9632\u5fa1\u529b\u3002",
            "\u4f7f\u7528\u7269\u7406\u653b\u51fb\u65f6\uff0c\u6709/c00FF00%U%/p\u7684\u51e0\u7387\u5fc5\u7136\u547d\u4e2d\u3002\u6700\u9ad8\u4e0a\u9650/c00FF00%U%/p\u3002",
            "\u6bcf\u56de\u5408\u5f00\u59cb\u524d\u81ea\u52a8\u6062\u590d/c00FF00%U/p\u70b9\u751f\u547d\u3002",
            "\u6bcf\u56de\u5408\u5f00\u59cb\u524d\u81ea\u52a8\u6062\u590d/c00FF00%U/p\u70b9\u6cd5\u529b\u3002",
            "\u6cd5\u529b\u62a4\u76fe\u53ef\u62b5\u6d88\u6218\u6597\u4e2d\u4ea7\u751f\u7684\u4efb\u4f55\u4f24\u5bb3\u548c\u8d1f\u9762\u6548\u679c\u3002\u6bcf\u62b5\u6d881\u70b9\u4f24\u5bb3\u9700\u6d88\u80171\u70b9\u6cd5\u529b\u62a4\u76fe\u548c1\u70b9\u6cd5\u529b\u503c\u3002\u5f53\u8db3\u591f\u6cd5\u529b\u4e0d\u8db3\u65f6\uff0c\u6cd5\u529b\u62a4\u76fe\u65e0\u6548\u3002",
            "\u6709/c00FF00%U%/p\u7684\u51e0\u7387\u81ea\u52a8\u53cd\u51fb\u7269\u7406\u7c7b\u578b\u653b\u51fb\uff0c\u5c06\u5176\u653b\u51fb\u4f24\u5bb3\u7684/c00FF00%U%/p\u53cd\u4f24\u653b\u51fb\u8005\u3002\u6700\u9ad8\u53ef\u53cd\u51fb70%\u4f24\u5bb3\u3002",
            "\u6709/c00FF00%U%/p\u7684\u51e0\u7387\u81ea\u52a8\u53cd\u51fb\u9b54\u6cd5\u7c7b\u578b\u653b\u51fb\uff0c\u5c06\u5176\u653b\u51fb\u4f24\u5bb3\u7684/c00FF00%U%/p\u53cd\u4f24\u653b\u51fb\u8005\u3002\u6700\u9ad8\u53ef\u53cd\u51fb70%\u4f24\u5bb3\u3002",
            "\u5bf9\u76ee\u6807\u9020\u6210\u4f24\u5bb3\u65f6\uff0c\u81ea\u8eab\u6062\u590d\u7b49\u4e8e\u4f24\u5bb3/c00FF00%U%/p\u7684\u751f\u547d\u3002",
            "\u5bf9\u76ee\u6807\u9020\u6210\u4f24\u5bb3\u65f6\uff0c\u81ea\u8eab\u6062\u590d\u7b49\u4e8e\u4f24\u5bb3/c00FF00%U%/p\u7684\u6cd5\u529b\u3002",
            "\u6709/c00FF00%U%/p\u51e0\u7387\u4f7f\u5bf9\u4f60\u4ea7\u751f\u7684\u9b54\u6cd5\u3001\u8bc5\u5492\u653b\u51fb\u6548\u679c\u65e0\u6548\u5316\u3002\u6d1e\u5bdf\u6cd5\u672f\u9700\u6d88\u8017\u5bf9\u65b9\u4f7f\u7528\u9b54\u6cd5\u7684\u6cd5\u529b\u503c\uff0c\u6cd5\u529b\u4e0d\u8db3\u5219\u65e0\u6cd5\u542f\u52a8\u3002",
            "\u4f60\u53ef\u4ee5\u62b5\u6d88/c00FF00%U/p\u6b21\u653b\u51fb\u4f24\u5bb3\u3002\u6ce8\u610f\uff0c\u514d\u4f24\u62a4\u76fe\u65e0\u6cd5\u62b5\u5fa1\u4f24\u5bb3\u4ee5\u5916\u7684\u5176\u4ed6\u8d1f\u9762\u72b6\u6001\u3002"
    };

    /**
     * Rebuilt from the current hero on each showAttributeInfo call. Row i holds the values for
     * description i, with 32 rows to match the 32 descriptions and the tags 0 to 31.
     */
    private String[][] _attrRows = null;

    // === Static Data Tables ===

    // status info descriptions indexed by row (format templates with %U substitution)
    private static String[] _infoTexts = new String[] {
        "\u5f53\u524d\u6570\u989d/cFFFF00%U/p\n\u9ec4\u91d1\u53ef\u652f\u4ed8\u6240\u6709\u7684\u589e\u503c\u670d\u52a1\u8d39\u7528\uff0c\u5e76\u53ef\u66ff\u4ee3\u91d1\u53f6\u8fdb\u884c\u652f\u4ed8\u3002\u9ec4\u91d1\u901a\u8fc7\u5145\u503c\u83b7\u5f97\u3002",
        "\u5f53\u524d\u6570\u989d/c9acaff%U/p\n\u91d1\u53f6\u4e3a\u7ed1\u5b9a\u8d27\u5e01\uff0c\u4e0d\u53ef\u8fdb\u884c\u4ea4\u6613\uff0c\u53ef\u7528\u4e8e\u8d2d\u4e70\u7ed1\u5b9a\u6027\u7684\u589e\u503c\u9053\u5177\u3002\u91d1\u53f6\u901a\u8fc7\u4efb\u52a1\u548c\u5145\u503c\u83b7\u5f97\u3002",
        "\u5f53\u524d\u6570\u989d/cc45712%U/p\n\u94dc\u5e01\u662f\u6e38\u620f\u6d41\u901a\u8d27\u5e01\uff0c\u7528\u4e8e\u652f\u4ed8\u5404\u79cd\u6e38\u620f\u9053\u5177\u3002\u94dc\u5e01\u901a\u8fc7\u4efb\u52a1\u3001\u602a\u7269\u6389\u843d\u7b49\u9014\u5f84\u83b7\u5f97\u3002",
        "\u6bcf\u5929\u5728\u6307\u5b9a\u65f6\u95f4\u5185\u53c2\u52a0\u56e2\u961f\u526f\u672c\u6218\u6597\uff0c\u53ef\u83b7\u53d6\u8363\u8a89\u79ef\u5206\u3002",
        "\u6bcf\u5929\u5728\u6307\u5b9a\u65f6\u95f4\u5185\u52a0\u5165\u7ade\u6280\u573a\u4e0e\u5176\u4ed6\u73a9\u5bb6\u5171\u540c\u7ade\u6280\uff0c\u80dc\u5229\u5219\u53ef\u83b7\u53d6\u7ade\u6280\u79ef\u5206\u3002",
        "\u6bcf\u5929\u53c2\u52a0\u5929\u7a7a\u7ade\u6280\u573a\u6311\u6218\u5b88\u62a4\u8005\uff0c\u6218\u80dc\u53ef\u83b7\u5f97\u6311\u6218\u79ef\u5206\u3002",
        "\u9644\u9b54\u503c\uff1a%U/10000\n\u60a8\u53ef\u4ee5\u901a\u8fc7\u5438\u6536\u88c5\u5907\u83b7\u5f97\u9644\u9b54\u503c,\u901a\u8fc7\u6d88\u8017\u9644\u9b54\u503c\u7ed9\u88c5\u5907\u8fdb\u884c\u9644\u9b54\uff0c\u5373\u5c06\u6307\u5b9a\u7684\u9644\u9b54\u5c5e\u6027\u9644\u52a0\u5230\u88c5\u5907\u4e0a\u3002\u540c\u65f6\uff0c\u9644\u9b54\u9700\u8981\u76f8\u5e94\u7684\u9644\u9b54\u9053\u5177\uff0c\u60a8\u53ef\u4ee5\u5728\u9644\u9b54\u5546\u5e97\u8d2d\u4e70\u3002\u9644\u9b54\u9053\u5177\u53ef\u4ee5\u81ea\u5df1\u5728\u80cc\u5305\u4e2d\u4f7f\u7528\u3002\u88ab\u9644\u9b54\u7684\u88c5\u5907\u7b49\u7ea7\u4e0d\u5f97\u4f4e\u4e8e\u9644\u9b54\u9053\u5177\u7684\u7b49\u7ea7\u3002\u5f53\u7136\uff0c\u4e00\u4e2a\u88c5\u5907\u53ea\u5141\u8bb8\u88ab\u9644\u9b54\u4e00\u6b21\uff0c\u65b0\u7684\u9644\u9b54\u6548\u679c\u4f1a\u8986\u76d6\u5df2\u6709\u7684\u6548\u679c\u3002",
        "\u4f20\u5947\u7ecf\u9a8c\uff1a\n%U/%U\n\u5f53\u4f60\u7684/c00FF00\u89d2\u8272\u6ee1\u7ea7/p\u540e\uff0c\u4f60\u6240\u5f97\u5230\u7684\u7ecf\u9a8c\u4f1a\u81ea\u52a8\u8f6c\u5316\u6210\u4f20\u5947\u7ecf\u9a8c\u3002\u901a\u8fc7\u83b7\u53d6\u4f20\u5947\u7ecf\u9a8c\u63d0\u5347\u4f20\u5947\u7b49\u7ea7\u3002\u4f20\u5947\u7b49\u7ea7\u53ef/c00FF00\u63d0\u5347\u4f60\u7684\u6218\u6597\u5c5e\u6027/p\uff0c\u8ba9\u4f60\u5728\u6218\u6597\u65f6\u66f4\u5177\u4f18\u52bf\uff1b\u589e\u52a0\u4f20\u5947\u7b49\u7ea7\u8fd8\u80fd/c00FF00\u63d0\u9ad8\u602a\u7269\u6389\u5b9d\u7387/p\uff0c\u5e76\u4e14\u8ba9/c00FF00\u5b9d\u7bb1\u5f00\u51fa\u6781\u54c1\u7684\u51e0\u7387\u66f4\u9ad8/p\u3002",
        "%U",
        "\u4f7f\u7528\u4ed3\u5e93\u6269\u5c55\u9053\u5177\u53ef\u589e\u52a0\u4ed3\u5e93\u683c\u6570\u3002",
        "\u81f3\u4eca\u51fb\u6740\u7684\u6240\u6709\u602a\u7269\u603b\u6570\u3002",
        "\u4e0e\u5176\u4ed6\u73a9\u5bb6\u51b3\u6597\u80dc\u5229\u7684\u6b21\u6570\u3002",
        "\u4e0e\u4ed6\u4eba\u51b3\u6597\u80dc\u5229\u7684\u6982\u7387\u3002",
        "\u4f34\u4fa3\n\u592b\u59bb\u53cc\u65b9\u540c\u65f6\u5728\u7ebf\u53ef\u83b7\u5f971.1\u500d\u7ecf\u9a8c\n\u592b\u59bb\u4e4b\u95f4\u4e92\u76f8\u4f20\u9001\u65e0\u9700\u4f7f\u7528\u4f20\u9001\u77f3",
        "\u73a9\u5bb6\u53ea\u53ef\u6210\u4e3a\u5f92\u5f1f\u6216\u8005\u5e08\u5085\uff08\u53ef\u65365\u4e2a\u5f92\u5f1f\uff09\u4e4b\u4e00\u7684\u8eab\u4efd\u3002\u5f53\u7ef4\u6301\u4e09\u5929\u4ee5\u4e0a\u5173\u7cfb\u65f6\uff0c\u5e08\u7236\u53ef\u83b7\u5f97\u5f92\u5f1f\u5145\u4ef7\u503c\u91d1\u989d5%\u7684\u91d1\u53f6\u3002\u5f92\u5f1f40\u7ea7\u6216\u8d85\u8d8a\u5e08\u5085\u7b49\u7ea7\u65f6\uff0c\u81ea\u52a8\u8131\u79bb\u5e08\u5f92\u5173\u7cfb\u3002",
        "/c00FF00%U/p",
        "\u5f53\u76df\u56fd\u53d1\u751f\u56fd\u6218\u65f6\uff0c\u4f60\u53ef\u4ee5\u7533\u8bf7\u52a0\u5165\u63f4\u519b\uff0c\u534f\u52a9\u76df\u519b\u4f5c\u6218\uff01",
        "\u67e5\u770b\u4ed6\u4eba\u76f8\u518c\u65f6\uff0c\u53ef\u4ee5\u5077\u5077\u9009\u62e9\u6697\u604b\u7684\u5bf9\u8c61\u54e6\uff01"
    };
    /**
     * Rebuilt from the hero on each showInfoPanel call. It has 18 rows in the same order as
     * _infoTexts and as the rows buildBasicStats adds.
     */
    private String[][] _infoRows = null;

}
