/*
 * Holds one player's card and the menus that edit it. readCard fills an instance from a server
 * reply. fetch sends this card's id, style, font and name, and load requests a given unit's card
 * by its id; both send with sendBlocking and read the answer through getLastPacket. The static
 * menu helpers pass style, background and title lists to ScreenBuilder with ActionHandler as the
 * listener. editSignature writes the entered text back into name and then signals the card screen.
 */
package unnamed;

import java.util.Vector;

public final class BusinessCard
{
    /**
     * Starts at -1 in the constructor, and fetch sends it unchanged until a reply replaces it.
     */
    public short cardId;
    public byte styleIndex;
    public byte fontIndex;
    public String name;
    public String title;
    public String phone;
    public String email;
    public String address;
    public short iconId;
    public byte layout;
    public String motto;
    /**
     * readCard sets originX, originY and width, and getBounds passes them to Sprite.loadFromCode.
     * height is instead used by getPreview as a Unit2 code, where 0 means no preview.
     */
    private int originX;
    private int originY;
    private int width;
    private int height;
    /**
     * Stays null until a reply is read. Its length comes from one signed byte in that reply.
     */
    private String[] lines;
    /**
     * Fills one template with "1", "2" and "3". The position in this array is the value that
     * chooseBackground offers for each entry.
     */
    private static String[] backgroundNames = {
        GameUtil.fillPlaceholder("\u80cc\u666f%U", "1"), GameUtil.fillPlaceholder("\u80cc\u666f%U", "2"), GameUtil.fillPlaceholder("\u80cc\u666f%U", "3")
    };
    private static String[] styleNames = {
        "\u98ce\u683c1", "\u98ce\u683c2", "\u98ce\u683c3"
    };

    /**
     * The strings start empty rather than null, so they can be shown before any reply has arrived.
     */
    public BusinessCard()
    {
        this.cardId = -1;
        this.name = "";
        this.title = "";
        this.phone = "";
        this.email = "";
        this.address = "";
        this.motto = "";
    }

    public static String getBackgroundName(int index)
    {
        // Any index outside the array, negative ones included, gives an empty string instead of an
        // exception.
        if((index < 0) || (index >= BusinessCard.backgroundNames.length)) {
            return "";
        }

        return BusinessCard.backgroundNames[index];
    }

    public final Sprite getBounds()
    {
        // Built from the values that readCard stored. Before any read they are all zero.
        return Sprite.loadFromCode(this.originX, this.originY, this.width, false);
    }

    public final Sprite getPreview()
    {
        Unit2 player;
        // A height of 0 gives no preview. Otherwise a temporary type-4 Unit2 takes height as its
        // code, and that unit's graphic is returned.
        if(this.height == 0) {
            return null;
        }

        (player = new Unit2((byte) 4)).setCode(this.height);
        return player.createGraphic(false);
    }

