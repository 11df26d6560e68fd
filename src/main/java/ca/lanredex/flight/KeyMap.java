package ca.lanredex.flight;

import javax.microedition.lcdui.Canvas;

//Key codes GameCanvas does not map itself: the digit keys '0'..'9' become 17..26.
public final class KeyMap {
	public static int mapKey(int keyCode) {
		// '0' gives 17 and '9' gives 26; any other key gives 0.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			return keyCode - Canvas.KEY_NUM0 + 17;
		return 0;
	}
}
