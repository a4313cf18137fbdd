/*
 * Saves a byte, a text and a byte record through RecordStorage on the emulated device and reads
 * each back unchanged; after deleteAllStores, reading the byte gives -1 and reading the text gives
 * null.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStorageTest {
    @BeforeClass
    public static void device() {
        Emulator.start();
    }

    @Test
    public void savesAndReadsBackUnderHiddenNames() {
        RecordStorage.saveByte("", 7);
        assertEquals(7, RecordStorage.readByte(""));
        RecordStorage.saveText("", "name-1");
        assertEquals("name-1", RecordStorage.readText(""));
        RecordStorage.saveRecord("saveKey", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, RecordStorage.loadRecord("saveKey"));
    }

    @Test
    public void wipeDeletesTheStores() {
        RecordStorage.saveByte("", 1);
        RecordStorage.deleteAllStores();
        assertEquals(-1, RecordStorage.readByte(""));
        assertNull(RecordStorage.readText(""));
    }
}
