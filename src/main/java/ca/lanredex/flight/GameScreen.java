package ca.lanredex.flight;

public class GameScreen extends Container {
	public long[] timestamps = null;
	public boolean paused;
	public boolean active;
	public boolean visible2;
	private boolean exited;
	public int selectedIndex;
	private short[] keyRemap = new short[33];
	public int pendingDelay;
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
		visible2 = true;
		selectedIndex = 0;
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
		timestamps = new long[2];
		{
			long time = System.currentTimeMillis();
			timestamps[0] = time;
			timestamps[1] = 0;
		}
}
	
	public static void shutdown() {
		GameScreen game = J2MEApp.context.game;
		if(!game.exited) {
			Widget o = game.owner;
			if(o != null) {
				game.owner.dispatchEvent(game.owner, -115, -1);
			}
			game.exited = true;
		}
		J2MEApp.instance.shutdown();
	}
	
	public static CString transformBuffer(CString src) {
			LoaderContext outer = new LoaderContext();
			Resource localResource = outer.resource;
			TextTransform str = outer.transform;
		    CString s = str.source;
		    String temp = str.transform(TextEntry.bufferToString(src));
		    s.assign(TextEntry.stringToBuffer(temp));
		return str.source;
	}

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
	
	
	public final void handleKey(int key, boolean down) {
		switch (key) {
		case 0: return;
		case 11: 
			if (!down) {ScreenManager audio = J2MEApp.context.audio; audio.setVolume((short)(audio.volume + 51));};
			return;
		case 12:
			if (!down) {ScreenManager audio = J2MEApp.context.audio; audio.setVolume((short)(audio.volume - 51));};
			return;
		}
		int newKey = mapKey(key);
		int oldSelection = selectedIndex;
		Widget widget = focus;
		if (down) {
			if (oldSelection == key) {
				selectedIndex = 0;
				focus.dispatchEvent(focus, -121, newKey);
				return;
			}
			if (trackFocus) {
				handleKey(oldSelection,true);
			}
		} else {
			if (oldSelection != 0) {
				handleKey(oldSelection,true);
				if (!trackFocus) {
					handleKey(key,false);
				}
			} else {
				selectedIndex = key;
				pendingDelay = Integer.MAX_VALUE;
				focus.dispatchEvent(focus, -120, newKey);
				// only when the handler did not move the focus
				if (focus == widget) {
					sendEvent(newKey);
				}
			}
		}
	}


	public final void setKeyMap(int slot, int value) {
		selectedIndex = 0;
		keyRemap[slot] = (short)value;
	}
	
	public final int mapKey(int i) {
		if (keyRemap[i] != 0) i = keyRemap[i];
		return i;
	}
	
	public final void sendEvent(int keyMap) {
		focus.dispatchEvent(focus, -119, keyMap);
	}

	public static EventDispatcher getCommandList() {
		return J2MEApp.context.game.commandList;
	}

	public void onShow() {}

	public void onHide() {}
}
