package gameserver;

/** For the tests: what the stand-in keeps of a role, set before the game reads it. */
public class Roles {
    public static void setLevel(GameServer server, String role, int level) {
        server.roleNamed(role).level = (byte) level;
    }
}
