package gameserver;

/** Stand-in game server (see GameServer): a role and the state the server keeps for it. */
public class Role {
    /** Role flags as the role list reads them: 4 = deleted, for DELETE_MINUTES, until restored. */
    static final int FLAG_DELETED = 4, DELETE_MINUTES = 7 * 24 * 60;

    final int id;
    final Account account;
    String name;
    byte sex, job, race, level = 1;
    String title = "";
    /** The look, as the client packs it (PlayerProfile.packFields): code bits 0 sex, 1-2 race, 3-6 job. */
    int code, sub, meta;
    int flags;
    long deletedAt;
    /** When the role's last session ended (or it was made), for the minutes since it was last on (Kingdoms). */
    long leftAt = System.currentTimeMillis();
    int sceneId = 1;
    int x = 10, y = 7;
    /** HP and MP, as the client reckons their top from the base attributes at level 1 (Hero.getAttribute 29, 30). */
    int hp = 147, maxHp = 147, mp = 104, maxMp = 104;
    /** The attack and defence of the role's blows in the fights the stand-in works out (Battles). */
    int attack = 10, defense = 5;
    /** The fight the stand-in runs for the role (Battles), while it lasts. */
    Battles.Fight fight;
    /** The fight of another role's that this role watches (观战), while it lasts. */
    Battles.Fight watching;
    int gold, leaves, copper = 1000, exp;
    /** The monsters the role has killed (its 杀怪数, Hero attribute 18). */
    int killed;
    /** The quests taken, in order, the kills counted for them, and the quests done (World). */
    final java.util.List<Integer> quests = new java.util.ArrayList<>();
    final java.util.Map<Integer, Integer> kills = new java.util.HashMap<>();
    final java.util.Set<Integer> done = new java.util.TreeSet<>();
    /** The repeatable challenge (World): its state (3 may be taken, 0 running, 1 done, 2 cooling), kills, cooldown end. */
    int challenge = 3, challengeKills, challengesDone;
    long challengeUntil;
    /** Worn items at 0-29, the bag at 30-89 (the client's Inventory slots); a new role starts with a few. */
    final Item[] items = new Item[90];
    /** The stall while it is open (name, kind: 0 plain, 1 enchanting, the enchantment value its sales used, and
     *  offers), what it sold, and the weapon refining's experience. */
    String stallName;
    int stallKind, stallEnchant;
    final java.util.List<Items.Offer> stall = new java.util.ArrayList<>();
    final java.util.List<String[]> sales = new java.util.ArrayList<>();
    int refineExp, refineCount, refineTries = 10;
    /** What the role has listed on the market (Market). */
    final java.util.List<Market.Listing> listings = new java.util.ArrayList<>();
    /** The gold the account asks for this role on the 交易平台 (11040), 0 if it is not on sale. */
    int salePrice;
    /** The enchantment value got from absorbing gear (Crafts). */
    int enchant;
    /** Points to give (Hero attribute 4), skill points (5), and the five base attributes 6-10 (STR CON AGI INT PER). */
    int freePoints = 5, sp = 2;
    int[] stats = { 5, 5, 5, 5, 5 };
    /** Skills learned (id -> level), the skill bar (ids, 0 an empty slot) and the skill used in auto battle. */
    java.util.Map<Integer, Integer> skills = new java.util.LinkedHashMap<>();
    int[] bar = new int[4];
    int autoSkill = -1;
    /** The formations learned from books (by sequence number) and the one in use (0: none). */
    final java.util.Set<Integer> formations = new java.util.TreeSet<>();
    int formation;
    /** The role's pets (a new role has one) and the hirelings it hired. */
    java.util.List<Pets.Pet> pets = new java.util.ArrayList<>(java.util.Arrays.asList(new Pets.Pet("小狼")));
    java.util.List<Pets.Hire> hirelings = new java.util.ArrayList<>();
    /** Until when the account's VIP lasts (0: never had it). */
    long vipUntil;
    /** The monsters of the handbook the role has fought, by number (Achievements.fought). */
    java.util.Set<Integer> monstersMet = new java.util.TreeSet<>();
    /** The mails in this role's boxes, received and sent. */
    final java.util.List<Mails.Letter> mails = new java.util.ArrayList<>();
    /** The friends and the blocked players of this role. */
    final java.util.List<Role> friends = new java.util.ArrayList<>(), blocked = new java.util.ArrayList<>();
    /** The state bit of a role that made its business card (unnamed.PlayerProfile offers 查看名片 on it). */
    static final int STATE_CARD = 2048;
    /** The business card (made or not; background, style, font, signature), the photos and what the album got. */
    boolean cardMade;
    short cardBackground;
    byte cardStyle, cardFont;
    String signature = "";
    final java.util.List<Photos.Photo> photos = new java.util.ArrayList<>();
    final java.util.List<Photos.Comment> comments = new java.util.ArrayList<>();
    int praise, trample, crushes;
    /** The activity rewards taken (Rewards). */
    final java.util.Set<Integer> activityTaken = new java.util.TreeSet<>();
    /** The team: its leader (the leader itself for the leader), and the leader's members; null without a team. */
    Role leader;
    final java.util.List<Role> members = new java.util.ArrayList<>();
    /** The requests (10508) that wait for this role's answer: id -> {kind, sender id}. */
    final java.util.Map<Integer, int[]> requests = new java.util.HashMap<>();
    Kingdoms.Kingdom kingdom;
    /** The chat channels the role does not hear, as the hero's mask bits (Chat.CHANNEL_BITS; 频道设置, 10005). */
    int unheard;
    /** The login lottery's draws left today. */
    int drawsLeft = Lottery.DRAWS_A_DAY;
    /** The lucky draw (试手气): today's tries and the numbers they gave. */
    int luckyTries;
    final java.util.List<Integer> luckyNumbers = new java.util.ArrayList<>();
    /** The arena: in it now, when today's arena ends, the score there, the challenges left, the fights, the points. */
    boolean inArena;
    long arenaEnds;
    int arenaScore, arenaChances, arenaWins, arenaLosses, arenaPoints;
    /** A fight of the arena's is over and its score not yet sent (14529). */
    boolean arenaReport;
    /** The challenge ladder: the role's place on it (0 until the ladder ranks it), its challenges left and those
     *  added, its score, and until when it cools down after a challenge. */
    int ladderRank, ladderAttempts = Instances.LADDER_ATTEMPTS, ladderAdded, ladderScore;
    long ladderCools;
    /** The tower (its floors passed and its score), the team dungeon and the siege (when they end). */
    int towerFloor, towerScore;
    long dungeonEnds, siegeEnds;
    /** The task instance the role is in (Tasks), or null. */
    Tasks.Task task;
    int dungeonHonor, siegeContribution;
    /** The team dungeon's groups left of each army, the army fought last; a fight lost, one not yet reported. */
    final int[] dungeonGroups = new int[Instances.DUNGEON_ARMIES];
    int dungeonArmy;
    boolean dungeonLost;
    long dungeonReportAt;
    /** The siege's groups left of each stronghold, the stronghold fought, the loot (gold, copper, iron, wood,
     *  stone). */
    final int[] siegeGroups = new int[Instances.SIEGE_HOLDS], siegeLoot = new int[5];
    int siegeStage;
    /** The place of the country war whose army the role joined (-1 none), the war's round (0 none yet), the marks
     *  of HP of its strongholds; a battle not yet reported. */
    int warPlace = -1, warRound;
    final int[] warHp = new int[Instances.WAR_PLACES];
    boolean warReport;

