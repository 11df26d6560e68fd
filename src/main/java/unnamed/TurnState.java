package unnamed;

public final class TurnState {

    public byte phase;
    public byte index;
    
    public TurnState() {
        reset();
    }
    
    public final void reset() {
        phase = 0;
        index = -1;
    }
}
