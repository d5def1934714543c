package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gameserver.Roles;
import org.junit.After;
import org.junit.Test;

public class EnchantTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * At level 20 the bag shows 附魔 (the server offers enchanting): absorbing with nothing chosen is stopped by the
     * code; the iron sword and the clothes chosen, 43 asks what they give (11519, mode 1) and 全部吸收 absorbs them
     * (mode 2): they leave the bag and the role has the enchantment value.
     */
    @Test
    public void absorbsGearIntoEnchantment() throws Exception {
        GameDriver.start(true);
        GameDriver.server.addAccount("enchanter", "secret");
        GameDriver.tap(213, 5);
        GameDriver.tap(215, 1);
        GameDriver.fill("enchanter", "secret");
        GameDriver.tap(GameDriver.screen(214).getListChild(21411).getChild(0));
        GameDriver.tap(GameDriver.screen(107).getListChild(10701).getChild(0));
        GameDriver.fill("Enchanter");
        GameDriver.waitFor("the new role in the list", 10000, () -> MainCanvas.getPageItem(0) != null);
        Roles.setLevel(GameDriver.server, "Enchanter", 20);
        GameDriver.tap(GameDriver.screen(216).getListChild(1).getChild(0));
        Hero hero = GameActions.player;
        GameDriver.tap(GameDriver.hud(), 11208);
        ScreenBuilder bag = GameDriver.screen(2);
        GameDriver.tap(bag.getListChild(240).getChild(3));

        GameDriver.tap(bag, 43);
        assertEquals("请先将需要吸收的装备放入吸收栏！", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertEquals(0, GameDriver.server.received(11519).size());

        GameDriver.tap(BagTest.bagSlot(bag, 31));
        GameDriver.tap(BagTest.bagSlot(bag, 32));
        GameDriver.tap(bag, 43);
        GameDriver.choose("全部吸收");
        GameDriver.waitFor("the gear absorbed", 10000, () -> hero.board.getItemAt(31) == null);
        assertNull(hero.board.getItemAt(32));
        assertEquals(88, hero.getScore());
        PacketBuffer absorb = GameDriver.server.received(11519).get(1);
        assertEquals(2, absorb.readByte());
        assertEquals(2, absorb.readByte());
        assertEquals(31, absorb.readShort());
    }
}
