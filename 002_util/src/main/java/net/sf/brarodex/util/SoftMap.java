package net.sf.brarodex.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache whose values are held softly: the garbage collector may drop them when memory runs
 * short, and {@code get} then returns null as for a missing key. Null values are allowed.
 * @param <K> the key type
 * @param <V> the value type
 */
public class SoftMap<K, V>
{
	private final Map<K, Entry<K, V>> m_map = new HashMap<>();
	private final ReferenceQueue<V> m_queue = new ReferenceQueue<>();

	/**
	 * @param key the key
	 * @return the value, or null if there is none, it was null or it has been collected
	 */
	public synchronized V get(Object key)
	{
		Entry<K, V> entry = m_map.get(key);
		return (null == entry) ? null : entry.get();
	}

	/**
	 * @param key the key
	 * @param value the value, which may be null
	 */
	public synchronized void put(K key, V value)
	{
		// Entries whose values were collected are dropped first, so their keys do not pile up.
		for (Object ref; null != (ref = m_queue.poll());)
		{
			Entry<?, ?> stale = (Entry<?, ?>)ref;
			// Only an entry still mapped is removed. A later put for the same key has already
			// replaced it with a live entry that must stay.
			if (m_map.get(stale.m_key) == stale)
				m_map.remove(stale.m_key);
		}
		// Registering with the queue lets the collector report this value's loss to a later put.
		m_map.put(key, new Entry<>(key, value, m_queue));
	}

	private static class Entry<K, V> extends SoftReference<V>
	{
		private final K m_key;

		private Entry(K key, V value, ReferenceQueue<V> queue)
		{
			super(value, queue);
			m_key = key;
		}
	}
}
