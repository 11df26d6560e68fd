/*
 * Vector-backed list of Unit values; getItem casts each element, and an index out of range fails
 * in the Vector.
 */
package unnamed;

import java.util.Vector;

public final class ItemList
{
    public Vector items;
    /**
     * Ignores both arguments: the Vector always starts empty and grows by 32.
     */
    private ItemList(final int initialCapacity, final int capacityIncrement) {
        this.items = new Vector(0, 32);
    }
    
    public ItemList() {
        this(0, 32);
    }
    
    public final Unit getItem(final int index) {
        return (Unit)this.items.elementAt(index);
    }
    
    public final void addItem(final Unit unit) {
        this.items.addElement(unit);
    }
    
    public final void insertItem(final Unit unit, final int index) {
        this.items.insertElementAt(unit, index);
    }
}
