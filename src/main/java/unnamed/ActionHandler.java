package unnamed;

import java.util.Vector;

public final class ActionHandler implements Renderer {
	private static ActionHandler instance;

	private ActionHandler() {
	}

	public static ActionHandler getInstance() {
		if (instance == null) {
			instance = new ActionHandler();
		}
		return instance;
	}

	public static Renderer getRenderer() {
		return getInstance();
	}

	// the boxes of the mail home's rows 11273-11278 (Mail.decrementCounter; 1 the trade mails sent)
	private static final int[] MAIL_BOXES = { 32, 8, 4, 18, 1, 192 };

	// the categories of GameMenuHandler's menu, by the ids its list entries carry
	private static final String[] MENU_LABELS = { "角色", "物品", "社交", "宠物", "城邦", "活动", "系统", "摆摊" };
	private static final int[] MENU_IDS = { 1, 2, 3, 4, 5, 6, 7, 8 };

	// the right soft key closes the screen; on the world's HUD it opens the system menu, in the team dungeon and the
	// siege it leaves them
	public final void render(ScreenBuilder screen) {
		if (screen.getSlot() == 0xd3) {
			ScreenBuilder.openSystemMenu();
			return;
		}
		if (screen.getSlot() == 0xc8 || screen.getSlot() == 0x78) {
			// the team dungeon and the siege are left (离开)
			dispatch(screen, 0x75fb, (Unit2) null);
			return;
		}
		screen.markActive();
	}

