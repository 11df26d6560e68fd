/*
 * Each bank is allocated in the constructor, and every slot stays null until outside code assigns
 * it through the public arrays.
 */
package unnamed;

// ---------------------------------------------------------------------------
// Two banks of sprite frames, with 8 and 4 entries.
// ---------------------------------------------------------------------------
public final class ResourceTable {
	public SpriteFrame[] primaryBanks;
	public SpriteFrame[] secondaryBanks;

	public ResourceTable() {
		primaryBanks = null;
		secondaryBanks = null;
		this.primaryBanks = new SpriteFrame[8];
		this.secondaryBanks = new SpriteFrame[4];
	}

}
