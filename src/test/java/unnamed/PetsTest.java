package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import gameserver.Roles;

public class PetsTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * 宠物 > 宠物 lists the role's pet (61) at its level; 改名 costs 金叶, which a new role has none of: the game says so. Once
     * 金叶 are credited (as a paid recharge does), the new name (15511) shows in the list and in the pet's panel
     * (详细: 13517, 52) with all six of its commands, where a stone is used on it and another is bought from the shop
     * the panel offers for it (the 天空商店: 12024, 12025); 出战 and 休息 take it along and back; resting in the bag it
     * takes a 潜能石 bought past its slot. At the hire shop of the village's 佣兵头领 (15503) a hireling is hired (15505)
     * and stands in the list of 宠物 > 佣兵 (15506) with the player, its panel (62) showing its id and its grade's name
     * in its colour and both its commands,
     * until it is let go (15504).
     */
    @Test
    public void renamesAPetAndHiresAHireling() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("tamer", "Tamer");
        Menus.open("宠物", "宠物");
        ScreenBuilder pets = Menus.top(61);
        LayoutGroup row = (LayoutGroup) pets.getListChild(6101).getChild(0);
        assertEquals("小狼", name(row));
        assertTrue(((ScrollingTextWidget) row.findChildByTag(30004)).getText().startsWith("1级"));
        Widget rename = ((LayoutGroup) row.findChildByTag(30026)).getChild(0);
        GameDriver.tap(rename);
        GameDriver.tap(Menus.top(14), 2);
        // The refusal screen's title reads 金钱不够; its panel (1) names 金叶, and widget 3 closes it.
        GameDriver.waitFor("the game's answer", 10000, () -> "金钱不够".equals(Menus.text(ScreenBuilder.peek(), 4)));
        assertTrue(Menus.panelText(ScreenBuilder.peek(), 1).contains("金叶不够"));
        GameDriver.tap(ScreenBuilder.peek(), 3);
        Menus.top(61);
        Roles.credit(GameDriver.server, "Tamer", 60);
        // 60 金叶 are credited. After the rename 10 remain, so the rename cost 50.
        GameDriver.waitFor("the 金叶 credited", 10000, () -> GameActions.player.getAttribute(12) == 60);
        GameDriver.tap(rename);
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.fill("阿福");
        GameDriver.waitFor("the new name", 10000,
                () -> "阿福".equals(name((LayoutGroup) pets.getListChild(6101).getChild(0))));
        assertEquals(1, GameDriver.server.received(15511).size());
        assertEquals(10, GameActions.player.getAttribute(12));
        // Button 1 of a pet row is 详细 and opens panel 52.
        GameDriver.tap(button(pets, 0, 1));
        ScreenBuilder detail = Menus.top(52);
        assertEquals("阿福", Menus.text(detail, 52));
        assertEquals(1, GameDriver.server.received(13517).size());
        assertCommandsShow(detail, "出战", "放生", "道具", "重生石", "洗髓石", "潜能石");

        // on the panel a 洗髓石 of the bag is used on the pet (12001 naming its slot): its insight shows up; without a
        // 潜能石 the game offers the shop, and 放生 asked and refused keeps the pet
        ItemBox pet = (ItemBox) detail.getUserData();
        assertEquals(50, pet.insight);
        Roles.give(GameDriver.server, "Tamer", 40004);
        GameDriver.waitFor("the stone in the bag", 10000, () -> GameActions.player.board.getItemAt(35) != null);
        command(detail, "洗髓石");
        ScreenBuilder picker = Menus.top(35);
        GameDriver.tap(picker.getListChild(5).getChild(0));
        GameDriver.waitFor("the insight up", 10000, () -> pet.insight == 60);
        PacketBuffer used = GameDriver.server.received(12001).get(0);
        // The first two bytes add up to 3; the stone's slot 35 and the pet item's kind follow.
        assertEquals(3, used.readByte() + used.readByte());
        assertEquals(35, used.readByte());
        assertEquals(pet.item.kind, used.readShort());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        command(Menus.top(52), "潜能石");
        assertTrue(Menus.panelText(Menus.top(14), 1).contains("商店"));
        // Widget 3 declines the shop. The panel stays, so the next command is given on it.
        GameDriver.tap(ScreenBuilder.peek(), 3);
        // without a 重生石 the shop offered is the 天空商店 (201, kind 3), which lists the stones (12024); 兑换 asks how
        // many (积分兑换): 13 are bought for their copper (12025) and offered on the panel, 13 more cost more copper
        // than is left, which the game says and sends nothing
        command(Menus.top(52), "重生石");
        GameDriver.tap(Menus.top(14), 2);
        ScreenBuilder sky = Menus.top(201);
        LayoutGroup stone = (LayoutGroup) sky.getListChild(20102).getChild(0);
        // The stone costs 50 copper, so 13 cost 650.
        assertEquals("天空商店 重生石 50", Menus.text(sky, 20101) + " "
                + ((GameItem) stone.getTag()).itemName + " "
                + ((ScrollingTextWidget) stone.findChildByTag(961)).getText());
        GameDriver.tap(sky.getChildById(20105));
        GameDriver.fill("13");
        assertTrue(GameDriver.notice().startsWith("成功兑换"));
        GameDriver.waitFor("the stones in the bag", 10000, () -> GameActions.player.board.countItemsOf(40015) == 13);
        // 350 copper remain, under the 650 the next 13 would cost.
        assertEquals(350, GameActions.player.getAttribute(13));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.tap(sky.getChildById(20105));
        GameDriver.fill("13");
        assertEquals("铜币不够", Menus.text(GameDriver.screen(7), 1));
        // The second exchange is refused on the client: still a single 12025.
        assertEquals(1, GameDriver.server.received(12025).size());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // With 重生石 in the bag the command now opens the item picker (35) instead of the shop.
        command(Menus.top(52), "重生石");
        Menus.top(35);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        command(Menus.top(52), "放生");
        assertTrue(Menus.panelText(Menus.top(14), 1).contains("放生阿福"));
        GameDriver.tap(ScreenBuilder.peek(), 3);
        Menus.top(52);
        GameDriver.key(GameDriver.RIGHT_SOFT);

        // 出战 on the row wears the pet in the pet's slot (12001, action 1; the hero's block, 10527, brings it with
        // the player) and the row offers 休息, which puts it back (action 2)
        Menus.top(61);
        GameDriver.tap(button(pets, 0, 0));
        GameDriver.waitFor("the pet with the player", 10000, () -> GameActions.player.getAttached() != null
                && "休息".equals(((ScrollingTextWidget) button(pets, 0, 0)).getText()));
        assertEquals("阿福", GameActions.player.getAttached().getName());
        // Slot 1 of the bag holds the worn pet (typeId 32) while it is out.
        assertEquals(32, GameActions.player.board.getItemAt(1).typeId);
        GameDriver.tap(button(pets, 0, 0));
        GameDriver.waitFor("the pet back in the bag", 10000, () -> GameActions.player.getAttached() == null
                && "出战".equals(((ScrollingTextWidget) button(pets, 0, 0)).getText()));
        // Three 12001s: the 洗髓石, 出战 and 休息.
        assertEquals(3, GameDriver.server.received(12001).size());

        // resting, the pet lies in the bag's first free slot (36, past the 重生石): a 潜能石 bought goes past it (37) on
        // both sides, and is used on it from there (12001 naming 37): its points to give show up
        Menus.closeAll();
        ShopTest.talkTo(10, 11);
        ScreenBuilder goods = GameDriver.screen(42);
        GameDriver.tap(goods.getListChild(240).getChild(0));
        GameDriver.tap(goods, 903);
        GameDriver.tap(goods.getListChild(4212).getChild(3));
        assertEquals("潜能石", ((GameItem) goods.getListChild(4212).getChild(3).getTag()).itemName);
        GameDriver.tap(goods, 4211);
        // Slot 36 holds the resting pet, so the stone lands in 37.
        GameDriver.waitFor("the stone bought", 10000, () -> GameActions.player.board.getItemAt(37) != null);
        Menus.closeAll();
        Menus.open("宠物", "宠物");
        GameDriver.tap(button(Menus.top(61), 0, 1));
        ItemBox resting = (ItemBox) Menus.top(52).getUserData();
        command(Menus.top(52), "潜能石");
        GameDriver.tap(Menus.top(35).getListChild(5).getChild(0));
        GameDriver.waitFor("the points to give", 10000, () -> resting.critChance == 5);
        // The fourth 12001. readShort skips the same two bytes that were read one by one above,
        // leaving the slot.
        PacketBuffer usedStone = GameDriver.server.received(12001).get(3);
        usedStone.readShort();
        assertEquals(37, usedStone.readByte());

        Menus.closeAll();
        ShopTest.talkTo(12, 12);
        // The hire shop uses the pet list's layout (61). It is filled asynchronously, so row 1's
        // name is awaited.
        ScreenBuilder shop = Menus.top(61);
        GameDriver.waitFor("the hire shop", 10000,
                () -> "法师小美".equals(name((LayoutGroup) shop.getListChild(6101).getChild(1))));
        GameDriver.tap(button(shop, 0, 2));
        GameDriver.tap(Menus.top(14), 2);
        assertEquals("雇佣成功", GameDriver.notice());
        assertEquals(1, GameDriver.server.received(15505).size());
        // The hireling is held as equipment 201, the id its panel shows.
        assertNotNull(GameActions.player.findEquipment(201));

        Menus.closeAll();
        Menus.open("宠物", "佣兵");
        ScreenBuilder hired = Menus.top(61);
        LayoutGroup first = (LayoutGroup) hired.getListChild(6101).getChild(0);
        assertEquals("剑士阿勇", name(first));
        assertEquals("休息", ((ScrollingTextWidget) button(hired, 0, 0)).getText());
        GameDriver.tap(button(hired, 0, 1));
        ScreenBuilder panel = Menus.top(62);
        assertTrue(Menus.text(panel, 1).endsWith("(ID:201)"));
        // the grade's name drawn in its quality's colour (the markup read, not shown)
        java.lang.reflect.Field renderer = ScrollingTextWidget.class.getDeclaredField("customRenderer");
        java.lang.reflect.Field lines = ColorText.class.getDeclaredField("lines");
        java.lang.reflect.Field color = ListItem.class.getDeclaredField("color");
        renderer.setAccessible(true);
        lines.setAccessible(true);
        color.setAccessible(true);
        ListItem grade = ((ListItem[]) lines.get(renderer.get(panel.getChildById(65))))[0];
        assertEquals("精致", grade.getText());
        assertEquals(0x4bf842, color.getInt(grade));
        assertCommandsShow(panel, "休息", "解雇");
        GameDriver.key(GameDriver.RIGHT_SOFT);
        Menus.top(61);
        // Button 2 of a hired row is 解雇, confirmed on screen 14.
        GameDriver.tap(button(hired, 0, 2));
        GameDriver.tap(Menus.top(14), 2);
        GameDriver.waitFor("the hireling let go", 10000, () -> GameActions.player.findEquipment(201) == null
                && hired.getListChild(6101).getChild(0).getTag() == null);
        assertEquals(1, GameDriver.server.received(15504).size());
    }

    /** A command of the pet's panel (its list 59): moved to with the keys and chosen. */
    static void command(ScreenBuilder panel, String text) throws Exception {
        ScrollList list = panel.getListChild(59);
        // At most 10 DOWN presses. The assertion after the loop names the command if it was never
        // reached.
        for (int i = 0; i < 10 && (list.selected == null
                || !text.equals(((ScrollingTextWidget) list.selected).getText())); i++)
            GameDriver.key(GameDriver.DOWN);
        assertEquals(text, ((ScrollingTextWidget) list.selected).getText());
        GameDriver.key(GameDriver.FIRE);
    }

    /** The commands of a pet's or hireling's panel (59), each shown whole on the screen. */
    static void assertCommandsShow(ScreenBuilder panel, String... commands) throws Exception {
        // A frame is let through so the positions read are those of the current layout.
        GameDriver.nextFrame();
        ScrollList list = panel.getListChild(59);
        assertEquals(commands.length, list.getChildCount());
        for (int i = 0; i < commands.length; i++) {
            Widget command = list.getChild(i);
            assertEquals(commands[i], ((ScrollingTextWidget) command).getText());
            assertFalse(commands[i] + " hidden", command.isHidden());
            // Each command's bottom must be on screen, not merely inside the list.
            assertTrue(commands[i] + " below the screen", command.getHeight() + command.getTop() <= MainCanvas.screenHeight);
        }
    }

    static String name(LayoutGroup row) {
        return ((ScrollingTextWidget) row.findChildByTag(30001)).getText();
    }

    /** A button of a row: the row's group 30008 holds three. */
    static Widget button(ScreenBuilder screen, int row, int button) {
        LayoutGroup r = (LayoutGroup) screen.getListChild(6101).getChild(row);
        // Buttons count from 0 within the row's group 30008; the group holds three.
        return ((LayoutGroup) r.findChildByTag(30008)).getChild(button);
    }
}
