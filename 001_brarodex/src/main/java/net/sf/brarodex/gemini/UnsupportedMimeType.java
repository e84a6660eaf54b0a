package net.sf.brarodex.gemini;

/**
 * Thrown for content of a MIME type that Jemi cannot display.
 */
public class UnsupportedMimeType extends Exception
{
	private static final long serialVersionUID = 1L;

	/** @param mimeType the type that cannot be displayed */
	public UnsupportedMimeType(String mimeType)
	{
		super("Cannot display " + mimeType);
	}
}
