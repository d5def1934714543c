package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder {
    private static int[][] sharedTable;
    private static String[] nameTable;
    private static String[] labelTable;
    private int tag;
    short kind = -1;
    private static Vector screens;
    private int flags = 0;
    private LayoutGroup container;
    private Hashtable lookup;
    private ScreenBuilder parent;
    private Vector children = new Vector<>();
    private Widget focusWidget;
    private Renderer context;
    private Object userData;
    private LayoutGroup extraContainer;
    private static short sequence;

    private static void refreshSlots(ScreenBuilder presenter, Kingdom entry) {
        if (presenter == null) {
            return;
        }
        try {
            LayoutGroup root = (LayoutGroup) presenter.getChildById(14106);
            if (root != null) {
                root.setVisible(true);
            }
            ScrollList list = presenter.getListChild(14206);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            for (int idx = 0; idx < list.getChildCount(); ++idx) {
                LayoutGroup child = (LayoutGroup) list.getChild(idx);
                if (child == null) continue;
                Kingdom item = null;
                if (!Util.isOutOfRange(idx, entry.alliances)) {
                    item = (Kingdom) entry.alliances.elementAt(idx);
                }
                child.setUserData(item);
                ScrollingTextWidget label = (ScrollingTextWidget) child.findChildByTag(14222);
                if (label != null) {
                    label.setText(item != null ? item.describeVassalCount() : "");
                }
                ScrollingTextWidget icon = (ScrollingTextWidget) child.findChildByTag(14223);
                if (icon != null) {
                    icon.setVisible(item != null);
                }
                ScrollingTextWidget status = (ScrollingTextWidget) child.findChildByTag(14224);
                if (status == null) continue;
                status.setVisible(item != null);
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void showDiplomacyMenu(Kingdom entry, ScreenBuilder parentMenu) {
        byte stance;
        String title = "";
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        if (entry != null) {
            stance = entry.getWarState();
            title = entry.describeWarMode();
            Util.addOption(labels, entry.name, values, 14220);
            if (stance == 2 || stance == 3) {
                String hostile = GameUtil.fillPlaceholder("%U(\u654c)", entry.enemyName);
                Util.addOption(labels, hostile, values, 14290);
            }
            if (stance == 2) {
                Util.addOption(labels, "\u7533\u8bf7\u63f4\u519b", values, 30110);
            }
            if (!entry.hasFlag(4194304)) {
                if (GameActions.isPlayerBusy((byte) 1)) {
                    Util.addOption(labels, "\u8e22\u51fa\u52bf\u529b", values, 30107);
                    Util.addOption(labels, "\u8f6c\u8ba9\u76df\u4e3b", values, 30108);
                }
            } else {
                Util.addOption(labels, "\u540c\u610f\u7533\u8bf7", values, 14218);
                Util.addOption(labels, "\u62d2\u7edd\u7533\u8bf7", values, 14219);
            }
        }
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createTitledMenu(title, Util.toArray(labels), values, ActionHandler.getInstance(), (byte) 23, parentMenu);
    }

    public static void showTargetList(Kingdom entry) {
        if (entry == null) {
            return;
        }
        if (entry.vassals == null || entry.vassals.isEmpty()) {
            return;
        }
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        for (int idx = 0; idx < entry.vassals.size(); ++idx) {
            Kingdom vassal = (Kingdom) entry.vassals.elementAt(idx);
            if (vassal == null) continue;
            Util.addOption(labels, vassal.describeStatus(), values, vassal.kingdomId);
        }
        ScreenBuilder.createSimpleItem(Util.toArray(labels), values, -1, ActionHandler.getInstance(), (short) 31, null);
    }

    public static void showAttackDefendMenu(Kingdom entry, ScreenBuilder parentMenu) {
        if (entry == null) {
            return;
        }
        if (parentMenu == null) {
            return;
        }
        PageNavigator pager = parentMenu.getNavigator();
        if (pager == null) {
            return;
        }
        String title = entry.describeWarDetail();
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, GameUtil.fillPlaceholder("%U (\u653b)", entry.attackerName), values, entry.attackerId);
        Util.addOption(labels, GameUtil.fillPlaceholder("%U (\u5b88)", entry.defenderName), values, entry.defenderId);
        if (entry.targetId > 0) {
            labels.addElement("\u7533\u8bf7\u63f4\u519b");
            values.addElement(new Integer(-10));
        }
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createTitledMenu(title, Util.toArray(labels), values, ActionHandler.getInstance(), (byte) 24, parentMenu);
    }

    public static void showWarDeclare(ScreenBuilder parentMenu, Kingdom entry) {
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, "\u6b63\u5f0f\u5ba3\u6218", values, 30111);
        Util.addOption(labels, "\u56fd\u6218\u6f14\u4e60", values, 30112);
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder output = ScreenBuilder.createSimpleItem(Util.toArray(labels), values, -1, ActionHandler.getInstance(), (short) 33, parentMenu);
        PageNavigator pager = PageNavigator.forScreen(output);
        pager.setN(entry);
    }

    public static void openPage(byte pageType) {
        ScreenBuilder presenter = ScreenBuilder.forId(140);
        PageNavigator pager = PageNavigator.forScreen(presenter);
        presenter.kind = pageType;
        pager.setN(new Kingdom(-1));
        LayoutGroup slots = presenter.getListChild(14007);
        if (slots == null) {
            return;
        }
        ScrollList tabs = presenter.getListChild(14001);
        if (tabs == null) {
            return;
        }
        if (pageType == 1) {
            Widget tip = tabs.findChildByTag(14003);
            if (tip != null) {
                tip.setVisible(false);
            }
            if ((tip = tabs.findChildByTag(14004)) != null) {
                tip.setVisible(false);
            }
            tabs.selectChild(tabs.findChildByTag(14002));
        }
        int capacity = slots.getChildCount();
        for (int idx = 0; idx < tabs.getChildCount(); ++idx) {
            int tabId = tabs.getChild(idx).getExtraValue();
            pager.initPages(tabId, capacity, 0, null);
        }
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
        if (tabs.selected == null) {
            tabs.findChildById(0);
        }
        ActionHandler.executeMenuCommand(presenter, tabs.selected.getExtraValue());
    }

    public static void refreshSubList(ScreenBuilder screen, Kingdom entry, boolean dirty) {
        if (screen == null) {
            return;
        }
        try {
            LayoutGroup root = screen.container;
            if (dirty) {
                root.removeChild(screen.getChildById(14005), false);
                root.removeChild(screen.getChildById(14006), false);
            }
            int selectedTab = 14002;
            ScrollList tabs = screen.getListChild(14001);
            if (tabs != null && tabs.selected != null) {
                selectedTab = tabs.selected.getExtraValue();
            }
            if (tabs != null) {
                tabs.selectChild(tabs.findChildByTag(selectedTab));
            }
            if (dirty) {
                switch (selectedTab) {
                    case 14003: 
                    case 14002: {
                        root.addChild(screen.getChildById(14005));
                        break;
                    }
                    case 14004: {
                        root.addChild(screen.getChildById(14006));
                        break;
                    }
                }
                root.updateAndLayout();
            }
            switch (selectedTab) {
                case 14002:
                case 14003: {
                    if (entry != null) {
                        try {
                            ScrollList slots = screen.getListChild(14007);
                            if (slots == null) {
                                break;
                            }
                            Vector members = null;
                            if (selectedTab == 14002) {
                                members = entry.memberList;
                            } else if (selectedTab == 14003) {
                                members = entry.officeList;
                            }
                            for (int idx = 0; idx < slots.getChildCount(); ++idx) {
                                PlayerProfile info = null;
                                if (!Util.isOutOfRange(idx, members)) {
                                    info = (PlayerProfile) members.elementAt(idx);
                                }
                                LayoutGroup cell = (LayoutGroup) slots.getChild(idx);
                                if (cell == null) continue;
                                cell.setUserData(info);
                                ScrollingTextWidget primaryTag = (ScrollingTextWidget) cell.findChildByTag(14009);
                                if (primaryTag != null) {
                                    primaryTag.setText(info != null ? info.isDeployed() : "");
                                }
                                ScrollingTextWidget subTag = (ScrollingTextWidget) cell.findChildByTag(14010);
                                if (subTag != null) {
                                    subTag.setText(info != null ? info.title2 : "");
                                }
                            }
                            if (slots.selected == null) {
                                slots.findChildById(0);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case 14004: {
                    if (entry != null) {
                        try {
                            ScrollList slots = screen.getListChild(14007);
                            if (slots == null) {
                                break;
                            }
                            Vector territories = entry.territoryList;
                            for (int idx = 0; idx < slots.getChildCount(); ++idx) {
                                Kingdom node = null;
                                if (!Util.isOutOfRange(idx, territories)) {
                                    node = (Kingdom) territories.elementAt(idx);
                                }
                                LayoutGroup cell = (LayoutGroup) slots.getChild(idx);
                                if (cell == null) continue;
                                cell.setUserData(node);
                                ScrollingTextWidget primaryTag = (ScrollingTextWidget) cell.findChildByTag(14009);
                                if (primaryTag != null) {
                                    primaryTag.setText(node != null ? node.name + "( " + GameUtil.fillPlaceholder(TextTable.getText(177), node.getLevelPlusOne() + "") + " )" : "");
                                }
                                ScrollingTextWidget subTag = (ScrollingTextWidget) cell.findChildByTag(14010);
                                if (subTag != null) {
                                    subTag.setText(node != null ? node.guardLabel : "");
                                }
                            }
                            if (slots.selected == null) {
                                slots.findChildById(0);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
            }
            if (dirty) {
                screen.layout();
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void showNationMenu(ScreenBuilder parentMenu, Kingdom entry) {
        if (parentMenu == null) {
            return;
        }
        if (entry == null) {
            return;
        }
        PageNavigator pager = parentMenu.getNavigator();
        if (pager == null) {
            return;
        }
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, "\u67e5\u770b\u56fd\u5bb6", values, 14090);
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createSimpleItem(Util.toArray(labels), values, -1, ActionHandler.getInstance(), (short) 34, parentMenu);
    }

    public static void openProfile(MailItem entry) {
        ScreenBuilder presenter = ScreenBuilder.forId(116);
        if (entry == null || presenter.container == null) {
            ScreenBuilder.openRechargeDialog();
            return;
        }
        PageNavigator pager = PageNavigator.forScreen(presenter);
        pager.setK(entry);
        Tooltip tip = new Tooltip(MainCanvas.width / 3 << 1, 2, true);
        presenter.container.setUserData(tip);
        ScreenBuilder.refreshDetail(presenter, 0, false);
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
    }

    public static void refreshDetail(ScreenBuilder presenter, int widgetId, boolean showTip) {
        if (presenter == null) {
            return;
        }
        try {
            PageNavigator pager = presenter.getNavigator();
            if (pager == null) {
                return;
            }
            Hero player = GameActions.player;
            if (player == null) {
                return;
            }
            MailItem mission = pager.getK();
            Vector missionList = mission.entries;
            MailItem firstMission = null;
            if (!missionList.isEmpty()) {
                firstMission = (MailItem) missionList.elementAt(0);
            }
            GameItem getGrowRideItem = mission.attachment;
            GameItem getTowrideItem = mission.returnAttachment;
            Pet petItem = mission.icon;
            ScrollingTextWidget missionName = (ScrollingTextWidget) presenter.getChildById(11601);
            if (missionName != null) {
                missionName.setText(mission != null ? mission.name : "");
            }
            ScrollingTextWidget missionDesc = (ScrollingTextWidget) presenter.getChildById(11609);
            if (missionDesc != null) {
                missionDesc.setText(mission != null ? mission.description : "");
            }
            ScrollTextPanel rewardName = (ScrollTextPanel) presenter.getChildById(11614);
            if (rewardName != null) {
                rewardName.setText(mission != null ? mission.name : "");
            }
            ScrollTextPanel rewardDesc = (ScrollTextPanel) presenter.getChildById(11615);
            if (rewardDesc != null) {
                rewardDesc.setText(mission != null ? mission.description : "");
            }
            ScrollingTextWidget rewardCoin = (ScrollingTextWidget) presenter.getChildById(11606);
            if (rewardCoin != null) {
                rewardCoin.setText(mission.id + " \u5143");
            }
            ScrollingTextWidget rewardExp = (ScrollingTextWidget) presenter.getChildById(11607);
            if (rewardExp != null) {
                if (mission.level == 0) {
                    if (firstMission != null) {
                        rewardExp.setText(mission.id + " / " + firstMission.entryValue);
                    } else {
                        rewardExp.setText(mission.id + " /" + " --");
                    }
                } else if (mission.level > 0) {
                    if (firstMission != null) {
                        rewardExp.setText(mission.id + " / " + firstMission.entryValue);
                    } else {
                        rewardExp.setText(mission.id + " / " + mission.level);
                    }
                }
            }
            ScrollingTextWidget rewardInfo = (ScrollingTextWidget) presenter.getChildById(11608);
            if (rewardInfo != null) {
                if (firstMission != null && mission.id >= firstMission.entryValue && firstMission.entryValue > 0) {
                    rewardInfo.setText("\u9886\u5956");
                } else {
                    rewardInfo.setText("\u5f85\u9886\u5956");
                }
            }
            ScrollingTextWidget rewardState = (ScrollingTextWidget) presenter.getChildById(11610);
            if (rewardState != null) {
                rewardState.setVisible(true);
            }
            ScrollingTextWidget progressLabel = (ScrollingTextWidget) presenter.getChildById(11622);
            if (progressLabel != null) {
                progressLabel.setText(mission != null ? mission.price + "" : "");
            }
            ScrollingTextWidget progressValue = (ScrollingTextWidget) presenter.getChildById(11624);
            if (progressValue != null) {
                String extra = " --";
                if (mission.count > 0) {
                    extra = mission.count + "";
                }
                progressValue.setText(mission != null ? mission.id + " /" + extra : "");
            }
            GaugeBar progressBar = (GaugeBar) presenter.getChildById(11623);
            if (progressBar != null) {
                progressBar.setValue(mission.count, mission.id);
            }
            LayoutGroup slotList = presenter.getListChild(11602);
            if (slotList == null) {
                return;
            }
            LayoutGroup slotGroup = (LayoutGroup) slotList.getChild(1);
            if (slotGroup != null) {
                Hero hero = player;
                AvatarView slotIcon = (AvatarView) slotGroup.findChildByTag(11604);
                if (slotIcon != null && getGrowRideItem != null) {
                    Sprite slotTile = Hero.makeVariant(hero, getGrowRideItem);
                    slotIcon.setAnimation(slotTile);
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup.findChildByTag(11613);
                if (slotText != null && getGrowRideItem != null) {
                    slotText.setText("\u5750\u9a91");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup.findChildByTag(11605);
                if (slotTitle != null && getGrowRideItem != null) {
                    slotTitle.setText(getGrowRideItem.itemName);
                }
            }
            LayoutGroup slotGroup2 = (LayoutGroup) slotList.getChild(0);
            if (slotGroup2 != null) {
                AvatarView slotIcon = (AvatarView) slotGroup2.findChildByTag(11604);
                if (slotIcon != null && petItem != null && petItem.getIconId() > 0) {
                    Sprite slotTile = Sprite.loadTile(petItem.getIconId(), false);
                    if (slotTile != null) {
                        slotIcon.setAnimation(slotTile);
                    }
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup2.findChildByTag(11613);
                if (slotText != null && petItem != null) {
                    slotText.setText("\u5ba0\u7269");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup2.findChildByTag(11605);
                if (slotTitle != null && petItem != null) {
                    slotTitle.setText(petItem.getPetName());
                }
            }
            LayoutGroup slotGroup3 = (LayoutGroup) slotList.getChild(2);
            if (slotGroup3 != null) {
                AvatarView slotIcon = (AvatarView) slotGroup3.findChildByTag(11604);
                if (slotIcon != null && getTowrideItem != null) {
                    Sprite slotTile = Hero.makeVariant(player, getTowrideItem);
                    slotIcon.setAnimation(slotTile);
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup3.findChildByTag(11613);
                if (slotText != null && getTowrideItem != null) {
                    slotText.setText("\u65f6\u88c5");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup3.findChildByTag(11605);
                if (slotTitle != null && getTowrideItem != null) {
                    slotTitle.setText(getTowrideItem.itemName);
                }
            }
            ScrollList rewardList = presenter.getListChild(11616);
            if (rewardList != null) {
                for (int idx = 0; idx < mission.items.size(); ++idx) {
                    LayoutGroup rewardRow = (LayoutGroup) rewardList.getChild(idx);
                    MailItem rewardItem = (MailItem) mission.items.elementAt(idx);
                    if (rewardRow == null) continue;
                    rewardRow.setUserData(rewardItem);
                    StackSlot icon = (StackSlot) rewardRow.findChildByTag(11618);
                    if (icon != null) {
                        GameItem item = null;
                        if (rewardItem != null) {
                            item = rewardItem.extra;
                        }
                        icon.setIndexAndScroll(item != null ? (int) item.colorIndex : -1, item != null ? (int) item.quality : -1);
                        icon.setLevel(item != null ? (int) item.category : -1);
                        icon.setSelected2(rewardItem.isTypeTwo());
                    }
                    icon = (StackSlot) rewardRow.findChildByTag(11620);
                    if (icon != null) {
                        boolean first = false;
                        if (rewardItem != null) {
                            first = rewardItem.isTypeOne();
                        }
                        icon.setVisible(first);
                    }
                    icon = (StackSlot) rewardRow.findChildByTag(11621);
                    if (icon != null) {
                        boolean second = false;
                        if (rewardItem != null) {
                            second = rewardItem.isTypeTwo();
                        }
                        icon.setVisible(second);
                    }
                    ScrollingTextWidget rewardText = (ScrollingTextWidget) rewardRow.findChildByTag(11619);
                    if (rewardText == null) continue;
                    rewardText.setText("");
                }
                if (rewardList.selected == null) {
                    rewardList.findChildById(0);
                }
            }
            if (!showTip) {
                return;
            }
            Tooltip host = (Tooltip) presenter.container.getListener(0);
            if (host == null) {
                return;
            }
            ScrollList slotList2 = presenter.getListChild(11602);
            if (slotList2 == null) {
                return;
            }
            IconWidget selectedSlot = (IconWidget) slotList2.getChild(slotList2.selectedIndex);
            if (selectedSlot != null) {
                String tipText = null;
                if (widgetId == 11611) {
                    tipText = getGrowRideItem != null ? getGrowRideItem.describe(GameActions.player, host.getParam(8)) : null;
                }
                if (widgetId == 11603) {
                    tipText = petItem != null ? petItem.resetHistory() : null;
                }
                if (widgetId == 11612) {
                    tipText = getTowrideItem != null ? getTowrideItem.describe(GameActions.player, host.getParam(8)) : null;
                }
                ScreenBuilder.openPopup(tipText);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    public static void openSlotList() {
        ScreenBuilder presenter = ScreenBuilder.forId(115);
        PageNavigator pager = PageNavigator.forScreen(presenter);
        Achievement data = new Achievement();
        pager.setX(data);
        LayoutGroup slots = presenter.getListChild(11501);
        if (slots == null) {
            return;
        }
        pager.setPageSize(slots.getChildCount());
        pager.reload();
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
    }

    public static void refreshSlotList(ScreenBuilder presenter) {
        if (presenter == null) {
            return;
        }
        try {
            PageNavigator pager = presenter.getNavigator();
            if (pager == null) {
                return;
            }
            Achievement model = pager.getX();
            if (model == null) {
                return;
            }
            ScrollList list = presenter.getListChild(11501);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            ScrollingTextWidget textWidget = null;
            for (int idx = 0; idx < list.getChildCount(); ++idx) {
                LayoutGroup child = (LayoutGroup) list.getChild(idx);
                if (child == null) continue;
                Achievement entry = model.getOther(idx);
                child.setUserData(entry);
                textWidget = (ScrollingTextWidget) child.findChildByTag(11503);
                if (textWidget != null) {
                    if (entry != null) {
                        int color = 16776960;
                        if (!entry.needRecharge) {
                            color = 16765054;
                        }
                        textWidget.setRenderer(RichText.wrapColor(entry.getDisplayName() + entry.info, color));
                        textWidget.setVisible(true);
                    } else {
                        textWidget.setText("");
                        textWidget.setVisible(false);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11504);
                if (textWidget != null) {
                    textWidget.setText(entry != null ? GameUtil.fillPlaceholder("\u6210\u5c31\u70b9:%U", entry.getPoints() + "") : "");
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11505);
                if (textWidget != null) {
                    textWidget.setVisible(false);
                    if (entry != null) {
                        if (entry.category == 109 && entry.hasExtra && entry.extraInfo != null) {
                            textWidget.setRenderer(RichText.wrapColor(entry.extraInfo.getPetName(), GameTables.getQualityColor(entry.extraInfo.quality)));
                            textWidget.setVisible(true);
                        } else if (entry.getRewardItem() != null) {
                            textWidget.setRenderer(RichText.wrapColor(entry.getRewardItem().itemName, GameTables.getQualityColor(entry.getRewardItem().quality)));
                            textWidget.setVisible(true);
                        }
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11508);
                if (textWidget != null) {
                    textWidget.setText(entry != null ? GameUtil.fillPlaceholder("\u7ecf\u9a8c:%U", entry.getExp() + "") : "");
                }
                Widget textTip = (StackSlot) child.findChildByTag(11509);
                if (textTip != null) {
                    textTip.setVisible(false);
                    if (entry != null && entry.getHonor() > 0) {
                        textTip.setVisible(true);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11510);
                if (textWidget != null) {
                    textWidget.setText(entry != null && entry.getHonor() > 0 ? entry.getHonor() + "" : "");
                }
                textTip = (StackSlot) child.findChildByTag(11511);
                if (textTip != null) {
                    textTip.setVisible(false);
                    if (entry != null && entry.getPrestige() > 0) {
                        textTip.setVisible(true);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11512);
                if (textWidget != null) {
                    textWidget.setText(entry != null && entry.getPrestige() > 0 ? entry.getPrestige() + "" : "");
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11514);
                if (textWidget != null) {
                    textWidget.setVisible(entry != null);
                }
                textTip = (ScrollingTextWidget) child.findChildByTag(11513);
                if (textTip != null) {
                    textTip.setVisible(false);
                }
                StackSlot icon = (StackSlot) child.findChildByTag(11507);
                if (icon != null) {
                    icon.setVisible(false);
                    if (entry != null) {
                        if (entry.category == 109) {
                            if (!entry.hasExtra && entry.getRewardItem() != null && entry.hasRewardItem) {
                                icon.setIndexAndScroll(entry.getRewardItem().colorIndex, entry.getRewardItem().quality);
                                icon.setLevel(entry.getRewardItem().category > 1 ? (int) entry.getRewardItem().category : 0);
                                icon.setVisible(true);
                                if (textTip != null) {
                                    textTip.setVisible(true);
                                }
                            }
                        } else if (entry.getRewardItem() != null && entry.hasRewardItem && entry.getRewardItem().typeId != 11 && entry.getRewardItem().typeId != 12) {
                            icon.setIndexAndScroll(entry.getRewardItem().colorIndex, entry.getRewardItem().quality);
                            icon.setLevel(entry.getRewardItem().category > 1 ? (int) entry.getRewardItem().category : 0);
                            icon.setVisible(true);
                            if (textTip != null) {
                                textTip.setVisible(true);
                            }
                        }
                    }
                }
                AvatarView avatar = (AvatarView) child.findChildByTag(11506);
                if (avatar == null) continue;
                avatar.setAnimation((Sprite) null);
                avatar.setVisible(false);
                if (entry == null) continue;
                if (entry.category == 109) {
                    if (!entry.hasExtra || entry.extraInfo == null) continue;
                    avatar.setAnimation(Sprite.loadTile(entry.extraInfo.getIconId(), false));
                    avatar.setVisible(true);
                    continue;
                }
                if (entry.getRewardItem() == null || !entry.hasRewardItem || entry.getRewardItem().typeId != 11 && entry.getRewardItem().typeId != 12) continue;
                avatar.setAnimation(Hero.makeVariant(GameActions.player, entry.getRewardItem()));
                avatar.setVisible(true);
            }
        } catch (Exception ex) {
            return;
        }
    }
}
