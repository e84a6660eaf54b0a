/*
 * Runs TestUser fetches against a SpartanServer that serves a temporary folder on a free port. The
 * tests cover plain fetches, uploads, queries sent as data, redirects and errors. Each test has
 * its own server and folder, and the timeout ends any test that hangs.
 */
package net.sf.brarodex.gemini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.stubs.spartan.SpartanServer;

/** spartan:// against the stand-in server on this machine (it serves on a daemon thread till the JVM ends) */
@Timeout(30)
class SpartanTest
{
	@Test
	void fetchAndUpload(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("index.gmi"), "# Spartan\n=: /echo Say something\n");
		// Port 0 lets the server choose one, which getPort then returns.
		SpartanServer server = new SpartanServer(0, dir);
		TestUser user = new TestUser();
		String base = "spartan://localhost:" + server.getPort();
		PageInfo page = user.fetch(base + "/", null);
		assertEquals("text/gemini", page.getMimeInfo().getMimeType());
		assertEquals("# Spartan\n=: /echo Say something\n", new String(page.getContent(), StandardCharsets.UTF_8));
		// A plain fetch can be cached.
		assertTrue(page.isCacheable());

		// The second argument is the upload body, which the test expects /echo to send back.
		page = user.fetch(base + "/echo", "hello there".getBytes(StandardCharsets.UTF_8));
		assertTrue(new String(page.getContent(), StandardCharsets.UTF_8).contains("\nhello there\n"));
		assertFalse(page.isCacheable(), "a reply to an upload");

		// a query is sent, percent-decoded, as the data block ("+" is no space); one that can't be decoded fails:
		assertTrue(user.text(base + "/echo?hello%20world+1", null).contains("13 bytes sent to /echo:\n\n```\nhello world+1\n"));
		// A % with no two hex digits after it can't be decoded.
		assertThrows(MalformedURLException.class, () -> user.fetch(base + "/echo?100%", null));
	}

	@Test
	void redirectAndErrors(@TempDir Path dir) throws Exception
	{
		Files.createDirectories(dir.resolve("sub"));
		SpartanServer server = new SpartanServer(0, dir);
		TestUser user = new TestUser();
		String base = "spartan://localhost:" + server.getPort();
		// A folder fetched without a slash gives null, and the address with the slash added is
		// recorded in user.opened instead.
		assertNull(user.fetch(base + "/sub", null));
		assertEquals(List.of(Url.parse(base + "/sub/")), user.opened);
		GeminiException x = assertThrows(GeminiException.class, () -> user.fetch(base + "/missing.gmi", null));
		// The message holds the Spartan status 4 and the server's text.
		assertEquals("4 Not found: /missing.gmi", x.getMessage());
	}
}
