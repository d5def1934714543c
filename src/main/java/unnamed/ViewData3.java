package unnamed;

import java.util.Vector;

/**
 * Arena ranking data shown by screen 175: the whole ranking (rankList), the player's own
 * place in it and the entries of the page on show. Each entry of rankList is a ViewData3 too.
 */
public final class ViewData3 {
	/** ranking board of an entry */
	public byte type;
	public int rank;
	public String playerName = "";
	public byte nameStyle;
	public int score;
	/** what the player's own line shows, e.g. "第12名" */
	public String rankText = "";

	/** all entries of the ranking, in order */
	public Vector rankList;
	/** index in rankList of the player's own entry */
	public int ownIndex;
	/** title of the score column */
	public String scoreTitle = "";
	/** entries of the page on show */
	public Vector pageEntries;

	public final ViewData3 getEntry(int index) {
		if (rankList == null || index < 0 || index >= rankList.size()) {
			return null;
		}
		return (ViewData3) rankList.elementAt(index);
	}

	/**
	 * The entries of one page of the ranking: {Vector entries, Integer total}.
	 * @param page 1-based page number
	 */
	public static Object[] loadPage(ScreenBuilder screen, ViewData3 data, int mode, int pageSize, int page) {
		if (data == null || data.rankList == null) {
			return null;
		}
		Vector entries = new Vector();
		int start = (page - 1) * pageSize;
		for (int i = start; i < start + pageSize && i < data.rankList.size(); i++) {
			entries.addElement(data.rankList.elementAt(i));
		}
		data.pageEntries = entries;
		return new Object[] {entries, new Integer(data.rankList.size())};
	}
}
