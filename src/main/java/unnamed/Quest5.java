/*
 * Models one quest definition on the client. It parses the definition from a binary record, tests
 * a bit set of flags and the hero's state to decide whether the quest can be taken, is held or is
 * complete, and renders goal and reward text. handleAction is the entry point from screens. It
 * maps an action id to a blocking server request, then updates the hero's quest list and runs the
 * enter or exit steps in runEnterActions and runExitActions. fillPlaceholders reads
 * GameActions.player at parse time, so parsed text depends on which player is set when read runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Quest5 {

	/**
	 * Bit set tested by the is* methods and by read to decide which optional blocks are present;
	 * read stores only the low 16 bits of a short.
	 */
	public int flags;

	/**
	 * Key used to find this quest in the hero's list (findCreature) and sent in every accept,
	 * abandon and submit request.
	 */
	private short questId;

	public String name;

	/**
	 * Compared against hero.getPower() in isUnlockedFor; a value above it blocks the quest.
	 */
	private byte minLevel;

	public String description;

	public String title;

	/**
	 * In canAccept, must equal the effective scene id whenever that id passes
	 * GameTables.isLowRangeId, unless the quest is role-locked.
	 */
	private short classId;

	/**
	 * Compared with task.kind3 for role-locked quests and with task.getId() otherwise.
	 */
	private byte roleType;

	public int experience;

	public int goldLeaves;

	public int copper;

	public short contribution;

	private short cityProsperity;

	private short cityMilitary;

	private short nationMilitary;

	private short nationLand;

	private short nationProsperity;

	private short nationProsperityBonus;

	private short nationPopulation;

	private short nationWood;

	private short nationStone;

	private short nationIron;

	public String summary;

	private String brief;

	public String hint;

	/**
	 * Stays null when the record's reward count is zero or negative; GameItem.describeAll receives
	 * it as is.
	 */
	public GameItem[] rewards = null;

	/**
	 * Filled like rewards; on submit, when the caller passes no item, the first non-null entry is
	 * sent as the chosen one.
	 */
	public GameItem[] optionalRewards = null;

	/**
	 * Every entry must pass for isUnlockedFor; null means no preconditions.
	 */
	public TaskCondition[] preconditions = null;

	/**
	 * Every entry must pass for meetsGoals; null means the goals count as met at once.
	 */
	public TaskCondition[] goals = null;

	/**
	 * Holds three ints, read only for quests whose isSecret bit is set; before accepting,
	 * handleAction passes them to Unit2.canAfford.
	 */
	public int[] params = null;

	/**
	 * The map coordinates after it are read only when this is positive; runEnterActions compares
	 * it with the current scene id.
	 */
	public short areaId;

	public byte mapX;

	public byte mapY;

	/**
	 * When positive, linkX and linkY follow it in the record, and runEnterActions moves there if
	 * npcId is not positive.
	 */
	private short linkId;

	private byte linkX;

	private byte linkY;

	/**
	 * Exit-side counterpart of linkId; its coordinates are present only when it is positive.
	 */
	private short followId;

	private byte followX;

	private byte followY;

	/**
	 * Checked first by runEnterActions; a positive id starts a battle and skips every later enter
	 * step.
	 */
	public short npcId;

	/**
	 * Checked by runExitActions after the guide step; a positive id starts a battle and ends the
	 * exit steps.
	 */
	private short submitId;

	/**
	 * Looked up as an option of the task in runExitActions; it takes effect only when submitId and
	 * followId are not positive.
	 */
	private short finishId;

	public static short pendingId;

	public static byte categoryCode;

	public static byte subCategoryCode;

	/**
	 * Set to the quest id just before a non-repeatable submit request is sent, whether or not the
	 * request succeeds.
	 */
	public static int lastQuestId;

	public final boolean isRepeatable() {
		if ((flags & 0x200000) > 0) {
			return true;
		}
		return false;
	}

	public final boolean isVisible() {
		if ((flags & 1) > 0) {
			return true;
		}
		return false;
	}

	public final boolean isSecret() {
		if ((flags & 0x40) > 0) {
			return true;
		}
		return false;
	}

	private boolean isRoleLocked() {
		if ((flags & 0x20) > 0) {
			return true;
		}
		return false;
	}

	public final boolean isTimed() {
		if ((flags & 0x1000) != 0) {
			return true;
		}
		return false;
	}

	public final boolean isShareable() {
		if (isSecret()) {
			return false;
		}
		if ((flags & 0x2000) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * The role-locked branch compares only roleType with task.kind3. Otherwise ids passing the
	 * 10000 or 20000 range checks are rejected. An id in the 30000 range is replaced by
	 * GameActions.baseSceneId, and an effective id passing isLowRangeId must equal classId while
	 * roleType must equal task.getId(). Ids that pass none of these range checks are accepted.
	 */
	public final boolean canAccept(Quest2 task, int id) {
		if (task == null) {
			return false;
		}
		if (isRoleLocked()) {
			if (roleType != task.kind3) {
				return false;
			}
		} else {
			if (GameTables.isIdRange10000(id)) {
				return false;
			}
			if (GameTables.isIdRange20000(id)) {
				return false;
			}
			int effective = id;
			if (GameTables.isIdRange30000(id)) {
				effective = GameActions.baseSceneId;
			}
			if (GameTables.isLowRangeId(effective) && classId != effective) {
				return false;
			}
			if (GameTables.isLowRangeId(effective) && roleType != task.getId()) {
				return false;
			}
		}
		return true;
	}

	public Quest5(short questId) {
		this.questId = questId;
	}

	/**
	 * Returns null for null input and for any exception while parsing, so a truncated record
	 * yields null and not a partial quest; both streams are closed on every path.
	 */
	public static Quest5 fromBytes(byte[] bs) {
		if (bs == null) {
			return null;
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(bs);
		DataInputStream stream1 = new DataInputStream(stream);
		try {
			return read(stream1);
		} catch (Exception e) {
			return null;
		} finally {
			Util.closeQuietly(stream);
			Util.closeQuietly(stream1);
		}
	}

	/**
	 * Fields are read strictly in record order, so adding or moving one read shifts every later
	 * field. Several reads depend on values read earlier: coordinates on positive ids, whole
	 * blocks on flag bits, array sizes on count bytes.
	 */
	private static Quest5 read(DataInputStream stream) throws IOException {
		Quest5 quest;
		(quest = new Quest5(stream.readShort()))
				.name = stream.readUTF();
		quest.minLevel = stream.readByte();
		quest.description = stream.readUTF();
		quest.title = stream.readUTF();
		// The mask keeps the short unsigned, so a stored 0x8000 becomes 32768, not a negative int,
		// and the bit tests below see it.
		quest.flags = stream.readShort() & 0xffff;
		quest.classId = stream.readShort();
		quest.roleType = stream.readByte();
		quest.areaId = stream.readShort();
		if (quest.areaId > 0) {
			quest.mapX = stream.readByte();
			quest.mapY = stream.readByte();
		}
		quest.summary = stream.readUTF();
		quest.brief = stream.readUTF();
		quest.hint = stream.readUTF();
		quest.experience = stream.readInt();
		quest.goldLeaves = stream.readShort();
		quest.copper = stream.readShort();
		// optional blocks follow, each present only when its flag bit is set
		Quest5 copy = quest;
		if (((quest.flags & 0x200) != 0 ? 1 : 0) == 1) {
			quest.contribution = stream.readShort();
			quest.nationLand = stream.readShort();
			quest.nationProsperity = stream.readShort();
			quest.nationPopulation = stream.readShort();
			quest.nationWood = stream.readShort();
			quest.nationStone = stream.readShort();
			quest.nationIron = stream.readShort();
			quest.cityMilitary = stream.readShort();
			quest.cityProsperity = stream.readShort();
			quest.nationProsperityBonus = stream.readShort();
		}
		Quest5 copy2 = quest;
		if (((quest.flags & 0x8000) != 0 ? 1 : 0) == 1) {
			quest.nationMilitary = stream.readShort();
		}
		Quest5 copy3 = quest;
		if (((quest.flags & 0x400) != 0 ? 1 : 0) == 1) {
			quest.linkId = stream.readShort();
			if (quest.linkId > 0) {
				quest.linkX = stream.readByte();
				quest.linkY = stream.readByte();
			}
			quest.followId = stream.readShort();
			if (quest.followId > 0) {
				quest.followX = stream.readByte();
				quest.followY = stream.readByte();
			}
			quest.npcId = stream.readShort();
			quest.submitId = stream.readShort();
			quest.finishId = stream.readShort();
		}
		// Secret quests carry three ints for params, then two bytes that are read and dropped so
		// the reward counts line up.
		if (quest.isSecret()) {
			quest.params = new int[3];
			quest.params[0] = stream.readInt();
			quest.params[1] = stream.readInt();
			quest.params[2] = stream.readInt();
			stream.readByte();
			stream.readByte();
		}
		byte rewardCount;
		// Counts are signed bytes, so zero or any byte of 0x80 and above reads as zero or negative
		// and leaves the array null.
		if ((rewardCount = stream.readByte()) > 0) {
			quest.rewards = new GameItem[rewardCount];
			for (int i = 0; i < rewardCount; i++) {
				GameItem item = GameItem.readItem(stream);
				quest.rewards[i] = item;
			}
		}
		byte optionalCount;
		if ((optionalCount = stream.readByte()) > 0) {
			quest.optionalRewards = new GameItem[optionalCount];
			for (int i = 0; i < optionalCount; i++) {
				GameItem item = GameItem.readItem(stream);
				quest.optionalRewards[i] = item;
			}
		}
		byte preCount;
		if ((preCount = stream.readByte()) > 0) {
			quest.preconditions = new TaskCondition[preCount];
			for (int i = 0; i < preCount; i++) {
				quest.preconditions[i] = TaskCondition.readFrom(stream);
			}
		}
		byte goalCount;
		if ((goalCount = stream.readByte()) > 0) {
			quest.goals = new TaskCondition[goalCount];
			for (int i = 0; i < goalCount; i++) {
				quest.goals[i] = TaskCondition.readFrom(stream);
			}
		}
		Quest5 copy4 = quest;
		// Placeholders are filled after every string is read, using whichever player GameActions
		// holds now; with no player the tokens stay in the text.
		quest.description = fillPlaceholders(copy4.description);
		copy4.title = fillPlaceholders(copy4.title);
		copy4.summary = fillPlaceholders(copy4.summary);
		copy4.brief = fillPlaceholders(copy4.brief);
		copy4.hint = fillPlaceholders(copy4.hint);
		return quest;
	}

	// replaces {1} with the player's name and {2}..{6} with forms of address matching the player's side
	public static String fillPlaceholders(String text) {
		// Tokens are replaced in order {1} to {6}. Side 0 selects the first of each pair of words,
		// any other side the second. For example, with side 1, "{1}{2}" becomes the player's name
		// followed by the second word of the {2} pair.
		if (Util.isEmpty(text))
			return text;
		Unit2 player;
		if ((player = GameActions.player) == null) {
			return text;
		}
		String step1;
		String step2;
		String step3;
		String step4;
		String step5;
		String step6;
		return step6 = GameUtil.replaceToken(
				step5 = GameUtil.replaceToken(
						step4 = GameUtil.replaceToken(step3 = GameUtil.replaceToken(
								step2 = GameUtil.replaceToken(
										step1 = GameUtil.replaceToken(
												text, "{1}", player.getName(), true),
										"{2}", player.getSide() == 0 ? "大侠" : "女侠", true),
								"{3}", player.getSide() == 0 ? "公子" : "姑娘", true),
						"{4}", player.getSide() == 0 ? "哥哥" : "姐姐", true),
				"{5}", player.getSide() == 0 ? "小子" : "丫头", true),
				"{6}", player.getSide() == 0 ? "王子" : "公主", true);
	}

	/**
	 * Returns 0 when the hero holds the quest and meets its goals, 1 when it is held but
	 * unfinished, 2 when it is not held but unlocked, and 3 otherwise; hero must be non-null
	 * because findCreature is called on it directly.
	 */
	public final byte getStatus(Hero hero) {
		Object unused = null;
		Hero heroCopy = hero;
		Quest5 self = this;
		int result = 0;
		int code;
		if (heroCopy.findCreature(self.questId) != null) {
			if (self.meetsGoals(heroCopy)) {
				code = 0;
			} else {
				code = 1;
			}
		} else if (self.isUnlockedFor(heroCopy)) {
			code = 2;
		} else {
			code = 3;
		}
		return (byte) code;
	}

	/**
	 * Each stat reward is added only when positive, followed by two spaces. gold comes from the
	 * argument, not from a field, and describe passes 0, so gold appears only when a caller
	 * supplies it. A newline closes the stat line before the item list. The reward header is added
	 * only when stats or items produce text.
	 */
	public final String describeRewards(boolean includeOptional, int gold) {
		StringBuffer buffer = new StringBuffer();
		String s = "";
		if (experience > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("经验%U",
							new StringBuffer().append(experience).append("  ").toString()))
					.toString();
		}
		if (gold > 0) {
			s = new StringBuffer().append(s).append("黄金").append(gold)
					.append("  ").toString();
		}
		if (goldLeaves > 0) {
			s = new StringBuffer().append(s).append("金叶")
					.append(isSecret() ? "(未知)" : new StringBuffer().append(goldLeaves).append("").toString())
					.append("  ")
					.toString();
		}
		if (copper > 0) {
			s = new StringBuffer().append(s).append("铜币")
					.append(copper).append("  ").toString();
		}
		if (contribution > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("贡献%U",
							new StringBuffer().append(contribution).append("  ").toString()))
					.toString();
		}
		if (cityProsperity > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("城市繁荣度%U",
							new StringBuffer().append(cityProsperity).append("  ").toString()))
					.toString();
		}
		if (cityMilitary > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("城市军力值%U",
							new StringBuffer().append(cityMilitary).append("  ").toString()))
					.toString();
		}
		if (nationMilitary > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("国家军力值%U",
							new StringBuffer().append(nationMilitary).append("  ").toString()))
					.toString();
		}
		if (nationLand > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("国家土地%U",
							new StringBuffer().append(nationLand).append("  ").toString()))
					.toString();
		}
		if (nationProsperity > 0) {
			String s1 = "";
			// The bonus is appended to the prosperity value in its own colour wrap, for example 5
			// and 2 give "5+2" before the spacing.
			if (nationProsperityBonus > 0) {
				s1 = ColorText.wrapColor(
						new StringBuffer().append("+").append(nationProsperityBonus).toString(), 65280);
			}
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("国家繁荣度%U",
							new StringBuffer().append(nationProsperity).append(s1).append("  ").toString()))
					.toString();
		}
		if (nationPopulation > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("国家民众数%U",
							new StringBuffer().append(nationPopulation).append("  ").toString()))
					.toString();
		}
		if (nationWood > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("国家木材%U",
							new StringBuffer().append(nationWood).append("  ").toString()))
					.toString();
		}
		if (nationStone > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("国家石材%U",
							new StringBuffer().append(nationStone).append("  ").toString()))
					.toString();
		}
		if (nationIron > 0) {
			s = new StringBuffer().append(s)
					.append(GameUtil.fillPlaceholder("国家铁矿%U",
							new StringBuffer().append(nationIron).append("  ").toString()))
					.toString();
		}
		if (!Util.isEmpty(s)) {
			s = new StringBuffer().append(s).append("\n").toString();
		}
		String rewardText;
		if (!Util.isEmpty(rewardText = new StringBuffer().append(s)
				.append(GameItem.describeAll(rewards)).toString())) {
			buffer.append(new StringBuffer()
					.append(ColorText.wrapColor("奖励：", 16776960)).append(rewardText).toString());
		}
		// The optional section depends only on the array being non-null, so an array whose entries
		// are all null still prints its header.
		if (includeOptional && optionalRewards != null) {
			buffer.append(ColorText.wrapColor("可选物品：", 16776960));
			buffer.append("\n");
			buffer.append(GameItem.describeAll(optionalRewards));
		}
		return buffer.toString();
	}

	/**
	 * Layout: title, then the description in parentheses if showName is set and it is non-empty, a
	 * blank line, the joined goals, and the reward text including optional items.
	 */
	public String describe(boolean showName) {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(title);
		buffer.append("\n");
		if (showName) {
			if (!Util.isEmpty(description)) {
				buffer.append(new StringBuffer().append("(")
						.append(ColorText.wrapColor(description, 16776960)).append(")").toString());
				buffer.append("\n");
			}
		}
		buffer.append("\n");
		String goalText;
		if (!Util.isEmpty(goalText = joinDescriptions(goals))) {
			buffer.append(new StringBuffer()
					.append(ColorText.wrapColor("目标：", 16776960)).append(goalText).toString());
			buffer.append("\n");
		}
		buffer.append(describeRewards(true, 0));
		return buffer.toString();
	}

	/**
	 * Puts the goal list first, then either the full description or the brief text, chosen by the
	 * flag.
	 */
	public final String describeBrief(boolean useDescription) {
		StringBuffer buffer = new StringBuffer();
		String goalText;
		if (!Util.isEmpty(goalText = joinDescriptions(goals))) {
			buffer.append(new StringBuffer()
					.append(ColorText.wrapColor("目标：", 16776960)).append(goalText).toString());
			buffer.append("\n");
		}
		if (useDescription) {
			buffer.append(new StringBuffer().append(description).append("\n").toString());
		} else {
			buffer.append(new StringBuffer().append(brief).append("\n").toString());
		}
		return buffer.toString();
	}

	/**
	 * Null input gives null, not an empty string. A newline goes before each kept entry whose
	 * index is above 0, even if earlier entries were skipped, so [null, "a"] yields "\na".
	 */
	public static String joinDescriptions(TaskCondition[] conditions) {
		if (conditions == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		Object unused = null;
		for (int i = 0; i < conditions.length; i++) {
			TaskCondition condition;
			String text;
			if ((condition = conditions[i]) != null) {
				if (!Util.isEmpty(text = condition.getDescription())) {
					if (i > 0) {
						buffer.append("\n");
					}
					buffer.append(text);
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * A null hero fails. Level is checked before preconditions, and the loop stops at the first
	 * failing condition; array entries must be non-null.
	 */
	public final boolean isUnlockedFor(Hero hero) {
		if (hero == null) {
			return false;
		}
		if (minLevel > hero.getPower()) {
			return false;
		}
		if (preconditions == null) {
			return true;
		}
		for (int i = 0; i < preconditions.length; i++) {
			if (!preconditions[i].check(hero)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * No null check on hero or on entries; each goal receives the hero as passed.
	 */
	public final boolean meetsGoals(Hero hero) {
		if (goals == null) {
			return true;
		}
		for (int i = 0; i < goals.length; i++) {
			TaskCondition condition;
			if (!(condition = goals[i]).check(hero)) {
				return false;
			}
		}
		return true;
	}

	public final short getQuestId() {
		return questId;
	}

	/**
	 * Non-positive ids and a null hero count as visible. Mask bits: 1 shows a quest marked done, 2
	 * shows a held quest whose goals are unmet, 4 a held one whose goals are met, and 8 one
	 * neither held nor marked done. For example, mask 6 shows any held quest and nothing else.
	 */
	public static boolean isVisibleFor(Hero hero, int id, byte mask) {
		if (id <= 0) {
			return true;
		}
		if (hero == null) {
			return true;
		}
		if ((mask & 1) != 0) {
			if (isMarkedDone(hero, id)) {
				return true;
			}
		}
		Quest5 quest;
		if ((quest = hero.findCreature((short) id)) != null) {
			boolean met;
			if (met = quest.meetsGoals(hero)) {
				if ((mask & 4) != 0) {
					return true;
				}
			} else if ((mask & 2) != 0) {
				return true;
			}
		} else if ((mask & 8) != 0) {
			if (!isMarkedDone(hero, id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Treats hero.rawData as a bitmap of one bit per id, low bit first within each byte. For id 13
	 * it tests byte 1 with mask 1 << 5. Negative ids, a null array or a byte index past its end
	 * give false.
	 */
	public static boolean isMarkedDone(Hero hero, int id) {
		if (hero == null) {
			return false;
		}
		byte[] bits = hero.rawData;
		if ((id >= 0 && bits != null)) {
			int byteIndex = id / 8;
			int bitIndex = id % 8;
			if (byteIndex >= 0 && byteIndex < bits.length) {
				if ((bits[byteIndex] & 1 << bitIndex) != 0) {
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * True if any quest the hero holds passes canAccept for the current scene id and already meets
	 * its goals; hero must be non-null.
	 */
	public static boolean hasAvailableQuest(Hero hero, Quest2 task) {
		Quest5[] quests;
		if ((quests = hero.creatures) != null) {
			if (quests.length >= 0) {
				int sceneId = GameActions.getSceneId();
				Object unused = null;
				for (int i = 0; i < quests.length; i++) {
					Quest5 quest;
					if ((quest = quests[i]) != null) {
						if (quest.canAccept(task, sceneId)) {
							if (quest.meetsGoals(hero)) {
								return true;
							}
						}
					}
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Sends the request and blocks until it completes, then reads the last received packet. A
	 * negative leading byte is followed by a message string, shown unless the code is -26 or -27.
	 * Otherwise the rest of the reply is handed to hero.readActions and the screen stack is
	 * cleared.
	 */
	public static boolean acceptQuest(int id) {
		PacketBuffer packet;
		if (!PacketBuilder
				.sendBlocking(packet = PacketBuilder.buildIntRequestE(id))) {
			return false;
		}
		PacketBuffer reply;
		if ((reply = PacketBuilder.getLastPacket()) == null) {
			return false;
		}
		Hero hero;
		if ((hero = GameActions.player) == null) {
			return false;
		}
		byte code;
		if ((code = reply.readByte()) < 0) {
			String s = reply.readString();
			if (code != -26 && code != -27) {
				ScreenBuilder.showAlert(s);
			}
			return false;
		}
		hero.readActions(reply);
		ScreenBuilder.clearStack();
		return true;
	}

	private void runEnterActions(Quest2 task) {
		Quest5 self = this;
		// With bit 0x100 set and the player in the quest's area, a path is built to mapX, mapY;
		// scene ids in the 30000 range are first mapped to baseSceneId so the area match still
		// works there.
		if (((flags & 0x100) != 0 ? 1 : 0) == 1) {
			Unit2 player = GameActions.player;
			Quest5 current = this;
			if (player != null) {
				int sceneId;
				if (GameTables.isIdRange30000(sceneId = GameActions
						.getSceneId())) {
					sceneId = GameActions.baseSceneId;
				}
				TileMap map;
				if (sceneId == current.areaId) {
					if ((map = GameActions.currentScene) != null) {
						map.buildPath(player, player.getColumn(),
								player.getRow(), current.mapX, current.mapY, 6);
					}
				}
			}
		}
		if (npcId > 0) {
			GameActions.startWildBattle(npcId);
			return;
		} else if (linkId > 0) {
			GameActions.moveTo(linkId, linkX, linkY);
			return;
		}
		// If the guide becomes active, the timed prompt below is skipped.
		if (isShareable()) {
			GameActions.showGuide(3);
			if (GameActions.isGuiding()) {
				return;
			}
		}
		if (isTimed()) {
			Quest2.showQuestPrompt(GameActions.player, this, task, (byte) 12);
		}
	}

	private void runExitActions(Quest2 task) {
		// Non-secret quests with bit 0x4000 show guide 7 and record the task id, or -1 without a
		// task, as the selected index; an active guide ends the exit steps here.
		if ((!isSecret() && (flags & 0x4000) != 0 ? 1
				: 0) == 1) {
			GameActions.showGuide(7);
			if (task != null) {
				GameActions.selectedIndex = task.getId();
			} else {
				GameActions.selectedIndex = -1;
			}
			if (GameActions.isGuiding()) {
				return;
			}
		}
		if (submitId > 0) {
			GameActions.startWildBattle(submitId);
			return;
		} else if (followId > 0) {
			GameActions.moveTo(followId, followX, followY);
			return;
		}
		// task must be non-null on this path because findOption is called on it; the method
		// returns here whether or not the option is found.
		if (finishId > 0) {
			Quest5 found;
			if ((found = task.findOption(finishId)) != null) {
				ScreenBuilder.clearStack();
				Quest2.handleOption(found, task);
			}
			return;
		}
		// Reached only when no guide stopped the steps and none of submitId, followId or finishId
		// is positive.
		GameActions.useSpecialItem(true);
	}

	/**
	 * Returns whether the action succeeded; on success the parent screen is notified below. hero
	 * comes only from the screen's renderer and is null without one. A null quest argument is
	 * replaced from the same renderer.
	 */
	public static boolean handleAction(ScreenBuilder screen, Quest2 task, GameItem item, int actionId, Quest5 quest) {
		boolean result = false;
		Hero hero = null;
		PageNavigator pages;
		if ((pages = screen.getRenderer()) != null) {
			hero = pages.getHeroHandler();
			if (quest == null) {
				quest = pages.getMailInfoHandler();
			}
		}
		if (actionId == -1) {
			return true;
		}
		if (actionId == 11095) {
			Quest2.showPromptDetails(hero, quest, task, (byte) 6, screen.getParent());
			return true;
		}
		if (actionId == 11094) {
			Quest5 copy = quest;
			if (quest == null) {
				return false;
			}
			short choice;
			// A message-box result of 20 cancels before anything is sent.
			if ((choice = ScreenBuilder.showMessageBox("离线任务", "接离线任务将会玩家离线，是否继续？", 3)) == 20) {
				return false;
			}
			PacketBuffer packet;
			if (!PacketBuilder.sendBlocking(packet = PacketBuilder.buildAuctionBid(copy.questId))) {
				return false;
			}
			// Characters are reloaded only when PacketBuilder holds a dialog after the request.
			if (PacketBuilder.dialog != null) {
				ActionHandler.loadCharacters();
			}
			return true;
		}
		// Uses the item but reports false, so no success event is sent to the parent.
		if (actionId == 11027) {
			if (item != null) {
				item.useItem();
			}
			return false;
		}
		if (actionId == 1000) {
			quest.runEnterActions(task);
			return true;
		}
		if (actionId == 11023) {
			// Repeatable quests are refreshed through Challenge; every other quest goes through
			// the server request below.
			if (quest.isRepeatable()) {
				result = Challenge.refresh(quest, false);
			} else {
				Quest5 questCopy = quest;
				Quest2 taskCopy = task;
				Hero heroCopy = hero;
				boolean z2;
				l1: {
					if (hero != null && taskCopy != null && questCopy != null) {
						// Secret quests are checked with Unit2.canAfford on their three params
						// before the request, and a failed check ends with false without sending.
						if (questCopy.isSecret() && (questCopy.params != null)
								&& (questCopy.params.length == 3)) {
							int first = questCopy.params[0];
							int second = questCopy.params[1];
							int third = questCopy.params[2];
							int mid = second;
							int firstCopy = first;
							if (!Unit2.canAfford(first, mid, third, false)) {
								z2 = false;
								break l1;
							}
						}
						short taskId = (short) taskCopy.getId();
						Quest5 questCopy2 = questCopy;
						PacketBuffer packet;
						if (!PacketBuilder
								.sendBlocking(packet = PacketBuilder.buildSwapItems(taskId, questCopy.questId))) {
							z2 = false;
						} else {
							PacketBuffer reply;
							if ((reply = PacketBuilder.getLastPacket()) == null) {
								z2 = false;
							} else {
								boolean flag;
								// A false leading boolean means the quest was accepted: it is
								// added to the hero, its description is posted as a tip, and the
								// enter steps run. A true one is followed by a status byte.
								if (!(flag = reply.readBoolean())) {
									heroCopy.addCreature(questCopy);
									int zero = 0;
									if (!Util.isEmpty(questCopy.description)) {
										ChatLog.addTip(
												GameUtil.fillPlaceholder(
														"简报:%U",
														questCopy.description));
									}
									GameActions.refresh(true);
									questCopy.runEnterActions(taskCopy);
									z2 = true;
								} else {
									byte code;
									// A non-zero status carries an error message. Zero means the
									// server finished the quest at once, so the report is applied
									// and the exit steps run instead of the enter steps.
									if ((code = reply.readByte()) != 0) {
										ScreenBuilder.showAlert(reply.readString());
										z2 = false;
									} else {
										PacketBuilder.describeReport(heroCopy,
												questCopy.questId, reply);
										GameActions.refresh(true);
										questCopy.runExitActions(taskCopy);
										z2 = true;
									}
								}
							}
						}
					} else {
						z2 = false;
					}
				}
				result = z2;
			}
		} else if (actionId == 11024) {
			ScreenBuilder screen2;
			if ((screen2 = screen.getParent()) != null) {
				// Only when the parent screen has slot 46 and kind 15 is a role-locked quest sent
				// to the city check; it then reports success without calling acceptQuest.
				if (screen2.getSlot() == 46) {
					if (screen2.getKind() == 15) {
						if (quest.isRoleLocked()) {
							CityInfo city;
							if ((city = CityInfo.fetch(GameActions
									.getPlayerId())) != null) {
								CityInfo cityCopy = city;
								CityInfo.canEnter(city.cityId);
							}
							return true;
						}
					}
				}
			}
			return acceptQuest(quest.questId);
		} else if (actionId == 11025) {
			// Abandoning a repeatable quest casts it to Challenge and, after confirmation, sends
			// an empty request; other quests must be held by the hero, and are removed locally
			// only after the request succeeds.
			if (quest.isRepeatable()) {
				Challenge challenge;
				short choice;
				PacketBuffer packet;
				result = (challenge = (Challenge) quest) == null ? false
						: (choice = ScreenBuilder.showMessageBox(TextTable.getText(29),
								"放弃挑战任务需要等待15分钟才可重新接收\n(使用金叶可以马上刷新)\n", 6)) == 20 ? false
						: PacketBuilder.sendBlocking(packet = new PacketBuffer(
								14533));
			} else {
				short choice;
				if ((choice = ScreenBuilder.showMessageBox(TextTable.getText(29),
						GameUtil.fillPlaceholder("您确定要放弃任务</cff0000%U/p>吗？", quest.name), 6)) == 20) {
					return false;
				}
				Quest5 questCopy = quest;
				Hero heroCopy = hero;
				boolean z2;
				if (questCopy == null) {
					z2 = false;
				} else if (heroCopy.findCreature(questCopy.questId) == null) {
					z2 = false;
				} else {
					Quest5 questCopy2 = questCopy;
					PacketBuffer packet;
					if (!PacketBuilder.sendBlocking(packet = PacketBuilder.buildQuestCheck(questCopy.questId))) {
						z2 = false;
					} else {
						heroCopy.removeCreature(questCopy);
						GameActions.refreshAll(true, true);
						z2 = true;
					}
				}
				result = z2;
			}
		} else if (actionId == 11030) {
			// Calls the same refresh as a repeatable accept but with true; on success the parent
			// also gets a dispatch with code 9 below.
			result = Challenge.refresh(quest, true);
		} else if (actionId == 11026) {
			// Repeatable quests submit with an empty request and apply the reply as a report for
			// the current player. Other quests choose a reward and send the quest id with the item
			// id.
			if (quest.isRepeatable()) {
				PacketBuffer packet;
				boolean z2;
				if (!PacketBuilder
						.sendBlocking(packet = new PacketBuffer(14532))) {
					z2 = false;
				} else {
					PacketBuffer reply;
					if ((reply = PacketBuilder.getLastPacket()) == null) {
						z2 = false;
					} else {
						Hero heroOut;
						PacketBuilder.describeReport(
								heroOut = GameActions.player, 0, reply);
						ScreenBuilder.showAlert("提交任务成功！");
						z2 = true;
					}
				}
				result = z2;
			} else {
				Quest5 questCopy = quest;
				int found;
				l2: {
					// Sets found to 1 only if at least one optional reward entry is non-null; a
					// null or all-null array gives 0.
					if (quest.optionalRewards != null) {
						if (questCopy.optionalRewards.length > 0) {
							for (int slot = 0; slot < questCopy.optionalRewards.length; slot++) {
								if (questCopy.optionalRewards[slot] != null) {
									found = 1;
									break l2;
								}
							}
						}
					}
					found = 0;
				}
				// default to the first optional reward when none was chosen
				if (found != 0) {
					if (item == null) {
						for (int slot = 0; slot < quest.optionalRewards.length; slot++) {
							if (quest.optionalRewards[slot] != null) {
								item = quest.optionalRewards[slot];
								break;
							}
						}
					}
				}
				GameItem itemCopy = item;
				Quest5 questCopy3 = quest;
				Quest2 taskCopy = task;
				Hero heroCopy = hero;
				boolean z2;
				l4: {
					if (hero != null && taskCopy != null && questCopy3 != null) {
						lastQuestId = questCopy3.questId;
						if (questCopy3.experience > 0) {
							Hero heroCheck = heroCopy;
							// When the quest grants experience and the hero has flag 1048576, the
							// server is asked first. If it returns a message and the user answers
							// 10, the account prompt opens and the submit is aborted; every other
							// outcome goes on with the submit.
							if (heroCopy.hasFlag(1048576)) {
								PacketBuffer packet;
								PacketBuffer reply;
								boolean flag;
								int confirm;
								if (PacketBuilder
										.sendBlocking(packet = new PacketBuffer(
												11097))) {
									if ((reply = PacketBuilder
											.getLastPacket()) != null) {
										if ((flag = reply.readBoolean())) {
											String s = reply.readString();
											short choice;
											if ((choice = ScreenBuilder.showMessageBox(TextTable.getText(15), s, 3)) == 10) {
												GameActions.promptAccountChange(true, false);
												confirm = 1;
											} else {
												confirm = 0;
											}
										} else {
											confirm = 0;
										}
									} else {
										confirm = 0;
									}
								} else {
									confirm = 0;
								}
								if (confirm == 1) {
									z2 = false;
									break l4;
								}
							}
						}
						PacketBuffer packet;
						// Sends -1 as the item id when no reward item was given or found.
						if (!PacketBuilder
								.sendBlocking(packet = PacketBuilder
										.buildMoveItem((short) taskCopy
												.getId(), questCopy3.questId,
												itemCopy != null ? itemCopy.itemId
														: -1))) {
							z2 = false;
						} else {
							Quest5 questCopy4 = questCopy3;
							Hero heroCopy2 = heroCopy;
							if (questCopy4 != null) {
								heroCopy2.removeCreature(questCopy4);
							}
							GameActions.refresh(true);
							questCopy3.runExitActions(taskCopy);
							z2 = true;
						}
					} else {
						z2 = false;
					}
				}
				result = z2;
				// After a successful submit of quest 2510 or 2211, the screen stack is cleared and
				// a type 7 sync is sent.
				if ((result)
						&& (((quest.questId == 2510) || (quest.questId == 2211)))) {
					ScreenBuilder.clearStack();
					Sync sync;
					(sync = new Sync()).type = 7;
					Sync.send((byte) 2, null, sync);
				}
			}
		}
		if (result) {
			ScreenBuilder screen2;
			if ((screen2 = screen.getParent()) != null) {
				screen2.dispatchEvent(110);
			}
			// screen2 may be null here when the screen has no parent; it is passed as is.
			if (actionId == 11030) {
				ActionHandler.dispatch(screen2, 9, (Unit2) null);
			}
		}
		return result;
	}

	/**
	 * Reply layout: a count byte, then for each entry a quest id, name, title and contribution
	 * short. A count of zero or less shows an alert and opens no list. The list opens with one
	 * name column per entry, titled from the task when one is given.
	 */
	public static void showAbandonableQuests(Quest2 task) {
		PacketBuffer packet;
		if (!PacketBuilder.sendBlocking(packet = PacketBuilder
				.buildRequestList())) {
			return;
		}
		PacketBuffer reply;
		if ((reply = PacketBuilder.getLastPacket()) == null) {
			return;
		}
		byte count;
		if ((count = reply.readByte()) <= 0) {
			ScreenBuilder.showAlert("没有可接的离线任务！");
			return;
		}
		Vector vector = new Vector();
		for (int i = 0; i < count; i++) {
			Quest5 quest;
			(quest = new Quest5(reply.readShort())).name = reply
					.readString();
			quest.title = reply.readString();
			quest.contribution = reply.readShort();
			vector.addElement(quest);
		}
		Vector vector1 = new Vector();
		for (int i = 0; i < vector.size(); i++) {
			Quest5 quest = (Quest5) vector.elementAt(i);
			vector1.addElement(new Object[] { quest.name });
		}
		String name = "";
		String desc = "";
		if (task != null) {
			name = task.getName();
			desc = task.description;
		}
		PageNavigator pages;
		(pages = new PageNavigator(
				null)).setQuestHandler(task);
		ScreenBuilder.openItemList(name, desc, vector1, vector, null, (byte) 2, pages);
	}
}
