/*
 * Slot base class: reads return zero; writeInt and close do nothing.
 */
package ca.lanredex.flight;

public abstract class BaseSlot {
	public byte readByte()
	{
		return 0;
	}

	public int readInt()
	{
		return 0;
	}

	public void writeInt(int value)
	{
		return;
	}

	public void close()
	{
		return;
	}

}
