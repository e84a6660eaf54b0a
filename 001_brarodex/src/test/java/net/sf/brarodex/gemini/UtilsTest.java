/*
 * Checks the gemini package's Utils helpers one behaviour per test: encoding a search term into an
 * address, parsing colours from hex or names, highlighting text in the configured or a named
 * colour, writing bytes to a temporary file and reading them back, and summarising an exception
 * with its causes. The only state a test sets beyond its own locals is the config handed to
 * Utils.setConfig before highlighting.
 */
package net.sf.brarodex.gemini;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.text.DefaultHighlighter.DefaultHighlightPainter;
import javax.swing.text.Highlighter.Highlight;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.util.Log;

class UtilsTest
{
	@Test
	void urlEncodeMakesASafeSearchReplacement()
	{
		// As Jemi's search puts the term into the search address:
		assertEquals("gemini://s.org/q?a%20b%24c%5Cd%26%C3%A9", "gemini://s.org/q?%s".replaceAll("%s", Utils.urlEncode("a b$c\\d&\u00e9")));
	}

	@Test
	void parseColour()
	{
		// Hex digits are read in either case, so "abEF" gives 0xAB and 0xEF.
		assertEquals(new Color(0x12, 0xAB, 0xEF), Utils.parseColour("#12abEF"));
		assertEquals(new Color(0, 0, 128), Utils.parseColour("Navy"));
		// A too-short hex value, an empty string and an unknown name each give null rather than an
		// exception.
		assertNull(Utils.parseColour("#12"));
		assertNull(Utils.parseColour(""));
		assertNull(Utils.parseColour("nonsense"));
	}

	@Test
	void highlightInTheConfiguredOrGivenColour() throws Exception
	{
		JemiConfig config = new JemiConfig();
		// The call without a colour takes its colour from this config, so setConfig has to come
		// before it; a fresh config gives 0xFFFF99.
		Utils.setConfig(config);
		JTextField field = new JTextField("some text");
		Utils.highlight(field, 0, 4);
		Utils.highlight(field, 5, 9, "red");
		// The highlights come back in the order they were added, so index 0 is the call without a
		// colour.
		Highlight[] highlights = field.getHighlighter().getHighlights();
		assertEquals(new Color(0xFF, 0xFF, 0x99), ((DefaultHighlightPainter) highlights[0].getPainter()).getColor());
		assertEquals(Color.RED, ((DefaultHighlightPainter) highlights[1].getPainter()).getColor());
		assertEquals(5, highlights[1].getStartOffset());
	}

	@Test
	void filesInAndOut(@TempDir Path folder) throws Exception
	{
		byte[] content = { 1, 2, 3 };
		// The parameter after ";" in the media type is ignored, so the suffix still comes from
		// "application/pdf".
		Path saved = Utils.bytesToTempFile(content, "application/pdf; x=y");
		try {
			assertTrue(saved.toString().endsWith(".pdf"), saved.toString());
			assertArrayEquals(content, Utils.getFileContent(saved.toString(), Log.getInstance()));
		} finally {
			// The file is made outside the @TempDir folder, so it is deleted here by hand.
			Files.delete(saved);
		}
		// A missing file throws IOException rather than giving null.
		assertThrows(IOException.class, () -> Utils.getFileContent(folder.resolve("none").toString(), Log.getInstance()));
	}

	@Test
	void exceptionInfoGivesTheCauses()
	{
		// Each part is the simple class name, then ": " and the message when there is one; each
		// cause follows on its own line after "caused by".
		assertEquals("IOException: outer\ncaused by IllegalStateException", Utils.exceptionInfo(new IOException("outer", new IllegalStateException())));
	}
}
