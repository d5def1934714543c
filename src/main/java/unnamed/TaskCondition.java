/*
 * Holds one serialized requirement, made of a type byte, an invert flag and a payload, and tests
 * it against a Hero. readFrom parses the record once, and check, getDescription, applyProgress and
 * appendProgress each decode the payload again from the start. So they all depend on the same
 * per-type field order: each case reads its fields and discards text fields to reach the next one.
 * applyProgress is the only method that replaces the payload. It rewrites it for type 2 so that
 * later calls to check and getDescription see the new progress byte.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TaskCondition {

    /**
     * The constructor is private, so readFrom is the only way to build an instance. invert and
     * data stay at their defaults until readFrom fills them in.
     */
    private TaskCondition(byte kind) {
        type = kind;
    }

    /**
     * Reads the record layout: type byte, invert byte, one length byte, then that many payload
     * bytes. The caller's stream is left positioned just after the payload, ready for the next
     * record.
     */
    public static TaskCondition readFrom(DataInputStream input) throws IOException {
        TaskCondition condition = new TaskCondition(input.readByte());
        condition.invert = input.readByte();
        // Masking with 255 reads the length as unsigned, so it ranges from 0 to 255. For example,
        // the signed byte -56 becomes a length of 200, not a negative array size.
        int len = input.readByte() & 255;
        byte[] conditionData = new byte[len];
        // readFully either fills the whole array or throws EOFException. A truncated stream
        // therefore fails here instead of producing a shorter payload.
        input.readFully(conditionData);
        condition.data = conditionData;
        return condition;
    }

    /**
     * Decodes the payload afresh on every call, so repeated calls are independent. A null hero
     * gives false, and so does any exception while decoding, such as an EOF on a payload shorter
     * than its type expects. Both of those results bypass the invert flag.
     */
    public final boolean check(Hero hero) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        boolean result;
        try {
            if (hero == null) {
                result = false;
            }
            else {
                // match starts as true. Types that read no requirement or make no comparison (0,
                // 13, 14, 17) pass unless inverted, and so do types with no case here (16, 25, 28
                // and others), which reach default.
                boolean match = true;
                switch (type) {
                    case 0: 
                        match = true;
                        break;

                    case 1: 
                        byte lvl = dis.readByte();
                        // Type 1 compares hero.getPower(), cast to int, with a signed byte. For
                        // example, a payload byte of 30 passes when the power is 30 or more.
                        match = (int)hero.getPower() >= lvl;
                        break;

                    case 2: 
                        // The type 2 payload is a short id, a UTF name, a required byte and a
                        // current byte. Only the two stored bytes are compared and the hero is not
                        // consulted; applyProgress is what advances the current byte.
                        int id = dis.readShort();
                        // The UTF string is read only to move the stream past it to the next
                        // field. Cases 7, 8, 9, 10 and 12 discard their names the same way.
                        dis.readUTF();
                        byte progressNeeded = dis.readByte();
                        byte currentProgress = dis.readByte();
                        match = currentProgress >= progressNeeded;
                        break;

                    case 3: 
                        int gold = dis.readInt();
                        // For example, with a required amount of 500 and attribute 11 at 300,
                        // match is false.
                        int currency = hero.getAttribute(11);
                        match = currency >= gold;
                        break;

                    case 4: 
                        // Type 4 first checks attribute 12 alone. Only if that falls short does it
                        // retry with attribute 11 alone; the two are never added together. For
                        // example, with 100 required, attribute 12 at 40 and attribute 11 at 150,
                        // the retry passes.
                        int yuanbao = dis.readInt();
                        int gamecoins = hero.getAttribute(12);
                        match = gamecoins >= yuanbao;
                        if (!match) {
                            int totalCurrency = hero.getAttribute(11);
                            match = totalCurrency >= yuanbao;
                        }
                        break;

                    case 5: 
                        int pearls = dis.readInt();
                        int pearlCount = hero.getAttribute(13);
                        match = pearlCount >= pearls;
                        break;

                    case 6: 
                        short contribution = dis.readShort();
                        int playerContribution = hero.getAttribute(16);
                        match = playerContribution >= contribution;
                        break;

                    case 7: 
                        int itemId = dis.readInt();
                        dis.readUTF();
                        byte itemQty = dis.readByte();
                        // Passes when the hero's count of that item id is at least the signed
                        // quantity byte.
                        int itemCount = hero.getCountOf(itemId);
                        match = itemCount >= itemQty;
                        break;

                    case 8: 
                        int equipId = dis.readInt();
                        dis.readUTF();
                        // A hero with no board can never meet this requirement, whatever item id
                        // is stored.
                        if (hero.board != null) {
                            match = hero.board.containsItem(equipId);
                        } else {
                            match = false;
                        }
                        break;

                    case 9: 
                        short questId = dis.readShort();
                        dis.readUTF();
                        // Delegates to Quest5.isMarkedDone with the hero and the stored short id.
                        match = Quest5.isMarkedDone(hero, questId);
                        break;

                    case 10: 
                        short nextQuest = dis.readShort();
                        dis.readUTF();
                        // Passes whenever findCreature returns any object for the id; the object
                        // itself is not examined.
                        Quest5 nextQuestObj = hero.findCreature(nextQuest);
                        match = nextQuestObj != null;
                        break;

                    case 11: 
                        byte race = dis.readByte();
                        // Requires an exact match between the stored byte and hero.getLevel(), not
                        // a minimum.
                        int heroRace = hero.getLevel();
                        match = race == heroRace;
                        break;

                    case 12: 
                        short mapId = dis.readShort();
                        dis.readUTF();
                        // Compares the stored short with the current scene id from GameActions,
                        // not with anything on the hero.
                        int currentMapId = GameActions.getSceneId();
                        match = currentMapId == mapId;
                        break;

                    case 13: 
                        // Both bytes are read so the payload is consumed, but match is left at
                        // true.
                        byte month = dis.readByte();
                        byte day = dis.readByte();
                        break;

                    case 14: 
                        byte hour = dis.readByte();
                        byte minute = dis.readByte();
                        break;

                    case 15: 
                        // Type 15 has no payload field. It passes only when attribute 103 is
                        // exactly 0.
                        int gender = hero.getAttribute(103);
                        match = gender == 0;
                        break;

                    case 17: 
                        // Type 17 consumes one byte and leaves match true.
                        dis.readByte();
                        break;

                    case 18: 
                        int healthRequirement = dis.readInt();
                        int healthValue = hero.getAttribute(2);
                        match = healthValue >= healthRequirement;
                        break;

                    case 19: 
                        int manaRequirement = dis.readInt();
                        int manaValue = hero.getAttribute(3);
                        match = manaValue >= manaRequirement;
                        break;

                    case 20: 
                        short physicalRequirement = dis.readShort();
                        int physicalValue = hero.getAttribute(7);
                        match = physicalValue >= physicalRequirement;
                        break;

                    case 21: 
                        short strengthRequirement = dis.readShort();
                        int strengthValue = hero.getAttribute(6);
                        match = strengthValue >= strengthRequirement;
                        break;

                    case 22: 
                        short intelligenceRequirement = dis.readShort();
                        int intelligenceValue = hero.getAttribute(9);
                        match = intelligenceValue >= intelligenceRequirement;
                        break;

                    case 23: 
                        short dexterityRequirement = dis.readShort();
                        int dexterityValue = hero.getAttribute(8);
                        match = dexterityValue >= dexterityRequirement;
                        break;

                    case 24: 
                        byte vipRequirement = dis.readByte();
                        boolean isVip = GameActions.canBeTargeted(hero) || hero.getVipLevel() > 0;
                        match = isVip && (hero.getVipLevel() >= vipRequirement || hero.getVipLevel() >= vipRequirement);
                        break;

                    case 26: 
                        byte sizeRequirement = dis.readByte();
                        // Types 26, 27, 29 and 30 compare against static GameActions fields. These
                        // values are shared by every condition and do not depend on the hero
                        // passed in.
                        int territory = GameActions.byteFlagA;
                        match = territory >= sizeRequirement;
                        break;

                    case 27: 
                        byte cityLevelRequirement = dis.readByte();
                        int cityLevel = GameActions.byteFlagB;
                        match = cityLevel >= cityLevelRequirement;
                        break;

                    case 29: 
                        int growthRequirement = dis.readInt();
                        int growth = GameActions.frameCounter;
                        match = growth >= growthRequirement;
                        break;

                    case 30: 
                        int powerRequirement = dis.readInt();
                        int cityPower = GameActions.sceneCounter;
                        match = cityPower >= powerRequirement;
                        break;

                    case 31: 
                        // Type 31 reads no payload. It passes when the player id from GameActions
                        // equals GameActions.lastSlot.
                        int heroId = GameActions.getPlayerId();
                        match = heroId == GameActions.lastSlot;
                        break;

                    case 32: 
                        byte requiredClass = dis.readByte();
                        int heroClass = hero.getRange();
                        match = heroClass == requiredClass;
                        break;

                    case 33: 
                        byte requiredCareer = dis.readByte();
                        // A required value of 8 is handled differently from all others. It tests
                        // flag bit 8192 on the hero instead of comparing attribute 111; any other
                        // value needs attribute 111 to equal it exactly.
                        if (requiredCareer == 8) {
                            match = hero.hasFlag(8192);
                        } else {
                            int heroCareer = hero.getAttribute(111);
                            match = heroCareer == requiredCareer;
                        }
                        break;

                    case 34: 
                        byte requiredCareerA = dis.readByte();
                        int heroCareerA = hero.getAttribute(111);
                        // Unlike type 33, type 34 is a minimum: attribute 111 of 5 satisfies a
                        // requirement of 3.
                        match = heroCareerA >= requiredCareerA;
                        break;

                    default: 
                    
                        break;
                }
                // a non-zero invert flag negates the condition
                if (invert == 0) {
                    result = match;
                } else {
                    result = match ? false : true;
                }
            }
        }
        catch (Exception _ex) {
            result = false;
        }
        finally {
            // Both streams wrap the in-memory payload. They are closed in finally so that every
            // return path, including the exception path, goes through it.
            Util.closeQuietly(bais);
            Util.closeQuietly(dis);
        }
        return result;
    }

    /**
     * Builds display text for the condition by reading the payload in the same field order check
     * uses. It colors values with ColorText and fills templates with GameUtil. It returns null
     * when data is null or empty, or when decoding throws.
     */
    public final String getDescription() {
        if (data != null && data.length > 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                StringBuffer sb = new StringBuffer();

                int i;
                int j;
                int m;
                String str;
                int n;
                if (type == 2) {
                    i = dis.readShort();
                    str = dis.readUTF();
                    n = dis.readByte();
                    m = dis.readByte();
                    sb.append("消灭");
                    sb.append(ColorText.wrapColor(str, 0xffff00));
                    // The shown progress is capped at the target. For example, a current byte of 7
                    // against 5 displays 5/5, and 2 against 5 displays 2/5.
                    sb.append(ColorText.wrapColor(new StringBuffer().append(m > n ? n : m).append("/").append(n).toString(), 0xff0000));
                }
                else if (type == 7) {
                    i = dis.readInt();
                    str = dis.readUTF();
                    n = dis.readByte();
                    // The count comes from GameActions.player rather than a hero argument. If that
                    // player is null, the resulting exception is caught and the method returns
                    // null.
                    m = GameActions.player.getCountOf(i);
                    sb.append("获得");
                    sb.append(ColorText.wrapColor(str, 0xffff00));
                    sb.append(ColorText.wrapColor(new StringBuffer().append(m > n ? n : m).append("/").append(n).toString(), 0xff0000));
                }
                else if (type == 9) {
                    i = dis.readShort();
                    str = dis.readUTF();
                    // Colors the quest name by completion: 0xff0000 while Quest5 reports it not
                    // done, 0xff00 once it is.
                    if (!Quest5.isMarkedDone(GameActions.player, i))
                        str = ColorText.wrapColor(str, 0xff0000);
                    else
                        str = ColorText.wrapColor(str, 0xff00);
                    sb.append(GameUtil.fillPlaceholder("完成任务<%U>", str));
                }
                else if (type == 6) {
                    i = dis.readShort();
                    sb.append(GameUtil.fillPlaceholder("需求贡献值%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 3) {
                    i = dis.readInt();
                    // Passes index 11 to Unit2.getCurrencyName, the same attribute index check
                    // uses for type 3. Types 4 and 5 below follow the same pattern with 12 and 13.
                    sb.append(GameUtil.fillPlaceholder("需求%U", new StringBuffer().append(Unit2.getCurrencyName(11)).append(ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)).toString()));
                }
                else if (type == 4) {
                    i = dis.readInt();
                    sb.append(GameUtil.fillPlaceholder("需求%U", new StringBuffer().append(Unit2.getCurrencyName(12)).append(ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)).toString()));
                }
                else if (type == 5) {
                    i = dis.readInt();
                    sb.append(GameUtil.fillPlaceholder("需求%U", new StringBuffer().append(Unit2.getCurrencyName(13)).append(ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)).toString()));
                }
                else if (type == 29) {
                    i = dis.readInt();
                    sb.append(GameUtil.fillPlaceholder("需求城市繁荣度%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 30) {
                    i = dis.readInt();
                    sb.append(GameUtil.fillPlaceholder("需求城市军力值%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 1) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("达到%U级", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 8) {
                    i = dis.readInt();
                    str = dis.readUTF();
                    sb.append(GameUtil.fillPlaceholder("身上装备%U", ColorText.wrapColor(str, 0xff0000)));
                }
                else if (type == 10) {
                    i = dis.readShort();
                    str = dis.readUTF();
                    sb.append(GameUtil.fillPlaceholder("接受任务%U", ColorText.wrapColor(str, 0xff0000)));
                }
                else if (type == 11) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("种族%U", ColorText.wrapColor(GameTables.getRaceName(i), 0xff0000)));
                }
                else if (type == 32) {
                    i = dis.readByte();
                    // The int read from the byte is narrowed back to byte for the GameTables
                    // lookup. Its value is unchanged because it came from readByte.
                    sb.append(GameUtil.fillPlaceholder("职业%U", ColorText.wrapColor(GameTables.getJobName((byte) i), 0xff0000)));
                }
                else if (type == 33) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("官阶为%U", ColorText.wrapColor(GameTables.getRankName((byte) i), 0xff0000)));
                }
                else if (type == 34) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("官阶达到%U", ColorText.wrapColor(GameTables.getRankName((byte) i), 0xff0000)));
                }
                else if (type == 12) {
                    i = dis.readShort();
                    str = dis.readUTF();
                    sb.append(GameUtil.fillPlaceholder("到地图%U", ColorText.wrapColor(str, 0xff0000)));
                }
                else if (type == 13) {
                    i = dis.readByte();
                    j = dis.readByte();
                    // Two numbers are filled into a two-slot template, which is then colored and
                    // placed into the outer template.
                    sb.append(GameUtil.fillPlaceholder("到%U为止", ColorText.wrapColor(GameUtil.fillTemplate("%U月%U日", new String[] { new StringBuffer().append(i).append("").toString(), new StringBuffer().append(j).append("").toString() }), 0xff0000)));
                }
                else if (type == 14) {
                    i = dis.readByte();
                    j = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("到%U为止", ColorText.wrapColor(GameUtil.fillTemplate("%U时%U分", new String[] { new StringBuffer().append(i).append("").toString(), new StringBuffer().append(j).append("").toString() }), 0xff0000)));
                }
                else if (type == 15) {
                    // Types 15, 16 and 31 read no payload fields and append fixed text only.
                    sb.append("男性");
                }
                else if (type == 16) {
                    sb.append("加入帮派");
                }
                else if (type == 17) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("带有Buf%U", new StringBuffer().append(i).append("").toString()));
                }
                else if (type == 18) {
                    i = dis.readInt();
                    sb.append(GameUtil.fillPlaceholder("生命值达到%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 19) {
                    i = dis.readInt();
                    sb.append(GameUtil.fillPlaceholder("法力值达到%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 20) {
                    i = dis.readShort();
                    sb.append(GameUtil.fillPlaceholder("体质达到%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 21) {
                    i = dis.readShort();
                    sb.append(GameUtil.fillPlaceholder("力量达到%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 22) {
                    i = dis.readShort();
                    sb.append(GameUtil.fillPlaceholder("智力达到%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 23) {
                    i = dis.readShort();
                    sb.append(GameUtil.fillPlaceholder("敏捷达到%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 24) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("达到%U级", new StringBuffer().append("VIP").append(ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)).toString()));
                }
                else if (type == 26) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("城市规模达到%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 27) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("城市等级达到%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 28) {
                    i = dis.readByte();
                    sb.append(GameUtil.fillPlaceholder("完成城市任务%U", ColorText.wrapColor(new StringBuffer().append("").append(i).toString(), 0xff0000)));
                }
                else if (type == 31) {
                    sb.append("城主");
                }
                // Types with no branch here fall through and return an empty string, not null.
                return sb.toString();
            }
            catch (Exception e) {
            }
            finally {
                Util.closeQuietly(dis);
                Util.closeQuietly(bais);
            }
        }
        // Reached when there is no payload, or when decoding threw and the catch block swallowed
        // the exception.
        return null;
    }

    /**
     * Only acts on type 2 conditions. With reset set, it writes the progress byte back as zero
     * whatever id is passed and appends no status. Otherwise it changes the payload only when the
     * stored id equals targetQuestId.
     */
    public final void applyProgress(int targetQuestId, int targetValue, boolean reset, StringBuffer statusOutput) {
        if (type != 2) return;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            short questId = dis.readShort();
            String questName = dis.readUTF();
            byte maxValue = dis.readByte();
            byte currentValue = dis.readByte();
            // when resetting, the progress is written back as zero
            byte newValue = 0;
            if (!reset) {
                // If the id does not match, the method returns before anything is written, so data
                // keeps its old bytes.
                if (questId != targetQuestId) {
                    return;
                }
                // The sum is clamped so that it fits in a signed byte. For example, a current
                // value of 120 plus 10 gives 130, which is stored as 127 instead of wrapping to a
                // negative byte.
                int sum = currentValue + targetValue;
                if (sum > 127) {
                    sum = 127;
                }
                newValue = (byte) sum;
                if (statusOutput != null) {
                    // Appends one status line: a yellow label, the quest name, then the new value
                    // over the maximum. The value is green once it reaches the maximum and red
                    // before that.
                    statusOutput.append(new StringBuffer().append(ColorText.wrapColor("任务：", 0xffff00)).append(questName).append(" ").append(ColorText.wrapColor(new StringBuffer().append(newValue).append("").toString(), newValue >= maxValue ? 0xff00 : 0xff0000)).append("/").append(maxValue).append("\n").toString());
                }
            }
            // The fields are written back in the same order and encoding they were read in, so
            // check and getDescription can decode the new payload unchanged.
            dos.writeShort(questId);
            dos.writeUTF(questName);
            dos.writeByte(maxValue);
            dos.writeByte(newValue);
            // data is replaced only after all four writes succeed. An IOException part-way through
            // leaves the old payload in place.
            data = baos.toByteArray();
        }
        catch (IOException _ex) {
        }
        finally {
            Util.closeQuietly(dis);
            Util.closeQuietly(bais);
            Util.closeQuietly(dos);
            Util.closeQuietly(baos);
        }
    }

    /**
     * Only acts on type 7 conditions while GameActions.player is set. When the stored item id
     * equals targetItemId, it appends the player's count over the required count.
     */
    public final void appendProgress(int targetItemId, StringBuffer statusOutput) {
        if (type != 7) return;
        Hero player = GameActions.player;
        if (player == null) return;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int itemId = dis.readInt();
            dis.readUTF();
            byte requiredCount = dis.readByte();
            // The count is looked up with targetItemId before the id comparison. After the
            // comparison below, the two ids are equal, so the same count applies to the stored
            // item.
            int currentCount = player.getCountOf(targetItemId);
            if (itemId != targetItemId) {
                return;
            }
            // For example, holding 3 of an item that needs 5 appends "  (3/5)" with the 3 in red;
            // holding 5 or more colors it green.
            statusOutput.append(new StringBuffer().append("  (").append(ColorText.wrapColor(new StringBuffer().append(currentCount).append("").toString(), currentCount >= requiredCount ? 0xff00 : 0xff0000)).append("/").append(requiredCount).append(")").toString());
        }
        catch (Exception _ex) {
        }
    }

    /**
     * Lets callers choose which of the type-specific methods apply to this condition, since
     * applyProgress and appendProgress each act on only one type.
     */
    public final byte getType() {
        return type;
    }
    /**
     * The type byte selects the payload layout and the test. Each method dispatches on it, and it
     * never changes after construction.
     */
    private byte type;
    /**
     * Any non-zero value negates the computed match in check. It has no effect on getDescription
     * or on the progress methods.
     */
    private byte invert;
    /**
     * The serialized payload, from 0 to 255 bytes as read. applyProgress may replace it with a
     * newly encoded array of the same layout.
     */
    private byte[] data;
}
