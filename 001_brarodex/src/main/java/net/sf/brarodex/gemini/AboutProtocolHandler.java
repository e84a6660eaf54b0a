/*
 * Builds the about: pages as text/gemini, choosing by the lower-cased path. Most pages are
 * assembled from the helper and the config, and one is read from a bundled resource. For
 * feederrors and home, fetch only asks the helper to act later and returns no page. An unknown
 * path throws an unchecked GeminiException.
 */
package net.sf.brarodex.gemini;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * about: pages, made as text/gemini each time they are opened, so never cached.
 */
class AboutProtocolHandler extends ProtocolHandler
{
	private final AboutProtocolHelper m_helper;

	AboutProtocolHandler(AboutProtocolHelper helper)
	{
		m_helper = helper;
	}

	@Override
	public PageInfo fetch(HistoryItem historyItem, JemiConfig config) throws IOException
	{
		StringBuilder page = new StringBuilder();
		// Locale.ROOT keeps the lower-casing independent of the default locale, so about:HOME
		// still matches "home".
		switch (historyItem.getUrl().getPath().toLowerCase(Locale.ROOT)) {
		case "jemi":
			page.append("# Jemi\n\nA browser for Gemini and Spartan, version ").append(Jemi.VERSION)
					.append(".\n\n## System properties\n\n");
			// The TreeMap copy sorts the properties by key.
			for (Map.Entry<String, Object> entry : new TreeMap<>(m_helper.getSystemProperties()).entrySet()) {
				page.append("* ").append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
			}
			break;
		case "licence":
			try (InputStream in = AboutProtocolHandler.class.getResourceAsStream("licence.gmi")) {
				page.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			break;
		case "bookmarks":
			page.append("# Bookmarks\n\n");
			List<String> labels = config.getIndexedPropertyList("bookmarkLabels");
			List<String> urls = config.getIndexedPropertyList("bookmarkUrls");
			// A missing label falls back to the address: with 3 URLs and 2 labels, the third line
			// is "=> u3 u3".
			for (int i = 0; i < urls.size(); ++i) {
				page.append("=> ").append(urls.get(i)).append(' ').append(i < labels.size() ? labels.get(i) : urls.get(i))
						.append('\n');
			}
			break;
		case "feeds":
			// The entries are gathered by the FeedUpdater, newest first:
			page.append("# Feeds\n\nNext update: ").append(new Date(m_helper.nextFeedGeneration())).append("\n\n");
			for (String entry : config.getIndexedPropertyList("feedEntries")) {
				page.append(entry).append('\n');
			}
			break;
		case "settings":
			// Shown again when the current page is re-opened after settings OK; the helper opens the
			// dialog only on every other call.
			m_helper.delaySettings();
			page.append("# Settings\n\nThe settings open in their own window.\n");
			break;
		case "feederrors":
			m_helper.delayFeedErrors();
			// Null means no page is built; the helper's action runs after the current event.
			return null;
		case "home":
			m_helper.delayHome();
			return null;
		default:
			// GeminiException is unchecked, so it leaves fetch even though fetch declares only
			// IOException.
			throw new GeminiException("No such page: " + historyItem.getUrl());
		}

		// The false marks the page as not cacheable, so each visit builds it anew.
		return new PageInfo(historyItem, new MimeInfo("text/gemini; charset=utf-8"),
				page.toString().getBytes(StandardCharsets.UTF_8), false);
	}
}
