package unnamed;


/**
 * Screen that sends event -90 once the accumulated time passes its limit.
 */
public class TimedCounter extends GameScreen {
	private int maxSteps;
	private int elapsed;

	public TimedCounter(int p, int styleIndex, int steps) {
		super(p, styleIndex);
		this.maxSteps = steps;
		flags = 1;
	}

	public void initScreen() {
		super.initScreen();

		// Register with the timer only when a limit is set.
		if (maxSteps > 0) {
			DefaultScreen defaultScreen = this.root;
			ca.lanredex.flight.GameScreen.getCommandList().addListener(defaultScreen);
		}
	}

	public final void onChange(int id, int param) {
		elapsed += param;
		// Unregister and send the event once the limit is passed.
		if (elapsed > maxSteps) {
			DefaultScreen defaultScreen = this.root;
			ca.lanredex.flight.GameScreen.getCommandList().removeListener(defaultScreen);
			hasKey(-90);
		}
	}

	public final boolean onKeyReleased(int keyCode) {
		// Pass through into the common game controls.
		return super.onKeyReleased(keyCode);
	}

}
