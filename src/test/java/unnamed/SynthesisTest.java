package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import gameserver.Roles;
import org.junit.After;
import org.junit.Test;

public class SynthesisTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The breeder's 宠物合成 (its function 23201) opens the pet synthesis shop (201, 11509); 合成 offers the recipe's
     * grades, one of them lists the pets it takes (121, 11510: a row its level and name, the screen drawn whole over
     * what was under it), and 合成 there, once confirmed, makes the new pet of the role's two (11512): they leave the
     * bag, the new one comes in and its copper is paid.
     */
    @Test
    public void synthesizesAPetOfTwo() throws Exception {
        GameDriver.start(true);
        // The role is made through the login screens so that a pet can be added to it while it
        // waits in the role list, before it enters the world.
        GameDriver.server.addAccount("breeder", "secret");
        GameDriver.tap(213, 5);
        GameDriver.tap(215, 1);
        GameDriver.fill("breeder", "secret");
        GameDriver.tap(GameDriver.screen(214).getListChild(21411).getChild(0));
        GameDriver.tap(GameDriver.screen(107).getListChild(10701).getChild(0));
        GameDriver.fill("Breeder");
        GameDriver.waitFor("the new role in the list", 10000, () -> MainCanvas.getPageItem(0) != null);
        Roles.addPet(GameDriver.server, "Breeder", "小猫");
        GameDriver.tap(GameDriver.screen(216).getListChild(1).getChild(0));
        GameDriver.hud();
        Hero hero = GameActions.player;
        assertEquals("小猫", hero.board.getItemAt(88).itemName);

        ShopTest.talkTo(8, 12);
        ScreenBuilder shop = GameDriver.screen(201);
        assertEquals("灵狐", ((Recipe) shop.getListChild(20102).getChild(0).getTag()).template.getName());
        GameDriver.tap(shop.getChildById(20105));
        // The grades screen (slot 15) arrives after the server answers, so the test waits for it
        // to be on top.
        GameDriver.waitFor("the grades", 10000, () -> ScreenBuilder.peek().getSlot() == 15);
        GameDriver.tap(ScreenBuilder.peek().getListChild(2).getChild(1));
        ScreenBuilder pets = GameDriver.screen(121);
        assertEquals("小狼", ((Recipe) pets.getListChild(12101).getChild(0).getTag()).name);
        assertEquals("1级  小狼", drawn((LayoutGroup) pets.getListChild(12101).getChild(0), 12104));
        assertTrue(paintedOver());
        GameDriver.tap(pets, 12106);
        GameDriver.tap(14, 2);
        GameDriver.waitFor("the pets used", 10000, () -> hero.board.getItemAt(88) == null);
        assertNull(hero.board.getItemAt(89));
        assertEquals("灵狐", hero.board.getItemAt(35).itemName);
        // The synthesis costs 100 copper: 1000 - 100 = 900.
        assertEquals(900, hero.getAttribute(13));
        PacketBuffer made = GameDriver.server.received(11512).get(0);
        // The 11512 body is a short 1, a byte 1, the function 23201, the pet count 2, and then the
        // slots 89 and 88.
        assertEquals(1, made.readShort());
        assertEquals(1, made.readByte());
        assertEquals(23201, made.readInt());
        assertEquals(2, made.readByte());
        assertEquals(89, made.readShort());
        assertEquals(88, made.readShort());
    }

    /** The text a widget of the row draws from the colour markup it was given (setRenderer), without the markup. */
    static String drawn(LayoutGroup row, int id) throws Exception {
        // Both fields are private, so they are read by reflection.
        Field renderer = ScrollingTextWidget.class.getDeclaredField("customRenderer");
        renderer.setAccessible(true);
        Field lines = ColorText.class.getDeclaredField("lines");
        lines.setAccessible(true);
        StringBuilder text = new StringBuilder();
        for (ListItem item : (ListItem[]) lines.get(renderer.get(row.findChildByTag(id))))
            text.append(item.isText() ? item.getText() : "");
        return text.toString();
    }

    /**
     * Whether the screens, painted as the game paints them (the headless phone paints nothing) onto a picture left in
     * the colour of the wait box (请稍候...), cover its middle, where that box stands.
     */
    static boolean paintedOver() throws Exception {
        int w = MainCanvas.screenWidth, h = MainCanvas.screenHeight, box = 0xFFE7A5;
        Image picture = Image.createImage(w, h);
        Graphics g = picture.getGraphics();
        g.setColor(box);
        g.fillRect(0, 0, w, h);
        // The game's screen graphics are pointed at the picture, and the screens are painted onto
        // it between the game's frames.
        GameDriver.betweenFrames();
        MainCanvas.screenGraphics = g;
        ScreenBuilder.paintAll(g);
        int[] middle = new int[1];
        // One pixel, at the middle of the screen where the wait box stands, is read.
        picture.getRGB(middle, 0, 1, w / 2, h / 2, 1, 1);
        // getRGB returns ARGB, so the alpha byte is masked off before the compare.
        return (middle[0] & 0xFFFFFF) != box;
    }
}
