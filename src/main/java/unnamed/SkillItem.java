/*
 * Models a skill or formation record received from the server and drives the client side of
 * learning, buying, abandoning, forgetting and configuring skills. Static readers decode packets
 * into SkillItem objects in fixed field orders, and the text builders turn those fields into
 * coloured tooltip and prompt strings. The study, action and menu methods send a request with
 * PacketBuilder.sendBlocking and read the reply from PacketBuilder.getLastPacket. They then update
 * shared state on GameActions.player or a pet: equipped items, ability slots, the auto-battle
 * skill in lastIndex, the formation list in events and the active formation in gearA. The
 * learning, buying, abandoning and forgetting flows first require SecurityQuestion.verifyLock.
 */
package unnamed;

import java.util.Vector;

/**
 * Instances carry either the full skill layout from readBaseFields or the shorter formation record
 * from readItemSimple, which fixes type to 4. Fields a reader does not fill keep their Java
 * defaults, and the text builders treat zero or null as "not present".
 */
public final class SkillItem {

    /**
     * Builds the requirement line shown in both abandon prompts from the static costSpec pair:
     * index 0 goes to Unit2.getCurrencyName and index 1 is the amount. An amount of zero or less
     * yields an empty string, so with the initial costSpec of {12, 0} the prompt carries no
     * requirement text unless costSpec is reassigned.
     */
    private static String buildNeedText() {
        int amount;
        if ((amount = costSpec[1]) <= 0) {
            return "";
        }
        // The currency name and amount are concatenated into one placeholder value, for example
        // currency code 12 with amount 50 fills a single %U with the name followed by 50, then the
        // whole line is wrapped in colour 0xff0000.
        return ColorText.wrapColor(GameUtil.fillPlaceholder("需求%U", new StringBuffer().append(Unit2.getCurrencyName(costSpec[0])).append(amount).toString()), 0xff0000);
    }

