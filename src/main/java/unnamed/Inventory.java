/*
 * Keeps a character's items in one fixed array of 240 slots split into index ranges: 0..29
 * equipment (8 and 10 are the weapon pair), 30..slotLimit a general area, 90 onward a pack sized
 * by the owner, and 150..239 a bank. Each stored item records its own slot in its kind field, and
 * every placing or swapping method rewrites that field so it stays in step with the array. New
 * items go through insertItem, which merges into a matching stack or takes the first empty slot of
 * a range. Equipping goes through matchCombo and validateEquip, which move items between the
 * general area and equipment slots with swapItems. Most other methods scan one range to count,
 * filter or update items.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {
   /**
    * Inclusive upper end of the general range that starts at 30. It also bounds clearAll,
    * countFreeSlots, the list scans and isPackIndex; copy carries it over to the new inventory.
    */
   public int slotLimit = 89;
   /**
    * Indexed directly by slot number. Callers must keep indices in 0..239, and isValidSlot checks
    * exactly that range.
    */
   public GameItem[] slots = new GameItem[240];
   /**
    * Stays null when the constructor receives null. getLastPackSlot, getEquippableItems and
    * describeLowItems read it without a null check, so they need an owner.
    */
   private Hero owner;

   public final boolean isBankSlot(int slot) {
      return slot >= 150 && slot <= 239;
   }

   /**
    * The pack starts at 90 and holds owner.packSize slots. For example, packSize 20 gives 90..109,
    * and packSize 0 gives a last slot of 89, so isPackSlot matches nothing.
    */
   private int getLastPackSlot() {
      return 90 + this.owner.packSize - 1;
   }

   public final boolean isPackSlot(int slot) {
      return slot >= 90 && slot <= this.getLastPackSlot();
   }

   /**
    * Moves an item from the general range into the pack. The item must sit at a slot in
    * 30..slotLimit, placeInPack must return a pack slot, and only then is the old slot cleared. If
    * the item merges into an existing pack stack, only its count moves and the object itself is
    * dropped from the inventory.
    */
   public final boolean removeFromPack(GameItem item) {
      if (item == null) {
         return false;
      } else {
         // Read before placeInPack, because insertItem overwrites item.kind with the new slot.
         // Clearing item.kind afterwards would empty the new slot instead of the old one.
         int slot = item.kind;
         if (!this.isPackIndex((short)slot)) {
            return false;
         } else if (!this.isPackSlot((short)this.placeInPack(item))) {
            return false;
         } else {
            this.slots[slot] = null;
            return true;
         }
      }
   }

   /**
    * Same move as removeFromPack, but placeInBank targets 150..239. The source must still be in
    * the general range 30..slotLimit.
    */
   public final boolean removeFromBank(GameItem item) {
      if (item == null) {
         return false;
      } else {
         int slot = item.kind;
         if (!this.isPackIndex((short)slot)) {
            return false;
         } else if (!this.isBankSlot((short)this.placeInBank(item))) {
            return false;
         } else {
            this.slots[slot] = null;
            return true;
         }
      }
   }

   public final void clearPack() {
      this.clearRange(90, this.getLastPackSlot());
   }

   public final void clearBank() {
      this.clearRange(150, 239);
   }

   /**
    * Clears slots 0 through slotLimit. With the default 89 this empties equipment and the general
    * area and leaves the pack and bank ranges untouched.
    */
   public final void clearAll() {
      this.clearRange(0, this.slotLimit);
   }

   private void clearRange(int first, int last) {
      for(int slot = first; slot <= last; ++slot) {
         this.slots[slot] = null;
      }
   }

   /**
    * Builds a new inventory for newOwner, copying only equipment slots 0..29. Each item is
    * duplicated with copy() and then copyTo(), and putItem places the clone at the slot stored in
    * the clone's kind field. Slots 30 and up start empty in the result.
    */
   public final Inventory copy(Hero newOwner) {
      Inventory result = new Inventory(newOwner);
      result.slotLimit = this.slotLimit;
      if (this.slots != null) {
         for(short slot = 0; slot < 30; ++slot) {
            GameItem original;
            if ((original = this.getItemAt(slot)) != null) {
               GameItem clone = original.copy();
               original.copyTo(clone);
               result.putItem(clone);
            }
         }
      }

      return result;
   }

   /**
    * The slots array is already allocated by its field initializer. A null owner therefore gives a
    * usable array but no owner.
    */
   public Inventory(Hero owner) {
      if (owner == null) {
         return;
      }

      this.owner = owner;
   }

   /**
    * Places each element at its own kind slot through putItem. Per-item failures are ignored, so
    * the result is 1 whenever the vector exists. An element that is not a GameItem throws
    * ClassCastException.
    */
   public final int placeAll(Vector items) {
      if (this.slots == null) {
         return -1;
      } else if (items == null) {
         return -2;
      } else {
         for(int i = 0; i < items.size(); ++i) {
            this.putItem((GameItem)items.elementAt(i));
         }

         return 1;
      }
   }

   /**
    * Types 1..3 sum attribute type over all equipment slots, and types 4..7 sum it over the weapon
    * slots 8 and 10. Type 8 returns one value, not a sum. Any other type gives 0.
    */
   public final int countByType(int type) {
      switch(type) {
      case 1:
      case 2:
      case 3: {
         int total = 0;

         for(short slot = 0; slot < 30; ++slot) {
            if (this.isValidSlot(slot) && this.slots[slot] != null) {
               total += this.slots[slot].getAttrValue(type);
            }
         }

         return total;
      }
      case 4:
      case 5:
      case 6:
      case 7: {
         int[] weaponSlots;
         if ((weaponSlots = new int[]{8, 10}).length <= 0) {
            return 0;
         }

         int total = 0;

         for(short i = 0; i < weaponSlots.length; ++i) {
            int slot = weaponSlots[i];
            if (this.isValidSlot(i) && this.slots[slot] != null) {
               total += this.slots[slot].getAttrValue(type);
            }
         }

         return total;
      }
      // Takes attribute 8 from slot 8 and falls back to slot 10. queryAttribute reports an empty
      // slot as -1, so a stored value of -1 is also treated as absent, and the result is 0 when
      // both checks give -1.
      case 8: {
         int value;
         if ((value = this.queryAttribute(8, (short)8)) != -1) {
            return value;
         } else {
            if ((value = this.queryAttribute(8, (short)10)) != -1) {
               return value;
            }

            return 0;
         }
      }
      default:
         return 0;
      }
   }

   /**
    * Returns -1 for an out-of-range or empty slot, otherwise the item's value for that attribute.
    */
   public final int queryAttribute(int attribute, short slot) {
      if (!this.isValidSlot(slot)) {
         return -1;
      } else {
         return this.slots[slot] == null ? -1 : this.slots[slot].getAttrValue(attribute);
      }
   }

   /**
    * Counts equipment items (slots 0..29) whose attribute 10 equals value. A value of zero or less
    * returns 0 without scanning.
    */
   public final int countWithValue(int value) {
      if (value <= 0) {
         return 0;
      } else {
         int count = 0;

         for(short slot = 0; slot < 30; ++slot) {
            GameItem item;
            if ((item = this.slots[slot]) != null && item.getAttrValue(10) == value) {
               ++count;
            }
         }

         return count;
      }
   }

   /**
    * Inserts into the bank range 150..239, using the item's category as the amount to place.
    */
   private synchronized int placeInBank(GameItem item) {
      if (item == null) {
         return -1;
      } else {
         return this.insertItem(4, item, item.category);
      }
   }

   /**
    * Inserts into the pack range 90..last pack slot, with category as the amount.
    */
   private synchronized int placeInPack(GameItem item) {
      if (item == null) {
         return -1;
      } else {
         return this.insertItem(3, item, item.category);
      }
   }

   /**
    * Adds to the general range 30..slotLimit. The item's current category count is the amount.
    */
   public final synchronized int addItem(GameItem item) {
      if (item == null) {
         return -1;
      } else {
         return this.addItemAt(item, item.category);
      }
   }

   /**
    * An explicit amount lets a caller add a different quantity than the item carries. insertItem
    * then writes that amount into the item if it takes a fresh slot.
    */
   public final synchronized int addItemAt(GameItem item, short amount) {
      return this.insertItem(2, item, amount);
   }

   /**
    * Returns the slot used, or a negative code: -1 no item, -2 amount not positive, -3 stackable
    * amount above useLimit, -4 no slot in the range, -6 stack overflow. category serves as the
    * stack count. For example, with useLimit 20, a same-id stack of 15 and amount 4, the stack
    * becomes 19 and its slot is returned. With amount 6 that stack is skipped, because 15+6
    * exceeds 20, and the item takes an empty slot instead.
    */
   private synchronized int insertItem(int range, GameItem item, short amount) {
      if (item == null) {
         return -1;
      } else if (amount <= 0) {
         return -2;
      } else if (!item.isStackable() || amount <= item.useLimit) {
         short slot = (short)this.findFreeSlot(range, item, amount);
         if (!this.isValidSlot(slot)) {
            return -4;
         } else if (this.slots[slot] != null) {
            if (!item.isStackable()) {
               return -5;
            } else if (this.slots[slot].category + amount > this.slots[slot].useLimit) {
               return -6;
            } else {
               GameItem existing = this.slots[slot];
               existing.category += amount;
               return slot;
            }
         } else {
            // A fresh slot gets the item itself. A non-stackable item always counts as 1, whatever
            // amount was passed.
            if (!item.isStackable()) {
               item.category = 1;
            } else {
               item.category = amount;
            }

            item.kind = slot;
            this.slots[slot] = item;
            return slot;
         }
      } else {
         return -3;
      }
   }

   // Prefers a stack of the same item with room left, otherwise the first empty slot of the range.
   private int findFreeSlot(int range, GameItem item, short amount) {
      if (item == null) {
         return -1;
      }

      short found = -1;
      int[] bounds = this.getSlotRange(range);
      short first = (short)bounds[0];
      int last = bounds[1];
      // Only stackable items look for a stack. The match needs the same itemId, a target that is
      // not protected, and enough room under the target's useLimit. Non-stackable items go
      // straight to the empty-slot search.
      if (item.isStackable()) {
         for(short slot = first; slot <= last; ++slot) {
            if (this.isValidSlot(slot) && this.slots[slot] != null && !this.slots[slot].isProtected() && this.slots[slot].itemId == item.itemId && this.slots[slot].category + amount <= this.slots[slot].useLimit) {
               found = slot;
               break;
            }
         }
      }

      // found stays -1 when no stack qualifies. The result is then findEmptySlot's answer, which
      // is -1 when the range is full.
      return this.isValidSlot(found) ? found : this.findEmptySlot(range);
   }

   /**
    * Range codes: 1 equipment 0..29, 2 general 30..slotLimit, 3 pack 90..last pack slot, 4 bank
    * 150..239. Any other code leaves {0, 0}, so only slot 0 is searched.
    */
   private int[] getSlotRange(int range) {
      int first = 0;
      int last = 0;
      switch(range) {
      case 1:
         first = 0;
         last = 29;
         break;
      case 2:
         first = 30;
         last = this.slotLimit;
         break;
      case 3:
         first = 90;
         last = this.getLastPackSlot();
         break;
      case 4:
         first = 150;
         last = 239;
      }

      return new int[]{first, last};
   }

   /**
    * Returns the lowest empty index in the inclusive range, or -1. An empty range, such as a pack
    * of size 0, also returns -1.
    */
   private int findEmptySlot(int range) {
      int[] bounds = this.getSlotRange(range);
      int first = bounds[0];
      int last = bounds[1];

      for(int slot = first; slot <= last; ++slot) {
         if (this.isValidSlot(slot) && this.slots[slot] == null) {
            return slot;
         }
      }

      return -1;
   }

   /**
    * Counts empty slots only in the general range. validateEquip and unequip use this count to
    * check room before moving items out of equipment.
    */
   public final short countFreeSlots() {
      short count = 0;

      for(short slot = 30; slot <= this.slotLimit; ++slot) {
         if (this.slots[slot] == null) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Equips the item at slot into one of targetSlots. It returns -1 with no array, -2 for an empty
    * slot, -3 for no targets, and -4 when a target is not in the item type's allowed slots. Weapon
    * cases may go through validateEquip. Otherwise the item swaps into the first target that is
    * free or replaceable. Success is 1, either from swapItems or from validateEquip.
    */
   public final synchronized int matchCombo(short slot, byte[] targetSlots) {
      if (this.slots == null) {
         return -1;
      } else {
         GameItem item;
         if ((item = this.getItemAt(slot)) == null) {
            return -2;
         } else if (targetSlots != null && targetSlots.length > 0) {
            for(int i = 0; i < targetSlots.length; ++i) {
               byte target = targetSlots[i];
               boolean allowed = false;
               byte[] typeSlots;
               // Every requested target must appear in getSlotsForType for the item's type. A type
               // with no mapping therefore rejects any non-empty target list with -4.
               if ((typeSlots = getSlotsForType(item.typeId)) != null && typeSlots.length > 0) {
                  for(int j = 0; j < typeSlots.length; ++j) {
                     if (typeSlots[j] == target) {
                        allowed = true;
                        break;
                     }
                  }
               }

               if (!allowed) {
                  return -4;
               }
            }

            // A type-24 item already in slot 8 or 10, together with an incoming item of type 13,
            // 15 or 21, switches to the branch that replaces the matching occupant.
            int twoHandSlot = this.findTwoHandSlot();
            boolean replaceTwoHand = false;
            if (twoHandSlot > 0 && isSpecialType(item.typeId)) {
               replaceTwoHand = true;
            }

            // For a weapon target, validateEquip handles the move when checkEquipSlot reports a
            // conflict or the type is in the listed set. A type-24 item instead gets -5 on this
            // path.
            if (!replaceTwoHand && isWeaponSlot((short)targetSlots[0]) && (this.checkEquipSlot(item.typeId) < 0 || item.typeId == 14 || item.typeId == 16 || item.typeId == 18 || item.typeId == 19 || item.typeId == 20 || item.typeId == 22 || item.typeId == 34 || item.typeId == 23)) {
               return item.typeId == 24 ? -5 : this.validateEquip(item.kind);
            } else {
               for(int i = 0; i < targetSlots.length; ++i) {
                  byte target;
                  if (!isEquipSlot((short)(target = targetSlots[i]))) {
                     return -5;
                  }

                  GameItem occupant;
                  // The first empty target wins. The item's old slot then simply becomes empty,
                  // since the swapped-in value is null.
                  if ((occupant = this.slots[target]) == null) {
                     return this.swapItems((short)target, item.kind);
                  }

                  // A type-24 item may only replace another type-24 item. An incoming 13/15/21
                  // item that found a type-24 weapon earlier may only replace a 13/15/21 occupant.
                  if (item.typeId == 24) {
                     if (occupant.typeId == 24) {
                        return this.swapItems((short)target, item.kind);
                     }
                  } else if (replaceTwoHand && isSpecialType(occupant.typeId)) {
                     return this.swapItems((short)target, item.kind);
                  }
               }

               // No target could take the item. Type 24 and the replace case fail with -6 and -7.
               // Any other item displaces the first target's occupant into the item's old slot.
               if (item.typeId == 24) {
                  return -6;
               } else if (replaceTwoHand) {
                  return -7;
               } else {
                  return this.swapItems((short)targetSlots[0], item.kind);
               }
            }
         } else {
            return -3;
         }
      }
   }

   /**
    * Uses the item's own type mapping as the target list. An unmapped type gives a null list,
    * which matchCombo answers with -3, and an empty slot gives -23.
    */
   public final synchronized int autoCombine(short slot) {
      GameItem item;
      if ((item = this.getItemAt(slot)) == null) {
         return -23;
      } else {
         return this.matchCombo(slot, getSlotsForType(item.typeId));
      }
   }

   /**
    * Puts the item from slot into weapon slot 8 and leaves slot 10 empty, sending the displaced
    * weapons back to the general area. Success returns 1, and each failing swap has its own code
    * from -12 to -16.
    */
   private final synchronized int validateEquip(short slot) {
      short[] weaponSlots = new short[]{8, 10};
      int occupied = 0;

      for(short i = 0; i < weaponSlots.length; ++i) {
         short weaponSlot = weaponSlots[i];
         if (this.isValidSlot(weaponSlot) && this.slots[weaponSlot] != null) {
            ++occupied;
         }
      }

      short count = (short)occupied;
      // Both weapon slots are full. One general slot must be free for the weapon in slot 10,
      // because the weapon in slot 8 goes to the item's old slot. For example, with A in 8, B in
      // 10, C in 40 and 41 free, the result is C in 8, A in 40, B in 41 and 10 empty.
      if (count == 2) {
         if (this.countFreeSlots() < count - 1) {
            return -11;
         }

         // Looked up before the swaps. The item's own slot is occupied at this point, so the free
         // slot cannot be that one.
         short freeSlot = (short)this.findEmptySlot(2);
         if (this.swapItems((short)8, slot) != 1) {
            return -12;
         }

         if (this.swapItems((short)10, freeSlot) != 1) {
            // Undoes the first swap so that a failure leaves the weapons as they were.
            this.swapItems(slot, (short)8);
            return -13;
         }
      } else if (count == 1) {
         if (this.slots[10] != null && this.swapItems((short)8, (short)10) != 1) {
            return -14;
         }

         if (this.swapItems((short)8, slot) != 1) {
            return -15;
         }
      } else if (count == 0 && this.swapItems((short)8, slot) != 1) {
         return -16;
      }

      return 1;
   }

   private static boolean isSpecialType(int type) {
      return type == 13 || type == 15 || type == 21;
   }

   /**
    * Checks slot 8 before slot 10. The only results are 8, 10 or -1, which is why callers test the
    * result with > 0.
    */
   private int findTwoHandSlot() {
      if (this.slots[8] != null && this.slots[8].typeId == 24) {
         return 8;
      } else if (this.slots[10] != null && this.slots[10].typeId == 24) {
         return 10;
      } else {
         return -1;
      }
   }

   /**
    * For a non-24 type: -3 or -4 when slot 8 or slot 10 holds a different type, 2 when both are
    * empty, and 1 when any occupant matches. Type 24 gets 3 when one weapon slot holds a 13/15/21
    * item and the other is empty or type 24, otherwise -5.
    */
   public final byte checkEquipSlot(byte type) {
      if (this.slots == null) {
         return -2;
      } else if (type == 24) {
         byte firstType = -1;
         if (this.slots[8] != null) {
            firstType = this.slots[8].typeId;
         }

         byte secondType = -1;
         if (this.slots[10] != null) {
            secondType = this.slots[10].typeId;
         }

         // For example, slot 8 holding type 15 with slot 10 empty returns 3. Slot 8 holding type
         // 13 with slot 10 holding type 5 fails here, and fails the second test too, since slot 10
         // is not special, giving -5.
         if (isSpecialType(firstType) && (secondType == -1 || secondType == 24)) {
            return 3;
         } else {
            return (byte)((!isSpecialType(secondType) || firstType != -1 && firstType != 24) ? -5 : 3);
         }
      } else if (this.slots[8] != null && type != this.slots[8].typeId) {
         return -3;
      } else if (this.slots[10] != null && type != this.slots[10].typeId) {
         return -4;
      } else {
         return (byte)(this.slots[8] == null && this.slots[10] == null ? 2 : 1);
      }
   }

   /**
    * Moves an equipped item to the first empty general slot. It returns -2 if the item's slot is
    * not 0..29, -3 with no free slot, and -4 when an extra slot is needed and missing.
    */
   public final synchronized int unequip(GameItem item) {
      if (item == null) {
         return -1;
      } else {
         short slot;
         if (!isEquipSlot(slot = item.kind)) {
            return -2;
         } else {
            short freeSlot;
            if ((freeSlot = (short)this.findEmptySlot(2)) < 0) {
               return -3;
            } else {
               boolean alsoTwoHand = false;
               int twoHandSlot = this.findTwoHandSlot();
               // Removing a 13/15/21 item while a type-24 item sits in a weapon slot also takes
               // that type-24 item out, so two free slots are required.
               if (isSpecialType(item.typeId) && twoHandSlot > 0) {
                  alsoTwoHand = true;
               }

               if (alsoTwoHand && this.countFreeSlots() < 2) {
                  return -4;
               } else {
                  // Once the first item moves, the next findEmptySlot call returns a different
                  // slot for the type-24 item. The isPackIndex test skips the second move if no
                  // slot is found.
                  this.swapItems(slot, freeSlot);
                  if (alsoTwoHand) {
                     freeSlot = (short)this.findEmptySlot(2);
                     if (this.isPackIndex(freeSlot)) {
                        this.swapItems((short)((byte)twoHandSlot), freeSlot);
                     }
                  }

                  // When both items moved, this is the type-24 item's new slot, not the first
                  // item's.
                  return freeSlot;
               }
            }
         }
      }
   }

   /**
    * Returns null for an index outside 0..239 as well as for an empty slot.
    */
   public final GameItem getItemAt(int slot) {
      if (this.slots == null) {
         return null;
      } else {
         return !this.isValidSlot((short)slot) ? null : this.slots[slot];
      }
   }

   /**
    * Restricted to the general range 30..slotLimit; other indices give null.
    */
   public final GameItem getPackItem(short slot) {
      if (!this.isPackIndex(slot)) {
         return null;
      } else {
         return this.getItemAt(slot);
      }
   }

   public final int putItem(GameItem item) {
      if (item == null) {
         return -1;
      } else {
         return this.putItemAt(item, item.kind);
      }
   }

   /**
    * Overwrites whatever the slot holds, with no stacking or occupancy check, and points item.kind
    * at the slot.
    */
   public final int putItemAt(GameItem item, short slot) {
      if (this.slots == null) {
         return -1;
      } else if (item == null) {
         return -2;
      } else if (!this.isValidSlot(slot)) {
         return -3;
      } else {
         item.kind = slot;
         this.slots[slot] = item;
         return 1;
      }
   }

   /**
    * Returns -1 for a bad index, -2 for an empty slot, and 1 after clearing.
    */
   public final synchronized int removeAt(short slot) {
      if (!this.isValidSlot(slot)) {
         return -1;
      } else {
         if (this.getItemAt(slot) == null) {
            return -2;
         } else {
            this.slots[slot] = null;
            return 1;
         }
      }
   }

   /**
    * Checks run in order: empty slot -3, amount above the count -4, negative amount -5. For
    * example, a count of 5 reduced by 5 reaches 0 and the slot is cleared. An amount of 0 changes
    * nothing.
    */
   public final synchronized int reduceStack(short slot, int amount) {
      GameItem item;
      if ((item = this.getItemAt(slot)) == null) {
         return -3;
      } else if (amount > item.category) {
         return -4;
      } else if (amount < 0) {
         return -5;
      } else {
         item.category -= amount;
         if (item.category <= 0) {
            this.slots[slot] = null;
         }

         return 1;
      }
   }

   /**
    * Scans the general range for non-expired items that pass any one of the five item predicates.
    * Each qualifying item is added once, in slot order.
    */
   public final Vector getUsableItems() {
      if (this.slots == null) {
         return null;
      } else {
         Vector result = new Vector();

         for(int slot = 30; slot <= this.slotLimit; ++slot) {
            GameItem item;
            if ((item = this.slots[slot]) != null && !item.isExpired()) {
               if (item.isEffect40005() || item.hasEffect118() || item.isSpecialSkill() || item.isItem42005() || item.hasEffect186()) {
                  result.addElement(item);
               }
            }
         }

         return result;
      }
   }

   /**
    * Non-expired general-range items whose itemId is exactly 40004.
    */
   public final Vector getItemsWithCode40004() {
      if (this.slots == null) {
         return null;
      } else {
         Vector result = new Vector();

         for(int slot = 30; slot <= this.slotLimit; ++slot) {
            GameItem item;
            if ((item = this.slots[slot]) != null && !item.isExpired()) {
               if (item.itemId == 40004) {
                  result.addElement(item);
               }
            }
         }

         return result;
      }
   }

   /**
    * Same scan as above, matching itemId 40015.
    */
   public final Vector getItemsWithCode40015() {
      if (this.slots == null) {
         return null;
      } else {
         Vector result = new Vector();

         for(int slot = 30; slot <= this.slotLimit; ++slot) {
            GameItem item;
            if ((item = this.slots[slot]) != null && !item.isExpired()) {
               if (item.itemId == 40015) {
                  result.addElement(item);
               }
            }
         }

         return result;
      }
   }

   /**
    * Non-expired general-range items whose isEffect40005 test is true.
    */
   public final Vector getBoundItems() {
      if (this.slots == null) {
         return null;
      } else {
         Vector result = new Vector();

         for(int slot = 30; slot <= this.slotLimit; ++slot) {
            GameItem item;
            if ((item = this.slots[slot]) != null && !item.isExpired() && item.isEffect40005()) {
               result.addElement(item);
            }
         }

         return result;
      }
   }

   /**
    * Non-expired general-range items for which isPetItem is true.
    */
   public final Vector getTradeItems() {
      if (this.slots == null) {
         return null;
      } else {
         Vector result = new Vector();

         for(int slot = 30; slot <= this.slotLimit; ++slot) {
            GameItem item;
            if ((item = this.slots[slot]) != null && !item.isExpired() && item.isPetItem()) {
               result.addElement(item);
            }
         }

         return result;
      }
   }

   /**
    * Filters the general range by expiry, fusion material, the owner's VIP level against the
    * item's, five excluded effect1Id values, two effect tests, and matchesTarget. A VIP-only item
    * is excluded only when the owner's VIP level is above 0 and isCooldownOver is true.
    */
   public final Vector getEquippableItems(int target) {
      if (this.slots == null) {
         return null;
      } else {
         Vector result = new Vector();

         for(int slot = 30; slot <= this.slotLimit; ++slot) {
            GameItem item;
            if ((item = this.slots[slot]) != null && !item.isExpired() && !item.isFusionMaterial() && item.vipLevel <= this.owner.getVipLevel() && 179 != item.effect1Id && 180 != item.effect1Id && 181 != item.effect1Id && 182 != item.effect1Id && 185 != item.effect1Id && !item.hasEffect184() && !item.isEffect40026() && (!item.isVipOnly() || this.owner.getVipLevel() <= 0 || !GameActions.isCooldownOver(this.owner)) && item.matchesTarget(target)) {
               result.addElement(item);
            }
         }

         return result;
      }
   }

   /**
    * Returns type-30 items from the general range. Every one qualifies when the target is broken
    * or has no gems; otherwise an item's effect1Id must equal the target's gemValueA. A null
    * target gives null.
    */
   public final Vector getStackablesFor(GameItem target) {
      if (this.slots == null) {
         return null;
      } else if (target == null) {
         return null;
      } else {
         Vector result = new Vector();

         for(int slot = 30; slot <= this.slotLimit; ++slot) {
            GameItem item;
            if ((item = this.slots[slot]) != null && !item.isExpired() && item.typeId == 30 && (target.isBroken() || target.gemCount <= 0 || target.gemValueA == item.effect1Id)) {
               result.addElement(item);
            }
         }

         return result;
      }
   }

   /**
    * Returns the first occupied equipment slot among those mapped for the type. For type 24, the
    * occupant must itself be type 24, so a different weapon in slot 8 lets slot 10 be checked.
    */
   public static GameItem findItemOfType(Inventory inventory, byte type) {
      if (inventory == null) {
         return null;
      } else {
         byte[] typeSlots;
         if ((typeSlots = getSlotsForType(type)) == null) {
            return null;
         } else {
            for(short i = 0; i < typeSlots.length; ++i) {
               byte slot;
               GameItem item;
               if (isEquipSlot((short)(slot = typeSlots[i])) && (item = inventory.getItemAt(slot)) != null && (type != 24 || item.typeId == type)) {
                  return item;
               }
            }

            return null;
         }
      }
   }

   /**
    * Maps an item type to the equipment slots it may occupy, using a new array on each call. Types
    * 13..24 and 34 share the weapon pair 8 and 10, and type 9 has two slots. Unlisted types, such
    * as 25..31 and 33, return null.
    */
   public static byte[] getSlotsForType(byte type) {
      byte[] result = null;
      switch(type) {
      case 0:
         (result = new byte[1])[0] = 7;
         return result;
      case 1:
         (result = new byte[1])[0] = 5;
         return result;
      case 2:
         (result = new byte[1])[0] = 12;
         return result;
      case 3:
         (result = new byte[1])[0] = 13;
         return result;
      case 4:
         (result = new byte[1])[0] = 11;
         return result;
      case 5:
         (result = new byte[1])[0] = 4;
         return result;
      case 6:
         (result = new byte[1])[0] = 9;
         return result;
      case 7:
         (result = new byte[1])[0] = 6;
         return result;
      case 8:
         (result = new byte[1])[0] = 0;
         return result;
      case 9:
         (result = new byte[2])[0] = 2;
         result[1] = 16;
         return result;
      case 10:
         (result = new byte[1])[0] = 14;
         return result;
      case 11:
         (result = new byte[1])[0] = 15;
         return result;
      case 12:
         (result = new byte[1])[0] = 3;
         return result;
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 34:
         (result = new byte[2])[0] = 8;
         result[1] = 10;
         return result;
      case 32:
         (result = new byte[1])[0] = 1;
         return result;
      default:
         return null;
      }
   }

   /**
    * Fails only for an out-of-range index, with -501 or -502. Either side may be empty, so this
    * also moves an item into a free slot, and both items get kind updated.
    */
   private synchronized int swapItems(short from, short to) {
      if (!this.isValidSlot(from)) {
         return -501;
      } else if (!this.isValidSlot(to)) {
         return -502;
      } else {
         GameItem moving = this.slots[from];
         GameItem displaced = this.slots[to];
         if (moving != null) {
            moving.kind = to;
            // An item leaving equipment for a non-equipment slot has durability capped at its
            // power. For example, durability 120 with power 100 becomes 100 when moved to slot 40.
            if (!isEquipSlot(to) && moving.durability > moving.power) {
               moving.durability = moving.power;
            }
         }

         this.slots[to] = moving;
         if (displaced != null) {
            displaced.kind = from;
            if (!isEquipSlot(from) && displaced.durability > displaced.power) {
               displaced.durability = displaced.power;
            }
         }

         this.slots[from] = displaced;
         return 1;
      }
   }

   /**
    * Covers the whole array, 0..239, so all four ranges pass.
    */
   private boolean isValidSlot(int slot) {
      return slot >= 0 && slot < this.slots.length;
   }

   /**
    * The general range only; the separate pack range from 90 is not included.
    */
   public final boolean isPackIndex(short slot) {
      return slot >= 30 && slot <= this.slotLimit;
   }

   public static boolean isEquipSlot(short slot) {
      return slot >= 0 && slot < 30;
   }

   public static boolean isWeaponSlot(short slot) {
      return slot == 8 || slot == 10;
   }

   /**
    * Recomputes two flag bits on each equipped item. Bit 8 marks items whose requirements fail for
    * the owner. Bit 64 is cleared and then set only for VIP-only items while the owner's VIP is
    * active.
    */
   public final void updateFlags() {
      byte vipActive = 0;
      if (this.owner != null && this.owner.getVipLevel() > 0 && GameActions.isCooldownOver(this.owner)) {
         vipActive = 1;
      }

      for(byte slot = 0; slot < 30; ++slot) {
         GameItem item;
         if ((item = this.getItemAt(slot)) != null) {
            if (!GameItem.checkRequirements(this.owner, item, null)) {
               item.flags |= 8;
            } else {
               item.flags &= ~8;
            }

            // Clearing first ensures the bit drops when VIP status lapses, not only that it gets
            // set.
            item.setFlagBit(false, 64);
            if (item.isVipOnly() && vipActive == 1) {
               item.setFlagBit(true, 64);
            }
         }
      }

   }

   /**
    * Only negative changes act, on equipped items with non-zero durability outside slot 17. Mode 1
    * adds the change; any other mode leaves the value as it was.
    */
   public final void adjustDurability(int change, byte mode) {
      for(byte slot = 0; slot < 30; ++slot) {
         GameItem item;
         if ((item = this.getItemAt(slot)) != null && slot != 17 && item.durability != 0) {
            int durability = item.durability;
            if (change < 0) {
               if (mode == 1) {
                  durability += change;
               } else if (mode == 2) {
                  // Scales by the percentage left, with integer division. For example, durability
                  // 80 with change -25 gives 80*75/100 = 60. A change below -100 goes negative and
                  // is clamped to 0.
                  durability = durability * (change + 100) / 100;
               }

               if (durability < 0) {
                  durability = 0;
               }
            }

            item.durability = (short)durability;
         }
      }

   }

   /**
    * Sums stack counts (category), not items, over the general range. For example, stacks of 5 and
    * 3 of one id give 8.
    */
   public final int countItemsOf(int itemId) {
      int total = 0;

      for(int slot = 30; slot <= this.slotLimit; ++slot) {
         GameItem item;
         if ((item = this.getItemAt(slot)) != null && item.itemId == itemId) {
            total += item.category;
         }
      }

      return total;
   }

   /**
    * Looks only at equipment slots 0..29.
    */
   public final boolean containsItem(int itemId) {
      for(int slot = 0; slot < 30; ++slot) {
         GameItem item;
         if ((item = this.getItemAt(slot)) != null && item.itemId == itemId) {
            return true;
         }
      }

      return false;
   }

   /**
    * Skips slots 1 and 17. An item counts as low at durability 0 or less, or also below 10 when
    * brokenOnly is false. For each one, "\nname(durability/power)" is appended. buffer may be null
    * when only the boolean result is needed.
    */
   public final boolean describeLowItems(boolean brokenOnly, StringBuffer buffer) {
      boolean found = false;

      for(int slot = 0; slot < 30; ++slot) {
         if (slot != 1 && slot != 17) {
            GameItem item;
            if ((item = this.getItemAt(slot)) == null) {
               continue;
            }

            boolean low = false;
            if (item.durability <= 0) {
               low = true;
            }

            if (!low && !brokenOnly) {
               if (item.durability < 10) {
                  low = true;
               }
            }

            if (low) {
               if (buffer != null) {
                  buffer.append(new StringBuffer().append("\n").append(item.getDisplayName(true)).append("(").append(item.durability).append("/").append(item.computePower(this.owner)).append(")").toString());
               }

               found = true;
            }
         }
      }

      return found;
   }

   /**
    * Clears one flag on every general-range item of the hero's inventory, chosen by action 0..3.
    * An unknown action changes nothing but still returns true.
    */
   public static boolean applyToAll(Hero hero, int action) {
      if (hero == null) {
         return false;
      } else {
         Inventory inventory;
         if ((inventory = hero.board) == null) {
            return false;
         } else {
            for(int slot = 30; slot <= inventory.slotLimit; ++slot) {
               GameItem item;
               if ((item = inventory.getItemAt(slot)) != null) {
                  switch(action) {
                  case 0:
                     item.setNewFlag(false);
                     break;
                  case 1:
                     item.setMarkedFlag(false);
                     break;
                  case 2:
                     item.setFlagBit(false, 4);
                     break;
                  case 3:
                     item.setGuardedFlag(false);
                  }
               }
            }

            return true;
         }
      }
   }

   /**
    * Counts only equip-type items other than type 32 whose computed power is positive and above
    * their durability. With estimateOnly it returns the summed cost. Otherwise it restores
    * durability to power and returns 0.
    */
   public static int sumRepairCost(Hero hero, short slot, boolean estimateOnly) {
      if (hero == null) {
         return -1;
      } else {
         Inventory inventory;
         if ((inventory = hero.board) == null) {
            return -1;
         } else {
            int first = 0;
            int last = 29;
            // a single equipment slot limits the scan to that slot, otherwise the whole range 0..29 is scanned
            if (isEquipSlot(slot)) {
               first = slot;
               last = slot;
            }

            int total = 0;

            for(short current = (short)first; current <= last; ++current) {
               GameItem item;
               if ((item = inventory.getItemAt(current)) != null) {
                  int maxDurability;
                  if (item.isEquipType() && item.typeId != 32 && (maxDurability = item.computePower(hero)) > 0 && item.durability < maxDurability) {
                     if (estimateOnly) {
                        int missing;
                        if ((missing = item.computePower(hero) - item.durability) < 0) {
                           missing = 0;
                        }

                        // For example, power 100, durability 70, quality 2 and requiredLevel 25
                        // give missing 30, rate 25/10+1 = 3, and cost 30*3*3 = 270.
                        int rate = item.requiredLevel / 10 + 1;
                        int cost = missing * (item.quality + 1) * rate;
                        if (cost < 0) {
                           cost = 0;
                        }

                        total += cost;
                     } else {
                        // The repair path adds nothing to total, so callers get 0 here.
                        item.durability = (short)item.computePower(hero);
                     }
                  }
               }
            }

            return total;
         }
      }
   }
}
