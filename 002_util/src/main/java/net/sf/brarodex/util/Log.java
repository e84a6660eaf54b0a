package net.sf.brarodex.util;

import java.io.PrintStream;

/**
 * The program's logger, one instance for all. Levels: -1 always shown, 0 error, 1 warning,
 * 2 info (the default), 3 trace, 4 debug, 5 object dumps, 6 verbose. A message shows when
 * its level is at most the current level.
 */
public class Log
{
	public static final int ERROR = 0;
	public static final int WARN = 1;
	public static final int INFO = 2;
	public static final int TRACE = 3;
	public static final int DEBUG = 4;
	public static final int VERBOSE = 6;

	private static final Log s_instance = new Log();

	private final PrintStream m_out = System.err;
	private int m_level = INFO;
	private boolean m_suppressNext;

	private Log() { }

	/** @return the one instance. */
	public static Log getInstance()
	{
		return s_instance;
	}

	/** @return the current level. */
	public int getLevel()
	{
		return m_level;
	}

	/**
	 * Changes the level, and says so.
	 * @param level the new level.
	 */
	public void setLevel(int level)
	{
		m_level = level;
		// Level -1 shows this at every level, unless suppressOneMessage was called just before.
		write(-1, "Log level " + level);
	}

	/** The next message is not shown. */
	public void suppressOneMessage()
	{
		m_suppressNext = true;
	}

	/**
	 * TRACE is 3, so level 4 turns trace and debug on but leaves verbose (6) off.
	 */
	public boolean isOnTrace() { return m_level >= TRACE; }

	public boolean isOnDebug() { return m_level >= DEBUG; }

	public boolean isOnVerbose() { return m_level >= VERBOSE; }

	/**
	 * Shows a message if the level allows it.
	 * @param level the level of the message.
	 * @param msg the message.
	 */
	public synchronized void write(int level, String msg)
	{
		// The suppression takes the next message whatever its level, even one the level would have
		// hidden anyway.
		if (m_suppressNext) {
			m_suppressNext = false;
			return;
		}
		if (level <= m_level)
			m_out.println(msg);
	}

	private void write(int level, Throwable t, Object... parts)
	{
		// Checked before the parts are joined, so hidden messages cost no string building.
		if (level > m_level)
			return;
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
			sb.append(part);
		// Holding the lock over both the message and the stack trace keeps other threads' output
		// from landing between them; the inner write takes the same lock again, which Java allows.
		synchronized (this) {
			write(level, sb.toString());
			if (t != null)
				t.printStackTrace(m_out);
		}
	}

	public void error(String msg) { write(ERROR, msg); }
	public void error(String msg, Throwable t) { write(ERROR, t, msg); }
	public void error(Object... parts) { write(ERROR, null, parts); }
	public void error(Throwable t, Object... parts) { write(ERROR, t, parts); }

	public void warn(String msg, Throwable t) { write(WARN, t, msg); }
	public void warn(Object... parts) { write(WARN, null, parts); }

	public void info(String msg) { write(INFO, msg); }
	public void info(String msg, Throwable t) { write(INFO, t, msg); }
	public void info(Object... parts) { write(INFO, null, parts); }
	public void info(Throwable t, Object... parts) { write(INFO, t, parts); }

	public void debug(String msg) { write(DEBUG, msg); }
	public void debug(Object... parts) { write(DEBUG, null, parts); }
	public void debug(Throwable t, Object... parts) { write(DEBUG, t, parts); }

	public void verbose(Object... parts) { write(VERBOSE, null, parts); }
	public void verbose(Throwable t, Object... parts) { write(VERBOSE, t, parts); }
}
