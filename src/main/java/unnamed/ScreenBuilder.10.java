package unnamed;

import java.util.Vector;

public final class ScreenBuilder  {

	private static int[][]   indexTable;
	private static String[]  labels;
	private static String[]  hints;
	private static Vector    pending;
	private static short     counter2;

	short kind = -1;

	private LayoutGroup container;
	private ScreenBuilder parent;
	private Vector       items = new Vector();
	private Widget       focus;
	private Object       data;
	private int          counter;
	private Renderer     context;

	private static void refreshSlots(ScreenBuilder sb, Vector src, boolean isUrl) {

		if (sb == null) {
			return;
		}
		try {
			boolean noUse = sb.hasFlag(1024);
			PageNavigator nav = sb.getRenderer();
			if (nav == null) {
				return;
			}
			ScrollList vc = sb.getListChild(240);
			if (vc == null) {
				return;
			}
			if (vc.selected == null) {
				vc.setSelectedIndex(0);
			}
			String text = ((ScrollingTextWidget) vc.selected).getText();
			if ((isUrl) && (sb.counter == 42)) {
				if (text.equals(TextTable.getText(101))) {
					return;
				}
				Vector list = null;
				if ((text.equals(TextTable.getText(62))) || (text.equals(TextTable.getText(100)))) {
					list = nav.items;
				} else if (text.equals(TextTable.getText(99))) {
					Hero role = GameActions.player;
					if (role == null) {
						list = null;
					} else {
						Inventory bag = role.board;
						if (bag == null) {
							list = null;
						} else {
							Vector item = new Vector();
							for (int inx = 30; inx <= bag.slotLimit; inx++) {
								GameItem bagItem = bag.getItemAt(inx);
								if (bagItem != null) {
									item.addElement(bagItem);
								}
							}
							list = item;
						}
					}
					if (EquipItem.dataLoaded) {
						ItemSync.refresh();
						EquipItem.dataLoaded = false;
					}
				}
				nav.setAllItems(list);
				nav.reload();
				return;
			}
			int vitalityWithBonus = 4212;
			if (noUse) {
				if (text.equals(TextTable.getText(62))) {
					vitalityWithBonus = 20704;
				}
			}
			ScrollList vc2 = (ScrollList) sb.getChildById(vitalityWithBonus);
			if (vc2 == null) {
				return;
			}
			if (vc2.selected == null) {
				vc2.setSelectedIndex(0);
			}
			for (int i3 = 0; i3 < vc2.getChildCount(); i3++) {
				GameItem item2 = null;
				if (!Util.isOutOfRange(i3, src)) {
					item2 = (GameItem) src.elementAt(i3);
					if (item2.hasFlagBit(512)) {
						item2 = null;
					}
				}
				LayoutGroup icon = (IconWidget) vc2.getChild(i3);
				icon.setIcon(item2);

				ScrollingTextWidget nameText = (ScrollingTextWidget) icon.findChildByTag(4218);
				if (nameText != null) {
					String name = "";
					if (item2 != null) {
						name = item2.itemName;

						if (item2.advanced) {
							name += RichText.wrapColor("(进阶)", 0xffff00);
						}

					}
					nameText.setRenderer(name);
				}

				StackSlot lightFX = (StackSlot) icon.findChildByTag(4219);
				if (lightFX != null) {
					lightFX.setIndexAndScroll(item2 == null ? -1 : item2.colorIndex,
						item2 == null ? -1 : item2.quality);
					lightFX.setLevel(item2 == null || item2.category <= 1 ? 0 : item2.category);

					boolean cond = false;

					if (item2 instanceof EquipItem) {

						EquipItem soEquip = (EquipItem) item2;

						if (soEquip.stock == 0) {

							cond = true;

						}
					}
					lightFX.setSelected2(cond);
				}

				Widget wizard = (StackSlot) icon.findChildByTag(4230);
				Widget reborn = (StackSlot) icon.findChildByTag(4231);
				if ((wizard != null) && (reborn != null)) {
					wizard.setVisible(false);
					reborn.setVisible(false);
					if (item2 instanceof EquipItem) {
						if (((EquipItem) item2).level == 1) {
							wizard.setVisible(true);
						} else if (((EquipItem) item2).level == 2) {
							reborn.setVisible(true);
						}
					}
				}

				StackSlot ta = (StackSlot) icon.findChildByTag(4224);

				if (ta != null) {
					if (sb.counter == 68 || sb.counter == 207) {
						ta.setIconIndex(item2 == null || ((EquipItem) item2).goldCoins <= 0 ? -1 : 0);
					} else
						ta.setIconIndex(item2 == null || item2.getPrice() <= 0 ? -1 : item2.getStackLimit());
				}

				ScrollingTextWidget av = (AvatarView) icon.findChildByTag(4217);

				if (av != null) {

					if (sb.counter == 68 || sb.counter == 207) {
						av.setText(item2 == null || ((EquipItem) item2).goldCoins <= 0 ? ""
							: new StringBuffer().append(((EquipItem) item2).goldCoins).append("").toString());
					} else
						av.setText(item2 == null || item2.getPrice() <= 0 ? ""
							: new StringBuffer().append(item2.getPrice()).append("").toString());
				}

				if (sb.counter == 68 || sb.counter == 207) {

					ta = (StackSlot) icon.findChildByTag(4227);

					if (ta != null) {
						ta.setIconIndex(item2 == null || ((EquipItem) item2).copperCoins <= 0 ? -1 : 2);
					}
					av = (AvatarView) icon.findChildByTag(4226);

					if (av != null) {
						av.setText(item2 == null || ((EquipItem) item2).copperCoins <= 0 ? ""
							: new StringBuffer().append(((EquipItem) item2).copperCoins).append("").toString());
					}
				}

				if ((sb.counter == 68) || (sb.counter == 207)) {
					Widget icBox = (ScrollingTextWidget) icon.findChildByTag(4210);
					if (icBox != null) {
						if (item2 == null) {
							icBox.setVisible(false);
						} else {
							icBox.setVisible(true);
						}
					}
				}

			}
			fillItemInfo(sb, text, (GameItem) vc2.selected.getData());
			Hero role = GameActions.player;
			updateHeroInfo(sb, role, false);

		} catch (Exception ex) {
		}
	}

