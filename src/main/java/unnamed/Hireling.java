/*
 * Models a hired unit, whose type is set to 5, on the client and moves it through blocking server
 * round trips. Static readers fill a Hireling from a PacketBuffer in three layouts: readFull for
 * listings, readDetails for id and upkeep, and readUpdate for the block that follows the base Unit
 * fields. hire, confirmHire, applyOperation and listCandidates each send one request, take the
 * reply from PacketBuilder.getLastPacket, and read fields in a fixed order, so the reads must
 * match the reply layout exactly. Bit 16 on the unit records that update data was merged, and
 * GameActions.player gains or loses the hireling as equipment.
 */
package unnamed;

import java.util.Vector;

public final class Hireling extends Unit
{
    public short itemId;
    public byte tier2;
    /**
     * Holds either an absolute System.currentTimeMillis deadline or, when readFull runs with b
     * true, a raw short from the packet; the flag given to formatTimeLeft must match which form is
     * stored.
     */
    public long expireTime;
    public Hireling pairedItem;
    public int upkeepA;
    public int upkeepB;
    public int upkeepC;
    public int stamp;
    public int maxStamp;
    
    @Override
    public Unit resetHistory() {
        final Hireling hireling = new Hireling();
        super.copyFieldsTo(hireling);
        hireling.itemId = this.itemId;
        hireling.tier2 = this.tier2;
        hireling.stamp = this.stamp;
        hireling.maxStamp = this.maxStamp;
        hireling.expireTime = this.expireTime;
        hireling.slot = this.slot;
        hireling.title = this.title;
        return hireling;
    }
    
    public Hireling() {
        this.setType((byte) 5);
    }
    
    /**
     * With b true, three cost ints follow the item id and the expiry is a short; with b false the
     * costs are absent and the expiry is an int millisecond offset added to the current time. For
     * example, reading 120000 with b false gives a deadline two minutes from now.
     */
    public static Hireling readFull(final PacketBuffer packetBuffer, final boolean b) {
        final Hireling hireling = new Hireling();
        hireling.itemId = packetBuffer.readShort();
        if (b) {
            hireling.goldA = packetBuffer.readInt();
            hireling.goldB = packetBuffer.readInt();
            hireling.copper = packetBuffer.readInt();
        }
        hireling.category = packetBuffer.readByte();
        hireling.slot = packetBuffer.readByte();
        hireling.upkeepA = packetBuffer.readInt();
        hireling.upkeepB = packetBuffer.readInt();
        hireling.upkeepC = packetBuffer.readInt();
        hireling.tier2 = packetBuffer.readByte();
        hireling.name = packetBuffer.readString();
        hireling.rank = packetBuffer.readByte();
        if (b) {
            hireling.expireTime = packetBuffer.readShort();
        }
        else {
            hireling.expireTime = System.currentTimeMillis() + packetBuffer.readInt();
        }
        hireling.graphic = hireling.createGraphic(false);
        return hireling;
    }
    
    public static Hireling readDetails(final PacketBuffer packetBuffer, final Hireling hireling) {
        // A negative id means no record: null is returned, the passed hireling is untouched and
        // the three upkeep ints stay unread in the buffer.
        final int int1 = packetBuffer.readInt();
        if (int1 < 0) {
            return null;
        }
        hireling.id = int1;
        hireling.upkeepA = packetBuffer.readInt();
        hireling.upkeepB = packetBuffer.readInt();
        hireling.upkeepC = packetBuffer.readInt();
        return hireling;
    }
    
    public static Hireling readUpdate(final Hireling hireling, final PacketBuffer packetBuffer) {
        // Returns null if the target is null or the base read fails, so callers that chain two
        // readUpdate calls on one reply stop instead of reading on from a broken position.
        if (hireling == null) {
            return null;
        }
        if (read(hireling, packetBuffer) == null) {
            return null;
        }
        hireling.title = packetBuffer.readString();
        hireling.slot = packetBuffer.readByte();
        hireling.tier2 = packetBuffer.readByte();
        hireling.stamp = packetBuffer.readInt();
        hireling.maxStamp = packetBuffer.readInt();
        hireling.upkeepB = packetBuffer.readInt();
        hireling.upkeepC = packetBuffer.readInt();
        // Optional owner block: a flag, a count byte, that many SkillItem records, then
        // ScriptBranch data that receives the filled list; a count of zero or less reads no items.
        if (packetBuffer.readBoolean()) {
            final byte byte1 = packetBuffer.readByte();
            final Vector list = new Vector();
            for (int i = 0; i < byte1; ++i) {
                list.addElement(SkillItem.readItem(packetBuffer));
            }
            hireling.setOwner(ScriptBranch.read(packetBuffer, list));
        }
        return hireling;
    }
    
