package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder
{
    private Hashtable attributes;

    private int flags2 = 0;

    private Widget focus;

    private static String[] hints;

    private static String[] labels;

    private Renderer context;

    private LayoutGroup listView;

    private static Vector pending;

    private static int[][] indexTable;

    private LayoutGroup pageHost;

    private ScreenBuilder parent;

    private Widget lastTouched;

    private Object data;

    private int offsetX;

    private int offsetY;

    private static short activeId;
    
    private static void fillList(Vector items, ScrollList list, LayoutGroup template, ScrollingTextWidget headerTemplate, String headerText) {
        int i;
        if (items == null || items.size() <= 0) {
            return;
        }
        final ScrollingTextWidget header = (ScrollingTextWidget)headerTemplate.copy();
        header.setText(headerText);
        list.add(header);
        for (i = 0; i < items.size(); ++i) {
            final UnitCard card = (UnitCard)items.elementAt(i);
            if (card != null) {
                final LayoutGroup row = (LayoutGroup)template.copy();
                row.setData(card);
                final ScrollingTextWidget name = (ScrollingTextWidget)row.findChild(13503);
                if (name != null) {
                    name.setLabel(card.getLabel());
                }
                list.add(row);
            }
        }
    }

    public static void openBattleView(final WarBattle war) {
        if (war == null) {
            return;
        }
        war.prepare();
        final ScreenBuilder screen = forId(143);
        PageNavigator.of(screen).setData(war);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        fillDetailView(screen);
        push(screen);
    }

    public static void fillDetailView(final ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            final PageNavigator pager = screen.getPager();
            if (pager == null) {
                return;
            }
            final WarBattle war = pager.getBattle();
            if (war == null) {
                return;
            }
            final ScrollList modeList = screen.findList(14305);
            if (modeList == null) {
                return;
            }
            if (modeList.selected == null) {
                modeList.select(0);
            }
            final int mode = modeList.selected.getId();
            final ScrollList list = screen.findList(14304);
            if (list == null) {
                return;
            }
            list.clear();
            final ScrollingTextWidget t1 = (ScrollingTextWidget)screen.findWidget(14301);
            final ScrollingTextWidget t2 = (ScrollingTextWidget)screen.findWidget(14302);
            final ScrollingTextWidget t3 = (ScrollingTextWidget)screen.findWidget(14303);
            if (mode == 14306) {
                if (t1 != null) {
                    t1.setText("\u4f4d\u7f6e");
                }
                if (t2 != null) {
                    t2.setText("\u8010\u4e45");
                }
                if (t3 != null) {
                    t3.setText("\u519b\u961f/\u58eb\u5175");
                }
                final LayoutGroup template = (LayoutGroup)screen.findWidget(14308);
                if (template == null) {
                    return;
                }
                for (int j = 0; j < war.units.length; ++j) {
                    final LayoutGroup row = (LayoutGroup)template.copy();
                    final UnitStats en = war.units[j];
                    if (en == null) {
                        continue;
                    }
                    final ScrollingTextWidget place = (ScrollingTextWidget)row.findChild(14309);
                    if (place != null) {
                        place.setText(en.position);
                    }
                    final ScrollingTextWidget status = (ScrollingTextWidget)row.findChild(14310);
                    if (status != null) {
                        status.setText(en.getDurabilityText());
                    }
                    final ScrollingTextWidget hp = (ScrollingTextWidget)row.findChild(14311);
                    if (hp != null) {
                        hp.setText(en.armyCount + "/" + en.soldierCount);
                    }
                    list.add(row);
                }
            }
            else if (mode == 14316) {
                if (t1 != null) {
                    t1.setText("\u56de\u5408\u6218\u51b5");
                }
                if (t2 != null) {
                    t2.setText("");
                }
                if (t3 != null) {
                    t3.setText("");
                }
                final ScrollTextPanel template2 = (ScrollTextPanel)screen.findWidget(14317);
                if (template2 == null) {
                    return;
                }
                if (war.roundLog == null) {
                    return;
                }
                for (int k = 0; k < war.roundLog.size(); ++k) {
                    final String line = (String)war.roundLog.elementAt(k);
                    if (!Util.isEmpty(line)) {
                        final ScrollTextPanel item = (ScrollTextPanel)template2.copy();
                        item.setText(line);
                        list.add(item);
                    }
                }
            }
            else if (mode == 14307) {
                if (t1 != null) {
                    t1.setText("\u4f4d\u7f6e");
                }
                if (t2 != null) {
                    t2.setText("\u51fa\u6218\u519b");
                }
                if (t3 != null) {
                    t3.setText("");
                }
                final LayoutGroup template3 = (LayoutGroup)screen.findWidget(14312);
                if (template3 == null) {
                    return;
                }
                if (war.armies == null) {
                    return;
                }
                for (int l = 0; l < war.armies.size(); ++l) {
                    final Roster roster = (Roster)war.armies.elementAt(l);
                    if (roster == null) {
                        continue;
                    }
                    final LayoutGroup row = (LayoutGroup)template3.copy();
                    row.setData(roster);
                    final ScrollingTextWidget t4 = (ScrollingTextWidget)row.findChild(14313);
                    if (t4 != null) {
                        final String sidePrefix = "\u3010" + WarBattle.sideName(roster.side, true) + "\u3011";
                        final String name = GameUtil.format("\u3010%U\u4eba\u3011%U", new String[] { roster.memberCount + "", (roster.leader != null) ? roster.leader.getName() : "\u672a\u77e5" });
                        t4.setText(sidePrefix + " " + name);
                    }
                    list.add(row);
                }
            }
            if (list.selected == null) {
                list.select(0);
            }
            list.refresh();
        }
        catch (Exception ex) {}
    }

    public static void openOfficerView() {
        final Kingdom kingdom = Kingdom.loadSelf();
        if (kingdom == null) {
            return;
        }
        final ScreenBuilder screen = forId(136);
        PageNavigator.of(screen).setData(kingdom);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        bindOfficerDetail(screen, kingdom, true);
        push(screen);
    }

    public static void bindOfficerDetail(final ScreenBuilder screen, final Kingdom kingdom, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            Widget page = null;
            final LayoutGroup groupHost = screen.pageHost;
            groupHost.remove(screen.findWidget(13631), false);
            groupHost.remove(screen.findWidget(13809), false);
            groupHost.remove(screen.findWidget(13906), false);
            int mode = 13623;
            final ScrollList tabList = screen.findList(13630);
            if (tabList != null && tabList.selected != null) {
                mode = tabList.selected.getId();
            }
            if (tabList != null) {
                tabList.setSelected(tabList.findChild(mode));
            }
            switch (mode) {
                case 13623: {
                    page = screen.findWidget(13631);
                    groupHost.add(page);
                    break;
                }
                case 13624: {
                    page = screen.findWidget(13809);
                    if (page == null) {
                        // the page is built on first use
                        final ScreenBuilder builder = forId(138);
                        screen.attach(builder);
                        page = screen.findWidget(13809);
                    }
                    groupHost.add(page);
                    break;
                }
                case 13625: {
                    page = screen.findWidget(13906);
                    if (page == null) {
                        final ScreenBuilder builder = forId(139);
                        screen.attach(builder);
                        page = screen.findWidget(13906);
                    }
                    groupHost.add(page);
                    break;
                }
            }
            switch (mode) {
                case 13623: {
                    fillOfficerStats(screen, kingdom);
                    break;
                }
                case 13625: {
                    bindTroopList(screen, kingdom, true);
                    break;
                }
                case 13624: {
                    bindFilterView(screen, kingdom);
                    break;
                }
            }
            screen.layout();
        }
        catch (Exception ex) {}
    }

    public static void bindFilterView(final ScreenBuilder screen, final Kingdom kingdom) {
        if (screen == null || kingdom == null) {
            return;
        }
        try {
            final PageNavigator pager = screen.getPager();
            if (pager == null) {
                return;
            }
            final boolean byField = kingdom.viewMode != 1;
            final LayoutGroup buttonsByField = (LayoutGroup)screen.findWidget(13802);
            if (buttonsByField != null) {
                buttonsByField.setVisible(!byField);
            }
            final LayoutGroup buttonsByRange = (LayoutGroup)screen.findWidget(13804);
            if (buttonsByRange != null) {
                buttonsByRange.setVisible(byField);
            }
            final ScrollList rangeList = screen.findList(13813);
            if (rangeList != null) {
                rangeList.select(kingdom.viewMode - 1);
            }
            final ScrollingTextWidget filterText = (ScrollingTextWidget)screen.findWidget(13803);
            if (filterText != null) {
                String filterDesc = "\u7b5b\u9009";
                if (kingdom.filterType >= 0) {
                    filterDesc = GameTables.typeName(kingdom.filterType);
                }
                filterText.setText(filterDesc);
            }
            final LayoutGroup listTemplate = byField ? ((LayoutGroup)screen.findWidget(13808)) : ((LayoutGroup)screen.findWidget(13807));
            final ScrollList officerList = screen.findList(13801);
            if (officerList != null) {
                officerList.setTemplate(listTemplate);
                pager.setPageSize(officerList.getChildCount());
                for (int y = 0; y < officerList.getChildCount(); ++y) {
                    Unit2 officer = kingdom.getOfficer(y);
                    if (officer != null && officer.hasFlag(64)) {
                        officer = null;
                    }
                    final LayoutGroup item = (LayoutGroup)officerList.getChild(y);
                    if (item != null) {
                        item.setData(officer);
                    }
                    fillDetail(item, officer, -1);
                }
                if (officerList.selected == null) {
                    officerList.select(0);
                }
            }
        }
        catch (Exception ex) {}
    }

    public static void bindTroopList(final ScreenBuilder screen, final Kingdom kingdom, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            fillOfficerStats(screen, kingdom);
            final ScrollList list = screen.findList(13901);
            if (list != null) {
                for (int y = 0; y < list.getChildCount(); ++y) {
                    final UnitStats unit = kingdom.getTroop(y);
                    if (unit == null) {
                        continue;
                    }
                    final LayoutGroup item = (LayoutGroup)list.getChild(y);
                    if (item == null) {
                        continue;
                    }
                    item.setData(unit);
                    final ScrollingTextWidget name = (ScrollingTextWidget)item.findChild(13903);
                    if (name != null) {
                        name.setText((unit != null) ? unit.getName() : "");
                    }
                    final ScrollingTextWidget small = (ScrollingTextWidget)item.findChild(13905);
                    if (small != null) {
                        small.setVisible(unit != null && unit.nation != null);
                    }
                    final ScrollingTextWidget large = (ScrollingTextWidget)item.findChild(13904);
                    if (large != null) {
                        large.setVisible(unit != null);
                    }
                }
                if (list.selected == null) {
                    list.select(0);
                }
            }
        }
        catch (Exception ex) {}
    }

    private static void fillOfficerStats(final ScreenBuilder screen, final Kingdom kingdom) {
        if (screen == null) {
            return;
        }
        if (kingdom == null) {
            return;
        }
        try {
            Widget w = null;
            w = screen.findWidget(13601);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.name);
            }
            w = screen.findWidget(13602);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.title);
            }
            w = screen.findWidget(13603);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(GameUtil.formatSingle(TextTable.get(177), kingdom.level + ""));
            }
            w = screen.findWidget(13604);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getCapitalText());
            }
            w = screen.findWidget(13605);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.cityCount + "");
            }
            w = screen.findWidget(13606);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.population + "");
            }
            w = screen.findWidget(13607);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.prestige + "");
            }
            w = screen.findWidget(13608);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.troops + " / " + kingdom.troopLimit);
            }
            w = screen.findWidget(13609);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.generals + " / " + kingdom.generalLimit);
            }
            w = screen.findWidget(13610);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.rank + "");
            }
            w = screen.findWidget(13611);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.taxRate + "%");
            }
            w = screen.findWidget(13612);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getRulerText());
            }
            w = screen.findWidget(13613);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getChancellorText());
            }
            w = screen.findWidget(13614);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getGeneralText());
            }
            w = screen.findWidget(13615);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getAdvisorText());
            }
            w = screen.findWidget(13617);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getMinisterText());
            }
            w = screen.findWidget(13618);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getGovernorText());
            }
            w = screen.findWidget(13619);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getMarshalText());
            }
            w = screen.findWidget(13620);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getTreasurerText());
            }
            w = screen.findWidget(13621);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getEnvoyText());
            }
            w = screen.findWidget(13622);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getJudgeText());
            }
            w = screen.findWidget(13632);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.score + "");
            }
        }
        catch (Exception ex) {}
    }

    public static void openNationView(final ScreenBuilder anchor, final UnitStats en) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (en == null || en.nation == null) {
            return;
        }
        final Vector labels = new Vector();
        final Vector ids = new Vector();
        Util.addOption(labels, TextTable.get(140), ids, 30103);
        Util.addOption(labels, TextTable.get(4), ids, -1);
        openPopupMenu(en.nation.getTitle(true), Util.toStringArray(labels), ids, ActionHandler.getRenderer(), (byte)21, anchor);
    }

    public static void fillFilterOptions(final ScreenBuilder anchor) {
        final Vector labels = new Vector();
        final Vector ids = new Vector();
        labels.addElement("\u5168\u90e8");
        ids.addElement(new Integer(-1));
        Util.addOption(labels, GameTables.typeName((byte)10), ids, 10);
        Util.addOption(labels, GameTables.typeName((byte)11), ids, 11);
        Util.addOption(labels, GameTables.typeName((byte)5), ids, 5);
        Util.addOption(labels, GameTables.typeName((byte)6), ids, 6);
        Util.addOption(labels, GameTables.typeName((byte)7), ids, 7);
        Util.addOption(labels, GameTables.typeName((byte)9), ids, 9);
        Util.addOption(labels, TextTable.get(4), ids, -1);
        openChoiceMenu(Util.toStringArray(labels), ids, -1, ActionHandler.getRenderer(), (short)29, anchor);
    }

    public static void openCityView() {
        final Unit2 player = GameActions.player;
        if (player == null) {
            return;
        }
        final ScreenBuilder screen = forId(141);
        final PageNavigator pager = PageNavigator.of(screen);
        final Kingdom kingdom = new Kingdom(player.getKingdomId());
        pager.setData(kingdom);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        screen.attach(forId(142));
        final ScrollList command = screen.findList(14101);
        if (command == null) {
            return;
        }
        command.select(0);
        if (command.selected == null) {
            return;
        }
        LayoutGroup gp = null;
        final LayoutGroup gp2 = screen.findList(14205);
        Widget w = screen.findWidget(14103);
        if (w != null && gp2 != null) {
            pager.registerPage(w.getId(), gp2.getChildCount(), 0, null);
        }
        w = screen.findWidget(14104);
        if (w != null && gp2 != null) {
            pager.registerPage(w.getId(), gp2.getChildCount(), 0, null);
        }
        w = screen.findWidget(14105);
        if (w != null && (gp = screen.findList(14206)) != null) {
            pager.registerPage(w.getId(), gp.getChildCount(), 0, null);
        }
        ActionHandler.onTabSelected(screen, command.selected.getId());
        push(screen);
    }

    public static void bindFactionView(final ScreenBuilder screen, final Kingdom k, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            final LayoutGroup groupHost = screen.pageHost;
            if (needLayout) {
                groupHost.remove(screen.findWidget(14201), false);
                groupHost.remove(screen.findWidget(14207), false);
                groupHost.remove(screen.findWidget(14205), false);
                groupHost.remove(screen.findWidget(14206), false);
            }
            int mode = 14102;
            final ScrollList tabList = screen.findList(14101);
            if (tabList != null && tabList.selected != null) {
                mode = tabList.selected.getId();
            }
            if (tabList != null) {
                tabList.setSelected(tabList.findChild(mode));
            }
            if (needLayout) {
                switch (mode) {
                    case 14102: {
                        groupHost.add(screen.findWidget(14201));
                        groupHost.add(screen.findWidget(14207));
                        break;
                    }
                    case 14103:
                    case 14104: {
                        groupHost.add(screen.findWidget(14205));
                        break;
                    }
                    case 14105: {
                        groupHost.add(screen.findWidget(14206));
                        break;
                    }
                }
            }
            switch (mode) {
                case 14102: {
                    // own faction: member list when the kingdom belongs to one, else the creation hint
                    try {
                        final LayoutGroup newRow = (LayoutGroup)screen.findWidget(14106);
                        if (newRow != null) {
                            newRow.setVisible(false);
                        }
                        final boolean inFaction = k.allianceId > 0L;
                        final LayoutGroup memberPanel = (LayoutGroup)screen.findWidget(14201);
                        if (memberPanel != null) {
                            memberPanel.setVisible(inFaction);
                        }
                        final LayoutGroup noFactionPanel = (LayoutGroup)screen.findWidget(14207);
                        if (noFactionPanel != null) {
                            noFactionPanel.setVisible(!inFaction);
                        }
                        if (inFaction) {
                            final ScrollingTextWidget factionName = (ScrollingTextWidget)screen.findWidget(14203);
                            if (factionName != null) {
                                factionName.setText(k.allianceName);
                            }
                            final LayoutGroup rowTemplate = (LayoutGroup)screen.findWidget(14215);
                            final ScrollList memberList = screen.findList(14202);
                            if (memberList != null && rowTemplate != null) {
                                memberList.clear();
                                for (int m = 0; k.allianceMembers != null && m < k.allianceMembers.size(); ++m) {
                                    if (Util.isOutOfRange(m, k.allianceMembers)) {
                                        continue;
                                    }
                                    final Kingdom member = (Kingdom)k.allianceMembers.elementAt(m);
                                    if (member == null) {
                                        continue;
                                    }
                                    final LayoutGroup row = (LayoutGroup)rowTemplate.copy();
                                    row.setData(member);
                                    final ScrollingTextWidget memberName = (ScrollingTextWidget)row.findChild(14216);
                                    if (memberName != null) {
                                        memberName.setText(member.getDisplayName());
                                    }
                                    final ScrollingTextWidget lastSeen = (ScrollingTextWidget)row.findChild(14217);
                                    if (lastSeen != null) {
                                        lastSeen.setVisible(!member.isOnline());
                                        lastSeen.setText(Kingdom.formatElapsed(member.getLastSeen()));
                                    }
                                    final ScrollingTextWidget onlineMark = (ScrollingTextWidget)row.findChild(14218);
                                    if (onlineMark != null) {
                                        onlineMark.setVisible(member.isOnline());
                                    }
                                    final ScrollingTextWidget onlineText = (ScrollingTextWidget)row.findChild(14219);
                                    if (onlineText != null) {
                                        onlineText.setVisible(member.isOnline());
                                    }
                                    memberList.add(row);
                                }
                                memberList.refresh();
                                if (memberList.selected == null) {
                                    memberList.select(0);
                                }
                            }
                        }
                        else {
                            final ScrollTextPanel hint = (ScrollTextPanel)screen.findWidget(14208);
                            if (hint != null) {
                                hint.setText(GameUtil.format("\u60a8\u7684\u56fd\u5bb6\u5e76\u4e0d\u5c5e\u4e8e\u4efb\u4f55\u52bf\u529b\u3002\u60a8\u53ef\u4ee5\u521b\u5efa\u81ea\u5df1\u7684\u52bf\u529b\uff0c\u6216\u8005\u901a\u8fc7\u201c\u5176\u5b83\u52bf\u529b\u201d\u9009\u62e9\u4e00\u4e2a\u9002\u5408\u81ea\u5df1\u7684\u52bf\u529b\u52a0\u5165\u3002\uff08\u52a0\u5165\u52bf\u529b\u9700\u8981\u56fd\u5bb6\u7b49\u7ea7\u8fbe\u52305\u7ea7\u6216\u4ee5\u4e0a\uff09\n\n\u521b\u5efa\u52bf\u529b\u9700\u56fd\u5bb6\u56fd\u5e93\u652f\u4ed8\uff1a\uff08\u56fd\u5bb6\u7b49\u7ea78\u7ea7\u6216\u4ee5\u4e0a\uff09\n%U\u6307\u4ee4\u4e66%U",
                                        new String[] {
                                            ColorText.colorize("\u9ec4\u91d1" + 100, 16776960) + "  "
                                                    + ColorText.colorize("\u94dc\u5e01" + 1000000, 12867346) + "  ",
                                            5 + "" }));
                            }
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 14103: {
                    fillFactionList(screen, k.otherFactions);
                    break;
                }
                case 14104: {
                    fillFactionList(screen, k.rankedFactions);
                    break;
                }
                case 14105: {
                    refreshSlots(screen, k);
                    break;
                }
            }
            if (needLayout) {
                screen.layout();
            }
        }
        catch (Exception ex) {}
    }

    private static void fillFactionList(final ScreenBuilder screen, final Vector factions) {
        if (screen == null) {
            return;
        }
        try {
            final LayoutGroup newRow = (LayoutGroup)screen.findWidget(14106);
            if (newRow != null) {
                newRow.setVisible(true);
            }
            final ScrollList list = screen.findList(14205);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.select(0);
            }
            LayoutGroup item = null;
            for (int i = 0; i < list.getChildCount(); ++i) {
                item = (LayoutGroup)list.getChild(i);
                if (item == null) {
                    continue;
                }
                final Kingdom faction = Util.isOutOfRange(i, factions) ? null : ((Kingdom)factions.elementAt(i));
                item.setData(faction);
                for (int j = 0; j < item.getChildCount(); ++j) {
                    item.getChild(j).setVisible(faction != null);
                }
                if (faction == null) {
                    continue;
                }
                final ScrollingTextWidget t = (ScrollingTextWidget)item.findChild(14211);
                if (t != null) {
                    t.setText(faction.factionName);
                }
                final ScrollingTextWidget t2 = (ScrollingTextWidget)item.findChild(14213);
                if (t2 != null) {
                    t2.setText(faction.leaderName);
                }
                final ScrollingTextWidget t3 = (ScrollingTextWidget)item.findChild(14214);
                if (t3 == null) {
                    continue;
                }
                t3.setText(faction.memberSummary);
            }
        }
        catch (Exception ex) {}
    }

}
