package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder  {
    private static int[][] layoutTable;
    private static String[] labels;
    private static String[] texts;
    short kind = -1;
    private static Vector screenStack;
    private int state = 0;
    private LayoutGroup container;
    private Hashtable attributes;
    private ScreenBuilder parent;
    private ScreenBuilder child;
    private Vector entries = new Vector<>();
    private Widget focused;
    private ActionTarget context;
    private Object renderer;
    private LayoutGroup overlay;
    private int userValue;
    private static short counter;

    public static void handleAction(ScreenBuilder screen, boolean isClick) {
        if (screen == null) return;	
        try {
            ScrollList tabList = (ScrollList)screen.getListChild(240);
            if (tabList == null) return;
            
            // 选中当前项
            tabList.findChildById(tabList.selectedIndex);
            
            ScrollingTextWidget tabLabel = (ScrollingTextWidget)tabList.selected;
            if (tabLabel == null) return;
            
            String panelType = tabLabel.getText();
            
            // 根据面板类型绑定按钮
            bindButtons(screen, panelType);
            
            ActionHandler.closeWindow(screen);
            
            boolean isSellMode = screen.hasFlag(1024);
            PageNavigator navigator = (PageNavigator)screen.renderer;
            if (navigator == null) return;
            
            LayoutGroup resultList = (ScrollList)screen.getChildById(20704);
            if (panelType.equals(TextTable.getText(62))) {
                if (isClick && resultList != null && isSellMode) {
                    navigator.setPageSize(resultList.size());
                    fillForm(screen, false, isSellMode);
                    navigator.reset();
                }
                fillForm(screen, true, screen.hasFlag(1024));
                return;
            }
            if (panelType.equals(TextTable.getText(113))) {
                bindTarget(screen, (Object) GameActions.player, true);
                return;
            }
            if (panelType.equals(TextTable.getText(114))) {
                fillMaterialSlots(screen, panelType);
                bindTarget(screen, (Object) GameActions.player, true);
                if (isClick && isSellMode) {
                    navigator.setCurrentItem((GameItem) null);
                    ActionHandler.requestPanel(screen, panelType);
                    return;
                }
            } else if (panelType.equals(TextTable.getText(115))) {
                fillMaterialSlots(screen, panelType);
                fillItemInfo(screen, true);
                if (isClick && isSellMode) {
                    navigator.setCurrentItem((GameItem) null);
                    ActionHandler.requestPanel(screen, panelType);
                }
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * 根据面板类型绑定按钮
     */
    public static void bindButtons(ScreenBuilder screen, String panelType) {
        LayoutGroup group = screen.container;
        if (group == null) return;
        
        // 移除所有按钮
        IconWidget searchButton = (IconWidget)screen.getChildById(6811);
        group.removeChild(searchButton, false);
        
        IconWidget cancelQueryButton = (IconWidget)screen.getChildById(6812);
        group.removeChild(cancelQueryButton, false);
        
        IconWidget backpackButton = (IconWidget)screen.getChildById(39);
        // 缺少时从模板屏幕补全组件
        if (backpackButton == null) {
            ScreenBuilder template = buildScreenById(67);
            Enumeration enumeration = template.attributes.keys();
            {
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (screen.attributes.get(key) == null) {
                        // 添加组件
                        screen.addChild((Widget) template.attributes.get(key));
                    }
                }
            }
        }
        group.removeChild(backpackButton, false);
        
        IconWidget cancelBackpackButton = (IconWidget)screen.getChildById(44);
        IconWidget orderListButton = (IconWidget)screen.getChildById(42);
        // 缺少时从模板屏幕补全组件
        if (cancelBackpackButton == null) {
            ScreenBuilder template = buildScreenById(2);
            Enumeration enumeration = template.attributes.keys();
            {
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (screen.attributes.get(key) == null) {
                        // 添加组件
                        screen.addChild((Widget) template.attributes.get(key));
                    }
                }
            }
        }
        group.removeChild(cancelBackpackButton, false);
        group.removeChild(orderListButton, false);
        
        IconWidget viewOrderButton = (IconWidget)screen.getChildById(6817);
        IconWidget publishOrderButton = (IconWidget)screen.getChildById(6820);
        // 缺少时从模板屏幕补全组件
        if (viewOrderButton == null || publishOrderButton == null) {
            ScreenBuilder template = buildScreenById(70);
            Enumeration enumeration = template.attributes.keys();
            {
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (screen.attributes.get(key) == null) {
                        // 添加组件
                        screen.addChild((Widget) template.attributes.get(key));
                    }
                }
            }
        }
        group.removeChild(viewOrderButton, false);
        group.removeChild(publishOrderButton, false);
        
        IconWidget publishListButton = (IconWidget)screen.getChildById(6827);
        group.removeChild(publishListButton, false);
        
        // 根据面板类型添加对应的按钮
        if (panelType.equals(TextTable.getText(62))) {
            group.addChild(searchButton);
        } else if (panelType.equals(TextTable.getText(119))) {
            group.addChild(cancelQueryButton);
        } else if (panelType.equals(TextTable.getText(113))) {
            group.addChild(backpackButton);
            group.addChild(cancelBackpackButton);
        } else if (panelType.equals(TextTable.getText(114))) {
            group.addChild(viewOrderButton);
            group.addChild(cancelBackpackButton);
        } else if (panelType.equals(TextTable.getText(115))) {
            group.addChild(viewOrderButton);
            group.addChild(publishOrderButton);
        } else if (panelType.equals(TextTable.getText(120))) {
            group.addChild(publishListButton);
        }
        
        screen.layout();
    }
    
    /**
     * 填充表单
     */
    public static void fillForm(ScreenBuilder screen, boolean isClick, boolean isSellMode) {
        if (screen == null) return;
        try {
            resetChild(screen, 6802, true);
            byte qualityIndex = 0;
            
            // 设置品质
            ScrollingTextWidget qualityLabel = (ScrollingTextWidget)screen.getChildById(6804);
            if (qualityLabel != null) {
                if (qualityLabel.getTag() == null) {
                    qualityLabel.setTag(new Byte((byte)3));
                }
                qualityIndex = ((Byte)qualityLabel.getTag()).byteValue();
                int color = GameTables.getQualityColor((int) qualityIndex);
                qualityLabel.normalColor = color;
                qualityLabel.setText(GameTables.getQualityName(qualityIndex, false));
            }
            
            // 设置等级范围
            ScrollingTextWidget levelLabel = (ScrollingTextWidget)screen.getChildById(6806);
            if (levelLabel != null) {
                if (levelLabel.getTag() == null) {
                    levelLabel.setTag(new Byte((byte) 0));
                }
                levelLabel.setText(GameTables.getLevelRangeName(((Byte)levelLabel.getTag()).byteValue()));
            }
            
            // 根据模式填充不同的数据
            if (isSellMode) {
                // 摆摊模式
                ScrollingTextWidget categoryLabel = (ScrollingTextWidget)screen.getChildById(20701);
                if (categoryLabel != null) {
                    Byte defaultCategory = new Byte((byte) 0);
                    if (categoryLabel.getTag() == null) {
                        categoryLabel.setTag(defaultCategory);
                    }
                    categoryLabel.setText(GameTables.getItemCategoryName(((Byte)categoryLabel.getTag()).byteValue()));
                }
                
                PageNavigator navigator = (PageNavigator)screen.renderer;
                if (navigator == null) return;
                
                // 设置列表数据
                LayoutGroup resultList = screen.getListChild(20704);
                if (resultList == null) return;
                
                navigator.setPageSize(resultList.size());
                navigator.data = EquipItem.getStallProps(screen, isSellMode);
                
                // 设置摊位名称
                String stallName = TextTable.getText(166);
                ScrollingTextWidget nameInput = (ScrollingTextWidget)screen.getChildById(6802);
                if (nameInput != null) {
                    if (!Util.isBlank(nameInput.getText())) {
                        stallName = nameInput.getText();
                    }
                    nameInput.setText("");
                }
                
                ScrollingTextWidget stallNameLabel = (ScrollingTextWidget)screen.getChildById(20706);
                if (stallNameLabel != null) {
                    stallNameLabel.setText(stallName);
                }
                
                // 配置显示选项
                navigator.setFlag(false, 2);
                navigator.setFlag(false, 4);
                
                navigator.reset();
                return;
            }
            if (!isClick) return;

            // 普通模式
            ScrollList slotList = (ScrollList)screen.getListChild(6801);
            if (slotList != null) {
                slotList.findChildById(slotList.selectedIndex);
                
                int count = slotList.size();
                for (int i = 0; i < count; i++) {
                    StackSlot slot = (StackSlot)slotList.getChildAt(i);
                    if (slot == null) continue;
                    
                    int category = i + 1;
                    slot.setTag(new Byte((byte) category));
                    slot.setLabel(GameTables.getItemCategoryName(category));
                    slot.setIndexAndScroll(GameTables.getRequiredLevel(i), qualityIndex < 0 ? 0 : (int) qualityIndex);
                }
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * 填充物品信息
     */
    public static void fillItemInfo(ScreenBuilder screen, boolean isClick) {
        if (screen == null) return;
        try {
            // 获取物品列表
            ScrollList itemList = (ScrollList)screen.getListChild(6825);
            if (itemList == null) return;
            
            if (isClick) {
                int count = itemList.size();
                for (int i = 0; i < count; i++) {
                    GameItem item = null;										
                    if (!Util.isOutOfRange(i, GameActions.sceneItems)) {
                        item = (EquipItem)GameActions.sceneItems.elementAt(i);
                    }
                    
                    // 设置物品图标
                    IconWidget button = (IconWidget)itemList.getChildAt(i);
                    if (button != null) {
                        button.setItem(item);
                        
                        // 设置物品名称
                        ScrollingTextWidget nameLabel = (ScrollingTextWidget)button.findChildByTag(6809);
                        if (nameLabel != null) {
                            nameLabel.setText(item != null ? (item.itemName) : ("无物品"));
                        }
                        
                        StackSlot slot = (StackSlot)button.findChildByTag(6810);
                        if (slot != null) {
                            int colorIndex = item != null ? ((int) (item.colorIndex)) : ((int) (-1));
                            int quality = item != null ? ((int) (item.quality)) : ((int) (-1));
                            slot.setIndexAndScroll((int) colorIndex, (int) quality);
                        }
                    }
                }
                
                if (itemList.selected == null) {
                    itemList.findChildById(itemList.selectedIndex);
                }
                
                // 设置排序按钮标签
                LayoutGroup sortButtons = (LayoutGroup)screen.getListChild(6826);
                if (sortButtons != null) {
                    ((ScrollingTextWidget)sortButtons.getChildAt(0)).setText(TextTable.getText(123));
                    ((ScrollingTextWidget)sortButtons.getChildAt(1)).setText(TextTable.getText(124));
                }
            }
            
            // 更新物品信息
            EquipItem selectedItem = (EquipItem)itemList.selected.getTag();
            
            // 设置物品数量
            ScrollingTextWidget countLabel = (ScrollingTextWidget)screen.getChildById(6821);
            if (countLabel != null) {
                countLabel.setText(selectedItem != null ? (new StringBuffer().append(selectedItem.usedCount).append("/").append(selectedItem.totalCount).toString()) : (""));
            }
            
            // 设置剩余时间
            ScrollingTextWidget timeLabel = (ScrollingTextWidget)screen.getChildById(6822);
            if (timeLabel != null) {
                timeLabel.setText(selectedItem != null ? (GameUtil.formatMinutes((int) (selectedItem.durationMinutes), true)) : (""));
            }
            
            // 设置金币
            ScrollingTextWidget goldLabel = (ScrollingTextWidget)screen.getChildById(6823);
            if (goldLabel != null) {
                goldLabel.setText(selectedItem != null ? (new StringBuffer().append(selectedItem.goldCoins).append("").toString()) : (""));
            }
            
            // 设置铜币
            ScrollingTextWidget copperLabel = (ScrollingTextWidget)screen.getChildById(6824);
            if (copperLabel != null) {
                copperLabel.setText(selectedItem != null ? (new StringBuffer().append(selectedItem.copperCoins).append("").toString()) : (""));
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * 按所选技能类型刷新列表
     */
    public static void updateSkillListing(ScreenBuilder screen) {
        if (screen == null) return;
        try {
            PageNavigator navigator = (PageNavigator)screen.renderer;
            if (navigator == null) return;
            
            ScrollingTextWidget skillLabel = (ScrollingTextWidget)screen.getChildById(20702);
            if (skillLabel != null && skillLabel.getTag() != null) {
                // 更新技能类型文本
                skillLabel.setText(GameTables.getSkillTypeName(((Byte)skillLabel.getTag()).byteValue()));
                
                navigator.setAllItems((Vector) EquipItem.getListingVectors(((Byte) skillLabel.getTag()).byteValue())[0]);
                
                // 配置显示选项
                navigator.setFlag(true, 2);
                navigator.setFlag(false, 4);
            }
            
            navigator.reset();
        } catch (Exception ex) {
        }
    }
    
    /**
     * 更新发布的技能类型
     */
    public static void updateSkillPublish(ScreenBuilder screen) {
        if (screen == null) return;
        try {
            PageNavigator navigator = (PageNavigator)screen.renderer;
            if (navigator == null) return;
            
            navigator.setCurrentItem((GameItem) null);
            
            ScrollingTextWidget skillLabel = (ScrollingTextWidget)screen.getChildById(20703);
            if (skillLabel != null && skillLabel.getTag() != null) {
                // 更新技能类型文本
                skillLabel.setText(GameTables.getSkillTypeName(((Byte)skillLabel.getTag()).byteValue()));
                
                navigator.filterType = ((Byte)skillLabel.getTag()).byteValue();
                navigator.requestCode = 114;
                navigator.reset();
            }
        } catch (Exception ex) {
        }
    }
    
    private static void fillMaterialSlots(ScreenBuilder screen, String panelType) {
        if (screen == null) return;
        try {
            PageNavigator navigator = (PageNavigator)screen.renderer;
            if (navigator == null) return;
            
            navigator.setCurrentItem((GameItem) null);
            
            ScrollList slotList = (ScrollList)screen.getListChild(6818);
            if (slotList == null) return;
            
            slotList.findChildById(slotList.selectedIndex);
            
            int count = slotList.size();
            for (int i = 0; i < count; i++) {
                IconWidget button = (IconWidget)slotList.getChildAt(i);
                if (button == null) continue;
                
                int index = i + 1;
                button.setTag(new Byte(GameTables.getAreaCode(index)));
                
                // 设置名称
                ScrollingTextWidget nameLabel = (ScrollingTextWidget)button.findChildByTag(6809);
                if (nameLabel != null) {
                    nameLabel.setText(GameTables.getSkillTypeName(index));
                }
                
                StackSlot slot = (StackSlot)button.findChildByTag(6810);
                if (slot != null) {
                    slot.setIndexAndScroll(GameTables
						.getBuffName(i), 0);
                }
            }
			ScrollingTextWidget actionLabel = 
					(ScrollingTextWidget)screen.getChildById(6819);
            if (actionLabel == null) return;
            
            // 设置按钮文字
            if (panelType.equals(TextTable.getText(114))) {
                actionLabel.setText("查看订单");
            } else if (panelType.equals(TextTable.getText(115))) {
                actionLabel.setText("发布订单");
            }
        } catch (Exception ex) {
        }
    }
    
    public static void openInfoPanel() {
        ScreenBuilder cg = buildScreenById(212);
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }
    
    public static void openLoginPanel() {
        ScreenBuilder cg = buildScreenById(215);
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
        cg.setFlag(false, 16);
        
        fillLoginInfo(cg);
    }
    
    public static void openSelectPanel() {
        ScreenBuilder cg = buildScreenById(213);
        cg.context = ActionHandler.getInstance();
        ScrollList list = (ScrollList)cg.getListChild(21301);
        if (list != null) list.findChildById(0);
        // 布局屏幕
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }
    
    public static void openRoleSelection() {
        // 创建默认角色
        Vector profiles = new Vector();
        PlayerProfile swordsman = new PlayerProfile();
        swordsman.setSide((byte) (0));
        swordsman.setRelation((byte) (Util.random(0, 2)));
        swordsman.setName("无名侠客");
        profiles.addElement(swordsman);
        
        PlayerProfile mage = new PlayerProfile();
        mage.setSide((byte) (1));
        mage.setRelation((byte) (Util.random(0, 2)));
        mage.setName("无名法师");
        profiles.addElement(mage);
        
        // 为渲染器设置数据
        ScreenBuilder cg = buildScreenById(107);
        PageNavigator.forScreen(cg).data = profiles;
        fillPlayerList(cg);
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }
    
    private static void fillPlayerList(ScreenBuilder screen) {
        if (screen == null) return;
        try {
            PageNavigator navigator = (PageNavigator)screen.getRenderer();
            if (navigator == null) return;
            
            // 获取数据
            Vector profiles = (Vector)navigator.data;
            if (profiles == null) return;
            
            ScrollList playerList = (ScrollList)screen.getListChild(10701);
            if (playerList == null) return;
            
            if (playerList.selected == null) {
                playerList.findChildById(0);
            }
            
            // 更新角色信息
            for (int i = 0; i < playerList.size(); i++) {
                LayoutGroup row = (LayoutGroup)playerList.getChildAt(i);
                if (row == null) continue;
                PlayerProfile profile = (PlayerProfile)profiles.elementAt(i);
                if (profile == null) continue;
                // 绑定数据
                row.bind(profile);
                profile.packFields();
                profile.refreshDisplay();
                
                // 设置头像
                AvatarView avatar = (AvatarView)row.findChildByTag(10703);
                if (avatar != null) {
                    Sprite portrait = profile.getPortrait();
                    avatar.setAnimation(Sprite.copyWithOverlay(portrait, true));
                }
                
                // 设置名称
                ScrollingTextWidget nameLabel = 
					(ScrollingTextWidget)row.findChildByTag(10704);
                if (nameLabel != null) {
                    nameLabel.setText(profile.getDisplayName());
                }
            }
        } catch (Exception ex) {
        }
    }
    
    public static void openTitleList() {
        GameActions.refreshNotifications();
        ScreenBuilder cg = buildScreenById(104);
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        fillTitleList(cg);
        
        // 添加到窗口列表
        push(cg);
    }
    
    public static void fillTitleList(ScreenBuilder screen) {
        if (screen == null) return;
        try {
            ScrollList titleList = (ScrollList)screen.getListChild(10401);
            if (titleList == null) return;

            // 记录当前滚动位置
            int offset = 0;
            if (titleList.getSelected() != null) offset = titleList.getSelected().size();
            
            // 清空列表
            titleList.clear();
            
            // 获取列表项模板
            LayoutGroup template = (LayoutGroup)screen.getChildById(10402);
            if (template == null) return;
            
            Vector entryList = GameActions.activeList;
            for (int i = 0; i < entryList.size(); i++) {
                Quest3 entry = (Quest3)entryList.elementAt(i);
                if (entry == null) continue;
                // 创建列表项
                LayoutGroup row = (LayoutGroup)template.copy();
                row.bind(entry);
                
                // 设置名称
                ScrollingTextWidget nameLabel = (ScrollingTextWidget)row.findChildByTag(10403);
                if (nameLabel != null) {
                    nameLabel.setText(new StringBuffer().append("[").append(entry.members).append("]").append(entry.title).toString());
                }
                
                titleList.addChild(row);
            }
            
            // 刷新列表
            titleList.refreshRows();
            titleList.findChildById(titleList.selectedIndex);
            if (titleList.selected == null) {
                titleList.findChildById(0);
            }
            titleList.scrollBy(0, -offset);
        } catch (Exception ex) {
        }
    }
    
    public static void openPayment(PayInfo source) {
		if(null == source){
			return;
		}
        // 获取充值方案
        PayInfo payInfo = PayInfo.queryPayInfo(source, false, source.checked);
        if (payInfo == null) {
            openPopup("充值功能出错!");
            return;
        }
         
        // 为渲染器设置数据
        ScreenBuilder cg = buildScreenById(102);
        PageNavigator.forScreen(cg).setPayInfo(payInfo);
        fillRowList(cg, true);
        cg.context = ActionHandler.getInstance();
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }
    
    public static void openRechargeMenu() {
        if (GameActions.promptGuestRegister()) {
            return;
        }
        
        PayInfo payInfo = null;
        // 获取充值方案
        payInfo = PayInfo.queryPayInfo(null, true, true);
        if (payInfo == null) {
            openPopup("充值功能出错!");
            return;
        }
         
        // 为渲染器设置数据
        ScreenBuilder cg = buildScreenById(102);
        PageNavigator.forScreen(cg).setPayInfo(payInfo);
        fillRowList(cg, true);
        cg.context = ActionHandler.getInstance();
        cg.layout();
        
        // 添加到窗口列表
        push(cg);
    }
    
    private static void fillRowList(ScreenBuilder screen, boolean fullList) {
        if (screen == null) return;
        try {
            Hero player = GameActions.player;
            
            // 应用标签模式
            applyLabelsMode(screen, player, false);
            
            // 获取数据
            PayInfo payInfo = screen.getRenderer().getPayInfo();
            if (payInfo == null) return;
            
            // 获取列表
            ScrollList rowList = (ScrollList)screen.getListChild(10201);
            if (rowList == null) return;
            
            // 清空列表
            rowList.clear();
            
            // 获取列表项模板
            LayoutGroup template = (LayoutGroup)screen.getChildById(10202);
            if (template == null) return;
            
            Vector options = payInfo.getOptions();
            if (options == null || options.size() <= 0) return;
            
            // 设置列表项数据
            for (int i = 0; i < options.size(); i++) {
                PayInfo option = (PayInfo) options.elementAt(i);
                if (option == null) continue;
                // 创建列表项
                LayoutGroup row = (LayoutGroup)template.copy();
                row.bind(option);
                
                // 设置名称
                ScrollingTextWidget nameLabel = 
					(ScrollingTextWidget)row.findChildByTag(10203);
                if (nameLabel != null) {
                    nameLabel.setText(option.getName());
                }
                
                // 设置价格
                Widget priceWidget = row.findChildByTag(10204);
                if (priceWidget != null) {
                    String s = option.getPriceText();
                    if (priceWidget instanceof ScrollingTextWidget) {
                        ((ScrollingTextWidget)priceWidget).setText(s);
                    } else if (priceWidget instanceof ScrollTextPanel) {
                        ((ScrollTextPanel)priceWidget).setText(s);
                    }
                }
                
                rowList.addChild(row);
            }
            
            if (rowList.selected == null) {
                rowList.findChildById(0);
            }
        } catch (Exception ex) {
        }
    }
    
    public static ScreenBuilder openMailAttachments(byte mode, ScreenBuilder d, Object t) {
        // 检查安全锁
        if (!SecurityQuestion.verifyLock()) return null;

        // 构建邮箱附件屏幕
        ScreenBuilder cg = buildScreenById(96);
        cg.kind = (short)mode;
        cg.parent = d;
        cg.container.bind(GameActions.player);
        
        // 确保有必要的组件
        LayoutGroup group = (LayoutGroup)cg.getChildById(44);
        if (group == null) {
            ScreenBuilder template = buildScreenById(2);
            Enumeration enumeration = template.attributes.keys();
            {
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer) enumeration.nextElement();
                    if (cg.attributes.get(key) == null) {
                        // 添加组件
                        cg.addChild((Widget) template.attributes.get(key));
                    }
                }
            }
            group = (LayoutGroup)cg.getChildById(44);
            if (group == null) {
                openPopup("背包操作容器不存在!");
                return cg;
            }
            cg.container.addChild(group);
        }
        
        // 初始化文本框
        ScrollingTextWidget titleLabel = (ScrollingTextWidget)cg.getChildById(9601);
        ScrollingTextWidget actionLabel = (ScrollingTextWidget)cg.getChildById(38);
        if (mode == 0) {
            if (titleLabel != null) titleLabel.setText("邮件附件选择");
            if (actionLabel != null) {
                actionLabel.setText("插入");
                actionLabel.setExtraValue(11150);
            }
            
            Inventory.applyToAll(GameActions.player, 1);
            
            // 选中指定的物品
            if (t != null) {
                GameItem[] items = (GameItem[]) ((GameItem[])t);
                for (int i = 0; items != null && i < items.length; i++) {
                    if (items[i] == null) continue;
                    GameActions.player.board.getItemAt(items[i].kind).setSelected(true);
                }
            }
        } else if (mode == 1) {
            if (titleLabel != null) titleLabel.setText("我要供应物品");
        } else if (mode == 2) {
            if (titleLabel != null) titleLabel.setText("插入物品");
            if (actionLabel != null) {
                actionLabel.setText("插入");
                actionLabel.setExtraValue(11150);
            }
        }
        cg.context = ActionHandler.getInstance();
        // 布局屏幕
        cg.layout();
        
        refreshMailDetail(cg, true);

        // 添加到窗口列表
        push(cg);
        
        return cg;
    }
    
    public static void refreshMailDetail(ScreenBuilder cg, boolean doClick) {
        if (cg == null) return;
        try {
            // 获取背包列表
            ScrollList bagList = (ScrollList)cg.getChildById(34);
            if (bagList == null) return;
            
            if (bagList.selected == null) {
                bagList.findChildById(0);
            }
            
            if (doClick) {
                // 应用列表项
                applyListEntries(cg, GameActions.player);
            }
            
            // 获取选中的物品
            GameItem item = (GameItem)bagList.selected.getTag();
            
            // 设置物品描述
            ScrollTextPanel description = (ScrollTextPanel)cg.getChildById(9602);
            if (description == null) return;
            
            description.setText(item != null ? (item.describeFull(GameActions.player, description.getWidth() - 14, true)) : (""));
            
            Widget marker = (IconWidget)cg.getChildById(11356);
            if (marker != null) {
                marker.setVisible(false);
            }
        } catch (Exception ex) {
        }
    }
}
