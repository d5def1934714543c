/*
 * Models a player record on top of Hero and drives the friend, team, mentor, role-trading, VIP and
 * quiz screens that work with such records. Most static helpers follow one pattern. They build a
 * PacketBuffer, send it with PacketBuilder.sendBlocking, then read PacketBuilder.getLastPacket()
 * field by field in the exact order the reply carries them, creating one PlayerProfile per row.
 * buildMenuOptions turns a context code into aligned label and action-id vectors for
 * ScreenBuilder. A profile used as a search context keeps filter indices and the last loaded page,
 * and static quiz fields carry state from startQuiz to answerQuiz.
 */
package unnamed;

import java.util.Vector;

/**
 * Besides describing one player, an instance can act as the search context for the role shop and
 * apprentice lists. Its filter indices pick entries from the filter arrays below, and shopItems
 * and apprentices hold the last page loaded through it, which getShopItem and getApprentice index
 * into.
 */
public final class PlayerProfile extends Hero {
    public String mapName;
    /**
     * readProfile fills this with a raw int from the packet, which getOnlineStatusText formats as
     * minutes. getRemainingText and getRemainingMinutes compare it with the current clock in
     * milliseconds.
     */
    public long expireTime;
    /**
     * packFields maps values 0 to 2 to packed bit pairs, and getDisplayName adds a tag for 3 and
     * 4. loadShopItems copies one list-wide byte into every row, and createDefault picks it at
     * random.
     */
    private byte relation;
    public String extraText;
    public int price;
    public Sprite profileNode;
    /**
     * Only loadShop sets this, from the shop row reply; updateGraphicLink returns it unchanged.
     */
    private int graphicLink;
    /**
     * A bit mask tested with hasFlag2. In loadShopItems, bit 1 or bit 8 means a vipTier byte
     * follows in the row.
     */
    public byte flags4;
    /**
     * Read per apprentice row in loadApprentices and later passed as the menu title by
     * showDeclareMenu.
     */
    private String declaration;
    public String caption;
    public String note;
    public int index;
    public int value;
    public GameItem gameItem;
    public int amount;
    /**
     * posX and posY are stored as bytes, so setPosition keeps only the low eight bits of each
     * coordinate.
     */
    private byte posX;
    private byte posY;
    public Object image;
    public short stars;
    public String label;
    /**
     * Selects the search payload loadShop sends: 2 sends text, 3 sends number, and any other value
     * sends the level, price and sort bytes. readTitleInfo switches it to 2 or 3.
     */
    public byte kind2 = 1;
    public String alias;
    public String titleName;
    public String profileText;
    public String offlineTask;
    public String progressText;
    public int count3;
    public int count4;
    public int count5;
    public int honor;
    public int rating;
    public int locationId;
    public short starLevel;
    public byte typeCode;
    public byte relationBase;
    public byte expireTier;
    /**
     * text and number are only meaningful while kind2 is 2 or 3 respectively; readTitleInfo fills
     * them from the prompt form.
     */
    private String text;
    private int number;
    /**
     * These are indices into levelFilters, priceFilters and sortNames, not the values sent to the
     * server. The getters translate them, and an out-of-range index becomes -1.
     */
    public byte levelFilter;
    public byte priceFilter;
    public byte sortIndex;
    /**
     * Replaced wholesale by every loadShop call, so indices from an earlier page are not valid
     * after a reload.
     */
    private Vector shopItems = new Vector();
    /**
     * Index 0 holds -1, which buildLevelNames labels as the catch-all entry and loadShop sends as
     * "no filter". Every other value is both sent as is and passed to GameTables.getJobName for
     * its label.
     */
    private byte[] levelFilters = {-1, 1, 2, 3, 4, 5, 6};
    /**
     * Like levelFilters, -1 labels as the unlimited entry. The other values get their labels from
     * GameTables.getSexName.
     */
    private byte[] priceFilters = {-1, 0, 1};
    /**
     * Five labels parallel to sortValues; loadShop maps sortIndex 0 to 4 onto the wire values -1,
     * 1, 2, 3 and 4 with its own switch.
     */
    private static String[] sortNames = {"不限", "等级低到高", "等级高到低", "价格低到高", "价格高到低"};
    private byte[] sortValues = {-1, 1, 2, 3, 4};
    /**
     * Shared by startQuiz and answerQuiz. startQuiz stores the question id and the two mode flags,
     * and answerQuiz sends them back and restarts the quiz with the same flags.
     */
    private static short quizAnswer = 0;
    private static boolean quizOpened = false;
    private static boolean quizHelped = false;
    /**
     * Index choices for the apprentice search, read by loadApprentices, getLevelChoiceName and
     * getOnlineChoiceName.
     */
    public byte levelChoice;
    public byte onlineChoice;
    private Vector apprentices = new Vector();
    /**
     * Wire values for the apprentice online filter. buildOnlineNames labels them by position from
     * onlineNames, so both arrays have three entries.
     */
    private byte[] onlineFilters = {1, 2, 3};
    private static String[] onlineNames = {TextTable.getText(174), "离线", "全部"};

    public final int updateGraphicLink() {
        return this.graphicLink;
    }

    /**
     * True when any bit of n is set in flags4; for example, flags4 = 9 with n = 8 gives 9 & 8 = 8,
     * so true.
     */
    public final boolean hasFlag2(final int n) {
        return (this.flags4 & n) != 0x0;
    }

    /**
     * Each coordinate is cast to byte, so values outside -128..127 wrap; 200 is stored as -56.
     */
    public final void setPosition(final int n, final int n2) {
        this.posX = (byte)n;
        this.posY = (byte)n2;
    }

    /**
     * Returns the stored x coordinate only; getPosY is its counterpart.
     */
    public final byte propagatePosition() {
        return this.posX;
    }

    public final byte getPosY() {
        return this.posY;
    }

    /**
     * Reads one profile row in the fixed server order. setRange and setSide also rewrite bits of
     * code, so calling them keeps code consistent with the read values. A true boolean marks the
     * player with state 1 and no expire value follows; a false boolean is followed by an int
     * stored in expireTime. The final flag byte brings an extra vipTier byte only when bit 1 or
     * bit 2 is set.
     */
    public static PlayerProfile readProfile(final PacketBuffer from) {
        if (from == null) {
            return null;
        }
        final PlayerProfile playerProfile = new PlayerProfile();
        playerProfile.id = from.readInt();
        playerProfile.name = from.readString();
        playerProfile.power = from.readByte();
        playerProfile.setRange(from.readByte());
        playerProfile.setSide(from.readByte());
        playerProfile.rankLevel = from.readByte();
        playerProfile.rating = from.readInt();
        playerProfile.stars = from.readShort();
        if (!from.readBoolean()) {
            playerProfile.expireTime = (long)from.readInt();
        }
        else {
            playerProfile.addState(1);
        }
        final byte byte1 = from.readByte();
        if (Util.hasBit(1, byte1) || Util.hasBit(2, byte1)) {
            playerProfile.vipTier = from.readByte();
        }
        return playerProfile;
    }

    /**
     * The id and type byte come first. Type 3 builds a plain Hero, and type 5 builds a Hireling
     * that reads an extra short itemId before the shared fields. createGraphic runs last because
     * it needs code, sub and meta already filled.
     */
    public static Hero readEntity(final PacketBuffer packetBuffer) {
        if (packetBuffer == null) {
            return null;
        }
        final int int1 = packetBuffer.readInt();
        final byte byte1 = packetBuffer.readByte();
        Hero hero = null;
        if (byte1 == 3) {
            hero = new Hero();
        }
        else if (byte1 == 5) {
            ((Hireling)(hero = new Hireling())).itemId = packetBuffer.readShort();
        }
        hero.id = int1;
        hero.code = packetBuffer.readInt();
        hero.sub = packetBuffer.readInt();
        hero.meta = packetBuffer.readInt();
        hero.name = packetBuffer.readString();
        hero.level = packetBuffer.readByte();
        hero.subLevel = packetBuffer.readByte();
        hero.attack = packetBuffer.readInt();
        hero.cacheA = packetBuffer.readInt();
        hero.graphic = hero.createGraphic(false);
        return hero;
    }

    /**
     * State 1 short-circuits to text 174. Otherwise expireTime is formatted as minutes, a blank
     * result falls back to text 175, and a non-blank one gets text 176 appended.
     */
    public final String getOnlineStatusText() {
        if (this.hasState(1)) {
            return TextTable.getText(174);
        }
        final String s;
        if (Util.isBlank(s = GameUtil.formatMinutes((int)this.expireTime, false))) {
            return TextTable.getText(175);
        }
        return s + TextTable.getText(176);
    }

