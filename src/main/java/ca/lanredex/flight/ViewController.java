package ca.lanredex.flight;

public final class ViewController {
	public Channel stateMachine = new Channel();

	final public void startState() {
		this.stateMachine.start();
	};

	final public void pauseState() {
		this.stateMachine.stop();
	};

	final public void setPaused(boolean loop) {
		this.stateMachine.setLooping(loop);
	};

	final public void setScene(SceneRef sceneRef) {
		Channel channel = this.stateMachine;
		SceneRef source = sceneRef;

		ThreadLock.lock();

		if (channel.player != null) {
			if (channel.isPlaying() || (channel.isPaused()) && !J2MEApp.context.game.paused) {
				channel.stop();
			}
			if ((channel.owner != source) || (channel.player.player == null)) {
				if ((channel.player.getState() != 300)
						&& (channel.player.player != null)) {
					channel.player.closePlayer();
				}
			} else {
				ThreadLock.unlock();
				return;
			}
		}

		channel.owner = source;
		channel.retryCount = 0;

		if (channel.owner != null) {
			channel.player = source.scene;
			if (channel.player.player == null) {
				channel.player.createPlayer();
			}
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
