/*
 * Requests a paged list of items filtered by a level bracket, and offers a menu for choosing the
 * bracket. levels maps a menu index to the code sent to the server, with -1 for no filter, and
 * levelNames is indexed by that code to get the label. requestList fills entries, which getEntry
 * then reads by index.
 */
package unnamed;

import java.util.Vector;

public final class LevelRange {
	public GameItem detail;
	public String label;
	public byte levelIndex;
	private byte[] levels = { -1, 1, 2, 3, 4, 5, 6 };

	private static String[] levelNames = { "无限制", "1-40级", "41-50级", "51-60级", "61-70级", "71-80级", "81-90级" };

	public static Object[] requestList(LevelRange record, int categoryId, int page) {
		if (record == null) {
			record = new LevelRange();
		}
		PacketBuffer pkt;
		(pkt = new PacketBuffer(16010)).writeShort((short)categoryId);
		pkt.writeInt(page);
		pkt.writeByte((byte) record.levelOf(record.levelIndex));
		if (!PacketBuilder.sendBlocking(pkt)) {
			return null;
		}
		PacketBuffer resp;
		if ((resp = PacketBuilder.getLastPacket()) == null) {
			return null;
		}
		int total;
		// A negative total means failure, and the server's message is shown in an alert.
		if ((total = resp.readInt()) < 0) {
			ScreenBuilder.showAlert(resp.readString());
			return null;
		}
		record.entries = new Vector();
		// The count is a signed byte, so a response lists at most 127 entries.
		byte count = resp.readByte();
		for (int i = 0; i < count; i++) {
			LevelRange entry = new LevelRange();
			// A decode failure still adds the entry with whatever fields were already set.
			try {
				entry.detail = new GameItem();
				GameItem.decodeDetails(entry.detail, resp);
				entry.detail.durability = entry.detail.power;
				entry.label = resp.readString();
			} catch (Exception exc) {
			}
			record.entries.addElement(entry);
		}
		return new Object[] { record.entries, new Integer(total) };
	}

	public final LevelRange getEntry(int index) {
		if (this.entries == null || this.entries.isEmpty()) {
			return null;
		}
		if (Util.isOutOfRange(index, this.entries)) {
			return null;
		}
		return (LevelRange) this.entries.elementAt(index);
	}

	private Vector buildLevelLabels() {
		Vector labels = new Vector();
		for (int i = 0; i < this.levels.length; i++) {
			byte level;
			if ((level = this.levelOf(i)) < 0) {
				// A negative code gets the fixed catch-all label instead of an index into
				// levelNames.
				labels.addElement("全部");
			} else {
				labels.addElement(levelNames[level]);
			}
		}
		return labels;
	}

	public final String getLabel() {
		Vector labels = this.buildLevelLabels();
		if (Util.isOutOfRange(this.levelIndex, labels)) {
			return "";
		}
		return (String)labels.elementAt(this.levelIndex);
	}

	private byte levelOf(int index) {
		if (Util.isOutOfRange(index, this.levels)) {
			return -1;
		}
		return this.levels[index];
	}

	public static void showLevelMenu(ScreenBuilder parent, LevelRange record, Widget anchor) {
		if (record == null) {
			return;
		}
		Vector labels = record.buildLevelLabels();
		Vector values = new Vector();
		Vector selections = new Vector();
		String[] items = Util.toStringArray(labels);
		for (int i = 0; i < record.levels.length; i++) {
			values.addElement(new Integer(record.levels[i]));
			selections.addElement(new Integer(-1));
		}
		int width = GameUtil.maxStringWidth(items) + 40;
		ScreenBuilder menu;
		if ((menu = ScreenBuilder.createSimpleItemAt(items, labels, width, ActionHandler.getInstance(), (short)51, parent, -1)) != null) {
			LayoutGroup view;
			if ((view = menu.getView()) != null && anchor != null) {
				// Places the menu at the anchor's width across and 5 px above its bottom edge,
				// taken as height plus top.
				view.setPosition(anchor.getWidth(), anchor.getHeight() + anchor.getTop() - 5);
			}
		}
	}

	private Vector entries;
}
