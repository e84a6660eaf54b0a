package net.sf.brarodex.gemini;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries expire a fixed time after they are put.
 * @param <K> the key type.
 * @param <V> the value type.
 */
public class Cache<K, V>
{
	private final long m_lifetime;
	private final Map<K, V> m_values = new HashMap<>();
	private final Map<K, Long> m_expiries = new HashMap<>();

	/** @param lifetime how long an entry lasts, in milliseconds */
	public Cache(long lifetime)
	{
		m_lifetime = lifetime;
	}

	/** @return the value, or null if it is missing or has expired */
	public synchronized V get(K key)
	{
		Long expiry = m_expiries.get(key);
		// An entry is good up to and including its expiry millisecond. It is dropped only when
		// looked up, so unread entries stay in memory.
		if (null != expiry && expiry < System.currentTimeMillis()) {
			remove(key);
		}

		return m_values.get(key);
	}

	public synchronized void put(K key, V value)
	{
		m_values.put(key, value);
		// Putting a key again restarts its lifetime.
		m_expiries.put(key, System.currentTimeMillis() + m_lifetime);
	}

	public synchronized void remove(K key)
	{
		m_values.remove(key);
		m_expiries.remove(key);
	}
}
