package net.sf.brarodex.util;

/**
 * A thread that interruptions do not end.
 */
public class ImmortalThread extends Thread
{
	/**
	 * Sleeps for the whole time even when interrupted. An interruption is kept in the thread's
	 * interrupted status for the code that follows.
	 * @param millis the time to sleep, in milliseconds
	 */
	public static void snooze(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		boolean interrupted = false;
		for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
			try {
				Thread.sleep(left);
			}
			catch (InterruptedException x) {
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
	}
}
