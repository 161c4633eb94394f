/*
 * Scans a pack resource once from start to end, matching every record's name against the requested
 * names. Reading stops at the end-of-file exception. Any other read failure, or a missing
 * resource, is printed, and whatever was matched so far is returned.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads entries from a pack file: records of a name (writeUTF), a big-endian int length and that
 * many bytes, up to the end of the file.
 */
public final class PakLoader {

    /**
     * Returns the bytes of each requested name in request order; a name the pack lacks gives null.
     */
    public static byte[][] readEntries(String pakPath, String[] names, PakListener listener) {
        byte[][] entries = new byte[names.length][];
        if (names.length == 0) {
            return entries;
        }
        try {
            InputStream stream = PakLoader.class.getResourceAsStream(pakPath);
            if (stream == null) {
                throw new IOException("no resource " + pakPath);
            }
            DataInputStream in = new DataInputStream(stream);
            try {
                // Every record is read, even after all names are found. If a name occurs twice,
                // the later record wins; a name requested twice gets the same array in both slots.
                while (true) {
                    String name = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    for (int i = 0; i < names.length; i++) {
                        if (name.equals(names[i])) {
                            entries[i] = data;
                        }
                    }
                }
            } catch (EOFException e) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entries;
    }
}
