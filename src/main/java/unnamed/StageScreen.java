package unnamed;

// ---------------------------------------------------------------------------
// Main menu (code -16, resource 34): a list of items whose command ids go to
// the screen controller.
// ---------------------------------------------------------------------------
public final class StageScreen extends PlaybackPanel {
    public StageScreen(int slotIndex, int resourceId) {
        super(9, 1114146);
        aligner = new FrameAligner();
        relay = new EventRelay();
    }

    public void initScreen() {
        super.initScreen();
        if (!GameApp.getInstance().state.selection.isActive()) {
            // Item -31 is dropped while no selection is active. The list is then laid out again,
            // so the grid counts only the remaining rows.
            ArrayUtils.removeElementById(track, -31);
            track.layoutItems();
        }
        gridRows = GridLayout.layoutRows(track, 0, -1);
    }
}
