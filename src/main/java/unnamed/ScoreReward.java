package unnamed;

import java.util.Vector;

public final class ScoreReward {
    // the reward list of the score-reward screen
    public Vector rewards;

    // one reward entry: its items, the amounts it gives, the score it needs and its state (1, 2, 3)
    public Vector items;
    public int amount;
    public int extraAmount;
    public int bonusAmount;
    public int requiredScore;
    public int state;
}
