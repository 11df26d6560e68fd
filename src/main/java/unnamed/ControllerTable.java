/*
 * Holds eleven controller slots, all empty at first, plus two static code mappings that share the
 * range 18 to 21.
 */
package unnamed;

import ca.lanredex.flight.Triple;
import ca.lanredex.flight.MathUtil;

public final class ControllerTable {
	public Triple[] controllers;

	public ControllerTable() 
	{
		this.controllers = null;
		this.controllers = new Triple[11];
		int i;
		for(i = 0; i < 11; i++) 
		{
			this.controllers[i] = null;
		}
	}
	
	public static int mapCode(int code) {
		switch (code) {
			default: {
				return -1;
			}
			case -1: {
				return -1;
			}
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17: {
				// Integer division groups codes in threes: 7 gives 2 and 17 gives 5.
				return code / 3;
			}
			case 18: {
				return 3;
			}
			case 19: {
				return 4;
			}
			case 20: {
				return 6;
			}
			case 21: {
				return 7;
			}
		}
	}
	
	public static int pickSlot(int a, int b) {
		// Values of a from 0 to 3 map to 18 to 21; for example, a = 2 gives 20, which mapCode
		// turns into 6.
		if (a < 4) {
			return a + 18;
		}
		if (1 == b) {
			return 18 + MathUtil.randomShort((short)0, (short)3);
		}
		return 21;
	}
}
