/*
 * Client-side pet model built on Hero. Pets are decoded from server packets in two layouts: a full
 * one through decodeInto and a brief one through decode. Attributes are computed from base stats,
 * item bonuses and percent boosts that come through the owner and the owner's gear. Request flows
 * (fetch details, rename, list seal options, seal) each call PacketBuilder.sendBlocking and then
 * read the reply from PacketBuilder.getLastPacket. Bit 32 set through setBits marks a pet whose
 * details were already fetched, so fetchPet and fetchPetWith skip the network for it.
 */
package unnamed;

import java.util.Vector;

public final class ItemBox extends Hero
{

    /**
     * Index 0 goes to Unit2.getCurrencyName and index 1 is the amount shown; renamePet also passes
     * the whole array to GameActions.buildStats to get three values for Unit2.canAfford. When
     * index 1 is 0 or less, renaming skips both the cost prompt and the affordability check.
     */
    public static int[] renameCost = {12, 50};
    /**
     * Raw value from the packet; getAttribute(32) returns it unchanged, while getAttackType folds
     * it to 0 or 1.
     */
    private byte attackType;
    /**
     * setAttribute(83) passes bounds 0 and 120 to Util.addClamped, and getAttribute(83) reads it
     * back.
     */
    public byte loyalty;
    private short power2;
    /**
     * getAttribute(35) and getAttribute(77) start from this value plus one.
     */
    private byte stage;
    private String heavenlySkill1;
    private String heavenlySkill2;
    /**
     * Bitmask tested by sumBonus; describeAttributes checks the bits produced by
     * GameTables.toFlagBit for indices 1 to 30.
     */
    public int statusFlags;
    public byte petType;
    public byte lockLevel;
    /**
     * May be null (fetchPetById passes null), so every owner-based bonus and the positioning step
     * check it first.
     */
    public Hero owner3;
    public short reserved;
    public byte extraByte;
    public byte quality;
    public int count4;
    public String label4;
    public GameItem item;
    /**
     * Absolute time in milliseconds; decodeInto adds the remaining duration from the packet to the
     * current clock.
     */
    public long expireTime;
    public byte growth;
    public byte insight;

    /**
     * Every pet is created with type 4; decode may overwrite this with the type read from its
     * packet.
     */
    public ItemBox(Hero owner)
    {
        this.setType((byte) 4);
        this.owner3 = owner;
    }

    public final byte getStage()
    {
        return this.stage;
    }

    public final byte getAttackType()
    {
        // Example: a raw value of 2 gives 1, and a raw value of 1 gives 0.
        return this.attackType == 0 || this.attackType == 2 ? (byte) 1 : (byte) 0;
    }

    /**
     * Reads the full pet layout field by field. PacketBuffer reads are sequential, so this order
     * must match the server exactly. Returns -1 for a null pet, the leading byte itself when it is
     * negative (nothing else is read), and 0 otherwise. Unlike decode, the id here is a single
     * byte.
     */
    public static int decodeInto(PacketBuffer packet, ItemBox pet)
    {
        if (pet == null)
        {
            return -1;
        }
        byte petId;
        if ((petId = packet.readByte()) < 0)
        {
            return petId;
        }
        pet.id = petId;
        pet.name = packet.readString();
        pet.power = packet.readByte();
        pet.extraValue = packet.readInt();
        pet.attack = packet.readInt();
        pet.defense = packet.readInt();
        pet.strength = packet.readInt();
        pet.agility = packet.readInt();
        pet.evasion = packet.readInt();
        pet.bonusC = packet.readShort();
        pet.bonusD = packet.readShort();
        pet.bonusE = packet.readShort();
        pet.bonusF = packet.readShort();
        pet.bonusG = packet.readShort();
        pet.growth = packet.readByte();
        pet.insight = packet.readByte();
        pet.critChance = (short) packet.readByte();

        pet.loyalty = packet.readByte();
        // Example: a remaining duration of 3,600,000 ms makes the pet expire one hour after
        // decoding.
        pet.expireTime = System.currentTimeMillis() + packet.readLong();
        pet.power2 = packet.readShort();
        pet.attackType = packet.readByte();
        pet.counterC = packet.readShort();
        pet.counterD = packet.readShort();
        pet.stage = packet.readByte();

        pet.petType = packet.readByte();
        pet.quality = packet.readByte();

        // The count byte sizes the array directly, so the server must send a value from 0 to 127.
        byte count = packet.readByte();
        pet.abilities = new short[count];
        for (int i = 0; i < count; i++)
        {
            pet.abilities[i] = packet.readShort();
        }

        pet.lastIndex = packet.readShort();
        pet.items = PacketBuilder.readSkillList(packet, false);
        pet.lockLevel = packet.readByte();
        pet.statusFlags = packet.readInt();

        // Places the pet on its owner's pixel position; ownerless pets keep their current
        // position.
        if (pet.owner3 != null)
        {
            pet.setPixelPos(pet.owner3.px, pet.owner3.py);
        }
        return 0;
    }

