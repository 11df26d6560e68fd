/*
 * Wraps a raw int for fixed-point arithmetic, where the caller passes the shift on each call.
 * Every constructor and operation calls Counter.increment, and operations return new instances
 * instead of changing this one.
 */
package ca.lanredex.flight;

public final class Fixed {
	//The underlying integer representation of the fixed point number
	public int value;
	
	public Fixed(int value) {
		Counter.increment();
		this.value = value;
	}
	
	public Fixed() {
		Counter.increment();
	}
	
	public static Fixed zero(int fpShift) {
		Counter.increment();
		return new Fixed(0, (byte)0);
	}
	
	public static Fixed[] createArray(int count) {
		final Fixed[] array = new Fixed[count];
		for (int i = 0; i < count; ++i) {
			array[i] = new Fixed();
		}
		return array;
	}
	
	//Dummy parameter to distinguish from Fixed(int)
	public Fixed(int value, byte dummy) {
		Counter.increment();
		this.value = value;
	}
	
	public Fixed(final Fixed other) {
		Counter.increment();
		this.value = other.value;
	}
	
	public static Fixed powerOfTwo(int shift) {
		Counter.increment();
		return new Fixed(1 << shift, (byte)0);
	}
	
	public static Fixed ofShifted(int value, int shift) {
		Counter.increment();
		return new Fixed(value << shift, (byte)0);
	}
	
	/**
	 * The long product keeps full precision before shifting back: with shift 16, 1.5 (98304) times
	 * 2.0 (131072) is 12884901888, which shifts to 196608, or 3.0. The result is then truncated to
	 * int.
	 */
	public final Fixed mulShifted(final Fixed n, int shift) {
		Counter.increment();
		final long v = (long)value * n.value;
		return new Fixed((int)(v >> shift), (byte)0);
	}
	
	/**
	 * Shifting the dividend up first keeps the fraction: with shift 16, 3.0 / 2.0 gives 98304, or
	 * 1.5. A zero divisor throws ArithmeticException.
	 */
	public final Fixed divFixed(final Fixed n, int shift) {
		Counter.increment();
		final long v = ((long)value << shift);
		return new Fixed((int)(v / n.value), (byte)0);
	}
	
	public final Fixed add(final Fixed n) {
		Counter.increment();
		return new Fixed(this.value + n.value);
	}
	
	public final Fixed subtract(final Fixed n) {
		Counter.increment();
		return new Fixed(this.value - n.value);
	}
	
	public final Fixed multiplyInt(int n) {
		Counter.increment();
		return new Fixed(value * n, (byte)0);
	}
	
	public final Fixed divideInt(int n) {
		Counter.increment();
		return new Fixed(value / n, (byte)0);
	}
	
	/**
	 * The arithmetic shift rounds toward negative infinity: -1.5 (-98304) with shift 16 gives -2.
	 */
	public final int shiftRight(int shift) {
		Counter.increment();
		return value >> shift;
	}
	
	public final boolean isLessThan(final Fixed n) {
		Counter.increment();
		int result = this.value < n.value ? 1 : 0;
		return result != 0;
	}
	
	public final boolean isGreaterThan(final Fixed n) {
		Counter.increment();
		int result = this.value > n.value ? 1 : 0;
		return result != 0;
	}
	
	public final boolean isGreaterOrEqual(final Fixed n) {
		Counter.increment();
		int result = this.value >= n.value ? 1 : 0;
		return result != 0;
	}
	
	public final boolean isEqual(final Fixed n) {
		Counter.increment();
		int result = this.value == n.value ? 1 : 0;
		return result != 0;
	}
	
	/**
	 * True for zero as well as for positive values.
	 */
	public final boolean isPositive() {
		Counter.increment();
		Counter.increment();
		return !(value < 0);
	}
}
