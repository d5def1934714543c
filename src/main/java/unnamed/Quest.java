/*
 * Parses a quest record from a packet and shows it as a menu of choices. readFrom reads the fields
 * in a fixed wire order. The option texts and their integer codes go into two parallel arrays.
 * showInfo gives the quest to the dialog's page navigator and, when there are options, builds a
 * titled menu from them with action code 41.
 */
package unnamed;

import java.util.Vector;

public final class Quest {
    public int id;
    public String name = "";
    public String title = "";
    public String content = "";
    /**
     * Any value above 0 makes isCompleted return true.
     */
    private int status;
    public int progress;
    public int[] optionCodes;
    private String[] optionTexts;
    private String extra;
    private boolean hasExtra;

    public static Quest readFrom(PacketBuffer source) {
        Quest quest;
        (quest = new Quest()).id = source.readInt();
        quest.name = source.readString();
        quest.title = source.readString();
        quest.content = source.readString();
        quest.status = source.readShort();
        // Three bytes with no stored meaning are skipped to keep the read position aligned.
        source.readByte();
        source.readByte();
        source.readByte();
        // Signed byte; both arrays are sized to it, so index j pairs a code with its text.
        byte optionCount = source.readByte();
        quest.optionCodes = new int[optionCount];
        quest.optionTexts = new String[optionCount];
        for (int i = 0; i < optionCount; i++) {
            quest.optionCodes[i] = source.readByte();
            quest.optionTexts[i] = source.readString();
        }
        // The extra flag and text appear in the stream only when there is at least one option;
        // reading them otherwise would misalign progress.
        if (optionCount > 0) {
            quest.hasExtra = source.readBoolean();
            if (quest.hasExtra) {
                quest.extra = source.readString();
            }
        }
        quest.progress = source.readInt();
        return quest;
    }

    public final boolean isCompleted() {
        if (this.status > 0) {
            return true;
        }
        return false;
    }

    public final boolean hasProgress() {
        if (this.progress > 0) {
            return true;
        }
        return false;
    }

    public static void showInfo(Quest obj, ScreenBuilder dialog) {
        if (dialog == null || obj == null) {
            return;
        }
        PageNavigator binder;
        if ((binder = dialog.getRenderer()) == null) {
            return;
        }
        binder.setQuest(obj);
        // The navigator gets the quest even when there are no options; the menu is built only for
        // one or more options.
        if (obj.optionCodes.length < 1) {
            return;
        }
        String text = obj.content;
        if (obj.hasExtra) {
            // The extra text is appended on its own line after the content and becomes the menu's
            // title text.
            text = new StringBuffer().append(text).append("\n").append(obj.extra).toString();
        }
        Vector labels = new Vector();
        Vector values = new Vector();
        for (int j = 0; j < obj.optionCodes.length; j++) {
            labels.addElement(obj.optionTexts[j]);
            values.addElement(new Integer(obj.optionCodes[j]));
        }
        // Appends one more label from TextTable entry 4 with the value -1 after the quest's own
        // options.
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createTitledMenu(text, Util.toStringArray(labels), values, ActionHandler.getInstance(), (byte) 41, dialog);
    }
}
