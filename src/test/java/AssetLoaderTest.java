/*
 * Exercises the loaders' failure paths in one test. A missing table gives an empty array, and a
 * missing pack gives null slots. A hand-built pack whose second record claims 9 bytes but holds 1
 * still yields its first record.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * What no game test meets: a missing table or pack, a name the pack lacks, a record cut short.
 */
public class AssetLoaderTest {

    @Test
    public void missingResourcesAndACutRecordLeaveTheRestReadable() throws Exception {
        assertEquals(0, new AssetLoader().loadTable("/missing.txt").length);
        assertNull(PakLoader.readEntries("/none.pak", new String[]{"/a.txt"}, null)[0]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("/a.txt");
        out.writeInt(1);
        out.writeByte('0');
        out.writeUTF("/b.txt");
        out.writeInt(9);
        out.writeByte('1');
        // Writes the pack into the test classpath root so getResourceAsStream finds it as
        // /test.pak.
        File root = new File(AssetLoaderTest.class.getResource("/").toURI());
        FileOutputStream file = new FileOutputStream(new File(root, "test.pak"));
        file.write(bytes.toByteArray());
        file.close();
        // Requested out of pack order: /b.txt is cut short, /x.txt is absent and /a.txt is whole.
        byte[][] got = PakLoader.readEntries("/test.pak", new String[]{"/b.txt", "/x.txt", "/a.txt"}, null);
        assertNull(got[0]);
        assertNull(got[1]);
        assertEquals('0', got[2][0]);
    }
}
