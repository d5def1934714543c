package gameserver;

import java.util.ArrayList;
import java.util.List;

/** Stand-in game server (see GameServer): an account, as registered, with its roles. */
public class Account {
    final int id;
    final String name;
    final String password;
    /** The key the login hands out; the game server's login (packet 1) checks it. */
    final int key;
    final List<Role> roles = new ArrayList<>();
    /** The security lock's password (null: no lock) and the questions and answers that reset it. */
    String lockPassword;
    final List<String> lockQuestions = new ArrayList<>(), lockAnswers = new ArrayList<>();
    /** What the account is bound to: phone, e-mail, real name and ID card number (null: not bound). */
    String phone, email, realName, idCard;

    Account(int id, String name, String password, int key) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.key = key;
    }
}
