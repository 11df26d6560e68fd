package unnamed;

import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.Widget;

/**
 * Screen with a radio menu whose items are animated in and out by the slot
 * manager.
 */
public class PlaybackPanel extends BaseScreen {

	public RadioMenu track; // menu of this screen
	public int cursorIndex; // current cursor index

	public PlaybackPanel(int p, int styleIndex) {
		super(p, styleIndex);
	}

	public void restoreState() {
		super.restoreState();
		// Slot -1 of the view must be a RadioMenu. Most methods here use track without a null
		// check.
		this.track = (RadioMenu) view.getSlot(-1);
	}

	public final void prepareEnter() {
		super.prepareEnter();

		// Animate the menu items in.
		if (this.track.visible) {
			// Direction 1 builds the entering layout, hiding the two extra items until their
			// tracks start.
			GameApp.getInstance().state.slotManager.setupSlots(this.track, this.gridRows, (byte) 1);
		}
	}

	public void startEnter(int px) {
		super.startEnter(px);

		// Run animation 26 forward.
		if (this.track.visible) {
			GameApp.getInstance().state.effects.addWidgetAt((byte) 26, (byte) 1);
		}
	}

	public boolean isEnterDone() {
		// Entering and leaving both end when animation 26 stops. setupSlots sets its length to the
		// last item's end time.
		if (!GameApp.getInstance().state.effects.isAnimating((byte) 26)) {
			return true;
		}
		return false;
	}

	public void startLeave(int count) {
		super.startLeave(count);

		// Animate the items out; rebuild the slots when the scroll offset changed.
		if (this.track.visible) {
			SlotManager slots = GameApp.getInstance().state.slotManager;
			// Rebuilds the slots with direction -1 when the menu's scroll offset differs from the
			// one stored at setup.
			boolean sizeChanged = this.track.getScrollOffset() != slots.currentOffset;
			if (sizeChanged) {
				slots.release();
				slots.setupSlots(this.track, this.gridRows, (byte) -1);
			}
			if (this.aligner != null) {
				this.aligner.setVisible(false);
			}
			GameApp.getInstance().state.effects.addWidgetAt((byte) 26, (byte) -1);
		}
	}

	public boolean isLeaveDone() {
		// Holds the menu out until animation 26 has finished.
		if (!GameApp.getInstance().state.effects.isAnimating((byte) 26)) {
			return true;
		}
		return false;
	}

	public void onEntered() {
		super.onEntered();

		if (this.track.itemCount > 0) {
			// Move to the next item whose enabled flag is set, wrapping to the start.
			while (!this.track.getItem(this.cursorIndex).enabled) {
				this.cursorIndex++;
				if (this.cursorIndex >= this.track.itemCount) {
					this.cursorIndex = 0;
				}
			}
			this.track.getItem(this.cursorIndex).setFocused(true);
			this.track.selectItem(this.cursorIndex, true, false);
			if (this.relay != null) {
				this.relay.setVisible(true);
			}
			if (this.aligner != null) {
				this.aligner.setVisible(true);
				this.aligner.updateState();
			}
		}
	}

	public void unload() {
		GameApp.getInstance().state.slotManager.release();

		// Remember the selected index before the menu is cleared.
		if (this.track != null) {
			// Kept across unload so the next entry starts on the same item. No selection (-1)
			// becomes 0.
			this.cursorIndex = this.track.selectedIndex;
			if (this.cursorIndex == -1) {
				this.cursorIndex = 0;
			}
			this.track = null;
		}
		super.unload();
	}

	public boolean accept(Widget source, int id, int payload) {

		// On event -128 from the target widget, update the current item and disable the relay and aligner.
		if (id == -128 && this.aligner != null && source == this.aligner.target && payload == 0) {
			this.cursorIndex = this.track.selectedIndex;
			SelectableItem selectableItem = this.track.getItem(this.cursorIndex);
			selectableItem.setFocusState(false, false, true);

			if (this.relay != null) {
				this.relay.setVisible(false);
			}

			if (this.aligner != null) {
				this.aligner.setVisible(false);
				FrameAligner.resetState();
			}
		}
		// Event -128 is handled above and still passed on to the base class.
		return super.accept(source, id, payload);
	}

}
