/*
 * Runs the game on a full-screen MIDP canvas. run() drives a loop of about one frame per 65 ms
 * that calls tick() and then repaints. Each screen of the game is a numbered state, handled by
 * handleState with the events enter (1), update (2), leave (3) and paint (4). tick() gives the key
 * pressed since the last frame to the current state's update; when that returns another state,
 * tick calls leave on the old one and enter on the new one. Key and pointer callbacks only record
 * codes and packed positions in static fields, which the next update reads and tick clears. Other
 * code feeds the in-game states through static slots (queued prompts, dialogs, tips, flag bits and
 * mode objects such as battleController), which the matching update consumes and clears; the loop
 * ends once the state becomes 99.
 */
package unnamed;

import com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable {
    public static MainCanvas instance;
    public static Graphics screenGraphics = null;
    /**
     * Starts at 1, the logo state. run() calls that state's enter before the loop. Only tick()
     * changes this value, and the value 99 ends the loop in run().
     */
    public static int currentState = 1;
    /**
     * Reset to 0 when states 11, 12, 15 and 16 are entered. Their update sends a request or shows
     * a message only while this is 0 and then increments it, so that step runs once per visit.
     */
    private static int stepCounter;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * The key code taken in by keyPressed. tick() copies it and zeroes it before each update, so a
     * press reaches exactly one update. After a star prefix it can hold a combined code above 255.
     */
    public static int pendingKey = 0;
    /**
     * Code of the key currently held down. keyReleased sets it to 0, and so does a star
     * combination. State 20 passes it to PathFinder.handleMove each frame, and isKeyHeld reads it.
     */
    public static int keyState = 0;
    /**
     * A pending star press shifted left by 8, or 0 when no prefix is waiting; prefixTime is when
     * that star was pressed.
     */
    private static int keyPrefix = 0;
    private static long prefixTime = 0L;
    /**
     * Pointer positions are packed as x | y << 15, with Integer.MIN_VALUE meaning no position. For
     * example, x 100 and y 200 give 200 * 32768 + 100 = 6553700; unpackX and unpackY split that
     * back into 100 and 200.
     */
    public static int dragPos = Integer.MIN_VALUE;
    public static int lastPressPos = Integer.MIN_VALUE;
    public static int releasePos = Integer.MIN_VALUE;
    public static int pressedPos = Integer.MIN_VALUE;
    /**
     * Time of the last key press (soft keys excepted) or pointer press. isKeyHeld and isPressing
     * report a hold only once 500 ms have passed since this time.
     */
    private static long lastInputTime;
    /**
     * The time after which the logo state may load its next image; each load sets it 2000 ms
     * ahead.
     */
    private static long logoNextTime;
    /**
     * Index of the logo shown in state 1. It is -1 before the first logo is loaded and stops at 3.
     * When it is 0, the paint event picks the background colour from GameActions.loginStage.
     */
    public static int logoIndex;
    /**
     * Zero-based page of the role list, kept between 0 and pageCount - 1 by nextPage and prevPage.
     */
    private static byte pageIndex;
    public static byte pageCount;
    public static String pendingText;
    /**
     * The full role list that state 6 pages through. pageItems is the current page of up to three
     * entries, filled by refreshPage, with null in any slot past the end of the list.
     */
    public static Vector allItems;
    public static PlayerProfile[] pageItems = null;
    /**
     * An overlay or scene attached to the current scene by setActiveUnit. While it is set, state
     * 20 updates and paints it instead of sending the heartbeat and drawing the HUD.
     */
    private static TaskUnit activeUnit = null;
    /**
     * Counts frames, wrapping to 0 after 9999. blink flips between 0 and 1 every 8 frames, which
     * is about half a second at 65 ms per frame.
     */
    public static int frameCounter = 0;
    public static int blink = 0;
    /**
     * True until run() has finished entering state 1. Until then paint() only fills the screen
     * with black, and the pointer callbacks ignore input.
     */
    private static boolean booting = true;
    /**
     * Set by exitWith. After the loop ends, a non-empty value is passed to Util.openUrl before the
     * MIDlet is destroyed.
     */
    private static String exitMessage;
    /**
     * The waiting panel (slot 218) built by showTipPanel. It is reused until a state's enter sets
     * it to null or hideWaiting drops it. paint() shows the connection wait dialog only while this
     * is null.
     */
    public static ScreenBuilder tipPanel = null;
    private Image splashImage = null;
    /**
     * Bit mask filled by queueFlag. The in-game states test the bits passed as 1, 2 and 4 in their
     * update and then clear the whole mask at once.
     */
    private static int pendingFlags;
    public static String unusedText = null;
    /**
     * A tip waiting to be shown at the top of the screen. The update of state 20, 53, 55, 59, 62
     * or 69 shows it and sets it back to null.
     */
    public static String pendingTip = null;
    /**
     * Title and body of a prompt queued by queuePrompt. State 20 shows them as one notice and then
     * clears both. pendingDialog is shown by GameActions.showDialog in the same update.
     */
    private static String pendingTitle = null;
    private static String pendingBody = null;
    private static String pendingDialog = null;
    public static BattleController battleController;
    public static BattleScreen battleScreen;
    /**
     * ChallengeState entries that runStep applies to the battle one at a time, taking the head of
     * the vector every 150 updates of state 70.
     */
    public static Vector challengeQueue;
    public static ArenaManager arenaManager;
    public static ChallengeState challengeState;
    public static TowerChallenge towerChallenge;
    public static Quest4 quest4;
    public static BoardCell boardCell;
    public static TeamDungeon teamDungeon;
    public static ChannelRecord channelRecord;
    public static boolean sceneReady = false;
    public static boolean channelRecordShown = false;
    public static Lottery lottery;
    public static SiegeBattle siegeBattle;
    public static WarBattle warBattle;
    /**
     * Update counter for state 70. It sets the 150-update pace between queued challenges and the
     * 75-update wait after the queue runs out.
     */
    private static int challengeTicks = 0;

    /**
     * Moves to the next page only when there are at least two pages and the current one is not the
     * last. For example, with pageCount 3 and pageIndex 2 it shows the end-of-list alert, returns
     * false and leaves the page unchanged.
     */
    public static boolean nextPage() {
        boolean canNext = pageCount > 1 && pageIndex < pageCount - 1;
        if (!canNext) {
            ScreenBuilder.showAlert("已到尾页！");
            return false;
        }
        pageIndex = (byte) (pageIndex + 1);
        refreshPage();
        return true;
    }

    /**
     * Mirror of nextPage. It needs at least two pages and a current page above 0, otherwise it
     * shows the first-page alert and returns false.
     */
    public static boolean prevPage() {
        boolean canPrev = pageCount > 1 && pageIndex > 0;
        if (!canPrev) {
            ScreenBuilder.showAlert("已到首页！");
            return false;
        }
        pageIndex = (byte) (pageIndex - 1);
        refreshPage();
        return true;
    }

    /**
     * Rebuilds pageItems as a new three-slot array that holds allItems entries from pageIndex * 3
     * up to, but not including, pageIndex * 3 + 3. For example, page 1 takes entries 3, 4 and 5;
     * on a last page with only entry 6, slots 1 and 2 stay null. It does nothing when allItems is
     * null, which leaves the old page in place.
     */
    private static void refreshPage() {
        if (allItems == null) {
            return;
        }
        final int pageSize = 3;
        final int start = pageIndex * pageSize;
        final int end = start + pageSize;
        int idx = 0;
        pageItems = new PlayerProfile[pageSize];
        for (int i = 0; i < allItems.size(); i++) {
            if (i < start || i >= end) {
                continue;
            }
            // The range test already limits a page to three entries; this also stops the loop once
            // the array is full.
            if (idx >= pageItems.length) {
                break;
            }
            PlayerProfile item = (PlayerProfile) allItems.elementAt(i);
            pageItems[idx++] = item;
        }
        // GameActions.pageIndex holds the player id that state 11 stores on leaving. The matching
        // entry on this page is moved to slot 0.
        int targetId = GameActions.pageIndex;
        if (pageItems == null) {
            return;
        }
        // Move the last selected role to the front of the page
        for (int j = 0; j < pageItems.length; j++) {
            Unit2 npc;
            if ((npc = pageItems[j]) != null && npc.getId() == targetId) {
                // When the match is already first nothing moves. Otherwise the two entries swap,
                // so with a match in slot 2 the order 3, 4, 5 becomes 5, 4, 3.
                if (j != 0) {
                    PlayerProfile first = pageItems[0];
                    pageItems[0] = pageItems[j];
                    pageItems[j] = first;
                }
                break;
            }
        }
    }

    /**
     * Counts the non-null slots of the current page, and returns 0 before any page has been built.
     * State 6 uses it to tell whether the page has any role at all.
     */
    private static int countPageItems() {
        if (pageItems == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < pageItems.length; i++) {
            if (pageItems[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns null both for an out-of-range index and for an empty slot at the end of a short
     * page, so callers must check the result.
     */
    public static PlayerProfile getPageItem(int index) {
        if (pageItems == null) {
            return null;
        }
        if (index >= 0 && index < pageItems.length) {
            return pageItems[index];
        }
        return null;
    }

    public static boolean hasActiveUnit() {
        return activeUnit != null;
    }

    /**
     * Detaches the current scene, drops the active unit and clears the player's bonuses. State 20
     * then goes back to the heartbeat and HUD painting. The showStateFour call refreshes the
     * panels for that change.
     */
    public static void leaveScene() {
        if (GameActions.currentScene != null) {
            GameActions.currentScene.detachScene();
        }
        activeUnit = null;
        if (GameActions.player != null) {
            GameActions.player.clearBonuses();
        }
        ScreenBuilder.showStateFour();
    }

    /**
     * Type 0 attaches the target as an overlay, and type 1 attaches it as a scene; type 1 also
     * casts it to BattleTeam, which throws ClassCastException for any other TaskUnit. Any other
     * type leaves activeUnit as it was but still refreshes the panels. GameActions.currentScene
     * must be non-null for types 0 and 1.
     */
    public static void setActiveUnit(TaskUnit target, byte type) {
        switch (type) {
            case 0:
                activeUnit = target;
                GameActions.currentScene.attachOverlay(target);
                break;
            case 1:
                activeUnit = (BattleTeam) target;
                GameActions.currentScene.attachScene(target);
                break;
        }
        ScreenBuilder.showStateFour();
    }

    public static TaskUnit getActiveUnit() {
        return activeUnit;
    }

    public MainCanvas() {
        // Full-screen mode must be set before the size is read, because in MIDP it changes the
        // canvas area that getWidth and getHeight report.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        UiPainter.counter = screenWidth;
        ChatLog.getInstance();
        String cp;
        // The optional "cp" application property is parsed into GameActions.loginStage, with 0
        // when parsing fails. That value later picks the first logo's background colour and
        // decides, in state 2, whether an exit request goes to 99.
        if (!Util.isEmpty(cp = ((MIDlet) GameMIDlet.instance).getAppProperty("cp"))) {
            GameActions.loginStage = (short) Util.parseInt(cp.trim(), 0);
        }
    }

    public final void run() {
        // This first repaint happens while booting is true, so the screen is only filled black.
        // The enter event of state 1 then loads settings before normal painting starts.
        repaintCanvas();
        handleState(currentState, 1, 0);
        booting = false;
        try {
            while (currentState != 99) {
                long startTime = System.currentTimeMillis();
                frameCounter++;
                // The low three bits are zero on every eighth frame, which is when blink flips.
                if ((frameCounter & 7) == 0) {
                    blink = 1 - blink;
                }
                if (frameCounter > 9999) {
                    frameCounter = 0;
                }
                // Order within a frame is fixed: all logic in tick() runs first, then
                // repaintCanvas paints the result before the sleep.
                tick();
                repaintCanvas();
                // Util.addClamped gets 65, the negated time this frame has taken, and the bounds 5
                // and 65. For a 20 ms frame the first two add up to 45 ms of sleep.
                int delay = Util.addClamped(65, (int) -(System.currentTimeMillis() - startTime), 5, 65);
                Util.sleep((long) delay);
            }
        } catch (Exception e) {
            Form errorForm = new Form("运行错误");
            errorForm.append(e.toString());
            GameMIDlet.display.setCurrent(errorForm);
            return;
        }
        // Reached only when the state becomes 99. Settings are saved and the connection and
        // workers are stopped before the optional exit URL is opened, 200 ms later, and the MIDlet
        // is destroyed.
        Data.saveSettings();
        PacketBuilder.disconnect();
        RefreshWorker.stop();
        ConnectTask.stop();
        if (!Util.isEmpty(exitMessage)) {
            Util.sleep(200L);
            Util.openUrl(exitMessage);
        }
        ((MIDlet) GameMIDlet.instance).notifyDestroyed();
    }

    /**
     * Does not end the game at once. The request is picked up by the next update through
     * GameActions.popRequestedState, which makes tick switch to 99 so that the loop condition
     * stops run().
     */
    public static void exitWith(String message) {
        exitMessage = message;
        GameActions.requestState(99);
    }

    public void tick() {
        // Network sending, the guide, the loading animation, channel timers, tip expiry and panel
        // updates all run every frame before the state's own update, whatever the state.
        PacketBuilder.sendPeriodic();
        GameActions.advanceGuide();
        if (UiPainter.loadingPanel != null) {
            UiPainter.loadingPanel.updateAnimation();
        }
        ChannelRecord.tickTimer();
        ChatLog.expireTips();
        ScreenBuilder.update();
        int nextState = 0;
        // The key is copied and cleared before the update runs, so a key that arrives during the
        // update is kept for the next frame rather than lost.
        int queued = pendingKey;
        pendingKey = 0;
        // A result of 0 or of the current state keeps the state. Otherwise leave (3) runs on the
        // old state before currentState changes, and enter (1) runs on the new one; the new
        // state's first update comes on the next tick.
        if ((nextState = handleState(currentState, 2, queued)) != 0 && nextState != currentState) {
            handleState(currentState, 3, 0);
            currentState = nextState;
            handleState(currentState, 1, 0);
        }
        // A release is kept for exactly one update and then cleared with all the other pointer
        // positions, so the same tap is never handled twice.
        if (releasePos != Integer.MIN_VALUE) {
            resetInput();
        }
    }

    // Per-state handler; event 1 = enter, 2 = update (returns the next state or 0), 3 = leave, 4 = paint
    private int handleState(int state, int event, int arg) {
        // 0 means no change of state. Only the update event returns anything else; enter, leave
        // and paint always leave this at 0, except in state 70, whose runStep also returns 0.
        int result = 0;
        if (event == 2) {
            // For every state, an update first processes incoming packets. A state asked for
            // through GameActions then wins at once, and the current state's own update is skipped
            // for that frame.
            PacketBuilder.processPackets();
            int forced;
            if ((forced = GameActions.popRequestedState()) != 0 && forced != state) {
                return forced;
            }
            // While a prompt form is open its command is dispatched here, and held keys and
            // pointer positions are cleared.
            if (PromptForm.current != null) {
                PromptForm.current.dispatchCommand();
                clearKeys();
                resetInput();
            }
        }
        switch (state) {
            // Logo sequence. Enter starts before the first logo and loads settings. Update moves
            // to state 2 on any positive key code or once the index has reached 3; the soft keys,
            // -6 and -7, do not skip it.
            case 1: {
                switch (event) {
                    case 1:
                        logoIndex = -1;
                        Data.loadSettings();
                        if (!Data.soundOn) {
                            GameActions.sendPlayerSync();
                        }
                        break;
                    case 2:
                        if (arg > 0 || logoIndex >= 3) {
                            result = 2;
                        } else {
                            // Every 2 s the index advances and /logo/<index>.png is loaded. The
                            // while loop skips any image that fails to load within the same frame,
                            // so if logo 1 is missing, logo 2 is shown at once; the loop ends at
                            // index 3 whether or not that image exists.
                            if (System.currentTimeMillis() > logoNextTime) {
                                while (logoIndex < 3) {
                                    logoIndex++;
                                    // The old image is released before the next one is loaded, so
                                    // the two are never held together.
                                    splashImage = null;
                                    splashImage = GameUtil.loadImage("/logo/" + logoIndex + ".png");
                                    logoNextTime = System.currentTimeMillis() + 2000L;
                                    if (splashImage != null) {
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        splashImage = null;
                        logoIndex = 0;
                        System.gc();
                        break;
                    // The background is black unless the first logo is shown. Then loginStage /
                    // 100 equal to 12, 22 or 32 gives white (2250 / 100 = 22, for example), 14301
                    // to 14399 gives the blue shade, and 20301 gives white. Anchor 3 is HCENTER |
                    // VCENTER, so the image is centred on the screen.
                    case 4:
                        if (splashImage != null) {
                            screenGraphics.setColor(0);
                            if (logoIndex == 0) {
                                int logo;
                                switch ((logo = GameActions.loginStage) / 100) {
                                    case 12:
                                    case 22:
                                    case 32:
                                        screenGraphics.setColor(0x00FFFFFF);
                                        break;
                                }
                                if (14301 <= logo && logo <= 14399) {
                                    screenGraphics.setColor(0x00008BB8);
                                }
                                if (logo == 20301) {
                                    screenGraphics.setColor(0x00FFFFFF);
                                }
                            }
                            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                            screenGraphics.drawImage(splashImage, centerX, centerY, 3);
                        }
                        break;
                }
                break;
            }
            case 2: {
                switch (event) {
                    case 1:
                        // currentState is already 2 when this enter runs, so this repaint shows
                        // the loading screen before the blocking resource loads below.
                        repaintCanvas();
                        ResourceLoader.loadIndexes();
                        UiPainter.loadSheets();
                        TileMap.initViewport();
                        Data.loadSettings();
                        String ver;
                        // Each application property is copied, trimmed, into its field only when
                        // present and not empty, so a missing property leaves the earlier value.
                        if (!Util.isEmpty(ver = ((MIDlet) GameMIDlet.instance).getAppProperty("MIDlet-Version"))) {
                            GameActions.lastText = ver.trim();
                        }
                        String handset;
                        if (!Util.isEmpty(handset = ((MIDlet) GameMIDlet.instance).getAppProperty("handset"))) {
                            GameActions.lastMessage = handset.trim();
                        }
                        String quitUrl;
                        if (!Util.isEmpty(quitUrl = ((MIDlet) GameMIDlet.instance).getAppProperty("quitUrl"))) {
                            GameActions.chatText = quitUrl.trim();
                        }
                        String host;
                        if (!Util.isEmpty(host = ((MIDlet) GameMIDlet.instance).getAppProperty("host"))) {
                            PacketBuilder.loginHost = host.trim();
                        }
                        break;
                    case 2:
                        // Goes to login (5) when loginStage is 0 or no exit was requested. Only a
                        // non-zero loginStage together with an exit request goes to 99 and ends
                        // the loop.
                        result = GameActions.loginStage == 0 || !Util.isExitRequested() ? 5 : 99;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 4: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        loadLogo();
                        break;
                    case 2:
                        // Any key code or any pointer release leaves the title screen. The release
                        // is consumed by tick after this same update.
                        if (arg != 0 || releasePos != Integer.MIN_VALUE) {
                            result = 5;
                        }
                        break;
                    case 4:
                        drawSplash(screenGraphics);
                        if (blink != 0) {
                            // The prompt text shows only on frames where blink is 1, so it flashes
                            // about every half second. Anchor 1 | 32 is HCENTER | BOTTOM, placed
                            // 50 pixels above the bottom edge.
                            UiPainter.drawOutlinedText(screenGraphics, 0, 0x00FFFFFF, "点击继续", centerX, screenHeight - 50, 1 | 32);
                        }
                        break;
                }
                break;
            }
            // Login screen. With no stored name the selection panel opens, otherwise the login
            // panel. There is no update case, so the state only changes through a state requested
            // via GameActions.
            case 5: {
                switch (event) {
                    case 1:
                        tipPanel = null;
                        GameActions.resetState();
                        ScreenBuilder.clearStack();
                        loadLogo();
                        if (GameActions.isNameEmpty()) {
                            ScreenBuilder.openSelectPanel();
                        } else {
                            ScreenBuilder.openLoginPanel();
                        }
                        break;
                    case 3:
                        // The logo loaded by loadLogo is released when leaving, so state 4 or 5
                        // loads it again on its next visit.
                        UiPainter.logoImage = null;
                        System.gc();
                        break;
                    case 4:
                        drawSplash(screenGraphics);
                        break;
                }
                break;
            }
            // Role list. Enter computes the page count, builds the first page and pushes panel
            // 216. If that page has no role, it sends a role selection with 0 straight away.
            case 6: {
                switch (event) {
                    case 1:
                        GameActions.setFlag(true, 4);
                        tipPanel = null;
                        GameActions.resetState();
                        logoIndex = -1;
                        ScreenBuilder.clearStack();
                        if (allItems != null) {
                            // Rounds up: 7 roles give 7 / 3 = 2 pages plus 1 for the remainder, so
                            // 3 pages. With allItems null the page count and index keep their old
                            // values, and refreshPage returns without building a page.
                            pageCount = (byte) (allItems.size() / 3);
                            if (allItems.size() % 3 > 0) {
                                pageCount = (byte) (pageCount + 1);
                            }
                            pageIndex = 0;
                        }
                        refreshPage();
                        ScreenBuilder roleListPanel;
                        (roleListPanel = ScreenBuilder.forId(216)).initHandler();
                        roleListPanel.layout();
                        ScreenBuilder.push(roleListPanel);
                        ScreenBuilder.fillGridItems(roleListPanel);
                        if (countPageItems() <= 0) {
                            ActionHandler.sendRoleSelect(0);
                        }
                        break;
                    case 3:
                        // Both lists are dropped on leaving, so a later visit needs allItems set
                        // again before paging shows anything.
                        pageItems = null;
                        allItems = null;
                        System.gc();
                        logoIndex = 0;
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        break;
                }
                break;
            }
            // Server list. There is no update case, so leaving depends on a requested state;
            // leaving drops the shared TreeNode list and clears the messages.
            case 8: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        ScreenBuilder.openServerList();
                        GameActions.sendPending();
                        break;
                    case 3:
                        TreeNode.ALL_NODES = null;
                        GameActions.clearMessages();
                        break;
                }
                break;
            }
            // Game login. The first update sends the login packet with the player id and stored
            // token once, and the state then waits for a requested state.
            case 11: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        showTipPanel(TextTable.getText(25));
                        stepCounter = 0;
                        break;
                    case 2:
                        if (stepCounter == 0) {
                            PacketBuffer packet;
                            PacketBuilder.sendWithTimeouts(packet = PacketBuilder.buildGameLoginPacket(GameActions.getPlayerId(), Data.token), 90, 180);
                            stepCounter++;
                        }
                        break;
                    case 3:
                        // Stores the player id in GameActions.pageIndex and saves it, so the next
                        // role list puts this role first through refreshPage.
                        GameActions.pageIndex = GameActions.getPlayerId();
                        Data.saveSettings();
                        ScreenBuilder.clearStack();
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        break;
                }
                break;
            }
            // Sends the stored ack packet once. If sendWithTimeouts returns false, the state goes
            // straight to 20 without incrementing stepCounter.
            case 12: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        showTipPanel(TextTable.getText(25));
                        stepCounter = 0;
                        break;
                    case 2:
                        if (stepCounter == 0) {
                            boolean sent;
                            if (!(sent = PacketBuilder.sendWithTimeouts(PacketBuilder.ackPacket, 90, 180))) {
                                result = 20;
                                break;
                            }
                            stepCounter++;
                        }
                        break;
                    case 3:
                        ScreenBuilder.clearStack();
                        // The ack packet is dropped on leaving, whether or not it was sent.
                        PacketBuilder.ackPacket = null;
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 14:
            case 13: {
                // States 13 and 14 share code; 14 sends its request with the flag set to true. No
                // step counter is used, so the request goes out on every update until
                // GameActions.hasPending(81) is false.
                boolean displayOnly = state == 14;
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        showTipPanel(TextTable.getText(25));
                        break;
                    case 2:
                        int sceneId = GameActions.getSceneId();
                        boolean teamMode = displayOnly;
                        // A reserved scene id without an active unit also sets the flag, even in
                        // state 13.
                        if (GameTables.isReservedId(sceneId) && !hasActiveUnit()) {
                            teamMode = true;
                        }
                        PacketBuffer packet;
                        PacketBuilder.sendWithTimeouts(packet = PacketBuilder.buildStateRequest(64, teamMode), 90, 180);
                        if (!GameActions.hasPending(81)) {
                            // Once nothing is pending: no scene, or a scene with flag 8, goes
                            // straight to the main game (20); any other scene goes to loading
                            // (15).
                            result = GameActions.currentScene == null || GameActions.currentScene.hasFlag((byte) 8) ? 20 : 15;
                        }
                        break;
                    case 3:
                        ScreenBuilder.clearStack();
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 16:
            case 15: {
                // States 15 and 16 load the scene. Enter reads the /map/ frame data and sends the
                // scene request, with the flag true for state 16. The update then takes two
                // frames: the first only shows the message so that it gets painted, and the second
                // builds the scene.
                boolean nightMode = state == 16;
                switch (event) {
                    case 1: {
                        logoIndex = 0;
                        stepCounter = 0;
                        ScreenBuilder.clearStack();
                        showTipPanel(TextTable.getText(26));
                        ResourceCache.trimCaches();
                        ResourceLoader.frameData = ResourceLoader.readFrames("/map/", 1);
                        PacketBuffer packet;
                        PacketBuilder.sendWithTimeouts(packet = PacketBuilder.buildStateRequest(15360, nightMode), 90, 180);
                        break;
                    }
                    case 2: {
                        if (stepCounter == 0) {
                            ScreenBuilder.showMessage(tipPanel, "创建场景中...", false);
                            stepCounter++;
                        } else {
                            // If no scene has arrived by the second update, a notice is shown and
                            // the game returns to the role list (6).
                            if (GameActions.currentScene == null) {
                                ScreenBuilder.showNotice(TextTable.getText(14), "gameMap为空！", (byte) 5, true);
                                result = 6;
                                break;
                            }
                            // the units' looks take their frames from /map/1.pd, which is held only in this state
                            GameActions.player.updateGraphics();
                            Vector others = GameActions.getPlayers(0);
                            for (int i = 0; i < others.size(); i++) {
                                ((Unit2) others.elementAt(i)).updateGraphics();
                            }
                            // The scene is loaded here only when no unit is active; with an active
                            // unit, it was attached through setActiveUnit.
                            if (!hasActiveUnit()) {
                                GameActions.currentScene.load();
                            }
                            result = 20;
                        }
                        break;
                    }
                    case 3:
                        // Clearing defaultRole on leaving means state 20 does not send a state
                        // request on its first update unless something sets the value again.
                        PacketBuilder.defaultRole = 0;
                        logoIndex = 0;
                        ScreenBuilder.clearStack();
                        // The frame data read on entering is released here; that is why all unit
                        // graphics must be updated before the update returns 20.
                        ResourceLoader.releaseFrames();
                        ResourceLoader.trimCache();
                        System.gc();
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 20: {
                switch (event) {
                    case 1:
                        // Entering the main game drops every battle and mode object, so a new
                        // battle or mode must set its object again before its setup state runs.
                        resetBattle();
                        warBattle = null;
                        teamDungeon = null;
                        siegeBattle = null;
                        challengeState = null;
                        tipPanel = null;
                        ScreenBuilder.clearStack();
                        EmptyHelper.reset();
                        // The HUD (slot 211) is built and laid out only once and kept in
                        // PathFinder.game; later visits reuse it and only refresh its state, chat
                        // layout and photo.
                        if (PathFinder.game == null) {
                            (PathFinder.game = ScreenBuilder.forId(211)).initHandler();
                            PathFinder.game.layout();
                            ScreenBuilder.updateMenuButtons(PathFinder.game);
                            ChatLog.updateLayout(PathFinder.game, true);
                        }
                        ScreenBuilder.showStateFour();
                        ScreenBuilder.showStateTwo();
                        TileMap.initHud(PathFinder.game);
                        // The chat layout follows the active unit's scene when one is attached,
                        // otherwise the HUD.
                        if (hasActiveUnit()) {
                            ChatLog.updateLayout(GameActions.getCurrentScene(), false);
                        } else {
                            ChatLog.updateLayout(PathFinder.game, false);
                        }
                        PacketBuilder.recordPosition();
                        ScreenBuilder.updatePhoto(PathFinder.game);
                        break;
                    case 2: {
                        // A non-zero defaultRole makes this update send one state request and stop
                        // there. The short request goes out when it equals STATE_LOGGED_IN, the
                        // full request otherwise; it is cleared before the blocking send, so the
                        // request is sent once.
                        if (PacketBuilder.defaultRole != 0) {
                            PacketBuffer packet;
                            if (PacketBuilder.defaultRole == PacketBuilder.STATE_LOGGED_IN) {
                                packet = PacketBuilder.buildStateRequest(64, true);
                            } else {
                                packet = PacketBuilder.buildFullStateRequest();
                            }
                            PacketBuilder.defaultRole = 0;
                            PacketBuilder.sendBlocking(packet);
                            ScreenBuilder.showStateTwo();
                            break;
                        }
                        if (pendingTip != null) {
                            ChatLog.addTopTip(pendingTip, 0);
                            pendingTip = null;
                            GameActions.useSpecialItem(false);
                        }
                        if (pendingDialog != null) {
                            GameActions.showDialog(pendingDialog);
                            pendingDialog = null;
                        }
                        // A queued prompt takes precedence over a lottery draw. When the prompt is
                        // shown, Lottery.ready is cleared, so a ready draw is not started in the
                        // same update.
                        if (pendingBody != null) {
                            ScreenBuilder.showNotice(pendingTitle, pendingBody, 3, (byte) 104, true);
                            Lottery.ready = false;
                            pendingTitle = null;
                            pendingBody = null;
                        } else if (Lottery.isReady()) {
                            Lottery.ready = false;
                            Lottery.paused = true;
                            Lottery.requestDraw();
                        }
                        // Flag bits are handled in order 1, 4, 2: the account prompt, then the
                        // stats panel on the active scene's view or else the HUD, then the menu
                        // buttons. The whole mask is then cleared, including bits not tested here.
                        if (pendingFlags > 0) {
                            if (Util.hasBit(1, pendingFlags)) {
                                GameActions.promptAccountChange(true, true);
                            }
                            if (Util.hasBit(4, pendingFlags)) {
                                ScreenBuilder target = PathFinder.game;
                                if (hasActiveUnit() && GameActions.currentScene != null) {
                                    target = GameActions.currentScene.getView();
                                }
                                ScreenBuilder.updateStatsPanel(target, (byte) 0, true);
                            }
                            if (Util.hasBit(2, pendingFlags)) {
                                ScreenBuilder.updateMenuButtons(PathFinder.game);
                            }
                            pendingFlags = 0;
                        }
                        TileMap sceneMap;
                        if ((sceneMap = GameActions.currentScene) != null && !ScreenBuilder.hasCurrent()
                                && GameMIDlet.display.getCurrent() == this && hasActiveUnit()) {
                        }
                        if (!ScreenBuilder.hasCurrent() && (arg == -6 || arg == -7)) {
                            // the soft keys reach the HUD, as its buttons do
                            PathFinder.game.handleKey(arg);
                        }
                        GameActions.updateAll();
                        GameActions.player.refresh();
                        boolean canMove;
                        // When an automatic attack happens, the queued path is emptied and
                        // movement, camera, active unit or heartbeat, timed bonus and pending
                        // events are all skipped for this frame.
                        if (canMove = GameActions.tryAutoAttack()) {
                            PathFinder.path.removeAllElements();
                        } else {
                            // Movement reads the key held right now rather than this frame's
                            // press, so holding a direction keeps the player moving.
                            PathFinder.handleMove(keyState);
                            if (GameActions.currentScene != null) {
                                GameActions.currentScene.updateCamera(GameActions.player);
                            }
                            if (hasActiveUnit()) {
                                activeUnit.update();
                            } else {
                                PacketBuilder.heartbeat();
                            }
                            if (TimedBonus.instance != null) {
                                TimedBonus.instance.refresh();
                            }
                            PendingEvent.dispatch();
                        }
                        break;
                    }
                    case 4:
                        // Nothing is drawn for the game while UiPainter.enabled is false; the
                        // overlays drawn after the state by paint() still appear.
                        if (UiPainter.enabled) {
                            UiPainter.clearScreen(screenGraphics);
                            if (GameActions.currentScene != null) {
                                GameActions.currentScene.paint(screenGraphics, true);
                            }
                            Effect.renderAll(screenGraphics);
                            // With an active unit, only that unit is drawn over the scene and
                            // effects; the panels, HUD and auto-path text are skipped.
                            if (hasActiveUnit()) {
                                activeUnit.paint(screenGraphics);
                                break;
                            }
                            UiPainter.drawPanels(screenGraphics, GameActions.player);
                            if (PathFinder.game != null) {
                                PathFinder.game.paint(screenGraphics);
                            }
                            // The auto-path notice is drawn in yellow at the screen centre while
                            // the player has queued actions; anchor 1 | 16 is HCENTER | TOP.
                            if (GameActions.player.hasQueuedActions()) {
                                screenGraphics.setColor(0x00FFFF00);
                                screenGraphics.drawString("自动寻路中...", screenWidth / 2, screenHeight / 2, 1 | 16);
                            }
                        }
                        break;
                }
                break;
            }
            // Battle setup. The first update checks battleController and falls back to state 14
            // with a message when it is null. Otherwise it loads pending resources and builds the
            // battle screen, then goes to the running battle (31).
            case 30: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        break;
                    case 2:
                        if (battleController == null) {
                            ChatMessage.sendText("battle初始化失败");
                            result = 14;
                            break;
                        }
                        ResourceCache.loadPending();
                        // Game flag 16384 is handed on to the new battle screen as its flag 512
                        // and cleared here, so it affects only this battle.
                        if ((battleScreen = new BattleScreen(battleController, GameActions.currentScene)) != null && GameActions.hasFlag(16384)) {
                            GameActions.setFlag(false, 16384);
                            BattleScreen battle;
                            (battle = battleScreen).setFlag(512, true);
                        }
                        result = 31;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            // Running battle, driven and drawn by battleScreen. Leaving resets the stats of the
            // player and of any attached hero; the state has no update exit of its own.
            case 31: {
                switch (event) {
                    case 1:
                        tipPanel = null;
                        break;
                    case 2:
                        if (battleScreen != null) {
                            battleScreen.update(arg);
                        }
                        break;
                    case 3:
                        if (GameActions.player != null) {
                            GameActions.player.resetStats();
                            Hero hero;
                            if ((hero = (Hero) GameActions.player.getAttached()) != null) {
                                hero.resetStats();
                            }
                        }
                        break;
                    case 4:
                        if (battleScreen != null) {
                            battleScreen.paint(screenGraphics);
                        }
                        break;
                }
                break;
            }
            // The pairs 50/51, 52/53, 54/55, 58/59, 61/62 and 68/69 share a pattern: the first
            // state fails back to 14 with a message when its mode object is null, and otherwise
            // moves to the second state on its first update.
            case 50: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        break;
                    case 2:
                        if (warBattle == null) {
                            ChatMessage.sendText("War初始化失败");
                            result = 14;
                            break;
                        }
                        // The war panel opens once, in the setup state, before the running state
                        // takes over.
                        warBattle.openWarPanel();
                        result = 51;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 51: {
                switch (event) {
                    case 1:
                        ScreenBuilder.showStateFour();
                        break;
                    case 2:
                        if (warBattle != null) {
                            warBattle.update(arg);
                            // Only bit 4 has an effect here (the war view's stats panel), but all
                            // pending bits are cleared.
                            if (pendingFlags > 0) {
                                if (Util.hasBit(4, pendingFlags)) {
                                    ScreenBuilder.updateStatsPanel(warBattle.view, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                        }
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (warBattle != null) {
                            warBattle.paint(screenGraphics);
                        }
                        break;
                }
                break;
            }
            case 52: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        break;
                    case 2:
                        if (teamDungeon == null) {
                            ChatMessage.sendText("团队副本初始化失败！");
                            result = 14;
                            break;
                        }
                        result = 53;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 53: {
                switch (event) {
                    case 1:
                        ScreenBuilder.showStateFour();
                        break;
                    case 2:
                        if (teamDungeon != null) {
                            teamDungeon.update(arg);
                            if (pendingFlags > 0) {
                                if (Util.hasBit(4, pendingFlags)) {
                                    ScreenBuilder.updateStatsPanel(teamDungeon.screen, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                            if (pendingTip != null) {
                                ChatLog.addTopTip(pendingTip, 0);
                                pendingTip = null;
                            }
                        }
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (teamDungeon != null) {
                            teamDungeon.draw(screenGraphics);
                            Effect.renderAll(screenGraphics);
                        }
                        break;
                }
                break;
            }
            case 54: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        break;
                    case 2:
                        if (arenaManager == null) {
                            ChatMessage.sendText("竞技场初始化失败！");
                            result = 14;
                            break;
                        }
                        result = 55;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 55: {
                switch (event) {
                    case 1:
                        // The arena's stats panel is refreshed on entering, and again in the
                        // update whenever flag bit 4 is pending.
                        ScreenBuilder.updateStatsPanel(arenaManager.screen, (byte) 0, true);
                        break;
                    case 2:
                        if (arenaManager != null) {
                            arenaManager.update(arg);
                            if (pendingFlags > 0) {
                                if (Util.hasBit(4, pendingFlags)) {
                                    ScreenBuilder.updateStatsPanel(arenaManager.screen, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                            if (pendingTip != null) {
                                ChatLog.addTopTip(pendingTip, 0);
                                pendingTip = null;
                            }
                        }
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (arenaManager != null) {
                            arenaManager.draw(screenGraphics);
                        }
                        break;
                }
                break;
            }
            case 58: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        break;
                    case 2:
                        if (towerChallenge == null) {
                            ChatMessage.sendText("天空竞技场初始化失败！");
                            result = 14;
                            break;
                        }
                        result = 59;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            // Sky arena. There is no enter or leave event; each update passes the key to onTick
            // and shows any queued tip, and paint draws the challenge's view when it has one.
            case 59: {
                switch (event) {
                    case 2:
                        if (towerChallenge != null) {
                            towerChallenge.onTick(arg);
                            if (pendingTip != null) {
                                ChatLog.addTopTip(pendingTip, 0);
                                pendingTip = null;
                            }
                        }
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (towerChallenge != null) {
                            TowerChallenge tower = towerChallenge;
                            Graphics g = screenGraphics;
                            if (tower.view != null) {
                                tower.view.paint(g);
                            }
                        }
                        break;
                }
                break;
            }
            // World map; all four events delegate to WorldMap, and leaving closes it.
            case 60: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        break;
                    case 2:
                        WorldMap.tick(arg);
                        break;
                    case 3:
                        WorldMap.close();
                        break;
                    case 4:
                        WorldMap.paint(screenGraphics);
                        break;
                }
                break;
            }
            case 61: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        break;
                    case 2:
                        if (siegeBattle == null) {
                            ChatMessage.sendText("团队副本初始化失败！");
                            result = 14;
                            break;
                        }
                        result = 62;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 62: {
                switch (event) {
                    case 1:
                        ScreenBuilder.showStateFour();
                        break;
                    case 2:
                        if (siegeBattle != null) {
                            siegeBattle.tick(arg);
                            if (pendingFlags > 0) {
                                if (Util.hasBit(4, pendingFlags)) {
                                    ScreenBuilder.updateStatsPanel(siegeBattle.scene, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                            if (pendingTip != null) {
                                ChatLog.addTopTip(pendingTip, 0);
                                pendingTip = null;
                            }
                        }
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (siegeBattle != null) {
                            siegeBattle.paint(screenGraphics);
                            Effect.renderAll(screenGraphics);
                        }
                        break;
                }
                break;
            }
            case 63: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        break;
                    case 2:
                        // This setup state cannot succeed: its first update always shows the
                        // failure message and returns 14.
                        ChatMessage.sendText("广告初始化失败");
                        result = 14;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            // No update case, so this state is left only through a requested state; the screen is
            // cleared both on leaving and on each paint.
            case 64: {
                switch (event) {
                    case 3:
                        UiPainter.clearScreen(screenGraphics);
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 66: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        if (lottery != null) {
                            lottery.init();
                        }
                        break;
                    // The lottery is initialised on entering, and the first update moves on to the
                    // running lottery state (67) unconditionally.
                    case 2:
                        result = 67;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            case 67: {
                switch (event) {
                    case 2:
                        if (lottery != null) {
                            lottery.update(arg);
                        }
                        break;
                    case 3:
                        UiPainter.clearScreen(screenGraphics);
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (lottery != null) {
                            lottery.draw(screenGraphics);
                        }
                        break;
                }
                break;
            }
            case 68: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        break;
                    case 2:
                        if (challengeState == null) {
                            ChatMessage.sendText("竞技场初始化失败！");
                            result = 14;
                            break;
                        }
                        result = 69;
                        break;
                    case 4:
                        UiPainter.drawLoadingScreen(screenGraphics);
                        break;
                }
                break;
            }
            // Challenge screen. Enter refreshes its stats panel; the update routes a pointer
            // release and then the key to the challenge's panel and handles flag bit 4 and the
            // pending tip.
            case 69: {
                switch (event) {
                    case 1:
                        ScreenBuilder.updateStatsPanel(challengeState.player, (byte) 0, true);
                        break;
                    case 2:
                        if (challengeState != null) {
                            ChallengeState challenge = challengeState;
                            int engineResult = arg;
                            ChallengeState challenge2 = challenge;
                            ChallengeState challenge3 = challenge;
                            if (challenge.player != null) {
                                // releasePos is only set during the tick after a release, so the
                                // hit test runs once per tap.
                                int x = unpackX(releasePos);
                                int y = unpackY(releasePos);
                                if (x != -1 && y != -1) {
                                    UiPainter.showPopupAt(x, y, 1);
                                    LayoutGroup group;
                                    Widget item;
                                    // A hit widget becomes the panel's current item, is handled as
                                    // an item event and then fires the panel's event 0; taps
                                    // outside every widget only show the popup.
                                    if ((group = challenge3.player.getView()) != null && (item = group.findClickTarget(x, y)) != null) {
                                        challenge3.player.setCurrent(item);
                                        ScreenBuilder.handleItemEvent(item);
                                        challenge3.player.dispatchEvent(0);
                                    }
                                }
                            }
                            int engineResult2 = engineResult;
                            ChallengeState challenge4 = challenge2;
                            if (challenge2.player != null) {
                                challenge4.player.handleKey(engineResult2);
                            }
                            if (pendingFlags > 0) {
                                if (Util.hasBit(4, pendingFlags)) {
                                    ScreenBuilder.updateStatsPanel(challengeState.player, (byte) 0, true);
                                }
                                pendingFlags = 0;
                            }
                            if (pendingTip != null) {
                                ChatLog.addTopTip(pendingTip, 0);
                                pendingTip = null;
                            }
                        }
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (challengeState != null) {
                            ChallengeState challenge = challengeState;
                            Graphics g = screenGraphics;
                            ChallengeState challenge2 = challenge;
                            if (challenge.player != null) {
                                challenge2.player.paint(g);
                            }
                            int x = 0;
                            int y = 0;
                            int x2 = challenge2.grid[0][0];
                            int y2 = challenge2.grid[0][1];
                            String cdText = "冷却时间:";
                            ChallengeState challenge3 = challenge2;
                            String cdTime = "";
                            long diff;
                            // The remaining cooldown is split into hours, minutes and seconds, and
                            // any zero part is left out. For example, 3,725,000 ms gives 1 hour,
                            // then 125,000 ms gives 2 minutes, then 5,000 ms gives 5 seconds. Less
                            // than 1000 ms shows the "none" text instead.
                            if ((diff = challenge3.cooldownEnd - System.currentTimeMillis()) >= 1000L) {
                                int hour;
                                if ((hour = (int) (diff / 3600000L)) > 0) {
                                    cdTime = cdTime + GameUtil.fillPlaceholder("%U小时", hour + "");
                                }
                                int minute;
                                if ((minute = (int) ((diff - hour * 3600000L) / 60000L)) > 0) {
                                    cdTime = cdTime + GameUtil.fillPlaceholder("%U分钟", minute + "");
                                }
                                int second;
                                if ((second = (int) ((diff - hour * 3600000L - minute * 60000) / 1000L)) > 0) {
                                    cdTime = cdTime + GameUtil.fillPlaceholder("%U秒", second + "");
                                }
                            } else {
                                cdTime = "无";
                            }
                            // Both text rows are drawn 3 pixels inside their grid cells; anchor 4
                            // | 16 is LEFT | TOP.
                            UiPainter.drawOutlinedText(g, 0, 0x00FFFFFF, cdText + cdTime, x2 + 3, y2 + 3, 4 | 16);
                            int x3 = challenge2.grid[1][0];
                            int y3 = challenge2.grid[1][1];
                            UiPainter.drawOutlinedText(g, 0, 0x00FFFFFF, "剩余次数:" + challenge2.attemptsLeft, x3 + 3, y3 + 3, 4 | 16);
                        }
                        break;
                }
                break;
            }
            case 70: {
                // State 70 passes every event to runStep, which returns 0 for all of them, so this
                // state only leaves through the state 69 that runStep requests.
                result = runStep(event, arg);
                break;
            }
            // Entering refreshes the stats panel of quest4's scene, so quest4 must be set before
            // the state is entered.
            case 72: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        ScreenBuilder.updateStatsPanel(quest4.scene, (byte) 0, true);
                        break;
                    case 2:
                        if (quest4 != null) {
                            quest4.update(arg);
                        }
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (quest4 != null) {
                            quest4.paint(screenGraphics);
                        }
                        break;
                }
                break;
            }
            case 73: {
                switch (event) {
                    case 1:
                        ScreenBuilder.clearStack();
                        UiPainter.hideHighlight();
                        ScreenBuilder.updateStatsPanel(boardCell.dialog, (byte) 0, true);
                        break;
                    case 2:
                        if (boardCell != null) {
                            BoardCell bc = boardCell;
                            int engineResult = arg;
                            BoardCell bc2 = bc;
                            BoardCell bc3 = bc;
                            // Same tap handling as state 69, applied to the board's dialog.
                            if (bc.dialog != null) {
                                int x = unpackX(releasePos);
                                int y = unpackY(releasePos);
                                if (x != -1 && y != -1) {
                                    UiPainter.showPopupAt(x, y, 1);
                                    LayoutGroup group;
                                    Widget item;
                                    if ((group = bc3.dialog.getView()) != null && (item = group.findClickTarget(x, y)) != null) {
                                        bc3.dialog.setCurrent(item);
                                        ScreenBuilder.handleItemEvent(item);
                                        bc3.dialog.dispatchEvent(0);
                                    }
                                }
                            }
                            int engineResult2 = engineResult;
                            BoardCell bc4 = bc2;
                            if (bc2.dialog != null) {
                                bc4.dialog.handleKey(engineResult2);
                            }
                            // The task is completed with false once, when the time runs out or the
                            // cell list becomes empty. Setting selected first stops later updates
                            // from completing it again.
                            if (!bc2.selected) {
                                if (bc2.expireTime - System.currentTimeMillis() <= 0L) {
                                    bc2.selected = true;
                                    bc2.completeTask(false);
                                } else if (bc2.cells != null) {
                                    if (bc2.cells.size() <= 0) {
                                        bc2.selected = true;
                                        bc2.completeTask(false);
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                        UiPainter.clearScreen(screenGraphics);
                        if (boardCell != null) {
                            BoardCell bc = boardCell;
                            Graphics g = screenGraphics;
                            BoardCell bc2 = bc;
                            if (bc.dialog != null) {
                                bc2.dialog.paint(g);
                            }
                            int x = 0;
                            int y = 0;
                            int x2 = bc2.counts[0][0];
                            int y2 = bc2.counts[0][1];
                            // The progress text is drawn in red at the first count cell as
                            // count/type, and the countdown at the second cell.
                            UiPainter.drawOutlinedText(g, 0, 0x00FF0000, GameUtil.fillPlaceholder("通关：%U", bc2.count + "/" + bc2.type), x2, y2, 4 | 16);
                            int x3 = bc2.counts[1][0];
                            int y3 = bc2.counts[1][1];
                            GameUtil.drawCountdownMinutes(g, bc2.expireTime, x3, y3, 4 | 16, false);
                        }
                        break;
                }
                break;
            }
            // Disconnected state. Enter disconnects and clears the panels. Every update with no
            // panel open shows the notice with pendingText again, so closing it only brings it
            // back until a state is requested.
            case 127: {
                switch (event) {
                    case 1:
                        PacketBuilder.disconnect();
                        ScreenBuilder.clearStack();
                        break;
                    case 2:
                        if (!ScreenBuilder.hasCurrent()) {
                            ScreenBuilder.showNotice(TextTable.getText(14), pendingText, (byte) 5, true);
                        }
                        break;
                    case 3:
                        pendingText = null;
                        ScreenBuilder.clearStack();
                        break;
                }
                break;
            }
        }
        return result;
    }

    /**
     * The panel is built and laid out only on the first call; while tipPanel is kept, later calls
     * ignore their text and reuse the panel with its first message. It is pushed only when slot
     * 218 is not already on top, so repeated calls do not stack copies.
     */
    private static final void showTipPanel(String text) {
        ScreenBuilder top;
        if (tipPanel == null) {
            tipPanel = ScreenBuilder.forId(218);
            ScreenBuilder.showMessage(tipPanel, text, true);
            tipPanel.layout();
        }
        if ((top = ScreenBuilder.peek()) == null || top.getSlot() != 218) {
            ScreenBuilder.push(tipPanel);
        }
        if (tipPanel != null) {
            ChannelRecord.setSizeKey(tipPanel.getView().getWidth(), tipPanel.getView().getHeight());
        }
    }

    /** Drops the waiting panel, so that the screen under it shows again. */
    public static void hideWaiting() {
        if (tipPanel != null) {
            ScreenBuilder.pop(tipPanel);
        }
        tipPanel = null;
    }

    /**
     * Sets bit f in the pending mask; the update of the current in-game state acts on it in a
     * later frame.
     */
    public static void queueFlag(int f, boolean immediate) {
        pendingFlags = Util.setBit(true, f, pendingFlags);
    }

    /**
     * An empty text queues nothing. An empty title falls back to text 15. A new call replaces a
     * prompt that state 20 has not yet shown.
     */
    public static void queuePrompt(String title, String text) {
        if (Util.isEmpty(text)) {
            return;
        }
        if (Util.isEmpty(title)) {
            title = TextTable.getText(15);
        }
        pendingTitle = title;
        pendingBody = text;
    }

    /**
     * Ignored for empty text; otherwise it replaces any dialog not yet shown by state 20.
     */
    public static void queueDialog(String text) {
        if (Util.isEmpty(text)) {
            return;
        }
        pendingDialog = text;
    }

    /**
     * Before the battle screen is dropped, the graphics and data fields of the units in slots 0 to
     * 33 are cleared, and then System.gc() is called; the controller and challenge queue are
     * dropped even when there is no screen.
     */
    public static void resetBattle() {
        battleController = null;
        challengeQueue = null;
        if (battleScreen != null) {
            BattleScreen battle = battleScreen;
            for (int i = 0; i < 34; i++) {
                Hero unit;
                if ((unit = battle.getUnitAt(i)) != null) {
                    unit.portrait = null;
                    unit.sprite = null;
                    unit.layout = null;
                    unit.tags = null;
                    unit.refs = null;
                    unit.effects = null;
                }
            }
            battleScreen = null;
            System.gc();
        }
    }

    /**
     * Loads the logo image only when none is held; leaving state 5 sets it back to null.
     */
    private static void loadLogo() {
        if (UiPainter.logoImage == null) {
            UiPainter.logoImage = GameUtil.loadImage("/common/ti.png");
        }
    }

    private static void drawSplash(Graphics g) {
        // The clip is reset to the whole screen so that a clip left by earlier painting cannot cut
        // off the splash.
        g.setClip(0, 0, screenWidth, screenHeight);
        UiPainter.clearScreen(g);
        if (UiPainter.logoImage != null) {
            g.drawImage(UiPainter.logoImage, centerX, centerY, 3);
        }
        g.setColor(0x00FFFFFF);
        // The version read in state 2 is drawn at the top right (RIGHT | TOP), and the footer is
        // centred on the bottom edge (HCENTER | BOTTOM).
        UiPainter.drawOutlinedText(g, 0, 0x00FFFFFF, "v" + GameActions.lastText, screenWidth, 0, 8 | 16);
        UiPainter.drawOutlinedText(g, 0, 0x00FFFFFF, "©2011 示例工作室", centerX, screenHeight, 1 | 32);
    }

    public static boolean hasTowerChallenge() {
        return towerChallenge != null;
    }

    /**
     * Handles state 70 with the same event numbers as handleState: 1 builds the battle screen, 2
     * runs the challenge queue and the battle, 3 resets stats as state 31 does, and 4 paints.
     */
    private static int runStep(int cmd, int arg) {
        switch (cmd) {
            case 1:
                battleScreen = new BattleScreen(battleController, GameActions.currentScene);
                break;
            case 2:
                challengeTicks++;
                // At 65 ms per frame, 150 updates are about 9.75 s between challenges. The head
                // entry sets the controller's outcome, turn count, deadline and pending count,
                // gives each sub-stage's values to the unit at its slot, and queues its actions
                // before the battle is prepared.
                if (challengeTicks > 150) {
                    challengeTicks = 0;
                    if (challengeQueue != null && challengeQueue.size() > 0) {
                        ChallengeState challenge = (ChallengeState) challengeQueue.elementAt(0);
                        if (null != challenge) {
                            battleController.setOutcome(challenge.stageType);
                            battleController.turnCount = challenge.stageLevel;
                            battleController.deadline = challenge.mapX;
                            battleController.pendingCount = challenge.mapY;
                            battleController.setActed(false);
                            if (null != challenge.subStages && challenge.subStages.size() > 0) {
                                for (int ii = 0; ii < challenge.subStages.size(); ii++) {
                                    ChallengeState hv = (ChallengeState) challenge.subStages.elementAt(ii);
                                    Hero target;
                                    if (null != hv && (target = battleController.unitAt(hv.subType)) != null) {
                                        target.attack = hv.subId;
                                        target.defense = hv.subLevel;
                                        target.flags3 = hv.subReward;
                                    }
                                }
                            }
                            if (null != challenge.drops && challenge.drops.size() > 0) {
                                for (int ii = 0; ii < challenge.drops.size(); ii++) {
                                    ScriptAction continuation = (ScriptAction) challenge.drops.elementAt(ii);
                                    if (null != continuation) {
                                        battleController.addAction(continuation);
                                    }
                                }
                            }
                            battleScreen.prepareBattle();
                            // A non-zero stage type also resets the action queue and refreshes the
                            // panels.
                            if (challenge.stageType != 0) {
                                GameActions.resetActionQueue(false, true);
                                ScreenBuilder.showStateTwo();
                                ScreenBuilder.showStateFour();
                            }
                            // The applied challenge is removed, so the next one comes up after
                            // another 150 updates.
                            challengeQueue.removeElement(challenge);
                        }
                    }
                }
                if (battleScreen != null) {
                    // While the queue is empty, the battle timer is reset before every update.
                    if (challengeQueue == null || challengeQueue.size() < 1) {
                        battleScreen.resetTimer();
                    }
                    battleScreen.update(arg);
                }
                // After the last challenge is applied the counter restarts from 0, so it takes 76
                // more updates, about 4.9 s, before state 69 is requested and the challenge state
                // is marked as having a message and refreshed.
                if ((challengeQueue == null || challengeQueue.size() < 1) && challengeTicks > 75) {
                    GameActions.requestState(69);
                    if (null != challengeState) {
                        challengeState.hasMessage = true;
                    }
                    ChallengeState.refresh(true);
                }
                break;
            case 3:
                if (GameActions.player != null) {
                    GameActions.player.resetStats();
                    Hero hero;
                    if ((hero = (Hero) GameActions.player.getAttached()) != null) {
                        hero.resetStats();
                    }
                }
                break;
            case 4:
                if (battleScreen != null) {
                    battleScreen.paint(screenGraphics);
                }
                break;
        }
        return 0;
    }

    public final void repaintCanvas() {
        // Painting is skipped entirely while a prompt form is open. serviceRepaints waits until
        // paint() has run, so each loop frame includes its painting time.
        if (PromptForm.current != null) {
            return;
        }
        repaint();
        serviceRepaints();
    }

    public final void paint(Graphics g) {
        if (booting) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        // The Graphics passed to paint is kept in screenGraphics so that the state paint events
        // and helpers draw with it.
        screenGraphics = g;
        if (g.getFont() != GameUtil.font) {
            screenGraphics.setFont(GameUtil.font);
        }
        // Drawing order sets the layering: the state first, then highlight, recent events, panels,
        // tips, the connection wait dialog (only without a tip panel) and the popup on top.
        handleState(currentState, 4, 0);
        UiPainter.drawHighlight(screenGraphics);
        ChatLog.drawRecentEvents(screenGraphics);
        ScreenBuilder.paintAll(screenGraphics);
        ChatLog.drawTips(screenGraphics);
        if (PacketBuilder.connecting && tipPanel == null) {
            PacketBuilder.drawWaitDialog(screenGraphics);
        }
        UiPainter.drawPopup(screenGraphics);
        if (GameActions.tooltip != null) {
            GameActions.tooltip.refresh();
        }
    }

    protected final void keyPressed(int code) {
        int key;
        // The soft keys are stored as they are: they skip the game-action mapping and the star
        // combination, and do not update lastInputTime.
        if (code == -6 || code == -7) {
            pendingKey = code;
            keyState = code;
            return;
        }
        // Directions and fire become the number keys 2, 8, 4, 6 and 5, so the states see one set
        // of codes whether the handset uses a keypad or a joystick. Other keys keep their own
        // code.
        switch (key = getGameAction(code)) {
            case UP:
                code = Canvas.KEY_NUM2;
                break;
            case DOWN:
                code = Canvas.KEY_NUM8;
                break;
            case LEFT:
                code = Canvas.KEY_NUM4;
                break;
            case RIGHT:
                code = Canvas.KEY_NUM6;
                break;
            case FIRE:
                code = Canvas.KEY_NUM5;
                break;
        }
        pendingKey = code;
        keyState = code;
        lastInputTime = System.currentTimeMillis();
        // '*' followed by another key within 500 ms forms a combined key code
        if (keyPrefix == 0) {
            // A star is still delivered as an ordinary key on its own frame, and is also
            // remembered as a prefix.
            if (pendingKey == Canvas.KEY_STAR) {
                keyPrefix = pendingKey << 8;
                prefixTime = System.currentTimeMillis();
            }
        } else {
            // Within 500 ms the next key is combined with the star. For example, star (42) then 1
            // (49) gives (42 << 8) | 49 = 10801, and keyState is cleared so the combination does
            // not count as held. After 500 ms the prefix is dropped and the key goes through
            // alone, even when it is another star.
            if ((System.currentTimeMillis() - prefixTime) < 500) {
                pendingKey = keyPrefix | pendingKey;
                prefixTime = 0L;
                keyState = 0;
            }
            keyPrefix = 0;
        }
    }

    protected final void keyReleased(int code) {
        // Any release clears the held key, even when another key is still down.
        keyState = 0;
    }

    /**
     * True only when a key is down and 500 ms have passed since the last key or pointer press.
     */
    public static boolean isKeyHeld() {
        if (keyState == 0) {
            return false;
        }
        return (System.currentTimeMillis() - lastInputTime) >= 500;
    }

    protected final void pointerPressed(int x, int y) {
        if (booting) {
            return;
        }
        lastInputTime = System.currentTimeMillis();
        // Each coordinate takes 15 bits, matching the masks in unpackX and unpackY.
        pressedPos = x | y << 15;
        lastPressPos = x | y << 15;
    }

    protected final void pointerDragged(int x, int y) {
        if (booting) {
            return;
        }
        dragPos = x | y << 15;
    }

    protected final void pointerReleased(int x, int y) {
        if (booting) {
            return;
        }
        pressedPos = Integer.MIN_VALUE;
        // The press ends here. The release position is read by the next update and then cleared by
        // tick.
        releasePos = x | y << 15;
    }

    /**
     * Long press: true when the pointer is still down and 500 ms have passed since the last key or
     * pointer press.
     */
    public static boolean isPressing() {
        if (pressedPos == Integer.MIN_VALUE) {
            return false;
        }
        return (System.currentTimeMillis() - lastInputTime) >= 500;
    }

    public static void clearPress() {
        pressedPos = Integer.MIN_VALUE;
    }

    public static int unpackX(int pos) {
        // Returns -1 for the empty marker, otherwise the low 15 bits.
        return pos == Integer.MIN_VALUE ? -1 : pos & 0x00007fff;
    }

    public static int unpackY(int pos) {
        // Returns -1 for the empty marker, otherwise bits 15 to 29.
        return pos == Integer.MIN_VALUE ? -1 : pos >> 15 & 0x00007fff;
    }

    /**
     * Clears both the key queued for the next update and the held key.
     */
    public static void clearKeys() {
        pendingKey = 0;
        keyState = 0;
    }

    /**
     * Clears every packed pointer position, so no press, drag or release is left for the next
     * update.
     */
    public static void resetInput() {
        lastPressPos = Integer.MIN_VALUE;
        dragPos = Integer.MIN_VALUE;
        releasePos = Integer.MIN_VALUE;
        pressedPos = Integer.MIN_VALUE;
    }
}
