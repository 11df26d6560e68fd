package ca.lanredex.flight;

//Palette bytes (4 + 3 * colours) that BitmapImage puts into a rebuilt image.
public final class Payload {
	/**
	 * For example, 16 colours take 4 + 48 = 52 bytes.
	 */
	public byte[] data;
}
