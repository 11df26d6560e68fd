/*
 * Draws and measures text with glyph metrics taken from an Encoder. bind reads a metrics object
 * and a 17-byte header, then a sorted table of character-pair x adjustments when header[0] exceeds
 * 3. Each character is normalised by mapChar and turned into a glyph code through lookupTable,
 * which buildTable fills once from glyph records. emitChar then draws it, or measureChar sizes it.
 * render and measureString both add a pair's adjustment after the first character of each pair
 * that has an entry.
 */
package ca.lanredex.flight;

final public class TextDecoder extends RenderEngine {
	public Probability table;
	
	private byte header[] = null;
	
	private short count;
	private short[] lookupTable = null;
	private TableEntry[]entries = null;

	public final RenderEngine bind(GameStateScreen reader) {
		table = (Probability)reader.readObject((byte)52, false, false);
		// Only the size comes from the stream; the contents stay zero until buildTable runs, and
		// lookupTable[1] of zero marks the table as unbuilt.
		lookupTable = new short[reader.readInt()];
		header = reader.readBytes(17);
		// the pair table follows only when header[0] is above 3
		if(header[0]>3) {
			count = reader.readShort();
			// With count zero, entries stays null, and findEntry never reads it because high
			// starts at -1.
			if (count > 0) {
				entries = new TableEntry[count];
			}
			for (int n=0;n<count;n++) {
				entries[n] = (TableEntry)reader.readObject((byte)111, false, false);
			}
		}
		return this;
	}
	
	final public byte getLineHeight() {
		return header[1];
	}

	final public byte getLineGap() {
		return header[2];
	}
	
	// returns 0xff for characters outside the lookup table
	public final int codeFor(byte a) {
		// Layout is [0] the lowest character code, [1] how many codes are covered, then one glyph
		// index per code from slot 2. For example, with base 65 and range 26, byte 67 gives b=2
		// and reads slot 4, while 64 gives b=-1 and misses.
		short base = lookupTable[0];
		short range = lookupTable[1];
		short b = (short) ((a & 0xff) - (base & 0xff));
		if (b < 0) {
			return 0xff & 0xff;
		} else if (b < (range & 0xff)) {
			// Gaps that buildTable set to -1 come back as 0xff through the mask, the same as a
			// miss.
			return lookupTable[2+b] & 0xff;
		} else {
			return 0xff & 0xff;
		}
	}
	
	/**
	 * kernings holds eight shorts per glyph with the character code at offset 7. The first and
	 * last records must carry the lowest and highest codes. For codes 32 to 126 this stores 32 and
	 * 95 and places glyph i at slot code-30, so the table needs range+2 slots.
	 */
	public final void buildTable(short[] kernings, int count) {
		if (lookupTable[1] != 0) return; // Do not rebuild lookup table
		int top = count - 1;
		int low = kernings[(0<<3)+7] & 0xff;
		int high = kernings[(top<<3)+7] & 0xff;
		for (int i = low;i <= high; i++) {
			lookupTable[2 - low + i] = -1;
		}
		for (int i=0; i<count; i++) {
			short a = kernings[(i<<3)+7];
			lookupTable[2 - low + (a & 0xff)] = (short)i;
		}
		lookupTable[0] = (short)low; 
		lookupTable[1] = (short)(high - low + 1);
	}
	
	public final void render(Encoder r, Sprite sprite, CString text, short sx, short sy, int start, int length) {
		// A negative length means reading up to the terminating zero byte.
		if(length < 0) {
			length = TextEntry.nullTerminatedLength(text.bytes) - start;
		}
		if (length <= 0) return;
		int i = start;
		boolean renderFirst = true;
		// Pair mode keeps the previous mapped character so each glyph's advance can be followed by
		// the adjustment for it and the next one. The length check tells mapChar whether a
		// character is the last.
		if(header[0]>3) {
			i++;
			byte charA = mapChar(text.bytes[start], length == 1);
			for (;length>1;length--) {
				byte previous = charA;
				charA = mapChar(text.bytes[i++], length == 2);
				if (previous != 0) {
					int code = codeFor(previous);
					if (code != (0xff & 0xff)) {
						// renderFirst makes emitChar shift only the first drawn glyph left. With
						// sx 10, metric 4 of 3 and metric 6 of 7, that glyph is drawn at 7 and the
						// next starts at 17.
						sx = emitChar(r, sprite, code, sx, sy, renderFirst);
						renderFirst = false;
						int entryIndex = findEntry((short)previous, (short)charA);
						if (entryIndex != -1) {
							sx = (short) (sx + entries[entryIndex].adjustX);
						}
					}
				}
			}
			if (charA != 0) {
				int code = codeFor(charA);
				if (code != (0xff & 0xff)) {
					emitChar(r, sprite, code, sx, sy, renderFirst);
				}
			}
			return;
		}
		// Without pair data each character is mapped and drawn in turn; length is at least 1 here,
		// so the loop body always runs.
		do {
			byte charA = mapChar(text.bytes[i++], length == 1);
			if (charA != 0) {
				int code = codeFor(charA);
				if (code != (0xff & 0xff)) {
					sx = emitChar(r, sprite, code, sx, sy, renderFirst);
					renderFirst = false;
				}
			}
		} while (--length != 0);
	}

