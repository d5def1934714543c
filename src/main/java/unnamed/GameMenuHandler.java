/*
 * Routes key input from the game's pop-up and list menus to game actions, and builds the follow-up
 * menus those actions open. renderAt switches first on the screen's slot, then on its kind and the
 * key code. It reads the selected row's tag or extra value and passes it to ActionHandler,
 * EquipItem, PhotoItem, Mail, PlayerProfile and similar handlers. Many menus built here take this
 * singleton as their renderer, with a kind that renderAt handles; for example, the category menu
 * is built with kind 0x38. Fixed submenus come from parallel static label, code and index arrays,
 * and the rest are assembled per call from GameTables and player state. The hero, item, unit or
 * mail a menu acts on travels in the PageNavigator attached to its screen.
 */
package unnamed;

import java.util.Vector;

/**
 * The only instance state is the lazily created singleton; every other field is a static final
 * table, so one instance can serve every screen that registers it.
 */
public final class GameMenuHandler implements Renderer {
	/**
	 * Created by the first getInstance call and reused afterwards; the constructor is private, so
	 * no other instance can exist.
	 */
	private static GameMenuHandler instance;

	/**
	 * Labels for the submenu that subtype 1 of the kind-1 menu opens. Entry i goes with
	 * labelCodes[i] and labelIndices[i], so all three arrays must keep the same length and order
	 * (seven entries).
	 */
	private static final String[] labels = { "属性", "成就", "怪物图鉴", "照片", "名片", "人气相册", "进入拍照" };

	/**
	 * Command codes passed to createListBox alongside the labels; reordering one array without the
	 * others pairs labels with the wrong command.
	 */
	private static final int[] labelCodes = { 0x2bc9, 0x2bd4, 0x2bd2, 0x2bd6, 0x2bd7, 0x2bd5, 0x2bed };

	/**
	 * Index values handed to createListBox with the labels, here simply 0 to 6 in row order.
	 */
	private static final int[] labelIndices = { 0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6 };

	/**
	 * Subtype 3 submenu. TextTable.getText runs once, when this class is initialized, so the texts
	 * are fixed at that moment and are not looked up again when the menu opens.
	 */
	private static final String[] partyLabels = { TextTable.getText(34), TextTable.getText(40), "队伍",
			TextTable.getText(126), "邮箱" };

	/**
	 * Codes for the subtype 3 submenu, parallel to partyLabels.
	 */
	private static final int[] partyCodes = { 0x2bc5, 0x2bd9, 0x2bda, 0x2bd3, 0x2bc4 };

	/**
	 * Index values for the subtype 3 submenu, one per label.
	 */
	private static final int[] partyIndices = { 0x0, 0x1, 0x2, 0x3, 0x4 };

	/**
	 * Subtype 4 submenu of two entries, read from TextTable at class initialization like
	 * partyLabels.
	 */
	private static final String[] regionLabels = { TextTable.getText(77), TextTable.getText(88) };

	/**
	 * Codes for the subtype 4 submenu, parallel to regionLabels.
	 */
	private static final int[] regionCodes = { 0x2bc3, 0x2bcd };

	private static final int[] regionIndices = { 0x0, 0x1 };

	/**
	 * Subtype 5 submenu; cityCodes and cityIndices below must match its three entries.
	 */
	private static final String[] cityLabels = { "城市", "国家", "创建国家" };

	private static final int[] cityCodes = { 0x2bcc, 0x2bcb, 0x2bca };

	private static final int[] cityIndices = { 0x0, 0x1, 0x2 };

	/**
	 * Subtype 6 submenu; activityCodes and activityIndices must match its four entries.
	 */
	private static final String[] activityLabels = { "游戏活动", "游戏公告", "游戏攻略", "竞技场" };

	private static final int[] activityCodes = { 0x2bd0, 0x2bdb, 0x2bd1, 0x2bdd };

	private static final int[] activityIndices = { 0x0, 0x1, 0x2, 0x3 };

	/**
	 * Subtype 8 submenu, taken from TextTable at class initialization; paired with guideCodes and
	 * guideIndices.
	 */
	private static final String[] guideLabels = { TextTable.getText(137), TextTable.getText(98), TextTable.getText(84) };

	private static final int[] guideCodes = { 0x2bd8, 0x2be4, 0x2be3 };

	private static final int[] guideIndices = { 0x0, 0x1, 0x2 };

	/**
	 * Private so that getInstance is the only way to obtain the handler.
	 */
	private GameMenuHandler() {
	}

	/**
	 * Returns the shared handler and creates it on the first call; the menus built below pass this
	 * value as their renderer.
	 */
	public static GameMenuHandler getInstance() {
		if (instance == null) {
			instance = new GameMenuHandler();
		}
		return instance;
	}

	/**
	 * Shows the study menu for one skill of one hero. With rebuild true it creates a new kind-5
	 * titled menu over screen; with rebuild false it refreshes screen in place, which is how the
	 * kind-5 branch of renderAt redraws after a study action succeeds. A null screen, hero or
	 * skill makes it do nothing.
	 */
	public static void showSkillStudy(ScreenBuilder screen, Hero hero,
			SkillItem skill, boolean rebuild) {
		if (screen == null || hero == null || skill == null) {
			return;
		}
		// The skill counts as studied when the hero's remaining count for its item id reaches the
		// skill level; for example, rem 3 with level 3 is studied and gets no study option, while
		// rem 2 with level 3 gets one.
		int rem = hero.getItemRemaining(skill.itemId);
		boolean studied = rem >= skill.level;
		Vector labelsVec = new Vector();
		Vector codesVec = new Vector();
		String desc;
		// Only an unstudied skill gets the study row with code 0x2b0d. For level 2 or higher the
		// level is turned into text (the byte appended to an empty string) and given to
		// fillPlaceholder with the template; level 1 uses the fixed label.
		if (!studied) {
			byte lv = skill.level;
			desc = lv > 1 ? GameUtil.fillPlaceholder(
					"学习%U级", new StringBuffer()
							.append(lv).append("").toString()) : "开始学习";
			labelsVec.addElement(desc);
			codesVec.addElement(new Integer(0x2b0d));
		}
		// The TextTable(4) row with code -1 is always added last, so the menu has at least one row
		// even for a studied skill.
		labelsVec.addElement(TextTable.getText(4));
		codesVec.addElement(new Integer(-1));
		if (rebuild) {
			// The menu is first built only to learn its layout width. The description is wrapped
			// to that width minus 14, the temporary screen is popped, and the menu is rebuilt with
			// the description as its title. The width is only known after creation, so this order
			// is required.
			ScreenBuilder tmpScreen = null;
			tmpScreen = ScreenBuilder.createTitledMenu("",
					Util.toStringArray(labelsVec), codesVec, getInstance(),
					(byte) 0x5, screen);
			desc = skill.buildDescription(true, tmpScreen.getView().getLayoutWidth() - 0xe);
			ScreenBuilder.pop(tmpScreen);
			tmpScreen = ScreenBuilder.createTitledMenu(desc,
					Util.toStringArray(labelsVec), codesVec, getInstance(),
					(byte) 0x5, screen);
			// A new navigator on the final screen carries the hero, the skill and the caller's
			// item list, which the kind-5 branch of renderAt reads back through getHeroHandler and
			// getSkillItem.
			PageNavigator nav = new PageNavigator(tmpScreen);
			nav.setHeroHandler(hero);
			nav.setSkillItem(skill);
			nav.setAllItems(screen.getRenderer().getAllItems());
		} else {
			// On refresh the current screen already exists, so its own width is used directly and
			// no temporary menu is needed.
			desc = skill.buildDescription(true, screen.getView().getLayoutWidth() - 0xe);
			ScreenBuilder.refreshList(screen, desc,
					Util.toStringArray(labelsVec), codesVec);
			// The existing navigator is reused, so its item list is left as it was and only hero
			// and skill are set again.
			PageNavigator nav = screen.getRenderer();
			nav.setHeroHandler(hero);
			nav.setSkillItem(skill);
			// Child 1, when present, shows a timed message: the congratulation text with rem
			// filled in, coloured by quality index (rem - 1) / 4, then a newline and the
			// description. Integer division maps rem 1–4 to index 0 and rem 5 to index 1. The text
			// clears after a delay of 30.
			ScrollTextPanel statusPanel = (ScrollTextPanel) screen
					.getChildById(1);
			if (statusPanel != null) {
				String statusMsg = new StringBuffer().append(
						ColorText.wrapColor(GameUtil.fillPlaceholder(
								"恭喜您成功学习%U级", new StringBuffer().append(
										rem).append("").toString()),
								GameTables.getQualityColor((rem - 1) / 4)))
						.append("\n").append(desc).toString();
				statusPanel.setTimedText(statusMsg);
				statusPanel.setClearDelay(0x1e);
			}
		}
	}