	public static void fillItemInfo(ScreenBuilder sb, String text, GameItem item) {
		if ((sb.counter == 68) || (sb.counter == 207)) {
			ScrollingTextWidget ttw = (ScrollingTextWidget) sb.getChildById(6816);
			if (ttw != null) {
				ttw.setText(text);
			}
			ttw = (ScrollingTextWidget) sb.getChildById(6828);
			if (ttw != null) {
				ttw.setVisible(item != null && item.isSkillItem());
			}
			ttw = (ScrollingTextWidget) sb.getChildById(20707);
			if (ttw != null) {
				ttw.setVisible(item != null && item.isSkillItem());
			}

			Widget con = null;

			con = (IconWidget) sb.getChildById(11121);

			if (con != null) {

				if (sb.counter == 207)
					con.setVisible(true);
				else
					con.setVisible(false);
			}

			con = (IconWidget) sb.getChildById(11090);

			if (con != null) {

				if (sb.counter == 207)
					con.setVisible(true);
				else
					con.setVisible(false);
			}

			con = (ScrollingTextWidget) sb.getChildById(6813);
			if (con != null) {
				con.setVisible(false);
			}
			con = (ScrollingTextWidget) sb.getChildById(6814);
			if (con != null) {
				con.setVisible(false);
			}
		}
		if (sb == null)
			return;
		boolean noUse = sb.hasFlag(1024);
		if (item != null) {
			if (item instanceof EquipItem) {
				item = (EquipItem) item;
			}
		}
		boolean cond = ((item != null) && (item.isEquipType()));
		ComparePanel cmp;
		cmp = (ComparePanel) sb.getChildById(4228);
		if (noUse)
			if (text.equals(TextTable.getText(62))) {
				cmp = (ComparePanel) sb.getChildById(20705);
			}
		if (cmp != null) {
			cmp.setVisible(cond);
			cmp.setCompareTarget((cond) ? Hero.getCompareInfo(GameActions.player, item) : null);
		}
		IconWidget frame = (IconWidget) sb.getChildById(4229);
		if (frame != null) {
			frame.setPosition((cmp != null && cond) ? cmp.getX() + cmp.getWidth() : 3, frame.getY());
		}

		ScrollingTextWidget av = (AvatarView) sb.getChildById(4206);
		if (av != null) {
			String str = "";
			if (item != null) {
				str = new StringBuffer().append(item.getPrice()).append("").toString();
				if (item.category > 0) {
					str = new StringBuffer().append(item.getPrice() * item.category).append("").toString();
				}
			}

			av.setText(str);
		}

		StackSlot ta = (StackSlot) sb.getChildById(4207);
		if (ta != null) {
			ta.setIndexAndScroll(item == null ? -1 : item.colorIndex, item == null ? -1 : item.quality);
		}

		ScrollingTextWidget ttw = (ScrollingTextWidget) sb.getChildById(4209);
		if (ttw != null) {
			ttw.setText(item == null ? "" : item.itemName);
		}
		ta = (StackSlot) sb.getChildById(4223);
		if (ta != null) {
			ta.setIconIndex(item == null ? -1 : item.getStackLimit());
		}

		LayoutGroup vc = sb.getListChild(4225);
		av = (AvatarView) sb.getChildById(4208);
		ScrollingTextWidget av2 = (AvatarView) sb.getChildById(4210);
		ScrollingTextWidget av3 = (AvatarView) sb.getChildById(4211);
		if (vc != null) {
			vc.removeAllChildren();
			if (item != null) {
				if (text.equals(TextTable.getText(62))) {
					if (item.useLimit > 1) {
						vc.addChild(av);
						av.setText(TextTable.getText(59));
						vc.addChild(av2);
						av2.setText(TextTable.getText(60));
						vc.addChild(av3);
						av3.setText(TextTable.getText(61));
					} else {
						vc.addChild(av3);
						av3.setText(TextTable.getText(62));
					}
				} else if (text.equals(TextTable.getText(99))) {
					if (item.useLimit > 1) {
						vc.addChild(av2);
						av2.setText(TextTable.getText(38));
						vc.addChild(av3);
						av3.setText(TextTable.getText(36));
					} else {
						vc.addChild(av3);
						av3.setText(TextTable.getText(63));
					}
				} else if (text.equals(TextTable.getText(100))) {
					if (item.isSkillItem()) {
						vc.addChild(av2);
						av2.setText(TextTable.getText(79));
					}
					vc.addChild(av3);

					if (3 == sb.kind) {
						av3.setText("选择装备");
					} else {
						av3.setText(TextTable.getText(62));
					}
				}
			}
		}

		Tooltip tip = (Tooltip) sb.container.getListener(0);
		if (tip != null) {
			ScrollList vc2 = sb.getListChild(4212);
			if (noUse) {
				if (text.equals(TextTable.getText(62))) {
					vc2 = sb.getListChild(20704);
				}
			}
			if (vc2 == null) {
				return;
			}
			LayoutGroup icon = (IconWidget) vc2.getChild(vc2.selectedIndex);
			if (icon == null) {
				return;
			}
			ta = (StackSlot) icon.findChildByTag(4219);
			if (ta == null) {
				return;
			}
			vc2.getChildCount();

			String tooltipW = "";

			if (sb.hasFlag(4096) && text.equals(TextTable.getText(62))) {

				tooltipW = RichText.wrapColor(
					GameUtil.fillPlaceholder("%U\u624d\u53ef\u8d2d\u4e70\n", "VIP"), 0xff0000);

			}

			if (sb.hasFlag(32768) && text.equals(TextTable.getText(62))) {
				Unit2 player = GameActions.player;

				if (player != null) {

					if (player.getReady() > 0) {

						tooltipW = "/cFF0000该价格已享受超Q会员9折优惠。/p\n";

					} else {

						tooltipW = "/cFF0000超Q会员可享受9折优惠。/p\n";

					}
				}
			}
			String s = ((item != null)
				? new StringBuffer().append(tooltipW).append(item.getTooltip(GameActions.player, tip.getParam(8)))
					.toString()
				: null);
			if (sb.focus == null) {
				return;
			}
			int tag = sb.focus.getId();
			if (tag == 4222) {
				openPopup(s);
			}
		}
	}

