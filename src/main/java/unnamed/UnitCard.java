package unnamed;

/**
 * Represents a card with requirements, effects, and building durability data.
 * Parsed from server packets.
 */
public final class UnitCard {
    public short cardId;               // Card type/ID
    private String name;              // Card name
    private String description;       // Card description text
    private byte level;               // Card level
    private byte barracksLevel;      // Required barracks level to use
    private byte orderBookLevel;     // Order books required to use
    private int militaryPower;       // Military power required
    private byte validRounds;        // Number of valid combat rounds
    private short effect1Id;           // First effect ID (on own army)
    private short effect1Arg;          // First effect argument
    private short effect2Id;           // Second effect ID (on own army)
    private short effect2Arg;          // Second effect argument
    private byte restoreType;        // Building whose durability changes (0=none)
    private short restoreAmount;       // Durability change (positive=restore, otherwise=reduce)
    private short attackEffectId;      // First effect ID (on enemy army)
    private short attackEffectArg;     // First attack effect argument
    private short attackEffect2Id;     // Second attack effect ID
    private short attackEffect2Arg;    // Second attack effect argument
    private byte militaryPowerCapRatio;

    /**
     * Parse a UnitCard from a packet buffer.
     * Field format: cardId, name, description, level, barracksLvl, orderBookLvl,
     * militaryPower, validRounds, effect1Id, effect1Arg, effect2Id, effect2Arg,
     * restoreType, restoreAmount, attackEffect1Id, attackEffect1Arg, attackEffect2Id, attackEffect2Arg, capRatio
     */
    public static UnitCard parse(PacketBuffer buf) {
        UnitCard card = new UnitCard();
        card.cardId = buf.readShort();
        card.name = buf.readString();
        card.description = buf.readString();
        card.level = buf.readByte();
        card.barracksLevel = buf.readByte();
        card.orderBookLevel = buf.readByte();
        card.militaryPower = buf.readInt();
        card.validRounds = buf.readByte();
        card.effect1Id = (short) buf.readByte();
        card.effect1Arg = buf.readShort();
        card.effect2Id = (short) buf.readByte();
        card.effect2Arg = buf.readShort();
        card.restoreType = buf.readByte();
        card.restoreAmount = buf.readShort();
        card.attackEffectId = (short) buf.readByte();
        card.attackEffectArg = buf.readShort();
        card.attackEffect2Id = (short) buf.readByte();
        card.attackEffect2Arg = buf.readShort();
        card.militaryPowerCapRatio = buf.readByte();
        return card;
    }

    /**
     * Returns the card title with level in parentheses.
     * Format: name(level级)
     */
    public final String getTitle() {
        StringBuffer sb = new StringBuffer();
    String levelStr = level + "";
    sb.append(ColorText.wrapColor(GameUtil.fillTemplate("%U(%U级)", new String[] { name, levelStr }), 16776960));
        return sb.toString();
    }

