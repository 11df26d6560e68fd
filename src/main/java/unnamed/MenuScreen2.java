package unnamed;

// ---------------------------------------------------------------------------
// Play-mode menu (code -28, resource 47): career (-17) or quick game (-26).
// The choice is kept in the match settings and then goes through "Play" (-97),
// which offers a saved game of that mode first.
// ---------------------------------------------------------------------------
public final class MenuScreen2 extends PlaybackPanel {
    public MenuScreen2(int slotIndex, int resourceId) {
        // Both arguments are ignored; this menu always uses slot 13 and its own resource.
        super(13, 1540143);
        aligner = new FrameAligner();
        relay = new EventRelay();
    }

    public void initScreen() {
        super.initScreen();
        gridRows = GridLayout.layoutRows(track, 0, -1);
    }

    public boolean hasKey(int key) {
        if (key == -17 || key == -26) {
            // Only quick game sets fast, and career sets it false, so each choice overwrites the
            // last one.
            GameApp.getInstance().state.settings.fast = (key == -26);
            // Both choices then act as Play.
            key = -97;
        }
        return super.hasKey(key);
    }
}
