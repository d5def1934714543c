package gameserver;

/** For the tests: what the stand-in keeps of a role, set before the game reads it. */
public class Roles {
    /** Credits 金叶 to a role, as a paid recharge would (the recharge is another job's); its game is told (10516). */
    public static void credit(GameServer server, String role, int leaves) {
        Profile.credit(server, server.roleNamed(role), leaves);
    }

    /** Gives the role another pet of that name. */
    public static void addPet(GameServer server, String role, String name) {
        server.roleNamed(role).pets.add(new Pets.Pet(name));
    }

    /** The role knows a skill of the teacher's at level 1, as if it had learned it (the client gets 14011). */
    public static void teach(GameServer server, String role, int skill) {
        Role r = server.roleNamed(role);
        // The skill is set to level 1 even if the role already knows it higher.
        r.skills.put(skill, 1);
        server.sessionOf(r).send(Skills.list(r));
    }

    /** The account's security lock, as set in an earlier session. */
    public static void lock(GameServer server, String account, String password) {
        server.account(account).lockPassword = password;
    }

    /** The role's worn gear worn down to that durability, as fights do (Items.wear); its game is sent the gear. */
    public static void wear(GameServer server, String role, int durability) {
        Role r = server.roleNamed(role);
        // Slots 0-29 are the worn gear. Empty slots are skipped.
        for (int slot = 0; slot < 30; slot++)
            if (r.items[slot] != null)
                r.items[slot].durability = durability;
        // Sent as 12027, the same packet give uses for the bag.
        Out gear = new Out(12027);
        Scene.gear(r, gear);
        server.sessionOf(r).send(gear);
    }

    /** The role of that job (GameTables' jobs 1-4), as if it had been made so. */
    public static void job(GameServer server, String role, int job) {
        server.roleNamed(role).job = (byte) job;
    }

    /** The exp of the role's first pet. */
    public static int petExp(GameServer server, String role) {
        // Throws when the role has no pets.
        return server.roleNamed(role).pets.get(0).exp;
    }

    /** An item of that id put in the role's bag, as a reward would; its game is sent the bag (12027). */
    public static void give(GameServer server, String role, int itemId) {
        Role r = server.roleNamed(role);
        r.add(Item.of(itemId, 1));
        Out bag = new Out(12027);
        Scene.gear(r, bag);
        server.sessionOf(r).send(bag);
    }

    /** The role gone from the game that many minutes ago: its session's end is waited for, then set back. */
    public static void away(GameServer server, String role, int minutes) throws InterruptedException {
        Role r = server.roleNamed(role);
        // Polls every 10 ms. It never returns if the session never ends.
        while (server.sessionOf(r) != null)
            Thread.sleep(10);
        // Computed in long, so large minute counts do not overflow. For example, 90 minutes sets
        // leftAt 5,400,000 ms back.
        r.leftAt = System.currentTimeMillis() - minutes * 60000L;
    }
}
