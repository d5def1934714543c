package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's central static state: the player, the current scene and what stands on it, the login and account
 * fields, the state that MainCanvas is asked to switch to, notifications, flags and the item lists that screens share.
 */
public final class GameActions {
    // ---------------------------------------------------------------- state requests for MainCanvas
    private static int requestedState = 0;

    // ---------------------------------------------------------------- account and login
    public static short loginStage;
    public static String userName = "";
    public static String password = "";
    public static boolean autoLogin;
    public static String savedUserName = "";
    public static String lastPassword = "";
    public static boolean settingOn;
    public static int pageIndex;
    public static String realName = "";
    public static String idCardNumber = "";
    public static int inviteCode;
    public static String announcement = "";
    public static String errorMessage = "";
    public static String lastText = "";
    public static String lastMessage = "";
    public static String chatText;
    public static String defaultLabel = "";
    public static int serverId;
    public static String lastName;
    public static int clientCode;
    public static String channelId = "";
    public static int accountId;
    public static int accountKey;
    public static String deviceName = "";
    public static long characterLevel;
    public static int lastSyncTime;
    /** Feature bits of the server-info reply (5002): 64 trade platform, 128 invite code, 256 gifts and favour. */
    public static int features;
    public static Vector pendingItems;
    public static PlayerProfile[] slotRoles = new PlayerProfile[3];
    public static int selectedSlot = -1;
    public static int[] shopConfig;
    public static int[] mailConfig;
    public static int[] guildConfig;
    public static int[] taskConfig;
    public static int[] worldConfig;
    public static StoreData storeData;

    // ---------------------------------------------------------------- player and scene
    public static Hero player;
    public static TileMap currentScene;
    public static Hashtable activeActors;
    private static Hashtable sceneUnits;
    private static Hashtable profiles;
    private static Quest2[] entities;
    public static int baseSceneId;
    public static int regionId;
    public static int mapPrimaryValue;
    public static int mapSecondaryValue;
    public static byte mapPrimaryMode;
    public static byte mapSecondaryMode;
    public static long elapsedTime;

    // ---------------------------------------------------------------- kingdom values read by task conditions
    public static int byteFlagA;
    public static int byteFlagB;
    public static int frameCounter;
    public static int sceneCounter;
    public static int lastSlot;
    public static int eventTarget;
    public static int selectedIndex = -1;
    public static boolean showMarkers;

    // ---------------------------------------------------------------- item lists shared by screens
    public static short craftType;
    public static Vector sceneItems;
    public static Vector decomposeSlots;
    public static Vector pendingRequests;
    public static Hashtable itemTable = new Hashtable();
    public static Hashtable objectTable = new Hashtable();
    public static Vector activeList = new Vector();

    // ---------------------------------------------------------------- flags, guide and auto battle
    private static int flags;
    public static boolean busy;
    public static Tooltip tooltip;
    private static int guideId;
    private static int guideDone;
    private static int[] guideRect;

    private GameActions() {
    }

    // ================================================================ state machine

    /** Asks MainCanvas to switch to the given state on its next update. */
    public static void requestState(int state) {
        requestedState = state;
    }

    /** The state asked for by requestState, or 0; the request is cleared. */
    public static int popRequestedState() {
        int state = requestedState;
        requestedState = 0;
        return state;
    }

    /** Clears what belongs to a played role, before the login or role-list screens. */
    public static void resetState() {
        player = null;
        currentScene = null;
        activeActors = null;
        sceneUnits = null;
        profiles = null;
        entities = null;
        activeList.removeAllElements();
        sceneItems = null;
        decomposeSlots = null;
        pendingRequests = null;
        storeData = null;
        tooltip = null;
        guideId = 0;
        guideRect = null;
        busy = false;
        Quest2.clearActiveSlots();
    }

    // ================================================================ flags

    public static void setFlag(boolean on, int mask) {
        flags = Util.setBit(on, mask, flags);
    }

    public static boolean hasFlag(int mask) {
        return Util.hasBit(mask, flags);
    }

