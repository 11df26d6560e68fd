package unnamed;

import ca.lanredex.flight.CString;

public final class MatchState {
	public int baseValue;
	public int   altValue;
	public int level;
	public int flagG;
	public int flagH;
	public int flagI;
	public boolean fast;
	public int state;
	public int subState;

	public MatchState() {
		reset();
	}

	public final void reset () {
		state = 5;
		subState = 5;
		fast = false;
		level = 4;
		baseValue = 0;
		altValue = 0;
		flagG = 0;
		flagH = 0;
		flagI = 0;
	}

	public final int getTier () {
		return fast ? 3 : 2;
	}

	public final boolean isIdle () {
		return state == 0;
	}

	public final boolean isDone () {
		return state == 3;
	}

	public final boolean isActive () {
		return state == 1;
	}

	public final boolean isPaused () {
		return state == 2;
	}

	public final void setState (final int newState) {
		this.subState = this.state = newState;
	}

	public final boolean isPhaseZero () {
		return subState == 0;
	}

	public final boolean isPhaseThree () {
		return subState == 3;
	}

	public final boolean isPhaseTwo () {
		return subState == 2;
	}

	public final void setValue (final int n) {
		if (fast) {
			altValue = n;
		} else {
			baseValue = n;
		}
	}

	public final int getValue () {
		return fast ? altValue : (baseValue);
	}

	public final int computeValue () {
		return calcScore(baseValue, state);
	}

	public static int calcScore(int baseValue, int state) {
		if (state == 3) {
			return 0;
		}
		SpriteFrame r = ResourceLoader.getFrame(917532);
		int n = state == 2 ? 25 : 0;
		int idx = r.image.getInt(baseValue + n);
		ResourceLoader.release(r);
		return state == 0 ? idx * 5 : idx;
	}

	public static int calcBonus(int s1, int s2) {
		SpriteFrame r = ResourceLoader.getFrame(917532);
		int idx = r.image.getInt(30 + (s1 * 5) + s2);
		ResourceLoader.release(r);
		return idx;
	}

	public static int calcDamage (final int variant, final int extra, final int axis, final boolean adjacent) {
		final SpriteFrame r = ResourceLoader.getFrame(917532);
		int result = 0;
		if (adjacent && axis != 2) {
			result = r.image.getInt(extra + 92);
		} else switch (axis) {
			case 0:
			case 1:
				result = r.image.getInt((4 * variant) + 5 + extra);
				if (axis == 0) {
					result *= 5;
				}
				break;
			case 2:
			case 3:
				result = r.image.getInt(80 + extra);
				break;
		}
		ResourceLoader.release(r);
		return result;
	}

	public static CString loadFrame (final int n) {
		final SpriteFrame r = ResourceLoader.getFrame(917532);
		final CString frame = (CString) r.image.getSlot(87 + n);
		ResourceLoader.release(r);
		return frame;
	}

	public static int calcBaseDamage (final int variant, final int d2, final int d3) {
		return calcDamage(variant, 0, d3, false);
	}

	public static int calcHalfDamage (final int variant, final int extra, final int axis, final boolean adjacent) {
		return calcDamage(variant, extra, axis, adjacent) / 2;
	}

	public static int calcHalfBaseDamage(int value, int unused, int axis) {
		return calcHalfDamage(value, 0, axis, false);
	}
}
