package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ScreenBuilder {

    private static int[][] indexTable;
    private static String[] labels;
    private static String[] hints;
    short kind = -1;
    private static Vector pending;
    private int counter = 0;
    private LayoutGroup container;
    private Hashtable attributes;
    private ScreenBuilder parent;
    private Vector items = new Vector();
    private Widget focus;
    private Object data;
    private LayoutGroup listView;
    private int flags2;
    private int mode;
    private int dragDistance;
    private static short counter2;

    /**
     * Fills the member list of a kingdom; when rebuilding, the row template depends on the view mode.
     */
    public static void fillMemberList(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (kingdom == null) {
            return;
        }
        boolean reviewMode = kingdom.viewMode == 3;
        IconWidget template = null;
        if (rebuild) {
            Widget normalTab = (IconWidget) screen.findWidget(7716);
            if (normalTab != null) {
                normalTab.setVisible(!reviewMode);
            }
            Widget reviewTab = (IconWidget) screen.findWidget(7717);
            if (reviewTab != null) {
                reviewTab.setVisible(reviewMode);
            }
            if (reviewMode) {
                template = (IconWidget) screen.findWidget(7704);
            } else {
                template = (IconWidget) screen.findWidget(7703);
            }
        }
        ScrollList list = (ScrollList) screen.findWidget(7702);
        if (list == null) {
            return;
        }
        list.setTemplate(template);
        PageNavigator navigator = screen.getRenderer();
        if (navigator == null) {
            return;
        }
        navigator.setPageSize(list.getItemCount());
        navigator.setOption(false, 4);
        Vector members = kingdom.members;
        if (members == null) {
            return;
        }
        for (int i = 0; i < list.getItemCount(); i++) {
            MemberInfo member = null;
            // flagged members are shown as empty rows
            if (!ArrayUtil.isOutOfRange(i, members) && (member = (MemberInfo) members.elementAt(i)).hasFlag(64)) {
                member = null;
            }
            LayoutGroup row = (LayoutGroup) list.getItem(i);
            if (row != null) {
                row.setData(member);
                fillMemberRow(row, member, -1);
            }
        }
        if (list.selected == null) {
            list.select(0);
        }
        ScrollingTextWidget countLabel = (ScrollingTextWidget) screen.findWidget(7713);
        if (countLabel != null) {
            countLabel.setText(GameUtil.fillPlaceholder("%U\u4eba", new StringBuffer().append(navigator.getTotalCount()).append("").toString()));
        }
        ScrollingTextWidget filterLabel = (ScrollingTextWidget) screen.findWidget(7715);
        if (filterLabel != null) {
            String filterText = "\u7b5b\u9009";
            if (kingdom.filterIndex > 0) {
                filterText = AttributeUtil.filterNames[kingdom.filterIndex];
            }
            filterLabel.setText(filterText);
        }
        ScrollList tabs = screen.findList(7724);
        if (tabs != null) {
            tabs.select(kingdom.viewMode);
        }
        Widget manageButton;
        if (!kingdom.isManagedBy((Unit2) GameActions.currentHero) && tabs != null && (manageButton = tabs.findChild(7721)) != null) {
            manageButton.setVisible(false);
        }
    }

    /**
     * Fills the kingdom action list with cooldown states and the kingdom's counters.
     */
    private static void fillActionPanel(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (rebuild) {
            ScrollList list = (ScrollList) screen.findWidget(7907);
            IconWidget template = (IconWidget) screen.findWidget(7908);
            if (list != null && template != null) {
                list.clear();
                if (list.getScroller() != null) {
                    list.getScroller().setOffset(0);
                }
                byte[] actions = Kingdom.getActionTypes();
                for (int i = 0; i < actions.length; i++) {
                    IconWidget row = (IconWidget) template.copy();
                    ScrollingTextWidget nameLabel = (ScrollingTextWidget) row.findChild(7909);
                    if (nameLabel != null) {
                        nameLabel.setText(AttributeUtil.actionName(actions[i]));
                    }
                    // each cooldown entry holds the cooling flag and the remaining time
                    Object[] cooldown = null;
                    boolean coolingDown = false;
                    if (kingdom.cooldowns != null && i >= 0 && i < kingdom.cooldowns.length) {
                        coolingDown = (Boolean) (cooldown = kingdom.cooldowns[i])[0];
                    }
                    ScrollingTextWidget stateLabel = (ScrollingTextWidget) row.findChild(7910);
                    if (stateLabel != null) {
                        stateLabel.setText(coolingDown ? "\u51b7\u5374\u4e2d" : "\u6267\u884c");
                    }
                    ScrollingTextWidget timeLabel = (ScrollingTextWidget) row.findChild(7911);
                    if (timeLabel != null) {
                        timeLabel.setVisible(cooldown != null);
                        if (cooldown != null) {
                            String duration = GameUtil.formatDuration(((Integer) cooldown[1]).intValue(), true);
                            timeLabel.setText(coolingDown ? GameUtil.fillPlaceholder("\u5269\u4f59%U", duration) : GameUtil.fillPlaceholder("%U\u51b7\u5374", duration));
                        }
                    }
                    row.setData(new Boolean(coolingDown));
                    list.addChild(row);
                }
                list.layoutChildren();
                if (list.selected == null) {
                    list.select(0);
                }
            }
        }
        ScrollingTextWidget percentLabel = (ScrollingTextWidget) screen.findWidget(7912);
        if (percentLabel != null) {
            percentLabel.setText(new StringBuffer().append(kingdom.percent).append("%").toString());
        }
        ScrollingTextWidget activityLabel = (ScrollingTextWidget) screen.findWidget(7435);
        if (activityLabel != null) {
            activityLabel.setText(new StringBuffer().append(kingdom.activity).append("").toString());
        }
        ScrollingTextWidget stockLabel = (ScrollingTextWidget) screen.findWidget(7913);
        if (stockLabel != null) {
            stockLabel.setText(new StringBuffer().append("").append(kingdom.stock).toString());
        }
        ScrollingTextWidget treasuryLabel = (ScrollingTextWidget) screen.findWidget(7914);
        if (treasuryLabel != null) {
            treasuryLabel.setText(new StringBuffer().append("").append(kingdom.treasury).toString());
        }
        ScrollingTextWidget flagIcon = (ScrollingTextWidget) screen.findWidget(7903);
        if (flagIcon != null) {
            if (flagIcon.getIcon() != null) {
                flagIcon.setIconIndex(kingdom.flagIconIndex);
            } else {
                flagIcon.setText(GameActions.showMarkers ? "X" : "");
            }
        }
        ScrollingTextWidget emblemIcon = (ScrollingTextWidget) screen.findWidget(8012);
        if (emblemIcon != null) {
            if (emblemIcon.getIcon() != null) {
                emblemIcon.setIconIndex(kingdom.emblemIconIndex);
            } else {
                emblemIcon.setText(GameActions.showMarkers ? "X" : "");
            }
        }
        ScrollingTextWidget cooldownLabel = (ScrollingTextWidget) screen.findWidget(7902);
        if (cooldownLabel != null) {
            cooldownLabel.setText(kingdom.cooldownDays <= 0 ? "\u53ef\u6267\u884c"
                    : GameUtil.fillPlaceholder("%U\u5929\u51b7\u5374", new StringBuffer().append(kingdom.cooldownDays).append("").toString()));
        }
    }

    /**
     * Shows the page of the selected kingdom tab and fills it.
     */
    public static void refreshKingdomTabs(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator navigator = screen.getRenderer();
            if (navigator == null) {
                return;
            }
            WarInfo warInfo = navigator.getWarInfo();
            LayoutGroup container = screen.container;
            if (rebuild) {
                container.removeChild(screen.findWidget(19), false);
                container.removeChild(screen.findWidget(7445), false);
                container.removeChild(screen.findWidget(8001), false);
            }
            ScrollList tabs = screen.findList(7442);
            int tabId = 7443;
            if (tabs != null && tabs.selected != null) {
                tabId = tabs.selected.getId();
            }
            if (rebuild) {
                switch (tabId) {
                    case 7443:
                        container.addChild(screen.findWidget(7445));
                        break;
                    case 7444:
                        if (screen.findWidget(8001) == null) {
                            screen.addSubScreen(forId(80));
                        }
                        container.addChild(screen.findWidget(8001));
                        break;
                    case 7449:
                        {
                            Widget warPanel;
                            if ((warPanel = screen.findWidget(19)) == null) {
                                screen.addSubScreen(forId(63));
                                warPanel = screen.findWidget(19);
                            }
                            if (warInfo != null) {
                                container.addChild(warPanel);
                            }
                            break;
                        }
                    default:
                        break;
                }
                container.layoutChildren();
            }
            switch (tabId) {
                case 7443:
                    {
                        if (kingdom != null) {
                            Widget pendingPanel;
                            if ((pendingPanel = screen.findWidget(7438)) != null) {
                                LayoutGroup infoPage;
                                if ((infoPage = (LayoutGroup) screen.findWidget(7445)) != null && infoPage.findChild(7438) == null) {
                                    infoPage.addChild(pendingPanel);
                                    infoPage.layoutChildren();
                                }
                                pendingPanel.setVisible(kingdom.isPending());
                            }
                            Widget detailsPanel;
                            if ((detailsPanel = screen.findWidget(7436)) != null) {
                                detailsPanel.setVisible(!kingdom.isPending());
                            }
                            Widget actionsPanel;
                            if ((actionsPanel = screen.findWidget(7437)) != null) {
                                actionsPanel.setVisible(!kingdom.isPending());
                            }
                            if (kingdom.isPending()) {
                                ScrollingTextWidget pendingName;
                                if ((pendingName = (ScrollingTextWidget) screen.findWidget(7446)) != null && kingdom.name != null) {
                                    pendingName.setText(kingdom.name);
                                }
                                break;
                            }
                            Widget manageButton;
                            if ((manageButton = screen.findWidget(7432)) != null) {
                                manageButton.setVisible(kingdom.getRole() == 2);
                            }
                            ScrollingTextWidget titleLabel;
                            if ((titleLabel = (ScrollingTextWidget) screen.findWidget(7408)) != null) {
                                titleLabel.setText(new StringBuffer().append(kingdom.name).append("(")
                                        .append(GameUtil.fillPlaceholder(TextTable.getText(177),
                                        new StringBuffer().append(kingdom.level + 1).append("").toString())).append(")")
                                        .toString());
                            }
                            Hero leader = GameActions.currentHero;
                            if (kingdom.leader != null) {
                                leader = kingdom.leader;
                            }
                            ScrollingTextWidget leaderName;
                            if ((leaderName = (ScrollingTextWidget) screen.findWidget(7434)) != null) {
                                leaderName.setText(leader.getName());
                            }
                            ScrollingTextWidget leaderPoints;
                            if ((leaderPoints = (ScrollingTextWidget) screen.findWidget(7433)) != null) {
                                leaderPoints.setText(new StringBuffer().append("").append(leader.points).toString());
                            }
                            ScrollingTextWidget populationLabel;
                            if ((populationLabel = (ScrollingTextWidget) screen.findWidget(7435)) != null) {
                                populationLabel.setText(new StringBuffer().append("").append(kingdom.population).toString());
                            }
                            ScrollingTextWidget percentLabel;
                            if ((percentLabel = (ScrollingTextWidget) screen.findWidget(7420)) != null) {
                                percentLabel.setText(new StringBuffer().append(kingdom.percent).append("%").toString());
                            }
                            RichTextBox noticeBox;
                            if ((noticeBox = (RichTextBox) screen.findWidget(7428)) != null) {
                                noticeBox.setRichText(kingdom.notice);
                            }
                        }
                        break;
                    }
                case 7444:
                    fillSubRows(screen, kingdom);
                    break;
                case 7449:
                    fillWarTab(screen, warInfo, rebuild);
                    break;
                default:
                    break;
            }
            if (tabs != null) {
                tabs.focusItem(tabs.findChild(tabId));
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Fills the rows of the kingdom's rival list.
     */
    private static void fillSubRows(ScreenBuilder screen, Kingdom kingdom) {
        short kind = screen.kind;
        if (kingdom == null) {
            return;
        }
        ScrollList scrollList = (ScrollList) screen.findWidget(8009);
        IconWidget iconWidget = (IconWidget) screen.findWidget(8008);
        if (scrollList == null) {
            return;
        }
        scrollList.setTemplate(iconWidget);
        PageNavigator pageNavigator = screen.getRenderer();
        if (pageNavigator != null) {
            pageNavigator.setPageSize(scrollList.getItemCount());
        }
        Vector vector = kingdom.rivals;
        if (vector == null) {
            return;
        }
        ScrollingTextWidget scrollingTextWidget = (ScrollingTextWidget) screen.findWidget(8003);
        if (scrollingTextWidget != null) {
            scrollingTextWidget.setText(AttributeUtil.titleOf((int) kingdom.rankType));
        }
        int size = scrollList.getItemCount();
        for (int i = 0; i < size; i++) {
            LayoutGroup row = (LayoutGroup) scrollList.getItem(i);
            if (row != null) {
                Kingdom rival = null;
                if (!ArrayUtil.isOutOfRange(i, vector)) {
                    rival = (Kingdom) vector.elementAt(i);
                }
                ScrollingTextWidget scrollingTextWidget1 = (ScrollingTextWidget) row.findChild(8006);
                if (scrollingTextWidget1 != null) {
                    scrollingTextWidget1.setVisible(rival != null);
                }
                ScrollingTextWidget scrollingTextWidget2 = (ScrollingTextWidget) row.findChild(8007);
                if (scrollingTextWidget2 != null) {
                    scrollingTextWidget2.setVisible(rival != null);
                    if (kind == 1 || kind == 3) {
                        scrollingTextWidget2.setText("\u5ba3\u6218");
                        scrollingTextWidget2.setActionId(8010);
                    }
                }
                StackSlot stackSlot = (StackSlot) row.findChild(8011);
                if (stackSlot != null) {
                    stackSlot.setVisible(false);
                    if (rival != null) {
                        stackSlot.setVisible(rival.atWar);
                    }
                }
                if (rival != null) {
                    ScrollingTextWidget scrollingTextWidget3 = (ScrollingTextWidget) row.findChild(8004);
                    if (scrollingTextWidget3 != null) {
                        scrollingTextWidget3.setText(rival.name);
                    }
                    ScrollingTextWidget scrollingTextWidget4 = (ScrollingTextWidget) row.findChild(8005);
                    if (scrollingTextWidget4 != null) {
                        scrollingTextWidget4.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(rival.getLevelFor(kingdom.rankType)).append("").toString()));
                    }
                }
            }
        }
        if (scrollList.selected == null) {
            scrollList.select(0);
        }
    }

    /**
     * Builds the start screen, numbers its slots and pushes it.
     */
    public static ScreenBuilder createStartScreen() {
        ScreenBuilder screen = forId(106);
        try {
            ScrollList li = (ScrollList) screen.findWidget(10601);
            if (li == null) {
                return null;
            }
            for (int i = 0; i < li.getItemCount(); i++) {
                StackSlot stackSlot = (StackSlot) li.getItem(i);
                if (stackSlot != null) {
                    stackSlot.setIndex(i);
                }
            }
            if (li.selected == null) {
                li.select(0);
            }
        } catch (Exception e) {
        }
        screen.init();
        push(screen);
        return screen;
    }

    public static void showStateFour() {
        MainCanvas.switchState(4, true);
    }

    /**
     * Fills the stat panel of the current hero and, if requested, of the partner.
     */
    public static void updateStatsPanel(ScreenBuilder screen, byte layout, boolean showPartner) {
        if (screen == null) {
            return;
        }
        Hero hero = GameActions.currentHero;
        if (hero == null) {
            return;
        }
        Unit2 partner = hero.getPartner();
        try {
            if (layout != 2) {
                AvatarView portrait = (AvatarView) screen.findWidget(922);
                if (portrait != null) {
                    portrait.setPortrait(Unit2.defaultPortrait);
                }
                LabelWidget statLabel = (LabelWidget) screen.findWidget(923);
                if (statLabel != null) {
                    statLabel.setText(String.valueOf(hero.getStat(106)));
                }
            }
            LabelWidget extraLabel = (LabelWidget) screen.findWidget(966);
            if (extraLabel != null) {
                extraLabel.setText(String.valueOf(hero.getStat(118)));
            }
            StackSlot badgeSlot = (StackSlot) screen.findWidget(11323);
            if (badgeSlot != null) {
                badgeSlot.setBadge(UiPainter.badgeStyle, GameActions.buildBadge(false, (byte) 0), 0, 3);
            }
            int primaryValue;
            int secondaryValue;
            if (layout == 0) {
                GaugeBar mainGauge = (GaugeBar) screen.findWidget(957);
                if (mainGauge != null) {
                    mainGauge.setValues(hero.getStat(1), hero.getStat(0));
                }
                primaryValue = hero.getStat(2);
                secondaryValue = hero.getStat(3);
            } else {
                primaryValue = hero.getStat(91);
                secondaryValue = hero.getStat(92);
            }
            GaugeBar primaryGauge = (GaugeBar) screen.findWidget(924);
            if (primaryGauge != null) {
                primaryGauge.setValues(hero.getStat(29), primaryValue);
            }
            GaugeBar secondaryGauge = (GaugeBar) screen.findWidget(925);
            if (secondaryGauge != null) {
                secondaryGauge.setValues(hero.getStat(30), secondaryValue);
            }
            Widget partnerPanel = screen.findWidget(931);
            if (partnerPanel == null) {
                return;
            }
            if (partner == null || !showPartner) {
                partnerPanel.setVisible(false);
                return;
            }
            partnerPanel.setVisible(showPartner);
            LabelWidget partnerLabel;
            if (layout != 2 && (partnerLabel = (LabelWidget) screen.findWidget(927)) != null) {
                partnerLabel.setText(String.valueOf(partner.getStat(106)));
            }
            int partnerPrimary;
            int partnerSecondary;
            if (layout == 0) {
                GaugeBar partnerMainGauge = (GaugeBar) screen.findWidget(958);
                if (partnerMainGauge != null) {
                    partnerMainGauge.setValues(partner.getStat(1), partner.getStat(0));
                }
                partnerPrimary = partner.getStat(2);
                partnerSecondary = partner.getStat(3);
            } else {
                partnerPrimary = partner.getStat(91);
                partnerSecondary = partner.getStat(92);
            }
            GaugeBar partnerPrimaryGauge = (GaugeBar) screen.findWidget(928);
            if (partnerPrimaryGauge != null) {
                partnerPrimaryGauge.setValues(partner.getStat(29), partnerPrimary);
            }
            GaugeBar partnerSecondaryGauge = (GaugeBar) screen.findWidget(929);
            if (partnerSecondaryGauge != null) {
                partnerSecondaryGauge.setValues(partner.getStat(30), partnerSecondary);
            }
        } catch (Exception e) {
        }
    }

    public static void showStateTwo() {
        MainCanvas.switchState(2, true);
    }

    /**
     * Updates which menu buttons are visible.
     */
    public static void updateMenuButtons(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            Hero hero = GameActions.currentHero;
            if (hero == null) {
                return;
            }
            boolean show938 = hero.isEntry938Shown();
            Inventory inventory = hero.inventory;
            boolean show937 = inventory.hasUsableItems(false, null);
            boolean show936 = hero.hasFlag(8192);
            boolean show935 = hero.hasFlag(16384);
            boolean show942 = hero.hasFlag(32768);
            boolean show11284 = hero.hasPendingInvite() || hero.hasPendingApply() || hero.pendingRequest != null;
            boolean show941 = GameActions.isEntry941Shown();
            boolean show11224 = hero.isEntry11224Shown();
            boolean show11318 = GameActions.isEntry11318Shown();
            boolean show11347 = GameActions.isEntry11347Shown();
            boolean show11348 = GameActions.isEntry11348Shown();
            boolean show11349 = GameActions.isEntry11349Shown();
            boolean show11344 = GameActions.isEntry11344Shown();
            boolean show11353 = GameActions.isEntry11353Shown();
            boolean show11355 = GameActions.isEntry11355Shown();
            boolean show11321 = GameActions.isEntry11321Shown();
            Widget w = screen.findWidget(11284);
            if (w != null) {
                w.setVisible(show11284);
            }
            w = screen.findWidget(938);
            if (w != null) {
                w.setVisible(show938);
            }
            w = screen.findWidget(937);
            if (w != null) {
                w.setVisible(show937);
            }
            w = screen.findWidget(936);
            if (w != null) {
                w.setVisible(show936);
            }
            w = screen.findWidget(935);
            if (w != null) {
                w.setVisible(show935);
            }
            w = screen.findWidget(941);
            if (w != null) {
                w.setVisible(show941);
            }
            w = screen.findWidget(942);
            if (w != null) {
                w.setVisible(show942);
            }
            w = screen.findWidget(11224);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.findWidget(11236);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.findWidget(11235);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.findWidget(11319);
            if (w != null) {
                w.setVisible(GameActions.entry11319Shown);
            }
            w = screen.findWidget(11318);
            if (w != null) {
                w.setVisible(show11318);
            }
            w = screen.findWidget(11347);
            if (w != null) {
                w.setVisible(show11347);
            }
            w = screen.findWidget(11344);
            if (w != null) {
                w.setVisible(show11344);
            }
            w = screen.findWidget(11348);
            if (w != null) {
                w.setVisible(show11348);
            }
            w = screen.findWidget(11349);
            if (w != null) {
                w.setVisible(show11349);
            }
            w = screen.findWidget(11321);
            if (w != null) {
                w.setVisible(show11321);
            }
            StackSlot ss = (StackSlot) screen.findWidget(11323);
            if (ss != null) {
                ss.setBadge(UiPainter.badgeStyle, GameActions.buildBadge(false, (byte) 0), 0, 3);
            }
            w = screen.findWidget(11325);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.findWidget(51);
            if (w != null) {
                w.setVisible(MainCanvas.photoReady);
            }
            w = screen.findWidget(11353);
            if (w != null) {
                w.setVisible(show11353);
            }
            w = screen.findWidget(11355);
            if (w != null) {
                w.setVisible(show11355);
            }
            w = screen.findWidget(11358);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.findWidget(11359);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.findWidget(54);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.findWidget(11366);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.findWidget(11367);
            if (w != null) {
                w.setVisible(Battle.running);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the height of the panel widget, or 0 when it is missing.
     */
    public static int getPanelHeight(ScreenBuilder screen) {
        if (screen == null) {
            return 0;
        }
        Widget panel = screen.findWidget(921);
        if (panel != null) {
            return panel.getHeight();
        }
        return 0;
    }

    /**
     * Shows the player's photo, scaled to its view.
     */
    public static void updatePhoto(ScreenBuilder screen) {
        try {
            if (screen == null || !MainCanvas.photoReady) {
                return;
            }
            screen.findWidget(51);
            AvatarView photoView = (AvatarView) screen.findWidget(52);
            if (photoView != null) {
                Image img = null;
                if (MainCanvas.photo != null) {
                    img = GameUtil.createImage(MainCanvas.photo.data, null);
                }
                photoView.setImage(GameUtil.scaleImage(img, photoView.getWidth(), photoView.getHeight(), true));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens an option dialog for an item; the third option is left out in mode 2.
     */
    public static void openDialog(ScreenBuilder owner, GameItem listItem, Hero hero, ScreenBuilder dialog, GameItem targetItem, int dialogMode, String title) {
        if (dialog == null) {
            dialog = createTitledMenu(null, null, null, ActionHandler.getInstance(), (byte) 17, owner);
        }
        PageNavigator pageNavigator = PageNavigator.forScreen(dialog);
        pageNavigator.setItem(targetItem);
        pageNavigator.setHero(hero);
        pageNavigator.mode = dialogMode;
        Vector vector = new Vector();
        vector.addElement(TextTable.getText(4));
        vector.addElement(TextTable.getText(152));
        if (dialogMode != 2) {
            vector.addElement(TextTable.getText(153));
        }
        refreshList(dialog, title, ArrayUtil.toStringArray(vector), listItem);
    }

    /**
     * Fills the arena list with the players of the current arena.
     */
    public static void refreshArena(ScreenBuilder screen, boolean storePositions) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator navigator = screen.getRenderer();
            if (navigator == null) {
                return;
            }
            BattleArena arena = navigator.getArena();
            if (arena == null) {
                return;
            }
            if (storePositions) {
                Widget marker = (ScrollingTextWidget) screen.findWidget(20504);
                if (marker != null) {
                    arena.rects[0][0] = marker.x();
                    arena.rects[0][1] = marker.y();
                }
                marker = (ScrollingTextWidget) screen.findWidget(20505);
                if (marker != null) {
                    arena.rects[1][0] = marker.x();
                    arena.rects[1][1] = marker.y();
                }
            }
            ScrollList li = screen.findList(20501);
            if (li == null) {
                return;
            }
            if (li.selected == null) {
                li.select(0);
            }
            ScrollingTextWidget label = (ScrollingTextWidget) screen.findWidget(20518);
            if (label != null) {
                if (navigator.mode == 0) {
                    label.setText("\u5207\u6362\u89c2\u6218");
                } else {
                    label.setText("\u5207\u6362\u6311\u6218");
                }
            }
            for (int i = 0; i < li.getItemCount(); i++) {
                LayoutGroup row = (LayoutGroup) li.getItem(i);
                LayoutGroup playerPanel;
                if (row != null && (playerPanel = (LayoutGroup) row.findChild(20507)) != null) {
                    Hero h = arena.getPlayer(i);
                    row.setData(h);
                    label = (ScrollingTextWidget) row.findChild(20513);
                    if (label != null) {
                        if (h != null) {
                            label.setVisible(true);
                            if (h.arenaState == 0) {
                                label.setText(TextTable.getText(215));
                            } else if (h.arenaState == BattleArena.spectatorState) {
                                label.setText(TextTable.getText(181));
                            } else {
                                label.setText("");
                            }
                        } else {
                            label.setVisible(false);
                        }
                    }
                    if (h == null) {
                        playerPanel.setVisible(false);
                    } else {
                        playerPanel.setVisible(true);
                        AvatarView iv = (AvatarView) playerPanel.findChild(20508);
                        if (iv != null) {
                            Sprite icon = Sprite.loadIconFresh(h.getIconId());
                            icon.setLocked(true);
                            iv.setSprite(icon);
                        }
                        LabelWidget lw = (LabelWidget) playerPanel.findChild(20509);
                        if (lw != null) {
                            lw.setText(String.valueOf(h.getLevel()));
                        }
                        label = (ScrollingTextWidget) playerPanel.findChild(20510);
                        if (label != null) {
                            label.setText(AttributeUtil.classTypeName(h.getClassType()));
                        }
                        label = (ScrollingTextWidget) playerPanel.findChild(20511);
                        if (label != null) {
                            label.setText(new StringBuffer().append(h.wins).append("").toString());
                        }
                        label = (ScrollingTextWidget) playerPanel.findChild(20512);
                        if (label != null) {
                            label.setText(new StringBuffer().append(h.winRate).append("%").toString());
                        }
                        label = (ScrollingTextWidget) playerPanel.findChild(20514);
                        if (label != null) {
                            label.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(h.getLevel()).append("").toString()));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