	public static void openItemPicker(Hero player, byte kind, GameItem selItem, Pet initialPet, ScreenBuilder parentSb) {
		try {
			Inventory bag = player.board;
			if (bag == null) {
				return;
			}
			Vector items = null;
			if (kind == 0) {
				items = bag.getEquippableItems(1);
			} else if (kind == 1) {
				items = bag.getUsableItems();
			} else if (kind == 3) {
				items = bag.getItemsWithCode40004();
			} else if (kind == 2) {
				items = bag.getItemsWithCode40015();
			} else if (kind == 4) {
				items = bag.getTradeItems();
			} else if (kind == 5) {
				items = bag.getBoundItems();
			}
			if ((items == null) || (items.size() <= 0)) {
				if (kind != 3 && kind != 2 && kind != 4 && kind != 5) {
					openPopup("\u80cc\u5305\u4e2d\u6ca1\u6709\u53ef\u5728\u4e16\u754c\u4e2d\u4f7f\u7528\u7684\u9053\u5177\uff01");
					return;
				}
				// offer to open the shop when the needed item is missing
				short m;
				if ((m = openWindowWithFlagChoice(TextTable.getText(15),
					"\u60a8\u8eab\u4e0a\u6ca1\u6709\u8be5\u9053\u5177\uff0c\u53ef\u4ee5\u8fdb\u5165\u5546\u5e97\u8d2d\u4e70\uff0c\u662f\u5426\u8fdb\u5165?",
					3)) == 10) {
					GameActions.openScreen((short) 3, (Quest2) null);
				}
				return;
			}
			ScreenBuilder sb = buildPanel(35);
			PageNavigator nav = PageNavigator.attach(sb);
			nav.setItem(selItem);
			nav.setPet(initialPet);
			sb.kind = kind;
			sb.context = ActionHandler.getInstance();
			sb.layout();
			sb.parent = parentSb;
			openWindow(sb);
			refreshItemPicker(sb, player);
		} catch (Exception ex) {
		}
	}

