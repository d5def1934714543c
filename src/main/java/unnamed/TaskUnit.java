/*
 * Holds the state of one grid task session and the static helpers that talk to the server about
 * it. load builds a unit from a packet: a padded 4x4 reachability grid, a terrain grid, the own
 * unit and, for role 2, an opponent unit. applyRemoteMove and handleResult apply later server
 * updates, and handleMoveCommand validates and sends the player's own step. update runs once per
 * frame: it moves the own unit one pixel along an animated step, tracks the move and action
 * deadlines, and polls the server every 5 seconds. paint draws both units and a countdown or
 * status line.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TaskUnit {
	protected TaskUnit() {
	}

	/**
	 * Fields are read in a fixed order: height, width, two cooldowns, a bit mask, task id, own
	 * position, one cell byte per cell, a role byte, and then either an opponent block or a path.
	 * Any exception while reading or indexing, including a width or height above 4 reaching the
	 * corner writes, makes this return null.
	 */
	public static TaskUnit load(PacketBuffer pb, Sprite spritePlayer) {
		try {
			byte n_tasksize_h = pb.readByte();
			byte n_tasksize_w = pb.readByte();

			int moveCD = pb.readInt();
			int operationCD = pb.readInt();

			int localMaskValue = pb.readInt();
			boolean[][] rc_blockmask = new boolean[n_tasksize_h][n_tasksize_w];
			int n_tmp = 0;
			for (int ii1 = 0; ii1 < rc_blockmask.length; ii1++) {
				for (int ii2 = 0; ii2 < rc_blockmask[ii1].length; ii2++) {
					// Bits are taken in row-major order. In a 2x3 task, cell (1,0) is the fourth
					// cell read, so it uses mask 1 << 3 = 8.
					int n_maskPos = 1 << (n_tmp++);
					rc_blockmask[ii1][ii2] = ((localMaskValue & n_maskPos) != 0);
				}
			}
			// The grid is always 4x4. Cells outside the task's height and width become false, and
			// a task larger than 4 in either direction is cut off.
			boolean[][] rc_reachable = new boolean[4][4];
			for (int ii1 = 0; ii1 < rc_reachable.length; ii1++) {
				for (int ii2 = 0; ii2 < rc_reachable[ii1].length; ii2++) {
					rc_reachable[ii1][ii2] = ((ii1 >= 0)
							&& (ii1 <= (rc_blockmask.length - 1))
							&& (ii2 >= 0)
							&& (ii2 <= (rc_blockmask[ii1].length - 1))) ? rc_blockmask[ii1][ii2]
							: false;
				}
			}

			short n_taskID = pb.readShort();
			byte myX = pb.readByte();
			byte myY = pb.readByte();

			byte[][] rc_cellmask = new byte[n_tasksize_h][n_tasksize_w];
			for (int ii1 = 0; ii1 < rc_cellmask.length; ii1++) {
				for (int ii2 = 0; ii2 < rc_cellmask[ii1].length; ii2++) {
					rc_cellmask[ii1][ii2] = pb.readByte();
				}
			}

			// Cells outside the task area are padded with -1, which getCell reports as 9.
			byte[][] rc_newcellmask = new byte[4][4];
			for (int ii = 0; ii < rc_newcellmask.length; ii++) {
				for (int jj = 0; jj < rc_newcellmask[ii].length; jj++) {
					rc_newcellmask[ii][jj] = (byte) (((ii >= 0)
							&& (ii <= (rc_cellmask.length - 1))
							&& (jj >= 0)
							&& (jj <= (rc_cellmask[ii].length - 1))) ? rc_cellmask[ii][jj]
							: -1);
				}
			}

			int enemyShape = 0;
			int enemyColor = 0;
			int enemyMask = 0;
			byte enemyState = 0;
			byte enemyX = 0;
			byte enemyY = 0;
			byte isNPC = pb.readByte();
			// Role 2 carries opponent data. Any other role instead replaces the global player's
			// path with n_pos points read as short pairs.
			if (isNPC == 2) {
				enemyShape = pb.readInt();
				enemyColor = pb.readInt();
				enemyMask = pb.readInt();
				enemyState = pb.readByte();
				enemyX = pb.readByte();
				enemyY = pb.readByte();
			} else {
				GameActions.player.clearPath();
				byte n_pos = pb.readByte();
				for (int ii = 0; ii < n_pos; ii++) {
					short x = pb.readShort();
					short y = pb.readShort();
					GameActions.player.addPathPoint(x, y);
				}
				GameActions.player.finishPath();
			}
			TaskUnit cgUnit = new TaskUnit();

			cgUnit.role = isNPC;
			cgUnit.mapId = n_taskID;

			// cell marked as reachable at the end of loading
			byte markX = myX;
			byte markY = myY;
			if (isNPC == 2) {
				cgUnit.setState(enemyState);
				cgUnit.enemyUnit = new PlayerProfile();

				cgUnit.enemyUnit.setMode((byte) 1);
				cgUnit.enemyUnit
						.setGraphic(Sprite.copyWithOverlay(spritePlayer, true));
				cgUnit.enemyUnit.setMoving(false);
				// setPosition takes the Y value first and the X value second, the same order
				// moveTo uses.
				cgUnit.enemyUnit.setPosition((int) enemyY, (int) enemyX);
				markY = enemyY;
				markX = enemyX;
				// The original sprite has already been copied for the opponent above. From here
				// on, the own unit's graphic is built from the opponent's shape, color and mask
				// codes.
				spritePlayer = Sprite.loadFromCode(enemyShape, enemyColor,
						enemyMask, false);
			}

			cgUnit.myUnit = new PlayerProfile();
			cgUnit.myUnit.setMode((byte) 0);
			cgUnit.myUnit.setPosition((int) myY, (int) myX);
			cgUnit.myUnit.setGraphic(Sprite.copyWithOverlay(spritePlayer, true));
			cgUnit.myUnit.setMoving(false);
			cgUnit.reachable = rc_reachable;
			// The mark uses X as the row index, while positions are given Y first, so both values
			// must be under 4.
			cgUnit.reachable[markX][markY] = true;

			cgUnit.terrain = rc_newcellmask;
			// Marker values 7 and 8 overwrite the first and last task cells. getCell keeps showing
			// value 8 even on cells that are not reachable.
			cgUnit.terrain[0][0] = 7;
			cgUnit.terrain[(n_tasksize_h - 1)][(n_tasksize_w - 1)] = 8;

			cgUnit.sprite = ByteTable.load("/common/", (short) 5);

			// Both deadlines count from load time. The first server poll in update is held off for
			// 5 seconds.
			cgUnit.moveDeadline = System.currentTimeMillis() + moveCD;
			cgUnit.actionDeadline = System.currentTimeMillis() + operationCD;
			cgUnit.nextRefresh = System.currentTimeMillis() + 5000L;
			return cgUnit;
		} catch (Exception localException1) {
		}
		return null;
	}

	/**
	 * Anchors a unit at the bottom centre of a cell rectangle. For example, x=10, w=20 and y=30,
	 * h=40 give the pixel point (20, 70). A null unit is ignored.
	 */
	public static void centerOn(int x, int y, int w, int h, PlayerProfile sprite) {
		if (sprite != null) {
			sprite.setPixelPos(x + w / 2, y + h);
		}
	}

	/**
	 * Setting both counters to zero stops any step animation that update is running.
	 */
	public final void resetMove() {
		this.moveSteps = 0;
		this.moveStep = 0;
	}

	public final void setFlag(boolean val, int mask) {
		this.flags = Util.setBit(val, mask, flags);
	}

	public final boolean hasFlag(int mask) {
		return Util.hasBit(mask, flags);
	}

	/**
	 * State 2 sets bit 2, which marks the opponent-turn condition, and clears bit 1, which blocks
	 * a pending move. Any other state clears only bit 2.
	 */
	public final void setState(int state) {
		if (state == 2) {
			setFlag(true, 2);
			setFlag(false, 1);
		} else {
			setFlag(false, 2);
		}
	}

	public final boolean isOpponentTurn() {
		return hasFlag(2);
	}

	/**
	 * Returns true once the move deadline has been reached. handleMoveCommand only accepts moves
	 * when this is true.
	 */
	public final boolean isWaiting() {
		return GameUtil.remainingMillis(moveDeadline)<=0;
	}

	/**
	 * Returns true once the action deadline has passed. Past that point, paint shows the timeout
	 * text and moves are refused.
	 */
	public final boolean isTimedOut() {
		return GameUtil.remainingMillis(actionDeadline)<=0;
	}

	public final void setDeadlines(int moveCD, int actionCD) {
		moveDeadline = System.currentTimeMillis() + moveCD;
		actionDeadline = System.currentTimeMillis() + actionCD;
	}

	public final byte[][] getTerrain() {
		return terrain;
	}

	/**
	 * Splits the index into a row (i divided by the row count) and a column (i modulo the row
	 * width). On the 4x4 grid, i=6 gives row 1, column 2. Padding returns 9. An unreached cell
	 * returns 0 unless its value is the 8 marker.
	 */
	public final byte getCell(int i) // 取得指定位置地形
	{
		int n_cellX = i / reachable.length;
		int n_cellY = i % reachable[0].length;
		byte n_terraValue = terrain[n_cellX][n_cellY];
		if (n_terraValue < 0) {
			return 9;
		}
		boolean flag = (n_cellX >= 0) && (n_cellX < reachable.length) ? (n_cellY >= 0)
				&& (n_cellY < reachable[n_cellX].length) ? reachable[n_cellX][n_cellY]
				: false
				: false;
		return flag ? n_terraValue : (n_terraValue != 8) ? 0 : n_terraValue;
	}

	/**
	 * Both divisors are 4 for a unit built by load, because the grid is square there.
	 */
	private int rowOf(int idx) {
		return idx / reachable.length;
	}

	private int colOf(int idx) {
		return idx % reachable[0].length;
	}

	/**
	 * Builds a row-major index as row times width plus column. For example, row 2 and column 3 on
	 * a 4-wide grid give 11. A null unit gives -1.
	 */
	public final int indexOf(PlayerProfile playerSprite) {
		if (playerSprite != null) {
			byte y = playerSprite.getPosY();
			return y * reachable[0].length + playerSprite.propagatePosition();
		}
		return -1;
	}

	/**
	 * Role 1 follows the own unit and role 2 follows the opponent unit. Any other role, or a
	 * missing unit, yields 0.
	 */
	private int getCurRow() {
		if ((role == 1) && (myUnit != null)) {
			return myUnit.getPosY();
		}
		if ((role == 2) && (enemyUnit != null)) {
			return enemyUnit.getPosY();
		}
		return 0;
	}

	private int getCurCol() {
		if ((role == 1) && (myUnit != null)) {
			return myUnit.propagatePosition();
		}
		if ((role == 2) && (enemyUnit != null)) {
			return enemyUnit.propagatePosition();
		}
		return 0;
	}

	/**
	 * Updates the grid position, then finds the matching cell widget in the list. The opponent
	 * always snaps to its cell. The own unit is animated only for a straight move shorter than the
	 * cell's width plus height; otherwise it snaps as well.
	 */
	private void moveTo(int idx, int move_dir, boolean isSelf, ScrollList squadList) {
		PlayerProfile sprite = null;
		if (isSelf) {
			sprite = myUnit;
		} else {
			sprite = enemyUnit;
		}
		if (sprite == null) {
			return;
		}

		byte startCol = sprite.propagatePosition();
		byte startRow = sprite.getPosY();
		sprite.setPosition(move_dir, idx);
		int itemIds = indexOf(sprite);
		// An index outside the list, for example -1 or a cell with no widget, leaves only the grid
		// position updated.
		if ((itemIds < 0) || (itemIds >= squadList.getChildCount()))
			return;
		Widget rootChild = squadList.getChild(itemIds);
		int nMontageLeft = rootChild.getAbsoluteX();
		int nMontageTop = rootChild.getAbsoluteY();
		int nMontageWidth = rootChild.getLayoutWidth();
		// getTop is used as the cell height here and in onArrived, so centerOn places units at the
		// same point in both places.
		int nMontageHeight = rootChild.getTop();
		if (!isSelf) {
			centerOn(nMontageLeft, nMontageTop, nMontageWidth, nMontageHeight,
					sprite);
			return;
		}
		// An unchanged cell starts no animation and keeps the current pixel position.
		if ((sprite.propagatePosition() == startCol)
				&& (sprite.getPosY() == startRow))
			return;

		int targetX = nMontageLeft + nMontageWidth / 2;
		int targetY = nMontageTop + nMontageHeight;
		int delta = 0;
		int stepX = 0;
		int stepY = 0;

		// A step direction is chosen only when exactly one axis differs. A diagonal or identical
		// pixel target leaves both steps at 0 and falls through to the snap below.
		if ((targetX == sprite.getPixelX()) && (targetY < sprite.getPixelY())) {
			delta = Math.abs(sprite.getPixelY() - targetY);
			stepY = -1;
		} else if ((targetX == sprite.getPixelX())
				&& (targetY > sprite.getPixelY())) {
			delta = Math.abs(targetY - sprite.getPixelY());
			stepY = 1;
		} else if ((targetX < sprite.getPixelX())
				&& (targetY == sprite.getPixelY())) {
			delta = Math.abs(sprite.getPixelX() - targetX);
			stepX = -1;
		} else if ((targetX > sprite.getPixelX())
				&& (targetY == sprite.getPixelY())) {
			delta = Math.abs(targetX - sprite.getPixelX());
			stepX = 1;
		}
		// animate a straight, short move; otherwise jump to the cell
		if (((stepX != 0) || (stepY != 0))
				&& (delta < (nMontageWidth + nMontageHeight))) {
			moveStep = 0;
			moveSteps = delta;
			// Spreads the step over the rest of the move cooldown. With 40 pixels and 2000 ms
			// left, each pixel waits 50 ms. delta is at least 1 here, so the division is safe. A
			// deadline that has already passed makes the delay zero or negative, and the remaining
			// steps then run one per update.
			stepDelay = (int) ((moveDeadline - System.currentTimeMillis()) / delta);
			moveStart = System.currentTimeMillis();
			dirX = stepX;
			dirY = stepY;
		} else {
			centerOn(nMontageLeft, nMontageTop, nMontageWidth, nMontageHeight,
					sprite);
		}
	}

	/**
	 * Stops the own unit's animation and snaps it onto the widget of its current cell, looked up
	 * in the list with id 9001.
	 */
	private void onArrived() {
		PlayerProfile player = myUnit;
		if (player == null)
			return;
		player.setMoving(false);
		this.resetMove();
		int idx = indexOf(player);
		ScreenBuilder currentCG = GameActions.getCurrentScene();
		ScrollList squadList = currentCG.getListChild(9001);
		if ((idx >= 0) && (idx < squadList.getChildCount())) {
			Widget rootChild = squadList.getChild(idx);
			centerOn(rootChild.getAbsoluteX(), rootChild.getAbsoluteY(), rootChild
					.getLayoutWidth(), rootChild.getTop(), player);
		}
	}

	public final ByteTable getImage() {
		return sprite;
	}

	/**
	 * Maps actionState 0, 1 or 2 to a please-wait message. Any other value gives an empty string.
	 */
	public final String getStatusText() {
		switch (actionState) {
		case 0:
			return "对方正在行动,请稍候...";
		case 1:
			return "对方战斗中,请稍候...";
		case 2:
			return "对方离线中,请稍候...";
		}
		return "";
	}

	public void paint(Graphics g) {
		if ((myUnit != null) && (myUnit.getGraphic() != null)) {
			myUnit.getGraphic().paint(g, myUnit.getPixelX(), myUnit.getPixelY());
		}
		if ((enemyUnit != null) && (enemyUnit.getGraphic() != null)) {
			enemyUnit.getGraphic().paint(g, enemyUnit.getPixelX(),
					enemyUnit.getPixelY());
		}

		// cellX and cellY, set through setPosition, give the text origin. Anchor 20 is TOP|LEFT
		// and 17 is TOP|HCENTER in the MIDP Graphics constants.
		int x = cellX;
		int y = cellY;
		int n_show = 20;
		g.setColor(0);
		// For role 2, the status message shows only while bit 2 is clear. Other roles see a
		// three-phase timer: a wait countdown until the move deadline, then an action countdown,
		// then a timeout label.
		if (role == 2) {
			if (!hasFlag(2)) {
				UiPainter.drawShadowText(g, 0, 16777215, getStatusText(), MainCanvas.centerX,
						MainCanvas.centerY, 17);
			}
		} else {
			x += 5;
			y += 5;
			if (!isWaiting()) {
				String str = "等待:";
				g.drawString(str, x, y, n_show);
				x += GameUtil.font.stringWidth(str) + 5;
				GameUtil.drawCountdown(g, moveDeadline, x, y, n_show);
			} else {
				if (!isTimedOut()) {
					String str = "计时:";
					g.drawString(str, x, y, n_show);
					x += GameUtil.font.stringWidth(str) + 5;
					GameUtil.drawCountdown(g, actionDeadline, x, y, n_show);
				} else {
					String str = "超时";
					g.drawString(str, x, y, n_show);
				}
			}
		}
	}

	/**
	 * Per-frame driver. It shows and clears any queued notice, advances at most one pixel step of
	 * the own unit's animation, and sends a poll request for mapId at most every 5 seconds. No
	 * poll is sent while the packet dialog reports busy.
	 */
	public void update() {
		if (!Util.isEmpty(notice)) {
			ScreenBuilder.showNotice(TextTable.getText(32),
					notice);
			notice = null;
		}
		if (myUnit != null) {
			myUnit.refresh();
			// Step n is due once moveStart plus n times stepDelay has passed. A slow frame rate
			// therefore falls behind rather than skipping pixels.
			if ((moveStep < moveSteps)
					&& (moveStart + moveStep * stepDelay < System
							.currentTimeMillis())) {
				moveStep += 1;
				byte direction = PathFinder.directionOf(dirX, dirY, false);
				if (myUnit.getMode() != direction) {
					myUnit.setMode(direction);
				}
				myUnit.setMoving(true);
				myUnit.moveBy(dirX, dirY);
				if (moveStep == moveSteps) {
					myUnit.setMoving(false);
					onArrived();
				}
			}
			// Bit 8 records that the move phase has been entered. The first frame with the move
			// deadline reached and the action deadline not yet passed sets the bit and snaps the
			// unit once. Leaving that window clears the bit again.
			if ((!isWaiting()) || (isTimedOut())) {
				setFlag(false, 8);
			} else if (!hasFlag(8)) {
				setFlag(true, 8);
				onArrived();
			}
		}

		if (enemyUnit != null) {
			enemyUnit.refresh();
		}
		if ((PacketBuilder.dialog != null) && (PacketBuilder.dialog.isBusy())) {
			return;
		}
		if (System.currentTimeMillis() < nextRefresh) {
			return;
		}
		PacketBuilder.sendRequest(PacketBuilder.buildAuctionCancel(mapId));
		// The next poll is scheduled from the send time. clearRefresh sets this to 0 so the next
		// update polls at once.
		nextRefresh = (System.currentTimeMillis() + 5000L);
	}

	/**
	 * 1 or 2 as read from the server. It selects which unit getCurRow and getCurCol follow and
	 * which messages are shown.
	 */
	public byte role = 1;
	/**
	 * Bit set read through setFlag and hasFlag. Bit 1 means a move command is pending, bit 2 is
	 * set by setState(2), and bit 8 marks the move-phase snap in update.
	 */
	private int flags;
	private int slotId;
	private String leaderName;
	private String memberNames;
	public PlayerProfile myUnit; // 自己行动单元
	public PlayerProfile enemyUnit; // 对方行动单元
	public long moveDeadline;
	public long actionDeadline;
	public int mapId; // 副本ID
	/**
	 * Shared across all units. handleResult stores the sub-result byte of result 0 here.
	 */
	public static byte resultCode = -1;
	public int cellX; // 地图坐标x
	public int cellY; // 地图坐标y
	/**
	 * Built by load as 4x4 and indexed [row][column]. Tasks made by loadTaskList leave it null.
	 */
	private boolean[][] reachable;
	private byte[][] terrain; // 地形
	/**
	 * Animation state for the own unit: moveStep counts done pixels out of moveSteps, and dirX and
	 * dirY hold the per-pixel direction.
	 */
	public int moveStep;
	public int moveSteps;
	public int stepDelay; // 移动延时
	public long moveStart;
	public int dirX;
	public int dirY;
	public ByteTable sprite;
	public long nextRefresh;
	private String targetName;
	private int gold;
	private int goldLeaf;
	private int copper;
	private int[] itemIds;
	private String[] itemNames;
	public byte actionState;
	public String notice;

	/**
	 * Builds one line per non-null member: the name, a role tag, a power text and a job name. The
	 * leader tag depends only on position 0, so a null first element means no member gets it.
	 */
	public static String buildMemberText(Vector members) {
		StringBuffer localStringBuffer = new StringBuffer();
		for (int i = 0; i < members.size(); i++) {
			Unit2 memberProfile;
			if ((memberProfile = (Unit2) members.elementAt(i)) != null) {
				localStringBuffer.append(memberProfile.getName());
				if (i == 0) {
					localStringBuffer.append("(队长)");
				} else if (memberProfile.getType() == 3) {
					localStringBuffer.append("(队员)");
				} else if (memberProfile.getType() == 5) {
					localStringBuffer
							.append("(" + TextTable.getText(88) + ")");
				}
				localStringBuffer.append("    ");
				localStringBuffer.append(GameUtil.fillPlaceholder(TextTable
						.getText(177), memberProfile.getPower() + ""));
				localStringBuffer.append(GameTables.getJobName(memberProfile
						.getRange()));
				localStringBuffer.append("\n");
			}
		}
		return localStringBuffer.toString();
	}

	public final void setPosition(int x, int y) {
		cellX = x;
		cellY = y;
	}

	public final void setSlot(int s) {
		slotId = s;
	}

	public final void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public final String getLeaderName() {
		return leaderName;
	}

	public final String getMemberNames() {
		return memberNames;
	}

	public final void setMemberNames(String memberNames) {
		this.memberNames = memberNames;
	}

	public final void setGold(int gold) {
		this.gold = gold;
	}

	public final void setGoldLeaf(int goldLeaf) {
		this.goldLeaf = goldLeaf;
	}

	public final void setCopper(int copper) {
		this.copper = copper;
	}

	public final void setNotice(String notice) {
		this.notice = notice;
	}

	public final PlayerProfile getMyUnit() {
		return myUnit;
	}

	public final PlayerProfile getEnemyUnit() {
		return enemyUnit;
	}

	/**
	 * Returns false only if sending fails or no response arrives. A positive result code starts a
	 * battle with that code. Otherwise the unit's poll is forced to run on the next update.
	 */
	public static boolean acceptTask(TaskUnit task, int slotId) {
		PacketBuffer request = PacketBuilder.buildAuctionClaim(slotId);
		if (!PacketBuilder.sendBlocking(request))
			return false;
		PacketBuffer response = PacketBuilder.getLastPacket();
		if (response == null)
			return false;
		short resultCode = response.readShort();
		if (resultCode > 0) {
			GameActions.startWildBattle(resultCode);
			return true;
		}
		clearRefresh(task);
		return true;
	}

	public static void clearRefresh(TaskUnit task) {
		if (task == null) {
			return;
		}
		task.nextRefresh = 0L;
	}

	/**
	 * The first byte selects the outcome. -1 shows the server message and sets the error state. 2
	 * starts a battle. Any other value reads a reward count, applies that many attribute updates,
	 * and then handles 0 (a move update) or 1 (the task end).
	 */
	public static void handleResult(PacketBuffer pb, TaskUnit keepTask) {
		byte result = pb.readByte();
		if (result == -1) {
			ScreenBuilder.showInfo(pb.readString());
			MainCanvas.hideWaiting();
			PacketBuilder.defaultRole = PacketBuilder.STATE_ERROR;
			return;
		}

		StringBuffer rewardBuffer;
		int rewardCount;
		if (result == 2) {
			GameActions.startWildBattle(pb.readShort());
			return;
		}
		rewardCount = pb.readByte();
		if (rewardCount > 0) {
			ScreenBuilder.clearStack();
		}
		rewardBuffer = new StringBuffer();
		for (int index = 0; index < rewardCount; index++) {
			PacketBuilder.handleAttributeUpdate(pb);
		}
		if (!Util.isEmpty(rewardBuffer.toString()))
			ScreenBuilder.showNotice(TextTable.getText(32),
					rewardBuffer.toString());
		ScreenBuilder.showStateFour();

		if (result == 0) {
			// Sub-result 1 casts keepTask to BattleTeam, so it must be one in that case.
			// Sub-result 0 applies a plain position update.
			if ((TaskUnit.resultCode = pb.readByte()) == 1) {
				BattleTeam.readMove(pb, (BattleTeam) keepTask);
			} else if (TaskUnit.resultCode == 0) {
				applyRemoteMove(pb, keepTask);
			}

			return;
		}

		if (result == 1) {
			ScreenBuilder.clearStack();
			onTaskComplete(pb, keepTask);
			return;
		}

	}

	/**
	 * keepTask must be non-null because its role decides which fields are read and which text is
	 * shown. A failure reason string is present in the packet only for role 1. The remaining-count
	 * byte is read for every role but is shown only to role 1.
	 */
	private static void onTaskComplete(PacketBuffer pb, TaskUnit keepTask) {
		if (pb == null) {
			return;
		}
		String failReason = "";
		boolean success = pb.readBoolean();
		byte failCode = 0;
		if (success) {
			PacketBuilder.describeReport(GameActions.player, -1, pb);
		} else {
			failCode = pb.readByte();
			if (keepTask.role == 1) {
				failReason = pb.readString();
			}
		}
		byte remaining = pb.readByte();
		MainCanvas.hideWaiting();
		PacketBuilder.handlePackInfo(pb);
		MainCanvas.leaveScene();
		String successText = (keepTask.role == 2 ? "抢劫成功" : "任务成功")
				+ ",请留意任务邮箱的奖励邮件!\n";
		if (keepTask.role == 1) {
			successText = successText
					+ GameUtil.fillPlaceholder("本次类型任务还剩%U次!", remaining + "");
		}
		String failText = "任务失败!";
		if (keepTask.role == 2) {
			// For role 2, failure codes 4 and 7 add a specific reason. Other codes keep the bare
			// failure text.
			if (failCode == 4) {
				failText = failText + "执行者已在任务中阵亡!";
			} else if (failCode == 7) {
				failText = failText + "执行者放弃任务!";
			}
		} else if (!Util.isEmpty(failReason)) {
			failText = failReason;
		}
		MainCanvas.queuePrompt("任务结束", success ? successText : failText);
	}

	/**
	 * The whole packet body is read before keepTask is checked, so a null unit still consumes its
	 * bytes. The position compared against the current unit is the opponent's position when
	 * present, and the own position otherwise.
	 */
	public static void applyRemoteMove(PacketBuffer pb, TaskUnit keepTask) {
		byte playerLeft = pb.readByte();
		byte playerTop = pb.readByte();

		int moveCD = pb.readInt();
		int operationCD = pb.readInt();
		short taskID = pb.readShort();

		byte myX = playerLeft;
		byte myY = playerTop;
		boolean hasEnemy = pb.readBoolean();
		byte isNPC = 0;
		byte enemyX = 0;
		byte enemyY = 0;
		if (hasEnemy) {
			isNPC = pb.readByte();
			enemyX = pb.readByte();
			enemyY = pb.readByte();
			byte actionState = pb.readByte();
			if (keepTask != null)
				keepTask.actionState = actionState;

			myX = enemyX;
			myY = enemyY;
		}
		if (keepTask == null) {
			return;
		}
		// A changed position means the earlier move was processed. Open screens are cleared, and
		// bit 1 is dropped so a new move can be sent.
		if ((myX != keepTask.getCurRow()) || (myY != keepTask.getCurCol())) {
			ScreenBuilder.clearStack();
			keepTask.setFlag(false, 1);
		}
		byte x = playerLeft;
		byte y = playerTop;
		if ((x >= 0) && (x < keepTask.reachable.length) && (y >= 0)
				&& (y < keepTask.reachable[x].length)) {
			keepTask.reachable[x][y] = true;
		}
		keepTask.mapId = taskID;
		keepTask.setDeadlines(moveCD, operationCD);
		ScreenBuilder currentCG = GameActions.getCurrentScene();
		ScrollList squadList = currentCG.getListChild(9001);

		int target_index = playerTop;
		// The own unit is animated and the opponent snaps. setState then receives the opponent
		// role byte, so a value of 2 hands the turn over.
		keepTask.moveTo(playerLeft, target_index, true, squadList);
		if (keepTask.enemyUnit != null) {
			target_index = enemyY;
			keepTask.moveTo(enemyX, target_index, false, squadList);
			keepTask.setState(isNPC);
		}
		ScreenBuilder.refreshGrid(false);
	}

	/**
	 * Returns false if the confirm box returns 20, if sending fails, or if no response arrives.
	 * Otherwise it applies the response's pack data and leaves the scene.
	 */
	public static boolean quitTask() {
		short option;
		if ((option = ScreenBuilder.showMessageBox("退出任务",
				"您确定要退出任务吗，押金不会退还。",
				3)) == 20)
			return false;
		PacketBuffer request;
		if (!PacketBuilder.sendBlocking(request = PacketBuilder.buildAuctionRefresh()))
			return false;
		PacketBuffer response;
		if ((response = PacketBuilder.getLastPacket()) == null)
			return false;
		MainCanvas.hideWaiting();
		PacketBuilder.handlePackInfo(response);
		MainCanvas.leaveScene();
		MainCanvas.queuePrompt("退出任务", "成功退出任务，押金不退还。");
		return true;
	}

	/**
	 * Returns {Vector of TaskUnit, Integer group count}, or null if the request or response fails.
	 * Each task holds a slot id, three reward amounts and its member text. The leader label is
	 * built from the member count and the first member's name.
	 */
	public static Object[] loadTaskList(int refreshFlag, int resetFlag) {
		Object[] ret = null;
		PacketBuffer request;
		PacketBuffer response;
		String failReason;

		failReason = "";
		if (!PacketBuilder.sendBlocking(request = PacketBuilder.buildByteShortRequestB(refreshFlag,
				resetFlag)))
			return null;
		if ((response = PacketBuilder.getLastPacket()) == null)
			return null;

		int groups = response.readShort();
		byte taskCount = response.readByte();
		Vector taskList = new Vector();
		for (int j = 0; j < taskCount; j++) {
			byte n_memberCount = 0;
			TaskUnit task = new TaskUnit();
			task.slotId = response.readInt();
			task.gold = response.readInt();
			task.goldLeaf = response.readInt();
			task.copper = response.readInt();
			n_memberCount = response.readByte();
			Vector members = new Vector();
			for (byte j_member = 0; j_member < n_memberCount; j_member++) {
				Unit2 memberProfile = new Unit2((byte) 3);
				memberProfile.setName(response.readString());
				memberProfile.setPower(response.readByte());
				memberProfile.setRange(response.readByte());
				memberProfile.setType(response.readByte());
				members.addElement(memberProfile);
				if (j_member == 0) {
					failReason = GameUtil.fillTemplate("【%U人】%U",
							new String[] { n_memberCount + "",
									memberProfile.getName() });
					task.leaderName = failReason;
				}
			}
			task.memberNames = buildMemberText(members);
			taskList.addElement(task);
		}

		ret = new Object[] { taskList, new Integer(groups) };
		return ret;
	}

	/**
	 * Lists only reward amounts above zero, each in its own color. Returns false if the box
	 * returns 20 or sending fails. The server response is not read here.
	 */
	public static boolean confirmAttack(TaskUnit task) {
		if (task == null)
			return false;
		TaskUnit take = task;
		StringBuffer escort = new StringBuffer();
		if (take.gold > 0)
			escort.append(ColorText.wrapColor(
					"黄金" + take.gold, 0xffff00) + " ");
		if (take.goldLeaf > 0)
			escort.append(ColorText.wrapColor("金叶"
					+ take.goldLeaf, 0x9acaff)
					+ " ");
		if (take.copper > 0)
			escort.append(ColorText.wrapColor("铜币"
					+ take.copper, 0xc45712)
					+ " ");
		escort.append("\n");
		short option;
		if ((option = ScreenBuilder
				.showMessageBox(
						"攻击任务",
						GameUtil
								.fillPlaceholder(
										"你确定要攻击这玩家吗？他正在进行副本任务。如果你成功击败他们，你将获得他们任务奖励中的一部分。\n如果确定，需要提交压金：%U如果攻击失败，将扣除所有押金。如果攻击成功，押金将随奖励一同发送至你邮箱。",
										escort.toString()),
						6)) == 20) {
			return false;
		}
		PacketBuffer request;
		if (!PacketBuilder.sendBlocking(request = PacketBuilder
				.buildIntRequest(task.slotId))) {
			return false;
		}
		return true;
	}

	/**
	 * Role 1 only shows an alert and counts as handled. When more than one hero has type 3, every
	 * hero's slot is set to the first hero's id before the team screen opens.
	 */
	public static boolean showSquad(TaskUnit task) {
		if (task == null) {
			return false;
		}
		if (task.role == 1) {
			ScreenBuilder.showAlert("押镖视察功能暂时不开放!");
			return true;
		}
		PacketBuffer request;
		if (!PacketBuilder.sendBlocking(request = PacketBuilder.buildPlainRequestC())) {
			return false;
		}
		PacketBuffer response;
		if ((response = PacketBuilder.getLastPacket()) == null) {
			return false;
		}
		Hero[] heroes = new Hero[response.readByte()];
		int leaderSlot = 0;
		int n_teamerCount = 0;
		for (int ii = 0; ii < heroes.length; ii++) {
			heroes[ii] = PlayerProfile.readEntity(response);
			if (heroes[ii].getType() == 3) {
				n_teamerCount++;
			}
		}
		if (n_teamerCount > 1) {
			leaderSlot = heroes[0].getId();
			for (int ii = 0; ii < heroes.length; ii++) {
				heroes[ii].setSlot(leaderSlot);
			}
		}
		if (heroes.length <= 0) {
			ScreenBuilder.showAlert("任务队伍暂时还没有数据!");
			return false;
		}
		ScreenBuilder.showTeams(heroes, (byte) 0);
		return true;
	}

	public static void handleMoveCommand(int commandId, TaskUnit taskUnit, int targetIndex) {
		boolean canMove;
		switch (commandId) {

		// Checks run in sequence, and each later check runs only if all earlier ones passed, so
		// just the first failing reason is shown. The checks are: the player must not be active,
		// the opponent's turn flag or an open move window must hold, no move may be pending, and
		// the target must be a different, orthogonally adjacent cell.
		case 9002:
			if (taskUnit == null) {
				return;
			}
			if ((canMove = (!GameActions.player.isActive()))) {
				if (taskUnit.enemyUnit != null) {
					if ((canMove = (taskUnit).hasFlag(2))) {
					} else {
						ScreenBuilder.showAlert("当前还未轮到您的回合,需要等待对方移动之后才能行动!");
					}
				} else {
					if ((canMove = taskUnit.isWaiting())) {
						if ((canMove = !taskUnit.isTimedOut()))
							;
						else {
							ScreenBuilder.showAlert("移动时间超时,游戏会自动帮你移动!");
						}
					} else {
						ScreenBuilder.showAlert("移动CD冷却时间中,请耐心等候!");
					}
				}
			} else {
				ScreenBuilder.showAlert("队员不能操作移动指令!");
			}
			if (canMove) {
				if ((canMove = !taskUnit.hasFlag(1)))
					;
				else {
					ScreenBuilder.showAlert("你已经下达移动指令了,请等待服务器刷新!");
				}
			}
			if (canMove) {
				if ((canMove = !((taskUnit.getCurRow() == taskUnit
						.rowOf(targetIndex))
						&& (taskUnit.getCurCol() == taskUnit
								.colOf(targetIndex)))))
					;
				else {
					ScreenBuilder.showAlert("当前格子无需操作!");
				}
			}
			if (canMove) {
				// This is a Manhattan distance. From (1,1), index 6 gives (1,2) at distance 1 and
				// is allowed, while index 10 gives (2,2) at distance 2 and is rejected.
				if ((canMove = Math
						.abs(taskUnit.getCurRow()
								- taskUnit.rowOf(targetIndex))
						+ Math.abs(taskUnit.getCurCol()
								- taskUnit.colOf(targetIndex)) == 1))
					;
				else {
					ScreenBuilder.showAlert("不能移动跨格的位置,请选择附近一个格子!");
				}
			}

			if (!canMove) {
				return;
			}
			int targetRow = taskUnit.rowOf(targetIndex);
			int targetCol = taskUnit.colOf(targetIndex);

			// The pending flag is set before sending so repeated taps are refused until a position
			// update clears it.
			taskUnit.setFlag(true, 1);
			PacketBuffer request;
			PacketBuffer response;
			if (PacketBuilder.sendBlocking(request = PacketBuilder
					.buildAuctionCreate(targetRow , targetCol))) {
				if ((response = PacketBuilder.getLastPacket()) == null) {
					return;
				}
				byte monsterCount;
				// A count of zero or less ends the command and forces an immediate poll. Otherwise
				// the response lists ids and names and sets new deadlines, and a titled menu is
				// built from them.
				if ((monsterCount = response.readByte()) <= 0) {
					clearRefresh(taskUnit);
					return;
				}
				taskUnit.targetName = response.readString();
				taskUnit.itemIds = new int[monsterCount];
				taskUnit.itemNames = new String[monsterCount];
				for (int ii = 0; ii < monsterCount; ii++) {
					taskUnit.itemIds[ii] = response.readShort();
					taskUnit.itemNames[ii] = response.readString();
				}
				int moveCD = response.readInt();
				int actionCD = response.readInt();
				taskUnit.setDeadlines(moveCD, actionCD);

				ScreenBuilder screen;
				Vector imageRefs = new Vector();
				for (int ii = 0; ii < taskUnit.itemIds.length; ii++) {
					imageRefs.addElement(new Integer(taskUnit.itemIds[ii]));
				}
				if ((screen = ScreenBuilder.createTitledMenu(
						taskUnit.targetName,
						taskUnit.itemNames,
						imageRefs,
						ActionHandler.getInstance(),
						(byte) 10, null)) != null) {
					screen.setFlag(false, 0x10);
				}

				return;
			}
			return;

		case 9005:
			showSquad(taskUnit);
			return;
		case 9003:
			quitTask();

			return;
		case 11203:
		case 11204:
		case 11205:
		case 11206:
		case 11208:
		case 11209:
			ActionHandler.dispatch((ScreenBuilder) null, commandId,
					(Unit2) null);
			return;
		}
	}

	/**
	 * 8902 shows the member text built by loadTaskList. 8904 clears the screen stack only when
	 * confirmAttack returns true.
	 */
	public static void handleMenuCommand(int commandId, TaskUnit taskUnit) {
		switch (commandId) {
		case 8902:
			if (taskUnit == null) {
				return;
			}
			ScreenBuilder.showNotice(
					"任务队伍", taskUnit.memberNames,
					6, true);
			return;

		case 8904:
			if (confirmAttack(taskUnit)) {
				ScreenBuilder.clearStack();
			}
			break;

		}
	}

}
