package unnamed;

// ---------------------------------------------------------------------------
// Screen layer between GameScreen and the menu panels: the widget relay, the
// menu grid rows and the chip counter.
// ---------------------------------------------------------------------------
public class BaseScreen extends GameScreen {
    /** moves and shows the drag target along with the selected item */
    public EventRelay relay;
    /** number of menu rows laid out by GridLayout */
    public int gridRows;
    /** chip counter of the screen */
    public CounterPanel counter;

    /**
     * Nothing here sets relay, gridRows or counter; they stay null or 0 until assigned.
     */
    public BaseScreen(int slotIndex, int resourceId) {
        super(slotIndex, resourceId);
    }
}
