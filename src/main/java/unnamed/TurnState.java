/*
 * Holds a turn's phase and sub-phase; reset sets them to 0 and -1.
 */
package unnamed;

public final class TurnState {

    public byte phase;
    public byte subPhase;
    
    public TurnState() {
        reset();
    }
    
    public final void reset() {
        phase = 0;
        subPhase = -1;
    }
}
