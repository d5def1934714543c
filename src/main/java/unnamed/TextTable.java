/*
 * Holds the game's fixed UI strings in one indexed table and derives several label arrays from it
 * when the class loads. getText is the single lookup, and out-of-range indexes return a
 * placeholder rather than throwing. A separate welcome message has a default value and can be
 * replaced at runtime.
 */
package unnamed;

public final class TextTable {
    /**
     * The position in this array is the id that callers pass to getText, so inserting or removing
     * an entry shifts every later id.
     */
    private static String[] texts = new String[] {
        "装备", "宝石镶嵌", "丢弃", "装备比较", "返回", "解除装备", "人物", "测试", "使用", "返回比较",
        "查看", "设为有效", "取消有效", "放弃技能", "错误", "温馨提示", "申请入队", "离开队伍", "组队邀请", "解散",
        "踢人", "提升队长", "决斗", "确定", "掉线了，确认返回主界面！", "正在读取中...", "正在加载地图...",
        "接受任务", "完成任务", "放弃任务", "不可接", "升级/学习", "任务奖励", "背包已满", "聊天", "私聊",
        "卖1个", "卖10个", "卖全部", "任务", "周围", "没有主动技能", "发送邮件", "收件箱", "系统邮件",
        "充值邮件", "任务奖励邮件", "客服/系统邮件", "玩家邮件", "回执/退回邮件", "回执邮件", "提取附件", "删除",
        "已发交易邮件", "收回邮件", "发件箱", "联系客服", "警告", "回复", "买99个", "买30个", "买1个", "购买",
        "卖出", " x ", "任务寻路", "拒绝", "领取奖励", "联系玩家", "写信", "其它", "宠物列表", "出战", "休息",
        "放生", "道具", "拒收邮件", "宠物", "个人城市", "详细", "雇佣", "解雇", "整理", "开始摆摊", "结束摆摊",
        "进入摊位", "邮件", "社交", "佣兵", "攻击", "技能", "物品", "自动", "状态", "逃跑", "上架",
        "下架", "修改单价", "销售记录", "出售", "摊位", "摊主", "世界", "区域", "国家", "队伍", "私聊",
        "系统", "世界聊天", "区域聊天", "国家聊天", "队伍聊天", "私聊", "挂售", "供应", "收购", "仓库",
        "摆摊", "取消挂售", "购买列表", "收购列表", "发布订单", "重选", "提取订单", "取消订单", "浏览订单",
        "好友", "加为黑名单", "鉴定", "好友列表", "黑名单列表", "屏蔽", "绑定", "改名", "邀请入国",
        "参观城市", "国家", "查看摆摊", "取消屏蔽", "属性分配", "升级", "学习", "建造", "主将", "副将", "临时",
        "进入活动地图", "离开", "控制宠物", "宠物自动", "师徒", "发言", "继续鉴定", "替换属性", "移出",
        "插入", "踢出", "进入", "自动战斗", "分解", "分解装备", "设置安全锁", "修改安全锁", "解除安全锁",
        "重置安全锁", "举报", "关键字", "订单", "背包", "马上刷新", "提交", "提交任务", "接受", "重置任务", "在线",
        "--", "前", "%U级", "上一页", "下一页", "查看资料", "观战", "查看成就", "加为好友", "邀请组队",
        "查看物品", "查看任务", "查看国家", "绑定手机", "绑定邮箱", "查看照片", "VIP续期", "同频道聊天",
        "频道设置", "删除好友", "传送", "解除师徒", "踢出国家", "任免职位", "转让国王", "踢出军队", "购买角色",
        "查看属性", "查看背包", "查看宠物", "查看仓库", "联系卖家", "拜师", "查看名片", "显示", "隐藏", "%U天",
        "激活", "消耗", "你", "挑战", "查看邮件", "评论"
    };
    /**
     * This works only because texts is declared above. Static fields initialize in textual order,
     * and a still-null texts would make getText return T_ placeholders. The last three rows hold
     * identical labels.
     */
    public static final String[][] pairs = new String[][] {
        {
            getText(62), getText(99)
        }, {
            getText(100), getText(101)
        }, {
            getText(100), getText(101)
        }, {
            getText(100), getText(101)
        }
    };
    public static final String[] names = new String[] {
        getText(126), getText(131), getText(150), getText(145)
    };
    /**
     * The first five labels come from the table, and the sixth is a literal.
     */
    public static final String[] countries = new String[] {
        getText(108), getText(109), getText(110), getText(111), getText(112), "盟国"
    };
    public static final int[] sizes = new int[] {
        8, 16, 32, 64, 128, 65536
    };

    static {
        String[] chatBtns = new String[] { getText(102), getText(103), getText(104), getText(105), getText(106), getText(107) };
        String[] classBindBtns = new String[] { getText(55), getText(43), getText(4) };
        String[] equipCmpBtns = new String[] { getText(53), getText(44), getText(45), getText(46), getText(47), getText(48), getText(49), getText(50), getText(4) };
        String[] itemDetailBtns = new String[] { getText(4), getText(16), getText(18), getText(17), getText(20), getText(19), getText(21), getText(22), getText(35), getText(78), getText(85), getText(126), getText(127) };
    }

    private static String welcomeText = "欢迎进入游戏";

    public TextTable() {
    }

    /**
     * Never throws on a bad index. getText(-1) returns "TX_-1", and any index at or past the table
     * length likewise returns a "TX_" string. The "T_" form appears only while texts is still
     * null.
     */
    public static String getText(int i) {
        if (texts == null) {
            return new StringBuffer().append("T_").append(i).toString();
        } else if (i >= 0 && i < texts.length) {
            return texts[i];
        } else {
            return new StringBuffer().append("TX_").append(i).toString();
        }
    }

    public static String getWelcomeText() {
        return welcomeText;
    }

    /**
     * Stores the value as given; if null is passed, getWelcomeText then returns null.
     */
    public static void setWelcomeText(String text) {
        welcomeText = text;
    }
}