    /**
     * Builds detailed card description with all properties.
     */
    public final String getDetail() {
        StringBuffer sb = new StringBuffer();
        String result = "";
        String itemText = "";

        // Card title
    itemText = ColorText.wrapColor(GameUtil.fillTemplate("%U(%U级)", new String[] { name, level + "" }), 16776960);
        sb.append(itemText + "\n");

        // Valid rounds
        if (validRounds > 0) {
            String str = "";
    // The newline travels inside the substituted value rather than the template.
    str = str + GameUtil.fillPlaceholder("有效回合数:%U", validRounds + "\n");
        result = str;
            sb.append(result);
        }

        // Requirements line
        itemText = "";

        if (barracksLevel > 0) {
            itemText += GameUtil.fillPlaceholder("军营%U级", barracksLevel + "") + "  ";
        }

        if (orderBookLevel > 0) {
            // Two spaces come with the value and two more from the template, so the gap is four
            // spaces.
            itemText += GameUtil.fillPlaceholder("指令书%U  ", orderBookLevel + "  ");
        }

            // A fixed military power requirement takes priority. The cap ratio is used only when
            // militaryPower is zero or less.
            if (militaryPower > 0) {
                itemText += GameUtil.fillPlaceholder("军力值%U  ", militaryPower + "  ");
            } else if (militaryPowerCapRatio > 0) {
             // Multiplying before dividing keeps the percentage from truncating to zero. With a
             // maximum of 333 and a ratio of 30, this gives 9990 / 100 = 99. The value is 0 when
             // there is no player.
             int capValue = (GameActions.player == null) ? 0 : (GameActions.player.maxMilitaryPower * militaryPowerCapRatio / 100);
                String capPart = GameUtil.fillTemplate("军力值%U(军力值上限%U%)", new String[] { capValue + "", militaryPowerCapRatio + "" });
                itemText += capPart + "  ";
            }

        if (!Util.isEmpty(itemText)) {
            String needs = "";
            needs += itemText;
            String reqLine = "";
            reqLine += GameUtil.fillPlaceholder("需求:%U", needs + "\n");
            sb.append(reqLine);
        }

        // Effects on our armies
        itemText = "";

        // An effect is listed only when both its id and its argument are nonzero.
        if (effect1Id != 0 && effect1Arg != 0) {
            itemText += ColorText.wrapColor(GameTables.describeEffect(effect1Id, effect1Arg), 65280) + "  ";
        }

        if (effect2Id != 0 && effect2Arg != 0) {
            itemText += ColorText.wrapColor(GameTables.describeEffect(effect2Id, effect2Arg), 65280) + "  ";
        }

        if (!Util.isEmpty(itemText)) {
            String arr = "";
            arr += itemText;
            itemText = GameUtil.fillPlaceholder("对我军效果:%U", arr + "\n");
            sb.append(itemText);
        }

        // Building durability change
        itemText = "";

        // The sign of the amount picks the wording and colour, and the amount is printed with its
        // sign. For example, -50 on type 2 reads 减少上城墙耐久度-50点. Types other than 1–6 and 100 get no
        // building name.
        if (restoreType != 0 && restoreAmount != 0) {
            String text = "";

            byte type = restoreType;
            short amount = restoreAmount;
            if (type != 0 && amount != 0) {
                String text2 = "";

                StringBuffer textBuf = new StringBuffer();

                if (amount > 0) {
                    textBuf.append("恢复");
                } else {
                    textBuf.append("减少");
                }

                switch (type) {
                case 1: // '\001'
                    textBuf.append("皇宫");
                    break;
                case 2: // '\002'
                    textBuf.append("上城墙");
                    break;
                case 3: // '\003'
                    textBuf.append("下城墙");
                    break;
                case 4: // '\004'
                    textBuf.append("上箭塔");
                    break;
                case 5: // '\005'
                    textBuf.append("中箭塔");
                    break;
                case 6: // '\006'
                    textBuf.append("下箭塔");
                    break;
                case 100: // 'd'
                    textBuf.append("所有建筑");
                    break;
                }

                // Append durability points
                textBuf.append(GameUtil.fillPlaceholder("耐久度%U点", amount + ""));

                text += ColorText.wrapColor(textBuf.toString(), (amount > 0) ? 65280 : 16711680);
                text2 = text;

                text = text2;
            }

            itemText += text;

            String mnout = "";
            mnout += itemText;
            itemText = mnout + "\n";
            sb.append(itemText);
        }

        // Effects on enemy armies
        itemText = "";

        if (attackEffectId != 0 && attackEffectArg != 0) {
            itemText += ColorText.wrapColor(GameTables.describeEffect(attackEffectId, attackEffectArg), 16711680) + "  ";
        }

        if (attackEffect2Id != 0 && attackEffect2Arg != 0) {
            itemText += ColorText.wrapColor(GameTables.describeEffect(attackEffect2Id, attackEffect2Arg), 16711680) + "  ";
        }

        if (!Util.isEmpty(itemText)) {
            String arr = "";
            arr += itemText;
            itemText = GameUtil.fillPlaceholder("对敌军效果:%U", arr + "\n");
            sb.append(itemText);
        }

        // Description
        if (!Util.isEmpty(description)) {
            String desc = "";
            desc += description;
            desc = desc + "\n";
            desc = GameUtil.fillPlaceholder("描述:%U", desc);
            sb.append(desc);
        }

        return sb.toString();
    }
}
