/*
 * Holds a player's achievement summary and the achievement entries fetched from the server, and
 * runs the title-switching flow. Each network method builds a request, sends it with
 * PacketBuilder.sendBlocking, then reads the reply from PacketBuilder.getLastPacket in a fixed
 * field order, returning null or false if either step fails. readInfo fills the summary fields and
 * the progress grid, while fetchList, updateState and fetchOthers each decode a page of entries
 * and return it paired with the server's total. handleAction handles three menu actions itself and
 * passes every other action to ActionHandler.dispatch.
 */
package unnamed;

import java.util.Vector;

public final class Achievement {
	/**
	 * Read only through getTier, which returns -1 for any index outside 0..3.
	 */
	private static int[] tiers = { 1, 2, 3, 4 };

	/**
	 * Indexed by getCategoryName, which returns the literal text "null" for an out-of-range index
	 * rather than a null reference.
	 */
	private static String[] categoryNames = { "个人成长", "任务成就", "荣耀", "综合" };

	private String title;

	/**
	 * Cached title rows from loadTitleList, six Objects per row; readInfo sets it back to null so
	 * the next showTitleSelect fetches the list again.
	 */
	private Object[][] entries;

	private int rank;

	/**
	 * Read as a short; getLimitText shows -1 as fixed text instead of the number.
	 */
	private int limit;

	private int score;

	/**
	 * Four rows of three shorts filled row by row by readInfo; column 0 is returned by getTarget
	 * and columns 1 and 2 form the "a/b" pair in getProgressText.
	 */
	private int[][] grid = new int[4][3];

	/**
	 * Sent first in the fetchList request and second in submitAchievement's sendProgress call;
	 * readEntry fills it from a single byte.
	 */
	private int achievementId;

	/**
	 * Identifies an entry in claim requests and in updateState; fetchList and readEntry read it as
	 * a short.
	 */
	private int code;

	private String name;

	/**
	 * When non-empty, getDescription returns this instead of description; fetchList leaves it null
	 * unless the reply flags it present.
	 */
	private String shortName;

	private int points;

	private String rewardTitle;

	private String description;

	private int exp;

	private int gold;

	private int honor;

	private int prestige;

	private GameItem rewardItem;

	/**
	 * Set only after a successful claim in handleAction; it blocks a repeat claim and adds the
	 * achieved suffix in getDisplayName.
	 */
	private boolean claimed;

	/**
	 * Written as bytes into the updateState request together with category.
	 */
	private byte state = 1;

	public byte category = 1;

	public boolean visible = true;

	/**
	 * Replaced with a new Vector on each successful updateState, so indexes from getChild refer to
	 * the latest page only.
	 */
	private Vector children = new Vector();

	/**
	 * Replaced on each successful fetchOthers and read back through getOther.
	 */
	private Vector siblings = new Vector();

	public short icon;

	public ItemBox extraInfo;

	/**
	 * Set by readEntry; showDetail uses these flags to choose which text to show.
	 */
	public boolean hasRewardItem;

	public boolean hasExtra;

	/**
	 * Chooses the second menu label in showDetail.
	 */
	public boolean needRecharge;

	public String info;

	public static int getTier(int i) {
		if (i < 0 || i >= tiers.length) {
			return -1;
		}
		return tiers[i];
	}

	public static String getCategoryName(int i) {
		if (i < 0 || i >= categoryNames.length) {
			return "null";
		}
		return categoryNames[i];
	}

