package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;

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
     * (mode 2): they leave the bag and the role has the enchantment value. 物品 > 附魔摆摊 then opens an enchanting
     * stall with a talisman (11522), whose kind can't change while it stands.
     */
    @Test
    public void absorbsGearIntoEnchantment() throws Exception {
        GameDriver.start(true);
        GameDriver.server.startLevel = 20;
        GameDriver.enterWorld("enchanter", "Enchanter");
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

        // 物品 > 附魔摆摊 opens the bag's 摆摊 page as an enchanting stall: a talisman put on it at 8 copper, 开始摆摊
        // opens it (11522, with the enchantment left once its use is paid for); while it stands its kind can't change
        Menus.closeAll();
        Roles.give(GameDriver.server, "Enchanter", 2101);
        GameDriver.waitFor("the talisman given", 10000, () -> slotOf(hero, 2101) > 0);
        Menus.open("物品", "附魔摆摊");
        ScreenBuilder stall = Menus.top(2);
        assertEquals("附魔摆摊", Menus.text(stall, 11357));
        GameDriver.tap(BagTest.bagSlot(stall, slotOf(hero, 2101)));
        GameDriver.waitFor("the price form", 10000, () -> GameDriver.current() instanceof PromptForm);
        ((ChoiceGroup) ((PromptForm) GameDriver.current()).get(1)).setSelectedIndex(1, true);
        GameDriver.fill("8", "1");
        GameDriver.tap(stall, 43);
        GameDriver.fill("附魔摊");
        assertTrue(GameDriver.notice().startsWith("附魔摆摊成功"));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        PacketBuffer open = GameDriver.server.received(11522).get(0);
        assertEquals("附魔摊", open.readString());
        assertEquals(78, open.readInt());
        assertEquals(1, open.readByte());
        assertEquals(2101, open.readInt());
        assertEquals(0, GameDriver.server.received(12007).size());

        GameDriver.tap(stall, 11356);
        Menus.choose("普通摆摊");
        assertEquals("摆摊中无法切换摆摊类型！需先结束当前摆摊。", GameDriver.notice());
    }

    static int slotOf(Hero hero, int itemId) {
        for (int slot = 30; slot < 90; slot++)
            if (hero.board.getItemAt(slot) != null && hero.board.getItemAt(slot).itemId == itemId)
                return slot;
        return -1;
    }
}
