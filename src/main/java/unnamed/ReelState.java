/*
 * Holds one stop's type and position, both -1 until set; copyFrom returns this.
 */
package unnamed;

public final class ReelState {
    public byte type = -1;
    public int position = -1;

    public ReelState copyFrom(final ReelState other) {
        type = other.type;
        position = other.position;
        return this;
    }
}
