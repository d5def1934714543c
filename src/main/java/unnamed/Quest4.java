/*
 * Runs a timed placement mini-game and a board variant, both started from startChallenge. One
 * Quest4 type serves three roles: the game (groups, rewards, timers), a group (items) and an item
 * (target and current coordinates). startChallenge asks the server about a stage (17501), shows
 * cost and reward, checks funds, then either calls enterStage (17502), which builds the game tree
 * and opens scene 183, or loads a board (17504) into scene 185. While the game runs, update and
 * paint drive the preview and round timers, showResult scores the current group, advance moves
 * between groups, and confirmFinish sends every item's current position (17503) and shows the
 * gains.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Quest4 {

	/**
	 * Screen positions for the two text lines drawn by paint: index 0 for the group and win
	 * header, index 1 for the countdown.
	 */
	public int[][] positions = new int[2][2]; // [类型][x, y]
	
	private int winsRequired; // 需要胜利的关卡小局数
	private long previewEnd; // 预览结束时间
	private long deadline; // 游戏截止时间（毫秒）
	private int timeLimit; // 限时（毫秒）
	public int currentGroup; // 当前所在的关卡分组
	public String description; // 游戏描述
	public boolean active;
	public String title; // 游戏名称
	public boolean aborted;
	public boolean finished; // 是否已完成本局游戏
	public Vector groups; // 分组内容
	public Vector items;
	public Vector rewards; // 奖励
	public ScreenBuilder scene;
	public int targetX;
	public int targetY;
	public int currentX;
	public int currentY;

	/**
	 * Response fields are read in the exact order the server writes them, so any change to the
	 * layout must keep reads, including the skipped byte, in step.
	 */
	public static void startChallenge(short stageId) {
		Hero player = GameActions.player;
		if (null == player)
			return;
		if (null == player.board)
			return;
		PacketBuffer p = new PacketBuffer(17501);
		p.writeShort(stageId);
		if (false == PacketBuilder.sendBlocking(p))
			return;
		p = PacketBuilder.getLastPacket();
		if (null == p)
			return;
		byte result = p.readByte();
		if (result < 0) { // 服务端返回错误
			ScreenBuilder.showAlert(p.readString());
			return;
		}
		String desc = p.readString();
		short minLevel = p.readShort();
		short maxLevel = p.readShort();
		p.readByte();
		int runningCount = p.readInt();
		// ss collects the rewards and ss2 the entry cost, each amount only when it is above zero,
		// e.g. copper 200 adds "铜币200 ".
		StringBuffer ss = new StringBuffer();
		boolean flag = p.readBoolean();
		if (flag) {
			int v = p.readInt();
			if (v > 0)
				ss.append("黄金").append(v).append(" ");
			v = p.readInt();
			if (v > 0)
				ss.append("金叶").append(v).append(" ");
			v = p.readInt();
			if (v > 0)
				ss.append("铜币").append(v).append(" ");
			int itemCount = p.readByte();
			for (int i = 0; i < itemCount; i++) {
				String name = p.readString();
				short num = p.readShort();
				ss.append(name).append("X").append(num).append(" ");
			}
		}
		flag = p.readBoolean();
		StringBuffer ss2 = new StringBuffer();
		if (flag) {
			String name = p.readString();
			short num = p.readShort();
			ss2.append(name).append("X").append(num).append("\n");
		}
		int gamegold = p.readInt();
		if (gamegold > 0)
			ss2.append("黄金").append(gamegold).append("\n");
		int goldfeather = p.readInt();
		if (goldfeather > 0)
			ss2.append("金叶").append(goldfeather).append("\n");
		int cash = p.readInt();
		if (cash > 0)
			ss2.append("铜币").append(cash).append("\n");
		byte itemCount = p.readByte();
		String tip = GameUtil.fillTemplate("游戏名称:%U \n 等级需求:%U \n 可玩次数:%U\n 奖励:/c00FF00%U/p\n需要/cFFFF00%U/p，是否继续？",
				new String[] { desc, new StringBuffer().append(minLevel).append("~").append(maxLevel).toString(),
						new StringBuffer().append(runningCount).toString(), ss.toString(), ss2.toString() });
		short k = ScreenBuilder.showMessageBox(TextTable.getText(15), tip,3);
		// Only the result 10 from the message box continues.
		if (k != 10)
			return;
		int v = cash;
		int v2 = goldfeather;
		int v3 = gamegold;
		// The cost is passed as gold, gold leaves, copper, the reverse of the order the values
		// were read.
		if (!Unit2.canAfford(v3, v2, v,false))
			return;

		ScreenBuilder dialog = null;
		// The selector decides the flow: 0 opens the placement game through scene 183, 1 opens the
		// board through scene 185, and any other value does nothing after payment has been
		// checked.
		switch (itemCount) {
		case 0:
			dialog = ScreenBuilder.forId(183);
			if (dialog.getView() == null) {
				ScreenBuilder.showAlert("该版本不支持该功能！");
				return;
			}
			enterStage(desc);
			break;
		case 1:
			dialog = ScreenBuilder.forId(185);
			if (dialog.getView() == null) {
				ScreenBuilder.showAlert("该版本不支持该功能！");
				return;
			}
			Hero p2 = GameActions.player;
			if (null == p2)
				return;
			Inventory bag = p2.board;
			if (null == bag)
				return;
			if (!SecurityQuestion.verifyLock())
				return;
			PacketBuffer p3 = new PacketBuffer(17504);
			p3.writeInt(GameActions.craftType);
			if (false == PacketBuilder.sendBlocking(p3))
				return;
			PacketBuffer pkt = PacketBuilder.getLastPacket();
			if (null == pkt)
				return;
			byte res = pkt.readByte();
			if (res < 0) // 服务器端执行失败
			{
				ScreenBuilder.showAlert(pkt.readString());
				return;
			}
			BoardCell board = new BoardCell();
			board.cells = new Vector();
			BoardCell.readCells(pkt, board.cells);
			boolean bUseReward = pkt.readBoolean();
			if (true == bUseReward) {
				short id = pkt.readShort();
				short count = pkt.readShort();
				bag.reduceStack(id, count);
			}
			byte layCount = pkt.readByte();
			int auQuant = pkt.readInt();
			int feQuant = pkt.readInt();
			int cuQuant = pkt.readInt();
			byte dayLimit = pkt.readByte();
			pkt.readByte();
			// The server sends seconds, e.g. 90 gives an expiry 90000 ms from now.
			long expirationTime = System.currentTimeMillis() + 1000 * pkt.readInt();
			String weekNote = pkt.readString();
			// The server returns the player's new money totals, which replace the local ones
			// rather than being subtracted.
			p2.goldA = auQuant;
			p2.goldB = feQuant;
			p2.copper = cuQuant;
			board.type = layCount;
			board.width = dayLimit;
			board.expireTime = expirationTime;
			board.description = weekNote;
			board.title = desc;
			board.selected = false;
			board.count = 0;
			// The grid is square, with layCount cells on each side.
			board.grid = new BoardCell[layCount][layCount];
			dialog = ScreenBuilder.forId(185);
			PageNavigator b = PageNavigator.create(dialog);
			b.setBoardCell(board);
			dialog.initHandler();
			dialog.layout();
			board.dialog = dialog;
			MainCanvas.boardCell = board;
			GameActions.requestState(73);
			ScreenBuilder.fillRewardView(board.dialog, true);
			break;
		}
	}

	private static void enterStage(String name) {
		Hero player = GameActions.player;
		if (null == player)
			return;
		Inventory bag = player.board;
		if (null == bag)
			return;
		if (!SecurityQuestion.verifyLock())
			return;
		PacketBuffer request = new PacketBuffer(17502);
		request.writeInt(GameActions.craftType);
		if (false == PacketBuilder.sendBlocking(request))
			return;
		PacketBuffer response = PacketBuilder.getLastPacket();
		if (null == response)
			return;
		byte result = response.readByte();
		if (result < 0) { // 服务端返回错误
			ScreenBuilder.showAlert(response.readString());
			return;
		}
		Quest4 quest = new Quest4();
		quest.groups = new Vector();
		quest.rewards = new Vector();

		byte sCount = response.readByte();
		for (int i = 0; i < sCount; ++i) {
			Quest4 sg = new Quest4();
			sg.items = new Vector();
			byte iCount = response.readByte();
			for (int j = 0; j < iCount; ++j) {
				Quest4 item = new Quest4();
				// Positions arrive as "x,y"; "3,5" gives targetX 3 and targetY 5, and an empty
				// half leaves that coordinate at 0.
				String pos = response.readString();
				int idx = pos.indexOf(',');
				String x = pos.substring(0, idx);
				if (!Util.isEmpty(x))
					item.targetX = Integer.parseInt(x);
				String y = pos.substring(idx + 1, pos.length());
				if (!Util.isEmpty(y))
					item.targetY = Integer.parseInt(y);
				// -1 marks an item the player has not placed yet; showResult counts an item only
				// when both current coordinates equal the target.
				item.currentX = -1;
				item.currentY = -1;
				sg.items.addElement(item);
			}
			quest.groups.addElement(sg);
		}
		byte rCount = response.readByte();
		for (int i = 0; i < rCount; ++i) {
			Quest4 reward = new Quest4();
			String pos = response.readString();
			int idx = pos.indexOf(',');
			String x = pos.substring(0, idx);
			if (!Util.isEmpty(x))
				reward.targetX = Integer.parseInt(x);
			String y = pos.substring(idx + 1, pos.length());
			if (!Util.isEmpty(y))
				reward.targetY = Integer.parseInt(y);
			quest.rewards.addElement(reward);
		}
		boolean flag = response.readBoolean();
		if (flag) {
			short id = response.readShort();
			short count = response.readShort();
			bag.reduceStack(id, count);
		}
		int auUseQuant = response.readInt();
		int feUseQuant = response.readInt();
		int cuUseQuant = response.readInt();
		player.goldA = auUseQuant;
		player.goldB = feUseQuant;
		player.copper = cuUseQuant;

		byte loseNum = response.readByte();
		response.readByte();
		int max_time = response.readInt(); // 限时（秒）
		String description = response.readString(); // 游戏描述
		quest.winsRequired = loseNum;
		quest.timeLimit = max_time * 1000;
		quest.description = description;
		quest.title = name;
		quest.active = true;
		// A 5-second preview comes before the round clock; with max_time 60 the deadline is 65000
		// ms from now.
		quest.previewEnd = System.currentTimeMillis() + 5000;
		quest.deadline = System.currentTimeMillis() + 5000 + quest.timeLimit;
		quest.finished = false;
		ScreenBuilder dialog = ScreenBuilder.forId(183);
		PageNavigator b = PageNavigator.create(dialog);
		b.setQuest4(quest);
		dialog.initHandler();
		dialog.layout();
		quest.scene = dialog;
		MainCanvas.quest4 = quest;
		GameActions.requestState(72);
		ScreenBuilder.fillDecisionView(quest.scene, true);
	}

	public final void confirmFinish(boolean confirm, boolean prompt) {
		String prompt_info = GameUtil.fillPlaceholder("是否确定完成%U？", title);
		// The confirmation box appears only when no confirm was passed, a prompt is wanted and the
		// game is not finished yet.
		if (!confirm && prompt && !finished) {
			short k = ScreenBuilder.showMessageBox(TextTable.getText(15), prompt_info,3);
			if (k != 10)
				return;
		}
		if (confirm)
			finished = true;
		Hero player = GameActions.player;
		if (null == player)
			return;
		Inventory b = player.board;
		if (null == b)
			return;
		if (!SecurityQuestion.verifyLock())
			return;
		PacketBuffer p = new PacketBuffer(17503);
		p.writeInt(GameActions.craftType);
		if (null != this.groups) {
			// Each group is sent as one string with "x,y;" per item, e.g. items at (2,3) and an
			// unplaced one give "2,3;-1,-1;"; an empty or null group sends "".
			byte sCount = (byte) this.groups.size();
			p.writeByte(sCount);
			for (int i = 0; i < sCount; ++i) {
				String sinfo = "";
				Quest4 sg = (Quest4) this.groups.elementAt(i);
				if ((null != sg) && (sg.items != null) && (sg.items.size() > 0)) {
					for (int j = 0; j < sg.items.size(); ++j) {
						Quest4 item = (Quest4) sg.items.elementAt(j);
						if (null != item) {
							String x = new StringBuffer().append(item.currentX).append(",").toString();
							String iinfo = new StringBuffer().append(x).append(item.currentY).toString();
							sinfo = new StringBuffer().append(sinfo).append(iinfo).append(";").toString();
						}
					}
				}
				p.writeString(sinfo);
			}
		} else
			p.writeByte((byte) 0);

		if (false == PacketBuilder.sendBlocking(p))
			return;
		p = PacketBuilder.getLastPacket();
		if (null == p)
			return;
		byte ret = p.readByte();
		if (ret < 0) { // 服务端返回错误
			String errmsg = p.readString();
			ScreenBuilder.showNotice(TextTable.getText(15), errmsg,3, (byte) 107,true);
			return;
		}
		StringBuffer ssMsg = new StringBuffer();
		boolean flag = p.readBoolean();
		if (flag) {
			String infoRes = PacketBuilder.formatItemMessage(p, 2);
			ssMsg.append(infoRes).append("\n");
		}
		int auQuant = p.readInt();
		int feQuant = p.readInt();
		int cuQuant = p.readInt();
		// Gains are the new totals minus the old ones, so they must be computed before the
		// player's fields are overwritten; e.g. copper 100 to 150 shows 50, and losses are not
		// shown.
		int t_auQuant = auQuant - player.goldA;
		int t_feQuant = feQuant - player.goldB;
		int t_cuQuant = cuQuant - player.copper;
		if (t_auQuant > 0)
			ssMsg.append("黄金").append(t_auQuant).append(" ");
		if (t_feQuant > 0)
			ssMsg.append("金叶").append(t_feQuant).append(" ");
		if (t_cuQuant > 0)
			ssMsg.append("铜币").append(t_cuQuant).append(" ");
		player.goldA = auQuant;
		player.goldB = feQuant;
		player.copper = cuQuant;
		String msg = GameUtil.fillPlaceholder("恭喜获得：\n%U", ssMsg.toString());
		ScreenBuilder.showNotice(TextTable.getText(15), msg,3, (byte) 107,true);
	}

	public final void update(int i) {
		Quest4 self = this;
		if (self.scene != null) {
			// The touch position is packed into one value; -1 for either coordinate means no touch
			// this frame.
			int x = MainCanvas.unpackX(MainCanvas.pressedPos);
			int y = MainCanvas.unpackY(MainCanvas.pressedPos);
			if ((x != -1) && (y != -1)) {
				UiPainter.showPopupAt(x, y, 1);
				LayoutGroup view = self.scene.getView();
				if (view != null) {
					Widget touchedItem = view
							.findClickTarget(x, y);
					if (touchedItem != null) {
						self.scene.setCurrent(touchedItem);
						ScreenBuilder.handleItemEvent(touchedItem);
						// The hit widget becomes current, then its item event runs, then event 0
						// is sent to the scene.
						self.scene.dispatchEvent(0);
					}
				}
			}
		}
		self = this;
		if (self.scene != null)
			self.scene.handleKey(i);

		if (finished)
			return;
		if (aborted)
			return;

		// This local shadows the field; the field is set through self.finished.
		boolean finished = (deadline - System.currentTimeMillis() <= 0);

		if (finished) { // 时间耗尽，结算
			// Only the last group ends the game: its timers are zeroed and the game is marked
			// finished. Otherwise showResult scores the group and leaves it to the result dialog.
			if (isLastGroup()) {
				previewEnd = 0;
				deadline = 0;
				self.finished = true;
			}
			showResult();
		}
	}

	public final void paint(Graphics graphics) {
		if (scene != null)
			scene.paint(graphics);
		int xNumPos = positions[0][0];
		int yNumPos = positions[0][1];
		int count = 0;
		if (null != this.groups) {
			count = this.groups.size();
		}
		int flags = 0;
		int color = 0x00ff0000;
		int anchor = 20;
		// The group number is 1-based, e.g. currentGroup 0 of 3 groups shows "1/3".
		UiPainter.drawOutlinedText(graphics, flags, color,
				GameUtil.fillTemplate("总关数:%U 胜利条件：过%U关",
						new String[] { new StringBuffer().append(currentGroup + 1).append("/").append(count).toString(),
								new StringBuffer().append(winsRequired).toString() }),
				xNumPos, yNumPos, anchor);
		if (finished)
			return;
		xNumPos = positions[1][0];
		yNumPos = positions[1][1];
		long duration = previewEnd;
		// During the preview the countdown runs to previewEnd. Afterwards it runs to deadline, and
		// advance(false, false) is called on every frame to mark the game inactive and refresh the
		// view, unless the round was aborted by showResult.
		if ((previewEnd - System.currentTimeMillis() <= 0L) && !aborted) {
			duration = deadline;
			advance(false, false);
		}
		GameUtil.drawCountdownMinutes(graphics, duration, xNumPos, yNumPos, 20, false);
	}

	public final void showResult() {
		// Setting aborted stops update's timeout check and paint's switch to the round clock, so
		// the result is shown only once per round.
		aborted = true;
		Quest4 self = this;
		// Passing true without inc marks the game active and refreshes the view without moving to
		// another group.
		advance(true, false);
		String title = TextTable.getText(15);
		int total = 0;
		int winCount = 0;
		Quest4 sg = self.getGroup(self.currentGroup);
		if ((null != sg) && (null != sg.items) && (sg.items.size() > 0)) {
			total = sg.items.size();
			for (int i = 0; i < sg.items.size(); ++i) {
				Quest4 item = (Quest4) sg.items.elementAt(i);
				if ((null != item) && (item.targetY == item.currentY) && (item.targetX == item.currentX))
					++winCount;
			}
		}
		String tip = GameUtil.fillPlaceholder("本局:%U", new StringBuffer().append(winCount).append("/").append(total).toString());
		ScreenBuilder.showNotice(title, tip, 3, (byte) 108, true);
	}

	/**
	 * With flag and inc both true this moves to the next group and restarts the 5-second preview
	 * and the round clock; aborted is not cleared here.
	 */
	public final void advance(boolean flag, boolean inc) {
		active = flag;
		if (true == flag) {
			if (inc) {
				currentGroup += 1;
				deadline = System.currentTimeMillis() + 5000 + timeLimit;
				previewEnd = System.currentTimeMillis() + 5000;
			}
		}
		if (null != scene) {
			PageNavigator bx = scene.getRenderer();
			if (null != bx) {
				bx.setQuest4(this);
				ScreenBuilder.fillDecisionView(scene, false);
			}
		}
	}

	/**
	 * Returns null when there are no groups or Util.isOutOfRange rejects the index; getItem does
	 * the same for items.
	 */
	public final Quest4 getGroup(int index) {
		if ((null == this.groups) || (this.groups.size() < 1))
			return null;
		if (Util.isOutOfRange(index, this.groups))
			return null;
		return (Quest4) this.groups.elementAt(index);
	}

	public final Quest4 getItem(int index) {
		if ((null == items) || (items.size() < 1))
			return null;
		if (Util.isOutOfRange(index, items))
			return null;
		return (Quest4) items.elementAt(index);
	}

	public final boolean isLastGroup() {
		if ((null == groups) || (groups.size() < 1))
			return true;
		// With no groups this also reports the last group, so a timeout then ends the game.
		if (currentGroup >= groups.size() - 1)
			return true;
		else
			return false;
	}
}
