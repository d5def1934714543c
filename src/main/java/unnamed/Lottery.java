/*
 * Client-side state for a lucky-draw wheel. requestDraw sends request 11106 and parses the reply
 * into a new Lottery page. It stores that page in MainCanvas.lottery, with one child Lottery per
 * wheel slot, and may queue a result message. handleDrawResult sends 11107 and arms the static
 * spin fields. Each later update call then advances the highlight one slot at a time, slower near
 * the start and end of the spin. When the spin lands on the winning slot, update shows the message
 * and writes the new counts back to the page. loadState and the four visibility checks share the
 * static enabled/maxSteps/ready/paused flags.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Instances play two roles: the page object built by requestDraw, which owns a screen and entries,
 * and the per-slot records inside entries, which use won, reward, level and label; all spin state
 * is static and shared.
 */
public final class Lottery {
	private ScreenBuilder scene; //当前视图
	public String title; //抽奖标题
	public String subtitle; //抽奖副标题
	public int progress; //本期抽奖总数量
	public int remaining; //本期抽奖剩余数量
	public String prize; //抽奖奖励描述
	public String prizeImage; //抽奖奖励图片path
	public String prizeLink; //描述奖励是否带有链接
	public String prizeTag; //抽奖奖励物品真实名称
	public String prizeNote; //抽奖奖励描述
	public String prizeDetail; //跳转链接存储的内容
	/**
	 * Holds only slots that were added while parsing, so its size can be smaller than the position
	 * count sent by the server.
	 */
	private Vector entries; //Lottery集合

	public boolean won; // 是否有中奖信息
	public GameItem reward; //奖励物品
	public int level; //奖励等级

	public String label; // 空奖文本或转到按钮文本

	private static String message = ""; // 本次抽奖返回内容
	private static boolean messageShown = false; // 是否更新message内容

	private static int targetStep; // 本期抽奖总数, 转动结束后写回
	private static int currentStep; // 当前抽奖剩余数量
	/**
	 * Holds the draw count from loadState, and after each draw it holds the remaining count; zero
	 * makes isReady, isPlayable and isAvailable return false.
	 */
	private static int maxSteps = 0; //总数量

	public static boolean enabled = false;
	public static boolean paused = false;
	public static boolean ready = false;

	/**
	 * Highlighted wheel position; update wraps it from 16 back to 0, so the wheel has 16
	 * positions.
	 */
	public static int frame = 0; // 当前索引
	private static int frameCount = 0; // 需要转动的索引位置
	private static int phase = 1; // 当前转动步数

	private static boolean running = false; // 抽奖运行中
	private static boolean finished = false; // 抽奖结束

	private static int resultStep = 0; // 中奖索引

	/**
	 * Number of extra update calls a step waits before the highlight moves; 0 is the fastest and 3
	 * the slowest.
	 */
	private static byte animState = 0; // 当前转动状态
	private static byte animTick = 0; // 当前转动次数

	/**
	 * Reads one int and then one boolean, so the packet must be positioned at that pair.
	 */
	public static void loadState(PacketBuffer packet) {
		maxSteps = packet.readInt(); // 总数量
		enabled = packet.readBoolean(); // 活动是否开启

		ready = true; //开启高亮
		paused = false; //取消暂停
	}

	/**
	 * Strictest check: it needs the ready flag that loadState sets as well as an unpaused, enabled
	 * draw with a positive count and player power of at least 3.
	 */
	public static boolean isReady() {
		if (null == GameActions.player) {
			return false;
		}
		if ((enabled && maxSteps > 0 && ready) && false == paused && GameActions.player.getPower() >= 3) { // 天罡以上可见
			return true;
		}
		return false;
	}

	/**
	 * Same as isReady without the ready flag.
	 */
	public static boolean isPlayable() {
		if (null == GameActions.player) {
			return false;
		}
		if ((enabled && maxSteps > 0) && false == paused && GameActions.player.getPower() >= 3) { // 天罡以上可见
			return true;
		}
		return false;
	}

	/**
	 * Same as isPlayable but ignores paused.
	 */
	public static boolean isAvailable() {
		if (null == GameActions.player) {
			return false;
		}
		if ((enabled && maxSteps > 0) && GameActions.player.getPower() >= 3) { // 天罡以上可见
			return true;
		}
		return false;
	}

	/**
	 * Loosest check: only the enabled flag and power are tested, so it stays true when the count
	 * is zero.
	 */
	public static boolean isOpen() {
		if (null == GameActions.player) {
			return false;
		}
		if (enabled && GameActions.player.getPower() >= 3) { // 天罡以上可见
			return true;
		}
		return false;
	}

