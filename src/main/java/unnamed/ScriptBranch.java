/*
 * Holds a scripted decision list for a battle unit, read from a packet as rules. Each rule has a
 * condition code with a threshold, a label, two candidate skills and an action kind that picks a
 * target slot. pickFirstMatch walks the rules in order and takes the first one whose condition
 * holds and whose drawn skill is not type 2. It stores the chosen slot in result and the label in
 * unit.label2. pickFollowUp instead returns the first type 2 skill the unit can afford. The target
 * helpers scan one side of the board, either slots 0 to leftColumns*2-1 or slots 20 to 33.
 */
package unnamed;

import java.util.Vector;

public final class ScriptBranch {
   public short id;
   private byte[] conditions = null;
   private int[] conditionValues = null;
   private String[] labels = null;
   private SkillItem[] targetsPrimary = null;
   private SkillItem[] targetsSecondary = null;
   private byte[] actionKinds = null;
   /**
    * Target slot chosen by the last pickFirstMatch: -1 when no rule matched or the action kind is
    * unknown, and 100 for kind 16.
    */
   public byte result = 0;

   public final SkillItem pickFirstMatch(BattleController controller, Unit unit) {
      if(this.conditions != null && this.conditions.length > 0) {
         int count = this.conditions.length;
         // Both outputs are reset before the scan, so a call that matches no rule leaves -1 and
         // null.
         this.result = -1;
         unit.label2 = null;

         for(int index = 0; index < count; ++index) {
            SkillItem skill;
            // The condition is checked first, so the random draw in pickTarget happens only for
            // rules whose condition holds. A null skill also passes, which sets result and label
            // but returns null.
            if(this.checkCondition(controller, unit, index) && ((skill = this.pickTarget(controller, index)) == null || skill.type != 2)) {
               int kindIndex = index;
               Hero hero = unit;
               BattleController battle = controller;
               ScriptBranch branch = this;
               byte target;
               // An action kind index outside actionKinds yields target -1.
               if(battle != null && hero != null && !Util.isOutOfRange(kindIndex, branch.actionKinds)) {
                  byte kind;
                  switch(kind = branch.actionKinds[kindIndex]) {
                  case 1:
                  case 2:
                     // Kinds 1 to 6 scan the unit's opposing side, and kinds 7 to 10 scan its own
                     // side.
                     target = pickExtremeIndex(battle, hero, kind, true);
                     break;
                  case 3:
                     target = pickExtremeIndex(battle, hero, kind, true);
                     break;
                  case 4:
                     target = pickExtremeIndex(battle, hero, kind, true);
                     break;
                  case 5:
                  case 6:
                     target = pickExtremeIndex(battle, hero, kind, true);
                     break;
                  case 7:
                     target = pickExtremeIndex(battle, hero, kind, false);
                     break;
                  case 8:
                     target = pickExtremeIndex(battle, hero, kind, false);
                     break;
                  case 9:
                     target = pickExtremeIndex(battle, hero, kind, false);
                     break;
                  case 10:
                     target = pickExtremeIndex(battle, hero, kind, false);
                     break;
                  case 11:
                     // Kind 11 draws a random active unit from the opposing side, and kind 12
                     // draws one from the unit's own side.
                     target = pickAnyIndex(battle, hero, true);
                     break;
                  case 12:
                     target = pickAnyIndex(battle, hero, false);
                     break;
                  case 13:
                     // Kind 13 targets the unit's own slot.
                     target = hero.rank2;
                     break;
                  // Kind 14 picks at random among dead units on the unit's own side that lack flag
                  // 1, and falls back to the first slot of that side when there are none.
                  case 14:
                     Hero self = hero;
                     BattleController board = battle;
                     int start = 0;
                     int end = board.leftColumns << 1;
                     if(!BattleController.isLeftSide(self.rank2)) {
                        start = 20;
                        end = 34;
                     }

                     byte[] candidates = new byte[34];
                     int found = 0;

                     for(int slot = start; slot < end; ++slot) {
                        Hero other;
                        if((other = board.unitAt(slot)) != null && !other.hasFlag(1) && other.isDead() && !Util.isOutOfRange(found, candidates)) {
                           candidates[found] = other.rank2;
                           ++found;
                        }
                     }

                     int picked;
                     if(found <= 0) {
                        picked = start;
                     } else if(found == 1) {
                        picked = candidates[0];
                     } else {
                        // With three candidates this draws randomInRange(0, 2); a result outside
                        // candidates falls back to the start slot.
                        if(Util.isOutOfRange(picked = board.randomInRange(0, found - 1), candidates)) {
                           picked = start;
                        } else {
                           picked = candidates[picked];
                        }
                     }

                     target = (byte)picked;
                     break;
                  case 15:
                     target = pickOtherValue(battle, hero);
                     break;
                  case 16:
                     // 100 lies outside the board slots 0 to 33 that the other kinds return.
                     target = 100;
                     break;
                  default:
                     target = -1;
                  }
               } else {
                  target = -1;
               }

               this.result = target;
               // labels has the same length as conditions, as read sets them both, so index is
               // valid here.
               unit.label2 = this.labels[index];
               return skill;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Unlike pickFirstMatch, this leaves result untouched. It requires skill type 2, mpCost no
    * greater than attribute 3, and hasEnoughHp to pass.
    */
   public final SkillItem pickFollowUp(BattleController controller, Unit unit) {
      if(this.conditions != null && this.conditions.length > 0) {
         int count = this.conditions.length;
         unit.label2 = null;

         for(int index = 0; index < count; ++index) {
            SkillItem skill;
            if(this.checkCondition(controller, unit, index) && (skill = this.pickTarget(controller, index)) != null && skill.type == 2 && skill.mpCost <= unit.getAttribute(3) && skill.hasEnoughHp(unit)) {
               unit.label2 = this.labels[index];
               return skill;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * start and end default to the left-side range, and cases 5 and 6 replace them when the unit's
    * side calls for it.
    */
   private boolean checkCondition(BattleController controller, Unit unit, int index) {
      int start = 0;
      int end = controller.leftColumns << 1;
      boolean matched;
      switch(this.conditions[index]) {
      case 0:
         matched = true;
         break;
      case 1:
         // Integer percentage of attribute 2 over attribute 29; for example 30 and 120 give 25,
         // which is below a threshold of 30.
         if(100 * unit.getAttribute(2) / unit.getAttribute(29) < this.conditionValues[index]) {
            matched = true;
         } else {
            matched = false;
         }
         break;
      case 2:
         if(100 * unit.getAttribute(2) / unit.getAttribute(29) > this.conditionValues[index]) {
            matched = true;
         } else {
            matched = false;
         }
         break;
      case 3:
         // Consumes one controller random draw each time it is evaluated.
         if(controller.nextRandom(100) < this.conditionValues[index]) {
            matched = true;
         } else {
            matched = false;
         }
         break;
      case 4:
         if(this.conditionValues[index] <= controller.turnCount) {
            matched = true;
         } else {
            matched = false;
         }
         break;
      case 5:
         // A left-side unit counts the right side (slots 20 to 33) and a right-side unit counts
         // the left, so case 5 looks at the opposing side.
         if(BattleController.isLeftSide(unit.rank2)) {
            start = 20;
            end = 34;
         }

         if(this.conditionValues[index] <= controller.countUnits(start, end, false)) {
            matched = true;
         } else {
            matched = false;
         }
         break;
      case 6:
         // Case 6 counts the unit's own side.
         if(!BattleController.isLeftSide(unit.rank2)) {
            start = 20;
            end = 34;
         }

         if(this.conditionValues[index] <= controller.countUnits(start, end, false)) {
            matched = true;
         } else {
            matched = false;
         }
         break;
      default:
         matched = false;
      }

      return matched;
   }

   /**
    * Both arrays must be non-empty. When both entries at index exist, the low bit of
    * random.nextInt() chooses between them; otherwise whichever is non-null is returned, or null.
    */
   private final SkillItem pickTarget(BattleController controller, int index) {
      if(this.targetsPrimary != null && this.targetsPrimary.length > 0) {
         if(this.targetsSecondary != null && this.targetsSecondary.length > 0) {
            SkillItem primary = this.targetsPrimary[index];
            SkillItem secondary = this.targetsSecondary[index];
            if(primary != null && secondary != null) {
               return (controller.random.nextInt() & 1) == 0?primary:secondary;
            } else {
               return primary != null?primary:secondary;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Draws at random among active units in all 34 slots whose slot differs from the hero's, and
    * returns 0 when none qualify.
    */
   public static byte pickOtherValue(BattleController controller, Hero hero) {
      byte[] candidates = new byte[34];
      int found = 0;

      for(int slot = 0; slot < 34; ++slot) {
         Hero other;
         if(BattleController.isActive(other = controller.unitAt(slot)) && other.rank2 != hero.rank2 && !Util.isOutOfRange(found, candidates)) {
            candidates[found] = other.rank2;
            ++found;
         }
      }

      if(found <= 0) {
         return 0;
      } else if(found == 1) {
         return candidates[0];
      } else {
         int picked;
         if(Util.isOutOfRange(picked = controller.randomInRange(0, found - 1), candidates)) {
            return 0;
         } else {
            return candidates[picked];
         }
      }
   }

   // Odd kinds pick the slot with the lowest value, even kinds the one with the highest.
   public static byte pickExtremeIndex(BattleController controller, Hero hero, int kind, boolean enemySide) {
      // enemySide true scans the side opposite the hero, and false scans the hero's own side.
      int start = 0;
      int end = controller.leftColumns << 1;
      if(enemySide) {
         if(BattleController.isLeftSide(hero.rank2)) {
            start = 20;
            end = 34;
         }
      } else if(!BattleController.isLeftSide(hero.rank2)) {
         start = 20;
         end = 34;
      }

      // best starts at -1, which marks that nothing is seeded yet. The first active unit seeds it
      // and bestSlot stays -1 when no unit is active.
      int best = -1;
      byte bestSlot = -1;

      for(int slot = start; slot < end; ++slot) {
         Hero other;
         if(BattleController.isActive(other = controller.unitAt(slot))) {
            int value = 0;
            switch(kind) {
            case 1:
            case 2:
               // Kinds 1 and 2 compare attribute 63, kinds 3, 4, 7 and 8 compare attribute 2, and
               // kinds 5, 6, 9 and 10 compare attribute 31.
               value = other.getAttribute(63);
               break;
            case 3:
            case 4:
            case 7:
            case 8:
               value = other.getAttribute(2);
               break;
            case 5:
            case 6:
            case 9:
            case 10:
               value = other.getAttribute(31);
               break;
            default:
               break;
            }

            if(best == -1) {
               bestSlot = (byte)slot;
               best = value;
            }

            // The comparison is strict, so ties keep the earlier slot. Example for kind 3 with
            // values 40, 15, 15 in slots 20, 21, 22: the result is slot 21.
            if((kind == 1 || kind == 3 || kind == 5 || kind == 7 || kind == 9) && value < best) {
               bestSlot = (byte)slot;
               best = value;
            }

            if((kind == 2 || kind == 4 || kind == 6 || kind == 8 || kind == 10) && value > best) {
               bestSlot = (byte)slot;
               best = value;
            }
         }
      }

      return bestSlot;
   }

   /**
    * Unlike pickExtremeIndex, an empty side returns its start slot rather than -1.
    */
   public static byte pickAnyIndex(BattleController controller, Hero hero, boolean enemySide) {
      int start = 0;
      int end = controller.leftColumns << 1;
      if(enemySide) {
         if(BattleController.isLeftSide(hero.rank2)) {
            start = 20;
            end = 34;
         }
      } else if(!BattleController.isLeftSide(hero.rank2)) {
         start = 20;
         end = 34;
      }

      byte[] candidates = new byte[34];
      int found = 0;

      for(int slot = start; slot < end; ++slot) {
         Hero other;
         if(BattleController.isActive(other = controller.unitAt(slot)) && !Util.isOutOfRange(found, candidates)) {
            candidates[found] = other.rank2;
            ++found;
         }
      }

      int picked;
      if(found <= 0) {
         picked = start;
      } else if(found == 1) {
         picked = candidates[0];
      } else {
         if(Util.isOutOfRange(picked = controller.randomInRange(0, found - 1), candidates)) {
            picked = start;
         } else {
            picked = candidates[picked];
         }
      }

      return (byte)picked;
   }

   /**
    * Wire layout: a short id, a byte count, then per rule a byte condition, an int threshold, a
    * string label, two short and byte pairs resolved against entries, and a byte action kind. Java
    * evaluates arguments left to right, so each short is read before its byte.
    */
   public static ScriptBranch read(PacketBuffer buffer, Vector entries) {
      ScriptBranch branch;
      (branch = new ScriptBranch()).id = buffer.readShort();
      byte count = buffer.readByte();
      branch.conditions = new byte[count];
      branch.conditionValues = new int[count];
      branch.labels = new String[count];
      branch.targetsPrimary = new SkillItem[count];
      branch.targetsSecondary = new SkillItem[count];
      branch.actionKinds = new byte[count];

      for(int index = 0; index < count; ++index) {
         branch.conditions[index] = buffer.readByte();
         branch.conditionValues[index] = buffer.readInt();
         branch.labels[index] = buffer.readString();
         branch.targetsPrimary[index] = GameActions.findEntryByPosition(entries, buffer.readShort(), buffer.readByte());
         branch.targetsSecondary[index] = GameActions.findEntryByPosition(entries, buffer.readShort(), buffer.readByte());
         branch.actionKinds[index] = buffer.readByte();
      }

      return branch;
   }
}
