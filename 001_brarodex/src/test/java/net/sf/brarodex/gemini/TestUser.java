package net.sf.brarodex.gemini;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays Jemi's part for the handlers: gives set answers, and records what it was asked and which
 * pages it was told to open.
 */
class TestUser implements UserInteraction, AboutProtocolHelper
{
	/**
	 * The same object serves as user interaction and about-page helper, and pages the handlers
	 * open are recorded through open, so tests check answers, questions and opened pages in one
	 * place.
	 */
	final JemiConfig config = new JemiConfig();
	final ProtocolHandlerFactory factory = new ProtocolHandlerFactory(this, this, config, this::open);
	final List<String> asked = new ArrayList<>();
	final List<Url> opened = new ArrayList<>();
	String input;
	boolean yes;
	int settingsCalls;

	/** fetches as Jemi does, through the url's handler */
	PageInfo fetch(String url, byte[] upload) throws Exception
	{
		Url parsed = Url.parse(url);
		// Both the raw text and the parsed url go into the history item, and the handler is picked
		// from the parsed url, as in a real fetch.
		return factory.getHandler(parsed).fetch(new HistoryItem(url, parsed, 0, upload), config);
	}

	/** @return the page's content as text */
	String text(String url, byte[] upload) throws Exception
	{
		return new String(fetch(url, upload).getContent(), "UTF-8");
	}

	private void open(Url url)
	{
		opened.add(url);
	}

	@Override
	public boolean askUser(String question, String title, int messageType)
	{
		asked.add(question);
		return yes;
	}

	@Override
	public void tellUser(String message, String title, int messageType)
	{
		asked.add(message);
	}

	@Override
	public String getInput(String prompt, String title)
	{
		asked.add(prompt);
		return input;
	}

	@Override
	public String getSecretInput(String prompt, String title)
	{
		// Secret prompts are recorded in asked and answered with input, like any other prompt.
		return getInput(prompt, title);
	}

	@Override
	public Map<String, Object> getSystemProperties()
	{
		return Map.of("java.version", "17-test");
	}

	@Override
	public long nextFeedGeneration()
	{
		return 0;
	}

	@Override
	public void delaySettings()
	{
		// Only counts the calls, so a test can check how often a handler asked for this.
		++settingsCalls;
	}

	@Override
	public void delayFeedErrors()
	{
	}

	@Override
	public void delayHome()
	{
	}
}
