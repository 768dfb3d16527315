/*
 * Keeps each named store as an in-memory list of byte arrays mirrored to one file. openRecordStore
 * reads the file into the list, and every addRecord or setRecord rewrites the whole file from that
 * list. The file holds a record count, then each record as its length followed by its bytes, with
 * ints written big-endian as DataOutputStream does. initRecordStore must run first, because file()
 * refuses every name while the folder is unset. Each open builds its own list, so two instances
 * opened on one name do not see each other's changes.
 */
package javax.microedition.rms;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A named list of byte records, ids from 1. Each store is one file under the app's private
 * files dir ("rms/<name>"), written on every change, so records outlive the process.
 */
public class RecordStore {
    private static File dir;

    private final File file;
    private final ArrayList<byte[]> records = new ArrayList<byte[]>();

    private RecordStore(File file) {
        this.file = file;
    }

    /** Gives the stores the app's private storage; JamManager calls it at start-up. */
    public static void initRecordStore(Activity activity) {
        dir = new File(activity.getFilesDir(), "rms");
        dir.mkdirs();
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
        RecordStore rs = new RecordStore(file(name));
        // A new store is written at once as an empty file with count 0, so the next open finds it
        // and reads zero records.
        if (!rs.file.exists()) {
            if (!createIfNecessary) {
                throw new RecordStoreNotFoundException(name);
            }
            rs.write();
            return rs;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(rs.file));
            try {
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    // A file shorter than its counts claim ends in EOFException, which is reported
                    // as RecordStoreException.
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    rs.records.add(data);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
        return rs;
    }

    public static void deleteRecordStore(String name) throws RecordStoreException {
        // delete() returns false both for an absent file and for one it cannot remove, and both
        // cases are reported as not found.
        if (!file(name).delete()) {
            throw new RecordStoreNotFoundException(name);
        }
    }

    /** Stores live only in the app's storage, which initRecordStore gives. */
    private static File file(String name) throws RecordStoreException {
        if (dir == null) {
            throw new RecordStoreException("No storage for " + name);
        }
        return new File(dir, name);
    }

    public void closeRecordStore() {
    }

    public int getNumRecords() {
        return records.size();
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        records.add(copy(data, offset, numBytes));
        write();
        // Records are never removed one at a time, so the new record's id equals the list size.
        // For example, the third add returns 3.
        return records.size();
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
        check(recordId);
        // Id n is stored at index n-1, which is why check() accepts only 1 to size.
        records.set(recordId - 1, copy(newData, offset, numBytes));
        write();
    }

    public byte[] getRecord(int recordId) throws RecordStoreException {
        check(recordId);
        byte[] data = records.get(recordId - 1);
        // Returns a copy, so changes the caller makes never reach the stored record.
        return copy(data, 0, data.length);
    }

    private void check(int recordId) throws RecordStoreException {
        if (recordId < 1 || recordId > records.size()) {
            throw new RecordStoreException("Invalid record id " + recordId);
        }
    }

    private static byte[] copy(byte[] data, int offset, int numBytes) {
        // A negative numBytes, or an offset and numBytes that run past the end of data, throws
        // here before anything is stored or written.
        byte[] out = new byte[numBytes];
        System.arraycopy(data, offset, out, 0, numBytes);
        return out;
    }

    private void write() throws RecordStoreException {
        try {
            // FileOutputStream truncates the file. If it cannot be opened, for instance because a
            // folder stands at that path, the IOException becomes a RecordStoreException, and save
            // code can report the failure.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeInt(records.size());
                for (byte[] data : records) {
                    out.writeInt(data.length);
                    out.write(data);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }
}
