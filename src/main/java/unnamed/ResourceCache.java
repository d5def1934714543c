/*
 * Caches server-supplied resource blobs in two static Hashtables keyed by Integer id. loadAll and
 * loadPending collect ids at or above 4000 that entries lacks, using the table as a set.
 * sendRequest then sends those ids together with every id already in extraEntries. readEntries and
 * readCompressed fill the tables from replies and post refresh codes 16 and 4 to RefreshWorker.
 * They post 8 only while the battle screen lacks flag 256, which they then set, so that post
 * happens at most once per screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceCache {
    /**
     * Both tables are cleared together once their combined Util.sizeOf reaches 50000; below that
     * nothing is evicted.
     */
    public static void trimCaches() {
        final int count;
        if ((count = Util.sizeOf(entries) + Util.sizeOf(extraEntries)) >= 50000) {
            if (entries != null) {
                entries.clear();
            }
            if (extraEntries != null) {
                extraEntries.clear();
            }
        }
    }

    /**
     * Ids below 4000 are loaded locally with Sprite.load; only ids from 4000 up go through this
     * cache.
     */
    public static boolean isExtendedId(final int n) {
        if (n >= 4000) {
            return true;
        }
        return false;
    }

    public static ResourceCache getEntry(final int n) {
        if (entries == null) {
            return null;
        }
        return (ResourceCache) entries.get(new Integer(n));
    }

    public static ResourceCache getExtraEntry(final int n) {
        if (extraEntries == null) {
            return null;
        }
        return (ResourceCache) extraEntries.get(new Integer(n));
    }

    /**
     * If some entity uses an extended sprite but every such id is already cached, refresh 4 is
     * posted at once. This check runs before scene portraits are added, so a request can still
     * follow.
     */
    public static void loadAll(final boolean blocking, final boolean includeScene) {
        boolean found = false;
        final Hashtable hashtable = new Hashtable();
        final Quest2[] targets;
        if ((targets = GameActions.getEntities()) != null) {
            for (int i = 0; i < targets.length; ++i) {
                final Quest2 actionTarget;
                if ((actionTarget = targets[i]) != null) {
                    final int portraitId = actionTarget.getCode();
                    if (actionTarget.tryUseExtendedSprite(portraitId)) {
                        found = true;
                        final Integer key = new Integer(portraitId);
                        if (entries == null
                                || entries.get(key) == null) {
                            // Key and value are the same Integer, so an id shared by several
                            // entities is requested once.
                            hashtable.put(key, key);
                        }
                    }
                }
            }
        }
        if (hashtable.size() <= 0 && found) {
            RefreshWorker.post(4, null);
        }
        if (includeScene) {
            collectScenePortraits(hashtable);
        }
        if (hashtable.size() <= 0) {
            return;
        }
        sendRequest(hashtable, blocking);
    }

    private static final void collectScenePortraits(final Hashtable hashtable) {
        final TileMap currentScene;
        if ((currentScene = GameActions.currentScene) == null) {
            return;
        }
        final MapState player;
        if ((player = currentScene.getPlayer()) == null) {
            return;
        }
        final short[] ids = player.pendingIds;
        final Sprite[] portraits = player.sprites;
        // Work is done only when ids and portraits are both present and of equal length, since
        // slot i of one matches slot i of the other.
        if (ids == null || ids.length <= 0) {
            return;
        }
        if (portraits == null) {
            return;
        }
        if (portraits.length != ids.length) {
            return;
        }
        for (int i = 0; i < ids.length; ++i) {
            final short n;
            if (portraits[i] == null) {
                if (!isExtendedId(n = ids[i])) {
                    portraits[i] = Sprite.load(n);
                } else {
                    final Integer key = new Integer(n);
                    if (entries == null
                            || entries.get(key) == null) {
                        hashtable.put(key, key);
                    } else {
                        // A cached extended id is built from the bundle and its pending id set to
                        // -1; an uncached one keeps its id so it can be filled after the reply.
                        portraits[i] = Sprite.loadFromBundle(n, false);
                        ids[i] = -1;
                    }
                }
            }
        }
    }

    public static void loadPending() {
        final BattleController battleContext;
        if ((battleContext = MainCanvas.battleController) == null) {
            return;
        }
        final Hero[] players;
        if ((players = battleContext.units) == null) {
            return;
        }
        final Hashtable hashtable = new Hashtable();
        if (players != null) {
            for (int i = 0; i < players.length; ++i) {
                final Hero actor3;
                final int avatarId;
                // Only units whose getKind is 2 and whose code is extended qualify.
                if ((actor3 = players[i]) != null && actor3.getKind() == 2
                        && isExtendedId(avatarId = actor3.getCode())) {
                    final Sprite portrait;
                    // A portrait with id 1232 is requested again, the same as a missing one.
                    if ((portrait = actor3.portrait) == null
                            || portrait.getId() == 1232) {
                        final Integer key = new Integer(avatarId);
                        if (entries == null
                                || entries.get(key) == null) {
                            hashtable.put(key, key);
                        }
                    }
                }
            }
        }
        if (hashtable.size() <= 0) {
            return;
        }
        sendRequest(hashtable, false);
    }

    private static final void sendRequest(final Hashtable hashtable,
                                          final boolean blocking) {
        final int size;
        final short[] array = new short[size = hashtable.size()];
        int n = 0;
        final Enumeration elements;
        // Hashtable enumeration order is unspecified, so the ids in the packet have no fixed
        // order.
        for (elements = hashtable.elements(); elements.hasMoreElements(); ++n) {
            array[n] = ((Integer) elements.nextElement()).shortValue();
        }
        // The second array stays null until extraEntries has been created by a compressed reply;
        // after that it lists all of its keys.
        short[] array2 = null;
        if (extraEntries != null) {
            int n2 = 0;
            final Enumeration keys;
            for (array2 = new short[extraEntries.size()], keys = extraEntries
                    .keys(); keys.hasMoreElements(); ++n2) {
                array2[n2] = ((Integer) keys.nextElement()).shortValue();
            }
        }
        final PacketBuffer packet = PacketBuilder.buildShortArrayPair(array, array2);
        if (blocking) {
            // The status text is set before sendBlocking; the non-blocking path leaves it
            // unchanged.
            PacketBuilder.statusMessage = "\u52a0\u8f7d\u6570\u636e...";
            PacketBuilder.sendBlocking(packet);
        } else {
            PacketBuilder.sendRequest(packet);
        }
    }

    public static void readEntries(final PacketBuffer packet) {
        final int n;
        // The count is an unsigned byte, 0 to 255; zero returns early and posts no refresh.
        if ((n = (packet.readByte()) & 0xFF) <= 0) {
            return;
        }
        if (entries == null) {
            entries = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short shortString = packet.readShort();
            final byte[] bytes = packet.readBytes();
            final ResourceCache entry = new ResourceCache();
            // Kind 2 marks entries from this plain reply and kind 1 entries from the compressed
            // table; a repeated id overwrites the earlier entry.
            entry.kind = (byte) 2;
            entry.data = bytes;
            entries.put(new Integer(shortString), entry);
        }
        RefreshWorker.post(16, null);
        RefreshWorker.post(4, null);
        if (MainCanvas.battleScreen != null && !MainCanvas.battleScreen.hasFlag(256)) {
            RefreshWorker.post(8, null);
            MainCanvas.battleScreen.setFlag(256, true);
        }
    }

    public static void readCompressed(final PacketBuffer packet) {
        final byte[] bytes;
        // An empty payload or a failed decode returns quietly, with no refresh posts.
        if ((bytes = packet.readBytes()).length <= 0) {
            return;
        }
        final byte[] decoded;
        try {
            decoded = ByteCodec.decode(bytes);
        } catch (Exception ex) {
            return;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decoded);
        final DataInputStream dataInputStream = new DataInputStream(
                byteArrayInputStream);
        // The entry table must be read before the extra table, because both share one stream. A
        // parse failure is swallowed, so entries read before it remain and the refresh posts still
        // run.
        try {
            readEntryTable(dataInputStream);
            readExtraTable(dataInputStream);
        } catch (Exception ex3) {
        } finally {
            Util.closeQuietly(byteArrayInputStream);
            Util.closeQuietly(dataInputStream);
        }
        RefreshWorker.post(16, null);
        RefreshWorker.post(4, null);
        if (MainCanvas.battleScreen != null && !MainCanvas.battleScreen.hasFlag(256)) {
            RefreshWorker.post(8, null);
            MainCanvas.battleScreen.setFlag(256, true);
        }
    }

    private static final void readEntryTable(final DataInputStream dataInputStream)
            throws IOException {
        final int n;
        if ((n = (dataInputStream.readByte()) & 0xFF) <= 0) {
            return;
        }
        if (entries == null) {
            entries = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short short1 = dataInputStream.readShort();
            final byte[] array;
            // Blocks whose length is not positive are not stored, whereas readExtraTable stores
            // entries even when both blocks are null.
            if ((array = readBlock(dataInputStream)) != null) {
                final Integer key = new Integer(short1);
                final ResourceCache entry = new ResourceCache();
                entry.kind = (byte) 1;
                entry.data = array;
                entries.put(key, entry);
            }
        }
    }

    private static final void readExtraTable(final DataInputStream dataInputStream)
            throws IOException {
        final int n;
        if ((n = (dataInputStream.readByte()) & 0xFF) <= 0) {
            return;
        }
        if (extraEntries == null) {
            extraEntries = new Hashtable();
        }
        for (int i = 0; i < n; ++i) {
            final short short1 = dataInputStream.readShort();
            final ResourceCache entry = new ResourceCache();
            entry.data = readBlock(dataInputStream);
            entry.extraData = readBlock(dataInputStream);
            final Integer key = new Integer(short1);
            extraEntries.put(key, entry);
        }
    }

    // Reads a short length followed by that many bytes; null when the length is not positive.
    private static final byte[] readBlock(final DataInputStream dataInputStream)
            throws IOException {
        int n;
        if ((n = dataInputStream.readShort()) <= 0) {
            return null;
        }
        final byte[] array = new byte[n];
        for (int i = 0; i < n; ++i) {
            array[i] = dataInputStream.readByte();
        }
        return array;
    }

    private static Hashtable entries;
    private static Hashtable extraEntries;
    /**
     * 0 for a new object, 1 from readEntryTable, 2 from readEntries; readExtraTable leaves it 0.
     */
    public byte kind;
    public byte[] data;
    public byte[] extraData;

    public ResourceCache() {
        kind = 0;
    }

    static {
        ResourceCache.entries = null;
        ResourceCache.extraEntries = null;
    }
}
