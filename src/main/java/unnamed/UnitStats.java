/*
 * Holds one unit's type, durability, level, two self and two enemy effects, and optionally its
 * upgrade costs, decoded from a server packet by read. The full flag decides whether the cost
 * fields follow in the packet; without it they stay 0. describe formats the unit as multi-line
 * colored text for display, and getHpText shows durability or a destroyed marker. read never sets
 * successor.
 */
package unnamed;

public final class UnitStats {
    public byte type;
    public String typeName;
    public short hp;
    public final short maxHp;
    public byte level;
    public short selfEffectId;
    public short selfEffectValue;
    public short selfEffect2Id;
    public short selfEffect2Value;
    public byte rank;
    public byte kind;
    public String description;
    public short enemyEffectId;
    public short enemyEffectValue;
    public short enemyEffect2Id;
    public short enemyEffect2Value;
    private int gold;
    private int copper;
    private int ironOre;
    private int wood;
    private int stone;
    private byte orders;
    private int power;
    private int prosperity;
    private byte campLevel;
    private int land;
    public UnitStats successor;

    /**
     * Passes hp as maxHp too, so units built by read have maxHp equal to the hp from the packet.
     */
    private UnitStats(byte unitType, short hp) {
        this(unitType, hp, hp);
    }

    public UnitStats(byte unitType, short hp, short maxHp) {
        this.type = unitType;
        // Uses the name variant for true; read replaces it with the variant for false.
        this.typeName = WarBattle.getPositionName(unitType, true);
        this.hp = hp;
        this.maxHp = maxHp;
    }

    public static UnitStats read(PacketBuffer buffer, boolean full) {
        if (buffer == null) {
            return null;
        }
        byte typeId = buffer.readByte();
        // hp arrives as a signed byte, so a raw value of 200 becomes -56 and isDestroyed treats
        // such a unit as destroyed.
        byte hpValue = buffer.readByte();
        UnitStats stats = new UnitStats(typeId, (short) hpValue);
        stats.typeName = WarBattle.getPositionName(typeId, false);
        stats.level = buffer.readByte();
        stats.description = buffer.readString();
        // Effect ids are single bytes widened to short, while effect values are full shorts.
        stats.selfEffectId = (short) buffer.readByte();
        stats.selfEffectValue = buffer.readShort();
        stats.selfEffect2Id = (short) buffer.readByte();
        stats.selfEffect2Value = buffer.readShort();
        stats.enemyEffectId = (short) buffer.readByte();
        stats.enemyEffectValue = buffer.readShort();
        stats.enemyEffect2Id = (short) buffer.readByte();
        stats.enemyEffect2Value = buffer.readShort();
        // Stopping here leaves all upgrade-cost fields at 0, so only call describe(true) on units
        // read with full set.
        if (!full) {
            return stats;
        }
        stats.gold = buffer.readInt();
        stats.copper = buffer.readInt();
        stats.ironOre = buffer.readInt();
        stats.wood = buffer.readInt();
        stats.stone = buffer.readInt();
        stats.orders = buffer.readByte();
        stats.power = buffer.readInt();
        stats.prosperity = buffer.readInt();
        stats.campLevel = buffer.readByte();
        stats.land = buffer.readInt();
        return stats;
    }

    public final String getLabel() {
        // For typeName "X" and level 3 this gives "X(" plus text 177 with its placeholder filled
        // by "3", then ")".
        return new StringBuffer().append(this.typeName).append("(").append(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(level).append("").toString())).append(")").toString();
    }

    public final String describe(boolean full) {
        StringBuffer buffer = new StringBuffer();
        Object unused = null;

        // The header line shows the label and durability, colored yellow.
        buffer.append(new StringBuffer().append(ColorText.wrapColor(GameUtil.fillTemplate("%U  耐久度:%U", new String[]{getLabel(), new StringBuffer().append(hp).append("").toString()}), 0xFFFF00)).append("\n").toString());

        String selfEffects = "";
        // An effect is listed only when both its id and value are nonzero; self effects are green,
        // enemy effects red, each followed by two spaces.
        if (selfEffectId != 0 && selfEffectValue != 0) {
            selfEffects = new StringBuffer().append(selfEffects).append(ColorText.wrapColor(GameTables.describeEffect(selfEffectId, selfEffectValue), 0x00FF00)).append("  ").toString();
        }
        if (selfEffect2Id != 0 && selfEffect2Value != 0) {
            selfEffects = new StringBuffer().append(selfEffects).append(ColorText.wrapColor(GameTables.describeEffect(selfEffect2Id, selfEffect2Value), 0x00FF00)).append("  ").toString();
        }
        // If neither self effect qualifies, the whole self-effect line is left out; the enemy and
        // description lines follow the same rule.
        if (!Util.isBlank(selfEffects)) {
            buffer.append(GameUtil.fillPlaceholder("对我方效果:%U", new StringBuffer().append(selfEffects).append("\n").toString()));
        }

        String enemyEffects = "";
        if (enemyEffectId != 0 && enemyEffectValue != 0) {
            enemyEffects = new StringBuffer().append(enemyEffects).append(ColorText.wrapColor(GameTables.describeEffect(enemyEffectId, enemyEffectValue), 0xFF0000)).append("  ").toString();
        }
        if (enemyEffect2Id != 0 && enemyEffect2Value != 0) {
            enemyEffects = new StringBuffer().append(enemyEffects).append(ColorText.wrapColor(GameTables.describeEffect(enemyEffect2Id, enemyEffect2Value), 0xFF0000)).append("  ").toString();
        }
        if (!Util.isBlank(enemyEffects)) {
            buffer.append(GameUtil.fillPlaceholder("对敌方效果:%U", new StringBuffer().append(enemyEffects).append("\n").toString()));
        }

        if (!Util.isBlank(description)) {
            buffer.append(GameUtil.fillPlaceholder("描述:%U", new StringBuffer().append(description).append("\n").toString()));
        }

        if (!full) {
            return buffer.toString();
        }

        // The template has nine placeholders; the first receives both the gold and copper lines,
        // which therefore come before the iron line.
        buffer.append(GameUtil.fillTemplate("升级需求:\n%U铁矿:%U\n木材:%U\n石材:%U\n指令书:%U\n军力值:%U\n繁荣度:%U\n军营等级:%U\n土地:%U\n",
            new String[]{
                new StringBuffer().append("黄金").append(gold).append("\n").append("铜币").append(copper).append("\n").toString(),
                new StringBuffer().append(ironOre).append("").toString(),
                new StringBuffer().append(wood).append("").toString(),
                new StringBuffer().append(stone).append("").toString(),
                new StringBuffer().append(orders).append("").toString(),
                new StringBuffer().append(power).append("").toString(),
                new StringBuffer().append(prosperity).append("").toString(),
                new StringBuffer().append(campLevel).append("").toString(),
                new StringBuffer().append(land).append("").toString()
            }));

        return buffer.toString();
    }

    public final boolean isDestroyed() {
        // Zero or negative durability counts as destroyed.
        if (hp <= 0) {
            return true;
        }
        return false;
    }

    public final String getHpText() {
        if (isDestroyed()) {
            return "已摧毁";
        }
        return new StringBuffer().append(hp).append("").toString();
    }
}
