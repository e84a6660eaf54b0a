package net.sf.brarodex.util;

/**
 * Thrown when an XML document cannot be read, or does not hold what its reader expects.
 */
public class XmlParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XmlParserException(String message) { super(message); }

	public XmlParserException(Throwable cause) { super(cause); }

	public XmlParserException(String message, Throwable cause) { super(message, cause); }
}
