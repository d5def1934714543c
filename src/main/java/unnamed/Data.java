/*
 * Holds the in-memory login, settings and flag state, and saves all of it as one record in the
 * "sjol" record store. loadSettings reads the fields in exactly the order saveSettings writes
 * them, so any field added to one must be added to the other at the same position. Both methods go
 * through readRecord and writeRecord, which always use record id 1 and close the store afterwards.
 * Errors are swallowed. If a load fails partway, fields read before the failure keep their new
 * values and later ones keep their old values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Data {
    /**
     * Bitset saved alongside the settings; bits are set and tested by mask through Util helpers.
     */
    private static int sessionFlags;
    public static String token = "";
    public static boolean soundOn;
    /**
     * Persisted flag word; collectFlags reads only bits 18 to 30 of it, and loadSettings may add
     * bit 29 as a default.
     */
    private static int mainFlags;

    /**
     * Changes memory only; the new value reaches storage on the next saveSettings call.
     */
    public static void setSessionFlag(boolean on, int mask) {
        sessionFlags = Util.setBit(on, mask, sessionFlags);
    }

    public static boolean hasSessionFlag(int mask) {
        return Util.hasBit(mask, sessionFlags);
    }

    public static int getMainFlags() {
        return mainFlags;
    }

    public static void setMainFlags(int n) {
        mainFlags = n;
    }

    public static boolean hasMainFlag(int n) {
        return Util.hasBit(n, mainFlags);
    }

    /**
     * Replaces mainFlags with the current player's mask and saves at once; does nothing when no
     * player is set.
     */
    public static void initFlags() {
        Unit2 player3;
        if ((player3 = GameActions.player) == null) {
            return;
        }
        mainFlags = player3.getMask();
        saveSettings();
    }

    /**
     * Checks the 13 masks 1<<18 through 1<<30 one by one and ORs each one that Util.hasBit reports
     * in mainFlags, so bits 0–17 and bit 31 never reach the result.
     */
    public static int collectFlags() {
        int n = 0;
        for (int k = 18; k <= 30; k++) {
            int n2;
            boolean d;
            if (d = Util.hasBit(n2 = 1 << k, mainFlags)) {
                n |= n2;
            }
        }
        return n;
    }

    /**
     * When the record is absent or empty, readRecord returns null and every field keeps its
     * current value; the bit-29 default below still runs.
     */
    public static void loadSettings() {
        ByteArrayInputStream bytes = null;
        DataInputStream in = null;
        try {
            byte[] array;
            if ((array = readRecord("sjol", 0)) != null) {
                bytes = new ByteArrayInputStream(array);
                GameActions.userName = (in = new DataInputStream(bytes)).readUTF();
                GameActions.autoLogin = in.readBoolean();
                GameActions.password = in.readUTF();
                // Copies of the loaded credentials, kept apart from the editable userName and
                // password.
                GameActions.savedUserName = GameActions.userName;
                GameActions.lastPassword = GameActions.password;
                TreeNode.load(in);
                GameActions.settingOn = in.readBoolean();
                GameActions.pageIndex = in.readInt();
                mainFlags = in.readInt();
                sessionFlags = in.readInt();
                token = in.readUTF();
                soundOn = in.readBoolean();
            }

        } catch (Exception ioe) {
        }
        Util.closeQuietly(in);
        Util.closeQuietly(bytes);
        // without an override, default to bit 29 when neither bit 29 nor bit 30 is set
        if (!Util.hasFlagOverride()) {
            if (!Util.hasBit(536870912, mainFlags)) {
                if (!Util.hasBit(1073741824, mainFlags)) {
                    mainFlags |= 0x20000000;
                }
            }
        }
    }

    public static void saveSettings() {
        ByteArrayOutputStream out = null;
        DataOutputStream dataOut = null;
        try {
            out = new ByteArrayOutputStream();
            (dataOut = new DataOutputStream(out)).writeUTF(GameActions.userName.trim());
            dataOut.writeBoolean(GameActions.autoLogin);
            // An empty string is written when auto-login is off, so the password slot always
            // exists and the read order in loadSettings stays aligned.
            if (GameActions.autoLogin) {
                dataOut.writeUTF(GameActions.password.trim());
            } else {
                dataOut.writeUTF("");
            }

            TreeNode.save(dataOut);
            dataOut.writeBoolean(GameActions.settingOn);
            dataOut.writeInt(GameActions.pageIndex);
            dataOut.writeInt(mainFlags);
            dataOut.writeInt(sessionFlags);
            dataOut.writeUTF(token);
            dataOut.writeBoolean(soundOn);
            // The whole blob replaces the stored record; a failed write is silent.
            writeRecord("sjol", 0, out.toByteArray());

        } catch (Exception ioe) {
        }
        Util.closeQuietly(dataOut);
        Util.closeQuietly(out);
    }

    /**
     * Opens the store, creating it if absent, and returns record id 1; returns null when the store
     * has no records or any RecordStore call throws. The store is closed in finally on every path.
     */
    private static byte[] readRecord(String name, int recordIndex) {
        RecordStore rs = null;
        byte[] bs;
        try {
            int recordCount;
            if ((recordCount = (rs = RecordStore.openRecordStore(name, true)).getNumRecords()) != 0 && 0 < recordCount) {
                bs = rs.getRecord(1);
            } else {
                bs = null;
            }

        } catch (Exception rse) {
            bs = null;
        } finally {
            closeStore(rs);
        }
        return bs;
    }

    /**
     * Overwrites record 1 when the store holds any record, otherwise adds the data as a new
     * record. The store is opened without creation, so it must already exist; readRecord creates
     * it.
     */
    private static void writeRecord(String name, int recordIndex, byte[] data) {
        RecordStore rs = null;
        try {
            int recordCount;
            if ((recordCount = (rs = RecordStore.openRecordStore(name, false)).getNumRecords()) > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                for (; recordCount < 0; recordCount++) {
                    rs.addRecord(null, 0, 0);
                }
                rs.addRecord(data, 0, data.length);
            }

        } catch (Exception rse) {
        }
        closeStore(rs);
    }

    /**
     * Skips a null store and swallows close errors, so callers can call it on every path.
     */
    private static final void closeStore(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }

        } catch (Exception ex) {
        }
    }
}