    /**
     * Brief layout with its own field order. Only this path fills heavenlySkill1 and
     * heavenlySkill2, which resetHistory and getSummaryText print. Returns the new pet.
     */
    public static ItemBox decode(PacketBuffer packet, Hero owner)
    {
        ItemBox pet = new ItemBox(owner);
        pet.id = packet.readInt();
        pet.setType((byte) packet.readShort());
        pet.name = packet.readString();
        pet.petType = packet.readByte();
        pet.quality = packet.readByte();
        pet.attackType = packet.readByte();
        pet.bonusC = packet.readShort();//force
        pet.bonusD = packet.readShort();//tizhi
        pet.bonusE = packet.readShort();//minjie
        pet.bonusF = packet.readShort();//zhili
        pet.bonusG = packet.readShort();//ganzhi
        pet.growth = packet.readByte();
        pet.insight = packet.readByte();
        pet.heavenlySkill1 = packet.readString();
        pet.heavenlySkill2 = packet.readString();
        pet.extraValue = packet.readInt();
        pet.statusFlags = packet.readInt();
        if (0 < 0)
        {
            return null;
        }
        return pet;
    }

    /**
     * Returns null whenever decodeInto reports a negative code, for example when the server sends
     * a negative leading byte.
     */
    public static ItemBox readPet(PacketBuffer packet, Hero owner)
    {
        ItemBox pet = new ItemBox(owner);
        int a;
        if ((a = decodeInto(packet, pet)) < 0)
        {
            return null;
        }
        return pet;
    }

    /**
     * A negative leading byte yields null before anything else is read. Otherwise it builds a
     * type-4 Unit2 and places it on the grid by integer-dividing the player's pixel position by
     * 24. For example, px 100 and py 50 give cell (4, 2). The player must be non-null.
     */
    public static Unit2 readBuilding(PacketBuffer packet, Unit2 player)
    {
        byte petId;

        if ((petId = packet.readByte()) < 0)
        {
            return null;
        }

        Unit2 building;
        (building = new Unit2((byte) 4)).id = petId;
        building.name = packet.readString();
        building.extraValue = packet.readInt();
        building.setGridPos(player.px / 24, player.py / 24);

        return building;
    }

    /**
     * True when any bit of i is set in statusFlags; with a single-bit mask this tests one flag.
     */
    public final boolean sumBonus(int i)
    {
        return (this.statusFlags & i) != 0;
    }

    /**
     * Rejects the flag when it is not 1, is already present in statusFlags, and
     * GameTables.computeAreaCode gives 26 for it; otherwise Hero decides.
     */
    public final boolean addFlag(int i)
    {
        if (i != 1 && sumBonus(i) && GameTables.computeAreaCode(i, true) == 26)
        {
            return false;
        }
        return super.addFlag(i);
    }

    public final boolean hasFlag(int i)
    {
        // The flag counts as held when statusFlags carries it and it maps to area code 25 or
        // equals the bit for index 30; in every other case Hero decides.
        return i != 1 && sumBonus(i) && (GameTables.computeAreaCode(i, true) == 25 || i == GameTables.toFlagBit(30)) ? true : super.hasFlag(i);
    }

