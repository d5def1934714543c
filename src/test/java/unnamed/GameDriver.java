package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Alert;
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
        System.setProperty("java.awt.headless", "true");
        server = new GameServer().start(socket);
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "com.hz.GameMIDlet",
                "--propertiesjad", "game.jad" });
        waitState(5, 20000);
    }

    static void stop() {
        if (server != null)
            server.stop();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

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
        waitFor("screen " + id, 15000, () -> ScreenBuilder.findById(id) != null);
        return ScreenBuilder.findById(id);
    }

    static void key(int code) throws Exception {
        MainCanvas.instance.keyPressed(code);
        Thread.sleep(150);
        MainCanvas.instance.keyReleased(code);
        Thread.sleep(200);
    }

    /** A touch on the middle of the widget of that id on the screen of that layout. */
    static void tap(int screenId, int widgetId) throws Exception {
        Widget w = screen(screenId).getChildById(widgetId);
        assertNotNull("widget " + widgetId + " of screen " + screenId, w);
        tap(w);
    }

    static void tap(Widget w) throws Exception {
        int x = w.getWidth() + w.getLayoutWidth() / 2, y = w.getHeight() + w.getTop() / 2;
        MainCanvas.instance.pointerPressed(x, y);
        Thread.sleep(100);
        MainCanvas.instance.pointerReleased(x, y);
        Thread.sleep(250);
    }

    /** Waits for the game's native form, fills its text fields in order and confirms it. */
    static PromptForm fill(String... values) throws Exception {
        waitFor("a form", 10000, () -> current() instanceof PromptForm);
        PromptForm form = (PromptForm) current();
        for (int i = 0, f = 0; i < form.size() && f < values.length; i++)
            if (form.get(i) instanceof TextField)
                ((TextField) form.get(i)).setString(values[f++]);
        form.commandAction(form.confirmCommand, form);
        Thread.sleep(300);
        return form;
    }

    /** The text of the native alert the game shows over a form, which is then dismissed back to that form. */
    static String dismissAlert(Displayable back) throws Exception {
        waitFor("an alert", 10000, () -> current() instanceof Alert);
        String text = ((Alert) current()).getString();
        Display.getDisplay(GameMIDlet.instance).setCurrent(back);
        Thread.sleep(300);
        return text;
    }

    static Displayable current() {
        return Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** The text of a notice (layout 7) once one shows. */
    static String notice() throws Exception {
        java.lang.reflect.Field text = ScrollTextPanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(screen(7).getChildById(3));
    }
}
