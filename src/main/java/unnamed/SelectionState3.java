package unnamed;

public final class SelectionState3 extends ScreenBase
{
    public byte stateIndex;
    
    public SelectionState3(GameContext context)
    {
        super(context);
        stateIndex = -1;
    }
    
}