    /**
     * Produces name, then in parentheses the level template from text 177 followed by the job name
     * looked up from the range bits.
     */
    public final String getDisplayNameText() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.name).append(" (");
        sb.append(GameUtil.fillPlaceholder(TextTable.getText(177), "" + this.level));
        sb.append(GameTables.getJobName(this.getRange())).append(")");
        return sb.toString();
    }

    public final void setMapName(final String mapName) {
        this.mapName = mapName;
    }

    /**
     * Delegates entirely to GameUtil.remainingMillis with expireTime; the result is whatever that
     * helper returns, cast to int there.
     */
    public final int getRemainingMinutes() {
        return GameUtil.remainingMillis(this.expireTime);
    }

    /**
     * Rounds any partial minute up. For example, 90,000 ms left gives 1 whole minute plus a 30,000
     * ms remainder, so 2 minutes are formatted. Expired or zero time returns an empty string,
     * which buildDetailText treats as "omit this segment".
     */
    private String getRemainingText() {
        final long n;
        if ((n = this.expireTime - System.currentTimeMillis()) <= 0L) {
            return "";
        }
        int n2 = (int)(n / 60000L);
        if (n % 60000L > 0L) {
            ++n2;
        }
        return GameUtil.formatMinutes(n2, true);
    }

    public final void setExpireTime(final long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Keeps the raw value in flags3 and also applies it as the unit state, so hasState checks see
     * the same bits.
     */
    public final void setFlags(final int flags) {
        this.flags3 = flags;
        this.setState(flags);
    }

    public final void setNote(final String note) {
        this.note = note;
    }

    public final byte getRelation() {
        return this.relation;
    }

    public final void setRelation(final byte relation) {
        this.relation = relation;
    }

    /**
     * Mirrors the low bit of b into bit 0 of code after the superclass stores it. For example,
     * code 0b1010 with b = 1 becomes 0b1011.
     */
    @Override
    public final void setSide(final byte b) {
        super.setSide(b);
        this.code &= 0xFFFFFFFE;
        this.code |= (b & 0x1);
    }

    /**
     * Bits 1-2 of code take the low two bits of b; mask 0xFFFFFFF9 clears just those two. For
     * example, b = 3 ORs in 3 << 1 = 6.
     */
    @Override
    public final void setLevel(final byte b) {
        super.setLevel(b);
        this.code &= 0xFFFFFFF9;
        this.code |= (b & 0x3) << 1;
    }

    /**
     * Bits 3-6 of code take the low four bits of b; mask 0xFFFFFF87 clears just those four. For
     * example, b = 5 ORs in 5 << 3 = 40.
     */
    @Override
    public final void setRange(final byte b) {
        super.setRange(b);
        this.code &= 0xFFFFFF87;
        this.code |= (b & 0xF) << 3;
    }

    /**
     * Side and level are random 0 or 1, the range comes from applyMode(0) using the default
     * relationBase, and relation comes from Util.randomBelow(3), which packFields maps through its
     * 0-2 cases.
     */
    public static PlayerProfile createDefault() {
        final PlayerProfile playerProfile;
        (playerProfile = new PlayerProfile()).setSide((byte)Util.randomInt(0, 1));
        playerProfile.setLevel((byte)Util.randomInt(0, 1));
        playerProfile.applyMode(0);
        playerProfile.relation = (byte)Util.randomBelow(3);
        return playerProfile;
    }

    /**
     * The range is looked up from relationBase and the given mode, then setRange also rewrites
     * bits 3-6 of code.
     */
    public final void applyMode(final int n) {
        this.setRange(GameTables.getRelation(this.relationBase, n));
    }

    /**
     * Unlike the setters, this replaces code entirely. It first packs side, level and range, then
     * passes them through Unit2.applyFlags and adds two relation-derived nibbles at bits 7 and 13.
     * For example, side 1, level 2 and range 5 pack to 1 | 4 | 40 = 45. Relation 2 then adds 3 <<
     * 7 = 384 and 2 << 13 = 16384 to whatever applyFlags returned.
     */
    public final void packFields() {
        // bit 0: sex, bits 1-2: race, bits 3-6: job
        final int n = 0 | (this.getSide() & 0x1) | (this.getLevel() & 0x3) << 1 | (this.getRange() & 0xF) << 3;
        final int applyFlags = Unit2.applyFlags(n);
        int n4 = 1;
        int n5 = 1;
        // Relations outside 0 to 2 keep the initial pair 1 and 1, the same as relation 0.
        switch (this.relation) {
            case 0: {
                n4 = 1;
                n5 = 1;
                break;
            }
            case 1: {
                n4 = 2;
                n5 = 1;
                break;
            }
            case 2: {
                n4 = 3;
                n5 = 2;
                break;
            }
        }
        this.code = applyFlags | (n4 & 0xF) << 7 | (n5 & 0xF) << 13;
    }

    /**
     * List-only variant: no screen is built and the caller gets just the action-id vector.
     */
    public static Vector buildMenuItems(final Unit2 unit2, final int n) {
        return buildMenuOptions(null, unit2, n, true, null);
    }

    /**
     * Shows the menu on screenBuilder and discards the returned ids; showMenuTitled does the same
     * with a title string.
     */
    public static void showMenu(final ScreenBuilder screenBuilder, final Unit2 unit2, final int n) {
        buildMenuOptions(screenBuilder, unit2, n, false, null);
    }

    public static void showMenuTitled(final ScreenBuilder screenBuilder, final Unit2 unit2, final int n, final String s) {
        buildMenuOptions(screenBuilder, unit2, n, false, s);
    }

    /**
     * Builds two parallel vectors through addOption, so label i always belongs to action id i. The
     * context code n selects which options appear. b set to true suppresses building the screen.
     * It returns null when the unit is missing, has bit 64, or there is no current player;
     * otherwise it returns the id vector.
     */
    private static Vector buildMenuOptions(final ScreenBuilder screenBuilder, final Unit2 unit2, final int n, final boolean b, final String s) {
        if (unit2 == null) {
            return null;
        }
        if (unit2.hasBits(64)) {
            return null;
        }
        final Hero player;
        if ((player = GameActions.player) == null) {
            return null;
        }
        PageNavigator navigator = null;
        ChatMessage context = null;
        if (screenBuilder != null) {
            navigator = screenBuilder.getRenderer();
        }
        if (navigator != null) {
            context = navigator.getChatMessage();
        }
        // Decides between the personal-interaction group (11007) and the team group in context 0.
        final boolean notLeaderFlag = unit2.isCategoryOne();
        int n2 = 0;
        // Units in category 51 or 52 get the extra 11280 entry in context 0 only.
        if (unit2.category == 51 || unit2.category == 52) {
            n2 = 1;
        }
        final Vector<String> vector = new Vector<String>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        // n3 marks a target that is someone other than the local player and has an id of 10 or
        // more. For such targets every context but 15 begins with 11000 and 11010, and context 1
        // adds its own block.
        int n3 = 0;
        if (unit2.id != GameActions.getPlayerId()) {
            if (unit2.id >= 10) {
                n3 = 1;
            }
        }
        if (n3 != 0 && n != 15) {
            addOption(vector, TextTable.getText(106), vector2, 11000);
            addOption(vector, TextTable.getText(180), vector2, 11010);
        }
        // getListType yields 0, 1, 2, 3, 4, 7 or 9, openShopItem passes 15 and showDeclareMenu
        // passes 16. Codes without a case, such as 6 or 11, get only the shared prefix.
        switch (n) {
            case 0: {
                if (n2 == 1) {
                    addOption(vector, TextTable.getText(181), vector2, 11280);
                }
                if (notLeaderFlag) {
                    addOption(vector, TextTable.getText(137), vector2, 11007);
                }
                if (!notLeaderFlag) {
                    // The invite entry needs a player who is not displaced, a target not already
                    // active in a team, and a target who is not already in the player's unit.
                    if (!player.isDisplaced() && !unit2.isActive() && !player.containsUnit(unit2.id)) {
                        addOption(vector, TextTable.getText(184), vector2, 11008);
                    }
                    if (!player.isActive()) {
                        addOption(vector, TextTable.getText(16), vector2, 11009);
                    }
                    // The 11003 entry is only offered when the two units do not share a slot and
                    // the target is not displaced.
                    if (!Unit2.sameSlot(player, unit2) && !unit2.isDisplaced()) {
                        addOption(vector, TextTable.getText(22), vector2, 11003);
                    }
                }
                addOption(vector, TextTable.getText(42), vector2, 11246);
                addTierOptions(vector, vector2, 4, unit2);
                addOption(vector, TextTable.getText(183), vector2, 11001);
                addOption(vector, TextTable.getText(131), vector2, 11002);
                addTierOptions(vector, vector2, 3, unit2);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                addTierOptions(vector, vector2, 1, unit2);
                addTierOptions(vector, vector2, 0, unit2);
                // Feature bit 256 in GameActions.features gates the last two entries of context 0.
                if (Util.hasBit(256, GameActions.features)) {
                    addOption(vector, TextTable.getText(182), vector2, 11290);
                    addOption(vector, "表达好感", vector2, 11346);
                    break;
                }
                break;
            }
            case 1: {
                // With a chat message as context, entries depend on what the message carries:
                // images, faces, a count, and flag bits 32, 1 and 512.
                if (context != null) {
                    if (context.hasImages()) {
                        addOption(vector, TextTable.getText(185), vector2, 11250);
                    }
                    if (context.hasFaces()) {
                        addOption(vector, TextTable.getText(186), vector2, 11251);
                    }
                    if (context.hasCount()) {
                        addOption(vector, TextTable.getText(187), vector2, 11286);
                    }
                    if (Util.hasBit(32, context.flags)) {
                        addOption(vector, TextTable.getText(188), vector2, 11258);
                        addOption(vector, TextTable.getText(189), vector2, 11301);
                    }
                    if (Util.hasBit(1, context.flags)) {
                        addOption(vector, TextTable.getText(190), vector2, 11038);
                    }
                    if (Util.hasBit(512, context.flags)) {
                        addOption(vector, TextTable.getText(191), vector2, 11302);
                    }
                }
                if (n3 != 0) {
                    addOption(vector, TextTable.getText(183), vector2, 11001);
                    addOption(vector, TextTable.getText(131), vector2, 11002);
                    addOption(vector, TextTable.getText(42), vector2, 11246);
                    // Entries 11008 and 11009 are offered from chat only in channels 2 and 5.
                    if (context != null && (context.channel == 2 || context.channel == 5)) {
                        addOption(vector, TextTable.getText(184), vector2, 11008);
                        addOption(vector, TextTable.getText(16), vector2, 11009);
                    }
                    addOption(vector, TextTable.getText(135), vector2, 11005);
                    addTierOptions(vector, vector2, 1, unit2);
                }
                // Without a chat context, 11241 is skipped, while 11242 is added in every case.
                if (context != null && context.channel != 6) {
                    addOption(vector, TextTable.getText(192), vector2, 11241);
                }
                addOption(vector, TextTable.getText(193), vector2, 11242);
                break;
            }
            case 2: {
                addOption(vector, "修改备注", vector2, 11336);
                addOption(vector, TextTable.getText(42), vector2, 11246);
                addOption(vector, TextTable.getText(194), vector2, 11011);
                addOption(vector, TextTable.getText(131), vector2, 11002);
                addOption(vector, TextTable.getText(195), vector2, 11248);
                addTierOptions(vector, vector2, 4, unit2);
                addOption(vector, TextTable.getText(184), vector2, 11008);
                addOption(vector, TextTable.getText(16), vector2, 11009);
                addTierOptions(vector, vector2, 3, unit2);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                addTierOptions(vector, vector2, 1, unit2);
                addOption(vector, TextTable.getText(190), vector2, 11038);
                break;
            }
            case 3: {
                addOption(vector, "修改备注", vector2, 11336);
                addOption(vector, TextTable.getText(138), vector2, 11011);
                addOption(vector, TextTable.getText(183), vector2, 11001);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                addTierOptions(vector, vector2, 1, unit2);
                addOption(vector, TextTable.getText(190), vector2, 11038);
                break;
            }
            case 18:
            case 4:
            case 14:
            case 16:
            case 17: {
                addTierOptions(vector, vector2, 4, unit2);
                addOption(vector, TextTable.getText(183), vector2, 11001);
                addOption(vector, TextTable.getText(131), vector2, 11002);
                addOption(vector, TextTable.getText(42), vector2, 11246);
                addTierOptions(vector, vector2, 3, unit2);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                addTierOptions(vector, vector2, 1, unit2);
                addOption(vector, TextTable.getText(190), vector2, 11038);
                addOption(vector, TextTable.getText(182), vector2, 11290);
                break;
            }
            // Rank entries need a positive player rank lower than the target's. Rank 1 gets all
            // three entries, ranks 2-3 get two, and rank 4 gets one. For example, player rank 2
            // against target rank 3 adds 11018 and 11161.
            case 5: {
                final byte rank;
                if ((rank = player.rankLevel) > 0 && rank < unit2.rankLevel) {
                    if (rank >= 1 && rank <= 4) {
                        addOption(vector, TextTable.getText(197), vector2, 11018);
                    }
                    if (rank >= 1 && rank < 4) {
                        addOption(vector, TextTable.getText(198), vector2, 11161);
                    }
                    if (rank == 1) {
                        addOption(vector, TextTable.getText(199), vector2, 11162);
                    }
                }
                addOption(vector, TextTable.getText(42), vector2, 11246);
                addOption(vector, TextTable.getText(183), vector2, 11001);
                addOption(vector, TextTable.getText(131), vector2, 11002);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                addTierOptions(vector, vector2, 1, unit2);
                addOption(vector, TextTable.getText(190), vector2, 11038);
                break;
            }
            case 7: {
                addOption(vector, TextTable.getText(42), vector2, 11246);
                break;
            }
            case 8: {
                addOption(vector, TextTable.getText(42), vector2, 11246);
                addOption(vector, TextTable.getText(183), vector2, 11001);
                addOption(vector, TextTable.getText(131), vector2, 11002);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                addTierOptions(vector, vector2, 1, unit2);
                addOption(vector, TextTable.getText(190), vector2, 11038);
                break;
            }
            case 9: {
                addOption(vector, "修改备注", vector2, 11336);
                addOption(vector, TextTable.getText(42), vector2, 11246);
                addOption(vector, TextTable.getText(195), vector2, 11248);
                addOption(vector, TextTable.getText(196), vector2, 11253);
                addTierOptions(vector, vector2, 3, unit2);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                addTierOptions(vector, vector2, 1, unit2);
                addOption(vector, TextTable.getText(190), vector2, 11038);
                break;
            }
            // The shop context skips the shared prefix and uses its own action ids, all distinct
            // from the player-list ids.
            case 15: {
                addOption(vector, TextTable.getText(201), vector2, 11289);
                addOption(vector, TextTable.getText(202), vector2, 11292);
                addOption(vector, TextTable.getText(203), vector2, 11293);
                addOption(vector, TextTable.getText(187), vector2, 11297);
                addOption(vector, TextTable.getText(135), vector2, 11296);
                addOption(vector, TextTable.getText(204), vector2, 11294);
                addOption(vector, TextTable.getText(205), vector2, 11295);
                addOption(vector, GameUtil.fillPlaceholder("查看%U仓库", "VIP"), vector2, 11315);
                addOption(vector, TextTable.getText(182), vector2, 11291);
                addOption(vector, TextTable.getText(206), vector2, 11299);
                break;
            }
            case 10: {
                addOption(vector, TextTable.getText(200), vector2, 30104);
                addOption(vector, TextTable.getText(42), vector2, 11246);
                addOption(vector, TextTable.getText(183), vector2, 11001);
                addOption(vector, TextTable.getText(131), vector2, 11002);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                addTierOptions(vector, vector2, 1, unit2);
                addOption(vector, TextTable.getText(190), vector2, 11038);
                break;
            }
            case 12: {
                addOption(vector, TextTable.getText(42), vector2, 11246);
                break;
            }
            case 13: {
                addOption(vector, TextTable.getText(190), vector2, 11038);
                addOption(vector, TextTable.getText(183), vector2, 11001);
                addOption(vector, TextTable.getText(42), vector2, 11246);
                addOption(vector, TextTable.getText(131), vector2, 11002);
                addOption(vector, TextTable.getText(135), vector2, 11005);
                break;
            }
        }
        // The screen is only built for display calls that supply a ScreenBuilder; the id vector is
        // returned in both cases.
        if (!b && screenBuilder != null) {
            ScreenBuilder.createPlayerEntry(Util.toStringArray(vector), vector2, screenBuilder, unit2, s);
        }
        return vector2;
    }

    /**
     * Adds at most one entry per call. Kinds 0-2 check state bits 32768, 2048 and 131072 on the
     * unit. Kind 3 requires the player to have team slots and a rank from 1 to 4. Kind 4 requires
     * a player whose tier is not 1 and whose level is 40 or less. Any other kind adds nothing.
     */
    private static void addTierOptions(final Vector vector, final Vector vector2, final int n, final Unit2 unit2) {
        if (unit2 == null) {
            return;
        }
        final Hero player = GameActions.player;
        switch (n) {
            case 0: {
                if (unit2.hasState(32768)) {
                    addOption(vector, TextTable.getText(190), vector2, 11038);
                    return;
                }
                break;
            }
            case 1: {
                if (unit2.hasState(2048)) {
                    addOption(vector, TextTable.getText(208), vector2, 11036);
                    return;
                }
                break;
            }
            case 2: {
                if (unit2.hasState(131072)) {
                    addOption(vector, TextTable.getText(135), vector2, 11005);
                    return;
                }
                break;
            }
            case 3: {
                if (player != null && player.teamSlots > 0 && player.rankLevel >= 1 && player.rankLevel <= 4) {
                    addOption(vector, TextTable.getText(134), vector2, 11004);
                    return;
                }
                break;
            }
            case 4: {
                if (player != null && player.tier != 1 && player.level <= 40) {
                    addOption(vector, TextTable.getText(207), vector2, 11252);
                }
                break;
            }
        }
    }

    /**
     * Appending to both vectors on every call keeps labels and ids aligned by index, which
     * createPlayerEntry relies on.
     */
    private static void addOption(final Vector vector, final String s, final Vector vector2, final int n) {
        vector.addElement(s);
        vector2.addElement(new Integer(n));
    }

    /**
     * Translates the open screen's slot into the context code used by buildMenuOptions. Slot 60
     * reads the selected tab label of list 240: texts 126, 131, 145 and 150 give 2, 3, 4 and 9,
     * and any other label gives 0. Slots 64, 73 and 93 give 1, 0 and 7. Any other slot gives 0,
     * and a null screen gives -1.
     */
    public static int getListType(final ScreenBuilder screenBuilder) {
        if (screenBuilder == null) {
            return -1;
        }
        int n = 0;
        switch (screenBuilder.getSlot()) {
            case 60: {
                final ScrollList listChild = screenBuilder.getListChild(240);
                if (listChild != null) {
                    final String text = ((ScrollingTextWidget) listChild.selected).getText();
                    if (text.equals(TextTable.getText(126))) {
                        n = 2;
                        break;
                    }
                    if (text.equals(TextTable.getText(131))) {
                        n = 3;
                        break;
                    }
                    if (text.equals(TextTable.getText(145))) {
                        n = 4;
                        break;
                    }
                    if (text.equals(TextTable.getText(150))) {
                        n = 9;
                    }
                }
                break;
            }
            case 64: {
                n = 1;
                break;
            }
            case 73: {
                n = 0;
                break;
            }
            case 93: {
                n = 7;
                break;
            }
        }
        return n;
    }

    /**
     * A String payload is sent as task text, and any other payload is cast to Integer and sent as
     * a task step. The security lock check runs first. Action 0 and action 1 each get their own
     * success alert, and any other action gets a generic one.
     */
    public static boolean handleFriendAction(final byte b, final byte b2, final Object o) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        PacketBuffer packetBuffer = null;
        if (!PacketBuilder.sendBlocking(packetBuffer = o instanceof String ? PacketBuilder.buildTaskText(b, (String) o)
                : PacketBuilder.buildTaskStep(b, ((Integer) o).intValue()))) {
            return false;
        }
        String s = "操作成功！";
        if (b == 0) {
            s = "成功加为好友";
        }
        else if (b == 1) {
            s = "成功屏蔽玩家";
        }
        ScreenBuilder.showAlert(s);
        return true;
    }

    /**
     * Action 0 and action 1 get their own alerts. Other actions still return true after a
     * successful send, with no alert.
     */
    public static boolean handleBlockAction(final byte b, final int n) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildNoticeRequest(b, n))) {
            return false;
        }
        if (b == 0) {
            ScreenBuilder.showAlert("删除好友成功！");
        }
        else if (b == 1) {
            ScreenBuilder.showAlert("取消屏蔽成功！");
        }
        return true;
    }

    /**
     * The security lock is checked before the null check, so a null unit can still trigger the
     * lock prompt.
     */
    public static boolean sendMasterRequest(final Unit2 unit2) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (unit2 == null) {
            return false;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildIntRequestC(unit2.id))) {
            return false;
        }
        ScreenBuilder.showAlert("成功向对方发送拜师请求,请耐心等候!");
        return true;
    }

    /**
     * A message box result of 20 is treated as cancel, the same convention used by every
     * confirmation here. A negative status byte in the reply carries an error string. Otherwise
     * that byte is stored as player attribute 65.
     */
    public static boolean releaseApprentice(final Unit2 unit2) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (unit2 == null) {
            return false;
        }
        // The unit is cast to PlayerProfile to show its display name in green (65280 is 0x00FF00).
        if (ScreenBuilder.showMessageBox(TextTable.getText(196), GameUtil.fillPlaceholder("您确定和%U解除师徒关系吗？", ColorText.wrapColor(((PlayerProfile) unit2).getDisplayName(false), 65280)), 3) == 20) {
            return false;
        }
        final PacketBuffer buildReleaseApprentice = PacketBuilder.buildIntAnd64Request(unit2.id);
        if (!PacketBuilder.sendBlocking(buildReleaseApprentice)) {
            return false;
        }
        final PacketBuffer packetBuffer;
        if ((packetBuffer = PacketBuilder.getLastPacket()) == null) {
            return false;
        }
        final byte byte1;
        if ((byte1 = packetBuffer.readByte()) < 0) {
            ScreenBuilder.showAlert(packetBuffer.readString());
            return false;
        }
        final Hero player;
        if ((player = GameActions.player) != null) {
            player.setAttribute(65, (int)byte1);
        }
        ScreenBuilder.showAlert("解除师徒成功");
        return true;
    }

    /**
     * Resolves the selected tab of list 240 to a list kind: text 126 gives 0, 131 gives 1 and 150
     * gives 3. Any other tab returns null. n and n2 pass through unchanged as the page arguments.
     */
    public static Object[] loadScreenList(final ScreenBuilder screenBuilder, final int n, final int n2) {
        if (screenBuilder == null) {
            return null;
        }
        final ScrollList listChild;
        if ((listChild = screenBuilder.getListChild(240)) == null) {
            return null;
        }
        final ScrollingTextWidget scrollingTextWidget;
        if ((scrollingTextWidget = (ScrollingTextWidget)listChild.selected) == null) {
            return null;
        }
        final String text;
        if ((text = scrollingTextWidget.getText()) == null) {
            return null;
        }
        if (text.equals(TextTable.getText(126))) {
            return loadShopItems(0, n, n2);
        }
        if (text.equals(TextTable.getText(131))) {
            return loadShopItems(1, n, n2);
        }
        if (text.equals(TextTable.getText(150))) {
            return loadShopItems(3, n, n2);
        }
        return null;
    }

    /**
     * Request fields are narrowed to byte, byte and short. The reply starts with a total count.
     * When that total is positive, a row-count byte follows, plus one extra byte for kinds 3 and 4
     * that is copied into every row's relation. The result is {rows, total}, and a non-positive
     * total yields an empty row vector.
     */
    private static Object[] loadShopItems(final int n, final int n2, final int n3) {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildUnlockRequest((byte)n, (byte)n2, (short)n3))) {
            return null;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        final Vector vector = new Vector();
        final short short1;
        if ((short1 = lastPacket.readShort()) > 0) {
            final byte byte1 = lastPacket.readByte();
            byte byte2 = 0;
            if (n == 3 || n == 4) {
                byte2 = lastPacket.readByte();
            }
            for (int i = 0; i < byte1; ++i) {
                final PlayerProfile playerProfile;
                (playerProfile = new PlayerProfile()).id = lastPacket.readInt();
                playerProfile.name = lastPacket.readString();
                playerProfile.level = lastPacket.readByte();
                // mapName is present only for online rows, so the read order depends on this
                // boolean.
                if (lastPacket.readBoolean()) {
                    playerProfile.addState(1);
                    playerProfile.mapName = lastPacket.readString();
                }
                else {
                    playerProfile.removeState(1);
                }
                playerProfile.flags4 = lastPacket.readByte();
                // A vipTier byte follows only when flag bit 1 or 8 is set; reading it otherwise
                // would shift every later field.
                if (playerProfile.hasFlag2(1) || playerProfile.hasFlag2(8)) {
                    playerProfile.vipTier = lastPacket.readByte();
                }
                playerProfile.alias = lastPacket.readString();
                playerProfile.relation = byte2;
                vector.addElement(playerProfile);
            }
        }
        return new Object[] { vector, new Integer(short1) };
    }

    /**
     * Fills the passed profile in place from a single-player reply whose first boolean says
     * whether the target is online. The remark string is read mid-stream but applied only after
     * the item block. Category, slot and memberList are copied from the list entry, because the
     * reply does not carry them. An offline reply clears flag 1 and shows an alert instead.
     */
    public static boolean loadPlayerInfo(final Unit2 unit2, final PlayerProfile playerProfile) {
        if (unit2 == null) {
            return false;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildRequestById(unit2.id))) {
            return false;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return false;
        }
        if (lastPacket.readBoolean()) {
            playerProfile.addState(1);
            playerProfile.id = lastPacket.readInt();
            playerProfile.name = lastPacket.readString();
            playerProfile.power = lastPacket.readByte();
            playerProfile.setSide(lastPacket.readByte());
            playerProfile.setRange(lastPacket.readByte());
            playerProfile.code = lastPacket.readInt();
            playerProfile.sub = lastPacket.readInt();
            playerProfile.meta = lastPacket.readInt();
            playerProfile.profileText = lastPacket.readString();
            playerProfile.extraText = lastPacket.readString();
            playerProfile.count3 = lastPacket.readInt();
            playerProfile.count4 = lastPacket.readInt();
            playerProfile.count5 = lastPacket.readInt();
            playerProfile.titleName = lastPacket.readString();
            final String remarkText = lastPacket.readString();
            playerProfile.vipTier = lastPacket.readByte();
            playerProfile.readBonusTable(lastPacket);
            final byte n2;
            // The Inventory is created only when at least one item follows, so profile.board keeps
            // its previous value for an empty list.
            if ((n2 = lastPacket.readByte()) > 0) {
                playerProfile.board = new Inventory(playerProfile);
            }
            for (int i = 0; i < n2; ++i) {
                playerProfile.board.addItem(GameItem.decodeFull(lastPacket));
            }
            playerProfile.honor = lastPacket.readInt();
            playerProfile.starLevel = lastPacket.readShort();
            // A blank remark in the reply falls back to the list entry's remark rather than
            // erasing it.
            if (Util.isBlank(remarkText)) {
                playerProfile.remark = unit2.remark;
            }
            else {
                playerProfile.remark = remarkText;
            }
            playerProfile.category = unit2.category;
            playerProfile.slot = unit2.slot;
            playerProfile.memberList = unit2.memberList;
            // The graphic is rebuilt after code, sub and meta are read, since createGraphic
            // depends on them.
            playerProfile.graphic = playerProfile.createGraphic(false);
            GameActions.loadItemList(playerProfile.getSpecialItems());
            return true;
        }
        playerProfile.removeFlag(1);
        ScreenBuilder.showAlert("对方不在线不能查看信息!");
        return false;
    }

    /**
     * Uses non-blocking sendPacket, so true only means the invite was sent, not accepted. The
     * target must not already be active in a team, and the inviter must not be displaced.
     */
    public static boolean inviteToTeam(final Hero hero, final Unit2 unit2) {
        if (hero != null && unit2 != null) {
            if (unit2.isActive()) {
                ScreenBuilder.showAlert("对方已经有队伍了!");
                return false;
            }
            if (hero.isDisplaced()) {
                ScreenBuilder.showAlert("你不是队长不能邀请别人入队!");
                return false;
            }
            PacketBuilder.sendPacket(PacketBuilder.buildValueSend((byte)1, unit2.id));
            ChatLog.addEventText(GameUtil.fillPlaceholder("你已经向%U发出组队邀请", unit2.name));
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The same non-blocking pattern as inviteToTeam, using value type 2 instead of 1. It only
     * refuses players who are already in a team.
     */
    public static boolean applyToTeam(final Hero hero, final Unit2 unit2) {
        if (hero != null && unit2 != null) {
            if (hero.isActive()) {
                ScreenBuilder.showAlert("你已经在队伍中!");
                return false;
            }
            PacketBuilder.sendPacket(PacketBuilder.buildValueSend((byte)2, unit2.id));
            ChatLog.addEventText(GameUtil.fillPlaceholder("你已经向%U发出申请入队", unit2.name));
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Requires the player to host the unit. The local team slot is cleared only after the server
     * accepts the request.
     */
    public static boolean disbandTeam(final Hero hero) {
        if (hero == null) {
            return false;
        }
        if (!hero.isHostingUnit()) {
            ScreenBuilder.showAlert("你不是队长不能解散队伍!");
            return false;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildTypedValue((byte)3, 0))) {
            return false;
        }
        GameActions.clearTeam(hero.slot);
        ScreenBuilder.showAlert("成功解散队伍!");
        return true;
    }

    /**
     * After the server accepts, the player is removed from the team unit found by their slot, if
     * that unit is still known locally.
     */
    public static boolean leaveTeam(final Hero hero) {
        if (hero == null) {
            return false;
        }
        if (!hero.isActive()) {
            ScreenBuilder.showAlert("你不在队伍中无需离开!");
            return false;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildRoomLeave())) {
            return false;
        }
        final Unit2 team;
        if ((team = GameActions.findUnit(hero.slot)) != null) {
            team.removeUnitById(hero.id);
        }
        ScreenBuilder.showAlert("成功离开队伍!");
        return true;
    }

    /**
     * The kicked member is removed from the host's own member list only after a successful
     * blocking send.
     */
    public static boolean kickMember(final Hero hero, final Unit2 unit2) {
        if (hero != null && unit2 != null) {
            if (!hero.isHostingUnit()) {
                ScreenBuilder.showAlert("你不是队长不能踢人!");
                return false;
            }
            if (!PacketBuilder.sendBlocking(PacketBuilder.buildTypedValue((byte)4, unit2.id))) {
                return false;
            }
            hero.removeUnitById(unit2.id);
            ScreenBuilder.showAlert("成功踢除队员");
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * No local state changes here; the caller gets only the send result.
     */
    public static boolean promoteLeader(final Hero hero, final Unit2 unit2) {
        if (hero != null && unit2 != null) {
            if (!hero.isHostingUnit()) {
                ScreenBuilder.showAlert("你不是队长不能提升别人做队长!");
                return false;
            }
            return PacketBuilder.sendBlocking(PacketBuilder.buildTypedValue((byte)2, unit2.id));
        }
        else {
            return false;
        }
    }

    /**
     * n picks which of the two leading counts is the total: 1 uses the first, 2 uses the second,
     * and other values read neither and leave both at 0. For example, n = 2 with counts 4 and 7
     * returns total 7 and sets navigator maxValue 4 and extraValue 7. For n = 1, each row starts
     * with a boolean, and a false row carries only partnerId.
     */
    public static Object[] loadRelationList(final PageNavigator navigator, final int n, final int n2, final int n3) {
        final PacketBuffer packetBuffer;
        if (!PacketBuilder.sendBlocking(packetBuffer = PacketBuilder.buildRelationPage(n, n2, n3))) {
            return null;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        short total = 0;
        short first = 0;
        short second = 0;
        if (n == 1) {
            total = (first = lastPacket.readShort());
            second = lastPacket.readShort();
        }
        else if (n == 2) {
            first = lastPacket.readShort();
            total = (second = lastPacket.readShort());
        }
        final short short2 = lastPacket.readShort();
        navigator.maxValue = first;
        navigator.extraValue = second;
        final Vector vector = new Vector();
        for (int i = 0; i < short2; ++i) {
            final PlayerProfile playerProfile = new PlayerProfile();
            boolean boolean1 = true;
            if (n == 1) {
                boolean1 = lastPacket.readBoolean();
            }
            if (boolean1) {
                playerProfile.partnerId = lastPacket.readShort();
                playerProfile.id = lastPacket.readShort();
                playerProfile.name = lastPacket.readString();
                playerProfile.mapName = lastPacket.readString();
            }
            else {
                playerProfile.partnerId = lastPacket.readShort();
            }
            vector.addElement(playerProfile);
        }
        return new Object[] { vector, new Integer(total) };
    }

    /**
     * Bit 128 caches a completed fetch, so later calls return true without a request. Profiles
     * with a non-positive id are skipped. The fetch fills offlineTask, remark and a recoloured
     * image, then sets the cache bit.
     */
    public static boolean fetchDetail(final PlayerProfile playerProfile) {
        if (playerProfile == null) {
            return false;
        }
        if (!playerProfile.isOnline()) {
            return false;
        }
        if (playerProfile.hasBits(128)) {
            return true;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildShortRequestC((short)playerProfile.id))) {
            return false;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return false;
        }
        playerProfile.offlineTask = lastPacket.readString();
        playerProfile.remark = lastPacket.readString();
        playerProfile.image = GameUtil.createRecoloredImage(lastPacket.readBytes(), null);
        playerProfile.setBits(true, 128);
        return true;
    }

    /**
     * Here online only means the id is positive; it does not check state bit 1.
     */
    public final boolean isOnline() {
        return this.id > 0;
    }

    /**
     * Builds three fixed lines (name and sex, level, race and job, map) and then a status line of
     * space-separated segments. The timed segments appear only when getRemainingText is non-blank.
     * The offline-task segment tests bit 512 with hasBits rather than a state bit. With no
     * segments, the status line is omitted.
     */
    public static String buildDetailText(final PlayerProfile playerProfile) {
        if (playerProfile == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(playerProfile.name).append("(").append(GameTables.getSexName(playerProfile.getSide())).append(")").append(" ");
        sb.append(GameUtil.fillPlaceholder(TextTable.getText(177), "" + playerProfile.level)).append("\n");
        sb.append(GameTables.getRaceName((int)playerProfile.getLevel())).append(" ").append(GameTables.getJobName(playerProfile.getRange())).append("\n");
        sb.append(GameUtil.fillPlaceholder("地图:%U\n", playerProfile.mapName));
        String s = "";
        final String remainingText;
        if (playerProfile.hasState(4) && !Util.isBlank(remainingText = playerProfile.getRemainingText())) {
            s = s + GameUtil.fillPlaceholder("临时删除剩余%U ", remainingText);
        }
        if (playerProfile.hasState(8)) {
            s += "冻结资产中 ";
        }
        if (playerProfile.hasState(16)) {
            s += "出售中  ";
        }
        if (playerProfile.hasState(32)) {
            s += "雇佣中 ";
        }
        if (playerProfile.hasState(64)) {
            s += "封号中 ";
        }
        if (playerProfile.hasState(128)) {
            s += "禁言中 ";
        }
        final String string;
        if (playerProfile.hasBits(512) && !Util.isBlank(string = playerProfile.getRemainingText())) {
            s = s + GameUtil.fillPlaceholder("执行离线任务%U", playerProfile.offlineTask) + GameUtil.fillPlaceholder(",剩余%U ", string);
        }
        if (playerProfile.hasState(256)) {
            s += "禁止评论(相册)中 ";
        }
        if (!Util.isBlank(s)) {
            sb.append(GameUtil.fillPlaceholder("状态:%U", s));
        }
        return sb.toString();
    }

    /**
     * The alias replaces the name only when b is true and the alias is non-blank. The partner tag
     * appears when the current player's targetId equals this id. Relation 3 and relation 4 each
     * add a tag.
     */
    public final String getDisplayName(final boolean b) {
        final StringBuffer sb = new StringBuffer();
        String s = this.name;
        if (!Util.isBlank(this.alias) && b) {
            s = this.alias;
        }
        sb.append(s);
        sb.append("(" + GameUtil.fillPlaceholder(TextTable.getText(177), "" + this.level));
        if (this.hasState(1)) {
            sb.append(" " + TextTable.getText(174));
        }
        else {
            sb.append(" 离线");
        }
        if (GameActions.player != null && GameActions.player.targetId == this.id) {
            sb.append(" 伴侣");
        }
        if (this.relation == 3) {
            sb.append(" 师父");
        }
        else if (this.relation == 4) {
            sb.append(" 徒弟");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Reuses an ItemBox already attached to the hero or creates one. The box is attached only
     * after fetchPetWith succeeds, so a failed fetch leaves no new attachment.
     */
    public static void sendEffectOffer(final Hero hero, final GameItem item, final ScreenBuilder screenBuilder) {
        ItemBox pet;
        if ((pet = (ItemBox)hero.getAttached()) == null) {
            pet = new ItemBox(hero);
        }
        pet.item = item;
        if (!ItemBox.fetchPetWith(pet, 4, new Object[] { new Integer(hero.id) })) {
            return;
        }
        hero.attach(pet);
        ScreenBuilder.openPetInfo(pet, screenBuilder, (byte)1);
    }

    /**
     * A negative status byte is followed by an error string. Each row ends with a boolean: when
     * true the role is on sale, gets state 16 and carries a price. The two ints after the rows are
     * passed to openPagedList, so they are read only after every row has been parsed.
     */
    public static void openRoleMarket() {
        final PacketBuffer packetBuffer;
        if (!PacketBuilder.sendBlocking(packetBuffer = new PacketBuffer(11039))) {
            return;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        if (lastPacket.readByte() < 0) {
            ScreenBuilder.showAlert(lastPacket.readString());
            return;
        }
        final byte count = lastPacket.readByte();
        final Vector vector = new Vector();
        for (int i = 0; i < count; ++i) {
            final PlayerProfile role;
            (role = new PlayerProfile()).id = lastPacket.readInt();
            role.name = lastPacket.readString();
            role.typeCode = lastPacket.readByte();
            role.relationBase = lastPacket.readByte();
            role.subLevel = lastPacket.readByte();
            role.level = lastPacket.readByte();
            role.code = lastPacket.readInt();
            role.sub = lastPacket.readInt();
            role.meta = lastPacket.readInt();
            if (lastPacket.readBoolean()) {
                role.addState(16);
                role.price = lastPacket.readInt();
            }
            role.graphic = role.createGraphic(false);
            vector.addElement(role);
        }
        ScreenBuilder.openPagedList(vector, lastPacket.readInt(), lastPacket.readInt());
    }

    /**
     * Action 11190 puts a role up for sale. The prompt shows the navigator's minValue~maxValue
     * range, the first int of the form data is the asked price, and a confirmed, accepted request
     * stores the price and state 16 locally. Action 11191 withdraws a sale and clears state 16.
     * The list is repopulated only when one of them succeeds and a screen is present.
     */
    public static void handleSaleAction(final ScreenBuilder screenBuilder, final Hero hero, final int n) {
        int result = 0;
        switch (n) {
            case 11190: {
                int done = 0;
                if (SecurityQuestion.verifyLock() && hero != null) {
                    final PlayerProfile role = (PlayerProfile) hero;
                    final PageNavigator navigator = screenBuilder.getRenderer();
                    int minPrice = 0;
                    int maxPrice = 0;
                    if (navigator != null) {
                        minPrice = navigator.minValue;
                        maxPrice = navigator.maxValue;
                    }
                    final PacketBuffer input;
                    if ((input = PromptForm.awaitData(PromptForm.createSingleFieldForm(51, "\u51fa\u552e\u89d2\u8272",
                            GameUtil.fillPlaceholder("\u8bf7\u8f93\u5165\u4ef7\u683c(\u9ec4\u91d1%U):", minPrice + "~" + maxPrice), "", 6, 2))) != null) {
                        final int askedPrice = input.readInt();
                        if (ScreenBuilder.showMessageBox("\u51fa\u552e\u89d2\u8272",
                                GameUtil.fillPlaceholder("\u60a8\u786e\u5b9a\u8981\u51fa\u552e\u8be5\u89d2\u8272\u5417\uff1f\u51fa\u552e\u4ef7\u683c:%U",
                                askedPrice + "\u9ec4\u91d1"), 3) != 20) {
                            final PacketBuffer request;
                            (request = new PacketBuffer(11040)).writeInt(role.id);
                            request.writeInt(askedPrice);
                            if (PacketBuilder.sendBlocking(request)) {
                                role.price = askedPrice;
                                role.addState(16);
                                done = 1;
                            }
                        }
                    }
                }
                result = done;
                break;
            }
            case 11191: {
                final Unit2 unit2 = hero;
                int done = 0;
                if (SecurityQuestion.verifyLock() && unit2 != null) {
                    if (ScreenBuilder.showMessageBox("\u89d2\u8272\u4e0b\u67b6",
                            "\u60a8\u786e\u5b9a\u8981\u5c06\u8be5\u51fa\u552e\u4e2d\u7684\u89d2\u8272\u4e0b\u67b6\u5417\uff1f", 3) != 20) {
                        final PacketBuffer request;
                        (request = new PacketBuffer(11041)).writeInt(unit2.id);
                        if (PacketBuilder.sendBlocking(request)) {
                            unit2.removeState(16);
                            done = 1;
                        }
                    }
                }
                result = done;
                break;
            }
        }
        if (result == 1 && screenBuilder != null) {
            ScreenBuilder.populateItems(screenBuilder);
        }
    }

    /**
     * One label per levelFilters entry in the same order, so levelFilter or levelChoice can index
     * the result directly.
     */
    private Vector buildLevelNames() {
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < this.levelFilters.length; ++i) {
            final byte levelFilterValue;
            if ((levelFilterValue = this.getLevelFilterValue(i)) < 0) {
                vector.addElement("全部");
            }
            else {
                vector.addElement(GameTables.getJobName(levelFilterValue));
            }
        }
        return vector;
    }

    public final String getLevelFilterName() {
        final Vector buildLevelNames = this.buildLevelNames();
        if (Util.isOutOfRange(this.levelFilter, buildLevelNames)) {
            return "";
        }
        return (String) buildLevelNames.elementAt(this.levelFilter);
    }

    /**
     * An out-of-range index returns -1, the same value index 0 holds, so invalid indices behave as
     * "no filter".
     */
    private byte getLevelFilterValue(final int n) {
        if (Util.isOutOfRange(n, this.levelFilters)) {
            return -1;
        }
        return this.levelFilters[n];
    }

    private Vector buildPriceNames() {
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < this.priceFilters.length; ++i) {
            final byte priceFilterValue;
            if ((priceFilterValue = this.getPriceFilterValue(i)) < 0) {
                vector.addElement("不限");
            }
            else {
                vector.addElement(GameTables.getSexName(priceFilterValue));
            }
        }
        return vector;
    }

    public final String getPriceFilterName() {
        final Vector buildPriceNames = this.buildPriceNames();
        if (Util.isOutOfRange(this.priceFilter, buildPriceNames)) {
            return "";
        }
        return (String) buildPriceNames.elementAt(this.priceFilter);
    }

    private byte getPriceFilterValue(final int n) {
        if (Util.isOutOfRange(n, this.priceFilters)) {
            return -1;
        }
        return this.priceFilters[n];
    }

    /**
     * Indices outside sortNames get a synthetic label; for example, 7 yields "sort_7".
     */
    public static String getSortName(final int n) {
        if (n >= 0 && n < PlayerProfile.sortNames.length) {
            return PlayerProfile.sortNames[n];
        }
        return "sort_" + n;
    }

    /**
     * Request layout: the kind2 byte, then the mode payload (three filter bytes, text or number),
     * then page byte n and short n2. sortIndex 0 and unknown indices both send -1. A negative
     * reply total returns null. Each row shares one graphic object between graphic and
     * profileNode.
     */
    public static Object[] loadShop(final PlayerProfile playerProfile, final int n, final int n2) {
        final PacketBuffer packetBuffer = new PacketBuffer(11042);
        final byte levelFilterValue = playerProfile.getLevelFilterValue((int)playerProfile.levelFilter);
        final byte priceFilterValue = playerProfile.getPriceFilterValue((int)playerProfile.priceFilter);
        int n3 = 0;
        switch (playerProfile.sortIndex) {
            case 0: {
                n3 = -1;
                break;
            }
            case 1: {
                n3 = 1;
                break;
            }
            case 2: {
                n3 = 2;
                break;
            }
            case 3: {
                n3 = 3;
                break;
            }
            case 4: {
                n3 = 4;
                break;
            }
            default: {
                n3 = -1;
                break;
            }
        }
        packetBuffer.writeByte(playerProfile.kind2);
        switch (playerProfile.kind2) {
            default: {
                packetBuffer.writeByte(levelFilterValue);
                packetBuffer.writeByte(priceFilterValue);
                packetBuffer.writeByte((byte)n3);
                break;
            }
            case 2: {
                packetBuffer.writeString(playerProfile.text);
                break;
            }
            case 3: {
                packetBuffer.writeInt(playerProfile.number);
                break;
            }
        }
        packetBuffer.writeByte((byte)n);
        packetBuffer.writeShort((short)n2);
        if (!PacketBuilder.sendBlocking(packetBuffer)) {
            return null;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        final short short1;
        if ((short1 = lastPacket.readShort()) < 0) {
            return null;
        }
        final byte byte1 = lastPacket.readByte();
        playerProfile.shopItems = new Vector();
        for (int i = 0; i < byte1; ++i) {
            final PlayerProfile shopItem;
            (shopItem = new PlayerProfile()).id = lastPacket.readInt();
            shopItem.name = lastPacket.readString();
            shopItem.typeCode = lastPacket.readByte();
            shopItem.relationBase = lastPacket.readByte();
            shopItem.subLevel = lastPacket.readByte();
            shopItem.level = lastPacket.readByte();
            shopItem.code = lastPacket.readInt();
            shopItem.sub = lastPacket.readInt();
            shopItem.meta = lastPacket.readInt();
            shopItem.price = lastPacket.readInt();
            shopItem.graphicLink = lastPacket.readInt();
            shopItem.graphic = shopItem.createGraphic(false);
            shopItem.profileNode = shopItem.graphic;
            playerProfile.shopItems.addElement(shopItem);
        }
        return new Object[] { playerProfile.shopItems, new Integer(short1) };
    }

    /**
     * Index lookup into the last loaded page; returns null for an empty or missing page or an
     * out-of-range index.
     */
    public final PlayerProfile getShopItem(final int n) {
        if (this.shopItems == null || this.shopItems.isEmpty()) {
            return null;
        }
        if (Util.isOutOfRange(n, this.shopItems)) {
            return null;
        }
        return (PlayerProfile) this.shopItems.elementAt(n);
    }

    /**
     * Reads a type byte and a string from the current prompt form. Type 2 stores the string for
     * text search, type 3 parses it into number with GameTables.parseCoordinate, and other types
     * leave kind2 unchanged. It returns false only when no data arrives. A failure while reading
     * still returns true, with whatever fields were set before it.
     */
    public final boolean readTitleInfo() {
        try {
            final PromptForm promptForm;
            final PacketBuffer buffer;
            if ((buffer = PromptForm.awaitData(promptForm = PromptForm.current)) == null) {
                return false;
            }
            final byte byte1 = buffer.readByte();
            final String string = buffer.readString();
            switch (byte1) {
                case 2: {
                    this.kind2 = 2;
                    this.text = string;
                    break;
                }
                case 3: {
                    this.kind2 = 3;
                    this.number = GameTables.parseCoordinate(string, GameActions.getPlayerId());
                    break;
                }
            }
        }
        catch (Exception ex) {}
        return true;
    }

    /**
     * The popup width is the widest label plus 20, and its choice is routed with action id 38. It
     * is placed at the widget's width as x and its bottom edge minus 5 as y.
     */
    public static void showLevelMenu(final ScreenBuilder screenBuilder, final PlayerProfile playerProfile, final Widget widget) {
        final Vector buildLevelNames = playerProfile.buildLevelNames();
        final Vector<Integer> vector = new Vector<Integer>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        final String[] stringArray = Util.toStringArray(buildLevelNames);
        for (int i = 0; i < playerProfile.levelFilters.length; ++i) {
            vector.addElement(new Integer(playerProfile.levelFilters[i]));
            vector2.addElement(new Integer(-1));
        }
        final ScreenBuilder simpleItemAt;
        if ((simpleItemAt = ScreenBuilder.createSimpleItemAt(stringArray, buildLevelNames, GameUtil.maxStringWidth(stringArray) + 20, ActionHandler.getInstance(), (short)38, screenBuilder, -1)) != null) {
            final LayoutGroup view;
            if ((view = simpleItemAt.getView()) != null && widget != null) {
                view.setPosition(widget.getWidth(), widget.getHeight() + widget.getTop() - 5);
            }
        }
    }

    /**
     * Same layout as showLevelMenu, but with the price labels and action id 39.
     */
    public static void showPriceMenu(final ScreenBuilder screenBuilder, final PlayerProfile playerProfile, final Widget widget) {
        final Vector buildPriceNames = playerProfile.buildPriceNames();
        final Vector<Integer> vector = new Vector<Integer>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        final String[] stringArray = Util.toStringArray(buildPriceNames);
        for (int i = 0; i < playerProfile.priceFilters.length; ++i) {
            vector.addElement(new Integer(playerProfile.priceFilters[i]));
            vector2.addElement(new Integer(-1));
        }
        final ScreenBuilder simpleItemAt;
        if ((simpleItemAt = ScreenBuilder.createSimpleItemAt(stringArray, buildPriceNames, GameUtil.maxStringWidth(stringArray) + 20, ActionHandler.getInstance(), (short)39, screenBuilder, -1)) != null) {
            final LayoutGroup view;
            if ((view = simpleItemAt.getView()) != null && widget != null) {
                view.setPosition(widget.getWidth(), widget.getHeight() + widget.getTop() - 5);
            }
        }
    }

    /**
     * Labels come from getSortName and the choice is routed with action id 40. Unlike the other
     * popups, the width gets no extra 20 padding.
     */
    public static void showSortMenu(final ScreenBuilder screenBuilder, final PlayerProfile playerProfile, final Widget widget) {
        final Vector<String> vector = new Vector<String>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        final Vector<Integer> vector3 = new Vector<Integer>();
        for (int i = 0; i < PlayerProfile.sortNames.length; ++i) {
            vector.addElement(getSortName(i));
            vector2.addElement(new Integer(playerProfile.sortValues[i]));
            vector3.addElement(new Integer(-1));
        }
        final String[] stringArray = Util.toStringArray(vector);
        final ScreenBuilder simpleItemAt;
        if ((simpleItemAt = ScreenBuilder.createSimpleItemAt(stringArray, vector, GameUtil.maxStringWidth(stringArray), ActionHandler.getInstance(), (short)40, screenBuilder, -1)) != null) {
            final LayoutGroup view;
            if ((view = simpleItemAt.getView()) != null && widget != null) {
                view.setPosition(widget.getWidth(), widget.getHeight() + widget.getTop() - 5);
            }
        }
    }

    /**
     * Order of checks: security lock, valid index, confirmation (20 means cancel), and
     * Unit2.canAfford with the price in its first amount slot. Only then is the buy request sent.
     * The int in the reply is reported to the player as a gain of currency type 11.
     */
    public final boolean buyShopItem(final int n) {
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        PlayerProfile shopItem = null;
        if ((shopItem = this.getShopItem(n)) == null) {
            return false;
        }
        if (ScreenBuilder.showMessageBox("购买角色", GameUtil.fillPlaceholder("您确定要购买该角色吗? 该角色价格: %U", shopItem.price + Unit2.getCurrencyName(11)), 3) == 20) {
            return false;
        }
        if (!Unit2.canAfford(shopItem.price, 0, 0, false)) {
            return false;
        }
        final PacketBuffer buffer;
        (buffer = new PacketBuffer(11048)).writeInt(shopItem.id);
        if (!PacketBuilder.sendBlocking(buffer)) {
            return false;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return false;
        }
        final int int1 = lastPacket.readInt();
        Hero player = null;
        if ((player = GameActions.player) == null) {
            return false;
        }
        player.appendGainText(11, int1, null);
        return true;
    }

    /**
     * b selects what to view for another player. For b 1-4, 6 and 9, bits 131072, 262144 and
     * 2097152 mark data already loaded, so the request is skipped and only the screen reopens. b
     * 5, 7 and 8 always send a request. A failed send returns before any screen opens.
     */
    public static void applyBonusItem(final Unit2 unit2, final byte b, final ItemBox pet) {
        if (unit2 == null) {
            return;
        }
        if (!(unit2 instanceof PlayerProfile)) {
            return;
        }
        final PlayerProfile playerProfile = (PlayerProfile) unit2;
        boolean confirmed = true;
        switch (b) {
            case 1:
            case 2:
            case 3:
            case 4: {
                if (playerProfile.hasBits(131072)) {
                    confirmed = false;
                }
                break;
            }
            case 6: {
                if (playerProfile.hasBits(262144)) {
                    confirmed = false;
                }
                break;
            }
            case 9: {
                if (playerProfile.hasBits(2097152)) {
                    confirmed = false;
                }
                break;
            }
        }
        if (confirmed) {
            final PacketBuffer packetBuffer = new PacketBuffer(11049);
            packetBuffer.writeInt(playerProfile.id);
            packetBuffer.writeByte(b);
            // Only b 5 appends a short: the pet item's kind, or -1 when there is no pet item.
            if (b == 5) {
                short n = -1;
                if (pet != null && pet.item != null) {
                    n = pet.item.kind;
                }
                packetBuffer.writeShort(n);
            }
            if (!PacketBuilder.sendBlocking(packetBuffer)) {
                return;
            }
            final PacketBuffer lastPacket;
            if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
                return;
            }
            switch (b) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    // Loads state, gear, skills and events together and sets bit 131072, so views
                    // 1 to 4 all reuse one fetch.
                    PacketBuilder.readHeroState(lastPacket, playerProfile);
                    final Vector itemVector = PacketBuilder.readGearList(lastPacket);
                    if (playerProfile.board == null) {
                        playerProfile.board = new Inventory(playerProfile);
                    }
                    playerProfile.board.placeAll(itemVector);
                    playerProfile.items = PacketBuilder.readSkillList(lastPacket, true);
                    playerProfile.events = SkillItem.readItemList(lastPacket);
                    playerProfile.setBits(true, 131072);
                    break;
                }
                case 5: {
                    // Bit 32 on the pet makes decoding happen once; later calls only reopen the
                    // pet info screen.
                    if (!pet.hasBits(32)) {
                        pet.setBits(true, 32);
                        ItemBox.decodeInto(lastPacket, pet);
                        if (pet != null) {
                            pet.refresh();
                        }
                    }
                    ScreenBuilder.openPetInfo(pet, null, (byte)3);
                    break;
                }
                case 6: {
                    playerProfile.expireTier = lastPacket.readByte();
                    final Vector itemVector2 = PacketBuilder.readGearList(lastPacket);
                    if (playerProfile.board == null) {
                        playerProfile.board = new Inventory(playerProfile);
                    }
                    playerProfile.board.placeAll(itemVector2);
                    playerProfile.setBits(true, 262144);
                    break;
                }
                case 7: {
                    final CityInfo cityInfo;
                    (cityInfo = CityInfo.read(lastPacket)).open = true;
                    ScreenBuilder.openInfoScreen(cityInfo);
                    break;
                }
                case 8: {
                    // Rating, rank and location update the profile before the kingdom block is
                    // read and linked back to it.
                    playerProfile.rating = lastPacket.readInt();
                    playerProfile.rankLevel = lastPacket.readByte();
                    playerProfile.locationId = lastPacket.readInt();
                    final Kingdom kingdom;
                    Kingdom.readFrom(kingdom = new Kingdom(-1), lastPacket);
                    kingdom.hero = playerProfile;
                    ScreenBuilder.sendMailOperation(kingdom, (byte)2);
                    break;
                }
                case 9: {
                    // The leading byte of this reply is read and discarded so the gear list starts
                    // at the right offset.
                    lastPacket.readByte();
                    final Vector itemVector3 = PacketBuilder.readGearList(lastPacket);
                    if (playerProfile.board == null) {
                        playerProfile.board = new Inventory(playerProfile);
                    }
                    playerProfile.board.placeAll(itemVector3);
                    playerProfile.setBits(true, 2097152);
                    break;
                }
            }
        }
        // Screens per view: 1 and 3 open hero info with child 34 hidden, 2 opens the bag, 4 builds
        // mode 4, and 6 and 9 build modes 3 and 5 with children 38 and 11356 hidden. Other values
        // open nothing here.
        switch (b) {
            case 1:
            case 3: {
                final ScreenBuilder profileDialog;
                if ((profileDialog = ScreenBuilder.openHeroInfo(playerProfile, -1)) != null) {
                    final Widget child;
                    if ((child = profileDialog.getChildById(34)) != null) {
                        child.setVisible(false);
                    }
                    return;
                }
                break;
            }
            case 2: {
                ScreenBuilder.openBag(playerProfile, 0);
                return;
            }
            case 4: {
                ScreenBuilder.build(playerProfile, (byte)4);
                return;
            }
            case 6: {
                final ScreenBuilder warehouse;
                if ((warehouse = ScreenBuilder.build((byte)3, playerProfile)) != null) {
                    final Widget child2;
                    if ((child2 = warehouse.getChildById(38)) != null) {
                        child2.setVisible(false);
                    }
                    final Widget child3;
                    if ((child3 = warehouse.getChildById(11356)) != null) {
                        child3.setVisible(false);
                    }
                    return;
                }
                break;
            }
            case 9: {
                final ScreenBuilder warehouse2;
                if ((warehouse2 = ScreenBuilder.build((byte)5, playerProfile)) != null) {
                    final Widget child4;
                    if ((child4 = warehouse2.getChildById(38)) != null) {
                        child4.setVisible(false);
                    }
                    final Widget child5;
                    if ((child5 = warehouse2.getChildById(11356)) != null) {
                        child5.setVisible(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Opens the shop context (15) menu for the row at index n of the last loaded page.
     */
    public static void openShopItem(final ScreenBuilder screenBuilder, final PlayerProfile playerProfile, final int n) {
        if (playerProfile == null) {
            return;
        }
        PlayerProfile shopItem = null;
        if ((shopItem = playerProfile.getShopItem(n)) == null) {
            return;
        }
        showMenu(screenBuilder, (Unit2) shopItem, 15);
    }

    /**
     * A status byte that is negative or equal to 1 carries a message string and stops here. Each
     * option row becomes int[]{id, amount, currency type}, the layout payAndApply reads. The
     * header text depends on the player: a VIP player with time left on the slot 17 item gets the
     * remaining time, a non-VIP player gets the activation text, and any other case keeps the
     * expired default.
     */
    public static void showVipRenewal(GameItem gameItem, final ScreenBuilder screenBuilder) {
        Hero player = null;
        if ((player = GameActions.player) == null) {
            return;
        }
        final PacketBuffer buffer;
        if (!PacketBuilder.sendBlocking(buffer = new PacketBuffer(11053))) {
            return;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        final byte byte1 = lastPacket.readByte();
        final Vector<String> vector = new Vector<String>();
        final Vector<int[]> vector2 = new Vector<int[]>();
        final String s = "VIP";
        String s2 = GameUtil.fillTemplate("您的%U特权已过期,续期%U权限，可继续享受%U尊贵特权！%U特权对账号下/c00ff00所有角色/p生效。", new String[] { s, s, s, s });
        final String s3 = "";
        if (byte1 < 0) {
            ScreenBuilder.showAlert(lastPacket.readString());
            return;
        }
        if (byte1 == 1) {
            ScreenBuilder.showAlert(lastPacket.readString());
            return;
        }
        final short short1;
        if ((short1 = lastPacket.readShort()) > 0) {
            for (int i = 0; i < short1; ++i) {
                final short short2 = lastPacket.readShort();
                final String string = lastPacket.readString();
                final byte byte2 = lastPacket.readByte();
                final int[] item = { short2, lastPacket.readInt(), byte2 };
                vector.addElement(string);
                vector2.addElement(item);
            }
        }
        // A closing entry with id -1 is appended after all server options.
        Util.addOption(vector, TextTable.getText(4), vector2, -1);
        if (player.vipTier > 0) {
            if (gameItem == null) {
                gameItem = player.board.getItemAt(17);
            }
            if (gameItem != null) {
                final long n3;
                if ((n3 = gameItem.expireTime - System.currentTimeMillis()) > 0L) {
                    s2 = GameUtil.fillTemplate("您的%U特权还剩下: %U,选择续期可延长%U使用日期。", new String[] { s, formatMinutes(n3), s });
                }
            }
        }
        else {
            s2 = GameUtil.fillTemplate("成为%U可激活%U精灵和享受各种专受特权。%U特权对账号下/c00ff00所有角色/p生效。", new String[] { s, s, s });
        }
        ScreenBuilder.createTitledMenu(s2 + s3, Util.toStringArray(vector), vector2, ActionHandler.getInstance(), (byte)33, screenBuilder);
    }

    /**
     * Expects the int[] layout from showVipRenewal. Currency type 11, 12 or 13 decides which
     * canAfford argument receives the amount, and other types skip the check. previousTier is
     * captured before the request so the final alert can tell renewal from first activation.
     */
    public static void payAndApply(final ScreenBuilder screenBuilder, final int[] array) {
        final Hero player;
        if ((player = GameActions.player) == null || screenBuilder == null) {
            return;
        }
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillPlaceholder("继续操作您需要支付%U, 是否确认？", ColorText.wrapColor(Unit2.getCurrencyName(array[2]) + array[1], 16711680)), 3) == 20) {
            return;
        }
        switch (array[2]) {
            case 11: {
                if (!Unit2.canAfford(array[1], 0, 0, false)) {
                    return;
                }
                break;
            }
            case 12: {
                if (!Unit2.canAfford(0, array[1], 0, false)) {
                    return;
                }
                break;
            }
            case 13: {
                if (!Unit2.canAfford(0, 0, array[1], false)) {
                    return;
                }
                break;
            }
        }
        final byte previousTier = player.vipTier;
        final PacketBuffer buffer;
        (buffer = new PacketBuffer(11054)).writeShort((short)array[0]);
        if (!PacketBuilder.sendBlocking(buffer)) {
            return;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        // Reply order: gain type, gain amount, new VIP tier, a duration long, the item stored into
        // slot 17, the bonus table and the item list.
        final byte byte1 = lastPacket.readByte();
        final int int1 = lastPacket.readInt();
        final byte byte2 = lastPacket.readByte();
        final long long1;
        if ((long1 = lastPacket.readLong()) > 0L) {
            formatMinutes(long1);
        }
        final GameItem full = GameItem.decodeFull(lastPacket);
        player.readBonusTable(lastPacket);
        player.readItems(lastPacket);
        player.board.putItemAt(full, (short)17);
        player.appendGainText(byte1, int1, null);
        player.vipTier = byte2;
        // Flag 1024 is added only when the returned duration is positive.
        if (long1 > 0L) {
            player.addFlag(1024);
        }
        player.refresh();
        final ScreenBuilder parent;
        // Refreshes through the parent screen when one exists; otherwise screen 2 is refreshed if
        // it is open.
        if ((parent = screenBuilder.getParent()) != null) {
            parent.markActive();
            if (player.board != null) {
                ScreenBuilder.refreshQueryPanel(parent.getParent(), (Object) player, false);
            }
        }
        else {
            final ScreenBuilder byId;
            if ((byId = ScreenBuilder.findById(2)) != null) {
                ScreenBuilder.refreshQueryPanel(byId, (Object) GameActions.player, false);
            }
        }
        if (previousTier > 0) {
            ScreenBuilder.showAlert("成功续期：您已成功续期VIP权限，可继续享受VIP尊贵特权！VIP特权对账号下/c00ff00所有角色/p生效。");
            return;
        }
        ScreenBuilder.showAlert("成功激活：您已成功激活VIP，获得VIP专享尊贵特权！");
    }

    /**
     * Milliseconds are rounded up to whole minutes; for example, 60,001 ms gives 2 minutes. Zero
     * or negative input gives an empty string.
     */
    public static String formatMinutes(final long n) {
        String formatMinutes = "";
        if (n > 0L) {
            int n2 = (int)(n / 60000L);
            if (n % 60000L != 0L) {
                ++n2;
            }
            formatMinutes = GameUtil.formatMinutes(n2, true);
        }
        return formatMinutes;
    }

    /**
     * Each item is decoded independently, so an item that fails to decode is dropped while the
     * rest are kept. Decoded items get their durability set from power.
     */
    public static void openPlayerList() {
        final PacketBuffer packetBuffer;
        if (!PacketBuilder.sendBlocking(packetBuffer = new PacketBuffer(11055))) {
            return;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        final String string = lastPacket.readString();
        final byte byte1 = lastPacket.readByte();
        final ListEntry listEntry = new ListEntry();
        listEntry.title = string;
        listEntry.items = new Vector();
        for (int i = 0; i < byte1; ++i) {
            final GameItem item = new GameItem();
            try {
                GameItem.decodeDetails(item, lastPacket);
                listEntry.items.addElement(item);
                item.durability = item.power;
            }
            catch (Exception ex) {}
        }
        ScreenBuilder.populateEntries(listEntry);
    }

    /**
     * The flags are stored before any check, so answerQuiz repeats the same mode. In opened mode,
     * an expired VIP item on a player who was not helped offers renewal, and accepting leads to
     * showVipRenewal instead of the quiz. Helped mode with a non-positive vipRank shows a server
     * message instead. A reply count of zero or less means no questions remain.
     */
    public static void startQuiz(final boolean quizOpened, final boolean quizHelped) {
        PlayerProfile.quizOpened = quizOpened;
        PlayerProfile.quizHelped = quizHelped;
        Hero player = null;
        if ((player = GameActions.player) == null) {
            return;
        }
        if (quizOpened) {
            if (player.board == null) {
                return;
            }
            final GameItem itemAt;
            if ((itemAt = player.board.getItemAt(17)) == null) {
                return;
            }
            final String s = "VIP";
            String s2 = GameUtil.fillTemplate("您还不是%U，无法参与%U答题。是否需要开通%U尊贵特权？", new String[] { s, s, s });
            final long remaining = itemAt.expireTime - System.currentTimeMillis();
            if (player.vipTier > 0 && remaining <= 0L) {
                s2 = GameUtil.fillTemplate("您的%U特权已过期，续期后可继续享受%U尊贵特权！是否进行%U续期？", new String[] { s, s, s });
            }
            if (remaining <= 0L && !quizHelped && ScreenBuilder.showMessageBox(TextTable.getText(15), s2, 3) != 20) {
                showVipRenewal(itemAt, null);
                return;
            }
        }
        if (quizHelped && player.vipRank <= 0) {
            showServerMessage();
            return;
        }
        final PacketBuffer buffer;
        (buffer = new PacketBuffer(11056)).writeBoolean(quizOpened);
        buffer.writeBoolean(quizHelped);
        if (!PacketBuilder.sendBlocking(buffer)) {
            return;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        final byte byte1;
        if ((byte1 = lastPacket.readByte()) <= 0) {
            ScreenBuilder.showMessageBox(TextTable.getText(15), "您已经答完今天的所有题目，请明天再来。");
            return;
        }
        final StringBuffer sb = new StringBuffer("请选择正确答案：\n");
        // The question id is kept in the static field because answerQuiz must send it back with
        // the chosen option.
        quizAnswer = lastPacket.readShort();
        sb.append(lastPacket.readString() + "\n");
        final byte byte2 = lastPacket.readByte();
        final Vector<String> vector = new Vector<String>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        if (byte2 > 0) {
            for (int i = 0; i < byte2; ++i) {
                final byte byte3 = lastPacket.readByte();
                final String string = lastPacket.readString();
                sb.append(byte3);
                sb.append("、");
                sb.append(string);
                sb.append("\n");
                // Each answer's byte id becomes both its printed number and its action id, routed
                // by menu action 34.
                Util.addOption(vector, string, vector2, byte3);
            }
        }
        Util.addOption(vector, TextTable.getText(4), vector2, -1);
        sb.append(GameUtil.fillPlaceholder("你今天还有%U次答题机会", byte1 + ""));
        ScreenBuilder.createTitledMenu(sb.toString(), Util.toStringArray(vector), vector2, ActionHandler.getInstance(), (byte)34, null);
    }

    /**
     * Sends the stored question id, the chosen option and both mode flags. The reply gives the
     * remaining count, correctness and the running total of correct answers. Only a correct answer
     * carries the all-done boolean and the reward description. It ends by calling startQuiz again,
     * which shows the next question or the finished message.
     */
    public static void answerQuiz(final int n) {
        Hero player = null;
        if ((player = GameActions.player) == null) {
            return;
        }
        final PacketBuffer buffer;
        (buffer = new PacketBuffer(11057)).writeShort(quizAnswer);
        buffer.writeByte((byte)n);
        buffer.writeBoolean(PlayerProfile.quizOpened);
        buffer.writeBoolean(PlayerProfile.quizHelped);
        if (!PacketBuilder.sendBlocking(buffer)) {
            return;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        final byte byte1 = lastPacket.readByte();
        final boolean boolean1 = lastPacket.readBoolean();
        final short short1 = lastPacket.readShort();
        boolean boolean2 = false;
        final StringBuffer sb = new StringBuffer();
        if (boolean1) {
            boolean2 = lastPacket.readBoolean();
            sb.append(GameUtil.fillPlaceholder("回答正确！\n得到 %U\n", PacketBuilder.describeReportEx(player, 0, lastPacket, false)));
        }
        else {
            sb.append("回答错误！\n");
        }
        if (short1 > 0) {
            sb.append(GameUtil.fillPlaceholder("你已答中/c00ff00%U/p题", short1 + "") + "\n");
        }
        if (byte1 > 0) {
            sb.append(GameUtil.fillPlaceholder("你今天还有%U次答题机会", byte1 + ""));
        }
        else {
            sb.append("您已经答完今天的所有题目，请明天再来。");
        }
        ScreenBuilder.showMessageBox(TextTable.getText(15), sb.toString());
        if (boolean2) {
            ScreenBuilder.showMessageBox(TextTable.getText(15), "恭喜您答对今天所有问题，额外奖励将通过邮件下发，请注意查收！");
        }
        startQuiz(PlayerProfile.quizOpened, PlayerProfile.quizHelped);
    }

    /**
     * Fetches a single string from the server and shows it as an alert.
     */
    public static void showServerMessage() {
        final PacketBuffer packetBuffer;
        if (!PacketBuilder.sendBlocking(packetBuffer = new PacketBuffer(11080))) {
            return;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        ScreenBuilder.showAlert(lastPacket.readString());
    }

    /**
     * Uses the same level labels as the shop filter, but indexed by levelChoice.
     */
    public final String getLevelChoiceName() {
        final Vector buildLevelNames = this.buildLevelNames();
        if (Util.isOutOfRange(this.levelChoice, buildLevelNames)) {
            return "";
        }
        return (String) buildLevelNames.elementAt(this.levelChoice);
    }

    /**
     * Labels by position from onlineNames. The range check in the ternary only matters if
     * onlineFilters becomes longer than onlineNames.
     */
    private Vector buildOnlineNames() {
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < this.onlineFilters.length; ++i) {
            final byte b = (byte)i;
            vector.addElement((b >= 0 && b < PlayerProfile.onlineNames.length) ? PlayerProfile.onlineNames[b] : TextTable.getText(174));
        }
        return vector;
    }

    public final String getOnlineChoiceName() {
        final Vector buildOnlineNames = this.buildOnlineNames();
        if (Util.isOutOfRange(this.onlineChoice, buildOnlineNames)) {
            return "";
        }
        return (String) buildOnlineNames.elementAt(this.onlineChoice);
    }

    /**
     * The online filter sends onlineFilters[onlineChoice], or -1 when the index is out of range;
     * the level filter goes through getLevelFilterValue. A negative reply total carries an error
     * string. The apprentices page is replaced by each successful call.
     */
    public static Object[] loadApprentices(final PlayerProfile playerProfile, final int n, final int n2) {
        final PacketBuffer packetBuffer = new PacketBuffer(11062);
        final byte onlineChoice = playerProfile.onlineChoice;
        final byte b = Util.isOutOfRange(onlineChoice, playerProfile.onlineFilters) ? (byte)-1 : playerProfile.onlineFilters[onlineChoice];
        final byte levelFilterValue = playerProfile.getLevelFilterValue((int)playerProfile.levelChoice);
        packetBuffer.writeByte(b);
        packetBuffer.writeByte(levelFilterValue);
        packetBuffer.writeByte((byte)n);
        packetBuffer.writeShort((short)n2);
        if (!PacketBuilder.sendBlocking(packetBuffer)) {
            return null;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        final short short1;
        if ((short1 = lastPacket.readShort()) < 0) {
            ScreenBuilder.showAlert(lastPacket.readString());
            return null;
        }
        final byte byte2 = lastPacket.readByte();
        playerProfile.apprentices = new Vector();
        for (int i = 0; i < byte2; ++i) {
            final PlayerProfile apprentice;
            (apprentice = new PlayerProfile()).id = lastPacket.readInt();
            apprentice.name = lastPacket.readString();
            apprentice.flags4 = lastPacket.readByte();
            apprentice.subLevel = lastPacket.readByte();
            apprentice.declaration = lastPacket.readString();
            apprentice.level = lastPacket.readByte();
            apprentice.vipTier = lastPacket.readByte();
            if (lastPacket.readBoolean()) {
                apprentice.addState(1);
            }
            playerProfile.apprentices.addElement(apprentice);
        }
        return new Object[] { playerProfile.apprentices, new Integer(short1) };
    }

    public final PlayerProfile getApprentice(final int n) {
        if (this.apprentices == null || this.apprentices.isEmpty()) {
            return null;
        }
        if (Util.isOutOfRange(n, this.apprentices)) {
            return null;
        }
        return (PlayerProfile) this.apprentices.elementAt(n);
    }

    /**
     * Builds the same level-label popup as showLevelMenu, but routes the choice with action id 44.
     */
    public static void showPriceMenuDuplicate(final ScreenBuilder screenBuilder, final PlayerProfile playerProfile, final Widget widget) {
        final Vector buildLevelNames = playerProfile.buildLevelNames();
        final Vector<Integer> vector = new Vector<Integer>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        final String[] stringArray = Util.toStringArray(buildLevelNames);
        for (int i = 0; i < playerProfile.levelFilters.length; ++i) {
            vector.addElement(new Integer(playerProfile.levelFilters[i]));
            vector2.addElement(new Integer(-1));
        }
        final ScreenBuilder simpleItemAt;
        if ((simpleItemAt = ScreenBuilder.createSimpleItemAt(stringArray, buildLevelNames, GameUtil.maxStringWidth(stringArray) + 20, ActionHandler.getInstance(), (short)44, screenBuilder, -1)) != null) {
            final LayoutGroup view;
            if ((view = simpleItemAt.getView()) != null && widget != null) {
                view.setPosition(widget.getWidth(), widget.getHeight() + widget.getTop() - 5);
            }
        }
    }

    /**
     * Popup of the online-filter labels, routed with action id 45 and placed like the other filter
     * popups.
     */
    public static void showRoleMenu(final ScreenBuilder screenBuilder, final PlayerProfile playerProfile, final Widget widget) {
        final Vector onlineNamesVector = playerProfile.buildOnlineNames();
        final Vector<Integer> vector = new Vector<Integer>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        final String[] stringArray = Util.toStringArray(onlineNamesVector);
        for (int i = 0; i < playerProfile.onlineFilters.length; ++i) {
            vector.addElement(new Integer(playerProfile.onlineFilters[i]));
            vector2.addElement(new Integer(-1));
        }
        final ScreenBuilder simpleItemAt;
        if ((simpleItemAt = ScreenBuilder.createSimpleItemAt(stringArray, onlineNamesVector, GameUtil.maxStringWidth(stringArray) + 20, ActionHandler.getInstance(), (short)45, screenBuilder, -1)) != null) {
            final LayoutGroup view;
            if ((view = simpleItemAt.getView()) != null && widget != null) {
                view.setPosition(widget.getWidth(), widget.getHeight() + widget.getTop() - 5);
            }
        }
    }

    /**
     * Players at level 40 or above get the declare entry (11304) and the master rules text. Others
     * see only the closing entry and the apprentice rules text. The menu is routed with action id
     * 35.
     */
    public static void showApprenticeRules(final ScreenBuilder screenBuilder) {
        Hero player = null;
        if ((player = GameActions.player) == null) {
            return;
        }
        final Vector<String> vector = new Vector<String>();
        final Vector<Integer> vector2 = new Vector<Integer>();
        String s = "1、与师父同时在线，你可以获得1.1倍的经验。\n2、师徒之间互相传送无需使用传送石。\n3、可参加专为师徒设计的师徒副本等相关内容活动。\n4、成为师父的入门弟子后，只要你进行充值，师父就可以得到充值额5%的金叶奖励。（必须入师满3天或者达到40级出师。）";
        if (player.level >= 40) {
            Util.addOption(vector, "挂名收徒", vector2, 11304);
            s = "你可以收取40级以下玩家为徒弟，最多可同时收5个徒弟：\n1、输入收徒宣言后可在师徒列表中挂名收徒，系统将为你保留48小时。其他玩家可以通过师徒列表向你拜师。\n2、收徒宣言不可主动取消。\n3、只要徒弟入门满3天或者满40级自动出师，你将得到徒弟充值额的5%金叶奖励。\n4、师徒之间传送无需使用传送石。\n5、可参加专为师徒设计的师徒副本等相关内容活动。";
        }
        Util.addOption(vector, TextTable.getText(4), vector2, -1);
        ScreenBuilder.createTitledMenu(s, Util.toStringArray(vector), vector2, ActionHandler.getInstance(), (byte)35, screenBuilder);
    }

    /**
     * Only action 11304 is handled. After the lock check, the declaration from prompt form 59
     * (limit 100) is sent. On success the list reloads and the detail pane is refilled, provided
     * the screen has a renderer.
     */
    public static void handleDeclareAction(final ScreenBuilder screenBuilder, final int n) {
        if (screenBuilder == null) {
            return;
        }
        switch (n) {
            case 11304: {
                if (!SecurityQuestion.verifyLock()) {
                    return;
                }
                final PromptForm promptForm;
                final PacketBuffer buffer;
                if ((buffer = PromptForm.awaitData(promptForm = PromptForm.createSingleFieldForm(59, "我要收徒", "请输入收徒宣言:", "", 100, 0))) == null) {
                    return;
                }
                final String string = buffer.readString();
                final PacketBuffer packetBuffer;
                (packetBuffer = new PacketBuffer(11060)).writeString(string);
                if (!PacketBuilder.sendBlocking(packetBuffer)) {
                    return;
                }
                ScreenBuilder.showAlert("挂名成功");
                final PageNavigator renderer;
                if ((renderer = screenBuilder.getRenderer()) == null) {
                    return;
                }
                renderer.reload();
                ScreenBuilder.fillPlayerDetail(screenBuilder, false);
            }
        }
    }

    /**
     * Opens context 16 for the selected apprentice, with their declaration as the menu title.
     */
    public static void showDeclareMenu(final ScreenBuilder screenBuilder, final PlayerProfile playerProfile, final int n) {
        if (playerProfile == null) {
            return;
        }
        PlayerProfile apprentice = null;
        if ((apprentice = playerProfile.getApprentice(n)) == null) {
            return;
        }
        showMenuTitled(screenBuilder, apprentice, 16, apprentice.declaration);
    }

    /**
     * The request carries the new note string first and the target id second. A negative status
     * byte carries an error string. On success, the list on screen 60 reloads if that screen is
     * open.
     */
    public static void editRemark(final Unit2 unit2) {
        if (unit2 == null) {
            return;
        }
        final PromptForm friendNoteForm;
        final PacketBuffer buffer;
        if ((buffer = PromptForm.awaitData(friendNoteForm = PromptForm.createFriendNoteForm())) == null) {
            return;
        }
        final String string = buffer.readString();
        final PacketBuffer packetBuffer;
        (packetBuffer = new PacketBuffer(13548)).writeString(string);
        packetBuffer.writeInt(unit2.id);
        if (!PacketBuilder.sendBlocking(packetBuffer)) {
            return;
        }
        final PacketBuffer lastPacket;
        if ((lastPacket = PacketBuilder.getLastPacket()) == null) {
            return;
        }
        final byte byte1;
        if ((byte1 = lastPacket.readByte()) < 0) {
            ScreenBuilder.showAlert(lastPacket.readString());
            return;
        }
        final ScreenBuilder byId;
        final PageNavigator renderer;
        if ((byId = ScreenBuilder.findById(60)) != null && (renderer = byId.getRenderer()) != null) {
            renderer.reload();
        }
        ScreenBuilder.showAlert("修改备注成功");
    }
}
