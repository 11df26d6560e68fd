/*
 * Vector list read as Controller values; the private constructor ignores its arguments and always
 * uses capacity 0, growing by 32.
 */
package unnamed;

import java.util.Vector;

public final class MenuList
{
    public Vector items;
    private MenuList(final int initialCapacity, final int capacityIncrement) {
        this.items = new Vector(0, 32);
    }
    
    public MenuList() {
        this(0, 32);
    }
    
    public final Controller getItem(final int index) {
        return (Controller)this.items.elementAt(index);
    }
}
