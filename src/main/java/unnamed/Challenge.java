/*
 * Holds a challenge quest received from the server, extending Quest5 with a kill-or-collect
 * target, a progress counter and a refresh price. isRoleLocked fetches the current challenge and
 * refresh asks for a reset; both decode the reply through readFrom. readFrom stops right after the
 * type byte for types 2, 3 and 4. describe and formatSummary turn the decoded fields into display
 * text.
 */
package unnamed;

public final class Challenge extends Quest5 {
	/**
	 * Types 2, 3 and 4 carry no quest body; type 2 is followed by a long stored in value.
	 */
	public byte type;

	public long value;

	private byte kind;

	private String target;

	private short current;

	private short max;

	public int cost;

	public int amount;

	public byte level;

	public byte quality;

	private Challenge(short variant) {
		super((short) 0);
	}

	/**
	 * Returns empty text when no player is set; otherwise the title line, a goal line when goals
	 * give text, then the rewards.
	 */
	public final String describe(boolean bo) {
		StringBuffer sb = new StringBuffer();
		Hero hr = GameActions.player;
		if (hr == null) {
			return "";
		}
		if (title != "") {
			sb.append(title);
			sb.append("\n");
		}
		String obj;
		if (!Util.isEmpty(obj = Quest5.joinDescriptions(goals))) {
			sb.append(ColorText.wrapColor("目标：", 16776960) + obj);
			sb.append("\n");
		}
		sb.append(describeRewards(true, 0));
		return sb.toString();
	}

	/**
	 * Reply order: type, title, kind, target, current, max, three reward ints, then a count byte
	 * and that many items. A kind of 0 gives the kill prefix and any other kind the collect
	 * prefix. When the count is zero, rewards keeps its previous array.
	 */
	private final void readFrom(PacketBuffer buf) {
		type = buf.readByte();
		if (type == 3 || type == 4 || type == 2) {
			if (type == 2) {
				value = buf.readLong();
			}
			return;
		}
		title = buf.readString();
		kind = buf.readByte();
		target = buf.readString();
		String obj = null;
		if (kind == 0) {
			obj = "击杀";
		} else {
			obj = "搜集";
		}
		name = new StringBuffer().append(obj).append(target).toString();
		current = buf.readShort();
		max = buf.readShort();
		experience = buf.readInt();
		goldLeaves = buf.readInt();
		copper = buf.readInt();
		byte count;
		if ((count = buf.readByte()) > 0) {
			rewards = new GameItem[count];
			for (int i = 0; i < count; i++) {
				GameItem it = new GameItem();
				String itemName = buf.readString();
				byte category = buf.readByte();
				byte colorIndex = buf.readByte();
				byte quality = buf.readByte();
				it.itemName = itemName;
				it.category = (short) category;
				it.colorIndex = (short) colorIndex;
				it.quality = quality;
				rewards[i] = it;
			}
		}
	}

	/**
	 * Sets flag bit 0x200000 before decoding. cost, amount, level and quality are read after
	 * readFrom even for the short types.
	 */
	public static Challenge isRoleLocked() {
		PacketBuffer pb = new PacketBuffer(14534);
		if (!PacketBuilder.sendBlocking(pb)) {
			return null;
		}
		PacketBuffer buf;
		if ((buf = PacketBuilder.getLastPacket()) == null) {
			return null;
		}
		Challenge cl = new Challenge((short) 0);
		cl.flags |= 0x200000;
		cl.readFrom(buf);
		cl.cost = buf.readInt();
		cl.amount = buf.readInt();
		cl.level = buf.readByte();
		cl.quality = buf.readByte();
		return cl;
	}

	/**
	 * With confirm set, a lock check, a prompt and an affordability test on amount must all pass
	 * first; cost names the currency in the prompt. The reply's two ints overwrite the player's
	 * goldA and goldB, then readFrom updates cl in place.
	 */
	public static boolean refresh(Quest5 obj, boolean confirm) {
		Challenge cl = (Challenge) obj;
		if (cl == null) {
			return false;
		}
		if (confirm) {
			if (!SecurityQuestion.verifyLock()) {
				return false;
			}
			short code;
			if ((code = ScreenBuilder.showMessageBox("刷新挑战任务",
					GameUtil.fillPlaceholder(
							"重置任务可以马上获得新的挑战任务，但需要支付/cFF0000%U/p, 是否确认?",
							new StringBuffer().append(cl.amount)
									.append(Unit2.getCurrencyName(cl.cost))
									.toString()), 3)) == 20) {
				return false;
			}
			int i = cl.amount;
			if (!Unit2.canAfford(0, i, 0, false)) {
				return false;
			}
		}
		PacketBuffer pb = new PacketBuffer(14531);
		pb.writeBoolean(confirm);
		if (!PacketBuilder.sendBlocking(pb)) {
			return false;
		}
		PacketBuffer buf;
		if ((buf = PacketBuilder.getLastPacket()) == null) {
			return false;
		}
		int gd0 = buf.readInt();
		int gd1 = buf.readInt();
		GameActions.player.goldA = gd0;
		GameActions.player.goldB = gd1;
		cl.readFrom(buf);
		return true;
	}

	/**
	 * Returns empty text for types 2, 3 and 4. The target line appears only when target is
	 * non-empty; for example, current 3 and max 10 then append "3" and "/10" followed by a
	 * newline.
	 */
	public static String formatSummary(Challenge obj) {
		if (obj == null) {
			return "";
		}
		Challenge cl = (Challenge) obj;
		if (cl.type == 3 || cl.type == 4 || cl.type == 2) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		String kind = null;
		if (cl.kind == 0) {
			kind = "击杀";
		} else {
			kind = "搜集";
		}
		String target = cl.target;
		if (!Util.isEmpty(target)) {
			sb
					.append(ColorText.wrapColor("目标：", 16776960) + kind
							+ ColorText.wrapColor(target, 16776960));
		}
		String s = new StringBuffer().append(cl.max).append("").toString();
		sb.append(ColorText.wrapColor(new StringBuffer().append(cl.current).append(
				"").toString(), 16711680));
		sb.append(ColorText.wrapColor(new StringBuffer().append("/").append(s)
				.toString(), 16711680));
		sb.append("\n");
		return sb.toString();
	}
}
