/*
 * Runs the security-lock dialogs over blocking request/response exchanges. Each reply read after
 * sendBlocking starts with a status byte, and a negative status means an error string follows,
 * which is shown as an alert. fetchQuestions builds a view whose questions vector holds groups,
 * each with its own vector of blank-answer questions, and opens the answer page. submitSetup and
 * submitChange both reject any empty question or answer, send the answers together with setupMode,
 * and mark the screen active on success. submitSetup then asks for a lock password unless the mode
 * is 1, while submitChange in mode 1 may fetch the questions again. recoverPassword sets
 * GameActions flags 2 and 4, and verifyLock prompts only while both are set and clears flag 4 once
 * the password is accepted.
 */
package unnamed;

import java.util.Vector;

/**
 * SecurityQuestion — security lock questions: fetching and answering them,
 * setting the lock password and asking for it before guarded actions.
 */
public final class SecurityQuestion {

    public int id;
    public String question;
    public String answer;
    /**
     * fetchQuestions sets this to 0 on every group it builds.
     */
    public byte type;

    /** question groups, or the questions of one group. */
    public Vector questions;

    /** mode byte sent along with the answers. */
    private byte setupMode;

    /**
     * Fetches the security questions and opens the page to answer them.
     */
    static void fetchQuestions(byte selfFlag) {
        // This request carries no payload.
        PacketBuffer req = new PacketBuffer(11146);
        if (false == PacketBuilder.sendBlocking(req)) return;
        PacketBuffer resp = PacketBuilder.getLastPacket();
        if (null == resp) return;
        // A non-negative status is passed on to the question page as a short.
        byte tpb = resp.readByte();
        if (tpb < 0) {
            String errMsg = resp.readString();
            ScreenBuilder.showAlert(errMsg);
            return;
        }
        // Number of groups; a count of zero or below builds no groups and opens no page.
        byte stypes = resp.readByte();

        // groups of questions, each a count followed by the question strings
        SecurityQuestion lockView = new SecurityQuestion();
        // The caller's flag becomes the mode that the submit methods later send and branch on.
        lockView.setupMode = selfFlag;
        lockView.questions = new Vector();
        for (int i = 0; i < stypes; i++) {
            byte vn = resp.readByte();
            SecurityQuestion vo = new SecurityQuestion();
            vo.questions = new Vector();
            vo.type = 0;
            // Every question starts with an empty answer so the page can fill it in.
            for (int j = 0; j < vn; j++) {
                String qs = resp.readString();
                SecurityQuestion q = new SecurityQuestion();
                q.question = qs;
                q.answer = "";
                vo.questions.addElement(q);
            }
            lockView.questions.addElement(vo);
        }
        if (stypes > 0 && lockView.questions.size() > 0) {
            ScreenBuilder.showSecurityQuestion(lockView, (short) tpb);
        }
    }

    /**
     * Confirms the questions and answers with the player, then sends them.
     */
    public static void submitSetup(SecurityQuestion lockView, ScreenBuilder curScreen) {
        // Does nothing for a missing screen, a missing view or an empty list.
        if (null == curScreen || null == lockView || null == lockView.questions || lockView.questions.size() < 1) return;

        // Captured before sending; mode 1 skips the password prompt after success.
        boolean editing = lockView.setupMode == 1;
        final String hint = "请记住您设置的安全锁问题，往后找回或更改安全锁需要输入问题及答案进行验证\n";

        String text = hint;
        // Each element is read as one question/answer pair; a null element gives empty strings and
        // so ends in the empty-answer alert.
        for (int i = 0; i < lockView.questions.size(); i++) {
            String qs = "";
            String as = "";
            SecurityQuestion q = (SecurityQuestion) lockView.questions.elementAt(i);
            if (q != null) {
                qs = q.question;
                as = q.answer;
            }
            // The first empty question or answer stops everything before the dialog or any network
            // call.
            if (Util.isEmpty(qs) || Util.isEmpty(as)) {
                ScreenBuilder.showAlert("答案不能为空！");
                return;
            }
            // For two pairs the text is the hint, then a numbered question line and an answer line
            // for pair 1, then the same for pair 2.
            text = text + "问题" + (i + 1) + ":" + qs + "\n" + "答案" + ":" + as + "\n";
        }

        // show confirm dialog
        String title = TextTable.getText(15);
        // Only a return of 10 continues; any other choice cancels without sending.
        short choice = ScreenBuilder.showMessageBox(title, text, 6);
        if (choice != 10) return;

        // build setup packet
        PacketBuffer req = new PacketBuffer(11147);
        // Packet layout: the pair count as a byte, then each question and answer string, then the
        // mode byte.
        req.writeByte((byte) lockView.questions.size());
        for (int i = 0; i < lockView.questions.size(); i++) {
            String qs = "";
            String as = "";
            SecurityQuestion q = (SecurityQuestion) lockView.questions.elementAt(i);
            if (q != null) {
                qs = q.question;
                as = q.answer;
            }
            req.writeString(qs);
            req.writeString(as);
        }
        req.writeByte(lockView.setupMode);

        if (false == PacketBuilder.sendBlocking(req)) return;
        PacketBuffer resp = PacketBuilder.getLastPacket();
        if (null == resp) return;
        byte tpb = resp.readByte();
        if (tpb < 0) {
            String errMsg = resp.readString();
            ScreenBuilder.showAlert(errMsg);
            return;
        }

        // Runs only after a non-negative status.
        curScreen.markActive();
        // Outside mode 1, setting the questions is followed by setting a lock password.
        if (!editing) recoverPassword();
    }

