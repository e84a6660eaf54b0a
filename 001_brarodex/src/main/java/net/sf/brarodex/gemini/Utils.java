package net.sf.brarodex.gemini;

import java.awt.Color;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.StyleSheet;

import net.sf.brarodex.util.Log;

/**
 * Helpers shared by Jemi and its renderers.
 */
public class Utils
{
	/**
	 * One shared StyleSheet, used only by parseColour to turn colour names into colours.
	 */
	private static final StyleSheet s_styleSheet = new StyleSheet();
	private static JemiConfig s_config;
	private static JScrollPane s_pageScroller;

	private Utils()
	{
	}

	/** @param config the settings the renderers and highlights read */
	public static void setConfig(JemiConfig config)
	{
		s_config = config;
	}

	/**
	 * Null until setConfig has been called.
	 */
	static JemiConfig getConfig()
	{
		return s_config;
	}

	/** @param pageScroller the page's scroll pane, whose width images are fitted to */
	public static void setPageScroller(JScrollPane pageScroller)
	{
		s_pageScroller = pageScroller;
	}

	/** @return the width of the page's visible area, or 0 if there is no page yet */
	static int getPageWidth()
	{
		return null == s_pageScroller ? 0 : s_pageScroller.getViewport().getWidth();
	}

	/**
	 * @param x the problem.
	 * @return its type and message, then those of each cause, one a line.
	 */
	public static String exceptionInfo(Throwable x)
	{
		StringBuilder info = new StringBuilder();
		// Walks the cause chain. E.g. an IOException caused by an EOFException with message "eof"
		// gives "IOException\ncaused by EOFException: eof".
		for (Throwable t = x; null != t; t = t.getCause()) {
			if (t != x) {
				info.append("\ncaused by ");
			}
			info.append(t.getClass().getSimpleName());
			if (null != t.getMessage()) {
				info.append(": ").append(t.getMessage());
			}
		}

		return info.toString();
	}

	/**
	 * Percent-encodes text for the query of an address. Spaces become "%20", and "$" and "\"
	 * are encoded too, so the result is safe as a regex replacement.
	 */
	public static String urlEncode(String text)
	{
		// URLEncoder writes a space as "+", which a query would read as a plus sign. E.g. "a b$"
		// gives "a%20b%24".
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** highlights a range in the configured "highlight" colour */
	public static void highlight(JTextComponent component, int start, int end) throws BadLocationException
	{
		// setConfig must have been called first, since s_config is read without a null check.
		highlight(component, start, end, s_config.getProperty("highlight"));
	}

	/** highlights a range in the given colour, as parseColour reads it */
	public static void highlight(JTextComponent component, int start, int end, String colour) throws BadLocationException
	{
		// A null colour, from text parseColour cannot read, makes the painter use the component's
		// selection colour.
		component.getHighlighter().addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(parseColour(colour)));
	}

	/**
	 * @param text "#rrggbb" or an HTML colour name such as "navy".
	 * @return the colour, or null if the text is neither, such as a half-typed "#12".
	 */
	public static Color parseColour(String text)
	{
		if (null == text || text.isEmpty()) {
			return null;
		}
		if (text.startsWith("#")) {
			// Color.decode would also take "#12" as a colour, so only the full six-digit form is
			// passed to it.
			return text.matches("#\\p{XDigit}{6}") ? Color.decode(text) : null;
		}

		// A name the stylesheet does not know gives null.
		return s_styleSheet.stringToColor(text);
	}

	/**
	 * Saves content to a new temporary file, named with an extension from the MIME type.
	 * @return the file's path.
	 */
	public static Path bytesToTempFile(byte[] content, String mimeType) throws IOException
	{
		// "application/pdf; x=y" gives ".pdf", "image/x-icon" gives ".icon":
		String extension = mimeType.replaceAll(";.*", "").replaceAll(".*/(x-)?", "").replaceAll("[^-+.\\w]", "");
		// createTempFile puts a random part between "jemi" and the extension, so each call makes a
		// new file. An empty MIME type leaves just ".".
		Path path = Files.createTempFile("jemi", "." + extension);
		// Files.write returns the path it was given, so the caller gets the file just written.
		return Files.write(path, content);
	}

	/** reads a whole file */
	public static byte[] getFileContent(String path, Log log) throws IOException
	{
		log.debug("Reading ", path);
		return Files.readAllBytes(Paths.get(path));
	}
}
