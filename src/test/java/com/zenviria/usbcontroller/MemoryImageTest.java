/*
 * Tests of the static image in MemoryImage. Each test first builds a new MemoryImage to start from
 * an empty image. It then loads Intel HEX text or a binary stream and checks the bytes, the
 * address range and what a save writes back. The task table tests store TaskWaitList entries into
 * the image and fill a list back out of it, at the offsets ProgramFragment reads.
 */
package com.zenviria.usbcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

/** The memory image's Intel HEX load and save, the task table in it, and the task list rules. */
public class MemoryImageTest {
    /**
     * Two 16-byte data records, each with its checksum, covering 0x0100 to 0x011F. This is the
     * form saveImage writes.
     */
    private static final String RECORDS =
            ":10010000000102030405060708090A0B0C0D0E0F77\r\n"
            + ":10011000F0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF67\r\n";

    private static int load(String text) {
        // Passing a null binary stream with a reader and the ".hex" extension selects text
        // loading. The returned count is the number of data bytes loaded.
        return MemoryImage.loadImage(null, new BufferedReader(new StringReader(text)), ".hex");
    }

    private static DataInputStream binary(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /** Saves the image as HEX, checks the extent that the save returns, and returns the text. */
    private static String saveHex(int extent) throws IOException {
        StringWriter text = new StringWriter();
        BufferedWriter writer = new BufferedWriter(text);
        assertEquals(extent, MemoryImage.saveImage(null, writer, ".hex"));
        writer.flush();
        return text.toString();
    }

    /** Saves the image in a binary format, which must succeed, and returns the bytes written. */
    private static byte[] saveBinary(String extension) {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // A binary save returns 0 on success; the failing save below returns -1.
        assertEquals(0, MemoryImage.saveImage(new DataOutputStream(saved), null, extension));
        return saved.toByteArray();
    }

    @Test
    public void hexLoadReadsDataRecordsUntilAnotherRecordTypeOrAShortLine() {
        new MemoryImage((byte) 0);
        // The end record, type 01, stops loading, so the record for 0x0200 after it is never read.
        // 0x20 bytes load, and the range runs from 0x100 up to 0x120, where the end is one past
        // the last byte.
        assertEquals(0x20, load(RECORDS + ":00000001FF\r\n:01020000AA53\r\n"));
        assertEquals(0x100, MemoryImage.getStartAddress());
        assertEquals(0x120, MemoryImage.getEndAddress());
        assertEquals(0x0F, MemoryImage.readByte(0x10F));
        assertEquals((byte) 0xF0, MemoryImage.readByte(0x110));
        assertEquals(0, MemoryImage.readByte(0x200));

        new MemoryImage((byte) 0);
        // A line too short to be a record also stops the load, leaving only the first 16 bytes.
        assertEquals(0x10, load(":10010000000102030405060708090A0B0C0D0E0F77\r\n:0102\r\n:01020000AA53\r\n"));
        assertEquals(0, MemoryImage.readByte(0x200));
    }

    @Test
    public void hexSaveWritesCheckedRecordsAndAnEndRecordThatLoadReadsBack() throws Exception {
        new MemoryImage((byte) 0);
        load(RECORDS);
        String saved = saveHex(0x20);
        // Saving writes the loaded records back exactly as they were read, then adds an end
        // record.
        assertEquals(RECORDS + ":00000001FF\r\n", saved);

        new MemoryImage((byte) 0);
        assertEquals(0x20, load(saved));
        assertEquals((byte) 0xFF, MemoryImage.readByte(0x11F));
        // Words are read low byte first: 0x00 at 0x100 and 0x01 at 0x101 give 0x0100.
        assertEquals(0x0100, MemoryImage.readWord(0x100));

        // Records at 0x8000 and above keep their addresses and checksums.
        String high = ":10800000000102030405060708090A0B0C0D0E0FF8\r\n"
                + ":10801000F0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFFE8\r\n";
        new MemoryImage((byte) 0);
        assertEquals(0x20, load(high));
        assertEquals(high + ":00000001FF\r\n", saveHex(0x20));
    }

    @Test
    public void binaryImagesLoadWhereTheirHeaderOrExtensionSaysAndSaveTheirRangeBack() {
        new MemoryImage((byte) 0);
        // The first four bytes are a header giving 0x9000 and 3. The three data bytes land from
        // 0x9000, so the range ends at 0x9003, and saving writes the header and data back
        // unchanged.
        byte[] rom = {(byte) 0x90, 0x00, 0x00, 0x03, 0x11, 0x22, 0x33};
        assertEquals(0, MemoryImage.loadImage(binary(rom), null, ".ROM"));
        assertEquals((short) 0x9003, MemoryImage.getEndAddress());
        assertEquals(0x22, MemoryImage.readByte(0x9001));
        assertArrayEquals(rom, saveBinary(".ROM"));

        // .COM data loads from 0x100 and .BIN data loads from 0, with no header in either.
        MemoryImage.loadImage(binary(new byte[] {0x44, 0x55}), null, ".COM");
        assertEquals(0x55, MemoryImage.readByte(0x101));
        assertEquals(0x102, MemoryImage.getEndAddress());
        MemoryImage.loadImage(binary(new byte[] {0x66}), null, ".BIN");
        assertEquals(0x66, MemoryImage.readByte(0));
        assertEquals(1, MemoryImage.getEndAddress());
    }

    @Test
    public void aNewImageSavesAnEmptyRangeAndAWriteErrorIsNotSuccess() {
        // Finalizing an older image leaves the shared arrays to the newest one.
        MemoryImage old = new MemoryImage((byte) 0);
        new MemoryImage((byte) 0);
        old.finalize();
        // An image with nothing loaded still saves, and these four bytes are the output for its
        // empty range.
        assertArrayEquals(new byte[] {0x01, 0x00, 0x00, 0x00}, saveBinary(".R65"));

        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        // The stream fails on its first byte, and saveImage turns the IOException into -1.
        assertEquals(-1, MemoryImage.saveImage(new DataOutputStream(full), null, ".R65"));
    }

    @Test
    public void theTaskTableRoundTripsThroughTheImageAndEndsAtTheFirstEmptyTask() {
        MemoryImage image = new MemoryImage((byte) 0);
        TaskWaitList stored = new TaskWaitList();
        // Indexes 0 and 1 get pulse counts 0x12345 and 0x12346, and index 2 gets 0, which makes it
        // the first empty task.
        for (int i = 0; i < 3; i++) {
            stored.selectTask(i);
            stored.setPulseCount(i < 2 ? 0x12345 + i : 0);
            stored.setDeviceData((byte) (0x81 + i));
            image.storeTaskWaitList(stored);
        }
        // Index 1's slots are the dword at 0x108 + 1 * 4 = 0x10C, the data at 0x209 and the device
        // id 5 at 0x249.
        assertEquals(0x12346, MemoryImage.readDword(0x10C));
        assertEquals((byte) 0x82, MemoryImage.readByte(0x209));
        assertEquals(5, MemoryImage.readByte(0x249));

        // The data for index 3 is written straight into the image, to show that filling stops
        // before reaching it.
        MemoryImage.writeByte(0x20B, (byte) 0x44);

        TaskWaitList filled = new TaskWaitList();
        MemoryImage.fillTaskWaitList(filled);
        filled.selectTask(1);
        assertEquals(0x12346, filled.pulseCount);
        assertEquals((byte) 0x82, filled.deviceData);
        assertEquals(5, filled.deviceId);
        filled.selectTask(2);
        assertEquals((byte) 0x83, filled.deviceData);
        filled.selectTask(3);
        // Index 2, the empty task, is still filled with its data, but filling stops there. Index 3
        // therefore keeps 0 instead of the 0x44 in the image.
        assertEquals(0, filled.deviceData);
    }

    @Test
    public void taskSelectionStaysInBoundsAndResetAndClearDiffer() {
        TaskWaitList list = new TaskWaitList();
        list.selectTask(2);
        list.setDeviceData((byte) 7);
        list.setPulseCount(9);
        // Indexes run from 0 to 63 and numbers from 1 to 64. Out-of-range selections return false
        // and leave task 3 (index 2) selected.
        assertFalse(list.selectTask(-1));
        assertFalse(list.selectTask(64));
        assertFalse(list.selectTaskByNumber(0));
        assertFalse(list.selectTaskByNumber(65));
        assertEquals(3, list.number);
        assertTrue(list.selectTaskByNumber(64));
        assertEquals(64, list.number);

        // clearAll zeroes the pulse count but keeps the data byte 7. reset returns to task 1,
        // clears the data and leaves device id 5.
        list.clearAll();
        list.selectTask(2);
        assertEquals(0, list.pulseCount);
        assertEquals(7, list.deviceData);
        list.reset();
        assertEquals(1, list.number);
        list.selectTask(2);
        assertEquals(0, list.deviceData);
        assertEquals(5, list.deviceId);
    }
}
