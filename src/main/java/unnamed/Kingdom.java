/*
 * Client-side model of one kingdom in the game: its treasury, buildings, members, alliance
 * ("power") and war state, plus the actions that change them through the server. Most actions
 * share one shape: check SecurityQuestion.verifyLock, check the player's rank through getKind and
 * getCount, confirm with a message box or PromptForm, send with PacketBuilder.sendBlocking, then
 * read PacketBuilder.getLastPacket and update fields in the exact order the server writes them.
 * readFrom dispatches on a leading section byte, and readBasic and readBuildingDetail are reused
 * by later actions whose replies carry a refreshed block. Bits in stateFlags record which lists
 * were already fetched, so some loaders run once per object. Paged loaders return Object[]{list,
 * Integer total} for page navigators.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Kingdom {
    /**
     * Index 0 is passed to Unit2.getCurrencyName and index 1 is shown as the amount in activate's
     * confirm text. The whole array goes through GameActions.buildStats to produce the three
     * values that Unit2.canAfford checks.
     */
    public static int[] activateCost = new int[] { 11, 200 };
    /**
     * Bit set written only through setFlag and read through hasFlag. Bits used in this class: 1
     * (ensureLoaded ran), 32 (last loadItems flag), 1024 (assignable members already fetched
     * once), 2048 (publishQuests sent), 4096 (menu tables added), 1048576 (loadEnemies ran),
     * 4194304 (power applicant entry) and 8388608 (power leader entry).
     */
    private int stateFlags;
    public Hero hero;
    /**
     * Selects the list variant in loadMembers, loadBuildings and loadBuildingSet. When it is 0 or
     * less each entry's byte goes into level; otherwise it goes into memberLevel, which
     * getLevelFor returns.
     */
    public byte category = 0;
    /**
     * When this is 3, loadApplicants sends the search request instead of the member query and
     * parses the roster in its compact layout.
     */
    public byte mode = 0;
    public byte subMode = 0;
    /**
     * Row index is the book type minus 1; column 0 holds a Boolean (used) and column 1 an Integer
     * (remaining). It stays null until readFrom section 2 builds it, and rows absent from that
     * packet stay null, so the decrement paths in useCommandBook, useProsperityItem and
     * forceAttack skip them.
     */
    public Object[][] useCounts = null; //指令书使用次数
    /**
     * Normally holds int[13] rows: [0] type, [1] level, [2..7] gold, copper, wood, stone, iron and
     * land costs, [8] required kingdom level, [9] prosperity cost. In the enemy built by
     * showPunishOptions the rows are byte[]{type, level} instead, which executePunishment casts
     * back.
     */
    public Vector buildings = new Vector();
    public short rank = 0;
    public int kingdomId;
    public String name = null;
    public String kingName = "";
    /**
     * Read as a long in readFrom section 0. In the enemy built by showPunishOptions it holds the
     * remaining minutes that are passed to GameUtil.formatMinutes.
     */
    private long bonus;
    /**
     * Values 0 to 4 are rendered by getStatusText; 2 and 3 carry war details, and 4 marks an
     * applicant entry in a power list. activate sets it to 1.
     */
    private byte warState = 2;
    /**
     * Stored zero-based; every display adds 1, so a stored 0 shows as level 1.
     */
    public byte level = 0;
    public int prosperity = 0;
    public int capacity = 0;
    public int militaryPower = 0; //军事力
    /**
     * Starts at 500 only until readBasic overwrites it with the server value.
     */
    public int maxStorage = 500;
    /**
     * Filled by readBasic and shown as the population ceiling in the type 4 command-book message.
     */
    private int maxPeople = 0;
    public int production = 0;
    public int multiplier = 1;
    public int cost = 0;
    public int freeLand = 0;
    /**
     * readBasic reads it from a byte, while upgradeBuilding and demolishBuilding read it from a
     * short.
     */
    public short pendingBuild = 0;
    /**
     * For the kingdom itself this is the command-book count, decremented locally by useCommandBook
     * when the server sends no refreshed block. In entries from loadBuildings and loadBuildingSet
     * it holds the book cost that declareWar and forceAttack display.
     */
    public short scrollCount = 0;
    public boolean recruitOpen;
    public boolean publicOpen;
    public byte status;
    /**
     * Set on every entry by loadBuildingSet and shown as the treasury gold cost in forceAttack.
     */
    private int attackCost;
    /**
     * Trailing text of the loadBuildingSet reply, kept on the list owner and shown by
     * declareSpyWar.
     */
    private String battleLog;
    public int gold;
    public int grain;
    public int copper;
    public int wood;
    public int stone;
    public int iron;
    public int capital;
    public int entryGold;
    public int entryCopper;
    public boolean selected;
    public String description;
    public String notice;
    /**
     * Holds the latest page from loadApplicants; getOfficial indexes into it.
     */
    public Vector officials;
    public Vector members;
    public Vector titles;
    public Vector ranks;
    /**
     * Members chosen for a quest, keyed by Integer id. Rebuilt only when a loadAssignableMembers
     * reply says a set follows; resetCache sets it to null, after which isAssigned and
     * assignMembers both return false.
     */
    public Hashtable memberMap;
    public Vector tradeRoutes;
    public Vector roleEntries;
    /**
     * Owner ids of flagged role entries at the last loadQuests or publishQuests, compared by
     * isSnapshotSame to detect unsaved changes.
     */
    private Vector snapshot;
    public long allianceId;
    public String allianceName;
    public int unionLevel;
    /**
     * Per-entry level read when category is above 0; getLevelFor returns it unchanged, without the
     * +1 applied to level.
     */
    private byte memberLevel;
    public int spyLevel;
    public int sealLevel;
    public boolean joinable;
    /**
     * -1 means unlimited in isSlotAvailable; otherwise valid slots run from 0 to slotLimit - 1.
     */
    public int slotLimit;
    /**
     * Null until loadItems creates it; getItem and removeItem tolerate null.
     */
    private Vector items;
    /**
     * Parallel to menuValues: one String[][] per resource, added once by loadTitles and fetched by
     * menu id through getMenuNames.
     */
    private Vector menuNames;
    private Vector menuValues;
    /**
     * Parallel to rewardValues: one label table per block of the loadStats reply, fetched through
     * getRewardNames.
     */
    private Vector rewardNames;
    private Vector rewardValues;
    public short defense;
    public byte morale;
    public String guardLabel;
    public int age;
    public int heroCount;
    public int soldiers;
    public int horses;
    public int carts;
    public int ships;
    public int targetId;
    public String enemyName;
    /**
     * Absolute end time in milliseconds: loadSelf adds the server's remaining time to the local
     * clock, and getWarTimeLeft subtracts the clock again.
     */
    private long warEndTime;
    private boolean attackerSide;
    private int goldStake;
    private int copperStake;
    /**
     * 0, 1 or 2 are named by getDefenseReplyName; other values fall back to TextTable text 70.
     */
    private byte defenseReply;
    /**
     * Filled by loadEnemies, one UnitStats per row with an optional successor for the next
     * upgrade; getHeroAt reads it.
     */
    private UnitStats[] buildingsInfo;
    private Vector roster;
    /**
     * queryType and queryArg are sent by loadAlliance, and queryType also by applyForKingdom and
     * applyAllForKingdom; the constructor starts them at 1 and -1.
     */
    public byte queryType;
    public byte queryArg;
    /**
     * Member kingdoms of the power. Leader entries carry bit 8388608 and pending applicants carry
     * bit 4194304 with warState 4. Stays null until loadPowerMembers or createPower runs; power
     * entries in loadPowerPanel reuse it for their members.
     */
    public Vector vassals;
    public Vector candidates;
    public int candidateCount;
    public String attackerName;
    public int attackerId;
    public String defenderName;
    public String timeText;
    public Vector minions;
    public Vector alliances;
    public Vector penalties;
    public Vector memberList;
    public Vector officeList;
    public Vector territoryList;

    /**
     * Stores the result of Util.setBit back into stateFlags; callers pass single-bit masks such as
     * 1, 32 or 1024.
     */
    public final void setFlag(boolean enabled, int flag) {
        this.stateFlags = Util.setBit(enabled, flag, this.stateFlags);
    }

    public final boolean hasFlag(int flag) {
        return Util.hasBit(flag, this.stateFlags);
    }

    /**
     * Clearing bit 1024 makes the next loadAssignableMembers send its first-load variant, and
     * dropping memberMap discards the assigned set until that reply rebuilds it.
     */
    public final void resetCache() {
        this.setFlag(false, 1024);
        this.memberMap = null;
    }

    /**
     * Builds a new array on every call, so callers may change it freely; its length of 10 also
     * sizes the rows of useCounts in readFrom section 2.
     */
    public static byte[] defaultSequence() {
        return new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
    }

    /**
     * Returns 0 when Util.isOutOfRange rejects the index; otherwise the value is index + 1, for
     * example byteAt(0) is 1 and byteAt(9) is 10.
     */
    public final byte byteAt(int index) {
        byte[] sequence = defaultSequence();
        return Util.isOutOfRange(index, sequence) ? 0 : sequence[index];
    }

    /**
     * Title for the build or upgrade confirmation: TextTable text 140 as prefix, or text 142 when
     * the building is not yet built, then the next level filled into text 177, then the name.
     * Level 2 yields the prefix with 3 and the name.
     */
    private static final String buildingTitle(int type, int buildingLevel) {
        String prefix = TextTable.getText(140);
        if (buildingLevel <= 0) {
            prefix = TextTable.getText(142);
        }

        int nextLevel = buildingLevel + 1;
        String buildingName = GameTables.getBuildingLevelName(type);
        return prefix + GameUtil.fillPlaceholder(TextTable.getText(177), nextLevel + "") + buildingName;
    }

    /**
     * Unbuilt buildings (level 0 or below) get the "(未建)" tag in color; built ones show their
     * current level through text 177 in brackets.
     */
    public static String buildingLabel(int type, int buildingLevel) {
        String buildingName = GameTables.getBuildingLevelName(type);
        String label;
        if (buildingLevel <= 0) {
            label = buildingName + ColorText.wrapColor("(未建)", 16711680);
        } else {
            label = buildingName + "(" + GameUtil.fillPlaceholder(TextTable.getText(177), buildingLevel + "") + ")";
        }

        return label;
    }

    /**
     * Builds the requirement sheet for the building at index, or an empty string when the index is
     * outside the list. With confirm set, it opens with a colored "are you sure" line around
     * buildingTitle, as shown by upgradeBuilding; otherwise it opens with buildingLabel. Rows
     * whose requirement is 0 are dropped by resourceLine.
     */
    public final String describeBuilding(int index, boolean confirm) {
        StringBuffer buffer = new StringBuffer();
        int[] building;
        if ((building = this.getBuilding(index)) != null) {
            int type = building[0];
            int buildingLevel = building[1];
            int nextLevel = buildingLevel + 1;
            if (confirm) {
                buffer.append(GameUtil.fillPlaceholder("您确定要%U吗？", ColorText.wrapColor(buildingTitle(type, buildingLevel), 65280)));
                buffer.append("\n");
            } else {
                buffer.append(buildingLabel(type, buildingLevel) + "\n");
            }

            // Unbuilt buildings show the build heading; built ones show the heading for reaching
            // nextLevel.
            if (buildingLevel <= 0) {
                buffer.append(ColorText.wrapColor("建造需求:", 16776960) + "\n");
            } else {
                buffer.append(ColorText.wrapColor(GameUtil.fillPlaceholder("升至%U级需求:", nextLevel + ""), 16776960) + "\n");
            }

            buffer.append(resourceLine("国库黄金: ", building[2], this.gold, false));
            buffer.append(resourceLine("国库铜币: ", building[3], this.copper, false));
            buffer.append(resourceLine("木材: ", building[4], this.wood, false));
            buffer.append(resourceLine("石材: ", building[5], this.stone, false));
            buffer.append(resourceLine("铁矿: ", building[6], this.iron, false));
            buffer.append(resourceLine("空余土地: ", building[7], this.freeLand, false));
            // Column 8 stores a zero-based required level, so both sides get +1. For building[8] =
            // 2 and level = 1 the row reads "国家等级: 3 (当前2级)" and is colored because 2 < 3.
            if (building[8] > 0) {
                buffer.append(resourceLine("国家等级: ", building[8] + 1, this.level + 1, true));
            }

            buffer.append(resourceLine("国家繁荣度: ", building[9], this.prosperity, false));
        }

        return buffer.toString();
    }

    /**
     * Returns "" for a zero requirement so the sheet skips it. Otherwise the owned amount goes in
     * brackets and is colored when short: required 500 wood with 300 owned gives "木材: 500 (现有300)"
     * with the bracket colored. isLevel switches the bracket to the current-level wording.
     */
    private static final String resourceLine(String label, int required, int owned, boolean isLevel) {
        if (required == 0) {
            return "";
        } else {
            String ownedText = GameUtil.fillPlaceholder("(现有%U)", owned + "");
            if (isLevel) {
                ownedText = GameUtil.fillPlaceholder("(当前%U级)", owned + "");
            }

            if (owned < required) {
                ownedText = ColorText.wrapColor(ownedText, 16711680);
            }

            return label + required + " " + ownedText + "\n";
        }
    }

    /**
     * Used by demolishBuilding to decide whether removal is allowed. Types 1 and 2 are rejected at
     * any level; every other type passes only once built (level above 0).
     */
    public static boolean canBuild(int type, int buildingLevel) {
        if (type != 1 && type != 2) {
            return buildingLevel > 0;
        } else {
            return false;
        }
    }

    public final int getBuildingCount() {
        return this.buildings.size();
    }

    /**
     * Counts rows whose level column is above 0, so unbuilt rows in the list are not counted.
     */
    public final int countBuiltSlots() {
        int count = 0;

        for (int index = 0; index < this.buildings.size(); ++index) {
            if (this.getBuildingValue(index, 1) > 0) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Reads one column of the row at index; a column outside the row's length gives 0.
     */
    public final int getBuildingValue(int index, int column) {
        int[] building = this.getBuilding(index);
        return Util.isOutOfRange(column, building) ? 0 : building[column];
    }

    /**
     * Returns null for an index outside the list, which callers such as describeBuilding and
     * upgradeBuilding treat as "no building".
     */
    private final int[] getBuilding(int index) {
        if (index >= 0 && index < this.buildings.size()) {
            return (int[]) this.buildings.elementAt(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the level of the first row whose type is 3, or 0 when no row has that type;
     * useCommandBook shows it as the level in the type 4 message.
     */
    private int findLevelOf(int type, int column) {
        if (this.buildings == null) {
            return 0;
        } else {
            for (int index = 0; index < this.buildings.size(); ++index) {
                int[] building;
                if ((building = this.getBuilding(index)) != null && building[0] == 3) {
                    return building[1];
                }
            }

            return 0;
        }
    }

    /**
     * Entries created with id -1 for list pages count as invalid until a real id is set;
     * loadKingdom and declareSpyWar skip the network load for them.
     */
    public final boolean isInvalid() {
        return this.kingdomId < 0;
    }

    public final byte getWarState() {
        return this.warState;
    }

    /**
     * Called after loadQuests and after a successful publishQuests, so isSnapshotSame compares
     * against the state the server last saw.
     */
    private void refreshSnapshot() {
        this.snapshot = this.collectIds();
    }

    /**
     * Collects, in roleEntries order, the quest id of each entry's owner for entries whose bit 1
     * is set; unflagged and null entries are skipped.
     */
    private Vector collectIds() {
        Vector ids = new Vector();

        for (int index = 0; index < this.roleEntries.size(); ++index) {
            Quest3 entry;
            if ((entry = (Quest3) this.roleEntries.elementAt(index)) != null && entry.hasFlag(1)) {
                ids.addElement(new Integer(entry.getOwner().getQuestId()));
            }
        }

        return ids;
    }

    /**
     * A null snapshot counts as unchanged. Sizes must match, then every snapshot id must appear
     * somewhere in the current ids, so order does not matter: [5, 7] against [7, 5] gives true,
     * and [5, 7] against [5, 9] gives false when 7 is not found by the last element.
     */
    public final boolean isSnapshotSame() {
        Vector current = this.collectIds();
        if (this.snapshot == null) {
            return true;
        } else if (current.size() != this.snapshot.size()) {
            return false;
        } else {
            for (int index = 0; index < this.snapshot.size(); ++index) {
                if (this.snapshot.elementAt(index) != null) {
                    int id = (Integer) this.snapshot.elementAt(index);
                    for (int other = 0; other < current.size(); ++other) {
                        if (current.elementAt(other) != null) {
                            if (((Integer) current.elementAt(other)).intValue() == id) {
                                break;
                            }

                            if (other == current.size() - 1) {
                                return false;
                            }
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * All collections that the loaders append to start empty, while useCounts, items, vassals,
     * buildingsInfo and the war lists stay null until their loaders run. kingdomId is assigned
     * last; a negative id marks the object as a list entry (see isInvalid).
     */
    public Kingdom(int kingdomId) {
        System.currentTimeMillis();
        this.recruitOpen = false;
        this.publicOpen = false;
        this.gold = 0;
        this.grain = 0;
        this.copper = 0;
        this.wood = 0;
        this.stone = 0;
        this.iron = 0;
        this.capital = 0;
        this.entryGold = 0;
        this.entryCopper = 0;
        this.selected = false;
        this.description = "";
        this.notice = "";
        this.officials = new Vector();
        this.members = new Vector();
        this.titles = new Vector();
        this.ranks = new Vector();
        this.memberMap = new Hashtable();
        this.tradeRoutes = new Vector();
        this.roleEntries = new Vector();
        this.snapshot = new Vector();
        this.allianceId = 0L;
        this.allianceName = "";
        this.unionLevel = 0;
        this.spyLevel = 0;
        this.sealLevel = 0;
        this.joinable = true;
        this.menuNames = new Vector();
        this.menuValues = new Vector();
        this.rewardNames = new Vector();
        this.rewardValues = new Vector();
        this.queryType = 1;
        this.queryArg = -1;
        this.kingdomId = kingdomId;
    }

    /**
     * The first byte picks the block: 0 the full header followed by readBasic, status and the
     * player's contribution; 4 only readBasic; 1 the building list; 5 only the entry fees; 3
     * titles and ranks; 2 the command-book counts. Any other value reads nothing further, and the
     * player link below runs for every section.
     */
    public static void readFrom(Kingdom kingdom, PacketBuffer packet) {
        byte section;
        if ((section = packet.readByte()) == 0) {
            kingdom.rank = packet.readShort();
            kingdom.kingdomId = packet.readInt();
            kingdom.name = packet.readString();
            kingdom.bonus = packet.readLong();
            kingdom.warState = packet.readByte();
            kingdom.capital = packet.readInt();
            kingdom.entryGold = packet.readInt();
            kingdom.entryCopper = packet.readInt();
            kingdom.kingName = packet.readString();
            kingdom.notice = packet.readString();
            kingdom.allianceName = packet.readString();
            kingdom.defense = packet.readShort();
            kingdom.morale = packet.readByte();
            kingdom.cost = packet.readInt();
            readBasic(kingdom, packet);
            kingdom.status = packet.readByte();
            int contribution;
            // A negative contribution leaves the player's stored contribution as it was.
            if ((contribution = packet.readInt()) >= 0) {
                GameActions.player.contribution = contribution;
            }

        } else if (section == 4) {
            readBasic(kingdom, packet);
        } else if (section == 1) {
            byte count = packet.readByte();
            // The list is emptied first so it mirrors the packet; each new row is added before
            // readBuildingDetail searches for it by type.
            kingdom.buildings.removeAllElements();

            for (int index = 0; index < count; ++index) {
                int[] building;
                (building = new int[13])[0] = packet.readByte();
                building[1] = packet.readByte();
                kingdom.buildings.addElement(building);
                readBuildingDetail(kingdom, building[0], building[1], packet);
            }

        } else if (section == 5) {
            kingdom.entryGold = packet.readInt();
            kingdom.entryCopper = packet.readInt();
        } else if (section == 3) {
            byte titleCount = packet.readByte();
            kingdom.titles = new Vector();

            for (int index = 0; index < titleCount; ++index) {
                kingdom.titles.addElement(Quest3.readFrom(packet));
            }

            byte rankCount = packet.readByte();
            kingdom.ranks = new Vector();

            for (int index = 0; index < rankCount; ++index) {
                kingdom.ranks.addElement(Quest3.readFrom(packet));
            }
        } else if (section == 2) {
            // The table is rebuilt on each section 2 read, so book types missing from the packet
            // end up with null rows.
            kingdom.useCounts = new Object[defaultSequence().length][2];
            byte count = packet.readByte();

            for (int index = 0; index < count; ++index) {
                // Book numbers arrive one-based; numbers outside the table are still read, keeping
                // the stream aligned, but they are not stored.
                int bookIndex = packet.readByte() - 1;
                boolean used = packet.readBoolean();
                int remaining = packet.readInt();
                if (bookIndex >= 0 && bookIndex < kingdom.useCounts.length) {
                    kingdom.useCounts[bookIndex][0] = new Boolean(used);
                    kingdom.useCounts[bookIndex][1] = new Integer(remaining);
                }
            }

            kingdom.publicOpen = packet.readBoolean();
        }
        // the player's own country is kept on the player, for the pages that show its titles and ranks
        Hero player;
        if ((player = GameActions.player) != null && player.getCount() == kingdom.kingdomId) {
            player.country = kingdom;
        }
    }

    /**
     * Reads the shared resource block in a fixed order that must match the server layout exactly.
     * readFrom sections 0 and 4, useCommandBook, exchangeResources, useProsperityItem and
     * forceAttack all call it, so changing the order breaks every one of them.
     */
    private static void readBasic(Kingdom kingdom, PacketBuffer packet) {
        kingdom.level = packet.readByte();
        kingdom.prosperity = packet.readInt();
        kingdom.militaryPower = packet.readInt();
        kingdom.maxStorage = packet.readInt();
        kingdom.production = packet.readInt();
        kingdom.multiplier = packet.readInt();
        kingdom.freeLand = packet.readInt();
        kingdom.allianceId = packet.readLong();
        kingdom.scrollCount = packet.readShort();
        kingdom.recruitOpen = packet.readBoolean();
        kingdom.gold = packet.readInt();
        kingdom.grain = packet.readInt();
        kingdom.copper = packet.readInt();
        kingdom.wood = packet.readInt();
        kingdom.stone = packet.readInt();
        kingdom.iron = packet.readInt();
        kingdom.pendingBuild = (short) packet.readByte();
        kingdom.sealLevel = packet.readByte();
        kingdom.capacity = packet.readInt();
        kingdom.maxPeople = packet.readInt();
    }

    /**
     * Finds the first row of the given type and overwrites its eight requirement columns and then
     * its level. upgradeBuilding passes the new level (old + 1) and demolishBuilding passes 0.
     * When no row has that type, none of the values are consumed from the packet.
     */
    private static void readBuildingDetail(Kingdom kingdom, int type, int buildingLevel, PacketBuffer packet) {
        if (kingdom == null) {
            return;
        }
        for (int index = 0; index < kingdom.buildings.size(); ++index) {
            int[] building;
            if ((building = (int[]) kingdom.buildings.elementAt(index)) != null && building[0] == type) {
                building[2] = packet.readInt();
                building[3] = packet.readInt();
                building[4] = packet.readInt();
                building[5] = packet.readInt();
                building[6] = packet.readInt();
                building[7] = packet.readInt();
                building[8] = packet.readByte();
                building[9] = packet.readInt();
                building[1] = buildingLevel;
                return;
            }
        }

    }

    /**
     * The compact layout is used when loadApplicants runs in search mode (mode 3): it lacks kind,
     * contribution, stars and the online boolean, and always reads expireTime. In the full layout,
     * a true boolean adds state 1 and skips expireTime. In both layouts a trailing flags byte with
     * bit 1 or 2 set is followed by one more byte passed to getApprentice.
     */
    private static Vector readRoster(PacketBuffer packet, boolean compact) {
        Vector profiles = new Vector();
        short count = packet.readShort();

        for (int index = 0; index < count; ++index) {
            PlayerProfile profile = new PlayerProfile();
            if (!compact) {
                profile.setId(packet.readInt());
                profile.setName(packet.readString());
                profile.setPower(packet.readByte());
                profile.setRange(packet.readByte());
                profile.setSide(packet.readByte());
                profile.setKind(packet.readByte());
                profile.contribution = packet.readInt();
                profile.stars = packet.readShort();
                if (packet.readBoolean()) {
                    profile.addState(1);
                } else {
                    profile.expireTime = packet.readInt();
                }

                byte flags = packet.readByte();
                if (Util.hasBit(1, flags) || Util.hasBit(2, flags)) {
                    profile.getApprentice(packet.readByte());
                }
            } else {
                profile.setId(packet.readInt());
                profile.setName(packet.readString());
                profile.setPower(packet.readByte());
                profile.setRange(packet.readByte());
                profile.setSide(packet.readByte());
                profile.expireTime = packet.readInt();
                byte flags = packet.readByte();
                if (Util.hasBit(1, flags) || Util.hasBit(2, flags)) {
                    profile.getApprentice(packet.readByte());
                }
            }

            profiles.addElement(profile);
        }

        return profiles;
    }

    /**
     * Sends a join application without changing local state. It is refused locally when the
     * player's getCount already equals this kingdom's id, the same test used by isMember.
     */
    public final boolean requestJoin() {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (this.kingdomId == GameActions.player.getCount()) {
            ScreenBuilder.showAlert("您已经是该国家的成员!");
            return false;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildCheckQuery(this.kingdomId))) {
            return false;
        } else {
            ScreenBuilder.showAlert("申请入国发送成功，请等待国王确认！");
            return true;
        }
    }

    /**
     * King only. The form starts at the current capital, and the parsed value falls back to
     * this.capital as the default. The result is cast to short before sending, so 70000 would
     * become 4464. The local field changes only after the send succeeds.
     */
    public final boolean requestMoveCapital() {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isKing((Unit2) GameActions.player)) {
            ScreenBuilder.showAlert("您不是国王没有权利操作!");
            return false;
        } else {
            PacketBuffer input;
            if ((input = PromptForm.awaitData(PromptForm.createTaxRateForm(this.capital))) == null) {
                return false;
            } else {
                short newCapital = (short) Util.parseInt(input.readString(), this.capital);
                if (!PacketBuilder.sendBlocking(PacketBuilder.buildLevelQuery(this.kingdomId, newCapital))) {
                    return false;
                } else {
                    this.capital = newCapital;
                    return true;
                }
            }
        }
    }

    /**
     * King only. The form returns gold then copper, each parsed with its current value as default;
     * both fields are updated only after the server accepts.
     */
    public final boolean requestChangeEntry() {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isKing((Unit2) GameActions.player)) {
            ScreenBuilder.showAlert("您不是国王没有权利操作!");
            return false;
        } else {
            PacketBuffer input;
            if ((input = PromptForm.awaitData(PromptForm.createTaxEditForm(this.entryGold, this.entryCopper))) == null) {
                return false;
            } else {
                int newGold = Util.parseInt(input.readString(), this.entryGold);
                int newCopper = Util.parseInt(input.readString(), this.entryCopper);
                if (!PacketBuilder.sendBlocking(PacketBuilder.buildScoreQuery(this.kingdomId, newGold, newCopper))) {
                    return false;
                } else {
                    this.entryGold = newGold;
                    this.entryCopper = newCopper;
                    return true;
                }
            }
        }
    }

    /**
     * King only. bookType only selects the book name shown in the form title; the new name is sent
     * as text and stored locally after a successful send.
     */
    public final boolean requestRename(byte bookType) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isKing((Unit2) GameActions.player)) {
            ScreenBuilder.showAlert("您不是国王没有权利操作!");
            return false;
        } else {
            PacketBuffer input;
            if ((input = PromptForm.awaitData(PromptForm.createRegisterExtraForm(GameTables.getCountryBookName(bookType), this.name))) == null) {
                return false;
            } else {
                String newName;
                if (!PacketBuilder.sendBlocking(PacketBuilder.buildTextCommand(newName = input.readString()))) {
                    return false;
                } else {
                    this.name = newName;
                    return true;
                }
            }
        }
    }

    /**
     * King only; recruitOpen changes locally only after the request succeeds.
     */
    public final boolean requestRecruitOpen(boolean open) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isKing((Unit2) GameActions.player)) {
            ScreenBuilder.showAlert("您不是国王没有权利操作!");
            return false;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildFlagQuery(this.kingdomId, open))) {
            return false;
        } else {
            this.recruitOpen = open;
            return true;
        }
    }

    /**
     * Unlike requestRecruitOpen there is no king check here, only the security lock.
     */
    public final boolean requestPublicOpen(boolean open) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildToggle(open))) {
            return false;
        } else {
            this.publicOpen = open;
            return true;
        }
    }

    /**
     * id is what gets sent, and kingdom is only the local object to mark, which may be null. The
     * user confirms a box stating the activateCost price, Unit2.canAfford checks the three values
     * from GameActions.buildStats, and after the server accepts, warState becomes 1 and the
     * returned stat type and value are shown as a gain on the player.
     */
    public static boolean activate(int id, Kingdom kingdom) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (ScreenBuilder.showMessageBox("国家激活", GameUtil.fillPlaceholder("只有激活国家后，国家才能招募更多的同伴，并且让你的国家出现在国家列表之中。\n激活需求:%U", activateCost[1] + Unit2.getCurrencyName(activateCost[0])), 6) == 20) {
            return false;
        } else {
            int[] stats = GameActions.buildStats(activateCost);
            int first = stats[0];
            int second = stats[1];
            int third = stats[2];
            if (!Unit2.canAfford(first, second, third, false)) {
                return false;
            } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIdQuery(id))) {
                return false;
            } else {
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return false;
                } else {
                    if (kingdom != null) {
                        kingdom.warState = 1;
                    }

                    byte statType = response.readByte();
                    int value = response.readInt();
                    Hero player;
                    if ((player = GameActions.player) != null) {
                        player.appendGainText(statType, value, null);
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Returns the new kingdom id, or -1 on any failure. On success the player is moved into it:
     * getCount becomes the id (which isMember and isKing compare against), the title becomes the
     * name, and kind becomes 1 (the kind isKing requires). The reply order is int id, short stat
     * type, int value.
     */
    public static int createKingdom(String kingdomName) {
        if (!SecurityQuestion.verifyLock()) {
            return -1;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildNameQuery2(kingdomName))) {
            return -1;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return -1;
            } else {
                Hero player;
                if ((player = GameActions.player) == null) {
                    return -1;
                } else {
                    int id = response.readInt();
                    short statType = response.readShort();
                    int value = response.readInt();
                    player.setCount(id);
                    player.setTitle(kingdomName);
                    player.setKind((byte) 1);
                    player.appendGainText(statType, value, null);
                    return id;
                }
            }
        }
    }

    /**
     * Allowed for player kinds 1, 2 and 3, as the alert text names king, chancellor and marshal.
     * The form is prefilled with the current notice and limited to 100 characters; the notice is
     * stored locally only after the send succeeds.
     */
    public final boolean requestEditNotice() {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else {
            Unit2 player;
            byte kind;
            if (!((player = GameActions.player) != null && ((kind = player.getKind()) == 1 || kind == 2 || kind == 3))) {
                ScreenBuilder.showAlert("只有国王、宰相、元帅才能修改公告!");
                return false;
            } else {
                PacketBuffer input;
                if ((input = PromptForm.awaitData(PromptForm.createSingleFieldForm(23, "修改国家公告", "公告内容", this.notice, 100, 0))) == null) {
                    return false;
                } else {
                    String newNotice;
                    if (!PacketBuilder.sendBlocking(PacketBuilder.buildChatMessage(newNotice = input.readString()))) {
                        return false;
                    } else {
                        this.notice = newNotice;
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Always returns a new object, even when the load fails; for an invalid id the network load is
     * skipped but the mail operation with 0 still runs.
     */
    public static Kingdom loadKingdom(int id) {
        Kingdom kingdom;
        if (!(kingdom = new Kingdom(id)).isInvalid()) {
            loadKingdomWith(kingdom, (byte) 0);
        }
        ScreenBuilder.sendMailOperation(kingdom, (byte) 0);
        return kingdom;
    }

    /**
     * Returns null when the load fails; on success it opens the mail action with mode 0, whereas
     * loadKingdomBrief uses mode 1.
     */
    public static Kingdom loadKingdomData(int id) {
        Kingdom kingdom = new Kingdom(id);
        if (!loadKingdomWith(kingdom, (byte) 0)) {
            return null;
        } else {
            ScreenBuilder.sendMailAction(kingdom, null, (byte) 0);
            return kingdom;
        }
    }

    public static Kingdom loadKingdomBrief(int id) {
        Kingdom kingdom = new Kingdom(id);
        if (!loadKingdomWith(kingdom, (byte) 0)) {
            return null;
        } else {
            ScreenBuilder.sendMailAction(kingdom, null, (byte) 1);
            return kingdom;
        }
    }

    public static boolean refreshKingdom(Kingdom kingdom) {
        return loadKingdomWith(kingdom, (byte) 0);
    }

    /**
     * Bit 1 is set even when the section 1 load fails, so each Kingdom object tries at most once;
     * clear the bit with setFlag to force another attempt.
     */
    public static void ensureLoaded(Kingdom kingdom) {
        if (!kingdom.hasFlag(1)) {
            loadKingdomWith(kingdom, (byte) 1);
            kingdom.setFlag(true, 1);
        }

    }

    /**
     * Reads spy level, seal level, then a byte count of routes, each stored as int[]{from, to}. A
     * failed send or empty reply leaves all three fields as they were.
     */
    public static void loadTradeRoutes(Kingdom kingdom) {
        if (PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestH())) {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return;
            }

            byte spy = response.readByte();
            byte seal = response.readByte();
            kingdom.spyLevel = spy;
            kingdom.sealLevel = seal;
            byte count = response.readByte();
            kingdom.tradeRoutes = new Vector();

            for (int index = 0; index < count; ++index) {
                byte from = response.readByte();
                byte to = response.readByte();
                kingdom.tradeRoutes.addElement(new int[] { from, to });
            }
        }

    }

    /**
     * Differs from loadMemberList in using byte counts and Quest3.readLimited, and it reads no
     * joinable flag.
     */
    public static void loadMemberData(Kingdom kingdom) {
        if (PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestJ())) {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return;
            }

            byte titleCount = response.readByte();
            kingdom.titles = new Vector();

            for (int index = 0; index < titleCount; ++index) {
                kingdom.titles.addElement(Quest3.readLimited(response));
            }

            byte rankCount = response.readByte();
            kingdom.ranks = new Vector();

            for (int index = 0; index < rankCount; ++index) {
                kingdom.ranks.addElement(Quest3.readLimited(response));
            }
        }

    }

    /**
     * Central loader: the section byte is sent with the id and comes back as the leading byte that
     * readFrom dispatches on. Returns false when kingdom is null, the send fails or there is no
     * reply, and in those cases the fields stay untouched.
     */
    public static boolean loadKingdomWith(Kingdom kingdom, byte section) {
        if (kingdom == null) {
            return false;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildSlotQuery(kingdom.kingdomId, section))) {
            return false;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return false;
            } else {
                readFrom(kingdom, response);
                return true;
            }
        }
    }

    /**
     * Reads titles and ranks with short counts and full Quest3.readFrom entries, then the joinable
     * flag.
     */
    public static boolean loadMemberList(Kingdom kingdom) {
        if (kingdom == null) {
            return false;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestL())) {
            return false;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return false;
            } else {
                short titleCount = response.readShort();
                kingdom.titles = new Vector();

                for (int index = 0; index < titleCount; ++index) {
                    kingdom.titles.addElement(Quest3.readFrom(response));
                }

                short rankCount = response.readShort();
                kingdom.ranks = new Vector();

                for (int index = 0; index < rankCount; ++index) {
                    kingdom.ranks.addElement(Quest3.readFrom(response));
                }

                kingdom.joinable = response.readBoolean();
                return true;
            }
        }
    }

    /**
     * Allowed for kinds 1 and 2 of this kingdom (isCouncilOf). The user confirms with the
     * describeBuilding sheet. After the server accepts, each cost is subtracted locally (gold 1000
     * minus cost 300 leaves 700); column 8 is only a requirement and is not subtracted. The reply
     * then gives pendingBuild, the next level's costs via readBuildingDetail with level + 1, and
     * the seal level, in that order.
     */
    public final boolean upgradeBuilding(int index) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isCouncilOf(GameActions.player)) {
            ScreenBuilder.showAlert("您没有权限建造或升级建筑");
            return false;
        } else {
            int type = this.getBuildingValue(index, 0);
            int buildingLevel = this.getBuildingValue(index, 1);
            String detail = this.describeBuilding(index, true);
            if (ScreenBuilder.showMessageBox(buildingTitle(type, buildingLevel), detail, 6) == 20) {
                return false;
            } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildShortRequestB(type))) {
                return false;
            } else {
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return false;
                } else {
                    int[] building;
                    if ((building = this.getBuilding(index)) != null) {
                        this.gold -= building[2];
                        this.copper -= building[3];
                        this.wood -= building[4];
                        this.stone -= building[5];
                        this.iron -= building[6];
                        this.freeLand -= building[7];
                        this.prosperity -= building[9];
                    }

                    this.pendingBuild = response.readShort();
                    readBuildingDetail(this, type, buildingLevel + 1, response);
                    this.sealLevel = response.readByte();
                    Unit2 unit;
                    // Clears bit 4096 on the unit of the same type found by GameActions.findUnit,
                    // if one exists.
                    if ((unit = GameActions.findUnit(type)) != null) {
                        unit.setBits(false, 4096);
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Only the king of this kingdom may demolish, because isOfficialOf accepts kind 1 alone.
     * canBuild rejects types 1 and 2 and unbuilt rows. The reply replaces freeLand with the
     * server's figure instead of adding to it, then gives pendingBuild and the level 0 costs.
     */
    public final boolean demolishBuilding(int index) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isOfficialOf(GameActions.player)) {
            ScreenBuilder.showAlert("您没有权限拆除建筑");
            return false;
        } else {
            int type = this.getBuildingValue(index, 0);
            int buildingLevel = this.getBuildingValue(index, 1);
            if (!canBuild(type, buildingLevel)) {
                ScreenBuilder.showAlert("该建筑不能拆除!");
                return false;
            } else if (ScreenBuilder.showMessageBox("拆除建筑", GameUtil.fillPlaceholder("您确定要拆除%U吗？", ColorText.wrapColor(buildingLabel(type, buildingLevel), 16711680)), 6) == 20) {
                return false;
            } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntRequestH(type))) {
                return false;
            } else {
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return false;
                } else {
                    this.freeLand = response.readInt();
                    this.pendingBuild = response.readShort();
                    readBuildingDetail(this, type, 0, response);
                    Unit2 unit;
                    if ((unit = GameActions.findUnit(type)) != null) {
                        unit.setBits(false, 4096);
                    }

                    return true;
                }
            }
        }
    }

    /**
     * King only. bookType picks the confirmation text, and every choice costs one command book.
     * Type 7 additionally requires typing "ok"; trimming and lower-casing mean " OK " is accepted.
     * A true boolean in the reply brings a full readBasic refresh; otherwise only scrollCount is
     * decremented locally.
     */
    public final boolean useCommandBook(byte bookType) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isKing((Unit2) GameActions.player)) {
            ScreenBuilder.showAlert("您不是国王没有权利操作!");
            return false;
        } else {
            String title = "使用指令书";
            String message = "使用该功能需要消耗1个指令书。是否确认？";
            if (bookType == 2) {
                title = "增加繁荣度";
                // Type 2 gain is a percentage of capacity: 90 - level*10, floored at 10. Level 3
                // gives 60%, so a capacity of 1000 shows 600; level 8 and above stay at 10%.
                int baseRate = 90 - this.level * 10;
                int rate = baseRate <= 10 ? 10 : baseRate;
                message = GameUtil.fillTemplate("目前国家为(%U)级,需要%U繁荣度来提升等级。使用该项特殊指令,可以获得增加%U繁荣度。该指令获取量随国家等级提升而减少。请注意：国家提升等级时会清零繁荣度。所以获取超等级需要上限的繁荣度会被浪费。使用该功能需要消耗1个指令书。是否确认？", new String[] { (this.level + 1) + "", this.capacity + "", this.capacity * rate / 100 + "" });
            } else if (bookType == 4) {
                int houseLevel = this.findLevelOf(3, 1);
                title = "增加民众数";
                // Type 4 gain is 300 + (houseLevel - 1) * 50, so house level 5 shows 500.
                message = GameUtil.fillTemplate("目前民居为%U级，民众数上限为%U。目前使用该项指令可获取%U民众数。该指令获取量随国家等级提升而增加效果。请注意：民众总数不会超过上限。超上限的民众数会被浪费。使用该功能需要消耗1个指令书。是否确认？", new String[] { houseLevel + "", this.maxPeople + "", 300 + (houseLevel - 1) * 50 + "" });
            } else if (bookType == 5) {
                title = "增加空余土地";
                // Type 5 gain is 300 + level*50 on the zero-based level: stored level 2 shows as
                // level 3 with 400 land.
                message = GameUtil.fillTemplate("目前国家为%U级，目前使用该项指令可获取%U空余土地。该指令获取量随国家等级提升而增加效果。使用该功能需要消耗1个指令书。是否确认？", new String[] { (this.level + 1) + "", 300 + this.level * 50 + "" });
            } else if (bookType == 6) {
                title = "增加军力值";
                message = "使用指令书，增加当前军力值上限的5%。是否确认？";
            } else if (bookType == 7) {
                title = "增加军力（消耗土地）";
                message = "消耗50%土地数，增加等额军力值。超上限则浪费。";
            }

            if (ScreenBuilder.showMessageBox(title, message, 3) == 20) {
                return false;
            } else {
                if (bookType == 7) {
                    PromptForm form;
                    PromptForm.appendHint(form = PromptForm.createSingleFieldForm(62, TextTable.getText(15), "请输入ok确认:", "", 6, 0), "正确输入后，消耗50%土地数，增加等额军力值。超上限则浪费。");
                    PacketBuffer input;
                    boolean confirmed = (input = PromptForm.awaitData(form)) == null ? false : input.readString().trim().toLowerCase().equals("ok");
                    if (!confirmed) {
                        return false;
                    }
                }

                if (!PacketBuilder.sendBlocking(PacketBuilder.buildSubmitByte(bookType))) {
                    return false;
                } else {
                    PacketBuffer response;
                    if ((response = PacketBuilder.getLastPacket()) == null) {
                        return false;
                    } else {
                        if (response.readBoolean()) {
                            readBasic(this, response);
                        } else {
                            --this.scrollCount;
                        }

                        // Marks the book as used and lowers its remaining count by one when
                        // readFrom section 2 supplied a row for this type.
                        int bookIndex = bookType - 1;
                        if (this.useCounts != null && this.useCounts[bookIndex][1] != null) {
                            this.useCounts[bookIndex][0] = new Boolean(true);
                            this.useCounts[bookIndex][1] = new Integer(((Integer) this.useCounts[bookIndex][1]).intValue() - 1);
                        }

                        ScreenBuilder.showAlert("使用指令书成功!");
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Counts who must pay: the player if not a member, plus each non-member teammate whose type is
     * not 5. The shown fees are multiplied by that count, so entryGold 20 with 3 payers shows 60
     * gold. The lock check and confirmation happen only when someone pays and a fee is set.
     */
    public static boolean enterKingdom(Kingdom kingdom, ScreenBuilder screen) {
        if (kingdom == null) {
            return false;
        } else {
            int payers;
            if (kingdom == null) {
                payers = 0;
            } else {
                int outsiders = 0;
                Unit2 player;
                if ((player = GameActions.player) == null) {
                    payers = 0;
                } else {
                    if (!kingdom.isMember(player)) {
                        ++outsiders;
                    }

                    Vector teammates;
                    if ((teammates = player.getMembers()) != null && teammates.size() > 0) {
                        for (int index = teammates.size() - 1; index >= 0; --index) {
                            Unit2 teammate;
                            if ((teammate = (Unit2) teammates.elementAt(index)) != null && teammate.getType() != 5 && !kingdom.isMember(teammate)) {
                                ++outsiders;
                            }
                        }
                    }

                    payers = outsiders;
                }
            }

            if (payers > 0 && (kingdom.entryGold > 0 || kingdom.entryCopper > 0)) {
                if (!SecurityQuestion.verifyLock()) {
                    return false;
                }

                String prefix;
                // The single-payer wording applies only when one person pays and the player is not
                // placed; otherwise the team wording says the leader pays for all.
                if (payers == 1 && !GameActions.player.isPlaced()) {
                    prefix = "进入该国家需要交纳费用\n";
                } else {
                    prefix = "队伍进入国家，队长需要为/c00ff00所有队员/p交纳入境费用\n";
                }

                if (ScreenBuilder.showMessageBox("入境费用", GameUtil.fillPlaceholder("%U是否确定？\n/cFFFF00(援军进入盟国不需要缴纳入境费)/p", prefix + ColorText.wrapColor(kingdom.entryGold > 0 ? "黄金" + kingdom.entryGold * payers + "\n" : "", 16776960) + ColorText.wrapColor(kingdom.entryCopper > 0 ? "铜币" + kingdom.entryCopper * payers + "\n" : "", 12867346)), 3) == 20) {
                    return false;
                }
            }

            // The fees known locally are sent with the request, so the server can reply with
            // result 1 if they changed in the meantime.
            if (!PacketBuilder.sendWithTimeouts(PacketBuilder.buildRoomEnter(kingdom.kingdomId, 64, kingdom.entryGold, kingdom.entryCopper), 90, 180)) {
                return false;
            } else {
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return false;
                } else {
                    byte result;
                    // A negative result carries an error string. Result 1 stores the new fees,
                    // warns the user, fires screen event 118 and returns false so the user
                    // confirms again. Any other result sets the player's gold and copper from the
                    // reply and passes the rest to PacketBuilder.handleEventReply.
                    if ((result = response.readByte()) < 0) {
                        ScreenBuilder.showAlert(response.readString());
                        return false;
                    } else if (result == 1) {
                        kingdom.entryGold = response.readInt();
                        kingdom.entryCopper = response.readInt();
                        ScreenBuilder.showAlert(GameUtil.fillPlaceholder("该国家入境税已经改为<%U>请您再次确认!", Unit2.getCurrencyName(11) + kingdom.entryGold + "," + Unit2.getCurrencyName(13) + kingdom.entryCopper));
                        if (screen != null) {
                            screen.dispatchEvent(118);
                        }

                        return false;
                    } else {
                        Hero player;
                        (player = GameActions.player).goldA = response.readInt();
                        player.copper = response.readInt();
                        PacketBuilder.handleEventReply(response);
                        return true;
                    }
                }
            }
        }
    }

    /**
     * After the server accepts, the player object is reset and the screen stack cleared before the
     * success alert.
     */
    public static boolean exitKingdom(Kingdom kingdom) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else {
            Unit2 player;
            if ((player = GameActions.player) == null) {
                return false;
            } else if (ScreenBuilder.showMessageBox("离开国家", GameUtil.fillPlaceholder("您确定要离开国家%U吗?\n", kingdom.name), 3) == 20) {
                return false;
            } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildRoomLeave())) {
                return false;
            } else {
                player.reset();
                ScreenBuilder.clearStack();
                ScreenBuilder.showAlert(GameUtil.fillPlaceholder("您成功离开了国家<%U>", ColorText.wrapColor(kingdom.name, 16776960)));
                return true;
            }
        }
    }

    /**
     * Mode 3 sends the search request and parses the compact roster; other modes send id, subMode,
     * page, size and mode. A negative total shows the server text and returns an empty list with
     * total 0, while null is returned only on send or reply failure. The "no matching member"
     * alert is skipped in search mode.
     */
    public static Object[] loadApplicants(Kingdom kingdom, int page, int pageSize) {
        if (kingdom == null) {
            return null;
        } else {
            boolean searching;
            PacketBuffer request;
            if (!(searching = kingdom.mode == 3)) {
                request = PacketBuilder.buildPlayerAction(kingdom.kingdomId, kingdom.subMode, (short) page, pageSize, kingdom.mode);
            } else {
                request = PacketBuilder.buildItemCount((short) page, pageSize);
            }

            if (!PacketBuilder.sendBlocking(request)) {
                return null;
            } else {
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return null;
                } else {
                    int total;
                    if ((total = response.readInt()) < 0) {
                        ScreenBuilder.showAlert(response.readString());
                        kingdom.officials = new Vector();
                        return new Object[] { kingdom.officials, new Integer(0) };
                    } else {
                        kingdom.officials = readRoster(response, searching);
                        if ((kingdom.officials == null || kingdom.officials.size() <= 0) && !searching) {
                            ScreenBuilder.showAlert("没有符合条件的成员!");
                        }

                        return new Object[] { kingdom.officials, new Integer(total) };
                    }
                }
            }
        }
    }

    /**
     * Bit 64 on the profile marks an application as handled, and handled ones are ignored.
     * isOfficial accepts kinds 1 to 4 without checking which kingdom the player belongs to.
     * TextTable text 66 is the wording used when rejecting; event 50 asks the screen to refresh.
     */
    public static boolean approveApplicant(ScreenBuilder screen, Kingdom kingdom, PlayerProfile profile, boolean accept) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (profile != null && !profile.hasBits(64)) {
            if (!isOfficial(GameActions.player)) {
                ScreenBuilder.showAlert("只有将军或将军以上阶级才能处理申请功能");
                return false;
            } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntFlagRequest(profile.getId(), accept))) {
                return false;
            } else if (PacketBuilder.getLastPacket() == null) {
                return false;
            } else {
                String reply = TextTable.getText(66);
                if (accept) {
                    reply = "同意";
                }

                ScreenBuilder.showNotice("申请处理", GameUtil.fillTemplate("您已经成功%U玩家%U的申请！", new String[] { reply, profile.getName() }));
                profile.setBits(true, 64);
                screen.dispatchEvent(50);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Id -1 asks the server to handle every pending application at once; the renderer is reloaded
     * instead of marking single profiles.
     */
    public static boolean approveAllApplicants(ScreenBuilder screen, Kingdom kingdom, boolean accept) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!isOfficial(GameActions.player)) {
            ScreenBuilder.showAlert("只有将军或将军以上阶级才能处理申请功能");
            return false;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntFlagRequest(-1, accept))) {
            return false;
        } else {
            String reply = TextTable.getText(66);
            if (accept) {
                reply = "同意";
            }

            ScreenBuilder.showNotice("申请全部处理", GameUtil.fillPlaceholder("您已经成功%U全部玩家的申请！", reply));
            screen.getRenderer().reload();
            return true;
        }
    }

    /**
     * No rank check is made here before sending. The kicked member gets bit 64 so a second kick is
     * ignored, and the navigator's total is lowered by one so paging matches the shorter list.
     */
    public static boolean kickMember(ScreenBuilder screen, Unit2 member) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (member != null && !member.hasBits(64)) {
            if (ScreenBuilder.showMessageBox("踢除成员", GameUtil.fillPlaceholder("您确定要踢除成员%U吗?\n", member.getName()), 3) == 20) {
                return false;
            } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntRequestG(member.getId()))) {
                return false;
            } else if (PacketBuilder.getLastPacket() == null) {
                return false;
            } else {
                ScreenBuilder.showNotice("踢除成员", GameUtil.fillPlaceholder("您已经成功把玩家%U踢出国家！", member.getName()));
                member.setBits(true, 64);
                if (screen != null) {
                    screen.dispatchEvent(50);
                    PageNavigator navigator;
                    if ((navigator = screen.getRenderer()) != null) {
                        navigator.setTotalCount(navigator.getTotalCount() - 1);
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The reply is rewound before reading, so parsing starts from its first byte. category decides
     * whether each entry's byte goes to level or memberLevel. The trailing description string is
     * stored on the calling kingdom, not on the entries.
     */
    public static Object[] loadMembers(Kingdom kingdom, int page, int pageSize) {
        if (kingdom == null) {
            return null;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildAmountQuery(kingdom.category, (short) page, pageSize))) {
            return null;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return null;
            } else {
                response.rewind();
                int total = response.readInt();
                short count = response.readShort();
                Vector list = new Vector();

                for (int index = 0; index < count; ++index) {
                    Kingdom entry = new Kingdom(-1);
                    entry.kingdomId = response.readInt();
                    entry.name = response.readString();
                    entry.entryGold = response.readInt();
                    entry.entryCopper = response.readInt();
                    if (kingdom.category <= 0) {
                        entry.level = response.readByte();
                    } else {
                        entry.memberLevel = response.readByte();
                    }

                    entry.selected = response.readBoolean();
                    list.addElement(entry);
                }

                kingdom.description = response.readString();
                kingdom.members = list;
                return new Object[] { list, new Integer(total) };
            }
        }
    }

    /**
     * Category 0 or below returns the one-based level (stored 2 gives 3); above 0 returns
     * memberLevel exactly as read.
     */
    public final byte getLevelFor(int listCategory) {
        if (listCategory <= 0) {
            return (byte) (this.level + 1);
        }
        return this.memberLevel;
    }

    /**
     * With slotLimit 3, slots 0, 1 and 2 are available and 3 is not; with slotLimit 0 no slot is.
     */
    public final boolean isSlotAvailable(int slot) {
        if (this.slotLimit == -1) {
            return true;
        }
        return slot >= 0 && slot <= this.slotLimit - 1;
    }

    public final GameItem getItem(int index) {
        if (!Util.isOutOfRange(index, this.items)) {
            return (GameItem) this.items.elementAt(index);
        }
        return null;
    }

    /**
     * Returns true whenever the list exists, whether or not the item was in it.
     */
    private boolean removeItem(GameItem item) {
        if (this.items != null) {
            this.items.removeElement(item);
            return true;
        }
        return false;
    }

    /**
     * The flag is recorded in bit 32 before parsing, and exchangeItem reads that bit to decide
     * whether an exchanged item stays listed. The reply holds the slot limit byte, a short count,
     * then one EquipItem per entry.
     */
    public final boolean loadItems(boolean flag) {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildFlagRequest(flag))) {
            return false;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return false;
        }
        this.setFlag(flag, 32);
        this.slotLimit = response.readByte();
        this.items = new Vector();
        short count = response.readShort();
        for (int index = 0; index < count; ++index) {
            this.items.addElement(EquipItem.readFrom(response));
        }
        return true;
    }

    /**
     * item.category serves as the stack size: it caps the deposit form and rejects larger amounts.
     * The reply's createTime becomes the key that exchangeItem, withdrawItem and showPetDetail
     * send later. The local copy keeps the amount and price; a non-empty server note replaces its
     * description, and the price is then appended as "(贡献度N)".
     */
    public static boolean donateItem(Kingdom kingdom, Hero player, GameItem item) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (kingdom != null && player != null && player.board != null && item != null) {
            PacketBuffer input;
            if ((input = PromptForm.awaitData(PromptForm.createDepositForm(item.category))) == null) {
                return false;
            }
            int amount = input.readInt();
            int price = input.readInt();
            if (amount > item.category) {
                ScreenBuilder.showAlert("输入的数量大于物品的数量!");
                return false;
            }
            if (!PacketBuilder.sendBlocking(PacketBuilder.buildShortByteIntPair(item.itemId, amount, item.kind, price))) {
                return false;
            }
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return false;
            }
            long createTime = response.readLong();
            String note = response.readString();
            player.board.reduceStack(item.kind, amount);
            EquipItem donated = new EquipItem();
            item.copyTo(donated);
            donated.extraText = item.extraText;
            donated.category = (short) amount;
            donated.createTime = createTime;
            donated.contributionCost = price;
            if (!Util.isEmpty(note)) {
                donated.description = note;
            }
            donated.description = donated.description + GameUtil.fillPlaceholder("(贡献度%U)", price + "");
            kingdom.items.addElement(donated);
            return true;
        }
        return false;
    }

    /**
     * Only EquipItem entries can be exchanged, since their createTime identifies them to the
     * server. The box shows required and owned contribution, and the shortage check runs after the
     * user confirms. Bit 32 from loadItems travels with the request, and only when it is clear is
     * the item removed locally.
     */
    public static boolean exchangeItem(Kingdom kingdom, GameItem item) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (kingdom != null && item != null) {
            if (!(item instanceof EquipItem)) {
                return false;
            }
            Hero player;
            if ((player = GameActions.player) == null) {
                return false;
            }
            int required = ((EquipItem) item).contributionCost;
            int owned = player.contribution;
            if (ScreenBuilder.showMessageBox("兑换物品", GameUtil.fillTemplate("该物品需要的贡献度为%U\n你当前拥有的贡献度为%U\n是否继续兑换？", new String[] { required + "", owned + "" }), 3) == 20) {
                return false;
            }
            if (owned < required) {
                ScreenBuilder.showAlert(GameUtil.fillPlaceholder("你的贡献度不够,需要%U贡献度!", required + ""));
                return false;
            }
            boolean keepItem;
            if (!PacketBuilder.sendBlocking(PacketBuilder.buildFlagLongRequest(keepItem = kingdom.hasFlag(32), ((EquipItem) item).createTime))) {
                return false;
            }
            if (PacketBuilder.getLastPacket() == null) {
                return false;
            }
            if (!keepItem) {
                kingdom.removeItem(item);
            }
            return true;
        }
        return false;
    }

    /**
     * The item is removed locally once the send succeeds, without reading a reply.
     */
    public static boolean withdrawItem(Kingdom kingdom, GameItem item) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (kingdom != null && item != null) {
            if (!(item instanceof EquipItem)) {
                return false;
            }
            if (!PacketBuilder.sendBlocking(PacketBuilder.buildLongRequest(((EquipItem) item).createTime))) {
                return false;
            }
            kingdom.removeItem(item);
            return true;
        }
        return false;
    }

    /**
     * Offers offices from the player's kind + 1 up to 4, so a kind 2 player sees offices 3 and 4,
     * and a kind 4 or higher player gets the "no office" alert. The dismiss option (value 100) is
     * left out for member kinds 5, 7, 10 and 11. The menu uses handler id 23 and carries the
     * member as its unit.
     */
    public static void showAppointMenu(ScreenBuilder screen, Unit2 member) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (member == null) {
            return;
        }
        Vector values = new Vector();
        Vector labels = new Vector();
        for (int office = GameActions.player.getKind() + 1; office <= 4; ++office) {
            Util.addOption(labels, GameTables.getRankName((byte) office), values, office);
        }
        if (labels.isEmpty()) {
            ScreenBuilder.showAlert("没有可任免的职位!");
            return;
        }
        if (member.getKind() != 5 && member.getKind() != 10 && member.getKind() != 11 && member.getKind() != 7) {
            Util.addOption(labels, "罢免", values, 100);
        }
        Util.addOption(labels, TextTable.getText(4), values, -1);
        PageNavigator.create(ScreenBuilder.createSimpleItem(Util.toStringArray(labels), values, -1, ActionHandler.getInstance(), (short) 23, screen)).setUnitHandler(member);
    }

    public static void appoint(ScreenBuilder screen, Unit2 member, int office) {
        if (member == null) {
            return;
        }
        String message = GameUtil.fillTemplate("您确定将%U任职为%U吗?", new String[] { member.getName(), GameTables.getRankName((byte) office) });
        // 100 stands for dismissal and is sent as -1
        if (office == 100) {
            office = -1;
            message = GameUtil.fillPlaceholder("您确定罢免%U吗?", member.getName());
        }
        if (ScreenBuilder.showMessageBox(TextTable.getText(198), message, 3) == 20) {
            return;
        }
        // The reply's byte becomes the member's new kind, so the list reflects whatever office the
        // server actually assigned.
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntByteRequest(member.getId(), office))) {
            return;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        member.setKind(response.readByte());
        if (screen != null) {
            screen.dispatchEvent(50);
        }
    }

    /**
     * Needs both a message box and a typed "ok". On success the member becomes kind 1 and the
     * player takes the kind from the reply. The reply's status byte and the member's name go onto
     * the kingdom shown by the screen's navigator, whose bit 1 is cleared before event 50.
     */
    public static void abdicate(ScreenBuilder screen, Unit2 member) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (member == null) {
            return;
        }
        if (ScreenBuilder.showMessageBox("国王让位", GameUtil.fillPlaceholder("你确定要让位给%U吗？", member.getName()), 6) == 20) {
            return;
        }
        PromptForm form;
        PromptForm.appendHint(form = PromptForm.createSingleFieldForm(61, TextTable.getText(15), "请输入ok确认:", "", 6, 0), "正确输入后，将转让国王。");
        PacketBuffer input;
        boolean confirmed = (input = PromptForm.awaitData(form)) == null ? false : input.readString().trim().toLowerCase().equals("ok");
        if (!confirmed) {
            return;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntOnlyRequest(member.getId()))) {
            return;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        member.setKind((byte) 1);
        Unit2 player = GameActions.player;
        byte newKind = response.readByte();
        if (player != null) {
            player.setKind(newKind);
        }
        byte newStatus = response.readByte();
        if (screen != null) {
            PageNavigator navigator;
            if ((navigator = screen.getRenderer()) != null) {
                Kingdom shown;
                if ((shown = navigator.getKingdomHandler()) != null) {
                    shown.status = newStatus;
                    shown.kingName = member.getName();
                }
                navigator.setFlag(false, 1);
            }
            screen.dispatchEvent(50);
        }
    }

    /**
     * roleEntries is replaced before the request, so a failed send leaves an empty list. Each
     * entry reads its bit 1 flag, kind, minValue and owner bytes; spy and seal levels follow. The
     * snapshot is then taken, so isSnapshotSame stays true until flags change.
     */
    public final void loadQuests(int questType) {
        this.roleEntries = new Vector();
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteRequest(questType))) {
            return;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        byte count = response.readByte();
        for (int index = 0; index < count; ++index) {
            Quest3 entry = new Quest3();
            entry.setFlags(response.readBoolean(), 1);
            entry.kind = response.readByte();
            entry.minValue = response.readByte();
            entry.setOwner(Quest5.fromBytes(response.readBytes()));
            this.roleEntries.addElement(entry);
        }
        this.spyLevel = response.readByte();
        this.sealLevel = response.readByte();
        this.refreshSnapshot();
    }

    /**
     * Replaces roleEntries only when a reply arrives, and it leaves the snapshot as it was.
     */
    public final void refreshQuests() {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestG())) {
            return;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        Vector entries = new Vector();
        byte count = response.readByte();
        for (int index = 0; index < count; ++index) {
            entries.addElement(Quest3.readCompact(response));
        }
        this.roleEntries = entries;
    }

    /**
     * Allowed for kinds 1 and 2 of this kingdom. The ids come from collectIds, so only flagged
     * entries are sent. Bit 2048 is set before the send, and the snapshot is refreshed only after
     * the send succeeds.
     */
    public static boolean publishQuests(int questType, Kingdom kingdom) {
        if (!kingdom.canManageBuildings(GameActions.player)) {
            ScreenBuilder.showAlert("您没有权限发布任务");
            return false;
        }
        Vector ids = kingdom.collectIds();
        kingdom.setFlag(true, 2048);
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildVectorRequest(questType, ids))) {
            return false;
        }
        kingdom.refreshSnapshot();
        ScreenBuilder.showAlert("操作任务成功");
        return true;
    }

    /**
     * The first call after construction or resetCache sends firstLoad true and sets bit 1024, so
     * later pages send false. A negative total shows the server text and returns null. A trailing
     * true boolean means an assigned set follows, which replaces memberMap keyed by member id.
     */
    public static Object[] loadAssignableMembers(int questType, int page, int pageSize, Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        boolean firstLoad = false;
        if (!kingdom.hasFlag(1024)) {
            firstLoad = true;
            kingdom.setFlag(true, 1024);
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildQuadRequest(questType, page, pageSize, firstLoad))) {
            return null;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        int total;
        if ((total = response.readInt()) < 0) {
            ScreenBuilder.showAlert(response.readString());
            return null;
        }
        short count = response.readShort();
        Vector list = new Vector();
        for (int index = 0; index < count; ++index) {
            list.addElement(PlayerProfile.readProfile(response));
        }
        if (response.readBoolean()) {
            byte assignedCount = response.readByte();
            kingdom.memberMap = new Hashtable();
            for (int index = 0; index < assignedCount; ++index) {
                Unit2 member;
                if ((member = PlayerProfile.readProfile(response)) != null) {
                    kingdom.memberMap.put(new Integer(member.getId()), member);
                }
            }
        }
        return new Object[] { list, new Integer(total) };
    }

    /**
     * Compares ids rather than references, so a profile object from another page still matches its
     * assigned entry.
     */
    public final boolean isAssigned(Unit2 member) {
        if (member == null) {
            return false;
        }
        if (this.memberMap == null) {
            return false;
        }
        Enumeration keys = this.memberMap.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            Unit2 assigned;
            if ((assigned = (Unit2) this.memberMap.get(key)) != null && assigned.getId() == member.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Permission is kinds 1 to 4 of this kingdom through canDemolish. Every assigned id in
     * memberMap is sent, in Hashtable enumeration order.
     */
    public static boolean assignMembers(int questType, Kingdom kingdom) {
        if (kingdom == null) {
            return false;
        }
        if (!kingdom.canDemolish(GameActions.player)) {
            ScreenBuilder.showAlert("您没有权限指派成员");
            return false;
        }
        if (kingdom.memberMap == null) {
            return false;
        }
        Vector ids = new Vector();
        Enumeration keys = kingdom.memberMap.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            Unit2 member;
            if ((member = (Unit2) kingdom.memberMap.get(key)) != null) {
                ids.addElement(new Integer(member.getId()));
            }
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildShortVectorRequest(questType, ids))) {
            return false;
        }
        ScreenBuilder.showAlert("指派成员任务成功!");
        return true;
    }

    /**
     * getCount holds the id of the kingdom a unit belongs to, as createKingdom sets it and
     * readFrom compares it.
     */
    public final boolean isMember(Unit2 unit) {
        if (unit == null) {
            return false;
        } else {
            return this.kingdomId == unit.getCount();
        }
    }

    /**
     * Accepts kinds 1 to 4 without checking which kingdom the player belongs to.
     */
    private static boolean isOfficial(Hero player) {
        if (player == null) {
            return false;
        } else {
            byte kind;
            return (kind = player.getKind()) == 1 || kind == 2 || kind == 3 || kind == 4;
        }
    }

    /**
     * Accepts only the king (kind 1) of this kingdom; demolishBuilding relies on it.
     */
    public final boolean isOfficialOf(Hero player) {
        if (player == null) {
            return false;
        } else if (player.getCount() != this.kingdomId) {
            return false;
        } else {
            return player.getKind() == 1;
        }
    }

    /**
     * Accepts kinds 1 and 2 of this kingdom, exactly like canManageBuildings.
     */
    public final boolean isCouncilOf(Hero player) {
        if (player == null) {
            return false;
        } else if (player.getCount() != this.kingdomId) {
            return false;
        } else {
            byte kind;
            return (kind = player.getKind()) == 1 || kind == 2;
        }
    }

    public final boolean canManageBuildings(Hero player) {
        if (player == null) {
            return false;
        } else if (player.getCount() != this.kingdomId) {
            return false;
        } else {
            byte kind;
            return (kind = player.getKind()) == 1 || kind == 2;
        }
    }

    /**
     * Accepts kinds 1 to 4 of this kingdom; assignMembers uses it.
     */
    public final boolean canDemolish(Hero player) {
        if (player == null) {
            return false;
        } else if (player.getCount() != this.kingdomId) {
            return false;
        } else {
            byte kind;
            return (kind = player.getKind()) == 1 || kind == 2 || kind == 3 || kind == 4;
        }
    }

    public final boolean isKing(Unit2 unit) {
        if (unit == null) {
            return false;
        } else if (unit.getCount() != this.kingdomId) {
            return false;
        } else {
            return unit.getKind() == 1;
        }
    }

    /**
     * Return codes: -1 no player or quest; 0 quest held and goals met (prompt 10); 1 held but
     * unmet (prompt 8); 2 not held but unlocked (prompt 5 if visible, else 7); 3 locked, with the
     * quest summary or a default alert.
     */
    public static int checkPunishment(Quest5 quest, ScreenBuilder screen) {
        Hero player;
        if ((player = GameActions.player) != null && quest != null) {
            if (player.findCreature(quest.getQuestId()) != null) {
                if (quest.meetsGoals(player)) {
                    Quest2.showPromptDetails(player, quest, new Quest2(), (byte) 10, screen);
                    return 0;
                } else {
                    Quest2.showPromptDetails(player, quest, new Quest2(), (byte) 8, screen);
                    return 1;
                }
            } else if (quest.isUnlockedFor(player)) {
                int promptType = 7;
                if (quest.isVisible()) {
                    promptType = 5;
                }

                Quest2.showPromptDetails(player, quest, new Quest2(), (byte) promptType, screen);
                return 2;
            } else {
                ScreenBuilder.showAlert(Util.isEmpty(quest.summary) ? "条件不足!" : quest.summary);
                return 3;
            }
        } else {
            return -1;
        }
    }

    /**
     * donation is {resource, amount}: 1 copper (attribute 13), 2 gold (attribute 11), 3 to 5
     * inventory items 1000 to 1002 for wood, stone and iron. A shortage is shown as its positive
     * value: 300 copper against 500 gives "还差200铜币".
     */
    public static boolean consumeRoster(Kingdom kingdom, int[] donation) {
        Hero player;
        if ((player = GameActions.player) == null) {
            return false;
        } else {
            Inventory inventory;
            if ((inventory = player.board) == null) {
                return false;
            } else if (donation != null && donation.length == 2) {
                int resourceType = donation[0];
                int amount = donation[1];
                switch (resourceType) {
                    case 1: {
                        int shortage;
                        if ((shortage = player.getAttribute(13) - amount) < 0) {
                            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("捐赠的数量不够，还差%U", ColorText.wrapColor(-shortage + "铜币", 16711680)));
                            return false;
                        }
                        break;
                    }
                    case 2: {
                        int shortage;
                        if ((shortage = player.getAttribute(11) - amount) < 0) {
                            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("捐赠的数量不够，还差%U", ColorText.wrapColor(-shortage + "黄金", 16711680)));
                            return false;
                        }
                        break;
                    }
                    case 3: {
                        int shortage;
                        if ((shortage = inventory.countItemsOf(1000) - amount) < 0) {
                            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("捐赠的数量不够，还差%U", ColorText.wrapColor(-shortage + "木材", 16711680)));
                            return false;
                        }
                        break;
                    }
                    case 4: {
                        int shortage;
                        if ((shortage = inventory.countItemsOf(1001) - amount) < 0) {
                            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("捐赠的数量不够，还差%U", ColorText.wrapColor(-shortage + "石材", 16711680)));
                            return false;
                        }
                        break;
                    }
                    case 5: {
                        int shortage;
                        if ((shortage = inventory.countItemsOf(1002) - amount) < 0) {
                            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("捐赠的数量不够，还差%U", ColorText.wrapColor(-shortage + "铁矿", 16711680)));
                            return false;
                        }
                        break;
                    }
                    default: {
                        ScreenBuilder.showAlert("捐赠数据出错");
                        break;
                    }
                }

                if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteIntRequest(resourceType, amount))) {
                    return false;
                } else {
                    PacketBuffer response;
                    if ((response = PacketBuilder.getLastPacket()) == null) {
                        return false;
                    } else {
                        byte changedCount = response.readByte();

                        // Each changed stack is reduced by the returned count; the int after the
                        // count is read only to keep the stream aligned.
                        for (int index = 0; index < changedCount; ++index) {
                            short itemId = response.readShort();
                            byte itemCount = response.readByte();
                            response.readInt();
                            player.board.reduceStack(itemId, (int) itemCount);
                        }

                        int contribution = response.readInt();
                        player.contribution = contribution;
                        int goldValue = response.readInt();
                        player.appendGainText(11, goldValue, null);
                        int copperValue = response.readInt();
                        player.appendGainText(13, copperValue, null);
                        if (kingdom != null) {
                            switch (resourceType) {
                                case 1:
                                    // Guards against int overflow: when both values are positive
                                    // and the sum wraps negative, copper is held at
                                    // Integer.MAX_VALUE; a negative result is raised to 0.
                                    if (kingdom.copper > 0 && amount > 0 && kingdom.copper + amount < 0) {
                                        kingdom.copper = Integer.MAX_VALUE;
                                        break;
                                    }

                                    kingdom.copper += amount;
                                    if (kingdom.copper < 0) {
                                        kingdom.copper = 0;
                                    }
                                    break;
                                case 2:
                                    kingdom.gold += amount;
                                    break;
                                case 3:
                                    kingdom.wood += amount;
                                    break;
                                case 4:
                                    kingdom.stone += amount;
                                    break;
                                case 5:
                                    kingdom.iron += amount;
                                    break;
                                default:
                                    break;
                            }
                        }

                        ScreenBuilder.showAlert(GameUtil.fillPlaceholder("恭喜您捐献成功!当前贡献度为%U", contribution + ""));
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Requires exactly five values, but only values[0] is sent, with command byte 3; a true
     * boolean in the reply brings a readBasic refresh.
     */
    public static boolean exchangeResources(Kingdom kingdom, int[] values) {
        if (values != null && values.length == 5) {
            if (!PacketBuilder.sendBlocking(PacketBuilder.buildCommandArg((byte) 3, values[0]))) {
                return false;
            } else {
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return false;
                } else {
                    if (response.readBoolean()) {
                        readBasic(kingdom, response);
                    }

                    ScreenBuilder.showAlert("恭喜您兑换资源成功!");
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Bit 4096 ensures the five tables are appended only once. Their order (copper, gold, wood,
     * stone, iron) maps menu ids from 10301 upward, so id 10301 is copper and 10303 is wood.
     */
    public final void loadTitles() {
        if (this.hasFlag(4096)) {
            return;
        }

        this.setFlag(true, 4096);
        this.menuNames.addElement(GameTables.copperOptions);
        this.menuNames.addElement(GameTables.goldOptions);
        this.menuNames.addElement(GameTables.woodOptions);
        this.menuNames.addElement(GameTables.stoneOptions);
        this.menuNames.addElement(GameTables.ironOptions);
        this.menuValues.addElement(GameTables.copperCounts);
        this.menuValues.addElement(GameTables.goldCounts);
        this.menuValues.addElement(GameTables.woodCounts);
        this.menuValues.addElement(GameTables.stoneCounts);
        this.menuValues.addElement(GameTables.ironCounts);
    }

    /**
     * Three tables, each a byte row count followed by five shorts per row. The labels pair columns
     * 1 and 2 and columns 3 and 4 through GameTables.formatResource; column 0 is kept only in the
     * value table.
     */
    public final void loadStats() {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestO())) {
            return;
        }

        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return;
        }

        for (int table = 0; table < 3; ++table) {
            byte count = response.readByte();
            String[][] labels = new String[count][2];
            int[][] values = new int[count][5];

            for (int row = 0; row < count; ++row) {
                for (int column = 0; column < 5; ++column) {
                    values[row][column] = response.readShort();
                }

                labels[row][0] = GameTables.formatResource(values[row][1], values[row][2]);
                labels[row][1] = GameTables.formatResource(values[row][3], values[row][4]);
            }

            this.rewardNames.addElement(labels);
            this.rewardValues.addElement(values);
        }

    }

    /**
     * Menu ids start at 10301, so id 10302 maps to index 1; ids outside the list give null.
     */
    public final String[][] getMenuNames(int menuId) {
        int index;
        return Util.isOutOfRange(index = menuId - 10301, this.menuNames) ? null : (String[][]) this.menuNames.elementAt(index);
    }

    public final int[][] getMenuValues(int menuId) {
        int index;
        return Util.isOutOfRange(index = menuId - 10301, this.menuValues) ? null : (int[][]) this.menuValues.elementAt(index);
    }

    /**
     * Reward ids start at 10303, so 10303 is the first table added by loadStats.
     */
    public final String[][] getRewardNames(int menuId) {
        int index;
        return Util.isOutOfRange(index = menuId - 10303, this.rewardNames) ? null : (String[][]) this.rewardNames.elementAt(index);
    }

    public final int[][] getRewardValues(int menuId) {
        int index;
        return Util.isOutOfRange(index = menuId - 10303, this.rewardValues) ? null : (int[][]) this.rewardValues.elementAt(index);
    }

    private static String getDefenseReplyName(int reply) {
        switch (reply) {
            case 0:
                return "未决定支付";
            case 1:
                return "同意支付";
            case 2:
                return "拒绝支付";
            default:
                return TextTable.getText(70);
        }
    }

    public static final String getStatusName(int status) {
        switch (status) {
            case 0:
                return "正常";
            case 1:
                return "保护";
            case 2:
                return "国战";
            case 3:
                return "演习";
            default:
                return TextTable.getText(70);
        }
    }

    /**
     * The extra value of the selected item in list 14001 chooses the tab: 14002 members (parsed
     * here, with short progress values), 14003 offices and 14004 territories. Any other value, or
     * a missing screen, list or selection, gives null.
     */
    public static Object[] loadPanel(ScreenBuilder screen, Kingdom kingdom, int page, int pageSize) {
        if (screen == null) {
            return null;
        } else {
            ScrollList list;
            if ((list = screen.getListChild(14001)) == null) {
                return null;
            } else {
                Widget selected;
                if ((selected = list.selected) == null) {
                    return null;
                } else {
                    switch (selected.getExtraValue()) {
                        case 14002: {
                            if (kingdom == null) {
                                return null;
                            }
                            if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteShortRequestD(page, pageSize))) {
                                return null;
                            }
                            PacketBuffer response;
                            if ((response = PacketBuilder.getLastPacket()) == null) {
                                return null;
                            }
                            // The list is reset before the total is checked, so an error reply
                            // leaves it empty.
                            kingdom.memberList = new Vector();
                            int total;
                            if ((total = response.readInt()) < 0) {
                                ScreenBuilder.showAlert(response.readString());
                                return null;
                            }
                            byte count = response.readByte();

                            for (int index = 0; index < count; ++index) {
                                PlayerProfile profile;
                                (profile = new PlayerProfile()).setId(response.readInt());
                                profile.setName(response.readString());
                                profile.setStance(response.readByte());
                                profile.setRange(response.readByte());
                                short maximum = response.readShort();
                                short current = response.readShort();
                                // Displayed as current / maximum even though the maximum is read
                                // first, so 40 of 100 shows "40 / 100".
                                profile.progressText = current + " / " + maximum;
                                kingdom.memberList.addElement(profile);
                            }

                            return new Object[] { kingdom.memberList, new Integer(total) };
                        }
                        case 14003:
                            return loadOfficeList(kingdom, page, pageSize);
                        case 14004:
                            return loadTerritoryList(kingdom, page, pageSize);
                        default:
                            return null;
                    }
                }
            }
        }
    }

    /**
     * Same layout as the member tab except that progress values are ints rather than shorts.
     */
    private static Object[] loadOfficeList(Kingdom kingdom, int page, int pageSize) {
        if (kingdom == null) {
            return null;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteShortRequestE(page, pageSize))) {
            return null;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return null;
            } else {
                kingdom.officeList = new Vector();
                int total;
                if ((total = response.readInt()) < 0) {
                    ScreenBuilder.showAlert(response.readString());
                    return null;
                } else {
                    byte count = response.readByte();

                    for (int index = 0; index < count; ++index) {
                        PlayerProfile profile;
                        (profile = new PlayerProfile()).setId(response.readInt());
                        profile.setName(response.readString());
                        profile.setStance(response.readByte());
                        profile.setRange(response.readByte());
                        int maximum = response.readInt();
                        int current = response.readInt();
                        profile.progressText = current + " / " + maximum;
                        kingdom.officeList.addElement(profile);
                    }

                    return new Object[] { kingdom.officeList, new Integer(total) };
                }
            }
        }
    }

    /**
     * Each territory is a Kingdom entry whose two shorts are joined into guardLabel, for example
     * "3 / 5".
     */
    private static Object[] loadTerritoryList(Kingdom kingdom, int page, int pageSize) {
        if (kingdom == null) {
            return null;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteShortRequestF(page, pageSize))) {
            return null;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return null;
            } else {
                kingdom.territoryList = new Vector();
                int total;
                if ((total = response.readInt()) < 0) {
                    ScreenBuilder.showAlert(response.readString());
                    return null;
                } else {
                    byte count = response.readByte();

                    for (int index = 0; index < count; ++index) {
                        Kingdom territory = new Kingdom(response.readInt());
                        territory.name = response.readString();
                        territory.level = response.readByte();
                        short first = response.readShort();
                        short second = response.readShort();
                        territory.guardLabel = first + " / " + second;
                        kingdom.territoryList.addElement(territory);
                    }

                    return new Object[] { kingdom.territoryList, new Integer(total) };
                }
            }
        }
    }

    /**
     * Shows the vassal count in brackets before the name, for example "【3】Name"; with no vassal
     * list the count is 0.
     */
    public final String getDescription() {
        int count = 0;
        if (this.vassals != null) {
            count = this.vassals.size();
        }

        return "【" + count + "】" + this.name;
    }

    public final String getNameWithLevel() {
        return this.name + "(" + GameUtil.fillPlaceholder(TextTable.getText(177), (this.level + 1) + "") + ")";
    }

    /**
     * The applicant bit is checked before the leader bit, so an entry carrying both shows "正在申请";
     * an entry with neither is shown as an ally ("盟国").
     */
    public final String getNameWithStatus() {
        String text = this.name + "(" + GameUtil.fillPlaceholder(TextTable.getText(177), (this.level + 1) + "");
        String state;
        if (this.hasFlag(4194304)) {
            state = "正在申请";
        } else if (this.hasFlag(8388608)) {
            state = "盟主";
        } else {
            state = "盟国";
        }

        return text + state + ")";
    }

    public final boolean isApplyingWar() {
        return this.hasFlag(4194304);
    }

    /** 国家处于申请中(未激活)状态: warState 4, 见 getStatusText; activate 之后为 1 */
    public final boolean isPending() {
        return this.warState == 4;
    }

    /**
     * Ids of 0 or below are not sent at all.
     */
    public static void requestReinforcement(Kingdom kingdom) {
        if (kingdom == null) {
            return;
        }
        int id;
        if ((id = kingdom.kingdomId) <= 0) {
            return;
        }

        if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntRequestI(id))) {
            return;
        }

        ScreenBuilder.showAlert("申请援军成功，请耐心等候对方处理结果！");
    }

    /**
     * After the server accepts, the leader bit moves from whichever entry in own.vassals held it
     * to target; target should be an entry of that same list for the change to show.
     */
    public static void transferPower(Kingdom own, Kingdom target, ScreenBuilder screen) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (target == null) {
            return;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntRequestJ(target.kingdomId))) {
            return;
        } else {
            if (own != null) {
                Kingdom leader = null;
                if (own.vassals != null && !own.vassals.isEmpty()) {
                    for (int index = 0; index < own.vassals.size(); ++index) {
                        Kingdom vassal;
                        if ((vassal = (Kingdom) own.vassals.elementAt(index)) != null && vassal.hasFlag(8388608)) {
                            leader = vassal;
                            break;
                        }
                    }
                }

                if (leader != null) {
                    leader.setFlag(false, 8388608);
                }
            }

            target.setFlag(true, 8388608);
            if (screen != null) {
                screen.dispatchEvent(134);
            }

            ScreenBuilder.showAlert("成功转让势力！");
        }
    }

    /**
     * The expelled entry is removed from own.vassals only after the server accepts.
     */
    public static void expelFromPower(Kingdom own, Kingdom target, ScreenBuilder screen) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (target == null) {
            return;
        } else if (ScreenBuilder.showMessageBox(TextTable.getText(57), GameUtil.fillPlaceholder("你确定要把【%U】踢出势力吗？", target.name), 3) == 20) {
            return;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntRequestK(target.kingdomId))) {
            return;
        } else {
            if (own != null && own.vassals != null) {
                own.vassals.removeElement(target);
            }

            if (screen != null) {
                screen.dispatchEvent(134);
            }

            ScreenBuilder.showAlert("踢出势力成功！");
        }
    }

    /**
     * Accepting clears the applicant bit so the entry shows as a member; rejecting removes it from
     * own.vassals.
     */
    public static void respondJoinRequest(Kingdom own, Kingdom applicant, boolean accept, ScreenBuilder screen) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (applicant == null) {
            return;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildMarkRead(applicant.kingdomId, accept))) {
            return;
        } else {
            if (accept) {
                applicant.setFlag(false, 4194304);
            } else if (own != null && own.vassals != null) {
                own.vassals.removeElement(applicant);
            }

            if (screen != null) {
                screen.dispatchEvent(134);
            }

            String reply = TextTable.getText(66);
            if (accept) {
                reply = "同意";
            }

            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("成功%U申请！", reply));
        }
    }

    /**
     * The confirm text states the cost (100 gold and 500000 copper); only the power's allianceId,
     * cast to int, is sent.
     */
    public static void requestJoinPower(Kingdom power, Kingdom own) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (power != null && own != null) {
            if (ScreenBuilder.showMessageBox(TextTable.getText(57), GameUtil.fillTemplate("需求国家/cFFFF005级或以上/p\n消耗/cFFFF00指令书/p\n消耗/cFFFF00%U/p\n消耗/cFFFF00%U/p\n你确定要申请加入势力吗？", new String[] { "黄金" + 100, "铜币" + 500000 }), 3) == 20) {
                return;
            } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildStateC((int) power.allianceId))) {
                return;
            } else {
                ScreenBuilder.showAlert("申请加入势力成功，请耐心等候对方处理申请！");
            }
        }
    }

    /**
     * allianceId -1 marks no alliance; loadSelf treats only ids above 0 as set.
     */
    public static void leavePower(Kingdom kingdom, ScreenBuilder screen) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (kingdom == null) {
            return;
        } else if (ScreenBuilder.showMessageBox(TextTable.getText(57), "你确定要退出势力同盟吗？", 3) == 20) {
            return;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestP())) {
            return;
        } else {
            kingdom.allianceId = -1L;
            kingdom.allianceName = "";
            if (screen != null) {
                screen.dispatchEvent(134);
            }

            ScreenBuilder.showAlert("成功退出势力");
        }
    }

    /**
     * An empty name stops without sending. On success the id from the reply and the typed name are
     * stored, and a fresh vassal list gets one entry for the player's own kingdom flagged as
     * leader.
     */
    public static void createPower(Kingdom kingdom, ScreenBuilder screen) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (kingdom == null) {
            return;
        } else {
            PacketBuffer input;
            if ((input = PromptForm.awaitData(PromptForm.createPowerForm())) == null) {
                return;
            } else {
                String powerName;
                if (Util.isEmpty(powerName = input.readString())) {
                    return;
                } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildStringRequestC(powerName))) {
                    return;
                } else {
                    PacketBuffer response;
                    if ((response = PacketBuilder.getLastPacket()) == null) {
                        return;
                    } else {
                        kingdom.allianceId = (long) response.readInt();
                        kingdom.allianceName = powerName;
                        kingdom.vassals = new Vector();
                        Unit2 player;
                        if ((player = GameActions.player) != null) {
                            Kingdom own = new Kingdom(player.getCount());
                            own.name = player.getTitle();
                            own.level = kingdom.level;
                            own.setFlag(true, 8388608);
                            kingdom.vassals.addElement(own);
                        }

                        if (screen != null) {
                            screen.dispatchEvent(134);
                        }

                        ScreenBuilder.showAlert("创建势力成功！");
                    }
                }
            }
        }
    }

    public static void loadPowerMembers(Kingdom kingdom) {
        if (kingdom == null) {
            return;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestK())) {
            return;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return;
            } else {
                // A level of -1 means the next string is an error message; a false boolean after a
                // valid level means no power, and the alliance fields then stay unchanged.
                kingdom.level = response.readByte();
                if (kingdom.level == -1) {
                    ScreenBuilder.showAlert(response.readString());
                } else if (!response.readBoolean()) {
                    return;
                } else {
                    kingdom.allianceId = (long) response.readInt();
                    kingdom.allianceName = response.readString();
                    kingdom.vassals = new Vector();
                    byte memberCount = response.readByte();

                    for (int index = 0; index < memberCount; ++index) {
                        Kingdom member = new Kingdom(response.readInt());
                        member.name = response.readString();
                        member.level = response.readByte();
                        // the first entry is the power's leader
                        if (index == 0) {
                            member.setFlag(true, 8388608);
                        }

                        // Only war states 2 and 3 are followed by war details; other states carry
                        // none, so the reads must stay inside this branch.
                        member.warState = response.readByte();
                        if (member.warState == 2 || member.warState == 3) {
                            member.enemyName = response.readString();
                            member.targetId = response.readInt();
                            member.timeText = response.readString();
                            member.attackerSide = response.readBoolean();
                            member.goldStake = response.readInt();
                            member.copperStake = response.readInt();
                            member.defenseReply = response.readByte();
                        }

                        kingdom.vassals.addElement(member);
                    }

                    byte applicantCount = response.readByte();

                    // Applicants follow the members in the same list, marked with warState 4 and
                    // bit 4194304 so getNameWithStatus and getStatusText render them as applying.
                    for (int index = 0; index < applicantCount; ++index) {
                        Kingdom applicant = new Kingdom(response.readInt());
                        applicant.name = response.readString();
                        applicant.level = response.readByte();
                        applicant.warState = 4;
                        applicant.setFlag(true, 4194304);
                        kingdom.vassals.addElement(applicant);
                    }

                }
            }
        }
    }

    /**
     * The extra value of the selected item in list 14101 picks the tab: 14103 and 14104 load war
     * lists of type 1 and 2, and 14105 loads the power list parsed inline, each power with its
     * members.
     */
    public static Object[] loadPowerPanel(ScreenBuilder screen, Kingdom kingdom, int page, int pageSize) {
        if (screen == null) {
            return null;
        }
        ScrollList list;
        if ((list = screen.getListChild(14101)) == null) {
            return null;
        }
        if (list.selected == null) {
            return null;
        }
        switch (list.selected.getExtraValue()) {
            case 14103:
                return loadRoleSet(kingdom, 1, page, pageSize);
            case 14104:
                return loadRoleSet(kingdom, 2, page, pageSize);
            case 14105: {
                if (kingdom == null) {
                    return null;
                }
                if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteShortRequestG(page, pageSize))) {
                    return null;
                }
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return null;
                }
                int total;
                if ((total = response.readInt()) < 0) {
                    ScreenBuilder.showAlert(response.readString());
                    return null;
                }
                kingdom.level = response.readByte();
                byte count = response.readByte();
                kingdom.alliances = new Vector();
                for (int index = 0; index < count; ++index) {
                    Kingdom power;
                    (power = new Kingdom(-1)).allianceId = response.readInt();
                    power.name = response.readString();
                    power.vassals = new Vector();
                    byte memberCount = response.readByte();
                    for (int memberIndex = 0; memberIndex < memberCount; ++memberIndex) {
                        Kingdom member;
                        (member = new Kingdom(response.readInt())).name = response.readString();
                        member.level = response.readByte();
                        power.vassals.addElement(member);
                    }
                    kingdom.alliances.addElement(power);
                }
                return new Object[] { kingdom.alliances, new Integer(total) };
            }
            default:
                return null;
        }
    }

    /**
     * Entries are wars, not kingdoms. A true flag sets warState 3 (shown as a drill by
     * describeWarDetail) and false sets 2. Type 1 pages are kept in candidates and type 2 in
     * minions.
     */
    private static Object[] loadRoleSet(Kingdom kingdom, int listType, int page, int pageSize) {
        if (kingdom == null) {
            return null;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteByteShortRequest(listType, page, pageSize))) {
            return null;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return null;
            } else {
                int total;
                if ((total = response.readInt()) < 0) {
                    ScreenBuilder.showAlert(response.readString());
                    return null;
                } else {
                    byte count = response.readByte();
                    Vector list = new Vector();

                    for (int index = 0; index < count; ++index) {
                        Kingdom war = new Kingdom(-1);
                        war.timeText = response.readString();
                        war.candidateCount = response.readInt();
                        war.attackerName = response.readString();
                        war.attackerId = response.readInt();
                        war.defenderName = response.readString();
                        war.targetId = response.readInt();
                        war.goldStake = response.readInt();
                        war.copperStake = response.readInt();
                        war.defenseReply = response.readByte();
                        if (response.readBoolean()) {
                            war.warState = 3;
                        } else {
                            war.warState = 2;
                        }

                        list.addElement(war);
                    }

                    if (listType == 1) {
                        kingdom.candidates = list;
                    } else if (listType == 2) {
                        kingdom.minions = list;
                    }

                    return new Object[] { list, new Integer(total) };
                }
            }
        }
    }

    public final PlayerProfile getOfficial(int index) {
        return this.officials != null && !this.officials.isEmpty() ? (Util.isOutOfRange(index, this.officials) ? null : (PlayerProfile) this.officials.elementAt(index)) : null;
    }

    public final UnitStats getHeroAt(int index) {
        if (this.buildingsInfo == null) {
            return null;
        } else {
            return index >= 0 && index < this.buildingsInfo.length ? this.buildingsInfo[index] : null;
        }
    }

    public final String getAllianceName() {
        return Util.isEmpty(this.allianceName) ? "无" : this.allianceName;
    }

    public final String getEnemyName() {
        return Util.isEmpty(this.enemyName) ? "无" : this.enemyName;
    }

    /**
     * Minutes are rounded up, so 90001 ms left gives 2 minutes. Once the end time has passed the
     * text reads as fighting when an enemy name is set, and "无" otherwise.
     */
    public final String getWarTimeLeft() {
        long remaining;
        if ((remaining = this.warEndTime - System.currentTimeMillis()) <= 0L) {
            return this.enemyName != null ? "正在开战中" : "无";
        } else {
            int minutes = (int) (remaining / 60000L);
            if (remaining % 60000L > 0L) {
                ++minutes;
            }

            return GameUtil.fillPlaceholder("剩余%U", GameUtil.formatMinutes(minutes, true));
        }
    }

    /**
     * Builds a fresh Kingdom from the self-summary reply. One int after the name is skipped.
     * Alliance name and union level are present only when allianceId is above 0, and enemy, end
     * time and stakes only when targetId is not -1.
     */
    public static Kingdom loadSelf() {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestQ())) {
            return null;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return null;
            } else {
                int id = response.readInt();
                Kingdom kingdom;
                (kingdom = new Kingdom(id)).name = response.readString();
                response.readInt();
                kingdom.kingName = response.readString();
                kingdom.age = response.readByte();
                kingdom.allianceId = response.readLong();
                if (kingdom.allianceId > 0L) {
                    kingdom.allianceName = response.readString();
                    kingdom.unionLevel = response.readByte();
                }

                kingdom.militaryPower = response.readInt();
                kingdom.heroCount = response.readInt();
                kingdom.soldiers = response.readShort();
                kingdom.horses = response.readShort();
                kingdom.carts = response.readShort();
                kingdom.ships = response.readShort();
                kingdom.defense = response.readShort();
                kingdom.morale = response.readByte();
                kingdom.targetId = response.readInt();
                if (kingdom.targetId != -1) {
                    kingdom.enemyName = response.readString();
                    // The server sends time remaining, so adding the local clock gives an absolute
                    // end that getWarTimeLeft can count down.
                    kingdom.warEndTime = response.readLong() + System.currentTimeMillis();
                    kingdom.goldStake = response.readInt();
                    kingdom.copperStake = response.readInt();
                }

                kingdom.gold = response.readInt();
                kingdom.grain = response.readInt();
                kingdom.copper = response.readInt();
                kingdom.wood = response.readInt();
                kingdom.stone = response.readInt();
                kingdom.iron = response.readInt();
                kingdom.scrollCount = response.readShort();
                return kingdom;
            }
        }
    }

    /**
     * Uses queryType and queryArg as the filter. For each profile a true boolean sets type 1;
     * otherwise an expireTime follows.
     */
    public static Object[] loadAlliance(Kingdom kingdom, int page, int pageSize) {
        if (kingdom == null) {
            return null;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildMixedRequestB(kingdom.queryType, kingdom.queryArg, page, pageSize))) {
            return null;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return null;
            } else {
                short total = response.readShort();
                byte count = response.readByte();
                kingdom.roster = new Vector();

                for (int index = 0; index < count; ++index) {
                    PlayerProfile profile;
                    (profile = new PlayerProfile()).setId(response.readInt());
                    profile.setName(response.readString());
                    profile.setStance(response.readByte());
                    profile.setRange(response.readByte());
                    profile.setSide(response.readByte());
                    profile.setKind(response.readByte());
                    profile.setTitle(response.readString());
                    if (response.readBoolean()) {
                        profile.setType((byte) 1);
                    } else {
                        profile.expireTime = response.readInt();
                    }

                    kingdom.roster.addElement(profile);
                }

                return new Object[] { kingdom.roster, new Integer(total) };
            }
        }
    }

    /**
     * Bit 64 marks the applicant as handled before event 132 refreshes the list; the alert joins
     * the reply word with the applicant's name.
     */
    public static void applyForKingdom(Kingdom kingdom, Unit2 applicant, boolean accept, ScreenBuilder screen) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (applicant == null) {
            return;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntFlagByteRequest(applicant.getId(), accept, kingdom.queryType))) {
            return;
        } else {
            applicant.setBits(true, 64);
            if (screen != null) {
                screen.dispatchEvent(132);
            }

            String reply = TextTable.getText(66);
            if (accept) {
                reply = "同意";
            }

            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("成功%U申请！", reply + applicant.getName()));
        }
    }

    /**
     * Id -1 handles every application of the current queryType.
     */
    public static void applyAllForKingdom(Kingdom kingdom, boolean accept, ScreenBuilder screen) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntFlagByteRequest(-1, accept, kingdom.queryType))) {
            return;
        } else {
            if (screen != null) {
                screen.dispatchEvent(133);
            }

            String reply = TextTable.getText(66);
            if (accept) {
                reply = "同意";
            }

            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("全部成功%U申请！", reply));
        }
    }

    public static void removeFromArmy(Unit2 member, ScreenBuilder screen) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        } else if (member == null) {
            return;
        } else if (ScreenBuilder.showMessageBox("踢出军队", GameUtil.fillPlaceholder("您确定把玩家%U踢出军队吗？", ColorText.wrapColor("【" + member.getName() + "】", 65280)), 3) == 20) {
            return;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildRankQuery(member.getId()))) {
            return;
        } else {
            member.setBits(true, 64);
            if (screen != null) {
                screen.dispatchEvent(132);
            }

            ScreenBuilder.showAlert("成功把玩家踢出军队！");
        }
    }

    public static void requestSoldier() {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestS())) {
            return;
        } else {
            ScreenBuilder.showAlert("申请成为士兵成功，请耐心等待处理结果！");
        }
    }

    /**
     * Bit 1048576 is set before the request, so the list is fetched at most once per object even
     * when the fetch fails. Each row may be followed by a successor entry, read with the true
     * variant of UnitStats.read.
     */
    public static void loadEnemies(Kingdom kingdom) {
        if (kingdom == null) {
            return;
        } else {
            if (kingdom.hasFlag(1048576)) {
                return;
            }

            kingdom.setFlag(true, 1048576);
            if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestT())) {
                return;
            }

            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return;
            }

            byte count = response.readByte();
            kingdom.buildingsInfo = new UnitStats[count];

            for (int index = 0; index < count; ++index) {
                kingdom.buildingsInfo[index] = UnitStats.read(response, false);
                if (response.readBoolean()) {
                    kingdom.buildingsInfo[index].successor = UnitStats.read(response, true);
                }
            }
        }

    }

    /**
     * On success the successor's stats are copied into the current entry and the successor
     * dropped; a true boolean in the reply then supplies the next successor, and no successor
     * means no further upgrade is offered.
     */
    public static void upgradeHero(Kingdom kingdom, UnitStats stats, ScreenBuilder screen) {
        if (kingdom != null && stats != null) {
            if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteRequestB(stats.type))) {
                return;
            } else {
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return;
                } else {
                    if (stats.successor != null) {
                        stats.type = stats.successor.type;
                        stats.hp = stats.successor.hp;
                        stats.level = stats.successor.level;
                        stats.description = stats.successor.description;
                        stats.selfEffectId = stats.successor.selfEffectId;
                        stats.selfEffectValue = stats.successor.selfEffectValue;
                        stats.selfEffect2Id = stats.successor.selfEffect2Id;
                        stats.selfEffect2Value = stats.successor.selfEffect2Value;
                        stats.enemyEffectId = stats.successor.enemyEffectId;
                        stats.enemyEffectValue = stats.successor.enemyEffectValue;
                        stats.enemyEffect2Id = stats.successor.enemyEffect2Id;
                        stats.enemyEffect2Value = stats.successor.enemyEffect2Value;
                        stats.successor = null;
                    }

                    if (response.readBoolean()) {
                        stats.successor = UnitStats.read(response, true);
                    }

                    if (screen != null) {
                        screen.dispatchEvent(131);
                    }

                    ScreenBuilder.showAlert(GameUtil.fillPlaceholder("%U升级成功！", stats.typeName));
                }
            }
        }
    }

    /**
     * Power and book cost are read once per page and copied onto every entry, so declareWar can
     * show them for whichever target is chosen.
     */
    public static Object[] loadBuildings(Kingdom kingdom, int page, int pageSize) {
        if (kingdom == null) {
            return null;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteByteShortRequestB(kingdom.category, (short) page, pageSize))) {
            return null;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return null;
            } else {
                int total;
                if ((total = response.readInt()) < 0) {
                    ScreenBuilder.showAlert(response.readString());
                    return null;
                } else {
                    byte count = response.readByte();
                    int power = response.readInt();
                    byte books = response.readByte();
                    Vector list = new Vector();

                    for (int index = 0; index < count; ++index) {
                        Kingdom entry;
                        (entry = new Kingdom(-1)).kingdomId = response.readInt();
                        entry.name = response.readString();
                        if (kingdom.category <= 0) {
                            entry.level = response.readByte();
                        } else {
                            entry.memberLevel = response.readByte();
                        }

                        entry.militaryPower = power;
                        entry.scrollCount = (short) books;
                        list.addElement(entry);
                    }

                    kingdom.members = list;
                    return new Object[] { list, new Integer(total) };
                }
            }
        }
    }

    /**
     * Like loadBuildings, but the page also carries a gold cost copied into each entry's
     * attackCost, and a trailing text kept on the list owner as battleLog.
     */
    public static Object[] loadBuildingSet(Kingdom kingdom, int page, int pageSize) {
        if (kingdom == null) {
            return null;
        } else if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteByteShortRequestC(kingdom.category, (short) page, pageSize))) {
            return null;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return null;
            } else {
                int total;
                if ((total = response.readInt()) < 0) {
                    ScreenBuilder.showAlert(response.readString());
                    return null;
                } else {
                    int power = response.readInt();
                    byte books = response.readByte();
                    int goldCost = response.readInt();
                    byte count = response.readByte();
                    Vector list = new Vector();

                    for (int index = 0; index < count; ++index) {
                        Kingdom entry;
                        (entry = new Kingdom(-1)).kingdomId = response.readInt();
                        entry.name = response.readString();
                        if (kingdom.category <= 0) {
                            entry.level = response.readByte();
                        } else {
                            entry.memberLevel = response.readByte();
                        }

                        entry.militaryPower = power;
                        entry.scrollCount = (short) books;
                        entry.attackCost = goldCost;
                        list.addElement(entry);
                    }

                    kingdom.members = list;
                    kingdom.battleLog = response.readString();
                    return new Object[] { list, new Integer(total) };
                }
            }
        }
    }

    /**
     * A drill skips the fund form and sends 0 gold and 0 copper. A real declaration rejects
     * negative funds before anything is sent.
     */
    public static boolean declareWar(Kingdom target, boolean drill) {
        if (target == null) {
            return false;
        }
        String warType = "正式宣战";
        if (drill) {
            warType = "国战演习";
        }
        if (ScreenBuilder.showMessageBox("国家宣战", GameUtil.fillTemplate("需要消耗/cFFFF00军力值%U/p\n 需要消耗/cFFFF00指令书%U/p\n您确定向/cFFFF00【%U】/p国家%U吗？", new String[] { target.militaryPower + "", target.scrollCount + "", target.name, warType }), 3) == 20) {
            return false;
        }
        int goldFund = 0;
        int copperFund = 0;
        if (!drill) {
            PacketBuffer input;
            if ((input = PromptForm.awaitData(PromptForm.createWarFundForm())) == null) {
                return false;
            }
            goldFund = input.readInt();
            copperFund = input.readInt();
            if (goldFund < 0 || copperFund < 0) {
                ScreenBuilder.showAlert("国战资金不能小于0");
                return false;
            }
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntIntIntFlagRequest(target.kingdomId, goldFund, copperFund, drill))) {
            return false;
        }
        ScreenBuilder.showAlert(drill ? "演习宣战成功" : "正式宣战成功");
        return true;
    }

    /**
     * Needs screen 79 of type 0 with a kingdom handler, whose object receives the refreshed block
     * when the reply's boolean is true. Row 9 of useCounts (book type 10) is marked used and
     * decremented before the tabs are redrawn.
     */
    public static boolean forceAttack(Kingdom target) {
        if (target == null) {
            return false;
        }
        if (ScreenBuilder.showMessageBox("国家宣战", GameUtil.fillTemplate("需要消耗：/cFFFF00军力值%U/p\n 需要消耗：/cFFFF00国库黄金%U/p\n 需要消耗：/cFFFF00指令书%U/p\n您确定向/cFFFF00【%U】/p国家发动强制攻击吗？", new String[] { target.militaryPower + "", target.attackCost + "", target.scrollCount + "", target.name }), 3) == 20) {
            return false;
        }
        PacketBuffer input;
        if ((input = PromptForm.awaitData(PromptForm.createWarFundForm())) == null) {
            return false;
        }
        int goldFund = input.readInt();
        int copperFund = input.readInt();
        if (goldFund >= 0 && copperFund >= 0) {
            if (!PacketBuilder.sendBlocking(PacketBuilder.buildCommandTen(target.kingdomId, goldFund, copperFund, false))) {
                return false;
            }
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return false;
            }
            boolean refreshed = response.readBoolean();
            ScreenBuilder screen;
            if ((screen = ScreenBuilder.findByIdAndType(79, 0)) == null) {
                return false;
            }
            PageNavigator navigator;
            if ((navigator = screen.getRenderer()) == null) {
                return false;
            }
            Kingdom shown;
            if ((shown = navigator.getKingdomHandler()) == null) {
                return false;
            }
            if (refreshed) {
                readBasic(shown, response);
            }
            navigator.setKingdomHandler(shown);
            if (shown.useCounts != null && shown.useCounts[9][1] != null) {
                shown.useCounts[9][0] = new Boolean(true);
                shown.useCounts[9][1] = new Integer(((Integer) shown.useCounts[9][1]).intValue() - 1);
            }
            ScreenBuilder.refreshKingdomTabs(screen, shown, true);
            ScreenBuilder.showAlert("正式宣战成功");
            return true;
        }
        ScreenBuilder.showAlert("国战资金不能小于0");
        return false;
    }

    public static void showWarNotice() {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestU())) {
            return;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        int warId = response.readInt();
        String enemy = response.readString();
        // The enemy level arrives zero-based, so 1 is added for display.
        int enemyLevel = response.readByte() + 1;
        int goldFund = response.readInt();
        int copperFund = response.readInt();
        boolean drill = response.readBoolean();
        String prefix = "";
        String message;
        if (drill) {
            message = prefix + GameUtil.fillTemplate("%U(%U级)邀请你的国家进行国战练习。\n国战练习仅为国家演练使用，不会损耗任何国家资源和建筑。", new String[] { enemy, enemyLevel + "" });
        } else {
            message = prefix + GameUtil.fillTemplate("%U(%U级)对你宣战：\n国战资金：/cFFFF00%U/p  /cc45712%U/p\n你可以选择支付与敌国相同的国战资金，国战胜利方将可以赢取所有国战资金。\n如果你拒绝支付，在国战胜利后仍可赢取对方的国战资金，战争资金由国库扣除。\n但如果国战失败，你的国家将受到以下惩罚：\n1. 任意建筑被降低一个等级\n2. 受到对手警告，持续48小时\n3. 现有军力值减少50%，繁荣度下降当前等级上限的30%\n4. 失去国库15%的资金和材料", new String[] { enemy, enemyLevel + "", "黄金" + goldFund, "铜币" + copperFund });
        }
        Vector labels = new Vector();
        Vector values = new Vector();
        Util.addOption(labels, TextTable.getText(4), values, -1);
        Util.addOption(labels, TextTable.getText(10), values, 30100);
        Util.addOption(labels, drill ? "同意邀请" : "同意支付资金", values, 30101);
        Util.addOption(labels, drill ? "拒绝邀请" : "拒绝支付资金", values, 30102);
        // The war id is stored as the menu's state, and the option values 30100 to 30102 go to the
        // ActionHandler with it.
        PageNavigator.create(ScreenBuilder.createTitledMenu(message, Util.toStringArray(labels), values, ActionHandler.getInstance(), (byte) 20, null)).state = warId;
    }

    /**
     * Answer 1 agrees and 2 refuses to pay; any other value is still sent, but no alert is shown.
     */
    public static void answerWarPayment(int answer) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildStateA(answer))) {
            return;
        }
        if (answer == 1) {
            ScreenBuilder.showAlert("成功同意支付国战资金");
            return;
        }
        if (answer == 2) {
            ScreenBuilder.showAlert("成功拒绝支付国战资金");
        }
    }

    /**
     * Builds a throw-away enemy Kingdom: bonus holds the remaining minutes, buildings holds
     * byte[]{type, level} pairs, and penalties holds {Byte id, text} pairs. executePunishment
     * reads them back from the menu's kingdom handler.
     */
    public static void showPunishOptions() {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestW())) {
            return;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        int id = response.readInt();
        Kingdom enemy;
        (enemy = new Kingdom(id)).name = response.readString();
        enemy.bonus = response.readInt();
        byte buildingCount = response.readByte();
        for (int index = 0; index < buildingCount; ++index) {
            byte type = response.readByte();
            byte buildingLevel = response.readByte();
            enemy.buildings.addElement(new byte[] { type, buildingLevel });
        }
        enemy.penalties = new Vector();
        byte penaltyCount = response.readByte();
        for (int index = 0; index < penaltyCount; ++index) {
            byte penaltyId = response.readByte();
            String penaltyText = response.readString();
            enemy.penalties.addElement(new Object[] { new Byte(penaltyId), penaltyText });
        }
        Vector labels = new Vector();
        Vector values = new Vector();
        Util.addOption(labels, TextTable.getText(4), values, -1);
        Util.addOption(labels, "执行惩罚", values, 30106);
        String message = GameUtil.fillTemplate("你可以对 【%U】国 执行以下所有惩罚：\n1.降低对方建筑一个等级\n2.发送警告信息给对方所有国民，信息持续保留48小时\n3.减少敌军军力值50%，降低对方繁荣度上限的30%繁荣值\n4.掠夺对方国库15%的资金和材料\n请在国战结束后2小时内选择惩罚，否则视为放弃。\n(有效剩余时间%U)", new String[] { enemy.name, GameUtil.formatMinutes((int) enemy.bonus, true) });
        PageNavigator.create(ScreenBuilder.createTitledMenu(message, Util.toStringArray(labels), values, ActionHandler.getInstance(), (byte) 22, null)).setKingdomHandler(enemy);
    }

    /**
     * The form returns two list indexes; an index outside its list leaves that choice at 0 when
     * sent.
     */
    public static void executePunishment(Kingdom enemy) {
        if (enemy == null) {
            return;
        }
        byte buildingType = 0;
        byte penaltyId = 0;
        PacketBuffer input;
        if ((input = PromptForm.awaitData(PromptForm.createPunishForm(enemy))) == null) {
            return;
        }
        int buildingIndex = input.readInt();
        int penaltyIndex = input.readInt();
        if (!Util.isOutOfRange(buildingIndex, enemy.buildings)) {
            buildingType = ((byte[]) enemy.buildings.elementAt(buildingIndex))[0];
        }
        if (!Util.isOutOfRange(penaltyIndex, enemy.penalties)) {
            penaltyId = (Byte) ((Object[]) enemy.penalties.elementAt(penaltyIndex))[0];
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntByteByteRequest(enemy.kingdomId, buildingType, penaltyId))) {
            return;
        }
        ScreenBuilder.showAlert("执行惩罚成功！");
    }

    /**
     * attackerSide decides which name is printed as attacker. Only state 2 adds stakes and the
     * defender's reply; states other than 0 to 4 give an empty string.
     */
    public final String getStatusText() {
        String text = "";
        switch (this.warState) {
            case 0:
                text = "并无参与任何国战";
                break;
            case 1:
                text = "在国家战争中被击败，处于系统保护状态中，暂时不会受到攻击。";
                break;
            case 2:
            case 3: {
                if (this.warState == 2) {
                    text = text + "国战模式：正式\n";
                } else if (this.warState == 3) {
                    text = text + "国战模式：演习\n";
                }

                if (this.attackerSide) {
                    text = text + GameUtil.fillTemplate("%U(攻)\nvs\n%U(守)\n", new String[] { this.name, this.enemyName });
                } else {
                    text = text + GameUtil.fillTemplate("%U(攻)\nvs\n%U(守)\n", new String[] { this.enemyName, this.name });
                }

                text = text + GameUtil.fillPlaceholder("时间：%U\n", this.timeText);
                if (this.warState == 2) {
                    text = text + GameUtil.fillTemplate("对赌金：/cFFFF00%U/p  /cc45712%U/p\n防守方应答：%U", new String[] { "黄金" + this.goldStake, "铜币" + this.copperStake, getDefenseReplyName(this.defenseReply) });
                }
                break;
            }
            case 4:
                text = "该国家处于申请中状态";
                break;
            default:
                break;
        }

        return text;
    }

    /**
     * King only. The count must be between 10 and 100 inclusive, so 5 is rejected and 100
     * accepted. The bonus percent is read only with a refreshed block, so without one the alert
     * shows 0. bookType only selects the useCounts row to decrement.
     */
    public final boolean useProsperityItem(byte bookType) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isKing((Unit2) GameActions.player)) {
            ScreenBuilder.showAlert("您不是国王没有权利操作!");
            return false;
        } else {
            PacketBuffer input;
            if ((input = PromptForm.awaitData(PromptForm.createCommandBookForm())) == null) {
                return false;
            } else {
                int bookCount;
                if ((bookCount = input.readInt()) >= 10 && bookCount <= 100) {
                    if (!PacketBuilder.sendBlocking(PacketBuilder.buildByteRequestC((byte) bookCount))) {
                        return false;
                    } else {
                        PacketBuffer response;
                        if ((response = PacketBuilder.getLastPacket()) == null) {
                            return false;
                        } else {
                            boolean refreshed = response.readBoolean();
                            short bonusPercent = 0;
                            if (refreshed) {
                                readBasic(this, response);
                                bonusPercent = response.readShort();
                            }

                            int bookIndex = bookType - 1;
                            if (this.useCounts != null && this.useCounts[bookIndex][1] != null) {
                                this.useCounts[bookIndex][0] = new Boolean(true);
                                this.useCounts[bookIndex][1] = new Integer(((Integer) this.useCounts[bookIndex][1]).intValue() - 1);
                            }

                            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("您已成功使用“繁荣增幅”指令。您的国家通过任务可获得的繁荣度将提高/c00FF00%U%/p。效果维持24小时。", bonusPercent + ""));
                            return true;
                        }
                    }
                } else {
                    ScreenBuilder.showAlert("请输入 10-100 之间的指令书数量。");
                    return false;
                }
            }
        }
    }

    /**
     * Loads a fresh copy of this kingdom, opens mail operation 3 with it, then shows the battleLog
     * of the kingdom held by screen 79 of type 3, if that screen and its handler exist. Returns
     * true even when the load fails.
     */
    public final boolean declareSpyWar() {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        } else if (!this.isKing((Unit2) GameActions.player)) {
            ScreenBuilder.showAlert("您不是国王没有权利操作!");
            return false;
        } else {
            Kingdom detail;
            if (!(detail = new Kingdom(this.kingdomId)).isInvalid()) {
                loadKingdomWith(detail, (byte) 0);
            }
            ScreenBuilder.sendMailOperation(detail, (byte) 3);
            ScreenBuilder screen;
            PageNavigator navigator;
            Kingdom shown;
            if ((screen = ScreenBuilder.findByIdAndType(79, 3)) != null && (navigator = screen.getRenderer()) != null && (shown = navigator.getKingdomHandler()) != null) {
                ScreenBuilder.showAlert(shown.battleLog);
            }

            return true;
        }
    }

    /**
     * Used for entries from loadRoleSet, which carry attacker and defender names instead of
     * attackerSide.
     */
    public final String describeWarDetail() {
        String text = "";
        if (this.warState == 2) {
            text = text + "国战模式：正式\n";
        } else if (this.warState == 3) {
            text = text + "国战模式：演习\n";
        }

        text = text + GameUtil.fillTemplate("%U(攻)\nvs\n%U(守)\n", new String[] { this.attackerName, this.defenderName });
        text = text + GameUtil.fillPlaceholder("时间：%U\n", this.timeText);
        if (this.warState == 2) {
            text = text + GameUtil.fillTemplate("国战资金：/cFFFF00%U/p  /cc45712%U/p\n防守方应答：%U", new String[] { "黄金" + this.goldStake, "铜币" + this.copperStake, getDefenseReplyName(this.defenseReply) });
        }

        return text;
    }

    /**
     * All treasury and stake getters format through Util.formatValue with the same second
     * argument, 1.
     */
    public final String getGoldText() {
        return Util.formatValue(this.gold, 1);
    }

    public final String getGrainText() {
        return Util.formatValue(this.grain, 1);
    }

    public final String getCopperText() {
        return Util.formatValue(this.copper, 1);
    }

    public final String getWoodText() {
        return Util.formatValue(this.wood, 1);
    }

    public final String getStoneText() {
        return Util.formatValue(this.stone, 1);
    }

    public final String getIronText() {
        return Util.formatValue(this.iron, 1);
    }

    public final String getGoldStakeText() {
        return Util.formatValue(this.goldStake, 1);
    }

    public final String getCopperStakeText() {
        return Util.formatValue(this.copperStake, 1);
    }

    public final int getLevelPlusOne() {
        return this.level + 1;
    }

    /**
     * Request code 15074. A negative first byte carries an error text. Otherwise three gains are
     * added to the player's goldA, goldB and copper only when positive, and the item text from
     * PacketBuilder.formatItemMessage is appended to the alert.
     */
    public static void sendAnnouncement() {
        Hero player;
        if ((player = GameActions.player) == null) {
            return;
        } else if (!PacketBuilder.sendBlocking(new PacketBuffer(15074))) {
            return;
        } else {
            PacketBuffer response;
            if ((response = PacketBuilder.getLastPacket()) == null) {
                return;
            } else if (response.readByte() < 0) {
                ScreenBuilder.showAlert(response.readString());
            } else {
                StringBuffer buffer = new StringBuffer();
                int goldGain = response.readInt();
                int secondGain = response.readInt();
                int copperGain = response.readInt();
                if (goldGain > 0) {
                    player.goldA += goldGain;
                    buffer.append(goldGain + Unit2.getCurrencyName(11));
                }

                if (secondGain > 0) {
                    player.goldB += secondGain;
                    buffer.append(secondGain + Unit2.getCurrencyName(12));
                }

                if (copperGain > 0) {
                    player.copper += copperGain;
                    buffer.append(copperGain + Unit2.getCurrencyName(13));
                }

                buffer.append(PacketBuilder.formatItemMessage(response, -1));
                ScreenBuilder.showAlert(buffer.toString());
            }
        }
    }

    /**
     * Request code 15075 keyed by the item's createTime; the item must be an EquipItem for the
     * cast to succeed. A successful reply is decoded into a new ItemBox and opened with mode 6.
     */
    public static void showPetDetail(GameItem item) {
        if (item == null) {
            return;
        } else {
            PacketBuffer request;
            (request = new PacketBuffer(15075)).writeLong(((EquipItem) item).createTime);
            if (!PacketBuilder.sendBlocking(request)) {
                return;
            } else {
                PacketBuffer response;
                if ((response = PacketBuilder.getLastPacket()) == null) {
                    return;
                } else if (response.readByte() < 0) {
                    ScreenBuilder.showAlert(response.readString());
                } else {
                    ItemBox pet = new ItemBox(null);
                    ItemBox.decodeInto(response, pet);
                    pet.refresh();
                    ScreenBuilder.openPetInfo(pet, null, (byte) 6);
                }
            }
        }
    }
}
