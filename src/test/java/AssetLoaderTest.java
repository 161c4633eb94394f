import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class AssetLoaderTest {

    static void writeResource(String name, byte[] data) throws Exception {
        File root = new File(AssetLoaderTest.class.getResource("/").toURI());
        FileOutputStream out = new FileOutputStream(new File(root, name));
        out.write(data);
        out.close();
    }

    @Test
    public void tableRowsAreJaggedAndSigned() throws Exception {
        writeResource("table.txt", "1, -2,3\r\n\n4\n".getBytes());
        int[][] t = new AssetLoader().loadTable("/table.txt");
        assertArrayEquals(new int[]{1, -2, 3}, t[0]);
        assertArrayEquals(new int[]{4}, t[1]);
        assertEquals(2, t.length);
        assertEquals(0, new AssetLoader().loadTable("/missing.txt").length);
    }

    @Test
    public void arraysAndBlocks() {
        assertArrayEquals(new int[]{5, 6, -7}, AssetLoader.readIntArray("5,6\n-7".getBytes()));
        int[][][] m = AssetLoader.readIntMatrices("2\n1,0\n2,1\n0\n1\n9\n".getBytes());
        assertEquals(3, m.length);
        assertArrayEquals(new int[]{2, 1}, m[0][1]);
        assertEquals(0, m[1].length);
        assertArrayEquals(new int[]{9}, m[2][0]);
    }

    @Test
    public void packEntriesComeInRequestOrder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] names = {"/a.txt", "/b.txt", "/c.txt"};
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            out.writeInt(1);
            out.writeByte('0' + i);
        }
        writeResource("test.pak", bytes.toByteArray());
        byte[][] got = PakLoader.readEntries("/test.pak", new String[]{"/c.txt", "/x.txt", "/a.txt"}, null);
        assertEquals('2', got[0][0]);
        assertNull(got[1]);
        assertEquals('0', got[2][0]);
        assertEquals(0, PakLoader.readEntries("/none.pak", new String[0], null).length);
        assertNull(PakLoader.readEntries("/none.pak", new String[]{"/a.txt"}, null)[0]);
    }
}
