/*
 * Stores a rectangle as four shorts in values: x, y, width and height in that order.
 */
package ca.lanredex.flight;

public final class Rect
{
	public short[] values;

	public Rect()
	{
		this.values = new short[4];
	}

	public Rect(short x, short y, short width, short height)
	{
		this.values = new short[4];

		this.values[0] = x;
		this.values[1] = y;
		this.values[2] = width;
		this.values[3] = height;
	}
}
