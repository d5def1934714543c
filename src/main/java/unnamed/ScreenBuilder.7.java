package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ScreenBuilder {
    private static int[][] indexTable;
    private static String[] indexLabels;
    private static int[][] subOptionIds;
    private static String[] subOptionLabels;
    private static int[][] activeIds;
    private static Vector pending;
    private int flags = 0;
    private Container container;
    private Hashtable attributes;
    private ScreenBuilder parent;
    private ScreenBuilder child;
    private Vector items = new Vector();
    private Widget focused;
    private ResourceSet context;
    private Object data;
    private Container panel;
    private int value;
    private static short sequence;

    private static void refreshPlayerRows(ScreenBuilder screen, Vector rows, boolean shouldReset) {
        if (screen == null) {
            return;
        }
        try {
            int i;
            PageState pageNav = (PageState) screen.data;
            if (pageNav == null) {
                return;
            }
            Actor self = Session.currentPlayer;
            if (self == null) {
                return;
            }
            ListBox list = screen.getListChild(7302);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.select(0);
            }
            String modeToggle = Strings.getText(40);
            ListBox rankMode = screen.getListChild(240);
            if (rankMode != null) {
                if (rankMode.selected == null) {
                    rankMode.select(0);
                }
                modeToggle = ((Label) rankMode.selected).getText();
            }
            if (shouldReset) {
                i = list.getChildCount() - 1;
                while (i >= 0) {
                    list.removeChild(list.getChild(i), false);
                    --i;
                }
                Vector players = new Vector();
                if (modeToggle.equals(Strings.getText(40))) {
                    players = Session.playersByMode(pageNav.mode);
                    RowTemplate rowTemplate = (RowTemplate) screen.getChildById(7306);
                    i = 0;
                    while (i < pageNav.getPageSize()) {
                        list.addChild(rowTemplate.copy());
                        ++i;
                    }
                } else if (modeToggle.equals(Strings.getText(105))) {
                    players = Session.playersByMode(7);
                    RowTemplate memberTemplate = (RowTemplate) screen.getChildById(7307);
                    i = 0;
                    while (i < 4) {
                        list.addChild(memberTemplate.copy());
                        ++i;
                    }
                }
                screen.layout();
                pageNav.setAllItems(players);
                pageNav.reload();
                return;
            }
            Label statusDot = (Label) screen.getChildById(7301);
            if (statusDot != null) {
                if (modeToggle.equals(Strings.getText(40))) {
                    statusDot.setEnabled(true);
                    statusDot.setText(GameText.getNearbyActionName(pageNav.mode));
                } else if (modeToggle.equals(Strings.getText(105))) {
                    if (self.isActive()) {
                        statusDot.setEnabled(true);
                        statusDot.setText(Strings.getText(self.isOwnSlot() ? 19 : 17));
                    } else {
                        statusDot.setEnabled(false);
                    }
                }
            }
            i = 0;
            while (i < list.getChildCount()) {
                Actor row = null;
                if (!StringUtil.isNullAt(i, rows)) {
                    row = (Actor) rows.elementAt(i);
                }
                Container rowView = (Container) list.getChild(i);
                rowView.setItem(row);
                if (modeToggle.equals(Strings.getText(40))) {
                    Label nameLabel = (Label) rowView.findChildByTag(7303);
                    if (nameLabel != null) {
                        String nameText = "";
                        nameLabel.setFlag2(8192, false);
                        nameLabel.setFlag2(16384, false);
                        nameLabel.setFlag2(32768, false);
                        if (row != null) {
                            if (row.hasState(262144)) {
                                nameLabel.setExtraIcon((byte) 1, 32768);
                            } else if (row.hasState(65536)) {
                                nameLabel.setExtraIcon((byte) 0, 32768);
                            } else {
                                nameLabel.setStatusIcon(row.getStance(), 16384);
                            }
                            if (row.hasState(32768)) {
                                nameLabel.setBadgeIcon((byte) 6, 8192);
                            }
                            if (row.isCategoryOne()) {
                                nameText = row.detail;
                            } else {
                                String playerName = row.getName();
                                if (!StringUtil.isEmpty(row.getLabel())) {
                                    playerName = row.getLabel();
                                }
                                nameText = new StringBuffer().append(playerName).append("(").append(Formatter.fillTemplate(Strings.getText(177), new StringBuffer().append(row.getPower()).append("").toString())).append(GameText.getJobName(row.getRange())).append(")").toString();
                            }
                        }
                        nameLabel.setText(nameText);
                    }
                    Label activityLabel = (Label) rowView.findChildByTag(7305);
                    String activity;
                    if (row != null) {
                        StringBuffer names = new StringBuffer();
                        if (row.isActive()) {
                            if (row.isOwnSlot()) {
                                names.append("(\u961f\u957f)");
                            } else if (row.isTeamMember()) {
                                names.append("(\u961f\u5458)");
                            }
                        }
                        switch (row.getKind()) {
                            case 51: 
                            case 50: {
                                names.append("\u6218\u6597");
                                break;
                            }
                            case 52: {
                                names.append(Strings.getText(22));
                                break;
                            }
                            case 53: {
                                names.append(Strings.getText(181));
                                break;
                            }
                            case 1: {
                                if (1 == row.getFlag()) {
                                    names.append("\u9644\u9b54");
                                    break;
                                }
                                if (0 != row.getFlag()) break;
                                names.append(Strings.getText(117));
                            }
                        }
                        if (StringUtil.isEmpty(names.toString())) {
                            names.append("\u7a7a\u95f2");
                        }
                        activity = names.toString();
                    } else {
                        activity = "";
                    }
                    activityLabel.setText(activity);
                    Widget onlineMark = (Label) rowView.findChildByTag(7304);
                    if (onlineMark != null) {
                        onlineMark.setEnabled(row != null);
                    }
                } else if (modeToggle.equals(Strings.getText(105))) {
                    bindMemberRow(rowView, row, 1);
                }
                ++i;
            }
            refreshSelectedAvatar((Actor) list.selected.getTag(), screen);
        }
        catch (Exception e) {
            return;
        }
    }

    public static void refreshSelectedAvatar(Actor avatar, ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            int show = 0;
            ListBox rankMode = screen.getListChild(240);
            if (rankMode != null && rankMode.selected != null) {
                String mode = ((Label) rankMode.selected).getText();
                if (mode.equals(Strings.getText(40))) {
                    show = 1;
                }
            }
            boolean shouldShow = show != 0;
            ImageView avatarImg = (ImageView) screen.getChildById(7313);
            if (avatarImg == null) {
                return;
            }
            if (avatar == null || !shouldShow) {
                avatarImg.setEnabled(false);
                return;
            }
            avatarImg.setImage(avatar.createGraphic(false));
            avatarImg.setEnabled(true);
        }
        catch (Exception e) {
            return;
        }
    }

    public static void openGameSettings(Controller handler) {
        int mode = 0;
        if (handler != null) {
            mode = handler.getAbilities();
        } else {
            mode = Defaults.getMainFlags();
        }
        ScreenBuilder screen = ScreenBuilder.forId(88);
        PageState pageNav = PageState.attach(screen);
        pageNav.setHandler(handler);
        pageNav.mode = mode;
        ScreenBuilder source = ScreenBuilder.forId(108);
        Enumeration keys = source.attributes.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            if (screen.attributes.get(key) != null) continue;
            screen.addChild((Widget) source.attributes.get(key));
        }
        if (handler == null) {
            Widget closeButton = screen.getChildById(8806);
            if (closeButton != null) {
                closeButton.setEnabled(false);
            }
        }
        if (!ScreenBuilder.bindTabComponents(screen, true)) {
            ScreenBuilder.openPopup("\u521b\u5efa\u6e38\u620f\u8bbe\u5b9aUI\u5931\u8d25!");
            return;
        }
        screen.context = Resources.getInstance();
        screen.layout();
        ScreenBuilder.push(screen);
    }

    public static boolean bindTabComponents(ScreenBuilder screen, boolean bRebind) {
        if (screen == null) {
            return false;
        }
        try {
            int i;
            PageState pageNav = screen.getPageState();
            if (pageNav == null) {
                return false;
            }
            ListBox tabList = screen.getListChild(240);
            if (tabList == null) {
                return false;
            }
            tabList.select(tabList.selectedIndex);
            int selectedId = tabList.selected.getId();
            if (bRebind) {
                activeIds = null;
                if (selectedId == 8806) {
                    activeIds = indexTable;
                } else if (selectedId == 8807) {
                    activeIds = subOptionIds;
                } else {
                    return false;
                }
                Container rowContainer = screen.container;
                if (rowContainer == null) {
                    return false;
                }
                Container tab1 = (Container) screen.getChildById(8808);
                if (tab1 == null) {
                    return false;
                }
                Container tab2 = (Container) screen.getChildById(8809);
                if (tab2 == null) {
                    return false;
                }
                rowContainer.removeChild(tab1, false);
                rowContainer.removeChild(tab2, false);
                Container targetTab = null;
                if (selectedId == 8806) {
                    targetTab = tab1;
                } else if (selectedId == 8807) {
                    targetTab = tab2;
                }
                if (targetTab == null) {
                    return false;
                }
                rowContainer.addChild(targetTab);
                rowContainer.relayout();
            }
            // ids from 10050 upward stand for bits of the mode mask
            int bitmask = pageNav.mode;
            i = 0;
            while (i < activeIds.length) {
                int j = 0;
                while (j < activeIds[i].length) {
                    boolean hasGroup;
                    boolean selected;
                    Widget toggle = screen.getChildById(activeIds[i][j]);
                    if (toggle != null) {
                        int currentId = activeIds[i][j];
                        int mask = bitmask;
                        int group = ScreenBuilder.findGroup(currentId);
                        if (group < 0) {
                            selected = false;
                        } else if (ScreenBuilder.isToggleGroup(group)) {
                            selected = StringUtil.hasBit(1 << currentId - 10050, mask);
                            if (activeIds[group][1] == 0) {
                                selected = !selected;
                            }
                        } else if (currentId < 10050) {
                            hasGroup = true;
                            int k = 0;
                            while (k < activeIds[group].length) {
                                if (activeIds[group][k] >= 10050 && StringUtil.hasBit(1 << activeIds[group][k] - 10050, mask)) {
                                    hasGroup = false;
                                    break;
                                }
                                ++k;
                            }
                            selected = hasGroup;
                        } else {
                            selected = StringUtil.hasBit(1 << currentId - 10050, mask);
                        }
                        toggle.setSelected(selected);
                    }
                    if (ScreenBuilder.isToggleGroup(i)) break;
                    ++j;
                }
                ++i;
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void openSystemMenu() {
        ScreenBuilder screen = ScreenBuilder.forId(87);
        screen.context = Resources.getInstance();
        screen.layout();
        if (!ScreenBuilder.buildMainMenu(screen, true, true)) {
            return;
        }
        ScreenBuilder.push(screen);
    }

    public static boolean buildMainMenu(ScreenBuilder screen, boolean shouldClear, boolean shouldBind) {
        if (screen == null) {
            return false;
        }
        try {
            Vector entryVec = new Vector();
            Vector actionVec = new Vector();
            String[] entries = null;
            int[] actions2 = null;
            if (!shouldClear) {
                return true;
            }
            if (screen.getChildById(11244) == null) {
                entryVec.addElement("\u5145\u503c");
                actionVec.addElement(new Integer(11244));
            }
            entryVec.addElement("\u6e38\u620f\u8bbe\u7f6e");
            actionVec.addElement(new Integer(11256));
            if (Session.currentPlayer != null && Session.currentPlayer.getAttribute(106) >= 10) {
                if (screen.getChildById(11227) == null) {
                    entryVec.addElement("\u6e38\u620f\u516c\u544a");
                    actionVec.addElement(new Integer(11227));
                }
                if (screen.getChildById(11216) == null) {
                    entryVec.addElement("\u6e38\u620f\u6d3b\u52a8");
                    actionVec.addElement(new Integer(11216));
                }
                if (screen.getChildById(11217) == null) {
                    entryVec.addElement("\u6e38\u620f\u653b\u7565");
                    actionVec.addElement(new Integer(11217));
                }
                if (screen.getChildById(11288) == null) {
                    entryVec.addElement("\u5b89\u5168\u9501");
                    actionVec.addElement(new Integer(11288));
                }
                if (screen.getChildById(11287) == null) {
                    entryVec.addElement("\u6392\u884c\u699c");
                    actionVec.addElement(new Integer(11287));
                }
            }
            entryVec.addElement("\u5237\u65b0");
            actionVec.addElement(new Integer(11232));
            entryVec.addElement("\u8bf7\u6c42\u5217\u8868");
            actionVec.addElement(new Integer(11249));
            entryVec.addElement("\u7ed1\u5b9a\u90ae\u7bb1");
            actionVec.addElement(new Integer(11301));
            entryVec.addElement("\u7ed1\u5b9a\u624b\u673a");
            actionVec.addElement(new Integer(11258));
            entryVec.addElement("\u7ed1\u5b9a\u8eab\u4efd\u8bc1");
            actionVec.addElement(new Integer(11337));
            entryVec.addElement("\u89d2\u8272\u5217\u8868");
            actionVec.addElement(new Integer(11228));
            entryVec.addElement("\u8131\u79bb\u5361\u6b7b");
            actionVec.addElement(new Integer(11230));
            if (StringUtil.hasBit(64, Session.features)) {
                entryVec.addElement("\u4ea4\u6613\u5e73\u53f0");
                actionVec.addElement(new Integer(11339));
            }
            if (StringUtil.hasBit(128, Session.features)) {
                entryVec.addElement("\u9080\u8bf7\u7801");
                actionVec.addElement(new Integer(11340));
            }
            if (Settings.isEnabled()) {
                entryVec.addElement("\u767b\u5f55\u62bd\u5956");
                actionVec.addElement(new Integer(11344));
            }
            if (Session.isAutoMode()) {
                entryVec.addElement("\u5145\u503c\u6d3b\u52a8");
                actionVec.addElement(new Integer(11353));
            }
            if (IdentityCheck.enabled) {
                entryVec.addElement("\u8eab\u4efd\u9a8c\u8bc1");
                actionVec.addElement(new Integer(11362));
            }
            entryVec.addElement("\u79bb\u5f00\u6e38\u620f");
            actionVec.addElement(new Integer(11231));
            entries = StringUtil.toArray(entryVec);
            actions2 = StringUtil.toIntArray(actionVec);
            if (entries == null || entries.length <= 0) {
                return false;
            }
            Widget menuBox = screen.getChildById(8703);
            if (menuBox == null) {
                return false;
            }
            RowTemplate itemRow = (RowTemplate) screen.getChildById(8701);
            ListBox list = null;
            if (itemRow == null) {
                return false;
            }
            if (!shouldBind) {
                return true;
            }
            list = screen.getListChild(8702);
            if (list != null) {
                int i = 0;
                while (i < entries.length) {
                    Label entry = (Label) menuBox.copy();
                    entry.setText(entries[i]);
                    entry.setTag(entries[i]);
                    list.addChild(entry);
                    ++i;
                }
                list.setTag((Object) actions2);
                list.arrangeItems();
                list.select(0);
                return true;
            }
        }
        catch (Exception e) {
            return false;
        }
        return false;
    }

    public static void openPopularityRanking() {
        ScreenBuilder screen = ScreenBuilder.forId(84);
        PageState pageNav = PageState.attach(screen);
        screen.context = Resources.getInstance();
        screen.layout();
        Container list = screen.getListChild(8403);
        if (list == null) {
            return;
        }
        pageNav.setPageSize(list.getChildCount());
        pageNav.mode = 0;
        pageNav.subMode = -1;
        pageNav.data = "";
        ScreenBuilder.updateRankRows(screen, null, true);
        ScreenBuilder.push(screen);
    }

    public static void showRankRows(ScreenBuilder screen, Vector entries) {
        ScreenBuilder.updateRankRows(screen, entries, false);
    }

    private static void updateRankRows(ScreenBuilder screen, Vector rows, boolean shouldFresh) {
        if (screen == null) {
            return;
        }
        try {
            PageState pageNav = (PageState) screen.data;
            if (pageNav == null) {
                return;
            }
            if (shouldFresh) {
                pageNav.reload();
                return;
            }
            ListBox richList = screen.getListChild(8410);
            if (richList != null && richList.selected == null) {
                richList.select(0);
            }
            Label statPoint = (Label) screen.getChildById(8411);
            if (statPoint != null) {
                switch (pageNav.mode) {
                    case 3: {
                        statPoint.setText("\u672c\u65e5\u4eba\u6c14");
                        break;
                    }
                    case 4: {
                        statPoint.setText("\u6700\u65b0\u4e0a\u4f20");
                        break;
                    }
                    default: {
                        statPoint.setText("\u4eba\u6c14\u6392\u884c");
                    }
                }
            }
            ListBox list = screen.getListChild(8403);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.select(0);
            }
            int i = 0;
            while (i < list.getChildCount()) {
                Actor row = null;
                if (!StringUtil.isNullAt(i, rows)) {
                    row = (Actor) rows.elementAt(i);
                }
                Container rowView = (Container) list.getChild(i);
                rowView.setItem(row);
                Label iconPraise = (Label) rowView.findChildByTag(8404);
                iconPraise.setFlag2(16384, false);
                if (row != null) {
                    iconPraise.setStatusIcon(row.getStance(), 16384);
                }
                if (iconPraise != null) {
                    iconPraise.setText(row != null ? new StringBuffer().append(pageNav.getAbsoluteIndex(i)).append("\u3001").append(row.getName()).toString() : "");
                }
                Widget voteMark = (Label) rowView.findChildByTag(8405);
                if (voteMark != null) {
                    voteMark.setEnabled(row != null);
                }
                ++i;
            }
        }
        catch (Exception e) {
            return;
        }
    }

    public static void openComments(Actor owner, ScreenBuilder screen) {
        if (owner != null && screen != null) {
            ScreenBuilder detail = ScreenBuilder.forId(83);
            PageState pageNav = PageState.attach(detail);
            detail.parent = screen;
            detail.context = Resources.getInstance();
            detail.layout();
            detail.setFlag(true, 2048);
            Label title = (Label) detail.getChildById(8301);
            if (title != null) {
                String titleText = Formatter.fillTemplate("%U\u7684\u8bc4\u8bba", owner.getName());
                if (owner.getId() == Session.getSelfId()) {
                    titleText = "\u6211\u7684\u8bc4\u8bba";
                }
                title.setText(titleText);
            }
            Container list = detail.getListChild(8303);
            if (list == null) {
                return;
            }
            pageNav.setPageSize(list.getChildCount());
            pageNav.setFlag(true, 4);
            pageNav.setOwner(owner);
            pageNav.setPhoto(screen.getPageState().getPhoto());
            if (!ScreenBuilder.buildCommentRows(detail, null, true)) {
                ScreenBuilder.openPopup("\u6682\u65f6\u8fd8\u6ca1\u6709\u8be5\u73a9\u5bb6\u76f8\u518c\u7684\u8bc4\u8bba\uff01");
                return;
            }
            ScreenBuilder.push(detail);
        }
    }

    public static boolean buildCommentRows(ScreenBuilder screen, Vector rows, boolean shouldReset) {
        if (screen == null) {
            return false;
        }
        try {
            PageState pageNav = (PageState) screen.data;
            if (pageNav == null) {
                return false;
            }
            if (shouldReset) {
                return pageNav.reload();
            }
            Actor owner = pageNav.getOwner();
            if (owner == null) {
                return false;
            }
            ListBox list = screen.getListChild(8303);
            if (list == null) {
                return false;
            }
            if (list.selected == null) {
                list.select(0);
            }
            int i = 0;
            while (i < list.getChildCount()) {
                Actor comment = null;
                if (!StringUtil.isNullAt(i, rows)) {
                    comment = (Actor) rows.elementAt(i);
                }
                Container commentRow = (Container) list.getChild(i);
                commentRow.setItem(comment);
                if (comment != null) {
                    if (comment.hasBits(0x100000)) {
                        ((TextPanel) commentRow).setCaption("\u8be5\u8bc4\u8bba\u5185\u5bb9\u5df2\u88ab\u9690\u85cf\u3002");
                    } else {
                        ((TextPanel) commentRow).setCaption(Formatter.fillTemplateArgs("%U\u697c\u3001%U\uff1a%U", new String[]{new StringBuffer().append(pageNav.getAbsoluteIndex(i)).append("").toString(), comment.getName(), comment.getSubtitle()}));
                    }
                } else {
                    ((TextPanel) commentRow).setCaption("");
                }
                Widget deleteButton = (LevelWidget) commentRow.findChildByTag(11300);
                if (deleteButton != null) {
                    if (owner.getId() == Session.getSelfId() && comment != null) {
                        deleteButton.setEnabled(true);
                    } else {
                        deleteButton.setEnabled(false);
                    }
                }
                ++i;
            }
            ScreenBuilder.refreshPhotoStats(screen);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void openAlbum(Actor avatar) {
        if (avatar == null) {
            return;
        }
        PageState info = Photo.createPhotoView(avatar);
        if (info == null) {
            return;
        }
        ScreenBuilder screen = ScreenBuilder.forId(86);
        screen.data = info;
        screen.context = Resources.getInstance();
        screen.layout();
        ScreenBuilder.refreshAlbum(screen, true);
        ScreenBuilder.push(screen);
    }

    public static void refreshAlbum(ScreenBuilder screen, boolean shouldReset) {
        if (screen == null) {
            return;
        }
        try {
            PageState pageNav = screen.getPageState();
            if (pageNav == null) {
                return;
            }
            Vector entries = (Vector) pageNav.data;
            ListBox list = screen.getListChild(8602);
            if (list == null) {
                return;
            }
            if (shouldReset) {
                Actor owner = pageNav.getOwner();
                Label title = (Label) screen.getChildById(8601);
                if (title != null) {
                    String titleText = Formatter.fillTemplate("%U\u7684\u7167\u7247", owner.getName());
                    if (owner.getId() == Session.getSelfId()) {
                        titleText = "\u6211\u7684\u76f8\u518c";
                    }
                    title.setText(titleText);
                }
                int i = 0;
                while (i < list.getChildCount()) {
                    Widget cell = list.getChild(i);
                    if (StringUtil.isNullAt(i, entries)) {
                        cell.setEnabled(false);
                    } else {
                        cell.setTag(entries.elementAt(i));
                    }
                    ++i;
                }
                i = list.getChildCount() - 1;
                while (i >= 0) {
                    Widget cell = list.getChild(i);
                    if (!cell.isFocusable()) {
                        list.removeChild(cell, false);
                    }
                    --i;
                }
            }
            if (list.selected == null) {
                list.select(0);
            }
            Image photo = null;
            if (list.selected != null) {
                Photo photoInfo = (Photo) list.selected.getTag();
                photo = photoInfo.photo;
            }
            ImageView img = (ImageView) screen.getChildById(8608);
            if (img != null) {
                img.setImage(Formatter.scaleImage(photo, img.getWidth(), img.getHeight(), true));
            }
            ScreenBuilder.refreshPhotoStats(screen);
        }
        catch (Exception e) {
            return;
        }
    }

    private static void refreshPhotoStats(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        PageState pageNav = (PageState) screen.data;
        if (pageNav == null) {
            return;
        }
        Photo gc = pageNav.getPhoto();
        if (gc == null) {
            return;
        }
        int forwardCnt = gc.getPraiseCount();
        int refuseCnt = gc.getTrampleCount();
        int courageCnt = gc.getShareCount();
        int cent = gc.getCommentCount();
        LevelWidget stat1 = (LevelWidget) screen.getChildById(11031);
        if (stat1 != null) {
            stat1.setLevel(forwardCnt);
        }
        LevelWidget stat2 = (LevelWidget) screen.getChildById(11032);
        if (stat2 != null) {
            stat2.setLevel(refuseCnt);
        }
        LevelWidget stat3 = (LevelWidget) screen.getChildById(11033);
        if (stat3 != null) {
            stat3.setLevel(courageCnt);
        }
        LevelWidget stat4 = (LevelWidget) screen.getChildById(11035);
        if (stat4 != null) {
            stat4.setLevel(cent);
        }
    }
}