	// 请求抽奖列表 protocol: 11106
	public static void requestDraw() {
		Hero hero = GameActions.player;
		if (null == hero) {
			return;
		}
		PacketBuffer request = new PacketBuffer(11106);
		if (!PacketBuilder.sendBlocking(request)) {
			return;
		}
		PacketBuffer response = PacketBuilder.getLastPacket();
		if (response == null) {
			return;
		}

		// A negative first byte means an error, and the rest of the reply is just the alert text.
		byte result = response.readByte();
		if (result < 0) {
			ScreenBuilder.showAlert(response.readString());
			return;
		}

		Lottery state = new Lottery();
		state.title = response.readString();
		state.subtitle = response.readString();

		response.readByte(); //没用 
		state.progress = response.readInt(); //本期活动总数
		state.remaining = response.readInt(); //本期剩余下次总数
		state.prize = response.readString(); // 活动榜单文本
		state.prizeTag = response.readString(); // 真实物品名称
		state.prizeImage = response.readString(); // 活动奖品图片路径
		state.prizeNote = response.readString(); // 活动奖品提示
		state.prizeLink = response.readString(); // 是否带有超链接
		state.prizeDetail = response.readString();// 链接存储内容

		state.entries = new Vector();
		byte totalCount = response.readByte(); // 总抽奖位置

		// Each position starts with a flag: true is followed by a second item flag, and false is
		// followed by level, an ignored int and a label.
		for (int i = 0; i < totalCount; i++) {
			boolean hasSlots = response.readBoolean(); // 是否获得礼包

			// A true first flag followed by a false item flag reads nothing more and adds no slot.
			if (hasSlots) {
				boolean hasItems = response.readBoolean(); // 是否出现中奖物品

				if (hasItems) {
					Lottery slot = new Lottery();
					slot.won = true;

					// The slot is added even if decoding throws partway, and parsing then
					// continues from wherever the reads stopped.
					try {
						slot.reward = new GameItem();
						GameItem.decodeDetails(slot.reward, response);
						slot.reward.category = response.readShort();
						slot.reward.durability = slot.reward.power;
					} catch (Exception e) {
						// 防止异常终止解析
					}

					state.entries.addElement(slot);
				}
			} else {
				Lottery slot = new Lottery();
				slot.won = false;
				slot.level = response.readInt();
				response.readInt();
				slot.label = response.readString();
				state.entries.addElement(slot);
			}
		}

		// Published before the trailing result section is read, so the page shows even if no
		// result follows.
		MainCanvas.lottery = state;

		byte resultFlag = response.readByte(); // 大于0时带有抽奖结果

		String message = "";
		// The message is not shown here; messageShown makes the next update call show it once.
		if (resultFlag > 0) {
			messageShown = true;

			boolean hasItems = response.readBoolean(); // 是否出现中奖物品
			if (hasItems) {
				try {
					message = "恭喜您，您抽中：" + PacketBuilder.formatItemMessage(response, 2);
				} catch (Exception e) {
				}
			} else {
				hero.goldA = response.readInt(); //活力
				hero.goldB = response.readInt(); //金豆
				hero.copper = response.readInt(); //银两
				hero.strength = response.readInt(); //体力
				message = response.readString();
			}
			Lottery.message = message;
		} else {
			messageShown = false;
		}

		GameActions.requestState(66);//金豆活力等刷新
	}

	/**
	 * 抽奖
	 */
	public static void handleDrawResult() {
		Hero hero = GameActions.player;
		if (null == hero) {
			return;
		}
		// 如果没有数据则不转动

		if (null == MainCanvas.lottery) {
			return;
		}

		// sendBlocking waits for the reply, and getLastPacket then returns it; either failing
		// leaves all spin state untouched.
		PacketBuffer request = new PacketBuffer(11107);
		if (!PacketBuilder.sendBlocking(request)) {
			return;
		}
		PacketBuffer response = PacketBuilder.getLastPacket();
		if (response == null) {
			return;
		}

		byte status = response.readByte();
		if (status < 0) {
			ScreenBuilder.showAlert(response.readString());
			return;
		}
		running = true;
		finished = false;

		// resultStep is the winning slot index, 0 to 15.
		resultStep = response.readInt();
		phase = 0;
		// Total steps are three full laps (48), plus the steps back to slot 0, plus resultStep.
		// For example, frame 5 and result 3 give 48 + 3 + 11 = 62.
		frameCount = 48 + resultStep + (frame == 0 ? 0 : 16 - frame);
		// Starting at -1 adds one extra call of delay before the first step.
		animTick = -1;

		String message = "";

		boolean hasItems = response.readBoolean(); // 是否出现中奖物品
		if (hasItems) {
			try {
				message = "恭喜您，您抽中：" + PacketBuilder.formatItemMessage(response, 2);
			} catch (Exception e) {
			}
			currentStep = response.readInt(); //本期剩余数量
			targetStep = response.readInt(); //本期抽奖总数
			// After this, isReady and the others depend on the remaining count just received.
			maxSteps = currentStep;
		} else {
			hero.goldA = response.readInt(); //活力
			hero.goldB = response.readInt(); //金豆
			hero.copper = response.readInt(); //银两
			hero.strength = response.readInt(); //体力
			currentStep = response.readInt(); //本期剩余数量
			targetStep = response.readInt(); //本期抽奖总数
			message = response.readString();
			maxSteps = currentStep;
		}

		// Counts the draw down at once; update later overwrites it with the server's remaining
		// count when the spin ends.
		MainCanvas.lottery.remaining--;

		Lottery.message = message;
	}

