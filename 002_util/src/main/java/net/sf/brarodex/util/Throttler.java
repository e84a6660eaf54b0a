package net.sf.brarodex.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** A utility class to throttle the number of concurrent worker threads. */
public class Throttler
{
	// Log.
	private static final Log s_log = Log.getInstance();
	/** Instances by their name.<br><br> */
	private static final Map<String, Throttler> s_instances = new HashMap<>();

	/** The number of concurrent worker threads allowed.<br><br> */
	private int m_bandwidth;

	/** The queue of queued worker threads, synchronized for single reads; longer steps lock it themselves.<br><br> */
	private final List<Throttleable> m_queue = Collections.synchronizedList(new LinkedList<>());

	/** Constructs a new Throttler with the specified default bandwidth.
	 * @param bandwidth the number of concurrent worker threads allowed.
	 */
	private Throttler(int bandwidth) { m_bandwidth = bandwidth; }

	/** Stores and caches instances by the specified name to which worker threads can be added.
	 * @param name the name of the instance to get.
	 * @return the worker queue.
	 */
	public static Throttler getInstance(String name, int bandwidth)
	{
		Throttler result;

		// Lookup and insert share one lock so two callers with the same name get the same
		// instance; the bandwidth argument is ignored once a name exists.
		synchronized (s_instances) {
			result = s_instances.get(name);

			if (result == null) {
				result = new Throttler(bandwidth);
				s_instances.put(name, result);
			}
		}
		return result;
	}

	/** Adds the specified {@link Throttleable} worker to the queue.
	 * @param worker a worker thread.
	 * @throws ThrottlerException if an exception occurs in the throttleCallback method, or the waiting thread is interrupted.
	 */
	public void throttle(Throttleable worker) throws ThrottlerException
	{
		boolean debugging = s_log.isOnDebug();
		Object nextWorker = null;

		synchronized (m_queue) {
			m_queue.add(worker);
			if (debugging) s_log.debug("New worker queue index: " + m_queue.indexOf(worker) + ", queue size: " + m_queue.size());
		}

		// A worker runs only while its queue index is below the bandwidth; the 2500 ms timed wait
		// re-checks even if a notify is missed. An interrupt takes the worker out of the queue.
		while (m_queue.indexOf(worker) >= m_bandwidth) {
			synchronized (worker) {
				try { worker.wait(2500); }
				catch (InterruptedException e) {
					m_queue.remove(worker);
					Thread.currentThread().interrupt();
					throw new ThrottlerException(e);
				}

			}

			if (debugging) synchronized (m_queue) { s_log.debug("My woeker queue index: " + m_queue.indexOf(worker) + ", queue size: " + m_queue.size());	}
		}

		// The finally block removes the worker and wakes the next one even when the callback
		// throws.
		try { worker.throttleCallback(); }
		catch (Exception e) { throw new ThrottlerException(e); }
		finally {
			synchronized (m_queue) {
				// The worker at index bandwidth is picked before removal, because it moves into
				// the running range once this worker leaves the list.
				if (m_queue.size() > m_bandwidth) nextWorker = m_queue.get(m_bandwidth);

				m_queue.remove(m_queue.indexOf(worker));

				if (null != nextWorker) synchronized (nextWorker) { nextWorker.notify(); }
			}
		}
	}
	/** Sets the bandwidth of this throttle queue.
	 * @param bandwidth this throttle queue's new bandwidth.
	 */
	public void setBandwidth(int bandwidth) { m_bandwidth = bandwidth; }

	/** Gets this throttle queue's bandwidth.  The bandwidth is the maximum
	 * number of worker threads allowed to run at one time.
	 * @return the maximum number of worker threads allowed to run at one time.
	 */
	public int getBandwidth() { return m_bandwidth; }
}