    // details (owner, time, picture) not loaded yet: readUpdate, as in hire/applyOperation, sets bit 16
    public boolean isHidden() {
        return !this.hasBits(16);
    }
    
    public String formatTimeLeft(final boolean b) {
        // A negative expiry gives the fixed zero-minute text.
        if (this.expireTime < 0L) {
            return "0分钟";
        }
        // b true passes expireTime to formatMinutes unchanged, treating it as minutes; otherwise
        // the remaining milliseconds are divided by 60000, so a deadline 150000 ms away shows as 2
        // minutes after integer division.
        if (b) {
            return GameUtil.formatMinutes((int)this.expireTime, true);
        }
        return GameUtil.formatMinutes((int)((this.expireTime - System.currentTimeMillis()) / 60000L), true);
    }
    
    public static boolean hire(final Hireling hireling, int n, boolean b) {
        if (hireling == null) {
            return false;
        }
        final Unit2 player = GameActions.player;
        // b true sends a fresh hire, b false a renewal carrying n. With b false, if the player
        // already holds equipment of this itemId, true is returned with no request.
        if (!b && player != null && player.findEquipment(hireling.itemId) != null) {
            return true;
        }
        if (hireling.hasBits(16)) {
            return true;
        }
        PacketBuffer packetBuffer = null;
        if (b) {
            packetBuffer = PacketBuilder.buildHire(hireling.itemId);
        }
        else {
            packetBuffer = PacketBuilder.buildHireRenew(n, hireling.itemId);
        }
        if (!PacketBuilder.sendBlocking(packetBuffer)) {
            return false;
        }
        final PacketBuffer lastPacket = PacketBuilder.getLastPacket();
        if (lastPacket == null) {
            return false;
        }
        // Only the renewal reply puts a new item id and a millisecond offset ahead of the update
        // block.
        if (!b) {
            hireling.itemId = lastPacket.readShort();
            hireling.expireTime = System.currentTimeMillis() + lastPacket.readInt();
        }
        final Hireling updated = readUpdate(hireling, lastPacket);
        if (updated == null) {
            return false;
        }
        // The reply carries a second update block, read into a new Hireling and attached; it gets
        // a graphic if the read left none.
        final Hireling extra = readUpdate(new Hireling(), lastPacket);
        if (extra != null && extra.graphic == null) {
            extra.graphic = extra.createGraphic(false);
        }
        updated.attach(extra);
        // Set only after both blocks are read, so a failed reply leaves the bit clear for another
        // attempt.
        updated.setBits(true, 16);
        return true;
    }
    
