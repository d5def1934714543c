package unnamed;
import java.util.Hashtable;
import java.util.Vector;

 /**
  * 界面工厂类
  */
public final class ScreenBuilder {
	
	private static int[][] screenTable;
	private static String[] stringTable;
	private static String[] extraTable;
	private int flags;
	short kind = -1;
	private static Vector screenStack;
	private int state = 0;
	private LayoutGroup container;
	private Hashtable properties;
	private ScreenBuilder parent;
	private ScreenBuilder child;
	private Vector widgets = new Vector<>();
	private ActionContext context;
	private Object userData;
	private LayoutGroup overlay;
	private static short lastKind;
	
	/**
	 * 刷新成员列表及已选数量
	 * @param screen
	 * @param members
	 */
	public static void refreshMemberList(ScreenBuilder screen, Vector members) {
		if (screen == null) {
			return;
		}
		try {
			PageNavigator renderer;
			if ((renderer = screen.getRenderer()) == null) {
				return;
			}
			
			Kingdom slot;
			if ((slot = renderer.getN()) == null) {
				return;
			}
			
			ScrollList listBox;
			if ((listBox = screen.getListChild(9805)) == null) {
				return;
			}
			
			if (listBox.selected == null) {
				listBox.findChildById(0);
			}
			
			for (int i = 0; i < listBox.getChildCount(); i++) {
				Entity entity = null;
				if (!Util.isOutOfRange(i, members)) {
					entity = (Entity) members.elementAt(i);
				}
				
				LayoutGroup entry;
				(entry = (LayoutGroup) listBox.getChild(i)).bind(entity);
				fillEntityEntry(entry, entity, -1);
				
				// 选中标记
				AvatarView label;
				if ((label = (AvatarView) entry.findChildByTag(9807)) != null) {
					label.setEnabled(entity != null);
					label.setSelected(slot.isSelected((Unit2) entity));
				}
			}
			
			// 已选数量/上限
			AvatarView label;
			if ((label = (AvatarView) screen.getChildById(9801)) != null) {
				label.setText(GameUtil.fillPlaceholder("\u5df2\u9009%U",
						slot.selectedUnits.size() + "/" + renderer.subMode));
			}
		} catch (Exception err) {
		}
	}
	
	/**
	 * 打开一个任务操作面板
	 * @param slot
	 * @param screen 父界面
	 * @param type 0 : 设置任务点上限, 1 : 提升等级
	 * @param op
	 */
	public static final void sendTaskAction(Kingdom slot, ScreenBuilder screen, byte type, int op) {
		if (slot == null)
			return;
		
		if (type == 0) { // 升级任务点
			// 验证密码
			if (!SecurityQuestion.verifyLock()) {
				return;
			}
			
			slot.setSlotLimit(op);
		} else if (type == 1) {
			slot.incrementLevel();
		} else {
			 // 非法操作
			return;
		}
		
		ScreenBuilder child = forId(97);
		child.parent = screen;
		child.kind = type;
		
		// 获取控制器:
		PageNavigator renderer = PageNavigator.forScreen(child);
		renderer.setN(slot);
		renderer.mode = slot.spyLevel;
		renderer.subMode = op;
		
		refreshTaskItems(child);
		child.context = ActionHandler.getInstance();
		child.layout();
		ScreenBuilder.push(child);
	}
	