    /** Sets or clears a flag bit of a hero (the HUD entries read them) and redraws the menu buttons. */
    public static void updateFlags(Hero hero, int flag, boolean on) {
        if (hero == null) {
            return;
        }
        if (on) {
            hero.addFlag(flag);
        } else {
            hero.removeFlag(flag);
        }
        if (hero == player && PathFinder.game != null) {
            ScreenBuilder.updateMenuButtons(PathFinder.game);
        }
    }

    // ================================================================ player and units

    public static int getPlayerId() {
        if (player == null) {
            return 0;
        }
        return player.getId();
    }

    /** The player or one of the units around it on the map, by id. */
    public static Unit2 findUnit(int id) {
        if (player != null && player.getId() == id) {
            return player;
        }
        if (activeActors == null) {
            return null;
        }
        return (Unit2) activeActors.get(new Integer(id));
    }

    public static void addUnit(Unit2 unit) {
        if (unit == null) {
            return;
        }
        if (activeActors == null) {
            activeActors = new Hashtable();
        }
        activeActors.put(new Integer(unit.getId()), unit);
    }

    /** Takes a unit off the map. */
    public static void removeUnit(int id) {
        if (activeActors == null) {
            return;
        }
        activeActors.remove(new Integer(id));
    }

    /** The players around: mode 7 lists the player's team (leader first), any other mode everyone on the map. */
    public static Vector getPlayers(int mode) {
        Vector result = new Vector();
        if (player == null) {
            return result;
        }
        if (mode == 7) {
            Unit2 leader;
            if (!player.isPlaced() || (leader = findUnit(player.getSlot())) == null) {
                return result;
            }
            result.addElement(leader);
            Vector members = leader.getMembers();
            if (members != null) {
                for (int i = 0; i < members.size(); i++) {
                    Unit2 member = (Unit2) members.elementAt(i);
                    if (member == null) {
                        continue;
                    }
                    Unit2 known = findUnit(member.getId());
                    result.addElement(known != null ? known : member);
                }
            }
            return result;
        }
        if (activeActors == null) {
            return result;
        }
        Enumeration all = activeActors.elements();
        while (all.hasMoreElements()) {
            Unit2 unit = (Unit2) all.nextElement();
            if (unit != player) {
                result.addElement(unit);
            }
        }
        return result;
    }

    public static void registerUnit(Unit unit) {
        if (unit == null) {
            return;
        }
        if (sceneUnits == null) {
            sceneUnits = new Hashtable();
        }
        sceneUnits.put(new Integer(unit.getId()), unit);
    }

    /** A monster or NPC unit of the current map, by id. */
    public static Unit findSceneUnit(int id) {
        if (sceneUnits == null) {
            return null;
        }
        return (Unit) sceneUnits.get(new Integer(id));
    }

    public static void registerProfile(CharacterProfile profile) {
        if (profile == null) {
            return;
        }
        if (profiles == null) {
            profiles = new Hashtable();
        }
        profiles.put(new Integer(profile.classId), profile);
    }

    /** Forgets what stood on the previous map. */
    public static void clearMap() {
        activeActors = null;
        sceneUnits = null;
        profiles = null;
        entities = null;
        Quest2.clearActiveSlots();
    }

    /** Refreshes the player's views after its data changed. */
    public static void refreshHero() {
        if (player == null) {
            return;
        }
        if (player.board != null) {
            player.board.updateFlags();
        }
        if (PathFinder.game != null) {
            ScreenBuilder.updateStatsPanel(PathFinder.game, (byte) 0, true);
            ScreenBuilder.updateMenuButtons(PathFinder.game);
        }
    }

    // ================================================================ scene

    public static int getSceneId() {
        if (currentScene == null) {
            return 0;
        }
        return currentScene.getLayer();
    }

    public static void setSceneId(int id) {
        if (currentScene != null) {
            currentScene.setLayer(id);
        }
    }

    /** The screen of the current scene. */
    public static ScreenBuilder getCurrentScene() {
        if (currentScene == null) {
            return null;
        }
        return currentScene.getView();
    }

