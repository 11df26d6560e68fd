/*
 * Static helpers read and switch sound and vibration for the running app. Sound goes through the
 * MusicController kept in the GameApp singleton's state, and vibration goes through the
 * VibrationController singleton; the instance flag simply starts true.
 */
package unnamed;

import ca.lanredex.flight.VibrationController;

public final class AudioSettings {

	public boolean enabled;
	
	public AudioSettings() {
		enabled = true;
	}


	public static boolean isVibrationEnabled() {
		GameApp app = GameApp.getInstance();
		MusicController musicController = app.state.audio;
		return MusicController.isVibrationOn();
	}
	
	public static void setAudioEnabled(boolean use) {
		GameApp app = GameApp.getInstance();
		MusicController musicController = app.state.audio;
		musicController.setEnabled(use);
	}

	public static boolean isAudioEnabled() {
		GameApp app = GameApp.getInstance();
		MusicController musicController = app.state.audio;
		return musicController.enabled;
	}
	
	/**
	 * Vibration is set on the VibrationController singleton, apart from the audio controller's own
	 * enabled state.
	 */
	public static void setVibrationEnabled(boolean use) {
		GameApp app = GameApp.getInstance();
		MusicController musicController = app.state.audio;
		VibrationController.getInstance().setEnabled(use);
	}
}
