/*
 * Plain holder of byte and short register fields plus the owning ProgramFragment. RegisterAccessor
 * reads and writes the four byte pairs and word0 to word2. The byte0-3 and word3-6 fields have no
 * accessor there.
 */
package com.zenviria.usbcontroller;

/**
 * Block of register values used by RegisterAccessor
 */
final class RegisterBlock {
    public byte lowByte0;
    public byte highByte0;
    public byte lowByte1;
    public byte highByte1;
    public byte lowByte2;
    public byte highByte2;
    public byte lowByte3;
    public byte highByte3;
    public short word0;
    public short word1;
    public short word2;
    public byte  byte0;
    public byte  byte1;
    public byte  byte2;
    public byte  byte3;
    public short word3;
    public short word4;
    public short word5;
    public short word6;
    final ProgramFragment owner;

    RegisterBlock(ProgramFragment form) { owner = form; }

}