    public final void setAttribute(int i, int i1)
    {
        switch (i)
        {
            case 83:
                // Only attribute 83 is handled here; every other index goes to Hero.
                this.loyalty = (byte) Util.addClamped(this.loyalty, i1, 0, 120);
                return;

            default:
                super.setAttribute(i, i1);
        }
    }

    /**
     * Recursive: cases 29 and 30 call back into cases 6 to 10 and 106. The default branch copies
     * the owner's gearA into this pet first, so Hero's computation sees the owner's gear.
     */
    public final int getAttribute(int i)
    {
        int i1 = 0;
        switch (i)
        {
            default:
                if (this.owner3 != null)
                {
                    this.gearA = this.owner3.gearA;
                }
                return super.getAttribute(i);

            case 6:
                // Cases 6 to 10 map the five base stats bonusC to bonusG to item stat indices 1/2,
                // 3/4, 5/6, 7/8 and 9/10, with owner boost indices 92 to 96.
                return this.calcAttribute(this.bonusC, 1, 2, (byte) 1, 0, 32767, 92);

            case 7:
                return this.calcAttribute(this.bonusD, 3, 4, (byte) 1, 0, 32767, 93);

            case 8:
                return this.calcAttribute(this.bonusE, 5, 6, (byte) 1, 0, 32767, 94);

            case 9:
                return this.calcAttribute(this.bonusF, 7, 8, (byte) 1, 0, 32767, 95);

            case 10:
                return this.calcAttribute(this.bonusG, 9, 10, (byte) 1, 0, 32767, 96);

            case 29:
                // Example: attr6 = 10, attr7 = 20 and attr106 = 1 give 100 + 30 + (20*65)/10 + 0 =
                // 260 before bonuses, with cacheA as the floor.
                return this.calcAttributeCapped(100 + 3 * this.getAttribute(6) + (this.getAttribute(7) * 65) / 10 + 20 * (this.getAttribute(106) - 1), this.cacheA, 11, 12, (byte) 1, 1, 9999999, 90);

            case 30:
                // Example: attr9 = 10, attr10 = 5 and attr106 = 3 give 40 + 50 + 10 + 10 = 110
                // before bonuses, with cacheB as the floor.
                return this.calcAttributeCapped(40 + this.getAttribute(9) * 5 + this.getAttribute(10) * 2 + 5 * (this.getAttribute(106) - 1), this.cacheB, 13, 14, (byte) 1, 1, 9999999, 91);

            case 32:
                return this.attackType;

            case 35: // '#'
            case 77: // 'M'
                // stage + 1 and level2 are bounded to 1..99 first; item bonus 130 is added
                // afterwards, so the result can exceed 99.
                return Util.addClamped(this.stage + 1, this.level2, 1, 99) + this.sumItemBonus(1, 130);

            case 43: // '+'
                // extraIndex is 0 here, so calcAttributeCapped skips the owner's percent boosts
                // and only gear and item bonuses apply.
                return this.calcAttributeCapped(this.power2, this.bonusM, 54, 24, (byte) 1, 0, 32767, 0);

            case 44: // ','
                return this.calcAttributeCapped(this.power2, this.bonusN, 56, 26, (byte) 1, 20, 32767, 0);

            case 73: // 'I'
                // The inner bound 0xf4240 is 1,000,000 and the outer one 0x5f5e0ff is 99,999,999.
                return Util.addClamped(this.calcAttributeCapped(this.counterC, 0, 0, 0, (byte) 1, 0, 0xf4240, 89), 0, 0, 0x5f5e0ff);

            case 74: // 'J'
                return Util.addClamped(this.calcAttributeCapped(this.counterD, 0, 0, 0, (byte) 1, 0, 0xf4240, 89), 0, 0, 0x5f5e0ff);

            case 75: // 'K'
                return 0;

            case 76: // 'L'
                return 0;

            case 78: // 'N'
                return 0;

            case 81: // 'Q'
                return 0;

            case 82: // 'R'
                return this.quality;

            case 83: // 'S'
                return this.loyalty;
        }
    }

