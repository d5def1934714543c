/*
 * Fetches and shows the activity-points data for the current player through blocking request and
 * reply exchanges. load sends request 14551 and checks the open flag. It then hands the reply to
 * read, which builds one ActivityInfo holding the points and two Vectors whose elements are
 * further ActivityInfo instances that use only some of the fields. showDetail and claimReward take
 * one of those elements and send its taskId with requests 14553 and 14554. Each request method
 * needs GameActions.player to be set and reads the reply from PacketBuilder.getLastPacket right
 * after sendBlocking succeeds.
 */
package unnamed;

import java.util.Vector;

/**
 * 活跃度信息
 *
 */
public final class ActivityInfo {

    public ActivityInfo() {
    }

    /**
     * 读取信息
     */
    public static ActivityInfo load() {
        // With no player no request is sent and null is returned, so callers must handle a null
        // result.
        if (null == GameActions.player) {
            return null;
        }
        // 操作状态
        PacketBuffer buf = new PacketBuffer(14551);
        if (!PacketBuilder.sendBlocking(buf)) {
            return null;
        }
        // 获取反馈
        PacketBuffer bp = PacketBuilder.getLastPacket();
        if (bp == null) {
            return null;
        }
        // 是否已开启
        boolean hasActivity = bp.readBoolean();
        if (false == hasActivity) {
            ScreenBuilder.showAlert("活跃度功能未开放！");
            return null;
        }
        // The buffer now sits just after the open flag, which is where read expects to start.
        return read(bp);
    }

    /**
     * 读取活跃度与奖励、任务列表
     */
    public static ActivityInfo read(PacketBuffer bp) {
        // 活跃度
        ActivityInfo result = new ActivityInfo();
        // Values are read in a fixed order that must match the reply layout; reading one value
        // more or less shifts every later field.
        result.activeValue = bp.readShort();
        // 忽略字段
        bp.readShort();
        // 奖励列表
        short taskCount = bp.readShort();
        result.rewards = new Vector();
        // Elements of rewards fill only taskId and state, and the count read just above sets how
        // many there are.
        for (int i = 0; i < taskCount; ++i) {
            ActivityInfo entry = new ActivityInfo();
            entry.taskId = bp.readShort();
            entry.state = bp.readByte();
            result.rewards.addElement(entry);
        }
        // 任务列表
        short rewardCount = bp.readShort();
        result.tasks = new Vector();
        // Elements of tasks fill the descriptive fields. The extra block is present only when
        // hasExtra is true, and its trailing string is read but not kept, so the buffer stays
        // aligned for the next element.
        for (int i = 0; i < rewardCount; ++i) {
            ActivityInfo entry = new ActivityInfo();
            entry.kind = bp.readByte();
            entry.title = bp.readString();
            entry.progress = bp.readInt();
            entry.target = bp.readInt();
            entry.rewardCount = bp.readShort();
            entry.hasExtra = bp.readBoolean();
            if (entry.hasExtra) {
                // 额外字段
                entry.extraType = bp.readByte();
                entry.extraValueA = bp.readShort();
                entry.extraValueB = bp.readShort();
                bp.readString();
            }
            result.tasks.addElement(entry);
        }
        return result;
    }

