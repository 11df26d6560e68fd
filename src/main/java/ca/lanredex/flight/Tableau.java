/*
 * Byte list whose live entries are data[0..count); it starts with 8 slots and append doubles them
 * when full.
 */
package ca.lanredex.flight;

//Growable list of bytes (cards, hand markers).
public final class Tableau {
	public byte[] data;
	public int count;

	public Tableau() {
		data = new byte[8];
	}

	public static Tableau[] createArray(int n) {
		Tableau[] array = new Tableau[n];
		for (int i = 0; i < n; i++)
			array[i] = new Tableau();
		return array;
	}

	public final void ensureCapacity(int capacity) {
		if (data.length < capacity) {
			byte[] newData = new byte[capacity];
			// Only the live count bytes move to the new array.
			System.arraycopy(data, 0, newData, 0, count);
			data = newData;
		}
	}

	public final void append(byte value) {
		if (count == data.length)
			ensureCapacity(count * 2);
		data[count++] = value;
	}

	//Removes the first element equal to value
	public final void remove(byte value) {
		int index = indexOf(value);
		if (index >= 0) {
			// Later entries shift left one place to keep their order; with count 4 and index 1,
			// two bytes move.
			System.arraycopy(data, index + 1, data, index, count - index - 1);
			count--;
		}
	}

	public final int indexOf(byte value) {
		for (int i = 0; i < count; i++)
			if (data[i] == value)
				return i;
		return -1;
	}

	public final void copyFrom(Tableau other) {
		// Entries past other.count are not cleared, only no longer counted.
		ensureCapacity(other.count);
		System.arraycopy(other.data, 0, data, 0, other.count);
		count = other.count;
	}
}
