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

	public final void attachTo(Container container) {
		// Both forwarders do nothing until a target is assigned.
		if (this.target != null) {
			this.target.setParent(container);
		}
	}

	// Shows or hides the target.

	public final void setVisible(boolean visible) {
		if (this.target != null) {
			this.target.setVisible(visible);
		}
	}

	// Centers the target vertically on an item of the listed kinds and brings the second widget to the front.

	public final void adjustDragTarget(Widget item, Widget front) {
		if (item instanceof SelectableItem) {
			SelectableItem selectableItem = (SelectableItem) item;
			byte kind = selectableItem.kind;
			// Items of kinds not listed leave both the target position and the front order
			// untouched.
			if (kind == -1 || kind == 6 || kind == 5
					|| kind == 3 || kind == 4
					|| kind == 2 || kind == -3
					|| kind == 7 || kind == -4) {
				// Unlike the other methods, this one needs a target. Example: item at y 40 and
				// height 30 with a target 10 high gives 40 + (30 - 10) / 2 = 50.
				short offset = (short) (item.getAbsoluteY() + (item.height - this.target.height) / 2);
				this.target.setPosition((short) 0, offset);
				front.moveToFront();
			}
		}
	}
}
