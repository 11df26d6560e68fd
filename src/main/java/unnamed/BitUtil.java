/*
 * Masks then shifts unsigned: 0x5A, mask 0xF0, shift 4 gives 5.
 */
package unnamed;

public final class BitUtil {
  public static int extractBits(int value, int mask, int shift) {
    int masked = value & mask;
    return masked >>> shift;
  }
}
