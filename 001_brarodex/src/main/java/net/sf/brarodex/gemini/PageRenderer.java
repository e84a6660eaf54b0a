package net.sf.brarodex.gemini;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a fetched text page into HTML for the page view and for its outline column. text/gemini
 * is rendered line by line; other text types, and any page as source, are shown as they are.
 * Spartan "=:" lines become links with class "upload", which ask for the data to send.
 */
public class PageRenderer
{
	/** capture 1 = ">" for a link or ":" for a Spartan upload, 2 = address, 3 = text if any */
	private static final Pattern LINK_LINE_PATTERN = Pattern.compile("=([>:])\\s*([^\\s]+)(?:\\s+(.*))?");
	/** the text of a gemsub feed entry link starts with its date */
	private static final Pattern FEED_ENTRY_PATTERN = Pattern.compile("\\d{4}-\\d{2}-\\d{2}\\b.*");
	/** a run of this many characters with no space gets a zero-width space, so it can wrap */
	private static final Pattern LONG_WORD_PATTERN = Pattern.compile("(\\S{30})(?=\\S)");

	protected final PageInfo m_pageInfo;
	private StringBuilder m_body;
	private StringBuilder m_outline;
	private String m_feedTitle;

	PageRenderer(PageInfo pageInfo)
	{
		m_pageInfo = pageInfo;
	}

	/**
	 * @param plainText true for the page's source.
	 * @return the page as HTML.
	 * @throws IOException if the page cannot be rendered.
	 */
	public String render(boolean plainText) throws IOException
	{
		if (plainText) {
			return htmlStart(Utils.getConfig()) + "<pre>" + escape(getText()) + "</pre>" + Jemi.TEXT_GEMINI_HTML_END;
		}

		parse();
		return htmlStart(Utils.getConfig()) + m_body + Jemi.TEXT_GEMINI_HTML_END;
	}

	/** @return the HTML of the outline column: the page's headings as "#ref" links, and its links */
	public String renderOutline()
	{
		parse();
		return htmlStart(Utils.getConfig()) + m_outline + Jemi.TEXT_GEMINI_HTML_END;
	}

	/** @return the title of a gemsub feed page, or null if the page is not a feed */
	public String getFeedTitle()
	{
		parse();
		return m_feedTitle;
	}

	/** @return the address of the image shown, or null if the page is not an image */
	public String getImageSource()
	{
		return null;
	}

	/** @return the start of a page, styled by the settings, up to and including the body tag */
	static String htmlStart(JemiConfig config)
	{
		// For example, zoom 150 gives heading sizes of 42, 36 and 30 and a text size of 24.
		double zoom = config.getIntProperty("zoom") / 100.0;
		// The root locale keeps the decimal point that CSS needs:
		return String.format(Locale.ROOT, Jemi.TEXT_GEMINI_HTML_START, 28 * zoom, 24 * zoom, 20 * zoom, 16 * zoom,
				config.getProperty("font.family"), config.getProperty("text"), config.getProperty("background"),
				config.getProperty("links"), config.getProperty("font.family.pre"));
	}