    /**
     * Total is the base plus the item's flat bonus for statIndex. Percent sums the item bonus for
     * bonusIndex, the owner's computeBonus and item bonus for extraIndex, and the owner's gear. A
     * positive percent is applied once with integer division, so base 50 with 20% gives 60, and 50
     * with 1% gives 50. The result goes through addClamped with bounds 0 and 32767.
     */
    private int calcAttribute(int base, int statIndex, int bonusIndex, byte ratio, int minValue, int maxValue, int extraIndex)
    {
        int baseValue = base;
        int total = base + this.sumItemBonus(1, statIndex);
        int percent = this.sumItemBonus(1, bonusIndex);
        if (this.owner3 != null)
        {
            percent += this.owner3.computeBonus(extraIndex, false);
            percent += this.owner3.sumItemBonus(1, extraIndex);
        }
        if (this.owner3 != null && this.owner3.gearA != null)
        {
            total += this.owner3.gearA.getAttrValue(statIndex);
            percent += this.owner3.gearA.getAttrValue(bonusIndex);
        }
        if (percent > 0)
        {
            total += total * percent / 100;
        }
        return Util.addClamped(total, 0, 0, 32767);
    }

    /**
     * Same steps as calcAttribute, except the owner's percent boosts apply only when extraIndex is
     * positive, and floor, lowerBound and upperBound are passed through to addClamped.
     */
    private int calcAttributeCapped(int base, int floor, int statIndex, int bonusIndex, byte ratio, int lowerBound, int upperBound, int extraIndex)
    {
        int baseValue = base;
        int total = base + this.sumItemBonus(1, statIndex);
        int percent = this.sumItemBonus(1, bonusIndex);
        if (this.owner3 != null && extraIndex > 0)
        {
            percent += this.owner3.computeBonus(extraIndex, false);
            percent += this.owner3.sumItemBonus(1, extraIndex);
        }
        if (this.owner3 != null && this.owner3.gearA != null)
        {
            total += this.owner3.gearA.getAttrValue(statIndex);
            percent += this.owner3.gearA.getAttrValue(bonusIndex);
        }
        if (percent > 0)
        {
            total += total * percent / 100;
        }
        return Util.addClamped(total, floor, lowerBound, upperBound);
    }

    /**
     * Skips zero and negative values, so stats a pet lacks print no line.
     */
    private static void appendLine(String prefix, int value, StringBuffer buffer)
    {
        if (value <= 0)
        {
            return;
        }
        buffer.append(prefix + value + "\n");
    }

    /**
     * Whole days left, truncated by integer division: 1.5 days left gives 1, and an expired pet
     * gives 0 rather than a negative count.
     */
    public final int updateGraphicLink()
    {
        int days;
        if ((days = (int) ((this.expireTime - System.currentTimeMillis()) / (long) 86400000)) < 0)
        {
            days = 0;
        }
        return days;
    }

    /**
     * Returns false when the pet is locked and GameActions.isCooldownOver reports true for its
     * owner; otherwise returns whether expireTime is still in the future.
     */
    public final boolean propagatePosition()
    {
        if (this.lockLevel > 0 && this.owner3 != null && GameActions.isCooldownOver(this.owner3))
        {
            return false;
        }
        return this.expireTime > System.currentTimeMillis() ? true : false;
    }

    /**
     * The local player's attached pet and any pet already marked with bit 32 return true without a
     * request. Otherwise it sends the item id, decodes the reply into the same object and marks
     * bit 32 so later calls stay local. Returns false when there is no item, the send fails, or no
     * reply arrives.
     */
    public static boolean fetchPet(ItemBox pet)
    {
        if (pet != null && pet.item != null)
        {
            if (pet == GameActions.player.getAttached())
            {
                return true;
            }
            if (pet.hasBits(32))
            {
                return true;
            }
            PacketBuffer packet;
            if (!PacketBuilder.sendBlocking(packet = PacketBuilder.buildItemSend(pet.item.itemId)))
            {
                return false;
            }
            PacketBuffer packet2;
            if ((packet2 = PacketBuilder.getLastPacket()) == null)
            {
                return false;
            }
            ItemBox.decodeInto(packet2, pet);
            if (pet != null)
            {
                pet.refresh();
            }
            pet.setBits(true, 32);
            return true;
        }
        return false;
    }