    /**
     * Sends the answers to the security questions and shows the server's reply.
     */
    public static void submitChange(SecurityQuestion lockView, ScreenBuilder curScreen) {
        if (null == curScreen || null == lockView || null == lockView.questions || lockView.questions.size() < 1)
            return;

        // Same validation as submitSetup, but no confirmation dialog is shown.
        for (int i = 0; i < lockView.questions.size(); i++) {
            String qs = "";
            String as = "";
            SecurityQuestion q = (SecurityQuestion) lockView.questions.elementAt(i);
            if (q != null) {
                qs = q.question;
                as = q.answer;
            }
            if (Util.isEmpty(qs) || Util.isEmpty(as)) {
                ScreenBuilder.showAlert("答案不能为空！");
                return;
            }
        }

        // Packet layout: the count byte, then only the answer strings, then the mode byte; the
        // questions themselves are not sent.
        PacketBuffer req = new PacketBuffer(11149);
        req.writeByte((byte) lockView.questions.size());

        final String hint = "请记住您设置的安全锁问题，往后找回或更改安全锁需要输入问题及答案进行验证\n";

        String confirmText = hint;
        for (int i = 0; i < lockView.questions.size(); i++) {
            String qs = "";
            String as = "";
            SecurityQuestion q = (SecurityQuestion) lockView.questions.elementAt(i);
            if (q != null) {
                qs = q.question;
                as = q.answer;
            }
            confirmText = confirmText + "问题" + (i + 1) + ":" + qs + "\n" + "答案" + ":" + as + "\n";
            req.writeString(as);
        }
        req.writeByte(lockView.setupMode);

        if (false == PacketBuilder.sendBlocking(req)) return;
        PacketBuffer resp = PacketBuilder.getLastPacket();
        if (null == resp) return;
        byte tpb = resp.readByte();
        if (tpb < 0) {
            String errMsg = resp.readString();
            ScreenBuilder.showAlert(errMsg);
            return;
        }
        // On success the reply carries a message string for the player.
        String successMsg = resp.readString();
        curScreen.markActive();

        // In mode 1 a message box is shown; choice 20 stops there, and any other choice fetches
        // the questions again in mode 1.
        if (lockView.setupMode == 1) {
            short choice = ScreenBuilder.showMessageBox(TextTable.getText(15), successMsg, 6);
            if (choice == 20) return;
            fetchQuestions((byte) 1);
        } else {
            ScreenBuilder.showAlert(successMsg);
        }
    }

    // ==================== lock password ====================

    /**
     * Asks for a lock password, sends it and shows it as a reminder.
     */
    public static void recoverPassword() {
        // A null result from the form ends the method without sending anything.
        PromptForm input = PromptForm.createSecurityLockForm(false);
        PacketBuffer resp = PromptForm.awaitData(input);
        if (resp == null) return;

        // The first string in the form data is taken as the password.
        String answer = resp.readString();

        PacketBuffer req = new PacketBuffer(11043);
        req.writeString(answer);

        if (!PacketBuilder.sendBlocking(req)) return;
        PacketBuffer resp2 = PacketBuilder.getLastPacket();
        if (null == resp2) return;

        byte tpb = resp2.readByte();
        if (tpb < 0) {
            String errMsg = resp2.readString();
            ScreenBuilder.showAlert(errMsg);
            return;
        }

        // success
        GameActions.setFlag(true, 2);
        GameActions.setFlag(true, 4);
        // The password is inserted into the reminder text.
        ScreenBuilder.showAlert(GameUtil.fillPlaceholder("请谨记安全锁密码：%U", answer));
    }

    // ==================== lock verification ====================

    /**
     * Asks for the lock password when flags 2 and 4 are set and no prompt is open.
     *
     * returns true if the action can proceed.
     */
    public static boolean verifyLock() {
        // With either flag off, or with a prompt already open, the action goes ahead without
        // asking.
        if (!GameActions.hasFlag(2)) return true;
        if (!GameActions.hasFlag(4)) return true;
        if (PromptForm.current != null) return true;

        // show lock-entry form
        PromptForm lockForm = PromptForm.createLockPromptForm();
        PacketBuffer resp = PromptForm.awaitData(lockForm);
        // A missing form result, a failed send or an error status blocks the action.
        if (resp == null) return false;

        String pwd = resp.readString();

        PacketBuffer req = new PacketBuffer(10009);
        req.writeString(pwd);
        if (!PacketBuilder.sendBlocking(req)) return false;
        PacketBuffer resp2 = PacketBuilder.getLastPacket();
        if (null == resp2) return false;
        // Rewinds the reply so that the status byte is read from its start.
        resp2.rewind();

        byte tpb = resp2.readByte();
        if (tpb < 0) {
            String errMsg = resp2.readString();
            ScreenBuilder.showAlert(errMsg);
            return false;
        }

        // Clearing flag 4 lets later calls pass without a prompt until recoverPassword sets it
        // again.
        GameActions.setFlag(false, 4);
        return true;
    }
}
