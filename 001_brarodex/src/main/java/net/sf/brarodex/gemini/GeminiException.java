package net.sf.brarodex.gemini;

/**
 * A server's refusal or failure (such as a Gemini status 4x, 5x or 6x), or an untrusted
 * certificate. Unchecked, so it passes through ProtocolHandler.fetch's IOException-only clause.
 */
public class GeminiException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public GeminiException(String message)
	{
		super(message);
	}
}
