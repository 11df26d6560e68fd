package ca.lanredex.flight;

//Table of 8 shorts per frame or glyph of an Encoder sheet.
public final class Probability {
	public short[] values;

	public final short getMetric(int entry, int column) {
		// Entry 2, column 3 reads index (2 << 3) + 3 = 19.
		return values[(entry << 3) + column];
	}
}
