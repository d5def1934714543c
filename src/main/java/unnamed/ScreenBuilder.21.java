package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder {

    private static int[][] indexTable;

    private static String[] labels;

    private static String[] hints;

    private int flags;

    short kind = -1;

    private static Vector pending;

    private int counter = 0;

    private Hashtable attributes;

    private ScreenBuilder parent;

    private ScreenBuilder next;

    private Widget focus;

    private Renderer context;

    private java.lang.Object data;

    private LayoutGroup listView;

    private static short counter2;

    // Parses SecurityQuestion data and binds questions/answers to list views
    public static void fillSecurityQuestion(ScreenBuilder cg1) {
        if (null == cg1) {
            return;
        }

        try {
            PageNavigator pageNav = cg1.getRenderer();
            if (null == pageNav) {
                return;
            }
            SecurityQuestion data = (SecurityQuestion) pageNav.data;
            if (null == data) {
                return;
            }
            ScreenBuilder cg2 = cg1;
            short kind = cg1.kind;
            Object unused1 = null;
            String title = "安全锁问题设置";
            if (1 == kind) {
                title = "安全锁问题回答";
            }
            ScrollingTextWidget label1 = (ScrollingTextWidget) cg1.getChildById(0x4527);
            if (null != label1) {
                label1.setText(title);
            }
            ScrollingTextWidget label2 = (ScrollingTextWidget) cg1.getChildById(0x4528);
            if (null != label2) {
                label2.setText(title);
            }
            ScrollList list = cg1.getListChild(0x4526);
            if (null == list) {
                return;
            }

            list.removeAllChildren();
            list.relayout();
            IconWidget rowTemplate = (IconWidget) cg1.getChildById(0x4529);
            if (null == rowTemplate) {
                return;
            }
            IconWidget valueTemplate = (IconWidget) cg1.getChildById(0x452d);
            if (null == valueTemplate) {
                return;
            }
            if (null == data.questions) {
                return;
            }
            for (int i = 0; i < data.questions.size(); i++) {
                IconWidget row = (IconWidget) rowTemplate.copy();
                if (null == row) {
                    return;
                }
                IconWidget row2 = (IconWidget) valueTemplate.copy();
                if (null == row2) {
                    return;
                }
                SecurityQuestion question = (SecurityQuestion) data.questions.elementAt(i);
                if (null != question) {
                    ScrollingTextWidget titleLabel = (ScrollingTextWidget) row.findChildByTag(0x452a);
                    if (null != titleLabel) {
                        titleLabel.setText(new StringBuffer().append("问题").append(i + 1).toString());
                    }
                    ScrollingTextWidget answerLabel = (ScrollingTextWidget) row.findChildByTag(0x452c);
                    if (null != answerLabel) {
                        answerLabel.setText("");
                        if (question.questions != null) {
                            SecurityQuestion selected = (SecurityQuestion) question.questions.elementAt(question.type);
                            if (null != selected) {
                                question.question = selected.question;
                                answerLabel.setText(selected.question);
                            }
                        }
                    }
                    ScrollingTextWidget idLabel = (ScrollingTextWidget) row2.findChildByTag(0x452e);
                    if (null != idLabel) {
                        idLabel.setText(question.answer);
                    }
                    row.bindData(question);
                    row2.bindData(question);
                    list.addChild(row);
                    list.addChild(row2);
                }
            }
            list.updateAndLayout();
            if (null == list.selected) {
                list.setIndices(data.id);
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // 填充决定视图
    public static void fillDecisionView(ScreenBuilder cg1, boolean z1) {
        if (null == cg1) {
            return;
        }
        Object unused1 = null;
        Object unused2 = null;
        Object unused3 = null;
        Object unused4 = null;
        Object unused5 = null;
        PageNavigator pageNav = cg1.getRenderer();
        if (null == pageNav) {
            return;
        }
        Quest4 quest = pageNav.getQuest();
        if (null == quest) {
            return;
        }
        if (z1) {
            Widget bs1;
            if ((bs1 = (ScrollingTextWidget) cg1.getChildById(0x4788)) != null) {
                quest.positions[0][0] = bs1.getAbsoluteX();
                quest.positions[0][1] = bs1.getAbsoluteY();
            }
            Widget bs2;
            if ((bs2 = (ScrollingTextWidget) cg1.getChildById(0x4787)) != null) {
                quest.positions[1][0] = bs2.getAbsoluteX();
                quest.positions[1][1] = bs2.getAbsoluteY();
            }
        }
        StackSlot slot1 = (StackSlot) cg1.getChildById(0x4781);
        if (null == slot1) {
            return;
        }

        ScrollingTextWidget titleLabel = (ScrollingTextWidget) cg1.getChildById(0x4785);
        if (null != titleLabel) {
            titleLabel.setText(quest.title);
        }
        ScrollTextPanel panel1 = (ScrollTextPanel) cg1.getChildById(0x478a);
        if (null != panel1) {
            panel1.setText(quest.description);
        }
        ScrollingTextWidget statusLabel = (ScrollingTextWidget) cg1.getChildById(0x4784);
        if (null != statusLabel) {
            int i = 0;
            if (null != quest.groups) {
                i = quest.groups.size();
            }
            statusLabel.setText("决定");
            if (i - 1 == quest.currentGroup) {
                statusLabel.setText("完成");
            }
        }
        LayoutGroup list1 = cg1.getListChild(0x477e);
        if (null != list1) {
            list1.removeAllChildren();
            list1.relayout();
            if (null != quest.groups) {
                Quest4 group = quest.getGroup(quest.currentGroup);
                if (null != group && null != group.items && group.items.size() > 0) {
                    for (int i = 0; i < group.items.size(); i++) {
                        Quest4 item = (Quest4) group.items.elementAt(i);
                        if (null != item) {
                            StackSlot slot2 = (StackSlot) slot1.copy();
                            if (null == slot2) {
                                break;
                            }
                            slot2.bindData(item);
                            if (quest.active) {
                                slot2.setData(item.targetX, item.targetY);
                            } else {
                                slot2.setData(35, -1);
                            }
                            list1.addChild(slot2);
                        }
                    }
                }
            }
            list1.updateAndLayout();
        }
        StackSlot slot3 = (StackSlot) cg1.getChildById(0x4782);
        if (null == slot3) {
            return;
        }
        LayoutGroup list2 = cg1.getListChild(0x477f);
        if (null != list2) {
            list2.removeAllChildren();
            list2.relayout();
            if (null != quest.groups) {
                Quest4 group = quest.getGroup(quest.currentGroup);
                if (null != group && null != group.items && group.items.size() > 0) {
                    for (int i = 0; i < group.items.size(); i++) {
                        Quest4 item = (Quest4) group.items.elementAt(i);
                        if (null != item) {
                            StackSlot slot4 = (StackSlot) slot3.copy();
                            if (null == slot4) {
                                break;
                            }
                            slot4.bindData(item);
                            slot4.setData(item.currentX, item.currentY);
                            list2.addChild(slot4);
                        }
                    }
                }
            }
            list2.updateAndLayout();
        }
        StackSlot slot5 = (StackSlot) cg1.getChildById(0x4783);
        if (null == slot5) {
            return;
        }
        LayoutGroup list3 = cg1.getListChild(0x4780);
        if (null != list3) {
            list3.removeAllChildren();
            list3.relayout();
            if (null != quest.rewards && quest.rewards.size() > 0) {
                for (int i = 0; i < quest.rewards.size(); i++) {
                    Quest4 reward = (Quest4) quest.rewards.elementAt(i);
                    if (null != reward) {
                        StackSlot slot6 = (StackSlot) slot5.copy();
                        if (null == slot6) {
                            break;
                        }
                        slot6.bindData(reward);
                        slot6.setData(reward.targetX, reward.targetY);
                        list3.addChild(slot6);
                    }
                }
            }
            list3.updateAndLayout();
        }
    }

    // 打开活动
    public static void openActivity(RewardEntry bd1) {
        if (null == bd1) {
            return;
        }
        ScreenBuilder cg1;
        PageNavigator ce1;
        (ce1 = PageNavigator.create(cg1 = forId(184))).setRewardEntry(bd1);
        ScreenBuilder cg2 = cg1;
        cg1.context = ActionHandler.getInstance();
        cg1.layout();
        fillActivityRewards(cg1);
        push(cg1);
    }

    // 填充活动奖励
    public static void fillActivityRewards(ScreenBuilder cg1) {
        if (cg1 == null) {
            return;
        }

        try {
            PageNavigator ce1;
            if ((ce1 = cg1.getRenderer()) == null) {
                return;
            }

            RewardEntry bd1;
            if ((bd1 = ce1.getRewardEntry()) == null) {
                return;
            }

            Object unused1 = null;
            Object unused2 = null;
            Object unused3 = null;
            Object unused4 = null;
            Object unused5 = null;
            String s1 = new StringBuffer().append("").append("黄金").append(bd1.groupId).append("  ").toString();
            s1 = new StringBuffer().append(s1).append("金叶").append(bd1.rowIndex).append("  ").toString();
            s1 = new StringBuffer().append(s1).append("铜币").append(bd1.columnIndex).append("  ").toString();

            ScrollTextPanel panel1;
            if ((panel1 = (ScrollTextPanel) cg1.getChildById(0x47e3)) != null) {
                panel1.setText(GameUtil.fillTemplate("活动时间：%U 到 %U \n 活动期间您在指定商店累计消费总金额：\n%U",
                        new String[]{bd1.title, bd1.description, s1}));
            }
            LayoutGroup list1;
            if ((list1 = cg1.getListChild(0x47e4)) == null) {
                return;
            }

            IconWidget rowTemplate = (IconWidget) cg1.getChildById(0x47e5);
            if (null != list1) {
                list1.removeAllChildren();
                list1.relayout();
                if (bd1.entries != null && bd1.entries.size() > 0) {
                    for (int i = 0; i < bd1.entries.size(); i++) {
                        IconWidget row = (IconWidget) rowTemplate.copy();
                        if (null != row) {
                            RewardEntry entry = (RewardEntry) bd1.entries.elementAt(i);
                            if (null != entry) {
                                row.bindData(entry);
                                StackSlot slot1 = (StackSlot) row.findChildByTag(0x47e6);
                                if (null != slot1) {
                                    if (entry.itemCount > 0 && null != entry.item) {
                                        slot1.setData(entry.item.iconX, entry.item.iconY);
                                        slot1.setLevel(entry.item.count > 1 ? (int) entry.item.count : 0);
                                    } else {
                                        slot1.setData(UiPainter.sheet2, -entry.itemCount - 1, 0, 3);
                                    }
                                }

                                ScrollingTextWidget indexLabel;
                                if ((indexLabel = (ScrollingTextWidget) row.findChildByTag(0x47eb)) != null) {
                                    indexLabel.setText(new StringBuffer().append(i + 1).append("").toString());
                                }
                                StackSlot slot2 = (StackSlot) row.findChildByTag(0x47e8);
                                if (null != slot2) {
                                    slot2.setData(UiPainter.sheet2, -entry.kind - 1, 0, 3);
                                }
                                ScrollingTextWidget kindLabel = (ScrollingTextWidget) row.findChildByTag(0x47e7);
                                if (null != kindLabel) {
                                    kindLabel.setText("需求");
                                }
                                ScrollingTextWidget amountLabel;
                                if ((amountLabel = (ScrollingTextWidget) row.findChildByTag(0x47e9)) != null) {
                                    amountLabel.setText(new StringBuffer().append(entry.amount).append("").toString());
                                }
                                ScrollingTextWidget statusLabel = (ScrollingTextWidget) row.findChildByTag(0x47ea);
                                if (null != statusLabel) {
                                    String s4 = "未达到";
                                    if (bd1.containsFlag((byte) entry.packId)) {
                                        s4 = "不可领";
                                    } else if (entry.quality == 0) {
                                        if (entry.kind == -1 && entry.amount <= entry.groupId) {
                                            s4 = "已领取";
                                        }
                                        if (entry.kind == -2 && entry.amount <= entry.rowIndex) {
                                            s4 = "已领取";
                                        }
                                        if (entry.kind == -3 && entry.amount <= entry.columnIndex) {
                                            s4 = "已领取";
                                        }
                                    } else if (entry.quality == 1) {
                                        s4 = "可领取";
                                    }
                                    statusLabel.setText(s4);
                                }
                                list1.addChild(row);
                            }
                        }
                    }
                }
                list1.updateAndLayout();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // 填充棋盘视图
    public static void fillRewardView(ScreenBuilder cg1, boolean z1) {
        if (null == cg1) {
            return;
        }
        try {
            Object unused1 = null;
            Object unused2 = null;
            Object unused3 = null;
            Object unused4 = null;
            Object unused5 = null;
            LayoutGroup list1 = null;
            Object unused6 = null;
            Object unused7 = null;
            PageNavigator ce1 = cg1.getRenderer();
            if (null == ce1) {
                return;
            }

            BoardCell cell = ce1.getBoardCell();
            if (null == cell) {
                return;
            }
            if (z1) {
                Widget bs1;
                if ((bs1 = (ScrollingTextWidget) cg1.getChildById(0x4850)) != null) {
                    cell.grid[0][0] = bs1.getAbsoluteX();
                    cell.grid[0][1] = bs1.getAbsoluteY();
                }
                Widget bs2;
                if ((bs2 = (ScrollingTextWidget) cg1.getChildById(0x484a)) != null) {
                    cell.grid[1][0] = bs2.getAbsoluteX();
                    cell.grid[1][1] = bs2.getAbsoluteY();
                }
            }
            StackSlot slot1 = (StackSlot) cg1.getChildById(0x4849);
            StackSlot slot2 = (StackSlot) cg1.getChildById(0x484f);
            if (null == slot1 || null == slot2) {
                return;
            }

            ScrollingTextWidget titleLabel = (ScrollingTextWidget) cg1.getChildById(0x4845);
            if (null != titleLabel) {
                titleLabel.setText(cell.title);
            }
            ScrollTextPanel panel1 = (ScrollTextPanel) cg1.getChildById(0x484b);
            if (null != panel1) {
                panel1.setText(cell.description);
            }
            if (cell.width == 5) {
                list1 = cg1.getListChild(0x4846);
                Widget bs1 = cg1.getListChild(0x4847);
                if (null != bs1) {
                    bs1.setEnabled(false);
                }
            } else if (cell.width == 7) {
                list1 = cg1.getListChild(0x4847);
                Widget bs1 = cg1.getListChild(0x4846);
                if (null != bs1) {
                    bs1.setEnabled(false);
                }
            }

            if (null != list1) {
                for (int i = 0; i < list1.getChildCount(); i++) {
                    StackSlot slot3 = (StackSlot) list1.getChild(i);
                    if (null != slot3) {
                        BoardCell cell2 = cell.cellAt(i);
                        slot3.bindData(cell2);
                        if (cell2 != null) {
                            if (cell2.done) {
                                slot3.setData(UiPainter.sheet317, cell2.tileId - 1, 0, 3);
                            } else {
                                slot3.setData(UiPainter.sheet316, cell2.tileId - 1, 0, 3);
                            }
                        }
                    }
                }
            }
            ScrollList list2;
            if ((list2 = cg1.getListChild(0x4848)) == null) {
                return;
            }

            StackSlot slot4 = (StackSlot) cg1.getChildById(0x4849);
            if (null != list2) {
                list2.removeAllChildren();
                list2.relayout();
                if (cell.cells != null && cell.cells.size() > 0) {
                    int i = 0;
                    for (int i1 = 0; i1 < cell.cells.size(); i1++) {
                        StackSlot slot5 = (StackSlot) slot4.copy();
                        StackSlot slot6 = (StackSlot) slot2.copy();
                        if (null == slot5 || null == slot6) {
                            break;
                        }
                        BoardCell cell3 = (BoardCell) cell.cells.elementAt(i1);
                        if (null != cell3) {
                            if (i >= 4) {
                                break;
                            }
                            slot5.bindData(cell3);
                            slot5.setData(UiPainter.sheet316, cell3.tileId - 1, 0, 3);
                            list2.addChild(slot5);
                            if (i < 3) {
                                list2.addChild(slot6);
                            }
                            i++;
                        }
                    }
                }
                list2.updateAndLayout();
                if (null == list2.selected) {
                    ScrollList list3 = list2;
                    list2.setIndices(0);
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }
}
