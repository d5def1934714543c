package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class CardsAndPhotosTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** The other player uploads a picture to the photo service (type 1), as the camera form's 上传 does. */
    static void upload(Bot bot, byte[] picture) throws Exception {
        PacketBuffer p = new PacketBuffer(1);
        p.writeInt(bot.roleId);
        p.writeString("Poser");
        p.writeByte((byte) 3);
        p.writeByte((byte) 2);
        // The header gives the picture's size. The picture itself goes in the request's body.
        p.writeInt(picture.length);
        p.writeByte((byte) 0);
        StringBuilder hex = new StringBuilder();
        for (byte b : p.toPacket())
            hex.append(String.format("%02x", b & 255));
        URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), 28080,
                "/photo?P=" + bot.key + "&S=" + bot.accountId + "&D=" + hex);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(picture);
        }
        DataInputStream in = new DataInputStream(http.getInputStream());
        // The answer's first short is skipped. Its type must be 1 and its status byte 0.
        in.readShort();
        assertEquals(1, in.readShort());
        assertEquals(0, in.readByte());
    }

    /**
     * The other player, come into the scene, makes its card: the scene's roles are read again (11004, 10503), so its
     * menu among the players around offers 查看名片. 名片 (角色 in the game menu) opens the card's page (screen 3, tab 34, 11022): the signature and the background are chosen,
     * and 重新生成名片 makes the card with them (11021), which 查看已有名片 then shows (94); 拍照 says the phone can't
     * take photos (the code's own check). The other player's album, found among the albums (人气相册, 84, 11020), opens (86) with
     * its photo, and a comment written there (11017) is counted beside 评论 and listed among its comments (83, the photo
     * service).
     */
    @Test
    public void aCardIsMadeAgainAndAnAlbumIsCommented() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("poser", "Poser");
        Bot bot = new Bot("model", "Model");
        // The bot's album needs a photo before the albums are listed below.
        upload(bot, Files.readAllBytes(Paths.get("src/main/resources/common/1.png")));
        PacketBuffer botCard = new PacketBuffer(11021);
        botCard.writeShort((short) 0);
        botCard.writeByte((byte) 0);
        botCard.writeByte((byte) 0);
        botCard.writeString("你好");
        // request waits for the server's 11021 answer, so the card exists before the scene is read
        // again.
        bot.request(botCard);
        GameDriver.waitFor("its state read again", 10000,
                () -> GameActions.findUnit(bot.roleId) != null && GameActions.findUnit(bot.roleId).hasState(2048));
        Menus.open("社交", "周围");
        GameDriver.tap(Menus.top(73).getListChild(7302).getChild(0));
        GameDriver.waitFor("查看名片 offered", 10000, () -> Menus.entry("查看名片") != null);
        Menus.closeAll();

        GameDriver.menu("角色", "名片");
        ScreenBuilder card = GameDriver.screen(3);
        GameDriver.waitFor("the card's page", 10000, () -> card.getChildById(3310) != null);
        GameDriver.tap(card, 3310);
        GameDriver.fill("天天向上");
        GameDriver.tap(card, 3309);
        GameDriver.choose("背景2");
        assertEquals("背景2", ((ScrollingTextWidget) card.getChildById(3306)).getText());
        GameDriver.tap(card, 11037);
        GameDriver.choose("重新生成名片");
        // The bot's card was the first 11021 the server got, so this role's card is index 1. Its
        // short must be 1, and the signature comes after two bytes.
        PacketBuffer made = GameDriver.server.received(11021).get(1);
        assertEquals(1, made.readShort());
        made.readByte();
        made.readByte();
        assertEquals("天天向上", made.readString());
        GameDriver.tap(card, 11037);
        GameDriver.choose("查看已有名片");
        ScreenBuilder shown = GameDriver.screen(94);
        assertEquals("Poser", ((ScrollingTextWidget) shown.getChildById(9405)).getText());
        assertFalse(((ScrollTextPanel) shown.getChildById(9413)).overflowing);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // 拍照 leaves the screens for the camera, which the phone doesn't have
        GameDriver.tap(card, 3303);
        assertEquals("您的手机不支持拍照！", GameDriver.notice());
        GameDriver.tap(7, 8);

        GameDriver.menu("角色", "人气相册");
        ScreenBuilder albums = GameDriver.screen(84);
        LayoutGroup first = (LayoutGroup) albums.getListChild(8403).getChild(0);
        assertEquals("Model", ((Unit2) first.getTag()).getName());
        GameDriver.tap(first);
        ScreenBuilder album = GameDriver.screen(86);
        assertEquals("Model的照片", ((ScrollingTextWidget) album.getChildById(8601)).getText());
        assertTrue(album.getListChild(8602).getChild(0).getTag() instanceof PhotoItem);
        GameDriver.tap(album, 11034);
        GameDriver.fill("拍得真好");
        PacketBuffer comment = GameDriver.server.received(11017).get(0);
        assertEquals(bot.roleId, comment.readInt());
        assertEquals("拍得真好", comment.readString());
        // its counter, 评论 with the count drawn in the digits of sheet 1002
        StackSlot counter = (StackSlot) album.getChildById(11035);
        // level and overlay2 are private, so they are read by reflection. level holds the count
        // drawn beside 评论.
        java.lang.reflect.Field level = StackSlot.class.getDeclaredField("level");
        java.lang.reflect.Field digits = StackSlot.class.getDeclaredField("overlay2");
        level.setAccessible(true);
        digits.setAccessible(true);
        GameDriver.waitFor("the comment counted", 5000, () -> level.getInt(counter) == 1);
        // sheet1002 is also checked as non-null, since a null field would otherwise compare equal
        // to a null sheet.
        assertTrue("评论".equals(counter.getText()) && digits.get(counter) == UiPainter.sheet1002
                && UiPainter.sheet1002 != null);
        GameDriver.tap(album, 11035);
        ScreenBuilder comments = GameDriver.screen(83);
        Unit2 written = (Unit2) comments.getListChild(8303).getChild(0).getTag();
        assertEquals("Poser", written.getName());
        assertEquals("拍得真好", written.getSubtitle());
        // Closing the socket ends the bot's reader thread.
        bot.close();
    }
}
