package unnamed;
import java.util.Vector;

public final class ScreenBuilder {

    private static Vector pending;
    private static int[][] indexTable;
    private static String[] labels;
    private static String[] hints;
    private static short counter2;
    short kind = -1;
    private int mode;
    private int flags = 0;
    private LayoutGroup container;
    private LayoutGroup listView;
    private Renderer context;
    private Object data;
    private ScreenBuilder parent;
    private ScreenBuilder next;
    private int counter;
    private Vector items = new Vector();

    public static void refreshActivityInfo(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            Hero player = GameActions.player;
            if (player == null)
                return;

            PageNavigator renderer = win.getRenderer();
            if (renderer == null)
                return;

            ActivityInfo info = null;
            int num = 0;
            info = renderer.getV2();

            LayoutGroup activityListArea = (LayoutGroup)win.getListChild(16902); //list
            IconWidget activityListRow = (IconWidget)win.getChildById(16903); //list row

            if (null != activityListArea)
            {
                activityListArea.removeAllChildren();

                if (null != info && null != info.rewards)
                {
                    for (int i = 0; i < info.rewards.size(); i++)
                    {
                        ActivityInfo shouItem = (ActivityInfo) info.rewards.elementAt(i);
                        if (null != shouItem)
                        {
                            IconWidget listItem = (IconWidget)activityListRow.copy();
                            if (null == listItem)
                                break;

                            listItem.bindData(shouItem);

                            StackSlot img = (StackSlot)listItem.findChildByTag(16904);

                            if (null != img)
                            {
                                img.setSelected2(true);
                                if (0 == shouItem.state)
                                    img.setIconIndex(28);
                                else if (1 == shouItem.state)
                                {
                                    img.setIconIndex(28);
                                    img.setSelected2(false);
                                    num++;
                                }
                                else if (2 == shouItem.state)
                                    img.setIconIndex(28);

                                img.bindData(shouItem);
                            }

                            ScrollingTextWidget text = (ScrollingTextWidget)listItem.findChildByTag(16905);
                            if (null != text)
                            {
                                if (0 == shouItem.state)
                                    text.setRenderer(RichText.wrapColor(shouItem.requiredActivity + "", 0xFF0000));
                                else if (1 == shouItem.state)
                                    text.setRenderer(RichText.wrapColor("\u53ef\u9886\u53d6", 0xFF00) );
                                else if (2 == shouItem.state)
                                    text.setRenderer(RichText.wrapColor("\u5df2\u9886\u53d6", 0xB0A67A) );
                            }

                            activityListArea.addChild(listItem);
                        }
                    }
                }

                activityListArea.updateAndLayout();
            }

            LayoutGroup taskListArea = (LayoutGroup)win.getListChild(16910);
            if(null != taskListArea)
            {
                IconWidget taskListRow = (IconWidget)win.getChildById(16911); //list row

                taskListArea.removeAllChildren();

                if (null != info && null != info.tasks)
                {
                    for (int i = 0; i < info.tasks.size(); i++)
                    {
                        ActivityInfo task = (ActivityInfo) info.tasks.elementAt(i);
                        if (null != task)
                        {
                            IconWidget listItem = (IconWidget)taskListRow.copy();
                            if (null == listItem)
                                break;

                            listItem.bindData(task);
                            boolean done = task.progress == task.goal;
                            int color = 0xFADA89;
                            if(done)
                                color = 0x00ff00;

                            ScrollingTextWidget text;
                            text = (ScrollingTextWidget)listItem.findChildByTag(16912);
                            if (null != text)
                                text.setRenderer(RichText.wrapColor(task.name, color) );
                            text = (ScrollingTextWidget)listItem.findChildByTag(16913);
                            if (null != text)
                                text.setRenderer(RichText.wrapColor(new StringBuffer().append(task.progress).append("/").
                                        append(task.goal).toString(), color) );

                            text = (ScrollingTextWidget)listItem.findChildByTag(16914);
                            if (null != text)
                                text.setRenderer(RichText.wrapColor(task.points + "", color) );

                            text = (ScrollingTextWidget)listItem.findChildByTag(16915);
                            if (null != text)
                            {
                                text.setRenderer(RichText.wrapColor(done ? "\u221a" : "", color) );
                            }

                            taskListArea.addChild(listItem);
                        }
                    }
                }

                taskListArea.updateAndLayout();
            }

            ScrollingTextWidget text = null;

            text = (ScrollingTextWidget)win.getChildById(16906);
            if(null != text)
            {
                text.setText(null != info ? GameUtil.fillPlaceholder("\u6d3b\u8dc3\u5ea6\uff1a%U", info.activity + ""):"");
            }

            text = (ScrollingTextWidget)win.getChildById(16909);
            if(null != text)
            {
                text.setSelected(num > 0);
            }

            text = (ScrollingTextWidget)win.getChildById(16907);
            if(null != text)
            {
                text.setText(null != info ? GameUtil.fillPlaceholder("%U+100", "VIP"):"");
            }

            Widget btn2pay = (ScrollingTextWidget)win.getChildById(16908);
            if(null != btn2pay)
            {
                btn2pay.setVisible(null != info);
            }
        } catch (Exception e) {

        }
    }

    private static void updateTaskList(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {

            PageNavigator renderer = win.getRenderer();
            if (renderer == null)
                return;

            ScrollList list = (ScrollList)win.getListChild(11901);
            if (list == null)
                return;

            list.removeAllChildren();

            IconWidget menuItem = (IconWidget)win.getChildById(11902);
            if (menuItem == null && (menuItem = (IconWidget)win.getChildById(11903)) == null)
                return;

            MapInfo mInfo = null;
            mInfo = renderer.getM2();
            if (mInfo == null)
                return;

            Vector tasks = mInfo.entries;

            ScrollingTextWidget text = null;
            StackSlot img = null;

            for (int i = 0; i < tasks.size(); i++)
            {
                Object menuInfo = tasks.elementAt(i);
                if (null != menuInfo && menuInfo instanceof MapInfo)
                {
                    MapInfo taskInfo = (MapInfo)menuInfo;
                    IconWidget listItem = (IconWidget)menuItem.copy();
                    listItem.bindData(taskInfo);

                    text = (ScrollingTextWidget)listItem.findChildByTag(11905);
                    if (null != text)
                    {
                        text.setText(null != taskInfo ? taskInfo.name : "");
                    }

                    text = (ScrollingTextWidget)listItem.findChildByTag(11906);
                    if (null != text)
                    {
                        text.setVisible(null != taskInfo);
                        String display = "";
                        if (null != taskInfo)
                            display = taskInfo.rank ==  2 ? "已完成" : "未完成";
                        text.setText(display);
                    }

                    img = (StackSlot)listItem.findChildByTag(11904);
                    if (null != img)
                    {
                        img.setVisible(null != taskInfo);
                        if (null != taskInfo)
                            img.setData(UiPainter.sheet111, taskInfo.rank == 1 ? 11 : taskInfo.minLevel > 11 ? 11 : taskInfo.minLevel, 0, 3);
                        img.clipEnabled = true;
                    }

                    img = (StackSlot)listItem.findChildByTag(11907);
                    if (null != img)
                    {
                        img.setVisible(null != taskInfo);
                        if (null != taskInfo && taskInfo.rank == 2)
                            img.setData(UiPainter.sheet111, 0, 0, 3);
                        img.clipEnabled = true;
                    }
                    list.addChild(listItem);
                }
            }

            list.updateAndLayout();
            if (null == list.selected)
                list.findChildById(0);

            if (null != list.selected)
            {
                showTaskInfo(win, (MapInfo)list.selected.getTag());
            }
        } catch (Exception e) {
        }
    }

    public static void showTaskInfo(ScreenBuilder win, MapInfo taskInfo)
    {
        ScrollingTextWidget text = null;
        text = (ScrollingTextWidget)win.getChildById(11908);
        if (null != text)
            text.setText(null != taskInfo ?
                         new StringBuffer().append("【").append(taskInfo.name).append("】").toString() :
                         "");

        ScrollTextPanel info = null;
        text = (ScrollingTextWidget)win.getChildById(11909);
        if (null != text)
        {
            String tips = "";
            if (taskInfo.reward > 0 && taskInfo.rank == 0)
                tips = taskInfo.name;
            else if (taskInfo.rank == 1)
                tips = GameUtil.fillPlaceholder("解锁等级%U级", taskInfo.type + "");
            text.setText(tips);
        }


        text = (ScrollingTextWidget)win.getChildById(11911);
        if (null != text)
        {
            String str = "";
            text.setVisible(null != taskInfo && taskInfo.reward > 0 && taskInfo.rank == 0);
            if (null != taskInfo && taskInfo.reward > 0 && taskInfo.rank == 0)
                str = "(点击传送)";

            text.setText(str);
        }


        if ( (info = (ScrollTextPanel)win.getChildById(11910)) != null) {
            info.setText(null != taskInfo ? taskInfo.description : "");
        }
    }

    /**
     * 加载连续签到奖励列表
     */
    public static void updateLoginRewards(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            Unit2 player = GameActions.player;
            if (player == null)
                return;

            PageNavigator renderer = win.getRenderer();
            if (renderer == null)
                return;

            ScrollList list = (ScrollList)win.getListChild(11303);
            if (list == null)
                return;

            list.removeAllChildren();

            IconWidget menuItem = (IconWidget)win.getChildById(11304);
            if (menuItem == null)
                return;

            if (renderer.getI() == null) {
                return;
            }


            LoginReward conLogin = renderer.getI();
            ScrollingTextWidget txt_title = (ScrollingTextWidget)win.getChildById(11302);
            if(txt_title != null)
            {
                txt_title.setRenderer(null == conLogin ? "" :
                                      GameUtil.fillPlaceholder("已连续登录/c00FF00%U/p天", "" + conLogin.days));
            }

            Vector menuList = conLogin.rewards;
            LoginReward menuInfo;
            LayoutGroup listItem;
            ScrollingTextWidget text;

            for (int i = 0; i < menuList.size(); i++)
            {
                if (menuList.elementAt(i) instanceof LoginReward)
                {
                    menuInfo = (LoginReward)menuList.elementAt(i);
                    listItem = (IconWidget)menuItem.copy();

                    listItem.bindData(menuInfo);
                    text = (ScrollingTextWidget)listItem.findChildByTag(11305);
                    if (null != text && null != menuInfo)
                    {
                        GameItem eqItem = null;
                        if (menuInfo.itemCount > 0)
                        {
                            if (menuInfo.items.size() > 0)
                                eqItem = (GameItem)menuInfo.items.elementAt(0);

                            text.setRenderer(null != eqItem ? eqItem.getShortDescription() : "");
                            text.setVisible(true);
                        }
                        else
                            text.setVisible(false);
                    }

                    text = (ScrollingTextWidget)listItem.findChildByTag(11309);
                    if (null != text && null != menuInfo)
                    {
                        if (menuInfo.itemCount <= 0 && menuInfo.gold > 0)
                        {
                            text.setText(null != menuInfo ? menuInfo.gold + "" : "");
                            text.setVisible(true);
                        }
                        else
                            text.setVisible(false);
                    }

                    text = (ScrollingTextWidget)listItem.findChildByTag(11310);
                    if (null != text && null != menuInfo)
                    {
                        if (menuInfo.itemCount <= 0 && menuInfo.silver > 0)
                        {
                            text.setText(null != menuInfo ? menuInfo.silver + "" : "");
                            if (menuInfo.gold <= 0)
                                text.setPosition(6, 0);
                            text.setVisible(true);
                        }
                        else
                            text.setVisible(false);
                    }

                    //VIP
                    text = (ScrollingTextWidget)listItem.findChildByTag(11306);
                    if (null != text)
                    {
                        if (null != menuInfo)
                        {
                            text.setRenderer(GameUtil.fillPlaceholder( TextTable.getText(211),
                                RichText.wrapColor(menuInfo.vipLevel + "", menuInfo.vipLevel > conLogin.days ? 0xFF0000 : 0x00FF00)));

                            if (menuInfo.claimed)
                                text.setVisible(false);
                            else
                                text.setVisible(true);
                        }
                        else
                            text.setText("");
                    }

                    //战斗力
                    text = (ScrollingTextWidget)listItem.findChildByTag(11308);
                    if (null != text)
                    {
                        if (null != menuInfo)
                        {
                            text.setRenderer(GameUtil.fillPlaceholder( TextTable.getText(177),
                                RichText.wrapColor(menuInfo.power + "", menuInfo.power > player.getPower() ? 0xFF0000 : 0x00FF00) ));

                            if (menuInfo.claimed)
                                text.setVisible(false);
                            else
                                text.setVisible(true);
                        }
                        else
                            text.setText("");
                    }

                    //已完成
                    text = (ScrollingTextWidget)listItem.findChildByTag(11313);
                    if (null != text)
                    {
                        if (null != menuInfo)
                        {
                            if (menuInfo.claimed)
                                text.setVisible(true);
                            else
                                text.setVisible(false);
                        }
                    }

                    list.addChild(listItem);
                }
            }

            list.updateAndLayout();
            if (null == list.selected)
                list.findChildById(0);

        } catch (Exception e) {
        }
    }

    public static void updateQuestList(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            ScrollingTextWidget header;
            ScrollingTextWidget text;
            ScrollList list;

            header = (ScrollingTextWidget)win.getChildById(15);
            list = (ScrollList)win.getListChild(1);
            if (list == null) {
                return;
            }

            int selectedIndex = list.selectedIndex;
            int offsetY = 0;
            if (null != list.getFrame())
                offsetY = list.getFrame().getOffsetY();

            list.resetSelection();

            IconWidget menuItem = (IconWidget)win.getChildById(6);
            if (menuItem == null)
                return;

            Hero player = GameActions.player;
            if (player == null)
                return;

            boolean openChallenge = player.getPower() >= 30 && win.kind != 1;
            if (openChallenge) {
                Challenge challenge = Challenge.getCurrent();
                StringBuffer valueBuf = new StringBuffer();

                if (challenge != null) {

                    // Challenge header
                    if (header != null) {
                        String levelStr = "(" + challenge.level + "/" + challenge.quality + ")";
                        text = (ScrollingTextWidget)header.copy();
                        text.setText("挑战任务" + levelStr);
                        list.addChild(text);
                    }

                    LayoutGroup listItem = (IconWidget)menuItem.copy();
                    listItem.bindData(challenge);

                    text = (ScrollingTextWidget)listItem.findChildByTag(9); //status
                    if (text != null) {
                        switch (challenge.type) {

                            case 0: {
                                valueBuf.append(challenge.rewardText);
                                text.setText(TextTable.getText(79));
                                break;
                            }

                            case 1:
                            {
                                valueBuf.append(GameUtil.fillPlaceholder("%U(完成)", challenge.rewardText));
                                text.setText(TextTable.getText(170));
                                break;
                            }

                            case 2: {
                                valueBuf.append("挑战任务(冷却中)");
                                text.setText(TextTable.getText(10));
                                text.setIconId(11029);
                                break;
                            }

                            case 3: {
                                valueBuf.append("挑战任务(可接)");
                                text.setText(TextTable.getText(172));
                                text.setIconId(11023);
                                break;
                            }

                            case 4:
                            {
                                valueBuf.append("全部完成");
                                text.setText(TextTable.getText(10));
                                text.setIconId(11023);
                                break;
                            }

                        }
                    }

                    text = (ScrollingTextWidget)listItem.findChildByTag(7);     //label
                    if (text != null)
                        text.setText(valueBuf.toString());

                    list.addChild(listItem);
                }
            }

            Quest5[] quests = player.creatures;
            if (quests == null || quests.length < 0) {
                return;
            }

            if (header != null) {
                text = (ScrollingTextWidget)header.copy();
                text.setText("主线任务");
                list.addChild(text);
            }

            Quest5 quest;
            LayoutGroup listItem;

            for (int i = 0; i < quests.length; i++) {
                if ((quest = quests[i]) != null) {
                    listItem = (IconWidget)menuItem.copy();
                    listItem.bindData(quest);
                    text = (ScrollingTextWidget)listItem.findChildByTag(7);
                    if (text != null)
                        text.setRenderer(quest.name + (quest.meetsGoals(GameActions.player) ? RichText.wrapColor("[完成]", 0xff00) : ""));
                    list.addChild(listItem);
                }
            }

            list.updateAndLayout();

            if (list.selected == null)
                list.findChildById(0);
            else {
                list.selectNearest(selectedIndex);
                list.offsetChildren(0, -offsetY);
            }
            showSelectedInfo(win, true);
        } catch (Exception e) {
        }
    }

    public static void showSelectedInfo(ScreenBuilder win, boolean showTooltip)
    {
        if (win == null)
            return;

        try {
            ScrollList list = (ScrollList)win.getListChild(1);
            if (list == null)
                return;

            Tooltip tip = null;
            if ( (tip = (Tooltip)win.container.getListener(0)) == null) {
                return;
            }

            if (list.selected == null) {
                tip.setCountdown(0);
                return;
            }

            Quest5 quest = (Quest5)list.selected.getTag();
            if (quest == null)
                return;

            String text = null;
            if (quest.isRepeatable())
                text = Challenge.formatSummary( (Challenge)quest);
            else
                text = quest.describeBrief(true);

            if (!showTooltip)
                text = null;

            tip.showNearSprite(text, list.selected, list.selected.getAbsoluteY() < MainCanvas.centerY, 2);
            tip.setCountdown(120);
        } catch (Exception e) {
        }
    }

    public static void refreshSection(ScreenBuilder win, Vector section)
    {
        if (win == null)
            return;

        try {
            PageNavigator renderer = (PageNavigator)win.data;
            if (renderer == null)
                return;

            ScrollList itemList = (ScrollList)win.getListChild(15301);
            updateList(itemList, section);

            applyLabelsMode(win, GameActions.player, false);

        } catch (Exception e) {
        }
    }

    public static void refreshSectionAlt(ScreenBuilder win, Vector section)
    {
        if (win == null)
            return;

        try {
            PageNavigator renderer = (PageNavigator)win.data;
            if (renderer == null)
                return;

            ScrollList itemList = (ScrollList)win.getListChild(15101);
            updateList(itemList, section);

            applyLabelsMode(win, GameActions.player, false);

        } catch (Exception e) {
        }
    }

    public static void updateFilterRows(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            ScrollList list = (ScrollList)win.getListChild(15001);
            if (list == null)
                return;

            if (null == list.selected)
                list.findChildById(0);

            String[] titles = {"\u786e\u8ba4", "\u54c1\u8d28", "\u7b49\u7ea7", "\u79cd\u7c7b", "\u540d\u79f0\u5339\u914d"};

            for (int i = 0; i < list.getChildCount(); i++)
            {
                LayoutGroup row = (LayoutGroup)list.getChildAt(i);
                if (row != null)
                {
                    Object value = row.getTag();
                    int rowId = row.getId();

                    ScrollingTextWidget title = (ScrollingTextWidget)row.getChildAt(0);
                    if (null != title)
                        title.setText(i < titles.length ? titles[i] : "");

                    ScrollingTextWidget text = (ScrollingTextWidget)row.getChildAt(1);
                    if (null != text)
                    {
                        String display = "";
                        switch (rowId)
                        {
                            case 15003:
                            {
                                if (value == null)
                                {
                                    value = new Byte((byte)3);
                                    row.bindData(value);
                                }
                                byte quality = (Byte)value;
                                text.normalColor = GameTables.getQualityColor((int)quality);
                                display = GameTables.getQualityName(quality, false);
                                break;
                            }
                            case 15004:
                                if (value == null)
                                {
                                    // default to the player's bracket of ten, rounded up
                                    byte power = GameActions.player.getPower();
                                    value = new Byte((byte)(power / 10 + (power % 10 > 0 ? 1 : 0)));
                                    row.bindData(value);
                                }
                                display = GameTables.getLevelRangeName(((Byte)value).byteValue());
                                break;
                            case 15005:
                                if (value == null)
                                {
                                    value = new Byte((byte)0);
                                    row.bindData(value);
                                }
                                display = GameTables.getItemCategoryName(((Byte)value).byteValue());
                                break;
                            case 15006:
                                if (value == null)
                                {
                                    value = new String("");
                                    row.bindData(value);
                                }
                                display = (String)value;
                                break;
                            default:
                                break;
                        }
                        text.setText(display);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void updateStatusLabels(ScreenBuilder win)
    {
        if (win == null)
            return;

        try {
            PageNavigator renderer = (PageNavigator)win.data;
            if (renderer == null)
                return;

            ScrollingTextWidget text = null;
            if ( (text = (ScrollingTextWidget)win.getChildById(15005)) != null) {
                if (text.getTag() == null)
                    text.bindData(new Byte( (byte)0));
                text.setText(GameTables.getItemCategoryName( ( (Byte)text.getTag()).byteValue()));
            }

            if ( (text = (ScrollingTextWidget)win.getChildById(15003)) != null) {
                if (text.getTag() == null)
                    text.bindData(new Byte( (byte)3));

                int quality = ( (Byte)text.getTag()).byteValue();
                text.normalColor = GameTables.getQualityColor(quality);
                text.setText(GameTables.getQualityName( (byte)quality, false));
            }

            if ( (text = (ScrollingTextWidget)win.getChildById(15004)) != null) {
                if (text.getTag() == null)
                    text.bindData(new Byte( (byte)0));
                text.setText(GameTables.getLevelRangeName( ( (Byte)text.getTag()).byteValue()));
            }

            if ( (text = (ScrollingTextWidget)win.getChildById(15006)) != null) {
                if (text.getTag() == null)
                    text.bindData(new String(""));
                text.setText(text.getTag().toString());
            }

            renderer.data = EquipItem.getStallProps(win, win.hasFlag(1024));
            renderer.setFlag(false, 2);
            renderer.setFlag(false, 4);

            renderer.reset();
        } catch (Exception e) {
        }
    }

    public static void openWindow(boolean mySelf)
    {
        GameActions.loadItemList(GameActions.player.getSpecialItems());

        int windowId = 68;
        if(mySelf)
            windowId = 207;

        ScreenBuilder win = forId(windowId);

        PageNavigator.open(win);

        win.context = ActionHandler.getInstance();
        win.layout();
        win.setFlag(mySelf, 1024);

        win.container.setTooltip(new Tooltip((MainCanvas.screenWidth / 3) << 1, 2, true));
        if (mySelf)
            handleAction(win, false);
        else
            handleAction(win, true);

        push(win);
    }
}
