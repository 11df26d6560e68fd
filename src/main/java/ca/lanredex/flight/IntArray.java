/*
 * Int array with a used count and a stored minimum growth step.
 */
package ca.lanredex.flight;

public final class IntArray {
	public int[] data;
	public int count;
	public int minGrow;

	public IntArray(int capacity, int minGrow) {
		this.data = new int[capacity];
		this.minGrow = minGrow;
	}

	public final int capacity() {
		return data.length;
	}
}