    Role(int id, Account account, String name) {
        this.id = id;
        this.account = account;
        this.name = name;
        int slot = 30;
        for (int item : new int[] { Item.WOOD_SWORD, Item.IRON_SWORD, Item.CLOTHES, Item.PILL, Item.STONE })
            put(Item.of(item, item == Item.PILL ? 5 : item == Item.STONE ? 2 : 1), slot++);
    }

    void put(Item item, int slot) {
        item.slot = slot;
        items[slot] = item;
    }

    /** An item into the bag as the client's Inventory.addItem puts it: onto a stack of the same item with room,
     * else into the first empty bag slot; the slot, or -1 when the bag is full. */
    int add(Item item) {
        for (int s = 30; s < 90; s++)
            if (item.stackMax > 1 && items[s] != null && items[s].id == item.id
                    && items[s].count + item.count <= items[s].stackMax) {
                items[s].count += item.count;
                return s;
            }
        int s = firstFree();
        if (s >= 0)
            put(item, s);
        return s;
    }

    /** The first bag slot that holds neither an item nor a pet (the client's Inventory skips both). */
    int firstFree() {
        for (int s = 30; s < 90; s++)
            if (items[s] == null && Pets.at(this, s) == null)
                return s;
        return -1;
    }

    /** Takes count of the item at the slot away. */
    void take(int slot, int count) {
        if ((items[slot].count -= count) <= 0)
            items[slot] = null;
    }

