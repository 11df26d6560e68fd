/*
 * Persists a fixed set of DataBlock items in an RMS record store, and offers static helpers that
 * treat the most recently added record as a store's content. save writes only when some item is
 * dirty, and load reads only when the store already exists; both size their ByteStream with
 * computeSize. The written layout is a magic int, then a version int incremented on each write,
 * then every item in array order. read expects the same order.
 */
package ca.lanredex.flight;

import javax.microedition.rms.RecordStore;

public class RecordSet
{
    /**
     * Opens the store, creating it if it is absent, and measures the record with ID
     * getNextRecordID() - 1, which is the last one added. Any failure yields 0.
     */
    public static int getRecordSize(CString name)
    {
        int size = 0;
	 	RecordStore store = null;

		try
		{			
	        String storeName = TextEntry.bufferToString(name);

	        store = RecordStore.openRecordStore(storeName, true);
	        size = store.getRecordSize(store.getNextRecordID() - 1);
		}
		catch (Exception e)
		{
		}

		try
		{
			if (store != null)
				store.closeRecordStore();
		}
		catch (Exception e)
		{
		}

        return size;
    }
    
    /**
     * Opening without create fails for a missing store, and that reports false; a failing close
     * also reports false.
     */
    public static boolean recordStoreExists(CString name)
    {
        boolean exists = true;
        RecordStore store = null;

		try
		{			
	        String storeName = TextEntry.bufferToString(name);

            store = RecordStore.openRecordStore(storeName, false);
		}
		catch (Exception e)
		{
			exists = false;
		}

		try
		{
			if (store != null)
				store.closeRecordStore();
		}
		catch (Exception e)
		{
			exists = false;
		}

		return exists;
    }
    
    /**
     * In write mode the store is deleted first, so it holds only the new record. A size of -1
     * writes the whole array, and a failure returns null. In read mode the last record is
     * returned, or data itself if the read fails.
     */
    public static byte[] transferRecord(CString recordSet, byte[] data, int size, boolean writeIt) {
        byte[] result;
        String name;
        RecordStore store = null;
        name = TextEntry.bufferToString(recordSet);
        if (writeIt) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception error) {
            }
        }
        try {
            store = RecordStore.openRecordStore(name, writeIt);
            if (writeIt) {
                store.addRecord(data, 0, size == -1 ? data.length : size);
                result = data;
            } else {
                result = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception error) {
            result = writeIt ? null : data;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception error) {
        }
        return result;
    }

    public RecordSet()
    {
    }

    /**
     * count is fixed at 8 and size is not used, so _items must hold at least eight blocks.
     */
    public RecordSet(CString newName, DataBlock[] _items, int size)
    {
       	items = null;
        name = new CString(newName);
        count = 8;
        items = _items;
    }

    public void setName(CString newName)
    {
        name.assign(newName);
    }

    public CString getName()
    {
        return name;
    }

	/**
	 * Eight header bytes plus each item's serialized size; items totalling 100 bytes give 108.
	 */
	public int computeSize()
    {
        int size = 8; // (MagicNumber + Version)

        for (int i = 0; i < count; i++)
        {
            size += items[i].getSerializedSize();
        }

        return size;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Mode 0 loads and any other value saves; the result is true either way.
     */
    public boolean handleMode(int mode)
    {
        if (mode == 0)
            this.load();
        else
            this.save();
        return true;
    }

    public DataBlock getItem(int index, int order)
    {
    	DataBlock item = items[index];
        item.resetPosition(order);
        return item;
    }

	/**
	 * Item flags are cleared first, so a bad checksum or a wrong magic number leaves every item
	 * reset and the version unchanged.
	 */
	public void read(ByteStream stream)
    {
        this.resetItems();

        if (stream.checksumOk)
        {
            int magicNumber = stream.readInt();

            if (magicNumber == -804586752)
            {
                version = stream.readInt();

                for (int i = 0; i < count; i++)
                {
                    items[i].readFrom(stream);
                }
            }
        }
    }

    public void write(ByteStream stream)
    {
        stream.writeInt(-804586752);
        // The version is pre-incremented, so the first write from a fresh instance stores version
        // 1.
        stream.writeInt(++version);

        for (int i = 0; i < count; i++)
        {
            items[i].writeTo(stream);
        }
    }

    public void resetItems()
    {
        for (int i = 0; i < count; i++)
        {
            items[i].setFlag(false);
        }
    }

    public boolean hasPendingItem()
    {
        for (int i = 0; i < count; i++)
        {
            if (items[i].isDirty())
            {
                return true;
            }
        }

        return false;
    }

    public boolean load()
    {
        CString name = this.getName();

        if (recordStoreExists(name))
        {
            int size = this.computeSize();
            ByteStream stream = new ByteStream(this.getName(), (byte)0, size);
            this.read(stream);
            stream.close();
        }

        return true;
    }

    public boolean save()
    {
        if (this.hasPendingItem())
        {
            int size = this.computeSize();
            ByteStream stream = new ByteStream(this.getName(), (byte)1, size);
            this.write(stream);
            stream.close();
        }

        return true;
    }

    public CString name;
    public int count;
    public int version;
    public DataBlock[] items;
}