    public static Quest2[] getEntities() {
        return entities;
    }

    public static void setEntities(Quest2[] list) {
        entities = list;
    }

    /** Loads the pictures of the map's entities and marks the tracked tasks again. */
    public static void onMapScriptsChanged() {
        Quest2.initQuests(entities);
    }

    /** The entity standing on the cell. */
    public static Quest2 findSpriteAt(int col, int row) {
        if (entities == null) {
            return null;
        }
        for (int i = 0; i < entities.length; i++) {
            Quest2 entity = entities[i];
            if (entity != null && entity.getColumn() == col && entity.getRow() == row) {
                return entity;
            }
        }
        return null;
    }

    /** The entity whose area covers the cell. */
    public static Quest2 findObjectAt(int col, int row) {
        if (entities == null) {
            return null;
        }
        for (int i = 0; i < entities.length; i++) {
            Quest2 entity = entities[i];
            if (entity == null) {
                continue;
            }
            int[][] cells = entity.getOccupiedCells(0, 0);
            if (cells == null) {
                continue;
            }
            for (int k = 0; k < cells.length; k++) {
                if (cells[k][0] == col && cells[k][1] == row) {
                    return entity;
                }
            }
        }
        return null;
    }

    /** The entity with the id; only an active one unless withHidden. */
    public static Quest2 findSpriteById(int id, boolean withHidden) {
        if (entities == null) {
            return null;
        }
        for (int i = 0; i < entities.length; i++) {
            Quest2 entity = entities[i];
            if (entity != null && entity.getId() == id && (withHidden || entity.isActive2())) {
                return entity;
            }
        }
        return null;
    }

    /** The steps (Byte directions) from one cell to another on the current map; empty when there is no way. */
    public static Vector findPath(int fromCol, int fromRow, int toCol, int toRow, boolean stopBefore) {
        Vector steps = null;
        if (currentScene != null) {
            steps = currentScene.findPath(fromCol, fromRow, toCol, toRow, 24);
        }
        if (steps == null) {
            return new Vector();
        }
        if (stopBefore && steps.size() > 0) {
            steps.removeElementAt(steps.size() - 1);
        }
        return steps;
    }

    /** Pixels a unit walks per step: a mounted unit goes twice as far. */
    public static byte getDecomposeLimit(Unit2 unit) {
        if (unit != null && unit.getAttached() != null && unit.getAttached().isLarge()) {
            return 12;
        }
        return 6;
    }

    // ================================================================ the player's queued actions

    /** Whether an action of the type waits in the player's queue. */
    public static boolean hasPending(int type) {
        if (player == null) {
            return false;
        }
        Vector actions = player.pendingActions;
        for (int i = 0; i < actions.size(); i++) {
            ScriptAction action = (ScriptAction) actions.elementAt(i);
            if (action != null && action.type == type) {
                return true;
            }
        }
        return false;
    }

    /** Drops the player's queued actions (keeping its waits when asked), and redraws its views when asked. */
    public static void resetActionQueue(boolean keepWaits, boolean refresh) {
        if (player != null) {
            Vector actions = player.pendingActions;
            for (int i = actions.size() - 1; i >= 0; i--) {
                ScriptAction action = (ScriptAction) actions.elementAt(i);
                if (!keepWaits || action == null || action.type != 81) {
                    actions.removeElementAt(i);
                }
            }
        }
        if (refresh) {
            refreshHero();
        }
    }