	/**
	 * Maps three specific action codes to tier positions 1, 2 and 3; any other value gives -1.
	 */
	public static int toTierIndex(int tier) {
		switch (tier) {
		case 9207:
			return 1;
		case 9208:
			return 2;
		case 9209:
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * Returns -1 for a bad row or column instead of throwing, so getTarget(5) gives -1 and
	 * getProgressText(5) ends in "-1/-1".
	 */
	private int getCell(int i, int i2) {
		if (i < 0 || i >= grid.length) {
			return -1;
		}
		if (i2 < 0 || i2 >= grid[i].length) {
			return -1;
		}
		return grid[i][i2];
	}

	public final int getTarget(int i) {
		return getCell(i, 0);
	}

	public final String getProgressText(int i) {
		StringBuffer sb = new StringBuffer("达成:");
		sb.append(new StringBuffer().append(getCell(i, 1)).append("/").append(
				getCell(i, 2)).toString());
		return sb.toString();
	}

	/**
	 * Name and description lines are always present; the title, exp, gold, honor and prestige
	 * lines appear only when set or above zero, so exp 0 with gold 50 adds just the gold line. The
	 * reward item text comes last, with no newline added after it.
	 */
	private String buildDetail() {
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer().append(
				GameUtil.fillPlaceholder("成就名:%U", this.name)).append("\n")
				.toString());
		sb.append(new StringBuffer().append(
				GameUtil.fillPlaceholder("成就描述:%U", getDescription())).append("\n")
				.toString());
		if (!Util.isEmpty(this.rewardTitle)) {
			sb.append(new StringBuffer().append(
					GameUtil.fillPlaceholder("获得成就称号:%U",
							ColorText.wrapColor(this.rewardTitle, 65280)))
					.append("\n").toString());
		}
		if (this.exp > 0) {
			sb.append(new StringBuffer().append(
					GameUtil
							.fillPlaceholder("经验:%U",
									new StringBuffer().append(this.exp).append(
											"").toString())).append("\n")
					.toString());
		}
		if (this.gold > 0) {
			sb.append(new StringBuffer().append("黄金:").append(this.gold)
					.append("\n").toString());
		}
		if (this.honor > 0) {
			// Honor and prestige labels come from Unit2.getCurrencyName with ids 12 and 13, not
			// from fixed text.
			sb.append(new StringBuffer().append(Unit2.getCurrencyName(12))
					.append(":").append(this.honor).append("\n").toString());
		}
		if (this.prestige > 0) {
			sb.append(new StringBuffer().append(Unit2.getCurrencyName(13))
					.append(":").append(this.prestige).append("\n").toString());
		}
		if (this.rewardItem != null) {
			sb.append(this.rewardItem.getShortDescription());
		}
		return sb.toString();
	}

	public static Achievement loadDefault() {
		return readInfo(null);
	}

	/**
	 * Fills obj in place when given, otherwise a new instance. Reads must match the reply order:
	 * string, int, two shorts, then twelve shorts for the grid.
	 */
	public static Achievement readInfo(Achievement obj) {
		PacketBuffer pb = PacketBuilder.buildPlainRequestA();
		if (!PacketBuilder.sendBlocking(pb)) {
			return null;
		}
		PacketBuffer buf = PacketBuilder.getLastPacket();
		if (buf == null) {
			return null;
		}
		Achievement ac = obj != null ? obj : new Achievement();
		ac.title = buf.readString();
		ac.rank = buf.readInt();
		ac.limit = buf.readShort();
		ac.score = buf.readShort();
		for (int i = 0; i < ac.grid.length; i++) {
			for (int j = 0; j < ac.grid[i].length; j++) {
				ac.grid[i][j] = buf.readShort();
			}
		}
		// Dropping the cached title list makes the next showTitleSelect reload it.
		ac.entries = null;
		return ac;
	}

	/**
	 * Request arguments go in the order id, arg1, arg3, arg2, so the last two are swapped relative
	 * to the parameters. The reply is an int total, a short count, then count entries; the result
	 * is {Vector of entries, Integer total}.
	 */
	public static Object[] fetchList(Achievement obj, int arg1, int arg2,
			int arg3) {
		if (obj == null) {
			return null;
		}
		Achievement ac = (Achievement) obj;
		PacketBuffer pb = PacketBuilder.buildMixedRequest(ac.achievementId, arg1, arg3, arg2);
		if (!PacketBuilder.sendBlocking(pb)) {
			return null;
		}
		PacketBuffer buf = PacketBuilder.getLastPacket();
		if (buf == null) {
			return null;
		}
		int total = buf.readInt();
		short count = buf.readShort();
		Vector res = new Vector();
		for (int i = 0; i < count; i++) {
			Achievement item = new Achievement();
			item.code = buf.readShort();
			item.name = buf.readString();
			boolean hasShortName = false;
			// The short name follows only when this boolean is true; otherwise nothing is read and
			// shortName stays null.
			if ((hasShortName = buf.readBoolean()) == true) {
				item.shortName = buf.readString();
			}
			item.points = buf.readInt();
			item.rewardTitle = buf.readString();
			item.description = buf.readString();
			item.exp = buf.readInt();
			item.gold = buf.readInt();
			item.honor = buf.readInt();
			item.prestige = buf.readInt();
			// A flag byte of -1 means no reward item; any other value both marks the item as
			// present and becomes its category.
			byte flag = buf.readByte();
			if (flag != -1) {
				item.rewardItem = new GameItem();
				item.rewardItem.itemName = buf.readString();
				item.rewardItem.colorIndex = buf.readShort();
				item.rewardItem.quality = buf.readByte();
				item.rewardItem.category = (short) flag;
			}
			res.addElement(item);
		}
		return new Object[] { res, new Integer(total) };
	}

	/**
	 * Returns true once any reply arrives; the reply body is not read.
	 */
	public static boolean sendProgress(int code, int id) {
		PacketBuffer pb = PacketBuilder.buildShortByteRequest(code, id);
		if (!PacketBuilder.sendBlocking(pb)) {
			return false;
		}
		PacketBuffer buf = PacketBuilder.getLastPacket();
		if (buf == null) {
			return false;
		}
		return true;
	}

	/**
	 * Loads lazily; if loading fails, entries stays null, the next call retries, and showTitleList
	 * shows the empty-list alert.
	 */
	public final void showTitleSelect(ScreenBuilder sb) {
		if (entries == null) {
			entries = loadTitleList();
		}
		showTitleList(sb, entries);
	}

	public static void showTitleList(ScreenBuilder sb, Object[][] obj) {
		if (obj == null || obj.length <= 0) {
			ScreenBuilder.showAlert("您还没有其它可供切换的称号!");
			return;
		}
		// Labels in ve and payloads in vr stay index-aligned: slot 0 has a null payload, slot 1 is
		// the cancel entry with payload {-1}, then one slot per title row labelled by column 1.
		Vector ve = new Vector();
		Vector vr = new Vector();
		ve.addElement(TextTable.getText(4));
		vr.addElement(null);
		ve.addElement("取消称号");
		vr.addElement(new Object[] { new Integer(-1) });
		for (int i = 0; i < obj.length; i++) {
			vr.addElement(obj[i]);
			ve.addElement(obj[i][1]);
		}
		ScreenBuilder.createSimpleItem(Util.toStringArray(ve), vr, -1, ActionHandler
				.getInstance(), (short) 21, sb);
	}

	/**
	 * The row count is a signed byte. Each row is: short id, name, effect byte, short value,
	 * effect byte, short value. The effect bytes pass through Util.toUnsigned.
	 */
	public static Object[][] loadTitleList() {
		PacketBuffer pb = PacketBuilder.buildPlainRequestB();
		if (!PacketBuilder.sendBlocking(pb)) {
			return null;
		}
		PacketBuffer buf = PacketBuilder.getLastPacket();
		if (buf == null) {
			return null;
		}
		byte count = 0;
		Object[][] res = new Object[count = buf.readByte()][6];
		for (int i = 0; i < count; i++) {
			res[i][0] = new Integer(buf.readShort());
			res[i][1] = buf.readString();
			res[i][2] = new Integer(Util.toUnsigned(buf.readByte()));
			res[i][3] = new Integer(buf.readShort());
			res[i][4] = new Integer(Util.toUnsigned(buf.readByte()));
			res[i][5] = new Integer(buf.readShort());
		}
		return res;
	}

	/**
	 * obj is either a loadTitleList row or the cancel payload {-1}, which reads only index 0. For
	 * a real title, each effect above zero adds a line to the confirmation text. The hero is
	 * changed only after the full reply has been read.
	 */
	public static boolean useTitle(Object[] obj) {
		if (obj == null) {
			return false;
		}
		Hero hr = GameActions.player;
		if (hr == null) {
			return false;
		}
		int t_code = ((Integer) obj[0]).intValue();
		String cont = "";
		if (t_code == -1) {
			cont = "你确定要取消称号吗？";
		} else {
			String name = (String) obj[1];
			int eft1 = ((Integer) obj[2]).intValue();
			int val1 = ((Integer) obj[3]).intValue();
			int eft2 = ((Integer) obj[4]).intValue();
			int val2 = ((Integer) obj[5]).intValue();
			if (eft1 > 0) {
				cont = new StringBuffer().append(cont).append(
						ColorText.wrapColor(
								GameTables.describeEffect(eft1, (short) val1),
								65280)).append("\n").toString();
			}
			if (eft2 > 0) {
				cont = new StringBuffer().append(cont).append(
						ColorText.wrapColor(
								GameTables.describeEffect(eft2, (short) val2),
								65280)).append("\n").toString();
			}
			cont = new StringBuffer().append(cont).append(
					GameUtil.fillPlaceholder("你确定要使用称号%U吗？", ColorText
							.wrapColor(name, 16776960))).toString();
		}
		short code;
		// A result of 20 from the message box counts as cancel, and nothing is sent.
		if ((code = ScreenBuilder.showMessageBox("使用称号", cont, 3)) == 20) {
			return false;
		}
		PacketBuffer pb = PacketBuilder.buildShortRequest(t_code);
		if (!PacketBuilder.sendBlocking(pb)) {
			return false;
		}
		PacketBuffer buf = PacketBuilder.getLastPacket();
		if (buf == null) {
			return false;
		}
		// The reply order is the new title string followed by four shorts, stored into the hero's
		// itemA to itemD.
		String cur_t = buf.readString();
		short bs0 = buf.readShort();
		short bs1 = buf.readShort();
		short bs2 = buf.readShort();
		short bs3 = buf.readShort();
		hr.setTitle(cur_t);
		hr.itemA = bs0;
		hr.itemB = bs1;
		hr.itemC = bs2;
		hr.itemD = bs3;
		ScreenBuilder.showStateFour();
		return true;
	}

	/**
	 * Does nothing unless the screen's user data is a PageNavigator. Actions 9202, 9203 and 9206
	 * return early, and only other actions reach ActionHandler.dispatch.
	 */
	public static void handleAction(int action, Achievement obj,
			ScreenBuilder sb) {
		if (sb == null || sb.getUserData() == null) {
			return;
		}
		PageNavigator holder = (PageNavigator) sb.getUserData();
		switch (action) {
		case 9202: {
			if (holder.mode == 1) {
				// Sends -1 as the code, in page mode 1 only; the page resets only if the send
				// succeeds.
				if (sendProgress(-1, holder.state)) {
					holder.subMode = 1;
					holder.clearHandler(3);
					holder.reset();
				}
			}
			return;
		}
		case 9203: {
			if (obj != null) {
				ScreenBuilder.showNotice("成就信息", obj.buildDetail(), 6,
						true);
			}
			return;
		}
		case 9206: {
			// The claimed flag stops a second request; the page state changes and refreshes only
			// when the claim succeeds.
			if (holder.mode == 1 && obj != null) {
				boolean res = false;
				if (obj != null) {
					if (!obj.claimed) {
						res = sendProgress(obj.code, holder.state);
						if (res) {
							obj.claimed = true;
						}
					} else {
						ScreenBuilder.showAlert("该成就已经领取过奖励!");
					}
				}
				if (res) {
					holder.subMode = 1;
					holder.clearHandler(3);
					holder.refreshIfNeeded();
				}
			}
			return;
		}
		default: {
			break;
		}
		}
		ActionHandler.dispatch(sb, action, (Unit2) null);
	}

	public final void setCode(int code) {
		this.code = code;
	}

	/**
	 * For example, a claimed entry shows its name followed by the achieved marker in parentheses.
	 */
	public final String getDisplayName() {
		if (claimed) {
			return new StringBuffer().append(name).append("(").append("已达成")
					.append(")").toString();
		}
		return name;
	}

	public final String getDescription() {
		return Util.isEmpty(shortName) ? description : shortName;
	}

	public final int getPoints() {
		return points;
	}

	public final int getExp() {
		return exp;
	}

	public final int getHonor() {
		return honor;
	}

	public final int getPrestige() {
		return prestige;
	}

	public final GameItem getRewardItem() {
		return rewardItem;
	}

	public final String getTitle() {
		return Util.isEmpty(title) ? "<选择称号>" : title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getRank() {
		return rank;
	}

	public final String getLimitText() {
		if (limit == -1) {
			return "200以外";
		}
		return new StringBuffer().append(limit).append("").toString();
	}

	public final int getScore() {
		return score;
	}

	public final int getAchievementId() {
		return achievementId;
	}

	public final void setAchievementId(int id) {
		achievementId = id;
	}

	public final boolean isClaimed() {
		return claimed;
	}

	public final void setState(byte code) {
		state = code;
	}

	public final void setCategory(byte code) {
		category = code;
	}

	/**
	 * Request order: int code, byte state, byte category, int arg2, short arg1. A negative total
	 * means an error: the following string is shown as a chat tip, null is returned and children
	 * is left as it was. Each child carries only a name, points and a short name.
	 */
	public static Object[] updateState(Achievement obj, int arg1, int arg2) {
		if (obj == null) {
			return null;
		}
		Achievement ac = (Achievement) obj;
		PacketBuffer pb = new PacketBuffer(11050);
		pb.writeInt(ac.code);
		pb.writeByte((byte) ac.state);
		pb.writeByte((byte) ac.category);
		pb.writeInt(arg2);
		pb.writeShort((short) arg1);
		if (!PacketBuilder.sendBlocking(pb)) {
			return null;
		}
		PacketBuffer buf = PacketBuilder.getLastPacket();
		if (buf == null) {
			return null;
		}
		int total = 0;
		if ((total = buf.readInt()) < 0) {
			ChatLog.addTip(buf.readString());
			return null;
		}
		short count = buf.readShort();
		// Replaced before decoding, so getChild sees only this page.
		ac.children = new Vector();
		for (int i = 0; i < count; i++) {
			PacketBuffer buff = buf;
			Achievement item = null;
			// Short entry: name, points and short name only
			if (buff != null) {
				item = new Achievement();
				item.name = buff.readString();
				item.points = buff.readInt();
				item.shortName = buff.readString();
			}
			if (item != null) {
				ac.children.addElement(item);
			}
		}
		return new Object[] { ac.children, new Integer(total) };
	}

	/**
	 * Returns null for an empty list or an index that Util.isOutOfRange rejects.
	 */
	public final Achievement getChild(int i) {
		if (children == null || children.isEmpty()) {
			return null;
		}
		if (Util.isOutOfRange(i, children)) {
			return null;
		}
		return (Achievement) children.elementAt(i);
	}

	/**
	 * Same shape as updateState, but the request carries only arg2 and arg1, and an error string
	 * is shown as an alert. obj serves only to store the result list.
	 */
	public static Object[] fetchOthers(Achievement obj, int arg1, int arg2) {
		if (obj == null) {
			return null;
		}
		Achievement ac = (Achievement) obj;
		PacketBuffer pb = new PacketBuffer(11083);
		pb.writeInt(arg2);
		pb.writeShort((short) arg1);
		if (!PacketBuilder.sendBlocking(pb)) {
			return null;
		}
		PacketBuffer buf = PacketBuilder.getLastPacket();
		if (buf == null) {
			return null;
		}
		int total = 0;
		if ((total = buf.readInt()) < 0) {
			ScreenBuilder.showAlert(buf.readString());
			return null;
		}
		short count = buf.readShort();
		ac.siblings = new Vector();
		for (int i = 0; i < count; i++) {
			Achievement item = (Achievement) readEntry(buf);
			if (item != null) {
				ac.siblings.addElement(item);
			}
		}
		return new Object[] { ac.siblings, new Integer(total) };
	}

	/**
	 * The reward block appears only when the first boolean is true; an icon of 109 adds a further
	 * boolean and, if that is true, an ItemBox. The common fields from info to needRecharge always
	 * follow in a fixed order. Durability is copied from the decoded power.
	 */
	private static Achievement readEntry(PacketBuffer buf) {
		if (buf == null) {
			return null;
		}
		Achievement item = new Achievement();
		item.hasRewardItem = buf.readBoolean();
		if (item.hasRewardItem) {
			item.icon = buf.readShort();
			try {
				item.rewardItem = new GameItem();
				GameItem.decodeDetails(item.rewardItem, buf);
				short category = buf.readShort();
				item.rewardItem.category = category;
				item.rewardItem.durability = item.rewardItem.power;
			} catch (Exception e) {
			}
			if (item.icon == 109) {
				item.hasExtra = buf.readBoolean();
				if (item.hasExtra) {
					item.extraInfo = ItemBox.decode(buf, GameActions.player);
				}
			}
		}
		// These reads run whether or not the reward block was present.
		item.info = buf.readString();
		item.code = buf.readShort();
		item.achievementId = buf.readByte();
		item.name = buf.readString();
		item.points = buf.readInt();
		item.rewardTitle = buf.readString();
		item.description = buf.readString();
		item.exp = buf.readInt();
		item.gold = buf.readInt();
		item.honor = buf.readInt();
		item.prestige = buf.readInt();
		item.needRecharge = buf.readBoolean();
		return item;
	}

	public final Achievement getOther(int i) {
		if (siblings == null || siblings.isEmpty()) {
			return null;
		}
		if (Util.isOutOfRange(i, siblings)) {
			return null;
		}
		return (Achievement) siblings.elementAt(i);
	}

	/**
	 * The extra info takes priority over the reward item text. When type is true, only that text
	 * is shown, which may be empty; otherwise a titled menu shows buildDetail, with the second
	 * button chosen by needRecharge.
	 */
	public final void showDetail(ScreenBuilder sb, boolean type) {
		if (sb == null) {
			return;
		}
		String info = "";
		if (hasExtra && extraInfo != null) {
			info = extraInfo.resetHistory();
		} else if (hasRewardItem && rewardItem != null) {
			info = rewardItem.describeFull(null, -1, false);
		}
		if (type) {
			ScreenBuilder.showAlert(info);
			return;
		}
		String cont = buildDetail();
		Vector ve = new Vector();
		Vector vr = new Vector();
		ve.addElement(TextTable.getText(4));
		if (needRecharge) {
			ve.addElement(TextTable.getText(67));
		} else {
			ve.addElement("进行充值");
		}
		ScreenBuilder.createTitledMenu(cont, Util.toStringArray(ve), this,
				ActionHandler.getInstance(), (byte) 51, sb);
	}

	/**
	 * Sends this entry's code and achievementId as a claim and reloads the renderer's page only on
	 * success.
	 */
	public static void submitAchievement(ScreenBuilder sb, Achievement obj) {
		if (sb == null || obj == null) {
			return;
		}
		Achievement ac = (Achievement) obj;
		boolean res = sendProgress(ac.code, ac.achievementId);
		if (res) {
			PageNavigator holder;
			if ((holder = sb.getRenderer()) == null) {
				return;
			}
			holder.reload();
		}
	}
}
