package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Each test starts the game itself. Stopping it after every test, failed ones too, keeps a running
 * game from being left behind for the next test's start.
 */
public class MailTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** The row of the mail home (43) or of a box (44) that leads where its id or tag says. */
    static Widget row(ScreenBuilder screen, int list, int index) {
        // The list is looked up by its id on the screen, and index counts from 0. So row(home, 1,
        // 1) is the second row of list 1.
        return screen.getListChild(list).getChild(index);
    }

    /** The button of that command among the buttons (5511) of a mail read (55), or null. */
    static Widget button(ScreenBuilder read, int command) {
        // Buttons are found by their tag, not their position, because which buttons a read mail
        // shows changes. Once the attachment is taken, no button carries 11083 and this returns
        // null.
        ScrollList buttons = read.getListChild(5511);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (new Integer(command).equals(buttons.getChild(i).getTag()))
                return buttons.getChild(i);
        return null;
    }

    /**
     * 写信 from the mail home (社交, 邮箱): sending with no recipient gets the code's own refusal; with the recipient
     * and a sword of the bag attached, the mail goes out (11009), the sword leaves the bag and the other player hears
     * of it (11014). The other player's mail with a pill lights the HUD's mail sign, and its notice in the request list
     * (104) opens the mail; its box (44) lists it, reading it (55) shows the pill, and taking it (11083) puts the
     * pill in the bag; read again it offers 删除 (11012) instead. Both mails' texts show all their lines. 举报 on that
     * mail (11051) and a mail to customer service (11010) then lie in the service box. The home's last box, below its
     * list's box, is reached by keys.
     */
    @Test
    public void aMailWithAnItemGoesToTheOtherRoleAndAnItemIsTakenFromOne() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("writer", "Writer");
        Bot bot = new Bot("reader", "Reader");

        GameDriver.menu("社交", "邮箱");
        ScreenBuilder home = GameDriver.screen(43);
        // The row's value is checked before the tap. A reordered home would otherwise open some
        // other screen, and the failure would surface far from its cause.
        assertEquals(11271, row(home, 1, 1).getExtraValue());
        GameDriver.tap(row(home, 1, 1));
        ScreenBuilder compose = GameDriver.screen(54);
        GameDriver.tap(compose, 11085);
        assertEquals("收件人不能为空!", GameDriver.notice());
        // Widget 8 of screen 7 dismisses the notice. Widget 2 of screen 14 confirms the confirm
        // box.
        GameDriver.tap(7, 8);
        // The refusal happens before any send: no 11009 reached the server.
        assertEquals(0, GameDriver.server.received(11009).size());

        GameDriver.tap(compose, 5);
        GameDriver.fill("Reader");
        GameDriver.tap(compose, 9);
        GameDriver.fill("送你一把剑，这是我在铁匠铺里亲手打的，好好用它");
        // False means the whole text fits in the panel, so all of it shows.
        assertFalse(((ScrollTextPanel) compose.getChildById(9)).overflowing);
        GameDriver.tap(compose.getListChild(1).getChild(0));
        ScreenBuilder bag = GameDriver.screen(96);
        // The sword is taken from slot 30 before attaching, because after sending the slot is
        // asserted empty.
        GameItem sword = GameActions.player.board.getItemAt(30);
        GameDriver.tap(bag.getListChild(34).getChild(0));
        GameDriver.tap(bag, 38);
        assertEquals(sword, ((Mail) compose.getRenderer().getMail()).attachments[0]);
        GameDriver.tap(compose, 11085);
        GameDriver.tap(14, 2);
        assertEquals("发送邮件成功!", GameDriver.notice());
        PacketBuffer sent = GameDriver.server.received(11009).get(0);
        // The text is the first field of 11009 and comes back whole, punctuation included.
        assertEquals("送你一把剑，这是我在铁匠铺里亲手打的，好好用它", sent.readString());
        // The first long is skipped, and the notice text that names the writer follows it.
        PacketBuffer news = bot.await(11014, 0);
        news.readLong();
        assertEquals("Writer给你发来一封邮件", news.readString());
        assertNull(GameActions.player.board.getItemAt(30));
        GameDriver.tap(7, 8);

        // the other player writes back with a pill (slot 33 of its bag)
        PacketBuffer mail = new PacketBuffer(11009);
        // The packet is built by hand in the order the server reads 11009: text with two line
        // breaks, six zero ints, then bag slot 33 and item 2001, with the recipient last.
        mail.writeString("送你一颗药。\n早晚各服一颗，\n三日可愈。");
        for (int i = 0; i < 6; i++)
            mail.writeInt(0);
        mail.writeByte((byte) 1);
        mail.writeInt(33);
        mail.writeInt(2001);
        mail.writeByte((byte) 1);
        mail.writeByte((byte) 2);
        mail.writeString("Writer");
        // A first answer byte of 0 is taken as accepted, as in every bot request of these tests.
        assertEquals(0, bot.request(mail).readByte());
        // The mail arrives asynchronously, so the sign is polled for up to 10 s.
        GameDriver.waitFor("the mail sign", 10000, () -> hud.getChildById(936).isVisible());
        // This returns to the world with no screen open, so the next right soft key opens the
        // system menu instead of closing a screen.
        while (ScreenBuilder.peek() != null)
            GameDriver.key(GameDriver.RIGHT_SOFT);
        // the notice of the mail waits in the request list (系统, 请求列表), which opens the mail
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // The entry is found by its text, so its position in the system menu is not relied on.
        ScrollList system = GameDriver.screen(87).getListChild(8702);
        for (int i = 0; i < system.getChildCount(); i++)
            if ("请求列表".equals(((ScrollingTextWidget) system.getChild(i)).getText()))
                GameDriver.tap(system.getChild(i));
        ScreenBuilder requests = GameDriver.screen(104);
        // The first request in the list is the mail's notice; tapping it opens the mail home (43).
        GameDriver.tap(requests.getListChild(10401).getChild(0));
        home = GameDriver.screen(43);
        GameDriver.tap(row(home, 1, 4));
        ScreenBuilder box = GameDriver.screen(44);
        // A box row's tag is the Mail it shows.
        Mail got = (Mail) row(box, 2, 0).getTag();
        assertEquals("Reader", got.getRecipient());
        GameDriver.tap(row(box, 2, 0));
        ScreenBuilder read = GameDriver.screen(55);
        assertEquals("送你一颗药。\n早晚各服一颗，\n三日可愈。", got.getContent());
        // The three lines of the reply fit without overflowing.
        assertFalse(((ScrollTextPanel) read.getChildById(5504)).overflowing);
        assertEquals("小还丹", ((GameItem) read.getListChild(5501).getChild(0).getTag()).itemName);
        GameDriver.tap(button(read, 11083));
        assertTrue(GameDriver.notice().contains("小还丹"));
        // Category 6 in slot 33 is the pill, taken from the mail.
        assertEquals(6, GameActions.player.board.getItemAt(33).category);

        // read again, the mail holds nothing more: 删除 is offered, not 提取附件. 举报 on it (11051) and a mail to
        // customer service (11010) are kept in the service box (18), and 删除 deletes it (11012)
        GameDriver.tap(7, 8);
        GameDriver.tap(row(box, 2, 0));
        read = GameDriver.screen(55);
        // With the attachment taken, no button carries 11083.
        assertNull(button(read, 11083));
        // Widget 11298 of the read screen is 举报, which asks for confirmation first.
        GameDriver.tap(read, 11298);
        GameDriver.tap(14, 2);
        assertEquals("谢谢您的举报!", GameDriver.notice());
        GameDriver.tap(7, 8);
        GameDriver.tap(row(box, 2, 0));
        GameDriver.tap(button(GameDriver.screen(55), 11084));
        assertEquals("删除邮件成功！", GameDriver.notice());
        assertEquals(1, GameDriver.server.received(11012).size());
        GameDriver.tap(7, 8);
        Menus.closeAll();
        GameDriver.menu("社交", "邮箱");
        home = GameDriver.screen(43);
        // The third row writes to customer service. Its text is filled in directly, with no
        // compose screen in between.
        GameDriver.tap(row(home, 1, 2));
        GameDriver.fill("找不到铁匠");
        assertEquals("客服邮件发送成功!", GameDriver.notice());
        GameDriver.tap(7, 8);
        GameDriver.tap(row(home, 1, 7));
        ScreenBuilder service = GameDriver.screen(44);
        // The wait is on the second row so both kept mails are listed. The first is the service
        // mail, its text prefixed with [咨询].
        GameDriver.waitFor("the service box", 10000, () -> row(service, 2, 1).getTag() instanceof Mail);
        Mail kept = (Mail) row(service, 2, 0).getTag();
        GameDriver.tap(row(service, 2, 0));
        GameDriver.screen(55);
        assertEquals("[咨询] 找不到铁匠", kept.getContent());

        // the home's last box lies below its list's box: the keys bring it in, and a touch asks for it (empty)
        Menus.closeAll();
        GameDriver.menu("社交", "邮箱");
        ScrollList boxes = GameDriver.screen(43).getListChild(1);
        Widget last = boxes.getChild(boxes.getChildCount() - 1);
        assertTrue(last.isHidden());
        // (the home opens with no row chosen: the first key's choice moves nothing, the next ones move the view)
        for (int i = 0; i < 2 * boxes.getChildCount() && (boxes.selected != last || last.isHidden()); i++)
            GameDriver.key(GameDriver.UP);
        // A frame is let through so the positions read below are those of the scrolled layout.
        GameDriver.nextFrame();
        // The last row's bottom lies within the list's bottom, so it shows whole.
        assertTrue(!last.isHidden() && last.getHeight() + last.getTop() <= boxes.getHeight() + boxes.getTop());
        GameDriver.tap(last);
        assertEquals("信箱中没有邮件！", GameDriver.notice());
        bot.close();
    }
}
