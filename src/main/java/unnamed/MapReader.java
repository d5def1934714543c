/*
 * Builds a widget tree from a binary layout stream. readNode reads a type byte, a sparse table of
 * up to 21 integer settings and then a list of tagged property records handled by readObject,
 * registers the widget with the menu and recurses into its children; readList reads a counted run
 * of such trees. Coordinates and some colour arrays pass through adjustValue, which turns packed
 * numbers into amounts relative to the screen size and font height. Counts on the wire are single
 * bytes, and records carry no lengths, so each payload must be read in full and in order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MapReader {

    /**
     * Values below 1000 in magnitude pass through unchanged. Otherwise the low three digits stay
     * as a base, keeping the sign, and the remaining digits, taken from the absolute value, select
     * additions: the part at or above 10000 times the font height, a ratio of screen width and a
     * ratio of screen height, each ratio used only if both of its digits are nonzero. Example:
     * 2301234 gives base 234; remainder 2301 yields millions 0, hundredThousands 2, tenThousands
     * 3, thousands 0, hundreds 1, so the result is 234 + screenWidth*2/3.
     */
    public static final int adjustValue(int value) {

        int v = value;
        int tmp = Math.abs(value);
        int remainder;
        int millions;
        int hundredThousands;
        int tenThousands;
        int thousands;
        int hundreds;

        // Integer division by 1000 gives zero exactly when the magnitude is under 1000.
        if (0 == (remainder = tmp / 1000)) {
            return v;
        } else {
            // Java's remainder keeps the sign, so -2301234 starts from -234, while the added
            // terms, built from the absolute value, stay non-negative.
            v %= 1000;
        }

        millions = remainder / 10000;
        remainder %= 10000;
        hundredThousands = remainder / 1000;
        remainder %= 1000;
        tenThousands = remainder / 100;
        remainder %= 100;
        thousands = remainder / 10;
        remainder %= 10;
        hundreds = remainder;

        if (millions > 0) {
            v += millions * GameUtil.fontHeight;
        }

        // Both digits must be nonzero: the first is the multiplier and the second the divisor, so
        // division by zero is never reached.
        if ((hundredThousands > 0) && (tenThousands > 0)) {
            v += (MainCanvas.screenWidth * hundredThousands) / tenThousands;
        }

        // Same rule for height: 0 in either digit skips the term. For example, digits 3 and 4 add
        // three quarters of the screen height.
        if ((thousands > 0) && (hundreds > 0)) {
            v += (MainCanvas.screenHeight * thousands) / hundreds;
        }

        return v;
    }

    /**
     * Only a byte of exactly 1 counts as true; 0 and every other value read as false.
     */
    private static final boolean readBoolean(DataInputStream reader) throws IOException {
        if (reader.readByte() == 1) {
            return true;
        } else {
            return false;
        }
    }

    private static final int[] readIntArray(DataInputStream reader, boolean adjust)
            throws IOException {
        int count;
        // The count is masked to 0..255, so a byte of 0xFF means 255 entries rather than -1.
        int values[] = new int[count = 0xFF & reader.readByte()];

        for (int i = 0; i < count; i++) {
            values[i] = reader.readInt();
        }

        // Adjustment runs only after all integers are read, converting each element on its own.
        if (adjust) {
            for (int i = 0; i < values.length; i++) {
                values[i] = adjustValue(values[i]);
            }
        }

        return values;
    }

    /**
     * Creates the widget for the type code, then applies a byte-counted list of property records,
     * each a one-byte tag followed by that tag's payload. An unknown type leaves the widget null,
     * and null is returned. Each record runs inside its own try, so an exception in one is dropped
     * and the loop goes on to the next record.
     */
    private static final Widget readObject(ScreenBuilder menu, int type, int[] data, DataInputStream reader) throws IOException {

        Widget object = null;

        // Type codes 1 to 8 and 50 to 53 each map to one widget class, built from the settings
        // table that readNode filled.
        switch (type) {
            case 1:
                object = new StackSlot(data);
                break;
            case 2:
                object = new AvatarView(data);
                break;
            case 3:
                object = new LabelWidget(data);
                break;
            case 4:
                object = new ScrollingTextWidget(data);
                break;
            case 5:
                object = new StyledItem(data);
                break;
            case 6:
                object = new Plot(data);
                break;
            case 7:
                object = new GaugeBar(data);
                break;
            case 8:
                object = new IconFrame(data);
                break;
            case 50:
                object = new LayoutGroup(data);
                break;
            case 51:
                object = new IconWidget(data);
                break;
            case 52:
                object = new ScrollTextPanel(data);
                break;
            case 53:
                object = new ScrollList(data);
                break;
        }
        // This is a signed byte, so a value of 128 or more reads as negative and no records are
        // applied.
        byte count = reader.readByte();

        for (int i = 0; i < count; i++) {
            try {
                if (object != null) {

                    switch (reader.readByte()) {
                        case 0:
                            // Four single-byte values; Java evaluates arguments left to right, so
                            // they reach the call in stream order, as in every multi-read call
                            // below.
                            object.setInsets(reader.readByte(), reader.readByte(), reader.readByte(), reader.readByte());
                            break;
                        case 1:
                            // Bounds take four integers that all pass through adjustValue, unlike
                            // the layout size under tag 8, which is taken raw.
                            object.setBounds(adjustValue(reader.readInt()), adjustValue(reader.readInt()), adjustValue(reader.readInt()), adjustValue(reader.readInt()));
                            break;
                        case 8:
                            object.setLayoutSize(reader.readInt(), reader.readInt());
                            break;
                        case 6:
                            object.setWidthAndMinHeight(adjustValue(reader.readInt()), adjustValue(reader.readInt()));
                            break;
                        case 7:
                            object.setSizeHints(adjustValue(reader.readInt()), adjustValue(reader.readInt()));
                            break;
                        case 5:
                            object.setPosition(adjustValue(reader.readInt()), adjustValue(reader.readInt()));
                            break;
                        case 9:
                            object.setOffset(adjustValue(reader.readInt()), adjustValue(reader.readInt()));
                            break;
                        case 2:
                            // Tag 2 applies only to a LayoutGroup, with six integers in its
                            // payload.
                            if ((object instanceof LayoutGroup)) {
                                ((LayoutGroup) object).setLayoutConfig(reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt());
                            }
                            break;
                        case 46:
                            if ((object instanceof GaugeBar)) {
                                ((GaugeBar) object).setIconSpec(reader.readInt(), reader.readInt(), reader.readInt());
                            }
                            break;
                        case 24:
                            if ((object instanceof GaugeBar)) {
                                ((GaugeBar) object).setFillColors(reader.readInt(), reader.readInt(), reader.readInt());
                            }
                            break;
                        case 25:
                            if ((object instanceof GaugeBar)) {
                                ((GaugeBar) object).setBorderColors(reader.readInt(), reader.readInt(), reader.readInt());
                            }
                            break;
                        case 26:
                            if ((object instanceof GaugeBar)) {
                                ((GaugeBar) object).setValue(reader.readInt(), reader.readInt());
                            }
                            break;
                        // Tags 11 and 12 share a handler whose payload depends on the widget: an
                        // IconWidget reads a frame array, a sheet id and two ints, while a
                        // ScrollingTextWidget reads a UTF string and three ints.
                        case 11:
                        case 12:
                            if ((object instanceof IconWidget)) {

                                int[] frames = readIntArray(reader, false);
                                int resourceId = reader.readInt();

                                ((IconWidget) object).setIcon(frames, UiPainter.getSheet(resourceId), reader.readInt(), reader.readInt());

                            } else if ((object instanceof ScrollingTextWidget)) {
                                ((ScrollingTextWidget) object).configure(reader.readUTF(), reader.readInt(), reader.readInt(), reader.readInt());
                            }
                            break;
                        case 3:
                            object.setTextColors(readIntArray(reader, false));
                            break;
                        case 4:
                            // The wire flag means hidden, so it is inverted before setVisible.
                            object.setVisible(!readBoolean(reader));
                            break;
                        case 21: {
                            int resourceId = reader.readInt();
                            ((AvatarView) object).setDecoration(UiPainter.getSheet(resourceId), reader.readInt(), reader.readInt());
                            break;
                        }

                        case 22:
                            if ((object instanceof AvatarView)) {
                                int spriteId = reader.readInt();
                                // Stays null for a negative id, or for id 0 when there is no
                                // player, and is then passed on as null.
                                Sprite sprite = null;

                                // The two flags follow the sprite id in this order: the first goes
                                // to setAnimationLooped, the second to setMirrored.
                                boolean enable = readBoolean(reader);
                                boolean equipFlag = readBoolean(reader);

                                ((AvatarView) object).setMirrored(equipFlag);

                                // 0 means the player's own look, a positive id loads a stored sprite
                                if (spriteId == 0) {
                                    if (GameActions.player != null) {
                                        sprite = Sprite.copyWithOverlay(GameActions.player.sprite, true);
                                    }
                                } else if (spriteId > 0) {
                                    sprite = Sprite.loadWithFlag(spriteId, false);
                                }

                                ((AvatarView) object).setAnimationLooped(sprite, enable);
                            }
                            break;

                        case 23:
                            ((ScrollingTextWidget) object).setNormalFont(reader.readInt());
                            break;

                        case 30:
                            ((ScrollList) object).setItemCount(reader.readInt());
                            break;
                        case 13:
                        case 14:
                            // Tags 13 and 14 read the same frame array and sheet id for both
                            // classes but differ in the trailing shorts: one for a
                            // ScrollTextPanel, two for a ScrollingTextWidget.
                            if ((object instanceof ScrollTextPanel)) {

                                int[] frames = readIntArray(reader, false);
                                int resourceId = reader.readInt();

                                ((ScrollTextPanel) object).attachTo(frames, UiPainter.getSheet(resourceId), reader.readShort());

                            } else if ((object instanceof ScrollingTextWidget)) {

                                int[] frames = readIntArray(reader, false);
                                int resourceId = reader.readInt();

                                ((ScrollingTextWidget) object).setIcon(frames, UiPainter.getSheet(resourceId), reader.readShort(), reader.readShort());
                            }
                            break;
                        case 15: {
                            int resourceId = reader.readInt();

                            ((StackSlot) object).setData(UiPainter.getSheet(resourceId), reader.readInt(), reader.readInt(), reader.readInt());
                            break;
                        }
                        // The frame is built from a byte followed by four ints, in that order.
                        case 29:
                            ((LayoutGroup) object).setFrame(Plot.create(reader.readByte(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt()));
                            break;

                        case 16: {
                            int resourceId = reader.readInt();

                            ((ScrollingTextWidget) object).setOverlay(UiPainter.getSheet(resourceId), reader.readInt(), reader.readInt(), reader.readInt());
                            break;
                        }

                        case 17:
                            ((StyledItem) object).setStyle(reader.readByte());
                            break;

                        // The glyph array comes before the boolean in the stream because arguments
                        // are evaluated left to right.
                        case 18:
                            ((ScrollingTextWidget) object).setGlyphIndices(readIntArray(reader, false), readBoolean(reader));
                            break;
                        // On a ScrollingTextWidget this calls setFlag2 with 32 and the boolean; on
                        // an IconWidget the same boolean switches mirroring.
                        case 33:
                            if ((object instanceof ScrollingTextWidget)) {
                                ((ScrollingTextWidget) object).setFlag2(32, readBoolean(reader));

                            } else if ((object instanceof IconWidget)) {
                                ((IconWidget) object).setMirrored(readBoolean(reader));
                            }
                            break;

                        case 27:
                            if ((object instanceof ScrollTextPanel)) {
                                ((ScrollTextPanel) object).setContent(reader.readUTF(), reader.readInt(), reader.readInt(), readBoolean(reader));
                            }
                            break;

                        case 28:
                            if ((object instanceof ScrollTextPanel)) {
                                ((ScrollTextPanel) object).separatorColor = reader.readInt();
                            }
                            break;

                        case 34:
                            ((ScrollTextPanel) object).extraSpacing = reader.readInt();
                            break;

                        // Another widget is looked up by id in the menu, so that widget must
                        // already be registered, that is, read earlier in the stream; the current
                        // widget itself is added only after readObject returns. The payload is an
                        // int id, an int column, adjusted column widths, a byte-counted list of
                        // UTF names masked to 0..255, and raw alignments.
                        case 19:
                            if ((object instanceof LayoutGroup)) {
                                Widget object2 = menu.getChildById(reader.readInt());

                                int col = reader.readInt();
                                int[] colWidths = readIntArray(reader, true);

                                int count3 = 0xFF & reader.readByte();
                                String[] colNames = new String[count3];

                                for (int i2 = 0; i2 < count3; i2++) {
                                    colNames[i2] = reader.readUTF();
                                }

                                int[] colAligns = readIntArray(reader, false);

                                ((LayoutGroup) object).populate(menu, object2, col, colWidths, colNames, colAligns);
                            }
                            break;

                        case 40: {
                            int resourceId = reader.readInt();

                            ((LabelWidget) object).setIcon(UiPainter.getSheet(resourceId), reader.readInt(), reader.readInt());
                            break;
                        }

                        case 41:
                            ((LabelWidget) object).setText(reader.readUTF());
                            break;

                        case 45: {
                            int resourceId = reader.readInt();

                            ((IconFrame) object).setIcon(UiPainter.getSheet(resourceId), reader.readInt(), reader.readInt(), reader.readInt());
                            break;
                        }

                        case 32:
                            ((IconWidget) object).setLineColor(reader.readInt());
                            break;

                        // Unlike tag 33, tag 47 reads the flag value from the stream and always
                        // switches it on.
                        case 47:
                            if ((object instanceof ScrollingTextWidget)) {
                                ((ScrollingTextWidget) object).setFlag2(reader.readInt(), true);
                            }
                            break;

                        case 35:
                            ((ScrollingTextWidget) object).setFocusFont(reader.readInt());
                            break;

                        case 48:
                            if ((object instanceof IconWidget)) {
                                ((IconWidget) object).setShowMarkers(readBoolean(reader));
                            }
                            break;

                        case 31: {
                            int resourceId = reader.readInt();
                            ((StackSlot) object).setDisplay(UiPainter.getSheet(resourceId), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt());
                            break;
                        }

                        case 38:
                            ((StyledItem) object).setPalette(readIntArray(reader, false));
                            break;

                        case 39:
                            ((StyledItem) object).setAltPalette(readIntArray(reader, false));
                            break;

                        case 42:
                            object.setBgColors(readIntArray(reader, false));
                            break;

                        case 36:
                            object.setFocusColors(readIntArray(reader, false));
                            break;

                        case 37:
                            object.setBorderColors(readIntArray(reader, false));
                            break;

                        // Icon and cursor colour arrays go through adjustValue, while the colour
                        // arrays under tags 3, 36, 37 and 42 are taken raw.
                        case 43:
                            object.setIconColors(readIntArray(reader, true));
                            break;

                        case 44:
                            object.setCursorColors(readIntArray(reader, true));
                            break;
                    }

                }

            } catch (Exception ex) {
            }

        }

        return object;
    }

    /**
     * Reads a signed count byte and that many complete trees; a zero or negative count yields an
     * empty Vector.
     */
    public static Vector readList(ScreenBuilder menu, DataInputStream reader) throws IOException {

        Vector objects = new Vector();
        byte count = reader.readByte();

        for (int i = 0; i < count; i++) {
            objects.addElement(readNode(menu, reader));
        }

        return objects;
    }

    /**
     * Reads one widget and, depth first, all of its descendants, consuming the whole subtree from
     * the stream.
     */
    public static Widget readNode(ScreenBuilder menu, DataInputStream reader) throws IOException {

        byte type = reader.readByte();

        int data[] = new int[21];

        // Entry 19 defaults to -1 rather than 0 when the stream does not set it.
        data[19] = -1;

        byte count = reader.readByte();

        for (int i = 0; i < count; i++) {

            // Each setting is a one-byte index followed by a four-byte value.
            byte key = reader.readByte();
            int value = reader.readInt();

            // Keys outside 0..20 are still consumed from the stream but dropped.
            if ((key >= 0) && (key < data.length)) {
                data[key] = value;
            }
        }

        // Property records are read here, before the child count, so a node's layout is type,
        // settings, properties, then children.
        Widget currentObject = readObject(menu, type, data, reader);

        // Registration happens before the children are read, so a parent always comes before its
        // descendants in the menu's child list.
        if (menu != null) {
            menu.addChild(currentObject);
        }

        byte childCount = reader.readByte();

        for (int i = 0; i < childCount; i++) {

            Widget childObject = readNode(menu, reader);

            // Children of a widget that is not a LayoutGroup are still read and registered with
            // the menu, but are not attached to this widget.
            if ((currentObject instanceof LayoutGroup)) {
                ((LayoutGroup) currentObject).addChild(childObject);
            }
        }

        return currentObject;
    }
}
