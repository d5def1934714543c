/*
 * Describes a map unit that represents a task and is loaded from a binary list. parseQuests wraps
 * the bytes, readQuests reads a count and calls read for each entry, then records the initial
 * active and completed bits, builds an overhead tooltip and applies requirement triggers. At scene
 * start, initQuests loads graphics and registers up to three tracked tasks in static slots, which
 * isNearActive checks for distance. Each refresh either counts down a cooldown or lets the task
 * wander one tile inside its home rectangle. A click goes through handleQuestClick, which may
 * refresh data and options from the server and then opens a panel whose entries carry numeric
 * codes that executeAction dispatches.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Bits of state used in this class: 1 active (the graphic loops with it), 2 completed, 8
 * requirement block present, 0x10 reload options on every click, 32 repeatable, 64 tracked, 128
 * deployed, and 0x400 and 0x800 for the active and completed values captured at load.
 */
public final class Quest2 extends Unit2 {
	/**
	 * Selects which payload read() consumes and which panel handleQuestClick opens. Types 1 and 4
	 * get no option list, and type 8 never wanders.
	 */
	public byte taskType;

	/**
	 * Home tile, copied from the grid bytes at the end of read; it is the center of the wander
	 * rectangle and of containsTile.
	 */
	public int tileX;

	public int tileY;

	/**
	 * Built only when title3 is non-blank and taskType is not 1.
	 */
	public Tooltip sprite;

	// 下一次随机走动的检查时间
	private long nextCheckTime;

	/**
	 * Placeholders are filled in readQuests; this is the body text of every panel, and a server
	 * refresh in handleQuestClick may replace it.
	 */
	public String description;

	/**
	 * Used as the panel title and the tooltip text; handleQuestClick's refresh leaves it
	 * unchanged.
	 */
	private String title3;

	/**
	 * A zero range keeps refresh from wandering until read sets the range, and cooldown -1 means
	 * no countdown, because refresh only counts positive values.
	 */
	public Quest2() {
		super((byte) 1);
		this.rangeX = 0;
		this.rangeY = 0;
		this.tileX = 0;
		this.tileY = 0;
		this.options = null;
		this.cooldown = -1;
		this.nextCheckTime = 0;
	}

	// 根据 requirements 中的两组条件切换活动状态，每组只触发一次
	public final void updateGraphicLink() {
		// requirements holds two pairs, [id, flag, id, flag]. Both pairs are tested in one call,
		// so if both match, the second wins and the task ends inactive. Flags 1024 and 2048 stay
		// set until restoreInitialState clears them. readQuests calls this once for each task
		// after parsing.
		if (requirements == null) {
			return;
		}
		// The first pair switches the task on and marks it completed, which allows wandering in
		// refresh and lets clicks pass handleQuestClick's completed check.
		if (!hasBits(1024) && requirements[0] > 0 && Quest5.isVisibleFor(GameActions.player, requirements[0], (byte) requirements[1])) {
			setBits(true, 1024);
			setActive(true);
			setCompleted(true);
		}
		// Setting cooldown to -1 cancels any running countdown, so refresh cannot switch this task
		// back on.
		if (!hasBits(2048) && requirements[2] > 0 && Quest5.isVisibleFor(GameActions.player, requirements[2], (byte) requirements[3])) {
			setBits(true, 2048);
			setActive(false);
			setCompleted(false);
			this.cooldown = -1;
		}
	}

	/**
	 * Returns true, and sets flag 65536, only for an extended sprite id while no graphic is
	 * loaded; initQuests loads graphics only for codes that are not extended. A task with
	 * requirements that is inactive qualifies only if it is type 1, its first trigger has fired
	 * and its second has not.
	 */
	public final boolean tryUseExtendedSprite(int spriteId) {
		if (!ResourceCache.isExtendedId(spriteId)) {
			return false;
		}
		if (graphic != null) {
			return false;
		}
		if (requirements != null && !isActive2()) {
			if (taskType != 1) {
				return false;
			}
			if (!hasBits(1024) || hasBits(2048)) {
				return false;
			}
		}
		setBits(true, 65536);
		return true;
	}

	// 清除触发标记并恢复读取时记录的初始状态
	public final void restoreInitialState() {
		// Clearing both trigger flags lets updateGraphicLink fire each pair again.
		setBits(false, 1024);
		setBits(false, 2048);
		// Bits 0x400 and 0x800 were written by readQuests from the loaded active and completed
		// bits.
		setActive((this.state & 0x400) != 0);
		setCompleted((this.state & 0x800) != 0);
		this.cooldown = -1;
	}

	/**
	 * Linear search over the options loaded by handleQuestClick. It returns null if the options
	 * were never loaded or nothing matches, and the first match if there are duplicates.
	 */
	public final Quest5 findOption(short questId) {
		if (options == null) {
			return null;
		}
		for (int i = 0; i < options.size(); i++) {
			Quest5 quest = (Quest5) options.elementAt(i);
			if (quest != null && quest.getQuestId() == questId) {
				return quest;
			}
		}
		return null;
	}

	/**
	 * Has no effect on an inactive task, so a running cooldown, which has already deactivated the
	 * task, cannot be restarted.
	 */
	public final void startCooldown(boolean fast) {
		if (!isActive2()) {
			return;
		}

		setActive(false);
		setCompleted(false);

		if (fast) {
			// 倒计时为 timeFactor * 10
			this.cooldown = (short) (this.timeFactor * 10);
		} else {
			this.cooldown = 150; // 冷却计时器的倒计时
		}
	}

