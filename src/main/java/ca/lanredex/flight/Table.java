/*
 * Reads a table of ints from a named resource and creates readers tied to it.
 */
package ca.lanredex.flight;

public class Table
{
	public int count;
	public int[] table;
	public CString name;
	public ResourceStream resource;

	public Table()
	{
	}

	public Table(CString name)
	{
		this.table = null;

		this.name = new CString(name);

		ensureLoaded();
	}

	public GameStateScreen createReader(int key)
	{
		GameStateScreen reader = new GameStateScreen();
		reader.header = this;
		reader.code = (short)key;
		return reader;
	}

	public void readTable()
	{
		GameStateScreen tableReader = new GameStateScreen();
		tableReader.setInput(this.resource);

		// The first int is read and discarded; count and size follow.
		tableReader.readInt();
		this.count = 0;

		this.count = tableReader.readInt();

		short size = tableReader.readShort();
		// The table gets one slot more than the size read, so its last entry stays 0.
		this.table = new int[size + 1];

		for (int i = 0; i < size; i++)
		{
			this.table[i] = tableReader.readInt();
		}
	}

	public void ensureLoaded()
	{
		// The resource is opened and read only once; later calls do nothing.
		if (this.resource == null)
		{
			this.resource = new ResourceStream(this.name);

			loadTable();
		}
	}

	public void loadTable()
	{
		readTable();
	}
}
