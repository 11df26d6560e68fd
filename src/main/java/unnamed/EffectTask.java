/*
 * Achievement card scene: onEnter fetches its frame resource only when none is held yet, onLayout
 * lays the text from slot 6 + index of that frame into the list menu in slot 5, and refreshPage
 * re-lays that menu's items.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.ListMenu;

// ---------------------------------------------------------------------------
// Achievement pop-up card: shows the text of achievement 0..15; its left soft
// key sends the given command.
// ---------------------------------------------------------------------------
public final class EffectTask extends GameScene {
    private byte index;
    private int command;

    public EffectTask(GameScreen owner, ItemHandle leftSlot, ItemHandle rightSlot, byte index, boolean autoAdvance, int command) {
        super(owner, leftSlot, rightSlot, (byte) 19, autoAdvance);
        this.index = index;
        this.command = command;
    }

    public final void onEnter() {
        super.onEnter();
        // Skipped when data is already set, so re-entering reuses the same frame.
        if (this.data == null) {
            this.data = ResourceLoader.getFrame(1343529);
        }
    }

    public final void onLayout() {
        ListMenu menu = (ListMenu) this.data.image.getSlot(5);
        CString text = (CString) this.data.image.getSlot(6 + this.index);
        TextLayout.layoutText(menu, text, false);
    }

    public final void refreshPage() {
        ListMenu menu = (ListMenu) this.data.image.getSlot(5);
        menu.layoutItems();
    }

    /**
     * Returns the command given at construction, not a coordinate.
     */
    public final int getIconX() {
        return this.command;
    }
}
