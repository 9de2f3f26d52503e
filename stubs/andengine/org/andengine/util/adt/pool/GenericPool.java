// Stand-in for the AndEngine engine: a pool handing out recycled items or new ones.
package org.andengine.util.adt.pool;

import java.util.ArrayDeque;

public abstract class GenericPool<T> {
	private final ArrayDeque<T> mAvailableItems = new ArrayDeque<T>();

	protected abstract T onAllocatePoolItem();

	protected void onHandleRecycleItem(T pItem) { }

	protected void onHandleObtainItem(T pItem) { }

	public synchronized T obtainPoolItem() {
		T item = mAvailableItems.isEmpty() ? onAllocatePoolItem() : mAvailableItems.pop();
		onHandleObtainItem(item);
		return item;
	}

	public synchronized void recyclePoolItem(T pItem) {
		if (pItem == null) {
			throw new IllegalArgumentException("Cannot recycle null item!");
		}
		onHandleRecycleItem(pItem);
		mAvailableItems.push(pItem);
	}

}