    /**
     * Same flow as fetchPet, but the request comes from buildTypedPacket(i, objects), a null build
     * returns false, and no item link is required.
     */
    public static boolean fetchPetWith(ItemBox pet, int i, Object[] objects)
    {
        if (pet == null)
        {
            return false;
        }
        if (pet.hasBits(32))
        {
            return true;
        }
        PacketBuffer packet;
        if ((packet = PacketBuilder.buildTypedPacket(i, objects)) == null)
        {
            return false;
        }
        if (!PacketBuilder.sendBlocking(packet))
        {
            return false;
        }
        PacketBuffer packet2;
        if ((packet2 = PacketBuilder.getLastPacket()) == null)
        {
            return false;
        }
        ItemBox.decodeInto(packet2, pet);
        if (pet != null)
        {
            pet.refresh();
        }
        pet.setBits(true, 32);
        return true;
    }

    /**
     * Order: lock check, then a refusal if the item is protected, then cost confirmation and
     * affordability, then a name form prefilled with the current name, then the request. An empty
     * name or any failed step returns false without changing the pet.
     */
    public static boolean renamePet(ItemBox pet)
    {
        if (!SecurityQuestion.verifyLock())
        {
            return false;
        }
        if (pet == null)
        {
            return false;
        }
        if (pet != null && pet.item != null)
        {
            if (pet.item.isProtected())
            {
                ScreenBuilder.showAlert("上架的宠物不能改名！");
                return false;
            }
            int i;
            String s;
            // s is empty exactly when renameCost[1] is 0 or less, so the message box and
            // affordability check run only for a paid rename.
            if (!Util.isEmpty(s = ((i = ItemBox.renameCost[1]) <= 0 ? "" : GameUtil.fillPlaceholder("宠物改名需要花费%U", ColorText.wrapColor(Unit2.getCurrencyName(ItemBox.renameCost[0]) + i, 16711680)) + "\n")))
            {
                short a;
                // A result of 20 from the message box cancels the rename.
                if ((a = ScreenBuilder.showMessageBox("宠物改名", s + "是否继续？", 3)) == 20)
                {
                    return false;
                }

                int i1;
                int i2;
                int i3;
                int[] is = GameActions.buildStats(ItemBox.renameCost);
                i1 = is[0];
                i2 = is[1];
                i3 = is[2];
                if (!Unit2.canAfford(i1, i2, i3, false))
                {
                    return false;
                }
            }

            ItemBox pet2 = pet;
            PromptForm bagManager;
            PacketBuffer packet;
            if ((packet = PromptForm.awaitData(bagManager = PromptForm.createPetRenameForm(pet.name))) == null)
            {
                return false;
            }
            String s1;
            if (Util.isEmpty(s1 = packet.readString()))
            {
                return false;
            }
            PacketBuffer packet2;
            if (!PacketBuilder.sendBlocking(packet2 = PacketBuilder.buildNamedItem(pet.item.itemId, s1)))
            {
                return false;
            }
            PacketBuffer packet3;
            if ((packet3 = PacketBuilder.getLastPacket()) == null)
            {
                return false;
            }
            // The three ints in the reply are passed to Unit2.payCost before the name changes
            // locally.
            Unit2.payCost(packet3.readInt(), packet3.readInt(), packet3.readInt(), null);

            ItemBox pet3;
            pet3 = pet;
            // Both the pet and its inventory item get the new name, so item-based lists show it
            // too.
            pet.name = s1;
            pet3.item.itemName = s1;
            return true;
        }
        return false;
    }

    /**
     * Scans slots 0 through slotLimit inclusive and wraps each item of typeId 32 in a pet linked
     * to that item. Returns null when the owner or its inventory is null, and an empty vector when
     * there are no pets.
     */
    public static Vector getPetsOf(Hero owner)
    {
        if (owner == null)
        {
            return null;
        }
        Inventory bag;
        if ((bag = owner.board) == null)
        {
            return null;
        }
        Vector vector = new Vector();
        for (int i = 0; i <= bag.slotLimit; ++i)
        {
            GameItem item;
            if ((item = bag.getItemAt(i)) != null && item.typeId == (byte) 32)
            {
                Hero player = owner;
                GameItem petItem = item;
                ItemBox pet;
                if (item == null)
                {
                    pet = null;
                }
                else
                {
                    ItemBox created;
                    if (petItem.kind == 1)
                    {
                        // the pet in the pet's slot (1) is the one with the player: the local player's own is reused
                        if (player == GameActions.player)
                        {
                            created = (ItemBox) player.getAttached();
                        }
                        else
                        {
                            created = ItemBox.createPet(petItem, player);
                        }
                    }
                    else
                    {
                        created = ItemBox.createPet(petItem, player);
                    }
                    // Linking the item here also gives the reused attached pet its item, which
                    // fetchPet and renamePet need.
                    created.item = petItem;
                    pet = created;
                }
                vector.addElement(pet);
            }
        }
        return vector;
    }

