/*
 * Checks that TestUser.fetch serves local files and about: pages, and that Cache drops an entry
 * once its lifetime has passed. JUnit makes a new instance for each test, so each test gets its
 * own TestUser with its own config and call counts, and its own folder in m_dir.
 */
package net.sf.brarodex.gemini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** file: and about: pages, and the cache Jemi keeps of fetched pages */
class LocalPagesTest
{
	@TempDir
	Path m_dir;

	private final TestUser m_user = new TestUser();

	@Test
	void localFile() throws Exception
	{
		// The space in the name is percent-encoded by toUri, so this fetch succeeds only if the
		// encoded address leads back to the file.
		Path file = Files.writeString(m_dir.resolve("my page.gmi"), "# Local\n");
		PageInfo page = m_user.fetch(file.toUri().toString(), null);
		assertEquals("text/gemini", page.getMimeInfo().getMimeType());
		assertEquals("# Local\n", new String(page.getContent(), "UTF-8"));
		// One zero byte is no PNG, so the image/png type here can only come from the .png name.
		assertEquals("image/png", m_user.fetch(Files.write(m_dir.resolve("a.png"), new byte[1]).toUri().toString(), null)
				.getMimeInfo().getMimeType());
	}

	@Test
	void aboutPages() throws Exception
	{
		String about = m_user.text("about:jemi", null);
		// The about text must name Jemi.VERSION and list java.version as a gemtext item; the whole
		// text is the failure message.
		assertTrue(about.contains("version " + Jemi.VERSION) && about.contains("\n* java.version: 17-test\n"), about);
		assertTrue(m_user.text("about:licence", null).startsWith("# Licence\n"));
		m_user.config.setIndexedPropertyList("bookmarkLabels", List.of("Home"));
		// There are two URLs but only one label, so the second bookmark has none and the expected
		// page shows its URL as its text.
		m_user.config.setIndexedPropertyList("bookmarkUrls", List.of("gemini://localhost/", "spartan://localhost/"));
		assertEquals("# Bookmarks\n\n=> gemini://localhost/ Home\n=> spartan://localhost/ spartan://localhost/\n",
				m_user.text("about:bookmarks", null));
		PageInfo settings = m_user.fetch("about:settings", null);
		assertFalse(settings.isCacheable(), "must reach the helper each time it is opened");
		// One fetch of about:settings makes exactly one call to the settings helper.
		assertEquals(1, m_user.settingsCalls);
		// about:home gives null instead of a page, and an unknown about: name fails with
		// GeminiException.
		assertNull(m_user.fetch("about:home", null));
		assertThrows(GeminiException.class, () -> m_user.fetch("about:nothing", null));
	}

	/** an entry expires after its time (Jemi keeps pages for ten minutes) */
	@Test
	void cacheExpires() throws Exception
	{
		Url url = Url.parse("gemini://localhost/");
		// The lifetime of 1 is short enough to run out within the 20 ms sleep below.
		Cache<Url, PageInfo> brief = new Cache<>(1);
		// Any PageInfo will do as the value, and the licence page needs no network.
		brief.put(url, m_user.fetch("about:licence", null));
		Thread.sleep(20);
		assertNull(brief.get(url));
	}
}
