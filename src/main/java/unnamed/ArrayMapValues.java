/*
 * A live, read-through Collection of the map's values: lookups, size and removals go straight to
 * map.backing and map, so changes show on both sides, while add and addAll always throw
 * UnsupportedOperationException. Every per-index read passes 1 as the column argument to valueAt
 * and toArrayColumn.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class ArrayMapValues implements Collection {
	public final ArrayMapView map;
	public ArrayMapValues(ArrayMapView map) {
		this.map = map;
	}
	
	@Override public final boolean add(Object object) { throw new UnsupportedOperationException(); }
	@Override public final boolean addAll(Collection collection) { throw new UnsupportedOperationException(); }
	@Override public final void clear() { map.backing.clear(); }
	@Override public final boolean contains(Object object) { return map.backing.indexOf(object) >= 0; }
	/**
	 * An empty argument collection returns true, since the loop never runs.
	 */
	@Override public final boolean containsAll(Collection collection) {
		for (Object obj : collection) if (!contains(obj)) return false;
		return true;
	}
	@Override public final boolean isEmpty() { return map.backing.size == 0; }
	@Override public final Iterator iterator() { return new ValueIterator(map, 1); }
	/**
	 * Only the first index that indexOf finds is removed, so duplicate values need repeated calls.
	 */
	@Override public final boolean remove(Object object) {
		int idx = map.backing.indexOf(object);
		if (idx >= 0) { map.removeAt(idx); return true; }
		return false;
	}
	@Override public final boolean removeAll(Collection collection) {
		boolean modified = false;
		int sz = map.backing.size;
		// After each removal the same index is tested again with the bound lowered by one, because
		// the loop expects the later entries to move down; with size 5, a removal at index 2
		// leaves a bound of 4 and tests index 2 again.
		for (int i = 0; i < sz; i++) {
			if (collection.contains(map.valueAt(i, 1))) {
				map.removeAt(i);
				sz--;
				i--;
				modified = true;
			}
		}
		return modified;
	}
	@Override public final boolean retainAll(Collection collection) {
		boolean modified = false;
		int sz = map.backing.size;
		// The same index and bound adjustment as removeAll, with the test inverted so that
		// non-matching values are the ones removed.
		for (int i = 0; i < sz; i++) {
			if (!collection.contains(map.valueAt(i, 1))) {
				map.removeAt(i);
				sz--;
				i--;
				modified = true;
			}
		}
		return modified;
	}
	@Override public final int size() { return map.backing.size; }
	@Override public final Object[] toArray() {
		int sz = map.backing.size;
		Object[] result = new Object[sz];
		for (int i = 0; i < sz; i++) result[i] = map.valueAt(i, 1);
		return result;
	}
	@Override public final Object[] toArray(Object[] array) { return map.toArrayColumn(array, 1); }
}
