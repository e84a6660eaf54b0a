/*
 * Checks how Url parses, prints and resolves, and JemiConfig defaults and indexed lists. toString
 * must give back the text that was parsed, relative links must resolve as in the RFC 3986
 * examples, and getParent must stop at the root.
 */
package net.sf.brarodex.gemini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.MalformedURLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** the rules the handlers and Jemi rest on: addresses and settings */
class RulesTest
{
	@Test
	void parse() throws Exception
	{
		// Protocol, host, port and path are split out, while the query and fragment stay encoded
		// in the printed form.
		Url url = Url.parse("gemini://example.org:1966/a/b.gmi?x%20y#top");
		assertEquals("gemini", url.getProtocol());
		assertEquals("example.org", url.getHost());
		assertEquals(1966, url.getPort());
		assertEquals("/a/b.gmi", url.getPath());
		// -1 means the URL gives no port.
		assertEquals(-1, Url.parse("spartan://example.org/").getPort());
		assertEquals("about", Url.parse("about:bookmarks").getProtocol());
		// Text with no scheme parses with a null protocol, even when a colon follows a space.
		assertNull(Url.parse("example.org/x").getProtocol());
		assertNull(Url.parse("some search: words").getProtocol());
		// Every form, including bare words, a file: URI and an address with no path, must print
		// back unchanged.
		for (String text : List.of("gemini://example.org:1966/a/b.gmi?x%20y#top", "about:bookmarks", "about:feeds",
				"file:/tmp/my%20page.gmi", "/", "some search words", "mailto:someone@example.org", "gemini://example.org")) {
			assertEquals(text, Url.parse(text).toString());
		}

		// Urls parsed from equal text are equal.
		assertEquals(Url.parse("about:jemi"), Url.parse("about:" + "jemi"));
		// A port that is not a number is rejected.
		assertThrows(MalformedURLException.class, () -> Url.parse("gemini://example.org:port/"));
	}

	/** the normal examples of RFC 3986, section 5.4.1 */
	@Test
	void relativeLinks() throws Exception
	{
		Url base = Url.parse("gemini://a/b/c/d;p?q");
		// The last case shows dot segments are removed even from an absolute reference.
		String[][] cases = { { "g", "gemini://a/b/c/g" }, { "./g", "gemini://a/b/c/g" }, { "g/", "gemini://a/b/c/g/" },
				{ "/g", "gemini://a/g" }, { "//g", "gemini://g" }, { "?y", "gemini://a/b/c/d;p?y" },
				{ "g?y", "gemini://a/b/c/g?y" }, { "#s", "gemini://a/b/c/d;p?q#s" }, { "", "gemini://a/b/c/d;p?q" },
				{ ".", "gemini://a/b/c/" }, { "..", "gemini://a/b/" }, { "../g", "gemini://a/b/g" },
				{ "../..", "gemini://a/" }, { "../../../g", "gemini://a/g" }, { "spartan://x/./y/../z", "spartan://x/z" } };
		for (String[] c : cases) {
			assertEquals(c[1], Url.parse(c[0]).makeAbsoluteUrl(base).toString(), c[0]);
		}

		// A base with no path resolves as if its path were /.
		assertEquals("gemini://a/x.gmi", Url.parse("x.gmi").makeAbsoluteUrl(Url.parse("gemini://a")).toString());
	}

	@Test
	void parentAndRoot() throws Exception
	{
		// getParent drops the last segment and the query but keeps the trailing slash.
		assertEquals("gemini://h/a/b/", Url.parse("gemini://h/a/b/c.gmi?q").getParent().toString());
		assertEquals("gemini://h/a/", Url.parse("gemini://h/a/b/").getParent().toString());
		// At the root, or for a URL with no path such as about:jemi, getParent returns an equal
		// Url.
		for (String top : List.of("gemini://h/", "gemini://h", "about:jemi")) {
			assertEquals(Url.parse(top), Url.parse(top).getParent());
		}

		// Resolving / keeps the base's host and port and drops its path and query.
		assertEquals("gemini://h:1966/", Url.parse("/").makeAbsoluteUrl(Url.parse("gemini://h:1966/a/b.gmi?q")).toString());
	}

	@Test
	void config()
	{
		JemiConfig config = new JemiConfig();
		// Defaults are read, but don't count as saved (Jemi restores the position only if "left" is):
		assertEquals(100, config.getIntProperty("zoom"));
		assertEquals(1000, config.getIntProperty("width"));
		assertFalse(config.containsKey("width"));

		config.setIndexedPropertyList("feedUrls", List.of("a", "b", "c"));
		List<String> urls = config.getIndexedPropertyList("feedUrls");
		// The returned list can be changed, and writing it back stores z, a, b, c.
		urls.add(0, "z");
		config.setIndexedPropertyList("feedUrls", urls);
		// Removing index 1 drops a and moves later items down, so z, a, b, c becomes z, b, c.
		config.removeIndexedProperty("feedUrls", 1);
		assertEquals(List.of("z", "b", "c"), config.getIndexedPropertyList("feedUrls"));
		config.setIndexedPropertyList("feedUrls", List.of("x"));
		// Writing a shorter list clears the old indices, so index 1 reads null after the list
		// becomes x.
		assertNull(config.getIndexedProperty("feedUrls", 1));
		config.removeIndexedPropertyList("feedUrls");
		// After the list is removed it reads as empty, not null.
		assertEquals(List.of(), config.getIndexedPropertyList("feedUrls"));
	}
}
