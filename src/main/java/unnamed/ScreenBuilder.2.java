package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 游戏界面管理器：按模板 ID 创建界面（窗口），并负责各类面板
 * （消息框、宝石镶嵌、技能面板、分页面板、章节列表等）的初始化与刷新。
 */
public final class ScreenBuilder {
    private static int[][] grid;
    private static String[] labels;
    private static String[] titles;
    private int mode;
    short result = -1;
    private static Vector stack;
    private int index = 0;
    private Container root;
    private ScreenBuilder parent;
    private ScreenBuilder child;
    private Vector children = new Vector<>();
    private Widget focus;
    private Style style;
    private Object data;
    private Container header;
    private int timer;
    private static short lastResult;

    /**
     * 显示宝石镶嵌选择对话框，列出可镶嵌到当前装备上的宝石。
     */
    public static void showInlayDialog(ScreenBuilder screen, Hero hero, String note, boolean choosingGem) {
        if (hero == null) {
            return;
        }
        try {
            Equipment equipment = (Equipment) screen.data;
            GemInventory inventory;
            if ((inventory = hero.inventory) == null) {
                return;
            }
            Vector gems;
            if ((gems = inventory.getGemsFor(equipment)) == null) {
                gems = new Vector<>();
            }
            gems.insertElementAt(null, 0);
            if (equipment.level >= 20 && Equipment.isInlayable(equipment.type)) {
                gems.insertElementAt(null, 1);
            }
            String[] options = GameActions.toLabels(gems, false);
            String text = TextFormat.format("\u60a8\u5f53\u524d\u9576\u5d4c\u7684\u88c5\u5907\uff1a%U",
                    "\n" + equipment.getName(true) + "\n"
                            + ColorText.colorize(equipment.getDescription(true), 65280));
            if (choosingGem) {
                if (equipment.isInlayFailed()) {
                    text = text + "\n"
                            + ColorText.colorize("\u8be5\u88c5\u5907\u4e0a\u6b21\u9576\u5d4c\u5931\u8d25\uff0c\u5982\u679c\u7ee7\u7eed\u9576\u5d4c\uff0c\u539f\u9576\u5d4c\u5c5e\u6027\u5c06\u6e05\u7a7a\uff0c\u91cd\u65b0\u8ba1\u7b97\uff01",
                            16711680);
                }
                text = text + TextFormat.format("\n\u8bf7\u9009\u62e9\u60a8\u8981\u9576\u5d4c\u7684\u5b9d\u77f3%U",
                        equipment.describeInlay(choosingGem));
            }
            if (note != null) {
                text = text + "\n" + note;
            }
            if (!choosingGem) {
                text = text + equipment.describeInlay(choosingGem);
            }
            openChoiceDialog(screen, text
                    + "\n\n/cffff00\u5f53\u88c5\u5907\u5b9d\u77f3\u57fa\u7840\u5c5e\u6027\u8d85\u8fc7/c00ff0020/p\u65f6\uff0c\u53ef\u7528\u5176\u4ed6\u5b9d\u77f3\u66ff\u6362\u3002/p",
                    options, gems);
        } catch (Exception ex) {
        }
    }

    public static final short showMessageBox(String title, String message) {
        return showMessageBox(title, message, 3);
    }

    public static final short showMessageBox(String title, String message, int boxType) {
        return showMessageBox(title, message, Texts.get(23), Texts.get(4), boxType);
    }

    /**
     * 显示消息框并阻塞等待其关闭，返回用户选择的结果；无结果时返回 20。
     */
    public static final short showMessageBox(String title, String message, String leftLabel, String rightLabel, int boxType) {
        ScreenBuilder screen;
        if ((screen = createMessageBox(title, message, leftLabel, rightLabel, boxType)) == null) {
            return 20;
        }
        screen.result = (short) 1;
        MainCanvas.prepareModal();
        MainCanvas.clearInput();
        // 循环刷新画面，直到对话框设置关闭标志
        while (true) {
            MainCanvas.instance.tick();
            if (screen.hasFlag(2)) {
                break;
            }
            MainCanvas.instance.drawFrame();
            Util.sleep(50L);
        }
        if (screen.result == 1) {
            return 20;
        }
        return screen.result;
    }

