package unnamed;

/** One animation run of a battle unit, played by a Controller step of type 5. */
public final class Sequence {
    public BattleScreen scene;
    public Hero hero;
    public int animId;
    public int stepValue;
    public int stepSize;
    public int killAnim;
    public int lastAnim = -1;
    public boolean pendingInit = true;
    public boolean flipped;
    public boolean clearOnDone;

    public Sequence(BattleScreen scene, Hero hero, int animId, int killAnim, int loops, int stepSize, boolean clearOnDone) {
        this.scene = scene;
        this.hero = hero;
        this.animId = animId;
        this.killAnim = killAnim;
        this.stepValue = loops;
        this.stepSize = stepSize;
        this.clearOnDone = clearOnDone;
    }
}
