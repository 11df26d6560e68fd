/*
 * Keeps one Ticker per kind in a 20-slot array; adding a second Ticker of the same kind replaces
 * the first.
 */
package unnamed;

public final class EntryTable {
	public Ticker[] entries = null;
	
	public EntryTable() {
		this.entries = new Ticker[20];
	}
	
	public final void addEntry(Ticker entry) {
		entries[entry.kind] = entry;
	}
}
