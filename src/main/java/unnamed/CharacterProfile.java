/*
 * Decodes a character record from a packet and lays its units out in a 34-slot array indexed by
 * rank2. decode reads the class id, flags and id lists. attachEquipment looks each id up in the
 * scene, resets the units it finds and gives each a slot: equip ids at their own index, the hero
 * at 25, an attached pet at 24, equipment around 23 and 27, and extra members after that.
 */
package unnamed;

public final class CharacterProfile {
	public int classId;
	
	private byte flags = (byte)0;
	private short[] equipIds = new short[20];
	private short[] extraIds = new short[4];

	private boolean hasFlag(byte flag) {
		if ((flags & flag) != 0) {
			return true;
		}
		return false;
	}
	
	public static CharacterProfile decode(PacketBuffer reader) {
		CharacterProfile profile = new CharacterProfile();
		try {
			// The class id is read as an unsigned 16-bit value; the byte and short after it are
			// skipped.
			profile.classId = reader.readShort() & 0xFFFF;
			reader.readByte();
			reader.readShort();

			profile.flags = reader.readByte();
			// Flag bit 1 widens the equip list from 10 to 20 ids and bit 2 adds the 4 extra ids,
			// so flags 3 means 24 shorts. A read failure stops decoding and keeps what was read so
			// far.
			int count = 10;
			if (profile.hasFlag((byte)1)) {
				count = 20;
			}
			for (int i=0;i<count;i++) {
				profile.equipIds[i] = reader.readShort();
			}
			if (profile.hasFlag((byte)2)) {
				for (int i=0;i<4;i++) {
					profile.extraIds[i] = reader.readShort();
				}
			}
		} catch (Exception e) {
		}
		return profile;
	}

    public static Hero[] attachEquipment(Hero hero, CharacterProfile profile) {
		if (hero == null) {
			return null;
		}
		if (profile == null) {
			return null;
		}
		Hero[] list = new Hero[34];
		
		if (profile.equipIds != null) {
			for (int i=0;i<profile.equipIds.length;i++) {
				short id;
				if ((id = profile.equipIds[i]) <= 0) {
					continue;
				}
				if (i >= list.length) {
					continue;
				}
				Unit unit;
				if ((unit = GameActions.findSceneUnit(id)) == null) {
					continue;
				}
				Hero hero2 = unit.resetHistory();
				hero2.refillMoves();
				list[hero2.rank2 = (byte)i] = hero2;
			}
		}
		
		list[hero.rank2 = (byte)25] = hero;
		
		// attached pet
		ItemBox pet;
		if ((pet = (ItemBox)hero.getAttached()) != null && pet.propagatePosition()) {
			list[pet.rank2 = (byte)24] = pet;
		}
		
		// equipment alternates between slots going down from 23 and up from 27; an attached item takes the slot below
		int weaponRank2 = 23;
		int armorRank2 = 27;
		Unit2[] equipment;
		if ((equipment = hero.getEquipment()) != null) {
			int attachIndex = 0;
			for (int i=0;i<equipment.length;i++) {
				Hireling departure;
				if ((departure = (Hireling)equipment[i]) == null) {
					continue;
				}
				int rank2;
				// Equipment takes slots 23, 27, 21, 29, 19 and so on in turn, and each attached
				// item sits one below its owner. The counter advances even when a slot is
				// rejected, so a skipped item still uses up its slot.
				if ((attachIndex & 1) == 0) {
					rank2 = weaponRank2;
					weaponRank2 -= 2;
				} else {
					rank2 = armorRank2;
					armorRank2 += 2;
				}
				attachIndex++;
				if (rank2 < 0 || rank2 >= 34) {
					continue;
				}
				if (BattleController.isLeftSide(rank2)) {
					continue;
				}
				
				Hireling hirer;
				(hirer = (Hireling)departure.resetHistory()).pairedItem = departure;
				list[hirer.rank2 = (byte)rank2] = hirer;
				
				Hireling col;
				if ((col = (Hireling)departure.getAttached()) == null) {
					continue;
				}
				Hireling colCopy;
				(colCopy = (Hireling)col.resetHistory()).pairedItem = col;
				list[colCopy.rank2 = (byte)(rank2 - 1)] = colCopy;
			}
		}
		Hero[] members = null;
		if (profile.extraIds != null) {
			members = new Hero[profile.extraIds.length];
			for (int i=0;i<profile.extraIds.length;i++) {
				short id;
				if ((id = profile.extraIds[i]) <= 0) {
					continue;
				}
				Unit unit;
				if ((unit = GameActions.findSceneUnit(id)) == null) {
					continue;
				}
				(unit = unit.resetHistory()).refillMoves();
				members[i] = unit;
			}
		}
		if (members != null) {
			for (int i=0;i<members.length;i++) {
				Unit member;
				if ((member = (Unit)members[i]) == null) {
					continue;
				}
				int rank;
				// Members 0 and 1 use the lower slot left after equipment, members 2 and 3 the
				// upper one, and odd members go one below; with no equipment that gives 23, 22,
				// 27, 26.
				if (i < 2) {
					rank = weaponRank2;
				} else {
					rank = armorRank2;
				}
				if ((i & 1) != 0) {
					rank--;
				}
				if (rank < 0 || rank >= 34) {
					continue;
				}
				if (BattleController.isLeftSide(rank)) {
					continue;
				}
				member.rank2 = (byte)rank;
                // A later write replaces whatever an earlier step put in the same slot.
                list[member.rank2] = member;
			}
		}
		return list;
	}
}
