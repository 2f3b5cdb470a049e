package com.zenviria.usbcontroller;

import android.app.Fragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * All buffers and address bounds are static. Every instance shares them, and each constructor call
 * replaces the arrays for all users.
 */
class MemoryImage {
    // Map for memory contents on usb device (microcontroller unit)
    public static byte[] memory;

    // Parallel auxiliary area
    public static byte[] auxMemory;

    // Scratch area for transient uses
    public static byte[] scratch;

    public static long counter;

    public static short tempA = 0, tempB = 0, tempC = 0;

    // Address range of the current image
    //
    static short startAddress = 256;
    static short endAddress = 0;

    private static short cursorA = 0;
    private static short cursorB = 0;

    public static short spare = 0;
    public int   flags = 0;

    private static String marker = "\0";

    // Create a new, zero-filled memory image
    //
    public MemoryImage() {
        // Default image of 4096 bytes with no auxiliary area. Accessors only mask to 0xFFFF, so
        // addresses must stay below 4096 here.
        this(4096, 0);
    }

    public MemoryImage(byte localities) {
        // The argument is unused. This builds a 64 KB image that matches the 0xFFFF mask, plus a
        // 256-byte auxiliary area whose addresses must stay below 256.
        this(64 * 1024, 256);
    }

    private MemoryImage(int sizeMemory, int sizeAuxiliary) {

        // Allocate in heap space for the memory matrix
        memory = new byte[sizeMemory];
        assert memory != null;
        Arrays.fill(memory, (byte)0);

        if (0 != sizeAuxiliary) {
            // Allocate in heap space for the auxiliary matrix
            auxMemory = new byte[sizeAuxiliary];
            assert auxMemory != null;
            Arrays.fill(auxMemory, (byte)0);
        }
        else
            auxMemory = null;

        // Nullify the scratch matrix
        scratch   = null;

        // An empty range at 256 means no range has been loaded or stored yet.
        startAddress = 256;
        endAddress = 256;

        cursorA = 0;
        cursorB = 0;
    }

    /**
     * The arrays are static and belong to the newest instance too, so finalizing one leaves them.
     */
    @Override
    public void finalize() {
    }

    public void reset() {
    }

    /**
     * The range 0x100 to 0x300 spans the task table slots at 0x108, 0x208 and 0x248.
     */
    public void resetRange() {
        startAddress = 256;
        endAddress = 0x300;
    }

    public boolean isBusy()
    {
        return false;
    }

    // Single byte retrieval from auxiliary memory
    public static byte readAuxByte(int address) { return auxMemory[(address & 0x0ffff)]; }

    // Single byte retrieval from memory image
    public static byte readByte(int address) { return memory[(address & 0x0ffff)]; }

    // Single byte writing into memory image
    //
    public static byte writeByte(int address, byte in) {
        // The 0xFFFF mask wraps the address into 64 KB. For example, 0x10005 writes index 5.
        memory[(address & 0x0ffff)] = in;
        return in;
    }

    // Single byte writing into auxiliary memory
    //
    public static byte writeAuxByte(int address, byte in) {
        auxMemory[(address & 0x0ffff)] = (byte)(in & 0x0ff);
        return auxMemory[(address & 0x0ffff)];
    }

    // Single byte retrieval from memory image, sign-extended to a short
    //
    public static short readUnsignedByte(int address) {
        // A stored 0xF0 comes back as -16, not 240.
        return memory[(address & 0x0ffff)];
    }

    // Two byte short retrieval from memory image (in Intel little endian order)
    //
    public static short readWord(int address) {
        // The high byte stays unmasked to carry the sign. The low byte is masked so 0x80 adds
        // rather than subtracts. Bytes 34 12 give 0x1234. The mask is applied before the +1, so
        // (address & 0xFFFF) + 1 must lie inside memory.
        return (short)((memory[(address & 0x0ffff) + 1] << 8) + (memory[(address & 0x0ffff) + 0] & 0x0ff));
    }

    // Four byte integer retrieval from memory image (in Intel little endian order)
    //
    public static int readDword(int address) {
        // Bytes 78 56 34 12 give 0x12345678. Only the top byte keeps its sign.
        int pwm = (memory[(address & 0x0ffff) + 3] << 24) + ((memory[(address & 0x0ffff) + 2] & 0x0ff) << 16) +
                ((memory[(address & 0x0ffff) + 1] & 0x0ff) << 8) + (memory[(address & 0x0ffff) + 0] & 0x0ff);
        return pwm;
    }

    // Two byte short insertion into memory image (in Intel little endian order)
    //
    public static short writeWord(int address, short value) {
        // The low byte goes at the address and the high byte at the next one. 0x1234 stores 34
        // then 12.
        memory[(address & 0x0ffff) + 1] = (byte)(value >> 8);
        memory[(address & 0x0ffff) + 0] = (byte)(value);

        return value;
    }