	private static final void refreshTaskItems(ScreenBuilder screen) {
		if (screen == null)
			return;
		
		short range = screen.kind;
		
		try {
			PageNavigator renderer = screen.getRenderer();
			if (renderer == null)
				return;
			
			Kingdom slot = renderer.getN();
			if (slot == null)
				return;
			
			// 列表更新:
			LayoutGroup entry1;
			if ((entry1 = (LayoutGroup) screen.getChildById(9710)) == null) {
				return;
			}
			
			LayoutGroup entry2;
			if ((entry2 = (LayoutGroup) screen.getChildById(9711)) == null) {
				return;
			}
			
			AvatarView label;
			AvatarView label2;
			Widget label3 = null;

			LayoutGroup entry = null;
			label = (AvatarView) screen.getChildById(9706);
			label2 = (AvatarView) screen.getChildById(9718);
			label3 = (AvatarView) screen.getChildById(9709);
			
			if (range == 0) {
				// 设置进度:
				if (label != null) {
					label.setText(GameUtil.fillPlaceholder("\u4efb\u52a1\u70b9:%U", 
							slot.spyLevel + "/" + slot.sealLevel));
				}
				
				if (label2 != null) {
					label2.setText(GameTables.getBuildingOwnerName(renderer.subMode));
				}
				
				if (label3 != null) {
					label3.setEnabled(true);
				}
				
				entry = entry1;
			} else if (range == 1) {
				if (label != null) {
					label.setText("指派任务");
				}
				
				if (label2 != null) {
					label2.setText("指派任务");
				}
				
				if (label3 != null) {
					label3.setEnabled(false);
				}
				
				entry = entry2;
			}
			
			ScrollList listBox;
			if ((listBox = screen.getListChild(9701)) == null) {
				return;
			}
			int selIx = 0;

			if (listBox.getSelectedItem() != null)
				selIx = listBox.getSelectedItem().getIndex();
			
			listBox.clearItems();
			
			// 取得任务列表
			Vector cacheList = slot.routeList;
			Quest3 quest;
			LayoutGroup taskEntry;
			for (int i = 0; cacheList != null && i < cacheList.size(); i++) {
				if ((quest = (Quest3) cacheList.elementAt(i)) != null) {
					taskEntry = (LayoutGroup) entry.copy();
					taskEntry.bind(quest);
					
					// 任务ID
					if ((label = (AvatarView) taskEntry.findChildByTag(9712)) != null) {
						label.setText(quest.getOwner().kind + "(" + quest.kind + ")");
					}
					
					// 限量:
					if ((label = (AvatarView) taskEntry.findChildByTag(9713)) != null) {
						int t = quest.maxValue;
						
						label.setText(t == -1 ? "无上限" : GameUtil.fillPlaceholder("%U次", t + ""));
					}
					
					// 范围:
					if ((label = (AvatarView) taskEntry.findChildByTag(9717)) != null) {
						label.setText(quest.getRangeText());
					}
					
					StackSlot slot2;
					if ((slot2 = (StackSlot) taskEntry.findChildByTag(9715)) != null) {
						slot2.setSelected(quest.hasFlag(1));
					}
					
					listBox.addRow(taskEntry);
				}
			}
			listBox.endUpdate();
			listBox.findChildById(listBox.selectedIndex);
			
			if (listBox.selected == null) {
				listBox.findChildById(0); // 默认选中第0个元素
			}
			
			listBox.scrollBy(0, -selIx);
		} catch (Exception err) {
			
		}
	}
	
	/**
	 * 打开操作界面
	 */
	public static final void sendMailAction(Kingdom slot, ScreenBuilder screen, byte act) {
		if (slot == null) {
			return;
		}
		
		ScreenBuilder child = forId(74);
		child.kind = act;
		child.parent = screen;
		PageNavigator rd = PageNavigator.forScreen(child);
		rd.setN(slot);
		
		child.context = ActionHandler.getInstance();
		child.layout();
		
		if (act == 0) {
			// 玩家不在其中时隐藏以下按钮:
			if (!slot.hasPlayer(GameActions.player)) {
				Widget label = child.getChildById(7406);
				if (label != null) {
					label.setEnabled(false);
				}
				label = child.getChildById(7407);
				if (label != null) {
					label.setEnabled(false);
				}
			}
		} else if(act == 1) {
			Widget label = child.getChildById(7404); 
			if (label != null) {
				label.setEnabled(false);
			}
			
			label = child.getChildById(7406);
			if (label != null) {
				label.setEnabled(false);
			}
			
			label = child.getChildById(7407);
			if (label != null) {
				label.setEnabled(false);
			}
		} 		
		
		applyUnitStats(child, slot, true);
		
		ScreenBuilder.push(child);
	}
	
