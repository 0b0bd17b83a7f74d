/*
 * Iterates one column of an ArrayMapView (0 keys, 1 values); remove takes out the whole pair.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ValueIterator implements Iterator {
    public final ArrayMapView map;
    public final int column;
    public int index;
    public boolean canRemove;

    public ValueIterator(ArrayMapView map, int column) {
        this.map = map;
        this.column = column;
    }

    @Override public final boolean hasNext() { return index < map.backing.size; }

    @Override public final Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        canRemove = true;
        return map.valueAt(index++, column);
    }

    @Override public final void remove() {
        if (!canRemove) throw new IllegalStateException();
        map.removeAt(--index);
        canRemove = false;
    }
}
