/*
 * Wraps a RegisterBlock, presenting its byte pairs as 16-bit values and its word fields directly.
 * Each pair getter masks the high and low bytes to 0-255 before joining them, so the low byte's
 * sign bit cannot leak into the high half. Each pair setter splits its argument into those two
 * bytes and returns the value rebuilt from them. Only pairs 0 to 3 and words 0 to 2 are exposed.
 */
package com.zenviria.usbcontroller;

final class RegisterAccessor {
    RegisterBlock block;
    final ProgramFragment owner;

    RegisterAccessor(ProgramFragment form) {
        owner = form;
        block = new RegisterBlock(form);
    }

    // Get and set the register pairs
    //
    public short getPair0() { return (short)(((block.highByte0 & 0x00ff) << 8) | (block.lowByte0 & 0x00ff)); }
    /**
     * Example: in = (short)0x12F4 stores highByte0 = 0x12 and lowByte0 = (byte)0xF4, and the
     * rebuilt 0x12F4 is returned; a negative input such as -1 also comes back unchanged.
     */
    public short setPair0(short in) {
        block.highByte0 = (byte)(in >> 8);
        block.lowByte0 = (byte)(in);

        return (short)(((block.highByte0 & 0x00ff) << 8) | (block.lowByte0 & 0x00ff));
    }
    public short getPair1() { return (short)(((block.highByte1 & 0x00ff) << 8) | (block.lowByte1 & 0x00ff)); }
    public short setPair1(short in) {
        block.highByte1 = (byte)(in >> 8);
        block.lowByte1  = (byte)(in);

        return (short)(((block.highByte1 & 0x00ff) << 8) | (block.lowByte1 & 0x00ff));
    }
    public short getPair2() { return (short)(((block.highByte2 & 0x00ff) << 8) | (block.lowByte2 & 0x00ff)); }
    public short setPair2(short in) {
        block.highByte2 = (byte)(in >> 8);
        block.lowByte2  = (byte)(in);

        return (short)(((block.highByte2 & 0x00ff) << 8) | (block.lowByte2 & 0x00ff));
    }
    public short getPair3() { return (short)(((block.highByte3 & 0x00ff) << 8) | (block.lowByte3 & 0x00ff)); }
    public short setPair3(short in) {
        block.highByte3 = (byte)(in >> 8);
        block.lowByte3  = (byte)(in);

        return (short)(((block.highByte3 & 0x00ff) << 8) | (block.lowByte3 & 0x00ff));
    }

    // Get and set the integer registers
    //
    public short getWord0() { return block.word0; }
    public short setWord0(short in) {
        block.word0 = in;
        return block.word0;
    }
    public short getWord1() { return block.word1; }
    public short setWord1(short in) {
        block.word1 = in;
        return block.word1;
    }
    public short getWord2() { return block.word2; }
    public short setWord2(short in) {
        block.word2 = in;
        return block.word2;
    }

}
