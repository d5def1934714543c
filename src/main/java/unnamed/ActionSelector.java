/*
 * Tracks the battle target cursor for the current unit. Key presses move a slot index across the
 * two sides' grids, and each move goes through trySelect, which asks the battle layout for the
 * targets at that index under the current mode. It then counts the targets that suit the current
 * command, sets the board active or inactive from that count, and stores the index and target
 * bytes. Selecting the index that is already selected, while the board is active, only raises the
 * dirty flag; callers read and clear it through isDirty and setDirty.
 */
package unnamed;

public final class ActionSelector {

	BattleScreen view;

	private BattleController2 board;

	private BattleController layout;

	private byte mode;

	/**
	 * Target bytes from the last trySelect call; may be null when no target set was found.
	 */
	private byte[] targets;

	private boolean dirty;

	GameItem handler;

	SkillItem rules;

	public final byte[] getTargets() {
        return targets;
    }

	public final boolean isDirty() {
        return dirty;
    }

	public final void setDirty(boolean flag) {
        dirty = flag;
    }

	public ActionSelector(BattleController2 arg, byte byte0) {
        board = arg;
        if(arg != null) {
            view = arg.battleState;
            layout = arg.battleField;
        }
        mode = byte0;
    }

	public final void commitSelection() {
		// The strict attempt returns -1 and changes nothing when the current index has no usable
		// target, so the fallback slot is tried instead.
		if(trySelect(board.selectedIndex, mode, true) == 1) {
            return;
        }

		Hero hero;
		int index;
		index = 0;
		if(board != null && (hero = board.currentUnit()) != null && layout != null)
			index = layout.pickTargetSlot(hero, mode, false);

		// The fallback is non-strict, so the index is stored even when nothing is usable; it stays
		// 0 when there is no unit or layout.
		trySelect(index, mode, false);
	}

	private void moveCursor(int direction) {
		byte b;
		int side;
		int i1;
		int k;
		// Indices are base + col*2 + slot: side 1 uses base 0 and the other side base 20. For
		// example, 23 on the second side gives col 1, slot 1.
		side = BattleController.sideOf((b = board.selectedIndex));
		// slots of the second side start at index 20
		k = 0;
		if(side == 1)
			i1 = layout.leftColumns;
		else {
			i1 = layout.rightColumns;
			k = 10 * 2;
		}
		int col = (b - k) / 2;
		int slot = (b - k) % 2;
		// Directions 0 and 1 step the column and wrap within the side's column count. Directions 2
		// and 3 step the slot, and stepping past either end switches to the other side, clamping
		// the column to that side's count. For example, side 1 index 1 (col 0, slot 1) with
		// direction 3 gives base 20, slot 0, index 20.
		switch(direction) {
		case 0: // '\0'
			if(--col < 0) {
                col = i1 - 1;
            }
			break;

		case 1: // '\001'
			if(++col >= i1) {
                col = 0;
            }
			break;

		case 2: // '\002'
			if(--slot < 0) {
				if(side == 1) {
					k = 10 * 2;
					if(col >= layout.rightColumns) {
                        col = layout.rightColumns - 1;
                    }
				} else {
					k = 0;
					if(col >= layout.leftColumns) {
                        col = layout.leftColumns - 1;
                    }
				}
				slot = 1;
			}
			break;

		case 3: // '\003'
			if(++slot >= 2) {
				if(side == 1) {
					k = 10 * 2;
					if(col >= layout.rightColumns) {
                        col = layout.rightColumns - 1;
                    }
				} else {
					k = 0;
					if(col >= layout.leftColumns) {
                        col = layout.leftColumns - 1;
                    }
				}
				slot = 0;
			}
			break;
		}
		select((col << 1) + slot + k);
	}

	public final void onKey(int keyCode) {
		// Keys 2 and 8 move the column and 4 and 6 move the slot. Key 5 re-selects the current
		// index, which marks the selection dirty when the board is active.
		switch(keyCode) {
		case -7: // '\uFFF9'
			if(view != null && view.hasFlag(0x800)) {
				board.reset();
				return;
			} else {
				board.buildCommands();
				return;
			}

		case 50: // '2'
			moveCursor(0);
			return;

		case 52: // '4'
			moveCursor(2);
			return;

		case 53: // '5'
			select(board.selectedIndex);
			return;

		case 56: // '8'
			moveCursor(1);
			return;

		case 54: // '6'
			moveCursor(3);
			return;

		case 35: // '#'
			board.openPetInfo();
			return;
		}
	}

	public final void select(int index) {
		// The same index is not queried again; it only confirms, and only while the board is
		// active.
		if(board.selectedIndex == index) {
			if(board.active) {
				boolean flag = true;
				ActionSelector ca;
				ca = this;
				ca.dirty = flag;
			}
		} else {
			trySelect(index, mode, false);
		}
	}

	private int trySelect(int index, byte mode, boolean strict) {
		Hero hero = board.currentUnit();
		if(hero == null) {
            return -1;
        }

		byte[] found = null;
		if(layout != null) {
			// Mode 35 targets only the current unit's own id; a negative id leaves found null, so
			// the selection is invalid.
			if(mode == (byte)35) {
				int unitId = BattleController.getUnitId(hero);
				if(unitId >= 0) {
                    found = new byte[] { (byte)unitId };
                }
			} else {
				found = layout.findTargets(hero.rank2, index, mode);
			}
		}

		boolean valid = false;
		ActionSelector ca;
		ca = this;
		if(found != null) {
			byte btype = ca.board.currentCommand();
			int validCount;
			validCount = 0;
			int i0 = 0;
			// A target counts by command type. For 3 with a handler, it must be alive or the
			// handler has the special effect. For 2 with rules, the unit must pass canEquip and
			// the target must lack state 1 and be alive or the rule has the attribute. For 1, it
			// must be active and of a different rank2 than the current unit. For 5, it must be
			// active. Any other type counts every occupied slot.
			while(i0 < found.length) {
				byte target;
				Hero targetHero;
				target = found[i0];
				if((targetHero = ca.layout.unitAt(target)) != null)
					if(ca.handler != null && btype == 3) {
						if(!targetHero.isDead() || ca.handler.hasSpecialEffect80()) {
                            validCount++;
                        }
					} else if(ca.rules != null && btype == 2) {
						if(SkillItem.canEquip(ca.board.currentUnit(), ca.rules, null)) if(!targetHero.hasState(1) && (!targetHero.isDead() || ca.rules.hasSpecialAttr())) {
                            validCount++;
                        }
					} else if(btype == 1) {
						if(BattleController.isActive(targetHero)) {
							Hero dpoolHero;
							if((dpoolHero = ca.board.currentUnit()) == null || targetHero.rank2 != dpoolHero.rank2) {
                                validCount++;
                            }
						}
					} else if(btype != 5 || BattleController.isActive(targetHero)) {
                        validCount++;
					}
				i0++;
			}
			valid = validCount > 0;
		}
		boolean active;
		active = valid;
		if(strict && !active) {
            return -1;
        }

		ca = this;
		ca.board.setActive(active);

		// In non-strict mode the index and targets are stored even when none is usable.
		ca.board.selectedIndex = (byte)index;
		ca.targets = found;
		return 1;
	}
}