    /**
     * Formats the level through template text 177. When part of the level is a bonus, the base and
     * bonus are shown separately: level 5 with levelBonus 2 gives "3+2", because the subtraction
     * is evaluated before the string concatenation. Without a bonus the plain level, such as "5",
     * is filled in.
     */
    public final String getCostText() {
        if (this.levelBonus > 0) {
            return GameUtil.fillPlaceholder(TextTable.getText(177), this.level - this.levelBonus + "+" + this.levelBonus);
        }
        return GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(this.level).append("").toString());
    }

    /**
     * Returns true only when a positive bonus accounts for the whole level, that is when level
     * minus levelBonus is zero or less. Level 2 with bonus 2 gives true, level 3 with bonus 2
     * gives false, and any level with bonus 0 gives false.
     */
    public final boolean isCostCleared() {
        if (this.levelBonus <= 0) {
            return false;
        }
        if (this.level - this.levelBonus > 0) {
            return false;
        }
        return true;
    }

    /**
     * Decodes only the base layout, so it fits packets where no requirement block follows the base
     * fields; used on such a packet, later reads by the caller would start inside that block.
     */
    public static SkillItem readItem(PacketBuffer buffer) {
        SkillItem skill = new SkillItem();
        readBaseFields(buffer, skill);
        return skill;
    }

    /**
     * Reads the base fields and then the cost and requirement block that follows them in the
     * packet; the two calls match the wire order and must not be swapped.
     */
    public static SkillItem readItemFull(PacketBuffer buffer) {
        SkillItem skill = new SkillItem();
        readBaseFields(buffer, skill);
        readRequirements(buffer, skill);
        return skill;
    }

    /**
     * Reads the skill-point, gold and silver prices as 16-bit values masked to 0 through 65535,
     * copper as a full int, then the profession and level requirements as signed bytes. A raw
     * short of -1 becomes 65535 after the mask. Any exception stops reading and leaves the
     * remaining fields as they were, and the partly filled object is still returned.
     */
    private static SkillItem readRequirements(PacketBuffer buffer, SkillItem skill) {
        try {
            skill.skillPointCost = buffer.readShort() & 0xFFFF;
            skill.goldCost = buffer.readShort() & 0xFFFF;
            skill.silverCost = buffer.readShort() & 0xFFFF;
            skill.copperCost = buffer.readInt();
            skill.professionReq = buffer.readByte();
            skill.levelReq = buffer.readByte();
        } catch (Exception e) {
        }

        return skill;
    }

    /**
     * Reads the shared skill layout. The id and the MP and HP costs are masked to unsigned 16-bit
     * values, while attribute values and damage bounds stay signed shorts. The combat block from
     * attackRange to extraAttr3 is present only when type is not 1, so for type 1 the byte after
     * the third attribute pair is canUpgrade. An exception ends reading early with the rest of the
     * fields left unchanged.
     */
    private static SkillItem readBaseFields(PacketBuffer buffer, SkillItem skill) {
        try {
            skill.itemId = buffer.readShort() & 0xFFFF;
            skill.level = buffer.readByte();
            skill.name = buffer.readString();
            skill.type = buffer.readByte();
            skill.note = buffer.readString();
            skill.weaponLimit = buffer.readByte();
            skill.attrType1 = Util.toUnsigned(buffer.readByte());
            skill.attrValue1 = buffer.readShort();
            skill.attrType2 = Util.toUnsigned(buffer.readByte());
            skill.attrValue2 = buffer.readShort();
            skill.attrType3 = Util.toUnsigned(buffer.readByte());
            skill.attrValue3 = buffer.readShort();
            if (skill.type != 1) {
                skill.attackRange = buffer.readByte();
                skill.stage = buffer.readByte();
                skill.durationRounds = buffer.readByte();
                skill.attackCountBonus = buffer.readByte();
                skill.mpCost = buffer.readShort() & 0xFFFF;
                skill.hpCost = buffer.readShort() & 0xFFFF;
                skill.range = buffer.readByte();
                skill.minDamage = buffer.readShort();
                skill.maxDamage = buffer.readShort();
                skill.hitRate = buffer.readByte();
                skill.extraAttr1 = buffer.readByte();
                skill.extraAttr2 = buffer.readByte();
                skill.extraAttr3 = buffer.readByte();
            }

            // canUpgrade is read for every type after the optional combat block, making it the
            // last value of the base layout.
            skill.canUpgrade = buffer.readBoolean();
        } catch (Exception e) {
        }

        return skill;
    }

    public final int getRange(int index) {
        return this.attackRange;
    }

    /**
     * Picks the first positive price in the order gold, silver, copper, so a skill priced 0 gold,
     * 40 silver and 900 copper reports 40. When no price is positive the result is 0.
     * getCostTypeCode and getCostKind walk the same order, so the three results stay in step.
     */
    public final int getPrimaryCost() {
        if (this.goldCost > 0) {
            return this.goldCost;
        } else if (this.silverCost > 0) {
            return this.silverCost;
        } else {
            return this.copperCost > 0 ? this.copperCost : 0;
        }
    }

    /**
     * Returns the currency code that matches getPrimaryCost: 11 for gold, 12 for silver and 13
     * otherwise. These are the same codes buildDescription passes to Unit2.getCurrencyName for
     * those three prices. A skill with no positive price still reports 13.
     */
    public final int getCostTypeCode() {
        if (this.goldCost > 0) {
            return 11;
        } else if (this.silverCost > 0) {
            return 12;
        } else {
            return this.copperCost > 0 ? 13 : 13;
        }
    }

    /**
     * Uses the same priority as getPrimaryCost and gives 0 for gold, 1 for silver, and 2 for
     * copper or for no price at all.
     */
    public final int getCostKind() {
        if (this.goldCost > 0) {
            return 0;
        } else if (this.silverCost > 0) {
            return 1;
        } else {
            return this.copperCost > 0 ? 2 : 2;
        }
    }

    /**
     * Sums the values of every attribute slot whose type equals attrType, so a type that appears
     * in two slots adds up: slot 1 with value 10 and slot 3 with value 4 of the same type give 14.
     * A type present in no slot gives 0.
     */
    public final int getAttrValue(int attrType) {
        int total = 0;
        if (this.attrType1 == attrType) {
            total = 0 + this.attrValue1;
        }

        if (this.attrType2 == attrType) {
            total += this.attrValue2;
        }

        if (this.attrType3 == attrType) {
            total += this.attrValue3;
        }

        return total;
    }

    /**
     * True when any of the three attribute slots has type 80 or 97; slots are checked in order and
     * the first match returns.
     */
    public final boolean hasSpecialAttr() {
        if (this.attrType1 == 80 || this.attrType1 == 97) {
            return true;
        }
        if (this.attrType2 == 80 || this.attrType2 == 97) {
            return true;
        }
        if (this.attrType3 != 80 && this.attrType3 != 97) {
            return false;
        }
        return true;
    }

    /**
     * A skill with no HP cost passes, even for a null hero. Otherwise the hero's attribute 2 must
     * exceed the cost by at least one, so an HP cost of 30 needs a value of 31 or more, and a null
     * hero fails.
     */
    public final boolean hasEnoughHp(Hero hero) {
        if (this.hpCost <= 0) {
            return true;
        }

        if (hero == null) {
            return false;
        } else {
            return hero.getAttribute(2) >= this.hpCost + 1;
        }
    }

    /**
     * Gives the name in colour 16776960 followed by the level in parentheses through template 177.
     * The level is the total, not the base-plus-bonus split that getCostText shows.
     */
    public final String getNameWithCost() {
        return new StringBuffer().append(ColorText.wrapColor(this.name, 16776960)).append(" (").append(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(this.level).append("").toString())).append(")").toString();
    }

    /**
     * Produces the same text as buildDescription(false, -1) for either argument value.
     */
    public final String getDescription(boolean withRequirements) {
        return this.buildDescription(false, -1);
    }

    /**
     * Assembles tooltip text in a fixed order: optional price and skill-point lines, the name and
     * type line, the area and attack-type line for types other than 1, then effect and cost lines,
     * and finally the note. Effect lines are collected as {text, colour} pairs, where a null
     * colour means the default, and are passed with width to GameUtil.buildText for layout.
     */
    public final String buildDescription(boolean withRequirements, int width) {
        StringBuffer text = new StringBuffer();
        Vector lines = new Vector();
        String effect = null;
        String part;
        // Price lines appear only when the flag is set. Each positive price adds a space-prefixed,
        // coloured segment with its currency name, so gold 100 and copper 5 give two segments and
        // no silver segment; prices that are all zero add no line.
        if (withRequirements) {
            part = "";
            if (this.goldCost > 0) {
                part = part + ColorText.wrapColor(" " + Unit2.getCurrencyName(11) + this.goldCost, 0xffff00);
            }

            if (this.silverCost > 0) {
                part = part + ColorText.wrapColor(" " + Unit2.getCurrencyName(12) + this.silverCost, 0x9acaff);
            }

            if (this.copperCost > 0) {
                part = part + ColorText.wrapColor(" " + Unit2.getCurrencyName(13) + this.copperCost, 0xc45712);
            }

            if (!Util.isBlank(part)) {
                text.append(GameUtil.fillPlaceholder("花费:%U", part + "\n"));
            }

            // The skill-point line is written straight into text on its own line and only for a
            // positive cost.
            if (this.skillPointCost > 0) {
                text.append(GameUtil.fillPlaceholder("消耗技能点:%U点\n", new StringBuffer().append(this.skillPointCost).append("").toString()));
            }

            part = "";
            if (this.professionReq != 0) {
                part = part + GameUtil.fillPlaceholder(
                        " 职业%U",
                        GameTables.getJobName((byte) this.professionReq)
                );
            }

            if (this.levelReq != 0) {
                part = part + GameUtil.fillPlaceholder(" 等级%U", new StringBuffer().append(this.levelReq).append("").toString());
            }

            if (!Util.isBlank(part)) {
                part = GameUtil.fillPlaceholder("需求:%U", part + "");
            }
        }

        // The name and type line is written only when a name was read; a record whose read failed
        // before the name keeps it null.
        if (this.name != null) {
            text.append(this.getNameWithCost());
            text.append(new StringBuffer().append("    ").append(GameTables.getSkillTypeName(this.type)).toString());
            text.append("\n");
        }

        // Type 1 records never read stage or attackRange, so this line is left out for them.
        if (this.type != 1) {
            text.append(GameTables.getSkillAreaName(this.stage));
            text.append(new StringBuffer().append("    ").append(GameTables.getAtkTypeName(this.attackRange)).append("\n").toString());
        }

        // The three slots follow one rule. Type 0 means an empty slot and is skipped. A non-zero
        // value is described through GameTables.describeEffectWithTarget, with the extra
        // attribute's buff name added after a comma when present. A zero value with a non-zero
        // extra attribute shows only the buff name. All such lines use colour 65280.
        if (this.attrType1 != 0) {
            if (this.attrValue1 != 0) {
                effect = GameTables.describeEffectWithTarget(this.attrType1, this.attrValue1, this);
                if (this.extraAttr1 != 0) {
                    effect = effect + "," + GameTables.getBuffName(this.extraAttr1);
                }

                lines.addElement(new Object[]{effect, new Integer(65280)});
            } else if (this.extraAttr1 != 0) {
                lines.addElement(new Object[]{GameTables.getBuffName(this.extraAttr1), new Integer(65280)});
            }
        }

        if (this.attrType2 != 0) {
            if (this.attrValue2 != 0) {
                effect = GameTables.describeEffectWithTarget(this.attrType2, this.attrValue2, this);
                if (this.extraAttr2 != 0) {
                    effect = effect + "," + GameTables.getBuffName(this.extraAttr2);
                }

                lines.addElement(new Object[]{effect, new Integer(65280)});
            } else if (this.extraAttr2 != 0) {
                lines.addElement(new Object[]{GameTables.getBuffName(this.extraAttr2), new Integer(65280)});
            }
        }

        if (this.attrType3 != 0) {
            if (this.attrValue3 != 0) {
                effect = GameTables.describeEffectWithTarget(this.attrType3, this.attrValue3, this);
                if (this.extraAttr3 != 0) {
                    effect = effect + "," + GameTables.getBuffName(this.extraAttr3);
                }

                lines.addElement(new Object[]{effect, new Integer(65280)});
            } else if (this.extraAttr3 != 0) {
                lines.addElement(new Object[]{GameTables.getBuffName(this.extraAttr3), new Integer(65280)});
            }
        }

        String line;
        // Durations of zero or less add no line.
        if (this.durationRounds > 0) {
            line = GameUtil.fillPlaceholder("持续%U回合", new StringBuffer().append(this.durationRounds).append("").toString());
            lines.addElement(new Object[]{line, (Object) null});
        }

        // A positive bonus gets an explicit plus sign and a negative one keeps its own minus, so 2
        // shows as "+2" and -1 as "-1".
        if (this.attackCountBonus != 0) {
            line = this.attackCountBonus > 0 ? "+" : "";
            line = GameUtil.fillPlaceholder("攻击次数:%U", new StringBuffer().append(line).append(this.attackCountBonus).toString());
            lines.addElement(new Object[]{line, (Object) null});
        }

        // MP and HP costs are joined into one cost line with a space before each part; when both
        // are zero the line is left out.
        line = "";
        if (this.mpCost != 0) {
            line = line + " " + GameUtil.fillPlaceholder(
                    "%U法力",
                    new StringBuffer().append(this.mpCost).append("").toString()
            );
        }

        if (this.hpCost != 0) {
            line = line + " " + GameUtil.fillPlaceholder(
                    "%U生命",
                    new StringBuffer().append(this.hpCost).append("").toString()
            );
        }

        if (!Util.isBlank(line)) {
            lines.addElement(new Object[]{GameUtil.fillPlaceholder("技能消耗:%U", line), (Object) null});
        }

        // The weapon restriction is tested against attributes 71 and 72 of GameActions.player, the
        // same pair canEquip reads as the two weapon kinds. The line is coloured 16711680 when
        // they fail isWeaponMatch, and GameActions.player must be set whenever weaponLimit is
        // positive.
        if (this.weaponLimit > 0) {
            line = GameUtil.fillPlaceholder("武器限制:%U", GameTables.getWeaponName(this.weaponLimit));
            if (!isWeaponMatch(GameActions.player.getAttribute(71), GameActions.player.getAttribute(72), this)) {
                lines.addElement(new Object[]{line, new Integer(16711680)});
            } else {
                lines.addElement(new Object[]{line, (Object) null});
            }
        }

        // Layout of the collected lines happens only here, after the header lines are already in
        // text, so effect lines always follow the name block.
        part = GameUtil.buildText(lines, width);
        text.append(part);
        new Vector();
        // The note goes last with a trailing newline; a null note adds nothing.
        if (this.note != null) {
            text.append(new StringBuffer().append(this.note).append("\n").toString());
        }

        return text.toString();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, whose reason is the only one
     * appended: MP (attribute 3 below mpCost), then HP through hasEnoughHp, then the weapon
     * checks, which apply only to heroes of type 3. The reason buffer may be null. A null hero or
     * skill gives false with no reason.
     */
    public static boolean canEquip(Hero hero, SkillItem skill, StringBuffer reason) {
        if (hero != null && skill != null) {
            if (hero.getAttribute(3) < skill.mpCost) {
                if (reason != null) {
                    reason.append("MP不足");
                }

                return false;
            } else if (!skill.hasEnoughHp(hero)) {
                if (reason != null) {
                    reason.append("HP不足");
                }

                return false;
            } else {
                // For type-3 heroes, a type-3 skill is refused when both weapon kinds are -400, or
                // when one is -400 and the other -1. Only after that is the general rule of
                // isWeaponMatch applied.
                if (hero.getType() == 3) {
                    int leftWeapon = hero.getAttribute(71);
                    int rightWeapon = hero.getAttribute(72);
                    if (
                            skill.type == 3
                                    && (
                                    leftWeapon == -400 && rightWeapon == -400
                                            || leftWeapon == -400 && rightWeapon == -1
                                            || leftWeapon == -1 && rightWeapon == -400
                            )
                    ) {
                        if (reason != null) {
                            reason.append("武器损坏");
                        }

                        return false;
                    }

                    if (!isWeaponMatch(leftWeapon, rightWeapon, skill)) {
                        if (reason != null) {
                            reason.append("武器不符");
                        }

                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Maps the skill's weaponLimit to a test on the two weapon kinds using GameTables predicates.
     * Limit 0 accepts anything. Limits 7, 10 and 15 need both kinds equal to 13, 15 and 21
     * respectively, and limits 6 and 21 need two predicates at once. A limit with no case, such as
     * 23 or a negative value, and any failed test fall through to false.
     */
    public static boolean isWeaponMatch(int _leftWeaponKind,
                                        int _rightWeaponKind,
                                        SkillItem skill) {
        switch (skill.weaponLimit) {
            case 0:
                return true;
            case 1:
                if (GameTables.bothNegative(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs13Or14(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs15Or16(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs17Or18(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs20(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 2:
                if (GameTables.isEitherIs13(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs15(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 3:
                if (GameTables.isEitherIs14(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs16(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs18(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs20(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 4:
                if (GameTables.isEitherIs21Or22(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.isEitherIs23(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 5:
                if (GameTables.isIncompatiblePair(_leftWeaponKind, _rightWeaponKind)
                        || GameTables.bothNegative(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 6:
                if (GameTables.isIncompatiblePair(_leftWeaponKind, _rightWeaponKind)
                        && GameTables.isEitherIs13(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 7:
                if (_leftWeaponKind == 13 && _rightWeaponKind == 13) {
                    return true;
                }
                break;
            case 8:
                if (GameTables.isEitherIs14(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 9:
                if (GameTables.isEitherIs15Or16(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 10:
                if (_leftWeaponKind == 15 && _rightWeaponKind == 15) {
                    return true;
                }
                break;
            case 11:
                if (GameTables.isEitherIs16(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 12:
                if (GameTables.isEitherIs18(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 13:
                if (GameTables.isEitherIs20(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 14:
                if (GameTables.isEitherIs21Or22(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 15:
                if (_leftWeaponKind == 21 && _rightWeaponKind == 21) {
                    return true;
                }
                break;
            case 16:
                if (GameTables.isEitherIs22(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 17:
                if (GameTables.isEitherIs23(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 18:
                if (GameTables.bothNegative(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 19:
                if (GameTables.isEitherIs19(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 20:
                if (GameTables.isEitherIs13Or14(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 21:
                if (GameTables.isIncompatiblePair(_leftWeaponKind, _rightWeaponKind)
                        && GameTables.isEitherIs15(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
                break;
            case 22:
                if (GameTables.isEitherIs34(_leftWeaponKind, _rightWeaponKind)) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Learns or levels up a skill from a book item in two round trips. Request 14007 carries the
     * item kind and a target kind, which is -1 unless a pet book names a target. The reply gives
     * the skill-point price, the skill code, the resulting level and an optional preview, from
     * which the confirmation text is built. Only when the dialog returns 10 is 14008 sent. Its
     * reply is applied to the pet or the player, the used book stack is reduced, panels are
     * refreshed and a summary is shown. Any failed send or missing reply returns false.
     */
    public static boolean studySkill(ScreenBuilder screen,
                                      GameItem item,
                                      boolean isPetBook,
                                      ItemBox pet,
                                      GameItem target) {
        Hero player;
        if ((player = GameActions.player) == null) {
            return false;
        } else {
            Inventory inventory;
            if ((inventory = player.board) == null) {
                return false;
            } else if (!SecurityQuestion.verifyLock()) {
                return false;
            } else if (screen != null && item != null) {
                PacketBuffer request = new PacketBuffer(14007);
                request.writeShort(item.kind);
                short targetKind = -1;
                // A pet book needs both the pet and its target item; without them the user is told
                // to open the pet detail view and no request is sent.
                if (isPetBook) {
                    if (pet == null || target == null) {
                        ScreenBuilder.showAlert("请进入宠物详细界面使用!");
                        return false;
                    }

                    targetKind = target.kind;
                }

                request.writeShort(targetKind);
                if (!PacketBuilder.sendBlocking(request)) {
                    return false;
                } else {
                    PacketBuffer response;
                    if ((response = PacketBuilder.getLastPacket()) == null) {
                        return false;
                    } else {
                        StringBuffer prompt = new StringBuffer();
                        // The leading int and byte are read only to move past them; the reads
                        // below must keep this order to match the reply layout.
                        response.readInt();
                        response.readByte();
                        int spCost = response.readInt();
                        short skillCode = response.readShort();
                        byte newLevel = response.readByte();
                        byte hasPreview = response.readByte();
                        SkillItem preview = null;
                        if (hasPreview > 0) {
                            preview = readItem(response);
                        }

                        // Text 214 is the owner label when the book is used on the player and text
                        // 77 when it is used on a pet.
                        String ownerLabel = TextTable.getText(214);
                        if (isPetBook) {
                            ownerLabel = TextTable.getText(77);
                        }

                        // A new level of 1 means the skill is learned for the first time, and the
                        // prompt shows its coloured name and level. Any other level uses the
                        // level-up wording with the plain name and the new level number. Without a
                        // preview the name part is empty.
                        if (newLevel == 1) {
                            prompt.append(
                                    GameUtil.fillTemplate(
                                            "%U将习得新的技能/cffff00%U/p,需要消耗%Usp,是否继续?\n",
                                            new String[]{ownerLabel, preview != null ? preview.getNameWithCost() : "", spCost + ""}
                                    )
                            );
                        } else {
                            prompt.append(
                                    GameUtil.fillTemplate(
                                            "%U的/cffff00%U/p等级提升至/cffff00%U/p级,需要消耗%Usp,是否继续?\n",
                                            new String[]{ownerLabel, preview != null ? preview.name : "", newLevel + "", spCost + ""}
                                    )
                            );
                        }

                        // The preview's description is appended under the question so the player
                        // sees the skill before confirming.
                        if (preview != null) {
                            prompt.append(preview.getDescription(false));
                        }

                        short choice;
                        if (
                                (choice = ScreenBuilder.showMessageBox(
                                        TextTable.getText(15),
                                        prompt.toString(),
                                        6
                                ))
                                        == 10
                        ) {
                            short kind;
                            // Screens whose kind is neither 0 nor 1 are marked active before the
                            // confirming request goes out.
                            if ((kind = screen.getKind()) != 0 && kind != 1) {
                                screen.markActive();
                            }

                            // The confirm packet echoes the skill code, the new level and both
                            // kinds from the first round, with a true flag between the level and
                            // the kinds.
                            PacketBuffer confirm;
                            (confirm = new PacketBuffer(14008)).writeInt((int) skillCode);
                            confirm.writeByte(newLevel);
                            confirm.writeBoolean(true);
                            confirm.writeShort(item.kind);
                            confirm.writeShort(targetKind);
                            if (!PacketBuilder.sendBlocking(confirm)) {
                                return false;
                            } else {
                                PacketBuffer result;
                                if ((result = PacketBuilder.getLastPacket()) == null) {
                                    return false;
                                } else {
                                    // The reply is read in wire order: skill points, the skill
                                    // record, an optional bonus byte, and later the consumed item
                                    // count and kind. The bonus is set on the learned object
                                    // before it is equipped, so the equipped copy already carries
                                    // levelBonus.
                                    int skillPoints = result.readInt();
                                    SkillItem learned = readItem(result);
                                    boolean hasBonus;
                                    byte bonus = 0;
                                    if (hasBonus = result.readBoolean()) {
                                        learned.levelBonus = result.readByte();
                                        bonus = learned.levelBonus;
                                    }

                                    // The learned skill goes to equipItem on the pet or the
                                    // player, the returned skill-point figure is stored in
                                    // evasion, and clampMoves runs after both.
                                    if (isPetBook) {
                                        pet.equipItem(learned);
                                        pet.evasion = skillPoints;
                                        pet.clampMoves();
                                    } else {
                                        player.equipItem(learned);
                                        player.evasion = skillPoints;
                                        player.clampMoves();
                                    }

                                    ScreenBuilder.refreshSkillPanels();
                                    byte usedCount = result.readByte();
                                    short usedKind = result.readShort();
                                    // Only a positive count reduces the inventory stack of the
                                    // kind named in the reply.
                                    if (usedCount > 0) {
                                        inventory.reduceStack(usedKind, usedCount);
                                    }

                                    ScreenBuilder panel;
                                    // The parent screen gets event 50, and the panel found by id 2
                                    // is refreshed with the player, whichever owner learned the
                                    // skill.
                                    if ((panel = screen.getParent()) != null) {
                                        panel.dispatchEvent(50);
                                    }

                                    panel = ScreenBuilder.findById(2);
                                    ScreenBuilder.refreshQueryPanel(panel, (Object) GameActions.player, false);
                                    String header = "";
                                    // With a bonus the summary starts with a header in colour
                                    // 65280 that splits the level: a level-6 skill with bonus 2
                                    // gives "name(4+2)".
                                    if (bonus > 0) {
                                        header = new StringBuffer().append(ColorText.wrapColor(learned.name + "(" + (learned.level - bonus) + "+" + bonus + ")", 65280)).append("\n").toString();
                                    }

                                    StringBuffer summary = (new StringBuffer()).append(header);
                                    ScreenBuilder.showAlert(
                                            summary.append(learned.getDescription(false)).toString()
                                    );
                                    return true;
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Dispatches skill actions by code. -1 does nothing, 11019 shows information, 11020 opens the
     * action menu or forgets a formation, 11021 buys or upgrades the skill, 11022 toggles it in
     * the hero's ability slots, and 11039 sets or clears the auto-battle skill or reloads
     * formations. Other codes leave handled false. When handled ends true the screen receives
     * event 109; the 11021 branch returns early and does its own refresh.
     */
    public static boolean handleAction(ScreenBuilder screen,
                                       Hero hero,
                                       SkillItem skill,
                                       int action) {
        if (screen != null && hero != null && skill != null) {
            boolean handled = false;

            if (action == -1) {
                handled = false;
            } else if (action == 11019) {
                // Formations (type 4) show their short description in an alert; other skills get a
                // notice with the full description at Tooltip.defaultWidth. Neither counts as a
                // handled change.
                if (skill.type == 4) {
                    ScreenBuilder.showAlert(skill.getFormationDesc());
                } else {
                    ScreenBuilder.showNotice(
                            "技能信息",
                            (skill.buildDescription(false, Tooltip.defaultWidth)),
                            6,
                            true
                    );
                }

                handled = false;
            } else if (action == 11020) {
                // For ordinary skills the menu is opened and handled stays false; for formations
                // the result of forgetFormation decides.
                if (skill.type != 4) {
                    showActionMenu(hero, skill, screen, false);
                } else {
                    handled = forgetFormation(hero, skill);
                }
            } else if (action == 11021) {
                // Buying needs the lock, a renderer on the screen, and enough of all three
                // currencies as checked by Unit2.canAfford before anything is sent; the request is
                // PacketBuilder.buildPlayerInfo for GameActions.craftType. Every failure path
                // leaves result null.
                SkillItem result;
                if (!SecurityQuestion.verifyLock()) {
                    result = null;
                } else if (screen != null && hero != null && skill != null) {
                    PageNavigator navigator;
                    if ((navigator = screen.getRenderer()) == null) {
                        result = null;
                    } else {
                        if (!Unit2.canAfford(skill.goldCost, skill.silverCost, skill.copperCost, false)) {
                            result = null;
                        } else {
                            PacketBuffer packet = PacketBuilder.buildPlayerInfo(
                                    GameActions.craftType,
                                    skill
                            );
                            if (!PacketBuilder.sendBlocking(packet)) {
                                result = null;
                            } else if ((packet = PacketBuilder.getLastPacket()) == null) {
                                result = null;
                            } else {
                                byte status;
                                // A negative status is followed by a message string, status 1
                                // takes the reload path below, other non-zero values fail without
                                // a message, and only 0 is followed by the purchase data.
                                if ((status = packet.readByte()) < 0) {
                                    ScreenBuilder.showAlert(packet.readString());
                                    result = null;
                                } else if (status == 1) {
                                    // prices changed on the server: reload the shop list
                                    Object[] shop = GameActions.loadSkillShop(GameActions.craftType);
                                    navigator.setAllItems((Vector) shop[0]);
                                    navigator.data = shop[1];
                                    screen.dispatchEvent(109);
                                    ScreenBuilder.showAlert(
                                            "该国家管理员已经调整了税率导致价钱波动,请您重新过目!"
                                    );
                                    result = null;
                                } else if (status != 0) {
                                    result = null;
                                } else {
                                    // On success the reply gives the skill id, the new skill-point
                                    // figure, the gold, silver and copper to charge, and an
                                    // optional full record with requirements for the shop list.
                                    int skillId = packet.readInt();
                                    int skillPoints = packet.readInt();
                                    int gold = packet.readInt();
                                    int silver = packet.readInt();
                                    int copper = packet.readInt();
                                    SkillItem upgraded = null;
                                    if (packet.readByte() > 0) {
                                        upgraded = readItemFull(packet);
                                    }

                                    // The skill-point figure is stored in hero.evasion and the
                                    // charge is applied through Unit2.payCost before the local
                                    // lists are touched.
                                    hero.evasion = skillPoints;
                                    Unit2.payCost(gold, silver, copper, null);
                                    Vector items;
                                    if ((items = navigator.getAllItems()) != null) {
                                        int index = -1;
                                        SkillItem owned = null;

                                        // The shop entry is found by itemId; the first match wins
                                        // and its position is kept for replacement.
                                        for (int i = 0; i < items.size(); ++i) {
                                            SkillItem entry;
                                            if ((entry = (SkillItem) items.elementAt(i)) != null
                                                    && entry.itemId == skillId
                                            ) {
                                                index = i;
                                                owned = entry;
                                                break;
                                            }
                                        }

                                        boolean hasLearned;
                                        // When the reply carries the learned skill, that record
                                        // and its bonus byte replace the shop entry as the object
                                        // to equip. The read comes after the search, so owned
                                        // becomes the new object while index still points at the
                                        // shop entry.
                                        if (hasLearned = packet.readBoolean()) {
                                            (owned = readItem(packet)).levelBonus = packet.readByte();
                                        }

                                        // Without a matching shop entry nothing is equipped, even
                                        // when the reply carried the learned skill.
                                        if (index == -1) {
                                            result = null;
                                        } else if (owned == null) {
                                            result = null;
                                        } else {
                                            hero.equipItem(owned);
                                            hero.clampMoves();
                                            ScreenBuilder.refreshSkillPanels();
                                            // The upgraded record replaces the shop entry at the
                                            // same position only when it has the same skill id; a
                                            // different id yields a null result after the skill
                                            // was already equipped.
                                            if (upgraded != null) {
                                                if (upgraded.itemId != owned.itemId) {
                                                    result = null;
                                                } else {
                                                    items.removeElementAt(index);
                                                    items.insertElementAt(upgraded, index);
                                                    result = upgraded != null ? upgraded : skill;
                                                }
                                            } else {
                                                result = upgraded != null ? upgraded : skill;
                                            }
                                        }
                                    } else {
                                        result = null;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    result = null;
                }

                // The renderer always receives the outcome, null after any failure, and the parent
                // screen is sent event 109 only on success.
                boolean success = result != null;
                if (screen.getRenderer() != null) {
                    screen.getRenderer().setSkillItem(result);
                }
                if (screen.getParent() != null && success) {
                    screen.getParent().dispatchEvent(109);
                }

                return success;
            } else if (action == 11022) {
                if (hero != null && skill != null) {
                    // Presence in the hero's ability slots decides the direction: an id not found
                    // is added and one already present is removed. The server is told which
                    // through buildRoomJoin before the local array changes.
                    boolean adding = hero.indexOfAbility(skill.itemId) < 0;
                    if (!PacketBuilder.sendBlocking(
                            PacketBuilder.buildRoomJoin(
                                    hero,
                                    skill.itemId,
                                    adding
                            )
                    )) {
                        handled = false;
                    } else {
                        // A slot value of 0 marks it free; with no free slot or a null array
                        // nothing is stored locally, although the request was already accepted.
                        if (adding) {
                            int skillId = skill.itemId;
                            if (hero.abilities != null) {
                                // put the skill into the first empty slot
                                for (int i = 0; i < hero.abilities.length; ++i) {
                                    if (hero.abilities[i] == 0) {
                                        hero.abilities[i] = (short) skillId;
                                        break;
                                    }
                                }
                            }
                        } else {
                            hero.removeAbility(skill.itemId);
                        }

                        handled = true;
                    }
                } else {
                    handled = false;
                }
            } else if (action == 11039) {
                // The current auto-battle skill id lives in hero.lastIndex. Choosing that same
                // skill sends 14010 to clear it and resets lastIndex to -1; any other skill is
                // sent in 14009 and becomes the new lastIndex. Both requests begin with a mode
                // byte of 1 for heroes of type 4 and 0 otherwise.
                if (skill.type == 4) {
                    handled = requestFormationList(hero, skill);
                } else if (hero.lastIndex == skill.itemId) {
                    PacketBuffer request = new PacketBuffer(14010);
                    byte modeFlag = 0;
                    if (hero != null && hero.getType() == 4) {
                        modeFlag = 1;
                    }

                    request.writeByte(modeFlag);
                    if (!PacketBuilder.sendBlocking(request)) {
                        handled = false;
                    } else if (PacketBuilder.getLastPacket() == null) {
                        handled = false;
                    } else {
                        hero.lastIndex = -1;
                        ScreenBuilder.showAlert("已取消自动战斗技能设置。");
                        handled = true;
                    }
                } else {
                    if (hero != null && skill != null) {
                        PacketBuffer request = new PacketBuffer(14009);
                        byte modeFlag = 0;
                        if (hero != null && hero.getType() == 4) {
                            modeFlag = 1;
                        }

                        request.writeByte(modeFlag);
                        request.writeInt(skill.itemId);
                        if (!PacketBuilder.sendBlocking(request)) {
                            handled = false;
                        } else if (PacketBuilder.getLastPacket() == null) {
                            handled = false;
                        } else {
                            hero.lastIndex = skill.itemId;
                            ScreenBuilder.showAlert(
                                    GameUtil.fillPlaceholder(
                                            "你已将/cffff00%U/p设置为自动战斗技能，在战斗中使用自动战斗时会自动使用该技能。",
                                            skill.name
                                    )
                            );
                            handled = true;
                        }
                    } else {
                        handled = false;
                    }
                }
            }

            if (handled) {
                screen.dispatchEvent(109);
            }

            return handled;
        } else {
            return false;
        }
    }

    /**
     * Builds the option list for a skill: text 4 first, then "放弃一级" (abandon one level) when the
     * level is above 1 and "全部放弃" (abandon all), both only for abandonable skills that are not
     * type 4. With the flag false a new titled menu of kind 44 is opened, with {hero, skill} as
     * context for ActionHandler; with it true the list already on the screen is refreshed in
     * place.
     */
    private static void showActionMenu(Hero hero,
                                       SkillItem skill,
                                       ScreenBuilder screen,
                                       boolean isFormation) {
        // With the flag set and no skill, as when handleMenuChoice finds the skill gone, only the
        // screen is reactivated.
        if (isFormation && skill == null) {
            if (screen != null) {
                screen.markActive();
            }
        } else {
            if (hero != null && screen != null && skill != null) {
                boolean canAbandon = true;
                // Abandoning is blocked in slot 52 unless the hero is the player's attached unit,
                // in slot 3 unless the hero is the player, and always in slot 127.
                if (screen.getSlot() == 52
                        && GameActions.player.getAttached() != hero
                ) {
                    canAbandon = false;
                } else if (screen.getSlot() == 3
                        && GameActions.player != hero
                ) {
                    canAbandon = false;
                } else if (screen.getSlot() == 127) {
                    canAbandon = false;
                }

                Vector options = new Vector();
                options.addElement(TextTable.getText(4));
                if (canAbandon && skill.type != 4) {
                    if (skill.level > 1) {
                        options.addElement("放弃一级");
                    }

                    options.addElement("全部放弃");
                }

                if (!isFormation) {
                    ScreenBuilder.createTitledMenu(
                            skill.buildDescription(false, Tooltip.defaultWidth),
                            Util.toStringArray(options),
                            new Object[]{hero, skill},
                            ActionHandler.getInstance(),
                            (byte) 44,
                            screen
                    );
                } else {
                    ScreenBuilder.refreshList(
                            screen,
                            skill.buildDescription(false, Tooltip.defaultWidth),
                            Util.toStringArray(options),
                            new Object[]{hero, skill}
                    );
                }

            }
        }
    }

    /**
     * Runs the menu entry chosen from showActionMenu, matching on its label text. The two abandon
     * labels run the same confirm, pay and send flow with different packets. Texts 11 and 12
     * toggle the ability slot or reload formations for type 4, the auto-battle labels reuse action
     * 11039, and "遗忘" forgets a formation. A successful change sends event 109 to the parent
     * screen, and after any choice the menu is redrawn from the hero's current copy of the skill.
     */
    public static void handleMenuChoice(Hero hero,
                                         SkillItem skill,
                                         ScreenBuilder screen,
                                         String menuItem) {
        if (hero != null
                && skill != null
                && screen != null
        ) {
            ScreenBuilder parent;
            // The parent receives the refresh event, so without one the choice is ignored.
            if ((parent = screen.getParent()) == null) {
                return;
            }

            boolean changed = false;
            if (menuItem.equals("全部放弃")) {
                boolean abandoned;
                // Abandoning needs the lock and a dialog answer other than 20. The charge is then
                // computed, must be affordable, and buildSlotUse is sent with the skill id and a
                // mode byte of 1 for type-4 heroes.
                if (!SecurityQuestion.verifyLock()) {
                    abandoned = false;
                } else if (hero != null && skill != null) {
                    String needText = buildNeedText();
                    short choice;
                    if (
                            (choice = ScreenBuilder.showMessageBox(
                                    TextTable.getText(13),
                                    GameUtil.fillTemplate(
                                            "您确定要放弃技能%U吗?%U",
                                            new String[]{
                                                    skill.name,
                                                    (new StringBuffer())
                                                            .append("\n")
                                                            .append(needText)
                                                            .append("\n")
                                                            .append(skill.buildDescription(false, Tooltip.defaultWidth))
                                                            .toString()
                                            }
                                    ),
                                    6
                            ))
                                    == 20
                    ) {
                        abandoned = false;
                    } else {
                        // The charge comes from costSpec through GameActions.buildStats as gold,
                        // silver and copper, not from the skill's own prices.
                        int[] cost = GameActions.buildStats(SkillItem.costSpec);
                        int gold = cost[0];
                        int silver = cost[1];
                        int copper = cost[2];
                        if (!Unit2.canAfford(gold, silver, copper, false)) {
                            abandoned = false;
                        } else {
                            int modeFlag = 0;
                            if (hero.getType() == 4) {
                                modeFlag = 1;
                            }

                            PacketBuffer packet;
                            if (!PacketBuilder.sendBlocking(packet = PacketBuilder.buildSlotUse(skill.itemId, (byte) modeFlag))) {
                                abandoned = false;
                            } else if ((packet = PacketBuilder.getLastPacket()) == null) {
                                abandoned = false;
                            } else {
                                // The reply holds the skill id, the skill-point figure, and the
                                // gold, silver and copper to charge, then a flag. The skill must
                                // still be found on the hero; if it is not, neither the skill
                                // points nor the charge are applied locally.
                                int skillId = packet.readInt();
                                int skillPoints = packet.readInt();
                                int payGold = packet.readInt();
                                int paySilver = packet.readInt();
                                int payCopper = packet.readInt();
                                SkillItem owned;
                                if ((owned = hero.findItem(skillId)) == null) {
                                    abandoned = false;
                                } else {
                                    boolean hasRemaining;
                                    // A set flag means part of the skill remains, so the reduced
                                    // record is read with its bonus and equipped. A clear flag
                                    // means the skill is gone, and the exact owned object is
                                    // removed.
                                    if (hasRemaining = packet.readBoolean()) {
                                        SkillItem remaining;
                                        (remaining = readItem(packet)).levelBonus = packet.readByte();
                                        hero.equipItem(remaining);
                                    } else {
                                        hero.removeExactGear(owned);
                                    }

                                    // The skill-point figure, move clamp and charge are applied
                                    // only after the hero's skill list has been updated.
                                    hero.evasion = skillPoints;
                                    hero.clampMoves();
                                    Unit2.payCost(payGold, paySilver, payCopper, null);
                                    ScreenBuilder.refreshSkillPanels();
                                    abandoned = true;
                                }
                            }
                        }
                    }
                } else {
                    abandoned = false;
                }

                changed = abandoned;
            } else if (menuItem.equals("放弃一级")) {
                // Same flow as the abandon-all branch, except that the prompt marks a single level
                // and buildSlotClear is sent instead of buildSlotUse.
                boolean abandoned;
                if (!SecurityQuestion.verifyLock()) {
                    abandoned = false;
                } else if (hero != null && skill != null) {
                    String needText = buildNeedText();
                    short choice;
                    if (
                            (choice = ScreenBuilder.showMessageBox(
                                    TextTable.getText(13),
                                    GameUtil.fillTemplate(
                                            "您确定要放弃技能%U/cff0000一级/p吗?%U",
                                            new String[]{
                                                    skill.name,
                                                    (new StringBuffer())
                                                            .append("\n")
                                                            .append(needText)
                                                            .append("\n")
                                                            .append(skill.buildDescription(false, Tooltip.defaultWidth))
                                                            .toString()
                                            }
                                    ),
                                    6
                            ))
                                    == 20
                    ) {
                        abandoned = false;
                    } else {
                        int[] cost = GameActions.buildStats(SkillItem.costSpec);
                        int gold = cost[0];
                        int silver = cost[1];
                        int copper = cost[2];
                        if (!Unit2.canAfford(gold, silver, copper, false)) {
                            abandoned = false;
                        } else {
                            int modeFlag = 0;
                            if (hero.getType() == 4) {
                                modeFlag = 1;
                            }

                            PacketBuffer packet;
                            if (!PacketBuilder.sendBlocking(packet = PacketBuilder.buildSlotClear(skill.itemId, (byte) modeFlag))) {
                                abandoned = false;
                            } else if ((packet = PacketBuilder.getLastPacket()) == null) {
                                abandoned = false;
                            } else {
                                int skillId = packet.readInt();
                                int skillPoints = packet.readInt();
                                int payGold = packet.readInt();
                                int paySilver = packet.readInt();
                                int payCopper = packet.readInt();
                                SkillItem owned;
                                if ((owned = hero.findItem(skillId)) == null) {
                                    abandoned = false;
                                } else {
                                    boolean hasRemaining;
                                    if (hasRemaining = packet.readBoolean()) {
                                        SkillItem remaining;
                                        (remaining = readItem(packet)).levelBonus = packet.readByte();
                                        hero.equipItem(remaining);
                                    } else {
                                        hero.removeExactGear(owned);
                                    }

                                    hero.evasion = skillPoints;
                                    hero.clampMoves();
                                    Unit2.payCost(payGold, paySilver, payCopper, null);
                                    ScreenBuilder.refreshSkillPanels();
                                    abandoned = true;
                                }
                            }
                        }
                    }
                } else {
                    abandoned = false;
                }

                changed = abandoned;
            } else if (
                    !menuItem.equals(TextTable.getText(11))
                            && !menuItem.equals(TextTable.getText(12))
            ) {
                // Texts 11 and 12 skip this block; other labels are tested against the auto-battle
                // pair and then against "遗忘", and an unmatched label changes nothing.
                if (
                        !menuItem.equals("设置自动战斗")
                                && !menuItem.equals("关闭自动战斗")
                ) {
                    if (menuItem.equals("遗忘")) {
                        changed = forgetFormation(hero, skill);
                    }
                } else {
                    changed = handleAction(screen, hero, skill, 11039);
                }
            } else if (skill.type == 4) {
                changed = requestFormationList(hero, skill);
            } else {
                changed = handleAction(screen, hero, skill, 11022);
            }

            if (changed) {
                parent.dispatchEvent(109);
            }

            // The skill is looked up again by id because abandoning may have replaced or removed
            // the object; a null result makes showActionMenu only reactivate the screen.
            SkillItem current = hero.findItem(skill.itemId);
            showActionMenu(hero, current, screen, true);
        }
    }

    /**
     * Reads the player's skill list, then a count byte followed by that many ability slot ids,
     * then the auto-battle skill id into lastIndex. A count of 0 gives an empty slot array. The
     * reads must keep this order to match the packet.
     */
    public static void readFormation(PacketBuffer buffer) {
        if (buffer == null) {
            return;
        }

        Hero player;
        if ((player = GameActions.player) == null) {
            return;
        }

        player.items = PacketBuilder.readSkillList(
                buffer,
                true
        );
        byte count = buffer.readByte();
        player.abilities = new short[count];

        for (int i = 0; i < count; ++i) {
            player.abilities[i] = buffer.readShort();
        }

        player.lastIndex = buffer.readShort();
    }

    /**
     * Returns null, not an empty vector, when the count byte is zero or less. Otherwise every
     * record is read through readItemSimple, which never returns null, so all count entries are
     * added.
     */
    public static Vector readItemList(PacketBuffer buffer) {
        Vector list = null;
        byte count;
        if ((count = buffer.readByte()) > 0) {
            list = new Vector();
        }

        for (int i = 0; i < count; ++i) {
            SkillItem entry;
            if (null != (entry = readItemSimple(buffer))) {
                list.addElement(entry);
            }
        }

        return list;
    }

    /**
     * Reads the formation layout: sequence id, item id as a full int, learn code, level, name,
     * sub-type, three type and value pairs as plain shorts, the required person count and the
     * active flag. Type is set to 4, which is how the other methods tell formations from skills.
     */
    public static SkillItem readItemSimple(PacketBuffer buffer) {
        SkillItem skill = new SkillItem();
        skill.sequenceId = buffer.readByte();
        skill.itemId = buffer.readInt();
        skill.learnCode = buffer.readByte();
        skill.level = buffer.readByte();
        skill.name = buffer.readString();
        skill.subType = buffer.readByte();
        skill.attrType1 = buffer.readShort();
        skill.attrValue1 = buffer.readShort();
        skill.attrType2 = buffer.readShort();
        skill.attrValue2 = buffer.readShort();
        skill.attrType3 = buffer.readShort();
        skill.attrValue3 = buffer.readShort();
        skill.personCount = buffer.readByte();
        skill.active = buffer.readBoolean();
        skill.type = 4;
        return skill;
    }

    /**
     * Uses a formation book. Request 14012 carries the item kind and id. A negative first byte in
     * the reply is followed by an error message and nothing is consumed. Otherwise that byte is
     * the sequence id, one book is removed from the stack, and the formation record that follows
     * is merged into player.events before the list screen is refreshed.
     */
    public static void studyFormation(
            GameItem item,
            ScreenBuilder screen
    ) {
        if (null == item || null == screen) {
            return;
        }

        Hero player;
        if ((player = GameActions.player) == null) {
            return;
        }

        Inventory inventory;
        if ((inventory = player.board) == null) {
            return;
        }

        if (false == SecurityQuestion.verifyLock()) {
            return;
        }

        PacketBuffer packet;
        (packet = new PacketBuffer(14012)).writeShort(item.kind);
        packet.writeInt(item.itemId);
        if (!PacketBuilder.sendBlocking(packet)) {
            return;
        }
        if ((packet = PacketBuilder.getLastPacket()) == null) {
            return;
        }

        byte sequence;
        if ((sequence = packet.readByte()) < 0) {
            ScreenBuilder.showAlert(packet.readString());
            return;
        }
        inventory.reduceStack(item.kind, 1);

        SkillItem learned = readItemSimple(packet);
        // A missing list is created so the first learned formation can be appended.
        if (player.events == null) {
            player.events = new Vector();
        }

        int replaced = 0;
        // replace the formation with the same sequence id, or append it
        for (int i = 0; i < player.events.size(); ++i) {
            SkillItem entry;
            if ((entry = (SkillItem) player.events.elementAt(i)) != null
                    && sequence == entry.sequenceId
            ) {
                replaced = 1;
                player.events.setElementAt(learned, i);
                break;
            }
        }

        if (0 == replaced) {
            player.events.addElement(learned);
        }

        ScreenBuilder.applyListEntries(screen, player);
        ScreenBuilder.showAlert("学习阵型成功！");
    }

    /**
     * Fetches the formation list with request 14015. The code sent is the formation's learnCode,
     * or 0 when it is the active one. A negative status shows the server message; otherwise
     * hero.events is replaced by the returned list, which is null when the list is empty.
     */
    private static boolean requestFormationList(Hero hero, SkillItem skill) {
        if (hero != null && skill != null) {
            byte code = skill.learnCode;
            if (skill.active) {
                code = 0;
            }

            PacketBuffer packet;
            (packet = new PacketBuffer(14015)).writeByte(code);
            if (!PacketBuilder.sendBlocking(packet)) {
                return false;
            } else if ((packet = PacketBuilder.getLastPacket()) == null) {
                return false;
            } else {
                byte status;
                if ((status = packet.readByte()) < 0) {
                    ScreenBuilder.showAlert(packet.readString());
                    return false;
                } else {
                    hero.events = readItemList(packet);
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Forgets a formation after the lock check and a confirmation in style 3 that counts only an
     * answer of 10. Request 14013 carries learnCode. A negative status shows the server message;
     * otherwise the reply holds the remaining formation list, which replaces hero.events.
     */
    private static boolean forgetFormation(Hero hero, SkillItem skill) {
        if (hero != null && skill != null) {
            if (false == SecurityQuestion.verifyLock()) {
                return false;
            }
            if (
                    ScreenBuilder.showMessageBox(
                            TextTable.getText(15),
                            GameUtil.fillPlaceholder(
                                    "确认是否要遗忘 /cFF0000%U/p ？",
                                    skill.name
                            ),
                            3
                    )
                            != 10
            ) {
                return false;
            }

            byte code = skill.learnCode;
            PacketBuffer packet;
            (packet = new PacketBuffer(14013)).writeByte(code);
            if (!PacketBuilder.sendBlocking(packet)) {
                return false;
            }
            if ((packet = PacketBuilder.getLastPacket()) == null) {
                return false;
            }
            byte status;
            if ((status = packet.readByte()) < 0) {
                ScreenBuilder.showAlert(packet.readString());
                return false;
            }
            hero.events = readItemList(packet);
            ScreenBuilder.showAlert("遗忘阵型成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets or clears the active formation. The flag says whether a record follows. The same object
     * is stored in gearA of the player and of the player's attached unit when there is one, so
     * both refer to one record. Skill panels are refreshed in either case.
     */
    public static void readActiveFormation(PacketBuffer buffer) {
        if (null == buffer) {
            return;
        }

        Hero player;
        if ((player = GameActions.player) == null) {
            return;
        }

        Hero owner = (ItemBox) player.getAttached();
        boolean hasFormation;
        if (hasFormation = buffer.readBoolean()) {
            player.gearA = readItemSimple(buffer);
            if (null != owner) {
                owner.gearA = player.gearA;
            }
        } else {
            player.gearA = null;
            if (null != owner) {
                owner.gearA = null;
            }
        }

        ScreenBuilder.refreshSkillPanels();
    }

    /**
     * Builds the formation summary: the name line, then each slot with a non-zero type and value
     * in colour 65280, followed by two spaces except after the third, then the needed person count
     * on its own line when positive. Extra attributes are not shown here.
     */
    public final String getFormationDesc() {
        String text = new StringBuffer().append(this.name).append("\n").toString();
        if (this.attrType1 != 0 && this.attrValue1 != 0) {
            String effect = GameTables.describeEffectWithTarget(this.attrType1, this.attrValue1, this);
            text = new StringBuffer().append(text).append(ColorText.wrapColor(effect, 65280)).append("  ").toString();
        }

        if (this.attrType2 != 0 && this.attrValue2 != 0) {
            String effect = GameTables.describeEffectWithTarget(this.attrType2, this.attrValue2, this);
            text = new StringBuffer().append(text).append(ColorText.wrapColor(effect, 65280)).append("  ").toString();
        }

        if (this.attrType3 != 0 && this.attrValue3 != 0) {
            String effect = GameTables.describeEffectWithTarget(this.attrType3, this.attrValue3, this);
            text = new StringBuffer().append(text).append(ColorText.wrapColor(effect, 65280)).toString();
        }

        if (this.personCount > 0) {
            text = new StringBuffer().append(text).append(GameUtil.fillPlaceholder("\n该阵型需要人数:%U人", new StringBuffer().append(this.personCount).append("").toString())).toString();
        }

        return text;
    }

    /**
     * Opens the formation menu: text 4 with action -1 always, plus "阵型设置" (formation settings)
     * with action 11237 when the player may set formations. The title comes from player.gearA,
     * which must be non-null here.
     */
    public static void showFormationSettings() {
        Hero player;
        if (null == (player = GameActions.player)) {
            return;
        }

        Vector labels = new Vector();
        Vector actions = new Vector();
        Util.addOption(labels, TextTable.getText(4), actions, -1);
        if (player.canSetFormation()) {
            Util.addOption(labels, "阵型设置", actions, 11237);
        }

        ScreenBuilder.createTitledMenu(
                player.gearA.getFormationDesc(),
                Util.toStringArray(labels),
                actions,
                ActionHandler.getInstance(),
                (byte) 62,
                null
        );
    }

    /**
     * Pet-only variant of studySkill using requests 14016 and 14017. The pet and its target item
     * are always required, the owner label is always text 77, and the learned skill is applied to
     * the target pet. The reply layouts and the later inventory and panel updates match
     * studySkill.
     */
    public static boolean studyPetSkill(ScreenBuilder screen, GameItem petBook, boolean isPetBook, ItemBox target, GameItem t) {
        Hero player;
        if ((player = GameActions.player) == null) {
            return false;
        } else {
            Inventory inventory;
            if ((inventory = player.board) == null) {
                return false;
            } else if (!SecurityQuestion.verifyLock()) {
                return false;
            } else if (screen != null && petBook != null) {
                PacketBuffer request = new PacketBuffer(14016);
                request.writeShort(petBook.kind);
                short targetKind;
                if (target == null || t == null) {
                    ScreenBuilder.showAlert("请进入宠物详细界面使用!");
                    return false;
                }

                targetKind = t.kind;
                request.writeShort(targetKind);
                if (!PacketBuilder.sendBlocking(request)) {
                    return false;
                } else if ((request = PacketBuilder.getLastPacket()) == null) {
                    return false;
                } else {
                    StringBuffer prompt = new StringBuffer();
                    request.readInt();
                    request.readByte();
                    int spCost = request.readInt();
                    short skillCode = request.readShort();
                    byte newLevel = request.readByte();
                    byte hasPreview = request.readByte();
                    SkillItem preview = null;
                    if (hasPreview > 0) {
                        preview = readItem(request);
                    }

                    TextTable.getText(214);
                    String ownerLabel = TextTable.getText(77);

                    if (newLevel == 1) {
                        prompt.append(
                                GameUtil.fillTemplate(
                                        "%U将习得新的技能/cffff00%U/p,需要消耗%Usp,是否继续?\n",
                                        new String[]{ownerLabel, preview != null ? preview.getNameWithCost() : "", spCost + ""}
                                )
                        );
                    } else {
                        prompt.append(
                                GameUtil.fillTemplate(
                                        "%U的/cffff00%U/p等级提升至/cffff00%U/p级,需要消耗%Usp,是否继续?\n",
                                        new String[]{ownerLabel, preview != null ? preview.name : "", newLevel + "", spCost + ""}
                                )
                        );
                    }

                    if (preview != null) {
                        prompt.append(preview.getDescription(false));
                    }

                    short choice;
                    if (
                            (choice = ScreenBuilder.showMessageBox(
                                    TextTable.getText(15),
                                    prompt.toString(),
                                    6
                            ))
                                    == 10
                    ) {
                        short kind;
                        if ((kind = screen.getKind()) != 0 && kind != 1) {
                            screen.markActive();
                        }

                        PacketBuffer confirm;
                        (confirm = new PacketBuffer(14017)).writeInt((int) skillCode);
                        confirm.writeByte(newLevel);
                        confirm.writeBoolean(true);
                        confirm.writeShort(petBook.kind);
                        confirm.writeShort(targetKind);
                        if (!PacketBuilder.sendBlocking(confirm)) {
                            return false;
                        } else {
                            PacketBuffer result;
                            if ((result = PacketBuilder.getLastPacket()) == null) {
                                return false;
                            } else {
                                int skillPoints = result.readInt();
                                SkillItem learned = readItem(result);
                                boolean hasBonus;
                                byte bonus = 0;
                                if (hasBonus = result.readBoolean()) {
                                    learned.levelBonus = result.readByte();
                                    bonus = learned.levelBonus;
                                }

                                // The target pet, not the player, receives the skill and the
                                // returned skill-point figure.
                                target.equipItem(learned);
                                target.evasion = skillPoints;
                                target.clampMoves();
                                ScreenBuilder.refreshSkillPanels();
                                byte usedCount = result.readByte();
                                short usedKind = result.readShort();
                                if (usedCount > 0) {
                                    inventory.reduceStack(usedKind, usedCount);
                                }

                                ScreenBuilder panel;
                                if ((panel = screen.getParent()) != null) {
                                    panel.dispatchEvent(50);
                                }

                                panel = ScreenBuilder.findById(2);
                                ScreenBuilder.refreshQueryPanel(panel, (Object) GameActions.player, false);
                                String header = "";
                                if (bonus > 0) {
                                    header = new StringBuffer().append(ColorText.wrapColor(learned.name + "(" + (learned.level - bonus) + "+" + bonus + ")", 65280)).append("\n").toString();
                                }

                                StringBuffer summary = (new StringBuffer()).append(header);
                                ScreenBuilder.showAlert(
                                        summary.append(learned.getDescription(false)).toString()
                                );
                                return true;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * A shared instance with every field at its default value.
     */
    public static final SkillItem EMPTY;
    /**
     * Pair of {currency code, amount} read by buildNeedText and passed to GameActions.buildStats
     * for the abandon charge; it starts as {12, 0}.
     */
    public static int[] costSpec;
    private String note;
    /**
     * 0 means no weapon restriction; other values select a case in isWeaponMatch.
     */
    private byte weaponLimit;
    /**
     * Formation sequence id that studyFormation compares to choose between replacing and
     * appending.
     */
    byte sequenceId;
    /**
     * Code sent in formation requests 14013 and 14015.
     */
    private byte learnCode;
    /**
     * Number of people a formation needs; shown only when positive.
     */
    private byte personCount;
    public static boolean enabled;
    public boolean canUpgrade;
    public boolean active;
    public byte subType;
    public int mpCost;
    public int durationRounds;
    public short levelReq;
    public byte attackRange;
    public byte range;
    public short minDamage;
    public short maxDamage;
    public byte hitRate;
    public byte stage;
    public byte extraAttr2;
    public byte extraAttr3;
    public int skillPointCost;
    public int hpCost;
    public int attackCountBonus;
    public short attrType2;
    public short attrValue2;
    public byte extraAttr1;
    public short attrType3;
    public short attrValue3;
    /**
     * Part of level that comes from a bonus. The readers in this class never fill it; only the
     * study, buy and abandon flows set it after readItem.
     */
    public byte levelBonus;
    /**
     * Skill id, an unsigned 16-bit value from readBaseFields or a full int from readItemSimple,
     * used to match shop entries, hero items and ability slots.
     */
    public int itemId;
    public int copperCost;
    public int goldCost;
    public int silverCost;
    /**
     * Total level, including any levelBonus.
     */
    public byte level;
    public short attrValue1;
    /**
     * Type of the first attribute slot; 0 marks the slot empty in the description builders.
     */
    public short attrType1;
    public String name;
    /**
     * 1 marks a skill without the combat block in readBaseFields and 4 a formation from
     * readItemSimple; canEquip also checks for 3.
     */
    public byte type;
    public int professionReq;

    static {
        EMPTY = new SkillItem();
        costSpec = new int[]{12, 0};
        enabled = false;
    }
}
