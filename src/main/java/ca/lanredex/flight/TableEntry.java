package ca.lanredex.flight;

//Kerning pair of a TextDecoder font: id is (first char << 16) | second char, adjustX the x adjustment.
public final class TableEntry {
	/**
	 * 'A' followed by 'V' gives (65 << 16) | 86 = 4259926.
	 */
	public int id;
	public int adjustX;
}
