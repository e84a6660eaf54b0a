package net.sf.brarodex.gemini;

/**
 * What the protocol handlers need to ask or tell the user. The int arguments are JOptionPane
 * message types.
 */
public interface UserInteraction
{
	/**
	 * Returns the user's yes-or-no answer to the question. messageType only picks the kind of
	 * dialog, as for tellUser.
	 */
	boolean askUser(String question, String title, int messageType);

	/**
	 * Nothing comes back, so callers cannot tell how the user took the message.
	 */
	void tellUser(String message, String title, int messageType);

	/** @return the user's answer, or null if they cancelled */
	String getInput(String prompt, String title);

	/** @return the user's answer to a prompt for sensitive input, or null if they cancelled */
	String getSecretInput(String prompt, String title);
}
