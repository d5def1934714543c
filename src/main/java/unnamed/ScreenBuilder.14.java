package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder
{

    public static final void refreshView(ScreenBuilder builder, Widget source)
    {
        if(source == null)
            return;
        if(builder.container != null)
        {
            Object listener = builder.container.getListener(0);
            if(listener != null && (listener instanceof SelectionFrame))
                ((SelectionFrame)listener).layoutFrom(source);
        }
        Object tag = source.getTag();
        Widget titleWidget = builder.getChildById(31);
        if(titleWidget == null)
            return;
        if(!(titleWidget instanceof ScrollingTextWidget))
            return;
        ScrollingTextWidget title = (ScrollingTextWidget)titleWidget;
        if(tag != null && (tag instanceof GameItem))
        {
            GameItem gameitem = (GameItem)tag;
            String suffix = "";
            if(gameitem.advanced)
                suffix = RichText.wrapColor("(\u8FDB\u9636)", 0xffff00);
            title.setRenderer(gameitem.itemName + suffix + TextTable.getText(64) + (gameitem.category < 1 ? 1 : (int)gameitem.category));
        } else
        {
            title.setText("--");
        }
        switch(builder.counter)
        {
        case 41:
            try
            {
                if(builder == null)
                    return;
                Object listener = null;
                if((listener = builder.container.getListener(1)) == null || !(listener instanceof Tooltip))
                    return;
                Tooltip tooltip = (Tooltip)listener;
                ScrollList shopList = builder.getListChild(0x1006);
                if(shopList == null || !shopList.hasSelection())
                {
                    tooltip.reset();
                    return;
                }
                Widget wi = shopList.selected;
                if(wi == null || wi.getTag() == null)
                {
                    tooltip.reset();
                    return;
                }
                GameItem gameitem1 = (GameItem)wi.getTag();
                if(!gameitem1.isOffensive() || gameitem1.extraCode <= 0)
                {
                    tooltip.reset();
                    return;
                }
                Sprite sprite = Hero.createPortrait(GameActions.player, gameitem1);
                Widget first = shopList.getChild(0);
                int i = first.getAbsoluteX();
                int j = first.getAbsoluteY();
                if(wi.getAbsoluteX() < MainCanvas.minX)
                    i = MainCanvas.defaultX;
                tooltip.showImage(i, j, sprite);
                return;
            }
            catch(Exception exception)
            {
            }
            break;

        case 96:
            refreshMailDetail(builder, false);
            return;

        default:
            break;
        }
    }

    public static String readText(ScreenBuilder screen, int id, boolean flag)
    {
        Widget w = screen.getChildById(id);
        String text = "";
        if(w != null && w.getTag() != null)
        {
            Object tag = w.getTag();
            if(tag instanceof String)
                text = (String)w.getTag();
            else
            if(tag instanceof Integer)
                text = ((Integer)w.getTag()).intValue() + "";
        }
        if(text != null && flag)
        {
            if(w instanceof ScrollingTextWidget)
                ((ScrollingTextWidget)w).setText(text);
            if(w instanceof ScrollTextPanel)
                ((ScrollTextPanel)w).setText(text);
        }
        return text;
    }

    public static void applyLabels(ScreenBuilder s, Hero hero)
    {
        applyLabelsMode(s, hero, false);
    }

    public static void applyLabelsMode(ScreenBuilder s, Hero hero, boolean withUnit)
    {
        if(s == null || hero == null)
            return;
        int i = 907;
        int j = 908;
        int k = 909;
        if(withUnit)
        {
            i = 954;
            j = 955;
            k = 956;
        }
        boolean allowSub = false;
        LayoutGroup rowGroup = null;
        if(s.counter == 68 || s.counter == 207)
            allowSub = true;
        if(allowSub)
        {
            ScrollList rowList = s.getListChild(240);
            if(rowList == null)
                return;
            ScrollingTextWidget wi = (ScrollingTextWidget)rowList.selected;
            if(wi == null)
                return;
            boolean fastRow = s.hasFlag(0x400);
            String tabName = wi.getText();
            if(tabName.equals(TextTable.getText(62)))
            {
                if(fastRow)
                    rowGroup = (LayoutGroup)s.getChildById(20709);
                else
                    rowGroup = (LayoutGroup)s.getChildById(20710);
            } else
            if(tabName.equals(TextTable.getText(114)))
            {
                rowGroup = (LayoutGroup)s.getChildById(20710);
                LayoutGroup sheet = (LayoutGroup)s.getChildById(45);
                applyButtonLabels(sheet, hero, i, j, k);
            } else
            if(tabName.equals(TextTable.getText(115)))
                rowGroup = (LayoutGroup)s.getChildById(20711);
            if(rowGroup != null)
                applyButtonLabels(rowGroup, hero, i, j, k);
        }
        
        if(rowGroup == null)
        {
        	ScrollingTextWidget sw;
        	sw = (ScrollingTextWidget)s.getChildById(i);
        	if(sw != null)
        		sw.setText(Util.formatValue(hero.getAttribute(11), 1));
        	
        	sw = (ScrollingTextWidget)s.getChildById(j);
        	if(sw != null)
        		sw.setText(Util.formatValue(hero.getAttribute(12), 1));
        	
        	sw = (ScrollingTextWidget)s.getChildById(k);
        	if(sw != null)
        		sw.setText(Util.formatValue(hero.getAttribute(13), 1));
        }

        ScrollingTextWidget w = (ScrollingTextWidget)s.getChildById(960);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(68), 1));
        w = (ScrollingTextWidget)s.getChildById(963);
        if(w != null)
            w.setText(Util.formatValue(hero.bonusU, 1));
        w = (ScrollingTextWidget)s.getChildById(965);
        if(w != null)
            w.setText(Util.formatValue(hero.bonusW, 1));
    }

    private static final void applyButtonLabels(LayoutGroup buttons, Hero hero, int firstTag, int cardinalTag, int bludgeonTag)
    {
        if(buttons == null)
            return;
        ScrollingTextWidget w = null;
        w = (ScrollingTextWidget)buttons.findChildByTag(firstTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(11), 1));
        w = (ScrollingTextWidget)buttons.findChildByTag(cardinalTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(12), 1));
        w = (ScrollingTextWidget)buttons.findChildByTag(bludgeonTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(13), 1));
    }

    public static void applyListEntries(ScreenBuilder s, Hero h)
    {
    	ScrollList list = null;
        if((list = (ScrollList)s.getChildById(32)) == null)
            return;
        int i = list.selectedIndex;
        if(i < 0 || i >= 2)
            return;
        list.findChildById(list.selectedIndex);
        LayoutGroup slots = null;
        if((slots = (ScrollList)s.getChildById(34)) == null)
            return;
        int k = 30 + i * 30;
        for(int i1 = 0; i1 < slots.getChildCount(); i1++)
        {
            StackSlot slot = (StackSlot)slots.getChild(i1);
            applyItemToSlot(h.board.getItemAt(k + i1), slot, s.hasFlag(0x2000));
        }

        applyLabelsMode(s, h, false);
    }

    public static void applyRecordDetails(ScreenBuilder s, CityInfo cityinfo, boolean newCity)
    {
        if(s == null)
            return;
        if(cityinfo == null)
            return;
        try
        {
            if(newCity && GameActions.hasFlag(0x20000) && !SaveData.hasSessionFlag(1) && cityinfo.cityId == GameActions.getPlayerId())
            {
                SaveData.setSessionFlag(true, 1);
                SaveData.saveSettings();
                Widget adsbar = null;
                if((adsbar = s.getChildById(0x2b87)) != null)
                {
                    int k = adsbar.getAbsoluteX() + adsbar.getRefWidth() / 2;
                    int l = adsbar.getAbsoluteY();
                    Tooltip tp = new Tooltip(1);
                    tp.updateText("\u6309\u8FD9\u91CC\u53EF\u76F4\u63A5\u8FDB\u5165\u57CE\u5E02", k, l, 4);
                    s.container.addOverlay(tp);
                    if((adsbar = s.getChildById(0x3e6)) != null)
                        adsbar.setEnabled(false);
                    s.getRenderer().setFlag(true, 16);
                }
            }
            ScrollingTextWidget w = (ScrollingTextWidget)s.getChildById(1);
            if(w != null)
                w.setText(cityinfo.name);
            w = (ScrollingTextWidget)s.getChildById(3);
            if(w != null)
                w.setText(cityinfo.founder);
            w = (ScrollingTextWidget)s.getChildById(4);
            if(w != null)
                w.setText(cityinfo.level);
            w = (ScrollingTextWidget)s.getChildById(5);
            if(w != null)
                w.setText("" + cityinfo.population);
            w = (ScrollingTextWidget)s.getChildById(6);
            if(w != null)
                w.setText("" + cityinfo.gold);
            w = (ScrollingTextWidget)s.getChildById(7);
            if(w != null)
                w.setText(cityinfo.ownerName);
            w = (ScrollingTextWidget)s.getChildById(8);
            if(w != null)
                w.setText("" + cityinfo.rank);
            AvatarView avatarview = (AvatarView)s.getChildById(9);
            if(avatarview != null)
                avatarview.setImage(cityinfo.getTile());
            ScrollTextPanel scrolltextpanel = (ScrollTextPanel)s.getChildById(10);
            if(scrolltextpanel != null)
                scrolltextpanel.setText(cityinfo.signature);
            w = (ScrollingTextWidget)s.getChildById(13);
            if(w != null)
                w.setText(Util.isBlank(cityinfo.announcement) ? "\u65E0" : cityinfo.announcement);
            w = (ScrollingTextWidget)s.getChildById(14);
            if(w != null)
                w.setText(Util.isBlank(cityinfo.intro) ? "\u65E0" : cityinfo.intro);
            w = (ScrollingTextWidget)s.getChildById(15);
            if(w != null)
                w.setText("" + cityinfo.silver);
            w = (ScrollingTextWidget)s.getChildById(16);
            if(w != null)
                w.setText("" + cityinfo.food);
            w = (ScrollingTextWidget)s.getChildById(17);
            if(w != null)
                w.setText("" + cityinfo.iron);
            boolean ownCity = cityinfo.cityId == GameActions.getPlayerId();
            w = (ScrollingTextWidget)s.getChildById(11140);
            if(w != null)
                w.setEnabled(ownCity);
            w = (ScrollingTextWidget)s.getChildById(11141);
            if(w != null)
                w.setEnabled(ownCity);
            w = (ScrollingTextWidget)s.getChildById(11142);
            if(w != null)
                w.setEnabled(ownCity);
        }
        catch(Exception exception)
        {
            return;
        }
    }

    public static void applyUnitStats(ScreenBuilder s, Kingdom kingdom, boolean setupOnly)
    {
        if(s == null)
            return;
        try
        {
            LayoutGroup view = s.container;
            if(setupOnly)
            {
                view.addChild(s.getChildById(7401), false);
                view.addChild(s.getChildById(7901), false);
                view.addChild(s.getChildById(7501), false);
                view.addChild(s.getChildById(7701), false);
                view.addChild(s.getChildById(10509), false);
            }
            ScrollList leftList = s.getListChild(7402);
            int kindId = 7403;
            if(leftList != null && leftList.selected != null)
                kindId = leftList.selected.getExtraValue();
            Widget w = null;
            if(setupOnly)
            {
                switch(kindId)
                {
                case 7403: 
                    view.removeChild(s.getChildById(7401));
                    break;

                case 7404: 
                    if((w = s.getChildById(7501)) == null)
                        s.copyChildren(forId(75));
                    view.removeChild(s.getChildById(7501));
                    break;

                case 7405: 
                    if((w = s.getChildById(7701)) == null)
                        s.copyChildren(forId(77));
                    view.removeChild(s.getChildById(7701));
                    break;

                case 7406: 
                    if((w = s.getChildById(10509)) == null)
                    {
                        s.copyChildren(forId(105));
                        w = s.getChildById(10509);
                    }
                    view.removeChild(w);
                    break;

                case 7407: 
                    if((w = s.getChildById(7901)) == null)
                        s.copyChildren(forId(78));
                    view.removeChild(s.getChildById(7901));
                    break;
                }
                view.updateAndLayout();
            }
            switch(kindId)
            {
            case 7403: 
                ScrollingTextWidget wi = (ScrollingTextWidget)s.getChildById(7408);
                if(wi != null)
                    wi.setText(kingdom.name);
                wi = (ScrollingTextWidget)s.getChildById(7409);
                if(wi != null)
                    wi.setText(GameUtil.fillPlaceholder(TextTable.getText(177), (kingdom.level + 1) + ""));
                wi = (ScrollingTextWidget)s.getChildById(7410);
                if(wi != null)
                    wi.setText(kingdom.kingName);
                wi = (ScrollingTextWidget)s.getChildById(7411);
                if(wi != null)
                    wi.setText(kingdom.getAllianceName());
                wi = (ScrollingTextWidget)s.getChildById(7412);
                if(wi != null)
                    wi.setText("" + kingdom.militaryPower);
                wi = (ScrollingTextWidget)s.getChildById(7413);
                if(wi != null)
                    wi.setText(kingdom.prosperity + " / " + kingdom.capacity);
                wi = (ScrollingTextWidget)s.getChildById(7435);
                if(wi != null)
                    wi.setText(kingdom.scrollCount + "");
                wi = (ScrollingTextWidget)s.getChildById(7414);
                if(wi != null)
                    wi.setText("" + kingdom.defense);
                wi = (ScrollingTextWidget)s.getChildById(7415);
                if(wi != null)
                    wi.setText(kingdom.morale + "%");
                wi = (ScrollingTextWidget)s.getChildById(7416);
                if(wi != null)
                    wi.setText("" + kingdom.maxStorage);
                wi = (ScrollingTextWidget)s.getChildById(7417);
                if(wi != null)
                    wi.setText(kingdom.multiplier + "/" + kingdom.production);
                wi = (ScrollingTextWidget)s.getChildById(7450);
                if(wi != null)
                    wi.setText(kingdom.cost + "");
                wi = (ScrollingTextWidget)s.getChildById(7418);
                if(wi != null)
                    wi.setText("" + kingdom.freeLand);
                wi = (ScrollingTextWidget)s.getChildById(7420);
                if(wi != null)
                    wi.setText(kingdom.capital + "%");
                wi = (ScrollingTextWidget)s.getChildById(7421);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.entryGold, 1));
                wi = (ScrollingTextWidget)s.getChildById(7422);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.entryCopper, 1));
                wi = (ScrollingTextWidget)s.getChildById(7423);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.gold, 1));
                wi = (ScrollingTextWidget)s.getChildById(7448);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.grain, 1));
                wi = (ScrollingTextWidget)s.getChildById(7424);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.copper, 1));
                wi = (ScrollingTextWidget)s.getChildById(7425);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.wood, 1));
                wi = (ScrollingTextWidget)s.getChildById(7426);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.stone, 1));
                wi = (ScrollingTextWidget)s.getChildById(7427);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.iron, 1));
                ScrollTextPanel scrolltextpanel = (ScrollTextPanel)s.getChildById(7428);
                if(scrolltextpanel != null)
                    scrolltextpanel.setText(kingdom.notice);
                wi = (ScrollingTextWidget)s.getChildById(7429);
                if(wi != null)
                    wi.setEnabled(kingdom.isOwnedBy((Actor)GameActions.player));
                wi = (ScrollingTextWidget)s.getChildById(7431);
                if(wi != null)
                {
                    boolean ownKingdom = kingdom.kingdomId == GameActions.player.getKingdomId();
                    if(ownKingdom)
                    {
                        wi.setText("\u6350\u8D60\u7269\u8D44");
                        wi.setExtraValue(0x1d17);
                    }
                }
                break;

            case 7404: 
                applyStepList(s, kingdom);
                break;

            case 7406: 
                applyTaskList(s, kingdom);
                break;

            case 7405: 
                applyBattleStep(s, kingdom, setupOnly);
                break;

            case 7407: 
                applyWarStep(s, kingdom, setupOnly);
                break;
            }
            if(leftList != null)
                leftList.onViewportChanged(leftList.findIndexOf(kindId));
        }
        catch(Exception exception)
        {
            return;
        }
    }

    private static void applyTaskList(ScreenBuilder s, Kingdom kingdom)
    {
        if(s == null || kingdom == null)
            return;
        Hero hero = GameActions.player;
        Widget w = (ScrollingTextWidget)s.getChildById(0x2907);
        if(w != null)
            w.setEnabled(kingdom.isAllowedFor(hero));
        ScrollList xlist = null;
        if((xlist = s.getListChild(0x2908)) == null)
            return;
        xlist.beginUpdate();
        LayoutGroup template = null;
        if((template = (LayoutGroup)s.getChildById(0x2909)) == null)
            return;
        for(int i = 0; i < kingdom.tradeRoutes.size(); i++)
        {
            int route[] = null;
            if((route = (int[])((int [])kingdom.tradeRoutes.elementAt(i))) == null)
                continue;
            LayoutGroup row = null;
            row = (LayoutGroup)template.copy();
            row.setValues(route);
            ScrollingTextWidget wi = (ScrollingTextWidget)row.findChildByTag(0x290b);
            if(wi != null)
                wi.setText(GameTables.getBuildingOwnerName(route[0]) + "(" + route[1] + ")");
            w = (ScrollingTextWidget)row.findChildByTag(0x290c);
            if(w != null)
                w.setEnabled(kingdom.isActiveFor(hero));
            xlist.addItem(row);
        }

        xlist.updateAndLayout();
        if(xlist.selected == null)
            xlist.findChildById(0);
        ScrollingTextWidget wi = (ScrollingTextWidget)s.getChildById(0x290a);
        if(wi != null)
            wi.setText(GameUtil.fillPlaceholder("\u4EFB\u52A1\u70B9:%U", kingdom.spyLevel + "/" + kingdom.sealLevel));
    }

    private static void applyStepList(ScreenBuilder screen, Kingdom kingdom)
    {
        int i = kingdom.countBuiltSlots();
        int j = kingdom.pendingBuild + i;
        Hero hero = GameActions.player;
        ScrollList xlist = (ScrollList)screen.getChildById(0x1d50);
        IconWidget iconwidget = (IconWidget)screen.getChildById(0x1d51);
        if(xlist != null && iconwidget != null)
        {
            int k = 0;
            if(xlist.getSelectedItem() != null)
                k = xlist.getSelectedItem().getItemCount();
            xlist.clearItems();
            for(int l = 0; l < kingdom.getBuildingCount(); l++)
            {
                int i1 = kingdom.getBuildingValue(l, 0);
                int j1 = kingdom.getBuildingValue(l, 1);
                boolean buildable = Kingdom.canBuild(i1, j1);
                ScrollingTextWidget label = null;
                LayoutGroup group = (IconWidget)iconwidget.copy();
                if((label = (ScrollingTextWidget)group.findChildByTag(0x1d52)) != null)
                    label.setRenderer(Kingdom.buildingLabel(i1, j1));
                label = (ScrollingTextWidget)group.findChildByTag(0x1d53);
                if(label != null)
                    label.setEnabled(buildable && kingdom.canOperateBy(hero));
                label = (ScrollingTextWidget)group.findChildByTag(0x1d54);
                if(label != null)
                {
                    if(j1 <= 0)
                        label.setText(TextTable.getText(142));
                    else
                        label.setText(TextTable.getText(140));
                    label.setEnabled(kingdom.canDismissBy(hero));
                }
                xlist.addItem(group);
            }

            xlist.updateAndLayout();
            if(xlist.selected == null)
                xlist.findChildById(0);
            xlist.scrollBy(0, -k);
        }
        ScrollingTextWidget summary = (ScrollingTextWidget)screen.getChildById(0x1d4e);
        if(summary != null)
            summary.setText(kingdom.freeLand + "");
        summary = (ScrollingTextWidget)screen.getChildById(0x1d4f);
        if(summary != null)
            summary.setText(i + "/" + j);
    }

    public static void applyUnitList(ScreenBuilder s, Kingdom kingdom)
    {
        if(kingdom == null)
            return;
        try
        {
            ScrollList xlist = null;
            if((xlist = s.getListChild(7602)) == null)
                return;
            LayoutGroup titleBar = null;
            if((titleBar = (LayoutGroup)s.getChildById(7603)) == null)
                return;
            LayoutGroup rankBar = null;
            if((rankBar = (LayoutGroup)s.getChildById(7604)) == null)
                return;
            LayoutGroup row = null;
            if((row = (LayoutGroup)s.getChildById(7605)) == null)
                return;
            int i = 0;
            if(xlist.getSelectedItem() != null)
                i = xlist.getSelectedItem().getItemCount();
            xlist.beginUpdate();
            xlist.addItem(titleBar);
            fillOperationRows(s, xlist, row, kingdom.titles, kingdom);
            xlist.addItem(rankBar);
            fillOperationRows(s, xlist, row, kingdom.ranks, kingdom);
            xlist.updateAndLayout();
            if(xlist.selected == null)
                xlist.findChildById(0);
            xlist.scrollBy(0, -i);
        }
        catch(Exception exception)
        {
            return;
        }
    }

    private static void fillOperationRows(ScreenBuilder screen, ScrollList xlist, LayoutGroup template, Vector titles, Kingdom kingdom)
    {
        Hero h = GameActions.player;
        short st = screen.kind;
        for(int i = 0; titles != null && i < titles.size(); i++)
        {
            QuestEntry entry;
            Quest quest;
            if((entry = (QuestEntry)titles.elementAt(i)) == null || (quest = entry.getOwner()) == null)
                continue;
            if(st == 2 && kingdom.joinable && Quest.isMarkedDone(h, quest.getQuestId()))
                continue;
            LayoutGroup row = (LayoutGroup)template.copy();
            row.setData(entry);
            ScrollingTextWidget label = (ScrollingTextWidget)row.findChildByTag(7606);
            if(label != null)
                label.setText(quest.title + "(" + entry.level + ")");
            if(screen.counter == 76)
                label.setFlag(quest.isAvailableFor(h), 1024);
            ScrollingTextWidget status = (ScrollingTextWidget)row.findChildByTag(7607);
            if(status != null)
                status.setText(entry.getStatusText());
            ScrollingTextWidget action = (ScrollingTextWidget)row.findChildByTag(7608);
            if(action != null)
            {
                action.setData(entry);
                if(st == 2 && kingdom.joinable)
                    action.setText("\u64CD\u4F5C");
                else
                    action.setText("\u67E5\u770B");
            }
            xlist.addItem(row);
        }
    }

    private static int[][] indexTable;

    private Hashtable attributes;

    private int counter = 0;

    private ScreenBuilder next;

    private static short counter2;

    private Vector items = new Vector<>();

    private Widget focus;
    private Object data;
    private int flags2;
    private int flags3;
    private static Vector pending;
    private LayoutGroup listView;
    private LayoutGroup container;
    private Widget focusWidget;
    private static String labels[];
    private static String hints[];
    private ScreenBuilder parent;
    short kind = -1;
}
