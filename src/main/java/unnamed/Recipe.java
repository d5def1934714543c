/*
 * Models crafting recipes and their material entries, exchanged with the server through blocking
 * request and reply packets tagged with GameActions.craftType. loadRecipes builds a list in which
 * each recipe keeps its materials in a nested Recipe, and showRecipe and describeMaterials read
 * that nested list to build a titled menu. loadDetail builds a different shape, with materials
 * placed directly in materials, each carrying an owned flag and a serial; replaceEntry and
 * hasEnoughMaterials work on that shape. synthesize sends the chosen serials and costs, then
 * applies the returned currency and removed bag slots to the player. An instance acts either as a
 * recipe or as one material entry and fills only the fields its reader uses.
 */
package unnamed;

import java.util.Vector;

public final class Recipe {
    /**
     * For a detail recipe this is copied from the preview's extraValue rather than read from the
     * reply; for a listed material it is read from the packet.
     */
    public int code;
    public String name;
    public byte kind;
    public short serial;
    public short level;
    public byte grade;
    public byte amount;
    /**
     * In a detail recipe, the exact number of owned entries that hasEnoughMaterials demands; in a
     * listed material, the quantity shown as an "X" suffix.
     */
    public byte requiredCount;
    public int gold;
    public int goldLeaf;
    public int copper;
    public boolean owned;
    /**
     * Read only by describeMaterials to pick the quality colour of the material name.
     */
    private byte color;
    public String description;
    /**
     * Holder whose materials vector carries the list-form materials; showRecipe and
     * describeMaterials dereference it, so it must be set before either is called.
     */
    private Recipe recipe;
    public ItemBox template;
    public Vector materials;

