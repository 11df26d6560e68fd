/*
 * Holds three ints and reads or writes them to a block in x, y, z order; the two-argument
 * constructor sets z to -1.
 */
package ca.lanredex.flight;

public class Triple
{
	public int x;
	public int y;
	public int z;

	public Triple()
	{
	}

	public Triple(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Triple(DataBlock block)
	{
		this.x = block.readInt();
		this.y = block.readInt();
		this.z = block.readInt();
	}

	public void write(DataBlock block)
	{
		block.writeInt(this.x);
		block.writeInt(this.y);
		block.writeInt(this.z);
	}

	public int getX()
	{
		return this.x;
	}

	public int getY()
	{
		return this.y;
	}

	public int getZ()
	{
		return this.z;
	}

	public void setZ(int z)
	{
		this.z = z;
	}

	public Triple(int x, int y)
	{
		this(x, y, -1);
	}
}
