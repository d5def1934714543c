package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class WorldTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * In the village a role walks with a held key, into the map's left edge, where it stops, and by a touch on the
     * map; the position sync (10504) brings its cell to the stand-in, which tells another player where it stands
     * (10505). That player is among the units the client holds and moves where the stand-in says. Talking to the
     * teleporter and choosing its row jumps to the wilds (10506): the client loads that map with its entities, and
     * the other player sees the role leave. In the wilds a guard leads into the secret realm (a scene of 20000-29999),
     * whose elder is asked afresh (11501) the first time he is tapped.
     */
    @Test
    public void walksAndChangesMap() throws Exception {
        GameDriver.start(true);
        Bot other = new Bot("other", "Other");
        GameDriver.enterWorld("walker", "Walker");
        Hero hero = GameActions.player;
        assertNotNull(GameActions.findUnit(other.roleId));
        // The village holds ten entities and the wilds three; the count checks that the new map's
        // entities replaced the old ones.
        assertEquals(10, GameActions.getEntities().length);

        MainCanvas.instance.keyPressed(GameDriver.LEFT);
        GameDriver.waitFor("the hero at the map's left edge", 10000, () -> hero.getPixelX() == 0);
        // The key stays held a while after reaching x 0, so that walking past the edge would show
        // below.
        Thread.sleep(300);
        MainCanvas.instance.keyReleased(GameDriver.LEFT);
        assertEquals(0, hero.getPixelX());
        GameDriver.tapCell(6, 12);
        GameDriver.waitFor("the hero on the touched cell", 10000, () -> hero.getColumn() == 6 && hero.getRow() == 12);
        GameDriver.waitFor("the cell sent", 10000, () -> {
            java.util.List<PacketBuffer> sent = GameDriver.server.received(10504);
            PacketBuffer last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
            if (last == null)
                return false;
            // readByte consumes the buffer, so it is rewound: the next poll and any later reader
            // must see the same bytes from the start.
            byte col = last.readByte(), row = last.readByte();
            last.rewind();
            return col == 6 && row == 12;
        });
        PacketBuffer places = other.request(new PacketBuffer(10505));
        // One unit listed, then its id and its cell.
        assertEquals(1, places.readShort());
        assertEquals(hero.getId(), places.readInt());
        assertEquals(6, places.readByte());
        assertEquals(12, places.readByte());

        PacketBuffer step = new PacketBuffer(10504);
        step.writeByte((byte) 15);
        step.writeByte((byte) 3);
        other.send(step);
        // The unit is fetched once; the wait then relies on this same object being moved, not
        // replaced.
        Unit2 seen = GameActions.findUnit(other.roleId);
        GameDriver.waitFor("the other player on its new cell", 15000,
                () -> seen.getColumn() == 15 && seen.getRow() == 3);

        GameDriver.tapCell(18, 7);
        ScreenBuilder dialog = GameDriver.screen(46);
        assertEquals("传送使", ((ScrollingTextWidget) dialog.getChildById(1)).getText());
        GameDriver.tap(dialog.getListChild(6).getChild(0));
        GameDriver.waitFor("the wilds", 15000, () -> MainCanvas.currentState == 20 && GameActions.getSceneId() == 2);
        assertEquals("野外", GameActions.currentScene.name);
        assertEquals(3, GameActions.getEntities().length);
        assertEquals(2, hero.getColumn());
        assertEquals(7, hero.getRow());
        // After the jump the other player is gone from the units the client holds.
        assertNull(GameActions.findUnit(other.roleId));
        // The other player is told the role left.
        other.await(10502, 0);
        PacketBuffer jump = GameDriver.server.received(10506).get(0);
        assertEquals(2, jump.readShort());
        // At least two 10503 requests, one for each map entered.
        assertTrue(GameDriver.server.received(10503).size() >= 2);

        // the secret realm (scene 20001): the first tap on its elder asks for him afresh (11501), then he talks
        GameDriver.tapCell(18, 7);
        GameDriver.tap(GameDriver.screen(46).getListChild(6).getChild(0));
        GameDriver.waitFor("the realm", 15000, () -> MainCanvas.currentState == 20 && GameActions.getSceneId() == 20001);
        GameDriver.tapCell(10, 7);
        ScreenBuilder elder = GameDriver.screen(46);
        assertEquals("试炼长老", ((ScrollingTextWidget) elder.getChildById(1)).getText());
        // The elder is asked for only on the first tap, so index 0 is that request.
        PacketBuffer asked = GameDriver.server.received(11501).get(0);
        assertEquals(1, asked.readByte());
        assertEquals(1, asked.readByte());
    }
}
