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
	public int slotIndex2;

	public PlaybackPanel(int p, int styleIndex) {
		super(p, styleIndex);
	}

	public void restoreState() {
		super.restoreState();
		this.track = (RadioMenu) view.findById(-1);
	}

	public final void onResume() {
		super.onResume();

		// Animate the menu items in.
		if (this.track.active) {
			GameApp app = GameApp.getInstance();
			SlotManager appslotcontroller = app.state.slotManager;
			appslotcontroller.setupSlots(this.track, this.slotIndex2, (byte) 1);
		}
	}

	public void onSizeChanged(int px) {
		super.onSizeChanged(px);

		// Run animation 26 forward.
		if (this.track.active) {
			GameApp app = GameApp.getInstance();
			app.state.tableau.addWidgetAt((byte) 26, (byte) 1);
		}
	}

	public boolean canLeave() {
		GameApp app = GameApp.getInstance();
		if (!app.state.tableau.isAnimating((byte) 26)) {
			return true;
		}
		return false;
	}

	public void onLayout(int count) {
		super.onLayout(count);

		// Animate the items out; rebuild the slots when the scroll offset changed.
		if (this.track.active) {
			GameApp app = GameApp.getInstance();
			SlotManager appslotcontroller = app.state.slotManager;
			boolean sizeChanged = this.track.getSize() != appslotcontroller.currentOffset;
			if (sizeChanged) {
				appslotcontroller.release();
				appslotcontroller.setupSlots(this.track, this.slotIndex2, (byte) -1);
			}
			if (this.menu != null) {
				this.menu.setEnabled(false);
			}
			GameApp app2 = GameApp.getInstance();
			app2.state.tableau.addWidgetAt((byte) 26, (byte) -1);
		}
	}

	public boolean canClose() {
		// Holds the menu out until animation 26 has finished.
		GameApp app = GameApp.getInstance();
		if (!app.state.tableau.isAnimating((byte) 26)) {
			return true;
		}
		return false;
	}

	public void onActivate() {
		super.onActivate();

		if (this.track.count > 0) {
			// Move to the next item whose selected flag is set, wrapping to the start.
			while (!this.track.getItem(this.cursorIndex).selected) {
				this.cursorIndex++;
				if (this.cursorIndex > this.track.count) {
					this.cursorIndex = 0;
				}
			}
			this.track.getItem(this.cursorIndex).select();
			this.track.setSelection(this.cursorIndex, true, false);
			if (this.layer != null) {
				this.layer.forwardState(true);
			}
			if (this.menu != null) {
				this.menu.setEnabled(true);
				this.menu.refresh();
			}
		}
	}

	public void release() {
		GameApp app = GameApp.getInstance();
		app.state.slotManager.release();

		// Remember the selected index before the menu is cleared.
		if (this.track != null) {
			this.cursorIndex = this.track.slotCount;
			if (this.cursorIndex == -1) {
				this.cursorIndex = 0;
			}
			this.track = null;
		}
		super.release();
	}

	public boolean accept(Widget source, int id, int payload) {

		// On event -128 from the target widget, update the current item and disable the layer and menu.
		if (id == -128 && source == this.target && payload == 0) {
			this.cursorIndex = this.track.slotCount;
			SelectableItem selectableItem = this.track.getItem(this.cursorIndex);
			selectableItem.setState(false, false, true);

			if (this.layer != null) {
				this.layer.forwardState(false);
			}

			if (this.menu != null) {
				this.menu.setEnabled(false);
				FrameAligner.finishAccept();
			}
		}
		return super.accept(source, id, payload);
	}

}