	/**
	 * 执行指定动作
	 * @param slot
	 * @param act
	 */
	public static final void sendMailOperation(Kingdom slot, byte act) {
		if (act == 0) {
			ScreenBuilder.clearStack();
		}
		ScreenBuilder child = forId(79);
		child.kind = act;
		PageNavigator renderer = PageNavigator.forScreen(child);
		renderer.setN(slot);
		child.context = ActionHandler.getInstance();
		child.layout();
		CityInfo structure = null;
		if (act == 0) {
			if (null != (structure = CityInfo.fetch(GameActions.getPlayerId()))) {
				ScrollList listBox = child.getListChild(7442);
				Widget selChild = child.getChildById(7449);
				if (listBox != null) {
					listBox.selectWidget(selChild);
				}
			}
			
			renderer.setR(structure);
			
			refreshCounterFor(child, slot, true);
		} else if (act == 2) {
			ScrollList listBox2 = child.getListChild(7442);
			Widget child3 = child.getChildById(7443);
			if (listBox2 != null) {
				int count = listBox2.getChildCount();
				for (int i = 0; i < count; i++) {
					(listBox2.getChild(i)).setEnabled(false);
				}
				
				child3.setEnabled(true);
				listBox2.selectWidget(child3);
			}
			
			refreshCounterFor(child, slot, true);
		} else if (act == 1 || act == 3) {	
			// 解锁
			if (!SecurityQuestion.verifyLock()) {
				return;
			}
			ScrollList listBox2 = child.getListChild(7442);
			Widget child3 = child.getChildById(7444);
			if (listBox2 != null) {
				int count = listBox2.getChildCount();
				for (int i = 0; i < count; i++) {
					(listBox2.getChild(i)).setEnabled(false);
				}
				
				child3.setEnabled(true);
				listBox2.selectWidget(child3);
			}
			
			refreshCounterFor(child, slot, true);
			
			if (!renderer.reload() && renderer.getItemsPage() == null) {
				return;
			}
		} 
		ScreenBuilder.push(child);
	}
	
	public static final void showMailSummary(Mail msg) {
		if (msg == null)
			return;
		
		ScreenBuilder screen = forId(114);
		PageNavigator ns;
		ns = new PageNavigator(screen);
		ns.setR(msg);
		screen.context = ActionHandler.getInstance();
		screen.layout();
		
		Mail msg2 = msg;
		ScreenBuilder screen2 = screen;
		
		if (screen2 != null && msg2 != null) {
			try {
				// 邮件标题
				ScrollTextPanel label;
				if ((label = (ScrollTextPanel) screen2.getChildById(11401)) != null) {
					label.setText(msg2.note);
				}
				
				// 邮件内容
				if ((label = (ScrollTextPanel) screen2.getChildById(11402)) != null) {
					label.setText(msg2.getContent());
				}			
			} catch (Exception err){
				
			}
		}
		ScreenBuilder.push(screen);
	}
	
