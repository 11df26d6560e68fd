package unnamed;

public final class BonusScreen extends TimedCounter {
	public BonusScreen(int steps, int duration, int delay) {
		super(4, 1015839, 4200);
	}

	@Override
	public final void show() {
		super.show();
		GameApp.getInstance().state.overlay.attach(content, (byte) 7, 3, 1);
	}

	@Override
	public final void hide() {
		KeyMapping.registerKeys(0);
		GameApp.getInstance().state.overlay.detach((byte) 7, 1);
		super.hide();
	}

	@Override
	public final void refresh() {
		super.refresh();
		GameApp.getInstance().state.overlay.update((byte) 7, (byte) 1);
	}
}
