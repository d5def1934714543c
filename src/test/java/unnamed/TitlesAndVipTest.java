package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class TitlesAndVipTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The titles a role earned (11026) and using one (11027); the VIP terms (11053): one priced beyond the role's
     * copper is refused by the game itself, the other is paid and makes the role VIP (11054, its card in bag slot 17).
     * Their entries (the business card's 称号, a chat sender's VIP续期) are other jobs' screens.
     */
    @Test
    public void usesATitleAndBecomesVip() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("noble", "Noble");
        Menus.fromOtherJob("称号", () -> BusinessCard.editCard(ScreenBuilder.peek()));
        Menus.choose("江湖新人");
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.waitFor("the title in use", 10000, () -> "江湖新人".equals(GameActions.player.getTitle()));
        assertEquals(6, GameActions.player.itemA);
        assertEquals(1, GameDriver.server.received(11027).size());

        Menus.fromOtherJob("VIP续期", () -> ActionHandler.dispatch(ScreenBuilder.peek(), 0x2c26, (Unit2) null));
        Menus.choose("VIP 90天");
        GameDriver.tap(Menus.top(14), 2);
        assertTrue(GameDriver.notice().contains("铜币不够"));
        assertEquals(0, GameDriver.server.received(11054).size());
        Menus.closeAll();

        Menus.fromOtherJob("VIP续期", () -> ActionHandler.dispatch(ScreenBuilder.peek(), 0x2c26, (Unit2) null));
        Menus.choose("VIP 30天");
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.waitFor("the role a VIP", 10000, () -> GameActions.player.getVipLevel() == 1);
        assertTrue(GameActions.canBeTargeted(GameActions.player));
        assertEquals(500, GameActions.player.getAttribute(13));
    }
}
