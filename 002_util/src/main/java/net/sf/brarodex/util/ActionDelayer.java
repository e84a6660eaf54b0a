package net.sf.brarodex.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs only the last of a quick series of requests, once no new request has come for the
 * quiet time. Each request cancels the one still waiting before it.
 */
public class ActionDelayer
{
	private final Timer m_timer;
	private final int m_delay;
	private TimerTask m_pending;

	/**
	 * @param name names the delayer's thread.
	 * @param delay the quiet time in milliseconds.
	 */
	public ActionDelayer(String name, int delay)
	{
		// A daemon thread, so a waiting action won't keep the program running.
		m_timer = new Timer(name, true);
		m_delay = delay;
	}

	/**
	 * Runs the action on the delayer's thread after the quiet time, unless another request
	 * comes first.
	 * @param action what to run.
	 */
	public synchronized void delay(Runnable action)
	{
		if (null != m_pending) {
			m_pending.cancel();
		}
		m_pending = new TimerTask()
		{
			@Override
			public void run()
			{
				action.run();
			}
		};
		m_timer.schedule(m_pending, m_delay);
	}
}