    /** Moves the units and the entities of the map one frame on. */
    public static void updateAll() {
        if (activeActors != null) {
            Enumeration all = activeActors.elements();
            while (all.hasMoreElements()) {
                Unit2 unit = (Unit2) all.nextElement();
                if (unit != player) {
                    unit.refreshAll();
                }
            }
        }
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                if (entities[i] != null) {
                    entities[i].refresh();
                }
            }
        }
    }

    /** Starts the fight with a tracked task that the player walked into; true when one started. */
    public static boolean tryAutoAttack() {
        if (player == null || entities == null || ScreenBuilder.hasCurrent()) {
            return false;
        }
        if (System.currentTimeMillis() < elapsedTime) {
            return false;
        }
        if (Quest2.isNearActive(player)) {
            return false;
        }
        for (int i = 0; i < entities.length; i++) {
            Quest2 entity = entities[i];
            if (entity == null || !entity.isActive2() || entity.taskType != 1) {
                continue;
            }
            if (Math.abs(entity.getColumn() - player.getColumn()) <= 3 && Math.abs(entity.getRow() - player.getRow()) <= 3) {
                elapsedTime = System.currentTimeMillis() + 1200L;
                // a monster: the fight against its profile, and it rests until it is back
                startWildBattle(entity.targetIds[0]);
                entity.startCooldown(false);
                return true;
            }
        }
        return false;
    }

    // ================================================================ task links

    /** Starts a fight against the group of monsters that the profile describes. */
    public static void startWildBattle(int profileId) {
        if (player == null || profiles == null) {
            return;
        }
        CharacterProfile profile = (CharacterProfile) profiles.get(new Integer(profileId));
        if (profile == null) {
            return;
        }
        Hero[] units = CharacterProfile.attachEquipment(player, profile);
        MainCanvas.battleController = BattleController.createBattle(System.currentTimeMillis(), units, profile);
        requestState(30);
    }

    /** Walks the player to a cell of the scene, or asks the server to move it to another scene. */
    public static void moveTo(int sceneId, int col, int row) {
        if (player == null) {
            return;
        }
        if (sceneId == getSceneId() && currentScene != null) {
            PathFinder.path = PathFinder.computePath(player, getDecomposeLimit(player),
                    currentScene.findPath(player.getColumn(), player.getRow(), col, row, 24));
            return;
        }
        PacketBuilder.sendBlocking(PacketBuilder.buildJumpPacket(sceneId, (byte) col, (byte) row, 64));
    }

    public static void handleCommand(int command, Quest2 source) {
        ActionHandler.executeCommand(command, ScreenBuilder.peek(), source);
    }

    /** Opens the skill shop of the teacher. */
    public static void learnSkill(int shopId) {
        craftType = (short) shopId;
        Object[] shopData = loadSkillShop(shopId);
        if (shopData == null) {
            return;
        }
        ScreenBuilder.openSkillPanel(shopId, (Vector) shopData[0], (Hashtable) shopData[1]);
    }

    /** The skills that a teacher teaches: {Vector of SkillItem, Hashtable of skill id -> level}. */
    public static Object[] loadSkillShop(int shopId) {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildItemQuery((short) shopId))) {
            return null;
        }
        PacketBuffer reply = PacketBuilder.getLastPacket();
        if (reply == null) {
            return null;
        }
        Vector skills = new Vector();
        for (int n = reply.readByte(), i = 0; i < n; i++) {
            skills.addElement(SkillItem.readItemFull(reply));
        }
        Hashtable levels = new Hashtable();
        for (int i = 0; i < skills.size(); i++) {
            SkillItem skill = (SkillItem) skills.elementAt(i);
            if (skill != null) {
                levels.put(new Integer(skill.itemId), new Integer(skill.level));
            }
        }
        return new Object[] {skills, levels};
    }

    /** The skill with this id and level among those read with a branch. */
    public static SkillItem findEntryByPosition(Vector entries, short id, byte level) {
        if (entries == null) {
            return null;
        }
        for (int i = 0; i < entries.size(); i++) {
            SkillItem skill = (SkillItem) entries.elementAt(i);
            if (skill != null && skill.itemId == (id & 0xFFFF) && skill.level == level) {
                return skill;
            }
        }
        return null;
    }

    // ================================================================ notifications

    public static void addNotification(Quest3 notice) {
        if (notice == null) {
            return;
        }
        activeList.addElement(notice);
        if (player != null) {
            updateFlags(player, 8192, true);
        }
    }

    /** Drops the notifications whose time is over. */
    public static void refreshNotifications() {
        long now = System.currentTimeMillis();
        for (int i = activeList.size() - 1; i >= 0; i--) {
            Quest3 notice = (Quest3) activeList.elementAt(i);
            if (notice == null || (notice.timestamp > 0L && notice.timestamp < now)) {
                activeList.removeElementAt(i);
            }
        }
    }

    /** The frame of the notification badge: how many notifications wait. */
    public static int buildBadge(boolean withKind, byte kind) {
        refreshNotifications();
        int count = 0;
        for (int i = 0; i < activeList.size(); i++) {
            Quest3 notice = (Quest3) activeList.elementAt(i);
            if (!withKind || notice.kind == kind) {
                count++;
            }
        }
        return count;
    }

    public static void showNotice(String title, String text) {
        MainCanvas.queuePrompt(title, text);
    }

    public static void showDialog(String text) {
        ScreenBuilder.showNotice(TextTable.getText(15), text, true);
    }

    /** Status -13 of the join (kind 1) or register (kind 2) reply carries a captcha picture: its form asks for the code. */
    public static void showLoginNotice(byte[] data, byte kind) {
        PromptForm.createCaptchaForm(data);
    }

    /** The reason that the server gave for refusing a request. */
    public static void showError(PacketBuffer packet, byte status) {
        ScreenBuilder.showAlert(packet.readString());
    }

    public static void clearMessages() {
        pendingItems = null;
    }

    /** Shows the server notices that came with the login reply. */
    public static void sendPending() {
        if (pendingItems == null) {
            return;
        }
        for (int i = 0; i < pendingItems.size(); i++) {
            String[] notice = (String[]) pendingItems.elementAt(i);
            if (notice != null && notice.length >= 2) {
                MainCanvas.queuePrompt(notice[0], notice[1]);
            }
        }
    }

    // ================================================================ refreshing

    /** Requests the pictures of the map's entities (and of the scene) and loads them. */
    public static void refreshAll(boolean blocking, boolean includeScene) {
        ResourceCache.loadAll(blocking, includeScene);
        RefreshWorker.post(includeScene ? 4 | 16 : 4, null);
    }

    /** Marks the tasks again after the player's task list changed, then reloads their pictures. */
    public static void refresh(boolean blocking) {
        Quest2.initQuests(entities);
        refreshAll(blocking, false);
        if (PathFinder.game != null) {
            ScreenBuilder.updateMenuButtons(PathFinder.game);
        }
    }

    // ================================================================ tutorial guide

    /** Starts the guide step, once per session; its screen puts up the tooltip and the rectangle. */
    public static void showGuide(int id) {
        if (id <= 0 || id > 31 || Util.hasBit(1 << id, guideDone)) {
            return;
        }
        guideDone = Util.setBit(true, 1 << id, guideDone);
        guideId = id;
    }

    /** Marks that the current tooltip and rectangle belong to a guide step. */
    public static void dispatchEffect(int id) {
        guideId = id;
        guideDone = Util.setBit(true, 1 << id, guideDone);
    }

    /** Whether a guide step shows its tooltip. */
    public static boolean isGuiding() {
        return guideId != 0 && tooltip != null;
    }

    public static void markRect(int x, int y, int w, int h) {
        guideRect = new int[] {x, y, w, h};
        UiPainter.highlightArea(x, y, w, h);
    }

    /** Keeps the guide's rectangle lit; a touch ends the guide step. */
    public static void advanceGuide() {
        if (guideId == 0) {
            return;
        }
        if (MainCanvas.releasePos != Integer.MIN_VALUE || MainCanvas.pendingKey != 0) {
            guideId = 0;
            guideRect = null;
            tooltip = null;
            UiPainter.hideHighlight();
            return;
        }
        if (guideRect != null) {
            UiPainter.highlightArea(guideRect[0], guideRect[1], guideRect[2], guideRect[3]);
        }
    }

    /** Sets a guide step off at once. */
    public static void trigger(int id) {
        guideDone = Util.setBit(false, 1 << id, guideDone);
        showGuide(id);
    }

    // ================================================================ costs, stars and labels

    /** {gold, gold leaves, copper} from a {currency, amount} cost. */
    public static int[] buildStats(int[] cost) {
        int[] stats = new int[3];
        if (cost == null) {
            return stats;
        }
        for (int i = 0; i + 1 < cost.length; i += 2) {
            int slot = cost[i] - 11;
            if (slot >= 0 && slot < 3) {
                stats[slot] += cost[i + 1];
            }
        }
        return stats;
    }

    /** Like buildStats, with each amount held to the cap (when the cap is positive). */
    public static int[] buildStatsWithCap(int[] cost, int cap) {
        int[] stats = buildStats(cost);
        if (cap > 0) {
            for (int i = 0; i < stats.length; i++) {
                if (stats[i] > cap) {
                    stats[i] = cap;
                }
            }
        }
        return stats;
    }

    /** starCount stars, the first lit ones filled. */
    public static String starString(byte lit, byte starCount) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < starCount; i++) {
            text.append(i < lit ? "\u2605" : "\u2606");
        }
        return text.toString();
    }

    /** count stars in the colour of the advance level. */
    public static String starStringColored(byte level, byte count) {
        if (count <= 0) {
            return "";
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < count; i++) {
            text.append("\u2605");
        }
        return ColorText.wrapColor(text.toString(), GameTables.getQualityColor(level));
    }

    /** A rating of 0..5 shown as stars. */
    public static String starRating(int value) {
        int lit = value < 0 ? 0 : (value > 5 ? 5 : value);
        return starString((byte) lit, (byte) 5);
    }

    /** The icon of a grade in the icon sheet: the large icons follow the small ones. */
    public static int gradeIconIndex(boolean large, int grade) {
        int index = grade < 0 ? 0 : grade;
        return large ? index + 5 : index;
    }

    /** The names of the items, for a menu; an empty place is offered as "无". */
    public static String[] buildItemNames(Vector items, boolean withCount) {
        if (items == null) {
            return new String[0];
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            GameItem item = (GameItem) items.elementAt(i);
            if (item == null) {
                names[i] = "\u65e0";
            } else if (withCount && item.category > 1) {
                names[i] = item.getDisplayName(false) + "x" + item.category;
            } else {
                names[i] = item.getDisplayName(false);
            }
        }
        return names;
    }

    // ================================================================ VIP and roles

    /** Whether the hero's VIP card (worn in slot 17) is still valid. */
    public static boolean canBeTargeted(Hero hero) {
        if (hero == null || hero.board == null) {
            return false;
        }
        GameItem card = hero.board.getItemAt(17);
        return card != null && !card.isExpired();
    }

    /** Whether the hero's VIP time is over. */
    public static boolean isCooldownOver(Hero hero) {
        return hero != null && !canBeTargeted(hero);
    }

    /** Whether the player holds the office (Unit2.kind, GameTables.rankNames: 1 is the king). */
    public static boolean isPlayerBusy(byte rank) {
        return player != null && player.getKind() == rank;
    }

    // ================================================================ account forms

    public static boolean isNameEmpty() {
        return Util.isEmpty(userName);
    }

    /** A role name breaks the rule: 2 to 12 characters, a Chinese character counting as two. */
    public static boolean isGuestName(String name) {
        if (Util.isBlank(name)) {
            return true;
        }
        int width = 0;
        for (int i = 0; i < name.length(); i++) {
            width += name.charAt(i) > 0x7F ? 2 : 1;
        }
        return width < 2 || width > 12;
    }

    /** An account breaks the rule: 4 to 12 letters or digits. */
    public static boolean isInvalidAccount(String account) {
        if (account == null) {
            return true;
        }
        int length = account.length();
        if (length < 4 || length > 12) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            char c = account.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return true;
            }
        }
        return false;
    }

    // ================================================================ item lists

    /** Takes count off the stall item in the slot. */
    public static void consumeItem(Vector items, short slot, byte count) {
        if (items == null) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            EquipItem item = (EquipItem) items.elementAt(i);
            if (item != null && item.slot == slot) {
                item.category -= count;
                if (item.category <= 0) {
                    items.removeElementAt(i);
                }
                return;
            }
        }
    }

    /** Keeps the listed items' ids, so that their icons get loaded. */
    public static void submitItemIds(Vector items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            GameItem item = (GameItem) items.elementAt(i);
            if (item != null) {
                itemTable.put(new Integer(item.itemId), item);
            }
        }
    }

    public static short[] getShortArray(int key) {
        return (short[]) objectTable.get(new Integer(key));
    }

    public static void putShortArray(int key, short[] values) {
        objectTable.put(new Integer(key), values);
    }

    // ================================================================ menu entries

    /** Whether the server turned the feature bit on (server-info reply). */
    private static boolean hasFeature(int bit) {
        return Util.hasBit(bit, features);
    }

    public static boolean isEntry941Shown() {
        return hasFeature(1);
    }

    public static boolean isEntry11318Shown() {
        return hasFeature(2);
    }

    public static boolean isEntry11321Shown() {
        return hasFeature(4);
    }

    /** The login lottery entry. */
    public static boolean isEntry11344Shown() {
        return Lottery.isOpen();
    }

    public static boolean isEntry11347Shown() {
        return hasFeature(8);
    }

    public static boolean isEntry11348Shown() {
        return hasFeature(16);
    }

    public static boolean isEntry11349Shown() {
        return hasFeature(32);
    }

    /** The recharge-activity entry: RewardEntry.fetchRewards works only once it is initialized. */
    public static boolean isEntry11353Shown() {
        return RewardEntry.initialized;
    }

    public static boolean isEntry11355Shown() {
        return hasFeature(512);
    }

    /** Decomposing is open to a player of power 20 and more. */
    public static boolean isDecomposeEnabled() {
        return player != null && player.getPower() >= 20;
    }

    /** Puts the bag screen into decomposing. */
    public static void confirmDecompose(ScreenBuilder screen) {
        if (!isDecomposeEnabled()) {
            ScreenBuilder.showAlert("\u5206\u89e3\u529f\u80fd\u5c1a\u672a\u5f00\u653e\uff01");
            return;
        }
        sceneItems = null;
        pendingRequests = null;
        decomposeSlots = new Vector();
        if (screen != null) {
            screen.markActive();
        }
    }

    // ================================================================ bag, shop and warehouse lists

    /** Makes the items the list that the bag and warehouse screens show. */
    public static boolean loadItemList(Vector items) {
        sceneItems = items;
        submitItemIds(items);
        return items != null;
    }

    /** The hero's storable items, for the warehouse screen. */
    public static boolean loadItemList(Hero hero) {
        if (hero == null) {
            return false;
        }
        return loadItemList(hero.getSpecialItems());
    }

    /** The VIP warehouse: only while the hero's VIP card is valid. */
    public static boolean openWarehouse(Hero hero) {
        if (!canBeTargeted(hero)) {
            ScreenBuilder.showAlert("\u53ea\u6709VIP\u624d\u80fd\u4f7f\u7528VIP\u4ed3\u5e93\uff01");
            return false;
        }
        return loadItemList(hero);
    }

    /** The items that the synthesis shop offers. */
    public static Vector loadShopItems() {
        return EquipItem.getSynthesisTextOrNoneList();
    }

    /** The exchange shops' list (openShop 1-3, the 积分, 竞技 and 天空商店; 12024): n × the item as a shop lists it. */
    public static Vector loadUpgradeItems() {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildPlainRequestD())) {
            return null;
        }
        PacketBuffer reply = PacketBuilder.getLastPacket();
        Vector items = new Vector();
        for (int n = reply.readByte() & 0xFF; n > 0; n--) {
            items.addElement(EquipItem.readDetail(reply));
        }
        return items;
    }

    /** 兑换 in those shops (12025: byte count, short the item's place in the list), its price checked first. */
    public static boolean exchangeItem(EquipItem item, int count, int index) {
        if (!Unit2.canAfford(item.goldCoins * count, item.goldLeaves * count, item.copperCoins * count, false)
                || !PacketBuilder.sendBlocking(PacketBuilder.buildByteShortEx(count, index))) {
            return false;
        }
        PacketBuffer reply = PacketBuilder.getLastPacket();
        StringBuffer paid = new StringBuffer();
        Unit2.payCost(reply.readInt(), reply.readInt(), reply.readInt(), paid);
        ScreenBuilder.showAlert(new StringBuffer().append("\u6210\u529f\u5151\u6362").append(item.getDisplayName(true))
                .append(TextTable.getText(64)).append(count).append("\n").append(paid.toString()).toString());
        return true;
    }

    public static boolean hasUpgradeItem() {
        Vector items = player != null ? player.getSpecialItems() : null;
        return items != null && items.size() > 0;
    }

    /** Opens the shop of the kind. */
    public static void openScreen(short kind, Quest2 source) {
        if (source != null) {
            eventTarget = source.getId();
        }
        ScreenBuilder.openShop((byte) kind);
    }

    public static void sendItemDetail(GameItem item, ScreenBuilder owner) {
        if (item == null) {
            return;
        }
        ScreenBuilder.showNotice(item.getDisplayName(false), item.getDisplayName(true), true);
    }

    // ================================================================ account

    /** A guest (no saved account) is asked to register first; true when it was. */
    public static boolean promptGuestRegister() {
        if (!Util.isEmpty(userName)) {
            return false;
        }
        ScreenBuilder.openSelectPanel();
        return true;
    }

    /**
     * Leaves the game for the login screen; when ask is set (a level gained, MainCanvas's flag 1) only a guest, who
     * has no account yet, is asked whether to.
     */
    public static void promptAccountChange(boolean disconnect, boolean ask) {
        if (ask && (!isNameEmpty() || ScreenBuilder.showMessageBox(TextTable.getText(15), TextTable.getText(24), 3) != 10)) {
            return;
        }
        if (disconnect) {
            PacketBuilder.disconnect();
        }
        requestState(5);
    }

    /** Sends a verification code; true when the server took it. */
    public static boolean submitCode(String code) {
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildStringRequest(code))) {
            return false;
        }
        PacketBuffer reply = PacketBuilder.getLastPacket();
        if (reply == null) {
            return false;
        }
        if (reply.readByte() < 0) {
            ScreenBuilder.showAlert(reply.readString());
            return false;
        }
        return true;
    }

    /** Notes, once per installation, that the game has been started. */
    public static void sendPlayerSync() {
        Data.soundOn = true;
        Data.saveSettings();
    }

    /** The server took the chosen line: the role list comes next, or joining at once. */
    public static void selectLine(int line, boolean join) {
        requestState(join ? 11 : 6);
    }

    // ================================================================ teams and units

    /** The team led by the unit was dissolved. */
    public static void clearTeam(int leaderId) {
        Unit2 leader = findUnit(leaderId);
        if (leader != null) {
            leader.clearMembers();
        }
    }

    /** After a task ended: closes its panels when asked and shows the task markers again. */
    public static void useSpecialItem(boolean closePanels) {
        if (closePanels) {
            ScreenBuilder.clearStack();
        }
        refresh(false);
    }

    // ================================================================ packets

    public static void handleSceneData(PacketBuffer packet) {
        PacketBuilder.applyStateChange(packet);
    }

    public static void handleUnitData(PacketBuffer packet) {
        Unit2 unit = findUnit(packet.readInt());
        if (unit != null) {
            Unit2.readFrom(packet, unit);
        }
    }

    /** The player's worn gear, sent again. */
    public static void handleEquipData(PacketBuffer packet) {
        if (player == null) {
            return;
        }
        Vector gears = PacketBuilder.readGearList(packet);
        if (player.board == null) {
            player.board = new Inventory(player);
        } else {
            player.board.clearAll();
        }
        player.board.placeAll(gears);
        refreshHero();
    }

    public static void handleExtraData(PacketBuffer packet) {
        PacketBuilder.applyBlockUpdates(packet);
    }
}
