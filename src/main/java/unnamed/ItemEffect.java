/*
 * Holds one item effect bound to a battle controller: an effect type, an amount, a kind, a count
 * of remaining uses and a duration. The constructor keeps the given amount only for the instant
 * types 2, 3 and 90, and stores altAmount for every other type. apply spends a use and, for types
 * 2 and 3, hands the effect to GameTables.applyEffect and then to the owner's triggerPassive.
 * applyEffect covers the non-instant types by passing the negated amount to the target's attribute
 * keyed by type, and type 250 reuses amount as a charge counter.
 */
package unnamed;

import java.util.Vector;

public final class ItemEffect {
   private short type;
   private int amount;
   private byte kind;
   private byte uses;
   private short duration;
   private BattleController owner;

   /**
    * Example: type 3 keeps amount, while type 5 stores altAmount in its place.
    */
   public ItemEffect(BattleController owner, short type, int amount, byte kind, byte uses, short duration, int altAmount) {
      this.owner = owner;
      this.type = type;
      this.amount = amount;
      this.kind = kind;
      this.uses = uses;
      this.duration = duration;
      if(!this.isInstantType()) {
         this.amount = altAmount;
      }

   }

   public final int getUses() {
      return this.uses;
   }

   public final void clearUses() {
      this.uses = 0;
   }

   public final byte getKind() {
      return this.kind;
   }

   public final boolean isSpecialKind() {
      if(this.kind != 27 && this.kind != 28 && this.kind != 29) {
         return false;
      } else {
         return true;
      }
   }

   public final boolean isKindThirty() {
      if(this.kind == 30) {
         return true;
      } else {
         return false;
      }
   }

   public final void clearKind() {
      this.kind = 0;
   }

   public final boolean isSpecialType() {
      if(this.type == 90) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only type 250 counts down, and it stops at zero, so repeated calls never drive the charge
    * below 0.
    */
   public final boolean consumeCharge() {
      if(this.type != 250) {
         return false;
      } else if(this.amount <= 0) {
         return false;
      } else {
         --this.amount;
         return true;
      }
   }

   public final int getCharge() {
      return this.amount;
   }

   /**
    * Values 25 and 26 are compared against the area code that GameTables gives for this kind, and
    * kind 0 never matches them. Any other value must equal the kind exactly, so matchesKind(0) is
    * true for kind 0.
    */
   public final boolean matchesKind(byte value) {
      if(value != 25 && value != 26) {
         if(this.kind == value) {
            return true;
         }
      } else {
         if(this.kind == 0) {
            return false;
         }

         if(GameTables.getAreaCode((int)this.kind) == value) {
            return true;
         }
      }

      return false;
   }

   /**
    * A use is spent even when the target is null or the type is neither 2 nor 3.
    */
   public final void apply(Hero target, Vector effects) {
      if(this.uses <= 0) {
         return;
      }

      --this.uses;
      if(target != null) {
         switch(this.type) {
         case 2:
         case 3:
            GameTables.applyEffect(target, this.type, this.amount, this.duration, effects);
            this.owner.triggerPassive(target, effects);
         default:
            return;
         }
      }
   }

   /**
    * Instant types are skipped here because apply already handles 2 and 3.
    */
   public final void applyEffect(Hero target) {
      if(target == null) {
         return;
      } else if(this.isInstantType()) {
         return;
      }

      target.setAttribute(this.type, -this.amount);
   }

   private boolean isInstantType() {
      switch(this.type) {
      case 2:
      case 3:
      case 90:
         return true;
      default:
         return false;
      }
   }
}
