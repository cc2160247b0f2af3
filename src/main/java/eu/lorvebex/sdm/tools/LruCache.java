package eu.lorvebex.sdm.tools;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small least-recently-used cache.
 */
public final class LruCache {

	/**
	 * Both collections are public; any change made directly to them bypasses the synchronized
	 * methods and can leave keys and cache out of step.
	 */
	public final Map cache = new ConcurrentHashMap();

	/**
	 * Keys are kept oldest first, most recent last.
	 */
	public final List keys = Collections.synchronizedList(new LinkedList());

	private final int capacity;

	/**
	 * Construct a cache holding up to three entries.
	 */
	public LruCache() {
		capacity = 3;
	}

	/**
	 * Remove the entry with the given key from the cache.
	 * 
	 * @param key
	 *            The entry key.
	 * @return The entry value, or <code>null</code> if the key is not in the cache.
	 */
	public synchronized Object removeEntry(final Object key) {
		keys.remove(key);
		return cache.remove(key);
	}

	/**
	 * Clear the entire cache, removing all mappings from all keys.
	 */
	public synchronized void clear() {
		keys.clear();
		cache.clear();
	}

	/**
	 * Add a key to cache mapping. An existing key keeps its value and only becomes the most recent one.
	 * 
	 * @param key
	 *            The entry key.
	 * @param value
	 *            The entry value.
	 */
	public synchronized void put(final Object key, final Object value) {
		if (!keys.contains(key)) {
			// With capacity 3, putting a fourth new key first drops the key at index 0, then
			// appends the new one.
			if (keys.size() == capacity) {
				final Object oldest = keys.remove(0);
				cache.remove(oldest);
			}
			keys.add(key);
			cache.put(key, value);
		} else {
			keys.remove(key);
			keys.add(key);
		}
	}

	/**
	 * Are there any entries in the cache?
	 * 
	 * @return True if so, false if not.
	 */
	public synchronized boolean isEmpty() {
		return keys.isEmpty();
	}

	/**
	 * Get the most recently put mapping value.
	 * 
	 * @return The most recently put mapping value, or <code>null</code> if there are no entries in the cache.
	 */
	public synchronized Object getMostRecent() {

		if (keys.isEmpty())
			return null;

		return cache.get(keys.get(keys.size() - 1));
	}

}
