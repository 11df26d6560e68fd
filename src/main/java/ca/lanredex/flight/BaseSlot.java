package ca.lanredex.flight;

public abstract class BaseSlot {
	public byte getType()
	{
		return 0;
	}

	public int getCount()
	{
		return 0;
	}

	public void setValue(int value)
	{
		return;
	}

	public void reset()
	{
		return;
	}

}
