package unnamed;

public final class ItemSlot {

    public byte    kind;
    public boolean flagged;
    public int[]   values;

    ItemSlot() {}
}
