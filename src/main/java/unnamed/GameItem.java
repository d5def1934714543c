/*
 * Holds one inventory item's stats, reads them from the server's packet data, and turns them into
 * tooltip, requirement and comparison text. Decoding runs in two stages over the same buffer.
 * decodeBase reads the per-instance header: durability, inlay, kind, flags and expiry.
 * decodeDetails then reads the type record, whose layout depends on getCategory(), so typeId must
 * be read before any category-specific field. Displayed effect values pass through applyBonus,
 * which scales a value by a pair of star fields only when the item is bound and isGeneralEffect
 * accepts the effect id. useItem and useFrom fetch details once and then set flag bit 1024, so
 * later calls reuse the stored fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Fields are mutable and decoders fill them in place, in wire order. A decode that stops partway
 * leaves the earlier fields set and the later ones at their defaults.
 */
public class GameItem {
   /**
    * decodeBase reads this as a short, but readItem and decodeItem read it as a signed byte.
    * getShortDescription uses it as an image frame and treats any value of 1 or below as frame 0.
    */
   public short category;
   public short durability;
   /**
    * Inlay count. getStageTier buckets it at thresholds 7, 10, 15 and 19. getSuccessRateText shows
    * 100% below 3 and 50% from 3 upward.
    */
   public byte gemCount;
   /**
    * gemValueA and gemValueB are passed to GameTables.describeEffect as an id and value pair.
    * gemValueA is read as an unsigned byte, so it lies in 0..255, and getEnhanceText shows the
    * pair only when both are nonzero.
    */
   public short gemValueA;
   public short gemValueB;
   /**
    * Stays -1 until decoded, which isNormalKind rejects because it accepts only 0..29. Kind 17
    * reads a four-byte expiry, takes the expiry label path, and hides the bind status, durability
    * and VIP requirement in describeFull.
    */
   public short kind = -1;
   /**
    * Other bits used in this class: 8 together with bit 1, or 64 together with a VIP level, zero
    * getAttrValue. Bit 16 adds the identifiable note, 32 marks a broken inlay, 256 feeds
    * isChangeable, and 1024 records that full details were already fetched.
    */
   public short flags = 0; // &1 - 锁定 &2 - 已绑定 &4 - 保护
   /**
    * Absolute deadline in milliseconds since the epoch. isExpired treats zero or below as never
    * expiring, which is why the default is -1.
    */
   public long expireTime = -1L;
   /**
    * Three base effect slots, each an id, value and extra. decodeEffects reads ids as unsigned
    * bytes (0..255), and every display loop treats id 0 as an empty slot.
    */
   public short effect1Id;
   public short effect1Value;
   public short effect1Extra;
   public short effect2Id;
   public short effect2Value;
   public short effect2Extra;
   public short effect3Id;
   public short effect3Value;
   public short effect3Extra;
   /**
    * Two bind effect slots. The display methods append a needs-binding note to these until
    * isBound() is true, except for ids 121 and 131.
    */
   public short bindEffect1Id;
   public short bindEffect1Value;
   public short bindEffect1Extra;
   public short bindEffect2Id;
   public short bindEffect2Value;
   public short bindEffect2Extra;
   /**
    * When true, decodeDetails reads the four advanced slots, describeFull lists them via
    * addAdvancedEffects, and getDisplayName appends a coloured suffix.
    */
   public boolean advanced;
   /**
    * Advanced ids are read as full shorts, unlike the byte ids of the base slots. Their values are
    * scaled by advanceStar and advanceValue rather than by starOrigin and starValue.
    */
   public short advEffect1Id;
   public short advEffect1Value;
   public short advEffect2Id;
   public short advEffect2Value;
   public short advEffect2Extra;
   public short advEffect3Id;
   public short advEffect3Value;
   public short advEffect3Extra;
   public short advEffect4Id;
   public short advEffect4Value;
   public short advEffect4Extra;
   public short advEffect1Extra;
   public static boolean debugEnabled = false;
   /**
    * Read as an unsigned short, so it lies in 0..65535. The isItem and isEffect checks depend on
    * this: 40002 does not fit a signed short and arrives on the wire as -25534, and the mask
    * restores 40002.
    */
   public int itemId;
   public String itemName = "";
   public short extraCode;
   public short colorIndex;
   /**
    * Selects the category returned by getCategory and therefore the decode layout. It also decides
    * isEquipType and isSkillItem; for example 32 is category 3 and is also the skill-item type.
    */
   public byte typeId;
   public byte quality;
   public byte requiredLevel;
   public String extraText = "";
   /**
    * The five attribute requirements are compared against hero.getAttribute codes 6 through 10,
    * both in checkRequirements and in the requirement line of describeFull.
    */
   private short requiredStrength;
   private short requiredBody;
   private short requiredAgility;
   private short requiredWisdom;
   private short requiredPerception;
   /**
    * Filled only for category-1 items. getAttrValue returns it for attribute 8, and describeFull
    * passes it to getAtkTypeName for every category-1 type except 24.
    */
   private byte dodgeValue;
   /**
    * Stored as one less than the number shown. describeFull and buildCompareText both display
    * attackCount + 1, so a stored 1 reads as 2 attacks.
    */
   private byte attackCount;
   public short attackMin;
   public short attackMax;
   public short slashGuard;
   public short pierceGuard;
   public short magicGuard;
   /**
    * Signed byte on the wire; getHitRate masks it to 0..255 before use and display.
    */
   private byte hitRate;
   public byte sustainedRounds;
   public byte areaRange;
   public int maxDurability;
   /**
    * Unsigned byte in 0..255. computePower uses it as the base maximum, and useItem resets
    * durability to it after a fetch.
    */
   public short power;
   public int price;
   /**
    * Any nonzero value makes isBound() true whether or not flag bit 2 is set.
    */
   private int bindState; //是否自动绑定
   /**
    * isStackable requires this to be above 1.
    */
   public int useLimit;
   /**
    * hasEnhanceLimit tests this for a positive value, and getEnhanceText(true) shows it as the
    * denominator after gemCount.
    */
   private int maxEnhance;
   /**
    * Read through getAbilityLevel as 0..255. buildSuitText uses that value as the id of the suit
    * table it looks up.
    */
   private byte abilityLevel;
   private short auxA;
   private short auxB;
   /**
    * Non-blank text makes isSetActive true for this item and for any same-type item that checks
    * the board slots.
    */
   public String synthesisText = "";
   public byte vipLevel;
   /**
    * starOrigin and starValue are the two multipliers applyBonus uses for base and bind effects.
    * Both must be positive for any bonus to apply.
    */
   public byte starOrigin;
   public byte starValue;
   /**
    * advanceStar and advanceValue play the same role for the four advanced effect slots.
    */
   public byte advanceStar;
   public byte advanceValue;
   /**
    * Read from the wire only for category-2 items whose typeId is 12; every other layout leaves
    * them at zero.
    */
   public int bonusA;
   public int bonusB;
   public int bonusC;
   public short enchantType1;
   public short enchantValue1;
   public short enchantType2;
   public short enchantValue2;


    /**
     * Masks the signed byte to 0..255; for example a stored -56 becomes 200.
     */
    public final int getAbilityLevel() {
        return this.abilityLevel & 255;
    }

    private int getHitRate() {
        return this.hitRate & 255;
    }

