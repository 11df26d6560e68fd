/*
 * Forwards vibration requests to the app's MIDP display, in milliseconds, only while enabled.
 */
package ca.lanredex.flight;

import javax.microedition.lcdui.Display;

public final class VibrationDevice {
	public boolean enabled;

	public final void vibrate(int duration) {
		if (this.enabled) {
			Display.getDisplay(J2MEApp.context.app)
					.vibrate(duration);

			System.currentTimeMillis();
		}
	}
}
