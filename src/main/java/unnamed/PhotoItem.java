/*
 * Holds one photo entry (server id, review status and text, raw image bytes with their decoded
 * Image, and four counters) and the static handlers that fetch, upload, search and act on photos
 * and comments. Photo list, image, upload and comment loads go through sendPhotoRequest, which
 * blocks while polling an HTTP request; the other actions use PacketBuilder.sendBlocking and read
 * getLastPacket. After a successful action the handlers adjust the local counters and send event
 * 115 to the form so it can redraw. Bit 1 of voteState marks an item whose image is already
 * loaded.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PhotoItem {
    /**
     * Label indexes 0 to 5 are the values showMenu attaches; handleMenuAction acts on 1 to 5.
     */
    private static String searchOptions[] = {TextTable.getText(4), "\u641c\u7D22ID",
            "\u67E5\u770B\u63A8\u8350", "\u53EA\u770B\u7F8E\u5973", "\u53EA\u770B\u5E05\u54E5",
            "\u67E5\u770B\u5168\u90E8"};
    public int id;
    /**
     * Bit flags; bit 1 is set by refreshState once image bytes are decoded, and refreshItem tests
     * it.
     */
    private int voteState;
    private byte reviewStatus;
    private String reviewText;
    public static boolean enabled = true;
    public static boolean encodingSupported = true;
    public byte type = 2;
    private byte[] imageData;
    public Image photo;
    /**
     * Counters come from createPhotoView as unsigned shorts and are then adjusted locally after
     * successful actions, without reloading them from the server.
     */
    private int praiseCount;
    private int trampleCount;
    private int shareCount;
    private int commentCount;
    /**
     * Last type passed to initCamera, stored even when the camera check fails.
     */
    public static byte mode;

    public final boolean isApproved() {
        if (this.reviewStatus == 0)
            return true;
        else
            return false;
    }

    /**
     * Only sets bit 1 of voteState; refreshItem treats that bit as meaning the image is already
     * present.
     */
    private void refreshState(boolean flag, int i) {
        this.voteState = Util.setBit(true, 1, this.voteState);
    }

    /**
     * Decodes immediately, so photo is rebuilt from the new bytes on every call.
     */
    public final void setImageData(byte type, byte imageData[], boolean flag) {
        this.type = type;
        this.imageData = imageData;
        decodeImage();
    }

    private void decodeImage() {
        this.photo = GameUtil.createRecoloredImage(this.imageData, null);
    }

    public final int getImageSize() {
        if (this.imageData == null)
            return 0;
        else
            return this.imageData.length;
    }

    /**
     * A null item yields an empty string; otherwise reviewStatus decides between a fixed label and
     * the stored reviewText.
     */
    public static String getReviewText(PhotoItem item) {
        if (item == null)
            return "";
        if (item.isApproved())
            return "\u5BA1\u6838\u4E2D";
        else
            return item.reviewText;
    }

    /**
     * Requires imageData to be set. Size is whole kilobytes plus one digit from the remainder in
     * hundreds of bytes: 2560 bytes gives 2560/1024 = 2 and (2560%1024)/100 = 512/100 = 5, so
     * "2.5K".
     */
    public final String getInfoText() {
        return GameUtil.fillTemplate(
                "\u521B\u5EFA:%U\u5927\u5C0F:%U",
                new String[]{
                        (new StringBuffer())
                                .append(reviewText)
                                .append("    ").toString(),
                        (new StringBuffer())
                                .append(imageData.length / 1024).append(".")
                                .append(imageData.length % 1024 / 100).append("K").toString()});
    }

    /**
     * The URL uses PacketBuilder.statusText as host, the last sync time as P and the character
     * level as S, and adds the encoded packet as D only when encoding returns non-null. Null data
     * gives a request with flag 2 cleared; otherwise the bytes go as extraData with flag 2 set.
     * The caller is blocked until completion or the deadline.
     */
    public static PacketBuffer sendPhotoRequest(PacketBuffer pkt, byte[] data) {
        String url = (new StringBuffer()).append("http://")
                .append(PacketBuilder.statusText).append(":28080").append("/photo?")
                .append("P=").append(GameActions.lastSyncTime)
                .append("&S=").append(GameActions.characterLevel)
                .toString();
        String d = PacketBuilder.encodePackets(pkt, false);
        if (d != null)
            url = (new StringBuffer()).append(url).append("&D=").append(d)
                    .toString();

        ResourceEntry request;
        if (data == null) {
            (request = new ResourceEntry(url)).setFlag(false, 2);
        } else {
            (request = new ResourceEntry(url)).extraData = data;
            request.setFlag(true, 2);
        }

        PacketBuilder.connecting = true;
        PacketBuilder.connectStartTime = System.currentTimeMillis();
        // Deadline is 90000 ms, that is 90 seconds after the start.
        long timeUp = PacketBuilder.connectStartTime + 90000;

        // When the request cannot be queued, a tip is shown, the connection state is reset and
        // null is returned without waiting.
        if (!ConnectTask.enqueueResponse(request)) {
            ChatLog.addTip("\u7F51\u7EDC\u7E41\u5FD9\uFF0C\u8BF7\u7A0D\u5019\u91CD\u8BD5!");
            PacketBuilder.connecting = false;
            PacketBuilder.statusMessage = "\u8BF7\u7A0D\u5019...";
            return null;
        }

        // Poll until the request finishes or the timeout passes
        while (System.currentTimeMillis() < timeUp) {
            // Keeps periodic sends, the heartbeat and screen repaints going while this thread
            // waits; flag 4 on the request ends the wait early.
            PacketBuilder.sendPeriodic();
            PacketBuilder.heartbeat();
            if (request.hasFlag(4)) break;
            MainCanvas.instance.repaintCanvas();
            Util.sleep(50L);
        }

        PacketBuilder.connecting = false;
        PacketBuilder.statusMessage = "\u8BF7\u7A0D\u5019...";

        // Any protocolId other than 200 gives null, whether or not flag 4 was seen.
        if (request.protocolId != 200) return null;
        return request.readPacket();
    }

    /**
     * Sends the type and byte length in the packet and the raw bytes as extraData. A negative
     * first response byte means failure, and the message string after it is shown. Any exception,
     * including one from a malformed reply, returns false.
     */
    public final boolean uploadPhoto() {
        try {
            if (this.imageData == null) return false;
            PacketBuffer req = PacketBuilder.buildPlayerStatus(this.type,
                    this.imageData.length);
            PacketBuffer resp = PhotoItem.sendPhotoRequest(req, this.imageData);
            if (resp == null) return false;
            byte result = resp.readByte();
            if (result < 0) {
                ScreenBuilder.showInfo(resp.readString());
                return false;
            } else {
                ScreenBuilder.showAlert("\u7167\u7247\u4e0a\u4f20\u6210\u529f\uff01");
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fails early unless SecurityQuestion.verifyLock passes and p is non-null; then the result is
     * whether the blocking send for p.id succeeded, and an exception gives false.
     */
    private static boolean canReport(PhotoItem p) {
        if (!SecurityQuestion.verifyLock()) return false;
        if (p == null) return false;
        try {
            PacketBuffer pkt = PacketBuilder.buildSkillUse(p.id);
            if (PacketBuilder.sendBlocking(pkt)) return true;
            else return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null if the blocking request or its reply fails. Otherwise the four leading shorts
     * become the new item's counters, and page.data gets the extended photo list for pm, which may
     * itself be null.
     */
    public static PageNavigator createPhotoView(Unit2 pm) {
        if (pm == null) return null;
        PageNavigator page = new PageNavigator(null);
        page.setUnitHandler(pm);
        PacketBuffer pk = PacketBuilder.buildSkillReset(pm.getId());
        if (!PacketBuilder.sendBlocking(pk)) return null;
        PacketBuffer pkr = PacketBuilder.getLastPacket();
        if (pkr == null) return null;
        PhotoItem item = new PhotoItem();
        // Masking with 0xFFFF reads the short as unsigned, so a raw -1 becomes 65535 rather than a
        // negative count.
        item.praiseCount = pkr.readShort() & 0xFFFF;
        item.trampleCount = pkr.readShort() & 0xFFFF;
        item.shareCount = pkr.readShort() & 0xFFFF;
        item.commentCount = pkr.readShort() & 0xFFFF;
        page.setPhotoItem(item);
        page.data = fetchPhotos(pm, true);
        return page;
    }

    public static Vector loadPhotos() {
        return fetchPhotos(GameActions.player, false);
    }

    /**
     * Response layout: a signed count byte, then for each entry an int id, a review status byte
     * and a review string, then a boolean that, when true, is followed by image bytes for the
     * first entry only. A count of zero or below yields an empty Vector without reading the
     * boolean; any exception yields null.
     */
    private static final Vector fetchPhotos(Unit2 pm, boolean extended) {
        if (pm == null) return null;
        try {
            PacketBuffer pkRequest = PacketBuilder.buildVisibility(pm.getId(),
                    extended);
            PacketBuffer pkResponse = PhotoItem.sendPhotoRequest(pkRequest,
                    null);
            if (pkResponse == null) return null;
            Vector itemList = new Vector();
            // Read as a signed byte, so counts above 127 arrive negative and give an empty list.
            byte count = pkResponse.readByte();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    PhotoItem it;
                    (it = new PhotoItem()).id = pkResponse.readInt();
                    it.reviewStatus = pkResponse.readByte();
                    it.reviewText = pkResponse.readString();
                    itemList.addElement(it);
                }
                boolean hasImage = pkResponse.readBoolean();
                if (hasImage) {
                    PhotoItem it = (PhotoItem) itemList.elementAt(0);
                    it.imageData = pkResponse.readBytes();
                    it.decodeImage();
                    it.refreshState(true, 1);
                }
            }
            return itemList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true at once when bit 1 of voteState shows the image is loaded. Otherwise it asks
     * for item.id's image: a negative status shows the message and returns false, and any other
     * status replaces imageData and decodes it. Exceptions give false.
     */
    public static boolean refreshItem(PhotoItem item) {
        if (item == null) return false;
        try {
            if (Util.hasBit(1, item.voteState)) return true;
            PacketBuffer pkRequest = PacketBuilder.buildLevelUp(item.id);
            PacketBuffer pkResponse = PhotoItem.sendPhotoRequest(pkRequest,
                    null);
            if (pkResponse == null) return false;
            byte status = pkResponse.readByte();
            if (status < 0) {
                ScreenBuilder.showAlert(pkResponse.readString());
                return false;
            } else {
                item.imageData = pkResponse.readBytes();
                item.decodeImage();
                item.refreshState(true, 1);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each record holds an int id, a name string, a state byte and, only for states 1 or 2, a
     * stance byte. The result is a two-element array: the Vector of Unit2 entries and the status
     * as an Integer. A negative status shows the message and returns null.
     */
    public static Object[] searchPhotos(int channelId, String keyword, int page, int pageSize, byte orderBy) {
        PacketBuffer pkRequest = PacketBuilder.buildChannelJoin(channelId, keyword, page, pageSize, orderBy);
        if (!PacketBuilder.sendBlocking(pkRequest)) return null;
        PacketBuffer pkResponse = PacketBuilder.getLastPacket();
        if (pkResponse == null) return null;
        byte status = pkResponse.readByte();
        if (status < 0) {
            ScreenBuilder.showInfo(pkResponse.readString());
            return null;
        }
        // Status 0 shows a notice, but parsing continues and the count is still read.
        if (status == 0)
            ScreenBuilder.showNotice(TextTable.getText(15), "\u6CA1\u6709\u7B26\u5408\u6761\u4EF6\u7684\u6570\u636E");
        short count = pkResponse.readShort();
        Vector players = new Vector();
        for (int i = 0; i < count; i++) {
            Unit2 pm = new Unit2((byte) 3);
            int id = pkResponse.readInt();
            String name = pkResponse.readString();
            pm.setState(pkResponse.readByte());
            // The stance byte is read only for these states; reading it for other states would
            // misalign every later record.
            if (pm.hasState(1) || pm.hasState(2))
                pm.setStance(pkResponse.readByte());
            pm.setId(id);
            pm.setName(name);
            players.addElement(pm);
        }
        return new Object[]{players, new Integer(status)};
    }

    /**
     * Attaches values 0 to 5 to the six labels, sizes the list to the widest label plus 20 and
     * routes the choice to ActionHandler with action 46.
     */
    public static void showMenu(PageNavigator binder, ScreenBuilder window) {
        if (binder == null) return;
        new Vector();
        Vector optionVal = new Vector();
        for (int i = 0; i < 6; i++)
            optionVal.addElement(new Integer(i));

        int w = GameUtil.maxStringWidth(searchOptions);
        ScreenBuilder.createSimpleItem(searchOptions, optionVal, w + 20,
                ActionHandler.getInstance(), (short) 46, window);
    }

    /**
     * Option 1 prompts for search input and takes mode and data from the reply; a cancelled prompt
     * changes nothing. Options 2, 3 and 4 set subMode to 3, 2 and 1, and 5 clears it to -1, each
     * after folding modes 1 and 2 to 0. Every handled option ends with reset; 0 and unknown values
     * change nothing.
     */
    public static void handleMenuAction(PageNavigator binder, ScreenBuilder window, int opt) {
        if (binder == null || window == null) return;
        switch (opt) {
            case 1:
                PacketBuffer dialog;
                if (binder == null || (dialog = PromptForm.awaitData(PromptForm.createSearchAlbumForm())) == null)
                    break;
                binder.mode = dialog.readInt();
                binder.subMode = -1;
                binder.data = dialog.readString();
                binder.reset();
                break;

            case 2:
                binder.mode = normalizeMode(binder.mode);
                binder.subMode = 3;
                binder.reset();
                break;

            case 3:
                binder.mode = normalizeMode(binder.mode);
                binder.subMode = 2;
                binder.reset();
                break;

            case 4:
                binder.mode = normalizeMode(binder.mode);
                binder.subMode = 1;
                binder.reset();
                break;

            case 5:
                binder.mode = normalizeMode(binder.mode);
                binder.subMode = -1;
                binder.reset();
                break;
        }
    }

    /**
     * Folds modes 1 and 2 to 0 and keeps the rest: 2 gives 0, and 3 stays 3.
     */
    private static int normalizeMode(int mode) {
        if (mode == 1 || mode == 2)
            mode = 0;
        return mode;
    }

    /**
     * Keys 8407, 8408 and 8409 select modes 0, 3 and 4 with subMode -1. reset runs only when mode
     * actually changed, so repeating the current key only overwrites subMode.
     */
    public static void handleKey(ScreenBuilder window, int key) {
        if (window == null) return;
        PageNavigator binder = window.getRenderer();
        if (binder == null) return;
        int prevMode = binder.mode;
        switch (key) {
            case 8407:
                binder.mode = 0;
                binder.subMode = -1;
                break;

            case 8408:
                binder.mode = 3;
                binder.subMode = -1;
                break;

            case 8409:
                binder.mode = 4;
                binder.subMode = -1;
                break;
        }
        if (binder.mode != prevMode)
            binder.reset();
    }

    public final int getPraiseCount() {
        return this.praiseCount;
    }

    public final int getTrampleCount() {
        return this.trampleCount;
    }

    public final int getShareCount() {
        return this.shareCount;
    }

    public final int getCommentCount() {
        return this.commentCount;
    }

    public final byte[] getImageData() {
        return this.imageData;
    }

    /**
     * Returns false with an alert when the device lacks camera support or CaptureForm.create
     * returns null, and true otherwise.
     */
    public static boolean initCamera(byte type) {
        mode = type;
        if (!Util.isCameraSupported()) {
            ScreenBuilder.showAlert("\u60A8\u7684\u624B\u673A\u4E0D\u652F\u6301\u62CD\u7167\uFF01");
            return false;
        }
        PromptForm cameraDialog;
        if ((cameraDialog = CaptureForm.create()) == null) {
            ScreenBuilder.showAlert("\u6444\u50CF\u5934\u521D\u59CB\u5316\u5931\u8D25\uFF01");
            return false;
        }
        return true;
    }

    /**
     * After an int total, where a negative value means an error message follows, come a short
     * count and, for each comment, a name, caption, subtitle, deletable flag and int id. The flag
     * is stored as bit 0x100000 (1048576), which showCommentMenu reads. Returns the Vector and the
     * total as an Integer.
     */
    public static Object[] loadComments(Unit2 pm, int startIndex, int pageSize) {
        if (pm == null) return null;
        PacketBuffer pkRequest = PacketBuilder.buildWarp(pm.getId(), startIndex, pageSize);
        PacketBuffer pkResponse = PhotoItem.sendPhotoRequest(pkRequest, null);
        if (pkResponse == null) return null;
        int total = pkResponse.readInt();
        if (total < 0) {
            ScreenBuilder.showInfo(pkResponse.readString());
            return null;
        }
        short count = pkResponse.readShort();
        Vector comments = new Vector();
        for (int i = 0; i < count; i++) {
            String name = pkResponse.readString();
            String caption = pkResponse.readString();
            String subtitle = pkResponse.readString();
            boolean canDelete = pkResponse.readBoolean();
            int id = pkResponse.readInt();
            Unit2 pm2 = new Unit2((byte) 3);
            pm2.setName(name);
            pm2.setCaption(caption);
            pm2.setSubtitle(subtitle);
            pm2.setBits(canDelete, 1048576);
            pm2.setId(id);
            comments.addElement(pm2);
        }
        return new Object[]{comments, new Integer(total)};
    }

    /**
     * Only command 11029 can return false, following canReport; every other command, handled or
     * not, returns true.
     */
    public static boolean handleCommand(ScreenBuilder form, int cmd, PhotoItem item, Unit2 pm) {
        switch (cmd) {
            case 11029:
                boolean result = canReport(item);
                // On success the item is removed from this form's renderer and its parent's, and
                // each form gets event 50.
                if (result && form != null) {
                    PageNavigator binder;
                    ScreenBuilder parent;
                    if ((binder = form.getRenderer()) != null)
                        binder.removeItem(item);
                    form.dispatchEvent(50);
                    if ((parent = form.getParent()) != null) {
                        if (parent.getRenderer() != null)
                            parent.getRenderer().removeItem(item);
                        form.getParent().dispatchEvent(50);
                    }
                }
                return result;

            case 11030:
                ScreenBuilder.openMonsterDetail(pm, item, form);
                break;

            case 11031:
                voteComment(true, pm, item, form);
                break;

            case 11032:
                voteComment(false, pm, item, form);
                break;

            case 11033:
                ScreenBuilder subForm = form;
                PhotoItem subItem = item;
                Unit2 subPm = pm;
                // The request is sent whichever button is chosen; its flag is true only when the
                // box returns 10. On success the player's nameB takes pm's name, shareCount rises
                // by one and the form gets event 115.
                if (pm != null) {
                    short answer = ScreenBuilder.showMessageBox("\u6697\u604B",
                            "\u662F\u5426\u544A\u8BC9\u5BF9\u65B9\uFF1F", "\u662F",
                            "\u5426", 6);
                    PacketBuffer pkRequest = PacketBuilder.buildSkillToggle(
                            pm.getId(), answer == 10);
                    if (PacketBuilder.sendBlocking(pkRequest)) {
                        Hero hero;
                        if ((hero = GameActions.player) != null)
                            hero.nameB = subPm.getName();
                        if (subItem != null)
                            subItem.shareCount++;
                        if (subForm != null)
                            subForm.dispatchEvent(115);
                    }
                }
                break;

            case 11034:
                ScreenBuilder inputForm = form;
                PhotoItem inputItem = item;
                Unit2 inputPm = pm;
                PacketBuffer reply;
                // A cancelled prompt sends nothing; otherwise the typed text is sent with pm's id,
                // and commentCount rises by one on success.
                if (pm != null && (reply = PromptForm
                        .awaitData(
                                PromptForm.createSingleFieldForm(27, "\u8F93\u5165", "\u8BC4\u8BBA\u5185\u5BB9", "", 50, 0))) != null) {
                    String input = reply.readString();
                    PacketBuffer pkRequest = PacketBuilder.buildSkillName(
                            pm.getId(), input);
                    if (PacketBuilder.sendBlocking(pkRequest)) {
                        if (inputItem != null)
                            inputItem.commentCount++;
                        if (inputForm != null)
                            inputForm.dispatchEvent(115);
                    }
                }
                break;

            case 11035:
                ScreenBuilder.openComments(pm, form);
                break;

            case 11300:
                showCommentMenu(pm, item, form);
                break;
        }
        return true;
    }

    /**
     * The deletable bit 0x100000 picks text 0xd1 over 0xd2 for both the second menu entry and the
     * description, which also names pm. The menu carries pm and item as its data and reports
     * choices as action 42.
     */
    public static void showCommentMenu(Unit2 pm, PhotoItem item, ScreenBuilder form) {
        if (pm == null) return;
        String actionText = TextTable.getText(0xd2);
        if (pm.hasBits(0x100000))
            actionText = TextTable.getText(0xd1);
        Vector options = new Vector();
        options.addElement(TextTable.getText(4));
        if (pm.hasBits(0x100000))
            options.addElement(TextTable.getText(0xd1));
        else
            options.addElement(TextTable.getText(0xd2));
        options.addElement(TextTable.getText(52));
        String desc = GameUtil
                .fillTemplate(
                        "\u4F60\u53EF\u4EE5\u9009\u62E9/cff0000\u5220\u9664/p\u6216/cff0000%U/p\u8BE5\u8BC4\u8BBA\uFF1A\n\u73A9\u5BB6\u540D\u5B57\uFF1A%U",
                        new String[]{actionText, pm.getName()});
        String[] actions = Util.toStringArray(options);
        ScreenBuilder.createTitledMenu(desc, actions, new Object[]{pm, item},
                ActionHandler.getInstance(), (byte) 42, form);
    }

    /**
     * Sends command 11068 with pm's id and asks the form to redraw on success; no counter changes.
     */
    public static void tubaCallback(Unit2 pm, ScreenBuilder form) {
        if (form == null || pm == null) return;
        PacketBuffer pkRequest = new PacketBuffer(11068);
        pkRequest.writeInt(pm.getId());
        if (!PacketBuilder.sendBlocking(pkRequest)) return;
        if (form != null)
            form.dispatchEvent(115);
    }

    /**
     * Same as tubaCallback but with command 11069.
     */
    public static void upTubaCallback(Unit2 pm, ScreenBuilder form) {
        if (form == null || pm == null) return;
        PacketBuffer pkRequest = new PacketBuffer(11069);
        pkRequest.writeInt(pm.getId());
        if (!PacketBuilder.sendBlocking(pkRequest)) return;
        if (form != null)
            form.dispatchEvent(115);
    }

    /**
     * Asks for confirmation only when the form has flag 2048, and answer 20 cancels. The request
     * identifies the comment by pm's caption, not its id. On success flag 2048 is cleared and
     * commentCount drops by one.
     */
    public static void deleteComment(Unit2 pm, PhotoItem item, ScreenBuilder form) {
        if (form == null || pm == null) return;
        boolean isComment;
        if ((isComment = form.hasFlag(2048))) {
            short answer = ScreenBuilder
                    .showMessageBox(
                            "\u5220\u9664\u8BC4\u8BBA",
                            "\u60A8\u786E\u5B9A\u8981\u5220\u9664\u8BE5\u8BC4\u8BBA\u5417\uFF1F", 3);
            if (answer == 20)
                return;
        }
        PacketBuffer pkRequest = new PacketBuffer(11052);
        pkRequest.writeString(pm.getCaption());
        if (!PacketBuilder.sendBlocking(pkRequest)) return;
        form.setFlag(false, 2048);
        if (item != null)
            item.commentCount--;
        if (form != null)
            form.dispatchEvent(115);
    }

    /**
     * Sends 1 for isTuba and 2 otherwise, and on a non-null reply raises praiseCount or
     * trampleCount to match; the reply's content is not read.
     */
    private static void voteComment(boolean isTuba, Unit2 pm, PhotoItem item, ScreenBuilder form) {
        if (pm == null) return;
        PacketBuffer pkRequest = PacketBuilder.buildSkillLevel(pm.getId(),
                isTuba ? (byte) 1 : (byte) 2);
        if (!PacketBuilder.sendBlocking(pkRequest)) return;
        PacketBuffer pkResponse = PacketBuilder.getLastPacket();
        if (pkResponse == null) return;
        if (item != null)
            if (isTuba)
                item.praiseCount++;
            else
                item.trampleCount++;
        if (form != null)
            form.dispatchEvent(115);
    }
}