    /**
     * True when this item has synthesis text, or when any item in the board slots that Inventory
     * maps to this typeId has it. Returns false when there are no slots, or when the global player
     * or its board is null.
     */
    public final boolean isSetActive() {
        if (this.hasSynthesisText()) {
            return true;
        } else {
            byte[] slots;
            Hero player;
            if ((slots = Inventory.getSlotsForType(this.typeId)) != null && slots.length > 0 && (player = GameActions.player) != null && player.board != null) {
                for(int index = 0; index < slots.length; ++index) {
                    GameItem slotItem;
                    if ((slotItem = player.board.getItemAt(slots[index])) != null && slotItem.hasSynthesisText()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    private boolean hasSynthesisText() {
        return !Util.isBlank(this.synthesisText);
    }

    /**
     * Checks run in this order: 32 gives 3, 30 gives 6, and 25, 29 and 33 give 5. Next, 13 to 24
     * or 34 give 1, and 26 to 28 or 31 give 4. Anything else, including 0 to 12, negatives and 35
     * upward, gives 2. For example typeId 12 yields 2, the case decodeDetails singles out for the
     * three bonus ints.
     */
    public final byte getCategory() {
        if (this.typeId == 32) {
            return 3;
        } else if (this.typeId == 30) {
            return 6;
        } else if (this.typeId != 25 && this.typeId != 29 && this.typeId != 33) {
            if (this.typeId >= 13 && this.typeId <= 24 || this.typeId == 34) {
                return 1;
            } else {
                return (byte)((this.typeId < 26 || this.typeId > 28) && this.typeId != 31 ? 2 : 4);
            }
        } else {
            return 5;
        }
    }

    public int getPrice() {
        return this.price;
    }

    public int getStackLimit() {
        return 2;
    }

    /**
     * Returns the raw power when hero is null or the kind is outside 0..29. Otherwise it applies a
     * kind-specific or percentage adjustment; describeFull shows the result as the durability
     * maximum.
     */
    public final int computePower(Hero hero) {
        int value = this.power;
        if (hero == null) {
            return value;
        } else if (!this.isNormalKind()) {
            return value;
        } else {
            int bonus;
            if (this.kind != 8 && this.kind != 10) {
                // The percentage is the hero's item bonus plus its computed bonus for code 142,
                // applied with integer division. Power 120 with bonus 25 gives 120 + 3000/100 =
                // 150. A bonus of zero or below leaves the value unchanged.
                if ((bonus = hero.sumItemBonus(1, 142) + hero.computeBonus(142, false)) > 0) {
                    value += value * bonus / 100;
                }
            } else {
                // Kinds 8 and 10 skip the percentage and let the hero adjust the value by kind
                // instead.
                value = hero.applyModifier(value, this.kind);
            }

            return value;
        }
    }

    /**
     * Reads a five-field summary in fixed order: itemId, category, name, colour index and quality.
     * readUTF expects DataInput's length-prefixed modified UTF-8, so the stream must have been
     * written with writeUTF.
     */
    public static GameItem readItem(DataInputStream stream) throws IOException {
        GameItem item;
        (item = new GameItem()).itemId = stream.readShort() & 0xffff;
        item.category = (short)stream.readByte();
        item.itemName = stream.readUTF();
        item.colorIndex = Util.toUnsigned(stream.readByte());
        item.quality = stream.readByte();
        return item;
    }

    /**
     * Same leading fields as readItem, but read from a PacketBuffer and followed by typeId, kind
     * and the advanced flag. All other fields keep their defaults.
     */
    public static GameItem decodeItem(PacketBuffer packet) {
        GameItem item;
        (item = new GameItem()).itemId = packet.readShort() & 0xffff;
        item.category = (short)packet.readByte();
        item.itemName = packet.readString();
        item.colorIndex = Util.toUnsigned(packet.readByte());
        item.quality = packet.readByte();
        item.typeId = packet.readByte();
        item.kind = packet.readShort();
        item.advanced = packet.readBoolean();
        return item;
    }

    public static GameItem decodeFull(PacketBuffer packet) {
        GameItem item;
        decodeInto(item = new GameItem(), packet);
        return item;
    }

    /**
     * decodeBase must run before decodeDetails because both read the same buffer in sequence;
     * swapping them would misread every field.
     */
    public static void decodeInto(GameItem item, PacketBuffer packet) {
        try {
            decodeBase(item, packet);
            decodeDetails(item, packet);
        } catch (Exception e) {
            // a malformed packet leaves the item partly filled
        }
    }

    /**
     * A null item returns without reading, which leaves the buffer position unchanged for the
     * caller.
     */
    protected static void decodeBase(GameItem item, PacketBuffer packet) {
        if (item == null) {
            return;
        }
        item.category = packet.readShort();
        item.durability = packet.readShort();
        item.gemCount = packet.readByte();
        item.gemValueA = Util.toUnsigned(packet.readByte());
        item.gemValueB = packet.readShort();
        item.kind = packet.readShort();
        item.flags = (short)packet.readByte();
        // Only items with flag bit 1 carry an expiry field. Kind 17 reads a four-byte minute
        // count, and other kinds read an unsigned short of 0..65535 minutes, so a kind mismatch
        // would shift every later read.
        if (item.isLocked()) {
            if (item.kind == 17) {
                item.setExpireMinutes(packet.readInt());
            } else {
                item.setExpireMinutes(packet.readShort() & 0xffff);
            }
        }
    }

    /**
     * The 1L factor makes the product long. For example 100000 minutes is 6,000,000,000 ms, which
     * would overflow int. The deadline is relative to the local clock at the moment of decoding.
     */
    public final void setExpireMinutes(int minutes) {
        this.expireTime = System.currentTimeMillis() + 1L * minutes * 60000L;
    }

    public static void decodeDetails(GameItem item, PacketBuffer packet) {
        if (item == null) {
            return;
        }
        // typeId must be read first because getCategory, and hence the rest of the layout, depends
        // on it.
        item.typeId = packet.readByte();
        byte itemCategory;
        // Category-3 records carry no itemId on the wire. itemId is fixed at 24, and the record
        // ends after the VIP byte.
        if ((itemCategory = item.getCategory()) == 3) {
            item.itemId = 24;
            item.itemName = packet.readString();
            item.colorIndex = Util.toUnsigned(packet.readByte());
            item.extraText = packet.readString();
            item.quality = packet.readByte();
            item.bindState = packet.readByte();
            item.extraCode = packet.readShort();
            item.requiredLevel = packet.readByte();
            item.vipLevel = packet.readByte();
        } else {
            item.itemId = packet.readShort() & 0xffff;
            item.itemName = packet.readString();
            item.colorIndex = Util.toUnsigned(packet.readByte());
            item.extraText = packet.readString();
            item.quality = packet.readByte();
            item.bindState = packet.readByte();
            item.useLimit = packet.readByte();
            // Each case reads fields in exact wire order; one missing or extra read shifts every
            // later field, including the next record in the same packet.
            switch(itemCategory) {
                case 1:  // 武器
                case 2:
                    item.extraCode = packet.readShort();
                    item.maxDurability = packet.readShort() & 0xffff;
                    item.power = Util.toUnsigned(packet.readByte());
                    item.price = packet.readInt();
                    item.maxEnhance = packet.readByte();
                    item.abilityLevel = packet.readByte();
                    item.requiredLevel = packet.readByte();
                    item.requiredStrength = packet.readShort();
                    item.requiredBody = packet.readShort();
                    item.requiredAgility = packet.readShort();
                    item.requiredWisdom = packet.readShort();
                    item.requiredPerception = packet.readShort();
                    // Reads the guards, the three base and two bind effects, the synthesis text,
                    // the category-1 attack block and the star bytes before returning here.
                    decodeEffects(item, packet);
                    // The hit-rate byte follows the effect block only for category 1, which is why
                    // it sits outside decodeEffects.
                    if (itemCategory == 1) {
                        item.hitRate = packet.readByte();
                    }

                    if (itemCategory == 2 && item.typeId == 12) {
                        item.bonusA = packet.readInt();
                        item.bonusB = packet.readInt();
                        item.bonusC = packet.readInt();
                    }

                    item.vipLevel = packet.readByte();
                    item.enchantType1 = packet.readShort();
                    item.enchantValue1 = packet.readShort();
                    item.enchantType2 = packet.readShort();
                    item.enchantValue2 = packet.readShort();
                    item.advanced = packet.readBoolean();
                    // The eight advanced shorts are present on the wire only when the preceding
                    // boolean is true.
                    if (item.advanced) {
                        item.advEffect1Id = packet.readShort();
                        item.advEffect1Value = packet.readShort();
                        item.advEffect2Id = packet.readShort();
                        item.advEffect2Value = packet.readShort();
                        item.advEffect3Id = packet.readShort();
                        item.advEffect3Value = packet.readShort();
                        item.advEffect4Id = packet.readShort();
                        item.advEffect4Value = packet.readShort();
                    }

                    item.advanceStar = packet.readByte();
                    item.advanceValue = packet.readByte();
                    // Returns rather than breaks so that the weapon and armour branch ends here,
                    // after the advance star bytes.
                    return;
                case 3:
                default:
                    break;
                // Category-4 records put requiredLevel first, and their effect ids are unsigned
                // bytes. A third effect pair follows only when effect1Id is 181.
                case 4:  // 技能道具
                    item.requiredLevel = packet.readByte();
                    item.maxDurability = packet.readShort() & 0xffff;
                    item.power = Util.toUnsigned(packet.readByte());
                    item.price = packet.readInt();
                    item.sustainedRounds = packet.readByte();
                    item.areaRange = packet.readByte();
                    item.effect1Id = Util.toUnsigned(packet.readByte());
                    item.effect1Value = packet.readShort();
                    item.effect2Id = Util.toUnsigned(packet.readByte());
                    item.effect2Value = packet.readShort();
                    item.vipLevel = packet.readByte();
                    if (181 == item.effect1Id) {
                        item.effect3Id = Util.toUnsigned(packet.readByte());
                        item.effect3Value = packet.readShort();
                    }
                    break;
                // Categories 5 and 7 carry only a price after the common fields.
                case 5:
                case 7:
                    item.price = packet.readInt();
                    break;
                // Category 6 carries a price and a single effect pair.
                case 6:
                    item.price = packet.readInt();
                    item.effect1Id = Util.toUnsigned(packet.readByte());
                    item.effect1Value = packet.readShort();
            }

        }
    }

    /**
     * Called only from the category 1 and 2 branch. It recomputes the category from typeId, which
     * decodeDetails has already set. Category 1 adds dodge, attack count and the attack range
     * before the two star bytes.
     */
    private static void decodeEffects(GameItem item, PacketBuffer packet)
    {
        byte itemCategory = item.getCategory();
        item.slashGuard = packet.readShort();
        item.pierceGuard = packet.readShort();
        item.magicGuard = packet.readShort();
        item.effect1Id = Util.toUnsigned(packet.readByte());
        item.effect1Value = packet.readShort();
        item.effect2Id = Util.toUnsigned(packet.readByte());
        item.effect2Value = packet.readShort();
        item.effect3Id = Util.toUnsigned(packet.readByte());
        item.effect3Value = packet.readShort();
        item.synthesisText = packet.readString();
        item.bindEffect1Id = Util.toUnsigned(packet.readByte());
        item.bindEffect1Value = packet.readShort();
        item.bindEffect2Id = Util.toUnsigned(packet.readByte());
        item.bindEffect2Value = packet.readShort();
        if (itemCategory == 1) {
            item.dodgeValue = packet.readByte();
            item.attackCount = packet.readByte();
            item.attackMin = packet.readShort();
            item.attackMax = packet.readShort();
        }

        item.starOrigin = packet.readByte();
        item.starValue = packet.readByte();
    }

    /**
     * Overwrites only the values and extras of the three base and two bind slots, in
     * value-then-extra pairs. The ids stay as previously decoded, so this is meaningful only on an
     * item whose ids are already set.
     */
    public static void decodeCombatStats(GameItem item, PacketBuffer packet) {
        item.effect1Value = packet.readShort();
        item.effect1Extra = packet.readShort();
        item.effect2Value = packet.readShort();
        item.effect2Extra = packet.readShort();
        item.effect3Value = packet.readShort();
        item.effect3Extra = packet.readShort();
        item.bindEffect1Value = packet.readShort();
        item.bindEffect1Extra = packet.readShort();
        item.bindEffect2Value = packet.readShort();
        item.bindEffect2Extra = packet.readShort();
    }

    /**
     * Wire order is four id and value pairs followed by the four extras, not interleaved triples.
     * The log call runs on every invocation.
     */
    public static void decodeAdvancedStats(GameItem item, PacketBuffer packet) {
        item.advEffect1Id = packet.readShort();
        item.advEffect1Value = packet.readShort();
        item.advEffect2Id = packet.readShort();
        item.advEffect2Value = packet.readShort();
        item.advEffect3Id = packet.readShort();
        item.advEffect3Value = packet.readShort();
        item.advEffect4Id = packet.readShort();
        item.advEffect4Value = packet.readShort();
        item.advEffect1Extra = packet.readShort();
        item.advEffect2Extra = packet.readShort();
        item.advEffect3Extra = packet.readShort();
        item.advEffect4Extra = packet.readShort();
        Util.log("----===item.powerValue4add=" + item.advEffect1Extra + ",----===item.powerValue4=" + item.advEffect1Value);
    }

    /**
     * Copies the type, stat and effect fields, but not category, kind, flags or expireTime;
     * copyHeaderTo covers those. The target's durability is set from this item's power, as useItem
     * does after fetching details.
     */
    public final void copyTo(GameItem target) {
        target.durability = this.power;

        target.gemCount = this.gemCount;
        target.gemValueA = this.gemValueA;
        target.gemValueB = this.gemValueB;
        target.itemId = this.itemId;
        target.itemName = this.itemName;
        target.extraCode = this.extraCode;
        target.colorIndex = this.colorIndex;
        target.extraText = this.extraText;
        target.typeId = this.typeId;
        target.quality = this.quality;
        target.requiredLevel = this.requiredLevel;
        target.requiredStrength = this.requiredStrength;
        target.requiredBody = this.requiredBody;
        target.requiredAgility = this.requiredAgility;
        target.requiredWisdom = this.requiredWisdom;
        target.requiredPerception = this.requiredPerception;
        target.dodgeValue = this.dodgeValue;
        target.attackCount = this.attackCount;
        target.attackMin = this.attackMin;
        target.attackMax = this.attackMax;
        target.slashGuard = this.slashGuard;
        target.pierceGuard = this.pierceGuard;
        target.magicGuard = this.magicGuard;
        target.hitRate = this.hitRate;
        target.sustainedRounds = this.sustainedRounds;
        target.areaRange = this.areaRange;
        // Brings over every effect slot, including the bind and advanced ones and the advanced
        // flag.
        this.copyAdvancedTo(target);
        target.synthesisText = this.synthesisText;
        target.maxDurability = this.maxDurability;
        target.power = this.power;
        target.price = this.price;
        target.bindState = this.bindState;
        target.useLimit = this.useLimit;
        target.maxEnhance = this.maxEnhance;
        target.abilityLevel = this.abilityLevel;
        target.auxA = this.auxA;
        target.auxB = this.auxB;
        target.bonusA = this.bonusA;
        target.bonusB = this.bonusB;
        target.bonusC = this.bonusC;
        target.vipLevel = this.vipLevel;
        target.starOrigin = this.starOrigin;
        target.advanceStar = this.advanceStar;
        target.advanceValue = this.advanceValue;
        target.starValue = this.starValue;
        target.enchantType1 = this.enchantType1;
        target.enchantValue1 = this.enchantValue1;
        target.enchantType2 = this.enchantType2;
        target.enchantValue2 = this.enchantValue2;
    }

    public final void copyAdvancedTo(GameItem target) {
        target.effect1Id = this.effect1Id;
        target.effect1Value = this.effect1Value;
        target.effect1Extra = this.effect1Extra;
        target.effect2Id = this.effect2Id;
        target.effect2Value = this.effect2Value;
        target.effect2Extra = this.effect2Extra;
        target.effect3Id = this.effect3Id;
        target.effect3Value = this.effect3Value;
        target.effect3Extra = this.effect3Extra;
        target.bindEffect1Id = this.bindEffect1Id;
        target.bindEffect1Value = this.bindEffect1Value;
        target.bindEffect1Extra = this.bindEffect1Extra;
        target.bindEffect2Id = this.bindEffect2Id;
        target.bindEffect2Value = this.bindEffect2Value;
        target.bindEffect2Extra = this.bindEffect2Extra;
        target.advanced = this.advanced;
        target.advEffect1Id = this.advEffect1Id;
        target.advEffect1Value = this.advEffect1Value;
        target.advEffect1Extra = this.advEffect1Extra;
        target.advEffect2Id = this.advEffect2Id;
        target.advEffect2Value = this.advEffect2Value;
        target.advEffect2Extra = this.advEffect2Extra;
        target.advEffect3Id = this.advEffect3Id;
        target.advEffect3Value = this.advEffect3Value;
        target.advEffect3Extra = this.advEffect3Extra;
        target.advEffect4Id = this.advEffect4Id;
        target.advEffect4Value = this.advEffect4Value;
        target.advEffect4Extra = this.advEffect4Extra;
    }

    /**
     * The new item keeps the default header values (category 0, kind -1, flags 0, expireTime -1)
     * because copyTo does not copy them.
     */
    public final GameItem copy() {
        GameItem item = new GameItem();
        this.copyTo(item);
        return item;
    }

    /**
     * Copies exactly the fields decodeBase fills; a null target is ignored.
     */
    public final void copyHeaderTo(GameItem target) {
        if (target == null) {
            return;
        }
        target.category = this.category;
        target.durability = this.durability;
        target.gemCount = this.gemCount;
        target.gemValueA = this.gemValueA;
        target.gemValueB = this.gemValueB;
        target.kind = this.kind;
        target.flags = this.flags;
        target.expireTime = this.expireTime;
    }

    /**
     * Looks up one numeric stat by code: 1 to 3 are the guards, 4 is hit rate, 5 and 6 are the
     * attack range, 7 is attack count, 8 is dodge and 10 is ability level. Unknown codes return 0.
     */
    public final int getAttrValue(int attr) {
        // Attribute 9 is answered before the usability checks: typeId while durability is
        // positive, otherwise -400.
        if (attr == 9) {
            if (this.durability > 0) {
                return this.typeId;
            }
            return -400;
        } else {
            // Every other attribute reads as 0 when durability is zero or below.
            if (this.durability <= 0) {
                return 0;
            }

            // Flag bits 1 and 8 together, or a VIP level above 0 together with bit 64, also zero
            // every attribute.
            if (this.isLocked() && this.hasFlag8()) {
                return 0;
            }

            if (this.isVipOnly() && this.hasFlag64()) {
                return 0;
            }

            switch(attr) {
                case 1:
                    return this.slashGuard;
                case 2:
                    return this.pierceGuard;
                case 3:
                    return this.magicGuard;
                case 4:
                    return this.getHitRate();
                case 5:
                    return this.attackMin;
                case 6:
                    return this.attackMax;
                case 7:
                    // Type 24 returns -1 for attack count and for dodge, separating it from a real
                    // zero.
                    if (this.typeId == 24) {
                        return -1;
                    }

                    return this.attackCount;
                case 8:
                    if (this.typeId == 24) {
                        return -1;
                    }

                    return this.dodgeValue;
                case 9:
                default:
                    break;
                case 10:
                    return this.getAbilityLevel();
            }

            return 0;
        }
    }

    /**
     * Lists each nonzero base effect id with its raw value, one per line. Unlike
     * describeAttrChanges, it applies no star bonus and does not filter out id 131.
     */
    public final String describeEffects() {
        StringBuffer buffer = new StringBuffer();
        if (this.effect1Id > 0) {
            buffer.append(GameTables.describeEffect(this.effect1Id, this.effect1Value) + "\n");
        }

        if (this.effect2Id > 0) {
            buffer.append(GameTables.describeEffect(this.effect2Id, this.effect2Value) + "\n");
        }

        if (this.effect3Id > 0) {
            buffer.append(GameTables.describeEffect(this.effect3Id, this.effect3Value) + "\n");
        }

        return buffer.toString();
    }

    /**
     * Adds up every base slot whose id matches, so duplicate ids stack. For example, a bound item
     * with starOrigin 2 and starValue 5, and id 83 in two slots with values 10 and 20, gives 11 +
     * 22 = 33.
     */
    public final int sumEffectValue(int effectId) {
        int total = 0;
        if (this.effect1Id == effectId) {
            total += applyBonus(this.effect1Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect1Id));
        }

        if (this.effect2Id == effectId) {
            total += applyBonus(this.effect2Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect2Id));
        }

        if (this.effect3Id == effectId) {
            total += applyBonus(this.effect3Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect3Id));
        }

        return total;
    }

    /**
     * Any failed condition returns the base unchanged: unbound, an effect isGeneralEffect rejects,
     * or either star factor at zero or below.
     */
    public static short applyBonus(short base, byte star, byte starLevel, boolean bound, boolean general) {
        if (!bound) {
            return base;
        }

        if (!general) {
            return base;
        }

        if (star <= 0) {
            return base;
        }

        if (starLevel <= 0) {
            return base;
        }

        // Using the magnitude keeps the bonus positive, so a negative base moves toward zero. Base
        // -40 with star 3 and level 5 gives bonus (600 + 50) / 100 = 6 and a result of -34.
        short magnitude = base;
        if (base < 0) {
            magnitude = (short)(-magnitude);
        }

        // Adding 50 before dividing by 100 rounds to the nearest whole number. Base 100 with star
        // 3 and level 5 gives (1500 + 50) / 100 = 15 and a result of 115.
        short bonus = (short)(((magnitude * star * starLevel) + 50) / 100);
        short result;
        // The sum is checked as an int, so results above 32767 are pinned to the short maximum
        // instead of wrapping.
        if ((bonus + base) > 32767) {
            result = 32767;
        } else {
            result = (short)(bonus + base);
        }

        return result;
    }

    /**
     * Buckets gemCount: 19 and above give 4, 15 to 18 give 3, 10 to 14 give 2, 7 to 9 give 1, and
     * anything below 7 gives 0. For example 12 gives 2.
     */
    public final int getStageTier() {
        if (this.gemCount >= 19) {
            return 4;
        } else if (this.gemCount >= 15) {
            return 3;
        } else if (this.gemCount >= 10) {
            return 2;
        } else {
            return this.gemCount >= 7 ? 1 : 0;
        }
    }

    /**
     * Auto-binding via bindState takes precedence; otherwise flag bit 2 decides.
     */
    public final boolean isBound() {
        if (this.isAutoBound()) {
            return true;
        } else {
            return (this.flags & 2) > 0;
        }
    }

    private boolean isAutoBound() {
        return this.bindState != 0;
    }

    public final boolean isProtected() {
        return (this.flags & 4) > 0;
    }

    /**
     * Sets or clears bit 256, which isChangeable also reads.
     */
    public final void setNewFlag(boolean on)
    {
        this.setFlagBit(on, 256);
    }

    public final void setMarkedFlag(boolean on)
    {
        this.setFlagBit(on, 2048);
    }

    public final boolean isMarked()
    {
        return (this.flags & 4096) > 0;
    }

    public final void setGuardedFlag(boolean on)
    {
        this.setFlagBit(on, 4096);
    }

    public final boolean isGuarded()
    {
        return (this.flags & 8192) > 0;
    }

    /**
     * Compound assignment narrows the result to short, so a mask bit above bit 15 is dropped when
     * setting and has no effect when clearing.
     */
    public final void setFlagBit(boolean on, int mask)
    {
        if (on)
        {
            this.flags |= mask;
        }
        else
        {
            this.flags &= ~mask;
        }
    }

    public final boolean hasFlagBit(int mask)
    {
        return (this.flags & mask) != 0;
    }

    /**
     * True when the item is protected (bit 4) or bit 256 is set.
     */
    public final boolean isChangeable()
    {
        return this.isProtected() || (this.flags & 256) > 0;
    }

    /**
     * Types 0..24, 32 and 34 count as equipment; 25 to 31 and 33 do not. buildCompareText mode 0
     * refuses any pair outside this set.
     */
    public final boolean isEquipType() {
        return this.typeId >= 0 && this.typeId <= 24 || this.typeId == 32 || this.typeId == 34;
    }

    public final boolean isOffensive() {
        return this.getCategory() == 2 || this.getCategory() == 1;
    }

    public final boolean isNormalKind() {
        return this.kind >= 0 && this.kind < 30;
    }

    public final boolean hasEnhanceLimit() {
        return this.maxEnhance > 0;
    }

    /**
     * A timed (bit 1) or protected (bit 4) item never stacks; otherwise it stacks only when
     * useLimit exceeds 1.
     */
    public final boolean isStackable() {
        if (this.isLocked()) {
            return false;
        } else if (this.isProtected()) {
            return false;
        } else {
            return this.useLimit > 1;
        }
    }

    public final boolean isSkillItem() {
        return this.typeId == 32;
    }

    public final boolean isVipOnly() {
        return this.vipLevel > 0;
    }

    public final boolean hasPowerEffect() {
        return this.effect1Id == 109;
    }

    public final boolean isCardTypeA() {
        return this.itemId == 40002;
    }

    public final boolean isCardTypeB() {
        return this.itemId == 40008;
    }

    /**
     * True if any of the seven id or effect tests matches; for example itemId 42007 qualifies
     * through isItem42005, and effect1Id 186 qualifies directly.
     */
    public final boolean isFusionMaterial() {
        return this.isEffect40005() || this.isEffect40004() || this.hasEffect118() || this.isPetItem() || this.isSpecialSkill() || this.isItem42005() || this.hasEffect186();
    }

    public final boolean isSpecialSkill() {
        return this.typeId == 31 && this.effect1Id == 177;
    }

    public final boolean hasEffect186() {
        return this.effect1Id == 186;
    }

    public final boolean isPetItem() {
        return this.itemId == 40020;
    }

    public final boolean isEffect40005() {
        return this.itemId == 40005;
    }

    public final boolean isEffect40004() {
        return this.itemId == 40004 || this.itemId == 40015;
    }

    public final boolean isEffect40000() {
        return this.itemId == 40000 || this.itemId == 40001;
    }

    public final boolean isEffect40022() {
        return this.itemId == 40022 || this.itemId == 40023;
    }

    public final boolean isEffect40024() {
        return this.itemId == 40024 || this.itemId == 40025;
    }

    public final boolean isEffect40026() {
        return this.itemId == 40026 || this.itemId == 40027;
    }

    public final boolean hasEffect118() {
        return this.effect1Id == 118;
    }

    public final boolean hasEffect112() {
        return this.effect1Id == 112;
    }

    /**
     * Checks only the first effect slot, against ids 100, 101, 102, 183 and 184.
     */
    public final boolean isTimedEffect() {
        return this.effect1Id == 100 || this.effect1Id == 101 || this.effect1Id == 102 || this.effect1Id == 183 || this.effect1Id == 184;
    }

    public final boolean hasEffect184() {
        return this.effect1Id == 184;
    }

    public final boolean hasFlag16() {
        return (this.flags & 16) > 0;
    }

    public final boolean isLocked() {
        return (this.flags & 1) > 0;
    }

    public final boolean hasFlag8() {
        return (this.flags & 8) > 0;
    }

    public final boolean hasFlag64()
    {
        return (this.flags & 64) > 0;
    }

    /**
     * The remaining time is computed as a difference, so an item expires exactly when the local
     * clock reaches expireTime.
     */
    public final boolean isExpired() {
        if (this.expireTime <= 0L) {
            return false;
        } else {
            return this.expireTime - System.currentTimeMillis() <= 0L;
        }
    }

    public final boolean isItem42000() {
        return this.itemId == 42000;
    }

    public final boolean isItem42001() {
        return this.itemId == 42001;
    }

    public final boolean isItem42004() {
        return this.itemId == 42004 || 42006 == this.itemId;
    }

    public final boolean isItem42005() {
        return this.itemId == 42005 || 42007 == this.itemId;
    }

    public final boolean isItem42002() {
        return this.itemId == 42002;
    }

    public final boolean isItem42003() {
        return this.itemId == 42003;
    }

    /**
     * Target 1 accepts types 27, 28 and 31; target 2 accepts 26 and 27; target 3 accepts any item;
     * any other target is rejected.
     */
    public final boolean matchesTarget(int target) {
        switch(target) {
            case 1:
                if (this.typeId != 27 && this.typeId != 28 && this.typeId != 31) {
                    return false;
                }

                return true;
            case 2:
                return this.typeId == 27 || this.typeId == 26;
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks the first two effect slots for id 80 or 97; the third slot is not examined.
     */
    public final boolean hasSpecialEffect80() {
        if (this.effect1Id != 80 && this.effect1Id != 97) {
            return this.effect2Id == 80 || this.effect2Id == 97;
        } else {
            return true;
        }
    }

    /**
     * Returns an empty string for a null value, an empty string or "0", so callers can test the
     * result with isBlank.
     */
    public final String getExtraText() {
        return this.extraText != null && !this.extraText.equals("") && !this.extraText.equals("0") ? this.extraText : "";
    }

    public final void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    /**
     * Checks every requirement instead of stopping at the first, so reason gets one line per
     * shortfall. For example, hero level 10 against required 15 appends the level message with a
     * gap of 5. A null hero or item returns false and appends nothing.
     */
    public static boolean checkRequirements(Hero hero, GameItem item, StringBuffer reason)
    {
        boolean ok = true;
        int attribute;
        if (item == null)
        {
            ok = false;
        }

        if (hero == null)
        {
            ok = false;
        }

        if (!ok)
        {
            return false;
        }

        // Hero attribute 106 is compared against requiredLevel; the same code is used in
        // describeFull.
        if ((attribute = hero.getAttribute(106)) < item.requiredLevel)
        {
            if (reason != null)
            {
                reason.append(GameUtil.fillPlaceholder("等级不够:还差%U级\n", (item.requiredLevel - attribute) + ""));
            }

            ok = false;
        }

        // Category-4 items are checked for level only, and the attribute requirements are skipped.
        if (item.getCategory() == 4)
        {
            return ok;
        }
        else
        {
            if ((attribute = hero.getAttribute(6)) < item.requiredStrength)
            {
                if (reason != null)
                {
                    reason.append(GameUtil.fillPlaceholder("力量不够:还差%U点\n", (item.requiredStrength - attribute) + ""));
                }

                ok = false;
            }

            if ((attribute = hero.getAttribute(7)) < item.requiredBody)
            {
                if (reason != null) {
                    reason.append(GameUtil.fillPlaceholder("体质不够:还差%U点\n", (item.requiredBody - attribute) + ""));
                }

                ok = false;
            }

            if ((attribute = hero.getAttribute(8)) < item.requiredAgility)
            {
                if (reason != null) {
                    reason.append(GameUtil.fillPlaceholder("敏捷不够:还差%U点\n", (item.requiredAgility - attribute) + ""));
                }

                ok = false;
            }

            if ((attribute = hero.getAttribute(9)) < item.requiredWisdom)
            {
                if (reason != null)
                {
                    reason.append(GameUtil.fillPlaceholder("智力不够:还差%U点\n", (item.requiredWisdom - attribute) + ""));
                }

                ok = false;
            }

            if ((attribute = hero.getAttribute(10)) < item.requiredPerception)
            {
                if (reason != null)
                {
                    reason.append(GameUtil.fillPlaceholder("感知不够:还差%U点\n", (item.requiredPerception - attribute) + ""));
                }

                ok = false;
            }

            return ok;
        }
    }

    /**
     * Builds "old->new" text for one effect slot and returns an empty string when both ids are 0
     * or below. A missing or blank side becomes the no-effect placeholder, and colours are applied
     * only when the two texts differ.
     */
    private static final String describeChange(short oldId, short oldValue, short newId, short newValue)
    {
        if (oldId <= 0 && newId <= 0)
        {
            return "";
        }

        String oldText = GameTables.describeEffect(oldId, oldValue);
        if (oldId <= 0 || Util.isBlank(oldText))
        {
            oldText = "没有效果";
        }

        String newText = GameTables.describeEffect(newId, newValue);
        if (newId <= 0 || Util.isBlank(newText))
        {
            newText = "没有效果";
        }

        if (!oldText.equals(newText))
        {
            int oldColor = 65280;
            // Id 121 always gets colour 11576954. When both sides share an id, the old text is
            // left uncoloured: -1 skips wrapColor further down.
            if (oldId == 121)
            {
                oldColor = 11576954;
            }
            else if (oldId == newId)
            {
                oldColor = -1;
            }

            int newColor = 65280;
            if (newId == 121)
            {
                newColor = 11576954;
            }
            else if (newId == oldId && newValue < oldValue)
            {
                newColor = 16711680;
            }

            if (oldColor >= 0)
            {
                oldText = ColorText.wrapColor(oldText, oldColor);
            }

            if (newColor >= 0)
            {
                newText = ColorText.wrapColor(newText, newColor);
            }
        }

        return oldText + "->" + newText;
    }

    /**
     * Applies the same colour rules as describeChange, but builds each side with
     * describeEffectWithBonus, passing that side's extra and bound flag. The colour choice still
     * compares only the raw values.
     */
    private static final String describeChangeAdvanced(short oldId, short oldValue, short oldExtra, boolean oldBound, short newId, short newValue, short newExtra, boolean newBound)
    {
        if (oldId <= 0 && newId <= 0)
        {
            return "";
        }
        else
        {
            String oldText = GameTables.describeEffectWithBonus(oldId, oldValue, oldExtra, oldBound);
            if (oldId <= 0 || Util.isBlank(oldText))
            {
                oldText = "没有效果";
            }

            String newText = GameTables.describeEffectWithBonus(newId, newValue, newExtra, newBound);
            if (newId <= 0 || Util.isBlank(newText))
            {
                newText = "没有效果";
            }

            if (!oldText.equals(newText))
            {
                int oldColor = 65280;
                if (oldId == 121)
                {
                    oldColor = 11576954;
                }
                else if (oldId == newId)
                {
                    oldColor = -1;
                }

                int newColor = 65280;
                if (newId == 121)
                {
                    newColor = 11576954;
                }
                else if (newId == oldId && newValue < oldValue)
                {
                    newColor = 16711680;
                }

                if (oldColor >= 0)
                {
                    oldText = ColorText.wrapColor(oldText, oldColor);
                }

                if (newColor >= 0)
                {
                    newText = ColorText.wrapColor(newText, newColor);
                }
            }

            return oldText + "->" + newText;
        }
    }

    /**
     * Emits one coloured line per base or bind slot, but only when the id is nonzero, the
     * bonus-adjusted value is nonzero and the text is not blank. Id 131 always drops out because
     * describeEffect returns an empty string for it.
     */
    public final String describeAttrChanges()
    {
        StringBuffer text = new StringBuffer();
        Object none = null;
        short value = applyBonus(this.effect1Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect1Id));
        String line = this.describeEffect(this.effect1Id, value);
        if (this.effect1Id != 0 && value != 0 && !Util.isBlank(line))
        {
            text.append(ColorText.wrapColor(line, 65280));
            text.append("\n");
        }

        value = applyBonus(this.effect2Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect2Id));
        line = this.describeEffect(this.effect2Id, value);
        if (this.effect2Id != 0 && value != 0 && !Util.isBlank(line))
        {
            text.append(ColorText.wrapColor(line, 65280));
            text.append("\n");
        }

        value = applyBonus(this.effect3Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect3Id));
        line = this.describeEffect(this.effect3Id, value);
        if (this.effect3Id != 0 && value != 0 && !Util.isBlank(line))
        {
            text.append(ColorText.wrapColor(line, 65280));
            text.append("\n");
        }

        value = applyBonus(this.bindEffect1Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.bindEffect1Id));
        line = this.describeEffect(this.bindEffect1Id, value);
        if (this.bindEffect1Id != 0 && value != 0 && !Util.isBlank(line))
        {
            text.append(ColorText.wrapColor(line, 65280));
            text.append("\n");
        }

        value = applyBonus(this.bindEffect2Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.bindEffect2Id));
        line = this.describeEffect(this.bindEffect2Id, value);
        if (this.bindEffect2Id != 0 && value != 0 && !Util.isBlank(line))
        {
            text.append(ColorText.wrapColor(line, 65280));
            text.append("\n");
        }