	public static void refreshItemPicker(ScreenBuilder sb, Hero fromPlayer) {
		if (sb == null)
			return;
		try {
			short kind = sb.kind;
			if (fromPlayer == null) {
				return;
			}
			Inventory bag = fromPlayer.board;
			if (bag == null) {
				return;
			}
			Vector m = null;
			if (kind == 0) {

				Vector items = bag.getEquippableItems(1);
				if (items != null && items.size() > 0) {

					// extra first entry that uses recovery items automatically
					GameItem item = new GameItem();
					item.itemName = "一键恢复";
					item.itemId = -10000;
					item.colorIndex = 0x11;
					item.quality = 1;
					item.setDetail("自动使用背包回复药,回复生命。");

					items.insertElementAt(item, 0);
				}

				m = items;

			} else if (kind == 1) {
				m = bag.getUsableItems();
			} else if (kind == 2) {
				m = bag.getItemsWithCode40015();
			} else if (kind == 3) {
				m = bag.getItemsWithCode40004();
			} else if (kind == 4) {
				m = bag.getTradeItems();
			} else if (kind == 5) {
				m = bag.getBoundItems();
			}
			if ((m == null) || (m.size() <= 0)) {
				m = new Vector();
			}
			ScrollList vc = sb.getListChild(5);
			if (vc == null) {
				return;
			}
			if (vc.selected == null) {
				vc.setSelectedIndex(0);
			}
			int tempSelectedIndex = vc.selectedIndex;
			int theY = 0;
			if (vc.getSelectedItem() != null) {

				theY = vc.getSelectedItem().getOffsetY();
			}
			vc.removeAllChildren();
			IconWidget icon = (IconWidget) sb.getChildById(4);
			if (icon == null) {
				return;
			}
			for (int n = 0; n < m.size(); n++) {
				GameItem item = (GameItem) m.elementAt(n);
				if (item == null) {
					continue;
				}
				LayoutGroup icon2 = (IconWidget) icon.duplicate();
				icon2.setIcon(item);
				ScrollingTextWidget ttw = (ScrollingTextWidget) icon2.findChildByTag(6);
				if (ttw != null) {
					String tname = item.itemName;
					if (item.category > 0) {
						tname = new StringBuffer().append(tname).append(TextTable.getText(64)).append(item.category)
							.toString();
					}

					ttw.setText(tname);
				}
				vc.addChild(icon2);
			}
			sb.layout();
			if (tempSelectedIndex >= vc.getChildCount()) {
				vc.selectNearest(tempSelectedIndex);
				vc.scrollTo(0, -theY);
			} else {
				vc.setSelectedIndex(tempSelectedIndex);
				vc.scrollTo(0, -theY);
			}

			GameItem item = null;
			Widget selected = (IconWidget) vc.selected;
			if (selected != null) {
				item = (GameItem) selected.getData();
			}

			applyItemInfo(sb, item, null);

		} catch (Exception ex) {
		}
	}

