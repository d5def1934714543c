package gameserver;

/** For the tests: what the stand-in keeps of a role, set before the game reads it. */
public class Roles {
    public static void setLevel(GameServer server, String role, int level) {
        server.roleNamed(role).level = (byte) level;
    }

    /** Gives the role another pet of that name. */
    public static void addPet(GameServer server, String role, String name) {
        server.roleNamed(role).pets.add(new Pets.Pet(name));
    }
}
