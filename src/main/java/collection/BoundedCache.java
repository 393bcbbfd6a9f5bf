/*
 * Wraps an access-ordered LinkedHashMap whose eviction hook trims it to maxSize after each
 * insertion. get and put are synchronized on the cache.
 */
package collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries; putting one more drops the least recently used entry.
 */
public class BoundedCache<K, V> {
    public final int maxSize;
    public final LinkedHashMap<K, V> map;

    public BoundedCache(int maxSize) {
        this.maxSize = maxSize;
        // Access order: every get or put moves the entry to the end, so the eldest is the least
        // recently used.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each insertion. With maxSize 2, putting a third key makes the size
                // 3, which exceeds 2, so the least recently used entry is dropped.
                return size() > BoundedCache.this.maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }
}
