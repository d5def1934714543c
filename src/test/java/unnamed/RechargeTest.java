package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class RechargeTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * 充值 in the system menu lists the payment service's orders (17001); an order paid by card asks for the card
     * (form 41): without its number the service refuses it, with it the order is taken (17002) and answered unpaid,
     * and the role's gold stays as it was.
     */
    @Test
    public void aRechargeOrderIsAnsweredUnpaid() throws Exception {
        GameDriver.start(true);
        GameDriver.enterWorld("payer", "Payer");
        GameDriver.key(GameDriver.RIGHT_SOFT);
        // Taps the 充值 row, which opens the orders screen.
        ScrollList entries = GameDriver.screen(87).getListChild(8702);
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((ScrollingTextWidget) entries.getChild(i)).getText().equals("充值"))
                GameDriver.tap(entries.getChild(i));
        ScrollList orders = GameDriver.screen(102).getListChild(10201);
        assertEquals(2, orders.getChildCount());
        assertEquals("充值卡10元", ((ScrollingTextWidget) ((LayoutGroup) orders.getChild(0)).findChildByTag(10203)).getText());

        GameDriver.tap(orders.getChild(0));
        // Empty card number and password: the service refuses the order.
        GameDriver.fill("", "");
        assertEquals("充值卡信息不全", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        GameDriver.tap(orders.getChild(0));
        GameDriver.fill("20240001", "8888");
        assertTrue(GameDriver.notice().contains("尚未支付"));
        // The second order request, the one with the card number; the first went out empty.
        PacketBuffer pay = GameDriver.server.received(17002).get(1);
        assertEquals(1, pay.readInt());
        assertEquals(4, pay.readInt());
        // After the two ints, the fields follow as name and value strings.
        assertEquals("defineId", pay.readString());
        assertEquals("1", pay.readString());
        assertEquals("cardNumber", pay.readString());
        assertEquals("20240001", pay.readString());
        // Gold is still 0, as the order was answered unpaid.
        assertEquals(0, GameActions.player.getAttribute(11));
    }
}