	/**
	 * Handles one key code for a screen, chosen first by its slot and then by its kind. The label
	 * outer lets nested switches leave the whole dispatch in one step; inside slot 0x10 this skips
	 * the final markActive, so a menu that has just opened another menu is not marked. An
	 * unlabeled break inside the nested if chains also exits outer, because the slot switch is the
	 * nearest enclosing switch.
	 */
	public final void renderAt(ScreenBuilder screen, int keyCode) {
		// screen must not be null here, because its slot is read before any of the checks below.
		outer: switch (screen.getSlot()) {
		case 0xf:
		case 0x28: {
			// Only key 0 acts in slots 0xf and 0x28; any other key returns at once.
			if (screen != null && keyCode == 0x0) {
				ScreenBuilder parent = screen.getParent();
				PageNavigator nav;
				ScrollList listComp;
				// List child 2 holds the options, and its tag is a Vector of Integer codes
				// parallel to the rows. Without a navigator or that list nothing happens.
				if ((nav = screen.getRenderer()) != null
						&& (listComp = (ScrollList) screen.getChildById(2)) != null) {
					int selIdx = listComp.selectedIndex;
					Vector tagVec = (Vector) listComp.getTag();
					// isOutOfRange guards the selected index against the tag vector. A null code
					// skips the action but still marks the screen active.
					if (!Util.isOutOfRange(selIdx, tagVec)) {
						if (tagVec.elementAt(selIdx) != null) {
							int selVal = ((Integer) tagVec.elementAt(selIdx)).intValue();
							short kind = screen.getKind();
							if (kind == 0x12) {
								if (parent == null || nav == null) {
									break;
								}
								// Kind 0x12: a positive code is merged into this navigator's mode
								// by applyOptionMask, and the result is written to the parent's
								// navigator before event 0x77 is sent to the parent. Codes of 0 or
								// below leave the mode untouched.
								int mode = nav.mode;
								if (selVal > 0) {
									int newMode = ScreenBuilder.applyOptionMask(mode, selVal);
									parent.getRenderer().mode = newMode;
									parent.dispatchEvent(0x77);
								}
							} else if (kind == 0x5) {
								// Kind 5 comes from showSkillStudy. When handleAction returns true
								// the same screen is refreshed with rebuild false, and the break
								// leaves renderAt without marking it active; when it returns false
								// the screen is marked active.
								if (SkillItem.handleAction(screen,
										nav.getHeroHandler(), nav.getSkillItem(), selVal)) {
									showSkillStudy(screen, nav.getHeroHandler(), nav.getSkillItem(),
											false);
									break;
								}
							} else if (kind == 0xc) {
								// Kind 0xc is also the kind given to the purchase menu built in
								// slot 0x97 for kind-0 lists.
								EquipItem.consume(parent, nav.getEquipItem(),
										selVal);
							} else if (kind == 0xb) {
								ActionHandler.dispatch(parent, selVal, nav.getEquipItem());
							} else if (kind != 0x6) {
								if (kind == 0x8) {
									EquipItem.consume(parent, nav.getEquipItem(),
											selVal);
								} else if (kind == 0x3e || kind == 0x3d) {
									if (nav == null || parent == null) {
										break;
									}
									EquipItem.consume(parent, nav.getEquipItem(),
											selVal);
								} else if (kind == 0x6c) {
									if (nav == null || parent == null) {
										break;
									}
									// Kind 0x6c takes the photo item from the parent's navigator
									// and the unit from this screen's navigator.
									PhotoItem.handleCommand(parent, selVal,
											parent.getRenderer().getPhotoItem(), nav.getUnitHandler());
								}
							}
						}
						// Reached for every in-range selection, including kinds with no branch
						// above.
						screen.markActive();
					}
				}
			}
			return;
		}
		// Slot 0x10 handles list menus. The selected row of list child 2 must exist, and its text
		// must differ from the TextTable(4) entry; choosing that entry only marks the screen
		// active.
		case 0x10: {
			ScreenBuilder parent = screen.getParent();
			PageNavigator nav = screen.getRenderer();
			ScrollList listComp;
			Widget selComp;
			if ((listComp = screen.getListChild(2)) != null
					&& (selComp = listComp.selected) != null) {
				String label;
				if ((label = ((ScrollingTextWidget) selComp).getText()) == null
						|| label.equals(TextTable.getText(4))) {
					screen.markActive();
					break;
				}
				// comps holds one tag per row. Leaving the closeMenu block by break closeMenu, or
				// by running to its end, reaches the markActive after it, while a plain break or
				// return skips that call.
				Vector comps = (Vector) listComp.getTag();
				Object tag = null;
				// leaving this block closes the menu
				closeMenu: {
					// When a tag vector exists, an out-of-range index or a null tag goes straight
					// to markActive. Without a vector, tag stays null, and the kinds below that
					// need an Integer tag stop early.
					if (comps != null && comps.size() >= 0) {
						int selIdx;
						if (!Util.isOutOfRange(selIdx = listComp.selectedIndex, comps)) {
							tag = comps.elementAt(selIdx);
						}
						if (tag == null) {
							break closeMenu;
						}
					}
					short kind = screen.getKind();
					// Kind 1 is the main menu. Only keys 0 and 3 open a submenu; key 2 marks the
					// screen active, and any other key leaves without action.
					if (kind == 1) {
						if (keyCode != 0x0 && keyCode != 0x3) {
							if (keyCode == 0x2) {
								screen.markActive();
							}
							break;
						}
						// Each submenu is placed using the screen's layout width and the selected
						// row's absolute y, so it appears level with the row that opened it.
						int subtype = selComp.getExtraValue();
						int sw = screen.getView().getLayoutWidth();
						int sy = selComp.getAbsoluteY();
						switch (subtype) {
						case 1:
							ScreenBuilder.createListBox(labels, labelCodes,
									labelIndices, sw, sy, (byte) 0x1);
							break;
						// Subtype 2 is built per call. Display order follows the order of the
						// addOption calls, while the index is passed separately; with both flags
						// on, the rows carry indices 0, 1, 6, 2, 3. isStallReady gates two rows,
						// the stall entry and the enchant entry.
						case 2: {
							Vector labelsVec = new Vector();
							Vector codesVec = new Vector();
							Vector idxVec = new Vector();
							Util.addOption(labelsVec, TextTable.getText(0),
									codesVec, 0x2bc8, idxVec, 0x0);
							Util.addOption(labelsVec, TextTable.getText(117),
									codesVec, 0x2bd8, idxVec, 0x1);
							if (EnchantOps.isStallReady()) {
								Util.addOption(labelsVec, "附魔摆摊",
										codesVec, 0x2c5c, idxVec, 0x6);
							}
							if (GameActions.isDecomposeEnabled()) {
								Util.addOption(labelsVec,
										TextTable.getText(159), codesVec,
										0x2c15, idxVec, 0x2);
							}
							if (EnchantOps.isStallReady()) {
								Util.addOption(labelsVec, "附魔",
										codesVec, 0x2c5a, idxVec, 0x3);
							}
							String[] labelsArr = Util.toStringArray(labelsVec);
							int[] codesArr = Util.toIntArray(codesVec);
							int[] idxArr = Util.toIntArray(idxVec);
							ScreenBuilder.createListBox(
									labelsArr, codesArr, idxArr, sw,
									sy, (byte) 0x1);
							break;
						}
						case 3:
							ScreenBuilder.createListBox(partyLabels, partyCodes,
									partyIndices, sw, sy, (byte) 0x1);
							break;
						case 4:
							ScreenBuilder.createListBox(regionLabels,
									regionCodes, regionIndices, sw, sy, (byte) 0x1);
							break;
						case 5:
							ScreenBuilder.createListBox(cityLabels, cityCodes,
									cityIndices, sw, sy, (byte) 0x1);
							break;
						case 6:
							ScreenBuilder.createListBox(activityLabels,
									activityCodes, activityIndices, sw, sy,
									(byte) 0x1);
							break;
						case 7: {
							Vector labelsVec = new Vector();
							Vector codesVec = new Vector();
							Vector idxVec = new Vector();
							Util.addOption(labelsVec, "角色列表", codesVec,
									0x2bdc, idxVec, 0x0);
							Util.addOption(labelsVec, "系统", codesVec,
									0x2bc2, idxVec, 0x1);
							Util.addOption(labelsVec, "游戏设置", codesVec,
									0x2bf8, idxVec, 0x2);
							Util.addOption(labelsVec, "脱离卡死", codesVec,
									0x2bde, idxVec, 0x3);
							// The two extra rows with index -1 appear only when a player exists
							// and its attribute 0x6a is at least 10. The leave-game row with index
							// 4 is always last.
							if (GameActions.player != null
									&& GameActions.player
											.getAttribute(0x6a) >= 0xa) {
								Util.addOption(labelsVec, "安全锁",
										codesVec, 0x2c18, idxVec, -0x1);
								Util.addOption(labelsVec, "排行榜",
										codesVec, 0x2c17, idxVec, -0x1);
							}
							Util.addOption(labelsVec, "离开游戏",
									codesVec, 0x2bdf, idxVec, 0x4);
							String[] labelsArr = Util.toStringArray(labelsVec);
							int[] codesArr = Util.toIntArray(codesVec);
							int[] idxArr = Util.toIntArray(idxVec);
							ScreenBuilder
									.createListBox(labelsArr, codesArr,
											idxArr, sw, sy, (byte) 0x1);
							break;
						}
						case 8:
							ScreenBuilder.createListBox(guideLabels, guideCodes,
									guideIndices, sw, sy, (byte) 0x1);
							break;
						// Any other subtype clears the screen stack and is dispatched as a command
						// with no screen and no hero. The return skips markActive.
						default:
							ScreenBuilder.clearStack();
							ActionHandler.dispatch((ScreenBuilder) null, subtype, (Hero) null);
							return;
						}
						// Leaves renderAt after a kind-1 submenu opens, so the main menu is not
						// marked active.
						break;
					}
					// The pop-up kinds 0x7a, 0x63, 0x6e, 0x6d, 0x65 and 0x69 follow one pattern.
					// They return when there is no parent, treat key 2 as close through break
					// closeMenu, and leave by break outer when a subtype opens another menu. Other
					// subtypes fall through to the key-0 check below.
					if (kind == 0x7a) {
						if (parent == null) {
							return;
						}
						if (keyCode == 0x2) {
							break closeMenu;
						}
						int subtype;
						switch (subtype = selComp.getExtraValue()) {
						case 1:
							PlayerInfo.showSlotDialog(parent, parent.getRenderer().getPlayerInfo(),
									selComp);
							break outer;
						// The scroll list is placed just right of the selected row (its absolute x
						// plus its layout width), level with its top. It uses codes 0x30eb and
						// 0x30ec and returns without marking the screen active.
						case 2: {
							PlayerInfo info = parent.getRenderer().getPlayerInfo();
							Vector labelsVec = new Vector();
							Vector codesVec = new Vector();
							Vector idxVec = new Vector();
							String[] menuItems = { "点评", "属性" };
							if (selComp != null) {
								Util.addOption(labelsVec, "点评", codesVec,
										0x30eb);
								Util.addOption(labelsVec, "属性", codesVec,
										0x30ec);
								int[] codesArr = Util.toIntArray(codesVec);
								int[] idxArr = Util.toIntArray(idxVec);
								ScreenBuilder.createScrollList(
										menuItems,
										codesArr,
										idxArr,
										selComp.getAbsoluteX()
												+ selComp.getLayoutWidth(),
										selComp.getAbsoluteY(),
										(byte) 0x36,
										parent,
										ActionHandler.getInstance(),
										codesVec);
								return;
							}
							Util.addOption(labelsVec, TextTable.getText(4),
									codesVec, -0x1);
							Util.addOption(labelsVec, "点评", codesVec, 0x30dd);
							Util.addOption(labelsVec, "属性", codesVec, 0x30de);
							ScreenBuilder.createSimpleItem(
									Util.toStringArray(labelsVec), codesVec,
									-0x1, ActionHandler.getInstance(), (short) 0x35,
									parent);
							break outer;
						}
						default:
							break;
						}
					} else if (kind == 0x63) {
						if (parent == null) {
							return;
						}
						if (keyCode == 0x2) {
							break closeMenu;
						}
						int subtype;
						switch (subtype = selComp.getExtraValue()) {
						case 1:
							RankEntry.showList(parent, parent
									.getRenderer().getRankEntry(), selComp);
							break outer;
						case 2:
							RankEntry.showSubList(parent, parent
									.getRenderer().getRankEntry(), selComp);
							break outer;
						case 3:
							// Subtype 3 sends title command 0x4eee and then continues like the
							// other subtypes to the key check below.
							ActionHandler.handleTitleCommand(parent, 0x4eee);
							break;
						default:
							break;
						}
					} else if (kind == 0x6e) {
						if (parent == null) {
							return;
						}
						if (keyCode == 0x2) {
							break closeMenu;
						}
						ActionHandler.handleLotteryCommand(parent,
								selComp.getExtraValue());
					} else if (kind == 0x6d) {
						if (parent == null) {
							return;
						}
						if (keyCode == 0x2) {
							break closeMenu;
						}
						int subtype;
						switch (subtype = selComp.getExtraValue()) {
						case 1:
							PlayerProfile.showApprenticeRules(parent);
							break;
						case 2:
							PlayerProfile.showPriceMenuDuplicate(parent, parent
									.getRenderer().getProfileHandler(), selComp);
							break outer;
						case 3:
							PlayerProfile.showRoleMenu(parent, parent
									.getRenderer().getProfileHandler(), selComp);
							break outer;
						default:
							break;
						}
					} else if (kind == 0x65) {
						if (parent == null) {
							return;
						}
						if (keyCode == 0x2) {
							break closeMenu;
						}
						int subtype;
						switch (subtype = selComp.getExtraValue()) {
						case 1:
							PlayerProfile.showLevelMenu(parent, parent
									.getRenderer().getProfileHandler(), selComp);
							break outer;
						case 2:
							PlayerProfile.showPriceMenu(parent, parent
									.getRenderer().getProfileHandler(), selComp);
							break outer;
						case 3:
							PlayerProfile.showSortMenu(parent, parent
									.getRenderer().getProfileHandler(), selComp);
							break outer;
						case 4:
							// Subtype 4 sends role command 0x4fbd and then continues to the key
							// check below.
							ActionHandler.handleRoleCommand(parent, 0x4fbd);
							break;
						default:
							break;
						}
					} else if (kind == 0x69) {
						if (parent == null) {
							return;
						}
						if (keyCode == 0x2) {
							break closeMenu;
						}
						int subtype;
						switch (subtype = selComp.getExtraValue()) {
						// These subtypes are the same four codes as the filter list that slot 0x97
						// builds with kind 0x69. The first three open pickers placed beside the
						// row, and 0x3a9e opens the search form.
						case 0x3a9b:
							showItemPicker(parent, selComp);
							break outer;
						case 0x3a9c:
							showSecondPicker(parent, selComp);
							break outer;
						case 0x3a9d:
							showThirdPicker(parent, selComp);
							break outer;
						case 0x3a9e:
							openSearch(parent);
							break;
						default:
							break;
						}
					}
					// Past this point only key 0 acts; any other key returns without marking the
					// screen active.
					if (keyCode != 0x0) {
						return;
					}
					// In this chain most kinds need an Integer tag. A failed check leaves by
					// return or by plain break, which behave the same here: both skip the final
					// markActive.
					if (kind == 0x64) {
						if (!(tag instanceof Integer) || nav == null || nav.getProfileHandler() == null
								|| parent == null) {
							break;
						}
						// Kind 0x64 buys the shop item whose code is the row's tag, through the
						// navigator's profile handler.
						nav.getProfileHandler().buyShopItem(((Integer) tag).intValue());
					} else if (kind == 0x66) {
						if (parent == null) {
							return;
						}
						ActionHandler.handleAchievementCommand(parent, selComp.getExtraValue());
					} else if (kind == 0x61) {
						if (!(tag instanceof Integer)) {
							return;
						}
						ActionHandler.executeStateCommand(parent,
								(Integer) tag);
					} else if (kind == 0x5e || kind == 0x5f || kind == 0x60) {
						if (!(tag instanceof Integer)) {
							return;
						}
						ActionHandler.handleArmyCommand(parent, (Integer) tag);
					} else if (kind == 0x5b) {
						if (!(tag instanceof Integer)) {
							return;
						}
						ActionHandler.handleMenu91Choice(parent, (Integer) tag);
					} else if (kind == 0x5c) {
						if (!(tag instanceof Integer)) {
							return;
						}
						ActionHandler.handleMenu92Choice(parent, (Integer) tag);
					} else if (kind == 0x5d) {
						if (!(tag instanceof Integer)) {
							return;
						}
						ActionHandler.executeTacticCommand(parent, (Integer) tag);
					} else if (kind == 0x5a) {
						if (!(tag instanceof Integer) || nav == null) {
							break;
						}
						ActionHandler.dispatchForOwner(parent, ((Integer) tag).intValue(), nav.getUnitHandler());
					} else if (kind == 0x59) {
						if (!(tag instanceof Integer)) {
							return;
						}
						// Kind 0x59 acts on the parent's navigator and business card. If either is
						// missing, nothing runs and the screen is still marked active.
						int cmd = ((Integer) tag).intValue();
						PageNavigator parentNav;
						BusinessCard state;
						if (parent != null && (parentNav = parent.getRenderer()) != null
								&& (state = parentNav.getBusinessCard()) != null) {
							switch (cmd) {
							case 0x2b1c:
								ActionHandler.dispatch(parent, cmd, parentNav.getHeroHandler());
								break;
							case 0x2b1d:
								// The info view opens only when fetch returns true.
								if (state.fetch()) {
									ScreenBuilder.showInfo(parentNav.getHeroHandler(), state);
								}
								break;
							case 0x2ba2:
								BusinessCard.chooseCardStyle(parent);
								break;
							case 0x2ba3:
								BusinessCard.editCard(parent);
								break;
							case 0x2ba4:
								BusinessCard.chooseBackground(parent);
								break;
							case 0x2ba5:
								state.editSignature(parent);
								break;
							default:
								break;
							}
						}
					} else if (kind == 0x57) {
						if (!(tag instanceof Integer)) {
							return;
						}
						// Kind 0x57 marks the screen active before the dispatch runs, with no
						// screen and no hero.
						screen.markActive();
						ActionHandler.dispatch((ScreenBuilder) null, ((Integer) tag).intValue(), (Hero) null);
					} else if (kind == 0x56) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.dispatchWithContext(((Integer) tag).intValue(), parent);
					} else if (kind == 0x55) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.dispatchSecondWithContext(((Integer) tag).intValue(), parent);
					} else if (kind == 0x50 || kind == 0x51 || kind == 0x52
							|| kind == 0x53 || kind == 0x54) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						// The context object depends on kind: 0x52 passes the navigator's unit,
						// 0x53 its data, and 0x50, 0x51 and 0x54 pass null.
						Object context = null;
						if (kind == 0x52 && nav != null) {
							context = nav.getUnitHandler();
						} else if (kind == 0x53 && nav != null) {
							context = nav.data;
						}
						ActionHandler.executeCommand(((Integer) tag).intValue(), parent, context);
					} else if (kind == 0x44 || kind == 0x45 || kind == 0x46) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						CityInfo cityTag = null;
						// The city info is optional: without a navigator, null is passed to
						// handleCityOperation.
						if (nav != null) {
							cityTag = nav.getCityInfo();
						}
						ActionHandler.handleCityOperation(
								((Integer) tag).intValue(), parent, cityTag);
					} else if (kind == 0x43) {
						if (!(tag instanceof Integer) || parent == null || nav == null) {
							break;
						}
						int cmd;
						// Kind 0x43 knows four codes: 7 requests state 5, 4 shows details for the
						// navigator's unit, and 0x386 and 0x387 go to executeMenuCommand. Any
						// other code does nothing.
						if ((cmd = ((Integer) tag).intValue()) == 7) {
							GameActions.requestState(5);
						} else if (cmd == 4) {
							ActionHandler.showSubjectDetails(parent, nav.getUnitHandler());
						} else if (cmd == 0x386 || cmd == 0x387) {
							ActionHandler.executeMenuCommand(parent, cmd);
						}
					} else if (kind == 0x42) {
						if (!(tag instanceof Integer) || nav == null || parent == null) {
							break;
						}
						ActionHandler.executeCommand(((Integer) tag).intValue(), parent, nav.data);
					} else if (kind == 0x41) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						int cmd = ((Integer) tag).intValue();
						ActionHandler.dispatch(parent, cmd, (Hero) null);
					} else if (kind == 0x40) {
						if (!(tag instanceof Integer) || nav == null || parent == null) {
							break;
						}
						ActionHandler.dispatch(parent, ((Integer) tag).intValue(), nav.getUnitHandler());
					} else if (kind == 0x3f) {
						if (!(tag instanceof Integer) || nav == null) {
							break;
						}
						EquipItem.consume(parent, nav.getEquipItem(),
								((Integer) tag).intValue());
					} else if (kind == 0x3e) {
						if (!(tag instanceof Integer) || nav == null || parent == null) {
							break;
						}
						EquipItem.consume(parent, nav.getEquipItem(),
								((Integer) tag).intValue());
					} else if (kind == 0x3d) {
						if (!(tag instanceof Integer)) {
							return;
						}
						((Integer) tag).intValue();
					} else if (kind == 0x6b) {
						if (!(tag instanceof Integer) && parent != null) {
							return;
						}
						((Integer) tag).intValue();
					} else if (kind == 0x3c) {
						if (!(tag instanceof Integer)) {
							return;
						}
						// The row's code is passed to loadList as the list to load; kind 0x6a
						// below does the same.
						EquipItem.loadList(((Integer) tag).intValue());
					} else if (kind == 0x6a) {
						if (!(tag instanceof Integer) && parent != null) {
							return;
						}
						EquipItem.loadList(((Integer) tag).intValue());
					} else if (kind == 0x3b) {
						if (!(tag instanceof Integer) || parent == null || nav == null) {
							break;
						}
						// Kind 0x3b needs both a parent and a navigator, because the achievement
						// comes from the navigator and the parent receives the result.
						Achievement.handleAction(((Integer) tag)
								.intValue(), nav.getAchievement(), parent);
					} else if (kind == 0x3a) {
						if (!(tag instanceof Integer) || nav == null || nav.getTaskUnit() == null) {
							break;
						}
						TaskUnit.handleMenuCommand(((Integer) tag)
								.intValue(), nav.getTaskUnit());
					} else if (kind == 0x39) {
						if (!(tag instanceof Integer) || nav == null || nav.getTaskUnit() == null) {
							break;
						}
						// Kind 0x39 moves the navigator's task unit, always passing -1 as the
						// third argument.
						TaskUnit.handleMoveCommand(((Integer) tag)
								.intValue(), nav.getTaskUnit(), -0x1);
					} else if (kind == 0x37) {
						if (!(tag instanceof Integer)) {
							return;
						}
						// Kind 0x37 maps five codes to different screens. 0x2b50 and 0x2b52 open
						// the material menu with kinds 0x3d and 0x3c and no parent; unknown codes
						// do nothing.
						int cmd = ((Integer) tag).intValue();
						switch (cmd) {
						case 0x2b13:
							EquipItem.loadList(0x1);
							break;
						case 0x2b4f:
							ScreenBuilder.openRecruit(EquipItem.getSynthesisTextOrNoneList(),
									null, 0x2);
							break;
						case 0x2b50:
							showByteMenuNoBind(null, (byte) 0x3d);
							break;
						case 0x2b51:
							ScreenBuilder.openMailAttachments((byte) 0x1,
									(ScreenBuilder) null, (Object) null);
							break;
						case 0x2b52:
							showByteMenuNoBind(null, (byte) 0x3c);
							break;
						default:
							break;
						}
						// Leaves renderAt, so the kind-0x37 menu is not marked active after
						// opening another screen.
						break;
					} else if (kind == 0x34 || kind == 0x58) {
						if (!(tag instanceof Integer) || nav == null) {
							break;
						}
						// Code 0x2b15 acts on this navigator's photo item; every other code
						// switches to the photo item of the parent's navigator, which therefore
						// needs a parent.
						PhotoItem cam = nav.getPhotoItem();
						int cmdCode;
						if ((cmdCode = ((Integer) tag).intValue()) != 0x2b15) {
							cam = parent.getRenderer().getPhotoItem();
						}
						PhotoItem.handleCommand(parent, cmdCode, cam, nav.getUnitHandler());
					} else if (kind == 0x33 || kind == 0x78) {
						if (!(tag instanceof Integer) || nav == null || parent == null) {
							break;
						}
						// Kinds 0x33 and 0x78 both pass the navigator's unit, the parent and the
						// code to dispatchAction.
						ActionHandler.dispatchAction(nav.getUnitHandler(),
								parent, ((Integer) tag).intValue());
					} else if (kind == 0x79) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.handleMenu121Choice(parent, (Integer) tag);
					} else if (kind == 0x35) {
						if (parent == null || nav == null || !(tag instanceof Integer)) {
							break;
						}
						int selVal = ((Integer) tag).intValue();
						int mode = nav.mode;
						// Same mode update as kind 0x12 in slots 0xf and 0x28: a positive code is
						// merged by applyOptionMask and written to the parent's navigator, then
						// event 0x77 is sent to the parent.
						if (selVal > 0) {
							int newMode = ScreenBuilder.applyOptionMask(mode, selVal);
							parent.getRenderer().mode = newMode;
							parent.dispatchEvent(0x77);
						}
					} else if (kind == 0x36) {
						if (parent == null || nav == null || !(tag instanceof Integer)) {
							break;
						}
						// Kind 0x36 passes the navigator's equipment item with the mail; kind 0x6f
						// below passes null instead.
						Mail.handleCommand(parent, nav.getMail(), nav.getEquipItem(),
								((Integer) tag).intValue());
					} else if (kind == 0x6f) {
						if (parent == null || nav == null || !(tag instanceof Integer)) {
							break;
						}
						Mail.handleCommand(parent, nav.getMail(), null,
								((Integer) tag).intValue());
					} else if (kind == 0x73) {
						if (parent == null || !(tag instanceof Integer)) {
							break;
						}
						// Kind 0x73 reads the mail selected in the parent's list child 2. Code 0xa
						// decrements the counter for the parent's mode when that mail has
						// contents, 0x10 sends a service mail, and any other code is dispatched as
						// a command.
						int cmd = ((Integer) tag).intValue();
						PageNavigator parentNav;
						if (parent != null && (parentNav = parent.getRenderer()) != null) {
							Mail mail = parentNav.getMail();
							ScrollList scrollList;
							if ((scrollList = parent.getListChild(2)) != null) {
								Object selTag = scrollList.selected.getTag();
								switch (cmd) {
								case 0xa:
									if (((Mail) selTag).hasContents() && mail != null) {
										mail.decrementCounter(parentNav.mode);
									}
									break;
								case 0x10:
									Mail.sendServiceMail();
									break;
								default:
									ActionHandler.dispatch(parent, cmd, (Hero) null);
									break;
								}
							}
						}
					} else if (kind == 0x38) {
						// Kind 0x38 comes from showCategoryMenu, whose rows carry Byte tags. The
						// chosen byte is stored on the parent's child 0x3a9d, and then the filter
						// rows are updated.
						if (!(tag instanceof Byte) || parent == null) {
							break;
						}
						parent.getChildById(0x3a9d).setTag(tag);
						ScreenBuilder.updateFilterRows(parent);
					} else if (kind == 0x62) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.handleMenu98Choice(parent, (Integer) tag);
					} else if (kind == 0x77) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.handleMenu119Choice(parent, (Integer) tag);
					} else if (kind == 0x74 || kind == 0x75) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.handleMenu116Choice(parent, (Integer) tag);
					} else if (kind == 0x67) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.handleMenu103Choice(parent, (Integer) tag);
					} else if (kind == 0x71 || kind == 0x72) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.handleMenu103Choice(parent, (Integer) tag);
					} else if (kind == 0x68) {
						if (parent == null) {
							return;
						}
						// Kind 0x68 uses the row's extra value instead of its tag.
						PhotoItem.handleKey(parent, selComp.getExtraValue());
					} else if (kind == 0x70) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.handleMenu112Choice(parent, (Integer) tag);
					} else if (kind == 0x76) {
						if (!(tag instanceof Integer) || parent == null) {
							break;
						}
						ActionHandler.handleMenu118Choice(parent, (Integer) tag);
					} else if (kind == 0x7b) {
						// The kinds from 0x7b on do not check the tag's type, so their tag must be
						// an Integer or null; any other type fails the cast. Key 2 skips the
						// handler, and the screen is still marked active after the block.
						if (parent == null) {
							return;
						}
						if (keyCode != 0x2) {
							ActionHandler.handleMenu123Choice(parent, (Integer) tag);
						}
					} else if (kind == 0x7c) {
						if (parent == null) {
							return;
						}
						if (keyCode != 0x2) {
							ActionHandler.handleMenu124Choice(parent, (Integer) tag);
						}
					} else if (kind == 0x7d) {
						// Kinds 0x7d and 0x7f to 0x89 mark the screen active right after their
						// handler, as well as at the end of the block.
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu125Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x7e) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu126Choice(parent, (Integer) tag);
						}
					} else if (kind == 0x7f) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu127Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x80) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu128Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x81) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu129Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x82) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu130Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x83) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu131Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x84) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu132Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x85) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu133Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x86) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu134Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x87) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu135Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x88) {
						if (parent != null && keyCode != 0x2) {
							ActionHandler.handleMenu136Choice(parent, (Integer) tag);
							screen.markActive();
						}
					} else if (kind == 0x89 && parent != null && keyCode != 0x2) {
						ActionHandler.handleMenu137Choice(parent, (Integer) tag);
						screen.markActive();
					}
				}
				// Reached by break closeMenu and by any branch that completes normally.
				screen.markActive();
			}
			return;
		}
		// Slot 0x43 is the item screen with kinds 1 to 4. Keys 1 and 0xe run the cleanup at the
		// end, keys 0x32 and 0x96 refresh the trade slots, key 6 runs the per-kind action, and key
		// 0 opens the action for the selected item. Without a navigator or hero, nothing happens.
		case 0x43: {
			if (screen != null) {
				short kind = screen.getKind();
				PageNavigator nav;
				Hero player;
				if ((nav = screen.getRenderer()) != null && (player = nav.getHeroHandler()) != null) {
					if (keyCode != 0x1 && keyCode != 0xe) {
						if (keyCode != 0x32 && keyCode != 0x96) {
							// For kinds 1 and 4, key 6 opens the stall menu when the player is in
							// category one, and otherwise dispatches 0x2be2. Kind 2 confirms
							// decomposition and kind 3 absorbs items.
							if (keyCode == 0x6) {
								if (kind == 0x1) {
									if (player.isCategoryOne()) {
										showStallMenu(screen);
										break;
									}
									ActionHandler.dispatch(screen, 0x2be2, (Hero) null);
									break;
								}
								if (kind == 0x2) {
									GameActions.confirmDecompose(screen);
									break;
								}
								if (kind == 0x3) {
									EnchantOps.absorbItems(screen, (byte) 0x1);
									break;
								}
								if (kind == 0x4) {
									if (player.isCategoryOne()) {
										showStallMenu(screen);
										break;
									}
									ActionHandler.dispatch(screen, 0x2be2, (Hero) null);
								}
								return;
							}
							if (keyCode == 0x0) {
								// Both list children 0x29 and 0x22 must exist. The first visible
								// one supplies the selection, with 0x29 checked first; if neither
								// is visible, no item is chosen.
								ScrollList list = screen.getListChild(0x29);
								ScrollList partyList = screen.getListChild(0x22);
								Widget selComp = null;
								if (list.isVisible()) {
									selComp = list.selected;
								} else if (partyList.isVisible()) {
									selComp = partyList.selected;
								}
								GameItem item;
								if (selComp != null && (item = (GameItem) selComp.getTag()) != null) {
									// Each kind passes its own action label along with the root
									// screen's extra value; kind 4 uses the same label as kind 1.
									if (kind == 0x1) {
										ActionHandler.handleItemAction(screen, item,
												selComp.getRootScreen().getExtraValue(),
												TextTable.getText(0x75));
										break;
									}
									if (kind == 0x2) {
										ActionHandler.handleItemAction(screen, item,
												selComp.getRootScreen().getExtraValue(),
												TextTable.getText(0x9f));
										break;
									}
									if (kind == 0x3) {
										ActionHandler.handleItemAction(screen, item,
												selComp.getRootScreen().getExtraValue(), "附魔");
										break;
									}
									if (kind == 0x4) {
										ActionHandler.handleItemAction(screen, item,
												selComp.getRootScreen().getExtraValue(),
												TextTable.getText(0x75));
									}
								}
							}
							break;
						}
						ScreenBuilder.refreshTradeSlots(screen, false);
						return;
					}
					// Cleanup applies 0 and then 3 to the whole inventory. It drops the shared
					// scene items only when the player is not in category one, and it always drops
					// the shared decompose slots and pending requests.
					Inventory.applyToAll(player, 0x0);
					Inventory.applyToAll(player, 0x3);
					if (!player.isCategoryOne()) {
						GameActions.sceneItems = null;
					}
					GameActions.decomposeSlots = null;
					GameActions.pendingRequests = null;
					screen.markActive();
					return;
				}
			}
			break;
		}
		// Slot 0x96 is a search form. Key 0x10 refreshes the name fields and then still checks the
		// selected row of list 0x3a99, which must have a selection. Only key 0 acts on the row's
		// extra value.
		case 0x96: {
			if (screen != null) {
				if (keyCode == 0x10) {
					ActionHandler.refreshNameFields(screen);
				}
				ScrollList list;
				if ((list = screen.getListChild(0x3a99)) != null) {
					int subtype = list.selected.getExtraValue();
					if (keyCode == 0x0) {
						if (screen != null) {
							switch (subtype) {
							// 0x3a9a reads the form, passing whether flag 0x400 is set. The next
							// three codes open a full-size picker, so they leave through break
							// outer.
							case 0x3a9a:
								EquipItem.readSearchForm(screen, screen.hasFlag(0x400));
								break outer;
							case 0x3a9b:
								showQualityMenu(screen);
								break outer;
							case 0x3a9c:
								showLevelRangeMenu(screen);
								break outer;
							case 0x3a9d:
								showCategoryMenu(screen);
								break outer;
							case 0x3a9e:
								openSearch(screen);
								break;
							default:
								break;
							}
						}
					}
				}
			}
			return;
		}
		// Slot 0x97 keeps its navigator in the screen's user data, not in its renderer. Key 1
		// sends event 0x32 to the parent and marks the screen active.
		case 0x97: {
			if (screen != null) {
				short kind = screen.getKind();
				PageNavigator nav;
				if ((nav = (PageNavigator) screen.getUserData()) != null) {
					if (keyCode == 0x1) {
						if (screen.getParent() != null) {
							screen.getParent().dispatchEvent(0x32);
						}
						screen.markActive();
						break;
					}
					if (keyCode == 0x6) {
						// For kind 0, key 6 opens the filter list of kind 0x69 with this handler,
						// anchored at x 0 and the screen height. Its codes are the values the
						// kind-0x69 branch switches on. Kind 1 opens the material menu with kind
						// 0x6b instead.
						if (kind == 0x0) {
							Vector tagsVec = new Vector();
							Vector comps = new Vector();
							Vector defaultCodes = new Vector();
							Util.addOption(tagsVec, "类型", comps, 0x3a9d, defaultCodes, -0x1);
							Util.addOption(tagsVec, "品质", comps, 0x3a9b, defaultCodes, -0x1);
							Util.addOption(tagsVec, "等级", comps, 0x3a9c, defaultCodes, -0x1);
							Util.addOption(tagsVec, "搜索", comps, 0x3a9e, defaultCodes, -0x1);
							ScreenBuilder.createScrollList(Util.toStringArray(tagsVec), Util.toIntArray(comps),
									Util.toIntArray(defaultCodes), 0x0, MainCanvas.screenHeight,
									(byte) 0x69, screen, getInstance(), comps);
						} else if (kind == 0x1) {
							showByteMenu(screen, (byte) 0x6b, null);
						}
					} else if (keyCode == 0x10) {
						ActionHandler.refreshNameFields(screen);
					}
					ScrollList list;
					// Without list 0x3afd or a selected row, the rest of this slot is skipped,
					// including key 0x71.
					if ((list = screen.getListChild(0x3afd)) == null || list.selected == null) {
						break;
					}
					if (keyCode == 0x71) {
						nav.reset();
						break;
					}
					GameItem item2;
					// The navigator gets the key first. A selection opens a menu only when
					// navigate does not take the key, the key is 0 and the row holds an item.
					if (!nav.navigate(keyCode) && keyCode == 0x0
							&& (item2 = (GameItem) list.selected.getTag()) != null) {
						if (kind == 0x0) {
							Vector commands = new Vector();
							Vector goodsIds = new Vector();
							Util.addOption(commands, TextTable.getText(4), goodsIds, -0x1);
							Util.addOption(commands, "购买", goodsIds, 0x2b70);
							if (item2.isSkillItem()) {
								Util.addOption(commands, "详情", goodsIds, 0x2b61);
							}
							// Same build, measure, pop and rebuild steps as showSkillStudy. The
							// width is reduced by 14 twice, so a 200-wide layout gives w 186 and
							// wraps the description at 172.
							ScreenBuilder tempScreen = ScreenBuilder.createTitledMenu(
									null, Util.toStringArray(commands), goodsIds,
									this, (byte) 0xc, screen);
							int w = tempScreen.getView().getLayoutWidth() - 14;
							String desc = new StringBuffer().append(item2.getDisplayName(true)).append("\n")
									.append(item2.describe(GameActions.player, w - 14)).toString();
							ScreenBuilder.pop(tempScreen);
							PageNavigator.create(ScreenBuilder.createTitledMenu(desc,
									Util.toStringArray(commands), goodsIds,
									this, (byte) 0xc, screen)).setItem(item2);
							break;
						}
						if (kind == 0x1) {
							Vector commands = new Vector();
							Vector goodsIds = new Vector();
							// count stays 0 when the player has no board, so the supply row
							// appears only for an owned item. For example, three copies add the
							// count to the title and show the supply option.
							int count = 0;
							StringBuffer descBuf = new StringBuffer();
							if (item2 != null) {
								int itemId = item2.itemId;
								if (GameActions.player.board != null) {
									count = GameActions.player.board.countItemsOf(itemId);
									descBuf.append(new StringBuffer().append("   ").append(
											GameUtil.fillPlaceholder("(现有%U个)", new StringBuffer().append(count)
													.append("").toString())).toString());
								}
								descBuf.append("\n");
								descBuf.append(item2.describeFull(GameActions.player,
										-0x1, false));
							}
							if (item2 != null && count > 0) {
								Util.addOption(commands, "供应", goodsIds, 0x2b74);
							}
							Util.addOption(commands, TextTable.getText(4), goodsIds, -0x1);
							String[] items = Util.toStringArray(commands);
							PageNavigator.create(ScreenBuilder.createTitledMenu(
									descBuf.toString(), items, goodsIds,
									getInstance(), (byte) 0x3d, screen)).setItem(item2);
						}
					}
				}
			}
			return;
		}
		// Slot 0x98: keys 2 and 3 refill the item info without looking at the list. Key 0 on a row
		// with an item opens the kind-0x3f order menu, 40 wider than its longest label.
		case 0x98: {
			if (screen != null) {
				if (keyCode == 0x2 || keyCode == 0x3) {
					ScreenBuilder.fillItemInfo(screen, false);
					break;
				}
				ScrollList scrollList;
				if ((scrollList = screen.getListChild(0x1aa9)) == null || scrollList.selected == null) {
					break;
				}
				GameItem item = (GameItem) scrollList.selected.getTag();
				if (keyCode == 0x0) {
					if (item != null) {
						Vector commands = new Vector();
						Vector goodsIds = new Vector();
						Util.addOption(commands, "提取订单", goodsIds, 0x2b72);
						Util.addOption(commands, "取消订单", goodsIds, 0x2b73);
						Util.addOption(commands, TextTable.getText(4), goodsIds, -0x1);
						String[] commandsArray = Util.toStringArray(commands);
						PageNavigator.create(ScreenBuilder.createSimpleItem(
								commandsArray, goodsIds, GameUtil.maxStringWidth(
										commandsArray) + 0x28, getInstance(),
								(short) 0x3f, screen)).setItem(item);
					}
				}
			}
			return;
		}
		// Slot 0x99 needs list 0x3bc5 with a selection for every key. Key 0x13 places an order for
		// the selected item, which may be null.
		case 0x99: {
			if (screen != null) {
				ScrollList scrollList;
				if ((scrollList = screen.getListChild(0x3bc5)) == null || scrollList.selected == null) {
					break;
				}
				GameItem item = (GameItem) scrollList.selected.getTag();
				if (keyCode == 0x13) {
					EquipItem.placeOrder(item, screen);
					break;
				}
				if (keyCode == 0x0) {
					Vector commands = new Vector();
					Vector goodsIds = new Vector();
					ScreenBuilder targetScreen;
					// With flag 0x400 set, the menu is titled with the item's full description;
					// without it, a plain list adds the two TextTable options with codes 0x386 and
					// 0x387. Both menus use kind 0x3e, and the order row appears only when an item
					// is selected.
					if (screen.hasFlag(0x400)) {
						if (item != null) {
							Util.addOption(commands, "发布订单", goodsIds, 0x2b71);
						}
						Util.addOption(commands, TextTable.getText(4), goodsIds, -0x1);
						String desc = "";
						if (item != null) {
							desc = item.describeFull(GameActions.player, -0x1, false);
						}
						targetScreen = ScreenBuilder.createTitledMenu(
								desc, Util.toStringArray(commands), goodsIds,
								getInstance(), (byte) 0x3e, screen);
					} else {
						Util.addOption(commands, TextTable.getText(0xb2),
								goodsIds, 0x386);
						if (item != null) {
							Util.addOption(commands, "发布订单", goodsIds, 0x2b71);
						}
						Util.addOption(commands, TextTable.getText(0xb3),
								goodsIds, 0x387);
						Util.addOption(commands, TextTable.getText(4), goodsIds, -0x1);
						String[] commandsArray = Util.toStringArray(commands);
						targetScreen = ScreenBuilder.createSimpleItem(
								commandsArray, goodsIds, GameUtil.maxStringWidth(
										commandsArray) + 0x28, getInstance(),
								(short) 0x3e, screen);
					}
					PageNavigator.create(targetScreen).setItem(item);
					break;
				}
				// Key 6 opens the material menu with kind 0x6a. Keys 2 and 3 go to the navigator.
				// Key 1 sends event 0x32 to the parent and marks the screen active.
				if (keyCode == 0x6) {
					showByteMenu(screen, (byte) 0x6a, null);
					break;
				}
				if (keyCode == 0x2 || keyCode == 0x3) {
					screen.getRenderer().navigate(keyCode);
					break;
				}
				if (keyCode == 0x1) {
					if (screen.getParent() != null) {
						screen.getParent().dispatchEvent(0x32);
					}
					screen.markActive();
				}
			}
			return;
		}
		// Slot 0x9a: key 0x74 refills the selected list and marks the screen active only while the
		// player is not active; keys 4 and 5 refill it in the other mode.
		case 0x9a: {
			if (screen != null) {
				if (keyCode == 0x74) {
					ScreenBuilder.fillSelectedList(screen, true);
					if (!GameActions.player.isActive()) {
						screen.markActive();
					}
					break;
				}
				if (keyCode == 0x4 || keyCode == 0x5) {
					ScreenBuilder.fillSelectedList(screen, false);
					break;
				}
				if (keyCode == 0x0) {
					ScrollList scrollList;
					if ((scrollList = screen.getListChild(0x3c29)) == null || scrollList.selected == null) {
						break;
					}
					Unit2 member = (Unit2) scrollList.selected.getTag();
					if (member != null) {
						// A player for whom isHostingUnit is true gets three extra options; every
						// other player gets only the leave option. The cancel row here uses code
						// 0x3e6, not -1.
						boolean isLeader = GameActions.player.isHostingUnit();
						Vector commands = new Vector();
						Vector goodsIds = new Vector();
						Util.addOption(commands, "详细", goodsIds, 0x2b02);
						if (isLeader) {
							Util.addOption(commands, "解散", goodsIds, 0x2b04);
							Util.addOption(commands, "踢人", goodsIds, 0x2b06);
							Util.addOption(commands, "提升队长", goodsIds, 0x2b07);
						} else {
							Util.addOption(commands, "离开队伍", goodsIds, 0x2b05);
						}
						Util.addOption(commands, TextTable.getText(4), goodsIds, 0x3e6);
						String[] commandsArray = Util.toStringArray(commands);
						PageNavigator.create(ScreenBuilder.createSimpleItem(
								commandsArray, goodsIds, GameUtil.maxStringWidth(
										commandsArray) + 0x28, getInstance(),
								(short) 0x40, screen)).setUnitHandler(member);
					}
				}
			}
			return;
		}
		default:
			break;
		}
	}

	/**
	 * Drawing needs nothing beyond marking the screen active.
	 */
	public final void render(ScreenBuilder screen) {
		screen.markActive();
	}

	/**
	 * Opens the kind-0x41 stall menu with this handler: two stall commands plus a cancel row with
	 * code 0x3e6, 40 wider than the longest label.
	 */
	private static void showStallMenu(ScreenBuilder parent) {
		Vector commands = new Vector();
		Vector goodsIds = new Vector();
		Util.addOption(commands, "结束摆摊", goodsIds, 0x2be3);
		Util.addOption(commands, "销售记录", goodsIds, 0x2be4);
		Util.addOption(commands, TextTable.getText(4), goodsIds, 0x3e6);
		String[] commandsArray = Util.toStringArray(commands);
		ScreenBuilder.createSimpleItem(commandsArray, goodsIds,
				GameUtil.maxStringWidth(commandsArray) + 0x28,
				getInstance(), (short) 0x41, parent);
	}

	/**
	 * Builds one row per entry of GameTables.targetCodes, labelled by quality name, with the code
	 * as a Byte tag. The picker is kind 0xd with ActionHandler as renderer. When a source widget
	 * is given, it is placed at the source's width and 5 above its bottom edge; a source 80 wide
	 * with top 20 and height 30 puts it at (80, 45).
	 */
	public static void showItemPicker(ScreenBuilder screen, Widget relativeTo) {
		Vector labels = new Vector();
		Vector goodsIds = new Vector();
		new Vector();
		Vector goodsIds2 = new Vector();
		for (int i = 0; i < GameTables.targetCodes.length; i++) {
			byte rank = GameTables.targetCodes[i];
			goodsIds2.addElement(new Byte(rank));
			goodsIds.addElement(new Integer(rank));
			labels.addElement(GameTables.getQualityName(rank, false));
		}
		String[] labelsArr = Util.toStringArray(labels);
		ScreenBuilder screen2;
		LayoutGroup view;
		if ((screen2 = ScreenBuilder.createSimpleItemAt(
				labelsArr, goodsIds2, GameUtil.maxStringWidth(labelsArr) + 0x14,
				ActionHandler.getInstance(), (short) 0xd, screen, -0x1)) != null
				&& (view = screen2.getView()) != null && relativeTo != null) {
			view.setPosition(relativeTo.getWidth(),
					relativeTo.getHeight() + relativeTo.getTop()
							+ -0x5);
		}
	}

	/**
	 * Level-range picker of kind 0xe: each name's position becomes its Byte tag, and the picker is
	 * placed beside source like showItemPicker.
	 */
	public static void showSecondPicker(ScreenBuilder screen, Widget source) {
		Vector entries = new Vector();
		new Vector();
		Vector items = new Vector();
		String[] names = GameTables.levelRangeNames;
		for (int i = 0; i < names.length; i++) {
			entries.addElement(new Integer((byte) i));
			items.addElement(new Byte((byte) i));
		}
		ScreenBuilder panel;
		LayoutGroup targetWidget;
		if ((panel = ScreenBuilder.createSimpleItemAt(names,
				items, GameUtil.maxStringWidth(names) + 0x14, ActionHandler.getInstance(), (short) 0xe,
				screen, -0x1)) != null
				&& (targetWidget = panel.getView()) != null && source != null) {
			targetWidget.setPosition(source.getWidth(),
					source.getHeight() + source.getTop()
							+ -0x5);
		}
	}

	/**
	 * Category picker of kind 0x29: each name's position becomes its Byte tag, and the picker is
	 * placed beside source like the other pickers.
	 */
	public static void showThirdPicker(ScreenBuilder screen, Widget source) {
		new Vector();
		Vector entries = new Vector();
		new Vector();
		Vector items = new Vector();
		String[] names = GameTables.itemCategoryNames;
		for (int i = 0; i < names.length; i++) {
			entries.addElement(new Integer((byte) i));
			items.addElement(new Byte((byte) i));
		}
		ScreenBuilder panel;
		LayoutGroup targetWidget;
		if ((panel = ScreenBuilder.createSimpleItemAt(names,
				items, GameUtil.maxStringWidth(names) + 0x14, ActionHandler.getInstance(), (short) 0x29,
				screen, -0x1)) != null
				&& (targetWidget = panel.getView()) != null && source != null) {
			targetWidget.setPosition(source.getWidth(),
					source.getHeight() + source.getTop()
							+ -0x5);
		}
	}

	/**
	 * Full-size quality menu of kind 0xd with Byte tags from targetCodes. Unlike showItemPicker it
	 * is 40 wider than its longest label and is not repositioned.
	 */
	private static void showQualityMenu(ScreenBuilder parent) {
		Vector labels = new Vector();
		Vector codes = new Vector();
		for (int i = 0; i < GameTables.targetCodes.length; i++) {
			byte code = GameTables.targetCodes[i];
			codes.addElement(new Byte(code));
			labels.addElement(GameTables.getQualityName(code, false));
		}
		String[] items = Util.toStringArray(labels);
		ScreenBuilder.createSimpleItem(items, codes, GameUtil.maxStringWidth(items) + 0x28,
				ActionHandler.getInstance(), (short) 0xd, parent);
	}

	/**
	 * Full-size level-range menu of kind 0xe, with each name's position as its Byte tag.
	 */
	private static void showLevelRangeMenu(ScreenBuilder parent) {
		Vector levelRanges = new Vector();
		String[] names = GameTables.levelRangeNames;
		for (int i = 0; i < names.length; i++) {
			levelRanges.addElement(new Byte((byte) i));
		}
		ScreenBuilder.createSimpleItem(names, levelRanges, GameUtil.maxStringWidth(names) + 0x28,
				ActionHandler.getInstance(), (short) 0xe, parent);
	}

	/**
	 * This menu alone among the pickers uses this handler, so its Byte choice comes back through
	 * the kind-0x38 branch of renderAt as a filter value.
	 */
	private static void showCategoryMenu(ScreenBuilder parent) {
		Vector categories = new Vector();
		String[] categoryNames = GameTables.itemCategoryNames;
		for (int i = 0; i < categoryNames.length; i++) {
			categories.addElement(new Byte((byte) i));
		}
		ScreenBuilder.createSimpleItem(categoryNames, categories, GameUtil.maxStringWidth(categoryNames) + 0x28,
				getInstance(), (short) 0x38, parent);
	}

	/**
	 * The field to read depends on the slot: 0x44 and 0xcf read field 0x1a92, 0x96 reads field
	 * 0x3a9e, and any other slot passes -1. The text read there seeds the search form, which is
	 * attached to screen.
	 */
	public static void openSearch(ScreenBuilder screen) {
		int fieldId = -1;
		if (screen.getSlot() != 0x44 && screen.getSlot() != 0xcf) {
			if (screen.getSlot() == 0x96) {
				fieldId = 0x3a9e;
			}
		} else {
			fieldId = 0x1a92;
		}
		String prompt;
		PromptForm.createSearchItemForm(prompt = ScreenBuilder.readText(screen, fieldId, false)).attachHost(screen);
	}

	/**
	 * Builds four rows for material types 1 to 4; the tags are the bytes in GameTables.grades for
	 * the same types. The menu kind is the army argument, and when a source is given the menu is
	 * placed beside it like the pickers above.
	 */
	public static void showByteMenu(ScreenBuilder caller, byte army,
			Widget source) {
		Vector labels = new Vector();
		Vector codes = new Vector();
		new Vector();
		Vector regionIds = new Vector();
		for (int armyType = 1; armyType < 0x5; armyType++) {
			Util.addOption(labels, GameTables.getMaterialName(armyType), codes,
					GameTables.getGrade(armyType));
			byte regionId = GameTables.grades[armyType];
			regionIds.addElement(new Byte(regionId));
		}
		String[] items = Util.toStringArray(labels);
		ScreenBuilder menuScreen;
		LayoutGroup titleWidget;
		if ((menuScreen = ScreenBuilder.createSimpleItem(items,
				regionIds, GameUtil.maxStringWidth(items) + 0x14, ActionHandler.getInstance(), (short) army,
				caller)) != null
				&& (titleWidget = menuScreen.getView()) != null
				&& source != null) {
			titleWidget.setPosition(source.getWidth(),
					source.getHeight() + source.getTop()
							+ -0x5);
		}
	}

	/**
	 * Same four material rows plus a TextTable(4) row with code -1, 80 wider than the longest
	 * label. It is created with no parent and is not positioned.
	 */
	private static void showByteMenuNoBind(ScreenBuilder caller, byte army) {
		Vector labels = new Vector();
		Vector codes = new Vector();
		for (int armyType = 1; armyType < 0x5; armyType++) {
			Util.addOption(labels, GameTables.getMaterialName(armyType), codes,
					GameTables.getGrade(armyType));
		}
		Util.addOption(labels, TextTable.getText(4), codes, -0x1);
		String[] items = Util.toStringArray(labels);
		ScreenBuilder.createSimpleItem(items, codes, GameUtil.maxStringWidth(items) + 0x50,
				ActionHandler.getInstance(), (short) army, null);
	}

	/**
	 * Certificate-type picker of kind 0x3b: each type's position becomes its Byte tag. It does
	 * nothing when screen is null, and it is placed beside source when one is given.
	 */
	public static void showCertTypePicker(ScreenBuilder screen, Widget source) {
		if (null == screen) {
			return;
		}
		Vector labels = new Vector();
		new Vector();
		Vector indices = new Vector();
		String[] types = IdentityVerification.certTypeNames;
		for (int i = 0; i < types.length; i++) {
			labels.addElement(new Integer((byte) i));
			indices.addElement(new Byte((byte) i));
		}
		ScreenBuilder menuScreen;
		LayoutGroup targetWidget;
		if ((menuScreen = ScreenBuilder.createSimpleItemAt(types,
				labels, GameUtil.maxStringWidth(types) + 0x14, ActionHandler.getInstance(), (short) 0x3b,
				screen, -0x1)) != null
				&& (targetWidget = menuScreen.getView()) != null
				&& source != null) {
			targetWidget.setPosition(source.getWidth(),
					source.getHeight() + source.getTop()
							+ -0x5);
		}
	}
}
