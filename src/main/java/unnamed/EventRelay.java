package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.Widget;

// ---------------------------------------------------------------------------
// Forwards parent and visibility changes to a target widget and keeps it
// aligned with items of certain kinds.
// ---------------------------------------------------------------------------
public final class EventRelay {
	public SpriteFrame surface;
	public Widget target;

	// Moves the target into the given container.

	public final void forwardEvent(Container params) {
		if (this.target != null) {
			this.target.setParent(params);
		}
	}

	// Shows or hides the target.

	public final void forwardState(boolean params) {
		if (this.target != null) {
			this.target.setVisible(params);
		}
	}

	// Centers the target vertically on an item of the listed kinds and brings the second widget to the front.

	public final void adjustDragTarget(Widget params, Widget params2) {
		if (params instanceof SelectableItem) {
			SelectableItem selectableItem = (SelectableItem) params;
			byte value = selectableItem.kind;
			if (value == -1 || value == 6 || value == 5
					|| value == 3 || value == 4
					|| value == 2 || value == -3
					|| value == 7 || value == -4) {
				short offset = (short) (params.getAbsoluteY() + (params.height - this.target.height) / 2);
				this.target.setPosition((short) 0, offset);
				params2.moveToFront();
			}
		}
	}
}