        // Synthesis text is appended last, in its own colour, after all effect lines.
        if (!Util.isBlank(this.synthesisText))
        {
            text.append(ColorText.wrapColor(this.synthesisText, 16776960));
            text.append("\n");
        }

        return text.toString();
    }

    /**
     * Returns null if either item is null. Mode 3 compares only the four advanced slots, and modes
     * 1 and 2 compare only base and bind slots. Any other mode builds the full stat comparison,
     * and mode 0 also requires both items to be equipment.
     */
    public static String buildCompareText(GameItem after, GameItem before, byte mode)
    {
        if (before != null && after != null)
        {
            if (mode == 0 && (!before.isEquipType() || !after.isEquipType()))
            {
                return null;
            }
            else
            {
                String arrow = " -> ";
                String newline = "\n";
                boolean beforeBound = before.isBound();
                boolean afterBound = after.isBound();
                StringBuffer text = new StringBuffer();
                if (mode == 3)
                {
                    Object none = null;
                    String change;
                    // The bonus-aware formatter is used only when both items have advanceStar
                    // above 0; if either lacks it, the raw values are compared through
                    // describeChange.
                    if (before.advanceStar > 0 && after.advanceStar > 0)
                    {
                        change = describeChangeAdvanced(before.advEffect1Id, before.advEffect1Value, before.advEffect1Extra, beforeBound, after.advEffect1Id, after.advEffect1Value, after.advEffect1Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.advEffect1Id, before.advEffect1Value, after.advEffect1Id, after.advEffect1Value);
                    }

                    // A slot is skipped when the change text is blank, meaning both ids are empty,
                    // or when both sides carry id 131.
                    if (!Util.isBlank(change) && (before.advEffect1Id != 131 || after.advEffect1Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("进阶效果%U:%U", new String[] {"1", change}));
                        text.append("\n");
                    }

                    if (before.advanceStar > 0 && after.advanceStar > 0)
                    {
                        change = describeChangeAdvanced(before.advEffect2Id, before.advEffect2Value, before.advEffect2Extra, beforeBound, after.advEffect2Id, after.advEffect2Value, after.advEffect2Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.advEffect2Id, before.advEffect2Value, after.advEffect2Id, after.advEffect2Value);
                    }

                    if (!Util.isBlank(change) && (before.advEffect2Id != 131 || after.advEffect2Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("进阶效果%U:%U", new String[] {"2", change}));
                        text.append("\n");
                    }

                    if (before.advanceStar > 0 && after.advanceStar > 0)
                    {
                        change = describeChangeAdvanced(before.advEffect3Id, before.advEffect3Value, before.advEffect3Extra, beforeBound, after.advEffect3Id, after.advEffect3Value, after.advEffect3Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.advEffect3Id, before.advEffect3Value, after.advEffect3Id, after.advEffect3Value);
                    }

                    if (!Util.isBlank(change) && (before.advEffect3Id != 131 || after.advEffect3Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("进阶效果%U:%U", new String[] {"3", change}));
                        text.append("\n");
                    }

                    if (before.advanceStar > 0 && after.advanceStar > 0)
                    {
                        change = describeChangeAdvanced(before.advEffect4Id, before.advEffect4Value, before.advEffect4Extra, beforeBound, after.advEffect4Id, after.advEffect4Value, after.advEffect4Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.advEffect4Id, before.advEffect4Value, after.advEffect4Id, after.advEffect4Value);
                    }

                    if (!Util.isBlank(change) && (before.advEffect4Id != 131 || after.advEffect4Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("进阶效果%U:%U", new String[] {"4", change}));
                        text.append("\n");
                    }

                    return text.toString();
                }
                else if (mode != 1 && mode != 2)
                {
                    // Full mode: a header of both display names with icons, then the level line,
                    // which is shown even when the level is unchanged.
                    text.append(before.getDisplayName(true) + arrow + after.getDisplayName(true) + newline);
                    if (mode == 0)
                    {
                        // The star line, both normal and advanced, is added only in mode 0.
                        text.append(GameUtil.fillTemplate("升星：%U --> %U \n", new String[] {GameActions.starString(before.starValue, before.starOrigin) + " " + GameActions.starStringColored(before.advanceValue, before.advanceStar), GameActions.starString(after.starValue, after.starOrigin) + " " + GameActions.starStringColored(after.advanceValue, after.advanceStar)}));
                    }

                    text.append(GameUtil.fillPlaceholder("等级:%U", GameUtil.formatChange(before.requiredLevel, after.requiredLevel) + newline));
                    // Durability, attack count, the guards, hit rate, sustained rounds and area
                    // each appear only when they differ and the new value is positive or nonzero.
                    if (before.durability != after.durability && after.durability > 0)
                    {
                        text.append(GameUtil.fillPlaceholder("耐久:%U", GameUtil.formatChange(before.durability, after.durability) + newline));
                    }

                    if (before.attackCount != after.attackCount && after.attackCount != 0)
                    {
                        // Both counts are shown plus one, matching describeFull.
                        text.append(GameUtil.fillPlaceholder("攻击次数:%U", GameUtil.formatChange(before.attackCount + 1, after.attackCount + 1) + newline));
                    }

                    text.append(GameUtil.fillPlaceholder("攻击伤害：%U", GameUtil.formatRangeChange(before.attackMin, before.attackMax, after.attackMin, after.attackMax, "~") + newline));
                    if (before.slashGuard != after.slashGuard && after.slashGuard > 0)
                    {
                        text.append(GameUtil.fillPlaceholder("劈砍护甲:%U", GameUtil.formatChange(before.slashGuard, after.slashGuard) + newline));
                    }

                    if (before.pierceGuard != after.pierceGuard && after.pierceGuard > 0)
                    {
                        text.append(GameUtil.fillPlaceholder("穿刺护甲:%U", GameUtil.formatChange(before.pierceGuard, after.pierceGuard) + newline));
                    }

                    if (before.magicGuard != after.magicGuard && after.magicGuard > 0)
                    {
                        text.append(GameUtil.fillPlaceholder("魔法护甲:%U", GameUtil.formatChange(before.magicGuard, after.magicGuard) + newline));
                    }

                    if (before.getHitRate() != after.getHitRate() && after.getHitRate() > 0)
                    {
                        text.append(GameUtil.fillPlaceholder("武器命中率:%U", GameUtil.formatChange(before.getHitRate(), after.getHitRate()) + newline));
                    }

                    if (before.sustainedRounds != after.sustainedRounds && after.sustainedRounds > 0)
                    {
                        text.append(GameUtil.fillPlaceholder("持续回合:%U", GameUtil.formatChange(before.sustainedRounds, after.sustainedRounds) + newline));
                    }

                    if (before.areaRange != after.areaRange && after.areaRange > 0)
                    {
                        text.append(GameUtil.fillPlaceholder("范围:%U", GameTables.getSkillAreaName(before.areaRange) + arrow + GameTables.getSkillAreaName(after.areaRange) + newline));
                    }

                    if (before.gemValueA != after.gemValueA || before.gemValueB != after.gemValueB)
                    {
                        text.append(GameUtil.fillPlaceholder("镶嵌效果:%U", GameUtil.formatEffectChange(before.gemValueA, before.gemValueB, after.gemValueA, after.gemValueB) + newline));
                    }

                    // Values are bonus-adjusted before comparing, so a change in binding or stars
                    // alone, with the same raw values, can still produce a line.
                    short beforeValue = applyBonus(before.effect1Value, before.starOrigin, before.starValue, before.isBound(), isGeneralEffect(before.effect1Id));
                    short afterValue = applyBonus(after.effect1Value, after.starOrigin, after.starValue, after.isBound(), isGeneralEffect(after.effect1Id));
                    if (before.effect1Id != after.effect1Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("效果%U:%U", new String[] {"1", GameUtil.formatEffectChange(before.effect1Id, beforeValue, after.effect1Id, afterValue) + newline}));
                    }

                    beforeValue = applyBonus(before.effect2Value, before.starOrigin, before.starValue, before.isBound(), isGeneralEffect(before.effect2Id));
                    afterValue = applyBonus(after.effect2Value, after.starOrigin, after.starValue, after.isBound(), isGeneralEffect(after.effect2Id));
                    if (before.effect2Id != after.effect2Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("效果%U:%U", new String[] {"2", GameUtil.formatEffectChange(before.effect2Id, beforeValue, after.effect2Id, afterValue) + newline}));
                    }

                    beforeValue = applyBonus(before.effect3Value, before.starOrigin, before.starValue, before.isBound(), isGeneralEffect(before.effect3Id));
                    afterValue = applyBonus(after.effect3Value, after.starOrigin, after.starValue, after.isBound(), isGeneralEffect(after.effect3Id));
                    if (before.effect3Id != after.effect3Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("效果%U:%U", new String[] {"3", GameUtil.formatEffectChange(before.effect3Id, beforeValue, after.effect3Id, afterValue) + newline}));
                    }

                    beforeValue = applyBonus(before.bindEffect1Value, before.starOrigin, before.starValue, before.isBound(), isGeneralEffect(before.bindEffect1Id));
                    afterValue = applyBonus(after.bindEffect1Value, after.starOrigin, after.starValue, after.isBound(), isGeneralEffect(after.bindEffect1Id));
                    if (before.bindEffect1Id != after.bindEffect1Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("绑定效果%U:%U", new String[] {"1", GameUtil.formatEffectChange(before.bindEffect1Id, beforeValue, after.bindEffect1Id, afterValue) + newline}));
                    }

                    beforeValue = applyBonus(before.bindEffect2Value, before.starOrigin, before.starValue, before.isBound(), isGeneralEffect(before.bindEffect2Id));
                    afterValue = applyBonus(after.bindEffect2Value, after.starOrigin, after.starValue, after.isBound(), isGeneralEffect(after.bindEffect2Id));
                    if (before.bindEffect2Id != after.bindEffect2Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("绑定效果%U:%U", new String[] {"2", GameUtil.formatEffectChange(before.bindEffect2Id, beforeValue, after.bindEffect2Id, afterValue) + newline}));
                    }

                    // Advanced slots are scaled by advanceStar and advanceValue, unlike the base
                    // and bind slots above.
                    beforeValue = applyBonus(before.advEffect1Value, before.advanceStar, before.advanceValue, before.isBound(), isGeneralEffect(before.advEffect1Id));
                    afterValue = applyBonus(after.advEffect1Value, after.advanceStar, after.advanceValue, after.isBound(), isGeneralEffect(after.advEffect1Id));
                    if (before.advEffect1Id != after.advEffect1Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("进阶效果%U:%U", new String[] {"1", GameUtil.formatEffectChange(before.advEffect1Id, beforeValue, after.advEffect1Id, afterValue) + newline}));
                    }

                    beforeValue = applyBonus(before.advEffect2Value, before.advanceStar, before.advanceValue, before.isBound(), isGeneralEffect(before.advEffect2Id));
                    afterValue = applyBonus(after.advEffect2Value, after.advanceStar, after.advanceValue, after.isBound(), isGeneralEffect(after.advEffect2Id));
                    if (before.advEffect2Id != after.advEffect2Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("进阶效果%U:%U", new String[] {"2", GameUtil.formatEffectChange(before.advEffect2Id, beforeValue, after.advEffect2Id, afterValue) + newline}));
                    }

                    beforeValue = applyBonus(before.advEffect3Value, before.advanceStar, before.advanceValue, before.isBound(), isGeneralEffect(before.advEffect3Id));
                    afterValue = applyBonus(after.advEffect3Value, after.advanceStar, after.advanceValue, after.isBound(), isGeneralEffect(after.advEffect3Id));
                    if (before.advEffect3Id != after.advEffect3Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("进阶效果%U:%U", new String[] {"3", GameUtil.formatEffectChange(before.advEffect3Id, beforeValue, after.advEffect3Id, afterValue) + newline}));
                    }

                    beforeValue = applyBonus(before.advEffect4Value, before.advanceStar, before.advanceValue, before.isBound(), isGeneralEffect(before.advEffect4Id));
                    afterValue = applyBonus(after.advEffect4Value, after.advanceStar, after.advanceValue, after.isBound(), isGeneralEffect(after.advEffect4Id));
                    if (before.advEffect4Id != after.advEffect4Id || beforeValue != afterValue)
                    {
                        text.append(GameUtil.fillTemplate("进阶效果%U:%U", new String[] {"4", GameUtil.formatEffectChange(before.advEffect4Id, beforeValue, after.advEffect4Id, afterValue) + newline}));
                    }

                    // The synthesis line appears when either side has text; a missing side shows
                    // the placeholder in colour 16439945.
                    if (before.hasSynthesisText() || after.hasSynthesisText())
                    {
                        text.append("合成技能" + ColorText.wrapColor(before.getSynthesisTextOrNone(), before.hasSynthesisText() ? 65280 : 16439945) + " -> " + ColorText.wrapColor(after.getSynthesisTextOrNone(), after.hasSynthesisText() ? 65280 : 16439945) + newline);
                    }

                    return text.toString();
                }
                else
                {
                    Object none = null;
                    // Mode 2 adds the base star line and, at the end, a synthesis comparison; mode
                    // 1 shows only the effect slots.
                    if (mode == 2)
                    {
                        text.append(GameUtil.fillTemplate("升星：%U --> %U \n", new String[] {GameActions.starString(before.starValue, before.starOrigin), GameActions.starString(after.starValue, after.starOrigin)}));
                    }

                    String change;
                    // As in mode 3, the bonus-aware formatter needs starOrigin above 0 on both
                    // items; otherwise describeChange compares raw values.
                    if (before.starOrigin > 0 && after.starOrigin > 0)
                    {
                        change = describeChangeAdvanced(before.effect1Id, before.effect1Value, before.effect1Extra, beforeBound, after.effect1Id, after.effect1Value, after.effect1Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.effect1Id, before.effect1Value, after.effect1Id, after.effect1Value);
                    }

                    if (!Util.isBlank(change) && (before.effect1Id != 131 || after.effect1Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("效果%U:%U", new String[] {"1", change}));
                        text.append("\n");
                    }

                    if (before.starOrigin > 0 && after.starOrigin > 0)
                    {
                        change = describeChangeAdvanced(before.effect2Id, before.effect2Value, before.effect2Extra, beforeBound, after.effect2Id, after.effect2Value, after.effect2Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.effect2Id, before.effect2Value, after.effect2Id, after.effect2Value);
                    }

                    if (!Util.isBlank(change) && (before.effect2Id != 131 || after.effect2Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("效果%U:%U", new String[] {"2", change}));
                        text.append("\n");
                    }

                    if (before.starOrigin > 0 && after.starOrigin > 0)
                    {
                        change = describeChangeAdvanced(before.effect3Id, before.effect3Value, before.effect3Extra, beforeBound, after.effect3Id, after.effect3Value, after.effect3Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.effect3Id, before.effect3Value, after.effect3Id, after.effect3Value);
                    }

                    if (!Util.isBlank(change) && (before.effect3Id != 131 || after.effect3Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("效果%U:%U", new String[] {"3", change}));
                        text.append("\n");
                    }

                    if (before.starOrigin > 0 && after.starOrigin > 0)
                    {
                        change = describeChangeAdvanced(before.bindEffect1Id, before.bindEffect1Value, before.bindEffect1Extra, beforeBound, after.bindEffect1Id, after.bindEffect1Value, after.bindEffect1Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.bindEffect1Id, before.bindEffect1Value, after.bindEffect1Id, after.bindEffect1Value);
                    }

                    if (!Util.isBlank(change) && (before.bindEffect1Id != 131 || after.bindEffect1Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("绑定效果%U:%U", new String[] {"1", change}));
                        text.append("\n");
                    }

                    if (before.starOrigin > 0 && after.starOrigin > 0)
                    {
                        change = describeChangeAdvanced(before.bindEffect2Id, before.bindEffect2Value, before.bindEffect2Extra, beforeBound, after.bindEffect2Id, after.bindEffect2Value, after.bindEffect2Extra, afterBound);
                    }
                    else
                    {
                        change = describeChange(before.bindEffect2Id, before.bindEffect2Value, after.bindEffect2Id, after.bindEffect2Value);
                    }

                    if (!Util.isBlank(change) && (before.bindEffect2Id != 131 || after.bindEffect2Id != 131))
                    {
                        text.append(GameUtil.fillTemplate("绑定效果%U:%U", new String[] {"2", change}));
                        text.append("\n");
                    }

                    if (mode == 2 && (!Util.isBlank(before.synthesisText) || !Util.isBlank(after.synthesisText)))
                    {
                        text.append("合成技能:" + (Util.isBlank(before.synthesisText) ? "没有效果" : ColorText.wrapColor(before.synthesisText, 16776960)) + "->" + (Util.isBlank(after.synthesisText) ? "没有效果" : ColorText.wrapColor(after.synthesisText, 16776960)));
                        text.append("\n");
                    }

                    return text.toString();
                }
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the no-effect placeholder for blank synthesis text, so comparison lines always have
     * something to show.
     */
    private String getSynthesisTextOrNone() {
        return Util.isBlank(this.synthesisText)?"没有效果":this.synthesisText;
    }

    /**
     * A broken inlay (bit 32) gives an empty string. The label depends on current, and the rate is
     * 100% while gemCount is below 3 and 50% from 3 upward.
     */
    public final String getSuccessRateText(boolean current)
    {
        if (this.isBroken())
        {
            return "";
        }
        else
        {
            String label = current?"成功率":"下次镶嵌成功率";
            String rate;
            if (this.gemCount < 3)
            {
                rate = label + "100%";
            }
            else
            {
                rate = label + "50%";
            }

            return "\n" + ColorText.wrapColor("(" + rate + ")", 16776960);
        }
    }

    public final boolean isBroken()
    {
        return (this.flags & 32) > 0;
    }

    /**
     * Needs both inlay fields nonzero. A broken inlay replaces the count with a note, and showMax
     * chooses between "count/maxEnhance" and the count alone, for example "4/10" versus "4".
     */
    public final String getEnhanceText(boolean showMax)
    {
        if (this.gemValueA != 0 && this.gemValueB != 0)
        {
            String effect = GameTables.describeEffect(this.gemValueA, this.gemValueB);
            String result;
            if (this.isBroken())
            {
                result = effect + "(镶嵌破损)";
            }
            else if (showMax)
            {
                result = effect + GameUtil.fillPlaceholder("(镶嵌%U)", this.gemCount + "/" + this.maxEnhance);
            }
            else
            {
                result = effect + GameUtil.fillPlaceholder("(镶嵌%U)", this.gemCount + "");
            }

            return result;
        }
        else
        {
            return "";
        }
    }

    /**
     * The label is written once: before the first enchant, or before the second when the first is
     * absent. Each enchant needs both its type and value nonzero.
     */
    public final String getEnchantText() {
        String text = "";
        if (this.enchantType1 != 0 && this.enchantValue1 != 0) {
            text = text + "附魔属性: " + GameTables.describeEffect(this.enchantType1, this.enchantValue1);
        }

        if (this.enchantType2 != 0 && this.enchantValue2 != 0) {
            if (this.enchantType1 == 0 || this.enchantValue1 == 0) {
                text = text + "附魔属性: ";
            }

            text = text + " " + GameTables.describeEffect(this.enchantType2, this.enchantValue2);
        }

        return text;
    }

    /**
     * Returns an empty string when getAbilityLevel is 0 or the suit table is null or empty. The
     * worn count comes from the hero's board only for normal kinds; otherwise it stays 0 and no
     * entry can activate.
     */
    private String buildSuitText(Hero hero)
    {
        StringBuffer text = new StringBuffer();
        int suitId;
        if ((suitId = this.getAbilityLevel()) <= 0)
        {
            return "";
        }
        else
        {
            short[] suitData;
            if ((suitData = GameActions.getShortArray(suitId)) != null && suitData.length > 0)
            {
                int wornCount = 0;
                if (this.isNormalKind() && hero != null && hero.board != null)
                {
                    wornCount = hero.board.countWithValue(suitId);
                }

                text.append(ColorText.wrapColor("套装效果:", 16776960));
                int pos = 0;

                // each entry: required piece count, effect id, effect value, VIP-only flag
                while (pos < suitData.length)
                {
                    // Each pass reads four entries, so the array length must be a multiple of
                    // four. For example {2, 80, 10, 0} is a two-piece, non-VIP entry.
                    short required = suitData[pos++];
                    short effectId = suitData[pos++];
                    short effectValue = suitData[pos++];
                    byte vipFlag;
                    int vipOnly = (vipFlag = (byte)suitData[pos++]) > 0?1:0;
                    int active = 0;
                    int effectColor = 11576954;
                    // A non-VIP entry activates once the hero wears at least the required count; a
                    // null hero leaves every entry inactive.
                    if (hero != null && vipOnly == 0 && wornCount >= required)
                    {
                        active = 1;
                    }

                    int noteColor = 11576954;
                    if (hero != null && vipOnly != 0)
                    {
                        // For a hero whose owner id matches the global player's, canBeTargeted or
                        // a VIP level above 0 activates a VIP entry. For other heroes only a VIP
                        // level counts, and both cases still need the piece count.
                        if (hero.getOwnerId() == GameActions.player.getOwnerId())
                        {
                            if ((GameActions.canBeTargeted(hero) || hero.getVipLevel() > 0) && wornCount >= required)
                            {
                                active = 1;
                            }
                        }
                        else if (hero.getVipLevel() > 0 && wornCount >= required)
                        {
                            active = 1;
                        }
                    }

                    // Active entries switch both the effect text and the note to the highlight
                    // colours; inactive ones keep colour 11576954.
                    if (active != 0)
                    {
                        noteColor = 16777215;
                        effectColor = 65280;
                    }

                    String note = "";
                    if (vipOnly != 0)
                    {
                        note = " (只对VIP有效)";
                    }

                    text.append("\n");
                    text.append(ColorText.wrapColor(GameUtil.fillTemplate("%U件：%U", new String[] {required + "", GameTables.describeEffect(effectId, effectValue)}), effectColor));
                    text.append(ColorText.wrapColor(note, noteColor));
                }

                return text.toString();
            }
            else
            {
                return "";
            }
        }
    }

    /**
     * Level 1 uses a fixed label instead of the level template. The text turns 16711680 when the
     * hero's VIP level is below the item's, or when GameActions.isCooldownOver reports true for
     * the hero; a null hero never colours it.
     */
    private String buildVipText(Hero hero) {
        String label = GameUtil.fillPlaceholder(TextTable.getText(177), this.vipLevel + "");
        if (this.vipLevel == 1) {
            label = "专用";
        }

        boolean unusable;
        if (!(unusable = hero != null && hero.getVipLevel() < this.vipLevel)) {
            unusable = hero != null && GameActions.isCooldownOver(hero);
        }

        String vipText = "VIP" + label;
        if (unusable) {
            return ColorText.wrapColor(vipText, 16711680);
        }

        return vipText;
    }

    /**
     * Without the name header; useItem and useFrom call describeFull directly with width -1.
     */
    public String describe(Hero hero, int width) {
        return this.describeFull(hero, width, false);
    }

    /**
     * Builds the header lines directly into sb and collects body lines as {text, colour-or-null}
     * pairs. GameUtil.buildText lays those pairs out at the given width. Extra text and the suit
     * block are appended after that layout.
     */
    public String describeFull(Hero hero, int width, boolean withName) {
        StringBuffer sb = new StringBuffer();
        Vector info = new Vector();
        int lines = 0;
        Object none = null;
        byte itemCategory = this.getCategory();
        if (withName) {
            sb.append(this.getDisplayName(false));
            sb.append("\n");
        }

        // Bound items show both star strings plainly. Unbound items show them tinted, with a note
        // chosen by starValue and advanceValue; when starValue is 0 or below, the base stars are
        // drawn with value 0.
        if (this.starOrigin > 0) {
            if (this.isBound()) {
                sb.append(GameActions.starString(this.starValue, this.starOrigin) + " " + GameActions.starStringColored(this.advanceValue, this.advanceStar) + "\n");
            } else if (this.starValue <= 0) {
                if (this.advanceValue > 0) {
                    sb.append(ColorText.wrapColor(GameActions.starString((byte)0, this.starOrigin) + " " + GameActions.starStringColored(this.advanceValue, this.advanceStar) + " (绑定激活)\n", 11576954));
                } else {
                    sb.append(ColorText.wrapColor(GameActions.starString((byte)0, this.starOrigin) + " " + GameActions.starStringColored(this.advanceValue, this.advanceStar) + " (绑定升星)\n", 11576954));
                }
            } else {
                sb.append(ColorText.wrapColor(GameActions.starString(this.starValue, this.starOrigin) + " " + GameActions.starStringColored(this.advanceValue, this.advanceStar) + " (绑定激活)\n", 11576954));
            }
        }

        String status;
        // Kind 17 skips the whole bind, type and quality line. Auto-binding is reported ahead of
        // flag-based binding.
        if (this.kind != 17) {
            status = "不绑定";
            if (this.isAutoBound()) {
                status = "自动绑定";
            } else if (this.isBound()) {
                status = "已绑定";
            }

            sb.append(status);
            if (this.hasFlag16()) {
                sb.append(" 可鉴定");
            }

            sb.append("    " + GameTables.getItemTypeName(this.typeId));
            String qualityText;
            if (this.isEquipType()) {
                qualityText = ColorText.wrapColor(GameTables.getQualityName(this.quality, this.isSkillItem()), GameTables.getQualityColor((int)this.quality));
                sb.append("    " + qualityText);
            }

            sb.append("\n");
        }

        // Skill items (type 32) stop after the level and VIP text; none of the effect or
        // requirement lines are built.
        if (this.isSkillItem()) {
            sb.append(GameUtil.fillPlaceholder("等级%U", this.requiredLevel + ""));
            if (this.vipLevel != 0) {
                sb.append(this.buildVipText(hero));
            }

            return sb.toString();
        } else {
            // The attack, hit, attack-count and attack-type lines apply only to category 1. The
            // attack line needs both ends of the range nonzero.
            if (itemCategory == 1) {
                if (this.attackMin != 0 && this.attackMax != 0) {
                    info.addElement(new Object[] {GameUtil.fillPlaceholder("攻击:%U", this.attackMin + "~" + this.attackMax), null});
                }

                if (this.getHitRate() != 0) {
                    info.addElement(new Object[] {GameUtil.fillPlaceholder("命中:%U", this.getHitRate() + ""), null});
                }

                if (this.attackCount != 0) {
                    info.addElement(new Object[] {GameUtil.fillPlaceholder("攻击次数:%U次", this.attackCount + 1 + ""), null});
                }

                if (this.typeId != 24) {
                    info.addElement(new Object[] {GameTables.getAtkTypeName(this.dodgeValue), null});
                }
            }

            // Base slots need a nonzero raw value to be listed. Ids 121 and 131 get colour
            // 11576954, and 131 yields empty text through describeEffect.
            if (this.effect1Id != 0 && this.effect1Value != 0) {
                int color = 65280;
                if (isRatioEffect(this.effect1Id)) {
                    color = 11576954;
                }

                short value = applyBonus(this.effect1Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect1Id));
                info.addElement(new Object[] {this.describeEffect(this.effect1Id, value), new Integer(color)});
            }

            if (this.effect2Id != 0 && this.effect2Value != 0) {
                int color = 65280;
                if (isRatioEffect(this.effect2Id)) {
                    color = 11576954;
                }

                short value = applyBonus(this.effect2Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect2Id));
                info.addElement(new Object[] {this.describeEffect(this.effect2Id, value), new Integer(color)});
            }

            if (this.effect3Id != 0 && this.effect3Value != 0) {
                int color = 65280;
                if (isRatioEffect(this.effect3Id)) {
                    color = 11576954;
                }

                short value = applyBonus(this.effect3Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect3Id));
                info.addElement(new Object[] {this.describeEffect(this.effect3Id, value), new Integer(color)});
            }

            // Computed once and shared by both bind slots. Kind 17 gets no note at all, and
            // unbound items get the needs-binding note and colour 11576954.
            int bindColor = 65280;
            String bindNote = "";
            if (this.kind != 17) {
                if (!this.isBound()) {
                    bindColor = 11576954;
                    bindNote = "(需绑定)";
                } else {
                    bindNote = "(" + TextTable.getText(132) + ")";
                }
            }

            short bindValue;
            String bindText;
            int lineColor;
            if (this.bindEffect1Id != 0 && this.bindEffect1Value != 0) {
                bindValue = applyBonus(this.bindEffect1Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.bindEffect1Id));
                bindText = this.describeEffect(this.bindEffect1Id, bindValue);
                lineColor = bindColor;
                // Ids 121 and 131 skip the bind note and get their own colour; blank text is
                // dropped.
                if (isRatioEffect(this.bindEffect1Id)) {
                    lineColor = 11576954;
                } else {
                    bindText = bindText + bindNote;
                }

                if (!Util.isBlank(bindText)) {
                    info.addElement(new Object[] {bindText, new Integer(lineColor)});
                }
            }

            if (this.bindEffect2Id != 0 && this.bindEffect2Value != 0) {
                bindValue = applyBonus(this.bindEffect2Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.bindEffect2Id));
                bindText = this.describeEffect(this.bindEffect2Id, bindValue);
                lineColor = bindColor;
                if (isRatioEffect(this.bindEffect2Id)) {
                    lineColor = 11576954;
                } else {
                    bindText = bindText + bindNote;
                }

                if (!Util.isBlank(bindText)) {
                    info.addElement(new Object[] {bindText, new Integer(lineColor)});
                }
            }

            // The inlay and enchant entries are added even when their text is empty; presumably
            // buildText handles empty entries.
            info.addElement(new Object[] {this.getEnhanceText(false), new Integer(65280)});
            info.addElement(new Object[] {this.getEnchantText(), new Integer(65280)});
            if (this.advanced) {
                this.addAdvancedEffects(info);
            }

            if (!Util.isBlank(this.synthesisText)) {
                info.addElement(new Object[] {this.synthesisText, new Integer(16776960)});
            }

            // Each nonzero guard adds a segment, and the armour line is added only if at least one
            // exists.
            String armor = "";
            if (this.slashGuard != 0) {
                armor = armor + "  " + GameUtil.fillPlaceholder("劈砍%U", this.slashGuard + "");
            }

            if (this.pierceGuard != 0) {
                armor = armor + "  " + GameUtil.fillPlaceholder("穿刺%U", this.pierceGuard + "");
            }

            if (this.magicGuard != 0) {
                armor = armor + "  " + GameUtil.fillPlaceholder("魔法%U", this.magicGuard + "");
            }

            if (!Util.isBlank(armor)) {
                info.addElement(new Object[] {GameUtil.fillPlaceholder("护甲:%U", armor), null});
            }

            String requirements = "";
            String part;
            boolean lacking;
            if (this.requiredLevel != 0) {
                // Each requirement the hero does not meet is wrapped in 16711680. With a null hero
                // nothing is marked, because lacking stays false.
                lacking = hero != null && hero.getAttribute(106) < this.requiredLevel;
                part = GameUtil.fillPlaceholder(TextTable.getText(177), this.requiredLevel + "");
                requirements = requirements + (lacking?ColorText.wrapColor(part, 16711680):part);
            }

            if (this.vipLevel != 0 && this.kind != 17) {
                requirements = requirements + this.buildVipText(hero);
            }

            if (this.requiredStrength != 0) {
                lacking = hero != null && hero.getAttribute(6) < this.requiredStrength;
                part = GameUtil.fillPlaceholder("%U力量", "  " + this.requiredStrength);
                requirements = requirements + (lacking?ColorText.wrapColor(part, 16711680):part);
            }

            if (this.requiredBody != 0) {
                lacking = hero != null && hero.getAttribute(7) < this.requiredBody;
                part = GameUtil.fillPlaceholder("%U体质", "  " + this.requiredBody);
                requirements = requirements + (lacking?ColorText.wrapColor(part, 16711680):part);
            }

            if (this.requiredAgility != 0) {
                lacking = hero != null && hero.getAttribute(8) < this.requiredAgility;
                part = GameUtil.fillPlaceholder("%U敏捷", "  " + this.requiredAgility);
                requirements = requirements + (lacking?ColorText.wrapColor(part, 16711680):part);
            }

            if (this.requiredWisdom != 0) {
                lacking = hero != null && hero.getAttribute(9) < this.requiredWisdom;
                part = GameUtil.fillPlaceholder("%U智力", "  " + this.requiredWisdom);
                requirements = requirements + (lacking?ColorText.wrapColor(part, 16711680):part);
            }

            if (this.requiredPerception != 0) {
                lacking = hero != null && hero.getAttribute(10) < this.requiredPerception;
                part = GameUtil.fillPlaceholder("%U感知", "  " + this.requiredPerception);
                requirements = requirements + (lacking?ColorText.wrapColor(part, 16711680):part);
            }

            if (!Util.isBlank(requirements)) {
                info.addElement(new Object[] {GameUtil.fillPlaceholder("需求%U", requirements), null});
            }

            // Area is shown for any value of 0 or above, but sustained rounds only above 1.
            if (itemCategory == 4) {
                if (this.areaRange >= 0) {
                    info.addElement(new Object[] {GameUtil.fillPlaceholder("范围:%U", GameTables.getSkillAreaName(this.areaRange)), null});
                }

                if (this.sustainedRounds > 1) {
                    info.addElement(new Object[] {GameUtil.fillPlaceholder("持续%U回合", this.sustainedRounds + ""), null});
                }
            }

            int maxValue;
            // The durability line is skipped for kind 17 and whenever computePower returns 0. It
            // turns 16711680 when durability is 0 or below.
            if (this.kind != 17 && (maxValue = this.computePower(hero)) != 0) {
                status = GameUtil.fillPlaceholder("耐久:%U", this.durability + "/" + maxValue);
                if (this.durability <= 0) {
                    info.addElement(new Object[] {status, new Integer(16711680)});
                } else {
                    info.addElement(new Object[] {status, null});
                }
            }

            // Timed items show the remaining time, or an expired note in 16711680. Kind 17 uses
            // its own label and reports "not activated" instead of "expired" when the hero's VIP
            // level is below 1.
            if (this.isLocked()) {
                int timeColor = 65280;
                String timeLabel = "时效:";
                if (this.kind == 17) {
                    timeLabel = "VIP期限:";
                }

                String timeText;
                if (this.isExpired()) {
                    if (this.kind == 17 && hero != null && hero.getVipLevel() < 1) {
                        timeText = timeLabel + "未激活";
                    } else {
                        timeText = timeLabel + "已过期";
                    }

                    timeColor = 16711680;
                } else {
                    timeText = timeLabel + this.getRemainingTimeText();
                }

                info.addElement(new Object[] {timeText, new Integer(timeColor)});
            }

            // Extra text goes through getExtraText, so "0" and empty values add no line.
            sb.append(GameUtil.buildText(info, width));
            new Vector();
            String extra;
            if (!Util.isBlank(extra = this.getExtraText())) {
                sb.append(extra);
                sb.append("\n");
            }

            sb.append(this.buildSuitText(hero));
            return sb.toString();
        }
    }

    /**
     * Appends up to four advanced lines to the caller's vector. Each needs a nonzero id and value
     * and is scaled with advanceStar and advanceValue. Unbound items, and ids 121 and 131, get
     * colour 7039851 instead of 4177151; the bind note is skipped for 121 and 131.
     */
    public final void addAdvancedEffects(Vector lines) {
        int baseColor = 4177151;
        String bindNote = "";
        if (this.kind != 17) {
            if (!this.isBound()) {
                bindNote = "(需绑定)";
            } else {
                bindNote = "(" + TextTable.getText(132) + ")";
            }
        }

        int color;
        short value;
        String line;
        if (this.advEffect1Id != 0 && this.advEffect1Value != 0) {
            color = baseColor;
            if (!this.isBound() || isRatioEffect(this.advEffect1Id)) {
                color = 7039851;
            }

            value = applyBonus(this.advEffect1Value, this.advanceStar, this.advanceValue, this.isBound(), isGeneralEffect(this.advEffect1Id));
            line = this.describeEffect(this.advEffect1Id, value);
            if (!isRatioEffect(this.advEffect1Id)) {
                line = line + bindNote;
            }

            lines.addElement(new Object[] {line, new Integer(color)});
        }

        if (this.advEffect2Id != 0 && this.advEffect2Value != 0) {
            color = baseColor;
            if (!this.isBound() || isRatioEffect(this.advEffect2Id)) {
                color = 7039851;
            }

            value = applyBonus(this.advEffect2Value, this.advanceStar, this.advanceValue, this.isBound(), isGeneralEffect(this.advEffect2Id));
            line = this.describeEffect(this.advEffect2Id, value);
            if (!isRatioEffect(this.advEffect2Id)) {
                line = line + bindNote;
            }

            lines.addElement(new Object[] {line, new Integer(color)});
        }

        if (this.advEffect3Id != 0 && this.advEffect3Value != 0) {
            color = baseColor;
            if (!this.isBound() || isRatioEffect(this.advEffect3Id)) {
                color = 7039851;
            }

            value = applyBonus(this.advEffect3Value, this.advanceStar, this.advanceValue, this.isBound(), isGeneralEffect(this.advEffect3Id));
            line = this.describeEffect(this.advEffect3Id, value);
            if (!isRatioEffect(this.advEffect3Id)) {
                line = line + bindNote;
            }

            lines.addElement(new Object[] {line, new Integer(color)});
        }

        if (this.advEffect4Id != 0 && this.advEffect4Value != 0) {
            color = baseColor;
            if (!this.isBound() || isRatioEffect(this.advEffect4Id)) {
                color = 7039851;
            }

            value = applyBonus(this.advEffect4Value, this.advanceStar, this.advanceValue, this.isBound(), isGeneralEffect(this.advEffect4Id));
            line = this.describeEffect(this.advEffect4Id, value);
            if (!isRatioEffect(this.advEffect4Id)) {
                line = line + bindNote;
            }

            lines.addElement(new Object[] {line, new Integer(color)});
        }

    }

    /**
     * Ids 121 and 131 share special colouring and skip the bind note in every display method.
     */
    private static boolean isRatioEffect(int effectId)
    {
        return effectId == 121 || effectId == 131;
    }

    /**
     * Rounds up to whole minutes: 90,000 ms left gives 1 minute with 30,000 ms over, so 2 minutes.
     * Returns an empty string once the deadline has passed.
     */
    protected String getRemainingTimeText()
    {
        long remaining;
        if ((remaining = this.expireTime - System.currentTimeMillis()) <= 0L)
        {
            return "";
        }
        else
        {
            int minutes = (int)(remaining / 60000L);
            if (remaining % 60000L > 0L)
            {
                ++minutes;
            }

            return GameUtil.formatMinutes(minutes, true);
        }
    }

    /**
     * Id 131 always yields an empty string, which the callers' blank checks use to suppress that
     * slot.
     */
    protected String describeEffect(int effectId, short value)
    {
        return effectId == 131?"":GameTables.describeEffect(effectId, value);
    }

    private String decorateName(int frame)
    {
        return ColorText.imageTag(this.colorIndex, this.quality, frame);
    }

    /**
     * Colours the name by quality and adds the advanced suffix; withIcon prefixes the frame-0
     * image tag.
     */
    public final String getDisplayName(boolean withIcon)
    {
        int color = GameTables.getQualityColor(this.quality);
        String name = ColorText.wrapColor(this.itemName, color);
        String suffix = "";
        if (this.advanced)
        {
            suffix = ColorText.wrapColor("(进阶)", 16776960);
        }

        return !withIcon?name + suffix:this.decorateName(0) + name + suffix;
    }

    /**
     * Lays items out two per row: an even array index is followed by spaces and an odd one by a
     * newline. Null entries are skipped, but the pairing still follows array position, not the
     * count of printed items.
     */
    public static String describeAll(GameItem[] items)
    {
        if (items == null)
        {
            return "";
        }
        else
        {
            StringBuffer text = new StringBuffer();

            for(int index = 0; index < items.length; ++index)
            {
                GameItem item;
                if ((item = items[index]) != null)
                {
                    text.append(item.getShortDescription());
                    if ((index & 1) == 0)
                    {
                        text.append("    ");
                    }
                    else
                    {
                        text.append("\n");
                    }
                }
            }

            return text.toString();
        }
    }

    /**
     * Category values of 1 or below use image frame 0; larger values are passed as the frame.
     */
    public final String getShortDescription() {
        short frame;
        if ((frame = this.category) <= 1) {
            frame = 0;
        }

        return this.decorateName(frame) + this.getDisplayName(false);
    }

    /**
     * On the first call it sends a blocking request for this itemId and decodes the reply into
     * this item. It then resets durability to power, applies the block updates and sets bit 1024.
     * Later calls skip the request and just show the notice.
     */
    public final boolean useItem() {
        PacketBuffer packet;
        if (!this.hasFlagBit(1024)) {
            // A failed send, a missing reply or a decode exception returns false without setting
            // bit 1024, so the next call tries again. Fields decoded before an exception stay
            // changed.
            if (!PacketBuilder.sendBlocking(packet = PacketBuilder.buildMailRequest(this.itemId))) {
                return false;
            }

            if ((packet = PacketBuilder.getLastPacket()) == null) {
                return false;
            }

            try {
                decodeDetails(this, packet);
                this.durability = this.power;
                PacketBuilder.applyBlockUpdates(packet);
                this.setFlagBit(true, 1024);
            } catch (Exception e) {
                return false;
            }
        }

        ScreenBuilder.showNotice(this.itemName, this.describeFull(GameActions.player, -1, false), 6, true);
        return true;
    }

    /**
     * Same caching pattern as useItem, but the request is keyed by the mail id and this item's
     * kind. It decodes with decodeInto, which catches its own exceptions, so the catch here only
     * covers the block updates. A null mail returns false.
     */
    public final boolean useFrom(Mail mail)
    {
        if (mail == null)
        {
            return false;
        }
        else
        {
            PacketBuffer packet;
            if (!this.hasFlagBit(1024))
            {
                // The kind is sent as a byte, so only kinds in -128..127 pass unchanged.
                if (!PacketBuilder.sendBlocking(packet = PacketBuilder.buildLongByteRequest(mail.mailId, (byte)this.kind)))
                {
                    return false;
                }

                if ((packet = PacketBuilder.getLastPacket()) == null)
                {
                    return false;
                }

                try
                {
                    decodeInto(this, packet);
                    PacketBuilder.applyBlockUpdates(packet);
                    this.setFlagBit(true, 1024);
                }
                catch (Exception e)
                {
                    return false;
                }
            }

            ScreenBuilder.showNotice(this.itemName, this.describeFull(GameActions.player, -1, false), 6, true);
            return true;
        }
    }

    /**
     * True only for 1, 3, 5, 7 and 9; every other value, including 11 and negatives, is false.
     */
    public static boolean isOddLevel(short level) {
        switch(level) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
                return true;
            case 2:
            case 4:
            case 6:
            case 8:
            default:
                return false;
        }
    }

    /**
     * The listed ids return false, and every other id returns true, including ids not named in
     * either group. applyBonus therefore scales, for example, 83 but never 80 or 121.
     */
    public static boolean isGeneralEffect(short effectId)
    {
        switch (effectId)
        {
            case 80:
            case 81:
            case 82:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 121:
            case 131:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 176:
            case 177:
            case 179:
            case 180:
            case 181:
            case 182:
            case 183:
            case 184:
            case 185:
            case 186:
                return false;
            case 83:
            case 98:
            case 120:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 132:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 167:
            case 168:
            case 169:
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 178:
            default:
                return true;
        }
    }

    /**
     * Produces the same base and bind lines as describeFull, with the same colour and bind-note
     * rules, as a single string. Slots whose text is blank are dropped.
     */
    public final String getAttrSummary()
    {
        String line;
        String summary = "";
        if (this.effect1Id != 0 && this.effect1Value != 0)
        {
            int color = 65280;
            if (isRatioEffect(this.effect1Id))
            {
                color = 11576954;
            }

            short value = applyBonus(this.effect1Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect1Id));
            if (!Util.isBlank(line = this.describeEffect(this.effect1Id, value)))
            {
                summary = summary + ColorText.wrapColor(line, color) + "\n";
            }
        }

        if (this.effect2Id != 0 && this.effect2Value != 0)
        {
            int color = 65280;
            if (isRatioEffect(this.effect2Id))
            {
                color = 11576954;
            }

            short value = applyBonus(this.effect2Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect2Id));
            if (!Util.isBlank(line = this.describeEffect(this.effect2Id, value)))
            {
                summary = summary + ColorText.wrapColor(line, color) + "\n";
            }
        }

        if (this.effect3Id != 0 && this.effect3Value != 0)
        {
            int color = 65280;
            if (isRatioEffect(this.effect3Id))
            {
                color = 11576954;
            }

            short value = applyBonus(this.effect3Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.effect3Id));
            if (!Util.isBlank(line = this.describeEffect(this.effect3Id, value)))
            {
                summary = summary + ColorText.wrapColor(line, color) + "\n";
            }
        }

        int bindColor = 65280;
        String bindNote = "";
        if (this.kind != 17)
        {
            if (!this.isBound())
            {
                bindColor = 11576954;
                bindNote = "(需绑定)";
            }
            else
            {
                bindNote = "(" + TextTable.getText(132) + ")";
            }
        }

        if (this.bindEffect1Id != 0 && this.bindEffect1Value != 0)
        {
            short value = applyBonus(this.bindEffect1Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.bindEffect1Id));
            int color = bindColor;
            if (isRatioEffect(this.bindEffect1Id))
            {
                color = 11576954;
                line = this.describeEffect(this.bindEffect1Id, value);
            }
            else
            {
                line = this.describeEffect(this.bindEffect1Id, value) + bindNote;
            }

            if (!Util.isBlank(line))
            {
                summary = summary + ColorText.wrapColor(line, color) + "\n";
            }
        }

        if (this.bindEffect2Id != 0 && this.bindEffect2Value != 0)
        {
            short value = applyBonus(this.bindEffect2Value, this.starOrigin, this.starValue, this.isBound(), isGeneralEffect(this.bindEffect2Id));
            int color = bindColor;
            if (isRatioEffect(this.bindEffect2Id))
            {
                color = 11576954;
                line = this.describeEffect(this.bindEffect2Id, value);
            }
            else
            {
                line = this.describeEffect(this.bindEffect2Id, value) + bindNote;
            }

            if (!Util.isBlank(line))
            {
                summary = summary + ColorText.wrapColor(line, color) + "\n";
            }
        }

        // Appends the raw extraText field, without the filtering getExtraText applies.
        return summary + this.extraText;
    }
}