    // Fill the TaskWaitList with the values stored in the memory image
    //
    public static void fillTaskWaitList(TaskWaitList twl) {
        // Task i keeps a 4-byte pulse count at 0x108 + 4*i, a data byte at 0x208 + i, and an id
        // byte at 0x248 + i. For task 2 these are 0x110, 0x20A and 0x24A.
        for (int i = 0; i < TaskWaitList.taskCount; i++) {
            twl.selectTask(i);
            twl.setPulseCount(MemoryImage.readDword(0x108 + i * Integer.SIZE/Byte.SIZE));
            twl.setDeviceData(MemoryImage.readByte(0x208 + i * Byte.SIZE/Byte.SIZE));
            twl.setDeviceId(MemoryImage.readByte(0x248 + i * Byte.SIZE/Byte.SIZE));

            // number is one-based. When the loop stops, it counts the entries read, including the
            // first empty one that stopped it.
            twl.number = i + 1;
            // A zero pulse count or a zero device id ends the list before taskCount.
            if (MemoryImage.readDword(0x108 + i * Integer.SIZE/Byte.SIZE) == 0 || MemoryImage.readByte(0x248 + i * Byte.SIZE/Byte.SIZE) == 0)
                break;
        }

        // The first task is left selected for callers.
        twl.selectTask(0);
    }

    // Store the current TaskWaitList entry into the memory image
    //
    public final void storeTaskWaitList(TaskWaitList twl) {
        // The range is reset first so a later save covers the task table.
        this.resetRange();

        // number is one-based, so entry 1 goes into slot 0.
        int taskNumber = twl.number - 1;

        // Put in the pulse count
        int pwm = twl.pulseCount;
        // Stored little-endian to match readDword. 0x12345678 is laid out as 78 56 34 12 from the
        // slot start.
        memory[((0x108 + taskNumber * Integer.SIZE/Byte.SIZE) & 0x0ffff) + 3] = (byte)(pwm >> 24);
        memory[((0x108 + taskNumber * Integer.SIZE/Byte.SIZE) & 0x0ffff) + 2] = (byte)(pwm >> 16);
        memory[((0x108 + taskNumber * Integer.SIZE/Byte.SIZE) & 0x0ffff) + 1] = (byte)(pwm >> 8);
        memory[((0x108 + taskNumber * Integer.SIZE/Byte.SIZE) & 0x0ffff) + 0] = (byte)(pwm);

        // + binds tighter than &, so the mask applies to the whole sum, as in readByte.
        memory[(0x208 + taskNumber * Byte.SIZE/Byte.SIZE & 0x0ffff)] = twl.deviceData;
        memory[(0x248 + taskNumber * Byte.SIZE/Byte.SIZE & 0x0ffff)] = twl.deviceId;
    }

    public void clearCache() { }

    public int attachFragment(Fragment context) {
        return 0;
    }

    public static short getStartAddress() { return startAddress; }

    public static short getEndAddress() { return endAddress; }

    // Load a memory image from a stream in the format given by the file extension
    //
    public static int loadImage(DataInputStream dis, BufferedReader bis, String extension) {
        // Only the .HEX path counts loaded bytes. A read error returns -1.
        int count   = 0;
        int length  = 0;
        int address = 0;

        try {
            // Handle special formats
            if (0 == extension.compareToIgnoreCase(".HEX")) {
                // The extension comparison ignores case but needs the leading dot. ".hex" matches,
                // "hex" does not.
                count = loadHexRecords(bis, (short)0);
            }
            else {
                // Formats starting with an address and length header
                if ((0 == extension.compareToIgnoreCase(".R65"))
                        || (0 == extension.compareToIgnoreCase(".R02"))
                        || (0 == extension.compareToIgnoreCase(".R68"))
                        || (0 == extension.compareToIgnoreCase(".R11"))
                        || (0 == extension.compareToIgnoreCase(".R80"))
                        || (0 == extension.compareToIgnoreCase(".R85"))
                        || (0 == extension.compareToIgnoreCase(".R86"))
                        || (0 == extension.compareToIgnoreCase(".R88"))
                        || (0 == extension.compareToIgnoreCase(".R96"))
                        || (0 == extension.compareToIgnoreCase(".ROM"))
                        ) {
                    // DataInputStream reads these shorts big-endian, unlike the little-endian
                    // words inside the image.
                    address = dis.readUnsignedShort();
                    length  = dis.readUnsignedShort();
                }
                else {
                    if (0 == extension.compareToIgnoreCase(".COM")) {
                        address = 256;
                        length = dis.available();
                    }
                    else {
                        length = dis.available();
                        address = 0;
                    }
                }

                dis.readFully(memory, address, length);
                startAddress = (short)address;
                endAddress = (short)(address + length);

                if (0 == length) count = endAddress - startAddress;
            }
        }
        catch (IOException ioe) { count = -1; }

        return count;
    }

    // Access current contents of memory as the source of a file body
    // Supply touched map header for memory image
    public static int saveImage(DataOutputStream dos, BufferedWriter bos, String extension) {
        // endAddress itself is excluded. After resetRange this is 0x200 bytes starting at 0x100.
        short base     = startAddress;
        short length   = (short)(endAddress - startAddress);

        try {
            if (0 == extension.compareToIgnoreCase(".HEX")) {
                // HEX output returns its extent. The binary path returns 0 on success and -1 on
                // error.
                return saveHexRecords(bos, base, length);
            }

            // Prepend address and length
            dos.writeShort(base);
            dos.writeShort(length);
            dos.write(memory, base & 0x0ffff, length & 0x0ffff);
        }
        catch (IOException ioe) { return -1; }
        return 0;
    }

