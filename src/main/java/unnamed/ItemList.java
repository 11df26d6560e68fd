package unnamed;

import java.util.Vector;

public final class ItemList
{
    public Vector items;
    private ItemList(final int n, final int n2) {
        this.items = new Vector(0, 32);
    }
    
    public ItemList() {
        this(0, 32);
    }
    
    public final Unit getItem(final int n) {
        return (Unit)this.items.elementAt(n);
    }
    
    public final void addItem(final Unit unit) {
        this.items.addElement(unit);
    }
    
    public final void insertItem(final Unit unit, final int n) {
        this.items.insertElementAt(unit, n);
    }
}
