package net.sf.brarodex.gemini;

import java.util.Map;

/**
 * What the about: pages need from the browser.
 */
public interface AboutProtocolHelper
{
	/** @return the properties shown on about:jemi */
	Map<String, Object> getSystemProperties();

	/** @return when the feeds are next updated, in milliseconds since 1970 */
	long nextFeedGeneration();

	/** opens the settings dialog once the current event is done (about:settings) */
	void delaySettings();

	/** opens the feed errors dialog once the current event is done (about:feederrors) */
	void delayFeedErrors();

	/** goes to the home page once the current event is done (about:home) */
	void delayHome();
}
