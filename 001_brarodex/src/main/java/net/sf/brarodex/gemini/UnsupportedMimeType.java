package net.sf.brarodex.gemini;

/**
 * Thrown for content of a MIME type that Jemi cannot display.
 */
@SuppressWarnings("serial")
public class UnsupportedMimeType extends Exception
{
	/** @param mimeType the type that cannot be displayed */
	public UnsupportedMimeType(String mimeType)
	{
		// The message names the type, such as "Cannot display application/pdf".
		super("Cannot display " + mimeType);
	}
}