	/**
	 * While cooling down, refresh returns before super.refresh, so the unit's normal update is
	 * skipped until the count reaches zero.
	 */
	@Override
	public final void refresh() {
		// 先处理冷却计时
		if (cooldown > 0) {
			cooldown--; // 每帧递减
			// The count ends at 0 rather than -1, so the next call runs the normal logic.
			if (cooldown <= 0) {
				// 冷却结束，恢复状态
				setActive(true);
				setCompleted(true);
				registerActive(); // tracked again: tryAutoAttack fights only near a registered task
			}
			return; // 冷却中直接退出
		}

		// ===== 正常逻辑 =====
		super.refresh();

		// 无待执行动作时，定时在活动范围内随机走动一格
		if (pendingActions.isEmpty()) {
			// nextCheckTime advances only when every nested condition passes; otherwise the test
			// is repeated on each refresh.
			if (System.currentTimeMillis() > nextCheckTime) {
				// Tests whether a 36 by 50 box around the unit, shifted by the camera into screen
				// space, overlaps the view, so tasks off screen do not wander.
				if (Util.intersects(px + TileMap.cameraX - 6, py + TileMap.cameraY + 24 - 50, 36, 50, 0, 0, TileMap.viewWidth, TileMap.viewHeight)) {
					// Only an active, completed task wanders, which keeps tasks that are cooling
					// down or switched off by requirements still.
					if (isActive2() && isCompleted() && taskType != 8) {
						if (this.rangeX > 0 && this.rangeY > 0) {
							TileMap map = GameActions.currentScene;
							if (map != null) {
								// 1. 随机设置下一次检查时间
								int delay = Util.randomInt(2, 5);
								nextCheckTime = System.currentTimeMillis() + (delay * 1000);

								// 2. 起始方向随机
								int randomDir = Util.randomInt(0, 7);
								// Converts pixels to tiles 24 pixels wide; for example, px 250
								// gives tile 10.
								int myTileX = px / 24;
								int myTileY = py / 24;

								// Tries seven of the eight directions, starting after randomDir:
								// with randomDir 3 it tries 4, 5, 6, 7, 0, 1 and 2. The first step
								// that is inside the map, walkable and within range is queued; if
								// none fits, nothing moves until the next check.
								for (int i = 0; i < 7; i++) {
									randomDir = (randomDir + 1) % 8;
									if (randomDir == 8)
										continue;

									int packed2 = PathFinder.stepPosition(myTileX, myTileY, randomDir);
									int targetX2 = Util.unpackX(packed2);
									int targetY2 = Util.unpackY(packed2);

									if (targetX2 >= 0 && targetX2 < map.cols && targetY2 >= 0 && targetY2 < map.rows) {
										if (map.isWalkable(targetX2, targetY2)) {
											// Range is measured from the home tile, not the
											// current tile. With tileX 10 and rangeX 2, targets 8
											// to 12 are allowed, the same test containsTile
											// applies.
											if (Math.abs(targetX2 - tileX) <= rangeX && Math.abs(targetY2 - tileY) <= rangeY) {
												// Queuing makes pendingActions non-empty, so no
												// further step is chosen until that action has been
												// consumed.
												ScriptAction action = ScriptAction.createStepMove(this.id, (byte) randomDir, (byte) 2, getType());
												pendingActions.addElement(action);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Three slots shared by all instances. registerActive fills them, and clearActiveSlots, also
	 * run by initQuests, empties them.
	 */
	private static Quest2 activeTaskOne;

	private static Quest2 activeTaskTwo;

	private static Quest2 activeTaskThree;

	/**
	 * Read only when state bit 8 is set. A pair whose id is not positive is never checked, and the
	 * server refresh in handleQuestClick may replace the array.
	 */
	private short[] requirements;

	public byte kind3;

	/**
	 * Half-width and half-height of the wander rectangle, in tiles, around tileX and tileY; zero
	 * on either axis disables wandering.
	 */
	private byte rangeX;

	private byte rangeY;

	/**
	 * Read only for type 1, as an unsigned byte, and used by startCooldown(true).
	 */
	private short timeFactor;

	/**
	 * The condition arrays are parallel: index i across them is one entry. Type 5 fills all of
	 * them, while types 3 and 8 fill only Ids, Types and Values at index 0.
	 */
	private String[] conditionNames;

	private short[] conditionIds;

	private byte[] conditionTypes;

	private byte[] conditionValues;

	private short[] conditionAux;

	private byte[] conditionFlags;

	private String[] targetNames;

	public short[] targetIds;

	/**
	 * Passed to Quest5.isVisibleFor as the visibility id for target i in addConditionOptions.
	 */
	private short[] targetX;

	private byte[] targetFlags;

	private String[] itemNames;

	private short[] itemIds;

	private short[] itemCounts;

	private byte[] itemFlags;

	private String[] rewardNames;

	private short[] rewardIds;

	private short[] rewardCounts;

	private byte[] rewardFlags;

	private String label3;

	/**
	 * Quest5 objects decoded from the server's list response; the field is null until
	 * handleQuestClick loads it.
	 */
	private Vector options;

	/**
	 * Number of refresh calls left before reactivation; -1 or 0 means idle.
	 */
	private short cooldown;

	/**
	 * Returns the mode stored by setMode2.
	 */
	public final int resetHistory() {
		return sub;
	}

	/**
	 * Clamps to the range 0 to 4, so 7 or -1 become 0. initQuests treats mode 3 as the trigger for
	 * the guide.
	 */
	public final void setMode2(byte mode) {
		if (mode < 0 || mode > 4) {
			sub = 0;
		} else {
			sub = mode;
		}
	}

	/**
	 * Fields must be read in exactly this order to stay aligned with the stream, and the short
	 * after code is read only to skip it. Any failure, including a short stream, returns null
	 * instead of a partial task.
	 */
	private static Quest2 read(DataInputStream input) {
		try {
			Quest2 task = new Quest2();
			task.setMode2(input.readByte());
			task.id = input.readByte();
			task.kind3 = input.readByte();
			task.taskType = input.readByte();
			task.code = input.readShort();
			input.readShort();

			task.name = input.readUTF();
			task.title3 = input.readUTF();
			task.description = input.readUTF();
			// The value is an unsigned byte from 0 to 255, so bits 0x400 and 0x800 never come from
			// the stream; readQuests sets them afterwards.
			task.state = Util.toUnsigned(input.readByte());
			task.setMode(input.readByte());

			byte gx = input.readByte();
			byte gy = input.readByte();
			task.setGridPos(gx, gy);

			// tile range
			task.rangeX = input.readByte();
			task.rangeY = input.readByte();

			// Whether this block is present shifts every field after it, so bit 8 must match the
			// data.
			boolean hasReq = (task.state & 8) != 0;
			if (hasReq) {
				task.requirements = new short[4];
				task.requirements[0] = input.readShort();
				task.requirements[1] = (short) input.readByte();
				task.requirements[2] = input.readShort();
				task.requirements[3] = (short) input.readByte();
			}
			// switch task type
			switch (task.taskType) {
				case 1 :
					task.targetIds = new short[1];
					task.targetIds[0] = input.readShort();
					task.timeFactor = Util.toUnsigned(input.readByte());
					break;
				case 2 :
					task.label3 = input.readUTF();
					task.itemIds = new short[1];
					task.itemIds[0] = input.readShort();
					break;
				case 3 :
				case 8 :
					task.label3 = input.readUTF();
					task.conditionIds = new short[1];
					task.conditionIds[0] = input.readShort();
					task.conditionTypes = new byte[1];
					task.conditionTypes[0] = input.readByte();
					task.conditionValues = new byte[1];
					task.conditionValues[0] = input.readByte();
					break;
				case 5 :
					int len;

					// conditions
					len = input.readByte();
					if (len > 0) {
						task.conditionNames = new String[len];
						task.conditionIds = new short[len];
						task.conditionTypes = new byte[len];
						task.conditionValues = new byte[len];
						task.conditionAux = new short[len];
						task.conditionFlags = new byte[len];
						for (int i = 0; i < len; i++) {
							task.conditionNames[i] = input.readUTF();
							task.conditionIds[i] = input.readShort();
							task.conditionTypes[i] = input.readByte();
							task.conditionValues[i] = input.readByte();
							task.conditionAux[i] = input.readShort();
							task.conditionFlags[i] = input.readByte();
						}
					}
					// targets
					len = input.readByte();
					if (len > 0) {
						task.targetNames = new String[len];
						task.targetIds = new short[len];
						task.targetX = new short[len];
						task.targetFlags = new byte[len];
						for (int i = 0; i < len; i++) {
							task.targetNames[i] = input.readUTF();
							task.targetIds[i] = input.readShort();
							task.targetX[i] = input.readShort();
							task.targetFlags[i] = input.readByte();
						}
					}
					// items
					len = input.readByte();
					if (len > 0) {
						task.itemNames = new String[len];
						task.itemIds = new short[len];
						task.itemCounts = new short[len];
						task.itemFlags = new byte[len];
						for (int i = 0; i < len; i++) {
							task.itemNames[i] = input.readUTF();
							task.itemIds[i] = input.readShort();
							task.itemCounts[i] = input.readShort();
							task.itemFlags[i] = input.readByte();
						}
					}
					// rewards
					len = input.readByte();
					if (len > 0) {
						task.rewardNames = new String[len];
						task.rewardIds = new short[len];
						task.rewardCounts = new short[len];
						task.rewardFlags = new byte[len];
						for (int i = 0; i < len; i++) {
							task.rewardNames[i] = input.readUTF();
							task.rewardIds[i] = input.readShort();
							task.rewardCounts[i] = input.readShort();
							task.rewardFlags[i] = input.readByte();
						}
					}
					break;
				case 7 :
					task.label3 = input.readUTF();
					task.rewardIds = new short[1];
					task.rewardIds[0] = input.readShort();
					break;
				case 9 :
					task.label3 = input.readUTF();
					break;
				default :
					break;
			}

			// gx and gy are signed bytes, so a home tile above 127 becomes negative.
			task.tileX = gx;
			task.tileY = gy;
			return task;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Bit 128. initQuests uses it, together with mode 3, to show the guide.
	 */
	public final boolean isDeployed() {
		return (this.state & 128) != 0;
	}

	public final void clearHidden() {
		// -129 is ~128, so only the deployed bit is cleared.
		this.state = this.state & -129;
	}

	public final boolean isCompleted() {
		return (this.state & 2) != 0;
	}

	private void setCompleted(boolean value) {
		if (value) {
			this.state = this.state | 2;
		} else {
			// -3 is ~2, so only the completed bit is cleared.
			this.state = this.state & -3;
		}
	}

	/**
	 * Also keeps the graphic's looping in step, so the animation plays only while the task is
	 * active.
	 */
	public final void setActive(boolean value) {
		if (value) {
			this.state = this.state | 1;
		} else {
			this.state = this.state & -2;
		}
		// 同步动作循环
		if (graphic != null) {
			graphic.setLooping(value);
		}
	}

	public final boolean isActive2() {
		return (this.state & 1) != 0;
	}

	/**
	 * Bit 32.
	 */
	public final boolean isRepeatable() {
		return (this.state & 32) != 0;
	}

	public static void clearActiveSlots() {
		activeTaskOne = null;
		activeTaskTwo = null;
		activeTaskThree = null;
	}

	/**
	 * Bit 64. Only tracked tasks are registered and counted by isNear.
	 */
	private boolean isTracked() {
		return (this.state & 64) != 0;
	}

	/**
	 * Puts an active, tracked task into the first free slot and ignores it when all three are
	 * full. It does not check whether this task already holds a slot, so a later call, for example
	 * from refresh after a cooldown, can place it in a second slot.
	 */
	public final void registerActive() {
		if (!isActive2()) {
			return;
		}
		if (!isTracked()) {
			return;
		}
		if (activeTaskOne == null) {
			activeTaskOne = this;
			return;
		}
		if (activeTaskTwo == null) {
			activeTaskTwo = this;
			return;
		}
		if (activeTaskThree == null) {
			activeTaskThree = this;
		}
	}

	/**
	 * Returns false as soon as the unit is close to any registered task, and true otherwise,
	 * including when every slot is empty.
	 */
	public static boolean isNearActive(Unit2 unit) {
		// 1. 先检查数据有效性
		if (unit == null)
			return false;

		// 2. 与任一已登记任务距离过近时返回 false
		if (isNear(activeTaskOne, unit)) {
			return false;
		}

		if (isNear(activeTaskTwo, unit)) {
			return false;
		}

		if (isNear(activeTaskThree, unit)) {
			return false;
		}
		return true;
	}

	/**
	 * The test is a square of 72 pixels, three 24-pixel tiles, on each axis: dx 72 with dy 10 is
	 * near, while dx 73 is not. A slot whose task has since become inactive or untracked is
	 * ignored without being cleared.
	 */
	private static boolean isNear(Quest2 quest, Unit2 unit) {
		if (quest == null)
			return false;
		if (!quest.isActive2())
			return false;
		if (!quest.isTracked())
			return false;

		int dx = Math.abs(quest.px - unit.px);
		int dy = Math.abs(quest.py - unit.py);
		if (dx <= 72 && dy <= 72) {
			return true;
		}
		return false;
	}

	/**
	 * Slots are cleared first so registration starts fresh, and global flag 65536 is cleared
	 * before any task can set it again. The loop returns at the first null element, so quests
	 * after it get no graphic and no registration.
	 */
	public static void initQuests(Quest2[] quests) {
		clearActiveSlots();
		if (quests == null)
			return;

		GameActions.setFlag(false, 65536);
		for (final Quest2 quest : quests) {
			if (quest == null)
				return;
			// 1 加载任务图片 (如果有)
			if (quest.code > 0 && !ResourceCache.isExtendedId(quest.code)) {
				// Extended ids are skipped here and left to tryUseExtendedSprite, which requires
				// that no graphic has been loaded.
				quest.graphic = Sprite.loadWithFlag(quest.code, false);

				if (quest.graphic != null) {
					quest.graphic.setLooping(quest.isActive2());
				}
				quest.setMoving(false);
			}

			quest.registerActive();

			// Sets flag 65536 if any deployed task that is not type 1 has mode 3.
			if (quest.taskType != 1 && quest.isDeployed()) {
				if (quest.sub == 3) {
					GameActions.showGuide(1);
					GameActions.setFlag(true, 65536);
				}
			}
		}
	}

	/**
	 * The count is unsigned, from 0 to 255. If read returns null, the next line throws, and
	 * parseQuests turns that into null for the whole list.
	 */
	private static Quest2[] readQuests(DataInputStream in) throws IOException {
		Quest2[] tasks = new Quest2[Util.toUnsigned(in.readByte())];
		for (int i = 0; i < tasks.length; i++) {
			Quest2 task = read(in);
			task.description = Quest5.fillPlaceholders(task.description);
			task.title3 = Quest5.fillPlaceholders(task.title3);

			// 记录初始的活动/完成状态
			if (task.isActive2()) {
				task.state = task.state | 1024;
			} else {
				task.state = task.state & -1025;
			}
			if (task.isCompleted()) {
				task.state = task.state | 2048;
			} else {
				task.state = task.state & -2049;
			}

			// 创建头顶文字 (Tooltip)
			if (!Util.isBlank(task.title3) && task.taskType != 1) {
				// The wrap width is a third of the screen, so a 240-pixel screen gives 80.
				int limit = MainCanvas.screenWidth / 3;
				task.sprite = new Tooltip(task.title3, limit, 1, 1, true);
				task.setBits(true, 8);
			}
			// Requirement triggers are applied as soon as the task is parsed, using the player's
			// current data.
			task.updateGraphicLink();
			tasks[i] = task;
		}
		return tasks;
	}

	/**
	 * Returns null for null or empty input and for any failure, never a partial array; both
	 * streams are closed whatever the outcome.
	 */
	public static final Quest2[] parseQuests(byte[] data) {
		if (data == null || data.length <= 0) {
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			return readQuests(dis);
		} catch (Exception e) {
			return null;
		} finally {
			Util.closeQuietly(bais);
			Util.closeQuietly(dis);
		}
	}

	/**
	 * Returns false only for a null task, a task that is not completed, or when there is no
	 * player; after that it always returns true. The steps run in a fixed order: a one-time data
	 * refresh, loading the options, then choosing a panel.
	 */
	public static boolean handleQuestClick(Quest2 quest) {
		if (quest == null || !quest.isCompleted()) {
			return false;
		}
		Hero player = GameActions.player;
		if (player == null) {
			return false;
		}
		player.setMoving(false);

		// 0. 点击时二次验证
		// 如果该任务尚未请求过服务器验证 (Flag 4096 未置位)
		if (quest != null && !quest.hasBits(4096)) {
			// The flag is set before sending, so a failed or empty response is not retried on
			// later clicks.
			quest.setBits(true, 4096); // 标记已验证，防止点击一次发一个包

			int mapId = GameActions.getSceneId();
			// The refresh applies only to scene ids in the 20000 range and task ids 1 to 13, and
			// the request body is just the id byte.
			if (GameTables.isIdRange20000(mapId)) {
				int qId = quest.id;
				if (qId >= 1 && qId <= 13) {
					byte[] reqData = new byte[]{(byte) qId};
					PacketBuffer pkt = PacketBuilder.buildRawBytes(reqData);
					Quest2[] updatedTasks = null;

					if (PacketBuilder.sendBlocking(pkt)) {
						PacketBuffer resp = PacketBuilder.getLastPacket();
						if (resp != null) {
							byte[] raw = resp.readBytes();
							updatedTasks = Quest2.parseQuests(raw);
						}
					}

					// 更新数据
					if (updatedTasks != null && updatedTasks.length > 0) {
						// Only the first returned entry is used. It replaces the payload arrays,
						// the type and the texts by reference, while name, title3, state, ranges,
						// home tile, sprite and options keep their current values.
						final Quest2 fresh = updatedTasks[0];
						if (fresh != null) {
							// 将服务器返回的最新数据覆盖到当前任务对象
							// 这样后续的 canAccept 检查会使用最新的 Condition
							quest.requirements = fresh.requirements;
							quest.timeFactor = fresh.timeFactor;
							quest.conditionNames = fresh.conditionNames;
							quest.conditionIds = fresh.conditionIds;
							quest.conditionTypes = fresh.conditionTypes;
							quest.conditionValues = fresh.conditionValues;
							quest.conditionAux = fresh.conditionAux;
							quest.conditionFlags = fresh.conditionFlags;
							quest.targetNames = fresh.targetNames;
							quest.targetIds = fresh.targetIds;
							quest.targetX = fresh.targetX;
							quest.targetFlags = fresh.targetFlags;
							quest.itemNames = fresh.itemNames;
							quest.itemIds = fresh.itemIds;
							quest.itemCounts = fresh.itemCounts;
							quest.itemFlags = fresh.itemFlags;
							quest.rewardNames = fresh.rewardNames;
							quest.rewardIds = fresh.rewardIds;
							quest.rewardCounts = fresh.rewardCounts;
							quest.rewardFlags = fresh.rewardFlags;

							// 更新类型
							quest.kind3 = fresh.kind3;
							quest.taskType = fresh.taskType;

							quest.description = fresh.description;
							quest.label3 = fresh.label3;
						}
					}
				}
			}
		}

		// 预加载可接任务列表 (如果尚未加载)
		if ((quest.taskType == 0 || quest.taskType == 5) && ((quest.state & 0x10) != 0 || !quest.hasBits(4))) {
			Quest2 target = quest;
			if (target != null) {
				GameActions.eventTarget = target.id;
				PacketBuffer pkt = PacketBuilder.buildMapList((short) target.id);
				if (PacketBuilder.sendBlocking(pkt)) {
					PacketBuffer resp = PacketBuilder.getLastPacket();
					if (resp != null) {
						// The response layout is a count byte, then one byte block for each
						// option, then profiles and units, and script branches only when readUnits
						// returns true; the reads must follow this order.
						int count = resp.readByte();
						Vector opts = new Vector();
						for (int i = 0; i < count; i++) {
							byte[] d = resp.readBytes();
							opts.addElement(Quest5.fromBytes(d));
						}
						target.options = opts;

						PacketBuilder.readCharacterProfiles(resp);
						boolean hasMore = PacketBuilder.readUnits(resp);
						if (hasMore) {
							PacketBuilder.readScriptBranches(resp);
						}
					}
				}
			}
			quest.setBits(true, 4);
		}

		// 2. 检查是否已满足前置条件
		// 如果满足, 直接进入选项面板
		if (Quest5.hasAvailableQuest(player, quest)) {
			showOptions(player, quest);
			return true;
		} else {
			// 3. 否则按任务类型弹出功能面板
			boolean matched = false;
			Quest2 task2 = quest;
			Hero hero = player;
			if (task2 == null) {
				matched = false;
			} else {
				Vector options = new Vector();
				Vector summary = new Vector();
				int category = -1;
				// Each category equals the action code that executeAction runs. For example, type
				// 7 maps to 5, which calls learnSkill(rewardIds[0]); types 0, 1, 4, 5 and 6 get no
				// panel here.
				if (task2.taskType == 3 || task2.taskType == 8) {
					category = 3;
				} else if (task2.taskType == 7) {
					category = 5;
				} else if (task2.taskType == 2) {
					category = 4;
				} else if (task2.taskType == 9) {
					category = 6;
				}
				if (category < 0) {
					matched = false;
				} else {
					options.addElement(new Object[]{task2.label3});
					// executeAction reads element 0 of each summary entry as the code and receives
					// this task as the parent.
					summary.addElement(new Object[]{new Integer(category), task2});

					if (task2.taskType == 9) {
						// Code 8 calls openWindow(false), while code 6 calls it with true.
						options.addElement(new Object[]{task2.label3 + "(旧版)"});
						summary.addElement(new Object[]{new Integer(8), task2});
					}

					options.addElement(new Object[]{TextTable.getText(147)});
					summary.addElement(new Object[]{new Integer(7)});
					PageNavigator navi = new PageNavigator(null);
					navi.setHeroHandler(hero);
					navi.setQuestHandler(task2);
					String content = task2.description;
					ScreenBuilder.openItemList(task2.title3, content, options, summary, null, (byte) 1, navi);
					matched = true;
				}
			}
			if (matched) {
				return true;
			}
			// 没有功能面板时，若有描述或可接任务则显示选项
			if (quest.description != null || (quest.options != null && quest.options.size() > 0)) {
				showOptions(player, quest);
				return true;
			}
		}
		return true;
	}

	/**
	 * Chooses the prompt type for a task child. An accepted child gets 10 (submit) when its goals
	 * are met and it can be handed in to this parent in the current scene, and 8 (progress)
	 * otherwise. A child not yet accepted is checked for secret first (4), then visible (5), and
	 * otherwise gets 7; a locked child gets an alert naming it in yellow, followed by its summary.
	 */
	public static void handleOption(Quest5 child, Quest2 parent) {
		Hero player = GameActions.player;
		if (player == null || child == null || parent == null) {
			return;
		}

		// 检查任务是否已接受
		if (player.findCreature(child.getQuestId()) != null) {
			// 已接：检查子任务条件
			if (child.meetsGoals(player) && child.canAccept(parent, GameActions.getSceneId())) {
				// 条件满足，显示提交界面
				showQuestPrompt(player, child, parent, (byte) 10);
			} else {
				// 条件不满足，显示普通详情 (查看进度)
				showQuestPrompt(player, child, parent, (byte) 8);
			}
			return;
		}

		if (child.isUnlockedFor(player)) {
			byte uiType = 7; // 默认显示详情
			if (child.isSecret()) {
				uiType = 4; // 交押金
			} else if (child.isVisible()) {
				uiType = 5;
			}
			showQuestPrompt(player, child, parent, uiType);
		} else {
			ScreenBuilder.showAlert(GameUtil.fillPlaceholder("任务<%U>未达到接受条件。", ColorText.wrapColor(child.name, 0xFFFF00)) + "\n" + child.summary);
		}
	}

	/**
	 * Opens a single-button list with code 11083 and uiType 11. The button uses text 4 instead of
	 * 67 when the mail has flag 1, and the meta entry is a bare Integer rather than an Object[].
	 */
	public static void showNpcRequest(Mail t) {
		PageNavigator navi = new PageNavigator(null);
		navi.setMail(t);
		Vector options = new Vector();
		Vector meta = new Vector();
		String ok = TextTable.getText(67);
		if (t.hasFlag(1)) {
			ok = TextTable.getText(4);
		}
		options.addElement(new Object[]{ok});
		meta.addElement(new Integer(11083));
		ScreenBuilder.openItemList(t.flags, t.toDisplayString(), options, meta, t.items, (byte) 11, navi);
	}

	/**
	 * Passes no back screen.
	 */
	public static void showQuestPrompt(Hero player, Quest5 child, Quest2 task, byte uiType) {
		showPromptDetails(player, child, task, uiType, null);
	}

	/**
	 * Builds the body text and two parallel Vectors, where index i of titles (an Object[] holding
	 * the label) and of callbacks (an Integer code) form one button. These go to createScreen
	 * together with uiType. A uiType without a case here, such as 11, gives an empty body and no
	 * buttons, and the title is always the child's name.
	 */
	public static void showPromptDetails(Hero player, Quest5 child, Quest2 task, byte uiType, ScreenBuilder backScreen) {
		String content = "";
		Vector mainTitles = new Vector();
		Vector mainCallbacks = new Vector();
		GameItem[] optionalRewardItems = null;
		PageNavigator navi = new PageNavigator(null);
		navi.setHeroHandler(player);
		navi.setMailInfoHandler(child);
		navi.setQuestHandler(task);

		String title = child.name;
		switch (uiType) {
			case 3 : // 设置3: 显示任务时间
				StringBuffer doubt = new StringBuffer();
				doubt.append(child.title);
				doubt.append("\n");
				doubt.append("\n");
				String duration = GameUtil.formatMinutes(child.contribution, false);
				duration = ColorText.wrapColor(duration, 0x00FF00);
				doubt.append(GameUtil.fillPlaceholder("任务时间：%U", duration));
				content = doubt.toString();
				mainTitles.addElement(new Object[]{TextTable.getText(27)});
				mainCallbacks.addElement(new Integer(11094));
				break;

			case 4 : // 设置4: 交押金
				StringBuffer money = new StringBuffer();
				money.append(child.title);
				money.append("\n");
				money.append("\n");

				// Deposit lines appear only for secret children with at least three params; each
				// positive amount is followed by currency name 11, 12 or 13 in that order.
				if (child.isSecret() && child.params != null && child.params.length >= 3) {
					money.append(ColorText.wrapColor("任务押金：", 0xFFFF00));
					money.append("\n");
					if (child.params[0] > 0) {
						money.append(child.params[0] + Unit2.getCurrencyName(11));
					}
					if (child.params[1] > 0) {
						money.append(child.params[1] + Unit2.getCurrencyName(12));
					}
					if (child.params[2] > 0) {
						money.append(child.params[2] + Unit2.getCurrencyName(13));
					}
					money.append("\n");
				}
				money.append(child.describeRewards(true, 0));
				content = money.toString();
				mainTitles.addElement(new Object[]{"交押金执行任务"});
				mainCallbacks.addElement(new Integer(11023));
				break;

			case 5 : // 设置5: 普通任务确认
				content = child.title;
				// A non-blank hint selects 11095 instead of 11026; uiType 6 is the case that shows
				// the hint text.
				if (!Util.isBlank(child.hint)) { // 有后续步骤
					mainTitles.addElement(new Object[]{"继续"});
					mainCallbacks.addElement(new Integer(11095));
				} else {
					mainTitles.addElement(new Object[]{"确认"});
					mainCallbacks.addElement(new Integer(11026));
				}
				break;

			case 6 : // 设置6: 显示后续文字并确认
				content = child.hint;
				mainTitles.addElement(new Object[]{"确认"});
				mainCallbacks.addElement(new Integer(11026));
				break;

			case 7 : // 设置7: 任务详情 (纯展示)
				content = child.describe(false);
				// Every repeatable child is cast to Challenge, so a repeatable child of another
				// class would throw here and in cases 9 and 14.
				if (child.isRepeatable()) {
					String head = Challenge.formatSummary((Challenge) child);
					content = head + child.describe(false);
				}
				mainTitles.addElement(new Object[]{TextTable.getText(27)});
				mainCallbacks.addElement(new Integer(11023));
				break;

			case 8 : // 设置8: 普通详情
				content = child.describeBrief(false);
				// The extra button with code 1000 appears only when npcId is positive.
				if (child.npcId > 0) {
					mainTitles.addElement(new Object[]{"继续挑战"});
					mainCallbacks.addElement(new Integer(1000));
				}
				mainTitles.addElement(new Object[]{TextTable.getText(65)});
				mainCallbacks.addElement(new Integer(11024));
				mainTitles.addElement(new Object[]{TextTable.getText(29)});
				mainCallbacks.addElement(new Integer(11025));
				break;

			case 9 : // 设置9: 特殊详情
				content = child.describe(true);
				if (child.isRepeatable()) {
					String head = Challenge.formatSummary((Challenge) child);
					content = head + child.describe(true);
					// 动态按钮
					mainTitles.addElement(new Object[]{TextTable.getText(4)});
					mainCallbacks.addElement(new Integer(-1));

					String actionText = TextTable.getText(169);
					int action2 = 11030;
					// For Challenge type 1, a button with code 11026 is added and the last
					// button's label changes to text 173, while its code stays 11030.
					if (((Challenge) child).type == 1) {
						mainTitles.addElement(new Object[]{TextTable.getText(171)});
						mainCallbacks.addElement(new Integer(11026));
						actionText = TextTable.getText(173);
					}
					mainTitles.addElement(new Object[]{TextTable.getText(29)});
					mainCallbacks.addElement(new Integer(11025));
					mainTitles.addElement(new Object[]{actionText});
					mainCallbacks.addElement(new Integer(action2));
				} else {
					mainTitles.addElement(new Object[]{TextTable.getText(65)});
					mainCallbacks.addElement(new Integer(11024));
					mainTitles.addElement(new Object[]{TextTable.getText(29)});
					mainCallbacks.addElement(new Integer(11025));
				}
				break;

			case 10 : // 设置10: 任务完成 (Completed)
				StringBuffer sb = new StringBuffer();
				sb.append(child.hint + "\n");
				String objText = Quest5.joinDescriptions(child.goals);
				if (!Util.isBlank(objText)) {
					sb.append(ColorText.wrapColor("完成：", 0xFFFF00) + objText);
					sb.append("\n");
				}
				sb.append(child.describeRewards(false, 0));
				content = sb.toString();
				String submitText = TextTable.getText(28);
				mainTitles.addElement(new Object[]{submitText});
				mainCallbacks.addElement(new Integer(11026));
				// Only this case passes reward items to the screen.
				optionalRewardItems = child.optionalRewards;
				break;

			case 12 : // 设置12: 已接受任务
				String desc = child.description;
				// Without a description, a default line naming the child in yellow is used.
				if (Util.isBlank(desc)) {
					desc = GameUtil.fillPlaceholder("你已接受任务<%U>", ColorText.wrapColor(child.name, 0xFFFF00));
				}
				String objs = Quest5.joinDescriptions(child.goals);
				if (!Util.isBlank(objs)) {
					desc += "\n" + ColorText.wrapColor("目标：", 0xFFFF00) + objs;
				}
				content = desc + "\n是否使用任务导航自动寻路?";
				mainTitles.addElement(new Object[]{TextTable.getText(65)});
				mainCallbacks.addElement(new Integer(11024));
				mainTitles.addElement(new Object[]{TextTable.getText(4)});
				mainCallbacks.addElement(new Integer(-1));
				break;

			case 13 : // 设置13: 任务已完成
				String finishText = GameUtil.fillPlaceholder("你已完成任务<%U>", ColorText.wrapColor(child.name, 0xFFFF00));
				content = finishText + "\n是否使用任务导航自动寻路?";
				mainTitles.addElement(new Object[]{TextTable.getText(65)});
				mainCallbacks.addElement(new Integer(11024));
				mainTitles.addElement(new Object[]{TextTable.getText(4)});
				mainCallbacks.addElement(new Integer(-1));
				break;

			case 14 : // 设置14: 挑战任务刷新倒计时
				if (child.isRepeatable()) {
					Challenge challengeSprite = (Challenge) child;
					String timeStr = "0分钟"; // 默认值
					long val = challengeSprite.value;
					// Milliseconds are converted to minutes rounding up: 125000 gives 2 with a
					// remainder, so 3, and 120000 gives exactly 2. A value of 0 or less keeps the
					// default text, and a child that is not repeatable gets an empty screen.
					if (val > 0) {
						int totalMin = (int) (val / 60000L);
						// 如果还有剩余，向上取整 +1
						if (val % 60000L != 0) {
							totalMin++;
						}
						timeStr = GameUtil.formatMinutes(totalMin, true);
					}
					String refreshCostText = GameUtil.fillTemplate("还剩下%U你才可重新接取挑战任务\n或者你可以支付/cFF0000%U/p马上刷新任务。", new String[]{timeStr, Unit2.getCurrencyName(challengeSprite.cost) + challengeSprite.amount});
					content = refreshCostText;
					mainTitles.addElement(new Object[]{TextTable.getText(4)});
					mainCallbacks.addElement(new Integer(-1));
					mainTitles.addElement(new Object[]{TextTable.getText(169)});
					mainCallbacks.addElement(new Integer(11030));
				}
				break;
		}
		ScreenBuilder.createScreen(title, content, mainTitles, mainCallbacks, optionalRewardItems, uiType, navi, backScreen);
	}

	/**
	 * action[0] is an Integer code from handleQuestClick, showOptions or addConditionOptions; a
	 * code with no case does nothing.
	 */
	public static void executeAction(Quest2 parent, Object[] action) {
		int id2 = ((Integer) action[0]).intValue();
		switch (id2) {
			case 0 :
				ScreenBuilder.showAlert((String) action[1]);
				break;

			case 1 : // 子项 (携带 Quest)
				Quest5 child = (Quest5) action[1];
				handleOption(child, parent);
				break;

			case 2 : // 自定义条件项 (类别 + 序号)
				// The entry has the form {2, group, index}. Group 0 to 3 selects the condition,
				// target, item or reward arrays, and index is the position stored by
				// addConditionOptions.
				Object[] p = action;
				byte actionType = ((Integer) p[1]).byteValue();
				byte indexId = ((Integer) p[2]).byteValue();
				switch (actionType) {
					case 0 :
						GameActions.moveTo(parent.conditionIds[indexId], parent.conditionTypes[indexId], parent.conditionValues[indexId]);
						break;
					case 1 :
						GameActions.startWildBattle(parent.targetIds[indexId]);
						break;
					case 2 :
						GameActions.handleCommand(parent.itemIds[indexId], parent);
						break;
					case 3 :
						GameActions.learnSkill(parent.rewardIds[indexId]);
						break;
				}
				break;

			case 3 :
				// Codes 3, 4 and 5 use index 0 of the arrays that read fills for types 3 and 8, 2,
				// and 7 respectively.
				GameActions.moveTo(parent.conditionIds[0], parent.conditionTypes[0], parent.conditionValues[0]);
				break;

			case 4 :
				GameActions.handleCommand(parent.itemIds[0], parent);
				break;

			case 5 :
				GameActions.learnSkill(parent.rewardIds[0]);
				break;

			case 7 : // 关闭面板
				ScreenBuilder.clearStack();
				break;

			case 6 :
			case 8 :
				Hero player = GameActions.player;
				// Codes 6 and 8 do nothing without a player or when isCategoryOne is true.
				if (player == null || player.isCategoryOne()) {
					break;
				}
				ScreenBuilder.clearStack();
				ScreenBuilder.openWindow(id2 == 6);
				break;
		}
	}

	/**
	 * Types 1 and 4 get no list. names holds {text, status} and actions holds {code, ...}; the two
	 * stay parallel until the close entry is appended to both.
	 */
	private static void showOptions(Hero player, Quest2 target) {
		if (player == null || target == null) {
			return;
		}
		if (target.taskType == 1 || target.taskType == 4) {
			return;
		}

		int currentMap = GameActions.getSceneId();
		Vector groupNames = new Vector();
		Vector groupActions = new Vector();
		// These are the same array objects as in groupActions, so executing one behaves the same
		// as picking it from the list.
		Vector pendingSubs = new Vector(); // 只装状态为 0 的子任务

		// 1. 添加已接任务
		Quest5[] child = player.creatures;
		if (child != null && child.length > 0) {
			for (int i = 0; i < child.length; i++) {
				Quest5 q5 = (Quest5) child[i];
				// An accepted task is listed only if it can be handed in to this target in the
				// current scene.
				if (q5 != null && q5.canAccept(target, currentMap)) {
					int status = q5.getStatus(player);
					String subText = q5.name;
					groupNames.addElement(new Object[]{subText, new Integer(status)});
					Object[] act = {new Integer(1), q5};
					groupActions.addElement(act);
					if (status == 0) {
						pendingSubs.addElement(act);
					}
				}
			}
		}

		// 2. 添加可接任务
		Vector opts = target.options;
		if (opts != null && opts.size() > 0) {
			for (int i = 0; i < opts.size(); i++) {
				Quest5 q5 = (Quest5) opts.elementAt(i);
				if (q5 != null) {
					// 排除已接的
					if (player.findCreature(q5.getQuestId()) == null) {
						if (Quest5.isMarkedDone(player, q5.getQuestId())) {
							continue;
						}
						int currentStatus = q5.getStatus(player);
						// 状态为 3 的任务必须通过附加检测才能显示
						if (currentStatus == 3) {
							boolean shouldShow = checkAdditionalCondition(player, q5);
							if (!shouldShow) {
								continue;
							}
						}

						String txt = q5.name;
						groupNames.addElement(new Object[]{txt, new Integer(currentStatus)});
						Object[] act = {new Integer(1), q5};
						groupActions.addElement(act);
						if (currentStatus == 0) {
							pendingSubs.addElement(act);
						}
					}
				}
			}
		}

		// Custom entries come after the task entries and carry no status number.
		if (target.taskType == 5) { // Type 5 自定义任务
			addConditionOptions(player, target, groupNames, groupActions);
		}

		// --- 自动执行判断 ---
		// 条件 A: 列表里只有 1 项
		if (groupNames.size() == 1 && groupActions.size() == 1) {
			Object[] autoAct = (Object[]) groupActions.elementAt(0);
			if (autoAct != null) {
				int actId = ((Integer) autoAct[0]).intValue();
				// 如果唯一的项是任务，直接执行 (进入详情)
				if (actId == 1) {
					executeAction(target, autoAct);
					return;
				}
			}
		}
		// 条件 B: 只有 1 个状态为 0 的子项
		else if (pendingSubs.size() == 1 && target.taskType == 0) { // TaskType 0 支持自动选中子项
			executeAction(target, (Object[]) pendingSubs.elementAt(0));
			return;
		}

		// The close entry, code 7, always comes last, and the list uses title3 and description.
		groupNames.addElement(new Object[]{TextTable.getText(147)});
		groupActions.addElement(new Object[]{new Integer(7)});

		PageNavigator navi = new PageNavigator(null);
		navi.setHeroHandler(player);
		navi.setQuestHandler(target);

		String groupSummary = target.description;
		ScreenBuilder.openItemList(target.title3, groupSummary, groupNames, groupActions, null, (byte) 1, navi);
	}

	// 需至少两个条件，且首个条件类型非 0 并被玩家满足
	private static boolean checkAdditionalCondition(Hero player, Quest5 quest) {
		TaskCondition first;
		// Short-circuit order matters: first is assigned only after the length check, so
		// preconditions[0] exists. The quest itself is not null-checked, and showOptions passes
		// only non-null ones.
		return player != null && quest.preconditions != null && quest.preconditions.length > 1
				&& (first = quest.preconditions[0]).getType() != 0 && first.check(player);
	}

	// 辅助方法：添加满足显示条件的自定义选项
	private static void addConditionOptions(Hero player, Quest2 target, Vector labels, Vector metadata) {
		// Checks the four groups in a fixed order. Each entry whose second short (Aux, targetX,
		// itemCounts or rewardCounts) and flag pass Quest5.isVisibleFor adds a label and {2,
		// group, i}; i fits a byte because read limits counts to 127.
		if (target == null) {
			return;
		}

		// Conditions
		if (target.conditionNames != null && target.conditionNames.length > 0) {
			for (int i = 0; i < target.conditionNames.length; i++) {
				if (Quest5.isVisibleFor(player, target.conditionAux[i], target.conditionFlags[i])) {
					labels.addElement(new Object[]{target.conditionNames[i]});
					metadata.addElement(new Object[]{new Integer(2), new Integer(0), new Integer((byte) i)});
				}
			}
		}

		// Targets
		if (target.targetNames != null && target.targetNames.length > 0) {
			for (int i = 0; i < target.targetNames.length; i++) {
				if (Quest5.isVisibleFor(player, target.targetX[i], target.targetFlags[i])) {
					labels.addElement(new Object[]{target.targetNames[i]});
					metadata.addElement(new Object[]{new Integer(2), new Integer(1), new Integer((byte) i)});
				}
			}
		}

		// Items
		if (target.itemNames != null && target.itemNames.length > 0) {
			for (int i = 0; i < target.itemNames.length; i++) {
				if (Quest5.isVisibleFor(player, target.itemCounts[i], target.itemFlags[i])) {
					labels.addElement(new Object[]{target.itemNames[i]});
					metadata.addElement(new Object[]{new Integer(2), new Integer(2), new Integer((byte) i)});
				}
			}
		}

		// Rewards
		if (target.rewardNames != null && target.rewardNames.length > 0) {
			for (int i = 0; i < target.rewardNames.length; i++) {
				if (Quest5.isVisibleFor(player, target.rewardCounts[i], target.rewardFlags[i])) {
					labels.addElement(new Object[]{target.rewardNames[i]});
					metadata.addElement(new Object[]{new Integer(2), new Integer(3), new Integer((byte) i)});
				}
			}
		}
	}

	public final boolean containsTile(int x, int y) {
		// 是否在以 (tileX, tileY) 为中心的活动范围内
		if (x >= (this.tileX - this.rangeX) && x <= (this.tileX + this.rangeX) && y >= (this.tileY - this.rangeY) && y <= (this.tileY + this.rangeY)) {
			return true;
		}
		return false;
	}
}
