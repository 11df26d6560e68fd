/*
 * Rebuilds an encoded image from a compact stream and decodes it. read takes a body byte count,
 * two table sizes and a keep-bytes flag from the reader, and sizes a byte array. It then fills the
 * array in order, putting stream sections between fixed markers written by TextEntry.writeChars,
 * and passes it to buildImage. buildImage can patch a separate colour payload in at fixed offsets
 * before Image.createImage decodes it, and it records width and height. The assembled bytes stay
 * in data only when the stream sets the flag.
 */
package ca.lanredex.flight;

import javax.microedition.lcdui.Image;

public class BitmapImage extends ImageSprite {
	private Image image;
	
	// rebuilds the complete image file from the stored parts
	public void read(GameStateScreen reader) {
		int nByteRead = reader.readInt();
		short paletteDataSize = reader.readShort();
		short clutDataSize = reader.readShort();
		boolean keepRawData = reader.readBool();
		
		int headerSize = 17+8+8;
		int palSize = 3*paletteDataSize;
		if (paletteDataSize > 0) {
			palSize += 12;
			headerSize = palSize + 17+8+8;
		}
		// A colour table adds its own count plus fixed framing to the header size. Its bytes plus
		// four are taken out of the body count because they are read as their own section below.
		int clutByteSize =  clutDataSize;
		if (clutDataSize > 0) {
			clutByteSize += 12;
			headerSize += clutByteSize;
			nByteRead -= (clutDataSize+4);
		}
		int suffixSize = 4 - 21 + 12 + 4;
		int totalSize = headerSize + (nByteRead + suffixSize);
		byte[] result = new byte[totalSize];
		// writeChars and readInto both return the next free position, so the calls chain: the
		// marker goes at offset 0 and 17 stream bytes follow it.
		int headerEnd = readInto(reader, 17, result, TextEntry.writeChars("\u8950\u4E47\u0D0A\u1A0A\0\r\u4948\u4452", result, 0));
		// Nothing is read into the palSize region here; it is skipped and stays zero unless
		// buildImage writes into it.
		int pos = headerEnd + palSize;
		if (clutDataSize > 0) {
			result[pos++] = 0;
			result[pos++] = 0;
			// The colour-table length is written big-endian as four bytes, with the top two always
			// zero.
			result[pos++] = (byte)(clutDataSize>>>8);
			result[pos++] = (byte)(clutDataSize);
			pos = readInto(reader, clutDataSize + 4, result, TextEntry.writeChars("\u7452\u4E53", result, pos));
		}
		pos = readInto(reader, 4, result, pos);
		pos = TextEntry.writeChars("\u4944\u4154", result, pos);
		pos = readInto(reader, nByteRead-21, result, pos); 
		TextEntry.writeChars("\0\0\u4945\u4E44\uAE42\u6082", result, pos);
		// The type-33 object read after the image sections carries the optional colour payload
		// that buildImage copies in.
		Payload clutData = (Payload)reader.readObject((byte)33, false, false);
		if (clutData != null) {
			buildImage(result, clutData.data);
		} else {
			buildImage(result, null);
		}
		// The decoded Image is kept either way; only the byte copy is dropped.
		if(!keepRawData) {
			result = null;
		}
		data = result;
	}
	
	public void readExtra(Payload clutData) {
		
	}

	public final Image getImage() {
		return image;
	}
	
	/**
	 * Reads nByte bytes into data at pos and returns the position just past them.
	 */
	private static int readInto(GameStateScreen reader, int nByte, byte[] data, int pos) {
		reader.read(data, pos, nByte);
		pos += nByte;
		return pos;
	}
	
	/**
	 * With a payload, its length minus four is written big-endian at offsets 33 to 36, a four-char
	 * marker at 37 and the whole payload from 41. The array must be large enough to hold it at
	 * that offset.
	 */
	public final void buildImage(byte[] data, byte[] clutData) {
		if (clutData != null) {
			int clutDataSize = (clutData.length-4);
			data[33] = 0;
			data[34] = 0;
			data[35] = (byte)(clutDataSize>>>8);
			data[36] = (byte)(clutDataSize);
			TextEntry.writeChars("\u504C\u5445", data, 37);
			System.arraycopy(clutData, 0, data, 41, clutData.length);			
		}
		Image image = Image.createImage(data, 0, data.length);
		this.width = (short) image.getWidth();
		this.height = (short) image.getHeight();
		this.image = image;
	}
}
