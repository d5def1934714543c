/*
 * Loads an activity's reward listing from the server and claims single rewards from it.
 * fetchRewards sends request 11150 and decodes the reply into a container RewardEntry. Its entries
 * Vector holds one RewardEntry per reward and its flags array holds the trailing bytes. The
 * container then goes to screen 184, or a new activity screen is opened. claimReward is called on
 * that container with one of its entries; it confirms conflicts, sends request 11151 and reports
 * what was granted.
 */
package unnamed;

import java.util.Vector;

public final class RewardEntry {
	public GameItem item;

	private int rewardId;

	public int groupId;

	public int rowIndex;

	public int columnIndex;

	public int sortKey;
	public int amount;
	public int itemCount;
	public int packId;

	private byte[] flags;

	public byte kind;
	public byte quality;

	public String title;

	public String description;

	public Vector entries;

	/**
	 * fetchRewards returns immediately while this is false.
	 */
	public static boolean initialized;

	public static void fetchRewards() {
		if (!initialized) {
			return;
		}

		ScreenBuilder screen = ScreenBuilder.findById(184);
		PacketBuffer request;
		if (!PacketBuilder.sendBlocking(request = new PacketBuffer((short) 11150))) {
			return;
		}

		PacketBuffer reply;
		if ((reply = PacketBuilder.getLastPacket()) == null) {
			return;
		}

		byte status;
		// A negative status byte means failure: the following string is shown as an alert, and
		// screen 184 is marked active if it is open.
		if ((status = reply.readByte()) < 0) {
			if (null != screen) {
				screen.markActive();
			}
			ScreenBuilder.showAlert(reply.readString());
			return;
		}

		RewardEntry reward;
		(reward = new RewardEntry()).entries = new Vector();
		// The reply is a flat stream, so fields must be read in exactly this order; skipping one
		// shifts every later value.
		int groupId = reply.readInt();
		int rowIndex = reply.readInt();
		int columnIndex = reply.readInt();
		reward.groupId = groupId;
		reward.rowIndex = rowIndex;
		reward.columnIndex = columnIndex;
		reward.title = reply.readString();
		reward.description = reply.readString();
		byte entryCount = reply.readByte();
		for (int i = 0; i < entryCount; i++) {
			RewardEntry entry = new RewardEntry();
			int rewardId = reply.readInt();
			byte entryKind = reply.readByte();
			int entryAmount = reply.readInt();
			int entryItemCount;
			// Item details follow only when the item count is positive. A decoding exception is
			// swallowed, leaving entry.item set to a partly filled GameItem whose durability was
			// not copied.
			if ((entryItemCount = reply.readInt()) > 0) {
				try {
					entry.item = new GameItem();
					GameItem.decodeDetails(entry.item, reply);
					entry.item.durability = entry.item.power;
				} catch (Exception ex) {
				}
			}
			int sortKey = reply.readInt();
			int packId = reply.readInt();
			byte entryQuality = reply.readByte();
			if (entryItemCount > 0 && entry.item != null) {
				entry.item.category = (short) sortKey;
			}
			entry.rewardId = rewardId;
			entry.kind = entryKind;
			entry.amount = entryAmount;
			entry.itemCount = entryItemCount;
			entry.sortKey = sortKey;
			entry.packId = packId;
			entry.quality = entryQuality;
			reward.entries.addElement(entry);
		}

		byte flagCount = reply.readByte();
		reward.flags = new byte[flagCount];
		for (int i = 0; i < flagCount; i++) {
			byte value;
			value = reply.readByte();
			reward.flags[i] = value;
		}
		// With screen 184 open, the reward goes to its renderer and the screen is refilled;
		// without it, a new activity screen is opened.
		if (null != screen) {
			PageNavigator navigator = screen.getRenderer();
			if (null != navigator) {
				navigator.setRewardEntry(reward);
				ScreenBuilder.fillActivityRewards(screen);
			}
		} else {
			ScreenBuilder.openActivity(reward);
		}
	}

	public final boolean claimReward(RewardEntry reward) {
		// Counts the entries that share the claimed reward's packId and lists their 1-based
		// positions joined by "、". Matches at indices 0 and 2 give count 2 and names "1、3". The
		// claimed entry counts itself when it is in entries.
		int count = 0;
		String names = "";
		for (int i1 = 0; i1 < entries.size(); i1++) {
			RewardEntry entry = (RewardEntry) entries.elementAt(i1);
			if (null != entry) {
				if (reward.packId == entry.packId) {
					count++;
					if (Util.isEmpty(names)) {
						names = new StringBuffer().append("").append(i1 + 1).toString();
					} else {
						names = new StringBuffer().append(names).append("、").append(i1 + 1).toString();
					}
				}
			}
		}
		short choice;
		// When two or more entries share a pack, a confirmation box is shown, and the claim
		// continues only if it returns 10.
		if (count >= 2
				&& (choice = ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillPlaceholder(
						"编号%U的奖励在活动期间不能同时领取，只可领取其中一个，确定领取奖励？", names), 3)) != 10) {
			return false;
		}

		Hero hero = GameActions.player;
		if (null == hero) {
			return false;
		}

		// A logged-in player and a passed SecurityQuestion.verifyLock check are both required
		// before anything is sent.
		if (!SecurityQuestion.verifyLock()) {
			return false;
		}

		PacketBuffer request;
		(request = new PacketBuffer((short) 11151)).writeInt(reward.rewardId);
		if (!PacketBuilder.sendBlocking(request)) {
			return false;
		}

		PacketBuffer reply;
		if ((reply = PacketBuilder.getLastPacket()) == null) {
			return false;
		}

		byte status;
		if ((status = reply.readByte()) < 0) {
			ScreenBuilder.showAlert(reply.readString());
			return false;
		}

		// A positive kind means an item, described by formatItemMessage. Otherwise an amount
		// follows, and kinds -1, -2 and -3 add it to goldA, goldB or copper; any other
		// non-positive kind leaves the text empty.
		int kind = reply.readInt();
		String text = "";
		if (kind > 0) {
			text = new StringBuffer().append(text).append(PacketBuilder.formatItemMessage(reply, 2)).toString();
		} else {
			int amount = reply.readInt();
			if (-1 == kind) {
				text = new StringBuffer().append(text).append("黄金").append(amount).toString();
				hero.goldA += amount;
			} else if (-2 == kind) {
				text = new StringBuffer().append(text).append("金叶").append(amount).toString();
				hero.goldB += amount;
			} else if (-3 == kind) {
				text = new StringBuffer().append(text).append("铜币").append(amount).toString();
				hero.copper += amount;
			}
		}

		ScreenBuilder.showAlert(GameUtil.fillPlaceholder("恭喜获得：\n%U", text));
		return true;
	}

	/**
	 * Linear search; a null or empty flags array gives false.
	 */
	public final boolean containsFlag(byte flag) {
		if (flags == null || flags.length <= 0) {
			return false;
		}
		for (int i = 0; i < flags.length; i++) {
			byte current;
			if ((current = flags[i]) == flag) {
				return true;
			}
		}
		return false;
	}
}
