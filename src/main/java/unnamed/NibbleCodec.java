/*
 * Packs 4-bit values into an int and orders two packed ints by nibble. setNibble stores slot idx
 * at bit 4*(idx+1), which leaves the lowest nibble as a key. compareNibbles compares that key
 * first and then uses it to choose how many slots to compare.
 */
package unnamed;

public final class NibbleCodec {
	// Slot idx occupies the nibble just above the lowest one.
	public static int setNibble (final byte value, int idx, int packed) {
		// For example, idx 2 gives shift 12, so bits 12 to 15 are cleared and the value's low four
		// bits are written there.
		idx = idx + 1 << 2;
		packed &= ~(15 << idx);
		packed |= (byte) (value & 15) << idx;
		return packed;
	}

	private static byte getNibble (final short idx, int packed) {
		final int shift = idx + 1 << 2;
		return (byte) ((packed & (15 << shift)) >> shift);
	}

	public static short compareNibbles (int lhs, int rhs) {
		byte lhsFirst = (byte) (lhs & 15);
		byte rhsFirst = (byte) (rhs & 15);

		if (lhsFirst > rhsFirst) {
			return 1;
		}
		if (lhsFirst < rhsFirst) {
			return -1;
		}

		// The lowest nibble decides how many slots are compared.
		byte maxNibbles;
		lookup: {
			switch ((byte) (lhsFirst & 15)) {
				default:
					maxNibbles = 0;
					break lookup;
				case 1:
					maxNibbles = 4;
					break lookup;
				case 2:
					maxNibbles = 3;
					break lookup;
				case 3:
					maxNibbles = 3;
					break lookup;
				case 4:
					maxNibbles = 1;
					break lookup;
				case 5:
					maxNibbles = 5;
					break lookup;
				case 6:
					maxNibbles = 2;
					break lookup;
				case 7:
					maxNibbles = 2;
					break lookup;
				case 8:
					maxNibbles = 1;
					break lookup;
				case 9:
					maxNibbles = 1;
					break lookup;
				case 0:
	}
				maxNibbles = 5;
			}

		// Equal keys reach this slot-by-slot comparison, and keys 10 to 15 compare no slots and
		// return 0.
		for (short slot = 0; slot < maxNibbles; ++slot) {
			byte a = (byte) (getNibble(slot, lhs) & 15);
			byte b = (byte) (getNibble(slot, rhs) & 15);

			if (a > b) {
				return 1;
			}

			if (a < b) {
				return -1;
			}
		}

		return 0;
	}

}
