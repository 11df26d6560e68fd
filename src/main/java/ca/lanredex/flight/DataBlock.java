/*
 * Keeps a fixed-length byte buffer with a read/write cursor and a boolean flag, and records in a
 * dirty bit whether any write actually changed them. Values are stored big-endian, so ints and
 * shorts are built from single bytes in order. readFrom and writeTo move the block to or from a
 * ByteStream as an int flag followed by the raw bytes, clearing the dirty bit. crc32 is a
 * standalone checksum helper.
 */
package ca.lanredex.flight;

public class DataBlock {
    public int length;
    public byte[] bytes;
    public int position;
    public boolean flag;
    public boolean dirty;

    // CRC-32 (reflected polynomial) over data[offset .. offset + length).
    public static long crc32(byte[] data, int offset, int length) {
        // The 256-entry lookup table is rebuilt on every call.
        long[] table = new long[256];

        long crc;
        for(int n = 0; n < 256; ++n) {
            crc = (long)n;

            for(int bit = 0; bit < 8; ++bit) {
                if((crc & 1L) != 0L) {
                    crc = 3988292384L ^ crc >> 1;
                } else {
                    crc >>= 1;
                }
            }

            table[n] = crc;
        }

        crc = 4294967295L;

        for(int index = offset; index < length + offset; ++index) {
            // The data byte is sign-extended to long, but the & 255 after the xor keeps the table
            // index within 0..255.
            crc = table[(int)(crc ^ (long)data[index]) & 255] ^ crc >> 8;
        }

        return crc ^ 4294967295L;
    }

    public DataBlock() {
    }

    public DataBlock(int length) {
        this.bytes = null;
        this.length = length;
        this.bytes = new byte[length];
    }

    public void setFlag(boolean flag) {
        if(this.flag != flag) {
            this.dirty = true;
        }

        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void writeByte(byte value) {
        int pos = this.position;
        // Writing the value already stored leaves dirty unchanged, so rewriting identical data
        // does not count as a change.
        if(this.bytes[pos] != value) {
            this.bytes[pos] = value;
            this.dirty = true;
        }

        this.position = pos + 1;
    }

    public void writeBool(boolean value) {
        if(value) {
            this.writeByte((byte)1);
        } else {
            this.writeByte((byte)0);
        }

    }

    /**
     * High byte first: 0x1234 is written as 0x12 then 0x34.
     */
    public void writeShort(short value) {
        this.writeByte((byte)(value >> 8));
        this.writeByte((byte)value);
    }

    public void writeInt(int value) {
        this.writeShort((short)(value >> 16));
        this.writeShort((short)value);
    }

    public byte readByte() {
        return this.bytes[this.position++];
    }

    public boolean readBool() {
        // Only a stored 1 reads as true; any other byte reads as false.
        return this.readByte() == 1;
    }

    public short readShort() {
        int high = this.readByte() << 8;
        byte low = this.readByte();
        // Masking the low byte stops its sign extension: bytes 0x01, 0xFF give 0x01FF = 511 rather
        // than -1.
        return (short)(high | low & 255);
    }

    public int readInt() {
        int high = this.readShort() << 16;
        short low = this.readShort();
        // The & 0xFFFF mask does the same for the low short.
        return high | low & 0xFFFF;
    }

    public void markDirty() {
        this.dirty = true;
    }

    /**
     * The mode argument is ignored here and in rewind; both only move the cursor to 0.
     */
    public void resetPosition(int mode) {
        this.rewind(0);
    }

    public void rewind(int mode) {
        this.position = 0;
    }

    public int getSerializedSize() {
        // Four extra bytes for the int flag that writeTo puts in front of the data.
        return 4 + this.getLength();
    }

    public int getLength() {
        return this.length;
    }

    public void readFrom(ByteStream stream) {
        this.resetPosition(0);
        this.setFlag(stream.readInt() == 1);
        byte[] target = this.bytes;
        int size = this.getLength();
        // Copies straight from the stream's backing array at its current position, then advances
        // that position by the block length.
        System.arraycopy(stream.data, stream.position, target, 0, size);
        stream.position += size;
        // Cleared last because setFlag above may have set it.
        this.dirty = false;
    }

    public void writeTo(ByteStream stream) {
        this.resetPosition(1);
        stream.writeInt(this.getFlag() ? 1 : 0);
        stream.write(this.bytes, this.getLength());
        this.dirty = false;
    }
}
