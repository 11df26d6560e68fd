/*
 * Holds a display mode as three ints in values: width, height and depth; the copy constructor
 * duplicates them into a new array.
 */
package ca.lanredex.flight;

public final class ScreenMode
{
	public int[] values;

	public ScreenMode()
	{
		this.values = new int[3];
	}

	public ScreenMode(ScreenMode other)
	{
		this.values = new int[3];

		this.values[0] = other.values[0];
		this.values[1] = other.values[1];
		this.values[2] = other.values[2];
	}

	public ScreenMode(int width, int height, int depth)
	{
		this.values = new int[3];

		this.values[0] = width;
		this.values[1] = height;
		this.values[2] = depth;
	}
}
