package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import com.hz.GameMIDlet;

import gameserver.GameServer;

/**
 * Starts the stand-in game server and the MIDlet on MicroEmulator's headless host (system class loader, memory
 * record stores, the project's JAD that points the client at this machine), and drives the game with its own input
 * events: keys and touches on MainCanvas, commands on its native forms. Each test class runs in its own JVM.
 */
class GameDriver {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameServer server;

    /** The server (socket and HTTP, or HTTP only) and the game, up to its login or register screen. */
    static void start(boolean socket) throws Exception {
        // Set before the server and emulator start, so no AWT window is opened.
        System.setProperty("java.awt.headless", "true");
        server = new GameServer().start(socket);
        startGame();
    }

    /** Record stores: "memory", or "file" (kept under user.home/.microemulator, past the MIDlet's end). */
    static String rms = "memory";

    /** The game alone, against a server already running, up to its login or register screen. */
    static void startGame() throws Exception {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "com.hz.GameMIDlet",
                "--propertiesjad", "game.jad" });
        // State 5 is the login or register screen.
        waitState(5, 20000);
    }

    static void stop() {
        if (server != null)
            server.stop();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The condition is checked at least once, every 50 ms. An exception from it ends the wait. On
     * timeout the game state and top screen slot are reported.
     */
    static void waitFor(String what, long ms, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + " (state " + MainCanvas.currentState + ", screen "
                        + (ScreenBuilder.peek() == null ? "none" : "" + ScreenBuilder.peek().getSlot()) + ")");
            Thread.sleep(50);
        }
    }

    static void waitState(final int state, long ms) throws Exception {
        waitFor("state " + state, ms, () -> MainCanvas.currentState == state);
    }

    /** The screen of that layout once it is open. */
    static ScreenBuilder screen(final int id) throws Exception {
        waitFor("screen " + id, 15000, () -> top(id) != null);
        return top(id);
    }

    /** The topmost open screen of that layout that is not closing, or null. */
    static ScreenBuilder top(int id) throws Exception {
        // The private stack is read by reflection. Its top is the last element, so it is scanned
        // backwards.
        java.lang.reflect.Field field = ScreenBuilder.class.getDeclaredField("pending");
        field.setAccessible(true);
        java.util.Vector stack = (java.util.Vector) field.get(null);
        // Vector's own methods lock the vector, so holding its monitor keeps screens from being
        // added or removed mid-scan.
        synchronized (stack) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                ScreenBuilder s = (ScreenBuilder) stack.elementAt(i);
                // Flag 2 marks a screen that is closing.
                if (s.getSlot() == id && !s.hasFlag(2))
                    return s;
            }
        }
        return null;
    }

    /** The world's HUD (layout 211), once the role stands in the world (state 20). */
    static ScreenBuilder hud() throws Exception {
        waitFor("the world's HUD", 30000,
                () -> MainCanvas.currentState == 20 && PathFinder.game != null && PathFinder.game.getView() != null);
        return PathFinder.game;
    }

    /**
     * A new account logs in, picks the server, creates a role of that name and enters the world with it: the
     * path every job in the world starts from. Returns the HUD.
     */
    static ScreenBuilder enterWorld(String account, String role) throws Exception {
        server.addAccount(account, "secret");
        tap(213, 5);
        tap(215, 1);
        fill(account, "secret");
        tap(screen(214).getListChild(21411).getChild(0));
        tap(screen(107).getListChild(10701).getChild(0));
        fill(role);
        waitFor("the new role in the list", 10000, () -> MainCanvas.getPageItem(0) != null);
        tap(screen(216).getListChild(1).getChild(0));
        return hud();
    }

    /**
     * Waits until the game's loop sleeps between two frames (Util.sleep called from one of LOOPS): an input set
     * then is read whole by the next frame, where one set while a frame runs can be cleared after its reading.
     */
    static void betweenFrames() throws Exception {
        // After 5 s this returns without failing, so a loop that never sleeps only slows the step.
        long end = System.currentTimeMillis() + 5000;
        while (!sleepingInLoop() && System.currentTimeMillis() < end)
            Thread.sleep(1);
    }

    private static Thread loop;
    /** The game's loop and the loops that a message box and a native form run in its place. */
    private static final java.util.List<String> LOOPS = java.util.Arrays.asList("unnamed.MainCanvas.run",
            "unnamed.ScreenBuilder.showMessageBox", "unnamed.PromptForm.awaitData");

    private static boolean sleepingInLoop() {
        // The loop thread is found by a MainCanvas.run frame, and searched for again only once it
        // has ended. When none is found, the check answers false.
        if (loop == null || !loop.isAlive())
            for (Thread t : Thread.getAllStackTraces().keySet())
                for (StackTraceElement e : t.getStackTrace())
                    if (e.getClassName().equals("unnamed.MainCanvas") && e.getMethodName().equals("run"))
                        loop = t;
        StackTraceElement[] s = loop == null ? new StackTraceElement[0] : loop.getStackTrace();
        // Only the first Util.sleep frame counts, and its caller must be one of LOOPS. A sleep
        // called from elsewhere is not between two frames.
        for (int i = 0; i + 1 < s.length; i++)
            if (s[i].getClassName().equals("unnamed.Util") && s[i].getMethodName().equals("sleep"))
                return LOOPS.contains(s[i + 1].getClassName() + "." + s[i + 1].getMethodName());
        return false;
    }

    static void key(int code) throws Exception {
        // Press and release are each placed between frames, and the release waits until a frame
        // has taken the press (pendingKey back to 0).
        betweenFrames();
        MainCanvas.instance.keyPressed(code);
        Thread.sleep(100);
        waitFor("the key taken", 5000, () -> MainCanvas.pendingKey == 0);
        betweenFrames();
        MainCanvas.instance.keyReleased(code);
        Thread.sleep(200);
    }

    /** A touch on the middle of the widget of that id on the screen of that layout. */
    static void tap(int screenId, int widgetId) throws Exception {
        tap(screen(screenId), widgetId);
    }

    static void tap(ScreenBuilder screen, int widgetId) throws Exception {
        Widget w = screen.getChildById(widgetId);
        assertNotNull("widget " + widgetId + " of screen " + screen.getSlot(), w);
        tap(w);
    }

    /**
     * Waits until a whole frame has run (its update lays out what was added since) and the loop sleeps; a message
     * box's loop counts no frame, and is waited for a second.
     */
    static void nextFrame() throws Exception {
        int frame = MainCanvas.frameCounter;
        // Waits at most 1 s (100 × 10 ms) for a new frame, then goes on regardless, as in a
        // message box's loop.
        for (int i = 0; i < 100 && MainCanvas.frameCounter == frame; i++)
            Thread.sleep(10);
        betweenFrames();
    }

    /** A touch on the middle of that widget, placed after a whole frame, while the game's loop sleeps. */
    static void tap(Widget w) throws Exception {
        nextFrame();
        // For getWidth 10, getLayoutWidth 40, getHeight 20 and getTop 16 the touch lands at (30,
        // 28).
        tapAt(w.getWidth() + w.getLayoutWidth() / 2, w.getHeight() + w.getTop() / 2);
    }

    /** A touch on a cell of the map (24 px a cell, from the map's place on the screen). */
    static void tapCell(int col, int row) throws Exception {
        betweenFrames();
        // Column 3, row 2 with the map at (0, 0) gives (84, 60), the cell's centre.
        tapAt(col * 24 + 12 + TileMap.screenX, row * 24 + 12 + TileMap.screenY);
    }

    /**
     * A touch on that point of the screen, once no screen on top is closing (a frame drops a touch then). A touch
     * that the screen on top did not read (ScreenBuilder.update sets its flag 8 when it reads one), while it stays on
     * top, came in a frame after its reading and was reset at the frame's end: it is made again.
     */
    static void tapAt(int x, int y) throws Exception {
        // At most two tries. After the second the touch is left as it is.
        for (int tries = 0; tries < 2; tries++) {
            waitFor("the screen on top closed", 5000,
                    () -> ScreenBuilder.peek() == null || !ScreenBuilder.peek().hasFlag(2));
            ScreenBuilder top = ScreenBuilder.peek();
            // The flag is cleared first, so only this touch's reading can set it.
            if (top != null)
                top.setFlag(false, 8);
            MainCanvas.instance.pointerPressed(x, y);
            Thread.sleep(100);
            betweenFrames();
            MainCanvas.instance.pointerReleased(x, y);
            // releasePos back at Integer.MIN_VALUE shows the release was read.
            waitFor("the touch taken", 5000, () -> MainCanvas.releasePos == Integer.MIN_VALUE);
            betweenFrames();
            Thread.sleep(200);
            // A changed top screen counts as a touch taken.
            if (top == null || top != ScreenBuilder.peek() || top.hasFlag(8))
                return;
        }
    }

    /**
     * Waits for the game's native form (the one the game shows, not one it has closed and the display still holds),
     * fills its text fields in order and confirms it; returns once the game has taken the command (a form that is
     * left open then is one the game keeps).
     */
    static PromptForm fill(String... values) throws Exception {
        waitFor("a form", 10000, () -> PromptForm.current != null && current() == PromptForm.current);
        PromptForm form = PromptForm.current;
        // Values go to the text fields only, in order. Extra values are ignored, and fields past
        // the last value keep their text.
        for (int i = 0, f = 0; i < form.size() && f < values.length; i++)
            if (form.get(i) instanceof TextField)
                ((TextField) form.get(i)).setString(values[f++]);
        command(form, form.confirmCommand);
        return form;
    }

    /** Runs a command of the form, as its menu would, and returns once the game has taken it. */
    static void command(PromptForm form, Command command) throws Exception {
        // Called directly, as the platform would on a menu choice. pendingCommand back to null
        // marks it taken.
        form.commandAction(command, form);
        waitFor("the form's command taken", 10000, () -> form.pendingCommand == null);
        betweenFrames();
        Thread.sleep(300);
    }

    /** The text of the native alert the game shows over a form, which is then dismissed back to that form. */
    static String dismissAlert(Displayable back) throws Exception {
        waitFor("an alert", 10000, () -> current() instanceof Alert);
        String text = ((Alert) current()).getString();
        // The alert's own timeout is not waited for. The display is sent straight back to the
        // form.
        Display.getDisplay(GameMIDlet.instance).setCurrent(back);
        Thread.sleep(300);
        return text;
    }

    static Displayable current() {
        return Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** The game's menu (the left soft key on the HUD), then the entry of that label in each menu that opens. */
    static void menu(String... labels) throws Exception {
        key(LEFT_SOFT);
        choose(labels);
    }

    /** The entry of that label in each menu that opens, from the one showing. */
    static void choose(String... labels) throws Exception {
        for (String label : labels) {
            waitFor("the menu entry " + label, 10000, () -> entry(label) != null);
            tap(entry(label));
        }
    }

    private static Widget entry(String label) {
        ScreenBuilder top = ScreenBuilder.peek();
        // Menu entries are list 2 of the top screen, and each is taken to be a
        // ScrollingTextWidget.
        ScrollList list = top == null ? null : top.getListChild(2);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (label.equals(((ScrollingTextWidget) list.getChild(i)).getText()))
                return list.getChild(i);
        return null;
    }

    /** The text of a notice (layout 7) once one shows. */
    static String notice() throws Exception {
        // The notice's text is a private field of child 3, read by reflection.
        java.lang.reflect.Field text = ScrollTextPanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(screen(7).getChildById(3));
    }
}