    /**
     * 显示详细
     */
    public static void showDetail(ActivityInfo entry, ScreenBuilder callback) {
        // Returns without any screen on missing input, no player, a failed send or an empty reply;
        // only a negative status shows the server's message.
        if (null == entry || null == callback) {
            return;
        }
        if (null == GameActions.player) {
            return;
        }
        // 获取操作信息
        PacketBuffer buf = new PacketBuffer(14553);
        buf.writeInt(entry.taskId);
        if (!PacketBuilder.sendBlocking(buf)) {
            return;
        }
        // 获取反馈
        PacketBuffer bp = PacketBuilder.getLastPacket();
        if (bp == null) {
            return;
        }
        // 是否成功过解析
        byte status;
        if((status = bp.readByte()) < 0){
            ScreenBuilder.showAlert(bp.readString());
            return;
        }
        // 默认添加
        String headText = "";
        // 是否有奖励内容
        byte itemCount = bp.readByte();
        // A zero or negative first byte ends the method without showing any screen; otherwise the
        // next byte gives the item count.
        if (itemCount > 0) {
            // 物品数量
            itemCount = bp.readByte();
            for (int i = 0; i < itemCount; ++i) {
                // An exception while decoding one item is ignored and the loop goes on to the next
                // item.
                try {
                    GameItem item = new GameItem();
                    GameItem.decodeDetails(item, bp);
                    item.category = (short)bp.readByte();

                    item.durability = item.power;

                    headText += ColorText.wrapColor(item.itemName, GameTables.getQualityColor(item.quality));
                    headText += "\n";
                    headText += item.describeFull(null, -1,false);
                    headText += "\n";
                } catch (Exception e) {
                }
            }

            // 读取金钱
            short money = bp.readShort();
            short xinwu = bp.readShort();
            short hero = bp.readShort();
            // Each currency line is added only when its amount is positive; for example money 50
            // with the other two at 0 adds one line, the name of currency 11 followed by 50.
            if(money>0){
            	headText +=Unit2.getCurrencyName(11)+money+"\n";
            }
            if(xinwu>0){
            	headText +=Unit2.getCurrencyName(12)+xinwu+"\n";
            }
            if(hero>0){
            	headText +=Unit2.getCurrencyName(13)+hero+"\n";
            }
            // 描述列表
            Vector headers = new Vector();
            Vector texts = new Vector();
            Util.addOption(headers, TextTable.getText(4), texts, -1);
           // The claim option with action code 16909 is offered only when the entry's state is 1;
           // the option from text 4 with -1 is always present.
           if( 1 == entry.state){
        	   Util.addOption(headers, "领取奖励", texts, 16909);
           }
           
           
            // 创建描述界面
            ScreenBuilder.createTitledMenu(headText, Util.toStringArray(headers), texts, ActionHandler.getInstance(), (byte) 64, callback);
        }
    }

    /**
     * 领取奖励 (14554): i32 编号 -> i8 状态 (<0 str), 现有的黄金、金叶、铜币, 获得的物品
     */
    public static boolean claimReward(ActivityInfo entry) {
        Hero player = GameActions.player;
        if (null == entry || null == player) {
            return false;
        }
        PacketBuffer buf = new PacketBuffer(14554);
        buf.writeInt(entry.taskId);
        if (!PacketBuilder.sendBlocking(buf)) {
            return false;
        }
        PacketBuffer bp = PacketBuilder.getLastPacket();
        if (bp == null) {
            return false;
        }
        if (bp.readByte() < 0) {
            ScreenBuilder.showAlert(bp.readString());
            return false;
        }
        StringBuffer sb = new StringBuffer();
        // The three ints are gain amounts for currency codes 11, 12 and 13, appended to sb ahead
        // of the item text; true is returned only after a non-negative status.
        player.appendGainText(11, bp.readInt(), sb);
        player.appendGainText(12, bp.readInt(), sb);
        player.appendGainText(13, bp.readInt(), sb);
        ScreenBuilder.showAlert(GameUtil.fillPlaceholder("恭喜获得：\n%U", sb.toString() + PacketBuilder.formatItemMessage(bp, 2)));
        return true;
    }

    // 活跃度
    public short activeValue;
    // 任务索引编号
    public short taskId;
    // 任务状态
    public byte state;
    // 奖励种类
    public byte kind;
    // 奖励文本
    public String title;
    // 玩法进度
    public int progress;
    // 玩法目标
    public int target;
    // 奖励数量
    public short rewardCount;
    // 是否有额外描述
    public boolean hasExtra;
    /**
     * Set only when hasExtra is true; otherwise these keep their default of zero.
     */
    public byte extraType;
    public short extraValueA;
    public short extraValueB;
    // 任务列表
    public Vector tasks;
    // 奖励列表
    public Vector rewards;

    /**
     * 显示提示
     */
    public static void handleMessage(PacketBuffer bp) {
        // Adds the single string from the packet to the chat log as a tip.
        ChatLog.addTip(bp.readString());
    }
}
