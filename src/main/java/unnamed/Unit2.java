/*
 * Keeps one map object's identity, packed codes, pixel position and flag bits, and lets a host
 * object gather other objects into a group that shares its slot and follows its steps. addMember
 * sets the host's slot to its own id and each member's slot to the host's id, and a host whose
 * member list empties drops the list, returns its slot to -1 and resets its step history. moveBy
 * records each step of a placed unit or hireling in a five-entry history. Once that history is
 * full, it queues a replay of old steps on the members, and refresh later runs each queue one
 * action at a time through processActions. createGraphic rebuilds the look from the type, the
 * codes and the group, and an attached object can be linked in as the sprite's shadow. Static
 * helpers read packets into objects and check or apply the player's three currency amounts.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Unit2 {
    /**
     * Selects the object kind: 3 is a unit identified by id and 5 is a Hireling identified by
     * itemId throughout the grouping code, and createGraphic chooses the sprite source from this
     * value.
     */
    byte type = 0;

    /**
     * Shared icon sprite, replaced and locked by updateGraphic whenever it runs on the object
     * whose id equals the player id.
     */
    public static Sprite sprite;

    /**
     * Queue of ScriptAction objects; processActions executes the head on each refresh and removes
     * it only once its flag 2 is set, so one action may run over several refreshes.
     */
    protected Vector pendingActions = new Vector();

    /**
     * Current sprite; may be null, and every method here that uses it checks for that first.
     */
    Sprite graphic;

    int id;
    String name = "";
    String subtitle = "";
    String caption = "";

    public String detail = "";

    /**
     * Also holds the side for objects that are not deployed; see getSide and setSide.
     */
    byte rank;
    byte level;
    byte range;
    byte power;

    /**
     * For deployed units (see isDeployed) this packs the side in bit 0, the level in bits 1 and 2
     * and the range in bits 3 to 6; attach also tests the low six bits of the attached object's
     * value.
     */
    int code;
    int sub;
    /**
     * Bit-packed; isLandmark tests bits 22 to 25, 29 and 31, and the value is also passed to
     * Sprite.loadFromCode.
     */
    int meta;
    int mask;

    /**
     * Bit set read through hasState, addState and removeState; for example 8192 and 16384 pick the
     * suffix in getDisplayName.
     */
    int state = 0;

    /**
     * The value 1 is the state tested by isCategoryOne, which adds two packet fields in readFrom
     * and blocks canMove; values of 50 or more count as large.
     */
    byte category = 0;

    /**
     * -1 means no title and kind follow in the packet; readFrom reads those two fields only when
     * this is 0 or more.
     */
    int count = -1;

    /**
     * Returns count, title and kind to the values they hold when a packet carries no title block.
     */
    public final void reset() {
        this.count = -1;
        this.title = "";
        this.kind = -1;
    }
    String title = "";
    byte kind;
    byte stance;
    byte ready;
    byte armor;

    String label;
    int score;
    byte flag;
    int imageId;

    /**
     * Pixel position; grid cells are 24 pixels wide and high.
     */
    int px;
    int py;
    public byte rankLevel;
    public String remark;
    public Vector memberList;
    public int extraValue;

    /**
     * Up to two Hireling entries, created lazily by addEquipment; each entry is also kept in
     * members, and clearMembers spares hirelings found here.
     */
    Unit2[] equipment;
    /**
     * Linked object whose owner field points back here; it is moved with this object and may
     * supply the sprite's shadow.
     */
    private Unit2 attached;

    // Ring buffer of the last steps, replayed by the followers.
    private byte[][] history = null;
    /**
     * Index of the next history entry to overwrite, kept in 0..4; once the buffer has wrapped it
     * also points at the oldest step.
     */
    private byte historyIndex;

    /**
     * -1 when ungrouped, this object's own id when it hosts members, or the host's id when it is a
     * member; isPlaced treats only positive values as placed.
     */
    int slot = -1;
    /**
     * Null whenever the group is empty; clearMembers sets it back to null rather than keeping an
     * empty Vector.
     */
    Vector members = null;

    /**
     * Read by syncGraphic: 0 forces the sprite locked, 1 forces it unlocked, and any other value
     * keeps the sprite's own lock.
     */
    private byte mode = 2;

    private Unit2 owner;
    /**
     * Bit set: the value 1 marks a running move animation, 2 a full step history and 256 an active
     * shadow link; 64, 524288 and bits 27 to 30 are set or cleared through other methods.
     */
    int flags;

    public final Unit2[] getEquipment() {
        return this.equipment;
    }

    /**
     * Linear scan for the first hireling with this itemId; returns null when there is no equipment
     * array or no match.
     */
    public final Unit2 findEquipment(int itemId) {
        if (this.equipment == null) {
            return null;
        }

        for (int i = 0; i < this.equipment.length; i++) {
            Unit2 equip;
            if (((equip = this.equipment[i]) != null)
                    && (equip.type == 5)
                    && (((Hireling) equip).itemId == itemId)) {
                return equip;
            }
        }
        return null;
    }

    /**
     * Equips a hireling. It must join the member list through addMember first, so when addMember
     * refuses, the equipment stays untouched and the result is false.
     */
    public final boolean addEquipment(Unit2 hireling) {
        if (hireling == null) {
            return false;
        }
        if (hireling.type != 5) {
            return false;
        }
        if (this.equipment == null) {
            this.equipment = new Unit2[2];
        }

        // Takes the first empty entry and falls back to entry 0 when both are taken, so with two
        // hirelings equipped the one in entry 0 is replaced.
        int slot = 0;
        for (int i = 0; i < this.equipment.length; i++) {
            if (this.equipment[i] == null) {
                slot = i;
                break;
            }
        }

        if (!addMember(hireling)) {
            return false;
        }

        Unit2 previous;
        // A hireling pushed out of its entry also leaves the member list, found by its itemId.
        if ((previous = this.equipment[slot]) != null) {
            removeMatching(((Hireling) previous).itemId, (byte) 5);
        }

        this.equipment[slot] = hireling;
        return true;
    }

    /**
     * Matches by itemId rather than by reference, so any Hireling object with the same itemId
     * unequips the stored one; returns false when none matches.
     */
    public final boolean removeEquipment(Unit2 hireling) {
        if (hireling == null) {
            return false;
        }
        if (hireling.type != 5) {
            return false;
        }
        if (this.equipment == null) {
            return false;
        }
        for (int i = 0; i < this.equipment.length; i++) {
            Unit2 equip;
            if (((equip = this.equipment[i]) != null)
                    && (equip.type == hireling.type)
                    && (((Hireling) equip).itemId == ((Hireling) hireling).itemId)) {
                removeMatching(((Hireling) equip).itemId, (byte) 5);
                this.equipment[i] = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 256 and the old shadow are cleared first so no link from a previous attachment survives;
     * passing null leaves this object with no attachment and no shadow.
     */
    public final void attach(Unit2 attached) {
        this.attached = attached;
        setBits(false, 256);
        if (this.graphic != null) {
            this.graphic.shadow = null;
        }
        if (this.attached != null) {
            this.attached.owner = this;
            // Only these six values of the attached object's low six code bits turn on the shadow
            // link; for example code 67 has low bits 3 and qualifies, while code 64 has low bits 0
            // and does not.
            switch (this.attached.code & 0x3F) {
                case 3:
                case 4:
                case 7:
                case 13:
                case 17:
                case 26:
                    setBits(true, 256);
            }

            updateGraphicLink();
        }
    }

    public final Unit2 getAttached() {
        return this.attached;
    }

    /**
     * Recomputes the shadow from scratch, so it can be called after either sprite is rebuilt;
     * nothing happens while either side has no sprite.
     */
    private void updateGraphicLink() {
        if (((this.attached == null) || (this.graphic == null))) {
            return;
        }
        this.graphic.shadow = null;
        if (!hasBits(256)) {
            return;
        }
        // Sprites with an id below 100 never take a shadow, and clearing bit 256 keeps later
        // rebuilds from trying again until attach sets it anew.
        if (this.graphic.getId() < 100) {
            setBits(false, 256);
            return;
        }
        this.graphic.shadow = this.attached.graphic;
    }

    public final int getSlot() {
        return this.slot;
    }

    public final void setSlot(int slotId) {
        this.slot = slotId;
    }

    public final Vector getMembers() {
        return this.members;
    }

    /**
     * True for a host, whose slot addMember set to its own id.
     */
    public final boolean isOwnSlot() {
        return this.slot == this.id;
    }

    public final boolean isPlaced() {
        return this.slot > 0;
    }

    /**
     * True for a member placed in another object's slot; such an object cannot take members,
     * cannot drop them and cannot move by itself.
     */
    public final boolean isDisplaced() {
        return (isPlaced()) && (!isOwnSlot());
    }

    public final boolean hasUnitMember() {
        if (this.members == null) {
            return false;
        }
        for (int i = 0; i < this.members.size(); i++) {
            Unit2 member;
            if ((((member = (Unit2) this.members.elementAt(i)) != null) && (member.type == 3))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A member always counts as active, while a host counts only while at least one of its members
     * is a unit, so a host with only hirelings is inactive.
     */
    public final boolean isActive() {
        if (!isPlaced()) {
            return false;
        }
        if (isOwnSlot()) {
            if (!hasUnitMember()) {
                return false;
            }
        }
        return true;
    }

    public final boolean isHostingUnit() {
        return (isOwnSlot()) && (hasUnitMember());
    }

    /**
     * True when both are placed in the same slot, as a host and its members are, since each
     * member's slot holds the host's id; unplaced objects never match, not even each other.
     */
    public static boolean sameSlot(Unit2 a, Unit2 b) {
        if ((a == null) || (b == null)) {
            return false;
        }
        if ((a.slot <= 0) || (b.slot <= 0)) {
            return false;
        }
        if (a.slot != b.slot) {
            return false;
        }
        return true;
    }

    /**
     * Looks only at members of type 3 and compares their id.
     */
    public final boolean containsUnit(int unitId) {
        if ((this.members == null) || (this.members.size() <= 0)) {
            return false;
        }
        for (int i = 0; i < this.members.size(); i++) {
            Unit2 member = (Unit2) this.members.elementAt(i);
            if (member.type == 3 && member.id == unitId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one member and makes this object its host; returns false for null, for an object
     * already placed, for a unit with this object's id, or when this object is itself a member.
     */
    public final boolean addMember(Unit2 member) {
        if (member == null) {
            return false;
        }
        // A unit with equipment that joins a group loses that equipment and every member except
        // its hirelings. If nothing is left, it goes back to slot -1 with a cleared history;
        // otherwise it keeps its slot and, if that slot is positive, is refused below.
        if ((member.type == 3)
                && (member.equipment != null)
                && (member.equipment.length >= 0)) {
            member.equipment = null;
            if ((member.members != null) && (member.members.size() > 0)) {
                for (int i = member.members.size() - 1; i >= 0; i--) {
                    Unit2 child;
                    if (((child = (Unit2) member.members.elementAt(i)) == null)
                            || (child.type != 5)) {
                        member.members.removeElement(child);
                    }
                }
            }
            if ((member.members == null)
                    || (member.members.size() <= 0)) {
                member.members = null;
                member.slot = -1;
                member.resetHistory();
            }
        }

        if (member.isPlaced()) {
            return false;
        }
        if ((member.type == 3) && (member.id == this.id)) {
            return false;
        }
        if (isDisplaced()) {
            return false;
        }

        // An existing member with the same id (for units) or itemId (for hirelings) is removed
        // first, so the list holds at most one entry per key.
        boolean shouldReplace = false;
        if (this.members != null) {
            for (int i = 0; i < this.members.size(); i++) {
                Unit2 existing;
                if (((existing = (Unit2) this.members.elementAt(i)) != null)
                        && (existing.type == member.type)
                        && (
                        ((member.type == 3) && (existing.id == member.id))
                        || ((member.type == 5)
                        && (((Hireling) existing).itemId == ((Hireling) member).itemId)))) {
                    shouldReplace = true;
                    break;
                }
            }
        }

        if (shouldReplace) {
            if (member.type == 3) {
                removeMatching(member.id, (byte) 3);
            } else if (member.type == 5) {
                removeMatching(((Hireling) member).itemId, (byte) 5);
            }
        }

        if (this.members == null) {
            this.members = new Vector();
        }
        // Grouping sets both slots: the host's to its own id, the member's to the host's id.
        this.slot = this.id;
        member.slot = this.id;

        // The newcomer starts on the pixel position of the chain's current tail, which is the last
        // member or the host itself, and the tail's history is cleared so no step taken before the
        // join is replayed to the newcomer.
        Unit2 tail = null;

        if (this.members.size() > 0) {
            tail = (Unit2) this.members.lastElement();
        } else {
            tail = this;
        }

        if (tail != null) {
            tail.resetHistory();
            member.setPixelPos(tail.px, tail.py);
        }

        // Pending actions of type 14 are dropped from the newcomer before the onAttached hook runs
        // and before it is listed.
        ScriptAction.removeByType(member.pendingActions, 14);
        member.onAttached();

        this.members.addElement(member);

        // A landmark host that gains a unit of the other side rebuilds its sprite, which
        // createGraphic then turns into a connector, unless the sprite already has id 790.
        if ((isLandmark())
                && (getSide() != member.getSide())
                && (member.type == 3)) {
            if ((this.graphic == null)
                    || (this.graphic.getId() != 790)) {
                updateGraphic();
            }
        }

        return true;
    }

    public final boolean removeUnitById(int unitId) {
        return removeMatching(unitId, (byte) 3);
    }

    /**
     * Removes the first member of the given type whose key matches (id for units, itemId for
     * hirelings). It does nothing and returns false only when this object is a member, and
     * otherwise returns true whether or not a member matched.
     */
    private boolean removeMatching(int key, byte objectType) {
        if (isDisplaced()) {
            return false;
        }
        if (this.members != null) {
            for (int i = 0; i < this.members.size(); i++) {
                Unit2 member;
                if (((member = (Unit2) this.members.elementAt(i)) != null)
                        && (member.type == objectType)) {
                    int extracted = 0;
                    if (member.type == 3) {
                        extracted = member.id;
                    } else if (member.type == 5) {
                        extracted = ((Hireling) member).itemId;
                    }
                    if (extracted == key) {
                        this.members.removeElement(member);
                        // The removed member drops its own group through clearMembers, then every
                        // remaining member is snapped onto the host's position with its history
                        // cleared.
                        member.clearMembers();
                        propagatePosition();
                        if ((isLandmark()) && (member.type == 3)) {
                            updateGraphic();
                        }
                        break;
                    }
                }
            }
        }
        // An emptied group returns the host to slot -1 with a cleared history.
        if ((this.members == null)
                || (this.members.size() <= 0)) {
            clearMembers();
        }
        return true;
    }

    /**
     * Moves the attached object and every member, with each member's own attached object, onto
     * this object's pixel position, then clears their histories and this one's so no step recorded
     * before the jump is replayed.
     */
    private void propagatePosition() {
        if (this.attached != null) {
            this.attached.setPixelPos(this.px, this.py);
        }
        if (this.members != null) {
            for (int i = 0; i < this.members.size(); i++) {
                Unit2 child;
                if ((child = (Unit2) this.members.elementAt(i)) != null) {
                    child.setPixelPos(this.px, this.py);
                    child.resetHistory();
                    if (child.attached != null) {
                        child.attached.setPixelPos(child.px, child.py);
                    }
                }
            }
        }
        resetHistory();
    }

    /**
     * Drops every member except hirelings still listed in this object's equipment, walking from
     * the end so removeElement does not shift unvisited entries. For example [unit, equipped
     * hireling, unequipped hireling] leaves only the equipped hireling and the slot unchanged.
     * Only this object's fields change here, and removed members keep their own slot values.
     */
    public final void clearMembers() {
        setBits(false, 524288);
        if ((this.members != null) && (this.members.size() > 0)) {
            for (int i = this.members.size() - 1; i >= 0; i--) {
                Unit2 child;
                if ((child = (Unit2) this.members.elementAt(i)) == null) {
                    this.members.removeElement(child);
                } else {
                    if ((child.type != 5)
                            || (findEquipment(((Hireling) child).itemId) == null)) {
                        this.members.removeElement(child);
                    }
                }
            }
        }
        // With nothing left the object leaves its group entirely: list null, slot -1, history
        // cleared.
        if ((this.members == null)
                || (this.members.size() <= 0)) {
            this.members = null;
            this.slot = -1;
            resetHistory();
        }
    }

    /**
     * Clearing bit 2 stops moveBy from handing out replay steps until five new steps refill the
     * buffer; the entries are zeroed in place and the array is kept.
     */
    private void resetHistory() {
        setBits(false, 2);
        this.historyIndex = 0;
        if (this.history != null) {
            for (int i = 0; i < this.history.length; i++) {
                this.history[i][1] = (this.history[i][0] = 0);
            }
        }
    }

    /**
     * Fields must be read in exactly this order. The detail and flag fields are present only for
     * category 1, and the title and kind only for a count of 0 or more, so each test must come
     * after the field it depends on.
     */
    public static void readFrom(PacketBuffer buffer, Unit2 unit) {
        unit.id = buffer.readInt();
        unit.name = buffer.readString();
        unit.subtitle = buffer.readString();
        unit.caption = buffer.readString();

        unit.power = buffer.readByte();
        unit.armor = buffer.readByte();

        unit.code = buffer.readInt();
        unit.sub = buffer.readInt();
        unit.meta = buffer.readInt();
        unit.mask = buffer.readInt();

        unit.state = buffer.readInt();
        unit.category = buffer.readByte();

        if (unit.isCategoryOne()) {
            unit.detail = buffer.readString();
            unit.flag = buffer.readByte();
        }

        unit.count = buffer.readInt();

        if (unit.count >= 0) {
            unit.title = buffer.readString();
            unit.kind = buffer.readByte();
        }

        // Java evaluates arguments left to right, so the first byte is the column and the second
        // the row; going through setGridPos moves an attached object or the members along with it.
        unit.setGridPos(buffer.readByte(), buffer.readByte());

        unit.stance = buffer.readByte();
    }

    // Sets bits 17 and 21.
    protected static int applyFlags(int s) {
        // For example 0 becomes 131072 + 2097152 = 2228224; bits already set in s stay set.
        return s | (1 << 17) | (1 << 21);
    }

    /**
     * Creates an object of the given kind with every other field at its default.
     */
    public Unit2(byte type) {
        this.type = type;
    }

    /**
     * Creates a unit (type 3) with the given id and name.
     */
    public Unit2(int id, String name) {
        type = 3;
        this.id = id;
        this.name = name;
    }

    /**
     * Category 1 shows an alert and refuses; a member is moved only by its host, and nothing moves
     * while MainCanvas reports an active unit.
     */
    public final boolean canMove() {
        if (isCategoryOne()) {
            ScreenBuilder.showAlert("摆摊中不能行走");
            return false;
        }
        if ((isDisplaced())
                || (MainCanvas.hasActiveUnit())) {
            return false;
        }
        return true;
    }

    /**
     * Only ids 106, 115, 116, 117, 118 and 121 change anything, and the rest fall through. The ids
     * here differ from the ones getAttribute uses for the same fields: kind is written under 115
     * but read under 111, and count is written under 116 but read under 110.
     */
    public void setAttribute(int attr, int value) {
        switch (attr) {
            case 103:
                break;
            case 104:
                break;
            case 105:
                break;
            case 106:
                if (value > 0) {
                    // Only positive values apply, through Util.addClamped with bounds 0 and 120;
                    // zero or negative values leave power unchanged.
                    this.power = ((byte) Util.addClamped(this.power, value, 0, 120));
                    return;
                }
                break;
            case 107:
                break;
            case 108:
                break;
            case 109:
                break;
            case 110:
                break;
            case 111:
                break;
            case 112:
                break;
            case 113:
                break;
            case 114:
                break;
            case 115:
                this.kind = ((byte) value);
                return;
            case 116:
                this.count = value;
                return;
            case 117:
                this.state = value;
                break;
            case 118:
                if (value > 0) {
                    // As with power, only positive values apply, bounded by 0 and 120.
                    this.armor = ((byte) Util.addClamped(this.armor, value, 0, 120));
                    return;
                }
                break;
            case 119:
                break;
            case 120:
                break;
            case 121:
                // Adds to the score instead of replacing it.
                this.score += value;
        }
    }

    /**
     * Returns raw fields, not the code-derived values of getLevel, getRange or getSide; ids
     * without a field, including unknown ones, give 0.
     */
    public int getAttribute(int attr) {
        switch (attr) {
            case 102:
                return this.id;
            case 103:
                return this.rank;
            case 104:
                return this.level;
            case 105:
                return this.range;
            case 106:
                return this.power;
            case 107:
                return 0;
            case 108:
                return this.mask;
            case 109:
                return this.state;
            case 110:
                return this.count;
            case 111:
                return this.kind;
            case 112:
                return 0;
            case 113:
                return this.px;
            case 114:
                return this.py;
            case 115:
                return 0;
            case 116:
                return 0;
            case 117:
                return 0;
            case 118:
                return this.armor;
            case 119:
                return 0;
            case 120:
                return 0;
            case 121:
                return 0;
        }

        return 0;
    }

    public final byte getMode() {
        return this.mode;
    }

    /**
     * Stores 0 to 3 and 8 as given, maps 4 and 5 to 1 and 6 and 7 to 0, and ignores any other
     * value so the mode stays as it was.
     */
    public final void setMode(byte mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                this.mode = mode;
                break;
            case 4:
            case 5:
                this.mode = 1;
                break;
            case 6:
            case 7:
                this.mode = 0;
        }
    }

    public final String getCaption() {
        return this.caption;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final int getSub() {
        return this.sub;
    }

    public final void setSub(int sub) {
        this.sub = sub;
    }

    public final int getMeta() {
        return this.meta;
    }

    public final void setMeta(int meta) {
        this.meta = meta;
    }

    public final byte getLevel() {
        // A deployed unit takes its level from bits 1 and 2 of code: for example code 13 gives 13
        // >> 1 = 6, and 6 & 3 = 2. Other objects return the stored level.
        if (isDeployed()) {
            return (byte) (this.code >> 1 & 0x3);
        }
        return this.level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final byte getKind() {
        return this.kind;
    }

    /**
     * Name looked up by GameTables.getRankName for kind, with a suffix; state 8192 wins when 16384
     * is also set.
     */
    public final String getDisplayName() {
        String s = GameTables.getRankName(this.kind);
        if (hasState(8192)) {
            s = s + "(兵)";
        } else if (hasState(16384)) {
            s = s + "(援)";
        }
        return s;
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final byte getStance() {
        return this.stance;
    }

    public final void setStance(byte stance) {
        this.stance = stance;
    }

    public final byte getRange() {
        // A deployed unit takes its range from bits 3 to 6 of code: for example code 88 gives 88
        // >> 3 = 11, and 11 & 15 = 11.
        if (isDeployed()) {
            return (byte) (this.code >> 3 & 0xF);
        }
        return this.range;
    }

    public void setRange(byte range) {
        this.range = range;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final boolean hasState(int flag) {
        return (this.state & flag) != 0;
    }

    public final void addState(int flag) {
        this.state |= flag;
    }

    public final void removeState(int flag) {
        // XOR with all ones is the bitwise complement, so only the given bits are cleared;
        // removeMask works the same way.
        this.state &= (flag ^ 0xFFFFFFFF);
    }

    public final boolean hasMask(int flag) {
        return (this.mask & flag) != 0;
    }

    public final void addMask(int flag) {
        this.mask |= flag;
    }

    public final void removeMask(int flag) {
        this.mask &= (flag ^ 0xFFFFFFFF);
    }

    public final void setCategory(byte category) {
        this.category = category;
    }

    public final byte getCategory() {
        return this.category;
    }

    public final byte getReady() {
        return this.ready;
    }

    public final void setReady(byte ready) {
        this.ready = ready;
    }

    public final byte getArmor() {
        return this.armor;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getScore() {
        return this.score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final byte getFlag() {
        return this.flag;
    }

    public final void setFlag(byte flag) {
        this.flag = flag;
    }

    public final void setImageId(int id) {
        this.imageId = id;
    }

    public final void detachAll() {
        this.attached = null;
        this.equipment = null;
    }

    /**
     * Categories of 50 or more count as large.
     */
    public final boolean isLarge() {
        return this.category >= 50;
    }

    public final boolean isCategoryOne() {
        return this.category == 1;
    }

    /**
     * Overwrites the whole category with 1 or 0, so a large category is lost either way.
     */
    public final void setSpecial(boolean special) {
        this.category = ((byte) (special ? 1 : 0));
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Cells are 24 pixels, so grid (3, 2) puts the object at pixels (72, 48). Attached objects and
     * members follow only on this path, not through setPixelPos.
     */
    public final void setGridPos(int gridX, int gridY) {
        this.px = (gridX * 24);
        this.py = (gridY * 24);

        if ((this.attached != null)
                || (this.members != null)) {
            propagatePosition();
        }
    }

    public final void setPixelPos(int x, int y) {
        this.px = x;
        this.py = y;
    }

    /**
     * Lists the grid cells a 24-pixel footprint covers at the current position moved by the
     * offset: one cell when both coordinates lie on a cell edge, two when one does, and four when
     * neither does.
     */
    public final int[][] getOccupiedCells(int offsetX, int offsetY) {
        int startX = this.px;
        int startY = this.py;
        int targetX = startX + offsetX;
        int targetY = startY + offsetY;

        if ((targetX % 24 == 0)
                || (targetY % 24 == 0)) {
            // Column aligned, row not: the footprint spans rows r and r + 1, so (48, 30) gives
            // cells (2, 2) and (2, 1).
            if (targetY % 24 != 0) {
                return new int[][]{{targetX / 24, targetY / 24 + 1}, {targetX / 24, targetY / 24}};
            }

            // Row aligned, column not: columns c and c + 1 of row r.
            if (targetX % 24 != 0) {
                return new int[][]{{targetX / 24, targetY / 24}, {targetX / 24 + 1, targetY / 24}};
            }
            return new int[][]{{targetX / 24, targetY / 24}};
        }
        // Neither aligned: the 2 by 2 block from (c, r) to (c + 1, r + 1), so (30, 30) gives (1,
        // 2), (1, 1), (2, 2) and (2, 1).
        return new int[][]{{targetX / 24, targetY / 24 + 1}, {targetX / 24, targetY / 24},
            {targetX / 24 + 1, targetY / 24 + 1}, {targetX / 24 + 1, targetY / 24}};
    }

    /**
     * Ticks this object, its attached object and each equipped hireling; plain members are not
     * ticked here.
     */
    public final void refreshAll() {
        refresh();
        if (this.attached != null) {
            this.attached.refresh();
        }
        if (this.equipment != null) {
            for (int i = 0; i < this.equipment.length; i++) {
                if (this.equipment[i] != null) {
                    this.equipment[i].refresh();
                }
            }
        }
    }

    /**
     * One tick: advance the animation, then run at most one queued action.
     */
    public void refresh() {
        if (this.graphic != null) {
            this.graphic.updateAnimation();
        }
        processActions(this.pendingActions);
    }

    /**
     * Hook that addMember runs on the newcomer before listing it; empty here.
     */
    public void onAttached() {
    }

    /**
     * Runs the head of the given queue once. When the queue is empty and an owner exists, a follow
     * action may be appended to pendingActions; refresh passes pendingActions as the queue, so
     * that action is executed in this same call.
     */
    public final void processActions(Vector actions) {
        if (actions.size() == 0) {
            // With nothing queued, walk towards the owner once it is more than two cells away.
            boolean needsFollow = false;
            if (this.owner != null) {
                int totalX = this.owner.px - this.px;
                int totalY = this.owner.py - this.py;
                // Manhattan distance in pixels; 48 is two cells.
                int distance = Math.abs(totalX) + Math.abs(totalY);
                if (distance > 48) {
                    // Each axis that is more than one cell off gets one step toward the owner, of
                    // the size given by GameActions.getDecomposeLimit; for example an owner 60
                    // pixels right and 10 pixels up gives a step on x only.
                    int limit = GameActions.getDecomposeLimit(this);
                    int travelX = 0;
                    int travelY = 0;

                    if (Math.abs(totalX) > 24) {
                        if (totalX > 0) {
                            travelX += limit;
                        } else {
                            travelX -= limit;
                        }
                    }
                    if (Math.abs(totalY) > 24) {
                        if (totalY > 0) {
                            travelY += limit;
                        } else {
                            travelY -= limit;
                        }
                    }
                    if ((travelX == 0) && (travelY == 0)) {
                        if (Math.abs(totalY) > Math.abs(totalX)) {
                            if (totalY > 0) {
                                travelY += limit;
                            } else {
                                travelY -= limit;
                            }
                        } else {
                            if (totalX > 0) {
                                travelX += limit;
                            } else {
                                travelX -= limit;
                            }
                        }
                    }
                    ScriptAction followAction =
                            ScriptAction.createMoveTo(this.owner.id, travelX, travelY, this.type);
                    this.pendingActions.addElement(followAction);
                    needsFollow = true;
                }
            }
            // Idle with no owner to chase: a move animation started earlier (flag 1) is stopped
            // once and the flag cleared.
            if (!needsFollow) {
                if (hasBits(1)) {
                    setMoving(false);
                    setBits(false, 1);
                }
                return;
            }
        }

        ScriptAction current;
        (current = (ScriptAction) actions.elementAt(0)).execute();
        // An action stays at the head, and is executed again on the next call, until it sets its
        // flag 2.
        if (current.hasFlag(2)) {
            actions.removeElement(current);
        }
    }

    public final boolean hasOwner() {
        return this.owner != null;
    }

    /** The id of the unit this one belongs to (a pet's master), or its own id. */
    public final int getOwnerId() {
        return this.owner != null ? this.owner.id : this.id;
    }

    /** Drops the hero's hirelings whose hire time is over, before they are listed. */
    public static void updateRoster(Hero hero) {
        Unit2[] hired;
        if ((hired = hero.equipment) == null) {
            return;
        }
        // Each hireling whose expireTime is at or before now is unequipped; removeEquipment clears
        // the entry in this same array, so the loop then sees that entry as null.
        long now = System.currentTimeMillis();
        for (int i = 0; i < hired.length; i++) {
            Unit2 equip;
            if ((equip = hired[i]) != null && equip.type == 5 && ((Hireling) equip).expireTime <= now) {
                hero.removeEquipment(equip);
            }
        }
    }

    /**
     * Moves by a pixel step. A hosting unit with a full history hands each member a replayed step,
     * and then a placed unit or hireling records the step.
     */
    public final void moveBy(int dx, int dy) {
        this.px += dx;
        this.py += dy;

        if ((this.type == 3) || (this.type == 5)) {
            Unit2 currentLeader = this;
            if ((this.type == 3) && (currentLeader.isOwnSlot())
                    && (currentLeader.members != null)
                    && (currentLeader.members.size() > 0)) {
                byte[] step;
                ScriptAction followAction = null;
                for (int i = 0; i < this.members.size(); i++) {
                    Unit2 follower;
                    // Each member replays the oldest recorded step of the one ahead of it: the
                    // host for the first member, and the previous served member after that. The
                    // step is read before this move overwrites that entry, so the host's sixth
                    // step releases its first step to member one. Once a member's own history is
                    // not full, the members after it get no step on this move.
                    if (((follower = (Unit2) this.members.elementAt(i)) != null)
                            && (hasBits(2))
                            && ((step = (!currentLeader.hasBits(2)) ? null :
                                             currentLeader.history == null
                                    ? null : currentLeader.history[currentLeader.historyIndex])
                            != null)) {
                        // Units replay through a move action under their own id; hirelings replay
                        // through a delayed move that carries the host's id and their itemId.
                        if (follower.type == 3) {
                            followAction = ScriptAction.createMoveTo(follower.id, step[0], step[1], follower.type);
                        } else if (follower.type == 5) {
                            followAction =
                                    ScriptAction.createMoveWithDelay(this.id, step[0], step[1], follower.type,
                                                                     ((Hireling) follower).itemId);
                        }

                        follower.addAction(followAction);

                        currentLeader = follower;
                    }
                }
            }

            // Only placed objects record steps; each component is stored as a byte, so it is
            // expected within -128..127.
            if (isPlaced()) {
                if (this.history == null) {
                    this.history = new byte[5][2];
                }
                this.history[this.historyIndex][0] = ((byte) dx);
                this.history[this.historyIndex][1] = ((byte) dy);

                // The write position advances modulo the buffer length of 5.
                this.historyIndex = ((byte) ((this.historyIndex + 1) % this.history.length));
                // Once the buffer has wrapped, the followers can replay the steps.
                if (this.historyIndex == 0) {
                    setBits(true, 2);
                }
            }
        }
    }

    public final Sprite getGraphic() {
        return this.graphic;
    }

    public final void setGraphic(Sprite graphic) {
        this.graphic = graphic;
    }

    /**
     * The attached object is rebuilt before this one because updateGraphic links the attached
     * object's new sprite as the shadow.
     */
    public final void updateGraphics() {
        if (this.attached != null) {
            this.attached.updateGraphic();
        }
        updateGraphic();
        if (this.equipment != null) {
            for (int i = 0; i < this.equipment.length; i++) {
                if (this.equipment[i] != null) {
                    this.equipment[i].updateGraphic();
                }
            }
        }
    }

    /**
     * Rebuilds the sprite, then reapplies the mode's lock and the shadow link, since both belong
     * to the sprite object being replaced.
     */
    public final void updateGraphic() {
        this.graphic = createGraphic(false);
        syncGraphic();

        // For the player's own object the shared icon is also reloaded from the code and locked.
        if (this.id == GameActions.getPlayerId()) {
            sprite = (Sprite.loadIcon(this.code));

            sprite.setLocked(true);
        }

        updateGraphicLink();
    }

    /** The unit's look drawn into an image, for the widgets that show an image. */
    public final Image getPortraitImage(boolean preview) {
        return Sprite.toImage(createGraphic(preview), true);
    }

    /**
     * Chooses the sprite source from the type: 1 and 2 load from code, 4, 7 and 9 load a tile from
     * code, 3, 5, 6 and 8 use the group-aware path below, and any other type gives null. preview
     * skips the connector and the display adjustments.
     */
    public final Sprite createGraphic(boolean preview) {
        switch (this.type) {
            case 1:
            case 2:
                return Sprite.loadWithFlag(this.code, preview);
            case 3:
            case 5:
            case 6:
            case 8:
                Sprite sprite;
                Sprite result = (sprite = null);
                Unit2 target = null;

                // A landmark unit hosting a unit of the other side is drawn as a connector to the
                // first such member, unless main flag 268435456 is set.
                if ((isOwnSlot())
                        && (this.members != null)
                        && (!preview)
                        && (this.type == 3)
                        && (!Data.hasMainFlag(268435456))
                        && (isLandmark())) {
                    byte side = getSide();
                    for (int i = 0; i < this.members.size(); i++) {
                        Unit2 member;
                        if (((member = (Unit2) this.members.elementAt(i)) != null)
                                && (member.type == 3)
                                && (side != member.getSide())) {
                            target = member;
                            break;
                        }
                    }
                }

                // Otherwise an explicit imageId wins over the sprite built from code, sub and
                // meta.
                if (target != null) {
                    sprite = Sprite.createConnector(this, target);
                } else if (this.imageId != 0) {
                    sprite = Sprite.loadTile(this.imageId, preview);
                } else {
                    sprite =
                            Sprite.loadFromCode(this.code, this.sub, this.meta,
                                    preview);
                }


                result = sprite;

                if ((sprite != null) && (!preview)) {
                    // Without state 1024 the player's own object skips the centering rule and
                    // becomes static only with state 524288; with state 1024 it falls through to
                    // the centering rule below.
                    if ((this == GameActions.player) && (!hasState(1024))) {
                        if (hasState(524288)) {
                            result.setStatic(true);
                        }
                        return result;
                    }
                    // Other objects with stance 50 or more are static; everything else that
                    // reaches this point is centered only when stance is positive.
                    if ((this.stance >= 50) && (this != GameActions.player)) {
                        result.setStatic(true);
                        return result;
                    }
                    result.setCentered(this.stance > 0);
                }
                return result;
            case 4:
            case 7:
            case 9: {
                Sprite tileSprite;
                if ((tileSprite = Sprite.loadTile(this.code, preview)) != null) {
                    tileSprite.setCentered(false);
                }
                return tileSprite;
            }
        }
        return null;
    }

    // Bits 29 and 31 of meta must be clear and bits 22..25 must hold 11.
    public final boolean isLandmark() {
        int spi = this.meta >> 29 & 0x1;
        int ddi = this.meta >> 31 & 0x1;
        if ((spi != 0) || (ddi != 0)) {
            return false;
        }
        int rsi;
        if ((rsi = this.meta >> 22 & 0xF) != 11) {
            return false;
        }
        return true;
    }

    /**
     * Clears flag 524288 on every member; has no effect unless this object hosts the group.
     */
    public final void invalidateMembers() {
        if (!isOwnSlot()) {
            return;
        }
        if (this.members == null) {
            return;
        }
        for (int i = 0; i < this.members.size(); i++) {
            Unit2 member;
            if ((member = (Unit2) this.members.elementAt(i)) != null) {
                member.setBits(false, 524288);
            }
        }
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final byte getType() {
        return this.type;
    }

    public final boolean isUnit() {
        return this.type == 3;
    }

    /**
     * Integer division by the 24-pixel cell size.
     */
    public final int getColumn() {
        return this.px / 24;
    }

    public final int getRow() {
        return this.py / 24;
    }

    public final int getPixelX() {
        return this.px;
    }

    public final int getPixelY() {
        return this.py;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * Coordinate-style name built from the id; withId wraps it in (ID:...).
     */
    public final String getLabelText(boolean withId) {
        String label = GameTables.toCoordinateName(
                this.id, GameActions.hasFlag(1));

        if (withId) {
            label = "(ID:" + label + ")";
        }
        return label;
    }

    // Life of a unit seen on the map, as the server sends it (packet 10507).
    private int hp;
    private int mp;
    private int maxHp;

    /**
     * hp starts at 0, so an object counts as dead until setHp gives it a positive value.
     */
    public boolean isDead() {
        return this.hp <= 0;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public void setMp(int mp) {
        this.mp = mp;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    /** The unit died or came back to life: its look is built again. */
    public final void onLifeChanged() {
        updateGraphic();
    }

    public final String getDetail() {
        return this.detail;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final byte getPower() {
        return this.power;
    }

    public final void setPower(byte power) {
        this.power = power;
    }

    /**
     * Deployed means a unit other than the player with a non-zero code; for these objects, side,
     * level and range come from code instead of the stored fields.
     */
    private boolean isDeployed() {
        return (this.type == 3)
                && (this.id != GameActions.getPlayerId())
                && (this.code != 0);
    }

    /**
     * Side is bit 0 of code for deployed units, else the value stored in rank.
     */
    public final byte getSide() {
        if (isDeployed()) {
            return (byte) (this.code & 0x1);
        }
        return this.rank;
    }

    /**
     * Stored in rank, which getSide returns only while the object is not deployed;
     * getAttribute(103) also reads it.
     */
    public void setSide(byte side) {
        this.rank = side;
    }

    public final int getMask() {
        return this.mask;
    }

    public final void setMask(int mask) {
        this.mask = mask;
    }

    /**
     * Selects animation 2 for moving. When stopping it selects animation 0, or 4 if
     * selectAnimation reports false for 0. The mode's lock is then reapplied.
     */
    public final void setMoving(boolean enabled) {
        if (this.graphic == null) {
            return;
        }
        boolean status = false;
        if (enabled) {
            this.graphic.selectAnimation(2);
        } else if (!(status = this.graphic.selectAnimation(0))) {
            this.graphic.selectAnimation(4);
        }
        syncGraphic();
    }

    /**
     * Calls setLocked only when the wanted lock differs from the current one.
     */
    public final void syncGraphic() {
        if (this.graphic == null) {
            return;
        }
        boolean lock = this.graphic.isLocked();
        switch (this.mode) {
            case 1:
                lock = false;
                break;
            case 0:
                lock = true;
        }

        if (lock != this.graphic.isLocked()) {
            this.graphic.setLocked(lock);
        }
    }

    /**
     * Null actions are ignored, so callers may pass a factory result unchecked.
     */
    public final void addAction(ScriptAction action) {
        if (action == null) {
            return;
        }
        this.pendingActions.addElement(action);
    }

    public final boolean hasNoActions() {
        return this.pendingActions.isEmpty();
    }

    /**
     * Each of bits 27 to 30 is set or cleared according to Util.hasBit(flag, bits); all other bits
     * of flags stay as they were.
     */
    public final void setHighBits(int bits) {
        for (int i = 27; i <= 30; i++) {
            int flag = 1 << i;
            if (Util.hasBit(flag, bits)) {
                this.flags |= flag;
            } else {
                this.flags &= (flag ^ 0xFFFFFFFF);
            }
        }
    }

    /**
     * add sets the given bits; otherwise they are cleared and the rest stay.
     */
    public final void setBits(boolean add, int flags) {
        if (add) {
            this.flags |= flags;
        } else {

            this.flags &= (flags ^ 0xFFFFFFFF);
        }
    }

    public final boolean hasBits(int flag) {
        return (this.flags & flag) != 0;
    }

    /**
     * Ids 11, 12 and 13 are the attribute ids that canAfford and payCost read balances from; any
     * other id gets the fallback name.
     */
    public static String getCurrencyName(int type) {
        switch (type) {
            case 11:
                return "黄金";
            case 12:
                return "金叶";
            case 13:
                return "铜币";
        }

        return "世界币";
    }

    /**
     * Checks the player's three balances (attributes 11, 12 and 13) against the three costs,
     * collecting one message line per shortage; returns false when there is no player.
     */
    public static boolean canAfford(int gold, int goldA, int goldB, boolean allowSwap) {
        StringBuffer sb = new StringBuffer();
        Hero player;
        if ((player = GameActions.player) == null) {
            return false;
        }
        boolean canAfford = true;

        boolean canSwap = false;

        boolean goldOk = true;
        boolean goldAOk = true;
        boolean goldBOk = true;

        int gold_have = player.getAttribute(11);
        int goldA_have = player.getAttribute(12);
        int goldB_have = player.getAttribute(13);

        int gold_diff;
        if ((gold_diff = gold_have - gold) < 0) {
            sb.append(GameUtil.fillTemplate("%U不够，需求%U", new String[]{"黄金", gold + ""}) + GameUtil.fillPlaceholder("/cFF0000(现有%U)/p\n", player.getAttribute(11) + ""));
            canAfford = goldOk = false;
        }
        String swap_tip = "";
        int goldA_diff;
        // A shortage of the second currency may be covered by a surplus of the first. For example,
        // holding 100 and 20 against costs of 50 and 40 gives diffs of 50 and -20 and a sum of 30,
        // so a swap is offered instead of a failure.
        if ((goldA_diff = goldA_have - goldA) < 0) {
            // Missing gold leaves may be paid with gold.
            int total_diff = gold_diff + goldA_diff;
            canSwap = true;
            swap_tip = GameUtil.fillTemplate("%U不够，需求%U", new String[]{"金叶", ColorText.wrapColor(-goldA_diff + "黄金", 16711680)}) + "代替\n是否继续？";

            // A sum still below zero is a real shortage of the second currency.
            if (total_diff < 0) {
                sb.append(
                        GameUtil.fillTemplate("%U不够，需求%U", new String[]{"金叶", goldA + ""}) + GameUtil.fillPlaceholder("/cFF0000(现有%U)/p\n", player.getAttribute(12) + ""));
                canAfford = goldAOk = false;
            }
        }

        int goldB_diff;
        if ((goldB_diff = goldB_have - goldB) < 0) {
            sb.append(GameUtil.fillTemplate("%U不够，需求%U", new String[]{"铜币", goldB + ""}) + GameUtil.fillPlaceholder("/cFF0000(现有%U)/p\n", player.getAttribute(13) + ""));
            canAfford = goldBOk = false;
        }

        // With the first two currencies payable, a pending swap needs a reply of 10 from the
        // message box to go on, and a shortage of the third currency then shows a notice and
        // fails.
        if ((goldOk) && (goldAOk)) {
            short trans;
            if ((goldAOk == true)
                    && (canSwap == true)
                    && ((trans = ScreenBuilder.showMessageBox("金叶不够", swap_tip, 3)) != 10)) {
                return false;
            }
            if ((!goldBOk)) {
                ScreenBuilder.showNotice("铜币不够", sb.toString());
                return false;
            }
            return canAfford;
        }
        short trans;
        // Any shortage of the first two currencies offers the recharge menu, which opens on a
        // reply of 10; the result is false either way.
        if (((trans = ScreenBuilder.showMessageBox("金钱不够", sb.toString() + "是否跳到充值？", 6)) == 10)) {
            ScreenBuilder.openRechargeMenu();
        }
        return false;
    }

    /**
     * Takes the three new amounts, not costs, and refuses negative values. Each difference from
     * the current balance adds a deduction or an increase line to sb, which is created when null,
     * and the amounts are then stored on the player. For example, a balance of 100 with an amount
     * of 70 gives a diff of -30 and a deduction line for 30.
     */
    public static boolean payCost(int gold, int goldA, int goldB, StringBuffer sb) {
        if ((gold < 0)
                || (goldA < 0)
                || (goldB < 0)) {
            return false;
        }
        Hero player;
        if ((player = GameActions.player) == null) {
            return false;
        }
        if (sb == null) {
            sb = new StringBuffer();
        }


        int gold_diff = gold - player.getAttribute(11);
        int goldA_diff = goldA - player.getAttribute(12);
        int goldB_diff = goldB - player.getAttribute(13);

        // Zero differences add no line.
        if (gold_diff < 0) {
            sb.append("扣除" + ColorText.wrapColor("黄金" + -gold_diff, 16776960) + "\n");
        } else if (gold_diff > 0) {
            sb.append("增加" + ColorText.wrapColor("黄金" + gold_diff, 16776960) + "\n");
        }
        if (goldA_diff < 0) {
            sb.append("扣除" + ColorText.wrapColor("金叶" + -goldA_diff, 10144511) + "\n");
        } else if (goldA_diff > 0) {
            sb.append("增加" + ColorText.wrapColor("金叶" + goldA_diff, 10144511) + "\n");
        }
        if (goldB_diff < 0) {
            sb.append("扣除" + ColorText.wrapColor("铜币" + -goldB_diff, 12867346) + "\n");
        } else if (goldB_diff > 0) {
            sb.append("增加" + ColorText.wrapColor("铜币" + goldB_diff, 12867346) + "\n");
        }

        player.goldA = gold;
        player.goldB = goldA;
        player.copper = goldB;
        return true;
    }

    /**
     * Clears flag 64 on each equipped hireling and on the attached object; members are not
     * touched.
     */
    public static void clearFlags(Unit2 unit) {
        Unit2 currentUnit = unit;
        Unit2[] equipment;
        for (int i = 0;
             (equipment = (unit = currentUnit).equipment) != null && i < equipment.length; i++) {
            Unit2 equipment_;
            if ((equipment_ = equipment[i]) != null) {
                equipment_.setBits(false, 64);
            }
        }

        Unit2 attached;
        if ((attached = unit.attached) != null) {
            attached.setBits(false, 64);
        }
    }
}
