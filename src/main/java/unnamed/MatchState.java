/*
 * Holds a match's state, phase, fast flag and values, and looks up scores, bonuses, blinds and
 * text in one shared table. setState writes state and subState together, and fast chooses whether
 * setValue and getValue use altValue or baseValue. Each static lookup fetches frame 917532, reads
 * one indexed entry and releases the frame.
 */
package unnamed;

import ca.lanredex.flight.CString;

public final class MatchState {
	public int baseValue;
	public int   altValue;
	public int level;
	public int speed;
	public int blindLevel;
	public int tableNumber;
	public boolean fast;
	public int state;
	public int subState;

	public MatchState() {
		reset();
	}

	public final void reset () {
		// Value 5 matches none of the state or phase checks.
		state = 5;
		subState = 5;
		fast = false;
		level = 4;
		baseValue = 0;
		altValue = 0;
		speed = 0;
		blindLevel = 0;
		tableNumber = 0;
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
		// State 3 skips the table, state 2 reads 25 entries further on, and state 0 multiplies by
		// 5, so baseValue 4 with state 2 reads entry 29.
		if (state == 3) {
			return 0;
		}
		SpriteFrame r = ResourceLoader.getFrame(917532);
		int offset = state == 2 ? 25 : 0;
		int score = r.image.getInt(baseValue + offset);
		ResourceLoader.release(r);
		return state == 0 ? score * 5 : score;
	}

	public static int calcBonus(int row, int column) {
		SpriteFrame r = ResourceLoader.getFrame(917532);
		// Rows are five entries wide from entry 30, so row 2, column 1 reads entry 41.
		int bonus = r.image.getInt(30 + (row * 5) + column);
		ResourceLoader.release(r);
		return bonus;
	}

	public static int calcBigBlind (final int variant, final int step, final int mode, final boolean fast) {
		final SpriteFrame r = ResourceLoader.getFrame(917532);
		int result = 0;
		// Fast reads from entry 92 unless mode is 2; modes 0 and 1 use four entries per variant
		// from entry 5, so variant 2, step 1, mode 0 reads entry 14 and multiplies it by 5.
		if (fast && mode != 2) {
			result = r.image.getInt(step + 92);
		} else switch (mode) {
			case 0:
			case 1:
				result = r.image.getInt((4 * variant) + 5 + step);
				if (mode == 0) {
					result *= 5;
				}
				break;
			case 2:
			case 3:
				result = r.image.getInt(80 + step);
				break;
		}
		ResourceLoader.release(r);
		return result;
	}

	public static CString loadText (final int n) {
		final SpriteFrame r = ResourceLoader.getFrame(917532);
		final CString text = (CString) r.image.getSlot(87 + n);
		ResourceLoader.release(r);
		return text;
	}

	public static int calcBaseBigBlind (final int variant, final int unused, final int mode) {
		return calcBigBlind(variant, 0, mode, false);
	}

	public static int calcSmallBlind (final int variant, final int step, final int mode, final boolean fast) {
		// Integer division truncates, so a big blind of 25 gives 12.
		return calcBigBlind(variant, step, mode, fast) / 2;
	}

	public static int calcBaseSmallBlind(int variant, int unused, int mode) {
		return calcSmallBlind(variant, 0, mode, false);
	}
}
