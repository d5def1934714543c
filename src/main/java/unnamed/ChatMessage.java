/*
 * Holds chat messages and the static per-channel histories they are filed into, plus a small
 * most-recent-first list of contacts. addMessage is the entry point: it optionally logs the
 * message, pushes it onto the newest-first combined history, sets that channel's bit in a shared
 * mask, refreshes screen 64 if it is open, and files the message into its own list for channels 1,
 * 3, 5 and 7. addChannelTabs reads that mask, so tabs for channels 2, 3, 4, 5 and 7 appear only
 * after one of their messages has arrived. Each instance can render itself as colored markup and
 * cache its line layout. It can also fetch its attached item or member details from the server on
 * first use and then show them in a menu.
 */
package unnamed;

import java.util.Vector;

public final class ChatMessage {

    /**
     * Bit set read by buildDisplayText: bits 2048, 1024, 256 and 4096 pick a badge image, bit 1
     * adds another image, bit 16 switches the name color and bit 2 puts the name into a template.
     */
    public short flags;
    /**
     * Ids sent to the server by showOptions to fetch the attached items; hasImages is true only
     * when this is non-null and non-empty.
     */
    public short[] imageIds;
    /**
     * Ids sent by showMembers to fetch the attached member records.
     */
    public short[] faceIds;
    public int count;
    /**
     * Items decoded from the showOptions response; null until the first successful fetch, then
     * reused so the server is asked only once per message.
     */
    private Vector replies;
    /**
     * Quest5 records from the showMembers response, cached the same way as replies.
     */
    private Vector replyList;
    /**
     * Bit n is set once any message on channel n has been added; the code here never clears it, so
     * a channel tab stays offered once it appears.
     */
    private static int channelMask;
    /**
     * Newest-first history of every added message, capped at 20 entries.
     */
    public static Vector allMessages = new Vector();
    /**
     * This list and the next three hold the newest 10 messages for channels 3, 5, 1 and 7
     * respectively.
     */
    private static Vector countryMessages = new Vector();
    private static Vector privateMessages = new Vector();
    private static Vector worldMessages = new Vector();
    private static Vector allianceMessages = new Vector();
    /**
     * Cap on recentContacts; addRecent trims to one below this before inserting, so the list never
     * grows past it.
     */
    private static int MAX_RECENT = 4;
    public static Vector recentContacts = new Vector();
    private String text;
    public byte channel;
    private String senderName;
    private int id;
    private byte kind;
    private String extra;
    /**
     * Sum of the heights of the segments kept by layoutSegments, despite the name; zero until the
     * first layout.
     */
    private int totalWidth;
    /**
     * Cached result of layoutSegments; clearSegments resets it so the next call splits the text
     * again.
     */
    private ColorText[] segments;

    public final boolean hasImages() {
        if (this.imageIds != null && this.imageIds.length > 0) {
            return true;
        }
        return false;
    }

    public final boolean hasFaces() {
        if (this.faceIds != null && this.faceIds.length > 0) {
            return true;
        }
        return false;
    }

