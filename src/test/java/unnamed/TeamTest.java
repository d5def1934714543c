package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class TeamTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /** The entry of the topmost menu (layout 16) that runs that command or category, or null. */
    static Widget entry(int code) {
        ScreenBuilder top = ScreenBuilder.peek();
        // Only a menu of layout 16 on top counts; any other top screen, or none, gives null.
        ScrollList list = top == null || top.getSlot() != 16 ? null : top.getListChild(2);
        // When the list's tag is a Vector of codes, an entry's place in it is its row; the boxed
        // Integer matches by value through equals.
        if (list != null && list.getTag() instanceof Vector) {
            int index = ((Vector) list.getTag()).indexOf(new Integer(code));
            return index < 0 ? null : list.getChild(index);
        }
        // Otherwise each row carries its code as its extra value.
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (list.getChild(i).getExtraValue() == code)
                return list.getChild(i);
        return null;
    }

    /** Taps the entry of the topmost menu (layout 16) that runs that command or category, once it shows. */
    static void menu(int code) throws Exception {
        // The menu can appear after a server reply, so the entry is looked up again once it exists
        // rather than kept from the wait.
        GameDriver.waitFor("a menu with " + code, 10000, () -> entry(code) != null);
        GameDriver.tap(entry(code));
    }

    /** Says yes in the confirm box (14) once it is the topmost screen. */
    static void yes() throws Exception {
        GameDriver.waitFor("the confirm box", 10000,
                () -> ScreenBuilder.peek() != null && ScreenBuilder.peek().getSlot() == 14);
        GameDriver.tap(ScreenBuilder.peek(), 2);
    }

    /** The right soft key, until the world is left with no screen over it. */
    static void closeAll() throws Exception {
        // At most five presses, so a screen that never closes cannot hang the test.
        for (int i = 0; i < 5 && ScreenBuilder.peek() != null; i++)
            GameDriver.key(GameDriver.RIGHT_SOFT);
    }

    /** The game's menu, then 社交 (3) and one of its entries. */
    static void social(int code) throws Exception {
        GameDriver.key(GameDriver.LEFT_SOFT);
        menu(3);
        menu(code);
    }

    /** The text of a team screen's row (154) under that tag. */
    static String text(Widget row, int tag) {
        return ((ScrollingTextWidget) ((LayoutGroup) row).findChildByTag(tag)).getText();
    }

    /**
     * The team screen (154) lists the leader first, then its member, whose details the panel below shows once the key
     * moves down to him; his row's menu then runs the command.
     */
    static void teamCommand(String leader, String member, int code) throws Exception {
        social(0x2bda);
        ScreenBuilder team = GameDriver.screen(154);
        ScrollList rows = team.getListChild(15401);
        assertEquals(leader, text(rows.getChild(0), 30001));
        assertEquals("队长", text(rows.getChild(0), 30005));
        assertEquals(member, text(rows.getChild(1), 30001));
        // A third row with no name shows the team has only the two roles.
        assertEquals("", text(rows.getChild(2), 30001));
        // The panel starts on the leader's row; the key press below moves it to the member.
        assertEquals(leader, text(team.getChildById(15403), 30001));
        GameDriver.key(GameDriver.DOWN);
        GameDriver.waitFor("the member's details", 10000, () -> member.equals(text(team.getChildById(15403), 30001)));
        GameDriver.tap(rows.getChild(1));
        menu(code);
    }

    /**
    * Ann, alone, finds no team (the code's own message). She invites Bob from the players around (73) and his
     * menu (13); he accepts, she leads the team, listed first on the team screen (154), and kicks him out from there. Then Bob invites her,
     * she says yes in the box the request opens (14), and leaves his team.
     */
    @Test
    public void twoRolesFormATeamAndOneLeaves() throws Exception {
        GameDriver.start(true);
        Bot bob = new Bot("bob", "Bob");
        GameDriver.enterWorld("ann", "Ann");
        GameDriver.waitFor("Bob in the scene", 10000, () -> GameActions.findUnit(bob.roleId) != null);

        social(0x2bda);
        // Opening the team screen with no team gives only a notice.
        assertEquals("你还没有队伍!", GameDriver.notice());
        closeAll();

        social(0x2bd9);
        ScrollList around = GameDriver.screen(73).getListChild(7302);
        GameDriver.tap(around.getChild(0));
        Vector codes = (Vector) GameDriver.screen(13).getListChild(2).getTag();
        // The row is found by the index of code 11008 in the menu's tag, not by a fixed place.
        GameDriver.tap(GameDriver.screen(13).getListChild(2).getChild(codes.indexOf(new Integer(11008))));
        PacketBuffer invite = bob.await(10508, 0);
        int request = invite.readInt();
        assertEquals(1, invite.readByte());
        PacketBuffer answer = new PacketBuffer(10508);
        // The answer must echo the request id from the invite.
        answer.writeInt(request);
        answer.writeByte((byte) 1);
        bob.send(answer);
        GameDriver.waitFor("Ann leads the team", 10000, () -> GameActions.player.isHostingUnit());
        closeAll();

        teamCommand("Ann", "Bob", 0x2b06);
        assertEquals("成功踢除队员", GameDriver.notice());
        // The first 13503 Bob gets is the kick; the one after the leave is his second, index 1.
        bob.await(13503, 0);
        assertTrue(!GameActions.player.isActive());
        closeAll();

        PacketBuffer inviteAnn = new PacketBuffer(13501);
        inviteAnn.writeInt(GameActions.getPlayerId());
        inviteAnn.writeByte((byte) 1);
        bob.send(inviteAnn);
        yes();
        GameDriver.waitFor("Ann in Bob's team", 10000, () -> GameActions.player.getSlot() == bob.roleId);
        assertNotNull(GameActions.findUnit(bob.roleId).getMembers());

        teamCommand("Bob", "Ann", 0x2b05);
        assertEquals("成功离开队伍!", GameDriver.notice());
        PacketBuffer left = bob.await(13503, 1);
        assertEquals(bob.roleId, left.readInt());
        assertEquals(GameActions.getPlayerId(), left.readInt());
        assertEquals(1, GameDriver.server.received(15015).size());
        bob.close();
    }
}
