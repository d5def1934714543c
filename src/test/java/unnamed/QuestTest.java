package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import gameserver.Roles;

public class QuestTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The village head offers three quests (14501) and the role takes them (14502). The quest book lists them; the
     * way to the first one's smith (13537) walks the role there, whose dialogue takes the quest back (14503) with its
     * reward, which raises the role a level. The second is abandoned from its page: the first time the confirm box
     * is refused and nothing is sent, the second time it goes (13002). The way to the third one's wilds goes through
     * the teleporter (10506), where the stand-in finishes it (14505) and its reward's pet comes into the bag, beside
     * which the bag's next item lies; 历练's (点击传送) takes the role back to the village for that teleport stone (10525).
     */
    @Test
    public void takesWalksToSubmitsAndAbandonsQuests() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("quester", "Quester");
        Hero hero = GameActions.player;
        // Copper before any reward: the first quest adds 200, and the three together leave it 500
        // higher.
        int copper = hero.getAttribute(13);

        String[] offered = { "拜见铁匠", "清除野狼", "野外探路" };
        for (int taken = 0; taken < 3; taken++) {
            // The hero walks to 8,7 and is awaited there before each tap on the head at 6,5, so
            // every round talks from the same cell.
            GameDriver.tapCell(8, 7);
            GameDriver.waitFor("the hero off the head's cell", 10000, () -> hero.getColumn() == 8 && hero.getRow() == 7);
            GameDriver.tapCell(6, 5);
            ScreenBuilder options = GameDriver.screen(46);
            assertEquals("村长", ((ScrollingTextWidget) options.getChildById(1)).getText());
            ScrollList rows = options.getListChild(6);
            // Rows the head offers: 4, then 3, then 3 again, for taken 0, 1 and 2 (4 − 2 + 1 on
            // the last round).
            assertEquals(4 - taken + (taken > 1 ? 1 : 0), rows.getChildCount());
            int i = 0;
            // Nothing else ends this loop: the offered name must be among the rows.
            while (!offered[taken].equals(row(rows, i)))
                i++;
            GameDriver.tap(rows.getChild(i));
            ScreenBuilder page = GameDriver.screen(46);
            assertEquals(7, page.getKind());
            // the text takes what the one row leaves: all of it shows, the third's reward's pet line too
            assertEquals(1, ((ScrollTextPanel) page.getChildById(5)).pageCount);
            GameDriver.tap(page.getListChild(6).getChild(0));
            // A final copy for the lambda, since taken changes.
            final int n = taken + 1;
            GameDriver.waitFor("the quest taken", 10000, () -> count(hero) == n && !ScreenBuilder.hasCurrent());
        }
        // Each of the three rounds asks the head's quests once and takes one.
        assertEquals(3, GameDriver.server.received(14502).size());
        assertEquals(3, GameDriver.server.received(14501).size());

        // 插入任务 in the chat form: the quest book, opened to pick, puts the chosen quest's tag into the line, and
        // the line goes out with it (13509)
        GameDriver.tap(GameDriver.hud(), 11205);
        GameDriver.waitFor("the chat form", 10000, () -> GameDriver.current() instanceof PromptForm);
        PromptForm chat = (PromptForm) GameDriver.current();
        ((TextField) chat.get(0)).setString("看");
        command(chat, "insertTaskCommand");
        ScreenBuilder picker = GameDriver.screen(37);
        assertEquals(1, picker.getKind());
        assertEquals("拜见铁匠", ((Quest5) picker.getListChild(1).getChild(1).getTag()).name);
        GameDriver.tap(picker.getListChild(1).getChild(1));
        GameDriver.waitFor("the chat form again", 10000, () -> GameDriver.current() == chat);
        // The picked quest's tag follows the typed text in the line.
        assertEquals("看/m0101", ((TextField) chat.get(0)).getString());
        command(chat, "sendCommand");
        GameDriver.waitFor("the line sent", 10000, () -> GameDriver.server.received(13509).size() == 1);
        PacketBuffer line = GameDriver.server.received(13509).get(0);
        // The leading byte is skipped; the line follows as a string.
        line.readByte();
        assertEquals("看/m0101", line.readString());

        ScreenBuilder book = openBook();
        ScrollList list = book.getListChild(1);
        // Row 0 is the heading, so the quest sits at row 1.
        assertEquals("主线任务", row(list, 0));
        assertEquals("拜见铁匠", ((Quest5) list.getChild(1).getTag()).name);
        GameDriver.tap(list.getChild(1));
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(0));
        ScreenBuilder submit = GameDriver.screen(46);
        assertEquals(10, submit.getKind());
        // Walking to the smith leaves the hero on 13,9 before the submit page shows.
        assertEquals(13, hero.getColumn());
        assertEquals(9, hero.getRow());
        GameDriver.tap(submit.getListChild(6).getChild(0));
        // The reward arrives after the submit, so copper is awaited rather than read.
        GameDriver.waitFor("the reward", 10000, () -> hero.getAttribute(13) == copper + 200);
        assertTrue(Quest5.isMarkedDone(hero, 101));
        assertTrue(topTip().indexOf("铜币200") >= 0 && topTip().indexOf("经验100") >= 0);
        // its 100 exp are the next level's: the role is of level 2, its exp counts from 0 again to 200, its HP top rose
        assertTrue(topTip().indexOf("恭喜你升了1级") >= 0);
        assertEquals(2, hero.getAttribute(106));
        // Waits for the redraw before the gauges are read, or they would still show the old level.
        GameDriver.waitFor("the HUD redrawn", 5000, () -> AttributesTest.gauge(GameDriver.hud(), 957)[0] == 200);
        assertArrayEquals(new int[] { 200, 0 }, AttributesTest.gauge(GameDriver.hud(), 957));
        assertArrayEquals(new int[] { 187, 187 }, AttributesTest.gauge(GameDriver.hud(), 924));

        list = openBook().getListChild(1);
        GameDriver.tap(list.getChild(1));
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(1));
        assertEquals("您确定要放弃任务</cff0000清除野狼/p>吗？", text(GameDriver.screen(14)));
        // The refusal: 102 stays and no 13002 goes, as the later count of 1 shows.
        GameDriver.tap(14, 3);
        assertNotNull(hero.findCreature((short) 102));
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(1));
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the quest abandoned", 10000, () -> hero.findCreature((short) 102) == null);
        assertEquals(1, GameDriver.server.received(13002).size());
        while (ScreenBuilder.hasCurrent())
            GameDriver.key(GameDriver.RIGHT_SOFT);

        list = openBook().getListChild(1);
        // With 101 handed in and 102 abandoned, the third quest is now the first row.
        assertEquals("野外探路", ((Quest5) list.getChild(1).getTag()).name);
        GameDriver.tap(list.getChild(1));
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(0));
        // 30 seconds, since the walk passes the teleporter and changes scene.
        GameDriver.waitFor("the wilds", 30000, () -> MainCanvas.currentState == 20 && GameActions.getSceneId() == 2);
        GameDriver.waitFor("the quest finished there", 10000, () -> hero.findCreature((short) 103) == null);
        assertTrue(Quest5.isMarkedDone(hero, 103));
        assertEquals(copper + 500, hero.getAttribute(13));
        assertEquals("狼崽", hero.board.getItemAt(35).itemName);
        // One way request for the smith and one for the wilds.
        assertEquals(2, GameDriver.server.received(13537).size());
        assertFalse(GameDriver.server.received(10506).isEmpty());
        assertNull(hero.findCreature((short) 101));

        // 历练 in the book (16008): the village, left, may be travelled to; (点击传送) asks for a teleport stone, which
        // the role has none of (10525: the stand-in says so); with one, the tap takes the role there
        ScreenBuilder tasks = openBook();
        GameDriver.tap(tasks, 17);
        GameDriver.waitFor("the tasks", 10000, () -> tasks.getListChild(11901) != null
                && tasks.getListChild(11901).getChildCount() > 0);
        Widget teleport = tasks.getChildById(11911);
        assertEquals("(点击传送)", ((ScrollingTextWidget) teleport).getText());
        GameDriver.tap(teleport);
        assertTrue(text(GameDriver.screen(14)).contains("传送石"));
        GameDriver.tap(14, 2);
        // The refusal for want of a stone, dismissed next.
        assertEquals("传送石不足", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        Roles.give(GameDriver.server, "Quester", 3002);
        // The stone lands in slot 36, after the pet in 35.
        GameDriver.waitFor("the stone in the bag", 10000, () -> hero.board.getItemAt(36) != null);
        GameDriver.tap(GameDriver.screen(37).getChildById(11911));
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the village", 30000, () -> MainCanvas.currentState == 20 && GameActions.getSceneId() == 1);
        // The teleport used up the stone.
        assertNull(hero.board.getItemAt(36));
        // One request refused without a stone and one taken with it.
        assertEquals(2, GameDriver.server.received(10525).size());
    }

    /** Runs a command of the form, as its menu would. */
    static void command(PromptForm form, String name) throws Exception {
        // The name must match a private Command field of PromptForm, or this throws
        // NoSuchFieldException.
        Field field = PromptForm.class.getDeclaredField(name);
        field.setAccessible(true);
        GameDriver.command(form, (Command) field.get(form));
    }

    static ScreenBuilder openBook() throws Exception {
        // Closes every open screen first, so the HUD's book button can be tapped.
        while (ScreenBuilder.hasCurrent())
            GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(GameDriver.hud(), 11206);
        return GameDriver.screen(37);
    }

    static int count(Hero hero) {
        int n = 0;
        // A null creature array counts as 0; null slots are skipped.
        for (int i = 0; hero.creatures != null && i < hero.creatures.length; i++)
            if (hero.creatures[i] != null)
                n++;
        return n;
    }

    static String row(ScrollList list, int i) {
        return ((ScrollingTextWidget) list.getChild(i)).getText();
    }

    static String text(ScreenBuilder screen) throws Exception {
        // The panel's private text, read from child 1 of the screen.
        Field text = ScrollTextPanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(screen.getChildById(1));
    }

    /** The text of the newest tip on top of the map. */
    static String topTip() throws Exception {
        Field instance = ChatLog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field tips = ChatLog.class.getDeclaredField("topTips");
        tips.setAccessible(true);
        Vector all = (Vector) tips.get(instance.get(null));
        Field text = Marquee.class.getDeclaredField("text");
        text.setAccessible(true);
        // The newest tip is the Vector's last; an empty list throws NoSuchElementException.
        return (String) text.get(all.lastElement());
    }
}
