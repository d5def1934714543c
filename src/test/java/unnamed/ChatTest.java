package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

public class ChatTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** Types a line in the chat form that is showing and sends it (its 发送 command). */
    static PromptForm say(String text) throws Exception {
        GameDriver.waitFor("the chat form", 10000, () -> GameDriver.current() instanceof PromptForm);
        PromptForm form = (PromptForm) GameDriver.current();
        ((TextField) form.get(0)).setString(text);
        // sendCommand is private, so it is read by reflection and fired as the 发送 command would
        // be.
        java.lang.reflect.Field send = PromptForm.class.getDeclaredField("sendCommand");
        send.setAccessible(true);
        GameDriver.command(form, (Command) send.get(form));
        return form;
    }

    /**
     * 聊天 on the HUD opens the chat form; an empty line goes nowhere, a line on the area channel reaches the other
     * player in the scene (13511) and shows in the log. The other player's private line lights the HUD's sign, which
     * opens the chat log on the private channel, where the line shows whole on its lines; the line opens its
     * sender's menu, whose 私聊 answers him (13514); a line showing an item of his bag shows it from his menu (13534).
     */
    @Test
    public void aLineReachesTheChannelAndAPrivateLineIsAnswered() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("talker", "Talker");
        Bot bot = new Bot("listener", "Listener");

        GameDriver.tap(hud, 11205);
        PromptForm form = say("  ");
        // A line of spaces leaves the form showing and sends no 13509.
        assertTrue(GameDriver.current() == form);
        assertEquals(0, GameDriver.server.received(13509).size());
        say("大家好");
        // The first 13511 the bot gets: a byte, an int, the sender's name, a short, then the line.
        PacketBuffer heard = bot.await(13511, 0);
        heard.readByte();
        heard.readInt();
        assertEquals("Talker", heard.readString());
        heard.readShort();
        assertEquals("大家好", heard.readString());
        GameDriver.waitFor("the line in the log", 10000,
                () -> ChatMessage.allMessages.size() > 0 && ((ChatMessage) ChatMessage.allMessages.elementAt(0)).getText().equals("大家好"));

        PacketBuffer line = new PacketBuffer(13509);
        // Byte 5 sends this line as the private one, to the id written last.
        line.writeByte((byte) 5);
        line.writeString("你好，明天上午十点我们在村口的铁匠铺门前见面，一起去野外打狼吧");
        line.writeInt(GameActions.getPlayerId());
        bot.send(line);
        GameDriver.waitFor("the private sign", 10000, () -> hud.getChildById(942).isVisible());
        GameDriver.tap(hud, 942);
        ScreenBuilder log = GameDriver.screen(64);
        assertEquals("私聊", ((ScrollingTextWidget) log.getListChild(5).selected).getText());
        ScrollTextPanel row = (ScrollTextPanel) log.getListChild(1).getChild(0);
        // The long line shows whole: its panel doesn't overflow, and its top is more than two font
        // heights down.
        assertTrue(!row.overflowing && row.getTop() > 2 * GameUtil.font.getHeight());
        GameDriver.tap(log.getListChild(1).getChild(0));
        ScreenBuilder menu = GameDriver.screen(13);
        assertEquals("Listener", menu.getRenderer().getUnitHandler().getName());
        GameDriver.tap(menu.getListChild(2).getChild(0));
        say("你好啊");
        // The bot's second 13514 (index 1) carries the answer.
        PacketBuffer answer = bot.await(13514, 1);
        answer.readByte();
        answer.readInt();
        assertEquals("Talker", answer.readString());
        answer.readShort();
        assertEquals("你好啊", answer.readString());

        // a line showing an item of the bag (slot 33, as 插入背包物品 writes it): the 综合 tab lists it, and its
        // sender's menu shows the item (13534)
        PacketBuffer shown = new PacketBuffer(13509);
        shown.writeByte((byte) 2);
        shown.writeString("看我的/b33");
        bot.send(shown);
        // Element 0 of allMessages is always the newest line, so each new line is checked there.
        GameDriver.waitFor("the line with the item", 10000, () -> ((ChatMessage) ChatMessage.allMessages.elementAt(0)).hasImages());
        GameDriver.tap(log.getListChild(5).getChild(0));
        GameDriver.tap(log.getListChild(1).getChild(0));
        GameDriver.choose(TextTable.getText(185));
        ScreenBuilder item = GameDriver.screen(15);
        assertEquals("小还丹", ((ScrollingTextWidget) item.getListChild(2).getChild(0)).getText());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        // a line showing a quest he holds (as 插入任务 writes it): 查看任务 of his menu asks for it (13535) and lists
        // it, and the quest chosen shows its description
        PacketBuffer take = new PacketBuffer(14502);
        // The bot first takes quest 101, so the quest its line shows is one it holds.
        take.writeShort((short) 1);
        take.writeShort((short) 101);
        bot.request(take);
        PacketBuffer quest = new PacketBuffer(13509);
        quest.writeByte((byte) 2);
        quest.writeString("一起来" + ColorText.mediaTag(101));
        bot.send(quest);
        GameDriver.waitFor("the line with the quest", 10000, () -> ((ChatMessage) ChatMessage.allMessages.elementAt(0)).hasFaces());
        // The quest's tag shows as its name in brackets.
        assertEquals("一起来[拜见铁匠]", ((ChatMessage) ChatMessage.allMessages.elementAt(0)).getText());
        GameDriver.tap(log.getListChild(5).getChild(0));
        GameDriver.tap(log.getListChild(1).getChild(0));
        GameDriver.choose(TextTable.getText(186));
        GameDriver.choose("拜见铁匠");
        PacketBuffer asked = GameDriver.server.received(13535).get(0);
        asked.readInt();
        asked.readByte();
        // An int and a byte come before the quest's id, which must be 101.
        assertEquals(101, asked.readShort());
        assertTrue(GameDriver.notice().startsWith("铁匠有东西要交给你"));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the log", 10000, () -> ScreenBuilder.peek().getSlot() == 64);

        // 频道设置 of a line's menu: a channel tapped is no longer heard (10005); the country channel is not set
        // without a kingdom
        GameDriver.tap(log.getListChild(1).getChild(0));
        // the entry is the menu's last, below its first page: the keys go down to it
        ScrollList entries = GameDriver.screen(13).getListChild(2);
        // At most 20 presses, so an entry that never gets selected ends the loop and FIRE then
        // picks whatever is selected.
        for (int i = 0; i < 20 && !TextTable.getText(193).equals(((ScrollingTextWidget) entries.selected).getText()); i++)
            GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.FIRE);
        ScreenBuilder channels = GameDriver.screen(66);
        GameDriver.tap(channels.getListChild(1).getChild(0));
        ScrollingTextWidget world = (ScrollingTextWidget) ((LayoutGroup) channels.getListChild(1).getChild(0)).findChildByTag(4);
        GameDriver.waitFor("the world unheard (its mark greyed: flag 2)", 10000, () -> world.hasFlag(2));
        assertTrue(GameActions.player.hasMask(8));
        // The first 10005 the server gets starts with byte 0.
        assertEquals(0, GameDriver.server.received(10005).get(0).readByte());
        GameDriver.tap(channels.getListChild(1).getChild(2));
        assertEquals("你还没有加入国家", GameDriver.notice());
        bot.close();
    }
}
