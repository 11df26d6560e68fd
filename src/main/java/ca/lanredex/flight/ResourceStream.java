package ca.lanredex.flight;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceStream extends BaseSlot {
    private InputStream stream;
    private CString path;
    private int blockSize;
    private int totalPosition;
    private int blockIndex;
    private int position;
    private int blockLength;
    private byte[] buffer = new byte[4];

    public ResourceStream(CString filename) {
        this.path = new CString();
        CString root = CString.fromChar((byte) 47);
        CString name = filename;
        final ResourceStream resourceStream = this;
        CString ext = CString.fromChar((byte) 46);
        resourceStream.path.assign(root.concat(name).concat(ext));
        resourceStream.openBlock(0);
        int i = (resourceStream.stream != null ? 1 : 0);
        if (i != 0) {
            resourceStream.totalPosition = 4096;
            resourceStream.blockLength = resourceStream.totalPosition;
            int firstSize = resourceStream.readInt();
            int secondSize = resourceStream.readInt();
            resourceStream.position = resourceStream.position + 8;
            if (firstSize != 0) {
                if (secondSize < firstSize) {
                    firstSize = secondSize;
                }
            } else {
                firstSize = secondSize;
            }
            resourceStream.blockLength = firstSize;
            resourceStream.totalPosition = secondSize;
            resourceStream.blockSize = firstSize;
            resourceStream.seek(0);
        }
    }

    public final int read(byte[] buffer, int offset, int length) {
        int i = length;
        final byte[] destBuffer = buffer;
        int total = offset + length;
        ResourceStream resourceStream = this;
        do {
            int step = resourceStream.blockLength - resourceStream.position;
            if (step <= 0) {
                resourceStream.closeStream();
                ResourceStream nextStream = resourceStream;
                nextStream.blockIndex++;
                nextStream.openBlock(nextStream.blockIndex);
                step = nextStream.blockLength;
                if (step <= 0) {
                    return length - i;
                }
            }
            int chunk = MathUtil.min(i, step);
            try {
                int written = 0;
                while (true) {
                    written += resourceStream.stream.read(destBuffer, (total - i) + written, chunk - written);
                    if (written == chunk) {
                        break;
                    }
                    if (written < 0) {
                        throw new IOException();
                    }
                }
            } catch (Exception e) {
            }
            resourceStream.position = resourceStream.position + chunk;
            i -= chunk;
        } while (i > 0);
        return length;
    }

    public final int readInt() {
        byte[] b = this.buffer;
        this.read(b, 0, 4);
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

    public final void seek(int offset) {
        int bs;
        bs = this.blockSize;
        final ResourceStream stream = this;
        int byteOffset = offset;
        int n3;
        int n2;
        if (byteOffset >= stream.totalPosition) {
            n2 = (stream.totalPosition - 1) / bs;
            n3 = stream.totalPosition - n2 * bs;
        } else {
            n2 = byteOffset / bs;
            n3 = byteOffset % bs;
        }
        int n4 = 0;
        int n5 = n3;
        if (n2 == stream.blockIndex && n5 >= stream.position) {
            n5 -= stream.position;
        } else {
            stream.blockIndex = n2;
            stream.closeStream();
            stream.openBlock(stream.blockIndex);
        }
        try {
            int n6 = -1;
            while (n4 < n5 && n6 != 0) {
                n6 = (int) stream.stream.skip(n5 - n4);
                n4 += n6;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final ResourceStream resourceStream5 = stream;
        resourceStream5.position = resourceStream5.position + n4;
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
            int numBlocks = this.totalPosition / this.blockSize;
            this.blockLength = blockNum < numBlocks ? this.blockSize : this.totalPosition - numBlocks * this.blockSize;
        }
        this.position = 0;
        int n = blockNum;
        final ResourceStream resourceStream = this;
        String chunkName = TextEntry.bufferToString(resourceStream.path.concat(new CString(n)));
        InputStream input = System.out.getClass().getResourceAsStream(chunkName);
        if (input == null) {
            this.stream = null;
            return;
        }
        this.stream = input;
    }
}
