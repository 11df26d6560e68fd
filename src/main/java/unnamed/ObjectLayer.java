/*
 * Holds a list menu taken from the view's slot -1 when state is restored, lays out its items again
 * on init and on entry, and drops it on unload.
 */
package unnamed;

import ca.lanredex.flight.ListMenu;

// Screen holding a list menu read from its input.
public class ObjectLayer extends BaseScreen {
	public ListMenu target;

	public ObjectLayer(int card, int model) {
		super(card, model);
	}

	public void initScreen() {
		super.initScreen();
		target.layoutItems();
	}

	public void restoreState() {
		super.restoreState();
		target = (ListMenu)view.getSlot(-1);
	}

	public void onEntered() {
		super.onEntered();
		target.layoutItems();
	}

	public final void unload() {
		target = null;
		super.unload();
	}
}