	/**
	 * 显示邮件详情
	 * @param msg
	 */
	public static final void showMailDetail(Mail msg) {
		if (msg == null)
			return;
		
		ScreenBuilder screen = forId(55);
		PageNavigator ns;
		ns = new PageNavigator(screen);
		ns.setR(msg);
		screen.context = ActionHandler.getInstance();
		screen.layout();
		
		Mail msg2 = msg;
		ScreenBuilder screen2 = screen;
		
		if (screen2 != null) {
			try {
				// 联系人
				AvatarView label;
				if ((label = (AvatarView) screen2.getChildById(5503)) != null) {
					label.setText(msg2.getRecipient());
				}
				
				Widget label2;
				if ((label2 = (AvatarView) screen2.getChildById(11298)) != null) {
					if (!msg2.hasFlag(32)) {
						label2.setEnabled(false);
					}
				}
				
				// 邮件标题
				if ((label = (AvatarView) screen2.getChildById(5509)) != null) {
					if (msg2.hasFlag(1)) {
						label.setText("取回邮件");
					} else if (msg2.hasFlag(64)) {
						label.setText("退还邮件");
					} else if (msg2.hasFlag(128)) {
						label.setText("回执邮件");
					} else {
						label.setText("收邮件");
					}
				}
				
				if ((label = (AvatarView) screen2.getChildById(5502)) != null) {
					if (msg2.hasFlag(1)) {
						label.setExtraValue(11082); // 设置图标
					}
				}
				
				if ((label = (AvatarView) screen2.getChildById(5510)) != null) {
					if (msg2.hasFlag(1)) {
						label.setText("收件人:");
					} else {
						label.setText("发件人:");
					}
				}
				
				// 附件
				ScrollList listBox;
				if ((listBox = screen2.getListChild(5501)) != null) {
					if (listBox.selected == null) {
						listBox.findChildById(0);
					}
					
					IconWidget item;
					StackSlot slot;
					GameItem equip;
					for (int i = 0, index = 0; msg2.attachments != null && i < msg2.attachments.length; i++) {
						equip = msg2.attachments[i];
						if (equip == null) {
							continue;
						}
						item = (IconWidget) listBox.getChild(index++);
						if (item == null)
							continue;
						
						// 图标
						item.setItem(equip);
						
						if ((slot = (StackSlot) item.findChildByTag(5506)) != null) {
							slot.setIndexAndScroll(equip.colorIndex, equip.quality);
							
							// 设置数量
							if (equip.category > 1) {
								slot.setLevel(equip.category);
							}
						}
						
						// 其名称
						if ((label = (AvatarView) item.findChildByTag(5507)) != null) {
							String renderer = equip.itemName;
							if (equip.advanced) {
								renderer = renderer + RichText.wrapColor("(进阶)", 0xffff00);
							}

							label.setRenderer(renderer);
						}
					}
					
					fillRange(new int[]{msg2.gold, msg2.goldLeaf, msg2.copper}, 
							(LayoutGroup) screen2.getChildById(5512), true);
					
					fillRange(new int[]{msg2.goldGift, msg2.goldLeafFee, msg2.copperFee},
							(LayoutGroup) screen2.getChildById(5513), true);
					
					ScrollTextPanel textArea;
					if ((textArea = (ScrollTextPanel) screen2.getChildById(5504)) != null) {
						textArea.setText(msg2.getContent());
					}
								
					// 更新动作按钮
					if ((listBox = screen2.getListChild(
									5511)) != null) {
						Vector socialTypes = new Vector();
						Vector ids = new Vector();
						Mail message;
						message = (Mail) msg2;
						if (message != null) {
							if (message.hasFlag(32)) {
								socialTypes.addElement(TextTable.getText(58));
								ids.addElement(new Integer(11080));
							}
							
							if (message.hasFlag(256) && PayInfo.verbose) {
								socialTypes.addElement("继续充值");
								ids.addElement(new Integer(11364));
							}
							
							if (message.hasContents()) {
								if (message.hasFlag(1)) {
									socialTypes.addElement(TextTable.getText(54));
									ids.addElement(new Integer(11082));
								} else {
									if (message.hasFlag(32)) {
										socialTypes.addElement(TextTable.getText(76));
										ids.addElement(new Integer(11081));
									}
									socialTypes.addElement(TextTable.getText(51));
									ids.addElement(new Integer(11083));
								}
							} else {
								socialTypes.addElement(TextTable.getText(52));
								ids.addElement(new Integer(11084));
							}
							
							
							int count3 = 0;
							// 激活按钮:(反向)
							for (int i = listBox.getChildCount() - 1; i >= 0; i--) {
								if ((label = (AvatarView) listBox.getChild(i)) != null) {
									if (Util.isOutOfRange(count3, socialTypes)) {
										label.setEnabled(false);
									} else {
										String text = (String) socialTypes.elementAt(count3);
										Integer value = (Integer) ids.elementAt(count3);
										
										label.setText(text);
										label.setValue(value);
										
										count3++;
									}
								}
							}
						}
					}
				}
			} catch (Exception err){
				
			}
		}
		ScreenBuilder.push(screen);
	}
	
	/**
	 * 翻页并更新页码:
	 * @param screen
	 * @param delta 大于0下一页, 小于0上一页
	 * @param overflow 在最后一页继续翻页时触发事件1
	 */
	private static final void updatePageCounter(ScreenBuilder screen, int delta, boolean overflow) {
		try {
			ScrollTextPanel textArea;
			textArea = (ScrollTextPanel) screen.getChildById(3);
			
			if (delta > 0) { // 下一页
				if (overflow && (textArea.pageIndex + 1 == textArea.pageCount)) {
					// 最终页
					screen.dispatchEvent(1);
					return;
				}
				
				textArea.nextPage();
			} else if (delta < 0) { // 上一页
				textArea.previousPage();
			}
			
			// 当前的页码
			StyledItem label;
			if ((label = (StyledItem) screen.getChildById(7)) != null) {
				label.setText(textArea.pageIndex + 1 + "/" + textArea.pageCount);					
			}
		} catch (Exception err) {
			
		}
	}
	
