/*
 * Wraps one sound channel; start, stop and looping pass straight through. setSound switches the
 * channel to a scene's sound player under ThreadLock, and createControllers builds an array of
 * fresh controllers.
 */
package ca.lanredex.flight;

public final class ViewController {
	public Channel channel = new Channel();

	final public void start() {
		this.channel.start();
	};

	final public void stop() {
		this.channel.stop();
	};

	final public void setLooping(boolean loop) {
		this.channel.setLooping(loop);
	};

	final public void setSound(SceneRef sound) {
		Channel channel = this.channel;

		ThreadLock.lock();

		if (channel.player != null) {
			// A playing channel, or a paused one while the game is not paused, is stopped even
			// when the same scene is set again.
			if (channel.isPlaying() || (channel.isPaused()) && !J2MEApp.context.game.paused) {
				channel.stop();
			}
			// The old player is closed unless its state is 300; the same scene with a live player
			// keeps it.
			if ((channel.owner != sound) || (channel.player.player == null)) {
				if ((channel.player.getState() != 300)
						&& (channel.player.player != null)) {
					channel.player.closePlayer();
				}
			} else {
				// Unlock before this return so the lock is released here as on the normal exit.
				ThreadLock.unlock();
				return;
			}
		}

		channel.owner = sound;
		channel.retryCount = 0;

		if (channel.owner != null) {
			channel.player = sound.sound;
			if (channel.player.player == null) {
				channel.player.createPlayer();
			}
			// Reapply the channel's looping flag to the newly attached player.
			channel.setLooping(channel.looping);
		} else {
			channel.player = null;
		}

		ThreadLock.unlock();
	};

	static final public ViewController[] createControllers(int size) {
		ViewController[] controllers = new ViewController[size];
		for (int i = 0; i < size; ++i) {
			controllers[i] = new ViewController();
		}
		return controllers;
	};

}
