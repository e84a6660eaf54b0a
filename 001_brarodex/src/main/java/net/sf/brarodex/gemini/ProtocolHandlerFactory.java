package net.sf.brarodex.gemini;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Supplies the handler for each address's protocol.
 */
public class ProtocolHandlerFactory
{
	private final UserInteraction m_user;
	private final AboutProtocolHelper m_aboutHelper;
	private final Consumer<Url> m_opener;
	private final Map<String, ProtocolHandler> m_handlers = new HashMap<>();

	/**
	 * @param user asks the user for input and about changed certificates.
	 * @param aboutHelper supplies what the about: pages show.
	 * @param config the settings; the handlers are given them again with each fetch.
	 * @param opener opens an address as a new page (for redirects).
	 */
	public ProtocolHandlerFactory(UserInteraction user, AboutProtocolHelper aboutHelper, JemiConfig config, Consumer<Url> opener)
	{
		m_user = user;
		m_aboutHelper = aboutHelper;
		m_opener = opener;
		refresh();
	}

	/** makes the handlers again, after the settings have changed */
	public void refresh()
	{
		// Old handlers are discarded, and new ones are made for each protocol.
		m_handlers.clear();
		m_handlers.put("gemini", new GeminiProtocolHandler(m_user, m_opener));
		m_handlers.put("spartan", new SpartanProtocolHandler(m_opener));
		m_handlers.put("file", new FileProtocolHandler());
		m_handlers.put("about", new AboutProtocolHandler(m_aboutHelper));
	}

	/**
	 * @return the url's handler: one of Jemi's own, or the external one for any other protocol;
	 *         null if the url has no protocol.
	 */
	public ProtocolHandler getHandler(Url url)
	{
		String protocol = url.getProtocol();
		// Text with no scheme, such as a bare domain, has no handler.
		if (null == protocol) {
			return null;
		}

		// The protocol is matched in lower case, so "GEMINI" also works. getOrDefault builds a new
		// external handler on every call, even when a known protocol matches.
		return m_handlers.getOrDefault(protocol.toLowerCase(Locale.ROOT), new ExternalProtocolHandler());
	}
}
