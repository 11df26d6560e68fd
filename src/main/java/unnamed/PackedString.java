/*
 * Stores text in a byte array at one of two encodings: 0 keeps two bytes per char, high byte
 * first, and 1 keeps one byte per char with values above 127 mapped through CharCodec. Bit 7 of
 * encoding marks a writable buffer, and only the (size, encoding) constructor sets it; appends to
 * any other instance are ignored. substring shares the array and only moves offset.
 */
package unnamed;

public final class PackedString {
    /**
     * length counts chars, not bytes; offset is the byte position of the first char in data.
     */
    short length;
    int offset;
    byte encoding;
    byte[] data;

    public PackedString() {
    }


    public PackedString(String text) {
        this.encoding = 1;
        this.offset = 0;
        int size = (this.length = (short) text.length());
        this.data = new byte[size];
        for (int i = 0; i < this.length; i++) {
            short ch = (short) text.charAt(i);
            this.data[i] = (byte) (ch > 127 ? CharCodec.encodeChar(ch) : ch);
        }
    }

    /**
     * Stores the first size chars high byte first; for example 'A' (0x0041) becomes bytes 0x00,
     * 0x41.
     */
    public PackedString(char[] buffer, int size) {
        this.encoding = 0;
        this.offset = 0;
        this.length = (short) size;
        int count = size << 1;
        this.data = new byte[count];
        for (int i = 0; i < size; i++) {
            int index = i << 1;
            this.data[index] = (byte) (buffer[i] >> 8);
            this.data[index + 1] = (byte) buffer[i];
        }
    }

    /**
     * size is a char capacity, doubled for encoding 0. No append grows the array, so appends must
     * stay within this capacity.
     */
    public PackedString(int size, int encoding) {
        this.encoding = (byte) (encoding | 0xFFFFFF80);
        int count = size;
        if (encoding == 0) {
            count <<= 1;
        }
        this.data = new byte[count];
        this.offset = 0;
        this.length = 0;
    }

    private boolean isWritable() {
        boolean writable;
        if ((this.encoding & 0xFFFFFF80) != 0) {
            writable = true;
        } else {
            writable = false;
        }
        return writable;
    }

    /**
     * Copies only when the other string fits this encoding: the same encoding, a one-byte source,
     * or a two-byte target. A two-byte source into a one-byte target is skipped silently. Widening
     * turns each one-byte char into two bytes, decoding values above 127, so one-byte 'A' becomes
     * 0x00, 0x41.
     */
    public final PackedString append(PackedString other) {
        if (!isWritable()) {
            return this;
        }
        byte encoding = (byte) (this.encoding & 0x7F);
        byte otherEncoding = (byte) (other.encoding & 0x7F);
        if (((otherEncoding == encoding) || (otherEncoding == 1)) || (encoding == 0)) {
            int dstPos = this.offset + (encoding == 0 ? this.length << 1 : this.length);
            byte[] src = other.data;
            int srcPos = other.offset;
            byte[] dst = this.data;
            short srcLen = other.length;
            if ((otherEncoding != encoding) && ((otherEncoding != 1) || (encoding == 0))) {
                for (int i = srcPos; i < srcPos + srcLen; i++) {
                    short ch = (short) (src[i] & 0xFF);
                    if (ch > 127) {
                        ch = CharCodec.decodeChar(ch);
                    }
                    dst[dstPos++] = (byte) (ch >> 8);
                    dst[dstPos++] = (byte) ch;
                }
            } else {
                System.arraycopy(src, srcPos, dst, dstPos,
                        (encoding == 0 ? srcLen << 1 : srcLen));
            }
            this.length += other.length;
        }
        return this;
    }

    /**
     * length is raised first, and each char is then written at its char index, two bytes for
     * encoding 0 and one otherwise. Chars above 127 are encoded for the one-byte form. There is no
     * capacity check.
     */
    public final PackedString append(String text) {
        if (!isWritable()) {
            return this;
        }
        int baseIndex = this.length;
        this.length += text.length();
        for (int i = 0; i < text.length(); i++) {
            char value = text.charAt(i);
            int index = baseIndex + i;
            if (this.isWritable()) {
                byte encoding = (byte) (this.encoding & 0x7F);
                short ch = (short) value;
                if ((ch > 127) && (encoding != 0)) {
                    ch = CharCodec.encodeChar(ch);
                }
                int writePos = this.offset + (encoding == 0 ? index << 1 : index);
                if (encoding == 0) {
                    this.data[writePos++] = (byte) (ch >> 8);
                }
                this.data[writePos] = (byte) ch;
            }
        }
        return this;
    }

    /**
     * One-byte values above 127 are decoded back through CharCodec; two-byte values are returned
     * as stored.
     */
    public final char charAt(int index) {
        short value = rawChar(index);
        byte encoding = (byte) (this.encoding & 0x7F);
        if ((value > 127) && (encoding != 0)) {
            return (char) CharCodec.decodeChar(value);
        }
        return (char) value;
    }

    /**
     * Returns the stored code without decoding, so indexOf compares raw codes and both strings
     * should use the same encoding.
     */
    final short rawChar(int index) {
        byte encoding = (byte) (this.encoding & 0x7F);
        if (encoding == 0) {
            int readPos = this.offset + (index << 1);
            return (short) (((this.data[readPos] & 0xFF) << 8) | (this.data[(readPos + 1)] & 0xFF));
        }
        return (short) (this.data[(this.offset + index)] & 0xFF);
    }

    public final String toString() {
        StringBuffer builder = new StringBuffer(this.length);
        for (int i = 0; i < this.length; i++) {
            builder.append(charAt(i));
        }
        return builder.toString();
    }

    public final int getLength() {
        return this.length;
    }

    public final int getEncoding() {
        return this.encoding & 0x7F;
    }

    /**
     * end is exclusive. The result shares data and is read-only, since its encoding has bit 7
     * cleared.
     */
    public final PackedString substring(int start, int end) {
        PackedString result = new PackedString();
        result.encoding = (byte) (this.encoding & 0x7F);
        int scale = result.encoding == 0 ? 2 : 1;
        result.length = (short) (end - start);
        result.offset = (this.offset + start * scale);
        result.data = this.data;
        return result;
    }

    /**
     * Naive search returning the first char index; "banana" with "nan" gives 2. An empty pattern
     * returns -1 because the inner loop never runs.
     */
    public final int indexOf(PackedString pattern) {
        for (int i = 0; i < this.length; i++) {
            for (int j = 0; (j < pattern.length) && (i + j < this.length) && (rawChar(i + j) == pattern.rawChar(j)); j++) {
                if (j == pattern.length - 1) {
                    return i;
                }
            }
        }
        return -1;
    }
}
