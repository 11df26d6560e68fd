package unnamed;


/**
 * Screen that sends event -90 once the accumulated time passes its limit.
 */
public class TimedCounter extends GameScreen {
	private int maxSteps;
	private int elapsed;

	public TimedCounter(int slotIndex, int resourceId, int steps) {
		super(slotIndex, resourceId);
		this.maxSteps = steps;
		flags = 1;
	}

	public void initScreen() {
		super.initScreen();

		// Register with the timer only when a limit is set.
		if (maxSteps > 0) {
			ca.lanredex.flight.GameScreen.getCommandList().addListener(this.root);
		}
	}

	public final void onChange(int time, int delta) {
		elapsed += delta;
		// Unregister and send the event once the limit is passed.
		if (elapsed > maxSteps) {
			ca.lanredex.flight.GameScreen.getCommandList().removeListener(this.root);
			hasKey(-90);
		}
	}

	public final boolean onKeyReleased(int keyCode) {
		// Pass through into the common game controls.
		return super.onKeyReleased(keyCode);
	}

}
