package net.sf.brarodex.util;

/** Exception for XML path errors. */
@SuppressWarnings("serial")
public class XmlPathException extends XmlParserException
{
	/**	Constructs an instance of this class wrapping the specified root exception.
	 * @param rootCause a root cause throwable.
	 */
	public XmlPathException(Throwable rootCause) { super(rootCause); }

	/**
	 * Constructs an instance of <code>XmlPathException</code> with the specified detail message.
	 * @param msg the detail message.
	 */
	public XmlPathException(String msg) { super(msg); }

	/**
	 * Carries both a detail message and the wrapped root cause, passed to XmlParserException.
	 */
	public XmlPathException(String msg, Throwable rootCause) { super(msg, rootCause); }
}
