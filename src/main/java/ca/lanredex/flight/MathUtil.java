package ca.lanredex.flight;

import java.util.Random;

public final class MathUtil {
	private static Random random = new Random();

	public static void setSeed(int seed) {
		random.setSeed(seed);
	}

	//Random value in [low, high], both ends included
	public static int randomInt(int low, int high) {
		// low equal to high returns low. high below low throws, as nextInt rejects a bound under
		// 1.
		return low + random.nextInt(high - low + 1);
	}

	public static short randomShort(short low, short high) {
		return (short)randomInt(low, high);
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int abs(int a) {
		return a < 0 ? -a : a;
	}

	//Remainder of a / b, never negative for a positive b
	public static int mod(int a, int b) {
		int r = a % b;
		// mod(-3, 5) is 2, where -3 % 5 is -3.
		return r < 0 ? r + b : r;
	}
}
