/*
 * Base for records read from a stream and held in the shared records table. The constructor reads
 * a short array, then a byte array, and releaseRecord clears an entry.
 */
import java.io.DataInputStream;
import java.io.IOException;

public abstract class SerializedRecord extends GameBase {
    public static void releaseRecord(int id) {
        records[id] = null;
        System.gc();
    }

    public static int recordCount;
    public static SerializedRecord records[];
    short shortData[];
    byte byteData[];

    public SerializedRecord(DataInputStream is) throws IOException {
        shortData = (short[])readArray(0, 1, is);
        byteData = (byte[])readArray(0, 0, is);
    }
}
