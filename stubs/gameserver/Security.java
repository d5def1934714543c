package gameserver;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the account's security lock (unnamed.SecurityQuestion): its questions,
 * setting, changing and removing its password, and the password asked before a locked action; binding the account
 * to a phone, an e-mail address and an ID card. Replies start with a status byte; below 0 a message follows.
 */
class Security {
    /** The groups of questions a player picks one question from, one group a question to answer. */
    static final String[][] QUESTIONS = { { "您出生的城市是？", "您母亲的名字是？", "您小学的名字是？" },
            { "您最喜欢的颜色是？", "您最好朋友的名字是？", "您的第一个宠物叫什么？" } };

    static void register(GameServer server) {
        // 11146: the questions: to choose (0: no lock yet) or the account's own to answer (1)
        server.on(11146, (sv, s, in) -> {
            Account a = s.account;
            Out out = new Out(11146);
            if (a.lockPassword == null) {
                out.b(0).b(QUESTIONS.length);
                for (String[] group : QUESTIONS) {
                    out.b(group.length);
                    for (String q : group)
                        out.str(q);
                }
            } else {
                out.b(1).b(a.lockQuestions.size());
                for (String q : a.lockQuestions)
                    out.b(1).str(q);
            }
            s.send(out);
        });
        // 11147: byte n, n x (string question, string answer), byte mode: the questions kept for the account
        server.on(11147, (sv, s, in) -> {
            Account a = s.account;
            a.lockQuestions.clear();
            a.lockAnswers.clear();
            for (int i = in.readByte(); i > 0; i--) {
                a.lockQuestions.add(in.readString());
                a.lockAnswers.add(in.readString());
            }
            s.send(new Out(11147).b(0));
        });
        // 11149: byte n, n x string answer, byte mode: the right answers reset the lock
        server.on(11149, (sv, s, in) -> {
            Account a = s.account;
            java.util.List<String> answers = new java.util.ArrayList<>();
            for (int i = in.readByte(); i > 0; i--)
                answers.add(in.readString());
            if (a.lockPassword == null || !answers.equals(a.lockAnswers)) {
                s.send(new Out(11149).b(-1).str("答案不正确"));
                return;
            }
            a.lockPassword = null;
            s.send(new Out(11149).b(0).str("安全锁已重置，请重新设置"));
        });
        // 11043: string password: the lock is set
        server.on(11043, (sv, s, in) -> {
            String password = in.readString();
            if (!password.matches("[0-9]{4,6}")) {
                s.send(new Out(11043).b(-1).str("安全锁密码须为4~6位数字"));
                return;
            }
            s.account.lockPassword = password;
            s.send(new Out(11043).b(0));
        });
        // 11044: string old, string new; 11045: string password (the lock is removed); 10009: string password,
        // asked before a locked action (with no lock, or one reset by its questions, nothing is locked)
        server.on(11044, (sv, s, in) -> {
            if (checked(s, 11044, in.readString())) {
                s.account.lockPassword = in.readString();
                s.send(new Out(11044).b(0));
            }
        });
        server.on(11045, (sv, s, in) -> {
            if (checked(s, 11045, in.readString())) {
                s.account.lockPassword = null;
                s.send(new Out(11045).b(0));
            }
        });
        server.on(10009, (sv, s, in) -> {
            String password = in.readString();
            if (s.account.lockPassword == null || checked(s, 10009, password))
                s.send(new Out(10009).b(0));
        });
        // 11059 string phone, 11060 string e-mail, 11066 string real name, string ID card (bound once for good)
        server.on(11059, (sv, s, in) -> {
            s.account.phone = in.readString();
            s.send(new Out(11059).b(0));
        });
        server.on(11060, (sv, s, in) -> {
            String email = in.readString();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                s.send(new Out(11060).b(-1).str("邮箱地址不正确"));
                return;
            }
            s.account.email = email;
            s.send(new Out(11060).b(0));
        });
        server.on(11066, (sv, s, in) -> {
            String name = in.readString(), id = in.readString();
            if (s.account.idCard != null || !id.matches("[0-9]{17}[0-9Xx]")) {
                s.send(new Out(11066).b(-1).str(s.account.idCard != null ? "该账号已绑定身份证" : "身份证号码不正确"));
                return;
            }
            s.account.realName = name;
            s.account.idCard = id;
            s.send(new Out(11066).b(0));
        });
    }

    /** Whether the password is the lock's; if not, the refusal is sent. */
    static boolean checked(GameServer.Session s, int type, String password) {
        if (password.equals(s.account.lockPassword))
            return true;
        s.send(new Out(type).b(-1).str("安全锁密码错误"));
        return false;
    }
}
