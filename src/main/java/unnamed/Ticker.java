/*
 * Holds a kind, four copied values, a timeout and a paused flag. configure always copies four
 * entries from data, so data needs at least four, and pause ignores its argument.
 */
package unnamed;

public class Ticker {
    public int[] values = null;
    public int kind = 20, valueCount, timeout;
    public boolean paused;
	
	public final void configure(int kind, int[] data, int count, int timeout) {
		this.kind = kind;
		this.values = new int[4];
		this.valueCount = 4;
		this.timeout = timeout;
		for (int i = 0; i < 4; i++) {
			this.values[i] = data[i];
		}
	}
	
	public void pause(int framebudget) {
		paused = true;
	}
	
	public void resume() {
		paused = false;
	}
}
