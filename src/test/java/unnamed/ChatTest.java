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
        java.lang.reflect.Field send = PromptForm.class.getDeclaredField("sendCommand");
        send.setAccessible(true);
        form.commandAction((Command) send.get(form), form);
        Thread.sleep(300);
        return form;
    }

    /**
     * 聊天 on the HUD opens the chat form; an empty line goes nowhere, a line on the area channel reaches the other
     * player in the scene (13511) and shows in the log. The other player's private line lights the HUD's sign, which
     * opens the chat log on the private channel; the line opens its sender's menu, whose 私聊 answers him (13514); a
     * line showing an item of his bag shows it from his menu (13534).
     */
    @Test
    public void aLineReachesTheChannelAndAPrivateLineIsAnswered() throws Exception {
        GameDriver.start(true);
        ScreenBuilder hud = GameDriver.enterWorld("talker", "Talker");
        Bot bot = new Bot("listener", "Listener");

        GameDriver.tap(hud, 11205);
        PromptForm form = say("  ");
        assertTrue(GameDriver.current() == form);
        assertEquals(0, GameDriver.server.received(13509).size());
        say("大家好");
        PacketBuffer heard = bot.await(13511, 0);
        heard.readByte();
        heard.readInt();
        assertEquals("Talker", heard.readString());
        heard.readShort();
        assertEquals("大家好", heard.readString());
        GameDriver.waitFor("the line in the log", 10000,
                () -> ChatMessage.allMessages.size() > 0 && ((ChatMessage) ChatMessage.allMessages.elementAt(0)).getText().equals("大家好"));

        PacketBuffer line = new PacketBuffer(13509);
        line.writeByte((byte) 5);
        line.writeString("你好");
        line.writeInt(GameActions.getPlayerId());
        bot.send(line);
        GameDriver.waitFor("the private sign", 10000, () -> hud.getChildById(942).isVisible());
        GameDriver.tap(hud, 942);
        ScreenBuilder log = GameDriver.screen(64);
        assertEquals("私聊", ((ScrollingTextWidget) log.getListChild(5).selected).getText());
        GameDriver.tap(log.getListChild(1).getChild(0));
        ScreenBuilder menu = GameDriver.screen(13);
        assertEquals("Listener", menu.getRenderer().getUnitHandler().getName());
        GameDriver.tap(menu.getListChild(2).getChild(0));
        say("你好啊");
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
        GameDriver.waitFor("the line with the item", 10000, () -> ((ChatMessage) ChatMessage.allMessages.elementAt(0)).hasImages());
        GameDriver.tap(log.getListChild(5).getChild(0));
        GameDriver.tap(log.getListChild(1).getChild(0));
        GameDriver.choose(TextTable.getText(185));
        ScreenBuilder item = GameDriver.screen(15);
        assertEquals("小还丹", ((ScrollingTextWidget) item.getListChild(2).getChild(0)).getText());
        bot.close();
    }
}