	public static final void refreshQueryPanel(ScreenBuilder screen, Object item, boolean idle) {
		
		if (screen == null)
			return;
		
		if ((item != null) && !(item instanceof Hero)) {
			return;
		}
		
		try {
			Hero creature = (Hero) item;
			Inventory slots;

			if ((slots = creature.board) == null) {
				return;
			}
			
			Unit2 player = GameActions.player;
			if (null == player) {
				return;
			}
			
			LayoutGroup faceWidget;
			if ((faceWidget = screen.container) == null) {
				return;
			}
			
			faceWidget.bindHero(creature);
			
			// 图标显示
			IconWidget faceWidget2;
			if ((faceWidget2 = (IconWidget) screen.getChildById(39)) == null) {
				// 本界面没有时从模板界面取得
				faceWidget2 = (IconWidget) forId(67).getChildById(39);
				screen.addChild(faceWidget2);
				screen.addChild(faceWidget2.findChildByTag(41));
				screen.addChild(faceWidget2.findChildByTag(43));
			}
			
			faceWidget.removeChild(faceWidget2, false);
			
			// 便签
			ScrollList notes = screen.getListChild(30);
			faceWidget.removeChild(notes, false);
			
			IconWidget tabDetails = (IconWidget) screen.getChildById(42);
			faceWidget.removeChild(tabDetails, false);
			
			AvatarView label0;					
			AvatarView label;
			
			// 当前标签
			String tag = null;
			ScrollList listBox;
			if ((listBox = (ScrollList) screen.getChildById(
					240)) != null) {
				listBox.findChildById(listBox.selectedIndex);
				tag = ((AvatarView) listBox.selected).getText();
			}
			
			if (tag == null) {
				tag = TextTable.getText(0);
			}
			
			if ((label0 = (AvatarView) screen.getChildById(38)) != null) {
				label0.setEnabled(true);
			}
			
			if ((label = (AvatarView) screen.getChildById(43)) != null) {
				label.setEnabled(true);
			}
			
			if (tag.equals(TextTable.getText(0))) {
				faceWidget.addChild(notes);
				
				SpriteWidget spriteView;
				if ((spriteView = (SpriteWidget) screen
						.getChildById(33)) != null) {
					spriteView.setAnimation(Sprite.copyWithOverlay(creature.getSprite(), true));
				}
				
				refreshEquipSlots(screen, creature.board); // 装备
				
				if (label0 != null) {
					label0.setText(TextTable.getText(82));
					// 查看他人时不可用
					if (creature != GameActions.player) {
						label0.setEnabled(false);
					}
				}
			} else if (tag.equals(TextTable.getText(117))
					|| tag.equals(TextTable.getText(113))
					|| tag.equals(TextTable.getText(159))
					|| tag.equals("附魔")) {
				faceWidget.addChild(faceWidget2);
				
				Vector sourceSlots = GameActions.sceneItems;
				if (tag.equals(TextTable.getText(159))) {
					sourceSlots = GameActions.decomposeSlots;
				} else if (tag.equals("附魔")) {
					// 附魔栏
					sourceSlots = GameActions.pendingRequests;
				}
				
				ScrollList slotGroup;	
				if ((slotGroup = screen
						.getListChild(41)) != null) {
					int count = slotGroup.getChildCount();
					
					StackSlot slot;
					GameItem equip;
					for (int i = 0; i < count; i++) {
						if ((slot = (StackSlot) slotGroup.getChild(i)) != null) {
							equip = null;
							
							if (!Util.isOutOfRange(i, sourceSlots)) {
								equip = (GameItem) sourceSlots.elementAt(i);
							}
							
							applyItemToSlot(equip, slot, screen
									.hasFlag(8192));
						}
					}
				}
				
				
				if (label0 != null) {
					if (tag.equals(TextTable.getText(117))) {
						label0.setText(TextTable.getText(98));
					} else if (tag.equals(TextTable.getText(113))) {
						label0.setText(TextTable.getText(113));
					} else if (tag.equals(TextTable.getText(159)) || tag.equals("附魔")) {
						label0.setEnabled(false);
					}
				}
				if (label != null) {
					if (tag.equals(TextTable.getText(117))) {
						label.setText(TextTable
								.getText(creature.isReady() ? 84 : 83));
					} else if (tag.equals(TextTable.getText(113))) {
						label.setText(TextTable
								.getText(118));
					} else if (tag.equals(TextTable.getText(159))) {
						label.setText(TextTable
								.getText(160));
					} else if (tag.equals("附魔")) {
						label.setText("吸收装备");
					} 
				}
			} else if (tag.equals(TextTable.getText(114)) && label0 != null) {
				label0.setText(TextTable.getText(114));
			}
			
			faceWidget.addChild(tabDetails);
			
			applyListEntries(screen, creature);
			
			ScrollList optionGroup;
			if ((optionGroup = (ScrollList) screen.getChildById(
					34)) == null) {
				return;
			}
			
			// 自动选中第一条目
			if (idle) {
				optionGroup.findChildById(0);
				refreshView(screen, optionGroup.getChild(0));
			}
			
			Widget nextPageButton;
			if ((nextPageButton = (AvatarView) screen
					.getChildById(11316)) != null) {
				if (screen.hasFlag(8192)) {
					((AvatarView) nextPageButton)
							.setText("关闭查询");
				} else { 
					((AvatarView) nextPageButton)
							.setText("查询");
				}
			}
			
			
			if (player.isReady()) {
				if (0 == player.getFlag()) {
					screen.setFlag(false, 262144);
				} else {
					screen.setFlag(true, 262144);
				}
			}
			
			// 摆摊按钮 根据标签不同而不同
			IconWidget optionWidget;
			if ((optionWidget = (IconWidget) screen.getChildById(11356)) != null) {
				if (tag.equals(TextTable.getText(117)) && EnchantOps.isStallReady()) {
					optionWidget.setEnabled(true);
				} else {
					optionWidget.setEnabled(false);
				}
				
				AvatarView optionLabel;
				
				if (null != (optionLabel = (AvatarView) optionWidget.findChildByTag(11357))) {
					optionLabel.setEnabled(true);
					if (screen.hasFlag(262144)) {
						optionLabel.setText("附魔摆摊");
					} else {
						optionLabel.setText("普通摆摊");
					}
				}
			}
			
			screen.layout();
		} catch (Exception err) {
		}
	}
	
