package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.After;
import org.junit.Test;

public class FriendsTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * Rows of list 6001 carry the listed friend as their tag, or null when the row is empty.
     */
    static LayoutGroup row(ScreenBuilder friends, int index) {
        return (LayoutGroup) friends.getListChild(6001).getChild(index);
    }

    /**
     * 好友 (社交 in the game menu) opens the friends (60, 13529); 添加 asks for a player: an ID no role has gets the server's
     * refusal, a name adds the other player (13530), who is then listed online; the row opens the friend's menu, whose
     * 传送 puts the role where he stands, in another scene (10524), and whose 删除好友 deletes him (13531).
     */
    @Test
    public void aFriendIsAddedListedAndDeleted() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("loner", "Loner");
        Bot bot = new Bot("buddy", "Buddy");
        GameDriver.menu("社交", "好友");
        ScreenBuilder friends = GameDriver.screen(60);
        assertEquals("好友", ((ScrollingTextWidget) friends.getListChild(240).selected).getText());
        assertEquals(null, row(friends, 0).getTag());

        GameDriver.tap(friends, 6005);
        GameDriver.waitFor("the form", 10000, () -> GameDriver.current() instanceof PromptForm);
        PromptForm form = (PromptForm) GameDriver.current();
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        GameDriver.fill("999");
        assertEquals("没有这个玩家！", GameDriver.notice());
        // Button 8 of the notice closes it, putting the friends screen back on top.
        GameDriver.tap(7, 8);
        GameDriver.tap(friends, 6005);
        GameDriver.fill("Buddy");
        assertEquals("成功加为好友", GameDriver.notice());
        GameDriver.tap(7, 8);
        GameDriver.waitFor("the friend listed", 10000, () -> row(friends, 0).getTag() != null);
        assertEquals("Buddy", ((Unit2) row(friends, 0).getTag()).getName());
        // 6002 shows only while the friend is online.
        assertTrue(row(friends, 0).findChildByTag(6002).isVisible());

        // the friend walks into the wilds; 传送 on his row puts the role where he stands (10524)
        PacketBuffer jump = new PacketBuffer(10506);
        // Bob moves to scene 2, column 5, row 9, which is where the role must land.
        jump.writeShort((short) 2);
        jump.writeByte((byte) 5);
        jump.writeByte((byte) 9);
        jump.writeInt(0);
        bot.request(jump);
        GameDriver.tap(row(friends, 0));
        GameDriver.choose(TextTable.getText(195));
        GameDriver.waitFor("the role in the wilds", 20000, () -> GameActions.getSceneId() == 2
                && GameActions.player.getColumn() == 5 && GameActions.player.getRow() == 9);
        // 10524 carries the friend's role id.
        assertEquals(bot.roleId, GameDriver.server.received(10524).get(0).readInt());
        GameDriver.waitFor("the friend in the scene", 10000, () -> GameActions.findUnit(bot.roleId) != null);
        Menus.closeAll();

        // The friends screen closed with closeAll, so a fresh one is opened and waited on until it
        // is listed again.
        GameDriver.menu("社交", "好友");
        ScreenBuilder again = GameDriver.screen(60);
        GameDriver.waitFor("the friend listed", 10000, () -> row(again, 0).getTag() != null);
        GameDriver.tap(row(again, 0));
        GameDriver.choose(TextTable.getText(194));
        assertEquals("删除好友成功！", GameDriver.notice());
        PacketBuffer removed = GameDriver.server.received(13531).get(0);
        // Reply byte 0 comes first, then the deleted friend's id.
        assertEquals(0, removed.readByte());
        assertEquals(bot.roleId, removed.readInt());
        bot.close();
    }
}
