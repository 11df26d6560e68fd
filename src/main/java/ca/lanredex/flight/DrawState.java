/*
 * Carries values for a widget change: slots 0–3 hold a value or rectangle, and slots 4–7 hold
 * offsets captured from the target. getValue and getRect add those offsets only when relative is
 * nonzero, and setOffset/setOffsetRect fill them.
 */
package ca.lanredex.flight;

public abstract class DrawState extends Listener {
	public Listener target;
	public int index;
	
	public byte relative;
	public byte applied;
	public byte baseRead;
	
	public int[] values = new int[12];
	
	public final int getValue() {
		final int[] v = this.values;
		return relative != 0 ?
			v[0] + v[4]
			: v[0];
	}
	
	public final Rect getRect() {
		final int[] v = this.values;
		return relative != 0 ?
			new Rect((short)(v[0] + v[4]), (short)(v[1] + v[5]), (short)(v[2] + v[6]), (short)(v[3] + v[7]))
			: new Rect((short)v[0], (short)v[1], (short)v[2], (short)v[3]);
	}
	
	public final void setOffset(short x, short y) {
		final int[] v = this.values;
		v[4] = x;
		v[5] = y;
	}
	
	public final void setOffsetRect(short x, short y, short w, short h) {
		final int[] v = this.values;
		v[4] = x;
		v[5] = y;
		v[6] = w;
		v[7] = h;
	}
	
	/**
	 * Changing the target or index resets both baseRead and applied to zero.
	 */
	private void bind(Listener target, int index) {
		this.target = target;
		this.index = index;
		
		this.baseRead = 0;
		this.applied = 0;
	}
	
	public final void setTarget(Listener target) {
		bind(target, index);
	}
	
	public final void setIndex(int index) {
		bind(target, index);
	}
	
	public void readState(GameStateScreen reader) {
		target = (Listener)reader.readObject((byte)0, true, false);
		index = reader.readInt();
		
		final boolean absolute = reader.readBool();
		
		// baseRead is cleared only when the stored mode differs from the stream's absolute flag.
		if (absolute != (relative == 0)) {
			relative = (absolute ? (byte)0 : (byte)1);
			baseRead = 0;
		}
	}
}
