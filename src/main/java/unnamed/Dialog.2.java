package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/*
 * 对界面中的一个弹出窗口对象的封装
 */
public final class Dialog
{

    private static int[][] tableData;
    private static String[] captions;
    private static String[] hints;
    private int flags;
    short kind = -1;

    private static Vector pending;
    private int counter = 0;

    private Widget view;
    private Hashtable attributes;
    /**父控件 */
    private Dialog parent;
    private Dialog next;

    private Vector items = new Vector();
    private Component current;
    private UiContext context;
    private Object attachedExtra;

    private Widget verticalScroller;
    private int annotation;
    private int index;

    private static short counter2;

    public static void applyBattleLayout(Dialog dlg, boolean update) {
        if (dlg == null) {
            return;
        }
        try {
            Binder renderer = dlg.getRenderer();
            if (renderer == null) {
                return;
            }
            TeamDungeon wnd = renderer.getTeamDungeon();
            if (wnd == null) {
                return;
            }
            Property monster = dlg.getListChild(20001);

            if (update && monster != null) {
                if (monster.selected == null) monster.select(0);
                wnd.slotRects = new int[monster.getItemCount()][4];
                for (int i = 0; i < monster.getItemCount(); i++) {
                    Component mview = monster.getItem(i);
                    if (mview != null) {
                        wnd.slotRects[i][0] = mview.x();
                        wnd.slotRects[i][1] = mview.y();
                        wnd.slotRects[i][2] = mview.getWidth();
                        wnd.slotRects[i][3] = mview.getHeight();
                    }
                }

                Component comp;
                if ((comp = (Label) dlg.getChildById(20004)) != null) {
                    wnd.labelPositions[0][0] = comp.x();
                    wnd.labelPositions[0][1] = comp.y();
                }
                if ((comp = (Label) dlg.getChildById(20005)) != null) {
                    wnd.labelPositions[1][0] = comp.x();
                    wnd.labelPositions[1][1] = comp.y();
                }
                if ((comp = (Label) dlg.getChildById(20006)) != null) {
                    wnd.labelPositions[2][0] = comp.x();
                    wnd.labelPositions[2][1] = comp.y();
                }

                for (int i = 0; i < monster.getItemCount(); i++) {
                    if ((comp = (Indicator)monster.getItem(i)) != null) {
                        MonsterGroup mg = wnd.getGroup(i);
                        if (mg != null) {
                            mg.slot = (byte)i;
                            comp.setTag(mg);
                            comp.setVisible(true);
                        } else {
                            comp.setVisible(false);
                        }
                    }
                }
            }
            if (monster != null) {
                for (int i = 0; i < monster.getItemCount(); i++) {
                    Indicator indicator = (Indicator)monster.getItem(i);
                    if (indicator == null) {
                        continue;
                    }
                    MonsterGroup mg = (MonsterGroup) indicator.getTag();

                    indicator.setImage(wnd.images,
                                mg == null ? 4 :
                                (mg.strength > 0 ? (mg.morale <= 30 ? 3
                                                         : (mg.morale <= 40 ? 2
                            : (mg.morale <= 50 ? 1 : 0))) : 4), 0, 3);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void applyStatBars(Dialog dlg, boolean update) {
        if (dlg == null) {
            return;
        }
        try {
            Binder renderer = dlg.getRenderer();
            if (renderer == null) {
                return;
            }
            BattleStats fortress = renderer.getBattleStats();
            if (fortress == null) {
                return;
            }
            Component comp;
            if ((comp = (Counter) dlg.getChildById(12005)) != null) {
                ((Counter) comp).setValues(fortress.max1, fortress.value1);
            }
            if ((comp = (Label) dlg.getChildById(12006)) != null) {
                ((Label) comp).setText((fortress.max1 - fortress.value1) + "");
            }
            if ((comp = (Counter) dlg.getChildById(12007)) != null) {
                ((Counter) comp).setValues(fortress.max2, fortress.value2);
            }
            if ((comp = (Label) dlg.getChildById(12008)) != null) {
                ((Label) comp).setText((fortress.max2 - fortress.value2) + "");
            }
            if ((comp = (Counter) dlg.getChildById(12009)) != null) {
                ((Counter) comp).setValues(fortress.max3, fortress.value3);
            }
            if ((comp = (Label) dlg.getChildById(12010)) != null) {
                ((Label) comp).setText((fortress.max3 - fortress.value3) + "");
            }
            if ((comp = (Counter) dlg.getChildById(12011)) != null) {
                ((Counter) comp).setValues(fortress.max4, fortress.value4);
            }
            if ((comp = (Label) dlg.getChildById(12012)) != null) {
                ((Label) comp).setText((fortress.max4 - fortress.value4) + "");
            }

            Property monsters = dlg.getListChild(12001);
            if (update && monsters != null) {
                if (monsters.selected == null) 
                	monsters.select(0);
                fortress.slotRects = new int[monsters.getItemCount()][4];
                for (int i = 0; i < monsters.getItemCount(); i++) {
                    Component cmp = monsters.getItem(i);
                    if (cmp != null) {
                        fortress.slotRects[i][0] = cmp.x();
                        fortress.slotRects[i][1] = cmp.y();
                        fortress.slotRects[i][2] = cmp.getWidth();
                        fortress.slotRects[i][3] = cmp.getHeight();
                    }
                }

                if ((comp = (Label) dlg.getChildById(12004)) != null) {
                    fortress.labelPositions[0][0] = comp.x();
                    fortress.labelPositions[0][1] = comp.y();
                }
            }

            if (monsters != null) {
                for (int i = 0; i < monsters.getItemCount(); i++) {
                    Component pos = (Indicator) monsters.getItem(i);
                    if (pos == null) {
                        continue;
                    }
                    MonsterGroup mg = fortress.getGroup(i);
                    if (mg != null) {
                        pos.setTag(mg);
                        pos.setVisible(true);
                    } else {
                        pos.setVisible(false);
                    }
                }
                for (int i = 0; i < monsters.getItemCount(); i++) {
                    Component cmp = monsters.getItem(i);
                    if (cmp == null) {
                        continue;
                    }
                    MonsterGroup mg = (MonsterGroup) ( (Indicator) cmp).
                            getTag();

                    if (mg == null || mg.strength <= 0) {
                        ( (Indicator) cmp).setImage(fortress.images, 4, 0, 3);
                    } else {
                        ( (Indicator) cmp).setImage(fortress.images, mg.iconFrame, 0, 3);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static boolean applyFormationLayout(Dialog dlg, boolean updateLayout) {
        if (dlg == null) {
            return false;
        }

        try {
            Binder renderer = dlg.getRenderer();
            if (renderer == null) {
                return false;
            }
            WarBattle wnd = renderer.getWarBattle();
            if (wnd == null) {
                return false;
            }
            Property monster = dlg.getListChild(13001);
            if (updateLayout) {
                // 记录各阵位控件的位置和大小
                if (monster != null && monster.selected == null)
                	monster.select(0);
                for (int i = 0; monster != null && i < monster.getItemCount(); i++) {
                    Component mview = monster.getItem(i);
                    if (mview == null) {
                        continue;
                    }
                    int pos = mview.getId() - 1;
                    if (pos < 0 || pos >= 12) {
                        continue;
                    }
                    wnd.images[pos][0] = mview.x();
                    wnd.images[pos][1] = mview.y();
                    wnd.images[pos][2] = mview.getWidth();
                    wnd.images[pos][3] = mview.getHeight();
                }

                Component htd;
                if ((htd = (Label) dlg.getChildById(13005)) != null) {
                    wnd.statPos[0][0] = htd.x() + 2;
                    wnd.statPos[0][1] = htd.y() + 2;
                }
                if ((htd = (Label) dlg.getChildById(13006)) != null) {
                    wnd.statPos[1][0] = htd.x();
                    wnd.statPos[1][1] = htd.y();
                }
                if ((htd = (Label) dlg.getChildById(13007)) != null) {
                    wnd.statPos[2][0] = htd.x();
                    wnd.statPos[2][1] = htd.y();
                }
            }

            if (monster != null && wnd.fortresses != null) {
                // 按阵位状态选择图标帧
                for (int i = 0; i < monster.getItemCount(); i++) {
                    Indicator icon = (Indicator) monster.getItem(i);
                    if (icon == null) {
                        continue;
                    }
                    int pos = icon.getId() - 1;

                    int angle;
                    Fortress fortr = wnd.getFortress(pos);
                    if (fortr == null || fortr.isDestroyed()) {
                        angle = 4;
                    } else if (pos == 0) {
                        angle = 0;
                    } else if (pos == 6) {
                        angle = 11;
                    } else if (!wnd.hasAlly(pos)) {
                        angle = 5;
                    } else {
                        boolean var = wnd.hasState(2);
                        boolean isSelf = WarBattle.isAttackPosition(pos);

                        if (!var && isSelf) {
                            angle = 3;
                        } else if (var && !isSelf) {
                            angle = 3;
                        } else {
                            switch (pos) {
                                case 1:
                                case 2:
                                case 7:
                                case 8:
                                    angle = 1;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 9:
                                case 10:
                                case 11:
                                    angle = 2;
                                    break;
                                default:
                                    angle = 4;
                                    break;
                            }
                        }
                    }
                    icon.setImage(wnd.images2, angle, 0, 3);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void sendDispatchOrder(WarBattle registry, byte
                                         battleType, int enemyCount,
                                         int battleMode) {
        if (registry == null) {
            return;
        }
        Dialog dlg = forId(131);

        dlg.context = Resources.getInstance();

        dlg.layout();
        dlg.kind = battleType;
        Binder renderer = Binder.forDialog(dlg);
        renderer.mode = -1;

        renderer.subMode = enemyCount;
        renderer.setWarBattle(registry);

        Widget previewContainer;
        if ( (previewContainer = dlg.getListChild(13104)) != null) {
            renderer.setPageSize(previewContainer.getItemCount());
        }

        Property offenseMap = dlg.getListChild(13110);
        if (offenseMap == null) {
            return;
        }
        Component offenseBtn;
        if ( (offenseBtn = offenseMap.findChild(battleMode)) != null) {
            offenseMap.setSelected(offenseBtn);
        } else {
            offenseMap.select(0);
        }
        refreshMemberList(dlg, true);

        push(dlg);
    }

    public static boolean refreshMemberList(Dialog dlg, boolean updateLayout) {
        if (dlg == null) {
            return false;
        }

        try {
            short battleType = dlg.kind;

            Binder renderer = dlg.getRenderer();
            if (renderer == null) {
                return false;
            }
            WarBattle wnd = renderer.getWarBattle();
            if (wnd == null) {
                return false;
            }

            Property offenseOptions = dlg.getListChild(13110);
            if (offenseOptions == null) {
                return false;
            }
            if (offenseOptions.selected == null) {
                // 默认选中第一个
                offenseOptions.select(0);
            }
            int offenseMode = offenseOptions.selected.getId();

            if (updateLayout) {
                Label stanceLabel = (Label) dlg.
                                        getChildById(13102);
                Label stanceBtn = (Label) dlg.
                                        getChildById(13103);
                if (offenseMode == 13111) {
                    if (battleType == 0) {
                        Fortress fortr = wnd.getFortress(
                                renderer.subMode);
                        if (stanceLabel != null) {
                            if (fortr != null) {
                                stanceLabel.setText(
                                        Formatter.
                                        fillTemplate("%U  耐久度:%U",
                                                     new String[] {
                                             fortr.name,
                                             fortr.durability + ""}));
                            }
                        }
                        if (stanceBtn != null) {
                            stanceBtn.setVisible(true);
                            stanceBtn.setText("加入军队");
                            dlg.addChildWithId(stanceBtn, 30050);
                        }
                        renderer.mode = renderer.subMode;
                    } else if (battleType == 1) {
                        if (stanceLabel != null) {
                            stanceLabel.setText("");
                        }
                        if (stanceBtn != null) {
                            stanceBtn.setVisible(true);
                            stanceBtn.setText("筛选");
                            dlg.addChildWithId(stanceBtn, 30058);
                        }
                        renderer.mode = -2;
                    }
                } else if (offenseMode == 13112) {
                    if (stanceLabel != null) {
                        stanceLabel.setText("预备军加入出战军后才可战斗！");
                    }
                    if (stanceBtn != null) {
                        stanceBtn.setVisible(false);
                    }
                    renderer.mode = -1;
                }
                renderer.reload();
                return true;
            }

            Label titleWidget;
            if (battleType == 1 &&
                (titleWidget = (Label) dlg.getChildById(30058)) != null) {
                titleWidget.setText(renderer.mode < 0 ?
                        "筛选" :
                        WarBattle.getPositionName(renderer.mode, true));
            }

            Property ownerContactList = dlg.getListChild(13104);
            if (ownerContactList == null) {
                return false;
            }

            if (ownerContactList.selected == null) {
                // 默认选中第一个
                ownerContactList.select(0);
            }

            for (int i = 0; i < ownerContactList.getItemCount(); ++i) {
                Widget itemView = (Widget)
                                                       ownerContactList.getItem(i);
                if (itemView == null) {
                    continue;
                }

                // 取出武将数据
                Army general;
                if (wnd.roster == null ||
                    wnd.roster.isEmpty()) {
                    general = null;
                } else {
                    if (i >= 0 && i < wnd.roster.size()) {
                        general = (Army) wnd.
                                      roster.elementAt(
                                i);

                        if (general != null
                                && StringUtil.hasFlag(1, general.flags)) {
                            general = null;
                        }
                    } else {
                        general = null;
                    }
                }

                itemView.setTag(general);

                // 名字和等级
                Label nameTxt;
                if ( (nameTxt = (Label) itemView.findChild(13106)) !=
                    null) {
                    nameTxt.setVisible(false);
                    if (general != null) {
                        {
                            Army g = general;
                            String text = Formatter.
                                    fillTemplate("【%U人】%U",
                                    new String[] {
                                    g.getTroops() + "",
                                    g.getName()});

                            if (g.position >= 0) {
                                text = "【" +
                                              WarBattle.
                                              getPositionName(
                                        g.position, true) +
                                              "】" +
                                              text;
                            }

                            // 设置颜色
                            if (general.isHighlighted()) {
                                text = ColorText.
                                        wrapColor(text, 0x00FF00);
                            }
                            nameTxt.setVisible(true);
                            nameTxt.setRenderer(text);
                        }
                    }
                }

                // 更新按钮
                Vector labels = new Vector();
                Vector actions = new Vector();
                Army.buildMenu(general, labels, actions,
                                  offenseMode, false);

                Label cmd1;
                if ( (cmd1 = (Label)
                           itemView.
                           findChild(13107)) != null) {
                    String text = null;
                    if (!labels.isEmpty()) {
                        text = (String) labels.elementAt(0);
                    }
                    cmd1.setText(text);
                    cmd1.setVisible(text != null);
                }

                Label cmd2;
                if ( (cmd2 = (Label)
                           itemView.
                           findChild(13108)) != null) {
                    String text = null;
                    if (!labels.isEmpty()) {
                        text = (String) labels.elementAt(1);
                    }
                    cmd2.setText(text);
                    cmd2.setVisible(text != null);
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static void showUnitDetails(Dialog parent, WarBattle registry,
                                       int position) {
        if (registry == null) {
            return;
        }
        Fortress fortress = registry.getFortress(position);
        if (fortress == null) {
            return;
        }

        Vector labels = new Vector();
        Vector actions = new Vector();

        // stance info
        boolean isInEnemySide = registry.isEnemySide(position);
        String describ = isInEnemySide ? "进攻" : "驻守";
        StringUtil.addOption(labels, describ + WarBattle.getPositionName(position, false),
                            actions, 30050);

        String btnLabel = (WarBattle.canManage(
                GameState.team)) ?
                                "管理军队" : "查看军队";
        StringUtil.addOption(labels, btnLabel, actions, 30069);

        //返回
        StringUtil.addOption(labels, Strings.get(4), actions,
                                 -1);

        Fortress fortr = fortress;
        StringBuffer sb = new StringBuffer();

        sb.append(Formatter.
                  fillTemplate("(%U级)\n耐久度：%U\n军队：%U\n士兵：%U\n",
                               new String[] {fortr.level + "",
                               fortr.durability +
                               "",
                               fortr.rank +
                               "",
                               fortr.soldiers +
                               ""}));

        // 要塞效果说明
        WarBattle battle = Config.currentBattle;
        String effectText;
        if (battle == null) {
            effectText = "";
        } else {
            StringBuffer effects = new StringBuffer();
            if (fortr.effectType1 != 0 && fortr.effectValue1 != 0) {
                effects.append(ColorText.wrapColor(EffectText.describe(fortr.effectType1, fortr.effectValue1),
                        fortr.effectValue1 > 0 ? 0x00FF00 : 0xFF0000) + "  ");
            }
            if (fortr.effectType2 != 0 && fortr.effectValue2 != 0) {
                effects.append(ColorText.wrapColor(EffectText.describe(fortr.effectType2, fortr.effectValue2),
                        fortr.effectValue2 > 0 ? 0x00FF00 : 0xFF0000) + "  ");
            }
            if (StringUtil.isEmpty(effects.toString())) {
                effectText = "";
            } else {
                String side = battle.isEnemySide(fortr.position) ? "敌方" : "我方";
                effectText = Formatter.fillTemplate("在%U的%U下，你的%U",
                        new String[] {side, WarBattle.getPositionName(fortr.position, false), effects.toString()});
            }
        }
        sb.append(effectText);

        Dialog.createTitledMenu(sb.toString()
                                     , StringUtil.join(
                labels)
                                     , actions,
                                     Resources.getInstance(),
                                     (byte) 19,
                                     parent);
    }



    public static void showCommandInfo(Dialog parent, Army general) {
        if (parent == null || general == null) {
            return;
        }

        Vector labels = new Vector();
        Vector actions = new Vector();

        // stance info
        int stance = 13111;
        Property offenseMap = parent.getListChild(13110);
        if (offenseMap != null && offenseMap.selected != null) {
            stance = offenseMap.selected.getId();
        }
        Army.buildMenu(general, labels, actions, stance, true);

        //返回
        StringUtil.addOption(labels, Strings.get(4), actions,
                                 -1);

        String content = StringUtil.join(labels);

        Dialog.showSimpleMenu(content, actions, -1
                                   , Resources.getInstance(),
                                   (short) 27,
                                   parent);
    }

    public static void showWarMenu(Dialog dlg) {
        Vector labels = new Vector();
        Vector actions = new Vector();

        StringUtil.addOption(labels, "视察战况", actions, 30059);
        StringUtil.addOption(labels, "战场军队", actions, 30053);
        StringUtil.addOption(labels, "军事谋略", actions, 30061);
        StringUtil.addOption(labels, "战场排行", actions, 30054);
        StringUtil.addOption(labels, "国家信息", actions, 30070);
        StringUtil.addOption(labels, Strings.get(4), actions, -1);
        String content = StringUtil.join(labels);
        Dialog.showSimpleMenu(content, actions, -1, Resources.getInstance(),
                                           (short) 26,
                                           dlg);
    }

    // 过滤列表
    public static void showFilterMenu(Dialog dlg) {
        Vector labels = new Vector();
        Vector actions = new Vector();

        labels.addElement("全部");
        actions.addElement(new Integer(-2));
        for (int i = 0; i < 12; i++) {
            labels.addElement(WarBattle.getPositionName(i, true));
            actions.addElement(new Integer(i));
        }

        labels.addElement(Strings.get(4));
        actions.addElement(null);
        String content = StringUtil.join(labels);
        Dialog.showSimpleMenu(content, actions, -1, Resources.getInstance(),
                                           (short) 28,
                                           dlg);
    }

    public static void sendTeamFormation(WarBattle registry) {
        if (!GameState.team.isActive()) {
            Dialog.openPopup("你还没有开始组队呢，军队中只有你一人！");
            return;
        }

        Dialog dlg = Dialog.forId(133);

        // 设置battle对象
        Binder renderer = Binder.forDialog(dlg);
        renderer.setWarBattle(registry);

        dlg.context = Resources.getInstance();

        dlg.layout();

        // 设置武将状态
        if (dlg != null) {
            try {
                Property pioContainer = dlg.getListChild(13301);
                if (pioContainer != null) {
                    if (pioContainer.selected == null) pioContainer.select(0);
                    Vector piolist = GameState.getPlayers(7);
                    for (int i = 0; i < pioContainer.getItemCount(); ++i) {
                        Player2 pio = null;
                        if (!StringUtil.isOutOfRange(i,
                             piolist)) {
                            int slot = i;
                            pio = (Player2)
                                      piolist.elementAt(
                                             slot);
                        }
                        Widget widget = (Widget)
                                                   pioContainer.getItem(i);
                        widget.setTag(pio);
                        Dialog.fillDetail(widget, pio, 5);
                    }
                }
            } catch (Exception e) {
            }
        }

        // 显示窗口
        Dialog.push(dlg);
    }

    public static void sendCommanderOrder(WarBattle registry, Army general, Dialog dlg) {
        if (!GameState2.isReady()) {
            return;
        }
        if (registry == null || general == null) {
            return;
        }

        Dialog cmDlg = Dialog.forId(132);

        // 设置里面的内容
        cmDlg.parent = dlg;
        Binder renderer = Binder.forDialog(cmDlg);
        renderer.setWarBattle(registry);
        renderer.setGeneral(general);

        // 其余数据
        cmDlg.context = Resources.getInstance();

        cmDlg.layout();

        Property tlv = cmDlg.getListChild(13201);
        if (tlv != null) {
            tlv.select(0);
        }

        // 显示到外面
        Dialog.push(cmDlg);
    }

    /**
     * 向服务器请求战场计谋列表，成功后显示计谋列表窗口
     * @param registry WarBattle
     */
    public static void requestStrategyList(WarBattle registry) {
        if (registry == null) {
            return;
        }


        // 发送请求
        boolean valid = true;
        if (registry == null) {
            valid = false;
        } else if (!Network.sendRequest(Network.
                newRequest())) {
            valid = false;
        } else {
            Packet packet = Network.readResponse();
            if (packet == null) {
                valid = false;
            } else {
                packet.readByte();
                packet.readShort();
                packet.readShort();
                registry.serial = packet.readShort() ;
                short eh;
                eh = (short) packet.readByte();
                registry.flags = new Vector();
                for (short l = 0; l < eh; l++) {
                    registry.flags.addElement(StrategyEntry.read(packet));
                }

                eh = (short) packet.readByte();
                registry.flags2 = new Vector();
                for (short l = 0; l < eh; l++) {
                    registry.flags2.addElement(StrategyEntry.read(packet));
                }
                valid = true;
            }
        }

        if (!valid) {
            Dialog.openPopup("获取战场计谋列表出错");
            return;
        }
        Dialog dlg;
        dlg = Dialog.forId(135);

        // 计谋列表
        Binder renderer = Binder.forDialog(dlg);
        renderer.setWarBattle(registry);

        dlg.context = Resources.getInstance();
        dlg.layout();

        if (dlg != null) {
            try {
                Binder renderer1 = dlg.getRenderer();
                WarBattle wnd;
                Property container;
                if (renderer1 != null
                        && (wnd = renderer1.getWarBattle()) != null
                        && (container = dlg.getListChild(13501)) != null) {
                    container.removeAll();

                    Widget wnd2;
                    Label lbl_number;
                    if ( (wnd2 = (Widget) dlg.getChildById(13502)) != null
                            && (lbl_number = (Label) dlg.getChildById(13506)) != null) {
                        Dialog.fillList(wnd.flags,
                                       container, wnd2,
                                       lbl_number,
                                       Formatter.fillPlaceholder("指令%U", "1"));
                        Dialog.fillList(wnd.flags2,
                                       container, wnd2,
                                       lbl_number,
                                       Formatter.fillPlaceholder("指令%U", "2"));

                        if (container.selected == null) {
                            // 默认选中第一个
                            container.select(0);
                        }
                        container.refresh();
                    }
                }
            } catch (Exception e) {
            }
        }

        Dialog.push(dlg);
    }
}
