package net.sf.brarodex.gemini;

/**
 * A server's refusal or failure (such as a Gemini status 4x, 5x or 6x), or an untrusted
 * certificate. Unchecked, so it passes through ProtocolHandler.fetch's IOException-only clause.
 */
@SuppressWarnings("serial")
public class GeminiException extends RuntimeException
{
	public GeminiException(String message)
	{
		// Message only; no cause is kept.
		super(message);
	}
}
