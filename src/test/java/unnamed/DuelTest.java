package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Each test starts its own server and game, and stop() stops only the server.
 */
public class DuelTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * Bob challenges Ann to a duel (13501, kind 3); she says yes in the box the request opens (10508), and fights
     * him (12504: Bob on the other side): her blow takes his HP down; then she flees, and stands in the world again.
     * Then Bob fights a monster army of the team dungeon; Ann finds him among the players around (社交 > 周围) with 观战
     * in his menu: it asks for his fight (12508), which she watches (no commands of hers) round by round as he fights
     * it (12506), until he flees and she is back in the world.
     */
    @Test
    public void anAcceptedDuelIsFoughtAndAnotherFightWatched() throws Exception {
        GameDriver.start(true);
        Bot bob = new Bot("bob", "Bob");
        GameDriver.enterWorld("ann", "Ann");
        GameDriver.waitFor("Bob in the scene", 10000, () -> GameActions.findUnit(bob.roleId) != null);

        PacketBuffer duel = new PacketBuffer(13501);
        duel.writeInt(GameActions.getPlayerId());
        duel.writeByte((byte) 3);
        bob.send(duel);
        TeamTest.yes();
        // State 31 is the fight. Reaching it shows Ann's yes was taken.
        GameDriver.waitState(31, 15000);
        BattleController battle = MainCanvas.battleController;
        // Slot 0 holds the other side, here Bob.
        Hero foe = battle.unitAt(0);
        assertEquals("Bob", foe.getName());
        // The blow must bring this value down after the round.
        int hp = foe.attack;
        GameDriver.tap(GameDriver.screen(101).getListChild(20).getChild(0));
        GameDriver.key(GameDriver.FIRE);
        GameDriver.key(GameDriver.FIRE);
        // turnCount reaches 1 once the first round is fought.
        GameDriver.waitFor("the round fought", 20000, () -> battle.turnCount == 1);
        assertTrue(foe.attack < hp);
        InstancesTest.flee();
        GameDriver.waitState(20, 20000);
        // One yes, so exactly one 10508 went out.
        assertEquals(1, GameDriver.server.received(10508).size());

        // Bob fights a monster army of the team dungeon: Ann watches it
        PacketBuffer enter = new PacketBuffer(10523);
        enter.writeInt(31);
        enter.writeInt(64);
        bob.request(enter);
        PacketBuffer attack = new PacketBuffer(14520);
        attack.writeByte((byte) 1);
        // A reply byte of 0 means Bob's attack on the army was taken.
        assertEquals(0, bob.request(attack).readByte());
        GameDriver.waitFor("Bob seen in a fight", 20000,
                () -> GameActions.findUnit(bob.roleId) != null && GameActions.findUnit(bob.roleId).category == 51);

        Menus.open("社交", "周围");
        GameDriver.tap(Menus.top(73).getListChild(7302).getChild(0));
        Menus.choose(TextTable.getText(181));
        GameDriver.waitState(31, 15000);
        // 12508 starts with the role id of the fight asked for.
        assertEquals(bob.roleId, GameDriver.server.received(12508).get(0).readInt());
        BattleController watched = MainCanvas.battleController;
        assertEquals("Bob", watched.unitAt(25).getName());
        // Bob's unit in the watched fight is not Ann's own hero, so she has no side in it.
        assertTrue(watched.unitAt(25) != GameActions.player);

        round(bob, 0, new byte[] { 1, 0 });
        GameDriver.waitFor("the round watched", 20000, () -> watched.turnCount == 1);
        // Command 4 in round 1 ends Bob's fight, which puts Ann back in the world (state 20).
        round(bob, 1, new byte[] { 4 });
        GameDriver.waitState(20, 30000);
        bob.close();
    }

    /** Bob's command for the round (12505), and the round asked for (12506). */
    static void round(Bot bob, int turn, byte[] command) throws Exception {
        PacketBuffer p = new PacketBuffer(12505);
        // The turn goes out as one byte, so 200 would wrap to -56.
        p.writeByte((byte) turn);
        p.writeBytes(command);
        p.writeBoolean(false);
        bob.send(p);
        p = new PacketBuffer(12506);
        p.writeByte((byte) turn);
        // The round request is answered with 1.
        assertEquals(1, bob.request(p).readByte());
    }
}
