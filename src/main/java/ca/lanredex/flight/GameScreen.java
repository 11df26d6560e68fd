/*
 * Registers itself as J2MEApp.context.game, sizes itself from SpriteHolder's layout and routes
 * keys to the focused widget. A press sends event -120, a release sends -121 and a follow-up -119
 * is sent when the press handler left focus unchanged. Only one key is tracked as held, so a new
 * press or a non-matching release first releases the held key. Static helpers reach the screen
 * through the shared context, so one must have been constructed before shutdown or getCommandList
 * are called.
 */
package ca.lanredex.flight;

public class GameScreen extends Container {
	public long[] timestamps = null;
	public boolean paused;
	public boolean active;
	public boolean needsPaint;
	private boolean exited;
	public int heldKey;
	/**
	 * Indexed by raw key code, so codes must be below 33; a zero slot leaves the key unmapped.
	 */
	private short[] keyRemap = new short[33];
	public int repeatDelay;
	public EventDispatcher commandList;
	private boolean trackFocus;
	public Widget focus;
	public EventChain owner;
	public byte mode;
	// zeroed when an EventChain element takes over; nothing reads it
	public int elapsed;

public GameScreen() {
		super();
		active = true;
		needsPaint = true;
		heldKey = 0;
		trackFocus = true;
		mode = 0;
		commandList = new EventDispatcher();
		// init Game Screen
		J2MEApp.context.game = this;
		focus = this;
		Rect rect = SpriteHolder.getLayout();
		setBounds(rect.values[0], rect.values[1], rect.values[2], rect.values[3]);
		GameContext context = J2MEApp.context;
		if (context.keys == null) {
			context.keys = new KeyMap();
		} 
		// timestamps[0] keeps the creation time in milliseconds, and slot 1 starts at zero.
		timestamps = new long[2];
		{
			long time = System.currentTimeMillis();
			timestamps[0] = time;
			timestamps[1] = 0;
		}
}
	
	public static void shutdown() {
		GameScreen game = J2MEApp.context.game;
		// exited ensures the owner receives -115 once however often shutdown is called; the app
		// shutdown itself runs every time.
		if(!game.exited) {
			if(game.owner != null) {
				game.owner.dispatchEvent(game.owner, -115, -1);
			}
			game.exited = true;
		}
		J2MEApp.instance.shutdown();
	}
	
	/**
	 * Each call builds a fresh LoaderContext, overwrites its transform's source buffer with the
	 * transformed text and returns that buffer.
	 */
	public static CString transformBuffer(CString src) {
			LoaderContext loader = new LoaderContext();
			TextTransform transform = loader.transform;
		    CString target = transform.source;
		    String value = transform.transform(TextEntry.bufferToString(src));
		    target.assign(TextEntry.stringToBuffer(value));
		return transform.source;
	}

	/**
	 * Climbs parent chains until the two widgets meet. A direction of zero or below moves from up
	 * one step and notifies it with false; a direction of zero or above moves to up. Each to-side
	 * widget is notified true only after the recursion returns, so outer widgets hear before inner
	 * ones.
	 */
	public static void moveFocus(Widget from, Widget to, int direction) {
		if (from == to) return;
		
		int remaining = direction;
		Widget old = null;
		if (direction <=0) {
			from.notifyChanged(false);
			from = from.parent;
			remaining ++;
			if (from == to) {
				to.notifyChanged(true);
			} 
		}
		if (direction >= 0) {
			old = to;
			to = to.parent;
			remaining --;
		}
		moveFocus(from, to, remaining);
		if (old != null) {
			old.notifyChanged(true);
		}
	}
	
	
	public final void handleKey(int key, boolean released) {
		switch (key) {
		case 0: return;
		case 11: 
			// Keys 11 and 12 change the volume by 51 per press and never reach the focus or
			// held-key logic.
			if (!released) {ScreenManager audio = J2MEApp.context.audio; audio.setVolume((short)(audio.volume + 51));};
			return;
		case 12:
			if (!released) {ScreenManager audio = J2MEApp.context.audio; audio.setVolume((short)(audio.volume - 51));};
			return;
		}
		int mappedKey = mapKey(key);
		int previousKey = heldKey;
		Widget focusBefore = focus;
		if (released) {
			// Releasing the held key clears it and sends -121 with the remapped code.
			if (previousKey == key) {
				heldKey = 0;
				focus.dispatchEvent(focus, -121, mappedKey);
				return;
			}
			// When trackFocus is set, a release of another key releases the held one instead.
			if (trackFocus) {
				handleKey(previousKey,true);
			}
		} else {
			// While a key is held, a new press releases it; with trackFocus set, the new press is
			// then dropped.
			if (previousKey != 0) {
				handleKey(previousKey,true);
				if (!trackFocus) {
					handleKey(key,false);
				}
			} else {
				heldKey = key;
				repeatDelay = Integer.MAX_VALUE;
				focus.dispatchEvent(focus, -120, mappedKey);
				// only when the handler did not move the focus
				if (focus == focusBefore) {
					sendEvent(mappedKey);
				}
			}
		}
	}


	public final void setKeyMap(int slot, int value) {
		// Changing a mapping forgets the held key, so its later release matches nothing and is
		// ignored.
		heldKey = 0;
		keyRemap[slot] = (short)value;
	}
	
	public final int mapKey(int key) {
		if (keyRemap[key] != 0) key = keyRemap[key];
		return key;
	}
	
	public final void sendEvent(int key) {
		focus.dispatchEvent(focus, -119, key);
	}

	public static EventDispatcher getCommandList() {
		return J2MEApp.context.game.commandList;
	}

	public void onExit() {}

	public void onPause() {}
}
