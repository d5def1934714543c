/*
 * Runs the arena screen: entering, paging the opponent list, polling the server, and drawing the
 * countdown and score. enterArena builds the manager, registers it in MainCanvas.arenaManager and
 * loads the timer fields; the static packet handlers find that manager through the same global.
 * While the arena is shown, update handles input and polling and draw paints over the screen.
 * exitArena clears the global, and handlers that run after that return without doing anything.
 * Each request is sent and read back at once, and a negative result byte means the reply holds an
 * error string to show.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ArenaManager
{
	/**
	 * Holds the Hero rows of the most recent page, and is replaced as a whole on each fetch.
	 */
	private Vector opponents;

	public ScreenBuilder screen;

	/**
	 * Set only on direct entry so that showWelcome shows the welcome alert once, then clears it.
	 */
	private boolean finished;

	/**
	 * Event bits read by update: bit 1 shows the defeat message and bit 4 the victory message.
	 * Each bit is cleared once its alert is shown.
	 */
	private int flags;

	/**
	 * Counts status 3 replies in a row; any other status resets it to zero.
	 */
	private int losses;

	private ByteTable icon;

	/**
	 * Two screen positions: row 0 places the timer text and row 1 the score.
	 */
	public int[][] rects;

	/**
	 * Absolute time in milliseconds when the round ends, computed by readTimer.
	 */
	private long timeoutAt;

	private short score;

	private byte chancesLeft;
	public static byte STATE_IDLE = 0;
	public static byte STATE_ACTIVE = 1;
	private long nextRetry;
	private long nextRefresh;

	public ArenaManager()
	{
		opponents = new Vector();
		finished = false;
		losses = 0;
		screen = null;
		icon = null;
		rects = new int[2][2];
	}

	private boolean isFlagSet(int bit)
	{
		return Util.hasBit(bit, flags);
	}

	public final void setFlagValue(boolean flag, int bit)
	{
		flags = Util.setBit(flag, bit, flags);
	}

	/**
	 * On direct entry this sends its own request and reads the timer from the reply. Otherwise
	 * status must already point at the timer fields. Any send, read or server failure returns
	 * before a manager is created.
	 */
	public static void enterArena(byte place, boolean isDirectEntry, PacketBuffer status)
	{
		PacketBuffer packet = status;
		if (isDirectEntry)
		{
			packet = new PacketBuffer(14536);
			packet.writeByte((byte)place);

			if (!PacketBuilder.sendBlocking(packet))
				return;

			if ((packet = PacketBuilder.getLastPacket()) == null)
				return;

			byte result = packet.readByte();

			if (result < 0)
			{
				ScreenBuilder.showAlert(packet.readString());
				return;
			}
		}

		ArenaManager manager = new ArenaManager();
		manager.screen = ScreenBuilder.forId(205);
		PageNavigator binder = PageNavigator.create(manager.screen);
		binder.setArenaManager(manager);
		binder.mode = 0;
		ScrollList widget = null;

		if ((widget = manager.screen.getListChild(20501)) == null)
			return;

		binder.setPageSize(widget.getChildCount());
		manager.screen.initHandler();
		manager.icon = UiPainter.getSheet(2001);

		try
		{
			ScreenBuilder.showStateFour();
		}
		catch (Exception e)
		{
		}

		// Must come before readTimer, which finds the manager only through this global and returns
		// without doing anything while it is null.
		MainCanvas.arenaManager = manager;
		readTimer(packet);
		GameActions.requestState(54);
		manager.screen.layout();
		ScreenBuilder.refreshArena(manager.screen, true);

		// Set last, so the welcome alert waits for the first showWelcome call instead of showing
		// during setup.
		if (isDirectEntry)
			manager.finished = true;
	}

	/**
	 * Field order matters: the place byte comes first, enterArena consumes the timer fields, and
	 * the trailing int is then read and dropped.
	 */
	public static void handleStatus(PacketBuffer packet)
	{
		if (packet == null)
			return;

		byte place = packet.readByte();
		enterArena(place, false, packet);
		packet.readInt();
	}

	/**
	 * Returns {Vector of Hero, Integer total count}, or null on bad arguments, send failure or an
	 * error reply. The reply carries an int total and then a byte count of rows. A count of zero,
	 * or a negative count, leaves the list empty.
	 */
	public static Object[] fetchOpponents(ScreenBuilder dialog, ArenaManager manager, int mode, int pageSize, int pageNo)
	{
		if (dialog == null || manager == null)
			return null;

		PacketBuffer packet = new PacketBuffer(14537);
		packet.writeByte((byte)mode);
		packet.writeByte((byte)pageSize);
		packet.writeShort((short)pageNo);

		if (!PacketBuilder.sendBlocking(packet))
			return null;

		if ((packet = PacketBuilder.getLastPacket()) == null)
			return null;

		byte result = packet.readByte();

		if (result < 0)
		{
			ScreenBuilder.showAlert(packet.readString());
			return null;
		}

		int totalCount = packet.readInt();
		byte count = packet.readByte();
		manager.opponents = new Vector();

		for (int i = 0; i < count; ++i)
		{
			Hero player = readOpponent(packet);

			if (player != null)
				manager.opponents.addElement(player);
		}

		return (new Object[]
				{
					manager.opponents, new Integer(totalCount)
				});
	}

	/**
	 * Reads one row in wire order: int id, string name, int level cut to a byte, side byte, range
	 * byte, wins int, win-rate int and flag byte.
	 */
	private static Hero readOpponent(PacketBuffer packet)
	{
		if (packet == null)
			return null;

		Hero player = new Hero();
		player.setId(packet.readInt());
		player.setName(packet.readString());
		player.setLevel((byte) packet.readInt());
		player.setSide(packet.readByte());
		player.setRange(packet.readByte());
		player.wins = packet.readInt();
		player.winRate = packet.readInt();
		player.flagByte = packet.readByte();
		return player;
	}

	/**
	 * Returns null for an empty list or an index that Util.isOutOfRange rejects, so callers can
	 * pass a raw cursor index.
	 */
	public final Hero getOpponent(int index)
	{
		if (opponents == null || opponents.isEmpty())
			return null;

		if (Util.isOutOfRange(index, opponents))
			return null;

		return (Hero)opponents.elementAt(index);
	}

	public static void showWelcome()
	{
		ArenaManager manager;

		if ((manager = MainCanvas.arenaManager) == null)
			return;

		PageNavigator binder;

		// The list is reloaded only when the screen has a renderer; without one the welcome alert
		// stays pending.
		if ((binder = manager.screen.getRenderer()) != null)
		{
			binder.reload();

			if (manager.finished)
			{
				manager.finished = false;
				ScreenBuilder.showAlert("欢迎来到竞技场，你可以在竞技场中/cFFFF00挑战对手/p，赢取竞技场积分换取丰富奖品！");
			}
		}
	}

	public static void handleResult(PacketBuffer packet)
	{
		if (packet == null)
			return;

		ArenaManager manager;

		if ((manager = MainCanvas.arenaManager) == null)
			return;

		// Status 1 and 2 both leave the arena, and status 0 refreshes the timer from the rest of
		// the packet.
		switch (packet.readByte())
		{
			case 1:
				exitArena(false);
			return;
			case 2:
				exitArena(false);
			return;
			case 3:
				++manager.losses;

				// after repeated status 3 replies ask the server for a full resync
				if (manager.losses > 3)
				{
					manager.losses = 0;
					PacketBuilder.sendBlocking(PacketBuilder.buildFullStateRequest());
				}

			return;
			case 0:
				manager.losses = 0;
				readTimer(packet);
			return;
			default:
				manager.losses = 0;
		}
	}

	public final void update(int key)
	{
		// chancesLeft - 1 is shown, so with 3 chances stored the message reports 2 left.
		if (isFlagSet(1))
		{
			ScreenBuilder.showAlert(GameUtil.fillTemplate("你在竞技场中战斗失败\n本次竞技所获得的竞技场积分为/cff0000%U分/p\n你还有/c00FF00%U次/p挑战机会", new String[]
							  {
								  (new StringBuffer()).append(score).append("").toString(), (new StringBuffer()).append(chancesLeft - 1).append("").toString()
							  }));
			setFlagValue(false, 1);
		}

		if (isFlagSet(4))
		{
			ScreenBuilder.showAlert("恭喜你在竞技场中获得胜利！\n你可以继续选择对手，或被其他玩家挑战，\n请随时作好战斗准备!");
			setFlagValue(false, 4);
		}

		if (screen != null)
		{
			int x = MainCanvas.unpackX(MainCanvas.releasePos);
			int y = MainCanvas.unpackY(MainCanvas.releasePos);

			// Either coordinate at -1 means no pointer release, so tap handling is skipped.
			if (x != -1 && y != -1)
			{
				UiPainter.showPopupAt(x, y, 1);
				LayoutGroup view = null;
				Widget component = null;

				if ((view = screen.getView()) != null && (component = view.findClickTarget(x, y)) != null)
				{
					screen.setCurrent(component);
					ScreenBuilder.handleItemEvent(component);
					screen.dispatchEvent(0);
				}
			}
		}

		if (screen != null)
			screen.handleKey(key);

		// Polling waits while the shared request dialog is busy, so that polls don't pile up
		// behind a blocking call.
		if (PacketBuilder.dialog != null && PacketBuilder.dialog.isBusy())
			return;

		// poll every 5 seconds, refresh the list every 5 minutes
		if (System.currentTimeMillis() < nextRetry)
			return;

		PacketBuilder.sendRequest(PacketBuilder.buildPlainRequestAG());
		nextRetry = System.currentTimeMillis() + 5000L;

		// Checked only after a poll is sent, so a refresh happens on the first 5-second tick after
		// the 5 minutes have passed.
		if (System.currentTimeMillis() < nextRefresh)
			return;

		nextRefresh = System.currentTimeMillis() + 300000L;
		showWelcome();
	}

	public final void draw(Graphics g)
	{
		if (screen != null)
			screen.paint(g);

		short itemType = 0;
		short anchor = 0;
		int x = rects[0][0];
		int y = rects[0][1];

		// Once timeoutAt has passed, the fixed text is drawn in white (0xFFFFFF) in place of the
		// countdown.
		if (System.currentTimeMillis() > timeoutAt)
		{
			UiPainter.drawOutlinedText(g, itemType, 16777215, "结束", x, y, 20);
		}
		else
		{
			GameUtil.drawCountdownMinutes(g, timeoutAt, x, y, 20, true);
		}

		x = rects[1][0];
		y = rects[1][1];
		UiPainter.drawSheetText(g, icon, (short)0, score + "", x, y, anchor, 20);
	}

	/**
	 * Shows the stored score and the full chancesLeft value, unlike the defeat message in update,
	 * which shows one fewer. It does nothing when there is no manager or no current player.
	 */
	public static void showScore(ArenaManager manager)
	{
		if (manager == null)
			return;

		Hero player;

		if ((player = GameActions.player) == null)
			return;

		short itemType = manager.score;
		String message =
			(new StringBuffer()).append("").append(GameUtil.fillTemplate("本场竞技场获得积分为/cFFFF00%U分/p\n你还有/cFFFF00%U次/p挑战机会", new String[]
														  {
															  (new StringBuffer()).append(itemType).append("").toString(), (new StringBuffer()).append(manager.chancesLeft).append("").toString()
														  })).toString();
		ScreenBuilder.showAlert(message);
	}

	/**
	 * Reads the score, the unallocated points and a last-round flag. The points are stored on the
	 * player, and only the last-round notice queues a prompt.
	 */
	public static void handleEndNotice(PacketBuffer packet)
	{
		if (packet == null)
			return;

		int currentScore = packet.readInt();
		int unallocatedPoints = packet.readInt();
		boolean last = packet.readBoolean();

		Hero player;
		if ((player = GameActions.player) != null)
			player.bonusU = unallocatedPoints;

		if (last)
		{
			String message =
				"今日竞技场开放时间已经结束；所有玩家可在明天同一时间继续参与竞技。\n竞技场获得的竞技积分可到商店兑换奖励。\n本次竞技场获得积分为/cFFFF00%U分！/p";
			message = GameUtil.fillPlaceholder(message, (new StringBuffer()).append(currentScore).append("").toString());
			MainCanvas.queuePrompt(TextTable.getText(15), message);
		}
	}

	public static void leaveArena()
	{
		short result = 0;
		result = (short)ScreenBuilder.showMessageBox("离开竞技场",
												"你确定要离开竞技场吗？", 3);

		// A result of 20 from the message box returns without sending the leave request.
		if (result == 20)
			return;

		if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestAH()))
			return;

		PacketBuffer packet;
		if ((packet = PacketBuilder.getLastPacket()) == null)
			return;

		int unallocatedPoints = packet.readInt();
		Hero player;

		if ((player = GameActions.player) != null)
			player.bonusU = unallocatedPoints;

		exitArena(false);
	}

	/**
	 * Clears the global first, so later status packets are ignored, then releases the sheets and
	 * switches the game state.
	 */
	private static void exitArena(boolean temporary)
	{
		MainCanvas.arenaManager = null;
		UiPainter.clearSheets();
		GameActions.requestState(13);
	}

	/**
	 * Success needs no action here. On an error with a positive targetId, the reply also carries a
	 * byte that is copied to the player's flagByte before the list is reloaded.
	 */
	public static void challenge(Hero player, int targetId)
	{
		PacketBuffer packet = new PacketBuffer(14538);
		packet.writeInt(targetId);

		if (!PacketBuilder.sendBlocking(packet))
			return;

		if ((packet = PacketBuilder.getLastPacket()) == null)
			return;

		byte result = packet.readByte();

		if (result < 0)
		{
			String message = packet.readString();
			ScreenBuilder.showAlert(message);

			if (targetId > 0)
			{
				byte value = packet.readByte();

				if (player != null)
				{
					player.flagByte = value;
					showWelcome();
				}
			}

			return;
		}
	}

	/**
	 * Sends an empty request and only reports an error reply; a success reply is not read further.
	 */
	public static void refreshArena()
	{
		PacketBuffer packet;

		if (!PacketBuilder.sendBlocking(packet = new PacketBuffer(14539)))
			return;

		if ((packet = PacketBuilder.getLastPacket()) == null)
			return;

		byte result = packet.readByte();

		if (result < 0)
		{
			String message = packet.readString();
			ScreenBuilder.showAlert(message);
			return;
		}
	}

	private static void readTimer(PacketBuffer packet)
	{
		if (packet == null)
			return;

		ArenaManager manager;

		if ((manager = MainCanvas.arenaManager) == null)
			return;

		// The server sends the time left in milliseconds, so 60000 read at time T gives a
		// timeoutAt of T + 60000.
		manager.timeoutAt = packet.readInt() + System.currentTimeMillis();
		manager.score = packet.readShort();
		manager.chancesLeft = packet.readByte();
	}
}
