package net.sf.brarodex.gemini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.text.AttributeSet;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RenderTest
{
	/**
	 * PAGE has each kind of gemtext line: three heading levels, text, a blank line, links with and
	 * without a label, an upload link (=:), list items, a quote and a preformatted block with alt
	 * text. The & and < in the heading test escaping.
	 */
	private static final String PAGE = "# Top & <title>\n" + "Some text\n" + "\n" + "## Links\n" + "=> gemini://other.org/x.gmi Other\n"
			+ "=> sub/y.gmi\n" + "=: /upload Send\n" + "* one\n" + "* two\n" + "> quoted\n" + "```alt\n" + "  a < b\n" + "```\n"
			+ "### Deep\n";
	/**
	 * Characters from densest, for black, to blank, for white; the assertions use only their
	 * order.
	 */
	private static final String RAMP = "@%#*+=-:. ";
	private static final JemiConfig s_config = new JemiConfig();

	@BeforeAll
	static void setUp()
	{
		Utils.setConfig(s_config);
	}

	/**
	 * Wraps the content as a page at a fixed address whose folder /dir/ is the base for relative
	 * links.
	 */
	private static PageInfo page(String mimeType, byte[] content) throws Exception
	{
		return new PageInfo(new HistoryItem("t", Url.parse("gemini://localhost/dir/page.gmi"), 0), new MimeInfo(mimeType), content,
				true);
	}

	private static PageRenderer renderer(String mimeType, String text) throws Exception
	{
		return PageRendererFactory.getRenderer(page(mimeType, text.getBytes(StandardCharsets.UTF_8)), null);
	}

	@Test
	void gemtextRendersEachKindOfLineAtEachZoom() throws Exception
	{
		PageRenderer renderer = renderer("text/gemini; charset=utf-8", PAGE);
		// render(false) gives formatted HTML; render(true), checked below, gives the source
		// escaped inside a pre.
		String html = renderer.render(false);
		// At the default zoom of 100, h1 is 28pt, written with six decimals.
		assertTrue(html.contains("h1{font-size:28.000000pt}"), html);
		assertTrue(html.contains("<h1><a name='h1'></a>Top &amp; &lt;title&gt;</h1><p>Some text</p><p>&nbsp;</p><h2><a name='h2'></a>Links</h2>"), html);
		assertTrue(html.contains("<p><a href='gemini://other.org/x.gmi'>Other</a></p><p><a href='gemini://localhost/dir/sub/y.gmi'>sub/y.gmi</a></p>"), html);
		assertTrue(html.contains("<a class='upload' href='gemini://localhost/upload'>Send</a>"), html);
		// Consecutive * lines share one ul; text in pre is escaped but keeps its leading spaces.
		assertTrue(html.contains("<ul><li>one</li><li>two</li></ul><blockquote>quoted</blockquote><pre>  a &lt; b\n</pre><h3><a name='h3'></a>Deep</h3>"), html);

		String outline = renderer.renderOutline();
		assertTrue(outline.contains("<a href='#h1'>Top &amp; &lt;title&gt;</a>") && outline.contains("<a href='#h3'>Deep</a>"), outline);
		// The outline keeps headings as in-page anchors and keeps ordinary links, but leaves out
		// the upload link.
		assertTrue(outline.contains("<a href='gemini://localhost/dir/sub/y.gmi'>sub/y.gmi</a>") && !outline.contains("upload"), outline);
		assertTrue(renderer.render(true).contains("<pre># Top &amp; &lt;title&gt;\nSome text\n"));

		// Another zoom, in a locale that writes a decimal comma:
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			// At zoom 150, h1 scales from 28pt to 42 and h2 from 24 to 36. The expected dots show
			// the CSS numbers ignore the default locale's decimal comma.
			s_config.setIntProperty("zoom", 150);
			assertTrue(renderer.render(false).contains("h1{font-size:42.000000pt}h2{font-size:36.000000pt}"));
		} finally {
			Locale.setDefault(locale);
			s_config.remove("zoom");
		}
	}

	@Test
	void swingReadsTheAnchorsAndTheUploadClass() throws Exception
	{
		HTMLEditorKit kit = new HTMLEditorKit();
		HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
		// Swing's own HTML parser reads the output, to show the anchors and class survive it.
		kit.read(new StringReader(renderer("text/gemini", PAGE).render(false)), document, 0);
		StringBuilder found = new StringBuilder();
		ElementIterator elements = new ElementIterator(document);
		for (var element = elements.first(); null != element; element = elements.next()) {
			// Swing keeps an a tag as an attribute set under HTML.Tag.A on the text it wraps.
			AttributeSet a = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
			if (null != a) {
				found.append(a.getAttribute(HTML.Attribute.NAME)).append(a.getAttribute(HTML.Attribute.CLASS)).append(' ');
			}
		}
		// Each a adds its name and then its class, in document order: h1, h2, two plain links with
		// neither, the upload link with class upload, then h3.
		assertEquals("h1null h2null nullnull nullnull nullupload h3null ", found.toString());
	}

	@Test
	void textRules() throws Exception
	{
		// Other text is shown as it is; long words get zero-width spaces to wrap at; a list or pre
		// at the end is closed:
		assertTrue(renderer("text/plain", "=> x\n<b>").render(false).contains("<pre>=&gt; x\n&lt;b&gt;</pre>"));
		// The 35 letters have no break, so a zero-width space goes after the thirtieth; the list
		// at the end is closed before </body>.
		String word = "a".repeat(35);
		assertTrue(renderer("text/gemini", word + "\n* x").render(false).contains("<p>" + "a".repeat(30) + "\u200Baaaaa</p><ul><li>x</li></ul></body>"));
		// An unclosed ``` block is closed at the end of the input.
		assertTrue(renderer("text/gemini", "```\nx").render(false).contains("<pre>x\n</pre></body>"));
	}

	@Test
	void gemsubFeedIsRecognisedWithItsTitle() throws Exception
	{
		// The top heading gives the feed title, and each link label starts with a date; both forms
		// of label are accepted.
		assertEquals("My feed", renderer("text/gemini", "# My feed\n## Posts\n=> a.gmi 2024-01-02 Hello\n=> b.gmi 2024-02-03 - Bye").getFeedTitle());
		// Neither a page without dated links nor dated links without a top heading count as a
		// feed.
		assertNull(renderer("text/gemini", "# Not a feed\n=> a.gmi Hello").getFeedTitle());
		assertNull(renderer("text/gemini", "=> a.gmi 2024-01-02 No title").getFeedTitle());
	}

	@Test
	void pngRendersAsImageAndAsAsciiArt() throws Exception
	{
		// A 40x20 grey ramp, black on the left to white on the right:
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		// Column x gets grey x*255/39, so 0 at x=0, 130 at x=20 and 255 at x=39; multiplying by
		// 0x10101 copies that value into red, green and blue.
		for (int x = 0; x < 40; ++x) {
			for (int y = 0; y < 20; ++y) {
				image.setRGB(x, y, 0x10101 * (x * 255 / 39));
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		PageRenderer renderer = PageRendererFactory.getRenderer(page("image/png", png.toByteArray()), null);
		String html = renderer.render(false);
		// The source is a file URI for the image, and the finally block deletes that file.
		String source = renderer.getImageSource();
		try {
			assertTrue(html.contains("<img src='" + source + "' width='40' height='20'>"), html);
			// The outline of an image is an empty body.
			assertTrue(renderer.renderOutline().endsWith("<body style='padding:10px'></body></html>"));
			assertNull(renderer.getFeedTitle());

			// 20 pixels high in cells of 2x4 pixels; black gets the densest character:
			String art = ascii(source, 20, false, 1.0);
			// With 40 pixels shown as 20 characters, each cell is two pixels wide; with cells four
			// high, 20 rows make five lines, hence five newlines.
			assertEquals(5, art.chars().filter(c -> c == '\n').count(), art);
			String line = firstLine(art);
			assertTrue(line.startsWith("@") && line.endsWith(" ") && 20 == line.length(), line);
			// Asking for width 10 gives lines ten characters long.
			assertEquals(10, firstLine(ascii(source, 10, false, 1.0)).length());
			String negative = firstLine(ascii(source, 20, true, 1.0));
			// negative swaps the ends, so black is blank and white is the densest character.
			assertTrue(negative.startsWith(" ") && negative.endsWith("@"), negative);
			// A higher gamma darkens, so the middle gets a denser character:
			String darker = firstLine(ascii(source, 20, false, 3.0));
			// Column 10 holds a grey near mid-range; at gamma 3 its character must come earlier in
			// RAMP than at gamma 1.
			assertTrue(RAMP.indexOf(darker.charAt(10)) < RAMP.indexOf(line.charAt(10)), darker);
		} finally {
			Files.delete(Path.of(URI.create(source)));
		}
	}

	private static String firstLine(String page)
	{
		// The first newline is taken as the end of the first row, so no newline may come before
		// <pre>.
		return page.substring(page.indexOf("<pre>") + 5, page.indexOf('\n'));
	}

	private static String ascii(String source, int width, boolean negative, double gamma) throws IOException
	{
		// Only width, negative and gamma vary; the other two settings stay fixed at 50 and 2.0.
		return ImageRenderer.getAsciiImagePage(source, () -> width, () -> 50, () -> negative, () -> gamma, () -> 2.0, s_config);
	}

	@Test
	void unsupportedTypeAndRenderFailure() throws Exception
	{
		// An unknown type fails in getRenderer, but bytes that are no PNG fail only when rendered,
		// and then there is no image source.
		assertThrows(UnsupportedMimeType.class, () -> renderer("application/octet-stream", "x"));
		PageInfo notPng = page("image/png", new byte[] { 1, 2, 3 });
		PageRenderer renderer = PageRendererFactory.getRenderer(notPng, null);
		IOException x = assertThrows(IOException.class, () -> renderer.render(false));
		assertNull(renderer.getImageSource());
		// The error page shows the page address, then the exception's simple class name and
		// message in a pre.
		String error = new ErrorRenderer(x, notPng).render(false);
		assertTrue(error.contains("<p>gemini://localhost/dir/page.gmi</p><pre>IOException: Not a readable image</pre>"), error);
		// A missing image file comes out as an IOException from the ASCII page.
		assertThrows(IOException.class, () -> ascii(Path.of("no such.png").toUri().toString(), 10, false, 1.0));
	}
}
