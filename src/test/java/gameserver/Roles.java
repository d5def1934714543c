package gameserver;

/** For the tests: what the stand-in keeps of a role, set before the game reads it. */
public class Roles {
    public static void setLevel(GameServer server, String role, int level) {
        server.roleNamed(role).level = (byte) level;
    }

    /** The role knows a skill of the teacher's at level 1, as if it had learned it (the client gets 14011). */
    public static void teach(GameServer server, String role, int skill) {
        Role r = server.roleNamed(role);
        r.skills.put(skill, 1);
        server.sessionOf(r).send(Skills.list(r));
    }
}
