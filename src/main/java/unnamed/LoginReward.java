package unnamed;

import java.util.Vector;

public final class LoginReward {
    // login-reward screen (171): the day entries, and the current login count against the required one
    public Vector days;
    public int loginDays;
    public int requiredDays;
    public GameItem item;
    public Hero owner;

    // one day entry: its number, its reward items, whether it is taken
    public int day;
    public Vector rewards;
    public boolean claimed;

    // one reward of the activity list: an item or an amount of gold/silver, with its VIP and power requirements
    public int itemCount;
    public Vector items;
    public int gold;
    public int silver;
    public int vipLevel;
    public int power;
}