    /** The top level (unnamed.Unit2 clamps a level gained at 120); what each level gives: HP and MP at the top as the
     *  client reckons them (Hero.getAttribute 29, 30: 40 and 10 a level), skill points and points to give, and the
     *  attack and defence of the fights the stand-in works out (those of level 1 again). */
    static final int TOP_LEVEL = 120, HP_A_LEVEL = 40, MP_A_LEVEL = 10, SP_A_LEVEL = 1, POINTS_A_LEVEL = 5,
            ATTACK_A_LEVEL = 10, DEFENSE_A_LEVEL = 5;

    /** The role's state as the others read it (unnamed.Unit2.state). */
    int state() {
        return cardMade ? STATE_CARD : 0;
    }

    /** The exp the role needs for its next level (the scene-state block tells the client the same). */
    int nextExp() {
        return 100 * level;
    }

    /** Levels gained: the top HP and MP rise and fill up, the attack and defence rise, with the skill points and
     *  points to give of each. */
    void raise(int levels) {
        level += levels;
        hp = maxHp += HP_A_LEVEL * levels;
        mp = maxMp += MP_A_LEVEL * levels;
        attack += ATTACK_A_LEVEL * levels;
        defense += DEFENSE_A_LEVEL * levels;
        sp += SP_A_LEVEL * levels;
        freePoints += POINTS_A_LEVEL * levels;
    }

    /**
     * Exp gained (a fight, a quest): a level each time the exp reaches the next level's, written as
     * unnamed.PacketBuilder.applyLevelUp reads it: int exp gained, byte levels gained [then int exp, int the next
     * level's exp, short skill points and byte points to give gained], no legend exp, no legend level.
     */
    Out gainExp(int gained, Out out) {
        exp += gained;
        int levels = 0;
        for (; exp >= nextExp() && level < TOP_LEVEL; levels++) {
            exp -= nextExp();
            raise(1);
        }
        out.i(gained).b(levels);
        if (levels > 0)
            out.i(exp).i(nextExp()).s(SP_A_LEVEL * levels).b(POINTS_A_LEVEL * levels);
        return out.i(0).b(0);
    }

    /** The record of the role list (10001) and of a created role (10002), with the name of the map it is on. */
    void writeListEntry(Out out) {
        out.i(id).str(name).b(sex).b(job).b(race).b(level).str(World.place(sceneId).name).i(code).i(sub).i(meta).i(flags);
        if ((flags & FLAG_DELETED) != 0) {
            long left = DELETE_MINUTES - (System.currentTimeMillis() - deletedAt) / 60000;
            out.s((int) Math.max(left, 0));
        }
    }
}
