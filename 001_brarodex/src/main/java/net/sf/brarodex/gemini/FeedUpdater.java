package net.sf.brarodex.gemini;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the subscribed feeds in the background, every hour and whenever asked to. The entries
 * of all feeds go, newest first, to the "feedEntries" list that about:feeds shows. A feed that
 * fails (a changed certificate included, whose signature the Gemini handler keeps as
 * "sig.&lt;host&gt;.putative") goes to "feedErrorUrls" and "feedErrorMessages", and the feed errors
 * dialog is shown. Paused feeds ("#" before the address) are skipped.
 */
public class FeedUpdater extends Thread
{
	/**
	 * One hour: 60 × 60 × 1000 = 3,600,000 ms.
	 */
	private static final long INTERVAL = 60 * 60 * 1000;
	/** a gemsub entry: capture 1 = address, 2 = date, 3 = title */
	private static final Pattern ENTRY_PATTERN = Pattern.compile("=>\\s*(\\S+)\\s+(\\d{4}-\\d{2}-\\d{2})\\b\\s*(.*)");

	/** answers no to every question, as nobody watches a background update */
	private static final UserInteraction NOBODY = new UserInteraction()
	{
		@Override
		public boolean askUser(String question, String title, int messageType)
		{
			return false;
		}

		@Override
		public void tellUser(String message, String title, int messageType)
		{
		}

		@Override
		public String getInput(String prompt, String title)
		{
			return null;
		}

		@Override
		public String getSecretInput(String prompt, String title)
		{
			return null;
		}
	};

	private final Jemi m_jemi;
	private volatile boolean m_updateNow = false;
	/**
	 * Until the first update ends, about:feeds shows the start time as the next update.
	 */
	private volatile long m_nextUpdate = System.currentTimeMillis();

	public FeedUpdater(Jemi jemi)
	{
		super("FeedUpdater");
		// A daemon, so this endless loop does not keep the program running.
		setDaemon(true);
		m_jemi = jemi;
	}

	@Override
	public void run()
	{
		for (;;) {
			update();
			// An interrupt after updateNow updates at once; any other (the settings changed) sleeps on.
			while (!m_updateNow && System.currentTimeMillis() < m_nextUpdate) {
				try {
					// At least 1 ms: time passes after the check, and a negative sleep would throw
					// IllegalArgumentException.
					sleep(Math.max(1, m_nextUpdate - System.currentTimeMillis()));
				} catch (InterruptedException x) {
					// woken early
				}
			}

			// Cleared only after the wait, so a request made during an update cuts the next wait
			// short.
			m_updateNow = false;
		}
	}

	/** asks for an update as soon as the thread is interrupted */
	public void updateNow()
	{
		// Without an interrupt, the request waits for the current sleep to end.
		m_updateNow = true;
	}

	/** @return when the next update is due, in milliseconds since 1970 */
	public long nextUpdate()
	{
		return m_nextUpdate;
	}

	/** fetches every feed that isn't paused, then shows the results */
	private void update()
	{
		JemiConfig config = m_jemi.getConfig();
		// A fresh factory for each update, with NOBODY so background fetches never prompt, and an
		// opener that ignores what it is given.
		ProtocolHandlerFactory handlers = new ProtocolHandlerFactory(NOBODY, m_jemi, config, url -> {});
		List<String> names = config.getIndexedPropertyList("feedNames");
		List<String> urls = config.getIndexedPropertyList("feedUrls");
		List<String[]> entries = new ArrayList<>();
		// Earlier errors are kept and new ones appended; errorCount tells whether this run added
		// any.
		List<String> errorUrls = config.getIndexedPropertyList("feedErrorUrls");
		List<String> errorMessages = config.getIndexedPropertyList("feedErrorMessages");
		int errorCount = errorUrls.size();
		for (int i = 0; i < urls.size(); ++i) {
			String urlString = urls.get(i);
			if (urlString.startsWith("#")) {
				continue;
			}

			// A missing name falls back to the address.
			String name = i < names.size() ? names.get(i) : urlString;
			try {
				Url url = Url.parse(urlString);
				ProtocolHandler handler = handlers.getHandler(url);
				// Addresses that another program shows are handed to it only on a user's click.
				PageInfo page = null == handler || handler.externallyHandled() && !handler.proxying() ? null
						: handler.fetch(new HistoryItem(name, url, 0), config);
				// Null (no handler, an external address or an unanswered prompt) counts as a
				// failed feed.
				if (null == page) {
					throw new IOException("No feed page");
				}

				// Lines may end in CRLF or LF.
				for (String line : new String(page.getContent(), StandardCharsets.UTF_8).split("\r?\n")) {
					Matcher entry = ENTRY_PATTERN.matcher(line);
					if (entry.matches()) {
						// The date is kept first for sorting, and the address is made absolute
						// against the feed's own, so relative links still work on about:feeds.
						entries.add(new String[] { entry.group(2), "=> " + Url.parse(entry.group(1)).makeAbsoluteUrl(url) + " "
								+ entry.group(2) + " " + name + ": " + entry.group(3) });
					}
				}
			} catch (IOException | RuntimeException x) {
				errorUrls.add(urlString);
				errorMessages.add(Utils.exceptionInfo(x));
			}
		}

		// Newest first; a stable sort keeps each day's entries in feed order:
		entries.sort(Comparator.comparing((String[] entry) -> entry[0]).reversed());
		List<String> lines = new ArrayList<>();
		entries.forEach(entry -> lines.add(entry[1]));
		// Replaced every run, so removed or paused feeds drop out.
		config.setIndexedPropertyList("feedEntries", lines);
		// Errors are stored, and the dialog is shown, only when this run added some.
		if (errorUrls.size() > errorCount) {
			config.setIndexedPropertyList("feedErrorUrls", errorUrls);
			config.setIndexedPropertyList("feedErrorMessages", errorMessages);
			m_jemi.delayFeedErrors();
		}

		// The next update is timed from the end of this one, not its start.
		m_nextUpdate = System.currentTimeMillis() + INTERVAL;
		m_jemi.refreshIfFeeds();
	}
}
