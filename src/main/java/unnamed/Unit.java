/*
 * A kind-2 Hero whose stats are filled from a packet, with attribute lookups and flag checks
 * overridden for its own fields. Choices of slot and skill are passed to an optional ScriptBranch
 * owner. read fills the fields in packet order, and getAttribute maps attribute ids to those
 * fields. The flags5 bitmask, tested through sumBonus, controls the overrides in addFlag, hasFlag
 * and hasActiveEffect. resetHistory makes a new Unit through copyFieldsTo.
 */
package unnamed;

public class Unit extends Hero {
	public String label2;
	private int sequence;
	private int tag;
	private int extraFlags;
	private int stateFlags;
	public int flags5;
	public byte rank3;
	public byte category2;
	public int baseValue;
	public int trait;
	public int extraTrait;
	public int statusValue;

	/**
	 * While null, propagatePosition returns -1, findSkill returns null and pickOwnerSlot falls
	 * back to ScriptBranch.pickExtremeIndex.
	 */
	ScriptBranch owner2 = null;

	/**
	 * Shows label2 once as a tooltip at a third of the screen height with a countdown of 20, then
	 * clears label2; this needs an owner and a label that is neither empty nor "0".
	 */
	public final void updateGraphicLink() {
		if (owner2 == null) {
			return;
		}
		if (!Util.isEmpty(label2) && !label2.equals("0")) {
			layout = new Tooltip(label2, MainCanvas.screenHeight / 3, 1, 1, false);
			layout.setCountdown(20);
			label2 = null;
		}
	}

	public final void setOwner(ScriptBranch owner) {
		owner2 = owner;
	}

	public final void setBonusValue(int value) {
		tag = value;
	}

	public final void setPenalty(int penalty) {
		extraFlags = penalty;
	}

	public final void setSpeed(short speed) {
		stateFlags = speed;
	}

	public Unit() {
		setKind((byte) 2);
	}

	/**
	 * Fills and returns the given unit. A negative id returns null and leaves the unit unchanged;
	 * an exception partway returns the unit with only the earlier fields set.
	 */
	public static Unit read(Unit unit, PacketBuffer packet) {
		try {
			int id;
			if ((id = packet.readInt()) < 0) {
				return null;
			}

			unit.id = id;
			unit.name = packet.readString();
			unit.baseValue = packet.readInt();
			unit.power = packet.readByte();
			unit.rank3 = packet.readByte();
			unit.cacheA = packet.readInt();
			unit.cacheB = packet.readInt();
			// Masking with 0xffff reads these shorts as unsigned 0–65535, so a raw -1 becomes
			// 65535; fields read without the mask stay signed.
			unit.energy = packet.readShort() & 0xffff;
			unit.category2 = packet.readByte();
			unit.counterC = packet.readShort() & 0xffff;
			unit.counterD = packet.readShort() & 0xffff;
			unit.level2 = packet.readByte();
			unit.bonusL = packet.readShort();
			unit.bonusF2 = packet.readShort() & 0xffff;
			unit.bonusG2 = packet.readShort() & 0xffff;
			unit.bonusH = packet.readShort() & 0xffff;
			unit.bonusI = packet.readShort() & 0xffff;
			unit.bonusJ = packet.readShort() & 0xffff;
			unit.bonusK = packet.readShort() & 0xffff;
			unit.bonusM = packet.readShort();
			unit.bonusN = packet.readShort();
			unit.bonusO = packet.readShort();
			unit.bonusP = packet.readShort();
			unit.bonusQ = packet.readShort();
			unit.bonusR = packet.readShort();
			unit.bonusS = packet.readShort();
			unit.bonusU2 = packet.readShort();
			unit.bonusV = packet.readShort();
			unit.bonusW2 = packet.readShort();
			unit.bonusX = packet.readShort();
			unit.bonusY = packet.readShort();
			unit.bonusZ = packet.readShort();
			unit.bonusTt = packet.readShort();
			unit.flags5 = packet.readInt();
		} catch (Exception e) {
		}
		return unit;
	}

	public final byte propagatePosition() {
		return owner2 == null ? -1 : owner2.result;
	}

	public final byte pickOwnerSlot(BattleController ar1) {
		if (ar1 == null) {
			return -1;
		}
		// The owner's result is used only when BattleController.isValidSlot accepts it; otherwise
		// the slot is picked with arguments 2 and true.
		if (owner2 != null && BattleController.isValidSlot(owner2.result)) {
			return owner2.result;
		}
		return ScriptBranch.pickExtremeIndex(ar1, this, 2, true);
	}

	/**
	 * With z true, the owner's follow-up is returned unchecked. Otherwise a first match is
	 * rejected when its mpCost exceeds attribute 3 or hasEnoughHp fails; a null match passes
	 * through.
	 */
	public final SkillItem findSkill(BattleController ar1, boolean z) {
		if (ar1 == null) {
			return null;
		}
		if (owner2 == null) {
			return null;
		}
		if (z) {
			return owner2.pickFollowUp(ar1, this);
		}

		SkillItem de1;
		if ((de1 = owner2.pickFirstMatch(ar1, this)) != null) {
			if (de1.mpCost > getAttribute(3)) {
				return null;
			}
			if (!de1.hasEnoughHp(this)) {
				return null;
			}
		}
		return de1;
	}

