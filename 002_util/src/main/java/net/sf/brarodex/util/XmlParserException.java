package net.sf.brarodex.util;

/**
 * Thrown when an XML document cannot be read, or does not hold what its reader expects.
 */
@SuppressWarnings("serial")
public class XmlParserException extends Exception
{
	public XmlParserException(String message) { super(message); }

	/**
	 * With only a cause, the message becomes the cause's toString, as for any Exception.
	 */
	public XmlParserException(Throwable cause) { super(cause); }

	public XmlParserException(String message, Throwable cause) { super(message, cause); }
}
