/*
 * Base callback with three hooks that do nothing unless a subclass overrides them.
 */
package ca.lanredex.flight;

public class Listener {
	public void notifyChange(int time, int elapsed) {
		return;
	}

	public void onEvent(int kind, boolean apply, DrawState context) {
		return;
	}

	public void readState(GameStateScreen reader) {
		return;
	}
}
