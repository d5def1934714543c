package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class LotteryTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * While the login lottery is open, a role of level 3 enters the world; the server's lottery notice (11108) makes the game ask for the wheel
     * (11106) and show it (state 67, layout 160). OK draws (11107) and the prize shows when the wheel stops; a
     * second draw is refused with the server's message; the right soft key closes it, and 离开 goes back to the
     * world, where the system menu leads to the lucky draw (209).
     */
    @Test
    public void aLoginLotteryDraw() throws Exception {
        GameDriver.start(true);
        // The lottery must be open before the role enters the world, so the flag is set first.
        GameDriver.server.loginLottery = true;
        // the lottery opens to roles of level 3 and more: this one starts there (--level 3)
        GameDriver.server.startLevel = 3;
        GameDriver.server.addAccount("lucky", "secret");
        GameDriver.tap(213, 5);
        GameDriver.tap(215, 1);
        GameDriver.fill("lucky", "secret");
        GameDriver.tap(GameDriver.screen(214).getListChild(21411).getChild(0));
        GameDriver.tap(GameDriver.screen(107).getListChild(10701).getChild(0));
        GameDriver.fill("Lucky");
        GameDriver.waitFor("the new role in the list", 10000, () -> MainCanvas.getPageItem(0) != null);
        GameDriver.tap(GameDriver.screen(216).getListChild(1).getChild(0));

        GameDriver.waitState(67, 30000);
        assertEquals(1, GameDriver.server.received(11106).size());
        // Copper is read before the draw, so the prize shows as a rise.
        int copper = GameActions.player.copper;
        GameDriver.key(GameDriver.FIRE);
        // The draw is sent by the FIRE key itself, so it is counted right away.
        assertEquals(1, GameDriver.server.received(11107).size());
        assertTrue(GameDriver.notice().startsWith("恭喜您抽中"));
        assertTrue(GameActions.player.copper > copper);
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.key(GameDriver.FIRE);
        // The second draw is still sent; the server refuses it.
        GameDriver.waitFor("the second draw refused", 10000, () -> GameDriver.server.received(11107).size() == 2);
        GameDriver.waitFor("the server's message", 10000, () -> {
            ScreenBuilder top = ScreenBuilder.peek();
            // The server's message sits on top in slot 7.
            return top != null && top.getSlot() == 7 && "今天的抽奖次数已经用完".equals(GameDriver.notice());
        });
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // scene is private, so reflection reaches it; 998 is 离开.
        java.lang.reflect.Field scene = Lottery.class.getDeclaredField("scene");
        scene.setAccessible(true);
        GameDriver.tap((ScreenBuilder) scene.get(MainCanvas.lottery), 998);
        GameDriver.waitState(20, 10000);
        assertEquals(2, GameDriver.server.received(11107).size());

        // the lucky draw (试手气) that the system menu offers while the lottery is open: OK on its tab opens the
        // draw menu, whose free try gives a number
        GameDriver.hud();
        GameDriver.key(GameDriver.RIGHT_SOFT);
        ScrollList entries = GameDriver.screen(87).getListChild(8702);
        int[] codes = (int[]) entries.getTag();
        // The entry is found by its code 11344, so the menu's order does not matter; a menu
        // without that code runs the loop off the array.
        int entry = 0;
        while (codes[entry] != 11344)
            entry++;
        // At most 20 DOWN presses, stopping at the entry.
        for (int i = 0; i < 20 && entries.selectedIndex != entry; i++)
            GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        ScreenBuilder draw = GameDriver.screen(209);
        // Opening the draw asks once (11064); the try asks again.
        assertEquals(1, GameDriver.server.received(11064).size());
        GameDriver.key(GameDriver.FIRE);
        ScrollList tries = GameDriver.screen(15).getListChild(2);
        // The list's tag holds each row's try; the row whose value is 1 is the free try.
        GameDriver.tap(tries.getChild(((java.util.Vector) tries.getTag()).indexOf(new Integer(1))));
        GameDriver.waitFor("the try", 10000, () -> GameDriver.server.received(11064).size() == 2);
        // The number reads "0" until the try's answer comes.
        GameDriver.waitFor("the number shown", 10000,
                () -> !"0".equals(((ScrollingTextWidget) draw.getChildById(20904)).getText()));
        // the tries list names the try (its entry's name, 20909)
        LayoutGroup row = (LayoutGroup) draw.getListChild(20911).getChild(0);
        GameDriver.waitFor("the try listed", 10000,
                () -> ((ScrollingTextWidget) row.findChildByTag(20909)).getText().startsWith("第1次"));
    }
}
