package ca.lanredex.flight;

public final class ShortPair {

    public ShortPair() {
    }

    public ShortPair(short a, short b) {
        coords[0] = a;
        coords[1] = b;
    }

    public ShortPair(ShortPair other) {
        coords[0] = other.coords[0];
        coords[1] = other.coords[1];
    }

    /**
     * The copy constructor copies both values into this pair's own array.
     */
    public short coords[] = new short[2];
}
