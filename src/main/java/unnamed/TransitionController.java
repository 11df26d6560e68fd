/*
 * Moves screens through a tickCount state machine, one step per onChange call. The outgoing
 * (pending) screen goes 7, then 8 once leaving starts, 2 when leaving is done, 3 when it accepts
 * key 1, and 0 once unloaded. The incoming (active) screen only advances after the pending one is
 * gone: 0 loads, 1 waits until ready, 2 waits for key 0, 4 runs initScreen, 5 attaches and shows
 * it, 6 waits for the enter to finish. At 7 it becomes result. start registers the handler with
 * the command list, and onChange removes it once nothing is in progress.
 */
package unnamed;

import ca.lanredex.flight.RangedDispatcher;

// Screen transition manager: closes the pending screen, loads and shows the active one and keeps
// one further request queued. Registers its handler while a transition is running.
public final class TransitionController extends InputListener {
	/**
	 * The last screen that finished entering. While it is non-null the controller is idle, and it
	 * becomes the outgoing screen of the next start.
	 */
	public GameScreen result;
	private GameScreen active;
	/**
	 * Holds one request only; a later enqueue during a transition overwrites it.
	 */
	private GameScreen queued;
	private GameScreen pending;
	private ForwardingView handler;
	private ResourceTable resources;

	public TransitionController() {
		handler = new ForwardingView();
		resources = new ResourceTable();
		// Links the handler back to this controller.
		handler.owner = this;
	}

	// Starts a transition right away when idle, otherwise keeps the request queued.
	public final void enqueue(GameScreen request) {
		if (!isBusy()) {
			// The currently shown screen becomes the outgoing one.
			start(request, result);
		} else {
			queued = request;
		}
	}

