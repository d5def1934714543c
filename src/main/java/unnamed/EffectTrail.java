/*
 * Animates copies of one origin sprite for a battle effect that lasts at most 20 updates. Type 1
 * scatters three random copies on each of the first four updates. Other types create one copy per
 * target with a portrait, and types 2 and 3 then move each copy toward its target. Copies are
 * dropped when their single-loop animation ends, and the controller finishes when none remain.
 * advanceChildren reports true once, when AttackTask.isClear accepts the first tracked copy.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectTrail extends Controller {
    /**
     * effects2 and matchedTargets are parallel: copy i flies to target i. Both lose the same index
     * when a copy finishes.
     */
    private Vector effects2;
    private Vector matchedTargets;
    private Hero[] targets;
    private Sprite origin;
    private Sprite firstEffect;

    public EffectTrail(BattleScreen ctx, byte type, Hero actor, Hero[] targets, Sprite origin) {
        super(ctx, type);
        this.effects2 = new Vector();
        this.actor = actor;
        this.targets = targets;
        this.origin = origin;
        this.initEffects();
    }

    /**
     * Type 1 returns before matchedTargets is created, so it stays null for that type. Other types
     * need an actor and target portraits to create any copy.
     */
    private final void initEffects() {
        if (this.type == 1) {
            return;
        }

        this.matchedTargets = new Vector();
        if (this.targets == null) {
            return;
        }

        if (this.actor != null && this.actor.portrait != null) {
            boolean leftSide = BattleController.isLeftSide(this.actor.rank2);

            for (int i = 0; i < this.targets.length; ++i) {
                Hero target;
                if ((target = this.targets[i]) != null && target.portrait != null) {
                    Sprite effect;
                    if ((effect = Sprite.copyWithOverlay(this.origin, true)) != null) {
                        effect.setLoops(1);
                        effect.setPaused(true);
                        if (this.firstEffect == null) {
                            this.firstEffect = effect;
                        }

                        effect.setLocked(leftSide);
                        // 类型 2 从施放者位置出发, 其余从屏幕一侧出发
                        int startX = this.type == 2 ? this.actor.portrait.offsetX : (leftSide ? 0 : MainCanvas.screenWidth);
                        short startY = this.type == 2 ? this.actor.portrait.offsetY : target.portrait.offsetY;
                        effect.setOffset(startX, startY);
                        this.effects2.addElement(effect);
                        this.matchedTargets.addElement(target);
                    }
                }
            }
        }
    }

    public final void update() {
        // phase is incremented first, so phase < 5 lets type 1 spawn on updates 1 to 4, up to 12
        // copies. Reaching 20 finishes regardless of the copies left.
        ++this.phase;
        if (this.phase >= 20) {
            this.finish();
        } else {
            switch (this.type) {
                case 1:
                    if (this.actor != null && this.phase < 5) {
                        int index = 0;
                        while (true) {
                            Sprite effect;
                            if (index >= 3) {
                                break;
                            }

                            if ((effect = Sprite.copyWithOverlay(this.origin, true)) != null) {
                                effect.setLoops(1);
                                effect.setPaused(true);
                                if (BattleController.isLeftSide(this.actor.rank2)) {
                                    effect.setLocked(true);
                                }

                                effect.setOffset(Util.randomInt(30, MainCanvas.screenWidth - 60),
                                        Util.randomInt(this.scene.getSlotCoord(0, 1),
                                               MainCanvas.screenHeight - 40));
                                this.effects2.addElement(effect);
                                // For type 1, firstEffect is the first copy created on the fourth
                                // update.
                                if (this.phase == 4 && this.firstEffect == null) {
                                    this.firstEffect = effect;
                                }
                            }

                            ++index;
                        }
                    }
                    break;
                case 3:
                case 2: {
                    // 特效向对应目标移动
                    for (int i = this.effects2.size() - 1; i >= 0; --i) {
                        Sprite effect;
                        if ((effect = (Sprite) this.effects2.elementAt(i)) != null) {
                            Hero target;
                            target = null;
                            if (i < this.matchedTargets.size()) {
                                target = (Hero) this.matchedTargets.elementAt(i);
                            }

                            if (target != null && target.portrait != null) {
                                int destX = target.portrait.offsetX;
                                int destY = target.portrait.offsetY;
                                effect.offsetX = (short) Util.approach(effect.offsetX, destX, true);
                                effect.offsetY = (short) Util.approach(effect.offsetY, destY, true);
                            }
                        }
                    }
                }
            }

            // Iterating backwards keeps lower indices valid while removing, and the same index is
            // removed from matchedTargets to keep the lists aligned.
            int index = this.effects2.size() - 1;
            while (index >= 0) {
                Sprite effect;
                if ((effect = (Sprite) this.effects2.elementAt(index)) != null) {
                    effect.updateAnimation();
                    if (!effect.isPlaying()) {
                        this.effects2.removeElement(effect);
                        if (this.matchedTargets != null && index < this.matchedTargets.size()) {
                            this.matchedTargets.removeElementAt(index);
                        }
                    }
                }

                --index;
            }

            if (this.effects2.size() <= 0) {
                this.finish();
            }
        }
    }

    /**
     * Returns true only once for the tracked copy, because it is cleared once AttackTask.isClear
     * accepts it.
     */
    public final boolean advanceChildren() {
        if (this.firstEffect == null) {
            return false;
        }

        if (AttackTask.isClear(this.firstEffect)) {
            this.firstEffect = null;
            return true;
        }

        return false;
    }

    /**
     * Copies carry their own offsets, so they are painted at 0,0 from the last to the first.
     */
    public final void paint(Graphics g) {
        for (int index = this.effects2.size() - 1; index >= 0; --index) {
            Sprite effect;
            if ((effect = (Sprite) this.effects2.elementAt(index)) != null) {
                effect.paint(g, 0, 0);
            }
        }
    }
}
