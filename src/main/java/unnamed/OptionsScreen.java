/*
 * Options panel built on PlaybackPanel with its own EventRelay; keys -54 and -55 report whatever
 * key -90 reports, and initialisation lays out the menu track using the cursor index.
 */
package unnamed;

public final class OptionsScreen extends PlaybackPanel {
    public OptionsScreen(int kind, int flags) {
        super(6, 1277991);
        relay = new EventRelay();
    }

    public final boolean hasKey(int key) {
        boolean result = super.hasKey(key);
        if (key == -54 || key == -55) {
            result = super.hasKey(-90);
        }
        return result;
    }

    public final void initScreen() {
        super.initScreen();
        MenuLayout.layoutMenuItems(track, cursorIndex);
    }

    public final void detachCard() {
        aligner = null;
    }
}