	public static void applyItemInfo(ScreenBuilder sb, GameItem item, String tooltipW) {
		if (sb == null) {
			return;
		}
		InfoText tip = (InfoText) sb.getChildById(2);
		if (tip != null) {
			if (item != null) {
				String s = item.getDetail();
				if (Util.isEmpty(s)) {
					s = item.getSummary();
				}
				if (tooltipW != null) {
					tip.setFormattedContent(new StringBuffer().append(tooltipW).append("\n").append(s).toString());
					return;
				}
				tip.setContent(s);
			} else {
				tip.setContent("");
			}
		}
		StackSlot sl = (StackSlot) sb.getChildById(1);
		if (sl != null) {
			if (item != null) {
				sl.setIndexAndScroll(item.colorIndex, item.quality);
			} else {
				sl.setIconIndex(-1);
			}
		}
	}

	public static ScreenBuilder openHeroInfo(Hero hero, int selectedTabIdx) {
		if (hero == null) {
			return null;
		}
		ScreenBuilder sb = buildPanel(3);
		PageNavigator nav = PageNavigator.attach(sb);
		nav.setHero(hero);
		AttributePanel panel = new AttributePanel(hero);
		sb.context = panel;
		sb.layout();
		AttributePanel.showEntity(sb, hero, selectedTabIdx, true);
		openWindow(sb);
		GameActions.setHeroFlag(hero, 0x4000, false);

		if (GameActions.hasFlag(32768)) {
			GameActions.setFlag(false, 0x8000);
			GameActions.showGuide(21);
			sb.setFlag(true, 128);
		}

		return sb;
	}

	public static void openPetInfo(Pet pet, ScreenBuilder parentSb) {
		openPetInfo(pet, parentSb, (byte) 0);
	}

	public static void openPetInfo(Pet pet, ScreenBuilder parentSb, byte mode) {
		if (pet == null) {
			return;
		}

		ScreenBuilder sb = buildPanel(52);
		sb.context = new AttributePanel(pet);
		sb.parent = parentSb;
		sb.data = pet;
		sb.kind = mode;
		if (mode == 1) {

			Widget con = sb.getChildById(31);

			if (con != null) {
				con.setVisible(false);
			}
		}

		AttributePanel.showPet(sb, pet);
		AttributePanel.showPetDetail(sb, pet, -1, true);
		sb.layout();
		openWindow(sb);
	}