    // Load Intel HEX records into indexed memory
    private static int loadHexRecords(BufferedReader bis, short delayedBase) {
        // Reads data records until a line is null, 8 characters or shorter, or has something other
        // than '0' at index 8. Hex digits must be uppercase to decode correctly.
        int     index      = 0;
        int     extent     = 0;
        boolean init       = true;

        try {
            String record;
            char   data[];

            // Scan to the end of the data records
            do {
                record = bis.readLine();
                data   = (record != null) ? record.toCharArray() : null;

                if ((record != null) && (8 < record.length()) && ('0' == data[8])) {
                    int v = 0;
                    int length = 0;

                    // A digit decodes as char - '0', or as 10 + char - 'A' for letters. "10" at
                    // positions 1 and 2 gives length 16.
                    length  = (('9' < data[1]) ? (10 + data[1] - 'A') : (data[1] - '0')) * 0x10;
                    length += (('9' < data[2]) ? (10 + data[2] - 'A') : (data[2] - '0'));

                    // "0100" gives 0x0100. The short cast turns 0x8000 and above negative, and
                    // writeByte's mask brings them back into range.
                    int offset = (('9' < data[3]) ? (10 + data[3] - 'A') : (data[3] - '0')) * 0x10;
                    offset  = ((offset + (('9' < data[4]) ? (10 + data[4] - 'A') : (data[4] - '0'))) * 0x10);
                    offset  = ((offset + (('9' < data[5]) ? (10 + data[5] - 'A') : (data[5] - '0'))) * 0x10);
                    offset  = (short)(offset + (('9' < data[6]) ? (10 + data[6] - 'A') : (data[6] - '0')));

                    // The first record's address becomes startAddress. The assertion is checked
                    // only when assertions are enabled.
                    if (init) {
                        assert (0 == delayedBase) || (-1 == delayedBase) || (offset == delayedBase);
                        init = false;
                        delayedBase = (short)offset;
                    }

                    // Data starts at character 9 with two characters per byte, so byte k sits at
                    // 9+2k and 10+2k.
                    for (index = 0; index < length; index++) {
                        v = (('9' < data[(index * 2 + 9 + 0)]) ? (10 + data[(index * 2 + 9 + 0)] - 'A') : (data[(index * 2 + 9 + 0)] - '0'));
                        writeByte(offset + index, (byte)((v * 0x10) + ((('9' < data[(index * 2 + 9 + 1)]) ? (10 + data[(index * 2 + 9 + 1)] - 'A') : (data[(index * 2 + 9 + 1)] - '0')))));
                    }

                    // extent follows the end of the last record read, not the highest address
                    // seen.
                    if ((null != record) && (8 < record.length()) && ('0' == data[8]))
                        extent = offset + index;
                }
            } while ((record != null) && (8 < record.length()) && ('0' == data[8]));

            startAddress = delayedBase;
            endAddress = (short)extent;

            // Span from the first record's start to the last record's end. Two 16-byte records at
            // 0x100 and 0x110 give 0x20.
            return endAddress - startAddress;
        }
        catch (IOException ioe) { }

        return -1;
    }

    // Save Intel HEX records using the objcode header as starting address and length
    private static int saveHexRecords(BufferedWriter bos, short offset, short length) {
        // Writes 16-byte records until length is covered, rounding up. A length of 20 gives two
        // records, and a length of 0 still gives one. An end record follows.
        byte    checksum;
        int     extent   = 0xFFFF & length;
        int     maximum  = 0xFFFF & length;
        int     count    = 0;

        try {
            // Loop over the address range in format open to output
            do {
                // Reset the checksum and write record headers and after-block checksum
                String record = String.format(":%02X%04X%02X", 16, (offset + count) & 0x0ffff, 0);
                // The checksum adds the length, both address bytes, the type and the data in byte
                // arithmetic, so it wraps mod 256.
                checksum  = (byte)0x10;                                     // Computed line length
                checksum += (byte)(((offset + count) & 0x0ffff) / 256);     // Computed high order address
                checksum += (byte)((offset + count) % 256);                 // Computed low order address
                checksum +=  0;                                             // Computed extension

                int j=0;
                for (  j = 0; j != 16; j++) {
                    record = record.concat(String.format("%02X", readByte(offset + count + j)));
                    checksum += readByte(offset + count + j);
                }
                count += j;

                // Compute and append the checksum
                int checkVal = ((~checksum) + 1);
                record = record.concat(String.format("%02X\r\n", checkVal & 0xff));
                bos.write(record);
            } while (count < maximum);

            // Write file closing record including checksum following a CRLF newline
            bos.write(":00000001FF\r\n", 0, 13);
        }
        catch (IOException ioe) { extent = 0; }

        // Returns the requested length, not the padded count written, or 0 if a write failed.
        return extent;
    }

}
