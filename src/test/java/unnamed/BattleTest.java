package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class BattleTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    @Test
    public void fightsTheWolf() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("hunter", "Hunter");
        Hero hero = GameActions.player;
        GameDriver.tapCell(11, 5);
        GameDriver.waitState(31, 15000);
        BattleController battle = MainCanvas.battleController;
        for (int i = 0; i < 34; i++)
            if (battle.units[i] != null)
                System.out.println("slot " + i + " " + battle.units[i].getName() + " hp " + battle.units[i].attack + "/" + battle.units[i].getAttribute(29));
        for (int round = 0; round < 40 && MainCanvas.currentState == 31; round++) {
            Thread.sleep(1500);
            java.lang.reflect.Field f = BattleScreen.class.getDeclaredField("flags"); f.setAccessible(true);
            java.lang.reflect.Field t = BattleScreen.class.getDeclaredField("turnTimer"); t.setAccessible(true);
            BattleScreen bs = MainCanvas.battleScreen;
            if (GameDriver.current() instanceof javax.microedition.lcdui.Form) { javax.microedition.lcdui.Form fm = (javax.microedition.lcdui.Form) GameDriver.current(); System.out.println("FORM " + fm.getTitle() + " " + fm.get(0)); if (fm.get(0) instanceof javax.microedition.lcdui.StringItem) System.out.println(((javax.microedition.lcdui.StringItem) fm.get(0)).getText()); }
            if (bs != null) System.out.println("flags " + Integer.toHexString(f.getInt(bs)) + " timer " + t.getInt(bs) + " acted " + battle.getActed());
            System.out.println("round " + round + " state " + MainCanvas.currentState + " screen " + (ScreenBuilder.peek() == null ? "none" : "" + ScreenBuilder.peek().getSlot()) + " turn " + battle.turnCount + " outcome " + battle.outcome);
            if (ScreenBuilder.findById(101) != null) {
                GameDriver.tap(ScreenBuilder.findById(101).getListChild(20).getChild(0));
                GameDriver.key(GameDriver.FIRE);
                GameDriver.key(GameDriver.FIRE);
            }
            for (int i = 0; i < 34; i++)
                if (battle.units[i] != null)
                    System.out.println("  slot " + i + " hp " + battle.units[i].attack);
        }
        GameDriver.waitState(20, 20000);
    }

    @Test
    public void serverFight() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("duelist", "Duelist");
        gameserver.Fights.start(GameDriver.server, "Duelist", 1);
        GameDriver.waitState(31, 15000);
        BattleController battle = MainCanvas.battleController;
        for (int round = 0; round < 40 && MainCanvas.currentState == 31; round++) {
            Thread.sleep(1000);
            java.lang.reflect.Field f = BattleScreen.class.getDeclaredField("flags"); f.setAccessible(true);
            java.lang.reflect.Field t = BattleScreen.class.getDeclaredField("turnTimer"); t.setAccessible(true);
            BattleScreen bs = MainCanvas.battleScreen;
            if (GameDriver.current() instanceof javax.microedition.lcdui.Form) { javax.microedition.lcdui.Form fm = (javax.microedition.lcdui.Form) GameDriver.current(); if (fm.get(0) instanceof javax.microedition.lcdui.StringItem) System.out.println(((javax.microedition.lcdui.StringItem) fm.get(0)).getText()); }
            if (bs != null) System.out.println("flags " + Integer.toHexString(f.getInt(bs)) + " timer " + t.getInt(bs) + " acted " + battle.getActed());
            System.out.println("round " + round + " state " + MainCanvas.currentState + " screen " + (ScreenBuilder.peek() == null ? "none" : "" + ScreenBuilder.peek().getSlot()) + " turn " + battle.turnCount + " outcome " + battle.outcome);
            if (ScreenBuilder.findById(101) != null) {
                GameDriver.tap(ScreenBuilder.findById(101).getListChild(20).getChild(round % 4 == 0 ? 1 : 0));
                if (ScreenBuilder.findById(15) != null) {
                    System.out.println("skill menu");
                    GameDriver.tap(ScreenBuilder.findById(15).getListChild(2).getChild(0));
                    System.out.println("after one tap " + (ScreenBuilder.findById(15) != null));
                    if (ScreenBuilder.findById(15) != null)
                        GameDriver.tap(ScreenBuilder.findById(15).getListChild(2).getChild(0));
                }
                GameDriver.key(GameDriver.FIRE);
                GameDriver.key(GameDriver.FIRE);
            }
            for (int i = 0; i < 34; i++)
                if (battle.units[i] != null)
                    System.out.println("  slot " + i + " hp " + battle.units[i].attack + " mp " + battle.units[i].defense);
        }
        System.out.println(GameDriver.server.received(12505).size() + " " + GameDriver.server.received(12506).size());
        GameDriver.waitState(20, 20000);
    }
}
