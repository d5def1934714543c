/*
 * Builds the game's MIDP text-entry screens and turns what the player typed into a packet that the
 * waiting game code reads back. Each static factory creates a form with a numeric type and appends
 * its text fields, choice groups and hint strings. It then shows the form, and the form becomes
 * the static current screen. commandAction only records the pressed command, and dispatchCommand
 * later branches on formType to check the values and write them into the shared static packet. The
 * form then closes through closeAndGo or closeToMain, which switch back to MainCanvas, set state
 * bit 1 and report an event code to the attached host. awaitData spins the canvas until that bit
 * is set and returns the packet, or null if the form was cancelled. The chat form instead sends
 * its message itself and acts as a Renderer, taking emoji, item and task picks back from the
 * ScreenBuilder dialogs it opens.
 */
package unnamed;

import com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * One instance exists per prompt on screen, but the packet, the current form, the last chat
 * channel and the chat draft are static. Building any new form therefore replaces the packet that
 * a form already on screen would have written into.
 */
public class PromptForm extends Form implements Renderer, CommandListener, ItemStateListener {
    /**
     * Command type 4 is Command.OK. Every form opened through show carries this command, and
     * dispatchCommand tells it apart from the other commands by identity, not by label.
     */
    Command confirmCommand = new Command(TextTable.getText(23), 4, 1);
    /**
     * Command type 2 is Command.BACK. Almost every dispatch branch routes it to closeToMain, which
     * drops the packet so the waiting caller sees a cancel.
     */
    Command backCommand;
    /**
     * Used by the chat form in place of confirmCommand, because buildChatForm adds its own
     * commands instead of calling show.
     */
    private Command sendCommand;
    /**
     * The four insert commands use the BACK type with priority 2, so they rank after backCommand's
     * priority 1. Only buildChatForm adds them.
     */
    private Command insertEmojiCommand;
    private Command insertItemCommand;
    private Command insertTaskCommand;
    private Command insertCountryCommand;
    /**
     * Added only by createCaptchaForm. Its branch closes the form and sets state bit 4, so the
     * caller can tell a refresh request from a cancel.
     */
    private Command refreshCommand;
    Command uploadCommand;
    /**
     * The form now set on the display, or null once it closes. display() uses it to mark a
     * replaced form as closed, so any awaitData loop still polling that form ends.
     */
    public static PromptForm current = null;
    /**
     * Picks the dispatchCommand branch and the PacketBuffer type. takeData only hands the packet
     * back when the two still match.
     */
    public int formType;
    /**
     * Bit set used by setFlag and hasFlag. In this class, bit 1 means closed, bit 2 means captcha
     * back and bit 4 means captcha refresh.
     */
    private int stateBits;
    /**
     * Receives the event codes passed to notifyHost. It stays null unless attachHost was called,
     * and then closing notifies nobody.
     */
    private ScreenBuilder host;
    /**
     * Read only by the type 40 branch. If a submitted code is accepted and the payload is a
     * TreeNode, that node's enabled flag is set.
     */
    private Object payload;
    /**
     * Shared reply buffer. Every constructor replaces it, confirm handlers append to it,
     * closeToMain nulls it, and takeData rewinds and returns it.
     */
    private static PacketBuffer packet = null;
    /**
     * Chat channel code, one of 1, 2, 3, 4, 5 or 7 in the code here. buildChatForm sets it, and a
     * sent message updates it. createChannelForm reuses it when passed -1, and it starts at 2.
     */
    private static int lastChannel = 2;
    /**
     * Private-chat partner. It is set only by buildChatForm and is null for channel chats.
     */
    private Unit2 target;
    /**
     * The chat form's 120-character text field. appendChat and the Back handler read it, and it
     * stays null on every other form type.
     */
    private TextField inputField;
    /**
     * Unsent chat text that survives between chat forms. Back saves the field's text here, and a
     * successful send empties it.
     */
    private static String draftText = "";
    /**
     * The last command reported by commandAction, held until dispatchCommand consumes and clears
     * it.
     */
    Command pendingCommand;

    /**
     * Sets the given bit in stateBits through Util.setBit. Only the bit argument affects the
     * result, and bits are never cleared here.
     */
    private void setFlag(boolean flag, int bit) {
        this.stateBits = Util.setBit(true, bit, this.stateBits);
    }

    /**
     * Callers test bit 1 to see whether the form has closed, and bits 2 and 4 to see how a captcha
     * form was left.
     */
    public final boolean hasFlag(int bit) {
        return Util.hasBit(bit, this.stateBits);
    }

    /**
     * Links this form to the screen that should hear its close events. It returns that screen's
     * renderer, or null when no screen is given.
     */
    public final PageNavigator attachHost(ScreenBuilder screen) {
        this.host = screen;
        if (screen != null) {
            return screen.getRenderer();
        }
        return null;
    }

    /**
     * Any object may be stored, but only the type 40 branch reads it, and only when it is a
     * TreeNode.
     */
    public final void setPayload(Object value) {
        this.payload = value;
    }

    /**
     * Returns the shared packet rewound for reading, but only if it exists and was created for the
     * same form type. Example: a type 30 form is awaited, then a type 13 form is built, so the
     * packet now has type 13 and takeData(30) returns null. A cancelled form has nulled the
     * packet, so null also means cancel.
     */
    public static PacketBuffer takeData(int type) {
        if (packet == null) {
            return null;
        }
        if (packet.getType() != type) {
            return null;
        }
        // Rewinding makes the reader start at the first value the confirm handler wrote, in the
        // same order it wrote them.
        packet.rewind();
        return packet;
    }

    /**
     * Used only by buildChatForm. It always builds a type 4 form with an empty title, which
     * buildChatForm then replaces with setTitle.
     */
    private PromptForm(int kind) {
        this(4, "");
    }

    /**
     * Creates the commands every form may use and records the type. It also installs a fresh,
     * empty packet of that type, discarding whatever the previous form had written.
     */
    public PromptForm(int type, String title) {
        super(title);
        new Command("\u83dc\u5355", 4, 1);
        new Command("\u53d6\u6d88", 3, 1);
        this.backCommand = new Command(TextTable.getText(4), 2, 1);
        this.sendCommand = new Command("\u53d1\u9001", 4, 1);
        this.insertEmojiCommand = new Command("\u63d2\u5165\u8868\u60c5", 2, 2);
        this.insertItemCommand = new Command("\u63d2\u5165\u80cc\u5305\u7269\u54c1", 2, 2);
        this.insertTaskCommand = new Command("\u63d2\u5165\u4efb\u52a1", 2, 2);
        this.insertCountryCommand = new Command("\u63d2\u5165\u56fd\u5bb6", 2, 2);
        this.refreshCommand = new Command("\u5237\u65b0", 2, 2);
        this.uploadCommand = new Command("\u4e0a\u4f20", 4, 1);
        this.formType = type;
        // Because packet is static, this line is where one form's reply buffer replaces another's.
        // takeData's type check is what keeps an older waiter from reading it.
        packet = new PacketBuffer(type);
    }