	/**
	 * 刷新装备位
	 * @param screen
	 * @param slots
	 */
	public final static void refreshEquipSlots(ScreenBuilder screen, Inventory slots) {
		if (slots == null)
			return;
		
		StackSlot slot;
		GameItem equip;
		
		// 为重复出现的值分配标记序号
		int index = 0;
		int count = 0;
		int value = 0;
		Hashtable locks = new Hashtable();
		for (int i = 0; i <= 17; i++) {
			if ((equip = slots.getItemAt(i)) != null) {
				value = equip.getAbilityLevel();
				count = slots.countWithValue(value);
				if (count > 1 && locks.get(new Integer(value)) == null) {
					locks.put(new Integer(value), new Integer(index));
					index++;
				}
			}
		}
		
		for (int i = 0; i <= 17; i++) {
			if ((slot = (StackSlot) screen.getChildById(i)) != null) {
				// 同步图标
				applyItemToSlot(equip = slots.getItemAt(i), 
						slot, screen.hasFlag(8192));
				if (equip != null) {
					slot.setHighlight(-0x01);
					value = equip.getAbilityLevel();
					Object index2;
					if ((index2 = locks.get(new Integer(value))) != null) {
						slot.setHighlight(((Integer) index2).intValue());
					}
				}
			}
		}
		
		// 特殊检测饰品是否过期
		if ((slot = (StackSlot) screen.getChildById(17)) != null) {
			if ((equip = slots.getItemAt(17)) != null) {
				if (equip.expireTime - System.currentTimeMillis() <= 0) {
					slot.setSelected2(true);
					return;
				}
				slot.setSelected2(false);
			}
		}
	}
		
	
	/**
	 * 使用物品刷新格子
	 * @param item
	 * @param slot
	 * @param showLock 是否显示附加数值
	 */
	private static final void applyItemToSlot(GameItem item, StackSlot slot, boolean showLock) {
		if (slot == null)
			return;
		
		short colorIndex = -1;
		byte color = -1;
		short c = 0;
		
		boolean disabled = false;
		if (item != null) {
			colorIndex = item.colorIndex;
			color 		= item.quality;
			if (item.category > 1) {
				c = item.category;
			}
			
			// 此范围中的都是特殊物品:
			disabled = item.isLocked() || ((item.flags & 0x800) > 0) || item.isMarked();
		}
		
		if (item instanceof EquipItem 
				&& ((EquipItem) item).stock == 0) {
			disabled = true;
		}

		// 画图标
		
		slot.setIndexAndScroll(colorIndex, color);
		
		// 设置数量
		slot.setLevel(c);
		
		slot.setItem(item);
		slot.updateMarquee();
		
		if (item != null && showLock) {
			int value = item.starOrigin > 0 && item.starValue > 0 ? item.starValue : -0x01;
			if (value >= 0) {
				slot.setCounter(value, 1);
			}
			
			value = item.gemCount;
			if (value > 0) {
				slot.setCounter(value, 0);
			}
		}
		
		slot.setSelected2(disabled);
	}
}