	public static void refreshTradeSlots(ScreenBuilder sb, boolean sortMode) {
		if (sb == null) {
			return;
		}
		try {
			short kind = sb.kind;
			PageNavigator nav = sb.getRenderer();
			if (nav == null) {
				return;
			}
			Unit2 o = nav.getOwner();
			if (o == null) {
				return;
			}
			LayoutGroup slots = sb.getListChild(41);
			if (slots == null) {
				return;
			}
			Vector in = null;
			if (kind == 1) {
				in = GameActions.itemTable;
			} else if (kind == 2) {
				in = GameActions.decomposeSlots;
			} else if (kind == 3) {
				in = GameActions.pendingRequests;
			} else if (kind == 4) {
				in = GameActions.itemTable;
			}
			for (int i = 0; i < slots.getChildCount(); i++) {
				StackSlot sl = (StackSlot) slots.getChild(i);
				if (sl == null) {
					continue;
				}
				GameItem item = null;
				if (!Util.isOutOfRange(i, in)) {
					item = (GameItem) in.elementAt(i);
				}
				showItemInSlot(item, sl, false);
			}
			ScrollingTextWidget ttw = (ScrollingTextWidget) sb.getChildById(6701);
			if (ttw != null) {
				if (kind == 1 || kind == 4) {
					if (o.isCategoryOne()) {
						ttw.setText("菜单");
					} else {
						ttw.setText("摆摊");
					}
				} else if (kind == 2) {
					ttw.setText(TextTable.getText(159));
				} else if (kind == 3) {
					ttw.setText("吸收");
				}
			}
			refreshItemSlots(sb, nav.getOwner());

		} catch (Exception ex) {
		}
	}

	public static void openBag(Hero hero, int tag) {
		if (hero == null) {
			return;
		}
		if (hero.board == null) {
			showMessage("背包为空");
			return;
		}
		// another player's bag hides some of the tabs
		boolean needC = (hero != GameActions.player);

		GameActions.setSpecialItems(hero.getSpecialItems());
		ScreenBuilder sb = buildPanel(2);
		sb.context = ActionHandler.getInstance();
		sb.layout();
		openWindow(sb);

		sb.setFlag(false, 1024);

		ScrollList menuList = (ScrollList) sb.getChildById(240);
		if (menuList != null) {
			menuList.setSelectedIndex(tag);

			ScrollingTextWidget ttw = null;
			if (GameActions.isDecomposeEnabled() && (!needC)) {
				ttw = null;
			} else {
				int count = menuList.getChildCount();
				for (int i = 0; i < count; i++) {
					ttw = (ScrollingTextWidget) menuList.getChild(i);
					if (null == ttw) {
						continue;
					}
					String name = ttw.getText();
					if (name.equals(TextTable.getText(159))) {
						ttw.setVisible(false);
						break;
					}
				}
			}
			if ((false == EnchantOps.isStallReady()) || (needC)) {
				int count = menuList.getChildCount();
				for (int i = 0; i < count; i++) {
					ttw = (ScrollingTextWidget) menuList.getChild(i);
					if (null == ttw) {
						continue;
					}
					String name = ttw.getText();
					if (name.equals("附魔")) {
						ttw.setVisible(false);
						break;
					}
				}

			}
			if (needC) {
				Widget con = menuList.getChild(1);
				if (con != null) {
					con.setVisible(false);
				}
			}

		}
		if (!hero.isCategoryOne()) {
			GameActions.itemTable = null;
		}

		GameActions.decomposeSlots = null;
		GameActions.pendingRequests = null;

		fillItemList(sb, (Object) hero, true);

		if (GameActions.hasFlag(4096)) {
			GameActions.setFlag(false, 4096);
			GameActions.showGuide(8);
		}
	}

	public static ScreenBuilder openItemList(String title, String confirmText, Vector soldItems, Vector unsoldItems,
			GameItem[] idleItems, byte mode, PageNavigator nav) {
		return openItemListPanel(title, confirmText, soldItems, unsoldItems, idleItems, mode, nav, null);
	}

}