	/** replaces the characters that HTML reads as markup, quotes included */
	static String escape(String text)
	{
		// The "&" goes first, so the entities added after it are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	private String getText()
	{
		// The content is always read as UTF-8.
		return new String(m_pageInfo.getContent(), StandardCharsets.UTF_8);
	}

	/** builds the body, outline and feed title once, from text/gemini; other text goes in a pre */
	private void parse()
	{
		// render, renderOutline and getFeedTitle share one parse, so the page is parsed at most
		// once.
		if (null != m_body) {
			return;
		}

		m_body = new StringBuilder();
		m_outline = new StringBuilder();
		if (!m_pageInfo.getMimeInfo().getMimeType().startsWith("text/gemini")) {
			m_body.append("<pre>").append(escape(getText())).append("</pre>");
			return;
		}

		String title = null;
		boolean preformatted = false, list = false, feed = false;
		int headings = 0;
		for (String line : getText().split("\r?\n")) {
			// A list opens on the first "* " line and closes on the first line without one. It is
			// never toggled inside a pre, so a list and a pre are never open together.
			if (!preformatted && list != line.startsWith("* ")) {
				list = !list;
				m_body.append(list ? "<ul>" : "</ul>");
			}
			// The fence line itself is not shown, and any text after the backticks is dropped.
			if (line.startsWith("```")) {
				m_body.append(preformatted ? "</pre>" : "<pre>");
				preformatted = !preformatted;
				continue;
			}
			if (preformatted) {
				m_body.append(escape(line)).append('\n');
				continue;
			}
			Matcher header = Jemi.HEADER_PATTERN.matcher(line);
			Matcher link = LINK_LINE_PATTERN.matcher(line);
			if (header.matches()) {
				int level = header.group(1).length();
				String text = wrappable(header.group(2));
				// Refs number the headings "h1", "h2" and so on in page order, whatever their
				// level. The outline's "#hN" links rely on this.
				String ref = "h" + ++headings;
				m_body.append("<h").append(level).append("><a name='").append(ref).append("'></a>").append(text)
						.append("</h").append(level).append('>');
				m_outline.append("<p>");
				// Each level below the first adds two spaces of indent.
				for (int i = 1; i < level; i++) {
					m_outline.append("&nbsp;&nbsp;");
				}
				m_outline.append("<b><a href='#").append(ref).append("'>").append(text).append("</a></b></p>");
				// The title is the first level-one heading, unescaped.
				if (1 == level && null == title) {
					title = header.group(2);
				}
			} else if (link.matches()) {
				String url = absolute(link.group(2));
				// With no text, the link shows its address as written, not as resolved.
				String text = wrappable(null == link.group(3) || link.group(3).trim().isEmpty() ? link.group(2) : link.group(3));
				if (">".equals(link.group(1))) {
					m_body.append("<p><a href='").append(escape(url)).append("'>").append(text).append("</a></p>");
					m_outline.append("<p><a href='").append(escape(url)).append("'>").append(text).append("</a></p>");
					// One link whose text starts with a date is enough to make the page a feed.
					feed |= null != link.group(3) && FEED_ENTRY_PATTERN.matcher(link.group(3)).matches();
				} else {
					// Upload links are left out of the outline.
					m_body.append("<p><a class='upload' href='").append(escape(url)).append("'>").append(text).append("</a></p>");
				}
			} else if (list) {
				// The substring drops the "* " marker.
				m_body.append("<li>").append(wrappable(line.substring(2).trim())).append("</li>");
			} else if (line.startsWith(">")) {
				m_body.append("<blockquote>").append(wrappable(line.substring(1).trim())).append("</blockquote>");
			} else if (line.trim().isEmpty()) {
				m_body.append("<p>&nbsp;</p>");
			} else {
				m_body.append("<p>").append(wrappable(line)).append("</p>");
			}
		}
		// Whatever is still open at the end is closed; at most one of the two can be.
		m_body.append(preformatted ? "</pre>" : list ? "</ul>" : "");
		// A gemsub feed is a page with a title and dated entry links:
		m_feedTitle = feed ? title : null;
	}

	/** escapes text and lets its long words wrap */
	private static String wrappable(String text)
	{
		// The zero-width spaces go in before escaping, so the thirty are counted on the raw text.
		// For example, a 65-character word breaks after its 30th and 60th characters.
		return escape(LONG_WORD_PATTERN.matcher(text).replaceAll("$1\u200B"));
	}

	/** @return a link's address resolved against the page's, or as written if it does not parse */
	private String absolute(String link)
	{
		try {
			return Url.parse(link).makeAbsoluteUrl(m_pageInfo.getHistoryItem().getUrl()).toString();
		} catch (MalformedURLException x) {
			// A link that does not parse stays as written and is not resolved.
			return link;
		}
	}
}
