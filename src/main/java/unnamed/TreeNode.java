/*
 * Builds a two-level menu tree from server packets: readHeader makes a level-0 root, readDetail a
 * level-1 child, and addChild links a child only to a root. A static selection of one root and
 * child, by code and name, is set from a child by setSelected. save and load write and read that
 * selection in a fixed order, and findSelected resolves it back to a node by searching ALL_NODES.
 * showChildren turns a root's children into a selectable list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class TreeNode {
    public static Vector ALL_NODES;
    private static short rootId;
    private static String rootName;
    public static short selectedId;
    private static String selectedName;
    /**
     * Returns "--" when nothing is selected, otherwise the root name inside 【】 brackets.
     */
    public static String formatRootName() {
        if (Util.isEmpty(rootName))
            return "--";
        return new StringBuffer().append("【").append(rootName).append("】").toString();
    }

    /**
     * Matches the root by the saved root code first, then the child by the selected code; null if
     * ALL_NODES is unset or nothing matches.
     */
    public static TreeNode findSelected() {
        if (ALL_NODES == null) {
            return null;
        }
        for (int i = 0; i < ALL_NODES.size(); i++) {
            TreeNode root = (TreeNode) ALL_NODES.elementAt(i);
            if (root != null && root.code == rootId && root.children != null)
                for (int j = 0; j < root.children.size(); j++) {
                    TreeNode child = (TreeNode) root.children.elementAt(j);
                    if (child != null && child.code == selectedId)
                        return child;
                }
        }
        return null;
    }

    public final Vector getChildren() {
        return children;
    }

    public final boolean isLeaf() {
        if (children != null && children.size() > 0)
            return false;
        return true;
    }

    /**
     * A child returns its parent, which is null unless addChild linked it.
     */
    public final TreeNode getRoot() {
        if (level == 0)
            return this;
        return parent;
    }

    /**
     * Only level-1 nodes are accepted, and they must already be linked to a parent, since the
     * root's code and name are read from it.
     */
    public static void setSelected(final TreeNode node) {
        if (node == null || node.level != 1) {
            return;
        }
        rootId = node.parent.code;
        rootName = node.parent.name;
        selectedId = node.code;
        selectedName = node.name;
    }

    /**
     * load reads the same four values in this order, so the two methods must change together.
     */
    public static void save(DataOutputStream stream) throws IOException {
        stream.writeShort(rootId);
        stream.writeUTF(rootName);
        stream.writeShort(selectedId);
        stream.writeUTF(selectedName);
    }

    public static void load(DataInputStream stream) throws IOException {
        rootId = stream.readShort();
        rootName = stream.readUTF();
        selectedId = stream.readShort();
        selectedName = stream.readUTF();
    }

    public byte kind;
    public long id;
    private byte level;
    private short code;
    public String name;
    public byte type;
    private String detail;
    public boolean enabled;
    public byte flag;
    private String title;
    Vector children;
    private TreeNode parent;
    public String description;
    public String label;

    static {
        // Start with no selection: code -1 and empty names, so save can write them before any
        // setSelected.
        TreeNode.rootId = -1;
        TreeNode.rootName = "";
        TreeNode.selectedId = -1;
        TreeNode.selectedName = "";
    }

    private TreeNode() {
        kind = 0;
        level = 0;
        code = -1;
        name = "";
        detail = "";
        enabled = false;
        title = "";
        children = new Vector();
        description = "";
        label = "";
    }

    private TreeNode(final byte level) {
        kind = 0;
        this.level = 0;
        code = -1;
        name = "";
        detail = "";
        enabled = false;
        title = "";
        children = new Vector();
        description = "";
        label = "";
        // level is cleared by the defaults above, so it must be assigned after them.
        this.level = level;
    }

    public static TreeNode create(final String label, final String description) {
        final TreeNode treeNode = new TreeNode((byte) 0);
        treeNode.label = label;
        treeNode.description = description;
        return treeNode;
    }

    public static TreeNode readNode(final PacketBuffer packet) {
        final TreeNode header = readHeader(packet);
        // The wire order is one header, then one detail, so each packet yields a root with exactly
        // one child.
        header.addChild(readDetail(packet));
        return header;
    }

    public static TreeNode readHeader(final PacketBuffer packet) {
        final TreeNode shortString = new TreeNode((byte) 0);
        shortString.code = packet.readShort();
        shortString.name = packet.readString();
        shortString.flag = packet.readByte();
        shortString.type = packet.readByte();
        shortString.detail = packet.readString();
        shortString.title = packet.readString();
        shortString.enabled = packet.readBoolean();
        return shortString;
    }

    public static TreeNode readDetail(final PacketBuffer packet) {
        final TreeNode treeNode = new TreeNode((byte) 1);
        treeNode.code = packet.readShort();
        treeNode.name = packet.readString();
        treeNode.description = packet.readString();
        // A string between description and label is read and dropped to keep the packet aligned.
        packet.readString();
        treeNode.label = packet.readString();
        treeNode.type = packet.readByte();
        treeNode.detail = packet.readString();
        return treeNode;
    }

    public final void addChild(final TreeNode child) {
        if (child == null) {
            return;
        }
        // Only roots take children, which keeps the tree at two levels; a duplicate child is
        // appended again.
        if (level != 0) {
            return;
        }
        child.parent = this;
        children.addElement(child);
    }

    public final String getDetail() {
        if (!Util.isEmpty(detail)) {
            return detail;
        }
        return "";
    }

    public final String getTitle() {
        if (!Util.isEmpty(title)) {
            return new StringBuffer().append("【").append(title).append("】").toString();
        }
        return "";
    }

    /**
     * Equality is by code alone; names and other fields are ignored.
     */
    public final boolean matchesId(final Object o) {
        if (o != null && o instanceof TreeNode) {
            if (code == ((TreeNode) o).code) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public final void showChildren() {
        final Vector vector = new Vector();
        final Vector vector2 = new Vector();
        // The first option is a fixed text entry with payload -1. Each child adds "name (detail)"
        // with itself as payload, so option i matches payload i.
        Util.addOption(vector, TextTable.getText(4), vector2, -1);
        for (int i = 0; i < children.size(); ++i) {
            final TreeNode treeNode = (TreeNode) children.elementAt(i);
            if (treeNode != null) {
                vector.addElement(treeNode.name + " (" + treeNode.getDetail() + ")");
                vector2.addElement(treeNode);
            }
        }
        final String[] items = Util.toStringArray(vector);
        // The list width is the widest entry plus 20 pixels, and choices go to ActionHandler with
        // action id 49.
        ScreenBuilder.createSimpleItem(items, vector2, GameUtil.maxStringWidth(items) + 20, ActionHandler.getInstance(), (short) 49, null);
    }
}