	// Advances the state of the pending and the active screen by one step.
	public final void onChange(int time, int delta) {
		GameApp app = GameApp.getInstance();
		StateHolder holder = app.state.holder;
		GameScreen screen;
		
		if (hasPending()) {
			screen = pending;
			// An entered screen is left at 7, so its leave starts here with the incoming screen's
			// slot index, or 0 if there is none.
			if (screen.tickCount == 7) {
				screen.startLeave(((active == null) ? 0 : active.slotIndex));
				screen.tickCount = 8;
			}
			if ((screen.tickCount == 8) && screen.isLeaveDone()) {
				if (!active.isReady()) {
					holder.updateSoftKey(true);
				}
				screen.tickCount = 2;
			} else if ((screen.tickCount == 2) && screen.acceptsKey(1)) {
				screen.tickCount = 3;
			}
			// Step 3 can follow step 2 within the same call, so unloading is not delayed a frame.
			if (screen.tickCount == 3) {
				screen.attachFrame(null);
				screen.unload();
				screen.tickCount = 0;
				screen.root = null;
				pending = null;
				screen = null;
			}
			// Once the outgoing screen is gone, a queued request takes the incoming place.
			if ((screen == null) && hasQueued()) {
				active = queued;
				queued = null;
			}
		}
		// Requiring no pending screen means the outgoing screen is unloaded before the incoming
		// one starts loading.
		if (hasActive() && !hasPending()) {
			screen = active;
			if (screen.tickCount == 0) {
				ResourceLoader loader = app.state.loader;
				// The loader flag is set while loading and restored to its old value at the end of
				// this block.
				boolean oldFlag = loader.setFlag(true);
				
				// The shared banks load only once. Loading them also registers range dispatchers
				// under effect keys 24 and 26.
				if (resources.primaryBanks[0] == null) {
					resources.primaryBanks[0] = ResourceLoader.getFrame(1081377);
					resources.primaryBanks[1] = ResourceLoader.getFrame(163845);
					MusicController bank = GameApp.getInstance().state.audio;
					bank.tracks.foreground = resources.primaryBanks[1];
					TimerController timer;
					timer = TimerController.getInstance();
					timer.effects = GameApp.getInstance().state.effects;
					timer.dispatcher = new RangedDispatcher(6);
					timer.effects.put((byte) 24, timer.dispatcher, 1);
					SlotManager slotManager;
					slotManager = GameApp.getInstance().state.slotManager;
					slotManager.effects = GameApp.getInstance().state.effects;
					slotManager.dispatcher = new RangedDispatcher(15);
					slotManager.effects.put((byte) 26, slotManager.dispatcher, 1);
				}
				// Screens with neither flag 4 nor flag 16 load the secondary banks once and play
				// bank 3. Other screens stop the music, remove the effects range and release those
				// banks, so they load again later.
				if (!screen.hasFlag(4) && !screen.hasFlag(16)) {
					if (resources.secondaryBanks[0] == null) {
						resources.secondaryBanks[0] = ResourceLoader.getFrame(98307);
						resources.secondaryBanks[1] = ResourceLoader.getFrame(2785365);
						resources.secondaryBanks[2] = ResourceLoader.getFrame(32769);
						resources.secondaryBanks[3] = ResourceLoader.getFrame(131076);
						GameApp.getInstance().state.audio.play(resources.secondaryBanks[3]);
					}
				} else {
					MusicController music = GameApp.getInstance().state.audio;
					music.stop();
					music.clear();
					music.play(null);
					GameApp.getInstance().state.effects.removeRange((byte) 5, 3);
					for (int i = 0; i < 4; i++) {
						if (resources.secondaryBanks[i] != null) {
							ResourceLoader.release(resources.secondaryBanks[i]);
							resources.secondaryBanks[i] = null;
						}
					}
				}
				screen.onLoseFocus(0);
				// A screen that is already ready skips straight to 5; otherwise it loads and then
				// waits at 1.
				if (screen.isReady()) {
					screen.tickCount = 5;
				} else {
					screen.loadResources();
					screen.tickCount = 1;
				}
				loader.setFlag(oldFlag);
			}
			if ((screen.tickCount == 1) && screen.isReady()) {
				screen.tickCount = 2;
			}
			// The else-if leaves step 4 to the next call, so initScreen runs one tick after the
			// key is accepted.
			if ((screen.tickCount == 2) && screen.acceptsKey(0)) {
				screen.tickCount = 4;
			} else if (screen.tickCount == 4) {
				screen.initScreen();
				screen.tickCount = 5;
			}
			if (screen.tickCount == 5) {
				screen.attachFrame(GameApp.getInstance());
				screen.onShow();
				holder.updateSoftKey(false);
				screen.tickCount = 6;
				// The enter is not started while another request is waiting.
				if (queued == null) {
					screen.prepareEnter();
					screen.startEnter(pending == null ? 0 : pending.slotIndex);
				}
			} else if ((screen.tickCount == 6) && screen.isEnterDone()) {
				// The entered screen becomes result and is set to 7, ready to leave. A queued
				// request starts at once with this screen as outgoing; otherwise the screen gets
				// onEntered.
				GameScreen peek = screen;
				app.elapsed = 0;
				result = peek;
				active = null;
				screen.tickCount = 7;
				if (hasQueued()) {
					start(queued, peek);
					queued = null;
				} else {
					screen.onEntered();
				}
			}
		}
		if (!isBusy()) {
			ca.lanredex.flight.GameScreen.getCommandList().removeListener(handler);
		}
	}

	// True while a transition runs and no result is available yet.
	private boolean isBusy() {
		return (result == null) && (hasActive() || hasPending());
	}
	
	/**
	 * The parameters shadow the fields. Clearing result makes isBusy true until the incoming
	 * screen finishes entering.
	 */
	private void start(GameScreen active, GameScreen pending) {
		GameApp.getInstance().requestFocus();
		this.active = active;
		this.pending = pending;
		result = null;
		ca.lanredex.flight.GameScreen.getCommandList().addListener(handler);
		if (pending != null) {
			// The outgoing screen loses focus with 1; the incoming screen gets 0 when it starts
			// loading.
			pending.onLoseFocus(1);
		}
	}

	private boolean hasQueued() {
		return queued != null;
	}

	private boolean hasActive() {
		return active != null;
	}

	private boolean hasPending() {
		return pending != null;
	}
}
