/*
 * A small key/value map kept in one array of key and value pairs in insertion order. Column 0 of
 * an index is its key and column 1 its value. backing is the array store that ArrayMapValues reads
 * through: size, indexOf (a value's index) and clear.
 */
package unnamed;

import java.util.Arrays;

public final class ArrayMapView {
    public final Backing backing = new Backing();

    public static final class Backing {
        public Object[] array = new Object[8];
        public int size;

        /** The index of the first entry whose value equals the object, or -1. */
        public final int indexOf(Object value) {
            for (int i = 0; i < size; i++) {
                Object current = array[2 * i + 1];
                if (value == null ? current == null : value.equals(current)) return i;
            }
            return -1;
        }

        public final void clear() {
            Arrays.fill(array, 0, 2 * size, null);
            size = 0;
        }
    }

    /** Sets the key's value, adding the pair at the end when the key is new; returns the old value. */
    public final Object put(Object key, Object value) {
        Backing store = backing;
        for (int i = 0; i < store.size; i++) {
            Object current = store.array[2 * i];
            if (key == null ? current == null : key.equals(current)) {
                Object old = store.array[2 * i + 1];
                store.array[2 * i + 1] = value;
                return old;
            }
        }
        if (2 * store.size == store.array.length) store.array = Arrays.copyOf(store.array, 4 * store.size);
        store.array[2 * store.size] = key;
        store.array[2 * store.size + 1] = value;
        store.size++;
        return null;
    }

    public final Object valueAt(int index, int column) {
        return backing.array[2 * index + column];
    }

    /** Removes the pair at index; the later pairs move down by one. */
    public final void removeAt(int index) {
        Backing store = backing;
        System.arraycopy(store.array, 2 * index + 2, store.array, 2 * index, 2 * (store.size - index - 1));
        store.size--;
        store.array[2 * store.size] = null;
        store.array[2 * store.size + 1] = null;
    }

    /** Copies one column into the array when it is large enough, else into a new one. */
    public final Object[] toArrayColumn(Object[] array, int column) {
        int size = backing.size;
        if (array.length < size) array = (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size);
        for (int i = 0; i < size; i++) array[i] = valueAt(i, column);
        if (array.length > size) array[size] = null;
        return array;
    }
}