    /**
     * Copies the item's name, required level, extra code and quality before createGraphic(false),
     * so the graphic is built from those fields.
     */
    private static ItemBox createPet(GameItem item, Hero pPlayer)
    {
        ItemBox pet = new ItemBox(pPlayer);
        ItemBox pet2;
        pet2 = pet;
        pet.name = item.itemName;
        pet.power = item.requiredLevel;
        pet.extraValue = item.extraCode;
        pet.quality = item.quality;
        Sprite sprite;
        sprite = pet2.createGraphic(false);
        pet.graphic = sprite;
        return pet;
    }

    /**
     * z1 picks ", " instead of a newline as the separator, and the separator goes only before the
     * second and later entries. With z1 set and i positive, at most i entries are shown and "..."
     * is appended when another flag follows. z2 appends the pet buff name and colours entries
     * whose area code is not 30. A statusFlags value of 0 or below yields an empty string.
     */
    public final String describeAttributes(boolean z1, int i, boolean z2)
    {
        String s = "\n";
        if (z1)
        {
            s = ", ";
        }
        StringBuffer buffer = new StringBuffer();

        if (this.statusFlags > 0)
        {
            int i2;
            String s2;
            int i1 = 0;
            for (i2 = 1; i2 <= 30; i2++)
            {
                boolean c;
                if ((c = this.sumBonus(GameTables.toFlagBit(i2))))
                {
                    if (z1 && i > 0)
                    {
                        // Example: flags A, B and C set, z1 true, i = 2 gives "A, B...", because
                        // the check on the third flag sees i1 = 2.
                        if (i1 >= i)
                        {
                            buffer.append("...");
                            break;
                        }
                    }

                    s2 = "";
                    if (z2)
                    {
                        s2 = ": " + GameTables.getPetBuffName(i2);
                    }

                    if (GameTables.getAreaCode(i2) == 30)
                    {

                        if (i1 > 0)
                        {
                            buffer.append(s);
                        }

                        buffer.append(GameTables.getBuffName(i2) + s2);
                    }
                    else
                    {
                        if (z2)
                        {
                            if (i1 > 0)
                            {
                                buffer.append(s);
                            }
                            buffer.append(ColorText.wrapColor(GameTables.getBuffName(i2), 65280) + s2);
                        }
                        else
                        {
                            if (i1 > 0)
                            {
                                buffer.append(s);
                            }
                            buffer.append(GameTables.getBuffName(i2) + s2);
                        }
                    }
                    ++i1;
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Full multi-line description: quality in its colour, attack type, name, type, positive base
     * stats, growth and insight as star ratings, talents, and then at most three innate states
     * with buff names.
     */
    public final String resetHistory()
    {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("品质:" + ColorText.wrapColor(GameTables.getQualityName(this.quality, true), GameTables.getQualityColor(this.quality)) + "\n");
        // Prints the result of GameTables.getAreaCode for the raw attackType byte.
        buffer.append("攻击类型:" + GameTables.getAreaCode(this.attackType) + "\n");
        buffer.append("名称:" + this.name + "\n");
        buffer.append("类型:" + GameTables.getJobName(this.petType) + "\n");
        appendLine("力量:", this.bonusC, buffer);
        appendLine("体质:", this.bonusD, buffer);
        appendLine("敏捷:", this.bonusE, buffer);
        appendLine("智力:", this.bonusF, buffer);
        appendLine("感知:", this.bonusG, buffer);
        buffer.append("宠物成长:" + GameActions.starRating(this.growth) + "\n");
        buffer.append("宠物领悟:" + GameActions.starRating(this.insight) + "\n");
        buffer.append("天赋技能:" + this.heavenlySkill1 + "," + this.heavenlySkill2 + "\n");
        String s;
        if (Util.isEmpty(s = this.describeAttributes(true, 3, true)))
        {
            s = "";
        }
        else
        {
            s = "天生状态 : \n" + s;
        }
        buffer.append(s);
        return buffer.toString();
    }

    /**
     * Shorter summary: every innate state, with no limit (i = 0) and no buff names.
     */
    public final String getSummaryText()
    {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("名称:" + this.name + "\n");
        buffer.append("类型:" + GameTables.getJobName(this.petType) + "\n");
        buffer.append("天赋技能:" + this.heavenlySkill1 + "," + this.heavenlySkill2 + "\n");
        String s;
        if (Util.isEmpty(s = this.describeAttributes(true, 0, false)))
        {
            s = "";
        }
        else
        {
            s = "天生状态: " + s;
        }
        buffer.append(s);
        return buffer.toString();
    }

    public final boolean hasActiveEffect()
    {
        // Flag index 30 alone makes the effect active; otherwise Hero decides.
        return this.sumBonus(GameTables.toFlagBit(30)) ? true : super.hasActiveEffect();
    }

    /**
     * Sends the int id with code 15514. A negative status byte shows the server's message and
     * returns null. Otherwise the rest of the reply, starting with decodeInto's own leading byte,
     * fills a new ownerless pet, so no position is set.
     */
    public static ItemBox fetchPetById(int petId)
    {

        PacketBuffer packet;
        (packet = new PacketBuffer(15514)).writeInt(petId);
        if (!PacketBuilder.sendBlocking(packet))
        {
            return null;
        }
        PacketBuffer packet2;
        if ((packet2 = PacketBuilder.getLastPacket()) == null)
        {
            return null;
        }
        byte status;
        if ((status = packet2.readByte()) < 0)
        {
            ScreenBuilder.showAlert(packet2.readString());
            return null;
        }
        ItemBox pet = new ItemBox(null);
        ItemBox.decodeInto(packet2, pet);

        return pet;
    }

    /**
     * Sends the item id as a long with code 15516. The reply holds a status byte, a count of
     * skill-book names coloured by the item's quality, and then a count of seal options. Each
     * option becomes an ItemRecord whose image points back to the pet. The menu is built with
     * action code 73 and ActionHandler's instance.
     */
    public static boolean requestSkillBook(ItemBox pet, ScreenBuilder dialog)
    {
        if (pet == null)
        {
            return false;
        }
        if (pet != null && pet.item != null)
        {
            if (pet.item.isProtected())
            {
                ScreenBuilder.showAlert("上架的宠物不能改名！");
                return false;
            }
            PacketBuffer packet;
            (packet = new PacketBuffer(15516)).writeLong(pet.item.itemId);
            if (!PacketBuilder.sendBlocking(packet))
            {
                return false;
            }
            PacketBuffer packet2;
            if ((packet2 = PacketBuilder.getLastPacket()) == null)
            {
                return false;
            }
            byte status;
            if ((status = packet2.readByte()) < 0)
            {
                ScreenBuilder.showAlert(packet2.readString());
                return false;
            }
            byte e = packet2.readByte();

            String s = "";
            for (int i = 0; i < e; ++i)
            {
                s += ColorText.wrapColor(packet2.readString() + "\n", GameTables.getQualityColor((int) pet.item.quality));
            }
            GameItem item;
            String s1 = GameUtil.fillTemplate("%U\n封印有几率获得与宠物品质相对应的技能书:\n%U", new String[]
            {
                (item = pet.item).getDisplayName(true) + "(" + GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(pet.power).append("").toString()) + ")", s
            });
            Vector vector = new Vector();
            Vector vector1 = new Vector();
            // This option is added before the server entries, so it comes first in both vectors.
            Util.addOption(vector, TextTable.getText(4), vector1, -1);
            byte h = packet2.readByte();
            for (int k = 0; k < h; ++k)
            {
                ItemRecord record;
                (record = new ItemRecord()).count = packet2.readInt();
                record.posX = packet2.readInt();
                record.kind = packet2.readByte();
                record.posY = packet2.readInt();
                record.label = packet2.readString();
                record.image = pet;
                vector.addElement(record.label);
                vector1.addElement(record);
            }
            ScreenBuilder.createTitledMenu(s1, Util.toStringArray(vector), vector1, ActionHandler.getInstance(), (byte) 73, dialog);
            return true;
        }
        return false;
    }

    /**
     * Runs only when all arguments and the record's pet and item are present, the local player and
     * its inventory exist, and the lock check passes. Kind 11, 12 or 13 picks the currency label
     * and the canAfford slot; any other kind leaves the label empty and skips the affordability
     * check. The user must answer 10 to go on.
     */
    public static void sealPet(ItemRecord record, ScreenBuilder dialog1, ScreenBuilder dialog2)
    {
        if (record != null && dialog1 != null && dialog2 != null && record.image != null && record.image.item != null)
        {
            Hero player = GameActions.player;
            if (null == player)
            {
                return;
            }
            if (null == player.board)
            {
                return;
            }
            if (!SecurityQuestion.verifyLock())
            {
                return;
            }
            GameItem item;
            short a;
            String s = "";
            switch (record.kind)
            {
                case 11:
                    s = "黄金";
                    break;
                case 12:
                    s = "金叶";
                    break;
                case 13:
                    s = "铜币";
                    break;
            }
            if ((a = ScreenBuilder.showMessageBox(TextTable.getText(15), GameUtil.fillTemplate("是否封印%U？\n需要消耗%U\n成功率%U%\n/cff0000(注：封印宠物不论成功或失败，宠物都会消失不可恢复)/p", new String[]
            {
                (item = record.image.item).getDisplayName(true), s + record.posX, record.posY + ""
            }), 3)) != 10)
            {
                return;
            }
            dialog1.markActive();
            switch (record.kind)
            {
                case 11:
                    if (!Unit2.canAfford(record.posX, 0, 0, false))
                    {
                        return;
                    }
                    break;
                case 12:
                    if (!Unit2.canAfford(0, record.posX, 0, false))
                    {
                        return;
                    }
                    break;
                case 13:
                    if (!Unit2.canAfford(0, 0, record.posX, false))
                    {
                        return;
                    }
                    break;
            }
            PacketBuffer packet;
            (packet = new PacketBuffer(15517)).writeLong(record.image.item.itemId);
            packet.writeInt(record.count);
            if (!PacketBuilder.sendBlocking(packet))
            {
                return;
            }
            PacketBuffer packet2;
            if ((packet2 = PacketBuilder.getLastPacket()) == null)
            {
                return;
            }
            byte status;
            if ((status = packet2.readByte()) < 0)
            {
                ScreenBuilder.showAlert(packet2.readString());
                return;
            }
            // A result of 2 switches the message to the failure text. The following boolean says
            // whether a reward block follows in the reply.
            byte result = packet2.readByte();
            boolean d = packet2.readBoolean();
            String s2 = "封印成功!";
            if (result == 2)
            {
                s2 = "封印失败!";
            }
            PageNavigator binder;
            // The pet leaves the list and the inventory only when dialog2 has a renderer; the
            // item's kind is used as the inventory slot index.
            if ((binder = dialog2.getRenderer()) != null)
            {
                binder.removeAllItem((Object) record.image);
                binder.refreshIfNeeded();
                player.board.removeAt(record.image.item.kind);
            }
            if (d)
            {
                // formatItemMessage reads the reward from the reply here, before the currency
                // totals, so this read order must match the server.
                s2 = s2 + "\n" + GameUtil.fillPlaceholder("封印获得%U", new StringBuffer().append(PacketBuilder.formatItemMessage(packet2, 2)).append("\n").toString());
            }
            // The player's three currency totals are overwritten with the server's values rather
            // than adjusted locally.
            player.goldA = packet2.readInt();
            player.goldB = packet2.readInt();
            player.copper = packet2.readInt();
            ScreenBuilder.showAlert(s2);
        }
    }
}
