/*
 * Stores Listener objects in a Vector and casts them back on access; indexes follow Vector rules,
 * so get and setAt throw at or past the current size.
 */
package ca.lanredex.flight;

import java.util.Vector;

public final class ListVector {
    public Vector elements;

    public ListVector() {
        this(0, 32);
    }

    /**
     * Both arguments are ignored: the vector always starts empty and grows in steps of 32.
     */
    private ListVector(int initialCapacity, int capacityIncrement) {
        this.elements = new Vector(0, 32);
    }

    public final int indexOf(Listener listener) {
        return this.elements.indexOf(listener);
    }

    public final void setAt(Listener listener, int index) {
        this.elements.setElementAt(listener, index);
    }

    public final Listener get(int index) {
        return (Listener)this.elements.elementAt(index);
    }

    public final void add(Listener listener) {
        this.elements.addElement(listener);
    }

    public final void setSize(int size) {
        // Growing pads with null entries; shrinking drops the tail.
        this.elements.setSize(size);
    }
}
