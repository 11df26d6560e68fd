/*
 * Holds a state index, starting at -1, and a done flag.
 */
package unnamed;

public final class SelectionState3 extends ScreenBase
{
    public byte stateIndex;
    public boolean done;
    
    public SelectionState3(GameContext context)
    {
        super(context);
        stateIndex = -1;
    }
    
}
