/*
 * Text card scene: onEnter fetches its frame resource only when none is held, onLayout lays the
 * text given at construction into the list menu in slot 5, and refreshPage re-lays that menu's
 * items.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.ListMenu;

// ---------------------------------------------------------------------------
// Card showing one text; its left soft key sends the given command.
// ---------------------------------------------------------------------------
public final class ItemTask extends GameScene {
    private CString text;
    private int command;

    public ItemTask(GameScreen owner, ItemHandle leftSlot, ItemHandle rightSlot, CString text, int command) {
        // Unlike EffectTask, passes no auto-advance flag to GameScene.
        super(owner, leftSlot, rightSlot, (byte) 19);
        this.text = text;
        this.command = command;
    }

    public final void onEnter() {
        super.onEnter();
        if (this.data == null) {
            this.data = ResourceLoader.getFrame(1572912);
        }
    }

    public final void onLayout() {
        ListMenu menu = (ListMenu) this.data.image.getSlot(5);
        TextLayout.layoutText(menu, this.text, false);
    }

    public final void refreshPage() {
        ListMenu menu = (ListMenu) this.data.image.getSlot(5);
        menu.layoutItems();
    }

    /**
     * Returns the command from the constructor, not a coordinate.
     */
    public final int getIconX() {
        return this.command;
    }
}
