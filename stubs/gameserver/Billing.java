package gameserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): recharging, which stands for a payment service. It offers prepaid-card
 * orders (17001), takes an order with the card's number and password (17002) and answers that it is not paid:
 * nothing here ever marks an order paid. 17007 says that no earlier payment is pending.
 */
class Billing {
    /** The orders offered: money (yuan) and the gold it buys. */
    static final int[][] OFFERS = { { 10, 100 }, { 50, 500 } };

    /** An order taken: who, the offer, the card. */
    static class Order {
        int number, roleId, defineId;
        String card;
    }

    static final List<Order> orders = new ArrayList<>();

    static void register(GameServer server) {
        server.on(17001, Billing::offers);
        server.on(17002, Billing::pay);
        server.on(17007, (sv, s, in) -> s.send(new Out(17007).bool(false)));
    }

    // 17001: int, int n × (string, string) -> int 0, int n × (int m × (string key, string value)) the orders, each
    // paid by card (openType 1) at once (processId -1), int process, int 0 extras
    static void offers(GameServer server, GameServer.Session s, PacketBuffer in) {
        Out out = new Out(17001).i(0).i(OFFERS.length);
        for (int i = 0; i < OFFERS.length; i++) {
            String[][] pairs = { { "openType", "1" }, { "defineId", "" + (i + 1) },
                    { "title", "充值卡" + OFFERS[i][0] + "元" }, { "info", OFFERS[i][0] + "元=" + OFFERS[i][1] + "黄金" },
                    { "money", "" + OFFERS[i][0] }, { "remark", "请输入充值卡的卡号和密码" }, { "processId", "-1" },
                    { "isValid", "1" } };
            out.i(pairs.length);
            for (String[] pair : pairs)
                out.str(pair[0]).str(pair[1]);
        }
        s.send(out.i(0).i(0));
    }

    // 17002: int open type, int n × (string key, string value): defineId, cardNumber, cardPassword, money ->
    // int 0, string, int, int 1 × (Cardmessage, what became of the order: taken, not paid)
    static void pay(GameServer server, GameServer.Session s, PacketBuffer in) {
        in.readInt();
        Order order = new Order();
        for (int i = in.readInt(); i > 0; i--) {
            String key = in.readString(), value = in.readString();
            if (key.equals("defineId"))
                order.defineId = Integer.parseInt(value);
            else if (key.equals("cardNumber"))
                order.card = value;
        }
        if (order.defineId < 1 || order.defineId > OFFERS.length || order.card == null || order.card.isEmpty()) {
            s.send(new Out(17002).i(-1).str("充值卡信息不全"));
            return;
        }
        order.roleId = s.role.id;
        order.number = orders.size() + 1;
        orders.add(order);
        s.send(new Out(17002).i(0).str("").i(0).i(1).str("Cardmessage")
                .str("订单" + order.number + "已提交，尚未支付，到账后黄金会发到你的角色"));
    }
}