    /**
     * Attaches OK and Back, makes this form its own command listener and puts it on screen. Every
     * factory except buildChatForm ends here.
     */
    public final void show() {
        this.addCommand(this.confirmCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.display();
    }

    // Blocks, driving the game canvas, until the form has been closed.
    public static PacketBuffer awaitData(PromptForm form) {
        if (form == null) {
            return null;
        }
        // Canvas input is reset and its keys cleared before the loop, so the ticks start with no
        // pending key state.
        MainCanvas.resetInput();
        MainCanvas.clearKeys();
        while (true) {
            MainCanvas.instance.tick();
            if (form.hasFlag(1)) {
                break;
            }
            Util.sleep(50L);
        }
        // If another form of a different type replaced this one, the type check in takeData makes
        // this return null.
        return takeData(form.formType);
    }

    /**
     * Type 37 goes to handleCommand with default 0. Its single numeric field (constraint 2 is
     * TextField.NUMERIC) allows two digits and starts at "1".
     */
    public static PromptForm createPointsExchangeForm() {
        PromptForm form;
        form = new PromptForm(37, "\u79ef\u5206\u5151\u6362");
        form.append(new TextField("\u8bf7\u8f93\u5165\u8d2d\u4e70\u7684\u7269\u54c1\u6570\u91cf\uff1a", "1", 2, 2));
        form.show();
        return form;
    }

    /**
     * Type 36. A free-text field sits above an exclusive choice group (type 1 is Choice.EXCLUSIVE)
     * whose second entry starts selected. The dispatch branch turns the selected index i into byte
     * i + 1, so index 0 gives 1, which is checked with isPlainName, and index 1 gives 2.
     */
    public static PromptForm createAddFriendForm() {
        PromptForm form;
        form = new PromptForm(36, "\u6dfb\u52a0\u597d\u53cb");
        form.append(new TextField(null, "", 20, 0));
        ChoiceGroup group;
        group = new ChoiceGroup("\u8f93\u5165\u597d\u53cb\u7684\u540d\u79f0\u6216ID:", 1);
        group.append("ID", null);
        group.setSelectedIndex(group.append("\u540d\u5b57", null), true);
        form.append(group);
        form.show();
        return form;
    }

    /**
     * Type 35. It lists the country's building entries and warning lines as two exclusive choice
     * groups. The type 35 branch writes the two selected indexes as ints.
     */
    public static PromptForm createPunishForm(Kingdom country) {
        final PromptForm form = new PromptForm(35, "\u6267\u884c\u60e9\u7f5a");
        ChoiceGroup group;
        group = new ChoiceGroup("\u9009\u62e9\u964d\u4f4e\u5efa\u7b51\u4e00\u4e2a\u7b49\u7ea7\uff1a", 1);
        // Each building entry is a byte array with the level at [0] and the count at [1]. Null
        // entries are skipped, so choice indexes count only non-null entries and can differ from
        // positions in the Vector.
        for (int i = 0; i < country.buildings.size(); ++i) {
            byte[] entry = (byte[]) country.buildings.elementAt(i);
            if (entry == null) continue;
            byte level = entry[0];
            byte count = entry[1];
            group.append(new StringBuffer().append(GameTables.getBuildingLevelName(level)).append("(").append(count).append(")").toString(), null);
        }
        // Both groups select index 0, and ChoiceGroup.setSelectedIndex throws
        // IndexOutOfBoundsException on an empty group. The country needs at least one non-null
        // building entry and one penalty entry.
        group.setSelectedIndex(0, true);
        form.append(group);
        ChoiceGroup justChoiceGroup;
        justChoiceGroup = new ChoiceGroup("\u9009\u62e9\u8b66\u544a\u5bf9\u65b9\u4e00\u53e5\u8bdd\uff1a", 1);
        // Each penalty entry is an Object array whose element [1] is the text shown in the group.
        for (int i = 0; i < country.penalties.size(); ++i) {
            Object[] pair = (Object[]) country.penalties.elementAt(i);
            justChoiceGroup.append((String) pair[1], null);
        }
        justChoiceGroup.setSelectedIndex(0, true);
        form.append(justChoiceGroup);
        form.show();
        return form;
    }

    /**
     * Type 34 has no case of its own, so the default branch sends the typed name as a string, and
     * only if it is non-empty.
     */
    public static PromptForm createPowerForm() {
        PromptForm form;
        form = new PromptForm(34, "\u521b\u5efa\u52bf\u529b");
        form.append(new TextField("\u521b\u5efa\u52bf\u529b\u7684\u540d\u79f0:", "", 20, 0));
        form.show();
        return form;
    }

    /**
     * Type 32. It has two numeric fields of up to 12 digits, both starting at "0", followed by two
     * hint strings. The type 32 branch writes both values as ints, with unparseable input becoming
     * 0.
     */
    public static PromptForm createWarFundForm() {
        final PromptForm form = new PromptForm(32, "\u56fd\u6218\u8d44\u91d1");
        form.append(new TextField("\u9ec4\u91d1", "0", 12, 2));
        form.append(new TextField("\u94dc\u5e01", "0", 12, 2));
        PromptForm.appendHint(form, "\u6ce8\u610f\uff1a\u8bf7\u8f93\u5165\u56fd\u6218\u8d44\u91d1\uff0c\u5bf9\u65b9\u5fc5\u987b\u652f\u4ed8\u4e0e\u4f60\u5bf9\u7b49\u7684\u56fd\u6218\u8d44\u91d1\u3002\uff08\u5982\u5bf9\u65b9\u62d2\u7edd\u652f\u4ed8\uff0c\u6218\u8d25\u540e\u53e6\u6709\u60e9\u7f5a\uff09");
        PromptForm.appendHint(form, "\u56fd\u6218\u8d44\u91d1\u7531\u7cfb\u7edf\u6682\u65f6\u6263\u9664\uff0c\u5728\u56fd\u6218\u7ed3\u675f\u540e\uff0c\u7531\u6218\u80dc\u56fd\u83b7\u5f97\u5168\u90e8\u56fd\u6218\u8d44\u91d1\u3002");
        form.show();
        return form;
    }

    /**
     * Type 45. The form asks for the account and then a contact field. With kind 1 it adds two
     * fixed hints; with any other kind it adds a fixed hint followed by the caller's hint. The
     * type 45 branch sends both strings unchecked.
     */
    public static PromptForm createResetPasswordForm(byte kind, String hint) {
        final PromptForm form = new PromptForm(45, "\u91cd\u7f6e\u5bc6\u7801");
        form.append(new TextField("\u8bf7\u8f93\u5165\u661f\u4e91\u6e38\u620f\u8d26\u53f7(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", "", 20, 0));
        if (kind == 1) {
            form.append(new TextField("\u8bf7\u8f93\u5165\u7ed1\u5b9a\u624b\u673a\u53f7\u7801\u6216\u90ae\u7bb1\u5730\u5740", "", 100, 0));
            PromptForm.appendHint(form, "\u7cfb\u7edf\u5c06\u9a8c\u8bc1\u8d26\u53f7\u4fe1\u606f\u548c\u7ed1\u5b9a\u624b\u673a\u53f7\u6216\u7ed1\u5b9a\u90ae\u7bb1\u5730\u5740\uff0c\u9a8c\u8bc1\u6210\u529f\u540e\u4f1a\u4ee5\u77ed\u4fe1\u6216\u90ae\u4ef6\u65b9\u5f0f\u5c06\u65b0\u5bc6\u7801\u53d1\u9001\u5230\u624b\u673a\u6216\u90ae\u7bb1\u4e2d");
            PromptForm.appendHint(form, "\u8bf7\u5148\u786e\u8ba4\u8d26\u53f7\u5df2\u7ed1\u5b9a\u624b\u673a\u6216\u90ae\u7bb1");
        } else {
            form.append(new TextField("\u8bf7\u8f93\u5165\u90ae\u7bb1\u5730\u5740", "", 100, 0));
            PromptForm.appendHint(form, "\u7cfb\u7edf\u5c06\u6838\u5bf9\u8d26\u53f7\u548c\u90ae\u7bb1\u5730\u5740\uff0c\u6b63\u786e\u8f93\u5165\u540e\u7cfb\u7edf\u5c06\u901a\u8fc7\u90ae\u4ef6\u65b9\u5f0f\u53d1\u9001\u65b0\u5bc6\u7801\u5230\u90ae\u7bb1\u3002");
            PromptForm.appendHint(form, hint);
        }
        form.show();
        return form;
    }

    /**
     * Type 46 has one contact field whose hints depend on kind, as in createResetPasswordForm. The
     * branch sends the single string as typed.
     */
    public static PromptForm createRecoverAccountForm(byte kind, String hint) {
        final PromptForm form = new PromptForm(46, "\u5bfb\u56de\u8d26\u53f7");
        if (kind == 1) {
            form.append(new TextField("\u8bf7\u8f93\u5165\u7ed1\u5b9a\u624b\u673a\u53f7\u7801\u6216\u90ae\u7bb1\u5730\u5740", "", 100, 0));
            PromptForm.appendHint(form, "\u7cfb\u7edf\u5c06\u4f1a\u628a\u8d26\u53f7\u4ee5\u77ed\u4fe1\u6216\u90ae\u4ef6\u65b9\u5f0f\u53d1\u9001\u5230\u8d26\u53f7\u7684\u7ed1\u5b9a\u624b\u673a\u6216\u7ed1\u5b9a\u90ae\u7bb1\u4e2d");
            PromptForm.appendHint(form, "\u8bf7\u5148\u786e\u8ba4\u8d26\u53f7\u5df2\u7ed1\u5b9a\u624b\u673a\u6216\u90ae\u7bb1");
        } else {
            form.append(new TextField("\u8bf7\u8f93\u5165\u90ae\u7bb1\u5730\u5740", "", 100, 0));
            PromptForm.appendHint(form, "\u7cfb\u7edf\u901a\u8fc7\u90ae\u7bb1\u65b9\u5f0f\u5c06\u8d26\u53f7\u4fe1\u606f\u53d1\u9001\u5230\u60a8\u7684\u7ed1\u5b9a\u90ae\u7bb1\u4e2d\u3002");
            PromptForm.appendHint(form, hint);
        }
        form.show();
        return form;
    }

    /**
     * Type 49 has account, old password and new password fields. The type 49 branch rejects only
     * an empty new password.
     */
    public static PromptForm createChangePasswordForm() {
        final PromptForm form = new PromptForm(49, "\u4fee\u6539\u5bc6\u7801");
        form.append(new TextField("\u8bf7\u8f93\u5165\u661f\u4e91\u6e38\u620f\u8d26\u53f7(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", "", 20, 0));
        form.append(new TextField("\u8bf7\u8f93\u5165\u5bc6\u7801", "", 20, 0));
        form.append(new TextField("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801", "", 20, 0));
        form.show();
        return form;
    }

    /**
     * Type 47 has account and password fields. The kind selects the hints, and the caller's hint
     * is used only when kind is not 1.
     */
    public static PromptForm createUnbindForm(byte kind, String hint) {
        final PromptForm form = new PromptForm(47, "\u53d6\u6d88\u7ed1\u5b9a");
        form.append(new TextField("\u8bf7\u8f93\u5165\u661f\u4e91\u6e38\u620f\u8d26\u53f7(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", "", 20, 0));
        form.append(new TextField("\u8bf7\u8f93\u5165\u5bc6\u7801", "", 20, 0));
        if (kind == 1) {
            PromptForm.appendHint(form, "\u7cfb\u7edf\u5c06\u9a8c\u8bc1\u8d26\u53f7\u548c\u5bc6\u7801\u4fe1\u606f\u3002\u9a8c\u8bc1\u6210\u529f\u540e\u4f1a\u53d1\u9001\u89e3\u7ed1\u4fe1\u606f\u5230\u5df2\u7ed1\u5b9a\u624b\u673a\u6216\u90ae\u7bb1\u4e0a\uff0c\u8bf7\u6839\u636e\u77ed\u4fe1\u6216\u90ae\u4ef6\u63d0\u793a\u5185\u5bb9\u8fdb\u884c\u64cd\u4f5c");
            PromptForm.appendHint(form, "\u8bf7\u5148\u786e\u8ba4\u8d26\u53f7\u5df2\u7ed1\u5b9a\u624b\u673a\u6216\u90ae\u7bb1");
        } else {
            PromptForm.appendHint(form, "\u7cfb\u7edf\u5c06\u6838\u5bf9\u8d26\u53f7\u548c\u5bc6\u7801\u4fe1\u606f\u3002\u9a8c\u8bc1\u6210\u529f\u540e\u4f1a\u53d1\u9001\u89e3\u7ed1\u4fe1\u606f\u5230\u60a8\u7684\u90ae\u7bb1\uff0c\u8bf7\u6839\u636e\u90ae\u4ef6\u63d0\u793a\u5185\u5bb9\u8fdb\u884c\u64cd\u4f5c");
            PromptForm.appendHint(form, hint);
        }
        form.show();
        return form;
    }

    /**
     * Builds type 44 when phone is true and type 58 otherwise. Only type 44 input goes through
     * Util.validatePhone in dispatchCommand; email addresses are sent as typed.
     */
    public static PromptForm createBindForm(String value, boolean phone) {
        String title = "\u7ed1\u5b9a\u624b\u673a\u53f7\u7801";
        String prompt = "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801";
        int type = 44;
        if (!phone) {
            title = "\u7ed1\u5b9a\u90ae\u7bb1";
            prompt = "\u8bf7\u8f93\u5165\u90ae\u7bb1\u5730\u5740";
            type = 58;
        }
        PromptForm form = new PromptForm(type, title);
        form.append(new TextField(prompt, value, 100, 0));
        form.show();
        return form;
    }

    /**
     * Type 42. The field allows 12 characters, so a longer name would not fit the TextField. Names
     * longer than 12 are cut to their first 11 characters: a 15-character name becomes 11
     * characters, and a 12-character name is kept whole.
     */
    public static PromptForm createRenameRoleForm(String name) {
        if (!Util.isEmpty(name) && name.length() > 12) {
            name = name.substring(0, 11);
        }
        final PromptForm form = new PromptForm(42, "\u4fee\u6539\u89d2\u8272\u4fe1\u606f");
        form.append(new TextField("\u8bf7\u8f93\u5165\u89d2\u8272\u540d(2~12\u4e2a\u5b57\u7b26,\u4e2d\u6587\u4e0d\u8d85\u8fc76\u4e2a)", name, 12, 0));
        form.show();
        return form;
    }

    /**
     * Type 43 has account and password fields. The type 43 branch rejects accounts that
     * GameActions.isInvalidAccount flags.
     */
    public static PromptForm createEditAccountForm(String account, String password) {
        PromptForm form = new PromptForm(43, "\u4fee\u6539\u8d26\u53f7\u4fe1\u606f");
        form.append(new TextField("\u8bf7\u8f93\u5165\u661f\u4e91\u6e38\u620f\u8d26\u53f7(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", account, 20, 0));
        // A pending error message is shown between the two fields once and then cleared, so
        // reopening the form does not repeat it.
        if (!Util.isEmpty(GameActions.errorMessage)) {
            form.append(GameActions.errorMessage);
            GameActions.errorMessage = "";
        }
        form.append(new TextField("\u8bf7\u8f93\u5165\u5bc6\u7801(4~12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", password, 20, 0));
        form.show();
        return form;
    }

    /**
     * Type 41 with two 32-character text fields. The title is filled from a template with "-" plus
     * the given title, and the hint appears only when it is non-empty.
     */
    public static PromptForm createTopUpCardForm(String title, String hint) {
        final PromptForm form = new PromptForm(41, GameUtil.fillPlaceholder("\u5145\u503c%U", new StringBuffer().append("-").append(title).toString()));
        form.append(new TextField("\u8f93\u5165\u5361\u53f7:", "", 32, 0));
        form.append(new TextField("\u8f93\u5165\u5361\u5bc6:", "", 32, 0));
        if (!Util.isEmpty(hint)) {
            PromptForm.appendHint(form, hint);
        }
        form.show();
        return form;
    }

    /**
     * Appends a plain string item, which dispatchCommand's value counts leave out. The null check
     * lets callers chain it after factories that can return null.
     */
    public static final void appendHint(PromptForm form, String text) {
        if (form == null) {
            return;
        }
        form.append(text);
    }

    /**
     * Type 31. The count is pre-filled into a two-character numeric field, so it must be at most
     * two digits or the TextField constructor throws. The branch writes the value as an int,
     * defaulting to 1.
     */
    public static PromptForm createAttachCountForm(int count) {
        PromptForm form;
        form = new PromptForm(31, "\u9644\u4ef6\u7269\u54c1\u6570\u91cf");
        form.append(new TextField("\u8f93\u5165\u7269\u54c1\u6570\u91cf:", String.valueOf(new StringBuffer().append(count).append("")), 2, 2));
        form.show();
        return form;
    }

    /**
     * Type 30. The available count fills a two-digit field, which has the same two-digit limit,
     * and a second five-digit field starts at "1". The branch writes both as ints with default 0.
     */
    public static PromptForm createDepositForm(int available) {
        final PromptForm form = new PromptForm(30, "\u653e\u5165\u56fd\u5bb6\u4ed3\u5e93");
        form.append(new TextField("\u8f93\u5165\u7269\u54c1\u6570\u91cf:", String.valueOf(new StringBuffer().append(available).append("")), 2, 2));
        form.append(new TextField("\u8f93\u5165\u5151\u6362\u8d21\u732e\u503c:", "1", 5, 2));
        form.show();
        return form;
    }

    /**
     * Type 57. Its choice group starts on the second entry. The branch writes byte index + 2, so
     * index 0 gives 2 and index 1 gives 3, followed by the typed text.
     */
    public static PromptForm createSearchSellerForm() {
        PromptForm form;
        form = new PromptForm(57, "\u641c\u7d22\u51fa\u552e\u89d2\u8272");
        form.append(new TextField("", "", 20, 0));
        ChoiceGroup group;
        group = new ChoiceGroup("\u8f93\u5165\u89d2\u8272\u540d\u79f0\u6216ID:", 1);
        group.append("\u540d\u5b57", null);
        group.setSelectedIndex(group.append("ID", null), true);
        form.append(group);
        form.show();
        return form;
    }

    /**
     * Type 29. The first entry of the choice group starts selected. The type 29 branch maps index
     * 0 to mode 2 and index 1 to mode 1, and in mode 1 it converts the text through
     * GameTables.parseCoordinate before sending it.
     */
    public static PromptForm createSearchAlbumForm() {
        PromptForm form;
        form = new PromptForm(29, "\u641c\u7d22\u76f8\u518c");
        form.append(new TextField("\u8bf7\u8f93\u5165\u76f8\u518c\u4e3b\u4eba:", "", 20, 0));
        ChoiceGroup group;
        group = new ChoiceGroup(null, 1);
        int append = group.append("\u540d\u5b57", null);
        group.append("ID", null);
        group.setSelectedIndex(append, true);
        form.append(group);
        form.show();
        return form;
    }

    /**
     * Type 22 has no dedicated case, so the default branch sends the new name if it is non-empty.
     */
    public static PromptForm createPetRenameForm(String value) {
        String title = "\u5ba0\u7269\u6539\u540d";
        String prompt = "\u8bf7\u8f93\u5165\u5ba0\u7269\u7684\u65b0\u540d\u5b57";
        int type = 22;
        int length = 12;
        int constraint = 0;
        PromptForm form = new PromptForm(type, title);
        form.append(new TextField(prompt, value, length, constraint));
        form.show();
        return form;
    }

    /**
     * Returns null without building anything when SecurityQuestion.verifyLock() fails, and
     * awaitData then returns null too. Otherwise it builds type 20 with prices in currencies 11
     * and 13 and a three-digit count starting at "1".
     */
    public static PromptForm createSellForm() {
        if (!SecurityQuestion.verifyLock()) {
            return null;
        }
        PromptForm form;
        form = new PromptForm(20, "\u6536\u8d2d\u8868\u5355");
        form.append("\u8bf7\u8f93\u5165\u7269\u54c1\u5355\u4ef7:");
        form.append(new TextField(String.valueOf(new StringBuffer().append(Unit2.getCurrencyName(11)).append(":")), "", 8, 2));
        form.append(new TextField(String.valueOf(new StringBuffer().append(Unit2.getCurrencyName(13)).append(":")), "", 8, 2));
        form.append(new TextField("\u8bf7\u8f93\u5165\u6536\u8d2d\u6570\u91cf:", "1", 3, 2));
        form.show();
        return form;
    }

    /**
     * The form type comes from itemId, the pre-filled text from itemKind and the field's maximum
     * length from availableCount. The numeric constraint limits the field to digits.
     */
    public static PromptForm createTradeForm(int itemKind, int itemId, int availableCount) {
        String title = "\u4ea4\u6613\u6240";
        String prompt = "\u8bf7\u8f93\u5165\u4f9b\u5e94\u7269\u54c1\u7684\u6570\u91cf(\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5339\u914d\u6700\u9ad8\u4ef7\u94b1\u51fa\u552e)";
        int constraint = 2;
        PromptForm form = new PromptForm(itemId, title);
        form.append(new TextField(prompt, String.valueOf(new StringBuffer().append(itemKind).append("")), availableCount, constraint));
        form.show();
        return form;
    }

    /**
     * Like createSellForm, it returns null when the lock check fails. Type 18 has two total-price
     * fields, a count field only when count > 1, and a closing note.
     */
    public static PromptForm createListingForm(int count) {
        if (!SecurityQuestion.verifyLock()) {
            return null;
        }
        PromptForm form;
        form = new PromptForm(18, "\u6302\u552e\u8868\u5355(\u8f93\u5165\u603b\u4ef7)");
        form.append(new TextField(String.valueOf(new StringBuffer().append(Unit2.getCurrencyName(11)).append("(\u8f93\u5165\u603b\u4ef7):")), "", 8, 2));
        form.append(new TextField(String.valueOf(new StringBuffer().append(Unit2.getCurrencyName(13)).append("(\u8f93\u5165\u603b\u4ef7):")), "", 8, 2));
        // The field count is therefore 2 or 3, and the type 18 branch uses a count of 1 when there
        // are only two fields. A count above 99 would not fit the two-character field.
        if (count > 1) {
            form.append(new TextField(GameUtil.fillPlaceholder("\u8bf7\u8f93\u5165\u7269\u54c1\u6570\u91cf(\u6700\u591a%U\u4e2a):", String.valueOf(new StringBuffer().append(count).append(""))), String.valueOf(new StringBuffer().append(count).append("")), 2, 2));
        }
        form.append("\u6ce8\u610f\uff1a\u6302\u552e\u4ef7\u683c\u4e3a\u9053\u5177\u603b\u4ef7\uff0c\u975e\u5355\u4ef7\uff0c\u8bf7\u8c28\u614e\u8f93\u5165\uff01");
        form.show();
        return form;
    }

    /**
     * Type 17 with one 20-character field. Its branch sends the keyword as typed, even when empty,
     * and closes with event 16.
     */
    public static PromptForm createSearchItemForm(String value) {
        String title = "\u4ea4\u6613\u6240";
        String prompt = "\u8bf7\u8f93\u5165\u641c\u7d22\u7269\u54c1\u7684\u5173\u952e\u5b57";
        int type = 17;
        int length = 20;
        int constraint = 0;
        PromptForm form = new PromptForm(type, title);
        form.append(new TextField(prompt, value, length, constraint));
        form.show();
        return form;
    }

    /**
     * Type 16 has no dedicated case, so the default branch sends the stall name when it is
     * non-empty.
     */
    public static PromptForm createStallForm(String value) {
        String title = "\u6446\u644a";
        String prompt = "\u8bf7\u8f93\u5165\u6446\u644a\u540d\u79f0";
        int type = 16;
        int length = 20;
        int constraint = 0;
        PromptForm form = new PromptForm(type, title);
        form.append(new TextField(prompt, value, length, constraint));
        form.show();
        return form;
    }

    /**
     * Type 13. The unit price field is followed by a currency group with currency 11 selected. A
     * count field appears only when count > 1, and a consumption hint appears only when multi is
     * set. The dispatch branch maps the group index 0/1 back to 11/13.
     */
    public static PromptForm createStallSellForm(int price, int count, boolean multi, short enchant) {
        PromptForm form;
        form = new PromptForm(13, "\u6446\u644a\u552e\u51fa\u8868\u5355");
        form.append(new TextField("\u8bf7\u8f93\u5165\u7269\u54c1\u5355\u4ef7:", String.valueOf(new StringBuffer().append(price).append("")), 8, 2));
        ChoiceGroup group;
        int append;
        group = new ChoiceGroup(null, 1);
        append = group.append(Unit2.getCurrencyName(11), null);
        group.setSelectedIndex(append, true);
        group.append(Unit2.getCurrencyName(13), null);
        form.append(group);
        // As with the listing form, this makes the value count 2 or 3, and the branch only reads
        // values[2] when it exists.
        if (count > 1) {
            form.append(new TextField(GameUtil.fillPlaceholder("\u8bf7\u8f93\u5165\u7269\u54c1\u6570\u91cf(\u6700\u591a%U\u4e2a):", String.valueOf(new StringBuffer().append(count).append(""))), String.valueOf(new StringBuffer().append(count).append("")), 2, 2));
        }
        // Hint strings are not counted among the values, so adding this one does not change what
        // the branch receives.
        if (multi) {
            PromptForm.appendHint(form, GameUtil.fillPlaceholder("\u6bcf\u4e2a\u7269\u54c1\u6d88\u8017\u9644\u9b54\u503c\uff1a %U", String.valueOf(new StringBuffer().append(enchant).append(""))));
        }
        form.show();
        return form;
    }

    /**
     * Type 14. The item name and maximum count fill the label, and the count is also the initial
     * text, so it must have at most two digits.
     */
    public static PromptForm createBuyItemForm(String name, int count) {
        final PromptForm form = new PromptForm(14, "\u644a\u4f4d\u7269\u54c1\u4e70\u5165\u8868\u5355");
        form.append(new TextField(GameUtil.fillTemplate("\u8bf7\u8f93\u5165\u8d2d\u4e70\u7269\u54c1[%U]\u7684\u6570\u91cf(\u6700\u591a%U\u4e2a):", new String[]{name, String.valueOf(new StringBuffer().append(count).append(""))}), String.valueOf(new StringBuffer().append(count).append("")), 2, 2));
        form.show();
        return form;
    }

    /**
     * Type 15. The current price fills an eight-digit field. The group starts on index 1 (currency
     * 13) when unitPrice > 0, and on index 0 (currency 11) otherwise.
     */
    public static PromptForm createPriceForm(int unitPrice, int current) {
        PromptForm form;
        form = new PromptForm(15, "\u4fee\u6539\u5355\u4ef7");
        form.append(new TextField("\u8bf7\u8f93\u5165\u7269\u54c1\u5355\u4ef7:", String.valueOf(new StringBuffer().append(current).append("")), 8, 2));
        ChoiceGroup group;
        group = new ChoiceGroup(null, 1);
        group.append(Unit2.getCurrencyName(11), null);
        group.append(Unit2.getCurrencyName(13), null);
        group.setSelectedIndex(unitPrice > 0 ? 1 : 0, true);
        form.append(group);
        form.show();
        return form;
    }

    /**
     * Opens a private chat (channel 5) with the given member, or returns null for a null member.
     */
    public static PromptForm createChatForm(Unit2 member, boolean flag) {
        if (member == null) {
            return null;
        }
        return PromptForm.buildChatForm(5, member, flag);
    }

    /**
     * Picks the channel to open. Type 5 goes to the first recent contact when there is one. Type
     * -1 reuses lastChannel. Types 5 and 6 otherwise become 2: for example, 5 with no recent
     * contacts opens channel 2.
     */
    public static PromptForm createChannelForm(int type, boolean flag) {
        if (type == 5 && ChatMessage.recentContacts.size() > 0) {
            return PromptForm.createChatForm((Unit2) ChatMessage.recentContacts.elementAt(0), flag);
        }
        if (type == -1) {
            type = lastChannel;
        }
        if (type == 6 || type == 5) {
            type = 2;
        }
        return PromptForm.buildChatForm(type, null, flag);
    }

    /**
     * Builds the chat form by hand instead of through show. It sets lastChannel and the target,
     * titles the form by channel or partner, and restores the saved draft. It adds either a
     * channel group or a recent-partner group, then attaches send, insert and back commands.
     */
    private static final PromptForm buildChatForm(int channel, Unit2 target, boolean flag) {
        if (flag) {
            // With flag set, the ScreenBuilder stack is cleared before the form is built.
            ScreenBuilder.clearStack();
        }
        final PromptForm form = new PromptForm(4);
        // lastChannel is written before the target check below, so an early null return still
        // leaves lastChannel at the requested channel.
        lastChannel = channel;
        form.target = target;
        String label = "";
        // The channel label is chosen by code. For channel 5 it is the target's label if
        // non-empty, else the name; other channel codes keep an empty label.
        switch (lastChannel) {
            case 4: {
                label = "\u961f\u4f0d";
                break;
            }
            case 1: {
                label = "\u4e16\u754c";
                break;
            }
            case 3: {
                label = "\u56fd\u5bb6";
                break;
            }
            case 5: {
                if (form.target != null) {
                    label = form.target.getName();
                    if (!Util.isEmpty(form.target.getLabel())) {
                        label = form.target.getLabel();
                    }
                }
                break;
            }
            case 2: {
                label = "\u533a\u57df";
                break;
            }
            case 7: {
                label = "\u76df\u56fd";
            }
        }
        form.setTitle(GameUtil.fillPlaceholder("\u53d1\u8d77\u804a\u5929%U", String.valueOf(new StringBuffer().append("-").append(label))));
        String draft;
        draft = draftText;
        // The draft is kept only when it is shorter than 120 characters, the field's maximum size.
        // A draft of 120 or more is replaced by an empty string.
        if (draft != null && draft.length() >= 120) {
            draft = "";
        }
        form.inputField = new TextField("\u8f93\u5165", draft, 120, 0);
        form.append(form.inputField);
        // The chat form uses sendCommand instead of confirmCommand, so its dispatch branch never
        // checks for the OK command.
        form.addCommand(form.sendCommand);
        ChoiceGroup group;
        int selectedIndex;
        // For channel chats, the group lists five channel labels in a fixed order. The codes 1, 2,
        // 3, 4 and 7 map to indexes 0, 1, 2, 3 and 4, and any other code maps to 0.
        if (channel != 5) {
            String[] channels = new String[]{"\u4e16\u754c", "\u533a\u57df", "\u56fd\u5bb6", "\u961f\u4f0d", "\u76df\u56fd"};
            group = new ChoiceGroup("\u8bf7\u9009\u62e9\u53d1\u9001\u9891\u9053:", 1, channels, null);
            int savedChannel;
            savedChannel = lastChannel;
            switch (savedChannel) {
                case 1: {
                    savedChannel = 0;
                    break;
                }
                case 3: {
                    savedChannel = 2;
                    break;
                }
                case 4: {
                    savedChannel = 3;
                    break;
                }
                case 7: {
                    savedChannel = 4;
                    break;
                }
                case 2: {
                    savedChannel = 1;
                    break;
                }
                default: {
                    savedChannel = 0;
                }
            }
            selectedIndex = savedChannel;
            if (savedChannel >= channels.length) {
                selectedIndex = 0;
            }
        } else {
            // A private chat needs a target. Without one the form is abandoned before display, and
            // the caller gets null.
            if (target == null) {
                return null;
            }
            // Each recent partner is listed as label(name) when it has a label, or by name alone.
            // The partner's position in that list becomes the initial selection.
            Vector members = ChatMessage.buildRecentList(target);
            group = new ChoiceGroup("\u8bf7\u9009\u62e9\u79c1\u804a\u5bf9\u8c61:", 1);
            for (int i1 = 0; i1 < members.size(); ++i1) {
                Unit2 member = (Unit2) members.elementAt(i1);
                String name = member.getName();
                if (!Util.isEmpty(member.getLabel())) {
                    name = String.valueOf(new StringBuffer().append(member.getLabel()).append("(").append(member.getName()).append(")"));
                }
                group.append(name, null);
            }
            selectedIndex = ChatMessage.indexInList(target, members);
        }
        group.setSelectedIndex(selectedIndex, true);
        form.append(group);
        form.addCommand(form.insertEmojiCommand);
        form.addCommand(form.insertItemCommand);
        form.addCommand(form.insertTaskCommand);
        // The country insert command is offered only when a player exists and its getCount() is
        // above 0.
        if (GameActions.player != null && GameActions.player.getCount() > 0) {
            form.addCommand(form.insertCountryCommand);
        }
        form.addCommand(form.backCommand);
        form.setCommandListener(form);
        // display() replaces any current form; there is no show call here, so the OK command is
        // never attached.
        form.display();
        return form;
    }

    /**
     * Builds one TextField per index from four parallel arrays. It returns null before creating
     * anything, so the shared packet is left untouched, when the array lengths differ.
     */
    private static PromptForm buildForm(int type, String title, String[] labels, String[] values, int[] maxLengths, int[] constraints) {
        if (labels.length != values.length || labels.length != maxLengths.length || labels.length != constraints.length) {
            return null;
        }
        PromptForm form = new PromptForm(type, title);
        for (int i1 = 0; i1 < labels.length; ++i1) {
            form.append(new TextField(labels[i1], values[i1], maxLengths[i1], constraints[i1]));
        }
        form.show();
        return form;
    }

    /**
     * Wraps buildForm for a single field, so the lengths always match and the result is never
     * null.
     */
    public static PromptForm createSingleFieldForm(int type, String title, String label, String value, int maxLength, int constraint) {
        return PromptForm.buildForm(type, title, new String[]{label}, new String[]{value}, new int[]{maxLength}, new int[]{constraint});
    }

    /**
     * Type 24 has a three-digit numeric field pre-filled with the rate and a long explanatory
     * hint. With no dedicated case, the default branch sends the value as a string.
     */
    public static PromptForm createTaxRateForm(int rate) {
        PromptForm form;
        form = new PromptForm(24, "\u4fee\u6539\u7a0e\u7387");
        form.append(new TextField("\u56fd\u5bb6\u7a0e\u7387(0-100)", String.valueOf(new StringBuffer().append("").append(rate)), 3, 2));
        PromptForm.appendHint(form, new StringBuffer().append("\u56fd\u5bb6\u6d88\u8d39\u4ef7\u683c\uff1a\u539f\u4ef7+\u539f\u4ef7\u00d7\u56fd\u5bb6\u7a0e\u7387\u00d7\u6298\u6263=\u603b\u4ef7\n").append("\u4f8b\uff1a\u56fd\u5bb6\u7a0e\u738780%\uff0c\u8d35\u65cf\u8d2d\u4e70\u539f\u4ef7100\u7684\u9053\u5177\uff0c\u5219 100\uff08\u539f\u4ef7\uff09+100\uff08\u539f\u4ef7\uff09\u00d780%\uff08\u7a0e\u7387\uff09\u00d750%\uff08\u6298\u6263\uff09=140\uff08\u603b\u4ef7\uff09\u5176\u4e2d40\u4f5c\u4e3a\u7a0e\u6536\u7eb3\u5165\u56fd\u5e93\n").append("\u5404\u9636\u7ea7\u6298\u6263\uff1a\n").append("\u975e\u672c\u56fd\u6c11 100%\n").append("\u666e\u901a\u56fd\u6c11 75%\n").append("\u672c\u56fd\u8d35\u65cf 50%\n").append("\u672c\u56fd\u9886\u4e3b 20%\n").append("\u672c\u56fd\u5b50\u7235 15%\n").append("\u672c\u56fd\u4f2f\u7235 10%\n").append("\u5c06\u519b\u4ee5\u4e0a\u9636\u7ea7\u6d88\u8d39\u53ea\u9700\u652f\u4ed8\u539f\u4ef7").toString());
        form.show();
        return form;
    }

    /**
     * Shared confirm handler for single-number forms (types 19, 26, 37, 51 and 63). It needs
     * exactly one value or it does nothing and leaves the form open. Otherwise it writes the value
     * as an int, using the given default when parsing fails, and closes with event 30.
     */
    private void handleCommand(Command command, int i) {
        if (command == this.confirmCommand) {
            String[] values;
            if ((values = GameUtil.getFormValues(this)).length != 1) {
                return;
            }
            // Util.parseInt falls back to i for input it cannot parse. For example, types 19 and
            // 26 send 1 for blank input and the others send 0.
            int value = Util.parseInt(values[0], i);
            packet.writeInt(value);
            closeAndGo(30);
        } else if (command == this.backCommand) {
            this.closeToMain();
        }
    }

    /**
     * Type 63 is one numeric field of up to 12 digits, with the hint appended after show.
     * appendHint can still add the hint because the form is already built.
     */
    public static PromptForm createCommandBookForm() {
        PromptForm form;
        form = PromptForm.createSingleFieldForm(63, "\u4f7f\u7528\u6307\u4ee4\u4e66", "\u8bf7\u8f93\u5165\u6307\u4ee4\u4e66\u6570\u91cf(\u6570\u5b57)", "", 12, 2);
        PromptForm.appendHint(form, "\u56fd\u5bb6\u901a\u8fc7\u4efb\u52a1\u83b7\u5f97\u7684\u7e41\u8363\u5ea6\uff0c\u4f1a\u6839\u636e\u60a8\u8f93\u5165\u7684\u6307\u4ee4\u4e66\u6570\u91cf\u83b7\u5f97\u63d0\u5347\uff0c\u6700\u591a\u53ef\u63d0\u5347200%\u3002\u589e\u5e45\u6548\u679c\u7ef4\u630124\u5c0f\u65f6\u3002");
        return form;
    }

    /**
     * Type 3 with a 12-character name field. Its branch trims the name and rejects empty or
     * invalid names with an alert, keeping the form open.
     */
    public static PromptForm createCreateRoleForm(String value) {
        String title = "\u521b\u5efa\u89d2\u8272";
        String prompt = "\u8bf7\u8f93\u5165\u89d2\u8272\u540d(2~12\u4e2a\u5b57\u7b26,\u4e2d\u6587\u4e0d\u8d85\u8fc76\u4e2a)";
        int type = 3;
        int length = 12;
        int constraint = 0;
        PromptForm form = new PromptForm(type, title);
        form.append(new TextField(prompt, value, length, constraint));
        form.show();
        return form;
    }

    /**
     * Type 21. A null value becomes an empty string before it fills the field, and the label
     * becomes the title. The branch ignores blank input and rejects invalid names.
     */
    public static PromptForm createRegisterExtraForm(String label, String value) {
        if (value == null) {
            value = "";
        }
        String title = label;
        String prompt = "\u8bf7\u8f93\u5165\u56fd\u5bb6\u540d";
        int type = 21;
        int length = 12;
        int constraint = 0;
        PromptForm form = new PromptForm(type, title);
        form.append(new TextField(prompt, value, length, constraint));
        form.show();
        return form;
    }

    /**
     * Type 40. Here the argument becomes the field label, not the title. Its branch submits the
     * code through GameActions.submitCode.
     */
    public static PromptForm createInputForm(String value) {
        String title = value;
        String prompt = "\u8f93\u5165";
        int type = 40;
        int length = 30;
        int constraint = 0;
        PromptForm form = new PromptForm(type, prompt);
        form.append(new TextField(title, "", length, constraint));
        form.show();
        return form;
    }

    /**
     * Type 1. The branch stores the trimmed account and password in GameActions, not in the
     * packet, and closes with event 31.
     */
    public static PromptForm createLoginForm(String account, String password) {
        PromptForm form;
        form = new PromptForm(1, "\u767b\u5f55");
        form.append(new TextField("\u661f\u4e91\u8d26\u53f7", account, 20, 0));
        form.append(new TextField("\u5bc6\u7801", password, 20, 0));
        PromptForm.appendHint(form, "\u8bf7\u8f93\u5165\u60a8\u7684\u661f\u4e91\u6e38\u620f\u8d26\u53f7\u3001\u5bc6\u7801\u3002");
        form.show();
        return form;
    }

    /**
     * Type 10 has a subject field and a four-entry category group with the first entry selected.
     * The branch sends the selected index as an int and then the subject.
     */
    public static PromptForm createSupportForm() {
        PromptForm form;
        form = new PromptForm(10, "\u8054\u7cfb\u5ba2\u670d");
        form.append(new TextField("\u95ee\u9898\u6807\u7b7e:", "", 100, 0));
        ChoiceGroup group;
        group = new ChoiceGroup(null, 1);
        int append = group.append("\u54a8\u8be2", null);
        group.append("\u7533\u8bc9", null);
        group.append("\u5145\u503c\u95ee\u9898", null);
        group.append("\u5efa\u8bae\u53cd\u9988", null);
        group.setSelectedIndex(append, true);
        form.append(group);
        form.show();
        return form;
    }

    /**
     * Type 9. The group selects index 1 when type is 3 and index 0 otherwise, and the branch maps
     * those back to codes 3 and 2.
     */
    public static PromptForm createRecipientForm(String name, int type) {
        PromptForm form;
        form = new PromptForm(9, "\u6536\u4ef6\u4eba");
        form.append(new TextField("\u8bf7\u8f93\u5165\u6536\u4ef6\u4eba:", name, 20, 0));
        ChoiceGroup group;
        group = new ChoiceGroup(null, 1);
        group.append("\u540d\u5b57", null);
        group.append("ID", null);
        int selection = 0;
        if (type == 3) {
            selection = 1;
        }
        group.setSelectedIndex(selection, true);
        form.append(group);
        form.show();
        return form;
    }

    /**
     * Type 8 with one 100-character field, whose branch sends the text even when empty.
     */
    public static PromptForm createMailForm(String value) {
        String title = "\u90ae\u4ef6\u5185\u5bb9";
        String prompt = "\u8bf7\u8f93\u5165\u5185\u5bb9:";
        int type = 8;
        int length = 100;
        int constraint = 0;
        PromptForm form = new PromptForm(type, title);
        form.append(new TextField(prompt, value, length, constraint));
        form.show();
        return form;
    }

    /**
     * Type 7 is built through buildForm with two numeric 20-digit fields, for currencies 11 and
     * 13. The branch writes both as ints with default 0.
     */
    public static PromptForm createGiftForm(int gold, int copper) {
        return PromptForm.buildForm(7, "\u8d60\u9001\u91d1\u94b1", new String[]{GameUtil.fillPlaceholder("\u8bf7\u8f93\u5165%U", new StringBuffer().append(Unit2.getCurrencyName(11)).append(":").toString()), GameUtil.fillPlaceholder("\u8bf7\u8f93\u5165%U", new StringBuffer().append(Unit2.getCurrencyName(13)).append(":").toString())}, new String[]{new StringBuffer().append(gold).append("").toString(), new StringBuffer().append(copper).append("").toString()}, new int[]{20, 20}, new int[]{2, 2});
    }

    /**
     * Type 6 has the same layout as createGiftForm. The two arrays here hold labels and initial
     * values despite their names.
     */
    public static PromptForm createPayForm(int gold, int copper) {
        String title = "\u4ed8\u8d39\u91d1\u94b1";
        int type = 6;
        String[] values = {GameUtil.fillPlaceholder("\u8bf7\u8f93\u5165%U", new StringBuffer().append(Unit2.getCurrencyName(11)).append(":").toString()), GameUtil.fillPlaceholder("\u8bf7\u8f93\u5165%U", new StringBuffer().append(Unit2.getCurrencyName(13)).append(":").toString())};
        String[] strings = {new StringBuffer().append(gold).append("").toString(), new StringBuffer().append(copper).append("").toString()};
        return PromptForm.buildForm(type, title, values, strings, new int[]{20, 20}, new int[]{2, 2});
    }

    /**
     * Type 2. The account and password are pre-filled from the values saved in GameActions by
     * earlier attempts. Any pending announcement appears between them once and is then cleared.
     */
    public static PromptForm createRegisterForm() {
        PromptForm form;
        form = new PromptForm(2, "\u6ce8\u518c");
        form.append(new TextField("\u8bf7\u8f93\u5165\u661f\u4e91\u6e38\u620f\u8d26\u53f7(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", GameActions.savedUserName, 12, 0));
        if (!Util.isEmpty(GameActions.announcement)) {
            form.append(GameActions.announcement);
            GameActions.announcement = "";
        }
        form.append(new TextField("\u8bf7\u8f93\u5165\u5bc6\u7801(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", GameActions.lastPassword, 12, 0));
        PromptForm.appendHint(form, "\u8bf7\u52a1\u5fc5\u6b63\u786e\u586b\u5199\u4fe1\u606f\uff0c\u4ee5\u4fbf\u60a8\u80fd\u987a\u5229\u6ce8\u518c\u6210\u4e3a\u661f\u4e91\u6e38\u620f\u7684\u7528\u6237\uff01");
        form.show();
        return form;
    }

    /**
     * Type 69 adds a nine-digit numeric invite field to the register layout. The branch stores it
     * in GameActions.inviteCode, with unparseable input becoming 0.
     */
    public static PromptForm createRegisterInviteForm(String label) {
        PromptForm form;
        form = new PromptForm(69, "\u6ce8\u518c");
        form.append(new TextField("\u8bf7\u8f93\u5165\u661f\u4e91\u6e38\u620f\u8d26\u53f7(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", GameActions.savedUserName, 12, 0));
        if (!Util.isEmpty(GameActions.announcement)) {
            form.append(GameActions.announcement);
            GameActions.announcement = "";
        }
        form.append(new TextField("\u8bf7\u8f93\u5165\u5bc6\u7801(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", GameActions.lastPassword, 12, 0));
        form.append(new TextField(label, "", 9, 2));
        PromptForm.appendHint(form, "\u8bf7\u52a1\u5fc5\u6b63\u786e\u586b\u5199\u4fe1\u606f\uff0c\u4ee5\u4fbf\u60a8\u80fd\u987a\u5229\u6ce8\u518c\u6210\u4e3a\u661f\u4e91\u6e38\u620f\u7684\u7528\u6237\uff01");
        PromptForm.appendHint(form, "\u5982\u679c\u4f60\u6536\u5230\u5176\u4ed6\u4eba\u7684\u9080\u8bf7\uff0c\u8f93\u5165\u9080\u8bf7\u7801\u53ef\u83b7\u5f97\u4e00\u5b9a\u7684\u5956\u52b1\u54e6\u3002\n(\u6ce8\u610f\uff1a\u9519\u8bef\u7684\u9080\u8bf7\u7801\u4f1a\u5bfc\u81f4\u6ce8\u518c\u5931\u8d25,\u82e5\u65e0\u9080\u8bf7\u7801\u8bf7\u4e0d\u8981\u8f93\u5165\u6216\u8f93\u51650\u3002)");
        form.show();
        return form;
    }

    /**
     * This form also uses type 2, so the type 2 branch handles both two and four values. The extra
     * fields hold a real name and an ID number that must be 18 characters long.
     */
    public static PromptForm createRegisterExtraForm2(String label, String label2) {
        PromptForm form;
        form = new PromptForm(2, "\u6ce8\u518c");
        form.append(new TextField("\u8bf7\u8f93\u5165\u661f\u4e91\u6e38\u620f\u8d26\u53f7(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", GameActions.savedUserName, 12, 0));
        if (!Util.isEmpty(GameActions.announcement)) {
            form.append(GameActions.announcement);
            GameActions.announcement = "";
        }
        form.append(new TextField("\u8bf7\u8f93\u5165\u5bc6\u7801(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", GameActions.lastPassword, 12, 0));
        form.append(new TextField(label, GameActions.realName, 100, 0));
        form.append(new TextField(label2, GameActions.idCardNumber, 18, 0));
        PromptForm.appendHint(form, "\u8bf7\u52a1\u5fc5\u6b63\u786e\u586b\u5199\u4fe1\u606f\uff0c\u4ee5\u4fbf\u60a8\u80fd\u987a\u5229\u6ce8\u518c\u6210\u4e3a\u661f\u4e91\u6e38\u620f\u7684\u7528\u6237\uff01");
        form.show();
        return form;
    }

    /**
     * Type 70 combines the four-field register layout with the invite field, five values in all,
     * which the type 70 branch reads in that order.
     */
    public static PromptForm createRegisterFullForm(String label, String label2, String label3) {
        PromptForm form;
        form = new PromptForm(70, "\u6ce8\u518c");
        form.append(new TextField("\u8bf7\u8f93\u5165\u661f\u4e91\u6e38\u620f\u8d26\u53f7(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", GameActions.savedUserName, 12, 0));
        if (!Util.isEmpty(GameActions.announcement)) {
            form.append(GameActions.announcement);
            GameActions.announcement = "";
        }
        form.append(new TextField("\u8bf7\u8f93\u5165\u5bc6\u7801(4\uff5e12\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57)", GameActions.lastPassword, 12, 0));
        form.append(new TextField(label, GameActions.realName, 100, 0));
        form.append(new TextField(label2, GameActions.idCardNumber, 18, 0));
        form.append(new TextField(label3, "", 9, 2));
        PromptForm.appendHint(form, "\u8bf7\u52a1\u5fc5\u6b63\u786e\u586b\u5199\u4fe1\u606f\uff0c\u4ee5\u4fbf\u60a8\u80fd\u987a\u5229\u6ce8\u518c\u6210\u4e3a\u661f\u4e91\u6e38\u620f\u7684\u7528\u6237\uff01");
        PromptForm.appendHint(form, "\u5982\u679c\u4f60\u6536\u5230\u5176\u4ed6\u4eba\u7684\u9080\u8bf7\uff0c\u8f93\u5165\u9080\u8bf7\u7801\u53ef\u83b7\u5f97\u4e00\u5b9a\u7684\u5956\u52b1\u54e6\u3002\n(\u6ce8\u610f\uff1a\u9519\u8bef\u7684\u9080\u8bf7\u7801\u4f1a\u5bfc\u81f4\u6ce8\u518c\u5931\u8d25,\u82e5\u65e0\u9080\u8bf7\u7801\u8bf7\u4e0d\u8981\u8f93\u5165\u6216\u8f93\u51650\u3002)");
        form.show();
        return form;
    }

    /**
     * Type 25. The labels state caps of 100 and 100000, but the branch sends both fields as raw
     * strings without checking those caps.
     */
    public static PromptForm createTaxEditForm(int gold, int copper) {
        return PromptForm.buildForm(25, "\u4fee\u6539\u5165\u5883\u7a0e", new String[]{GameUtil.fillTemplate("%U(\u6700\u591a%U):", new String[]{Unit2.getCurrencyName(11), "100"}), GameUtil.fillTemplate("%U(\u6700\u591a%U):", new String[]{Unit2.getCurrencyName(13), "100000"})}, new String[]{new StringBuffer().append(gold).append("").toString(), new StringBuffer().append(copper).append("").toString()}, new int[]{10, 10}, new int[]{2, 2});
    }

    /**
     * Type 52 has no dedicated case, so the default branch sends the lock code as a string when it
     * is non-empty.
     */
    public static PromptForm createSecurityLockForm(boolean flag) {
        PromptForm form = new PromptForm(52, "\u8bbe\u7f6e\u5b89\u5168\u9501");
        String intro = "\u8bbe\u7f6e\u5b89\u5168\u7801\u5fc5\u987b\u5148\u7ed1\u5b9a\u624b\u673a\u6216\u8005\u90ae\u7bb1\n";
        form.append(new TextField("\u8bf7\u8bbe\u7f6e\u5b89\u5168\u9501\u5bc6\u7801(4~6\u4f4d\u6570\u5b57)", "", 6, 2));
        PromptForm.appendHint(form, new StringBuffer().append(intro).append("\u5b89\u5168\u9501\u5bf9\u8d26\u53f7\u4e0b\u7684\u6240\u6709\u89d2\u8272\u6709\u6548\u3002\n").append("\u8d26\u53f7\u6bcf\u6b21\u767b\u5f55\u540e\u5747\u9700\u8f93\u5165\u5b89\u5168\u7801\u624d\u53ef\u5bf9\u89d2\u8272\u6267\u884c\u4e0e\u8d22\u4ea7\u76f8\u5173\u7684\u91cd\u8981\u64cd\u4f5c\u3002\n").append("\u4f8b\u5982\uff1a\u8f93\u5165\u5b89\u5168\u7801\u4e4b\u524d\uff0c\u65e0\u6cd5\u4e22\u5f03\u88c5\u5907\u6216\u4f7f\u7528\u9ec4\u91d1\u8fdb\u884c\u4ea4\u6613\u4e70\u5356\u3002\n").toString());
        form.show();
        return form;
    }

    /**
     * Type 53 sends the old and new lock codes as strings once at least two values are present.
     */
    public static PromptForm createChangeLockForm() {
        PromptForm form;
        form = new PromptForm(53, "\u4fee\u6539\u5b89\u5168\u9501");
        form.append(new TextField("\u8bf7\u8f93\u5165\u65e7\u7684\u5b89\u5168\u9501\u5bc6\u7801", "", 6, 2));
        form.append(new TextField("\u8bf7\u8bbe\u7f6e\u65b0\u7684\u5b89\u5168\u9501\u5bc6\u7801(4~6\u4f4d\u6570\u5b57)", "", 6, 2));
        PromptForm.appendHint(form, "\u5b89\u5168\u9501\u5bf9\u8d26\u53f7\u4e0b\u7684\u6240\u6709\u89d2\u8272\u6709\u6548\u3002\n\u8d26\u53f7\u6bcf\u6b21\u767b\u5f55\u540e\u5747\u9700\u8f93\u5165\u5b89\u5168\u7801\u624d\u53ef\u5bf9\u89d2\u8272\u6267\u884c\u4e0e\u8d22\u4ea7\u76f8\u5173\u7684\u91cd\u8981\u64cd\u4f5c\u3002\n\u4f8b\u5982\uff1a\u8f93\u5165\u5b89\u5168\u7801\u4e4b\u524d\uff0c\u65e0\u6cd5\u4e22\u5f03\u88c5\u5907\u6216\u4f7f\u7528\u9ec4\u91d1\u8fdb\u884c\u4ea4\u6613\u4e70\u5356\u3002\n");
        form.show();
        return form;
    }

    /**
     * Type 54, with no dedicated case, sends the lock code through the default branch.
     */
    public static PromptForm createRemoveLockForm() {
        PromptForm form;
        form = new PromptForm(54, "\u89e3\u9664\u5b89\u5168\u9501");
        form.append(new TextField("\u8bf7\u8f93\u5165\u5b89\u5168\u9501\u5bc6\u7801", "", 6, 2));
        PromptForm.appendHint(form, "\u89e3\u9664\u5b89\u5168\u9501\u540e\uff0c\u6240\u6709\u89d2\u8272\u8fdb\u884c\u4efb\u4f55\u64cd\u4f5c\u5747\u4e0d\u4f1a\u53d7\u5230\u5b89\u5168\u7801\u9650\u5236\u3002");
        form.show();
        return form;
    }

    /**
     * Type 56 also goes through the default branch with its single six-digit field.
     */
    public static PromptForm createLockPromptForm() {
        PromptForm form;
        form = new PromptForm(56, "\u5b89\u5168\u9501");
        form.append(new TextField("\u8bf7\u8f93\u5165\u5b89\u5168\u9501\u5bc6\u7801", "", 6, 2));
        PromptForm.appendHint(form, "\u8d26\u53f7\u5df2\u8bbe\u7f6e\u5b89\u5168\u9501\uff0c\u5fc5\u987b\u8f93\u5165\u5b89\u5168\u7801\u624d\u80fd\u7ee7\u7eed\u64cd\u4f5c\u3002\n\u6ce8\uff1a\u8d26\u53f7\u89e3\u9664\u624b\u673a\u6216\u8005\u90ae\u7bb1\u7ed1\u5b9a\u540e\uff0c\u5b89\u5168\u9501\u4f1a\u81ea\u52a8\u89e3\u9664\u3002");
        form.show();
        return form;
    }

    /**
     * Type 64. The image is built from the given bytes and shown above a 30-character answer
     * field. The extra refresh command lets the caller request a new image: closing through
     * refresh sets bit 4, while Back sets bit 2.
     */
    public static PromptForm createCaptchaForm(byte[] data) {
        PromptForm form = new PromptForm(64, "\u9a8c\u8bc1\u7801\u9a8c\u8bc1");
        Image image = GameUtil.createRecoloredImage(data, null);
        form.append(new ImageItem("", image, 0, "(\u7a7a)"));
        form.append(new TextField("\u8bf7\u8f93\u5165\u4e0a\u56fe\u6240\u793a\u9a8c\u8bc1\u7801:", "", 30, 0));
        form.addCommand(form.refreshCommand);
        form.show();
        return form;
    }

    /**
     * Type 67 is a 14-character field followed by a hint. The branch sends the text even when
     * empty.
     */
    public static PromptForm createFriendNoteForm() {
        PromptForm form = PromptForm.createSingleFieldForm(67, "\u597d\u53cb\u5907\u6ce8", "\u8bf7\u8f93\u5165\u5bf9\u8be5\u73a9\u5bb6\u7684\u5907\u6ce8\uff0c\u4e0d\u8d85\u8fc714\u4e2a\u5b57\u7b26\u62167\u4e2a\u4e2d\u6587\u5b57", "", 14, 0);
        PromptForm.appendHint(form, "\u6e05\u7a7a\u5907\u6ce8\u5185\u5bb9\u65f6\uff0c\u8868\u793a\u4e0d\u5bf9\u8be5\u73a9\u5bb6\u6dfb\u52a0\u5907\u6ce8\u3002");
        return form;
    }

    /**
     * Type 68 pre-fills the real name and ID number from GameActions. The branch requires both to
     * be non-empty but does not check the ID length.
     */
    public static PromptForm createIdentityBindForm() {
        PromptForm form;
        form = new PromptForm(68, "\u7ed1\u5b9a\u8eab\u4efd\u8bc1");
        form.append(new TextField("\u8bf7\u8f93\u5165\u540d\u5b57(\u771f\u5b9e\u59d3\u540d)", GameActions.realName, 100, 0));
        form.append(new TextField("\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7(18\u4f4d)", GameActions.idCardNumber, 18, 0));
        PromptForm.appendHint(form, "\u5f3a\u70c8\u5efa\u8bae\u4e3a\u60a8\u7684\u6e38\u620f\u8d26\u53f7\u7ed1\u5b9a\u8eab\u4efd\u8bc1\u3002\u5f53\u60a8\u7684\u6e38\u620f\u8d26\u53f7\u4e22\u5931\u3001\u88ab\u76d7\u65f6\uff0c\u8eab\u4efd\u8bc1\u53f7\u53ef\u4f5c\u4e3a\u5bfb\u56de\u8d26\u53f7\u7684\u53c2\u8003\u51ed\u8bc1\u3002\u8bf7\u52a1\u5fc5\u8f93\u5165\u81ea\u8eab\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\u7801\uff0c\u8eab\u4efd\u8bc1\u4e00\u65e6\u4e0e\u8d26\u53f7\u7ed1\u5b9a\uff0c\u4e0d\u53ef\u89e3\u7ed1\u3002");
        form.show();
        return form;
    }

    /**
     * Consumes the command stored by commandAction and clears it, so each press is handled once,
     * and only the latest press before this call is seen. Each branch checks the value count
     * first. Some branches return or break and leave the form open, while others cancel through
     * closeToMain. Valid input is written to the packet in a fixed order before closeAndGo reports
     * an event code.
     */
    public void dispatchCommand() {
        String[] values;
        Command command = this.pendingCommand;
        this.pendingCommand = null;
        // The label lets the type 9 branch leave the whole switch from inside its nested switch.
        // The form stays open after the alert.
        l1: switch (this.formType) {
            case 32: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    // A wrong value count cancels this form through closeToMain, while types 30
                    // and 6 simply return and stay open.
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    String gold = values[0];
                    String copper = values[1];
                    packet.writeInt(Util.parseInt(gold, 0));
                    packet.writeInt(Util.parseInt(copper, 0));
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 37: {
                // Points exchange uses the shared single-number handler with default 0.
                this.handleCommand(command, 0);
                break;
            }
            // Deposit writes the item count, then the contribution value, both with default 0.
            case 30: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        return;
                    }
                    packet.writeInt(Util.parseInt(values[0], 0));
                    packet.writeInt(Util.parseInt(values[1], 0));
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 6: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        return;
                    }
                    int gold = Util.parseInt(values[0], 0);
                    int copper = Util.parseInt(values[1], 0);
                    packet.writeInt(gold);
                    packet.writeInt(copper);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 3: {
                final PromptForm form = this;
                // The value check comes before the command check, so Back also does nothing unless
                // exactly one non-null value is present.
                if ((values = GameUtil.getFormValues(this)).length != 1) return;
                String raw = values[0];
                if (raw == null) return;
                String name = raw.trim();
                if (command == form.confirmCommand) {
                    if (name.equals("") || !GameUtil.isValidName(name)) {
                        GameUtil.showAlert("\u4e0d\u80fd\u8f93\u5165\u975e\u6cd5\u5b57\u7b26", form);
                        break;
                    }
                    packet.writeString(name);
                    form.closeAndGo(30);
                    break;
                }
                // The name is written before closeToMain, which then nulls the shared packet, so
                // awaitData still reports a cancel.
                if (command != form.backCommand) return;
                packet.writeString(name);
                form.closeToMain();
                return;
            }
            case 26: 
            case 19: {
                this.handleCommand(command, 1);
                break;
            }
            // Writes gold price and copper price with default 0, then the count with default 1. It
            // closes with event 19, not 30.
            case 20: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 3) {
                        return;
                    }
                    String goldPrice = values[0];
                    String copperPrice = values[1];
                    String count = values[2];
                    packet.writeInt(Util.parseInt(goldPrice, 0));
                    packet.writeInt(Util.parseInt(copperPrice, 0));
                    packet.writeInt(Util.parseInt(count, 1));
                    form.closeAndGo(19);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 13: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    // The count field is optional, so two or three values are accepted.
                    if (values.length < 2) {
                        return;
                    }
                    String currencyIndex = values[1];
                    if (currencyIndex == null) return;
                    if (currencyIndex.equals("")) {
                        return;
                    }
                    // values[1] is parsed as the selected group index. Index 0 becomes currency 11
                    // and index 1 becomes 13; any other index is passed on unchanged.
                    int currency = Integer.parseInt(currencyIndex);
                    switch (currency) {
                        case 0: {
                            currency = 11;
                            break;
                        }
                        case 1: {
                            currency = 13;
                        }
                    }
                    int price = Util.parseInt(values[0], 0);
                    // A price of zero or less, or an unparseable one, returns silently and leaves
                    // the form open. So does a present count that parses to zero or less.
                    if (price <= 0) return;
                    int count = 1;
                    if (values.length == 3 && (count = Util.parseInt(values[2], 0)) <= 0) return;
                    // The write order is currency, price, count, and the count is 1 when the form
                    // had no count field.
                    packet.writeInt(currency);
                    packet.writeInt(price);
                    packet.writeInt(count);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 51: {
                this.handleCommand(command, 0);
                break;
            }
            case 15: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        return;
                    }
                    String index = values[1];
                    if (index == null) return;
                    if (index.equals("")) {
                        return;
                    }
                    int currency = Integer.parseInt(index);
                    switch (currency) {
                        case 0: {
                            currency = 11;
                            break;
                        }
                        case 1: {
                            currency = 13;
                        }
                    }
                    String valueStr = values[0];
                    // A blank price returns without writing. A non-blank but unparseable price is
                    // sent as 1.
                    if (valueStr == null || valueStr.trim().equals("")) return;
                    int price = Util.parseInt(valueStr, 1);
                    packet.writeInt(currency);
                    packet.writeInt(price);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 21: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        form.closeToMain();
                        break;
                    }
                    String regionName = values[0];
                    // Blank input breaks without an alert, and the form stays open.
                    if (regionName == null || regionName.trim().equals("")) {
                        break;
                    }
                    if (!GameUtil.isValidName(regionName)) {
                        GameUtil.showAlert("\u4e0d\u80fd\u8f93\u5165\u975e\u6cd5\u5b57\u7b26", form);
                        break;
                    }
                    packet.writeString(regionName);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 40: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    String respCode;
                    values = GameUtil.getFormValues(form);
                    if (values.length < 1) break;
                    respCode = values[0];
                    if (respCode == null || respCode.equals("")) break;
                    // The form closes with event -1 before the code is submitted. Only when
                    // submitCode returns true is the TreeNode payload enabled and event 35
                    // reported as well.
                    form.closeAndGo(-1);
                    if (GameActions.submitCode(respCode)) {
                        if (form.payload != null && form.payload instanceof TreeNode) {
                            TreeNode target = (TreeNode) form.payload;
                            target.enabled = true;
                        }
                        form.notifyHost(35);
                    }
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 25: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        return;
                    }
                    String gold = values[0];
                    String copper = values[1];
                    // Unlike the other money forms, both values are written as raw strings.
                    packet.writeString(gold);
                    packet.writeString(copper);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 41: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    packet.writeString(values[0]);
                    packet.writeString(values[1]);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                // Back on this form also runs Navigator's pending check after closing.
                Navigator.checkPendingMo9();
                break;
            }
            case 29: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        return;
                    }
                    String owner = values[0];
                    String searchType = values[1];
                    if (owner == null || owner.equals("") || searchType == null || searchType.equals("")) break;
                    // Index 0 selects mode 2 and sends the text as typed. Index 1 selects mode 1
                    // and replaces the text with GameTables.parseCoordinate's result for the
                    // player's id.
                    int mode = Util.parseInt(searchType, 0);
                    switch (mode) {
                        case 0: {
                            mode = 2;
                            break;
                        }
                        case 1: {
                            mode = 1;
                            owner = new StringBuffer().append("").append(GameTables.parseCoordinate(owner, GameActions.getPlayerId())).toString();
                        }
                    }
                    packet.writeInt(mode);
                    packet.writeString(owner);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 42: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        form.closeToMain();
                        break;
                    }
                    String roleName = values[0];
                    // A name flagged by GameActions.isGuestName triggers an alert and keeps the
                    // form open.
                    if (GameActions.isGuestName(roleName)) {
                        GameUtil.showAlert("\u89d2\u8272\u540d\u8f93\u5165\u4e0d\u7b26\u5408\u89c4\u5219", form);
                        break;
                    }
                    packet.writeString(roleName);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 43: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    String account = values[0];
                    String password = values[1];
                    if (GameActions.isInvalidAccount(account)) {
                        GameUtil.showAlert("\u6e38\u5ba2\u8d26\u53f7\u8f93\u5165\u4e0d\u7b26\u5408\u89c4\u5219", form);
                        break;
                    }
                    packet.writeString(account);
                    packet.writeString(password);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 57: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    // Index 0 gives 2 and index 1 gives 3. The byte is written before the text.
                    byte b = (byte) (Util.parseInt(values[1], 0) + 2);
                    packet.writeByte(b);
                    packet.writeString(values[0]);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 46: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        form.closeToMain();
                        break;
                    }
                    String account = values[0];
                    packet.writeString(account);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 47: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    String account = values[0];
                    String password = values[1];
                    packet.writeString(account);
                    packet.writeString(password);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 48: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    packet.writeString(values[0]);
                    packet.writeString(values[1]);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 45: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    String account = values[0];
                    String contact = values[1];
                    packet.writeString(account);
                    packet.writeString(contact);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 49: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 3) {
                        form.closeToMain();
                        break;
                    }
                    String account = values[0];
                    String oldPassword = values[1];
                    String newPassword = values[2];
                    if (Util.isEmpty(newPassword)) {
                        GameUtil.showAlert("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    packet.writeString(account);
                    packet.writeString(oldPassword);
                    packet.writeString(newPassword);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            // Writes the selected building index and warning index as ints, in that order.
            case 35: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    packet.writeInt(Util.parseInt(values[0], 0));
                    packet.writeInt(Util.parseInt(values[1], 0));
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 36: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    String friend = values[0];
                    // Index 0 gives 1 and index 1 gives 2. For 1 the text must pass
                    // GameTables.isPlainName, or an alert shows and nothing is sent.
                    byte b = (byte) (Util.parseInt(values[1], 0) + 1);
                    if (b == 1 && !GameTables.isPlainName(friend)) {
                        GameUtil.showAlert("\u6ca1\u6709\u6b64ID", form);
                        break;
                    }
                    packet.writeByte(b);
                    packet.writeString(friend);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 31: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        form.closeToMain();
                        break;
                    }
                    // Unparseable input is sent as a count of 1.
                    packet.writeInt(Util.parseInt(values[0], 1));
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 72: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        form.closeToMain();
                        break;
                    }
                    String answer = values[0];
                    if (Util.isEmpty(answer)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    packet.writeString(answer);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 18: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    // Two values means no count field, so count stays 1. The branch closes with
                    // event 17.
                    if (values.length < 2) {
                        return;
                    }
                    int goldPrice = Util.parseInt(values[0], 0);
                    int copperPrice = Util.parseInt(values[1], 0);
                    int count = 1;
                    if (values.length == 3) {
                        count = Util.parseInt(values[2], 1);
                    }
                    packet.writeInt(goldPrice);
                    packet.writeInt(copperPrice);
                    packet.writeInt(count);
                    form.closeAndGo(17);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            // Shared by the identity bind (68) and identity verify (71) forms. Both fields must be
            // non-empty before the two strings are written.
            case 68:
            case 71: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        return;
                    }
                    String first = values[0];
                    String second = values[1];
                    if (Util.isEmpty(first)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    if (Util.isEmpty(second)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    packet.writeString(first);
                    packet.writeString(second);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 44: 
            case 58: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        form.closeToMain();
                        break;
                    }
                    String contact = values[0];
                    StringBuffer errorMsg = new StringBuffer();
                    // Only type 44 is validated. Util.validatePhone fills errorMsg, and that text
                    // is shown as the alert.
                    if (form.formType == 44 && !Util.validatePhone(contact, errorMsg)) {
                        GameUtil.showAlert(errorMsg.toString(), form);
                        break;
                    }
                    packet.writeString(contact);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 14: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        return;
                    }
                    String count = values[0];
                    // An empty count breaks silently. Otherwise unparseable input is sent as 1.
                    if (count == null || count.equals("")) {
                        break;
                    }
                    packet.writeInt(Util.parseInt(count, 1));
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 53: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length < 2) {
                        return;
                    }
                    String oldPswd = values[0];
                    String newPswd = values[1];
                    packet.writeString(oldPswd);
                    packet.writeString(newPswd);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 9: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    String account = values[0];
                    int recipientType = Util.parseInt(values[1], 0);
                    switch (recipientType) {
                        case 0: {
                            recipientType = 2;
                            break;
                        }
                        case 1: {
                            // Index 1 requires the text to pass isPlainName and becomes code 3.
                            // Index 0 becomes code 2, and any other index is sent unchanged.
                            if (!GameTables.isPlainName(account)) {
                                GameUtil.showAlert("\u6ca1\u6709\u6b64ID", form);
                                break l1;
                            }
                            recipientType = 3;
                            break;
                        }
                    }
                    // This branch writes the string first and the type code second, the reverse of
                    // types 36 and 57.
                    packet.writeString(account);
                    packet.writeInt(recipientType);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 10: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        return;
                    }
                    String typeIndex = values[1];
                    if (typeIndex == null || typeIndex.equals("")) break;
                    // The category index is sent as an int, and an empty subject alerts instead of
                    // sending.
                    int supportType = Util.parseInt(typeIndex, 0);
                    String subject = values[0];
                    if (subject == null || subject.equals("")) {
                        GameUtil.showAlert("\u95ee\u9898\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01", form);
                        break;
                    }
                    packet.writeInt(supportType);
                    packet.writeString(subject);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 8: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        return;
                    }
                    packet.writeString(values[0]);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 7: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        return;
                    }
                    int gold = Util.parseInt(values[0], 0);
                    int copper = Util.parseInt(values[1], 0);
                    packet.writeInt(gold);
                    packet.writeInt(copper);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 1: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 2) {
                        form.closeToMain();
                        break;
                    }
                    // Each trimmed value is stored in GameActions before its empty check, so a
                    // rejected attempt still pre-fills the next form. Nothing goes into the
                    // packet, and event 31 tells the host to log in.
                    String username = values[0].trim();
                    GameActions.savedUserName = username;
                    if (Util.isEmpty(username)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    String password = values[1].trim();
                    GameActions.lastPassword = password;
                    if (Util.isEmpty(password)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    form.closeAndGo(31);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 2: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length < 2) {
                        form.closeToMain();
                        break;
                    }
                    // Handles both the two-field and four-field register forms. The values are
                    // stored in GameActions, the ID number must be exactly 18 characters, and a
                    // successful confirm reports event 32.
                    GameActions.savedUserName = values[0].trim();
                    if (Util.isEmpty(GameActions.savedUserName)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    GameActions.lastPassword = values[1].trim();
                    if (Util.isEmpty(GameActions.lastPassword)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    if (values.length > 2) {
                        GameActions.realName = values[2].trim();
                        if (Util.isEmpty(GameActions.realName)) {
                            GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                            break;
                        }
                    }
                    if (values.length > 3) {
                        GameActions.idCardNumber = values[3].trim();
                        if (Util.isEmpty(GameActions.idCardNumber)) {
                            GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                            break;
                        }
                        if (!Util.isEmpty(GameActions.idCardNumber) && GameActions.idCardNumber.length() != 18) {
                            GameUtil.showAlert("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7(18\u4f4d)", form);
                            break;
                        }
                    }
                    form.closeAndGo(32);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 69: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length < 2) {
                        form.closeToMain();
                        break;
                    }
                    GameActions.savedUserName = values[0].trim();
                    if (Util.isEmpty(GameActions.savedUserName)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    GameActions.lastPassword = values[1].trim();
                    if (Util.isEmpty(GameActions.lastPassword)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    if (values.length > 2) {
                        // Unparseable invite codes become 0, and the cap comparison leaves every
                        // parsed int unchanged.
                        int code = Util.parseInt(values[2].trim(), 0);
                        if (code >= Integer.MAX_VALUE) {
                            code = Integer.MAX_VALUE;
                        }
                        GameActions.inviteCode = code;
                    }
                    form.closeAndGo(32);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 70: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length < 2) {
                        form.closeToMain();
                        break;
                    }
                    GameActions.savedUserName = values[0].trim();
                    if (Util.isEmpty(GameActions.savedUserName)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    GameActions.lastPassword = values[1].trim();
                    if (Util.isEmpty(GameActions.lastPassword)) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    // The assignment inside the condition stores the real name before testing
                    // whether it is empty.
                    if (values.length > 2 && Util.isEmpty(GameActions.realName = values[2].trim())) {
                        GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                        break;
                    }
                    if (values.length > 3) {
                        GameActions.idCardNumber = values[3].trim();
                        if (Util.isEmpty(GameActions.idCardNumber)) {
                            GameUtil.showAlert("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", form);
                            break;
                        }
                        if (!Util.isEmpty(GameActions.idCardNumber) && GameActions.idCardNumber.length() != 18) {
                            GameUtil.showAlert("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7(18\u4f4d)", form);
                            break;
                        }
                    }
                    if (values.length > 4) {
                        int code = Util.parseInt(values[4].trim(), 0);
                        if (code >= Integer.MAX_VALUE) {
                            code = Integer.MAX_VALUE;
                        }
                        GameActions.inviteCode = code;
                    }
                    form.closeAndGo(32);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 64: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    // Only an exact single value is sent. Otherwise the branch breaks with the
                    // form still open.
                    if (values.length == 1) {
                        packet.writeString(values[0]);
                        form.closeAndGo(30);
                    }
                    break;
                }
                if (command == form.refreshCommand) {
                    // closeToMain nulls the packet, so awaitData returns null here as well.
                    // Callers tell refresh and back apart with hasFlag(4) and hasFlag(2).
                    form.closeToMain();
                    form.setFlag(true, 4);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                form.setFlag(true, 2);
                break;
            }
            case 4: {
                final PromptForm form = this;
                try {
                    if (command == form.sendCommand) {
                        String text;
                        values = GameUtil.getFormValues(form);
                        // The chat form yields two values, the text and the group's selection.
                        // Blank or whitespace-only text returns without sending.
                        if (values.length != 2 || (text = values[0]) == null || text.trim().equals("")) return;
                        // Item 1 is the channel or partner group, because item 0 is the input
                        // field appended first.
                        ChoiceGroup extra = (ChoiceGroup) form.get(1);
                        String selected = extra.getString(extra.getSelectedIndex());
                        Unit2 targetMember = null;
                        int targetId = -1;
                        // For a private chat, the selected entry text is matched back to a recent
                        // partner. If none matches, targetId stays -1 and targetMember stays null.
                        if (lastChannel == 5 && form.target != null) {
                            targetMember = ChatMessage.findRecent(form.target, selected);
                            if (targetMember != null) {
                                targetId = targetMember.getId();
                            }
                        } else {
                            // The selected label is matched back to its channel code. The five
                            // labels map to codes 1, 2, 3, 4 and 7, and anything unmatched falls
                            // back to 2.
                            int channel;
                            if (selected.equals("\u4e16\u754c")) {
                                channel = 1;
                            } else if (!selected.equals("\u533a\u57df")) {
                                if (selected.equals("\u56fd\u5bb6")) {
                                    channel = 3;
                                } else if (selected.equals("\u961f\u4f0d")) {
                                    channel = 4;
                                } else if (selected.equals("\u76df\u56fd")) {
                                    channel = 7;
                                } else {
                                    channel = 2;
                                }
                            } else {
                                channel = 2;
                            }
                            lastChannel = channel;
                        }
                        Unit2 mainPlayer = GameActions.player;
                        if (mainPlayer == null) {
                            return;
                        }
                        // Before sending, the mask bit tied to the channel is removed from the
                        // player: 8, 16, 32, 64, 65536, or 128 for private chat. Private chat also
                        // records the partner as a recent contact.
                        switch (lastChannel) {
                            case 1: {
                                mainPlayer.removeMask(8);
                                break;
                            }
                            case 3: {
                                mainPlayer.removeMask(32);
                                break;
                            }
                            case 4: {
                                mainPlayer.removeMask(64);
                                break;
                            }
                            case 7: {
                                mainPlayer.removeMask(65536);
                                break;
                            }
                            case 2: {
                                mainPlayer.removeMask(16);
                                break;
                            }
                            case 5: {
                                mainPlayer.removeMask(128);
                                ChatMessage.addRecent(targetMember);
                                break;
                            }
                        }
                        // The message is built for lastChannel with targetId, which is -1 except
                        // for a matched private partner. It is sent directly, so the chat form
                        // writes nothing into the shared packet.
                        PacketBuffer chatPacket = PacketBuilder.buildChatMessage(lastChannel, text, targetId);
                        PacketBuilder.sendPacket(chatPacket);
                        draftText = "";
                        form.closeAndGo(30);
                    } else if (command == form.insertCountryCommand) {
                        // The tag is appended only if the field stays under 120 characters; see
                        // appendChat.
                        form.appendChat("<c>");
                    } else if (command == form.insertItemCommand) {
                        // The insert commands close the chat form and open a picker dialog with
                        // this form as handler. The picker's callbacks append a tag and redisplay
                        // the form.
                        ScreenBuilder dialog = ScreenBuilder.openMailAttachments((byte) 2, (ScreenBuilder) null, (Object) null);
                        if (dialog != null) {
                            dialog.setHandler(form);
                        }
                        form.closeAndGo(30);
                    } else if (command == form.insertTaskCommand) {
                        ScreenBuilder dialog = ScreenBuilder.openTabbedScreen((byte) 1, 12);
                        if (dialog != null) {
                            dialog.setHandler(form);
                        }
                        form.closeAndGo(30);
                    } else if (command == form.insertEmojiCommand) {
                        ScreenBuilder dialog = ScreenBuilder.createStartScreen();
                        if (dialog != null) {
                            dialog.setHandler(form);
                        }
                        form.closeAndGo(30);
                    } else if (command == form.backCommand) {
                        if (form.inputField != null) {
                            // Saving the text here lets the next chat form reopen with the unsent
                            // draft.
                            draftText = form.inputField.getString();
                        }
                        form.closeToMain();
                    }
                }
                catch (Exception exception) {
                }
                break;
            }
            case 17: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        return;
                    }
                    String keyword = values[0];
                    packet.writeString(keyword);
                    form.closeAndGo(16);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 67: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length != 1) {
                        return;
                    }
                    String notes = values[0];
                    packet.writeString(notes);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
                break;
            }
            case 63: {
                this.handleCommand(command, 0);
                break;
            }
            // Fallback for single-field text forms without a dedicated case. A non-empty first
            // value is sent as a string; an empty one keeps the form open.
            default: {
                final PromptForm form = this;
                if (command == form.confirmCommand) {
                    values = GameUtil.getFormValues(form);
                    if (values.length < 1) {
                        break;
                    }
                    String value = values[0];
                    if (value == null || value.equals("")) break;
                    packet.writeString(value);
                    form.closeAndGo(30);
                    break;
                }
                if (command != form.backCommand) break;
                form.closeToMain();
            }
        }
    }

    /**
     * The cancel path switches back to the game canvas, marks the form closed and clears current.
     * It nulls the shared packet so takeData returns null, then reports event 29 to the host.
     */
    protected final void closeToMain() {
        GameMIDlet.display.setCurrent(MainCanvas.instance);
        this.setFlag(true, 1);
        current = null;
        packet = null;
        this.notifyHost(29);
    }

    /**
     * The confirm path does the same as closeToMain but keeps the packet, so awaitData returns
     * what the branch wrote. It reports the given event code instead of 29.
     */
    private void closeAndGo(int i) {
        GameMIDlet.display.setCurrent(MainCanvas.instance);
        this.setFlag(true, 1);
        current = null;
        this.notifyHost(i);
    }

    protected final void closeToHome() {
        this.closeAndGo(30);
    }

    /**
     * Does nothing when no host was attached.
     */
    private void notifyHost(int i) {
        if (this.host != null) {
            this.host.dispatchEvent(i);
        }
    }

    /**
     * Only records the command. The work happens in dispatchCommand, and a second command before
     * that call overwrites the first.
     */
    public void commandAction(Command command, Displayable displayable) {
        this.pendingCommand = command;
    }

    public void itemStateChanged(Item item) {
    }

    /**
     * Appends text only if the result stays under 120 characters. Example: with the
     * three-character "<c>", a 116-character field becomes 119, but a 117-character field is left
     * unchanged. It ignores empty text and forms without an input field.
     */
    private final void appendChat(String text) {
        if (Util.isEmpty(text)) {
            return;
        }
        if (this.inputField == null) {
            return;
        }
        String current = this.inputField.getString();
        if (current.length() < 120 - text.length()) {
            this.inputField.setString(String.valueOf(new StringBuffer().append(current).append(text)));
        }
    }

    /**
     * If another form is current, it is marked closed first, so its awaitData loop ends. Then this
     * form becomes current and is shown.
     */
    public final void display() {
        if (current != null && current != this) {
            current.setFlag(true, 1);
        }
        current = this;
        GameMIDlet.display.setCurrent(this);
    }

    /**
     * Appends the quest's media tag to the chat text and returns to the chat form. A null quest
     * leaves the form off screen.
     */
    public final void onQuestSelected(Quest5 message) {
        if (message == null) {
            return;
        }
        this.appendChat(ColorText.mediaTag(message.getQuestId()));
        this.display();
    }

    /**
     * A null item shows an alert and leaves the form hidden. Otherwise the item kind's bitmap tag
     * is appended and the form is redisplayed.
     */
    public final void onItemSelected(GameItem item) {
        if (item == null) {
            ScreenBuilder.showAlert("\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u7269\u54c1\u64cd\u4f5c!");
            return;
        }
        this.appendChat(ColorText.bitmapTag(item.kind));
        this.display();
    }

    /**
     * Handles callbacks from the dialogs the chat form opened, by dialog slot. For slot 106, index
     * 1 returns without inserting. Index 0 inserts the font tag of the selected row in list 10601,
     * or does nothing if that child is missing. Slots 37 and 96 pass on to ActionHandler.
     */
    public final void renderAt(ScreenBuilder dialog, int index) {
        switch (dialog.getSlot()) {
            case 106: {
                ScrollList list;
                if (index == 1) {
                    dialog.markActive();
                    this.display();
                    return;
                }
                if (index != 0 || (list = (ScrollList) dialog.getChildById(10601)) == null) break;
                dialog.markActive();
                index = list.selectedIndex;
                this.appendChat(ColorText.fontTag(index));
                this.display();
                break;
            }
            case 37: {
                ActionHandler.handleMenuAction(dialog, index, this);
                break;
            }
            case 96: {
                ActionHandler.handleItemAction(dialog, index, this);
            }
        }
    }

    /**
     * Only marks the dialog active.
     */
    public final void render(ScreenBuilder dialog) {
        dialog.markActive();
    }

    /**
     * Type 71. verification.verified only picks the title. Both fields are pre-filled from the
     * verification object, and the shared 68/71 branch requires both to be non-empty.
     */
    public static final PromptForm createIdentityVerifyForm(IdentityVerification verification) {
        PromptForm form;
        if (verification.verified) {
            form = new PromptForm(71, "\u4fee\u6539\u8eab\u4efd\u9a8c\u8bc1");
        } else {
            form = new PromptForm(71, "\u8eab\u4efd\u9a8c\u8bc1");
        }
        form.append(new TextField("\u8bf7\u8f93\u5165\u8bc1\u4ef6ID", verification.certNumber, 100, 0));
        form.append(new TextField("\u8bf7\u8f93\u5165\u8bc1\u4ef6\u6709\u6548\u671f", verification.expiryDate, 100, 0));
        PromptForm.appendHint(form, "\u6ce8\uff1a\u8bc1\u4ef6\u6709\u6548\u671f\u683c\u5f0f\u5982yyyy-mm-dd");
        form.show();
        return form;
    }

    /**
     * Type 72 with a ten-character answer field pre-filled with value. Its branch alerts on an
     * empty answer instead of sending it.
     */
    public static PromptForm createQuestionAnswerForm(String label, String value) {
        PromptForm form;
        form = new PromptForm(72, "\u95ee\u9898\u56de\u7b54");
        form.append(new TextField(label, value, 10, 0));
        PromptForm.appendHint(form, "\u5b89\u5168\u9501\u4e00\u65e6\u8bbe\u7f6e\u4e0d\u80fd\u53d6\u6d88\uff0c\u53ea\u80fd\u901a\u8fc7\u5b89\u5168\u95ee\u9898\u91cd\u7f6e\uff1b\u5982\u679c\u5fd8\u8bb0\u5b89\u5168\u95ee\u9898\u7b54\u6848\uff0c\u8bf7\u8054\u7cfb\u81f4\u7535\u5ba2\u670d\u7533\u8bf7\u91cd\u7f6e\u3002");
        form.show();
        return form;
    }
}
