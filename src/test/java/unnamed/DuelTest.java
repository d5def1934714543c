package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class DuelTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * Bob challenges Ann to a duel (13501, kind 3); she says yes in the box the request opens (10508), and fights
     * him (12504: Bob on the other side): her blow takes his HP down; then she flees, and stands in the world again.
     */
    @Test
    public void anAcceptedDuelIsFought() throws Exception {
        GameDriver.start(true);
        Bot bob = new Bot("bob", "Bob");
        GameDriver.enterWorld("ann", "Ann");
        GameDriver.waitFor("Bob in the scene", 10000, () -> GameActions.findUnit(bob.roleId) != null);

        PacketBuffer duel = new PacketBuffer(13501);
        duel.writeInt(GameActions.getPlayerId());
        duel.writeByte((byte) 3);
        bob.send(duel);
        TeamTest.yes();
        GameDriver.waitState(31, 15000);
        BattleController battle = MainCanvas.battleController;
        Hero foe = battle.unitAt(0);
        assertEquals("Bob", foe.getName());
        int hp = foe.attack;
        GameDriver.tap(GameDriver.screen(101).getListChild(20).getChild(0));
        GameDriver.key(GameDriver.FIRE);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the round fought", 20000, () -> battle.turnCount == 1);
        assertTrue(foe.attack < hp);
        InstancesTest.flee();
        GameDriver.waitState(20, 20000);
        assertEquals(1, GameDriver.server.received(10508).size());
        bob.close();
    }
}
