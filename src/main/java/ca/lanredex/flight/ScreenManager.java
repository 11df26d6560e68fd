/*
 * Manages audio: a player pool, one view controller and a volume clamped to 0..255. The
 * constructor registers itself as the shared audio instance, which getInstance otherwise creates
 * lazily. Mute state is kept by PlayerPool.
 */
package ca.lanredex.flight;

public final class ScreenManager {
	/**
	 * The player pool of this manager
	 */
	public PlayerPool players;
	/**
	 * Controllers of the sound channels
	 */
	public ViewController[] controllers = null;
	/**
	 * Nominal level (between 0 & 255), applied to the channels' volume.
	 */
	public short volume = 255;
	/**
	 * Level last applied, kept equal to volume.
	 */
	public short appliedVolume;
	public boolean muted;

	public ScreenManager() {
		super();
		this.players = new PlayerPool();
		this.appliedVolume = this.volume;
		// Registering here lets getInstance return this instance even when it is built directly.
		J2MEApp.context.audio = this;
		this.controllers = ViewController.createControllers(1);
	}

	final public static ScreenManager getInstance() {
		if (J2MEApp.context.audio == null) {
			J2MEApp.context.audio = new ScreenManager();
		}
		return J2MEApp.context.audio;
	};

	final public void setMuted(boolean muted) {
		PlayerPool.setMuted(muted);
	};

	final public boolean isMuted() {
		return PlayerPool.isMuted();
	};

	final public void stopAll() {
		// Same lock as ViewController.setSound, so stopping never interleaves with a channel
		// switch.
		ThreadLock.lock();
		for (int i = 0; i < 1; ++i) {
			this.controllers[i].channel.stop();
		}
		ThreadLock.unlock();
	};

	final public void setVolume(short newVolume) {
		// Example: 300 becomes 255 and -5 becomes 0.
		if (newVolume > 255) {
			newVolume = 255;
		}
		if (newVolume < 0) {
			newVolume = 0;
		}
		this.volume = newVolume;
		this.appliedVolume = this.volume;
		for (int i = 0; i < 1; ++i) {
			this.controllers[i].channel.applyVolume();
		}
		GameScreen context = J2MEApp.context.game;
	}

}
