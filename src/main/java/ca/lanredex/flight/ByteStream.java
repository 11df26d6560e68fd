/*
 * Treats a named record as a byte buffer whose first four bytes hold a CRC32 of the rest. Mode 0
 * loads the record through RecordSet, checks the stored checksum into checksumOk and leaves
 * position at 4. Modes 1 and 2 start an empty buffer with four spare bytes. Reads and writes are
 * big-endian and advance position, and writes extend dataEnd. For non-zero modes, close computes
 * the checksum over bytes 4 to dataEnd, stores it at the front and writes the record back;
 * afterwards data is null.
 */
package ca.lanredex.flight;

public final class ByteStream extends BaseSlot {
	private CString recordName;
	private byte mode;
	private int size;
	public boolean checksumOk;
	private int capacity;
	public byte[] data;
	private int dataEnd;
	public int position;
	private boolean closed;
	private byte[] scratch = new byte[4];

	public ByteStream(CString src, byte mode, int capacity) {
		this(src, mode, capacity, (byte)0);
	}
	
	private ByteStream(CString src, byte mode, int capacity, byte ignore) {
		this.mode = mode;
		// size starts at -1 so that mode 0 asks RecordSet for the stored record size.
		this.size = -1;
		this.recordName = new CString(src);
		switch (this.mode) {
        case 0:
            int recordSize;
            if (this.size < 0 && (recordSize = RecordSet.getRecordSize(this.recordName)) > 0)
                this.size = recordSize;
            // A positive record size is what lets loading go ahead; the array allocated here is
            // replaced by the one transferRecord returns.
            this.capacity = this.size;
            if (this.capacity > 0)
                this.data = new byte[this.capacity];
            boolean ok = false;
            if (this.data != null) {
                this.data = RecordSet.transferRecord(this.recordName, null, 0, false);
                if (this.data != null) {
                    this.capacity = this.size = this.dataEnd = this.data.length;
                    this.position = 4;
                    // the first four bytes hold a CRC32 of the remaining data
                    if (this.size > 4) {
                        int crc = (int)DataBlock.crc32(this.data, 4, this.dataEnd - 4);
                        // readInt reads at position, so position is moved to 0 for the stored
                        // checksum and back to 4 for the payload.
                        this.position = 0;
                        int n = readInt();
                        this.position = 4;
                        // A missing record, or one of four bytes or fewer, leaves checksumOk
                        // false.
                        ok = (crc == n);
                    }
                }
            }
            this.checksumOk = ok;
            break;
        case 1:
        case 2:
            // The extra four bytes reserve the checksum slot ahead of the caller's capacity.
            this.capacity = capacity + 4;
            this.data = new byte[this.capacity];
            this.position = this.dataEnd = this.size = 4;
            this.checksumOk = true;
            break;
        default:
            break;
        }
    }
	
	public final byte readByte() {
		return data[position++];
	}
	
	public final int readInt() {
		byte[] bytes = data;
		return ((bytes[position++] & 0xff) << 24 | (bytes[position++] & 0xff) << 16 | (bytes[position++] & 0xff) << 8 | (bytes[position++] & 0xff));
	}
	
	public final void writeInt(int value) {
		scratch[0] = (byte)(0xFF & (value>>24));
		scratch[1] = (byte)(0xFF & (value>>16));
		scratch[2] = (byte)(0xFF & (value>>8));
		scratch[3] = (byte)(0xFF & (value>>0));
		write(scratch, 4);
	}
	
	/**
	 * Copies n bytes from the start of the given array with no growth, so writing past capacity
	 * throws ArrayIndexOutOfBoundsException. Rewriting earlier bytes leaves dataEnd where it was.
	 */
	public final int write(byte[] data, int n) {
        System.arraycopy(data, 0, this.data, this.position, n);
        this.position += n;
        if (this.position > this.dataEnd) {
            this.dataEnd = this.position;
            this.size = this.dataEnd;
        }
        return n;
    }
	
	public final void close() {
		// closed stops a second write-back; a mode-0 stream is only released.
		if(closed) return;
        closed = true;
		if (data == null) return;
        if(mode != 0) {
            // store the checksum in front of the data before writing it back
            int crc = (int)DataBlock.crc32(data, 4, dataEnd - 4);
            // Rewinding to 0 makes writeInt fill the checksum slot, and dataEnd stays past it.
            position = 0;
            writeInt(crc);
            byte[] temp;
            if((temp = RecordSet.transferRecord(recordName, data, dataEnd, true)) != null) {
            	int tempSize = temp.length;
            }
        }
        data = null;
        recordName = null;
	}
}
