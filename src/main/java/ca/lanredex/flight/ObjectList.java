/*
 * Holds queued GameStateScreen objects in a Vector; remove drops the first matching entry and does
 * nothing if there is none.
 */
package ca.lanredex.flight;

import java.util.Vector;

public final class ObjectList {
    public Vector elements;

    public ObjectList() {
        this(0, 32);
    }

    /**
     * Arguments ignored; capacity starts at 0 and grows by 32.
     */
    private ObjectList(int initialCapacity, int capacityIncrement) {
        this.elements = new Vector(0, 32);
    }

    public final void remove(GameStateScreen screen) {
        this.elements.removeElement(screen);
    }
}
