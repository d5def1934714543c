/*
 * Loads packed binary resources from the jar. Index files (.pn) are length-prefixed arrays of
 * shorts, and frame files (.pd) are length-prefixed lists of byte arrays. Single images are found
 * by id inside grouped .pd packs, and each getter maps an id range to a pack number. loadIndexes
 * fills the static tables, and findFrame relies on an index array and a frame array read from the
 * same pack number being aligned position by position. Read failures return null instead of
 * throwing, and byteCache is a static table that trimCache cuts back to about 50000.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceLoader {
	public static byte[][] frameData;

	public static short[] mapIndex;

	public static byte[][] aniFrames;

	public static short[] aniIndex;

	public static Hashtable byteCache = new Hashtable();

	/**
	 * After this call, passing frameData to findFrame returns null.
	 */
	public static void releaseFrames() {
		frameData = null;
	}

	/**
	 * aniIndex and aniFrames come from pack 3, so the id at position i in aniIndex belongs to the
	 * frame at position i in aniFrames.
	 */
	public static void loadIndexes() {
		mapIndex = readIndex("/map/", 1);
		aniIndex = readIndex("/ani/", 3);
		aniFrames = readFrames("/ani/", 3);
	}

	/**
	 * A missing resource or any read error returns null. The finally block closes the stream in
	 * both cases.
	 */
	public static byte[][] readFrames(String dir, int index) {
		DataInputStream in = null;
		try {
			String fullPath = dir + index + ".pd";
			in = new DataInputStream(GameUtil.getResourceStream(fullPath));
			return readFrameArray(in);
		} catch (Exception e) {
			return null;
		} finally {
			Util.closeQuietly(in);
		}
	}

	private static short[] readIndex(String dir, int index) {
		DataInputStream in = null;
		try {
			String fullPath = dir + index + ".pn";
			in = new DataInputStream(GameUtil.getResourceStream(fullPath));
			return readShortArray(in);
		} catch (Exception e) {
			return null;
		} finally {
			Util.closeQuietly(in);
		}
	}

	/**
	 * Format: a short count, then for each entry a short length followed by that many bytes. A
	 * count of 2 with lengths 3 and 0 yields a 3-byte array and an empty one. A negative count or
	 * length throws, and the callers turn that into null.
	 */
	private static final byte[][] readFrameArray(DataInputStream in) throws IOException {
		short count = in.readShort();
		byte[][] result = new byte[count][];
		for (int i = 0; i < count; i++) {
			result[i] = new byte[in.readShort()];
			in.readFully(result[i]);
		}
		return result;
	}

	/**
	 * Reads a short count followed by that many big-endian shorts, as DataInputStream defines
	 * them.
	 */
	private static final short[] readShortArray(DataInputStream in) throws IOException {
		short count = in.readShort();
		short[] result = new short[count];
		for (int i = 0; i < count; i++) {
			result[i] = in.readShort();
		}
		return result;
	}

	public static void clearCache() {
		byteCache.clear();
	}

	/**
	 * Removes entries in Hashtable enumeration order, which is unspecified, and stops once the
	 * running total is 50000 or less. From 62000, removing an 8000 entry leaves 54000 and removing
	 * a 6000 entry leaves 48000, where the loop stops.
	 */
	public static void trimCache() {
		int total;
		if ((total = Util.sizeOf(byteCache)) < 50000)
			return;
		Enumeration e = byteCache.keys();
		while (e.hasMoreElements()) {
			Integer key = (Integer) e.nextElement();
			byte[] data;
			if ((data = (byte[]) byteCache.get(key)) == null)
				continue;
			total -= data.length;
			byteCache.remove(key);

			if (total <= 50000)
				break;
		}
	}

	public static short[] getCurrentMapData() {
		TileMap map;
		if ((map = GameActions.currentScene) == null)
			return null;
		short[] data;
		return (data = map.collectTileIds()) != null ? data : null;
	}

	/**
	 * True only if the id appears in mapIndex as loaded by loadIndexes.
	 */
	public static boolean containsMapId(short id) {
		int index;
		if ((index = Util.indexOf(mapIndex, id)) >= 0)
			return true;
		return false;
	}

	/**
	 * Finds the id's position in map and returns the byte array at that same position in data.
	 * Null or empty data returns null before any lookup is made.
	 */
	public static byte[] findFrame(byte[][] data, short[] map, int id) {
		if (data != null && data.length > 0) {
			int index;
			if ((index = Util.indexOf(map, id)) < 0)
				return null;
			return data[index];
		}
		return null;
	}

	/**
	 * Example: 12500 passes, while 11500 and 13500 fall between the accepted bands and fail.
	 */
	public static boolean isValidImageId(int id) {
		if (id < 11000)
			return true;
		if (id >= 12000 && id < 13000)
			return true;
		if (id >= 14000 && id < 15000)
			return true;
		return false;
	}

	/**
	 * Example: id 75 reads from /ui/2.pd. Ids of 300 or more return null, and negative ids fall
	 * into group 1.
	 */
	public static byte[] getUiImage(int id) {
		int group;
		group = (id < 60) ? 1 : ((id < 80) ? 2 : ((id < 110) ? 3 : ((id < 160) ? 4 : ((id < 300) ? 5 : -1))));
		if (group < 0)
			return null;
		return readImageAt(id, group, "/ui/");
	}

	/**
	 * The bands are upper-exclusive: 8384 reads from pack 202 and 8385 from pack 203.
	 */
	public static byte[] getAniImage(int id) {
		int group = (id < 6000) ? 200 : ((id < 8000) ? 201 : ((id < 8385) ? 202 : ((id < 10000) ? 203 : ((id < 20000) ? 204 : -1))));
		if (group < 0)
			return null;
		return readImageAt(id, group, "/ani/");
	}

	/**
	 * Ids from 12000 to 13999 split at 12117, so 12116 uses pack 17 and 12117 uses pack 22. Group
	 * 19 covers ids 15000 to 15999.
	 */
	public static byte[] getNpcImage(int id) {
		int group;
		group = (id < 2000) ? 10
				: (id < 4000) ? 11
				: (id < 5000) ? 12
				: (id < 6000) ? 13
				: (id < 7000) ? 14
				: (id < 8000) ? 15
				: (id < 8065) ? 30
				: (id < 8129) ? 31
				: (id < 8193) ? 32
				: (id < 8257) ? 33
				: (id < 8321) ? 34
				: (id < 8385) ? 35
				: (id < 8449) ? 36
				: (id < 8513) ? 37
				: (id < 8577) ? 38
				: (id < 8641) ? 39
				: (id < 8705) ? 40
				: (id < 8833) ? 41
				: (id < 12000) ? 16
				: (id < 14000) ? ((id >= 12117) ? 22 : 17)
				: (id < 14061) ? 18
				: (id < 14125) ? 49
				: (id < 15000) ? 48
				: (id < 16000) ? 19
				: (id < 17000) ? 20
				: (id < 18082) ? 21
				: (id < 19000) ? 23
				: (id < 20000) ? 24
				: -1;
		// group 19 is stored as separate png files
		if (group == 19)
			return GameUtil.readResource("/ani/" + id + ".png");
		if (group < 0)
			return null;
		return readImageAt(id, group, "/ani/");
	}

	/**
	 * Ids from 2000 to 3999 use pack 120 plus the hundreds past 2000, so 2450 uses pack 124. Ids
	 * 2963 to 2999, which would land in pack 129, use pack 130 instead. Ids from 30000 to 34998
	 * work the same way from pack 150, with 30463 to 30499 moved from pack 154 to pack 180. Ids
	 * from 1400 to 1999 and from 4000 to 29999 return null.
	 */
	public static byte[] getMonsterImage(int id) {
		int group;
		group = (id < 100) ? 50
				: (id < 200) ? 100
				: (id < 300) ? 101
				: (id < 400) ? 102
				: (id < 500) ? 103
				: (id < 600) ? 104
				: (id < 621) ? 105
				: (id < 700) ? 98
				: (id < 800) ? 106
				: (id < 1100) ? 109
				: (id < 1300) ? 107
				: (id < 1400) ? 108
				: (id >= 2000 && id < 4000)
						? (((120 + (id - 2000) / 100) == 129 && id >= 2963 && id < 3000) ? 130 : (120 + (id - 2000) / 100))
				: (id >= 30000 && id < 34999)
						? (((150 + (id - 30000) / 100) == 154 && id >= 30463 && id < 30500) ? 180 : (150 + (id - 30000) / 100))
				: -1;
		if (group < 0)
			return null;
		return readImageAt(id, group, "/ani/");
	}

	/**
	 * Offsets are read as unsigned 16-bit values and counted from the end of the offset table. The
	 * table needs one more entry than the id table, so that offsets[index + 1] can end the slice.
	 * Example: offsets 0, 120 and 300 with index 1 skip 120 bytes and read 180. Any failure
	 * returns null.
	 */
	private static byte[] readImageAt(int id, int group, String dir) {
		try {
			DataInputStream in = new DataInputStream(GameUtil.getResourceStream(dir + group + ".pd"));
			// the pack starts with an id table and an offset table, followed by the data
			short[] ids = readShortArray(in);
			int index;
			if ((index = Util.indexOf(ids, id)) < 0)
				return null;
			short[] offsets;
			if ((offsets = readShortArray(in)) == null)
				return null;
			int start = offsets[index] & 0xFFFF;
			byte[] result = new byte[(offsets[index + 1] & 0xFFFF) - start];
			in.skipBytes(start);
			in.readFully(result);
			in.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
