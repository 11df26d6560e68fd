package unnamed;

public final class ByteUtils {
    // Combines bits 4-5 and the low nibble into one index, 13 values per step of the upper bits.
    public static short decodeCell(byte code) {
        // Example: 0x25 gives 2 * 13 + 5 = 31; bits 6 and 7 are ignored.
        return (short) ((byte) ((code & 0x30) >> 4) * 13 + (byte) (code & 0xf));
    }

    public static void copyBytes(byte[] source, byte[] target, int length) {
        for (int index = 0; index < length; index++) {
            target[index] = source[index];
        }
    }

    /**
     * Sets the first length entries to -1.
     */
    public static void fillBytes(byte[] target, int length) {
        for (int index = 0; index < length; index++) {
            target[index] = -1;
        }
    }
}
