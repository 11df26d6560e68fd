/*
 * Packs two nibbles into a byte: high 3, low 0x1A gives 0x3A.
 */
package unnamed;

public final class NibblePacker {
  public static byte packNibbles(byte high, byte low) {
    return (byte) (high << 4 | low & 15);
  }
}
