package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder {
    private static int[][] indexTable;

    private static Vector pending;

    short kind = (short) (0xFFFFFFFF | 0);

    private int status = 0;
    private Vector items = new Vector<>();
    private Renderer context;
    private static String[] labels;
    private static String[] hints;
    private LayoutGroup container;
    private ScreenBuilder parent;
    private Hashtable attributes;
    private Widget focus;
    private Object data;

    private static short counter2;


    public static void build(Hero hero, byte mode) {
        ScreenBuilder screen = create(61);
        PageNavigator nav = PageNavigator.of(screen);
        nav.setHandlerI(hero);
        screen.kind = mode;
        screen.context = ActionHandler.getInstance();
        
        ScrollingTextWidget title = (ScrollingTextWidget) screen.getChildById(6104);
        if (title == null) return;
        
        Widget rowShell = screen.getListChild(240);
        if (rowShell == null) return;
        

        if (mode == 2 || mode == 4) {
            title.setText("\u5ba0\u7269\u5217\u8868");
            title.setVisible(false);
            nav.setFlag(true, 2);
            nav.setFlag(true, 4);
            Unit2.updateRoster(hero);
        } else if (mode == 1) {
            title.setText("\u4f63\u5175\u5217\u8868");
            title.setVisible(false);
            nav.setFlag(true, 2);
            nav.setFlag(true, 4);
            Unit2.updateRoster(hero);
        } else if (mode == 0) {
            title.setText("\u4f63\u5175\u5546\u5e97");
            if (rowShell != null) rowShell.setVisible(false);
        }
        
        LayoutGroup listHost = screen.getListChild(6101);  
        if (listHost == null) return;

        nav.setPageSize(listHost.getChildCount());

        Vector loaded = null;
        String msg = null;
        String t = null;
        
        if (mode == 1) {
            loaded = Hireling.listCandidates(hero);
            if (loaded == null) {
                msg = "您还未拥有属于自已的佣兵！"; 
                t = "佣兵列表";
                openWindowWithFlag(t, msg, true);
                return;
            }
            if (loaded.size() <= 0) {}
            nav.items = loaded;
        } else if (mode == 2) {
            Vector pets = Pet.getPetsOf(hero);  
            nav.items = Hireling.listCandidates(hero);
            if ((pets == null || pets.size() <= 0) && (nav.items == null || nav.items.size() <= 0)) {

                msg = "你还未拥有自已的宠物或佣兵！"; 
                t = "宠物和佣兵列表";
                openWindowWithFlag(t, msg, true);
                return;
            }
        } else if (mode == 4) {
            Pet.getPetsOf(hero);
            Widget statePane = screen.getChildById(11213); 
            if (statePane != null) statePane.setVisible(false);
        }

        
        if (!validateInternal(screen, null, true)) return;

        screen.layout();
        push(screen);
    }
    
    public static boolean isReady(ScreenBuilder screen) {
        return validateInternal(screen, null, true);
    }
    
    public static boolean validateWith(ScreenBuilder screen, Vector overrides) {
        return validateInternal(screen, overrides, false);
    }

    // Either rebuilds the list source (refreshList) or fills the rows from the given units.
    private static boolean validateInternal(ScreenBuilder screen, Vector externalData, boolean refreshList) {
        if (screen == null) return false;

        try {
            ScreenBuilder svc = screen;
            short state = svc.kind;
            PageNavigator nav = svc.getRenderer();
            if (nav == null) return false;

            ScrollList rowList = screen.getListChild(6101);
            if (rowList == null) return false;

            if (rowList.selected == null) {
                rowList.findChildById(0);
            }

            ScrollList tabHost = screen.getListChild(240);
            int tabTag = 0;
            if (tabHost != null && state != 0) {
                if (tabHost.selected == null) {
                    tabHost.findChildById(0);
                }
                tabTag = tabHost.selected.getExtraValue();
                if (tabTag == 11203) {
                    state = (short) ((state == 4) ? 4 : 2);
                } else if (tabTag == 11213) {
                    state = 1;
                }
            }

            if (!refreshList) {
                int roleType = 0;
                switch (state) {
                    case 2:
                    case 4:
                        roleType = 2;
                        break;
                    case 1:
                        roleType = 3;
                        break;
                    case 0:
                        roleType = 4;
                        break;
                }
                Vector unitsToRender = externalData;
                Unit2 unit = null;
                for (int i1 = 0; i1 < rowList.getChildCount(); i1++) {
                    unit = null;
                    if (!Util.isOutOfRange(i1, unitsToRender)) {
                        unit = (Hero) unitsToRender.elementAt(i1);
                    }
                    if (unit != null && (unit.hasBits(64) )) {

                        unit = null;
                    }
                    LayoutGroup btn = (LayoutGroup) rowList.getChild(i1);
                    btn.setUnit(unit);
                    fillDetail(btn, unit, roleType);
                }

                return true;
            }

            Vector listData = null;
            Widget listTemplate = null;

            if (state == 2 || state == 4) {
                listTemplate = screen.getChildById(6103);
            } else if (state == 1 || state == 0) {
                listTemplate = screen.getChildById(6102);
            }
            if (listTemplate == null) return false;
            rowList.setTemplate(listTemplate);

            if (state == 1) {
                listData = nav.items;
            } else if (state == 2) {
                listData = Pet.getPetsOf(GameActions.player);
            } else if (state == 4) {
                listData = Pet.getPetsOf(nav.getHandlerI());
            }
            nav.setAllItems(listData);

            ScrollingTextWidget tag = (ScrollingTextWidget) screen.getChildById(6106);
            if ((state != 2) && (state != 1) && (state != 4)) {
                if (tag != null) tag.setText("\u5b9e\u529b");
            } else if (tag != null) {
                tag.setText("\u72b6\u6001");
            }

            if (!nav.reload() && state == 0) {
                openPopup("佣兵商店暂时没有可以雇佣的佣兵!");
                return false;
            }
            return true;
        } catch (Exception ignored) {
        }
        return true;
    }

    public static void openShop(byte mode) {
        
        ScreenBuilder screen = create(201);
        screen.kind = mode;
        PageNavigator nav = PageNavigator.of(screen);
        nav.data = new Vector();

        LayoutGroup listHost = screen.getListChild(20102);
        if (listHost == null) return;

        nav.setPageSize(listHost.getChildCount());
        
        Vector data = null;
        boolean needTip = false;

        if (mode == 0 || mode == 5 || mode == 6) {
            data = GameActions.loadShopItems();
            if (data == null || data.isEmpty()) return;
            GameActions.submitItemIds(data);
            nav.setAllItems(data);
            nav.setFlag(true, 2);
            needTip = true;
            nav.setSelected((GameItem) null);
            nav.setSelected((EquipItem) null);
        } else if (mode == 1 || mode == 2 || mode == 3) {
            data = GameActions.loadUpgradeItems();
            if (data == null || data.isEmpty()) return;
            GameActions.submitItemIds(data);
            nav.setAllItems(data);
            nav.setFlag(true, 2);
            needTip = true;
        } else if (mode == 4) {
            data = Item2.loadRecipes();
            if (data == null || data.isEmpty()) return;
            nav.setAllItems(data);
            nav.setFlag(true, 2);
            needTip = true;
        }

        if (needTip) {
            screen.container.addTooltip(new Tooltip((MainCanvas.cellSize / 3)<<1 , 2, true));
        }
        refreshShops(screen, true);
        nav.reload();
        screen.context = ActionHandler.getInstance();

        screen.layout();
        push(screen);
    }

    public static void refreshShops(ScreenBuilder screen, boolean refreshList) {
        if (screen == null) return;

        try {
            ScreenBuilder svc = screen;
            short kind = svc.kind;
            PageNavigator nav = svc.getRenderer();
            if (nav == null) return;

            if (refreshList) {
                Widget pointsPane = screen.getChildById(20104);
                if (pointsPane != null) pointsPane.setVisible(false);
                Widget craftPane = screen.getChildById(20103);
                if (craftPane != null) craftPane.setVisible(false);
                Widget arenaPane = screen.getChildById(20109);
                if (arenaPane != null) arenaPane.setVisible(false);
                Widget skyPane = screen.getChildById(20110);
                if (skyPane != null) skyPane.setVisible(false);

                ScrollingTextWidget tag = (ScrollingTextWidget) screen.getChildById(20101);
                ScrollingTextWidget action = (ScrollingTextWidget) screen.getChildById(20105);

                switch (kind) {
                    case 0: // synthesis shop
                    case 5: // enchanting item shop
                        if (tag != null) {
                            tag.setText("合成商店");
                            if (5 == kind) tag.setText("附魔道具商店");
                        }
                        if (action != null) {
                            action.setText("合成");
                            screen.addChildWithId(action, 11183);
                        }
                        craftPane.setVisible(true);
                        break;

                    case 1: // points shop
                        if (tag != null) tag.setText("积分商店");
                        if (action != null) {
                            action.setText("兑换");
                            screen.addChildWithId(action, 11187);
                        }
                        pointsPane.setVisible(true);
                        break;

                    case 2: // arena shop
                        if (tag != null) tag.setText("竞技商店");
                        if (action != null) {
                            action.setText("兑换");
                            screen.addChildWithId(action, 11187);
                        }
                        arenaPane.setVisible(true);
                        break;

                    case 3: // sky shop
                        if (tag != null) tag.setText("天空商店");
                        if (action != null) {
                            action.setText("兑换");
                            screen.addChildWithId(action, 11187);
                        }
                        skyPane.setVisible(true);
                        break;

                    case 4: // pet synthesis shop
                        if (tag != null) tag.setText("宠物合成商店");
                        if (action != null) {
                            action.setText("合成");
                            screen.addChildWithId(action, 11195);
                        }
                        craftPane.setVisible(true);
                        break;

                    case 6: // advancement shop
                        if (tag != null) tag.setText("进阶商店");
                        if (action != null) {
                            action.setText("进阶");
                            screen.addChildWithId(action, 11183);
                        }
                        craftPane.setVisible(true);
                        break;
                }
            }
            
            if (kind == 4) {
                ScreenBuilder self = screen;
                if (self == null) return;
                try {
                    PageNavigator shopNav = self.getRenderer();
                    if (shopNav == null) return;
                    Vector data = (Vector) shopNav.data;
                    if (data == null || data.size() <= 0) return;
                    ScrollList rowHost = self.getListChild(20102);
                    if (rowHost == null) return;
                    self.getChildById(15104);
        
                    for (int i1 = 0; i1 < rowHost.getChildCount(); i1++) {
                        LayoutGroup row = (LayoutGroup) rowHost.getChild(i1);
                        if (row == null) continue;
                        Item2 item = null;
                        if (!Util.isOutOfRange(i1, data)) item = (Item2) data.elementAt(i1);
                        row.setItem(item);
                        fillSlot(row, item);
                    }
        
                    if (rowHost.selected == null) rowHost.findChildById(0);
                    LayoutGroup detailRow = null;
                    Sprite avatar = null;
        
                    Widget selected = rowHost.selected;
                    Object tag = selected.getTag();
                    if (tag != null) {
                        Item2 item = (Item2) selected.getTag();
                        detailRow = (LayoutGroup) self.getChildById(20107);
                        fillSlot(detailRow, item);

                        // Place the tooltip beside the selected recipe
                        if (self.container != null) {
                            Object listener = self.container.getListener(0);
                            if (listener != null && listener instanceof Tooltip) {
                                Tooltip tip = (Tooltip) listener;
                                Item2 shown = null;
                                Widget shownWidget = rowHost.selected;
                                if (shownWidget != null) shown = (Item2) rowHost.selected.getTag();
                                boolean upperHalf = rowHost.selectedIndex < rowHost.getChildCount() / 2;
                                String desc = null;
                                if (shown != null) desc = shown.template.getDescription();
                                tip.showNearSprite(desc, shownWidget, upperHalf, 2);
                                tip.resize(Tooltip.measure(desc));
                            }
                        }
        
                        if (item != null && item.template != null) {
                            avatar = Sprite.loadTile(item.template.getCode(), false);
                        }
                    }
        
                    AvatarView view = (AvatarView) self.getChildById(20111);
                    if (view != null) {
                        view.setAnimation(avatar);
                        view.setVisible(avatar != null);
                    }
        
                    applyLabelsMode(self, GameActions.player, false);
                } catch (Exception ex) {
                }
                return;
            }

            Vector data = (Vector) nav.data;

            ScrollList rowHost = screen.getListChild(20102);
            if (rowHost == null) return;

            for (int i1 = 0; i1 < rowHost.getChildCount(); i1++) {
                LayoutGroup row = (LayoutGroup) rowHost.getChild(i1);
                if (row == null) continue;
                EquipItem item = null;
                if (!Util.isOutOfRange(i1, data)) item = (EquipItem) data.elementAt(i1);
                row.setItem(item);
                fillSlot(row, item);
            }

            if (rowHost.selected == null) rowHost.findChildById(0);

            Widget selected = rowHost.selected;
            GameItem item = (EquipItem) selected.getTag();
            LayoutGroup detailRow = (LayoutGroup) screen.getChildById(20107);
            fillSlot(detailRow, item);

            updateTitle(screen, rowHost);

            boolean hasEquip = item != null && item.isEquipType();
            AvatarView view = (AvatarView) screen.getChildById(20111);
            if (view != null) {
                if (hasEquip) view.setAnimation(Hero.makeVariant(GameActions.player, item));
                view.setVisible(hasEquip);
            }

            applyLabelsMode(screen, GameActions.player, false);
        } catch (Exception ex) {
        }
    }

    private static void updateTitle(ScreenBuilder screen, ScrollList rowHost) {
        if (screen == null || rowHost == null || screen.container == null) return;
        Object listener = screen.container.getListener(0);
        if (listener == null || !(listener instanceof Tooltip)) return;

        Tooltip tip = (Tooltip) listener;
        GameItem item = null;

        Widget selected = rowHost.selected;
        if (selected != null) item = (GameItem) rowHost.selected.getTag();

        rowHost.getChildCount();

        String desc = null;
        if (item != null) desc = item.describe(GameActions.player, tip.getParam(8));

        Widget focus = screen.focus;
        if (focus == null) return;

        int extra = focus.getExtraValue();

        if (extra == 20108) {
            openPopup(desc);
        }
    }

    private static void fillSlot(LayoutGroup slot, Item2 item) {
        if (slot == null) return;

        ScrollingTextWidget nameText = (ScrollingTextWidget) slot.findChildByTag(918);
        if (nameText != null) nameText.setText(item != null ? item.template.getName() : "");

        StackSlot cell = (StackSlot) slot.findChildByTag(917);
        if (cell != null) {
            cell.setVisible(true);
            if (item != null) {
                cell.setIndexAndScroll((int) item.amount, item.template != null ? (int) item.template.flag : -1);
            } else {
                cell.setIndexAndScroll(-1, -1);
            }
        }

        Widget marker = (StackSlot) slot.findChildByTag(962);
        if (marker != null) marker.setVisible(false);

        Widget stateText = (ScrollingTextWidget) slot.findChildByTag(961);
        if (stateText != null) stateText.setVisible(false);
    }

    public static void openRecruit(Vector candidates, Object owner, int mode) {
        boolean hasHire = false;
        boolean hasRecruit = false;
        if (mode == 0) {
            boolean needOwner = GameTables.getBuildingOwnerName(GameActions.craftType);
            if (needOwner && (GameActions.player == null || GameActions.player.board == null)) return;
            if (needOwner) {
                GameItem item = GameActions.player.board.getAt(17);
                if (item != null) {
                    if (GameActions.player.getPendingCount() <= 0 || (item.expireTime - System.currentTimeMillis()) <= 0L) hasHire = true;
                }
            }
            if (GameTables.toFlagBit(GameActions.craftType)) hasRecruit = true;
        }

        ScreenBuilder screen = create(42);
        PageNavigator nav = new PageNavigator(screen);
        screen.setFlag(hasHire, 4096);
        screen.setFlag(hasRecruit, 32768);

        screen.context = ActionHandler.getInstance();

        screen.kind = (byte) mode;
        screen.layout();

        nav.setHandlerI((Unit2) owner);
        nav.setFlag(true, 2);
        nav.setFlag(true, 4);

        nav.items = candidates;

        LayoutGroup listObj = (ScrollList) screen.getChildById(4212);
        if (listObj == null) return;

        nav.setPageSize(listObj.getChildCount());

        LayoutGroup tabList = screen.getListChild(240);
        if (tabList == null) return;

        String[][] titles = TextTable.pairs;
        String[] currentTitles = titles[screen.kind];

        for (int i1 = 0; i1 < tabList.getChildCount(); i1++) {
            ScrollingTextWidget tab = (ScrollingTextWidget) tabList.getChild(i1);
            if (tab == null) continue;
            String name = "";
            if (!Util.isOutOfRange(i1, currentTitles)) name = currentTitles[i1];
            tab.setText(name);
        }

        int height = ((MainCanvas.cellSize / 3) << 1);
        screen.container.addTooltip(new Tooltip(height, 2, true));

        refreshRecruits(screen, null, true);
        push(screen);
    }

    public static void refreshSlots(ScreenBuilder screen, Vector data) {
        if (screen == null) return;

        try {
            ScreenBuilder self = screen;
            PageNavigator nav = (PageNavigator) self.data;
            if (nav == null) return;

            ScrollList slotList = null;
            slotList = (ScrollList) self.getChildById(34);
            if (slotList == null) return;

            LayoutGroup slotGroup = self.getListChild(4102);
            if (slotGroup == null) return;

            StackSlot cell = null;
            for (int i1 = 0; i1 < slotGroup.getChildCount(); i1++) {
                cell = (StackSlot) slotGroup.getChild(i1);
                GameItem item = null;
                if (!Util.isOutOfRange(i1, data)) item = (GameItem) data.elementAt(i1);
                applyItemToSlot(item, cell, false);
            }

            applyListEntries(self, GameActions.player);
        } catch (Exception ex) {

        }
    }

    public static void validateAll(ScreenBuilder screen) {
        refreshRecruits(screen, null, true);
    }

    public static void validateSilently(ScreenBuilder screen, Vector data) {
        refreshRecruits(screen, data, false);
    }

}
