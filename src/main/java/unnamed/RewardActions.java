/*
 * Sends blocking traffic-reward and sign-in requests to the server and shows the results as alerts
 * or titled menus. Each method returns silently when there is no player, the send fails or no
 * response packet is available. Both read a leading status byte first, and fields must be read in
 * the same order the response lays them out. signInStatus is static, so its text persists between
 * sign-in calls.
 */
package unnamed;

import java.util.Vector;

public final class RewardActions {
    public static boolean rewardInProgress = false;
    public static boolean rewardPending = false;
    private static String signInStatus = "";

    /**
     * Type 0 expects an item count plus item details and ends with an item menu; any other type
     * shows a formatted message, clears rewardPending and refreshes the menu buttons. A negative
     * status instead carries an error string.
     */
    public static void claimTrafficReward(byte rewardType) {
        if (null == GameActions.player) {
            return;
        }
        PacketBuffer buffer = new PacketBuffer(11125); // 0x2B75
        buffer.writeByte(rewardType);
        if (!PacketBuilder.sendBlocking(buffer)) {
            return;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (response == null) {
            return;
        }
        byte status = response.readByte();
        byte items = 0;
        if (status >= 0) {
            GameItem item = null;
            if (0 == rewardType) {
                items = response.readByte();
                item = new GameItem();
                try {
                    GameItem.decodeDetails(item, response);
                    // The count read above is kept in category, and durability is set from the
                    // decoded power.
                    item.category = (short) items;
                    item.durability = item.power;
                } catch (Exception ex) {
                    Exception ex2 = ex;
                    ex.printStackTrace();
                }
            } else {
                ScreenBuilder.showAlert(PacketBuilder.formatItemMessage(response, 2));
                rewardPending = false;
                ScreenBuilder.updateMenuButtons(PathFinder.game);
            }
            // These reads follow either branch; the boolean and byte are read only to consume
            // them.
            int trafficValue = response.readInt();
            response.readBoolean();
            response.readByte();
            if (0 == rewardType && item != null) {
                Vector<String> actions = new Vector<>();
                Vector<String> items2 = new Vector<>();
                Util.addOption(actions, TextTable.getText(4), items2, -1);
                Util.addOption(actions, TextTable.getText(67), items2, -1);
                // With traffic 50 and count 3 the label begins "50M流量奖励\n<itemName>*3\n", followed
                // by the item's full description.
                StringBuffer labelBuilder = new StringBuffer()
                    .append(trafficValue)
                    .append("M")
                    .append("流量奖励")
                    .append("\n")
                    .append(item.itemName)
                    .append("*")
                    .append(items)
                    .append("\n");
                Hero owner = null;
                GameItem itemCopy = item;
                // Menu id 67 tells the shared ActionHandler which menu its options came from.
                ScreenBuilder.createTitledMenu(labelBuilder.append(item.describeFull(owner, -1, false)).toString(),
                    Util.toStringArray(actions), items2, ActionHandler.getInstance(), (byte) 67, null);
            }
        } else {
            String errorMessage;
            ScreenBuilder.showAlert(errorMessage = response.readString());
        }
    }

    /**
     * rewardType is not sent; it only decides whether the server message is also shown as an alert
     * at the end.
     */
    public static void signIn(byte rewardType) {
        if (null == GameActions.player) {
            return;
        }
        PacketBuffer buffer = new PacketBuffer(11126); // 0x2B76
        if (!PacketBuilder.sendBlocking(buffer)) {
            return;
        }
        PacketBuffer response = PacketBuilder.getLastPacket();
        if (response == null) {
            return;
        }
        byte status = response.readByte();
        String message = response.readString();
        // On a negative status trafficMb stays 0 and signInStatus keeps its previous text
        // (initially empty), yet the menu is still built.
        int trafficMb = 0;
        if (status >= 0) {
            trafficMb = response.readInt();
            if (true == response.readBoolean()) {
                signInStatus = "已经签到";
            } else {
                signInStatus = "可签到";
            }
        }
        try {
            Vector<String> actions = new Vector<>();
            Vector<String> items = new Vector<>();
            Util.addOption(actions, TextTable.getText(4), items, -1);
            Util.addOption(actions, "WO+中心", items, -1);
            StringBuffer buf = new StringBuffer()
                .append("您目前的流量账户余额：")
                .append(trafficMb)
                .append("M")
                .append("\n")
                .append(signInStatus)
                .append("\n")
                .append("广东联通携手世界OL回馈广大游戏玩家流量大礼包，每天点击礼包获赠流量奖励后可前往广东联通WO+账户中心查看或领取流量。");
            // Menu id 68 identifies this sign-in menu to the ActionHandler.
            ScreenBuilder.createTitledMenu(buf.toString(), Util.toStringArray(actions), items,
                ActionHandler.getInstance(), (byte) 68, null);
        } catch (Exception ex) {
            Exception ex2 = ex;
            ex.printStackTrace();
        }
        if (0 == rewardType) {
            return;
        }
        ScreenBuilder.showAlert(message);
    }
}
