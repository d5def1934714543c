package gameserver;

/** For the tests: a fight the stand-in starts for a role (as a duel, the arena or the tower start theirs). */
public class Fights {
    public static void start(GameServer server, String role, int profile) {
        // Finds the role by name, then starts the fight for that profile.
        Battles.start(server, server.roleNamed(role), profile);
    }
}
