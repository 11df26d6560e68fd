/*
 * Match-setup screen with three radio menus read from view slots 6 to 8 after restoreState and
 * dropped before unload. Changing the mode menu relabels the slot menu with small/big blind pairs,
 * and key -77 copies all three choices into the shared MatchState before passing on key -74.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.Widget;

public final class TimeSettingScreen extends PlaybackPanel
{
    private RadioMenu timeField;
    private RadioMenu modeField;
    private RadioMenu slotField;
    
    /**
     * Both arguments are ignored; the fixed ids 17 and 1376298 go to the superclass.
     */
    public TimeSettingScreen(final int slotIndex, final int resourceId) {
        super(17, 1376298);
        this.aligner = new FrameAligner();
        this.relay = new EventRelay();
    }
    
    public final void restoreState() {
        super.restoreState();
        this.timeField = (RadioMenu)this.view.getSlot(6);
        this.modeField = (RadioMenu)this.view.getSlot(7);
        this.slotField = (RadioMenu)this.view.getSlot(8);
    }
    
    public final void unload() {
        this.timeField = null;
        this.modeField = null;
        this.slotField = null;
        super.unload();
    }
    
    public final void initScreen() {
        super.initScreen();
        this.aligner.setVisible(false);
        MenuLayout.layoutMenuItems(this.timeField, 0);
        MenuLayout.layoutMenuItems(this.modeField, 1);
        MenuLayout.layoutMenuItems(this.slotField, 0);
        this.gridRows = GridLayout.layoutRows(this.track, 0, -1);
        this.updateTimeFields();
        final GameApp instance = GameApp.getInstance();
        instance.state.gates.triggerOnce((byte)4, this);
    }
    
    public final boolean hasKey(final int key) {
        boolean b = false;
        if (key == -77) {
            final GameApp instance = GameApp.getInstance();
            final MatchState matchState = instance.state.settings;
            matchState.state = this.modeField.selectedIndex;
            matchState.tableNumber = (matchState.isPaused() ? 1 : 0);
            int value = 6;
            // value ends as the last unlocked index among 0, 2 and 4 (1 and 3 are skipped), or 6
            // if none is unlocked; with 0 and 2 unlocked it is 2.
            for (int i = 0; i < 5; ++i) {
                final GameApp game = GameApp.getInstance();
                final PlayerStats stats = game.state.playerStats;
                if (!stats.unlocked[i]) {}
                else if (i == 1 || i == 3) {}
                else {
                    value = i;
                }
            }
            matchState.setValue(value);
            // Time index 0, 1 or 2 maps to speed 0, 2 or 4; any other index maps to 6.
            switch (this.timeField.selectedIndex) {
                case 0: {
                    value = 0;
                    break;
                }
                case 1: {
                    value = 2;
                    break;
                }
                case 2: {
                    value = 4;
                    break;
                }
                default: {
                    value = 6;
                    break;
                }
            }
            matchState.speed = value;
            matchState.blindLevel = this.slotField.selectedIndex;
            // -74 is not -77, so this call goes to the superclass handler; its result is ignored,
            // and -77 counts as handled.
            this.hasKey(-74);
            b = true;
        }
        if (!b && !super.hasKey(key)) {
            return false;
        }
        return true;
    }
    
    public final boolean accept(final Widget widget, final int eventType, final int param) {
        boolean b = false;
        // Event -111 from the mode menu refreshes the blind labels; every other event goes to the
        // superclass.
        if (eventType == -111 && widget == this.modeField) {
            this.updateTimeFields();
            b = true;
        }
        if (!b && !super.accept(widget, eventType, param)) {
            return false;
        }
        return true;
    }
    
    private void updateTimeFields() {
        // Mode 2 disables the item in view slot 4 and forces the slot menu back to its first
        // entry.
        final int mode = this.modeField.selectedIndex;
        ((SelectableItem)this.view.getSlot(4)).setEnabled(mode != 2);
        if (mode == 2) {
            this.slotField.selectIndex(0);
            this.slotField.layoutItems();
        }
        final int itemCount = this.slotField.itemCount;
        final int time = this.timeField.selectedIndex;
        final CString slash = new CString(TextEntry.stringToBuffer("/"));
        // Each slot entry i gets 'small/big' computed from the raw time index, i and the mode, so
        // the labels follow what the two menus currently show.
        for (int i = 0; i < itemCount; ++i) {
            final TextBlock textBlock = (TextBlock)this.slotField.getItem(i).getChild(0);
            final CString label = new CString(MatchState.calcSmallBlind(time, i, mode, true));
            final CString damage = new CString(MatchState.calcBigBlind(time, i, mode, true));
            label.append(slash);
            label.append(damage);
            textBlock.setText(label);
        }
    }
}
