package net.sf.brarodex.util;

/**
 * Tells a method which class called it.
 */
public final class StackProbe
{
	/**
	 * RETAIN_CLASS_REFERENCE is required by getCallerClass, which otherwise throws
	 * UnsupportedOperationException.
	 */
	private static final StackWalker s_walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private StackProbe() { throw new UnsupportedOperationException(); }

	/** @return the class whose code called this method. */
	public static Class<?> getMyClass()
	{
		// getCallerClass gives the class that called this method, not StackProbe.
		return s_walker.getCallerClass();
	}

	/** @return the fully qualified name of the class whose code called this method. */
	public static String getMyClassName()
	{
		return s_walker.getCallerClass().getName();
	}
}
