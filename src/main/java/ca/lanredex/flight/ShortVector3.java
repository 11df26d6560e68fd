/*
 * Holds three shorts in one array, set from ints truncated to 16 bits or read from a
 * GameStateScreen.
 */
package ca.lanredex.flight;

final public class ShortVector3 {
	public short[]values = new short[3];
	public ShortVector3(){
		
	}
	public ShortVector3(int x, int y, int z) {
		values[0] = (short)x;
		values[1] = (short)y;
		values[2] = (short)z;
	}
	public final void read(GameStateScreen reader) {
		// Each component is one unsigned byte, so read values lie in 0 to 255; byte 0xFF becomes
		// 255, not -1.
		values[0] = (short)(reader.readByte() & 0xff);
		values[1] = (short)(reader.readByte() & 0xff);
		values[2] = (short)(reader.readByte() & 0xff);
	}
	public final void setX(int x) {
		values[0] = (short)x;
	}
	public final void setY(int y) {
		values[1] = (short)y;
	}
	public final void setZ(int z) {
		values[2] = (short)z;
	}
}