	/**
	 * For any id other than 1 whose bit is in flags5, the flag is refused when computeAreaCode
	 * gives 26; all other cases go to Hero.
	 */
	public final boolean addFlag(int i) {
		if (i != 1) {
			if (sumBonus(i)) {
				if (GameTables.computeAreaCode(i, true) == 26) {
					return false;
				}
			}
		}
		return super.addFlag(i);
	}

	/**
	 * For any id other than 1 whose bit is in flags5, the result is true when the area code is 25
	 * or the id equals the bit for 30; otherwise Hero decides.
	 */
	public final boolean hasFlag(int i) {
		if (i != 1) {
			if (sumBonus(i)) {
				if (GameTables.computeAreaCode(i, true) == 25 || i == GameTables.toFlagBit(30)) {
					return true;
				}
			}
		}
		return super.hasFlag(i);
	}

	public final boolean sumBonus(int i) {
		if ((flags5 & i) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Ids listed with default go to Hero. Ids 35 and 77 pass level2+1 to Util.addClamped with
	 * bounds 1 and 99; 46, 64 and 75/76/78 return the fixed values 30, 100 and 0.
	 */
	public final int getAttribute(int i) {
		switch (i) {
		case 29:
			return cacheA;
		case 30:
			return cacheB;
		case 31:
			return energy;
		case 32:
			return category2;
		case 33:
		case 34:
		case 43:
		case 44:
		case 45:
		case 47:
		case 50:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		default:
			return super.getAttribute(i);
		case 35:
		case 77:
			return Util.addClamped(level2 + 1, 0, 1, 99);
		case 36:
			return bonusF2;
		case 37:
			return bonusG2;
		case 38:
			return bonusH;
		case 39:
			return bonusI;
		case 40:
			return bonusJ;
		case 41:
			return bonusK;
		case 42:
			return bonusL;
		case 46:
			return 30;
		case 48:
			return bonusP;
		case 49:
			return bonusQ;
		case 51:
			return bonusR;
		case 52:
			return bonusS;
		case 53:
			return bonusU2;
		case 54:
			return bonusV;
		case 55:
			return bonusW2;
		case 56:
			return bonusX;
		case 57:
			return bonusY;
		case 58:
			return bonusZ;
		case 59:
			return bonusTt;
		case 64:
			return 100;
		case 73:
			return Util.addClamped(counterC, 0, 0, 99999999);
		case 74:
			return Util.addClamped(counterD, 0, 0, 99999999);
		case 75:
			return 0;
		case 76:
			return 0;
		case 78:
			return 0;
		}
	}

	/**
	 * Returns 1 only for category2 0 or 2, and 0 for any other value.
	 */
	public final byte getAttackType() {
		if (category2 != 0 && category2 != 2) {
			return 0;
		}
		return 1;
	}

	/**
	 * Returns a new Unit built by the constructor and filled by copyFieldsTo; the owner2 reference
	 * is shared, not duplicated.
	 */
	public Unit resetHistory() {
		Unit unit = new Unit();
		copyFieldsTo(unit);
		return unit;
	}

	/**
	 * Only the fields listed here are copied, private ones included; any new field must be added
	 * here, and other Hero state keeps the constructor defaults.
	 */
	protected final void copyFieldsTo(Unit unit) {
		unit.id = id;
		unit.name = name;
		unit.baseValue = baseValue;
		unit.trait = trait;
		unit.extraTrait = extraTrait;
		unit.power = power;
		unit.rank3 = rank3;
		unit.cacheA = cacheA;
		unit.cacheB = cacheB;
		unit.energy = energy;
		unit.category2 = category2;
		unit.counterC = counterC;
		unit.counterD = counterD;
		unit.bonusL = bonusL;
		unit.level2 = level2;
		unit.bonusF2 = bonusF2;
		unit.bonusG2 = bonusG2;
		unit.bonusH = bonusH;
		unit.bonusI = bonusI;
		unit.bonusJ = bonusJ;
		unit.bonusK = bonusK;
		unit.bonusM = bonusM;
		unit.bonusN = bonusN;
		unit.bonusO = bonusO;
		unit.bonusP = bonusP;
		unit.bonusQ = bonusQ;
		unit.bonusR = bonusR;
		unit.bonusS = bonusS;
		unit.bonusU2 = bonusU2;
		unit.bonusV = bonusV;
		unit.bonusW2 = bonusW2;
		unit.bonusX = bonusX;
		unit.bonusY = bonusY;
		unit.bonusZ = bonusZ;
		unit.bonusTt = bonusTt;
		unit.flags5 = flags5;
		unit.stateFlags = stateFlags;
		unit.extraFlags = extraFlags;
		unit.tag = tag;
		unit.sequence = sequence;
		unit.owner2 = owner2;
	}

	/**
	 * Reports an active effect whenever flags5 holds the bit for 30, whatever Hero would say.
	 */
	public final boolean hasActiveEffect() {
		return sumBonus(GameTables.toFlagBit(30)) ? true : super.hasActiveEffect();
	}
}
