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
     * Another role's enchanting stall (11522, a talisman at 8 copper) is opened from the players around (查看摆摊,
     * 11525, layout 42 in mode 3); its offer's 选择装备 lists the role's own gear the talisman can enchant (11521).
     * The wooden sword chosen and confirmed is enchanted at the stall (11524): the role pays the seller, whose
     * talisman is used up, and so is its enchantment value (12013, and the close's summary 11523).
     * At level 20 the bag shows 附魔 (the server offers enchanting): absorbing with nothing chosen is stopped by the
     * code; the iron sword and the clothes chosen, 43 asks what they give (11519, mode 1) and 全部吸收 absorbs them
     * (mode 2): they leave the bag and the role has the enchantment value. 物品 > 附魔摆摊 then opens an enchanting
     * stall with a talisman (11522), whose kind can't change while it stands.
     */
    @Test
    public void absorbsGearIntoEnchantment() throws Exception {
        GameDriver.start(true);
        GameDriver.server.startLevel = 20;
        Bot seller = new Bot("seller", "Seller");
        // Mode 2 absorbs. The next byte is the item count (1 here, 2 for the enchanter's two
        // pieces below), then slot 31 and item 1002.
        PacketBuffer absorb = new PacketBuffer(11519);
        absorb.writeByte((byte) 2);
        absorb.writeByte((byte) 1);
        absorb.writeShort((short) 31);
        absorb.writeInt(1002);
        // The reply is the seller's enchantment value after absorbing.
        assertEquals(80, seller.request(absorb).readInt());
        PacketBuffer buy = new PacketBuffer(12005);
        buy.writeShort((short) 20001);
        buy.writeInt(2101);
        buy.writeByte((byte) 1);
        assertEquals(0, seller.request(buy).readByte());
        // The stall takes a name, then the enchantment left after one use (80 less the 10 a use
        // costs), the item count, the talisman and its price of 8.
        PacketBuffer open = new PacketBuffer(11522);
        open.writeString("符摊");
        open.writeInt(70);
        open.writeByte((byte) 1);
        open.writeInt(2101);
        open.writeByte((byte) 1);
        open.writeInt(31);
        open.writeInt(0);
        open.writeInt(8);
        assertEquals(0, seller.request(open).readByte());

        GameDriver.enterWorld("enchanter", "Enchanter");
        Hero hero = GameActions.player;
        Menus.open("社交", "周围");
        GameDriver.tap(Menus.top(73).getListChild(7302).getChild(0));
        Menus.choose(TextTable.getText(137));
        ScreenBuilder stall = GameDriver.screen(42);
        assertEquals(3, stall.getKind());
        GameDriver.tap(stall.getListChild(4212).getChild(0));
        assertEquals("选择装备", Menus.text(stall, 4211));
        GameDriver.tap(stall, 4211);
        Menus.choose("木剑");
        TeamTest.yes();
        assertTrue(GameDriver.notice().matches("装备附魔成功！消耗 .*铜币8.*"));
        // 992 is the copper after the 8 paid.
        assertEquals(992, hero.copper);
        assertEquals("992", Menus.text(stall, 909));
        // An empty tag shows the used talisman left the stall.
        assertEquals(null, stall.getListChild(4212).getChild(0).getTag());
        // Slot 30 holds the wooden sword, now with enchantment type 1 and value 5.
        assertEquals(1, hero.board.getItemAt(30).enchantType1);
        assertEquals(5, hero.board.getItemAt(30).enchantValue1);
        assertEquals(0, GameDriver.server.received(12011).size());
        // 12013 is pushed to the seller unasked. It gives slot, talisman, count, two prices and
        // the 10 paid.
        PacketBuffer sold = seller.await(12013, 0);
        assertEquals(31, sold.readShort());
        assertEquals(2101, sold.readInt());
        assertEquals(1, sold.readByte());
        assertEquals(0, sold.readInt());
        assertEquals(8, sold.readInt());
        assertTrue(sold.readBoolean());
        assertEquals(10, sold.readInt());
        PacketBuffer close = seller.request(new PacketBuffer(11523));
        assertEquals(0, close.readByte());
        // These fields are skipped only to reach the buyer's name and the 10 paid.
        close.readInt();
        close.readInt();
        assertEquals(1, close.readShort());
        close.readString();
        close.readByte();
        close.readInt();
        close.readInt();
        close.readString();
        assertEquals("Enchanter", close.readString());
        assertEquals(10, close.readInt());
        seller.close();
        Menus.closeAll();

        GameDriver.tap(GameDriver.hud(), 11208);
        ScreenBuilder bag = GameDriver.screen(2);
        GameDriver.tap(bag.getListChild(240).getChild(3));

        GameDriver.tap(bag, 43);
        assertEquals("请先将需要吸收的装备放入吸收栏！", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // Only the seller's own 11519 has gone out. The empty check never reached the server.
        assertEquals(1, GameDriver.server.received(11519).size());

        GameDriver.tap(BagTest.bagSlot(bag, 31));
        GameDriver.tap(BagTest.bagSlot(bag, 32));
        GameDriver.tap(bag, 43);
        GameDriver.choose("全部吸收");
        // Both slots empty once the answer is applied, so one wait covers both.
        GameDriver.waitFor("the gear absorbed", 10000, () -> hero.board.getItemAt(31) == null);
        assertNull(hero.board.getItemAt(32));
        assertEquals(88, hero.getScore());
        // Index 0 is the seller's absorb, 1 the mode 1 query, 2 the absorb itself.
        absorb = GameDriver.server.received(11519).get(2);
        assertEquals(2, absorb.readByte());
        assertEquals(2, absorb.readByte());
        assertEquals(31, absorb.readShort());

        // 物品 > 附魔摆摊 opens the bag's 摆摊 page as an enchanting stall: a talisman put on it at 8 copper, 开始摆摊
        // opens it (11522, with the enchantment left once its use is paid for); while it stands its kind can't change
        Menus.closeAll();
        Roles.give(GameDriver.server, "Enchanter", 2101);
        // slotOf gives -1 while the talisman is missing.
        GameDriver.waitFor("the talisman given", 10000, () -> slotOf(hero, 2101) > 0);
        Menus.open("物品", "附魔摆摊");
        stall = Menus.top(2);
        assertEquals("附魔摆摊", Menus.text(stall, 11357));
        GameDriver.tap(BagTest.bagSlot(stall, slotOf(hero, 2101)));
        GameDriver.waitFor("the price form", 10000, () -> GameDriver.current() instanceof PromptForm);
        ((ChoiceGroup) ((PromptForm) GameDriver.current()).get(1)).setSelectedIndex(1, true);
        // The price is 8.
        GameDriver.fill("8", "1");
        GameDriver.tap(stall, 43);
        GameDriver.fill("附魔摊");
        assertTrue(GameDriver.notice().startsWith("附魔摆摊成功"));
        assertEquals(88, hero.getScore()); // the role's state (10503) that came with it holds the value
        GameDriver.key(GameDriver.RIGHT_SOFT);
        open = GameDriver.server.received(11522).get(1);
        assertEquals("附魔摊", open.readString());
        // 78 is the 88 absorbed less the 10 one use costs.
        assertEquals(78, open.readInt());
        assertEquals(1, open.readByte());
        assertEquals(2101, open.readInt());
        assertEquals(0, GameDriver.server.received(12007).size());

        GameDriver.tap(stall, 11356);
        Menus.choose("普通摆摊");
        assertEquals("摆摊中无法切换摆摊类型！需先结束当前摆摊。", GameDriver.notice());
    }

    /**
     * Bag slots run from 30 to 89. The first slot holding the item is returned, or -1 when none
     * does.
     */
    static int slotOf(Hero hero, int itemId) {
        for (int slot = 30; slot < 90; slot++)
            if (hero.board.getItemAt(slot) != null && hero.board.getItemAt(slot).itemId == itemId)
                return slot;
        return -1;
    }
}
