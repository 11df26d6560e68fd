/*
 * Plain data holder: frame count, looping flag and frame values.
 */
package unnamed;

public final class ItemSlot {

    public byte    frameCount;
    public boolean looping;
    public int[]   frames;

    ItemSlot() {}
}