	public final void renderAt(ScreenBuilder screen, int keyCode) {
		if (screen == null) {
			return;
		}
		switch (screen.getSlot()) {
		case 0xd3: {
			// the world's HUD: a button runs the command its id carries; the left soft key, or 菜单, opens the
			// menu whose categories GameMenuHandler opens in turn
			if (keyCode != 0x0) {
				break;
			}
			Widget cur = screen.getCurrent();
			screen.setCurrent(null);
			if (cur != null && cur.getExtraValue() > 0) {
				dispatch(screen, cur.getExtraValue(), (Unit2) null);
			} else {
				ScreenBuilder.createListBox(MENU_LABELS, MENU_IDS, null, 0, MainCanvas.screenHeight, (byte) 0x1);
			}
			break;
		}
		case 0x7: {
			// a notice: closed by the right soft key or its button (8); the one that the lost connection leaves
			// (state 127, kind 5) leads back to the login
			if (keyCode == 0x1) {
				screen.markActive();
				if (screen.getKind() == 5 && MainCanvas.currentState == 127) {
					GameActions.requestState(5);
				}
			}
			break;
		}
		case 0xe: {
			// the confirm box that showMessageBox waits for: the left label or soft key says yes (10), the right
			// label, the right soft key or a tap beside it no (20); the attribute panel's box answers itself
			if (screen.getUserData() instanceof AttributePanel) {
				((AttributePanel) screen.getUserData()).renderAt(screen, keyCode);
				break;
			}
			Widget cur;
			if (keyCode == 0x0) {
				screen.setKind((short) ((cur = screen.getCurrent()) != null && cur.getExtraValue() == 3 ? 20 : 10));
			} else if (keyCode == 0x1) {
				screen.setKind((short) 20);
			} else {
				break;
			}
			screen.markActive();
			if (screen.getView().getTag() instanceof Integer) {
				// an invitation or request the server pushed (10508): the answer goes back under its id
				PacketBuilder.sendPacket(PacketBuilder.buildTargetType(((Integer) screen.getView().getTag()).intValue(),
						(byte) (screen.getKind() == 10 ? 1 : 0)));
			}
			break;
		}
		case 0xd: {
			// the player entry menu (PlayerProfile.showMenu)
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			if (keyCode != 0x0) {
				break;
			}
			Object tag = getSelectedTag(screen);
			if (!(tag instanceof Integer)) {
				break;
			}
			PageNavigator nav = screen.getRenderer();
			Unit2 target = nav != null ? nav.getUnitHandler() : null;
			screen.markActive();
			dispatch(screen.getParent(), ((Integer) tag).intValue(), target);
			break;
		}
		case 0xf:
		case 0x10:
		case 0x28: {
			if (!isOwnMenu(screen)) {
				// the sub-menus GameMenuHandler opens with this handler
				GameMenuHandler.getInstance().renderAt(screen, keyCode);
				break;
			}
			if (keyCode == 0x1 || keyCode == 0x2) {
				screen.markActive();
				break;
			}
			if (keyCode != 0x0) {
				break;
			}
			Object tag = getSelectedTag(screen);
			screen.markActive();
			if (tag == null) {
				break;
			}
			handleMenuChoice(screen, tag);
			break;
		}
		case 0x57: {
			// the system menu: its list carries the command codes
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			ScrollList list = screen.getListChild(0x21fe);
			if (keyCode != 0x0 || list == null || !(list.getTag() instanceof int[])) {
				break;
			}
			int[] codes = (int[]) list.getTag();
			int sel = list.selectedIndex;
			if (sel < 0 || sel >= codes.length) {
				break;
			}
			screen.markActive();
			dispatch(screen, codes[sel], (Unit2) null);
			break;
		}
		case 0xb1: {
			// the security questions: a question row shows the next question of its group (when they are being
			// chosen, kind 0), an answer row asks for the answer, 提交 (17711) sends the questions and answers
			// (kind 0) or the answers alone (1)
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			SecurityQuestion lockView = (SecurityQuestion) screen.getRenderer().data;
			SecurityQuestion group = (SecurityQuestion) cur.getTag();
			if (cur.getExtraValue() == 17711) {
				if (screen.getKind() == 0) {
					SecurityQuestion.submitSetup(lockView, screen);
				} else {
					SecurityQuestion.submitChange(lockView, screen);
				}
				break;
			}
			if (cur.getExtraValue() == 0x4529 && screen.getKind() == 0) {
				group.type = (byte) ((group.type + 1) % group.questions.size());
			} else if (cur.getExtraValue() == 0x452d) {
				PacketBuffer input = PromptForm.awaitData(PromptForm.createQuestionAnswerForm(group.question, group.answer));
				if (input == null) {
					break;
				}
				group.answer = input.readString();
			}
			ScreenBuilder.fillSecurityQuestion(screen);
			break;
		}
		case 0x58: {
			// the game settings: a tab shows its page, an option sets its bits of the flags; leaving keeps them
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x1) {
				Data.setMainFlags(nav.mode);
				Data.saveSettings();
				screen.markActive();
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			if (cur.getExtraValue() >= 10030) {
				nav.mode = ScreenBuilder.applyOptionMask(nav.mode, cur.getExtraValue());
			}
			ScreenBuilder.bindTabComponents(screen, cur.getExtraValue() < 10030);
			break;
		}
		case 0xca: {
			// the ranking
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x32 || keyCode == 0x2 || keyCode == 0x3) {
				if (keyCode != 0x32 && nav != null) {
					nav.navigate(keyCode);
				}
				refresh(screen);
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || nav == null || (cur = screen.getCurrent()) == null) {
				break;
			}
			switch (cur.getExtraValue()) {
			case 0x4eeb:
				RankEntry.showList(screen, nav.getRankEntry(), cur);
				break;
			case 0x4eed:
				RankEntry.showSubList(screen, nav.getRankEntry(), cur);
				break;
			default:
				handleTitleCommand(screen, cur.getExtraValue());
				break;
			}
			break;
		}
		case 0xcb: {
			// the account's roles (PlayerProfile.openRoleMarket): a row's 挂售角色 (11190) or 角色下架 (11191) acts on
			// the role of that row
			Widget cur;
			if (keyCode == 0x0 && (cur = screen.getCurrent()) != null
					&& (cur.getExtraValue() == 0x2bb6 || cur.getExtraValue() == 0x2bb7)) {
				PlayerProfile.handleSaleAction(screen, (Hero) cur.getParent().getParent().getTag(), cur.getExtraValue());
			}
			break;
		}
		case 0xcc: {
			// the roles on sale
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x32 || keyCode == 0x2 || keyCode == 0x3) {
				if (keyCode != 0x32 && nav != null) {
					nav.navigate(keyCode);
				}
				refresh(screen);
				break;
			}
			Widget cur;
			ScrollList rows = screen.getListChild(20408);
			if (keyCode == 0x0 && (cur = screen.getCurrent()) != null && cur.getParent() == rows && nav != null) {
				// a row: the menu of the role on sale it holds (kind 15)
				PlayerProfile.openShopItem(screen, nav.getProfileHandler(), rows.selectedIndex);
			} else if (keyCode == 0x0 && (cur = screen.getCurrent()) != null) {
				handleRoleCommand(screen, cur.getExtraValue());
			}
			break;
		}
		case 0xd1: {
			// the lottery: its tabs
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			ScrollList tabs = screen.getListChild(0x51a5);
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x0 && tabs != null && tabs.selected != null && nav != null) {
				// OK on the tab already shown opens the draw menu
				handleLotteryCommand(screen, nav.mode == tabs.selected.getExtraValue() ? 0 : tabs.selected.getExtraValue());
			}
			break;
		}
		case 0x5f: {
			// a warehouse and the bag under it (ScreenBuilder.build(byte, Hero): a role on sale's, read only): an
			// item chosen shows its name (31) and what it is
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			Widget cur = screen.getCurrent();
			if (keyCode == 0x0 && cur != null && cur.getTag() instanceof GameItem) {
				ScreenBuilder.refreshView(screen, cur);
				ScreenBuilder.showNotice(((GameItem) cur.getTag()).itemName, ((GameItem) cur.getTag())
						.describe(GameActions.player, screen.getView().getLayoutWidth() - 0xe), true);
			}
			break;
		}
		case 0x23: {
			// the items usable in the world (ScreenBuilder.openItemPicker, kind 1): the one chosen is used (12001,
			// action 3) and the list shows what is left; opened on a pet (its 道具 and stones), the item is used on
			// that pet (a pet's book is studied by it) and the pet's panel shows the pet as it is now
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			ScrollList list = screen.getListChild(0x5);
			ItemBox pet = screen.getRenderer() != null ? screen.getRenderer().getPetHandler() : null;
			if (keyCode == 0x0 && list != null && list.selected != null && list.selected.getTag() instanceof GameItem) {
				GameItem item = (GameItem) list.selected.getTag();
				if (pet == null) {
					useItem(item, 3);
				} else if (item.typeId == 31) {
					SkillItem.studySkill(screen, item, true, pet, pet.item);
				} else if (useItem(item, 3, pet)) {
					pet.setBits(false, 32);
					ItemBox.fetchPet(pet);
					if (screen.getParent() != null) {
						screen.getParent().dispatchEvent(0x6b);
					}
				}
				ScreenBuilder.refreshItemPicker(screen, GameActions.player);
			}
			break;
		}
		case 0x24: {
			// a teacher's skills (ScreenBuilder.openSkillPanel): the one chosen shows what learning it takes; 109
			// after learning shows the row of the next level
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			if (keyCode == 0x6d) {
				ScreenBuilder.refreshSkillPanel(screen, false);
				break;
			}
			ScrollList list = screen.getListChild(0xe11);
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x0 && list != null && list.selected != null && list.selected.getTag() instanceof SkillItem) {
				GameMenuHandler.showSkillStudy(screen, nav.getHeroHandler(), (SkillItem) list.selected.getTag(), true);
			}
			break;
		}
		case 0x3d: {
			// the pets and hirelings (ScreenBuilder.build): a tab (11213 佣兵, 11203 宠物) shows its list, a row's button
			// acts on the unit of that row; 107, back from a unit's panel or after a change, shows the list again
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x6b) {
				if (screen.getKind() == 1) {
					nav.items = Hireling.listCandidates(nav.getHeroHandler());
				}
				ScreenBuilder.isReady(screen);
				break;
			}
			if (keyCode == 0x2 || keyCode == 0x3) {
				nav.navigate(keyCode);
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null || cur.getRootScreen() == null) {
				break;
			}
			if (cur.getRootScreen().getExtraValue() == 0xf0) {
				ScreenBuilder.isReady(screen);
			} else if (cur.getParent() != null && cur.getParent().getParent() != null) {
				dispatch(screen, cur.getExtraValue(), cur.getParent().getParent().getTag());
			}
			break;
		}
		case 0xcd: {
			// the arena (state 55): a row challenges (or, in the other mode, watches) its player, 20518 switches
			// the mode, the right soft key leaves
			PageNavigator nav = screen.getRenderer();
			Widget cur = screen.getCurrent();
			if (keyCode == 0x1) {
				ArenaManager.leaveArena();
			} else if ((keyCode == 0x2 || keyCode == 0x3) && nav != null) {
				nav.navigate(keyCode);
			} else if (keyCode == 0x0 && cur != null && nav != null) {
				if (cur.getExtraValue() == 0x5026) {
					nav.mode = nav.mode == 0 ? 1 : 0;
					nav.reset();
				} else if (cur.getTag() instanceof Hero) {
					ArenaManager.challenge((Hero) cur.getTag(), ((Hero) cur.getTag()).getId());
				}
			}
			break;
		}
		case 0xad: {
			// the challenge ladder (state 69): a row challenges its role, the cooldown's place (17302) clears it,
			// the place of the challenges left (17317) adds one; the right soft key goes back to the world
			PageNavigator nav = screen.getRenderer();
			Widget cur = screen.getCurrent();
			if (keyCode == 0x1) {
				GameActions.requestState(20);
			} else if (keyCode == 0x0 && cur != null && nav != null) {
				if (cur.getExtraValue() == 17302) {
					ChallengeState.clearCooldown(screen);
				} else if (cur.getExtraValue() == 17317) {
					ChallengeState.addAttempt(screen);
				} else if (cur.getTag() instanceof ChallengeState) {
					ChallengeState.challenge((ChallengeState) cur.getTag(), nav.getChallengeState().price);
				}
			}
			break;
		}
		case 0x75: {
			// the tower (state 59): a button sends its action (its id: 1 challenge the guardian, 2 leave), and the
			// right soft key leaves
			Widget cur = screen.getCurrent();
			if (keyCode == 0x1) {
				TowerChallenge.sendAction((byte) 2);
			} else if (keyCode == 0x0 && cur != null && cur.getExtraValue() > 0) {
				TowerChallenge.sendAction((byte) cur.getExtraValue());
			}
			break;
		}
		case 0xc8:
		case 0x78: {
			// the team dungeon (state 53) and the siege (state 62): the army or stronghold chosen is attacked
			Widget cur = screen.getCurrent();
			if (keyCode == 0x0 && cur != null && cur.getTag() instanceof Stats) {
				if (MainCanvas.teamDungeon != null) {
					TeamDungeon.attackArmy(MainCanvas.teamDungeon, (Stats) cur.getTag());
				} else if (MainCanvas.siegeBattle != null) {
					SiegeBattle.attackCity(MainCanvas.siegeBattle, (Stats) cur.getTag());
				}
			}
			break;
		}
		case 0x82: {
			// the country war (state 51): a stronghold chosen (its id is its place + 1) is joined, the right soft key
			// leaves the war
			Widget cur = screen.getCurrent();
			if (keyCode == 0x1) {
				WarBattle.leaveWar(MainCanvas.warBattle);
			} else if (keyCode == 0x0 && cur != null && cur.getExtraValue() > 0 && cur.getExtraValue() <= 12) {
				WarBattle.joinArmy(screen, MainCanvas.warBattle, cur.getExtraValue() - 1);
			}
			break;
		}
		case 0x5a: {
			// the task instance's board over the map (TileMap.attachOverlay): a cell of 9001 is the move there
			// (9002), a button runs the command it carries (quit 9003, the team 9005)
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			TaskUnit task = screen.getRenderer().getTaskUnit();
			ScrollList grid = screen.getListChild(9001);
			if (cur.getRootScreen() == grid) {
				TaskUnit.handleMoveCommand(9002, task, grid.selectedIndex);
			} else {
				TaskUnit.handleMoveCommand(cur.getExtraValue(), task, -1);
			}
			break;
		}
		case 0x6f: {
			// the team task's board (TileMap.attachScene): its cells are tapped on the board itself (BattleTeam.update);
			// a button runs the command it carries (quit 9003, the team 9005)
			Widget cur;
			if (keyCode == 0x0 && (cur = screen.getCurrent()) != null) {
				BattleTeam.handleAction(cur.getExtraValue(), (BattleTeam) screen.getRenderer().getTaskUnit(), null);
			}
			break;
		}
		case 0xa0:
			// the login lottery (state 67): OK draws, the right soft key or 离开 (998) goes back to the world
			if (keyCode == 0x1
					|| keyCode == 0x0 && screen.getCurrent() != null && screen.getCurrent().getExtraValue() == 998) {
				GameActions.requestState(20);
			} else if (keyCode == 0x0) {
				Lottery.handleDrawResult();
			}
			break;
		case 0x25: {
			// the tabbed screen: a tab shows its page
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			if (keyCode == 0x32 || keyCode == 0x6e) {
				// shown again, or a quest opened from here changed (110)
				ScreenBuilder.switchTab(screen, false);
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			ScrollList owner = cur.getRootScreen();
			if (owner != null && owner.getExtraValue() == 0xb) {
				populate(screen, cur.getExtraValue(), null);
				break;
			}
			ScrollList tasks = screen.getListChild(11901);
			if (cur.getExtraValue() == 11911 && tasks != null && tasks.selected != null
					&& tasks.selected.getTag() instanceof MapInfo) {
				// (点击传送) under the chosen task of 历练 / 试炼: the role is taken to its map for the teleport
				// stones it names (10525)
				MapInfo task = (MapInfo) tasks.selected.getTag();
				MapInfo.teleportToMap(task.mapId, task.reward);
				break;
			}
			Object tag = cur.getTag() == null && cur.getParent() != null ? cur.getParent().getTag() : cur.getTag();
			if (tag instanceof Quest5) {
				// a quest of the list: its page, with what can be done with it; the state of a challenge carries
				// a command of its own (11023 takes it)
				Quest5 quest = (Quest5) tag;
				if (cur.getExtraValue() == 11023 || cur.getExtraValue() == 11029) {
					if (Quest5.handleAction(screen, null, null, cur.getExtraValue(), quest)) {
						ScreenBuilder.switchTab(screen, false);
					}
				} else {
					Quest2.showPromptDetails(GameActions.player, quest, null, (byte) (quest.isRepeatable() ? 9 : 8), screen);
				}
				break;
			}
			if (tag instanceof MapInfo) {
				// a task of the 历练 / 试炼 tabs: what it is, under the list (ScreenBuilder.showTaskInfo)
				ScreenBuilder.showTaskInfo(screen, (MapInfo) tag);
				break;
			}
			ActivityInfo activity = screen.getRenderer().getActivityInfo();
			if (activity != null && activity.rewards.contains(tag)) {
				// a reward of the activities' page: what it gives, and 领取奖励 (16909) while it may be taken
				ActivityInfo.showDetail((ActivityInfo) tag, screen);
				break;
			}
			dispatch(screen, cur.getExtraValue(), (Unit2) null);
			break;
		}
		case 0x51: {
			// the guide (ScreenBuilder.openGuide): an entry opens its list, or shows its text (RankEntry.fetch); the
			// last row goes back to the list that this one came from (nav.mode), or leaves the top one
			Widget cur;
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			PageNavigator nav = screen.getRenderer();
			Object[] list = null;
			if (cur.getTag() instanceof RankEntry) {
				list = ((RankEntry) cur.getTag()).fetch();
			} else if (cur.getTag() instanceof Integer && nav.mode == -1) {
				screen.markActive();
			} else if (cur.getTag() instanceof Integer) {
				list = RankEntry.requestList(nav.mode);
			}
			if (list != null) {
				nav.mode = ((Integer) list[1]).intValue();
				nav.data = list[2];
				ScreenBuilder.updateGuideList(screen, (Vector) list[0]);
			}
			break;
		}
		case 0x2b: {
			// the mail home: a row writes to a player or to the service, or opens the box its counter counts
			// (Mail.decrementCounter); 11277 the trade mails sent
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null || !(cur instanceof LayoutGroup)) {
				break;
			}
			int row = cur.getExtraValue();
			if (row == 11271) {
				ScreenBuilder.openMailDetail("", (byte) 2);
			} else if (row == 11272) {
				Mail.sendServiceMail();
			} else if (row >= 11273 && row <= 11278) {
				ScreenBuilder.openMailBox((byte) 0, MAIL_BOXES[row - 11273],
						((ScrollingTextWidget) ((LayoutGroup) cur).findChildByTag(4)).getText(), screen);
			}
			break;
		}
		case 0x36: {
			// writing a mail: 5 the recipient, 9 the text, 7/8/2 the money given, 3 the money asked, a slot of 1 an
			// attachment from the bag; 11085 sends it
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				if (keyCode == 0x32) {
					ScreenBuilder.fillContentObject(screen);
				}
				break;
			}
			Mail mail = screen.getRenderer().getMail();
			PacketBuffer in;
			switch (cur.getExtraValue()) {
			case 5:
				if ((in = PromptForm.awaitData(PromptForm.createRecipientForm(mail.getRecipient(), mail.sendType))) != null) {
					mail.setRecipient(in.readString());
					mail.sendType = (byte) in.readInt();
				}
				break;
			case 9:
				if ((in = PromptForm.awaitData(PromptForm.createMailForm(mail.getContent()))) != null) {
					mail.setContent(in.readString());
				}
				break;
			case 7:
			case 8:
			case 2:
				if ((in = PromptForm.awaitData(PromptForm.createGiftForm(mail.goldGift, mail.copperGift))) != null) {
					mail.goldGift = in.readInt();
					mail.copperGift = in.readInt();
				}
				break;
			case 3:
				if ((in = PromptForm.awaitData(PromptForm.createPayForm(mail.goldFee, mail.copperFee))) != null) {
					mail.goldFee = in.readInt();
					mail.copperFee = in.readInt();
				}
				break;
			case 11:
			case 16:
			case 17:
			case 18:
				ScreenBuilder.openMailAttachments((byte) 0, screen, mail.attachments);
				break;
			case 11085:
				Mail.handleCommand(screen, mail, null, 11085);
				break;
			default:
				break;
			}
			ScreenBuilder.fillContentObject(screen);
			break;
		}
		case 0x37:
		case 0x72: {
			// a mail read (55) or its note (114): a button runs the command its tag (or id) holds, an item shown is
			// looked at (910)
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			Mail mail = screen.getRenderer().getMail();
			if (cur.getTag() instanceof GameItem) {
				Mail.handleCommand(screen, mail, (GameItem) cur.getTag(), 910);
			} else {
				Mail.handleCommand(screen, mail, null,
						cur.getTag() instanceof Integer ? ((Integer) cur.getTag()).intValue() : cur.getExtraValue());
			}
			break;
		}
		case 0x60: {
			// the bag's items for a mail (mode 0): 插入 (11150) puts the chosen one in the slot the mail's screen
			// chose, or takes it out again
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			ScrollList bag = screen.getListChild(0x22);
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null || bag == null || bag.selected == null) {
				break;
			}
			if (cur.getParent() != bag && cur.getExtraValue() != 11150) {
				break;
			}
			ScreenBuilder.refreshMailDetail(screen, false);
			GameItem item = (GameItem) bag.selected.getTag();
			if (cur.getExtraValue() != 11150 || item == null) {
				break;
			}
			ScreenBuilder parent = screen.getParent();
			Mail mail = parent.getRenderer().getMail();
			int index = mail.indexOfAttachment(item);
			if (index >= 0) {
				mail.setAttachment(null, index);
			} else {
				mail.setAttachment(item, parent.getListChild(1).selectedIndex);
			}
			screen.markActive();
			ScreenBuilder.fillContentObject(parent);
			break;
		}
		case 0x40: {
			// the chat log: a tab shows its channel's messages, a message opens its sender's menu
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			if (cur.getParent() == screen.getListChild(5)) {
				ScreenBuilder.openFilteredList(screen, -1);
			} else if (cur.getTag() instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) cur.getTag();
				screen.getRenderer().setChatMessage(message);
				PlayerProfile.showMenu(screen, new Unit2(message.getId(), message.getSenderName()),
						PlayerProfile.getListType(screen));
			}
			break;
		}
		case 0x2e: {
			// the dialogue of an entity: a row of its options (Object[] action) runs, closing the list; a command of
			// a quest's page (Integer) runs on the quest, with the reward chosen in 7, and closes the page when done
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			PageNavigator nav = screen.getRenderer();
			Object tag = cur.getTag();
			if (tag instanceof Object[]) {
				screen.markActive();
				Quest2.executeAction(nav.getQuestHandler(), (Object[]) tag);
			} else if (tag instanceof Integer) {
				int command = ((Integer) tag).intValue();
				ScrollList rewards = screen.getListChild(7);
				Object item = rewards != null && rewards.selected != null ? rewards.selected.getTag() : null;
				boolean done;
				if (screen.getKind() == 11) {
					done = Mail.handleCommand(screen, nav.getMail(), (GameItem) item, command);
				} else {
					done = Quest5.handleAction(screen, nav.getQuestHandler(), (GameItem) item, command, nav.getMailInfoHandler());
				}
				if (done) {
					screen.markActive();
				}
			}
			break;
		}
		case 0x6b: {
			// the creation of a role: one of the default roles gets the name the player gives
			if (keyCode == 0x1) {
				// the role list (state 6) opened it: with roles it closes over them, else back to the login
				if (MainCanvas.allItems != null && MainCanvas.allItems.size() > 0) {
					screen.markActive();
				} else {
					GameActions.requestState(5);
				}
				break;
			}
			if (keyCode == 0x0) {
				createRole(screen);
			}
			break;
		}
		case 0xd6: {
			// the server list: a region shows its servers, a server is entered
			if (keyCode == 0x1) {
				GameActions.requestState(5);
				break;
			}
			Widget cur;
			if (keyCode == 0x0 && (cur = screen.getCurrent()) != null && cur.getTag() instanceof TreeNode) {
				chooseServer((TreeNode) cur.getTag());
			}
			break;
		}
		case 0xd5:
			// the register screen; its right soft key (1) asks to quit, as the login screen's does
			if (keyCode != 0x1) {
				register(screen, keyCode);
				break;
			}
		case 0xd7: {
			// the login screen: account (1), password (3), auto login (2), server (6)
			if (keyCode == 0x1) {
				if (ScreenBuilder.showMessageBox(TextTable.getText(15), "确定退出游戏吗？", 3) == 10) {
					GameActions.requestState(99);
				}
				break;
			}
			if (keyCode == 0x1e) {
				ScreenBuilder.fillLoginInfo(screen);
				break;
			}
			if (keyCode == 0x1f) {
				// the login form was confirmed
				ScreenBuilder.fillLoginInfo(screen);
				login(false);
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			switch (cur.getExtraValue()) {
			case 1:
			case 3:
				PromptForm.createLoginForm(GameActions.savedUserName, GameActions.lastPassword).attachHost(screen);
				break;
			case 2:
				GameActions.autoLogin = !GameActions.autoLogin;
				ScreenBuilder.fillLoginInfo(screen);
				break;
			case 6: {
				TreeNode server = TreeNode.findSelected();
				if (server != null) {
					server.getRoot().showChildren();
				} else {
					login(false);
				}
				break;
			}
			default:
				if (Util.isEmpty(GameActions.savedUserName) || Util.isEmpty(GameActions.lastPassword)) {
					PromptForm.createLoginForm(GameActions.savedUserName, GameActions.lastPassword).attachHost(screen);
				} else {
					login(false);
				}
				break;
			}
			break;
		}
		case 0xd8: {
			// the role list: three roles a page; 5 deletes the chosen role
			if (keyCode == 0x1) {
				GameActions.requestState(5);
				break;
			}
			if (keyCode == 0x32) {
				refresh(screen);
				break;
			}
			if (keyCode == 0x2 || keyCode == 0x3) {
				if (keyCode == 0x2 ? MainCanvas.prevPage() : MainCanvas.nextPage()) {
					refresh(screen);
				}
				break;
			}
			ScrollList list = screen.getListChild(1);
			if (list == null) {
				break;
			}
			if (keyCode == 0x4 || keyCode == 0x5) {
				ScreenBuilder.refreshRoleDeleteStatus(screen, MainCanvas.getPageItem(list.selectedIndex));
				break;
			}
			Widget cur;
			if (keyCode != 0x0 || (cur = screen.getCurrent()) == null) {
				break;
			}
			if (cur.getExtraValue() == 5) {
				PlayerProfile role = MainCanvas.getPageItem(list.selectedIndex);
				if (role != null && ScreenBuilder.showMessageBox(TextTable.getText(15),
						GameUtil.fillPlaceholder("确定删除角色%U吗？", role.getName()), 3) == 10
						&& PacketBuilder.sendBlocking(PacketBuilder.buildDeleteRolePacket(role.getId()))) {
					loadCharacters();
				}
				break;
			}
			if (list.selectedIndex >= 0) {
				sendRoleSelect(list.selectedIndex);
			}
			break;
		}
		case 0x2: {
			// the bag: the tab's index is the page (0 装备, 1 摆摊, 2 分解, 3 附魔) and the screen's kind; a slot
			// chosen on 装备 opens its item's menu, on the other pages it goes in or out of that page's list; 43
			// starts or ends the stall, decomposes or absorbs, 38 shows the stall's sales (on 装备 it is 整理); 0x96
			// shows it again
			if (keyCode == 0x96) {
				ScreenBuilder.refreshScreen();
				break;
			}
			if (keyCode == 0x1) {
				// as on 67 (GameMenuHandler): leaving takes the marks off the items chosen
				Inventory.applyToAll(GameActions.player, 0x0);
				Inventory.applyToAll(GameActions.player, 0x3);
				screen.markActive();
				break;
			}
			Widget cur = screen.getCurrent();
			ScrollList tabs = screen.getListChild(240);
			if (keyCode != 0x0 || cur == null || cur.getParent() == null || tabs == null) {
				break;
			}
			screen.setKind((short) tabs.selectedIndex);
			int owner = cur.getParent().getExtraValue();
			Hero player = GameActions.player;
			if ((owner == 30 || owner == 34 || owner == 41) && cur.getTag() instanceof GameItem) {
				if (tabs.selectedIndex != 0) {
					handleItemAction(screen, (GameItem) cur.getTag(), owner,
							((ScrollingTextWidget) tabs.selected).getText());
				} else if (screen.getView().getTag() == player) {
					showItemMenu(screen, (GameItem) cur.getTag());
				}
			} else if (cur.getExtraValue() == 43) {
				if (tabs.selectedIndex == 1) {
					dispatch(screen, player.isCategoryOne() ? 0x2be3 : 0x2be2, (Unit2) null);
				} else if (tabs.selectedIndex == 2) {
					GameActions.confirmDecompose(screen);
				} else if (tabs.selectedIndex == 3) {
					EnchantOps.absorbItems(screen, (byte) 0x1);
				}
			} else if (cur.getExtraValue() == 38 && tabs.selectedIndex == 1) {
				dispatch(screen, 0x2be4, (Unit2) null);
			} else if (cur.getExtraValue() == 38 && tabs.selectedIndex == 0) {
				// enabled on the player's own bag: the server orders it and sends it again (12027)
				if (PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestE())) {
					ScreenBuilder.refreshScreen();
				}
			} else if (cur.getExtraValue() == 11356 && tabs.selectedIndex == 1) {
				// the stall's kind: 普通摆摊 or 附魔摆摊 (menu kind 0x38)
				EnchantOps.openStallMenu(screen, cur);
			}
			break;
		}
		case 0x2a: {
			// the shop (kind 0, EquipItem.loadList) and another's stall (kind 1 and 3, EquipItem.collectStall): a
			// tab shows its list, a row its item, and the buttons that fillItemInfo labels buy, sell or describe it;
			// 902 and 903 turn the page
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			Widget cur = screen.getCurrent();
			PageNavigator nav = screen.getRenderer();
			ScrollList rows = screen.getListChild(0x1074);
			if (keyCode == 0x6c && nav != null) {
				// a talisman of an enchanting stall used (EnchantOps.applyTalisman): its list and the money again
				ScreenBuilder.refreshSlots(screen, null, true);
				break;
			}
			if (keyCode != 0x0 || cur == null || nav == null || rows == null) {
				break;
			}
			if (cur.getParent() == screen.getListChild(240)) {
				ScreenBuilder.refreshSlots(screen, null, true);
				break;
			}
			GameItem item = rows.selected != null ? (GameItem) rows.selected.getTag() : null;
			int id = cur.getExtraValue();
			if (id == 0x386 || id == 0x387) {
				// 上页 / 下页: the list's previous or next page
				dispatch(screen, id, (Unit2) null);
				break;
			}
			if (item == null || id != 0x1070 && id != 0x1072 && id != 0x1073) {
				ScreenBuilder.refreshSlots(screen, nav.getPageItems(), false);
				break;
			}
			String label = ((ScrollingTextWidget) cur).getText();
			Hero player = GameActions.player;
			if (label.equals(TextTable.getText(79))) {
				showSubjectDetails(screen, item);
			} else if (label.equals(TextTable.getText(38)) || label.equals(TextTable.getText(36))
					|| label.equals(TextTable.getText(63))) {
				if (EquipItem.sellItem(player, item, label.equals(TextTable.getText(38)) ? item.category : 1)) {
					ScreenBuilder.refreshSlots(screen, null, true);
				}
			} else if (screen.getKind() == 3) {
				// an enchanting stall's talisman (选择装备): the buyer's gear it can enchant (menu kind 63)
				EnchantOps.showItemInfo(item, true, screen);
			} else if (screen.getKind() != 0) {
				int number = 1;
				PacketBuffer form;
				if (item.category > 1) {
					if ((form = PromptForm.awaitData(PromptForm.createBuyItemForm(item.itemName, item.category))) == null) {
						break;
					}
					number = form.readInt();
				}
				if (EquipItem.putOnStall(nav.getUnitHandler(), item, number)) {
					if ((item.category -= number) <= 0) {
						item.setFlagBit(true, 512);
					}
					ScreenBuilder.refreshSlots(screen, nav.getPageItems(), false);
				}
			} else if (EquipItem.buyItem(player, (EquipItem) item, label.equals(TextTable.getText(59)) ? 99
					: label.equals(TextTable.getText(60)) ? 30 : 1, screen)) {
				ScreenBuilder.refreshSlots(screen, nav.getPageItems(), false);
			}
			break;
		}
		case 0x44:
		case 0xcf: {
			// the market (ScreenBuilder.openWindow): a tab shows its page (handleAction); on 购买 a row shows its
			// item and the buttons fillItemInfo puts up buy it (11120); on 挂售 a bag slot chosen is listed by 38
			// (11092: the listing form, whose answer 17 lists it); 0x96, 108 and 113 show the page again
			PageNavigator nav = screen.getRenderer();
			Widget cur = screen.getCurrent();
			ScrollList tabs = screen.getListChild(240);
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			if (nav == null || tabs == null) {
				break;
			}
			if (keyCode == 0x11) {
				// the form holds the price in gold and in copper, then the count
				PacketBuffer form = PromptForm.takeData(18);
				if (form == null) {
					break;
				}
				int gold = form.readInt();
				int copper = form.readInt();
				if (EquipItem.listForSale(GameActions.player, nav.getItem(), (byte) form.readInt(), gold, copper)) {
					ScreenBuilder.handleAction(screen, !screen.hasFlag(1024));
				}
				break;
			}
			if (keyCode == 0x96 || keyCode == 0x6c || keyCode == 0x71 || keyCode == 0x0 && cur != null
					&& cur.getParent() == tabs) {
				ScreenBuilder.handleAction(screen, !screen.hasFlag(1024));
				break;
			}
			if (keyCode != 0x0 || cur == null || cur.getParent() == null) {
				break;
			}
			int id = cur.getExtraValue();
			// the found listings: 20704 on 207, 4212 on 68 (refreshSlots)
			ScrollList rows = screen.getListChild(screen.hasFlag(1024) ? 20704 : 4212);
			if (cur.getParent() == rows) {
				ScreenBuilder.refreshSlots(screen, nav.getPageItems(), false);
			} else if (cur.getParent() == screen.getListChild(6801) && rows != null) {
				// the old market's 购买 (68): the category chosen is searched (13516), the page's loader
				// searches on 购买 (PageNavigator's sub-mode 62, the text of 购买)
				nav.subMode = 62;
				nav.setPageSize(rows.getChildCount());
				nav.data = EquipItem.readSearchForm(screen, false);
				nav.reset();
			} else if ((id == 0x1070 || id == 0x1072 || id == 0x1073) && rows.selected != null) {
				EquipItem.handleAction(screen, (GameItem) rows.selected.getTag(), 11120);
			} else if (cur.getParent() == screen.getListChild(34)) {
				nav.setItem((GameItem) cur.getTag());
			} else if (id == 38 && nav.getItem() != null) {
				EquipItem.handleAction(screen, nav.getItem(), 11092);
			}
			break;
		}
		case 0xc9: {
			// the shops of openShop: in the pet synthesis (kind 4) a recipe chosen shows it (refreshShops) and 合成
			// (11195) offers its grades (Recipe.showRecipe); in the exchange shops (kinds 1-3) 兑换 (11187) asks how
			// many of the chosen item (积分兑换) and exchanges them
			Widget cur = screen.getCurrent();
			ScrollList rows = screen.getListChild(20102);
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			if (keyCode != 0x0 || cur == null || rows == null) {
				break;
			}
			if (cur.getParent() == rows) {
				ScreenBuilder.refreshShops(screen, false);
			} else if (cur.getExtraValue() == 11195 && rows.selected != null && rows.selected.getTag() instanceof Recipe) {
				Recipe.showRecipe(screen, (Recipe) rows.selected.getTag());
			} else if (cur.getExtraValue() == 11187 && rows.selected != null && rows.selected.getTag() != null) {
				EquipItem item = (EquipItem) rows.selected.getTag();
				PacketBuffer form = PromptForm.awaitData(PromptForm.createPointsExchangeForm());
				if (form != null && GameActions.exchangeItem(item, form.readInt(),
						screen.getRenderer().getAllItems().indexOf(item))) {
					ScreenBuilder.refreshShops(screen, false);
				}
			}
			break;
		}
		case 0x79: {
			// the pets a synthesis takes (ScreenBuilder.setupComposePanel): 合成 (12106) synthesizes with the pets
			// that count (11512)
			Widget cur = screen.getCurrent();
			PageNavigator nav = screen.getRenderer();
			Recipe recipe;
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			if (keyCode != 0x0 || cur == null || cur.getExtraValue() != 12106 || nav == null
					|| (recipe = nav.getItem2()) == null || !recipe.hasEnoughMaterials()) {
				break;
			}
			short[] serials = new short[recipe.requiredCount];
			int n = 0;
			for (int i = 0; i < recipe.materials.size(); i++) {
				Recipe pet = (Recipe) recipe.materials.elementAt(i);
				if (pet.owned) {
					serials[n++] = pet.serial;
				}
			}
			if (Recipe.synthesize(recipe.level, recipe.grade, serials, recipe.description, recipe.gold,
					recipe.goldLeaf, recipe.copper, recipe.code)) {
				screen.markActive();
			}
			break;
		}
		case 0xa8: {
			// the gear a talisman can enchant (ScreenBuilder.showSlotScreen): the one chosen is enchanted with it
			Widget cur = screen.getCurrent();
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			if (keyCode == 0x0 && cur != null && nav != null && nav.getEnchantOps() != null
					&& cur.getParent() == screen.getListChild(20102) && cur.getTag() instanceof GameItem) {
				EnchantOps.enchantItem(nav.getEnchantOps().item, (GameItem) cur.getTag(), screen);
			}
			break;
		}
		case 0x66: {
			// the recharge orders (ScreenBuilder.openRechargeMenu): the chosen one is paid
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			ScrollList orders = screen.getListChild(0x27d9);
			if (keyCode == 0x0 && orders != null && orders.selected != null) {
				((Navigator) orders.selected.getTag()).runAction();
			}
			break;
		}
		case 0x80: {
			// the refining (ItemUse.openRefinePanel): a way to pay (12811) refines, a certificate not yet had
			// (12812) is bought
			if (keyCode == 0x1) {
				screen.markActive();
				break;
			}
			Widget cur = screen.getCurrent();
			if (keyCode != 0x0 || cur == null || cur.getParent() == null) {
				break;
			}
			if (cur.getTag() instanceof ItemUse) {
				ItemUse.refine(screen, (ItemUse) cur.getTag());
			} else if (cur.getTag() instanceof CertificateInfo && !((CertificateInfo) cur.getTag()).approved) {
				ItemUse.refillItem(screen, (CertificateInfo) cur.getTag());
			}
			break;
		}
		case 0x42: {
			// the channels (ScreenBuilder.openMonsterBook): a row turns hearing its channel on or off (10005: the
			// row, 1 to hear it); the hero's mask bit of the channel (TextTable.sizes) marks it unheard
			Widget cur = screen.getCurrent();
			ScrollList rows = screen.getListChild(1);
			Hero hearer = GameActions.player;
			int row = cur != null && rows != null ? rows.indexOfChild(cur) : -1;
			if (keyCode != 0x0 || hearer == null || row < 0 || row >= TextTable.sizes.length) {
				renderDefault(screen, keyCode);
				break;
			}
			boolean hear = hearer.hasMask(TextTable.sizes[row]);
			if (PacketBuilder.sendBlocking(PacketBuilder.buildByteByteRequest(row, hear ? 1 : 0))) {
				if (hear) {
					hearer.removeMask(TextTable.sizes[row]);
				} else {
					hearer.addMask(TextTable.sizes[row]);
				}
				ScreenBuilder.updateMenuState(screen, hearer);
			}
			break;
		}
		case 0x4a: {
			// a kingdom's information (ScreenBuilder.sendMailAction): 捐赠物资 (7447, on the own kingdom) asks which
			// resource to give (menu kind 0x4a) and then how much (Kingdom.consumeRoster)
			Widget cur = screen.getCurrent();
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x0 && cur != null && cur.getExtraValue() == 0x1d17 && nav != null) {
				Vector labels = new Vector();
				Vector values = new Vector();
				String[] resources = { "铜币", "黄金", "木材", "石材", "铁矿" };
				for (int i = 0; i < resources.length; ++i) {
					Util.addOption(labels, resources[i], values, i + 1);
				}
				Util.addOption(labels, TextTable.getText(4), values, -1);
				ScreenBuilder menu = ScreenBuilder.createSimpleItem(Util.toStringArray(labels), values, -1,
						getInstance(), (short) 0x4a, screen);
				PageNavigator.create(menu).setKingdomHandler(nav.getKingdomHandler());
				break;
			}
			if (keyCode == 0x0 && cur != null && cur.getExtraValue() == 0x1d07 && nav != null) {
				// 申请入国 on another's kingdom: its king answers the request (10508 kind 7)
				nav.getKingdomHandler().requestJoin();
				break;
			}
			renderDefault(screen, keyCode);
			break;
		}
		case 0x88: {
			// the own kingdom (ScreenBuilder.openOfficerView): a tab shows its page (bindOfficerDetail); the officers'
			// page (13624) shows the kingdom's members, asked from its first page (Kingdom.loadApplicants, 15016)
			Widget cur = screen.getCurrent();
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x0 && cur != null && nav != null && cur.getRootScreen() == screen.getListChild(13630)) {
				ScreenBuilder.bindOfficerDetail(screen, nav.getKingdomHandler(), true);
				if (cur.getExtraValue() == 13624) {
					nav.reset();
					ScreenBuilder.bindOfficerDetail(screen, nav.getKingdomHandler(), false);
				}
				break;
			}
			renderDefault(screen, keyCode);
			break;
		}
		case 0x8d: {
			// the city view: a tab shows its panel and asks for its list
			Widget cur = screen.getCurrent();
			if (keyCode == 0x0 && cur != null && cur.getRootScreen() == screen.getListChild(0x3715)) {
				onTabSelected(screen, cur.getExtraValue());
				break;
			}
			// a row: a kingdom of the own power (14202) its menu, a war (14205) its two sides, a power (14206) its
			// kingdoms, or the request to join it without a power; 创建势力 (14209) under the hint without one; 134
			// (a power's change) asks the tab again
			PageNavigator city = screen.getRenderer();
			ScrollList tabs = screen.getListChild(0x3715);
			if (keyCode == 0x86 && tabs != null && tabs.selected != null) {
				onTabSelected(screen, tabs.selected.getExtraValue());
				break;
			}
			if (keyCode == 0x0 && cur != null && cur.getTag() instanceof Kingdom) {
				if (cur.getRootScreen() == screen.getListChild(14202)) {
					ScreenBuilder.showDiplomacyMenu((Kingdom) cur.getTag(), screen);
				} else if (cur.getRootScreen() == screen.getListChild(14205)) {
					ScreenBuilder.showAttackDefendMenu((Kingdom) cur.getTag(), screen);
				} else if (cur.getRootScreen() == screen.getListChild(14206) && city != null
						&& city.getKingdomHandler().allianceId <= 0L) {
					// a kingdom in no power asks to join this one (its id is the row's allianceId)
					Kingdom.requestJoinPower((Kingdom) cur.getTag(), city.getKingdomHandler());
				} else if (cur.getRootScreen() == screen.getListChild(14206)) {
					ScreenBuilder.showTargetList((Kingdom) cur.getTag());
				}
				break;
			}
			if (keyCode == 0x0 && cur != null && cur.getExtraValue() == 14209 && city != null) {
				Kingdom.createPower(city.getKingdomHandler(), screen);
				break;
			}
		}
		case 0x3f: {
			// a city's information: its buttons (rename, sign, withdraw, visit) act on the city the screen shows
			Widget cur = screen.getCurrent();
			PageNavigator nav = screen.getRenderer();
			if (keyCode == 0x0 && cur != null && nav != null && nav.getCityInfo() != null) {
				handleCityOperation(cur.getExtraValue(), screen, nav.getCityInfo());
				break;
			}
		}
		case 0x49:
		case 0xce:
		case 0x52: {
			// a row of the players around opens that player's menu (PlayerProfile.showMenu), one of the achievements
			// shows the achievement's details (Achievement.showDetail), one of the monster handbook the monster's
			// (ScreenBuilder.refreshList: its tooltip); the rest as on any list
			Widget cur = screen.getCurrent();
			if (keyCode == 0x0 && cur != null && cur.getTag() != null && screen.getSlot() != 0x3f
					&& screen.getSlot() != 0x8d) {
				if (screen.getSlot() == 0x49) {
					PlayerProfile.showMenu(screen, (Unit2) cur.getTag(), 0);
				} else if (screen.getSlot() == 0xce) {
					((Achievement) cur.getTag()).showDetail(screen, false);
				} else {
					ScreenBuilder.refreshList(screen);
				}
				break;
			}
			renderDefault(screen, keyCode);
			break;
		}
		case 0x2c: {
			// a mail box: a row reads its mail; 9 writes a letter, 15 takes what the page's mails hold, 16 writes to
			// the service; a mail read, taken or deleted asks the page again (111)
			PageNavigator nav = screen.getRenderer();
			Widget cur = screen.getCurrent();
			if (keyCode == 0x6f) {
				nav.reload();
			} else if (keyCode != 0x0 || cur == null) {
				renderDefault(screen, keyCode);
			} else if (cur.getTag() instanceof Mail) {
				Mail.receiveMail((Mail) cur.getTag());
			} else if (cur.getExtraValue() == 9) {
				ScreenBuilder.openMailDetail("", (byte) 2);
			} else if (cur.getExtraValue() == 15) {
				Mail.extractAll(nav.getPageItems(), nav.mode);
			} else if (cur.getExtraValue() == 16) {
				Mail.sendServiceMail();
			} else {
				renderDefault(screen, keyCode);
			}
			break;
		}
		case 0x53:
		case 0x54:
		case 0x55:
		case 0x56: {
			// the album's screens: the albums' list (84: a tab 8407-8409 lists all, today's or the newest, a row opens
			// that player's album), the album (86: a photo is shown, 11031-11035 praise, trample, 暗恋, comment and
			// the comments), its comments (83: a comment's menu) and a photo (85); 115 shows the counts again
			PageNavigator nav = screen.getRenderer();
			Widget cur = screen.getCurrent();
			if (keyCode == 0x73 && screen.getSlot() == 0x53) {
				nav.reload();
			} else if (keyCode == 0x73) {
				ScreenBuilder.refreshAlbum(screen, false);
			} else if (keyCode != 0x0 || cur == null) {
				renderDefault(screen, keyCode);
			} else if (cur.getTag() instanceof PhotoItem) {
				PhotoItem.handleCommand(screen, 0x2b16, (PhotoItem) cur.getTag(), nav.getUnitHandler());
			} else if (cur.getTag() instanceof Unit2 && screen.getSlot() == 0x54) {
				ScreenBuilder.openAlbum((Unit2) cur.getTag());
			} else if (cur.getTag() instanceof Unit2) {
				PhotoItem.handleCommand(screen, 0x2c24, nav.getPhotoItem(), (Unit2) cur.getTag());
			} else if (cur.getExtraValue() >= 0x20d7 && cur.getExtraValue() <= 0x20d9) {
				PhotoItem.handleKey(screen, cur.getExtraValue());
			} else if (cur.getExtraValue() >= 0x2b17 && cur.getExtraValue() <= 0x2b1b) {
				PhotoItem.handleCommand(screen, cur.getExtraValue(), nav.getPhotoItem(), nav.getUnitHandler());
			} else {
				renderDefault(screen, keyCode);
			}
			break;
		}
		case 0x68: {
			// the request list: a notice of a new mail (kind 100) opens the mail, the day's activities (102) their
			// tab, an application to the kingdom (7, which comes only here) its request box; it leaves the list
			Widget cur = screen.getCurrent();
			Quest3 notice = cur != null && cur.getTag() instanceof Quest3 ? (Quest3) cur.getTag() : null;
			if (keyCode == 0x0 && notice != null && notice.kind == 7) {
				GameActions.activeList.removeElement(notice);
				ScreenBuilder.updateMenuButtons(PathFinder.game);
				screen.markActive();
				ScreenBuilder.createMessageBox(notice.members, notice.title, notice.note, notice.label, notice.timestamp,
						new Integer(notice.minValue));
				break;
			}
			if (keyCode != 0x0 || notice == null || notice.kind != 100 && notice.kind != 102) {
				renderDefault(screen, keyCode);
				break;
			}
			GameActions.activeList.removeElement(notice);
			screen.markActive();
			if (notice.kind == 100) {
				ScreenBuilder.openMailScreen((byte) 0);
			} else {
				ScreenBuilder.openTabbedScreen((byte) 0, 16);
			}
			break;
		}
		case 0x3c: {
			// the friends: a tab lists its players, a player opens their menu, 6005 adds a friend by name or ID
			Widget cur = screen.getCurrent();
			if (keyCode != 0x0 || cur == null) {
				renderDefault(screen, keyCode);
			} else if (cur.getParent() == screen.getListChild(0xf0)) {
				ScreenBuilder.initList(screen);
			} else if (cur.getTag() instanceof Unit2) {
				PlayerProfile.showMenu(screen, (Unit2) cur.getTag(), PlayerProfile.getListType(screen));
			} else if (cur.getExtraValue() == 0x1775) {
				// the form gives 1 and an ID, or 2 and a name
				PacketBuffer input = PromptForm.awaitData(PromptForm.createAddFriendForm());
				byte by;
				if (input != null && PlayerProfile.handleFriendAction((byte) 0, by = input.readByte(), by == 1
						? (Object) new Integer(Util.parseInt(input.readString(), 0)) : input.readString())) {
					ScreenBuilder.initList(screen);
				}
			} else {
				renderDefault(screen, keyCode);
			}
			break;
		}
		default:
			renderDefault(screen, keyCode);
			break;
		}
	}

	// what any screen with this handler does: the right soft key closes it, 50 shows it again, 2 and 3 turn the
	// page of its list, a button runs the command it carries
	private static void renderDefault(ScreenBuilder screen, int keyCode) {
		if (keyCode == 0x1) {
			screen.markActive();
			return;
		}
		if (keyCode == 0x32) {
			refresh(screen);
			return;
		}
		if (keyCode == 0x2 || keyCode == 0x3) {
			// the previous / next page of the screen's list
			PageNavigator nav = screen.getRenderer();
			if (nav != null) {
				nav.navigate(keyCode);
				refresh(screen);
			}
			return;
		}
		if (keyCode != 0x0) {
			return;
		}
		// a button runs the command it carries
		Widget cur = screen.getCurrent();
		if (cur == null) {
			return;
		}
		PageNavigator nav = screen.getRenderer();
		dispatch(screen, cur.getExtraValue(), nav != null ? nav.getHeroHandler() : null);
	}

	// shows again what a screen lists, after its data or its page changed
	private static void refresh(ScreenBuilder screen) {
		switch (screen.getSlot()) {
		case 0x49:
			ScreenBuilder.refreshNearbyPlayers(screen);
			break;
		case 0x68:
			ScreenBuilder.fillTitleList(screen);
			break;
		case 0xca:
			ScreenBuilder.updateItemInfo(screen);
			break;
		case 0xcc:
			ScreenBuilder.updateRoleInfo(screen, false);
			break;
		case 0xce:
			ScreenBuilder.fillAchievements(screen);
			break;
		case 0xd6:
			ScreenBuilder.fillServerList(screen, false);
			break;
		case 0xd7:
			ScreenBuilder.fillLoginInfo(screen);
			break;
		case 0xd8:
			ScreenBuilder.fillGridItems(screen);
			break;
		default:
			break;
		}
	}

	// the menu kinds this handler opens; GameMenuHandler's pickers (0xd, 0xe, 0x29) are handled here too
	private static boolean isOwnMenu(ScreenBuilder menu) {
		switch (menu.getKind()) {
		case 0x3c:
		case 0x3d:
		case 0x6a:
		case 0x6b:
		case 0x35:
		case 0x36:
			return menu.getSlot() != 0x10;
		default:
			return true;
		}
	}

	// the tag that the selected line of a menu's list (id 2) carries
	private static Object getSelectedTag(ScreenBuilder screen) {
		ScrollList list = screen.getListChild(2);
		if (list == null) {
			return null;
		}
		Object data = list.getTag();
		int sel = list.selectedIndex;
		if (data instanceof Vector) {
			Vector v = (Vector) data;
			if (Util.isOutOfRange(sel, v)) {
				return null;
			}
			return v.elementAt(sel);
		}
		// a menu made for one object (an Object[] pair, an Achievement…) carries it whole
		return data;
	}

	// the chat message the player menu was opened on (PlayerProfile.buildMenuOptions reads it the same way)
	private static ChatMessage getChatMessage(ScreenBuilder screen) {
		PageNavigator nav = screen != null ? screen.getRenderer() : null;
		return nav != null ? nav.getChatMessage() : null;
	}

	// a kingdom's menu (ScreenBuilder.showNationMenu), which keeps the kingdom for its 查看国家
	private static void showNationMenu(ScreenBuilder parent, Kingdom kingdom) {
		ScreenBuilder.showNationMenu(parent, kingdom);
		if (ScreenBuilder.peek() != parent) {
			PageNavigator.create(ScreenBuilder.peek()).setKingdomHandler(kingdom);
		}
	}

	// the index of the selected line of a menu
	private static int getSelectedIndex(ScreenBuilder menu) {
		ScrollList list = menu.getListChild(2);
		return list != null ? list.selectedIndex : -1;
	}

	// a line chosen in a menu that has this handler, by the menu's kind
	private static void handleMenuChoice(ScreenBuilder menu, Object tag) {
		ScreenBuilder parent = menu.getParent();
		PageNavigator nav = menu.getRenderer();
		PageNavigator parentNav = parent != null ? parent.getRenderer() : null;
		short kind = menu.getKind();
		int sel = getSelectedIndex(menu);
		if (menu.getSlot() == 0x10) {
			switch (kind) {
			case 0xd:
			case 0xe:
			case 0x29: {
				// the quality / level / category filters of the market screens
				if (!(tag instanceof Byte) || parent == null) {
					return;
				}
				int fieldId = kind == 0xd ? 0x3a9b : kind == 0xe ? 0x3a9c : 0x3a9d;
				Widget field;
				if ((field = parent.getChildById(fieldId)) != null) {
					field.setTag(tag);
				}
				refreshNameFields(parent);
				ScreenBuilder.updateFilterRows(parent);
				return;
			}
			case 0x16:
			case 0x18: {
				// the business card's background / style
				AttributePanel card;
				if (parent == null || sel < 0 || (card = parent.getCardScreen()) == null
						|| card.getCard() == null) {
					return;
				}
				if (kind == 0x18) {
					card.getCard().styleIndex = (byte) sel;
				} else {
					card.getCard().cardId = (short) sel;
				}
				parent.dispatchEvent(0x32);
				return;
			}
			case 0x15:
				// a title of the player's, or none: the card's page (its parent) shows it
				if (tag instanceof Object[] && Achievement.useTitle((Object[]) tag)) {
					parent.getCardScreen().getCard().title = GameActions.player.getTitle();
					parent.dispatchEvent(0x32);
				}
				return;
			case 0x17:
				// an office for a member of the kingdom (100 dismisses)
				if (tag instanceof Integer && ((Integer) tag).intValue() > 0 && nav != null) {
					Kingdom.appoint(parent, nav.getUnitHandler(), ((Integer) tag).intValue());
				}
				return;
			case 0x30: {
				// the security lock: set (its questions first; with a lock, answering them resets it), change
				// (11044: old, new), remove (11045)
				PacketBuffer input = null;
				if (sel == 0) {
					SecurityQuestion.fetchQuestions((byte) 0);
				} else if (sel == 1) {
					input = PromptForm.awaitData(PromptForm.createChangeLockForm());
				} else if (sel == 2) {
					input = PromptForm.awaitData(PromptForm.createRemoveLockForm());
				}
				if (input == null) {
					return;
				}
				PacketBuffer request = new PacketBuffer(sel == 1 ? 11044 : 11045);
				request.writeString(input.readString());
				if (sel == 1) {
					request.writeString(input.readString());
				}
				if (PacketBuilder.sendBlocking(request)) {
					GameActions.setFlag(sel == 1, 2);
					ScreenBuilder.showAlert(sel == 1 ? "安全锁密码已修改" : "安全锁已解除");
				}
				return;
			}
			case 0x26:
			case 0x27:
			case 0x28:
			case 0x2c:
			case 0x2d: {
				// the filters of the role market and of the master list
				PlayerProfile filter = parentNav != null ? parentNav.getProfileHandler() : null;
				if (filter == null || sel < 0) {
					return;
				}
				if (kind == 0x26) {
					filter.levelFilter = (byte) sel;
				} else if (kind == 0x27) {
					filter.priceFilter = (byte) sel;
				} else if (kind == 0x28) {
					filter.sortIndex = (byte) sel;
				} else if (kind == 0x2c) {
					filter.levelChoice = (byte) sel;
				} else {
					filter.onlineChoice = (byte) sel;
				}
				reloadList(parent);
				return;
			}
			case 0x32: {
				Listing listing = parentNav != null ? parentNav.getListing() : null;
				if (listing == null || sel < 0) {
					return;
				}
				listing.kind = (byte) sel;
				reloadList(parent);
				return;
			}
			case 0x33: {
				LevelRange range = parentNav != null ? parentNav.getLevelRange() : null;
				if (range == null || sel < 0) {
					return;
				}
				range.levelIndex = (byte) sel;
				reloadList(parent);
				return;
			}
			case 0x34: {
				PlayerInfo info = parentNav != null ? parentNav.getPlayerInfo() : null;
				if (info == null || sel < 0) {
					return;
				}
				info.slot = (byte) sel;
				reloadList(parent);
				return;
			}
			case 0x23: {
				// the ranking's categories
				RankEntry rank = parentNav != null ? parentNav.getRankEntry() : null;
				if (rank == null || sel < 0) {
					return;
				}
				rank.setSelected((byte) sel);
				handleTitleCommand(parent, 0x4eee);
				return;
			}
			case 0x24: {
				// the sub-types of the chosen ranking (RankEntry.showSubList)
				RankEntry rank = parentNav != null ? parentNav.getRankEntry() : null;
				if (rank == null || sel < 0) {
					return;
				}
				rank.subIndex = (byte) sel;
				handleTitleCommand(parent, 0x4eee);
				return;
			}
			case 0x21: {
				// the declaration of war on a kingdom (ScreenBuilder.showWarDeclare): 30111 for real, 30112 a drill
				Kingdom target = nav != null ? nav.getKingdomHandler() : null;
				if (target != null && tag instanceof Integer
						&& (((Integer) tag).intValue() == 0x759f || ((Integer) tag).intValue() == 0x75a0)) {
					Kingdom.declareWar(target, ((Integer) tag).intValue() == 0x75a0);
				}
				return;
			}
			case 0x1f: {
				// a kingdom of a power (ScreenBuilder.showTargetList on the powers tab of the city view): its menu
				ScreenBuilder cityView = ScreenBuilder.findById(0x8d);
				Widget row = cityView != null ? cityView.getCurrent() : null;
				if (!(tag instanceof Integer) || row == null || !(row.getTag() instanceof Kingdom)) {
					return;
				}
				Vector members = ((Kingdom) row.getTag()).vassals;
				for (int i = 0; members != null && i < members.size(); ++i) {
					if (((Kingdom) members.elementAt(i)).kingdomId == ((Integer) tag).intValue()) {
						showNationMenu(cityView, (Kingdom) members.elementAt(i));
						return;
					}
				}
				return;
			}
			case 0x22:
				// 查看国家 of a kingdom's menu (ScreenBuilder.showNationMenu)
				if (nav != null && nav.getKingdomHandler() != null && tag instanceof Integer
						&& ((Integer) tag).intValue() == 0x370a) {
					Kingdom.loadKingdomBrief(nav.getKingdomHandler().kingdomId);
				}
				return;
			case 0x4a: {
				// the resource to give to the own kingdom (捐赠物资 of screen 74): how much, then 15023; the page shows
				// the kingdom's new stores
				Kingdom own = nav != null ? nav.getKingdomHandler() : null;
				if (own == null || !(tag instanceof Integer) || ((Integer) tag).intValue() <= 0) {
					return;
				}
				PacketBuffer input = PromptForm.awaitData(PromptForm.createSingleFieldForm(63, "捐赠物资",
						"请输入捐赠数量(数字)", "", 12, 2));
				if (input != null && Kingdom.consumeRoster(own, new int[] { ((Integer) tag).intValue(), input.readInt() })
						&& parent != null) {
					ScreenBuilder.applyUnitStats(parent, own, false);
				}
				return;
			}
			case 0x2e: {
				// the album's search options
				if (tag instanceof Integer) {
					PhotoItem.handleMenuAction(parentNav, parent, ((Integer) tag).intValue());
				}
				return;
			}
			case 0x31: {
				// a server of the server list
				if (!(tag instanceof TreeNode)) {
					return;
				}
				chooseServer((TreeNode) tag);
				return;
			}
			case 0x38: {
				// the enchant stall's two kinds
				if (tag instanceof Integer && parent != null) {
					EnchantOps.switchStallType(parent, ((Integer) tag).intValue());
				}
				return;
			}
			case 0x3a:
				if (tag instanceof Integer) {
					IdentityVerification.handleOption(((Integer) tag).intValue());
				}
				return;
			default:
				break;
			}
		}
		switch (kind) {
		case 0x24: {
			// the lucky draw
			if (!(tag instanceof Integer) || parentNav == null || parentNav.getLuckyDrawState() == null) {
				return;
			}
			int choice = ((Integer) tag).intValue();
			if (choice < 0) {
				return;
			}
			LuckyDrawState draw = parentNav.getLuckyDrawState();
			if (LuckyDrawState.handleDrawResponse(parent, draw, choice, 0) != null) {
				// the draw panel shows the new number and tries, and the menu what the next try costs
				ScreenBuilder.applyDisplayMode(parent, false);
				draw.showDrawDialog(parent, false);
			}
			return;
		}
		case 0x2b: {
			// the business card: see it, or make a new one
			if (!(tag instanceof Object[])) {
				return;
			}
			Object[] pair = (Object[]) tag;
			if (sel == 0) {
				ScreenBuilder.showInfo((Unit2) pair[0], (BusinessCard) pair[1]);
			} else if (sel == 1 && ((BusinessCard) pair[1]).fetch() && parent != null) {
				parent.dispatchEvent(0x32);
			}
			return;
		}
		case 0x2a:
			// a comment of the album: 2 deletes it
			if (tag instanceof Object[] && sel == 2) {
				Object[] pair = (Object[]) tag;
				PhotoItem.deleteComment((Unit2) pair[0], (PhotoItem) pair[1], parent);
			}
			return;
		case 0x43:
			// the traffic reward: 1 takes it
			if (sel == 1) {
				RewardActions.claimTrafficReward((byte) 1);
			}
			return;
		case 0x2c: {
			// a skill's actions
			if (!(tag instanceof Object[]) || sel < 0) {
				return;
			}
			Object[] pair = (Object[]) tag;
			SkillItem.handleMenuChoice((Hero) pair[0], (SkillItem) pair[1], menu,
					((ScrollingTextWidget) menu.getListChild(2).selected).getText());
			return;
		}
		case 0x0:
			// the price the server quoted for a supply: 0 supplies at that price
			if (tag instanceof Object[] && sel == 0) {
				Object[] pair = (Object[]) tag;
				int[] quote = (int[]) pair[1];
				EquipItem.supplyItem(parent, (GameItem) pair[0], quote[2], quote);
			}
			return;
		case 0x21:
			// the VIP renewal: the chosen term is paid
			if (tag instanceof int[]) {
				PlayerProfile.payAndApply(parent, (int[]) tag);
			}
			return;
		case 0x22:
			if (tag instanceof Integer && ((Integer) tag).intValue() >= 0) {
				PlayerProfile.answerQuiz(((Integer) tag).intValue());
			}
			return;
		case 0x23:
			if (tag instanceof Integer && ((Integer) tag).intValue() >= 0) {
				PlayerProfile.handleDeclareAction(parent, ((Integer) tag).intValue());
			}
			return;
		case 0xb:
			// the bag's item menu (showItemMenu): what to do with the item; a book (type 31) used is studied: a
			// formation book (effect 182) teaches a formation, another a skill (a pet's, effect 177, on its panel);
			// 宝石镶嵌 (6) lists the gems that fit it (showInlayDialog, the menu's data is the gear), a gem chosen
			// there is inlaid; a talisman's 附魔 (7) lists the gear it can enchant (EnchantOps.showItemInfo)
			if (tag instanceof Integer && ((Integer) tag).intValue() == 6 && nav != null) {
				showInlay(parent, nav.getItem());
			} else if (tag instanceof Integer && ((Integer) tag).intValue() == 7 && nav != null) {
				EnchantOps.showItemInfo(nav.getItem(), false, parent);
			} else if (tag instanceof Integer && ((Integer) tag).intValue() > 0 && nav != null) {
				GameItem item = nav.getItem();
				if (((Integer) tag).intValue() != 3 || item.typeId != 31) {
					useItem(item, ((Integer) tag).intValue());
				} else if (item.effect1Id == 182) {
					SkillItem.studyFormation(item, parent);
				} else {
					SkillItem.studySkill(parent, item, item.isSpecialSkill(), null, null);
				}
			} else if (tag instanceof GameItem && menu.getUserData() instanceof GameItem) {
				inlayGem(parent, (GameItem) menu.getUserData(), (GameItem) tag);
			}
			return;
		case 0x37: {
			// a grade of the recipe chosen in the synthesis shop (Recipe.showRecipe): the pets it takes for the
			// recipe's pet of that grade (ScreenBuilder.setupComposePanel, 11510)
			ScrollList rows = parent != null ? parent.getListChild(20102) : null;
			if (tag instanceof Recipe && rows != null && rows.selected != null && rows.selected.getTag() instanceof Recipe) {
				ItemBox pet = ((Recipe) rows.selected.getTag()).template;
				pet.quality = ((Recipe) tag).grade;
				ScreenBuilder.setupComposePanel(pet);
			}
			return;
		}
		case 0x3d:
			if (tag instanceof Integer && ((Integer) tag).intValue() == 0x2bbe) {
				EnchantOps.absorbItems(parent, (byte) 0x2);
			}
			return;
		case 0xd:
			// an item shown in a chat message: a pet's details are asked from the sender (the menu's state)
			if (tag instanceof GameItem && nav != null) {
				ChatMessage.openPlayerDialog((GameItem) tag, nav.state);
			}
			return;
		case 0xe:
			// a quest shown in a chat message: its description
			if (tag instanceof Quest5) {
				ScreenBuilder.showNotice(((Quest5) tag).name, ((Quest5) tag).describe(false));
			}
			return;
		case 0x33:
			// an achievement's details (Achievement.showDetail): take its reward, or go to the recharge
			if (tag instanceof Achievement && sel == 1) {
				if (((Achievement) tag).needRecharge) {
					Achievement.submitAchievement(parent, (Achievement) tag);
				} else {
					ScreenBuilder.openRechargeMenu();
				}
			}
			return;
		case 0x49:
			// the ways to seal a pet (ItemBox.requestSkillBook): the chosen one is paid and the pet sealed
			if (tag instanceof ItemRecord) {
				ItemBox.sealPet((ItemRecord) tag, menu, parent);
			}
			return;
		case 0x3f:
			// an enchant stall's offer (EnchantOps.showItemInfo): the item's description, or one of the stall's
			// enchantments put on the item
			if (tag instanceof EnchantOps) {
				EnchantOps offer = (EnchantOps) tag;
				if (offer.item == offer.owner) {
					showSubjectDetails(parent, offer.item);
				} else {
					EnchantOps.applyTalisman(offer, menu);
				}
			}
			return;
		case 0xa: {
			// the orders the server offers to the escort / army team on the map
			if (!(tag instanceof Integer) || ((Integer) tag).intValue() < 0) {
				return;
			}
			TaskUnit task = MainCanvas.getActiveUnit();
			if (task instanceof BattleTeam) {
				BattleTeam.handleMenuCommand(((Integer) tag).intValue(), task);
			} else {
				TaskUnit.handleMenuCommand(((Integer) tag).intValue(), task);
			}
			return;
		}
		case 0x17:
		case 0x18: {
			// the menus of a row of the city view (its current row): a kingdom of the own power
			// (ScreenBuilder.showDiplomacyMenu: itself, its enemy, 申请援军, 踢出势力, 转让盟主, 同意/拒绝申请) or a war
			// (showAttackDefendMenu: a side by its id, -10 申请援军 for the defender)
			Widget row = parent != null ? parent.getCurrent() : null;
			Kingdom own = parentNav != null ? parentNav.getKingdomHandler() : null;
			if (!(tag instanceof Integer) || row == null || !(row.getTag() instanceof Kingdom)) {
				return;
			}
			Kingdom entry = (Kingdom) row.getTag();
			int choice = ((Integer) tag).intValue();
			if (kind == 0x18 && choice == -10) {
				Kingdom.requestReinforcement(new Kingdom(entry.targetId));
			} else if (kind == 0x18 && choice > 0) {
				Kingdom side = new Kingdom(choice);
				side.name = choice == entry.attackerId ? entry.attackerName : entry.defenderName;
				showNationMenu(parent, side);
			} else if (choice == 0x378c) {
				showNationMenu(parent, entry);
			} else if (choice == 0x37d2) {
				Kingdom.loadKingdomBrief(entry.targetId);
			} else if (choice == 0x759e) {
				Kingdom.requestReinforcement(entry);
			} else if (choice == 0x759b) {
				Kingdom.expelFromPower(own, entry, parent);
			} else if (choice == 0x759c) {
				Kingdom.transferPower(own, entry, parent);
			} else if (choice == 0x378a || choice == 0x378b) {
				Kingdom.respondJoinRequest(own, entry, choice == 0x378a, parent);
			}
			return;
		}
		case 0x14:
			// a declaration of war: pay the war funds (30101) or refuse (30102)
			if (tag instanceof Integer && ((Integer) tag).intValue() > 0x7594) {
				Kingdom.answerWarPayment(((Integer) tag).intValue() - 0x7594);
			}
			return;
		case 0x16:
			if (tag instanceof Integer && ((Integer) tag).intValue() == 0x759a && nav != null) {
				Kingdom.executePunishment(nav.getKingdomHandler());
			}
			return;
		default:
			break;
		}
		if (!(tag instanceof Integer)) {
			return;
		}
		int cmd = ((Integer) tag).intValue();
		if (cmd < 0) {
			return;
		}
		Unit2 target = null;
		if (nav != null) {
			target = nav.getUnitHandler();
			if (target == null) {
				target = nav.getHeroHandler();
			}
		}
		dispatch(parent, cmd, target);
	}

	// the list of a screen is asked again for its new filter and shown from its first page
	private static void reloadList(ScreenBuilder screen) {
		PageNavigator nav;
		if (screen == null || (nav = screen.getRenderer()) == null) {
			return;
		}
		nav.reset();
	}

	public static void dispatch(Hero hero, ScreenBuilder screen, int cmd) {
		dispatch(screen, cmd, hero);
	}

	// runs one command code of the menus: the main and system menus, the player menu, the team menu, the stall menu;
	// subject is what the menu was opened on (a unit, mostly)
	public static void dispatch(ScreenBuilder screen, int cmd, Object subject) {
		Hero player = GameActions.player;
		Unit2 target = subject instanceof Unit2 ? (Unit2) subject : null;
		switch (cmd) {
		case 0x386:
		case 0x387: {
			// previous / next page (902 / 903)
			PageNavigator nav;
			if (screen != null && (nav = screen.getRenderer()) != null) {
				nav.movePage(cmd);
			}
			return;
		}
		case 0x3ab: // the map screen's minimap: the world map
			WorldMap.open();
			return;
		case 0x3a9: // the map screen's item button: the items usable in the world
			ScreenBuilder.openItemPicker(player, (byte) 1, null, null, screen);
			return;
		case 0x3a8: // the HUD's new mail sign: the mail home
			ScreenBuilder.openMailScreen((byte) 0);
			return;
		case 0x3ae: // the HUD's private message sign: the chat log on the private channel
			ScreenBuilder.openSubMenu(5);
			return;
		case 0x2af8: // 私聊
			if (target != null) {
				PromptForm.createChatForm(target, false);
			}
			return;
		case 0x2af9: // 加为好友
			if (target != null) {
				PlayerProfile.handleFriendAction((byte) 0, (byte) 0, new Integer(target.id));
			}
			return;
		case 0x2afa: // 屏蔽
			if (target != null) {
				PlayerProfile.handleFriendAction((byte) 1, (byte) 0, new Integer(target.id));
			}
			return;
		case 0x2afb: // 决斗
		case 0x2afc: // 邀请入国
			if (target != null) {
				PacketBuilder.sendPacket(PacketBuilder.buildValueSend((byte) (cmd == 0x2afb ? 3 : 4), target.id));
				ChatLog.addEventText(GameUtil.fillPlaceholder(cmd == 0x2afb ? "你已经向%U发出决斗邀请"
						: "你已经邀请%U加入国家", target.getName()));
			}
			return;
		case 0x2afd: // 参观城市
		case 0x2c20: // 参观城市 (挂售的角色)
			if (target != null) {
				CityInfo.canEnter(target.id);
			}
			return;
		case 0x2aff: // 查看摆摊
			EquipItem.collectStall(target);
			return;
		case 0x2b00: // 邀请组队
			PlayerProfile.inviteToTeam(player, target);
			return;
		case 0x2b01: // 申请入队
			PlayerProfile.applyToTeam(player, target);
			return;
		case 0x2b02: // 查看资料 / 详细: that player's role, gear and skills (16015, 127)
			if (target != null) {
				PlayerInfo.performAction(target.getType(), target.id);
			}
			return;
		case 0x2b03: // 删除好友 / 取消屏蔽
			if (target != null) {
				// the friends' tab (list type 2) deletes a friend (0), the blocked tab (3) unblocks (1)
				PlayerProfile.handleBlockAction((byte) (PlayerProfile.getListType(screen) - 2), target.id);
			}
			return;
		case 0x2b04: // 解散
			PlayerProfile.disbandTeam(player);
			return;
		case 0x2b05: // 离开队伍
			PlayerProfile.leaveTeam(player);
			return;
		case 0x2b06: // 踢人
			PlayerProfile.kickMember(player, target);
			return;
		case 0x2b07: // 提升队长
			PlayerProfile.promoteLeader(player, target);
			return;
		case 0x2b0a: // 踢出国家
			Kingdom.kickMember(screen, target);
			return;
		case 0x2bf0: // 传送: to where the friend stands (10524 [id, 64], answered as the world map's jumps, 10523)
			if (target != null && SecurityQuestion.verifyLock()
					&& PacketBuilder.sendBlocking(PacketBuilder.buildIntAnd64RequestC(target.id))) {
				PacketBuffer resp = PacketBuilder.getLastPacket();
				if (resp.readByte() == 1) {
					player.board.reduceStack(resp.readShort(), 1);
					resp.readInt();
				}
				PacketBuilder.handleEventReply(resp);
			}
			return;
		case 0x2c10: // 观战: the fight that player is in is watched (12508; its reply opens it as 12503 does)
			if (target != null) {
				PacketBuilder.sendPacket(PacketBuilder.buildSetLevel(target.id));
			}
			return;
		case 0x2b1c: // 查看名片: a player of the scene is loaded first (11006), as a friend's row is already
			if (target != null && !(target instanceof Hero)) {
				PlayerProfile profile = new PlayerProfile();
				if (PlayerProfile.loadPlayerInfo(target, profile)) {
					ScreenBuilder.openHeroInfo(profile, 34);
				}
				return;
			}
		case 0x2bd7: // 名片
			ScreenBuilder.openHeroInfo(target instanceof Hero ? (Hero) target : player, 34);
			return;
		case 0x2b1e: // 查看照片
		case 0x2bd6: // 照片
			ScreenBuilder.openAlbum(target != null ? target : player);
			return;
		case 0x2b7a: // 改名: a pet's new name (15511)
			if (target instanceof ItemBox && ItemBox.renamePet((ItemBox) target) && screen != null) {
				screen.dispatchEvent(0x6b);
			}
			return;
		case 0x2c65: // 封印: the ways to seal a pet (15516), a menu of kind 0x49
			if (target instanceof ItemBox) {
				ItemBox.requestSkillBook((ItemBox) target, screen);
			}
			return;
		case 0x2b7b: // 出战: a hireling joins the player (15508); a pet (a bag item of type 32) is worn in the pet's slot
		case 0x2b7c: // 休息: and leaves (the pet back to the bag), the bag's actions 1 and 2 (12001)
			if (target instanceof ItemBox && ((ItemBox) target).item != null) {
				if (useItem(((ItemBox) target).item, cmd == 0x2b7b ? 1 : 2) && screen != null) {
					screen.dispatchEvent(screen.getSlot() == 0x3d ? 0x6b : 0x1);
				}
			} else if (target instanceof Hireling && Hireling.applyOperation((Hireling) target, (byte) (cmd == 0x2b7b ? 2 : 1))
					&& screen != null) {
				screen.dispatchEvent(0x6b);
			}
			return;
		case 0xc81: // 学习 on the skill tab: a pet studies its books on its panel (the picker of its items, kind 1), the
			// player the books of the bag (使用)
			if (target instanceof ItemBox && ((ItemBox) target).owner3 == player && ((ItemBox) target).item != null) {
				ScreenBuilder.openItemPicker(player, (byte) 1, null, (ItemBox) target, screen);
			} else if (target == player) {
				ScreenBuilder.openBag(player, 0);
			}
			return;
		case 0x2b7f: // 道具: the items a pet takes (ScreenBuilder.openItemPicker, kind 1), used on it
		case 0x2b81: // 重生石 (kind 2, item 40015)
		case 0x2b82: // 洗髓石 (kind 3, item 40004)
		case 0x2b83: // 潜能石 (kind 4, item 40020)
			if (target instanceof ItemBox && ((ItemBox) target).item != null) {
				ScreenBuilder.openItemPicker(player, (byte) (cmd == 0x2b7f ? 1 : cmd - 0x2b7f), null, (ItemBox) target, screen);
			}
			return;
		case 0x2b7d: // 详细: a pet's panel (13517, 52), a hireling's (15502, 62)
			if (target instanceof ItemBox && ItemBox.fetchPet((ItemBox) target)) {
				ScreenBuilder.openPetInfo((ItemBox) target, screen);
			} else if (target instanceof Hireling && Hireling.hire((Hireling) target, 0, true) && screen != null) {
				ScreenBuilder.openMapScreen((Hireling) target, screen.getKind(), screen);
			}
			return;
		case 0x2b7e: // 放生: a pet let go, the bag's drop (12001, action 4); 解雇: a hireling let go (15504)
			if (target instanceof ItemBox && ((ItemBox) target).item != null && ScreenBuilder.showMessageBox(
					TextTable.getText(15), GameUtil.fillPlaceholder("确定放生%U吗？", target.getName()), 3) == 10
					&& useItem(((ItemBox) target).item, 4) && screen != null) {
				screen.dispatchEvent(screen.getSlot() == 0x3d ? 0x6b : 0x1);
			}
			if (target instanceof Hireling && ScreenBuilder.showMessageBox(TextTable.getText(15),
					GameUtil.fillPlaceholder("确定解雇%U吗？", target.getName()), 3) == 10
					&& PacketBuilder.sendBlocking(PacketBuilder.buildHireRelease(((Hireling) target).itemId))) {
				player.removeEquipment(target);
				if (screen != null) {
					screen.dispatchEvent(screen.getSlot() == 0x3d ? 0x6b : 0x1);
				}
			}
			return;
		case 0x2b80: // 雇佣: a hireling of the hire shop (15505)
			if (target instanceof Hireling && Hireling.confirmHire((Hireling) target, screen) && screen != null) {
				screen.dispatchEvent(screen.getSlot() == 0x3d ? 0x6b : 0x1);
			}
			return;
		case 0x2b99: // 任免职位
			Kingdom.showAppointMenu(screen, target);
			return;
		case 0x2b9a: // 转让国王
			Kingdom.abdicate(screen, target);
			return;
		case 0x2bc2: // 系统
			ScreenBuilder.openSystemMenu();
			return;
		case 0x2bc3: // 宠物
			ScreenBuilder.build(target instanceof Hero ? (Hero) target : player, (byte) 4);
			return;
		case 0x2c1c: // 查看属性 (挂售的角色): that role's section (11049, 1: its hero, bag and skills), its screen
		case 0x2c1d: // 查看背包 (2)
		case 0x2c1e: // 查看宠物 (4)
		case 0x2c1f: // 查看仓库 (6: its warehouse, screen 95)
		case 0x2c33: // 查看VIP仓库 (9)
			PlayerProfile.applyBonusItem(target, (byte) (cmd == 0x2c1c ? 1 : cmd == 0x2c1d ? 2 : cmd == 0x2c1e ? 4
					: cmd == 0x2c1f ? 6 : 9), null);
			return;
		case 0x2bc4: // 邮箱
			ScreenBuilder.openMailScreen((byte) 0);
			return;
		case 0x2bc5: // 聊天
			PromptForm.createChannelForm(-1, false);
			return;
		case 0x2bc6: // 任务
			ScreenBuilder.openTabbedScreen((byte) 0, 12);
			return;
		case 0x2bc8: // 装备
			ScreenBuilder.openBag(target instanceof Hero ? (Hero) target : player, 0);
			return;
		case 0x2bc9: // 属性
			ScreenBuilder.openHeroInfo(target instanceof Hero ? (Hero) target : player, -1);
			return;
		case 0x2bcb: // 国家: the player's own kingdom (Kingdom.loadSelf)
			ScreenBuilder.openOfficerView();
			return;
		case 0x2bca: { // 创建国家 (a row of 城邦, see README): the name as the kingdom's rename asks it; its page then
			PacketBuffer input = PromptForm.awaitData(PromptForm.createRegisterExtraForm("创建国家", ""));
			if (input != null && Kingdom.createKingdom(input.readString()) > 0) {
				ScreenBuilder.openOfficerView();
			}
			return;
		}
		case 0x2c16: { // 查看国家: the player menu of a chat message offers it when the message names a kingdom
			ChatMessage message = getChatMessage(screen);
			if (message != null && message.hasCount()) {
				Kingdom.loadKingdomBrief(message.count);
			}
			return;
		}
		case 0x2c21: // 查看国家 (挂售的角色): the kingdom of that player, read-only (screen 74, kind 1)
			if (target != null) {
				Kingdom.loadKingdomBrief(target.getCount());
			}
			return;
		case 0x2bf2: { // 查看物品: the items a chat message shows (menu kind 0xd)
			ChatMessage message = getChatMessage(screen);
			if (message != null && target != null) {
				message.showOptions(target);
			}
			return;
		}
		case 0x2bf3: { // 查看任务: the quests a chat message shows (menu kind 0xe)
			ChatMessage message = getChatMessage(screen);
			if (message != null && target != null) {
				message.showMembers(target);
			}
			return;
		}
		case 0x2be9: { // 同频道聊天: a message on the channel of that chat message
			ChatMessage message = getChatMessage(screen);
			if (message != null) {
				PromptForm.createChannelForm(message.channel, false);
			}
			return;
		}
		case 0x2bea: // 频道设置: the channels the player hears
			ScreenBuilder.openMonsterBook();
			return;
		case 0x420d: { // 领取奖励: the activities' reward chosen on the page (or the first that may be taken, else the
			// one the page's list points at: the server says why it may not be taken)
			ActivityInfo activity = screen != null ? screen.getRenderer().getActivityInfo() : null;
			Widget cur = screen != null ? screen.getCurrent() : null;
			Object chosen = cur == null ? null : cur.getTag() == null && cur.getParent() != null ? cur.getParent().getTag() : cur.getTag();
			for (int i = 0; activity != null && !activity.rewards.contains(chosen) && i < activity.rewards.size(); i++) {
				if (((ActivityInfo) activity.rewards.elementAt(i)).state == 1) {
					chosen = activity.rewards.elementAt(i);
				}
			}
			Widget row = activity != null && !activity.rewards.contains(chosen) ? screen.getListChild(16902).selected : null;
			if (row != null) {
				chosen = row.getTag();
			}
			if (activity != null && activity.rewards.contains(chosen) && ActivityInfo.claimReward((ActivityInfo) chosen)) {
				populate(screen, 16, null);
			}
			return;
		}
		case 0x2c26: // VIP续期: the terms offered (menu kind 0x21)
			PlayerProfile.showVipRenewal(null, screen);
			return;
		case 0x2bcc: // 城市
			ScreenBuilder.openCityView();
			return;
		case 0x2bcd: // 佣兵
			ScreenBuilder.build(player, (byte) 1);
			return;
		case 0x2bd0: // 游戏活动
			ScreenBuilder.openTabbedScreen((byte) 0, 16);
			return;
		case 0x2bdd: // 竞技场 (the challenge ladder; this row of the activities is ours: the code shows no entry)
			ChallengeState.refresh(false);
			return;
		case 0x2bd1: // 游戏攻略
			ScreenBuilder.openGuide((byte) 0);
			return;
		case 0x2bd2: // 怪物图鉴
			ScreenBuilder.openMainScreen();
			return;
		case 0x2bd3: // 好友
			ScreenBuilder.openSubmenu((byte) 0, screen);
			return;
		case 0x2bd4: // 成就
		case 0x2c1a: // 查看成就
		case 0x2c1b: // 查看成就 (挂售的角色)
			ScreenBuilder.openAchievements(target != null ? target : player, target == null || target == player);
			return;
		case 0x2bd5: // 人气相册
			ScreenBuilder.openPopularityRanking();
			return;
		case 0x2bd8: // 摆摊
			ScreenBuilder.openBag(player, 1);
			return;
		case 0x2bd9: // 周围
			ScreenBuilder.openNearbyPlayers(0);
			return;
		case 0x2bda: { // 队伍
			Unit2 team;
			if (player == null || !player.isActive() || (team = GameActions.findUnit(player.slot)) == null
					|| team.members == null) {
				ScreenBuilder.showAlert("你还没有队伍!");
				return;
			}
			ScreenBuilder teamScreen = ScreenBuilder.forId(0x9a);
			Vector teamList = new Vector(); // the leader, then the followers: a list of its own, which fillSelectedList reorders
			teamList.addElement(team);
			for (int i = 0; i < team.members.size(); i++) {
				teamList.addElement(team.members.elementAt(i));
			}
			PageNavigator.create(teamScreen).data = teamList;
			teamScreen.setHandler(GameMenuHandler.getInstance());
			teamScreen.layout();
			ScreenBuilder.fillSelectedList(teamScreen, true);
			ScreenBuilder.push(teamScreen);
			return;
		}
		case 0x2bdb: // 游戏公告
			PlayerProfile.showServerMessage();
			return;
		case 0x2bdc: // 角色列表
			if (ScreenBuilder.showMessageBox(TextTable.getText(15), "确定返回角色列表吗？", 3) == 10) {
				loadCharacters();
			}
			return;
		case 0x2bde: // 脱离卡死
			if (ScreenBuilder.showMessageBox(TextTable.getText(15), "脱离卡死将把你传送回城，是否继续？", 3) == 10) {
				PacketBuilder.sendBlocking(PacketBuilder.buildJumpPacket(GameActions.baseSceneId, (byte) -1, (byte) -1, 64));
			}
			return;
		case 0x2bdf: // 离开游戏
			if (ScreenBuilder.showMessageBox(TextTable.getText(15), "确定离开游戏吗？", 3) == 10) {
				GameActions.requestState(99);
			}
			return;
		case 0x2be0: // 刷新
			ScreenBuilder.showStateTwo();
			return;
		case 0x2be2: { // 开始摆摊
			PacketBuffer input;
			if ((input = PromptForm.awaitData(PromptForm.createStallForm(player.getName()))) == null) {
				return;
			}
			// the bag's 摆摊 page in its enchanting kind (0x40000) opens an enchanting stall (11522)
			if (EquipItem.openStall(input.readString(), player, screen != null && screen.hasFlag(0x40000))
					&& screen != null) {
				screen.dispatchEvent(0x96);
			}
			return;
		}
		case 0x2be3: // 结束摆摊: a plain stall (flag 0) or an enchanting one
			if (PacketBuilder.sendBlocking(player.getFlag() == 0 ? PacketBuilder.buildClosePlainStall()
					: PacketBuilder.buildCloseStall()) && screen != null) {
				screen.dispatchEvent(0x96);
			}
			return;
		case 0x2be4: // 销售记录
			if (PacketBuilder.sendBlocking(PacketBuilder.buildStallRefresh())) {
				ScreenBuilder.showNotice(TextTable.getText(98),
						PacketBuilder.describeSales(PacketBuilder.getLastPacket()));
			}
			return;
		case 0x2bec: // 充值
		case 0x420c: // 充值 on the activities' page (16908)
			ScreenBuilder.openRechargeMenu();
			return;
		case 0x2bed: // 进入拍照
			ScreenBuilder.clearStack();
			PhotoItem.initCamera((byte) 0);
			return;
		case 0x2bee: // 发送邮件: the recipient confirmed, a mail to write to them
		case 0x2c23: { // 联系卖家: the same to the role on sale
			PacketBuffer input;
			if (target != null
					&& (input = PromptForm.awaitData(PromptForm.createRecipientForm(target.getName(), 0))) != null) {
				ScreenBuilder.openMailDetail(input.readString(), (byte) input.readInt());
			}
			return;
		}
		case 0x2bf1: // 请求列表
		case 0x2c14: // the map screen's request button
			ScreenBuilder.openTitleList();
			return;
		case 0x2bf4: // 拜师
			PlayerProfile.sendMasterRequest(target);
			return;
		case 0x2bf5: // 解除师徒
			PlayerProfile.releaseApprentice(target);
			return;
		case 0x2bf8: // 游戏设置
			ScreenBuilder.openGameSettings(null);
			return;
		case 0x2bfa: // 绑定手机 (11059)
		case 0x2c25: // 绑定邮箱 (11060)
		case 0x2c49: { // 绑定身份证 (11066): what the form holds goes to the server
			PacketBuffer input = PromptForm.awaitData(cmd == 0x2c49 ? PromptForm.createIdentityBindForm()
					: PromptForm.createBindForm("", cmd == 0x2bfa));
			if (input == null) {
				return;
			}
			PacketBuffer request = new PacketBuffer(cmd == 0x2bfa ? 11059 : cmd == 0x2c25 ? 11060 : 11066);
			request.writeString(input.readString());
			if (cmd == 0x2c49) {
				request.writeString(input.readString());
			}
			if (PacketBuilder.sendBlocking(request)) {
				ScreenBuilder.showAlert("绑定成功");
			}
			return;
		}
		case 0x2c15: // 分解
			ScreenBuilder.openBag(player, 2);
			return;
		case 0x2c17: // 排行榜
			ScreenBuilder.openItemSelect();
			return;
		case 0x2c18: { // 安全锁
			String[] items = { TextTable.getText(161), TextTable.getText(162), TextTable.getText(163),
					TextTable.getText(4) };
			Vector codes = new Vector();
			for (int i = 0; i < items.length; i++) {
				codes.addElement(new Integer(i));
			}
			ScreenBuilder.createSimpleItem(items, codes, GameUtil.maxStringWidth(items) + 0x28,
					getInstance(), (short) 0x30, screen);
			return;
		}
		case 0x2c19: { // 购买角色
			PlayerProfile shop = screen != null && screen.getRenderer() != null
					? screen.getRenderer().getProfileHandler() : null;
			for (int i = 0; shop != null && shop.getShopItem(i) != null; i++) {
				if (shop.getShopItem(i) == target) {
					shop.buyShopItem(i);
					break;
				}
			}
			return;
		}
		case 0x2c4b: // 交易平台
			ScreenBuilder.openSaleScreen();
			return;
		case 0x2c4a: // 出售角色: the account's roles and whether each is on sale (11039, screen 203)
			PlayerProfile.openRoleMarket();
			return;
		case 0x2c48: // 修改备注
			PlayerProfile.editRemark(target);
			return;
		case 0x2c50: // 登录抽奖
			ScreenBuilder.openSetup((byte) 0);
			return;
		case 0x2c52: // 表达好感
			PhotoItem.handleCommand(screen, 0x2b19, null, target);
			return;
		case 0x2c59: // 充值活动
			RewardEntry.fetchRewards();
			return;
		case 0x2c5a: // 附魔
			ScreenBuilder.openBag(player, 3);
			return;
		case 0x2c5c: // 附魔摆摊: the bag's 摆摊 page, in its enchanting kind
			ScreenBuilder.openBag(player, 1);
			EnchantOps.switchStallType(ScreenBuilder.peek(), 2);
			return;
		case 0x2c62: // 身份验证
			IdentityVerification.showVerificationMenu();
			return;
		case 0x75fa: { // 继续战斗 / 继续攻占: the army or stronghold just beaten (still the one chosen) is attacked again
			Widget cur = screen.getCurrent();
			if (cur != null && cur.getTag() instanceof Stats) {
				if (MainCanvas.teamDungeon != null) {
					TeamDungeon.attackArmy(MainCanvas.teamDungeon, (Stats) cur.getTag());
				} else if (MainCanvas.siegeBattle != null) {
					SiegeBattle.attackCity(MainCanvas.siegeBattle, (Stats) cur.getTag());
				}
			}
			return;
		}
		case 0x75fb: // 离开 (the team dungeon / the siege)
			if (MainCanvas.teamDungeon != null) {
				TeamDungeon.close(true);
			} else if (MainCanvas.siegeBattle != null) {
				SiegeBattle.endBattle(false);
			}
			return;
		case 0x7598: // 踢出军队
			Kingdom.removeFromArmy(target, screen);
			return;
		default:
			// the functions an NPC offers (Quest2.executeAction, with the NPC as subject): its refining, its pet
			// synthesis (the synthesis shop, ScreenBuilder.openShop 4), its hirelings (the hire shop, whose hiring
			// 15505 is priced in this range: PacketBuilder.buildHirelingUpdate), its shop
			if (!(subject instanceof Quest2)) {
				break;
			}
			if (GameTables.isRange21000((short) cmd)) {
				GameActions.craftType = (short) cmd;
				ScreenBuilder.build(player, (byte) 0);
			} else if (GameTables.isRange23100((short) cmd)) {
				ItemUse.openRefinePanel((short) cmd);
			} else if (GameTables.isRange23200((short) cmd)) {
				GameActions.craftType = (short) cmd;
				GameActions.openScreen((short) 4, (Quest2) subject);
			} else if (GameTables.isRange20001((short) cmd) || GameTables.isRange22000((short) cmd)) {
				EquipItem.loadList(cmd);
			}
			break;
		}
	}

	public static void dispatchForOwner(ScreenBuilder screen, int cmd, Unit2 owner) {
		dispatch(screen, cmd, owner);
	}

	public static void dispatchAction(Unit2 owner, ScreenBuilder screen, int cmd) {
		dispatch(screen, cmd, owner);
	}

	public static void dispatchWithContext(int cmd, ScreenBuilder screen) {
		PageNavigator nav = screen.getRenderer();
		dispatch(screen, cmd, nav != null ? nav.getHeroHandler() : null);
	}

	public static void dispatchSecondWithContext(int cmd, ScreenBuilder screen) {
		PageNavigator nav = screen.getRenderer();
		dispatch(screen, cmd, nav != null ? nav.getUnitHandler() : null);
	}

	// a command on what the menu was opened for: a unit, a kingdom, a city
	public static void executeCommand(int cmd, ScreenBuilder screen, Object context) {
		if (context instanceof CityInfo) {
			handleCityOperation(cmd, screen, (CityInfo) context);
			return;
		}
		if (context instanceof Unit2) {
			dispatch(screen, cmd, (Unit2) context);
			return;
		}
		dispatch(screen, cmd, (Unit2) null);
	}

	// switches the page of a tabbed screen (the kingdom lists), or turns its page
	public static void executeMenuCommand(ScreenBuilder screen, int cmd) {
		if (screen == null) {
			return;
		}
		if (cmd == 0x386 || cmd == 0x387) {
			dispatch(screen, cmd, (Unit2) null);
			return;
		}
		PageNavigator nav = screen.getRenderer();
		if (nav != null) {
			nav.mode = cmd;
		}
		if (screen.getSlot() == 0x8c) {
			ScreenBuilder.refreshSubList(screen, nav != null ? nav.getKingdomHandler() : null, true);
		}
		if (nav != null) {
			nav.reset();
		}
	}

	public static void executeStateCommand(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleArmyCommand(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void executeTacticCommand(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu91Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu92Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu98Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu103Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu112Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu116Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu118Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu119Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu121Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu123Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu124Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu125Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu126Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu127Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu128Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu129Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu130Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu131Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu132Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu133Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu134Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu135Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu136Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	public static void handleMenu137Choice(ScreenBuilder screen, Integer tag) {
		dispatchWithContext(tag.intValue(), screen);
	}

	// the ranking screen: 0x4eee asks the ranking of the chosen category again
	public static void handleTitleCommand(ScreenBuilder screen, int cmd) {
		if (screen == null) {
			return;
		}
		if (cmd == 0x4eee) {
			PageNavigator nav;
			if ((nav = screen.getRenderer()) != null) {
				nav.reset();
			}
			ScreenBuilder.updateItemInfo(screen);
			return;
		}
		dispatch(screen, cmd, (Unit2) null);
	}

	// the lottery screen: its two tabs (the draw 0x51a6, the prizes 0x51a7); any other choice is a draw
	public static void handleLotteryCommand(ScreenBuilder screen, int cmd) {
		PageNavigator nav;
		if (screen == null || (nav = screen.getRenderer()) == null) {
			return;
		}
		LuckyDrawState draw = nav.getLuckyDrawState();
		if (cmd != 0x51a6 && cmd != 0x51a7) {
			if (draw != null) {
				draw.showDrawDialog(screen, false);
			}
			return;
		}
		Widget wheel = screen.getListChild(0x51af);
		Widget prizes = screen.getListChild(0x520d);
		if (wheel != null) {
			wheel.setVisible(cmd == 0x51a6);
		}
		if (prizes != null) {
			prizes.setVisible(cmd == 0x51a7);
		}
		ScreenBuilder.applyDisplayMode(screen, true);
		nav.mode = cmd;
		nav.reset();
		screen.layout();
	}

	// the roles on sale: 0x4fbd asks the list again with the chosen filters
	public static void handleRoleCommand(ScreenBuilder screen, int cmd) {
		if (screen == null) {
			return;
		}
		if (cmd == 0x4fbd) {
			PageNavigator nav;
			if ((nav = screen.getRenderer()) != null) {
				nav.reset();
			}
			ScreenBuilder.updateRoleInfo(screen, false);
			return;
		}
		dispatch(screen, cmd, (Unit2) null);
	}

	// the achievements screen: shows the chosen category
	public static void handleAchievementCommand(ScreenBuilder screen, int cmd) {
		PageNavigator nav;
		Achievement achievement;
		if ((nav = screen.getRenderer()) == null || (achievement = nav.getAchievement()) == null) {
			return;
		}
		achievement.setCategory((byte) cmd);
		nav.reset();
		ScreenBuilder.fillAchievements(screen);
	}

	// the menu of an item chosen in the bag (15, kind 0xb): its description and its comparison with what is worn,
	// and what can be done with it: wear or take it off, use one, drop it (the codes useItem takes)
	private static void showItemMenu(ScreenBuilder bag, GameItem item) {
		Vector labels = new Vector();
		Vector codes = new Vector();
		if (Inventory.isEquipSlot(item.kind)) {
			Util.addOption(labels, TextTable.getText(5), codes, 2);
		} else {
			if (Inventory.getSlotsForType(item.typeId) != null) {
				Util.addOption(labels, TextTable.getText(0), codes, 1);
			}
			if (item.getCategory() == 4 && item.effect1Id != 181) {
				Util.addOption(labels, TextTable.getText(8), codes, 3);
			} else if (item.effect1Id == 181) {
				Util.addOption(labels, "附魔", codes, 7);
			}
			Util.addOption(labels, TextTable.getText(2), codes, 4);
		}
		if (item.isEquipType()) {
			Util.addOption(labels, TextTable.getText(1), codes, 6);
		}
		Util.addOption(labels, TextTable.getText(4), codes, -1);
		ScreenBuilder menu = ScreenBuilder.createTitledMenu("", Util.toStringArray(labels), codes, getInstance(),
				(byte) 0xb, bag);
		if (menu == null) {
			return;
		}
		PageNavigator.create(menu).setItem(item);
		String text = item.describe(GameActions.player, menu.getView().getLayoutWidth() - 0xe);
		String compare = Inventory.isEquipSlot(item.kind) ? null : Hero.getCompareInfo(GameActions.player, item);
		ScreenBuilder.setTitle(menu, compare == null ? text : text + "\n" + compare);
		menu.layout();
	}

	// the gems of the bag that fit the gear, to inlay one (ScreenBuilder.showInlayDialog reads the gear from the
	// menu's data)
	private static void showInlay(ScreenBuilder bag, GameItem gear) {
		ScreenBuilder menu = ScreenBuilder.createTitledMenu("", null, null, getInstance(), (byte) 0xb, bag);
		if (menu != null && gear != null) {
			menu.setUserData(gear);
			ScreenBuilder.showInlayDialog(menu, GameActions.player, null, true);
		}
	}

	// inlays the gem in the gear (12001, action 6, the gem's slot); the server sends the gear again (12027), and
	// the dialog shows it as it is now
	private static void inlayGem(ScreenBuilder bag, GameItem gear, GameItem gem) {
		if (!PacketBuilder.sendBlocking(PacketBuilder.buildItemAction((byte) 0, (byte) 6, gear, gem.kind))) {
			return;
		}
		GameActions.refreshHero();
		ScreenBuilder.refreshScreen();
		showInlay(bag, GameActions.player.board.getItemAt(gear.kind));
	}

	// an action on an item of the player's bag: 1 wears it where its type goes, 2 takes it off, 3 uses one, 4
	// drops it; the server is asked (12001: the bag, the action, the slot), then the bag makes the same move
	public static boolean useItem(GameItem item, int action) {
		return useItem(item, action, null);
	}

	// the same, an item used on a pet (a pet's item or stone, GameItem.isFusionMaterial) naming the pet's slot
	public static boolean useItem(GameItem item, int action, ItemBox pet) {
		Hero player = GameActions.player;
		Inventory board;
		if (item == null || player == null || (board = player.board) == null) {
			return false;
		}
		byte[] worn = Inventory.getSlotsForType(item.typeId);
		StringBuffer reason = new StringBuffer();
		if (action == 1 && !GameItem.checkRequirements(player, item, reason)) {
			ScreenBuilder.showAlert(reason.toString());
			return false;
		}
		if (!PacketBuilder.sendBlocking(PacketBuilder.buildItemAction((byte) 0, (byte) action, item,
				(short) (action == 1 ? worn[0] : pet != null ? pet.item.kind : 0)))) {
			return false;
		}
		switch (action) {
		case 1:
			board.matchCombo(item.kind, new byte[] { worn[0] });
			break;
		case 2:
			board.unequip(item);
			break;
		case 3:
			board.reduceStack(item.kind, 1);
			break;
		case 4:
			board.removeAt(item.kind);
			break;
		}
		GameActions.refreshHero();
		ScreenBuilder.refreshScreen();
		return true;
	}

	// an item chosen in the bag screen's stall / decompose / enchant pages: it goes in or out of that page's list
	public static void handleItemAction(ScreenBuilder screen, GameItem item, int listId, String label) {
		if (screen == null || item == null) {
			return;
		}
		short kind = screen.getKind();
		if (kind == 0x3) {
			EnchantOps.toggleAbsorbItem(screen, item, GameActions.pendingRequests == null
					|| !GameActions.pendingRequests.contains(item));
			return;
		}
		if (!SecurityQuestion.verifyLock()) {
			return;
		}
		Vector chosen;
		if (kind == 0x2) {
			if (GameActions.decomposeSlots == null) {
				GameActions.decomposeSlots = new Vector();
			}
			chosen = GameActions.decomposeSlots;
		} else {
			if (GameActions.sceneItems == null) {
				GameActions.sceneItems = new Vector();
			}
			chosen = GameActions.sceneItems;
		}
		boolean add = !chosen.contains(item);
		if (add) {
			if (kind == 0x2 && chosen.size() >= GameActions.getDecomposeLimit(GameActions.player)) {
				ScreenBuilder.showAlert(new StringBuffer().append(label).append("的物品已满！").toString());
				return;
			}
			if (kind != 0x2) {
				// a stall sells a copy of the item at the price and count the player gives (form 13)
				PacketBuffer price = PromptForm.awaitData(PromptForm.createStallSellForm(item.getPrice(),
						item.category, false, (short) 0));
				if (price == null) {
					return;
				}
				EquipItem offer = new EquipItem();
				item.copyTo(offer);
				item.copyHeaderTo(offer);
				offer.slot = item.kind;
				if (price.readInt() == 11) {
					offer.goldCoins = price.readInt();
				} else {
					offer.copperCoins = price.readInt();
				}
				offer.category = (short) price.readInt();
				item.setGuardedFlag(true);
				item = offer;
			}
			chosen.addElement(item);
		} else {
			chosen.removeElement(item);
		}
		item.setGuardedFlag(add);
		screen.dispatchEvent(0x96);
	}

	// the item picker a chat form opened
	public static void handleItemAction(ScreenBuilder screen, int keyCode, PromptForm form) {
		if (keyCode == 0x1) {
			screen.markActive();
			form.display();
			return;
		}
		if (keyCode != 0x0) {
			return;
		}
		ScrollList bag = screen.getListChild(0x22);
		if (bag == null || bag.selected == null) {
			return;
		}
		screen.markActive();
		form.onItemSelected((GameItem) bag.selected.getTag());
	}

	// the quest picker a chat form opened
	public static void handleMenuAction(ScreenBuilder screen, int keyCode, PromptForm form) {
		if (keyCode == 0x1) {
			screen.markActive();
			form.display();
			return;
		}
		if (keyCode != 0x0) {
			return;
		}
		ScrollList list = screen.getListChild(0x1);
		if (list == null || list.selected == null) {
			return;
		}
		screen.markActive();
		form.onQuestSelected((Quest5) list.selected.getTag());
	}

	public static void handleCityOperation(int cmd, ScreenBuilder screen, CityInfo city) {
		if (city == null) {
			return;
		}
		CityInfo.handleAction(cmd, city, screen);
	}

	public static void showSubjectDetails(ScreenBuilder screen, Object subject) {
		if (subject instanceof Hero) {
			PlayerInfo.showDetails((Hero) subject, screen);
		} else if (subject instanceof GameItem) {
			ScreenBuilder.showNotice(((GameItem) subject).getDisplayName(true),
					((GameItem) subject).describeFull(GameActions.player, -1, false));
		}
	}

	// the supply / purchase page of the stall screen asks the server for its list
	public static void requestPanel(ScreenBuilder screen, String panelType) {
		if (screen == null) {
			return;
		}
		Vector items = panelType.equals(TextTable.getText(115)) ? EquipItem.fetchOrderList()
				: GameActions.loadShopItems();
		if (items == null) {
			return;
		}
		GameActions.sceneItems = items;
		ScreenBuilder.fillItemInfo(screen, true);
	}

	// shows the names of the chosen filters in the market's filter fields
	public static void refreshNameFields(ScreenBuilder screen) {
		ScrollingTextWidget field;
		Widget w;
		if ((w = screen.getChildById(0x3a9b)) instanceof ScrollingTextWidget && w.getTag() instanceof Byte) {
			field = (ScrollingTextWidget) w;
			field.setText(GameTables.getQualityName(((Byte) w.getTag()).byteValue(), false));
		}
		if ((w = screen.getChildById(0x3a9c)) instanceof ScrollingTextWidget && w.getTag() instanceof Byte) {
			field = (ScrollingTextWidget) w;
			field.setText(GameTables.levelRangeNames[((Byte) w.getTag()).byteValue()]);
		}
		if ((w = screen.getChildById(0x3a9d)) instanceof ScrollingTextWidget && w.getTag() instanceof Byte) {
			field = (ScrollingTextWidget) w;
			field.setText(GameTables.itemCategoryNames[((Byte) w.getTag()).byteValue()]);
		}
	}

	// a page change of a screen closes the pop-up menus and tips left open on it
	public static void closeWindow(ScreenBuilder screen) {
		if (screen == null) {
			return;
		}
		ScreenBuilder.removeMatching(0x10, -1);
		Tooltip.hideAll(screen.getView());
	}

	// the tabbed screen (quests, guide, activities, tasks, chapters): shows the page of that tab with its data
	public static void populate(ScreenBuilder screen, int category, Object data) {
		if (screen == null) {
			return;
		}
		PageNavigator nav = screen.getRenderer();
		if (nav != null) {
			switch (category) {
			case 16:
				nav.setActivityInfo(ActivityInfo.load());
				break;
			case 17:
			case 18:
				nav.setMapInfo(MapInfo.loadEntries((byte) (category - 16)));
				break;
			default:
				if (data != null) {
					nav.data = data;
				}
				break;
			}
		}
		ScrollList tabs = screen.getListChild(0xb);
		if (tabs != null) {
			tabs.setSelected(tabs.findChildByTag(category));
		}
		closeWindow(screen);
		ScreenBuilder.switchTab(screen, true);
	}

	// the city view's tabs: the own faction (0x3716) with its members, the faction lists, the slots
	public static void onTabSelected(ScreenBuilder screen, int tabId) {
		PageNavigator nav;
		Kingdom kingdom;
		if (screen == null || (nav = screen.getRenderer()) == null || (kingdom = nav.getKingdomHandler()) == null) {
			return;
		}
		if (tabId == 0x3716) {
			Kingdom.loadPowerMembers(kingdom);
		} else {
			// the tab's pages (ScreenBuilder.openCityView keeps one set a tab): its page size, from its first page
			nav.mode = tabId;
			nav.loadPage(tabId, true);
		}
		ScreenBuilder.bindFactionView(screen, kingdom, true);
	}

	// the register screen: account (1) and password (3) open the register form, 4 registers the account that the
	// form holds, 5 (已有账号) goes to the login screen
	private static void register(ScreenBuilder screen, int keyCode) {
		Widget cur;
		if (keyCode == 0x20) {
			// the register form was confirmed
			login(true);
		} else if (keyCode == 0x0 && (cur = screen.getCurrent()) != null) {
			if (cur.getExtraValue() == 5) {
				screen.markActive();
				ScreenBuilder.openLoginPanel();
			} else if (cur.getExtraValue() == 4 && !Util.isEmpty(GameActions.savedUserName)
					&& !Util.isEmpty(GameActions.lastPassword)) {
				login(true);
			} else {
				PromptForm.createRegisterForm().attachHost(screen);
			}
		}
	}

	// logs the account in on the login server (a new account is registered first) and shows the server list
	private static boolean login(boolean register) {
		if (!PacketBuilder.connectHttp()) {
			ScreenBuilder.showAlert("连接服务器失败，请稍后再试！");
			return false;
		}
		if (!PacketBuilder.sendBlocking(PacketBuilder.buildHandshakePacket((byte) 0x1))) {
			return false;
		}
		// the answer (5001) holds no more than its status: the new account then logs in as any other; the fields
		// the register forms fill (real name, id card number, invite code) follow the channel, as in 5002
		if (register && !PacketBuilder.sendBlocking(PacketBuilder.buildRegisterPacket(GameActions.savedUserName,
				GameActions.lastPassword, GameActions.channelId, GameActions.realName, GameActions.idCardNumber,
				GameActions.inviteCode))) {
			return false;
		}
		if (!PacketBuilder.sendBlocking(PacketBuilder.buildAccountPacket(GameActions.savedUserName,
				GameActions.lastPassword))) {
			return false;
		}
		// the answer (5002) holds the account's id and key
		GameActions.accountId = (int) GameActions.characterLevel;
		GameActions.accountKey = GameActions.lastSyncTime;
		// the account that logged in is the one kept in the settings
		GameActions.userName = GameActions.savedUserName;
		GameActions.password = GameActions.lastPassword;
		Data.saveSettings();
		if (!PacketBuilder.sendBlocking(PacketBuilder.buildAccountQueryPacket())) {
			return false;
		}
		GameActions.requestState(8);
		return true;
	}

	// a region of the server list offers its servers; a server is chosen and entered
	private static void chooseServer(TreeNode node) {
		// every node has a (maybe empty) child list: only a region (its own root) holds servers
		if (node.getRoot() == node) {
			Vector servers = node.getChildren();
			if (servers.size() > 1) {
				node.showChildren();
				return;
			}
			if (servers.size() <= 0) {
				return;
			}
			node = (TreeNode) servers.elementAt(0);
		}
		TreeNode.setSelected(node);
		ScreenBuilder login;
		if ((login = ScreenBuilder.findById(0xd7)) != null) {
			ScreenBuilder.fillLoginInfo(login);
		}
		if (ScreenBuilder.findById(0xd6) == null) {
			return;
		}
		// entering it: the game server takes the account, then sends the role list
		boolean connected = Util.isEmpty(node.description) ? PacketBuilder.connectHttp()
				: PacketBuilder.connect(node.label, node.description);
		if (!connected) {
			ScreenBuilder.showAlert("连接服务器失败，请稍后再试！");
			return;
		}
		Data.saveSettings();
		if (PacketBuilder.sendBlocking(PacketBuilder.buildConnectPacket())) {
			loadCharacters();
		}
	}

	// the role creation screen: the chosen default role is named and created, then the role list comes back
	private static void createRole(ScreenBuilder screen) {
		PageNavigator nav = screen.getRenderer();
		ScrollList list = screen.getListChild(0x29cd);
		if (nav == null || !(nav.data instanceof Vector) || list == null
				|| Util.isOutOfRange(list.selectedIndex, (Vector) nav.data)) {
			return;
		}
		PlayerProfile role = (PlayerProfile) ((Vector) nav.data).elementAt(list.selectedIndex);
		PacketBuffer input;
		if ((input = PromptForm.awaitData(PromptForm.createCreateRoleForm(role.getName()))) == null) {
			return;
		}
		role.setName(input.readString());
		if (PacketBuilder.sendBlocking(PacketBuilder.buildCreateRolePacket(role))) {
			loadCharacters();
		}
	}

	// asks for the role list and goes back to it
	public static boolean loadCharacters() {
		if (!PacketBuilder.sendBlocking(PacketBuilder.buildRoleListPacket())) {
			return false;
		}
		if (MainCanvas.currentState != 6) {
			GameActions.requestState(6);
			return true;
		}
		// the role list is shown already (a role was created or deleted): it shows its first page again
		Vector roles = MainCanvas.allItems;
		MainCanvas.pageCount = (byte) (roles == null ? 0 : (roles.size() + 2) / 3);
		MainCanvas.pageItems = new PlayerProfile[3];
		for (int i = 0; roles != null && i < 3 && i < roles.size(); i++) {
			MainCanvas.pageItems[i] = (PlayerProfile) roles.elementAt(i);
		}
		ScreenBuilder.removeMatching(0x6b, -1);
		ScreenBuilder list;
		if ((list = ScreenBuilder.findById(0xd8)) != null) {
			ScreenBuilder.fillGridItems(list);
		}
		return true;
	}

	// enters the game with the role of that slot of the role list page, or creates one in an empty slot
	public static void sendRoleSelect(int index) {
		PlayerProfile role = MainCanvas.getPageItem(index);
		// the answer to a role creation (10002) goes to this slot
		GameActions.selectedSlot = index;
		if (role == null) {
			ScreenBuilder.openRoleSelection();
			return;
		}
		GameActions.player = role;
		GameActions.requestState(11);
	}
}
