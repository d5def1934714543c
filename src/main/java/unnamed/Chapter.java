package unnamed;

import java.util.Vector;

public final class Chapter {
    // story progress: the chapters, and the number of the current one
    public Vector chapters;
    public int currentNumber;

    // one chapter: its number and title, its sections, unlock level and reward
    public int number;
    public String title;
    public Vector sections;
    public boolean unlocked;
    public int requiredLevel;
    public int rewardCount;
    public boolean rewardClaimed;

    // one section: its number, title and state (0 not open, 2 done)
    public int sectionNumber;
    public String sectionTitle;
    public int state;

    public boolean selectable;
}
