package gameserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in game server (see GameServer): an item a role holds or a shop sells, written as the client's item record
 * reads it (unnamed.GameItem.decodeBase, then decodeDetails), and the few kinds of items this stand-in hands out.
 */
class Item {
    /** The items the stand-in knows, by id: weapons (type 13), clothes (type 1), shoes (type 8), a pill (26), the
     * stone refining takes (25), books (31: effect 179 teaches the skill of its value, 177 a pet's skill, 182 the
     * formation of its value), a gem (30) that adds 3 strength (effect 1) where it is inlaid, an enchanting
     * talisman (26 with effect 181) that enchants gear with 5 strength, the teleport stone (10525) and the pet's
     * stones (the ids the client's pickers list: unnamed.Inventory.getItemsWithCode40015 and the like). */
    static final Map<Integer, Item> CATALOGUE = new LinkedHashMap<>();
    static final int WOOD_SWORD = 1001, IRON_SWORD = 1002, CLOTHES = 1101, SHOES = 1102, PILL = 2001, STONE = 3001,
            SKILL_BOOK = 4001, PET_BOOK = 4002, FORMATION_BOOK = 4003, GEM = 3101, TALISMAN = 2101, PET_PILL = 2002,
            PET_REBIRTH = 40015, PET_WASH = 40004, PET_POTENTIAL = 40020, TELEPORT_STONE = 3002;

    static {
        add(new Item(WOOD_SWORD, "木剑", 13, 100, 1, 1, "新手用的木剑"));
        add(new Item(IRON_SWORD, "铁剑", 13, 800, 10, 1, "十级才能用的铁剑"));
        add(new Item(CLOTHES, "布衣", 1, 80, 1, 1, "一件布衣"));
        add(new Item(SHOES, "布鞋", 8, 60, 1, 1, "一双布鞋"));
        add(new Item(PILL, "小还丹", 26, 10, 1, 99, "恢复少量生命"));
        add(new Item(PET_PILL, "宠物经验丹", 26, 20, 1, 99, "携带的宠物经验增加").effect(118, 100));
        add(new Item(STONE, "炼制石", 25, 50, 1, 99, "炼制武器用的石头"));
        add(new Item(TELEPORT_STONE, "传送石", 25, 30, 1, 99, "传送到历练的地图"));
        add(new Item(PET_REBIRTH, "重生石", 26, 50, 1, 99, "宠物重回1级，成长提高"));
        add(new Item(PET_WASH, "洗髓石", 26, 50, 1, 99, "宠物的领悟提高"));
        add(new Item(PET_POTENTIAL, "潜能石", 26, 50, 1, 99, "宠物得到5点属性点"));
        add(new Item(SKILL_BOOK, "重击秘籍", 31, 100, 1, 1, "学习或提升技能重击").effect(179, 101));
        add(new Item(PET_BOOK, "撕咬兽决", 31, 100, 1, 1, "宠物学习技能撕咬").effect(177, 201));
        add(new Item(FORMATION_BOOK, "鹤翼阵图", 31, 100, 1, 1, "学习阵型鹤翼阵").effect(182, 1));
        add(new Item(GEM, "力量宝石", 30, 40, 1, 99, "镶嵌在装备上增加力量").effect(1, 3));
        Item talisman = add(new Item(TALISMAN, "力量附魔符", 26, 30, 1, 99, "给装备附魔力量").effect(181, 10));
        talisman.enchantType = 1;
        talisman.enchantValue = 5;
    }

    /** The minutes a usable item lasts once bought (unnamed.EquipItem.buy ends the bought copy then): the most the
     *  field holds, as these items do not end. */
    static final int LASTS = 0xFFFF;
    final int id, type, price, reqLevel, stackMax;
    final String name, text;
    int count = 1, slot, refine, effect, effectValue;
    /** What is left of the gear's durability (a fight wears worn gear: Items.wear). */
    int durability = 50;
    /** On gear the gems inlaid, their effect and its sum. */
    int gems, gemEffect, gemValue;
    /** On gear its enchantment, on a talisman the one it gives: the effect and its value. */
    int enchantType, enchantValue;

    Item(int id, String name, int type, int price, int reqLevel, int stackMax, String text) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.price = price;
        this.reqLevel = reqLevel;
        this.stackMax = stackMax;
        this.text = text;
    }

    Item effect(int effect, int value) {
        this.effect = effect;
        this.effectValue = value;
        return this;
    }

    private static Item add(Item item) {
        CATALOGUE.put(item.id, item);
        return item;
    }

    /** A new item of that id, count of them. */
    static Item of(int id, int count) {
        Item c = CATALOGUE.get(id);
        Item item = new Item(c.id, c.name, c.type, c.price, c.reqLevel, c.stackMax, c.text).effect(c.effect,
                c.effectValue);
        item.count = count;
        item.enchantType = c.enchantType;
        item.enchantValue = c.enchantValue;
        return item;
    }

    /** The client's categories (GameItem.getCategory): 1 weapon, 2 armour, 4 usable, 5 material, 6 gem. */
    int category() {
        if (type == 30)
            return 6;
        if (type >= 13 && type <= 24 || type == 34)
            return 1;
        if (type == 25 || type == 29 || type == 33)
            return 5;
        return type >= 26 && type <= 28 || type == 31 ? 4 : 2;
    }

    /** Where the item is worn (the weapon hand, the body, the feet), or -1. */
    int wornSlot() {
        return type == 13 ? 8 : type == 1 ? 5 : type == 8 ? 0 : -1;
    }

    /** The whole record: base (count, durability, gems, slot, flags), then details. */
    void write(Out out) {
        out.s(count).s(durability).b(gems).b(gemEffect).s(gemValue).s(slot).b(0);
        writeDetails(out);
    }

    void writeDetails(Out out) {
        out.b(type).s(id).str(refine > 0 ? name + "+" + refine : name).b(0).str(text).b(1).b(0).b(stackMax);
        int category = category();
        if (category == 1 || category == 2) {
            out.s(0).s(50).b(50).i(price).b(10).b(0).b(reqLevel);
            out.s(0).s(0).s(0).s(0).s(0);
            out.s(0).s(0).s(category == 2 ? 3 : 0);
            out.b(0).s(0).b(0).s(0).b(0).s(0).str("");
            out.b(0).s(0).b(0).s(0);
            if (category == 1)
                out.b(0).b(1).s(5 + refine).s(8 + refine);
            out.b(0).b(0);
            if (category == 1)
                out.b(90);
            out.b(0).s(enchantType).s(enchantValue).s(0).s(0).bool(false).b(0).b(0);
        } else if (category == 4) {
            out.b(reqLevel).s(LASTS).b(0).i(price).b(0).b(0).b(effect).s(effectValue).b(enchantType).s(enchantValue).b(0);
            if (effect == 181)
                out.b(0).s(0);
        } else {
            out.i(price);
            if (category == 6)
                out.b(effect).s(effectValue);
        }
    }
}
