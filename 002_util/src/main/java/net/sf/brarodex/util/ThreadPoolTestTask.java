package net.sf.brarodex.util;

import java.util.Random;

////////////////////////////////////////////////////////////////////////////////
/**
 * <p>
 * Basic thread pool test code.
 * </p>
 */
public class ThreadPoolTestTask
 implements Runnable
{
    ////////////////////////////////////////////////////////////////////////////
    // Constants.

    /** Class name used for log entries. */
    private static final String thisClass =
     StackProbe.getMyClassName() + '.';

    /** Log instance. */
    private static final Log	log = Log.getInstance();

    ////////////////////////////////////////////////////////////////////////////
    // Overridden Runnable methods.

    /**
     * <p>
     * Invoked by the thread pool when a new task is ready to be run.
     * </p>
     *
     */
    @Override
	public void run()
    {
	// Thread and object identity go into every log line so runs of several pooled tasks can be
	// told apart.
	Thread	  t = Thread.currentThread();
	//
	String    thisMethod = thisClass + "run: object " + this
	 + ": thread " + t + ": ";
	//
	Random	r = new Random();
	//
	if (log.isOnTrace())	log.write(Log.TRACE, thisMethod + "start");
	//
	for (int i = 0; i < 10; ++i) {
		// Sleeps between 1 and 1000 ms, since nextInt(1000) returns 0 to 999; ten passes take at
		// most about ten seconds.
		ImmortalThread.snooze(1000 - r.nextInt(1000));
		log.info(thisMethod + "Snoozing...");
	}
	//
	if (log.isOnTrace())	log.write(Log.TRACE, thisMethod + "end");
    }
}
