package ca.lanredex.flight;

//Key codes GameCanvas does not map itself: the digit keys '0'..'9' become 17..26.
public final class KeyMap {
	public static int mapKey(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57)
			return keyCode - 48 + 17;
		return 0;
	}
}
