/*
 * Reads a resource stored as numbered chunk files and presents them as one stream. Each chunk is
 * opened as a classpath resource named by the stored path plus the block number. The first chunk
 * starts with two big-endian ints, the block size and the total length, which the constructor
 * reads before seeking back to offset 0. read and readByte move to the next chunk when position
 * reaches blockLength. seek reopens a chunk only when it must move backwards or to another block.
 */
package ca.lanredex.flight;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceStream extends BaseSlot {
    private InputStream stream;
    private CString path;
    private int blockSize;
    private int totalLength;
    private int blockIndex;
    private int position;
    private int blockLength;
    private byte[] buffer = new byte[4];

    public ResourceStream(CString filename) {
        this.path = new CString();
        CString root = CString.fromChar((byte) 47);
        CString name = filename;
        CString ext = CString.fromChar((byte) 46);
        this.path.assign(root.concat(name).concat(ext));
        this.openBlock(0);
        int i = (this.stream != null ? 1 : 0);
        if (i != 0) {
            // These temporary lengths let the two header ints be read before the real block size
            // is known; blockSize is still 0, so openBlock left blockLength alone.
            this.totalLength = 4096;
            this.blockLength = this.totalLength;
            int firstSize = this.readInt();
            int secondSize = this.readInt();
            // After the two reads position is already 8. Raising it to 16 makes seek(0) take its
            // reopen branch, so reading restarts at the first byte of block 0.
            this.position = this.position + 8;
            // A zero block size means a single block of the total length. Otherwise the smaller
            // value wins, so 1024 and 3000 give 1024-byte blocks.
            if (firstSize != 0) {
                if (secondSize < firstSize) {
                    firstSize = secondSize;
                }
            } else {
                firstSize = secondSize;
            }
            this.blockLength = firstSize;
            this.totalLength = secondSize;
            this.blockSize = firstSize;
            this.seek(0);
        }
    }

    /**
     * Copies across block boundaries. It returns the count copied so far when no further block has
     * data, and otherwise the full length.
     */
    public final int read(byte[] buffer, int offset, int length) {
        int remaining = length;
        int end = offset + length;
        do {
            int step = this.blockLength - this.position;
            if (step <= 0) {
                this.closeStream();
                this.blockIndex++;
                this.openBlock(this.blockIndex);
                step = this.blockLength;
                if (step <= 0) {
                    return length - remaining;
                }
            }
            int chunk = MathUtil.min(remaining, step);
            try {
                int written = 0;
                while (true) {
                    written += this.stream.read(buffer, (end - remaining) + written, chunk - written);
                    if (written == chunk) {
                        break;
                    }
                    if (written < 0) {
                        throw new IOException();
                    }
                }
            } catch (Exception e) {
            }
            this.position = this.position + chunk;
            remaining -= chunk;
        } while (remaining > 0);
        return length;
    }

    public final int readInt() {
        byte[] b = this.buffer;
        this.read(b, 0, 4);
        // Big-endian, so bytes 00 00 10 00 give 4096.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public final byte readByte() {
        if (this.position >= this.blockLength) {
            this.closeStream();
            this.blockIndex++;
            this.openBlock(this.blockIndex);
        }
        byte[] buf = this.buffer;
        try {
            int r;
            do {
                r = this.stream.read(buf, 0, 1);
            } while (r == 0);
            if (r < 0) {
                throw new IOException();
            }
        } catch (Exception e) {
        }
        this.position++;
        return buf[0];
    }

    /**
     * Maps the offset to a block and an offset within it: with blockSize 1024, offset 1500 gives
     * block 1 at 476. An offset at or past the end goes to the end of the last block, which is 952
     * in block 2 for a total of 3000. Moving forward within the current block only skips the
     * difference.
     */
    public final void seek(int offset) {
        int bs;
        bs = this.blockSize;
        int byteOffset = offset;
        int offsetInBlock;
        int targetBlock;
        if (byteOffset >= this.totalLength) {
            targetBlock = (this.totalLength - 1) / bs;
            offsetInBlock = this.totalLength - targetBlock * bs;
        } else {
            targetBlock = byteOffset / bs;
            offsetInBlock = byteOffset % bs;
        }
        int skipped = 0;
        int toSkip = offsetInBlock;
        if (targetBlock == this.blockIndex && toSkip >= this.position) {
            toSkip -= this.position;
        } else {
            this.blockIndex = targetBlock;
            this.closeStream();
            this.openBlock(this.blockIndex);
        }
        try {
            int step = -1;
            // skip may return fewer bytes than asked, so it repeats until the count is reached or
            // it returns 0.
            while (skipped < toSkip && step != 0) {
                step = (int) this.stream.skip(toSkip - skipped);
                skipped += step;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.position = this.position + skipped;
    }

    public final void close() {
        this.closeStream();
    }

    private void closeStream() {
        try {
            this.stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.stream = null;
    }

    private void openBlock(int blockNum) {
        if (this.blockSize > 0) {
            // Blocks below numBlocks are full size and later ones get the remainder, so a total of
            // 3000 with size 1024 gives 1024, 1024 and 952.
            int numBlocks = this.totalLength / this.blockSize;
            this.blockLength = blockNum < numBlocks ? this.blockSize : this.totalLength - numBlocks * this.blockSize;
        }
        this.position = 0;
        String chunkName = TextEntry.bufferToString(this.path.concat(new CString(blockNum)));
        InputStream input = System.out.getClass().getResourceAsStream(chunkName);
        if (input == null) {
            this.stream = null;
            return;
        }
        this.stream = input;
    }
}
