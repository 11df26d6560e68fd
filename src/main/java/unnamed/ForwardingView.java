/*
 * Hands every event and change notification straight to owner, which must be set before either
 * arrives, as Timing does in its constructor.
 */
package unnamed;

import ca.lanredex.flight.Container;
import ca.lanredex.flight.Widget;

public class ForwardingView extends Container {
	public InputListener owner;

	@Override
	public final boolean onEvent(Widget sender, int eventType, int param) {
		return owner.accept(sender, eventType, param);
	}

	@Override
	public final void notifyChange(int value, int param) {
		owner.onChange(value, param);
	}
}
