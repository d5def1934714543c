/*
 * Drives one attack through a small state machine that the caller steps by calling advance() until
 * it returns true. Phase 0 starts the attacker's portrait animation chosen by the low bits of
 * kind. Phase 1 waits for it to clear, then either launches an EffectTrail (phase 3) or places
 * copies of the front and rear overlays on every target unit (phase 2). Phases 2 and 3 wait for
 * those effects, and phase 4 waits for the portrait's loops to run out. The queued actions go to
 * the battle at most once, through flushPending.
 */
package unnamed;

import java.util.Vector;

/**
 * AttackTask — a single attack inside a round.
 *
 * Plays the attacker's animation, then either a trail effect or hit effects
 * on each target, and finally hands the pending actions to the battle.
 */
public final class AttackTask {

    /**
     * The attacker whose portrait animates; the units receive either the trail or the hit
     * overlays.
     */
    private BattleScreen battle;
    private Hero commander, units[];
    /** state machine step. */
    private byte phase = 0;
    /** effect code; its low and high bits pick the animation and the trail. */
    private int kind;
    /**
     * Controller actions that flushPending hands to the battle; it is set to null afterwards, so
     * they are added only once.
     */
    private Vector pending;
    /**
     * target is the first overlay copy placed on a unit, and phase 2 waits on it; front and rear
     * come from the enemy and ally theme ids.
     */
    private Sprite target, front, rear;
    /**
     * In mode 0 the portrait goes back to animation 4 whenever it has no loops left.
     */
    private byte mode;

    /**
     * Set only when phase 1 takes the trail branch.
     */
    private EffectTrail march;

    public AttackTask(BattleScreen battleState, Hero party, Hero[] enemies, byte skillType,
            int effectType, int enemyThemeId, int allyThemeId, Vector preQueue) {
        battle = battleState;
        kind = effectType;
        mode = skillType;

        // A theme id of 0 or less leaves front null, which also rules out the trail branch.
        if (enemyThemeId > 0) {
            // An overlay already present in the battle is reused before a new sprite is loaded.
            this.front = Controller.findOverlay(battle, enemyThemeId);
            if (front == null) front = Sprite.loadWithFlag(enemyThemeId, true);
        }

        if (allyThemeId > 0) {
            this.rear = Controller.findOverlay(battle, allyThemeId);
            if (this.rear == null) this.rear = Sprite.loadWithFlag(allyThemeId, true);
        }

        pending = preQueue;
        commander = party;
        units = enemies;
    }

    /**
     * Keeps the first non-null sprite only: once target is set, later calls return at once, and a
     * null argument leaves it unset.
     */
    private final void assignTarget(Sprite sm) {
        if (target != null) return;
        target = sm;
    }

    // ==================== state machine ====================

    public final boolean advance() {
        // Reports the task as done when there is nothing to animate.
        if (battle == null || commander == null || commander.portrait == null) {
            return true;
        }

        if (mode == 0) {
            if (commander.portrait.getLoops() == 0) {
                commander.portrait.selectAnimationFrame(4, -1);
            }
        }

        switch (phase) {
            case 0: {
                // Low bits 0, 1 and 2 play animations 7, 13 and 9 once; any other value keeps the
                // current animation.
                switch (GameTables.getLowBits(this.kind)) {
                    case 0: this.commander.portrait.selectAnimationFrame(7, 1); break;
                    case 1: this.commander.portrait.selectAnimationFrame(13, 1); break;
                    case 2: this.commander.portrait.selectAnimationFrame(9, 1); break;
                }
                this.phase = 1;
                break;
            }

            case 1: {
                if (!isClear(this.commander.portrait)) break;

                byte effect = GameTables.getHighBits(this.kind);
                // The trail needs non-zero high bits and both a unit list and a front sprite;
                // otherwise control falls through to direct hits.
                if (effect != 0) {
                    if (units != null && front != null) {
                        march = new EffectTrail(this.battle, effect, this.commander, this.units, this.front);
                        this.battle.addEffect(this.march);
                        this.phase = 3;
                        break;
                    }
                }

                if (units != null) {
                    for (int i = 0; i < this.units.length; i++) {
                        Hero u1 = this.units[i];
                        if (u1 == null) continue;

                        // Each unit gets its own copies, so every unit animates independently.
                        Sprite t1 = Sprite.copyWithOverlay(this.front, true);

                        Sprite t2 = Sprite.copyWithOverlay(this.rear, true);

                        assignTarget(t1);
                        assignTarget(t2);

                        Controller.addOverlay(t1, 1, u1);
                        Controller.addOverlay(t2, 1, u1);
                    }
                }

                // With no overlay placed there is nothing to wait for, so actions flush at once;
                // low bits 2 also flush immediately. Phase 2 then flushes again with no effect.
                if (target == null) flushPending();
                else if (GameTables.getLowBits(this.kind) == 2) flushPending();

                this.phase = 2;
                break;
            }

            case 2: {
                if (!isClear(this.target)) break;
                flushPending();
                this.phase = 4;
                break;
            }

            case 3: {
                if (march == null) {
                    flushPending();
                    this.phase = 4;
                }

                // advanceChildren can release the actions before the trail ends; repeated flushes
                // do nothing because pending is already null.
                if (march.advanceChildren()) flushPending();

                if (march.isFinished()) {
                    this.flushPending();
                    this.phase = 4;
                }
                break;
            }

            case 4: {
                // Only once the attacker's loops reach 0 does the task report completion.
                if (this.commander.portrait.getLoops() > 0) break;
                return true;
            }
        }

        return false;
    }

    private final void flushPending() {
        if (battle == null || pending == null) return;
        for (int i = 0; i < pending.size(); i++) {
            Controller a = (Controller) pending.elementAt(i);
            battle.addEffect(a);
        }
        pending = null;
    }

    /**
     * A null sprite or a missing animation counts as clear. With a cached id of 0 or more, the
     * sprite is clear when the frame equals that id or the state is 0 or below; with a negative
     * id, only the state is checked. Example: id 5, frame 5, state 2 gives clear.
     */
    protected static boolean isClear(Sprite sm) {
        if (sm == null) return true;
        AnimatedSprite anim = sm.getCurrentAnim();
        if (anim == null) return true;

        int id = anim.getCachedId();
        if (id < 0) {
            if (anim.state <= 0) return true;
        } else if (anim.frame == id) {
            return true;
        } else if (anim.state <= 0) {
            return true;
        }
        return false;
    }
}
