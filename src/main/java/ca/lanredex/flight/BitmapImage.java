package ca.lanredex.flight;

import javax.microedition.lcdui.Image;

public class BitmapImage extends ImageSprite {
	private Image image;
	
	// rebuilds the complete image file from the stored parts
	public void read(ObjectReader reader) {
		int nByteRead = reader.readInt();
		short paletteDataSize = reader.readShort();
		short clutDataSize = reader.readShort();
		boolean keepRawData = reader.readBoolean();
		
		int headerSize = 17+8+8;
		int palSize = 3*paletteDataSize;
		if (paletteDataSize > 0) {
			palSize += 12;
			headerSize = palSize + 17+8+8;
		}
		int clutByteSize =  clutDataSize;
		if (clutDataSize > 0) {
			clutByteSize += 12;
			headerSize += clutByteSize;
			nByteRead -= (clutDataSize+4);
		}
		int suffixSize = 4 - 21 + 10 + 4;
		int totalSize = headerSize + (nByteRead + suffixSize);
		byte[] result = new byte[totalSize];
		int headerEnd = readInto(reader, 17, result, TextEntry.writeChars("", result, 0));
		int pos = headerEnd + palSize;
		if (clutDataSize > 0) {
			result[pos++] = 0;
			result[pos++] = 0;
			result[pos++] = (byte)(clutDataSize>>>8);
			result[pos++] = (byte)(clutDataSize);
			pos = readInto(reader, clutDataSize + 4, result, TextEntry.writeChars("", result, pos));
		}
		pos = readInto(reader, 4, result, pos);
		pos = TextEntry.writeChars("", result, pos);
		pos = readInto(reader, nByteRead-21, result, pos); 
		TextEntry.writeChars("", result, pos);
		Payload clutData = (Payload)reader.readObject((byte)33, false, false);
		if (clutData != null) {
			buildImage(result, clutData.data);
		} else {
			buildImage(result, null);
		}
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
	
	private static int readInto(ObjectReader reader, int nByte, byte[] data, int pos) {
		reader.readInto(data, pos, nByte);
		pos += nByte;
		return pos;
	}
	
	public final void buildImage(byte[] data, byte[] clutData) {
		byte[] useData = data;
		if (clutData != null) {
			int clutDataSize = (clutData.length-4);
			useData[33] = 0;
			useData[34] = 0;
			useData[35] = (byte)(clutDataSize>>>8);
			useData[36] = (byte)(clutDataSize);
			TextEntry.writeChars("", useData, 37);
			System.arraycopy(clutData, 0, useData, 41, clutData.length);			
		}
		Image image = Image.createImage(useData, 0, useData.length);
		this.width = (short) image.getWidth();
		this.height = (short) image.getHeight();
		this.image = image;
	}
}
