/*
 * Loads a recharge reward roster through request 11120 and claims one of its rewards through
 * 11121. load builds a RewardGroup with the totals, a description and a Vector of child
 * RewardGroup instances, each with a price, an item and a status, then passes it to
 * ScreenBuilder.showRoster. receive is called on that parent instance: after a successful claim it
 * marks the chosen child with status 2 and refills the list of the screen's renderer.
 */
package unnamed;

import java.util.Vector;

public final class RewardGroup {

    public static boolean loaded = false;

    /**
     * 发送请求
     */
    public static void load() {
        // 获取请求状态
        PacketBuffer netPacket = new PacketBuffer(11120);
        if (false == PacketBuilder.sendBlocking(netPacket)) {
            return;
        }
        PacketBuffer bp = PacketBuilder.getLastPacket();
        if (null == bp) {
            return;
        }
        // 是否成功解析
        byte status;
        if((status = bp.readByte()) < 0){
            ScreenBuilder.showAlert(bp.readString());
            return;
        }
        // 取得数据
        RewardGroup info = new RewardGroup();
        info.totalRecharge = bp.readInt();
        info.targetRecharge = bp.readInt();
        // 读取子项目
        info.subItems = new Vector();
        byte subItemCount = bp.readByte();
        // subItemCount is a signed byte, so zero or a negative value gives an empty list.
        for (int i = 0; i < subItemCount; ++i) {
            RewardGroup rg= new RewardGroup();
            rg.price = bp.readInt();
            rg.item = new GameItem();
            // A decode failure is ignored, so the entry's status is still read and the entry still
            // added.
            try {
                GameItem.decodeDetails(rg.item, bp);
                rg.item.category = (short) bp.readInt();
                rg.item.durability = rg.item.power;
            } catch (Exception e) {
                // 忽略解析异常
            }
            rg.status = bp.readByte();
            info.subItems.addElement(rg);
        }
        // 最后读取文本描述
        info.description = bp.readString();
        // 显示界面
        ScreenBuilder.showRoster(info);
    }

    public int totalRecharge;
    public int targetRecharge;
    private Vector subItems;
    public int price;
    public GameItem item;
    public byte status;

    public String description;

    public RewardGroup() {

    }

    /**
     * 领取奖励
     */
    public final void receive(ScreenBuilder mgr, int id, byte index) {
    	// Nothing is sent when no screen is given.
    	if( mgr == null ) return;
        // 申请领取
        PacketBuffer buf = new PacketBuffer(11121);
        buf.writeInt(id);
        buf.writeByte(index);

        if (false == PacketBuilder.sendBlocking(buf)) {
            return;
        }
        // 读取反馈信息
        PacketBuffer bp = PacketBuilder.getLastPacket();
        if (null == bp) {
            return;
        }
        // 是否成功解析
        byte status;
        if((status = bp.readByte()) < 0){
            ScreenBuilder.showAlert(bp.readString());
            return;
        }
        // 显示提示
        ScreenBuilder.showAlert(PacketBuilder.formatItemMessage(bp, 2));

        // 将选项更新为已领
        RewardGroup rg = this.getItem(index);
        // Status 2 is the claimed state in getStatusText; getItem returns null for a bad index,
        // which leaves the list unchanged.
        if (null != rg) {
            rg.status = 2;
            this.subItems.setElementAt(rg, index);
        }
        
        PageNavigator fView;
        // The renderer is pointed at this instance so fillItemList redraws with the new status.
        if( (fView = mgr.getRenderer()) != null){
        	fView.data = this;
        	ScreenBuilder.fillItemList(mgr);
        }
    }

    /**
     * 获得选项
     */
    public final RewardGroup getItem(int index) {
        // Returns null for a missing or empty list or for an index that Util.isOutOfRange rejects.
        if (null == this.subItems || this.subItems.size() < 1) {
            return null;
        }
        if (Util.isOutOfRange(index, this.subItems)) {
            return null;
        }
        // 获取选项
        return (RewardGroup) this.subItems.elementAt(index);
    }

    /**
     * 获得奖励物品名称
     */
    public final String getName() {
        // Returns an empty string when item is null, as on the parent group, which has no item.
        return this.item != null ? this.item.itemName : "";
    }

    /**
     * 获得状态
     */
    public final String getStatusText() {
        String statusText = "";
        // Codes 0, 1 and 2 map to not claimable, claimable and claimed; any other code gives an
        // empty string.
        switch (this.status) {
            case 0:
                statusText = "未可领";
                break;
            case 1:
                statusText = "可领";
                break;
            case 2:
                statusText = "已领";
                break;
            default:
                break;
        }
        return statusText;
    }
}
