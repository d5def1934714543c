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
    int sceneId = 1;
    int x = 10, y = 7;
    /** HP and MP, as the client reckons their top from the base attributes at level 1 (Hero.getAttribute 29, 30). */
    int hp = 147, maxHp = 147, mp = 104, maxMp = 104;
    /** The attack and defence of the role's blows in the fights the stand-in works out (Battles). */
    int attack = 10, defense = 5;
    /** The five base attributes (Hero attributes 6-10). */
    int[] stats = { 5, 5, 5, 5, 5 };
    /** Skills learned (id -> level): a new role knows the first blow (Battles.STRIKE). */
    java.util.Map<Integer, Integer> skills = new java.util.LinkedHashMap<>(java.util.Collections.singletonMap(Battles.STRIKE, 1));
    /** The fight the stand-in runs for the role (Battles), while it lasts. */
    Battles.Fight fight;
    int gold, leaves, copper = 1000, exp;
    /** The quests taken, in order, the kills counted for them, and the quests done (World). */
    final java.util.List<Integer> quests = new java.util.ArrayList<>();
    final java.util.Map<Integer, Integer> kills = new java.util.HashMap<>();
    final java.util.Set<Integer> done = new java.util.TreeSet<>();
    /** The repeatable challenge (World): its state (3 may be taken, 0 running, 1 done, 2 cooling), kills, cooldown end. */
    int challenge = 3, challengeKills, challengesDone;
    long challengeUntil;

    Role(int id, Account account, String name) {
        this.id = id;
        this.account = account;
        this.name = name;
    }

    /** The record of the role list (10001) and of a created role (10002). */
    void writeListEntry(Out out) {
        out.i(id).str(name).b(sex).b(job).b(race).b(level).str(title).i(code).i(sub).i(meta).i(flags);
        if ((flags & FLAG_DELETED) != 0) {
            long left = DELETE_MINUTES - (System.currentTimeMillis() - deletedAt) / 60000;
            out.s((int) Math.max(left, 0));
        }
    }
}
