/*
 * Runs the client side of a castle war between an attacking side (positions 0–5) and a defending
 * side (positions 6–11). readWarState parses the opening packet into fortress stats and turn data.
 * After that, the static packet handlers feed turn and hit-point updates into the instance held in
 * MainCanvas.warBattle, and endWar clears that reference. update is called repeatedly: it shows
 * one-shot notices keyed on bits of flags, routes touches and keys to the view, and polls the
 * server every five seconds. paint draws markers, the countdown and strengths from the same shared
 * fields. Server calls are blocking, and their replies are read back through
 * PacketBuilder.getLastPacket.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WarBattle {
	/**
	 * round and phase come from readTurnState; paint labels phase 1 as preparation and phase 2 as
	 * battle, and maxRounds comes from readWarState.
	 */
	private byte round, maxRounds, phase;
	// 状态标志位，按位存放
	private int flags;
	private short attackerStrength, defenderStrength;
	/**
	 * Absolute end time in milliseconds: the time of reading plus the remaining milliseconds sent
	 * by the server.
	 */
	private long endTime;

	/**
	 * Stored in packet order rather than by position, which is why lookups go through
	 * findFortress.
	 */
	public UnitStats[] fortresses;
	private boolean atWar;
	public ScreenBuilder view;
	private Unit2 avatar;
	public ByteTable images;
	/**
	 * Three x,y anchors: [0] round and phase lines, [1] attacker strength, [2] defender strength.
	 */
	public int textPositions[][] = new int[3][2];
	/**
	 * One {x, y, width, height} per position 0–11, indexed by fortress type in paint and
	 * paintUnits.
	 */
	public int fortressRects[][] = new int[12][4];
	public Vector roster;
	public Vector entryList;
	public Vector recordList;
	public Vector armies;
	public Vector logLines;
	public int selection;

	/**
	 * Counts consecutive code-1 turn replies; any other non-negative code resets it.
	 */
	private int retryCount = 0;

	public static boolean isAttackPosition(int i) {
		if( i >= 0 &&i <= 5 ) return true;
		else return false;
	}
	
	/**
	 * Compares the player's side (bit 2) with the side of position i and returns true when they
	 * differ, e.g. an attacker checking position 7 gets true, checking 3 gets false.
	 */
	public final boolean isOpposingSide(int i) {
		boolean isAttacker = hasFlag(2);

		boolean isAttack = isAttackPosition(i);

		if( isAttacker&&isAttack )return false;
		if( isAttacker&&!isAttack )return true;
		if( !isAttacker&&isAttack )return true;
		if( !isAttacker&&!isAttack )return false;

		return false;
	}

	/**
	 * Both sides share names: 0/6 palace, 1/7 upper wall, 2/8 lower wall, 3/9, 4/10, 5/11 upper,
	 * middle and lower arrow tower; other values keep the generic building name. With flag set, an
	 * attack or defend marker is appended, e.g. (8, true) gives lower wall (defend).
	 */
	public static String getPositionName(int i, boolean flag) {
		String s = "建筑";
		switch( i ) {
		case 0: case 6:
			s = "皇宫";
			break;
		case 1: case 7:
			s = "上城墙";
			break;
		case 2: case 8:
			s = "下城墙";
			break;
		case 3: case 9:
			s = "上箭塔";
			break;
		case 4: case 10:
			s = "中箭塔";
			break;
		case 5: case 11:
			s = "下箭塔";
			break;
		}
		if( flag ) s += isAttackPosition(i) ? "(攻)" : "(守)";
		return s;
	}

	private void setFlag(int mask, boolean enabled) {
		flags = Util.setBit(enabled, mask, flags);
	}

	public final boolean hasFlag(int i) {
		return Util.hasBit(i, flags);
	}

	/**
	 * Arms the ten-second tip, builds the screen, then makes an avatar copied from the player's
	 * graphic, preferring the graphic of the unit found by the player's slot when it has one.
	 * Without a player it returns before any avatar exists, and paint then skips drawing it.
	 */
	public final void openWarPanel() {
		setFlag(4, true);
		initResources();
		Sprite graphic = null;
		try {
			Unit2 unit = GameActions.player;

			if( unit == null ) {

				return;
			}
			graphic = unit.getGraphic();
			Unit2 unit1;
			if( (unit1 = GameActions.findUnit(unit.getSlot())) != null && unit1.getGraphic() != null ) graphic = unit1.getGraphic();
			this.avatar = new Unit2((byte)3);
			avatar.setMode((byte) 0);
			// Mode 1 is used for the defending side, mode 0 for the attacker.
			if( !hasFlag(2) ) avatar.setMode((byte) 1);
			avatar.setGraphic(Sprite.copyWithOverlay(graphic, true));
			avatar.setMoving(false);
		} catch( Exception exception ) {
			return;
		}
	}

	/**
	 * Reads in order: an ignored boolean, atWar, maxRounds, the attacker bit, then a count of
	 * fortresses each given as type, hp, maxHp and level bytes, the turn block, and a count of
	 * effect entries. Any exception returns false without setting bit 1.
	 */
	public final boolean readWarState(PacketBuffer packetBuffer) {
		try {
			packetBuffer.readBoolean();
			this.atWar = packetBuffer.readBoolean();
			this.maxRounds = packetBuffer.readByte();
			this.setFlag(2, packetBuffer.readBoolean());
			byte len = packetBuffer.readByte();
			this.fortresses = new UnitStats[len];
			for( byte i = 0; i < len; i++ ) {
				byte type = packetBuffer.readByte();

				short hp = (short) packetBuffer.readByte();

				short maxHp = (short) packetBuffer.readByte();
				byte level = packetBuffer.readByte();
				UnitStats fortress = new UnitStats(type, hp, maxHp);
				fortress.level = level;
				this.fortresses[i] = fortress;
			}

			// Must follow filling fortresses, since readTurnState applies ranks through
			// findFortress.
			this.readTurnState(packetBuffer);

			byte attackerData = packetBuffer.readByte();
			int k = 0;
			for(; k < attackerData; ) {
				byte castlePos = packetBuffer.readByte();
				short effectValue = 0;
				short effect2Value = 0;
				short effectId;
				// Each effect value short is present only when its id byte is positive, so the
				// reads stay aligned with the stream.
				if( (effectId = (short) packetBuffer.readByte()) > 0 ) effectValue = packetBuffer.readShort();
				short effect2Id;
				if( (effect2Id = (short) packetBuffer.readByte()) > 0 ) effect2Value = packetBuffer.readShort();
				UnitStats fortress;
				// Entries for unknown positions are still fully read, then dropped.
				if( (fortress = findFortress(castlePos)) != null ) {
					fortress.selfEffectId = effectId;
					fortress.selfEffectValue = effectValue;
					fortress.selfEffect2Id = effect2Id;
					fortress.selfEffect2Value = effect2Value;
				}
				k++;
			}
		} catch( Exception e ) {
			return false;
		}
		setFlag(1, true);
		return true;
	}

	/**
	 * Builds screen 130, links its navigator back to this battle, and loads the image table from
	 * /common/ that paintUnits draws from; returns the formation-layout result, or false if
	 * anything throws.
	 */
	private final boolean initResources() {
		try {
			this.view = ScreenBuilder.forId(130);
			PageNavigator.create(view).setWarBattle(this);
			view.layout();
			view.initHandler();
			images = ByteTable.load("/common/", (short) 12);
			ScreenBuilder.showStateFour();
			ChatLog.updateLayout(view, false);
			return ScreenBuilder.applyFormationLayout(view, true);
		} catch( Exception exception ) {
			return false;
		}
	}

	/**
	 * Entering phase 1 sets bit 32 and phase 2 sets bit 16, while update shows each only after the
	 * phase has flipped: the battle alert on the first battle-phase update after preparation, the
	 * round report on the first preparation update after battle.
	 */
	private void readTurnState(PacketBuffer packetBuffer) {
		this.round = packetBuffer.readByte();
		this.phase = packetBuffer.readByte();
		if( this.phase == 1 ) setFlag(32, true); else if( this.phase == 2 ) {
			setFlag(16, true);
		}
		int i = packetBuffer.readInt();
		// E.g. 30000 read at time T gives endTime T + 30000, so paint counts down 30 seconds.
		this.endTime = System.currentTimeMillis() + (long) i;
		this.attackerStrength = packetBuffer.readShort();
		this.defenderStrength = packetBuffer.readShort();
		this.campIndex = packetBuffer.readByte();
		// All ranks and kinds are zeroed first, so positions missing from the following list end
		// at 0.
		if( this.fortresses != null ) {
			for( int index = 0; index < this.fortresses.length; index++ ) {
				UnitStats fortress;
				if( (fortress = this.fortresses[index]) != null ) {
					UnitStats fortress1 = fortress;
					fortress.rank = 0;
					fortress1.kind = 0;
				}
			}
		}
		byte byte0 = packetBuffer.readByte();
		for( int j = 0; j < byte0; j++ ) {
			// Each entry is a (position, rank, kind) triple.
			byte byte1 = packetBuffer.readByte();
			byte byte2 = packetBuffer.readByte();
			byte byte3 = packetBuffer.readByte();
			UnitStats fortress = findFortress(byte1);
			if( fortress != null ) {
				byte byte4 = byte3;
				byte byte5 = byte2;
				UnitStats fortress3 = fortress;
				fortress.rank = byte5;
				fortress3.kind = byte4;
			}
		}

		// Re-arms the ten-second tip for the next preparation phase, since update only fires it
		// during phase 1.
		if( phase == 2 ) setFlag(4, true);
	}

	public final void update(int i) {
		if( this.avatar != null ) this.avatar.refresh();
		boolean battleCountdown = false;
		if( phase == 1 && endTime - System.currentTimeMillis() < 10000L ) {
			battleCountdown = true;
		}
		// Clearing bit 4 here makes the tip appear once per preparation phase.
		if( battleCountdown && hasFlag(4) ) {
			ChatLog.addChatTip("/c00FF00距离战斗时间不到10秒，请各位玩家做好准备！/p");
			setFlag(4, false);
		}
		// Shown once per WarBattle; the third victory condition is listed only for the defending
		// side.
		if( !hasFlag(8) ) {
			ScreenBuilder.showNotice(TextTable.getText(15), "胜利条件（达到以下条件之一）：\n1. 10回合内攻陷对方皇宫\n2. 10回合内让对方兵力值减少为0\n" + (!hasFlag(2)?"3. 10回合内我方皇宫不被攻陷\n\n":"") + "你现在的身份是预备军，请先选择可进入的据点。只有正式加入军队后，才能参与国战。将军或将军以上官阶，可通过军权调度军队。", 6, true);
			setFlag(8, true);
		}
		if( phase == 2 && hasFlag(32) ) {
			ScreenBuilder.showAlert("进入战斗阶段，可以打开军权->视察战况->观战列表参看他人的战斗情况！");
			setFlag(32, false);
		}
		if( phase == 1 && hasFlag(16) ) {
			// Titled with round - 1 and compares each attacker position with its defender
			// counterpart (0 with 6, 1 with 7, and so on); absent fortresses show 0.
			ScreenBuilder.showNotice(GameUtil.fillPlaceholder("第%U回合战报", (this.round - 1) + ""), "              攻方   :   守方\n" + "兵力值  " + this.attackerStrength + "   :   " + this.defenderStrength + "\n" + "皇宫  " + getFortressValue(0) + "   :   " + getFortressValue(6) + "\n" + "上城墙   " + getFortressValue(1) + "   :   " + getFortressValue(7) + "\n" + "下城墙   " + getFortressValue(2) + "   :   " + getFortressValue(8) + "\n" + "上箭塔   " + getFortressValue(3) + "   :   " + getFortressValue(9) + "\n" + "中箭塔   " + getFortressValue(4) + "   :   " + getFortressValue(10) + "\n" + "下箭塔  " + getFortressValue(5) + "   :   " + getFortressValue(11) + "\n" + "", 6, true);
			setFlag(16, false);
		}
		if( this.view != null ) {
			int j = MainCanvas.unpackX(MainCanvas.releasePos);
			int k = MainCanvas.unpackY(MainCanvas.releasePos);
			// Either coordinate being -1 means no pending release, so touch handling is skipped
			// and only the key i is passed on.
			if( j != -1 && k != -1 ) {
				UiPainter.showPopupAt(j, k, 1);
				LayoutGroup scrollcomp;
				if( (scrollcomp = this.view.getView()) != null ) {
					Widget component;
					if( (component = scrollcomp.hitTest(j, k)) != null ) {
						this.view.setCurrent(component);
						ScreenBuilder.handleItemEvent(component);
						int l = 0;
						this.view.dispatchEvent(l);
					}
				}
			}
			this.view.handleKey(i);
		}
		// nextStatusTime starts at 0, so the first free update polls at once; each poll pushes the
		// next one five seconds ahead.
		if( PacketBuilder.dialog != null && PacketBuilder.dialog.isBusy() ) return;
		if( System.currentTimeMillis() < this.nextStatusTime ) return;
		PacketBuilder.sendRequest(PacketBuilder.buildPlainRequestM());
		this.nextStatusTime = System.currentTimeMillis() + 5000L;
	}

	public final void paint(Graphics graphics) {
		if( this.view != null ) this.view.paint(graphics);
		if( this.avatar != null && avatar.getGraphic() != null ) {
			byte byte0 = 0;
			// A campIndex outside 0–11, such as -1 before joining, falls back to the player's own
			// palace: 0 for attacker, 6 for defender.
			if ( campIndex >= 0 && campIndex < 12 ) byte0 = campIndex; else
			byte0 = (byte) (hasFlag(2) ? 0 : 6);
			// Centred on the rect and anchored at its bottom edge: {100, 50, 40, 60} gives (120,
			// 110).
			int k = fortressRects[byte0][0] + fortressRects[byte0][2] / 2;
			int i = fortressRects[byte0][1] + fortressRects[byte0][3];
			avatar.getGraphic().paint(graphics, k, i);
		}
		int k = textPositions[0][0];
		int l = textPositions[0][1];
		// Anchor 20 is TOP|LEFT in MIDP Graphics; 17 below is TOP|HCENTER.
		UiPainter.drawOutlinedText(graphics, 0, 0xffffff,
				GameUtil.fillPlaceholder("回合数:%U", round + "/" + maxRounds), k, l, 20);
		l += GameUtil.fontHeight + 1;
		String s0 = "未知";
		if( phase == 1 ) s0 = "准备"; else if( phase == 2 ) s0 = "战斗";
		s0 += ":";
		UiPainter.drawOutlinedText(graphics, 0, 0xffffff, s0, k, l, 20);
		// The countdown starts five pixels right of the measured phase label.
		int i1 = k + (GameUtil.font.stringWidth(s0) + 5);
		if( System.currentTimeMillis() > this.endTime ) UiPainter.drawOutlinedText(graphics, 0, 0xffffff, "时间到请等待", i1, l, 20); else GameUtil.drawCountdown(graphics, endTime, i1, l, 20);
		k = textPositions[1][0];
		l = textPositions[1][1];
		UiPainter.drawOutlinedText(graphics, 0, 0xffffff, attackerStrength + "", k, l, 20);
		k = textPositions[2][0];
		l = textPositions[2][1];
		UiPainter.drawOutlinedText(graphics, 0, 0xffffff, defenderStrength + "", k, l, 20);
		paintUnits(graphics);
		if( !atWar ) UiPainter.drawOutlinedText(graphics, 0, 0xffff00, "观看模式中", MainCanvas.centerX, MainCanvas.centerY, 17);
	}

	private void paintUnits(Graphics graphics) {
		if( this.fortresses == null || images == null ) return;
		for( int i = 0; i < fortresses.length; i++ ) {
			UnitStats fortress;
			byte byte0;
			// Types outside 0–11 have no rectangle and are skipped.
			if( (fortress = fortresses[i]) == null || (byte0 = fortress.type) < 0 || byte0 >= fortressRects.length ) continue;
//			绘制城池等级标记
			if( fortress.rank > 0 ) {
				int j = fortressRects[byte0][0] + 5;
				// Rank markers start two thirds down the rect minus 10: height 60 gives y + 30.
				int k = fortressRects[byte0][1] + ((fortressRects[byte0][3] / 3) << 1) - 10;
				int j2 = j;
				int k2 = k;
				int l2 = images.isAltMode(6);
				int i3 = images.getCountAt(6);
				for( int j3 = 0; j3 < fortress.rank; j3++ ) {
					images.drawScaled(graphics, 6, j2, k2, 0, 20);
					j2 += l2 - 2;
					// The row wraps only once, after the fourth marker, so ranks beyond eight keep
					// extending the second row.
					if( j3 == 0x3 ) {
						k2 += i3 - 2;
						j2 = j;
					}
				}
			}
			// The bar is maxHp cells tall inside a white, then black outline; empty cells (image
			// 8) go on top and full cells (image 7) below, e.g. maxHp 5, hp 3 draws two empty then
			// three full.
			if( fortress.hp > 0 ) {
//				绘制城池血量标记
				int j1 = fortressRects[byte0][0] + fortressRects[byte0][2] - 15;
				int i1 = fortressRects[byte0][1] + 5;
				int i2 = j1;
				int j2 = i1;
				int l2 = images.isAltMode(7);
				int i3 = images.getCountAt(7);
				graphics.setColor(0xffffff);
				graphics.drawRect(i2 - 1, j2 - 1, l2 + 1, i3 * fortress.maxHp + 1);
				graphics.setColor(0);
				graphics.drawRect(i2 - 2, j2 - 2, l2 + 3, i3 * fortress.maxHp + 3);
				for( int k3 = 0; k3 < fortress.maxHp - fortress.hp; k3++ ) {
					images.drawScaled(graphics, 8, i2, j2, 0, 20);
					j2 += i3;
				}

				for( int l3 = 0; l3 < fortress.hp; l3++ ) {
					images.drawScaled(graphics, 7, i2, j2, 0, 20);
					j2 += i3;
				}
			}
		}

	}

	public static void sendStatusRequest(boolean flag) {
		// The send result changes nothing further.
		if( !PacketBuilder.sendBlocking(PacketBuilder.buildFlagRequestB(flag)) ) return;
	}

	/**
	 * Code below 0 shows a server message, 1 counts a retry, 2 ends the war, and any other value
	 * carries a turn block.
	 */
	public static void handleTurnPacket(PacketBuffer packetBuffer) {
		if( packetBuffer == null ) return;
		byte byte0 = packetBuffer.readByte();
		if( byte0 < 0 ) {
			ScreenBuilder.showInfo(packetBuffer.readString());
			return;
		}
		WarBattle war;
		if( (war = MainCanvas.warBattle) == null ) return;
		if( byte0 == 1 ) {
			// The fourth consecutive code-1 reply (count above 3) requests the full state and
			// restarts the count.
			war.retryCount++;
			if( war.retryCount > 3 ) {
				war.retryCount = 0;
				PacketBuilder.sendBlocking(PacketBuilder.buildFullStateRequest());
			}
//			重发
			return;
		} else {
			war.retryCount = 0;
			if( byte0 == 2 ) {
				endWar(false);
				return;
			}
			war.readTurnState(packetBuffer);
			return;
		}
	}

	/**
	 * Codes 1 and 2 both end the war. Code 0 carries hit-point pairs, the player's attack and
	 * defense, then optional stats for the attached item. Other codes are ignored.
	 */
	public static void handleUpdatePacket(PacketBuffer packetBuffer) {
		byte byte0 = packetBuffer.readByte();
		if( byte0 == 1 ) {
			endWar(true);
			return;
		}
		if( byte0 == 2 ) {
			
			endWar(true);
			return;
		}
		if( byte0 == 0 ) {
			WarBattle war;
			if( (war = MainCanvas.warBattle) == null ) return;
			byte byte1 = packetBuffer.readByte();
			for( int i = 0; i < byte1; i++ ) {
				byte type = packetBuffer.readByte();
				
				byte hp = (byte) (packetBuffer.readByte() & 0xffff);
				UnitStats fortress;
				if( (fortress = war.findFortress(type)) != null ) fortress.hp = hp;
			}

			int j = packetBuffer.readInt();
			int k = packetBuffer.readInt();
			Hero _player;
			if( (_player = GameActions.player) != null ) {
				int a = j;
				
				int b = k;
				
				_player.attack = a;
				_player.defense = b;
			}

			// A negative first int means no item stats follow, so the second int is read only when
			// it is zero or more.
			if( (int) (j = packetBuffer.readInt()) >= 0 ) {
				k = packetBuffer.readInt();
				ItemBox wing;
				if( (wing = (ItemBox) _player.getAttached()) != null ) {
					int a1 = j;
					
					int b1 = k;
					
					wing.attack = a1;
					wing.defense = b1;
				}
			}

			ScreenBuilder.showStateFour();
			ScreenBuilder.applyFormationLayout(war.view, false);
			return;
		}
	}

	/**
	 * war.roster is replaced only after a reply arrives. Returns {roster, Integer of the leading
	 * short}, or null if sending fails or no packet is stored.
	 */
	public static Object[] requestRoster(WarBattle war, int targetId, int camp, int rank) {
		if( !PacketBuilder.sendBlocking(PacketBuilder.buildByteByteShortRequestD(targetId, camp, rank)) ) return null;
		PacketBuffer packetBuffer;
		if( (packetBuffer = PacketBuilder.getLastPacket()) == null ) return null;
		short updated = packetBuffer.readShort();
		byte count = packetBuffer.readByte();
		war.roster = new Vector();
		for( int l = 0; l < count; l++ ) war.roster.addElement(Roster.readRoster(packetBuffer));
		return new Object[] { war.roster, new Integer(updated) };
	}

	/**
	 * campIndex is set to pos so paint moves the avatar there; the alert uses getSideLabel, or the
	 * garrison label when no battle is passed.
	 */
	public static void joinArmy(ScreenBuilder scene, WarBattle war, int pos) {
		if( !PacketBuilder.sendBlocking(PacketBuilder.buildByteIntRequestB(pos, GameActions.getPlayerId())) ) return;
		if( scene != null ) {
			scene.dispatchEvent(121);
		}
		if( war != null ) {
			war.campIndex = (byte)pos;
		}
		String sideLabel = "驻守";
		if( war != null ) {
			sideLabel = war.getSideLabel(pos);
		}
		ScreenBuilder.showAlert(GameUtil.fillPlaceholder("你已成功加入%U的军队，请耐心等候所有军队准备完成，国战即将开始！", sideLabel + getPositionName(pos, false)));
	}

	public static void leaveWar(WarBattle war) {
		if( war == null ) return;
		// A dialog result of 20 cancels. The leave request reuses the join request with position
		// -2.
		if( ScreenBuilder.showMessageBox("离开战场", war.atWar ? "您确定要离开国战战场吗？" : "您确定要离开观看模式吗？", 3) == 20 ) return;
		if( !PacketBuilder.sendBlocking(PacketBuilder.buildByteIntRequestB(-2, GameActions.getPlayerId())) ) return;
		endWar(false);
	}

	/**
	 * Checks run in order: security lock, army present, officer rank, then the server request;
	 * local army state changes only after the server accepts.
	 */
	public static void placeArmy(ScreenBuilder scene, int pos, Roster army) {
		if( !SecurityQuestion.verifyLock() ) return;
		if( army == null ) return;
		if( !isOfficerRank(GameActions.player) ) {
			ScreenBuilder.showAlert("只有将军或将军以上阶层才能操作军队");
			return;
		}
		if( !PacketBuilder.sendBlocking(PacketBuilder.buildByteIntRequestB(pos, army.firstEntryId())) ) return;
		army.updateState(1, true);
		army.type = (byte) pos;
		if( scene != null ) scene.dispatchEvent(122);
		ScreenBuilder.showAlert("成功插入军队");
	}

	public static void loadArmies(WarBattle war) {
		if( war == null ) return;
		// Bit 2048 is set before the request, so a failed fetch is not retried until clearLists,
		// leaving armies an empty Vector.
		if( war.hasFlag(2048) ) return;
		war.setFlag(2048, true);
		war.armies = new Vector();
		if( !PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestN()) ) return;
		PacketBuffer packetbuffer = PacketBuilder.getLastPacket();
		if( packetbuffer == null ) return;
		byte count = packetbuffer.readByte();
		for( int i = 0; i < count; i++ ) {
			byte byte1;
			// Only a positive mode byte is followed by position, leader id and leader name; other
			// entries consume one byte.
			if( (byte1 = packetbuffer.readByte()) > 0 ) {
				byte pos = packetbuffer.readByte();
				int leaderId = packetbuffer.readInt();
				String leaderName = packetbuffer.readString();
				Roster army = new Roster();
				army.mode = byte1;
				army.type = pos;
				int leaderId1 = leaderId;
				
				String leaderName1 = leaderName;
				army.leader = new Unit2(leaderId1, leaderName1);
				war.armies.addElement(army);
			}
		}

		return;
	}

	public static void loadTurnLog(WarBattle war) {
		if( war == null ) return;
		// As with armies, bit 4096 blocks refetching until clearLists, even after a failed
		// request.
		if( war.hasFlag(4096) ) return;
		war.setFlag(4096, true);
		if( !PacketBuilder.sendBlocking(PacketBuilder.buildMinusOneRequest(-1)) ) return;
		PacketBuffer packetbuffer = PacketBuilder.getLastPacket();
		if( packetbuffer == null ) return;
		war.logLines = new Vector();
		byte count = packetbuffer.readByte();
		for( int i = 0; i < count; i++ ) {
			byte index = packetbuffer.readByte();
			byte lineCount = packetbuffer.readByte();
			// Each round adds a header line then its lines, e.g. round 3 with two lines adds three
			// elements.
			war.logLines.addElement(GameUtil.fillPlaceholder("第%U回合：", index + ""));
			for( int j = 0; j < lineCount; j++ ) war.logLines.addElement(packetbuffer.readString());
		}
	}

	public final boolean isPreparing() {
		if( phase == 1 ) return true;
		return false;
	}

	/**
	 * Dropping both bits lets loadArmies and loadTurnLog fetch again.
	 */
	public final void clearLists() {
		this.armies = null;
		setFlag(2048, false);
		this.logLines = null;
		setFlag(4096, false);
	}

	// 打开战况界面前重新取军队列表和回合战报
	public final void prepare() {
		clearLists();
		loadArmies(this);
		loadTurnLog(this);
	}

	private long nextStatusTime;
	/**
	 * -1 until the player joins or a turn block sets it.
	 */
	private byte campIndex = -1;

	/**
	 * Palaces and walls open only once one of their listed neighbours is destroyed, e.g. palace 0
	 * needs wall 1 or 2, wall 2 needs tower 5 or 4. Towers are always open, and an unknown
	 * position is never open.
	 */
	public final boolean isAvailable(int castlePos) {
		UnitStats fortress = findFortress(castlePos);
		if( fortress == null ) return false;
		switch( castlePos ) {
		case 0:
			return anyAvailable(new int[] { 1, 2 });
		case 1:
			return anyAvailable(new int[] { 3, 4 });
		case 2:
			return anyAvailable(new int[] { 5, 4 });
		case 6:
			return anyAvailable(new int[] { 7, 8 });
		case 7:
			return anyAvailable(new int[] { 9, 10 });
		case 8:
			return anyAvailable(new int[] { 11, 10 });
		default:
			return true;
		}
	}

	/**
	 * True when at least one listed fortress exists and reports destroyed.
	 */
	private boolean anyAvailable(int castles[]) {
		for( int i = 0; i < castles.length; i++ ) {
			UnitStats fortress;
			if( (fortress = findFortress(castles[i])) != null && fortress.isDestroyed() ) return true;
		}

		return false;
	}

	/**
	 * Requires fortresses to be set by readWarState; returns the first fortress whose type equals
	 * i, or null.
	 */
	public final UnitStats findFortress(int i) {
		for( int j = 0; j < this.fortresses.length; j++ ) {
			UnitStats fortress;
			if( (fortress = fortresses[j]) != null && fortress.type == i ) return fortress;
		}

		return null;
	}

	public final String getSideLabel(int i) {
		if( isOpposingSide(i) ) {
			return "进攻";
		}
		return "驻守";
	}

	private String getFortressValue(int i) {
		UnitStats fortress;
		if( (fortress = findFortress(i)) != null ) return fortress.getHpText();
		return "0";
	}

	/**
	 * Clearing MainCanvas.warBattle makes the static handlers ignore later packets. With flag true
	 * while state 31 is current, only a chat tip is added; otherwise state 13 is requested.
	 */
	private static void endWar(boolean flag) {
		MainCanvas.warBattle = null;
		UiPainter.clearSheets();
		if( flag && MainCanvas.currentState == 31 ) {
			ChatLog.addTip("国战已经结束！");
			return;
		} else {
			GameActions.requestState(13);
			return;
		}
	}

	/**
	 * True only for a non-null hero whose level, cast to byte, is 1 to 4 inclusive.
	 */
	public static boolean isOfficerRank(Hero hero) {
		byte byte0;
		if( hero != null && (byte0 = (byte) hero.getVipLevel()) >= 1 && byte0 <= 4 ) return true;
		return false;
	}

}
