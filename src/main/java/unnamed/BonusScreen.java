/*
 * A timed screen with fixed parent settings that adds effect group 7 on load and init, then resets
 * key mapping and removes that group before the parent unloads.
 */
package unnamed;

public final class BonusScreen extends TimedCounter {
	public BonusScreen(int slotIndex, int resourceId, int steps) {
		// The constructor's arguments are ignored.
		super(4, 1015839, 4200);
	}

	@Override
	public final void loadResources() {
		super.loadResources();
		GameApp.getInstance().state.effects.populate(view, (byte) 7, 3, 1);
	}

	@Override
	public final void unload() {
		KeyMapping.registerKeys(0);
		GameApp.getInstance().state.effects.removeRange((byte) 7, 1);
		super.unload();
	}

	@Override
	public final void initScreen() {
		super.initScreen();
		GameApp.getInstance().state.effects.addWidgetAt((byte) 7, (byte) 1);
	}
}
