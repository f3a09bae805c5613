/*
 * Keeps a size-bounded map that evicts the least recently accessed entries once the summed size
 * passes maxSize. The LinkedHashMap is in access order, so each get or put moves a key to the end
 * and the iterator's first entry is the eldest. put adds the new size, swaps in the entry, then
 * calls trimToSize, which drops entries from the front until currentSize fits. Evictions, rejected
 * values and replaced values are reported through the entryRemoved hook; remove() does not call
 * it.
 */
package cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2<T, Y> {

    /**
     * Capacity 100 and load factor 0.75 only size the table; the true flag switches iteration to
     * access order, which trimToSize relies on to find the eldest entry.
     */
    public final Map<T, Entry<Y>> entries = new LinkedHashMap<T, Entry<Y>>(100, 0.75f, true);

    public long maxSize;
    public long currentSize;

    public LruCache2(long size) {
        maxSize = size;
    }

    public void clearAll() {
        trimToSize(0);
    }

    public final void trimToMaxSize() {
        trimToSize(maxSize);
    }

    @Nullable
    public synchronized Y get(@NonNull T key) {
        Entry<Y> entry = entries.get(key);
        if (entry == null) {
            return null;
        }

        return entry.value;
    }

    public synchronized long getMaxSize() {
        return maxSize;
    }

    /**
     * Each value counts as 1 by default, so maxSize is an entry count unless a subclass overrides
     * this; the size is stored with the entry so removal subtracts the same amount.
     */
    public int sizeOf(@Nullable Y item) {
        return 1;
    }
    @Nullable
    public synchronized Y put(@NonNull T key, @Nullable Y item) {
        final int itemSize = sizeOf(item);
        // A value whose own size reaches the limit is never stored: with maxSize 100 and a size of
        // 100, it goes to entryRemoved and any older mapping for the key stays in place.
        if (itemSize >= maxSize) {
            entryRemoved(key, item);
            return null;
        }

        if (item != null) {
            currentSize += itemSize;
        }

        Entry<Y> old = entries.put(key, item == null ? null : new Entry<>(item, itemSize));
        if (old != null) {
            currentSize -= old.size;

            // The hook fires for a replaced value only when the new item differs by equals, so
            // putting an equal value again does not report it as removed.
            if (!old.value.equals(item)) {
                entryRemoved(key, old.value);
            }
        }

        trimToMaxSize();

        return old != null ? old.value : null;
    }

    public void entryRemoved(@NonNull T key, @Nullable Y oldValue) {
        // Hook for subclasses.
    }

    @Nullable
    public synchronized Y remove(@NonNull T key) {
        final Entry<Y> entry = entries.remove(key);
        if (entry == null) {
            return null;
        }

        currentSize -= entry.size;

        return entry.value;
    }

    public synchronized void trimToSize(long newSize) {
        Map.Entry<T, Entry<Y>> last;
        Iterator<Map.Entry<T, Entry<Y>>> cacheIterator;
        // Each pass takes the first entry of a fresh iterator, which access order makes the least
        // recently used, and subtracts its recorded size; clearAll passes 0, so the loop runs
        // until currentSize is zero.
        while (currentSize > newSize) {
            cacheIterator = entries.entrySet().iterator();
            last = cacheIterator.next();
            final Entry<Y> toRemove = last.getValue();
            currentSize -= toRemove == null ? 0 : toRemove.size;
            final T key = last.getKey();
            cacheIterator.remove();
            entryRemoved(key, toRemove == null ? null : toRemove.value);
        }
    }

    public static final class Entry<Y> {
        public final Y value;
        public final int size;

        public Entry(Y value, int size) {
            this.value = value;
            this.size = size;
        }
    }

}
