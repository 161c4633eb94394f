/*
 * Reads resources and bytes as text of comma-separated integers. readIntMatrix parses them into
 * rows; readIntArray flattens those rows, and readIntMatrices cuts them into counted blocks. A
 * missing or unreadable resource prints its stack trace and gives an empty table.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the text tables: one row per line, integers separated by commas, a minus sign allowed.
 * Lines without a digit are skipped. Three-level data is a sequence of blocks, each led by a line
 * holding its row count.
 */
public final class AssetLoader {

    public final int[][] loadTable(String path) {
        try {
            InputStream in = AssetLoader.class.getResourceAsStream(path);
            if (in == null) {
                throw new IOException("no resource " + path);
            }
            byte[] buf = new byte[1024];
            int n = 0;
            // The buffer doubles whenever it fills, so each read has room: 1024 becomes 2048 after
            // the first full kilobyte.
            for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                n += r;
                if (n == buf.length) {
                    byte[] bigger = new byte[n * 2];
                    System.arraycopy(buf, 0, bigger, 0, n);
                    buf = bigger;
                }
            }
            in.close();
            byte[] data = new byte[n];
            System.arraycopy(buf, 0, data, 0, n);
            return readIntMatrix(data);
        } catch (IOException e) {
            e.printStackTrace();
            return new int[0][];
        }
    }

    public static int[] readIntArray(byte[] data) {
        int[][] rows = readIntMatrix(data);
        int n = 0;
        for (int i = 0; i < rows.length; i++) {
            n += rows[i].length;
        }
        int[] all = new int[n];
        n = 0;
        for (int i = 0; i < rows.length; i++) {
            System.arraycopy(rows[i], 0, all, n, rows[i].length);
            n += rows[i].length;
        }
        return all;
    }

    public static int[][] readIntMatrix(byte[] data) {
        Vector rows = new Vector();
        int[] row = new int[64];
        int count = 0;
        int value = 0;
        boolean digits = false;
        boolean negative = false;
        for (int i = 0; i <= data.length; i++) {
            // Past the end a newline is fed in, so the last row is stored even without a trailing
            // newline.
            int c = i < data.length ? data[i] : '\n';
            if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
                digits = true;
            } else if (c == '-') {
                negative = true;
            } else if (c == ',' || c == '\n') {
                // An empty field such as the middle of ,, adds no value.
                if (digits) {
                    if (count == row.length) {
                        int[] bigger = new int[count * 2];
                        System.arraycopy(row, 0, bigger, 0, count);
                        row = bigger;
                    }
                    row[count++] = negative ? -value : value;
                }
                value = 0;
                digits = false;
                negative = false;
                // Only rows holding at least one value are stored.
                if (c == '\n' && count > 0) {
                    int[] done = new int[count];
                    System.arraycopy(row, 0, done, 0, count);
                    rows.addElement(done);
                    count = 0;
                }
            }
        }
        int[][] table = new int[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    public static int[][][] readIntMatrices(byte[] data) {
        int[][] rows = readIntMatrix(data);
        Vector blocks = new Vector();
        for (int i = 0; i < rows.length; ) {
            // The first value of the count line gives the block size. Rows 2 / 1,2 / 3,4 / 1 / 5
            // make two blocks, of two rows and of one.
            int[][] block = new int[rows[i][0]][];
            System.arraycopy(rows, i + 1, block, 0, block.length);
            blocks.addElement(block);
            i += 1 + block.length;
        }
        int[][][] all = new int[blocks.size()][][];
        blocks.copyInto(all);
        return all;
    }
}
