package unnamed;

// ---------------------------------------------------------------------------
// Key-code entry that takes a number after its pattern and keeps it.
// ---------------------------------------------------------------------------
public final class PatternEntry extends Ticker {
    /** number typed after the pattern */
    public int number;

    public final void pause(int number) {
        // The number is stored before super.pause, so it is already set when that runs.
        this.number = number;
        super.pause(number);
    }
}
