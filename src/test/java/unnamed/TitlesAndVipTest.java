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
     * The titles a role earned (11026): 角色 > 名片's 称号 lists them, and one is used (11027): the card's page shows it. The stand-in's line
     * on entering the world (system channel, flag 512) offers VIP续期 in its menu, reached in the chat log that a
     * private line's sign opens: the VIP terms (11053), one priced beyond the role's copper is refused by the game
     * itself, the other is paid and makes the role VIP (11054, its card in bag slot 17).
     */
    @Test
    public void usesATitleAndBecomesVip() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("noble", "Noble");
        Bot bot = new Bot("herald", "Herald");
        GameDriver.menu("角色", "名片");
        ScreenBuilder card = GameDriver.screen(3);
        GameDriver.waitFor("the card's page", 10000, () -> card.getChildById(3307) != null);
        GameDriver.tap(card, 3307);
        Menus.choose("江湖新人");
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.waitFor("the title in use", 10000, () -> "江湖新人".equals(GameActions.player.getTitle()));
        GameDriver.waitFor("the title on the card's page", 5000, () -> "江湖新人".equals(Menus.text(card, 3308)));
        // 6 is the effect type that the server's first achievement gives with this title
        // (Achievements.ALL).
        assertEquals(6, GameActions.player.itemA);
        assertEquals(1, GameDriver.server.received(11027).size());
        Menus.closeAll();

        vipRenewal(hud, bot);
        Menus.choose("VIP 90天");
        GameDriver.tap(Menus.top(14), 2);
        // The game refuses on its own: no 11054 may have been sent.
        assertTrue(GameDriver.notice().contains("铜币不够"));
        assertEquals(0, GameDriver.server.received(11054).size());
        Menus.closeAll();

        vipRenewal(hud, bot);
        Menus.choose("VIP 30天");
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.waitFor("the role a VIP", 10000, () -> GameActions.player.getVipLevel() == 1);
        assertTrue(GameActions.canBeTargeted(GameActions.player));
        assertEquals(500, GameActions.player.getAttribute(13));
        bot.close();
    }

    /** The other player's private line; the chat log (the HUD's private sign), its 系统 tab, the VIP line's menu and
     *  its VIP续期. */
    static void vipRenewal(ScreenBuilder hud, Bot bot) throws Exception {
        PacketBuffer line = new PacketBuffer(13509);
        line.writeByte((byte) 5);
        line.writeString("恭喜");
        line.writeInt(GameActions.getPlayerId());
        bot.send(line);
        // The private sign only shows once the line arrives, so the tap waits for it.
        GameDriver.waitFor("the private sign", 10000, () -> hud.getChildById(942).isVisible());
        GameDriver.tap(hud, 942);
        ScreenBuilder log = GameDriver.screen(64);
        ScrollList tabs = log.getListChild(5);
        // The last tab is taken; the assert below checks that it is the system tab.
        GameDriver.tap(tabs.getChild(tabs.getChildCount() - 1));
        assertEquals("系统", ((ScrollingTextWidget) tabs.selected).getText());
        GameDriver.tap(log.getListChild(1).getChild(0));
        // The entry is matched by the text of TextTable entry 191, not by a literal.
        GameDriver.choose(TextTable.getText(191));
    }
}
