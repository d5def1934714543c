package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import gameserver.Fights;
import gameserver.Roles;

public class ServerBattleTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * The stand-in starts a fight of its own (12504) against the wolves. The first round the role strikes with its
     * skill (15): the command goes out (12505) and the round is asked for (12506); the stand-in's blows play, the
     * role's MP and the wolf's HP fall. Attacks end it; the reward shows and the scene's units come back with the
     * 10503 after it (bit 64), so the role walks again.
     */
    @Test
    public void foughtByTheServerWithASkill() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("duelist", "Duelist");
        Roles.teach(GameDriver.server, "Duelist", 101);
        GameDriver.waitFor("the skill known", 10000, () -> GameActions.player.getSkillLevel(101) == 1);
        Hero hero = GameActions.player;
        // Attribute 13 holds the copper and defense holds the MP, as the later asserts read them.
        int copper = hero.getAttribute(13), mp = hero.defense;

        Fights.start(GameDriver.server, "Duelist", 1);
        // State 31 is the battle. The fight ends back in state 20.
        GameDriver.waitState(31, 15000);
        BattleController battle = MainCanvas.battleController;
        assertEquals(1, battle.getMode());
        // The role stands at slot 25 of the battle and the wolf at slot 0.
        assertSame(hero, battle.unitAt(25));
        assertEquals(1, battle.unitAt(0).getPower()); // the wolf's level, which its 状态 shows

        GameDriver.tap(GameDriver.screen(101).getListChild(20).getChild(1));
        ScreenBuilder skills = GameDriver.screen(15);
        assertEquals("重击(1级)", ((ScrollingTextWidget) skills.getListChild(2).getChild(0)).getText());
        GameDriver.tap(skills.getListChild(2).getChild(0));
        GameDriver.key(GameDriver.FIRE);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitFor("the first round", 15000, () -> battle.turnCount == 1);
        PacketBuffer command = GameDriver.server.received(12505).get(0);
        // The 12505 body is a byte 0 and then a nested page: byte 2, byte 0, then the skill id 101
        // as a short.
        assertEquals(0, command.readByte());
        PacketBuffer page = new PacketBuffer(0, command.readBytes());
        assertEquals(2, page.readByte());
        assertEquals(0, page.readByte());
        assertEquals(101, page.readShort());
        // One use of 重击 at level 1 costs 5 MP.
        assertEquals(mp - 5, hero.defense);
        assertTrue(battle.unitAt(0).attack < 30);

        BattleTest.fight(battle, 1);
        assertEquals(2, battle.outcome);
        GameDriver.waitState(20, 15000);
        List<PacketBuffer> states = GameDriver.server.received(10503);
        PacketBuffer after = states.get(states.size() - 1);
        // A short and a boolean come before the flags int that must carry bit 64.
        after.readShort();
        after.readBoolean();
        assertEquals(64, after.readInt());
        // The win pays 30 copper over what the role had before the fight.
        GameDriver.waitFor("the reward", 10000, () -> hero.getAttribute(13) == copper + 30);
        GameDriver.tapCell(10, 9);
        GameDriver.waitFor("the hero walking on", 15000, () -> hero.getColumn() == 10 && hero.getRow() == 9);
    }
}
