/*
 * Checked exception wrapping another exception; its message puts fixed text before the cause's
 * string form.
 */
package net.sf.brarodex.util;

@SuppressWarnings("serial")
public class ThrottlerException extends Exception
{
	public ThrottlerException(Exception e) { super(e); }
	@Override
	public String getMessage() { return "Nested exception in throttled code: " + getCause(); }
}
