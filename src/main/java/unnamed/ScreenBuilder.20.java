package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder
{
    private Container container;

    private Hashtable attributes;

    private Vector items = new Vector();

    private int counter = 0;

    private int flags;

    short kind = -1;

    private static Vector pending;

    private ScreenBuilder parent;

    private ScreenBuilder next;

    private static short counter2;

    private Container secondaryContainer;

    private ViewContext context;

    private Object userData;

    private static int[][] indexTable;

    private static String[] labels;

    private static String[] hints;

    public static void fillItemList(ScreenBuilder view)
    {
        if (null == view)
        {
            return;
        }

        try
        {
            if (null == GameState.player)
            {
                return;
            }

            Binder binder;
            if (null == (binder = view.getRenderer()))
            {
                return;
            }

            RechargeReward marketList;
            if (null == (marketList = (RechargeReward)binder.data))
            {
                return;
            }

            ListView listView;
            if (null == (listView = view.getListChild(16701)))
            {
                return;
            }

            ListItem listItem = null;
            ImageView itemImage = null;
            Label itemNameLabel = null;
            Label itemPriceLabel = null;
            RechargeReward goodsItem = null;
            for (int i = 0; i < listView.getChildCount(); i++)
            {
                if (null != (listItem = (ListItem)listView.getChild(i)))
                {

                    goodsItem = marketList.getItem(i);

                    if (null != (itemImage = (ImageView)listItem.findChild(16703)))
                    {
                        if (null != goodsItem && null != goodsItem.reward)
                        {
                            itemImage.setIcon(goodsItem.reward.iconId, goodsItem.reward.quality);
                            itemImage.setCount(goodsItem.reward.count);
                            itemImage.setGrayed(!(goodsItem.status == 1));
                        }
                        else
                        {
                            itemImage.setIcon(-1, -1);
                            itemImage.setCount(0);
                            itemImage.setGrayed(true);
                        }
                    }

                    if (null != (itemNameLabel = (Label)listItem.findChild(16704)))
                    {
                        if (null != goodsItem)
                        {
                            itemNameLabel.setText(goodsItem.getName());
                        }
                        else
                        {
                            itemNameLabel.setText("");
                        }

                    }

                    if (null != (itemPriceLabel = (Label)listItem.findChild(16705)))
                    {
                        if (null != goodsItem)
                        {
                            itemPriceLabel.setText(goodsItem.price + "元");
                        }
                        else
                        {
                            itemPriceLabel.setText("");
                        }
                    }

                    listItem.setData(goodsItem);
                }
            }

            if (null == listView.selected)
            {
                listView.select(0);
            }

            Counter pageView = (Counter)view.getChildById(16709);
            if (null != pageView)
            {
                pageView.setValues(marketList.targetRecharge, marketList.totalRecharge);
            }

            Button totalMoneyLabel = (Button)view.getChildById(16707);
            if (null != totalMoneyLabel)
            {
                totalMoneyLabel.setText(Formatter.fillPlaceholder("累计充值%U元", marketList.totalRecharge + ""));
            }

            Button downloadLabel = (Button)view.getChildById(16710);
            if (null != downloadLabel)
            {
                downloadLabel.setText(marketList.description);
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void showSlotScreen(SlotData acquisition)
    {
        if (null == acquisition || null == acquisition.items || null == acquisition.owner)
        {
            return;
        }

        ScreenBuilder view = forId(168);
        Binder binder = Binder.attach(view);
        binder.data = new Vector();
        binder.setSource(acquisition);

        Container vidget;
        if ((vidget = view.getListChild(20102)) == null)
        {
            return;
        }

        binder.setPageSize(vidget.getChildCount());
        binder.setItems(acquisition.items);
        binder.setOption(true, 2);
        view.container.addChild(new ScrollBar(DisplayInfo.screenWidth/3 << 1, 2, true));
        refreshItemSlots(view);
        binder.build();

        view.context = ContextProvider.getInstance();
        view.layout();
        push(view);
    }

    public static void refreshItemSlots(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            Binder binder;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            Vector attributes = (Vector)binder.data;
            ListView vidget;
            if ((vidget = view.getListChild(20102)) == null)
            {
                return;
            }

            Container tab;
            Item record = null;
            for (int i = 0; i < vidget.getChildCount(); i++)
            {
                if ((tab = (Container)vidget.getChild(i)) != null)
                {
                    record = null;
                    if (!StringUtil.isOutOfRange(i, attributes))
                    {
                        record = (Item)attributes.elementAt(i);
                    }
                    tab.setData(record);
                    updateSlotState(tab, record);
                }
            }

            if (vidget.selected == null)
            {
                vidget.select(0);
            }

            record = (Item)vidget.selected.getData();
            updateSlotState((Container)view.getChildById(20107), record);
            refreshSelection(view, vidget);

            // 根据当前选中的条目来刷新按钮状态
            boolean flag = (record != null && record.isUsable() == true);
            ImageButton button;
            if ((button = (ImageButton)view.getChildById(20111)) != null)
            {
                if (flag)
                {
                    // 根据实际的道具属性来改变按钮文字
                    button.setText(Player.getActionLabel(GameState.player, record));
                }
                button.setVisible(flag);
            }

            refreshPlayerInfo(view, GameState.player, false);
        }
        catch (Exception e)
        {
        }
    }

    public static void showTaskScreen()
    {
        TaskData data = TaskData.fetch((byte)1);

        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(119);

        Binder binder = Binder.attach(view);
        binder.setSource(data);
        updateTaskList(view);

        view.context = ContextProvider.getInstance();
        view.layout();
        push(view);
    }

    public static void showLoginReward(LoginReward data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(171);

        Binder binder = Binder.attach(view);
        binder.data = data;

        view.context = ContextProvider.getInstance();
        view.layout();

        if (null != view)
        {
            try
            {
                Player player = GameState.player;
                if (null != player)
                {
                    Binder viewBinder = view.getRenderer();
                    if (null != viewBinder)
                    {
                        LoginReward loginData = (LoginReward)viewBinder.data;
                        if (null != loginData)
                        {
                            Container dateList = view.getListChild(17103);
                            ListItem listItem = (ListItem)view.getChildById(17104);
                            Button toHelpButton = (Button)view.getChildById(17102);

                            if (null != toHelpButton)
                            {
                                String awardName = "";
                                if (null != loginData.days)
                                {
                                    LoginReward lastDate = (LoginReward)loginData.days.lastElement();
                                    if (null != lastDate && null != lastDate.rewards)
                                    {
                                        Item item = (Item)lastDate.rewards.elementAt(0);
                                        if (null != item)
                                        {
                                            awardName = ColorText.wrapColor(item.name, AttributeUtil.qualityColor((int)item.quality));
                                        }
                                    }
                                }

                                String sprite = null;
                                if (null != loginData.item)
                                {
                                    String title = loginData.item.getTitle(true);
                                    if (loginData.item.state != 17)
                                    {
                                        title += Strings.get(64) + loginData.item.count + "  " + ColorText.imageTagAt(2, 2) + loginData.item.price;
                                    }
                                    sprite = title + "\n" + loginData.item.getDescription(loginData.owner, toHelpButton.getWidth() - 14);
                                }
                                String btnText = Formatter.fillPlaceholders("%U\n登录天数%U\n登录天数不同获得的奖励也不同，累积/cFFFF00%U天/p更能获得%U哦！",
                                        new String[]{
                                                sprite + "",
                                                ColorText.wrapColor(loginData.loginDays + "/" + loginData.requiredDays,
                                                        loginData.loginDays >= loginData.requiredDays ? 0x00ff00 : 0xff0000),
                                                loginData.requiredDays + "",
                                                awardName
                                        });

                                toHelpButton.setText(btnText);
                            }

                            // 每日签到
                            if (dateList != null)
                            {
                                dateList.removeAllChildren();
                                if (null != loginData && null != loginData.days)
                                {
                                    for (int i = 0; i < loginData.days.size(); i++)
                                    {
                                        ListItem dateItem = (ListItem)listItem.cloneWidget();
                                        if (null == dateItem)
                                        {
                                            break;
                                        }
                                        LoginReward date = (LoginReward)loginData.days.elementAt(i);
                                        if (null != date)
                                        {
                                            Item item = null;
                                            // 获取该天第一个奖励的图标
                                            if (null != date.rewards)
                                            {
                                                item = (Item)date.rewards.elementAt(0);
                                            }
                                            ImageView itemImage = (ImageView)dateItem.findChild(17105);
                                            if (null != itemImage)
                                            {
                                                itemImage.showBackground = true;
                                                if (null != item)
                                                {
                                                    itemImage.setIcon(item.iconId, item.quality);
                                                }
                                                else
                                                {
                                                    itemImage.setIcon(-1, -1);
                                                }

                                                if (!date.claimed)
                                                {
                                                    itemImage.setGrayed(true);
                                                }
                                                else
                                                {
                                                    itemImage.setGrayed(false);
                                                }
                                            }

                                            // 签到标签第几天
                                            Label dateLabel = (Label)dateItem.findChild(17106);
                                            if (null != dateLabel)
                                            {
                                                int labelColor = 0xffff00;
                                                if (date.claimed)
                                                {
                                                    labelColor = 0x00ff00;
                                                }
                                                else if (date.day < loginData.loginDays)
                                                {
                                                    labelColor = 0xb0a67a;
                                                }
                                                dateLabel.setFormattedText(ColorText.wrapColor(Formatter.fillPlaceholder("第%U天", date.day + ""), labelColor));
                                            }

                                            dateItem.setData(date);
                                            dateList.addItem(dateItem);
                                        }
                                    }
                                }
                                dateList.layoutChildren();
                            }

                            // 开宝箱
                            Container dateButtonList = view.getListChild(17107);
                            Label dateButtonText = (Label)view.getChildById(17108);
                            if (null != dateButtonList && null != dateButtonText)
                            {
                                dateButtonList.removeAllChildren();
                                for (int i = 0; i < 2; i++)
                                {
                                    Label buttonText = (Label)dateButtonText.cloneWidget();
                                    if (null == buttonText)
                                    {
                                        break;
                                    }

                                    if (null == loginData.owner || player != loginData.owner)
                                    {
                                        buttonText.setText(Strings.get(4));
                                        buttonText.setId(998);
                                        dateButtonList.addItem(buttonText);
                                        break;
                                    }
                                    if (0 == i)
                                    {
                                        buttonText.setText("开启宝箱");
                                        buttonText.setId(17109);
                                        dateButtonList.addItem(buttonText);
                                    }
                                }
                                dateButtonList.layoutChildren();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        push(view);
    }

    public static void fillChallengeList(ScreenBuilder view, Vector opponents)
    {
        if (null == view)
        {
            return;
        }

        try
        {
            if (null == GameState.player)
            {
                return;
            }

            Binder binder = view.getRenderer();
            if (null == binder)
            {
                return;
            }

            ChallengeData challenge = binder.getChallengeData();
            if (null == challenge)
            {
                return;
            }

            Widget selfAnchor = (Label)view.getChildById(17302);
            if (null != selfAnchor)
            {
                challenge.positions[0][0] = selfAnchor.getX();
                challenge.positions[0][1] = selfAnchor.getY();
            }

            Label powerLabel = (Label)view.getChildById(17303);
            if (null != powerLabel)
            {
                powerLabel.setText("战力值:" + challenge.power);
            }

            Label rankLabel = (Label)view.getChildById(17304);
            if (null != rankLabel)
            {
                rankLabel.setText("排名:" + challenge.rank);
            }

            Label scoreLabel = (Label)view.getChildById(17321);
            if (null != scoreLabel)
            {
                scoreLabel.setText("积分:" + challenge.score);
            }

            Widget targetAnchor = (Label)view.getChildById(17317);
            if (null != targetAnchor)
            {
                challenge.positions[1][0] = targetAnchor.getX();
                challenge.positions[1][1] = targetAnchor.getY();
            }

            Container opponentList = view.getListChild(17307);
            if (null != opponentList)
            {
                for (int i = 0; i < opponentList.getChildCount(); i++)
                {
                    Container entry;
                    if ((entry = (Container)opponentList.getChild(i)) != null)
                    {
                        ChallengeData opponent = null;
                        if (!StringUtil.isOutOfRange(i, opponents))
                        {
                            opponent = (ChallengeData)opponents.elementAt(i);
                        }
                        entry.setData(opponent);

                        Container detail = (Container)entry.findChild(17308);
                        Label challengeLabel;
                        if ((challengeLabel = (Label)entry.findChild(17314)) != null)
                        {
                            String text = "";
                            if (opponent != null)
                            {
                                if (opponent.ahead)
                                {
                                    text = "超前挑战";
                                }
                                else
                                {
                                    text = "挑战";
                                }
                            }
                            challengeLabel.setText(text);
                            challengeLabel.setVisible(opponent != null);
                        }

                        if (detail != null)
                        {
                            if (opponent == null)
                            {
                                detail.setVisible(false);
                            }
                            else
                            {
                                detail.setVisible(true);

                                ImageButton portraitButton;
                                if ((portraitButton = (ImageButton)detail.findChild(17309)) != null)
                                {
                                    Portrait portrait;
                                    (portrait = Portrait.load(opponent.portraitId)).setScaled(true);
                                    portraitButton.setImage(portrait);
                                }

                                NumberLabel levelLabel;
                                if ((levelLabel = (NumberLabel)detail.findChild(17310)) != null)
                                {
                                    levelLabel.setText(String.valueOf(opponent.level));
                                }

                                NumberLabel vipLabel = (NumberLabel)detail.findChild(17311);
                                if (vipLabel != null)
                                {
                                    vipLabel.setText(String.valueOf(opponent.vipLevel));
                                }

                                Label infoLabel;
                                if ((infoLabel = (Label)detail.findChild(17312)) != null)
                                {
                                    infoLabel.setText("排名:" + opponent.rank + " " + "战力值:" + "" + opponent.power);
                                }

                                Label nameLabel;
                                if ((nameLabel = (Label)detail.findChild(17313)) != null)
                                {
                                    nameLabel.setText(AttributeUtil.professionName((byte)opponent.profession) + "  " + opponent.name);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void showIdentityScreen(RealNameData data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(174);

        Binder binder = Binder.attach(view);
        binder.data = data;

        view.context = ContextProvider.getInstance();
        view.layout();
        fillIdentityFields(view);
        push(view);
    }

    public static void fillIdentityFields(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            Binder binder;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            RealNameData akeyRealData = (RealNameData)binder.data;
            if (null == akeyRealData)
            {
                return;
            }

            Label label = null;
            Label statusLabel = null;
            Button explainLabel = null;

            // 标题
            if (null != (label = (Label)view.getChildById(17402)))
            {
                String titleString = "身份验证";
                if (akeyRealData.verified)
                {
                    if (akeyRealData.reuploadRequired)
                    {
                        titleString = "上传新的身份验证";
                    }
                    else
                    {
                        titleString = "修改身份验证";
                    }
                }
                label.setText(titleString);
            }

            if (null != (statusLabel = (Label)view.getChildById(17406)))
            {
                if (statusLabel.getData() == null)
                {
                    statusLabel.setData(new Byte((byte)0));
                }

                statusLabel.textColor = 0xe5e5e5;
                statusLabel.setText(RealNameData.getStatusText((short)akeyRealData.status, true));
            }

            if (null != (label = (Label)view.getChildById(17403)))
            {
                label.textColor = 0xe5e5e5;
                label.setText(akeyRealData.realName);
            }

            if (null != (label = (Label)view.getChildById(17404)))
            {
                label.textColor = 0xe5e5e5;
                label.setText(akeyRealData.idNumber);
            }

            // 说明
            if (null != (explainLabel = (Button)view.getChildById(17405)))
            {
                String explainString = "";
                explainString = RealNameData.getStatusText((short)akeyRealData.status, false);
                if (akeyRealData.verified)
                {
                    explainString += "\n注意：修改流程是先填写当前已通过审核的信息并将照片上传，成功后再进行修改。";
                }
                explainLabel.setText(explainString);
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void showRankScreen(RankEntry rankData)
    {
        byte type = 0;
        if (null != rankData)
        {
            RankEntry rank = rankData.getEntry(0);
            if (null != rank)
            {
                type = rank.type;

            }
        }

        ScreenBuilder view = forId(175);
        Binder binder = Binder.attach(view);
        Container tab;
        if ((tab = view.getListChild(17502)) == null)
        {
            return;
        }

        binder.setPageSize(tab.getChildCount());
        binder.setSource(rankData);
        binder.mode = type;

        view.context = ContextProvider.getInstance();
        if (false == binder.build())
        {
            return;
        }
        view.layout();
        push(view);
    }

    public static void showScoreRewardScreen(ScoreReward data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(176);

        Binder binder = Binder.attach(view);
        binder.data = data;

        view.context = ContextProvider.getInstance();
        view.layout();

        if (null != view)
        {
            try
            {
                if (null != GameState.player)
                {
                    Binder viewBinder = view.getRenderer();
                    if (null != viewBinder)
                    {
                        ScoreReward rewardData = (ScoreReward)viewBinder.data;
                        if (null != rewardData)
                        {
                            ListView listView = view.getListChild(17602);
                            if (null != listView)
                            {
                                listView.removeAllChildren();
                                listView.resetScroll();

                                Label titleLabel;
                                if ((titleLabel = (Label)view.getChildById(17611)) != null)
                                {
                                    titleLabel.setText("积分奖励");
                                }

                                ListItem template = (ListItem)view.getChildById(17603);
                                if (null != template && null != rewardData.rewards)
                                {
                                    for (int i = 0; i < rewardData.rewards.size(); i++)
                                    {
                                        ListItem listItem = (ListItem)template.cloneWidget();
                                        ScoreReward entry = (ScoreReward)rewardData.rewards.elementAt(i);
                                        if (null != entry)
                                        {
                                            listItem.setData(entry);
                                            boolean hasItem = entry.items != null && entry.items.size() > 0;

                                            Label itemLabel = (Label)listItem.findChild(17607);
                                            if (null != itemLabel)
                                            {
                                                Item item = null;
                                                if (hasItem)
                                                {
                                                    if ((item = (Item)entry.items.firstElement()) != null)
                                                    {
                                                        itemLabel.setFormattedText(item != null ? item.getColoredName() : "");
                                                        itemLabel.setVisible(true);
                                                    }
                                                }
                                                else
                                                {
                                                    itemLabel.setVisible(false);
                                                }
                                                itemLabel.setData(item);
                                            }

                                            Label amountLabel = (Label)listItem.findChild(17613);
                                            if (null != amountLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    amountLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    amountLabel.setText(entry.amount + "");
                                                    amountLabel.setVisible(true);
                                                }
                                            }

                                            Label extraLabel = (Label)listItem.findChild(17609);
                                            if (null != extraLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    extraLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    extraLabel.setText(entry.extraAmount + "");
                                                    extraLabel.setVisible(true);
                                                }
                                            }

                                            Label bonusLabel = (Label)listItem.findChild(17610);
                                            if (null != bonusLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    bonusLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    bonusLabel.setText(entry.bonusAmount + "");
                                                    bonusLabel.setVisible(true);
                                                }
                                            }

                                            // 按领取状态显示对应的标记
                                            Widget firstStateMark = (Label)listItem.findChild(17605);
                                            if (null != firstStateMark)
                                            {
                                                if (entry.state == 1)
                                                {
                                                    firstStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    firstStateMark.setVisible(false);
                                                }
                                            }

                                            Widget secondStateMark = (Label)listItem.findChild(17612);
                                            if (null != secondStateMark)
                                            {
                                                if (entry.state == 2)
                                                {
                                                    secondStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    secondStateMark.setVisible(false);
                                                }
                                            }

                                            Widget thirdStateMark = (Label)listItem.findChild(17606);
                                            if (null != thirdStateMark)
                                            {
                                                if (entry.state == 3)
                                                {
                                                    thirdStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    thirdStateMark.setVisible(false);
                                                }
                                            }

                                            Label scoreLabel = (Label)listItem.findChild(17604);
                                            if (null != scoreLabel)
                                            {
                                                scoreLabel.setText(entry.requiredScore + "");
                                            }

                                            listView.addItem(listItem);
                                        }
                                    }
                                    listView.layoutChildren();
                                    if (null == listView.selected)
                                    {
                                        listView.select(0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        push(view);
    }

    public static void fillRankList(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            Binder binder = null;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            RankEntry awardDataList;
            if ((awardDataList = binder.getRankData()) == null)
            {
                return;
            }

            ListView awardListView;
            if ((awardListView = view.getListChild(17502)) == null)
            {
                return;
            }

            if (awardListView.selected == null)
            {
                awardListView.select(0);
            }

            Container awardItem = null;
            Label text = null;

            // 标题名称
            if ((text = (Label)view.getChildById(17511)) != null)
            {
                text.setText("王者争霸竞技场排行榜");
            }

            if ((text = (Label)view.getChildById(17509)) != null)
            {
                RankEntry awardData = awardDataList;
                String rankString = "";
                if (null != awardData.rankList)
                {
                    RankEntry aRankData = awardData.getEntry(awardData.ownIndex);
                    if (null != aRankData)
                    {
                        rankString = aRankData.rankText;
                    }
                }
                text.setText(rankString);
            }

            if ((text = (Label)view.getChildById(17512)) != null)
            {
                text.setText("名称");
            }

            if ((text = (Label)view.getChildById(17513)) != null)
            {
                text.setText(awardDataList.scoreTitle);
            }

            RankEntry awardData = null;
            for (int i = 0; i < awardListView.getChildCount(); i++)
            {
                if ((awardItem = (Container)awardListView.getChild(i)) != null)
                {
                    // 从排行数据中取出当前条目对应的数据
                    awardData = null == awardDataList.pageEntries
                            ? null
                            : ((awardDataList.pageEntries.size() < 1)
                                    ? null
                                    : (StringUtil.isOutOfRange(i, awardDataList.pageEntries) ? null : (RankEntry)awardDataList.pageEntries.elementAt(i)));

                    awardItem.setData(awardData);

                    if ((text = (Label)awardItem.findChild(17504)) != null)
                    {
                        text.setText((awardData != null ? (awardData.rank + "  " + awardData.playerName) : ""));
                        text.setStyle(8 << 11, false);
                        if(null != awardData)
                        {
                            text.applyStyle(awardData.nameStyle, 8 << 11);
                        }
                    }

                    if ((text = (Label)awardItem.findChild(17506)) != null)
                    {
                        text.setText((awardData != null ? (awardData.score + "") : ""));
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void showSecurityQuestion(SecurityQuestion aifValue, short aifIndex)
    {
        if (null == aifValue)
        {
            return;
        }

        ScreenBuilder view = forId(177);

        Binder binder = Binder.attach(view);
        binder.data = aifValue;

        view.kind = (short)0;

        view.context = ContextProvider.getInstance();
        view.layout();
        fillSecurityQuestion(view);
        push(view);
    }
}