    public final String getTextLines()
    {
        // Every line gets a trailing newline, so the lines "a" and "b" give "a\nb\n".
        if(lines == null) {
            return "";
        }
        StringBuffer buffer;
        buffer = new StringBuffer();
        for(int i = 0; i < lines.length; i++) {
            buffer.append(lines[i]);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * The reads must follow the reply's exact layout. The leading int and the byte after address
     * are read only to skip them. Any exception ends reading quietly: fields already read keep
     * their new values and the rest keep their old ones.
     */
    private static void readCard(BusinessCard card, PacketBuffer nc)
    {
        try {
            nc.readInt();
            card.email = nc.readString();
            card.cardId = nc.readShort();
            card.address = nc.readString();
            nc.readByte();
            card.iconId = nc.readShort();
            card.layout = nc.readByte();
            card.motto = nc.readString();
            card.originX = nc.readInt();
            card.originY = nc.readInt();
            card.width = nc.readInt();
            card.height = nc.readInt();
            card.styleIndex = nc.readByte();
            card.fontIndex = nc.readByte();
            card.name = nc.readString();
            card.title = nc.readString();
            card.phone = nc.readString();
            // A negative count byte makes the array creation throw. The catch absorbs this, so
            // lines keeps its earlier value.
            card.lines = new String[nc.readByte()];
            for(int i = 0; i < card.lines.length; i++) {
                card.lines[i] = nc.readString();
            }

            return;
        }
        catch(Exception e) {
            return;
        }
    }

    /**
     * Nothing is shown if any argument is null. The menu has three entries, the last taken from
     * TextTable, and it carries the dialog and the card as its payload under action code 43.
     */
    public static void showOptions(Unit2 dialog, BusinessCard maxSize, ScreenBuilder business)
    {
        if(dialog == null) {
            return;
        }

        if(maxSize == null) {
            return;
        }

        if(business == null) {
            return;
        }

        Vector<String> descMap;
        descMap = new Vector<String>();
        String desc = "/cff0000\u67e5\u770b\u5df2\u6709\u540d\u7247/p\u4e0d\u4f1a\u6539\u53d8\u540d\u7247\u5df2\u6709\u5185\u5bb9\uff0c\u4f60\u53ef\u4ee5\u67e5\u770b\u4e0a\u6b21\u4fdd\u7559\u7684\u540d\u7247\u6548\u679c\u3002\n/cff0000\u91cd\u65b0\u751f\u6210\u540d\u7247/p\u5219\u4f1a\u91cd\u65b0\u751f\u6210\u540d\u7247\u5185\u5bb9\uff0c\u6bcf\u6b21\u91cd\u65b0\u751f\u6210\uff0c\u540d\u7247\u7684\u5185\u5bb9\u90fd\u53ef\u80fd\u6539\u53d8\u3002";
        descMap.addElement("\u67e5\u770b\u5df2\u6709\u540d\u7247");
        descMap.addElement("\u91cd\u65b0\u751f\u6210\u540d\u7247");
        descMap.addElement(TextTable.getText(4));
        ScreenBuilder.createTitledMenu(desc, Util.toStringArray(descMap), new Object[] {
            dialog, maxSize
        }, ActionHandler.getInstance(), (byte) 43, business);
    }

    /**
     * Returns false if the send fails or no reply exists. Otherwise this card is overwritten in
     * place from the reply, and true is returned even if readCard stopped partway.
     */
    public final boolean fetch()
    {
        PacketBuffer request;
        if(!PacketBuilder.sendBlocking(request = PacketBuilder.buildGuildInvite(this.cardId, this.styleIndex, this.fontIndex, this.name))) {
            return false;
        }

        PacketBuffer reply;
        if((reply = PacketBuilder.getLastPacket()) == null) {
            return false;
        } else {
            BusinessCard.readCard(this, reply);
            return true;
        }
    }

    /**
     * Returns null for a null unit, a failed send or a missing reply. Otherwise it returns a new
     * card filled by readCard.
     */
    public static BusinessCard load(Unit2 player)
    {
        BusinessCard card = null;
        if(player == null) {
            return null;
        } else {
            PacketBuffer request;
            if(!PacketBuilder.sendBlocking(request = PacketBuilder.buildGuildKick(player.getId()))) {
                return null;
            } else {
                PacketBuffer reply;
                if((reply = PacketBuilder.getLastPacket()) == null) {
                    return null;
                } else {
                    BusinessCard.readCard(card = new BusinessCard(), reply);
                    return card;
                }
            }
        }
    }

    public static void chooseCardStyle(ScreenBuilder menu)
    {
        // Each style's position in the array, boxed as an Integer, becomes that item's value. The
        // list is shown under action 24.
        Vector indices = new Vector();
        for(int i = 0; i < BusinessCard.styleNames.length; i++) {
            indices.addElement(new Integer(i));
        }

        ScreenBuilder.createSimpleItem(BusinessCard.styleNames, indices, -1, ActionHandler.getInstance(), (short) 24, menu);
    }

    /**
     * Editing opens the title list loaded from Achievement; no card field is read here.
     */
    public static void editCard(ScreenBuilder card) {
        Achievement.showTitleList(card, Achievement.loadTitleList());
    }

    public static void chooseBackground(ScreenBuilder card)
    {
        // Same pattern as the style list, but shown under action 22.
        Vector<Integer> indices = new Vector<Integer>();
        for(int i = 0; i < BusinessCard.backgroundNames.length; i++) {
            indices.addElement(new Integer(i));
        }

        ScreenBuilder.createSimpleItem(BusinessCard.backgroundNames, indices, -1, ActionHandler.getInstance(), (short) 22, card);
    }

    public final void editSignature(ScreenBuilder card)
    {
        PromptForm form;
        PacketBuffer pk;
        // Blocks until the single-field prompt returns, with the current name as its starting
        // text. A null result leaves name unchanged.
        if(((pk = PromptForm.awaitData(form = PromptForm.createSingleFieldForm(28, "\u8f93\u5165", "\u540d\u7247\u7b7e\u540d", this.name, 50, 0))) == null)) {
            return;
        } else {
            this.name = pk.readString();
            // Event 50 is sent only when a screen was passed, and only after name has been
            // replaced.
            if(card != null) {
                card.dispatchEvent(50);
            }

        }
    }
}