    public final boolean hasCount() {
        if (this.count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Java takes the shift distance modulo 32, so channel must stay below 32 to map to its own
     * bit.
     */
    private static boolean hasChannelFlag(int channel) {
        if ((channelMask & 1 << channel) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Appends tab labels and their channel keys in a fixed order. The combined tab (key 10) and
     * channel 1 always come first and the system channel 6 always comes last, while channels 2, 3,
     * 4, 5 and 7 are added only when addMessage has set their mask bit.
     */
    public static void addChannelTabs(Vector tabs, Vector keys) {
        Util.addOption(tabs, "综合", keys, (int) 10);
        Util.addOption(tabs, "世界", keys, (int) 1);
        if (hasChannelFlag(2)) {
            Util.addOption(tabs, "区域", keys, (int) 2);
        }
        if (hasChannelFlag(3)) {
            Util.addOption(tabs, "国家", keys, (int) 3);
        }
        if (hasChannelFlag(4)) {
            Util.addOption(tabs, "队伍", keys, (int) 4);
        }
        if (hasChannelFlag(5)) {
            Util.addOption(tabs, "私聊", keys, (int) 5);
        }
        if (hasChannelFlag(7)) {
            Util.addOption(tabs, "盟国", keys, (int) 7);
        }
        Util.addOption(tabs, "系统", keys, (int) 6);
    }

    /**
     * Maps a channel to its own capped history; channels without a dedicated list, including 2, 4,
     * 6 and the combined key 10, fall back to the shared allMessages list.
     */
    public static Vector listForChannel(int channel) {
        if (channel == 3) {
            return countryMessages;
        }
        if (channel == 5) {
            return privateMessages;
        }
        if (channel == 1) {
            return worldMessages;
        }
        if (channel == 7) {
            return allianceMessages;
        }
        return allMessages;
    }

    public static void sendText(String message) {
        ChatMessage.sendText((String) message, (boolean) false);
    }

    /**
     * Wraps plain text as a system message on channel 6 with id -1; the empty sender name leaves
     * senderName null. With showTip the text is also shown as a tip and is not passed to
     * ChatLog.recordEvent; without it, it is recorded.
     */
    public static void sendText(String message, boolean showTip) {
        if (showTip) {
            ChatLog.addTip(message);
            ChatMessage systemMessage = new ChatMessage(6, -1, "", message, ((byte) 0));
            ChatMessage.addMessage(systemMessage, false);
            return;
        }
        ChatMessage systemMessage = new ChatMessage(6, -1, "", message, (byte) 0);
        ChatMessage.addMessage(systemMessage, true);
    }

    public static void addMessage(ChatMessage message) {
        ChatMessage.addMessage(message, true);
    }

    /**
     * A null message is ignored. The combined list and the mask are updated before screen 64 is
     * refreshed, so the screen sees the new message. Channel 7 returns early after filing, and
     * channels other than 1, 3, 5 and 7 go only into the combined list.
     */
    public static void addMessage(ChatMessage message, boolean record) {
        if (message == null) {
            return;
        }
        if (record) {
            ChatLog.recordEvent(message);
        }
        ChatMessage.addLimited(ChatMessage.allMessages, (int) 20, message);
        // Marks the channel as seen, so addChannelTabs offers its tab from now on.
        ChatMessage.channelMask = ChatMessage.channelMask | 1 << message.channel;
        ScreenBuilder screen = ScreenBuilder.findById(64);
        if (screen != null) {
            ScreenBuilder.populateFilteredList(screen, message, -1);
        }
        if (message.channel == 3) {
            ChatMessage.addLimited(ChatMessage.countryMessages, (int) 10, message);
        } else {
            if (message.channel == 5) {
                ChatMessage.addLimited(ChatMessage.privateMessages, (int) 10, message);
            } else {
                if (message.channel == 1) {
                    ChatMessage.addLimited(ChatMessage.worldMessages, (int) 10, message);
                } else {
                    if (message.channel == 7) {
                        ChatMessage.addLimited(ChatMessage.allianceMessages, (int) 10, message);
                        return;
                    }

                }
            }
        }
    }

    // inserts at the front, dropping the oldest entries beyond the limit
    private static void addLimited(Vector list, int limit, ChatMessage message) {
        // Removes the entry at position limit - 1 until the list is one below limit, then inserts
        // at the front; for example, with limit 10 and 10 entries the oldest at index 9 is dropped
        // and the new message becomes index 0, leaving 10.
        if (list == null) {
            list = new Vector();
        }

        while (list.size() >= limit) {
            list.removeElementAt(limit - 1);
        }

        list.insertElementAt(message, 0);
    }

    /**
     * Moves a contact to the front of recentContacts, matching by getId. A match is removed and
     * reinserted at index 0 as the stored object, not the passed one. Otherwise the list is
     * trimmed to MAX_RECENT - 1 and the new contact is inserted, so with four stored contacts the
     * one at index 3 is dropped.
     */
    public static void addRecent(Unit2 contact) {
        if (contact == null) {
            return;
        }
        int index = 0;
        if (ChatMessage.recentContacts == null) {
            ChatMessage.recentContacts = new Vector();
        }
        while (index < ChatMessage.recentContacts.size()) {
            Unit2 existing = (Unit2) ChatMessage.recentContacts.elementAt(index);
            if ((existing != null) && (existing.getId() == contact.getId())) {
                ChatMessage.recentContacts.removeElementAt(index);
                ChatMessage.recentContacts.insertElementAt(existing, 0);
                return;
            }
            index++;
        }
        while (ChatMessage.recentContacts.size() >= ChatMessage.MAX_RECENT) {
            ChatMessage.recentContacts.removeElementAt(ChatMessage.MAX_RECENT - 1);
        }
        ChatMessage.recentContacts.insertElementAt(contact, 0);
    }

    /**
     * Returns a new list for a picker and returns null for a null contact. Stored entries with the
     * same id as contact are replaced in place by contact itself. Contact is put first only if it
     * was not already present, followed by every non-null stored contact in order: stored A, B
     * with a new C give C, A, B, while stored A, B with contact B give A, B.
     */
    public static Vector buildRecentList(Unit2 contact) {
        if (contact == null) {
            return null;
        }
        Vector list = new Vector();
        int found = 0;
        for (int index = 0; (ChatMessage.recentContacts != null) && (index < ChatMessage.recentContacts.size()); index++) {
            Unit2 existing = (Unit2) ChatMessage.recentContacts.elementAt(index);
            if ((existing != null) && (existing.getId() == contact.getId())) {
                ChatMessage.recentContacts.removeElementAt(index);
                ChatMessage.recentContacts.insertElementAt(contact, index);
                found = 1;
            }
        }
        if (found == 0) {
            list.addElement(contact);
        }
        for (int index = 0; (ChatMessage.recentContacts != null) && (index < ChatMessage.recentContacts.size()); index++) {
            Unit2 existing = (Unit2) ChatMessage.recentContacts.elementAt(index);
            if (existing != null) {
                list.addElement(existing);
            }
        }
        return list;
    }

    /**
     * Returns the position of the first entry with the same id, or 0 when there is none or either
     * argument is null, so a miss cannot be told apart from a match at index 0.
     */
    public static int indexInList(Unit2 contact, Vector list) {
        if ((contact == null) || (list == null)) {
            return 0;
        }
        int result = 0;
        for (int index = 0; index < list.size(); index++) {
            Unit2 existing = (Unit2) list.elementAt(index);
            if ((existing != null) && (existing.getId() == contact.getId())) {
                return index;
            }
        }
        return result;
    }

    /**
     * Resolves a shown name back to a contact; contact must not be null. Names are formatted as
     * label(name) when a label exists, otherwise as just the name. The given contact wins on an
     * exact match; otherwise the first recent contact whose formatted name ends with displayName
     * is returned, or null if none does.
     */
    public static Unit2 findRecent(Unit2 contact, String displayName) {
        String name = contact.getName();
        if (!Util.isEmpty((String) contact.getLabel())) {
            name = new StringBuffer().append(contact.getLabel()).append("(").append(contact.getName()).append(")").toString();
        }
        if ((contact != null) && (name.equals(displayName))) {
            return contact;
        }

        for (int index = 0; (ChatMessage.recentContacts != null) && (index < ChatMessage.recentContacts.size()); index++) {
            Unit2 existing = (Unit2) ChatMessage.recentContacts.elementAt(index);
            if (existing == null) {
                continue;
            }

            String existingName = existing.getName();
            if (!Util.isEmpty((String) existing.getLabel())) {
                existingName = new StringBuffer().append(existing.getLabel()).append("(").append(existing.getName()).append(")").toString();
            }

            if (existingName.endsWith(displayName)) {
                return existing;
            }

        }

        return null;
    }

    /**
     * Stores the channel as a byte; a sender name that is null or only whitespace leaves
     * senderName null.
     */
    public ChatMessage(int channel, int id, String senderName, String text, byte kind) {
        super();
        this.channel = ((byte) channel);
        this.id = id;
        if ((senderName != null) && (senderName.trim().length() > 0)) {
            this.senderName = senderName;
        }

        this.text = text;
        this.kind = kind;
    }

    public final String getText() {
        return this.text;
    }

    public final int getId() {
        return this.id;
    }

    public final String getSenderName() {
        return this.senderName;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Builds one markup line: a colored channel label, then badge images chosen by flags, then the
     * sender (or extra, when set) followed by ": " in a name color, then the raw text. Channel 11
     * gets an empty label, and unknown channels reuse the channel 1 label with color 0.
     */
    public final String buildDisplayText() {
        String label;
        byte current = this.channel;
        switch (current) {
            case 1:
            {
                label = "【世】";
                break;
            }
            case 2:
            {
                label = "【区】";
                break;
            }
            case 3:
            {
                label = "【国】";
                break;
            }
            case 4:
            {
                label = "【队】";
                break;
            }
            case 5:
            {
                label = "【密】";
                break;
            }
            case 6:
            {
                label = "【系统】";
                break;
            }
            case 7:
            {
                label = "【盟】";
                break;
            }
            case 11:
            {
                label = "";
                break;
            }
            default:
            {
                label = "【世】";
                break;
            }

        }

        int color;
        byte currentChannel = this.channel;
        switch (currentChannel) {
            case 1:
            {
                color = 16750848;
                break;
            }
            case 2:
            {
                color = 16185078;
                break;
            }
            case 3:
            {
                color = 16768550;
                break;
            }
            case 4:
            {
                color = 65280;
                break;
            }
            case 5:
            {
                color = 16751103;
                break;
            }
            case 6:
            {
                color = 16711680;
                break;
            }
            case 7:
            {
                color = 16385680;
                break;
            }
            default:
            {
                color = 0;
                break;
            }

        }

        String result = ColorText.wrapColor(label, color);
        // Bit 2048 takes precedence over 1024, which takes precedence over 256 and 4096, so at
        // most one of these badges is added; only the last case uses kind as the image index.
        if (!Util.hasBit(2048, this.flags)) {
            if (Util.hasBit(1024, this.flags)) {
                result = new StringBuffer().append(result).append(ColorText.imageTagAt(26, 0)).toString();
            } else {
                if (Util.hasBit(256, this.flags) || Util.hasBit(4096, this.flags)) {
                    result = new StringBuffer().append(result).append(ColorText.imageTagAt(25, this.kind)).toString();
                }
            }
        } else {
            result = new StringBuffer().append(result).append(ColorText.imageTagAt(26, 1)).toString();
        }

        // Bit 1 adds a further image independently of the badge above.
        if (Util.hasBit(1, this.flags)) {
            result = new StringBuffer().append(result).append(ColorText.imageTagAt(8, 6)).toString();
        }

        int nameColor = 0;
        if (Util.hasBit(16, this.flags)) {
            nameColor = 1;
        }
        String name = this.senderName;
        if (!Util.isEmpty((String) this.extra)) {
            name = this.extra;
        }

        // Bit 2 highlights the name and substitutes it for %U in the template through
        // GameUtil.fillPlaceholder.
        if (Util.hasBit(2, this.flags)) {
            name = ColorText.wrapColor(name, 16776960);
            name = GameUtil.fillPlaceholder("你对%U说", name);
        }

        if (!Util.isEmpty(name)) {
            result = new StringBuffer().append(result).append(ColorText.wrapColor(new StringBuffer().append(name).append(": ").toString(), ChatMessage.colorFor(nameColor))).toString();
        }

        result = new StringBuffer().append(result).append(this.text).toString();
        return result;
    }

    /**
     * Rebuilt on every call; the result is not cached.
     */
    public final String getDisplayText() {
        return this.buildDisplayText();
    }

    public final int getTotalWidth() {
        return this.totalWidth;
    }

    /**
     * Splits the display text to width once and caches the result; later calls return the cache
     * and ignore any new width and maxHeight until clearSegments is called.
     */
    public final ColorText[] layoutSegments(int width, int maxHeight) {
        if (this.segments == null) {
            this.segments = ColorText.split(this.buildDisplayText(), GameUtil.font, width);
            this.totalWidth = 0;
            if (this.segments != null) {
                int index = 0;
                while (index < this.segments.length) {
                    ColorText segment = this.segments[index];
                    if (segment == null) {
                        index++;
                        continue;
                    }

                    int height = segment.getHeight();
                    // The first segment is always kept. A later one is nulled when adding its
                    // height would pass maxHeight, but the loop goes on, so a shorter later
                    // segment can still be kept. For example, heights 12, 12, 12 with maxHeight 30
                    // keep the first two, null the third and leave totalWidth at 24.
                    if ((index > 0) && (this.totalWidth + height > maxHeight)) {
                        this.segments[index] = null;
                        index++;
                        continue;
                    }

                    this.totalWidth = this.totalWidth + height;
                    index++;
                }
            }
        }

        return this.segments;
    }

    public final void clearSegments() {
        this.segments = null;
    }

    /**
     * Style 1 is used for names when flag bit 16 is set; every other value yields the default name
     * color.
     */
    public static final int colorFor(int style) {
        if (style == 1) {
            return 16670559;
        }
        return 57595;
    }

    /**
     * Shows a menu of the items attached to this message. On first use it sends contact's id with
     * imageIds as a blocking request. If the send fails or no packet is available, it returns with
     * replies still null, so the next call retries. After a fetch the items are cached, and the
     * menu text is the first item's name and description.
     */
    public final void showOptions(Unit2 contact) {
        if (this.replies == null) {
            PacketBuffer request = PacketBuilder.buildIntShortArrayRequest(contact.getId(), this.imageIds);
            if (!PacketBuilder.sendBlocking(request)) {
                return;
            }
            PacketBuffer response = PacketBuilder.getLastPacket();
            if (response == null) {
                return;
            }
            // The response is read from its start: a signed count byte, then that many full item
            // records. A count of zero or below yields an empty list, and the menu then shows only
            // the closing option.
            response.rewind();
            byte size = response.readByte();
            this.replies = new Vector();
            int index = 0;
            while (index < size) {
                this.replies.addElement(GameItem.decodeFull(response));
                index++;
            }

            // Called on the same buffer after the item records have been read.
            PacketBuilder.applyBlockUpdates(response);
        }

        Vector names = new Vector();
        int index = 0;
        while (index < this.replies.size()) {
            GameItem item = (GameItem) this.replies.elementAt(index);
            if (item == null) {
                index++;
                continue;
            }

            names.addElement(item.itemName);
            index++;
        }

        // Text table entry 4 is appended as the last option, after one option per non-null item.
        names.addElement(TextTable.getText(4));
        String[] options = Util.toStringArray(names);
        String description = "";
        if (this.replies.size() > 0) {
            GameItem first = (GameItem) this.replies.elementAt(0);
            description = new StringBuffer().append(first.getDisplayName(true)).append("\n").toString();
            Hero viewer = null;
            description = new StringBuffer().append(description).append(first.describeFull(viewer, -1, false)).toString();
            if (first.isSkillItem()) {
                description = new StringBuffer().append(description).append("\n").toString();
                description = new StringBuffer().append(description).append(ColorText.wrapColor("（点击选项可查看详细）", 16776960)).toString();
            }
        }

        ScreenBuilder menu = ScreenBuilder.createTitledMenu(description, options, this.replies, ActionHandler.getInstance(), ((byte) 13), null);
        // Stores this message's id as the navigator's state for the new menu.
        PageNavigator.create(menu).state = this.id;
    }

    /**
     * Same flow as showOptions, but it sends faceIds with the wider request and builds Quest5
     * records. The menu lists their names and uses the first record's description. No block
     * updates are applied and no navigator state is set, and a failed fetch leaves replyList null
     * so the next call retries.
     */
    public final void showMembers(Unit2 contact) {
        if (this.replyList == null) {
            PacketBuffer request = PacketBuilder.buildIntShortArrayWide(contact.getId(), this.faceIds);
            if (!PacketBuilder.sendBlocking(request)) {
                return;
            }
            PacketBuffer response = PacketBuilder.getLastPacket();
            if (response == null) {
                return;
            }
            response.rewind();
            byte size = response.readByte();
            this.replyList = new Vector();
            int index = 0;
            while (index < size) {
                byte[] data = response.readBytes();
                // Empty byte blocks are consumed but skipped, so the list can hold fewer records
                // than the count byte says.
                if (data.length > 0) {
                    this.replyList.addElement(Quest5.fromBytes(data));
                }

                index++;
            }
        }

        Vector names = new Vector();
        int index = 0;
        while (index < this.replyList.size()) {
            Quest5 info = (Quest5) this.replyList.elementAt(index);
            if (info == null) {
                index++;
                continue;
            }

            names.addElement(info.name);
            index++;
        }

        names.addElement(TextTable.getText(4));
        String[] options = Util.toStringArray(names);
        String description = "";
        if (this.replyList.size() > 0) {
            description = ((Quest5) this.replyList.elementAt(0)).describe(false);
        }

        ScreenBuilder.createTitledMenu(description, options, this.replyList, ActionHandler.getInstance(), ((byte) 14), null);
    }

    /**
     * Opens pet details only for skill items; other items and null do nothing. The item is wrapped
     * in an ItemBox and fetched with request kind 5 using the owner id and the item's kind, and
     * the screen opens only if that fetch returns true.
     */
    public static void openPlayerDialog(GameItem item, int ownerId) {
        if (item == null) {
            return;
        }
        if (item.isSkillItem()) {
            ItemBox pet = new ItemBox(null);
            pet.item = item;
            if (ItemBox.fetchPetWith(pet, 5, new Object[]{new Integer(ownerId), new Short(item.kind)})) {
                ScreenBuilder.openPetInfo(pet, null, ((byte) 2));
            }
        }
    }
}