    public static boolean confirmHire(final Hireling hireling, final ScreenBuilder screenBuilder) {
        // Replies start with a status byte: negative shows the server's message, 1 resets the
        // screen's renderer, dispatches event 107 and warns of a price change, 0 continues,
        // anything else fails.
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        if (hireling == null) {
            return false;
        }
        // Only ask for confirmation when the hire has a cost
        if (hireling.goldA > 0 || hireling.goldB > 0 || hireling.copper > 0) {
            final short executeWithCount = ScreenBuilder.showMessageBox("雇佣佣兵", GameUtil.fillTemplate("雇佣%U佣兵需要花费\n%U是否确定？", new String[] { hireling.name, ColorText.wrapColor((hireling.goldA > 0) ? ("黄金" + hireling.goldA + "\n") : "", 16776960) + ColorText.wrapColor((hireling.goldB > 0) ? ("金叶" + hireling.goldB + "\n") : "", 10144511) + ColorText.wrapColor((hireling.copper > 0) ? ("铜币" + hireling.copper + "\n") : "", 12867346) }), 3);
            // A result of 20 abandons the hire; any other result goes on.
            if (executeWithCount == 20) {
                return false;
            }
        }
        final int gold = hireling.goldA;
        final int silver = hireling.goldB;
        final int copper = hireling.copper;
        // Affordability is still checked when no dialog was shown, that is when all three costs
        // are zero or less.
        if (!Unit2.canAfford(gold, silver, copper, false)) {
            return false;
        }
        final boolean hasBits = hireling.hasBits(16);
        PacketBuffer packetBuffer;
        // The last argument is the inverse of bit 16, the same pairing applyOperation uses for
        // buildHireSetting.
        if (hasBits) {
            packetBuffer = PacketBuilder.buildHirelingUpdate(GameActions.craftType, hireling, false);
        }
        else {
            packetBuffer = PacketBuilder.buildHirelingUpdate(GameActions.craftType, hireling, true);
        }
        if (!PacketBuilder.sendBlocking(packetBuffer)) {
            return false;
        }
        final PacketBuffer lastPacket = PacketBuilder.getLastPacket();
        if (lastPacket == null) {
            return false;
        }
        final byte byte1 = lastPacket.readByte();
        if (byte1 < 0) {
            ScreenBuilder.showInfo(lastPacket.readString());
            return false;
        }
        if (byte1 == 1) {
            if (screenBuilder != null) {
                if (screenBuilder.getRenderer() != null) {
                    screenBuilder.getRenderer().reset();
                }
                screenBuilder.dispatchEvent(107);
            }
            ScreenBuilder.showAlert("该国家管理员已经调整了税率导致价钱波动,请您重新过目!");
            return false;
        }
        if (byte1 != 0) {
            return false;
        }
        hireling.itemId = lastPacket.readShort();
        hireling.expireTime = System.currentTimeMillis() + lastPacket.readInt();
        final byte byte2 = lastPacket.readByte();
        // The three cost ints are read and passed to payCost before the player check, so payment
        // is applied even if the method then returns false.
        Unit2.payCost(lastPacket.readInt(), lastPacket.readInt(), lastPacket.readInt(), null);
        final Unit2 player = GameActions.player;
        if (player == null) {
            return false;
        }
        // Only a mode byte of 2 adds the hireling to equipment, reading the update blocks first
        // when bit 16 was clear; costs are zeroed so the stored equipment carries no price.
        if (byte2 == 2) {
            if (!hasBits) {
                final Hireling updated = readUpdate(hireling, lastPacket);
                if (updated != null) {
                    updated.attach(readUpdate(new Hireling(), lastPacket));
                }
            }
            hireling.goldA = 0;
            hireling.goldB = 0;
            hireling.copper = 0;
            player.addEquipment(hireling);
        }
        ScreenBuilder.showAlert("雇佣成功");
        return true;
    }
    
    /**
     * Returns the hero's non-null equipment first, then the count-prefixed hirelings from the
     * reply, each parsed by readFull in the millisecond-offset layout; null means no hero or a
     * failed exchange.
     */
    public static Vector listCandidates(final Hero hero) {
        if (hero == null) {
            return null;
        }
        if (!PacketBuilder.sendBlocking(PacketBuilder.buildHireExpiryCheck())) {
            return null;
        }
        final PacketBuffer lastPacket = PacketBuilder.getLastPacket();
        if (lastPacket == null) {
            return null;
        }
        final Vector<Unit2> vector = new Vector<Unit2>();
        final Unit2[] members = hero.equipment;
        if (members != null && members.length > 0) {
            for (int i = 0; i < members.length; ++i) {
                if (members[i] != null) {
                    vector.addElement(members[i]);
                }
            }
        }
        final byte byte1 = lastPacket.readByte();
        for (int i = 0; i < byte1; ++i) {
            vector.addElement(readFull(lastPacket, false));
        }
        return vector;
    }
    
    public static boolean applyOperation(final Hireling hireling, final byte b) {
        if (hireling == null) {
            return false;
        }
        // The request carries the item id, the inverse of bit 16 and b; b equal to 2 adds the
        // hireling to the player's equipment, loading both update blocks first when bit 16 was
        // clear, and any other value removes it.
        final boolean b2 = !hireling.hasBits(16);
        final PacketBuffer stallOption = PacketBuilder.buildHireSetting(hireling.itemId, b2, b);
        if (!PacketBuilder.sendBlocking(stallOption)) {
            return false;
        }
        final PacketBuffer lastPacket = PacketBuilder.getLastPacket();
        if (lastPacket == null) {
            return false;
        }
        final Unit2 player = GameActions.player;
        if (player == null) {
            return false;
        }
        if (b == 2) {
            if (b2) {
                final Hireling updated = readUpdate(hireling, lastPacket);
                if (updated != null) {
                    updated.attach(readUpdate(new Hireling(), lastPacket));
                }
            }
            player.addEquipment(hireling);
        }
        else {
            player.removeEquipment(hireling);
        }
        return true;
    }
    
    public static void clearSlots(final PacketBuffer packetBuffer) {
        // With no player, nothing is read, so the boolean stays in the buffer.
        final Unit2 player = GameActions.player;
        if (player == null) {
            return;
        }
        // When true and the player has a non-empty equipment array, the array is set to null.
        if (packetBuffer.readBoolean()) {
            if (player.equipment == null || player.equipment.length <= 0) {
                return;
            }
            player.equipment = null;
        }
    }
}
