package net.sf.brarodex.util;

/** A utility class to unwind nested exceptions. */
public abstract class Unwinder
{
	/** Prevent instance creation.<br><br> */
	private Unwinder() { throw new UnsupportedOperationException(); }
	
	/** Unwinds a nested exception and returns its root cause.
	 * 
	 * @param t a throwable object.
	 * @return t's root cause exception or, if no root cause, t.
	 */
	public static Throwable unwind(Throwable t)
	{
		Throwable cause = t.getCause();

		// Stops at a null cause or a self-referencing cause, so a throwable with no cause is
		// returned as it is.
		return (null == cause || cause == t ? t : unwind(cause));
	}
}