    /**
     * Returns null when the send fails, no reply arrives, or the result byte is negative (the
     * server's text is then shown as an alert); returns an empty vector when the count byte is
     * zero or negative.
     */
    public static Vector loadRecipes() {
        PacketBuffer packet;
        (packet = new PacketBuffer(11509)).writeInt(GameActions.craftType);
        if (!PacketBuilder.sendBlocking(packet)) {
            return null;
        }
        if ((packet = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        Vector recipes = new Vector();
        byte result;
        if ((result = packet.readByte()) < 0) {
            ScreenBuilder.showAlert(packet.readString());
            return null;
        }
        byte count;
        if ((count = packet.readByte()) > 0) {
            for (int i = 0; i < count; i++) {
                Recipe recipe;
                (recipe = new Recipe()).recipe = new Recipe();
                recipe.template = ItemBox.decode(packet, GameActions.player);
                recipe.template.detail = packet.readString();
                recipe.amount = packet.readByte();
                // The material count is read as an int, while the recipe count above is a single
                // byte; the reads must follow the server's field order exactly.
                int materialCount = packet.readInt();
                recipe.recipe.materials = new Vector();
                for (int i2 = 0; i2 < materialCount; i2++) {
                    Recipe material;
                    if (packet == null) {
                        material = null;
                    } else {
                        Recipe unit = new Recipe();
                        unit.code = packet.readInt();
                        unit.name = packet.readString();
                        unit.level = packet.readShort();
                        unit.grade = packet.readByte();
                        unit.requiredCount = packet.readByte();
                        unit.gold = packet.readInt();
                        unit.goldLeaf = packet.readInt();
                        unit.copper = packet.readInt();
                        unit.color = packet.readByte();
                        material = unit;
                    }
                    if (material != null) {
                        recipe.recipe.materials.addElement(material);
                    }
                }
                recipes.addElement(recipe);
            }
        }
        return recipes;
    }

    /**
     * Does nothing for a null dialog or item, or for a recipe without materials, so no empty menu
     * is opened.
     */
    public static void showRecipe(ScreenBuilder parentDialog, Recipe item) {
        if (parentDialog == null || item == null) {
            return;
        }
        if (item.recipe.materials == null || item.recipe.materials.size() <= 0) {
            return;
        }
        Vector menuItems = new Vector();
        Vector menuValues = new Vector();
        // The first option uses value -1 and comes before the material options; the remaining
        // values are the material Recipe objects themselves, so the values vector mixes Integer
        // and Recipe.
        Util.addOption(menuItems, TextTable.getText(4), menuValues, -1);
        for (int materialIndex = 0; materialIndex < item.recipe.materials.size(); materialIndex++) {
            Recipe material;
            if ((material = (Recipe) item.recipe.materials.elementAt(materialIndex)) != null) {
                menuItems.addElement("合成" + GameTables.toCoordinateName(material.grade, true));
                menuValues.addElement(material);
            }
        }
        // Choices go to ActionHandler under action type 55, with the parent dialog passed along.
        ScreenBuilder.createTitledMenu(item.describeMaterials(), Util.toStringArray(menuItems), menuValues, ActionHandler.getInstance(), (byte) 55, parentDialog);
    }

    /**
     * Each non-null material appends a newline and one line to the running text, e.g. two
     * materials yield the header, "\n", line one, "\n", line two; with no player, only the newline
     * is added.
     */
    private String describeMaterials() {
        String result;
        String baseText = GameUtil.fillPlaceholder("合成不同品质的%U需要以下材料：", this.template.getName());
        for (int i = 0; i < this.recipe.materials.size(); i++) {
            Recipe material;
            if ((material = (Recipe) this.recipe.materials.elementAt(i)) != null) {
                StringBuffer buffer = new StringBuffer().append(baseText).append("\n");

                result = "";
                if (GameActions.player != null) {
                    // The "X" suffix appears only for a positive required count, e.g.
                    // requiredCount 3 gives "X3"; each cost below is appended only when it is
                    // positive.
                    result = new StringBuffer().append(GameTables.toCoordinateName(material.grade, true)).append(" : ").append(ColorText.wrapColor(material.name, GameTables.getQualityColor((int) material.color))).append(material.requiredCount > 0 ? new StringBuffer().append("X").append(material.requiredCount).toString() : "").toString();
                    if (material.gold > 0) {
                        result = new StringBuffer().append(result).append(" 黄金").append(material.gold).toString();
                    }

                    if (material.goldLeaf > 0) {
                        result = new StringBuffer().append(result).append(" 金叶").append(material.goldLeaf).toString();
                    }

                    if (material.copper > 0) {
                        result = new StringBuffer().append(result).append(" 铜币").append(material.copper).toString();
                    }
                }
                baseText = buffer.append(result).toString();
            }
        }

        return baseText;
    }

    /**
     * Returns false at the first failing gate: no player, no bag, the lock check, a confirmation
     * answer other than 10, or an unaffordable cost; all of these run before anything is sent.
     */
    public static boolean synthesize(short serial, byte grade, short[] materialSerials, String actionText, int gold, int goldLeaf, int copper, int extraParam) {
        Hero player3;
        if ((player3 = GameActions.player) == null) {
            return false;
        }
        Inventory itemsBag;
        if ((itemsBag = player3.board) == null) {
            return false;
        }
        if (!SecurityQuestion.verifyLock()) {
            return false;
        }
        short result;
        if ((result = ScreenBuilder.showMessageBox(TextTable.getText(15), actionText, 3)) != 10) {
            return false;
        }
        int n3 = copper;
        int n2 = goldLeaf;
        if (!Unit2.canAfford(gold, n2, n3, false)) {
            return false;
        }
        PacketBuffer packet;
        (packet = new PacketBuffer(11512)).writeShort(serial);
        packet.writeByte(grade);
        packet.writeInt(GameActions.craftType);
        packet.writeByte((byte) materialSerials.length);
        for (int i = 0; i < materialSerials.length; i++) {
            packet.writeShort(materialSerials[i]);
        }

        packet.writeInt(gold);
        packet.writeInt(goldLeaf);
        packet.writeInt(copper);
        packet.writeInt(extraParam);
        if (!PacketBuilder.sendBlocking(packet)) {
            return false;
        }
        if ((packet = PacketBuilder.getLastPacket()) == null) {
            return false;
        }
        // This read comes first, so the three currency ints and the removed-slot list follow it in
        // the reply.
        String message = PacketBuilder.formatItemMessage(packet, 2);
        int goldA = packet.readInt();
        int goldB = packet.readInt();
        int copperB = packet.readInt();
        // The returned balances replace the player's values rather than being added to them.
        player3.goldA = goldA;
        player3.goldB = goldB;
        player3.copper = copperB;
        int removedCount = packet.readInt();
        for (int i = 0; i < removedCount; i++) {
            // Each removed bag slot arrives as a short index and is taken out in reply order.
            itemsBag.removeAt(packet.readShort());
        }

        ScreenBuilder.showAlert(message);
        ScreenBuilder.showStateFour();
        ScreenBuilder targetDialog;
        // Relabels dialog 201 of type 4 with the player's current values, but only if that dialog
        // is open.
        if ((targetDialog = ScreenBuilder.findByIdAndType(201, 4)) != null) {
            ScreenBuilder.applyLabels(targetDialog, player3);
        }

        return true;
    }

    /**
     * A refused request shows the server text and still returns a Recipe, but one whose materials
     * stay null; null comes back only for a null preview or a failed exchange.
     */
    public static Recipe loadDetail(ItemBox preview) {
        if (preview == null) {
            return null;
        }
        PacketBuffer requestPacket;
        (requestPacket = new PacketBuffer(11510)).writeInt(preview.id);
        requestPacket.writeInt(preview.quality);
        requestPacket.writeInt(GameActions.craftType);
        requestPacket.writeInt(preview.extraValue);
        if (!PacketBuilder.sendBlocking(requestPacket)) {
            return null;
        }
        PacketBuffer response;
        if ((response = PacketBuilder.getLastPacket()) == null) {
            return null;
        }
        Recipe result = new Recipe();
        boolean isSuccess;
        if (isSuccess = response.readBoolean()) {
            result.code = preview.extraValue;
            result.requiredCount = response.readByte();
            result.level = response.readShort();
            result.grade = response.readByte();
            // Detail materials go straight into this vector, not into the nested holder used by
            // the list form.
            result.materials = new Vector();
            byte materialCount;
            if ((materialCount = response.readByte()) > 0) {
                for (int i = 0; i < materialCount; i++) {
                    Recipe materialItem;
                    (materialItem = new Recipe()).owned = response.readBoolean();
                    materialItem.serial = response.readShort();
                    materialItem.name = response.readString();
                    materialItem.kind = response.readByte();
                    materialItem.grade = response.readByte();
                    result.materials.addElement(materialItem);
                }
            }

            result.gold = response.readInt();
            result.goldLeaf = response.readInt();
            result.copper = response.readInt();
            result.description = response.readString();
            return result;
        } else {
            ScreenBuilder.showAlert(response.readString());
            return result;
        }
    }

    /**
     * The text shown is always the threshold; it stays red when value is below it, and any other
     * baseColor keeps red too. For example, value 5, threshold 3 and baseColor 12 give "3" in
     * light blue.
     */
    public static String formatColoredCount(int value, int threshold, int baseColor) {
        int color = 16711680; // red
        if (value >= threshold) {
            switch (baseColor) {
                case 11:
                    color = 16776960; // yellow
                    break;
                case 12:
                    color = 10144511; // light blue
                    break;
                case 13:
                    color = 12867346; // orange
                    break;
            }
        }
        return ColorText.wrapColor(new StringBuffer().append(threshold).append("").toString(), color);
    }

    /**
     * Every entry whose serial matches is swapped, not just the first; replacement is dereferenced
     * only when the list is non-empty.
     */
    public final void replaceEntry(Recipe replacement) {
        if (this.materials == null || this.materials.size() <= 0) {
            return;
        }
        for (int index = 0; index < this.materials.size(); index++) {
            Recipe existing;
            if ((existing = (Recipe) this.materials.elementAt(index)) != null && existing.serial == replacement.serial) {
                this.materials.setElementAt(replacement, index);
            }
        }
    }

    /**
     * A requiredCount of zero or less always passes; otherwise the owned count must equal it
     * exactly, e.g. requiredCount 2 with three owned entries returns false.
     */
    public final boolean hasEnoughMaterials() {
        if (this.requiredCount <= 0) {
            return true;
        }
        if (this.materials == null || this.materials.size() <= 0) {
            return false;
        }
        int ownedCount = 0;
        for (int i = 0; i < this.materials.size(); i++) {
            Recipe entry;
            if ((entry = (Recipe) this.materials.elementAt(i)) != null && entry.owned) {
                ownedCount++;
            }
        }

        if (ownedCount != this.requiredCount) {
            return false;
        }
        return true;
    }
}