	public final void init() {
		ScreenBuilder layout = ScreenBuilder.forId(160);
		// Returning early leaves scene null, so draw and update skip all screen work.
		if (layout.getView() == null) {
			return;
		}
		// 创建页面和数据
		PageNavigator pager = PageNavigator.create(layout);
		layout.initHandler(); // 初始化当前Screen
		layout.layout(); // 页面布局
		pager.setLottery(this); //绑定Lottery

		scene = layout;
		// 默认选取第一行
		ScreenBuilder.selectItem(scene, 0);
	}

	/**
	 * 绘制当前视图
	 */
	public final void draw(Graphics g) {
		if (scene != null) {
			scene.paint(g);
		}
	}

	/**
	 * 更新转动动画
	 */
	public final void update(int keyCode) {
		Lottery lottery = this;
		if (false == running) {
			// 触屏消息处理
			if (lottery.scene != null) {
				// 计算触屏的行和列
				int row, col;
				// releasePos packs the last touch release; -1 in either part means no touch to
				// handle.
				row = MainCanvas.unpackX(MainCanvas.releasePos);
				col = MainCanvas.unpackY(MainCanvas.releasePos);
				if (row != -1 && col != -1) {
					UiPainter.showPopupAt(row, col, 1);
					// 在布局中找到对应的widget

					LayoutGroup top = lottery.scene.getView();
					if (top != null) {
						final Widget target = top.findClickTarget(row, col);
						if (target != null) {
							lottery.scene.setCurrent(target);
							ScreenBuilder.handleItemEvent(target);
							lottery.scene.dispatchEvent(0);
						}
					}
				}
			}
			// 键盘消息有效
			if (lottery.scene != null) {
				lottery.scene.handleKey(keyCode);
			}
		}
		// Input is ignored while a spin runs, so the selection is driven only by the animation.
		if (running) {
			// Easing: phase 0 waits 2 and phases 1, 2, 3 wait 3, 2, 1. Middle steps wait 0, and
			// the last three before frameCount wait 1, 2, 3, so the wheel speeds up and then
			// slows.
			if (phase == 0) {
				animState = 2;
			} else if (phase == frameCount) {
				animState = 3;
			} else if (phase == 1 || phase == frameCount - 1) {
				animState = 3;
			} else if (phase == 2 || phase == frameCount - 2) {
				animState = 2;
			} else if (phase == 3 || phase == frameCount - 3) {
				animState = 1;
			}

			else {
				animState = 0;
			}

			if (frame == 16) {
				frame = 0;
			}
			// Once phase reaches frameCount the spin may stop, but it only stops when frame
			// matches resultStep; frame keeps advancing until then.
			if (phase >= frameCount) {
				finished = true;
			}
			if (phase > frameCount) {
				phase = 0;
			}

			// animTick counts calls since the last step, so a step happens after animState + 1
			// calls.
			if (animTick >= animState) {
				if (finished && frame == resultStep) {
					running = false;
					ScreenBuilder.showAlert(message);
					message = "";

					// Writes the server's totals from handleDrawResult over the local decrement.
					MainCanvas.lottery.progress = targetStep; //本期总数据
					MainCanvas.lottery.remaining = currentStep; // 更新转动数量
				}
				if (lottery.scene != null) {
					ScreenBuilder.selectItem(lottery.scene, frame);
				}
				frame++;
				phase++;
				animTick = 0;
			}
			animTick++;
		}

		// Runs whether or not a spin is active, so a result from requestDraw appears on the next
		// frame.
		if (messageShown) { // 仅用于飘字, 请求返回之后执行
			ScreenBuilder.showAlert(message);
			messageShown = false;
		}
	}

	public final Lottery getEntry(int index) {
		if (entries == null) {
			return null;
		}
		if (entries.size() <= 0) {
			return null;
		}
		// Together with the checks above, any null list, empty list or bad index gives null
		// instead of an exception.
		if (Util.isOutOfRange(index, this.entries)) {
			return null;
		}

		return (Lottery) entries.elementAt(index);
	}
}