    public static final ScreenBuilder createMessageBox(String title, String message, int boxType) {
        return buildMessageBox(title, message, 6, null, null, null);
    }

    public static final ScreenBuilder createMessageBox(String title, String message, String leftLabel, String rightLabel, int boxType) {
        return buildMessageBox(title, message, boxType, leftLabel, rightLabel, null);
    }

    public static final ScreenBuilder createMessageBox(String title, String message, String leftLabel, String rightLabel, long time, Object attachment) {
        return buildMessageBox(title, message, 3, leftLabel, rightLabel, attachment);
    }

    private static ScreenBuilder buildMessageBox(String title, String message, int boxType, String leftLabel, String rightLabel, Object attachment) {
        try {
            ScreenBuilder screen = createScreen(14);
            screen.style = StyleManager.getStyle();
            screen.root.setData(attachment);
            TextArea textArea;
            if ((textArea = (TextArea) screen.getChildById(1)) != null) {
                textArea.setText(message);
                textArea.setStyle(boxType);
            }
            ScrollingTextWidget leftText;
            if ((leftText = (ScrollingTextWidget) screen.getChildById(2)) != null && !Util.isEmpty(leftLabel)) {
                leftText.setText(leftLabel);
            }
            ScrollingTextWidget rightText;
            if ((rightText = (ScrollingTextWidget) screen.getChildById(3)) != null && !Util.isEmpty(rightLabel)) {
                rightText.setText(rightLabel);
            }
            ScrollingTextWidget titleText;
            if ((titleText = (ScrollingTextWidget) screen.getChildById(4)) != null && !Util.isEmpty(title)) {
                titleText.setText(title);
            }
            screen.layout();
            show(screen);
            return screen;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void setBusyHint() {
        MainCanvas.busyText = Texts.get(24);
        GameActions.request(127);
    }

    public static ScreenBuilder showInfo(String text) {
        return showNotice(Texts.get(14), text, true);
    }

    public static ScreenBuilder showHint(String text) {
        return showNotice(Texts.get(57), text, true);
    }

    public static ScreenBuilder showAlert(String text) {
        return showNotice(Texts.get(15), text, true);
    }

    public static ScreenBuilder showNotice(String title, String text) {
        return showNotice(title, text, true);
    }

    public static ScreenBuilder showNotice(String title, String text, boolean cancelable) {
        return showNotice(title, text, 3, (byte) 0, cancelable);
    }

    public static ScreenBuilder showNotice(String title, String text, int boxType, boolean cancelable) {
        return showNotice(title, text, boxType, (byte) 0, true);
    }

    public static ScreenBuilder showNotice(String title, String text, byte initialResult, boolean cancelable) {
        return showNotice(title, text, 3, (byte) 5, true);
    }

    /**
     * 创建并显示提示框；正文为空时不显示并返回 null。
     */
    public static ScreenBuilder showNotice(String title, String text, int boxType, byte initialResult, boolean cancelable) {
        if (Util.isEmpty(text)) {
            return null;
        }
        try {
            ScreenBuilder screen = createScreen(7);
            screen.style = StyleManager.getStyle();
            screen.result = (short) initialResult;
            screen.setCancelable(cancelable);
            Container root = screen.root;
            ScrollingTextWidget titleText;
            if (title != null && title.length() != 0 && (titleText = (ScrollingTextWidget) screen.getChildById(1)) != null) {
                titleText.setText(title);
            }
            Container body = (IconWidget) screen.getChildById(2);
            TextArea textArea;
            (textArea = (TextArea) screen.getChildById(3)).setStyle(boxType);
            textArea.setText(text);
            body.add(textArea);
            if (textArea.overflow) {
                body.add(screen.getChildById(4));
            }
            root.add(body);
            initFocus(screen, 0, false);
            screen.layout();
            show(screen);
            return screen;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 打开技能面板。
     *
     * @param sourceId 来源 ID，其类别为 1 时使用当前角色的副本
     * @param skills   技能列表
     * @param levels   技能 ID 到学习等级的映射
     */
    public static void openSkillPanel(int sourceId, Vector skills, Hashtable levels) {
        ScreenBuilder screen = createScreen(36);
        PageNavigator navigator = new PageNavigator(screen);
        screen.style = StyleManager.getStyle();
        byte kind = GameTables.getKind(sourceId);
        Hero hero = GameActions.player;
        if (kind == 1) {
            hero = (Hero) hero.duplicate();
        }
        if (skills == null) {
            skills = new Vector<>();
        }
        navigator.setItems(skills);
        navigator.data = levels;
        navigator.setHero(hero);
        screen.root.setLayoutHint(new LayoutHint((MainCanvas.width / 3 << 1) - 20, 2, true));
        refreshSkillPanel(screen, true);
        show(screen);
    }

    /**
     * 刷新技能面板内容。
     *
     * @param flag true 时选中第一项，false 时恢复原选中项和滚动位置
     */
    public static void refreshSkillPanel(ScreenBuilder screen, boolean flag) {
        if (screen == null) {
            return;
        }

        try {
            PageNavigator navigator = screen.getRenderer();
            if (navigator == null) {
                return;
            }

            // 获取英雄信息
            Hero hero = navigator.getHandlerI();
            if (hero == null) {
                return;
            }

            // 查找技能列表
            ScrollList listGroup = (ScrollList) screen.getChildById(3601);
            if (listGroup == null) {
                return;
            }

            // 更新剩余点数
            ScrollingTextWidget changeGroupWidget = (ScrollingTextWidget) screen.getChildById(3602);
            if (changeGroupWidget != null) {
                changeGroupWidget.setText(hero.getAttribute(5) + "点");
            }

            applyLabelsMode(screen, GameActions.player, false);

            int changeGroup = listGroup.selectedIndex;
            int extraValue = 0;
            if (listGroup.getSelected() != null) {
                extraValue = listGroup.getSelected().getCount();
            }

            listGroup.removeAllChildren();

            IconWidget listGroupChild = (IconWidget) screen.getChildById(3603);
            IconWidget listGroupChild2 = (IconWidget) screen.getChildById(3605);
            IconWidget listGroupChild3 = (IconWidget) screen.getChildById(3615);

            if (listGroupChild == null || listGroupChild2 == null || listGroupChild3 == null) {
                return;
            }

            // 按技能类型分区填充
            fillSkillSection(navigator, listGroup, listGroupChild, listGroupChild2, listGroupChild3,
                    hero, (byte) 3, "主动技能");
            fillSkillSection(navigator, listGroup, listGroupChild, listGroupChild2, listGroupChild3,
                    hero, (byte) 1, "被动技能");
            fillSkillSection(navigator, listGroup, listGroupChild, listGroupChild2, listGroupChild3,
                    hero, (byte) 2, "自动技能");
            fillSkillSection(navigator, listGroup, listGroupChild, listGroupChild2, listGroupChild3,
                    hero, (byte) 4, "遗忘");

            // 布局
            screen.layout();

            if (flag) {
                // 选中第一个
                listGroup.findChildById(0);
            } else {
                // 恢复选中项
                listGroup.selectNearest(changeGroup);
                listGroup.scrollTo(0, -extraValue);
            }

            // 更新技能栏槽位显示
            ScrollingTextWidget shortcutLabel = (ScrollingTextWidget) screen.getChildById(3614);
            if (shortcutLabel != null) {
                int count = 0;
                if (hero.items != null && hero.items.size() > 0) {
                    for (int i = 0; i < hero.items.size(); i++) {
                        SkillItem item = (SkillItem) hero.items.elementAt(i);
                        if (item != null && !item.isCostCleared()) {
                            if (!GameTables.isMidTierId((short) item.itemId)) {
                                count++;
                            }
                        }
                    }
                }
                shortcutLabel.setText(count + "/" + MainCanvas.maxSlots);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 向技能列表添加一个分区：先添加分区标题，再为该类型的每个技能添加一行。
     * 已达到最高等级的技能使用 maxedRowTemplate，其余使用 rowTemplate。
     */
    private static void fillSkillSection(PageNavigator navigator, ScrollList list, IconWidget headerTemplate,
            IconWidget rowTemplate, IconWidget maxedRowTemplate, Hero hero, byte skillType, String sectionTitle) {
        Vector skills;
        if ((skills = Hero.filterSkills(navigator.getSkills(), skillType)) != null && skills.size() > 0) {
            IconWidget header;
            ScrollingTextWidget headerText;
            if ((headerText = (ScrollingTextWidget) (header = (IconWidget) headerTemplate.copy()).getChild(3604)) != null) {
                headerText.setText(sectionTitle);
            }
            list.add(header);
            int limitA = hero.getAttribute(71);
            int limitB = hero.getAttribute(72);
            for (int i = 0; i < skills.size(); i++) {
                SkillItem skill;
                if ((skill = (SkillItem) skills.elementAt(i)) != null) {
                    int skillLevel;
                    boolean maxed = (skillLevel = hero.getSkillLevel(skill.itemId)) >= skill.maxLevel;
                    IconWidget row;
                    if (maxed) {
                        row = (IconWidget) maxedRowTemplate.copy();
                    } else {
                        row = (IconWidget) rowTemplate.copy();
                    }
                    row.setData(skill);
                    ScrollingTextWidget nameText;
                    if ((nameText = (ScrollingTextWidget) row.getChild(3606)) != null) {
                        nameText.setText(skill.name + (hero.getJobId() != skill.jobId ? "(\u8de8\u804c)" : ""));
                        if (!SkillItem.isAllowed(limitA, limitB, skill)) {
                            nameText.color = 16711680;
                        }
                    }
                    ScrollingTextWidget maxLevelText;
                    if ((maxLevelText = (ScrollingTextWidget) row.getChild(3612)) != null) {
                        maxLevelText.setText(TextFormat.format(Texts.get(177), skill.maxLevel + ""));
                    }
                    ScrollingTextWidget levelText;
                    if ((levelText = (ScrollingTextWidget) row.getChild(3607)) != null) {
                        levelText.setText("" + skill.requiredLevel);
                        if (hero.level < skill.requiredLevel) {
                            levelText.color = 16711680;
                        }
                    }
                    ScrollingTextWidget costText;
                    if ((costText = (ScrollingTextWidget) row.getChild(3608)) != null) {
                        costText.setText(skill.getCost() + "");
                        if (GameActions.player.getAttribute(skill.getCostAttribute()) < skill.getCost()) {
                            costText.color = 16711680;
                        }
                    }
                    ImageView icon;
                    if ((icon = (ImageView) row.getChild(3609)) != null) {
                        icon.setIcon(skill.getIcon());
                    }
                    ScrollingTextWidget progressText;
                    if ((progressText = (ScrollingTextWidget) row.getChild(3610)) != null) {
                        Object learnLevel;
                        progressText.setText(skillLevel + "/" + (!(navigator.data instanceof Hashtable) ? "\u65e0"
                                : (learnLevel = ((Hashtable) navigator.data).get(new Integer(skill.itemId))) != null
                                && learnLevel instanceof Integer ? learnLevel.toString() : "\u65e0"));
                    }
                    list.add(row);
                }
            }
        }
    }

    /**
     * 打开分页界面。
     *
     * @param initialResult 初始结果值，为 0 时使用默认宽度
     * @param category      初始分页，不大于 0 时使用 12
     */
    public static ScreenBuilder openTabbedScreen(byte initialResult, int category) {
        ScreenBuilder screen = createScreen(37);
        PageNavigator.of(screen).data = null;
        screen.style = StyleManager.getStyle();
        screen.result = (short) initialResult;
        if (initialResult == 0) {
            screen.root.setLayoutHint(new LayoutHint(LayoutHint.defaultWidth, 2, true));
        }
        int selected = 12;
        if (category > 0) {
            selected = category;
            ScrollList tabs;
            if ((tabs = screen.getListChild(11)) != null) {
                tabs.select(tabs.getChild(category));
            }
        }
        StyleManager.populate(screen, selected, null);
        screen.layout();
        show(screen);
        if (GameActions.hasFlag(2048)) {
            GameActions.setFlag(false, 2048);
            GameActions.trigger(4);
        }
        return screen;
    }

    /**
     * 按当前选中的分页切换显示的页面，必要时从模板加载该页面，然后刷新其内容。
     */
    public static void switchTab(ScreenBuilder screen, boolean flag) {
        if (screen == null) {
            return;
        }
        try {
            Container root = screen.root;
            root.removeChild(screen.getChildById(14), false);
            root.removeChild(screen.getChildById(8109), false);
            root.removeChild(screen.getChildById(16901), false);
            root.removeChild(screen.getChildById(11913), false);
            root.removeChild(screen.getChildById(17001), false);
            int category = 12;
            ScrollList tabs;
            if ((tabs = screen.getListChild(11)) != null && tabs.selected != null) {
                category = tabs.selected.getTag();
            }
            if (tabs != null) {
                tabs.select(tabs.getChild(category));
            }
            Widget page;
            switch (category) {
                case 12:
                    page = screen.getChildById(14);
                    root.add(page);
                    break;
                case 13:
                    {
                        Widget tabPage;
                        if ((tabPage = screen.getChildById(8109)) == null) {
                            screen.merge(createScreen(81));
                            tabPage = screen.getChildById(8109);
                        }
                        root.add(tabPage);
                        break;
                    }
                case 16:
                    {
                        Widget tabPage;
                        if ((tabPage = screen.getChildById(16901)) == null) {
                            screen.merge(createScreen(169));
                            tabPage = screen.getChildById(16901);
                        }
                        root.add(tabPage);
                        break;
                    }
                case 17:
                case 18:
                    {
                        Widget tabPage;
                        if ((tabPage = screen.getChildById(11913)) == null) {
                            screen.merge(createScreen(119));
                            tabPage = screen.getChildById(11913);
                        }
                        root.add(tabPage);
                        break;
                    }
                case 19:
                    if ((page = screen.getChildById(17001)) == null) {
                        screen.merge(createScreen(170));
                        page = screen.getChildById(17001);
                    }
                    root.add(page);
                    break;
                default:
                    break;
            }
            root.updateLayout();
            switch (category) {
                case 12:
                    refreshMainTab(screen);
                    break;
                case 13:
                    {
                        if (screen == null) {
                            break;
                        }
                        try {
                            PageNavigator navigator;
                            ScrollList entryList;
                            if ((navigator = screen.getRenderer()) == null || (entryList = screen.getListChild(8102)) == null) {
                                break;
                            }
                            entryList.removeAllChildren();
                            IconWidget rowTemplate;
                            if ((rowTemplate = (IconWidget) screen.getChildById(8103)) == null
                                    || (navigator.data == null || !(navigator.data instanceof Vector))) {
                                break;
                            }
                            Vector entries = (Vector) navigator.data;
                            for (int i = 0; i < entries.size(); i++) {
                                Object element;
                                if ((element = entries.elementAt(i)) != null && element instanceof ListEntry) {
                                    ListEntry entry = (ListEntry) element;
                                    Container row;
                                    (row = (IconWidget) rowTemplate.copy()).setData(entry);
                                    ScrollingTextWidget titleText;
                                    if ((titleText = (ScrollingTextWidget) row.getChild(8104)) != null) {
                                        titleText.setWrappedText(entry != null ? entry.title : "");
                                    }
                                    ScrollingTextWidget statusText;
                                    if ((statusText = (ScrollingTextWidget) row.getChild(8105)) != null) {
                                        if (entry != null && (entry.isCompleted() || entry.isExpired())) {
                                            statusText.setVisible(false);
                                        } else {
                                            statusText.setVisible(true);
                                            statusText.setWrappedText(entry != null ? entry.subtitle : "");
                                        }
                                    }
                                    Widget marker;
                                    if ((marker = (ScrollingTextWidget) row.getChild(8108)) != null) {
                                        marker.setVisible(false);
                                    }
                                    Widget doneMark;
                                    if ((doneMark = (ScrollingTextWidget) row.getChild(8110)) != null && entry != null) {
                                        if (!entry.isCompleted() && !entry.isExpired()) {
                                            doneMark.setVisible(false);
                                        } else {
                                            doneMark.setVisible(true);
                                        }
                                    }
                                    entryList.add(row);
                                }
                            }
                            entryList.updateLayout();
                            if (entryList.selected == null) {
                                entryList.findChildById(0);
                            }
                            break;
                        } catch (Exception ex) {
                            break;
                        }
                    }
                case 16:
                    refreshListTab(screen);
                    break;
                case 17:
                case 18:
                    refreshPairedTab(screen);
                    break;
                case 19:
                    refreshChapterTab(screen);
                    break;
                default:
                    break;
            }
            screen.layout();
        } catch (Exception ex) {
        }
    }

    /**
     * 刷新章节列表：列出所有章，并在当前章下列出各节；
     * 当前章有未领取的奖励或尚未开启时，只显示一行提示。
     */
    public static void refreshChapterTab(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            if (GameActions.player == null) {
                return;
            }
            PageNavigator navigator;
            if ((navigator = screen.getRenderer()) == null) {
                return;
            }
            Chapter progress = navigator.getChapterInfo();
            if (null == progress) {
                return;
            }
            Container list = screen.getListChild(17002);
            ScrollingTextWidget chapterTemplate = (ScrollingTextWidget) screen.getChildById(17003);
            IconWidget sectionTemplate = (IconWidget) screen.getChildById(17004);
            if (list != null) {
                list.removeAllChildren();
                if (progress != null && progress.chapters != null) {
                    for (int i = 0; i < progress.chapters.size(); i++) {
                        Chapter chapter = (Chapter) progress.chapters.elementAt(i);
                        if (null != chapter) {
                            ScrollingTextWidget chapterRow = (ScrollingTextWidget) chapterTemplate.copy();
                            if (null == chapterRow) {
                                break;
                            }
                            chapterRow.setData(chapter);
                            String chapterLabel = TextFormat.format("\u7b2c%U\u7ae0", TextFormat.numberText(chapter.number));
                            chapterRow.setText(chapterLabel + "." + chapter.title);
                            list.add(chapterRow);
                            if (progress.currentNumber == chapter.number && null != chapter.sections) {
                                for (int k = 0; k < chapter.sections.size(); k++) {
                                    Chapter section = (Chapter) chapter.sections.elementAt(k);
                                    if (null != section) {
                                        IconWidget sectionRow = (IconWidget) sectionTemplate.copy();
                                        if (null == sectionRow) {
                                            break;
                                        }
                                        String sectionLabel = TextFormat.format("\u7b2c%U\u8282", TextFormat.numberText(section.sectionNumber));
                                        String stateText = "";
                                        switch (section.state) {
                                            case 0:
                                                stateText = ColorText.colorize("(\u672a\u5f00\u542f)", 11576954);
                                                break;
                                            case 2:
                                                stateText = ColorText.colorize("(\u5df2\u5b8c\u6210)", 65280);
                                                break;
                                            default:
                                                break;
                                        }
                                        boolean summaryOnly = false;
                                        String rowText;
                                        if (chapter.unlocked) {
                                            if (chapter.rewardCount > 0 && false == chapter.rewardClaimed) {
                                                rowText = "/c00FF00\u5df2\u5f00\u542f\uff0c\u8bf7\u9886\u53d6\u5956\u52b1/p";
                                                summaryOnly = true;
                                            } else {
                                                rowText = sectionLabel + "." + section.sectionTitle + stateText;
                                            }
                                            section.selectable = true;
                                        } else {
                                            rowText = TextFormat.format(" /cFF0000%U\u7ea7/p\u5f00\u542f\u7b2c%U\u7ae0",
                                                    new String[]{chapter.requiredLevel + "",
                                                            TextFormat.numberText(chapter.number)});
                                            summaryOnly = true;
                                            section.selectable = false;
                                        }
                                        ScrollingTextWidget sectionText;
                                        if ((sectionText = (ScrollingTextWidget) sectionRow.getChild(17005)) != null) {
                                            sectionText.setWrappedText(rowText);
                                        }
                                        if (summaryOnly) {
                                            ScrollingTextWidget rewardText;
                                            if ((rewardText = (ScrollingTextWidget) sectionRow.getChild(17006)) != null) {
                                                rewardText.setText("\u5956\u52b1");
                                                rewardText.setVisible(chapter.rewardCount > 0);
                                            }
                                            chapter.selectable = true;
                                            sectionRow.setData(chapter);
                                        } else {
                                            sectionRow.setData(section);
                                        }
                                        list.add(sectionRow);
                                        if (summaryOnly) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                list.updateLayout();
            }
        } catch (Exception ex) {
        }
    }
}
