package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.hz.GameMIDlet;

public class SettingsTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * A display option chosen in the game settings (88, opened from the system menu 87) is saved when the settings
     * close; 离开游戏, below the menu's box, comes into it as the keys choose it, asks first (a no keeps the game),
     * then saves and ends the MIDlet. The game started again, in a new JVM on the same file record stores, opens the
     * login screen with the account and shows the option chosen; there the login screen's back key ends the game too.
     */
    @Test
    public void aSettingSurvivesARestart() throws Exception {
        // user.home points at a fresh directory, so the file record stores start empty and the
        // second JVM reads the same ones.
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        GameDriver.rms = "file";
        GameDriver.start(true);
        GameDriver.enterWorld("keeper", "Keeper");
        ScreenBuilder settings = openSettings();
        assertFalse(settings.getChildById(10078).isSelected());
        GameDriver.tap(settings, 10078);
        assertTrue(settings.getChildById(10078).isSelected());
        assertFalse(settings.getChildById(10039).isSelected());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // Closing the settings is what sets main flag 1 << 28.
        assertTrue(Data.hasMainFlag(1 << 28));

        GameDriver.key(GameDriver.RIGHT_SOFT);
        choose(GameDriver.screen(87), "离开游戏");
        // Child 3 answers no: the game stays in state 20.
        GameDriver.tap(14, 3);
        assertEquals(20, MainCanvas.currentState);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        choose(GameDriver.screen(87), "离开游戏");
        // Child 2 answers yes: the game saves and the MIDlet ends.
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the game's end", 10000, () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);

        // Under surefire the test classpath is in its own property. Otherwise java.class.path is
        // used, so the child JVM loads the same classes.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child runs this class's main with the same user.home, so it finds the stores just
        // written.
        Process again = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
                "-Duser.home=" + home, SettingsTest.class.getName()).inheritIO().start();
        // waitFor returns false if the child is still running after 60 seconds.
        assertTrue(again.waitFor(60, TimeUnit.SECONDS));
        // main exits 0 only when all its checks pass. Any throwable exits 1.
        assertEquals(0, again.exitValue());
    }

    /**
     * The second start, in its own JVM: exits 0 once the account and the option are found as left and the login
     * screen's back key has ended the game.
     */
    public static void main(String[] args) {
        try {
            GameDriver.rms = "file";
            GameDriver.startGame();
            // Child 1 of the login screen 215 shows the account remembered from the first run.
            assertEquals("keeper", ((ScrollingTextWidget) GameDriver.screen(215).getChildById(1)).getText());
            GameDriver.tap(215, 1);
            GameDriver.fill("keeper", "secret");
            GameDriver.tap(GameDriver.screen(214).getListChild(21411).getChild(0));
            GameDriver.tap(GameDriver.screen(216).getListChild(1).getChild(0));
            GameDriver.hud();
            assertTrue(openSettings().getChildById(10078).isSelected());
            // back to the login screen by the role list; its back key asks, then ends the game
            GameDriver.key(GameDriver.RIGHT_SOFT);
            GameDriver.key(GameDriver.RIGHT_SOFT);
            choose(GameDriver.screen(87), "角色列表");
            GameDriver.tap(14, 2);
            GameDriver.screen(216);
            GameDriver.key(GameDriver.RIGHT_SOFT);
            GameDriver.screen(215);
            GameDriver.key(GameDriver.RIGHT_SOFT);
            GameDriver.tap(14, 2);
            GameDriver.waitFor("the game's end", 10000, () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    static ScreenBuilder openSettings() throws Exception {
        GameDriver.key(GameDriver.RIGHT_SOFT);
        choose(GameDriver.screen(87), "游戏设置");
        return GameDriver.screen(88);
    }

    /**
     * Runs the entry of the system menu with that text: a tap on the first page, else the keys the shorter way
     * choose it, which brings it into the list's box, and a tap runs it.
     */
    static void choose(ScreenBuilder menu, String text) throws Exception {
        ScrollList list = menu.getListChild(8702);
        int n = list.getChildCount(), at = 0;
        while (at < n && !text.equals(((ScrollingTextWidget) list.getChild(at)).getText()))
            at++;
        Widget entry = list.getChild(at);
        // An entry whose bottom lies below the list's bottom is off the box and hidden.
        if (entry.getHeight() + entry.getTop() > list.getHeight() + list.getTop()) {
            assertTrue(entry.isHidden());
            // Moving up from the top is shorter for an entry in the lower half, and down
            // otherwise. The loop stops at most after n presses, or once the entry is selected.
            for (int i = 0; i < n && list.selected != entry; i++)
                GameDriver.key(at > n / 2 ? GameDriver.UP : GameDriver.DOWN);
            // A frame passes so the list scrolls before its position is checked.
            GameDriver.nextFrame();
            assertTrue(!entry.isHidden() && entry.getHeight() + entry.getTop() <= list.getHeight() + list.getTop());
        }
        GameDriver.tap(entry);
    }
}