	public final int measureString(Encoder r, CString text, int start, int length, boolean ignoreWall, boolean ignoreLeft) {
		int total = 0;
		int index = start;
		if (length < 0) {
			length = TextEntry.nullTerminatedLength(text.bytes) - start;
		}
		if (length<=0) {
			return total;
		}
		// skip trailing characters that are not drawn
		do {
			// A trailing byte counts as undrawn when it is 0xFF, a newline or has no glyph, and
			// each such byte shortens length by one.
			byte last = text.bytes[start+length-1];
			if (last != -1 && last != 10 && codeFor(last) != (0xff & 0xff)) {
				break;
			}
		} while (--length > 0);
		index++;
		byte charA = text.bytes[start];
		while (length-- > 1) {
			byte previous = charA;
			charA = text.bytes[index++];
			total += measureChar(r, previous, ignoreLeft, false, ignoreWall);
			int entryIndex;
			// Pair lookups need mapped characters, while measureChar maps its own argument, so it
			// gets the raw byte.
			if(header[0]>3 && (entryIndex=findEntry((short)mapChar(previous, false), (short)mapChar(charA, length == 1))) != -1) {
				total += (short)entries[entryIndex].adjustX;	
			}
			ignoreLeft = false;
		}
		// The last character is measured with ignoreRight set, so a soft hyphen counts as a hyphen
		// and ignoreWall can apply.
		return total + measureChar(r, charA, ignoreLeft, true, ignoreWall);
	}

	public final int measureChar(Encoder r, byte a, boolean ignoreLeft, boolean ignoreRight, boolean ignoreWall) {
		int total;
		Probability metrics = r.metrics;
		int glyph = codeFor(mapChar(a, ignoreRight));
		// Characters with no glyph measure zero.
		if(glyph == (0xff&0xff)) {
			total = 0;
		} else {
			// Metric 6 plus metric 4 equals emitChar's advance, and ignoreLeft drops metric 4 just
			// as emitChar's first-glyph shift does. For the last character with ignoreWall, metric
			// 2 replaces metric 6.
			if (ignoreRight && ignoreWall) {
				total = metrics.getMetric(glyph, 2);
			} else {
				total = metrics.getMetric(glyph, 6);
			}
			if (!ignoreLeft) {
				total += metrics.getMetric(glyph, 4);
			}
		}
		return total;
	}
	
	private static short emitChar(Encoder r, Sprite sprite, 
			int glyph, short sx, short sy, boolean ignoreLeft) {
        Probability metrics = r.metrics;
		short deltaX = metrics.getMetric(glyph, 6);
		short imageWidth = metrics.getMetric(glyph, 4);
		if (ignoreLeft) {
			sx -= imageWidth;
		}
		r.render(glyph, sprite, sx, sy, deltaX, metrics.getMetric(glyph, 7), false, false, false, false);
		return (short)(sx + deltaX + imageWidth);
	}
	
	// line breaks and control characters become 0, non-breaking spaces become spaces,
	// a soft hyphen is only shown at the end
	private static byte mapChar(byte a, boolean ignoreLeft) {
		int c = a & 0xff;
		if (c == 0x0a || c == 0x0d || c == 0x1f || c == 0x1d || c == 0xff) {
			a = 0;
		} else if (c == 0xa0 || c == 0x1e) {
			a = 0x20;
		} else if (c == 0xad) {
			if (ignoreLeft) {
				a = 0x2d;
			} else {
				a = 0;
			}
		}
		return a;
	}
	
	// binary search over the sorted pair ids
	private int findEntry(short a, short b) {
		// The id packs the first character into the high 16 bits and the second into the low 16,
		// so bytes 'A' and 'V' give 0x00410056. entries must be sorted ascending by id.
		int id = (((a&0xffff)<<16)&0xffff0000)|(b&0xffff);
		int low = 0;
        int high = count - 1;
        while (low <= high) {
            // Both bounds are below count, which is a short, so the sum cannot overflow.
            int mid = (low + high) >> 1;
            int midVal = entries[mid].id;
            if (id == midVal) {
                return mid;
            } else if (id < midVal) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
		return -1;
	}
}
