/*
 * Keeps one instance, created on first request, on the shared app context, and passes cancel and
 * enable changes on to its device; vibrate(0) is the MIDP call that stops vibration.
 */
package ca.lanredex.flight;

public final class VibrationController {
	public VibrationDevice device;

	public VibrationController() {
		device = new VibrationDevice();
	}

	public static VibrationController getInstance() {
		if (J2MEApp.context.vibration == null) {
			J2MEApp.context.vibration = new VibrationController();
		}

		return J2MEApp.context.vibration;
	}

	public final void cancel() {
		device.vibrate(0);
	}

	public final void setEnabled(boolean enabled) {
		if (device.enabled != enabled) {
			device.enabled = enabled;

			if (!enabled) {
				device.vibrate(0);
			}
		}
	}
}
