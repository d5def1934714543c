package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ArenaManager
{
	private Vector opponents;

	public Dialog screen;

	private boolean finished;

	private int flags;

	private int losses;

	private ImageSet icon;

	public int[][] rects;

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
		return StringUtil.isBitSet(bit, flags);
	}

	public final void setFlagValue(boolean flag, int bit)
	{
		flags = StringUtil.setBit(flag, bit, flags);
	}

	public static void enterArena(byte place, boolean isDirectEntry)
	{
		if (isDirectEntry)
		{
			Packet packet = new Packet(14536);
			packet.writeByte((byte)place);

			if (!Network.sendBlocking(packet))
				return;

			if ((packet = Network.getLastPacket()) == null)
				return;

			byte result = packet.readByte();

			if (result < 0)
			{
				Dialog.openPopup(packet.readString());
				return;
			}

			readTimer(packet);
		}

		ArenaManager manager = new ArenaManager();
		manager.screen = Dialog.forId(205);
		Binder binder = Binder.forDialog(manager.screen);
		binder.setZ(manager);
		binder.mode = 0;
		Container widget = null;

		if ((widget = manager.screen.getListChild(20501)) == null)
			return;

		binder.setPageSize(widget.getChildCount());
		manager.screen.initHandler();
		manager.icon = Resources2.loadImageSet(2001);

		try
		{
			Dialog.showLoadingScreen();
		}
		catch (Exception e)
		{
		}

		Config.arenaManager = manager;
		GameState.switchState(54);
		manager.screen.layout();
		Dialog.display(manager.screen, true);

		if (isDirectEntry)
			manager.finished = true;
	}

	public static void handleStatus(Packet packet)
	{
		if (packet == null)
			return;

		byte place = packet.readByte();
		readTimer(packet);
		packet.readInt();
		enterArena(place, false);
	}

	public static Object[] fetchOpponents(Dialog dialog, ArenaManager manager, int mode, int pageSize, int pageNo)
	{
		if (dialog == null || manager == null)
			return null;

		Packet packet = new Packet(14537);
		packet.writeByte((byte)mode);
		packet.writeByte((byte)pageSize);
		packet.writeShort((short)pageNo);

		if (!Network.sendBlocking(packet))
			return null;

		if ((packet = Network.getLastPacket()) == null)
			return null;

		byte result = packet.readByte();

		if (result < 0)
		{
			Dialog.openPopup(packet.readString());
			return null;
		}

		int totalCount = packet.readInt();
		byte count = packet.readByte();
		manager.opponents = new Vector();

		for (int i = 0; i < count; ++i)
		{
			Player3 player = readOpponent(packet);

			if (player != null)
				manager.opponents.addElement(player);
		}

		return (new Object[]
				{
					manager.opponents, new Integer(totalCount)
				});
	}

	private static Player3 readOpponent(Packet packet)
	{
		if (packet == null)
			return null;

		Player3 player = new Player3();
		player.setId(packet.readInt());
		player.setName(packet.readString());
		player.setLevel(packet.readInt());
		player.setSex(packet.readByte());
		player.setJob(packet.readByte());
		player.arenaPoints = packet.readInt();
		player.arenaRank = packet.readInt();
		player.flagByte = packet.readByte();
		return player;
	}

	public final Player3 getOpponent(int index)
	{
		if (opponents == null || opponents.isEmpty())
			return null;

		if (StringUtil.isOutOfRange(index, opponents))
			return null;

		return (Player3)opponents.elementAt(index);
	}

	public static void showWelcome()
	{
		ArenaManager manager;

		if ((manager = Config.arenaManager) == null)
			return;

		Binder binder;

		if ((binder = manager.screen.getRenderer()) != null)
		{
			binder.reload();

			if (manager.finished)
			{
				manager.finished = false;
				Dialog.openPopup("欢迎来到竞技场，你可以在竞技场中/cFFFF00挑战对手/p，赢取竞技场积分换取丰富奖品！");
			}
		}
	}

	public static void handleResult(Packet packet)
	{
		if (packet == null)
			return;

		ArenaManager manager;

		if ((manager = Config.arenaManager) == null)
			return;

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
					Network.sendBlocking(Network.buildFullSync());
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
		if (isFlagSet(1))
		{
			Dialog.openPopup(Formatter.fillTemplate("你在竞技场中战斗失败\n本次竞技所获得的竞技场积分为/cff0000%U分/p\n你还有/c00FF00%U次/p挑战机会", new String[]
							  {
								  (new StringBuilder()).append(score).append("").toString(), (new StringBuilder()).append(chancesLeft - 1).append("").toString()
							  }));
			setFlagValue(false, 1);
		}

		if (isFlagSet(4))
		{
			Dialog.openPopup("恭喜你在竞技场中获得胜利！\n你可以继续选择对手，或被其他玩家挑战，\n请随时作好战斗准备!");
			setFlagValue(false, 4);
		}

		if (screen != null)
		{
			int x = Config.getPointerX(Config.pointerEvent);
			int y = Config.getPointerY(Config.pointerEvent);

			if (x != -1 && y != -1)
			{
				Resources2.handlePointer(x, y, 1);
				Container view = null;
				Widget component = null;

				if ((view = screen.getView()) != null && (component = view.findClickTarget(x, y)) != null)
				{
					screen.setCurrent(component);
					Dialog.handleItemEvent(component);
					screen.dispatchEvent(0);
				}
			}
		}

		if (screen != null)
			screen.handleKey(key);

		if (Network.dialog != null && Network.dialog.isBusy())
			return;

		// poll every 5 seconds, refresh the list every 5 minutes
		if (System.currentTimeMillis() < nextRetry)
			return;

		Network.sendRequest(Network.buildPollRequest());
		nextRetry = System.currentTimeMillis() + 5000L;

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

		if (System.currentTimeMillis() > timeoutAt)
		{
			Resources2.drawStyledText(g, itemType, 16777215, "结束", x, y, 20);
		}
		else
		{
			Formatter.drawCountdownMinutes(g, timeoutAt, x, y, 20, true);
		}

		x = rects[1][0];
		y = rects[1][1];
		Resources2.drawImageText(g, icon, (short)0, score + "", x, y, anchor, 20);
	}

	public static void showScore(ArenaManager manager)
	{
		if (manager == null)
			return;

		Player3 player;

		if ((player = GameState.player) == null)
			return;

		short itemType = manager.score;
		String message =
			(new StringBuilder()).append("").append(Formatter.fillTemplate("本场竞技场获得积分为/cFFFF00%U分/p\n你还有/cFFFF00%U次/p挑战机会", new String[]
														  {
															  (new StringBuilder()).append(itemType).append("").toString(), (new StringBuilder()).append(manager.chancesLeft).append("").toString()
														  })).toString();
		Dialog.openPopup(message);
	}

	public static void handleEndNotice(Packet packet)
	{
		if (packet == null)
			return;

		int currentScore = packet.readInt();
		int unallocatedPoints = packet.readInt();
		boolean last = packet.readBoolean();

		Player3 player;
		if ((player = GameState.player) != null)
			player.arenaPoints = unallocatedPoints;

		if (last)
		{
			String message =
				"今日竞技场开放时间已经结束；所有玩家可在明天同一时间继续参与竞技。\n竞技场获得的竞技积分可到商店兑换奖励。\n本次竞技场获得积分为/cFFFF00%U分！/p";
			message = Formatter.fillPlaceholder(message, (new StringBuilder()).append(currentScore).append("").toString());
			Config.showNotice(Strings.get(15), message);
		}
	}

	public static void leaveArena()
	{
		short result = 0;
		result = (short)Dialog.executeWithCount("离开竞技场",
												"你确定要离开竞技场吗？", 3);

		if (result == 20)
			return;

		if (!Network.sendBlocking(Network.buildLeaveRequest()))
			return;

		Packet packet;
		if ((packet = Network.getLastPacket()) == null)
			return;

		int unallocatedPoints = packet.readInt();
		Player3 player;

		if ((player = GameState.player) != null)
			player.arenaPoints = unallocatedPoints;

		exitArena(false);
	}

	private static void exitArena(boolean temporary)
	{
		Config.arenaManager = null;
		Resources2.clear();
		GameState.switchState(13);
	}

	public static void challenge(Player3 player, int targetId)
	{
		Packet packet = new Packet(14538);
		packet.writeInt(targetId);

		if (!Network.sendBlocking(packet))
			return;

		if ((packet = Network.getLastPacket()) == null)
			return;

		byte result = packet.readByte();

		if (result < 0)
		{
			String message = packet.readString();
			Dialog.openPopup(message);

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

	public static void refreshArena()
	{
		Packet packet;

		if (!Network.sendBlocking(packet = new Packet(14539)))
			return;

		if ((packet = Network.getLastPacket()) == null)
			return;

		byte result = packet.readByte();

		if (result < 0)
		{
			String message = packet.readString();
			Dialog.openPopup(message);
			return;
		}
	}

	private static void readTimer(Packet packet)
	{
		if (packet == null)
			return;

		ArenaManager manager;

		if ((manager = Config.arenaManager) == null)
			return;

		manager.timeoutAt = packet.readInt() + System.currentTimeMillis();
		manager.score = packet.readShort();
		manager.chancesLeft = packet.readByte();
	}
}
