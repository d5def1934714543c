package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder {
    private static int[][] tables;
    private static String[] labels;
    private static String[] titles;
    private int state;
    private static Vector screens;
    private int index = 0;
    private Hashtable table;
    private ScreenBuilder parent;
    private ScreenBuilder child;
    private Vector children = new Vector<>();
    private ActionTarget context;
    private Object userData;
    private LayoutGroup root;
    private static short counter;

    public static void fillRecord(ScreenBuilder layout, boolean hasDetail) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            RefineInfo info = renderer.getRefineInfo();
            if (null == info) {
                return;
            }
            ScrollingTextWidget icon = null;
            ScrollingTextWidget text2 = null;
            ScrollingTextWidget name = null;
            ScrollingTextWidget lv = (ScrollingTextWidget) layout.getChildById(12802);
            if (null != lv) lv.setText(new StringBuffer().append(
              info.kind).append("/").append(
              info.quality).toString());
            ScrollingTextWidget mainJob = (ScrollingTextWidget) layout.getChildById(12803);
            if (null != mainJob) mainJob.setText(new StringBuffer().append(
              info.kind).append("/").append(
              info.quality).toString());
            ScrollingTextWidget faction = (ScrollingTextWidget) layout.getChildById(12801);
            if (null != faction) faction.setText(new StringBuffer().append(
              info.count).append("/").append(
              info.maxCount).toString());
            GaugeBar hpVal = (GaugeBar) layout.getChildById(12804);
            if (null != hpVal) {
              hpVal.setValue(info.quality, info.kind);
            }
            icon = (ScrollingTextWidget) layout.getChildById(12805);
            if (null != icon) icon.setText(new StringBuffer().append(
              info.exp).append("").toString());
            text2 = (ScrollingTextWidget) layout.getChildById(12806);
            if (null != text2) text2.setText(new StringBuffer().append(
              info.stage).append("").toString());

            name = (ScrollingTextWidget) layout.getChildById(12810);
            if (null != name) name.setText(info.desc);

            StackSlot slotIcon = (StackSlot) layout.getChildById(12809);
            if (null != slotIcon) {
              boolean flag = null != info.equip;
              slotIcon.setVisible(flag);
              slotIcon.setIndexAndScroll(
                flag ? info.equip.iconId : 0xFFFFFFFF, 
                flag ? info.equip.quality : 0xFFFFFFFF);
            }

            if (hasDetail) {
                lv = (ScrollingTextWidget) layout.getChildById(12813);
                ScrollList scrollList = layout.getListChild(12811);
                if ((null != scrollList) && (null != lv)) {
                    scrollList.clear();
                    scrollList.reset();
                    Widget w = null;
                    RefineInfo info2 = null;
                    if (info.items > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.items).
                            append("铜币").toString());
                        info2 = new RefineInfo();
                        info2.selected = 2;
                        info2.amount = info.items;
                        w.setTag(info2);
                        scrollList.addItem(w);
                    }
                    if (info.power > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.power).
                            append("金叶").toString());
                        info2 = new RefineInfo();
                        info2.selected = 1;
                        info2.amount = info.power;
                        w.setTag(info2);
                        scrollList.addItem(w);
                    }
                    if (info.defense > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.defense).
                            append("黄金").toString());
                        info2 = new RefineInfo();
                        info2.selected = 0;
                        info2.amount = info.defense;
                        w.setTag(info2);
                        scrollList.addItem(w);
                    }
                    if (null == scrollList.selected) {
                        scrollList.select(0);
                    }
                    scrollList.commit();
                }
            }
            IconWidget iw = (IconWidget) layout.getChildById(12814);
                ScrollList sl = layout.getListChild(12812);
                if (null != sl && null != iw) {
                    sl.clear();
                    sl.reset();
                    CertificateInfo ac = null;
                    IconWidget w = null;
                    if (null != info.certificates &&  info.certificates.size() > 0) {
                        for (int n = 0; n < info.certificates.size(); n++) {
                            w = (IconWidget) iw.copy();
                            ac = (CertificateInfo) (info.certificates.elementAt(n));
                            if (null != ac) {
                                // A slot icon shows the state; otherwise a check mark is appended to the label
                                boolean flag = false;
                                StackSlot slot = (StackSlot) w.findChildById(12815);
                                if (null != slot) {
                                    flag = true;
                                    slot.setData(
                                            UiPainter.certificateIcons,
                                            ac.certType - 1,
                                            0, 3);
                                    slot.clipEnabled = true;
                                    slot.setGrayed(!ac.approved);
                                }
                                lv = (ScrollingTextWidget) w.findChildById(12816);
                                if (null != lv) {
                                    String approved = "";
                                    if (!flag && ac.approved) {
                                        approved = " √";
                                    }
                                    lv.setText(new StringBuffer()
                                        .append(ac.certNumber)
                                        .append(approved)
                                        .toString());
                                }
                                w.setTag(ac);
                                sl.addItem(w);
                            }
                        }
                    }
                    sl.commit();
                    if (null == sl.selected) {
                        if (-1 != sl.selectedIndex) {
                            sl.select(sl.selectedIndex);
                        } else {
                            sl.select(0);
                        }
                    }
                    applyLabelsMode(
                            layout,
                            GameActions.player, false);
                }
        } catch (Exception ex) {
        }
    }
    
    public static void showList(Vector equipList) {
        if (null == equipList) {
            return;
        }
        if (-1 >= equipList.size()) {
            return;
        }
        ScreenBuilder temp = forId(129);
        PageNavigator renderer = PageNavigator.bind(temp);
        renderer.data = equipList;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        
        if (null != temp) {
            ScrollingTextWidget fname = null;
            try {
                renderer = temp.getRenderer();
                if (null != renderer) {
                    ScrollList sdCardList = temp.getListChild(12901);
                    if (null != sdCardList) {
                        IconWidget template = (IconWidget) temp.getChildById(12902);
                        if ((null != template) && (null != (equipList = (Vector) renderer.data)) && (0 < equipList.size())) {
                            RefineInfo b = null;
                            sdCardList.clear();
                            sdCardList.reset();
                            for (int n = 0; n < equipList.size(); n++) {
                                b = (RefineInfo) (equipList.elementAt(n));
                                if (null != b) {
                                    IconWidget file = (IconWidget) template.copy();
                                    if (null == file) {
                                        break;
                                    }
                                    fname = (ScrollingTextWidget) file.findChildById(12903);
                                    if (null != fname) {
                                        fname.setText(GameUtil.fillPlaceholder("%U档", new StringBuffer().append(b.stage).append("").toString()));
                                    }
                                    StackSlot slot = (StackSlot) file.findChildById(12904);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(0);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.iconId : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildById(12905);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(1);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.iconId : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildById(12906);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(2);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.iconId : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildById(12907);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(3);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.iconId : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }
                                    sdCardList.addItem(file);
                                }
                            }

                            sdCardList.commit();
                            if (null == sdCardList.selected) {
                                sdCardList.select(0);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        push(temp);
    }
    
    public static void selectItem(ScreenBuilder layout, int nIndex) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            Lottery lotteryGame = renderer.getLottery();
            if (null == lotteryGame) {
                return;
            }
            ScrollingTextWidget textWidget = null;

            ScrollTextPanel titlePanel = (ScrollTextPanel) layout.getChildById(16018);
            if (null != titlePanel) titlePanel.setText(lotteryGame.title);
            textWidget = (ScrollingTextWidget) layout.getChildById(16019);
            if (null != textWidget) textWidget.setText(lotteryGame.subtitle);
            textWidget = (ScrollingTextWidget) layout.getChildById(16021);
            if (null != textWidget) textWidget.setText(GameUtil.fillPlaceholder("抽奖次数：%U",
                new StringBuffer().append(lotteryGame.remaining).append("/").append(lotteryGame.progress).toString()));
            textWidget = (ScrollingTextWidget) layout.getChildById(16022);
            if (null != textWidget) textWidget.setText(lotteryGame.prize);
            textWidget = (ScrollingTextWidget) layout.getChildById(16023);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeTag);
            textWidget = (ScrollingTextWidget) layout.getChildById(16024);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeImage);
            textWidget = (ScrollingTextWidget) layout.getChildById(16025);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeNote);
            textWidget = (ScrollingTextWidget) layout.getChildById(16026);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeLink);
            textWidget = (ScrollingTextWidget) layout.getChildById(16027);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeDetail);

            ScrollList scrollList = layout.getListChild(16001);
            if (null != scrollList) {
                    StackSlot slot = null;
                    for (int n = 0; n < scrollList.getChildCount(); n++) {
                        slot = (StackSlot) scrollList.getChild(n);
                        if (null != slot) {
                            Lottery cell = lotteryGame.getEntry(n);
                            if (null != cell) {
                                if (cell.won) {
                                    if (null != cell.reward) {
                                        slot.setIndexAndScroll(
                                                cell.reward.iconId,
                                                cell.reward.quality);
                                        slot.setLevel(cell.reward.count);
                                    }
                                } else {
                                    slot.setData(
                                            UiPainter.lotteryIcons,
                                            cell.level - 1,
                                            0, 3);
                                }
                                slot.setTag(cell);
                            }
                            if (n == nIndex) {
                                scrollList.select(n);
                            }
                        }

                    }

                    if (null == scrollList.selected) {
                        scrollList.select(0);
                    }
                
            }
        } catch (Exception ex) {
        }
    }
    
    public static void showEntries(Vector back_vetor) {
        if (null == back_vetor) {
            return;
        }
        if (-1 >= back_vetor.size()) {
            return;
        }
        
        boolean created = false;
        int n = 161;
        // Reuse the screen when findScreen returns one, else create it and push it at the end
        ScreenBuilder temp = findScreen(161, -1);
        if (null == temp) {
            temp = forId(161);
            created = true;
        }
        PageNavigator renderer = PageNavigator.bind(temp);
        renderer.data = back_vetor;
        temp.context = ActionHandler.getInstance();

        temp.layout();

        if (null != temp) {
            ScrollingTextWidget textWidget = null;
            try {
                renderer = temp.getRenderer();
                if (null != renderer) {
                    ScrollList list2 = temp.getListChild(16101);
                    if (null != list2) {
                        IconWidget template = (IconWidget) temp.getChildById(16102);
                        if ((null != template) && (null != (back_vetor = (Vector) renderer.data)) && (0 < back_vetor.size())) {
                            MessageEntry msgEntry = null;
                            list2.clear();
                            list2.reset();
                            for (n = 0; n < back_vetor.size(); n++) {
                                msgEntry = (MessageEntry) (back_vetor.elementAt(n));
                                if (null != msgEntry) {
                                    IconWidget file = (IconWidget) template.copy();
                                    if (null == file) {
                                        break;
                                    }
                                    StackSlot slot = (StackSlot) file.findChildById(16103);
                                    if (null != slot) {
                                        slot.setVisible(msgEntry.valid);
                                        slot.clipEnabled = true;
                                    }
                                    slot = (StackSlot) file.findChildById(16105);
                                    if (null != slot) {
                                        slot.clipEnabled = true;
                                    }
                                    textWidget = (ScrollingTextWidget) file.findChildById(16104);
                                    if (null != textWidget) {
                                        String n2 = "";
                                        if (null != msgEntry.info) {
                                            n2 = RichText.wrapColor(msgEntry.info.getName(),
                                              ChatMessage.colorFor(msgEntry.info.getSide()));
                                        }
                                        textWidget.setRenderer(n2);
                                    }
                                    file.setTag(msgEntry);
                                    list2.addItem(file);
                                }
                            }

                            list2.commit();
                            if (null == list2.selected) {
                                list2.select(0);
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        if (created) {
            push(temp);
        }
    }
    
    public static void showBoard() {
        if (null == TimedBonus.instance) {
            return;
        }
        ScreenBuilder board = forId(162);
        PageNavigator renderer = PageNavigator.bind(board);
        renderer.data = TimedBonus.instance;
        board.context = ActionHandler.getInstance();
        board.layout();
        fillBoardInfo(board);
        push(board);
    }
    
    public static void fillBoardInfo(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            TimedBonus pack = (TimedBonus) renderer.data;
            if (null == pack) {
                return;
            }
            StackSlot iconSlot = (StackSlot) layout.getChildById(16201);
            if (null != iconSlot) {
                if (null != pack.info) {
                    iconSlot.setIndexAndScroll(pack.info.iconId, pack.info.quality);
                    iconSlot.setLevel(pack.info.count);
                } else {
                    iconSlot.setIndexAndScroll(0xFFFFFFFF, 0xFFFFFFFF);
                    iconSlot.setLevel(0);
                }
            }
            ScrollingTextWidget reasonText = (ScrollingTextWidget) layout.getChildById(16202);
            if (null != reasonText) {
                reasonText.setRenderer(null != pack.info
                  ? RichText.wrapColor(pack.info.name, GameTables.getQualityColor((int) pack.info.quality)) : "");
            }
            Widget opWidget_ = null;
            ScrollingTextWidget reasonText_ = null;
            opWidget_ = (ScrollingTextWidget) layout.getChildById(16203);
            if (null != opWidget_) {
                reasonText_ = (ScrollingTextWidget) opWidget_;
            }
            if (null != reasonText_) {
                if (null != pack.info) {
                    reasonText_.setText(pack.info.name);
                } else {
                    reasonText_.setText("");
                }
            }
            reasonText = (ScrollingTextWidget) layout.getChildById(16204);
            if (null != reasonText) {
                reasonText.setVisible(0 < (pack.endTime-System.currentTimeMillis()));
                reasonText.setText(pack.getRemainingText());
            }
            Widget claimWidget = (ScrollingTextWidget) layout.getChildById(16205);
            if (null != claimWidget) {
                claimWidget.setVisible(!(0 < (pack.endTime-System.currentTimeMillis())) && null != pack.info);
            }
        } catch (Exception ex) {
        }
    }
    
    public static void showDetail(ArmyRecord squad) {
        if (null == squad) {
            return;
        }
        ScreenBuilder temp = forId(163);
        PageNavigator renderer = PageNavigator.bind(temp);
        renderer.data = squad;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        fillDetail(temp);
        push(temp);
    }

    public static void fillDetail(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ArmyRecord squad = (ArmyRecord) renderer.data;
            if (null == squad) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16301);
            if (null == scrollList) {
                return;
            }
                Sprite anim = null;
                AvatarView pv = null;
                for (int n = 0; n < scrollList.getChildCount(); n++) {
                    pv = (AvatarView) scrollList.getChild(n);
                    if (null != pv) {
                        pv.setAnimation((Sprite) null);
                        Unit hero = null == squad.entries
                          ? null
                          : VectorUtil.isInvalidIndex(n, squad.entries)
                          ? null : (Pet) squad.entries.elementAt(n);
                        if (null != hero && hero.getCode() > 0
                          && null != (anim = Sprite.loadTile(hero.getCode(), false))) {
                            pv.setAnimation(anim);
                        }
                        pv.setTag(hero);
                    }
                }
                if (null == scrollList.selected) {
                    scrollList.select(0);
                }
                Pet pet = null;
                if (null != scrollList.selected) {
                    pet = (Pet) scrollList.selected.getTag();
                }
                ScrollingTextWidget textWidget = null;
                textWidget = (ScrollingTextWidget) layout.getChildById(16304);
                if (null != textWidget) {
                    textWidget.setRenderer(null != pet
                            ? RichText.wrapColor(pet.getName(), GameTables.getQualityColor((int) pet.quality)) : "");
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16305);
                if (null != textWidget) {
                    textWidget.setText(null != pet ? GameTables.getBuildingOwnerName(pet.getStage()) : "");
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16306);
                if (null != textWidget) {
                    textWidget.setRenderer(null != pet
                            ? RichText.wrapColor(GameTables.toCoordinateName(pet.quality, true), GameTables.getQualityColor((int) pet.quality)) : "");
                }
                GaugeBar vw = (GaugeBar) layout.getChildById(16307);
                if (null != vw) {
                    vw.setValue(100, null != pet ? (int) pet.growth : 0);
                }
                vw = (GaugeBar) layout.getChildById(16308);
                if (null != vw) {
                    vw.setValue(100, null != pet ? (int) pet.insight : 0);
                }
        } catch (Exception ex) {
        }
    }
    
    public static void showSummary(ItemList invList_) {
        if (null == invList_) {
            return;
        }
        ScreenBuilder temp = forId(164);
        PageNavigator renderer = PageNavigator.bind(temp);
        renderer.data = invList_;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        fillSummary(temp);
        push(temp);
    }
    
    public static void fillSummary(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            Hero player = null;
            player = GameActions.player;
            if (null == player) {
                return;
            }
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ItemList invList2 = (ItemList) renderer.data;
            if (null == invList2) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16401);
            if (null == scrollList) {
                return;
            }
            AvatarView pv = null;
            int n = 0;
            GameItem item = null;
            ScrollingTextWidget textWidget = null;
                for (n = 0; n < scrollList.getChildCount(); n++) {
                    pv = (AvatarView) scrollList.getChild(n);
                    if (null != pv) {
                        pv.setAnimation((Sprite) null);
                        item = null == invList2.items
                          ? null
                          : VectorUtil.isInvalidIndex(n, invList2.items)
                          ? null
                          : (GameItem) invList2.items.elementAt(n);
                        if (null != item) {
                            pv.setAnimation(Hero.makeVariant(player, item));
                        }
                        pv.setTag(item);
                    }
                }
                if (null == scrollList.selected) {
                    scrollList.select(0);
                }
                item = null;
                if (null != scrollList.selected) {
                    item = (GameItem) scrollList.selected.getTag();
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16404);
                if (null != textWidget) {
                    textWidget.setRenderer(null != item
                      ? RichText.wrapColor(item.name,
                      GameTables.getQualityColor((int) item.quality)) : "");
                }
                ScrollTextPanel scroolText = (ScrollTextPanel) layout.getChildById(16405);
                if (null != scroolText) {
                    scroolText.setText(null != item
                      ? item.describeFull((Hero) null, -1, false) : "");
                }
        } catch (Exception ex) {
        }
    }
    
    public static void showCoinInfo(PhotoInfo photo) {
        if (null == photo) {
            return;
        }
        ScreenBuilder temp = forId(165);
        PageNavigator renderer = PageNavigator.bind(temp);
        renderer.data = (Object) photo;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        if (null != temp) {
            try {
                if (null != GameActions.player) {
                    renderer = temp.getRenderer();
                    if (null != renderer) {
                        photo = (PhotoInfo) renderer.data;
                        if (null != photo) {
                            LayoutGroup layout = temp.getListChild(16501);
                            if (null != layout) {
                                    Sprite slot = null;
                                    AvatarView pv = null;
                                    for (int n = 0; n < layout.getChildCount(); n++) {
                                        pv = (AvatarView) layout.getChild(n);
                                        if (null != pv) {
                                            pv.setAnimation((Sprite) null);
                                            if (0 == n) {
                                                slot = Sprite.loadTile( photo.score,false);
                                                if (null != slot) {
                                                    pv.setAnimation(slot);
                                                }
                                            } else if (1 == n) {
                                                slot = Sprite.loadTile(photo.size, false);
                                                if (null != slot) {
                                                    pv.setAnimation(slot);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    ScrollingTextWidget textWidget = (ScrollingTextWidget) temp.getChildById(16504);
                                    if (null != textWidget) {
                                        textWidget.setText(new StringBuffer()
                                         .append(photo.userId)
                                          .append("铜币").toString());
                                    }
                                    textWidget = (ScrollingTextWidget) temp.getChildById(16505);
                                    if (null != textWidget) {
                                        textWidget.setRenderer(
                                          RichText.wrapColor(photo.photoUrl,
                                          GameTables.getQualityColor((int) photo.type)));
                                    }
                                    textWidget = (ScrollingTextWidget) temp.getChildById(16506);
                                    if (null != textWidget) {
                                        textWidget.setRenderer(
                                          RichText.wrapColor(photo.name,
                                          GameTables.getQualityColor((int) photo.state)));
                                    }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        push(temp);
    }

    public static void showTotal(ItemBatch result) {
        if (null == result) {
            return;
        }
        ScreenBuilder temp = forId(166);
        PageNavigator renderer = PageNavigator.bind(temp);
        renderer.data = (Object) result;
        temp.context = ActionHandler.getInstance();

        fillTotal(temp);
        temp.layout();
        push(temp);
    }
    
    public static void fillTotal(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            Hero player = GameActions.player;
            if (null == player) {
                return;
            }
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ItemBatch result = (ItemBatch) renderer.data;
            if (null == result) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16601);
            if (null == scrollList) {
                return;
            }
            scrollList.reset();
            scrollList.clear();

            ScrollingTextWidget scrollingText = null;
            int n = 0;

            ScrollingTextWidget stwAvatar = null;
            GameItem item = null;
            IconWidget iw = null;

            scrollingText = (ScrollingTextWidget) layout.getChildById(16605);
            if (null != scrollingText) {
                scrollingText.setText(GameUtil.fillPlaceholder("总价：%U铜币", new StringBuffer().append(result.price).append("").toString()));
            }

            if (null == result.items || result.items.size() < 1) {
                return;
            }
            IconWidget template = (IconWidget) layout.getChildById(16602);
            if (null == template) {
                return;
            }
            int size = result.items.size();

            for (n = 0; n < size; n++) {
                iw = (IconWidget) template.copy();
                item = (GameItem) (result.items.elementAt(n));
                if (null != item) {
                    stwAvatar = (ScrollingTextWidget) iw.findChildById(16603);
                    if (null != stwAvatar) {
                        stwAvatar.setRenderer(
                          new StringBuffer()
                          .append(item.getDisplayName(true))
                          .append("X")
                          .append(item.count).toString());
                    }
                    StackSlot slot = (StackSlot) iw.findChildById(16604);
                    if (null != slot) {
                        slot.clipEnabled = true;
                    }
                    iw.setTag(item);
                    scrollList.addItem(iw);
                }
            }
            scrollList.commit();

            if (null == scrollList.selected) {
                scrollList.select(0);
            }
        } catch (Exception ex) {
        }
    }

    
    public static void showRoster(RewardGroup rg) {
        if (null == rg) {
            return;
        }
        ScreenBuilder temp = forId(167);
        PageNavigator renderer = PageNavigator.bind(temp);
        renderer.data = (Object) rg;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        push(temp);
        
        fillItemList(temp);
    }
}
