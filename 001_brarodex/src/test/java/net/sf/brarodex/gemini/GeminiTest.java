/*
 * Runs the Gemini client end to end against a real MollyBrown server started in a temp folder: a
 * page fetch, a redirect, an input prompt with its answer, an error status, trust-on-first-use
 * certificate pinning and the certificate fingerprint. TestUser takes the user's place: it answers
 * prompts from its fields and records what it was asked and what it opened. Each server gets its
 * own folder, so a second server has a certificate of its own.
 */
package net.sf.brarodex.gemini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** gemini:// against molly-brown on this machine */
@Timeout(60)
class GeminiTest
{
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path m_dir;

	@Test
	void fetchRedirectInputAndError() throws Exception
	{
		// Try-with-resources stops the server even when an assertion fails.
		try (MollyBrown server = new MollyBrown(m_dir.resolve("a"))) {
			TestUser user = new TestUser();
			String base = "gemini://localhost:" + server.port + "/";
			PageInfo page = user.fetch(base + "index.gmi", null);
			assertEquals("text/gemini", page.getMimeInfo().getMimeType());
			assertEquals("# Home\n=> old.gmi Old\n", new String(page.getContent(), "UTF-8"));
			// A plain page at a fixed URL is expected to be cacheable.
			assertTrue(page.isCacheable());

			// A redirect opens its target as a page of its own:
			assertNull(user.fetch(base + "old.gmi", null));
			assertEquals(List.of(Url.parse(base + "index.gmi")), user.opened);

			// The answer to a prompt is sent as the query; the result is a new, uncached item:
			user.input = "Ann Lee";
			// The answer is percent-encoded, so the space becomes %20, both in the new URL and in
			// what the script echoes back.
			page = user.fetch(base + "cgi/ask", null);
			assertEquals(List.of("Your name?"), user.asked);
			assertEquals("Hello Ann%20Lee\n", new String(page.getContent(), "UTF-8"));
			assertEquals(base + "cgi/ask?Ann%20Lee", page.getHistoryItem().getUrl().toString());
			assertFalse(page.isCacheable());
			user.input = null;
			// A null answer stands for a cancelled prompt.
			assertNull(user.fetch(base + "cgi/ask", null), "a cancelled prompt shows nothing");

			GeminiException x = assertThrows(GeminiException.class, () -> user.fetch(base + "missing.gmi", null));
			// The message starts with the server's status code; 51 is Gemini's not-found status.
			assertTrue(x.getMessage().startsWith("51 "), x.getMessage());
		}
	}

	@Test
	void trustOnFirstUse() throws Exception
	{
		TestUser user = new TestUser();
		try (MollyBrown first = new MollyBrown(m_dir.resolve("a"))) {
			user.fetch("gemini://localhost:" + first.port + "/", null);
			// The pin is stored under sig. plus the host name with no port, which is why a server
			// on another port counts as the same host.
			String pinned = user.config.getProperty("sig.localhost");
			assertEquals(fingerprintOf(m_dir.resolve("a/cert.pem")), pinned);
			user.fetch("gemini://localhost:" + first.port + "/", null);
			assertEquals(pinned, user.config.getProperty("sig.localhost"));
			// The first sighting is pinned without asking, and the same certificate later passes
			// silently.
			assertTrue(user.asked.isEmpty());

			// The same host with another certificate (a second server on another port):
			try (MollyBrown second = new MollyBrown(m_dir.resolve("b"))) {
				String changed = fingerprintOf(m_dir.resolve("b/cert.pem"));
				String url = "gemini://localhost:" + second.port + "/";
				// The changed certificate is refused after one question. The old pin stays, and
				// the new fingerprint is held under the .putative key.
				assertThrows(GeminiException.class, () -> user.fetch(url, null));
				assertEquals(1, user.asked.size());
				assertEquals(pinned, user.config.getProperty("sig.localhost"));
				assertEquals(changed, user.config.getProperty("sig.localhost.putative"));

				// Answering yes this time promotes the held fingerprint to the pin and removes the
				// .putative key.
				user.yes = true;
				assertEquals("# Home\n=> old.gmi Old\n", user.text(url, null));
				assertEquals(changed, user.config.getProperty("sig.localhost"));
				assertNull(user.config.getProperty("sig.localhost.putative"));
			}
		}
	}

	/** the fingerprint matches what openssl prints */
	@Test
	void fingerprint() throws Exception
	{
		Path dir = m_dir.resolve("f");
		Files.createDirectories(dir);
		// Makes a fresh self-signed P-256 certificate with an unencrypted key.
		MollyBrown.run("openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1", "-nodes",
				"-subj", "/CN=x", "-keyout", dir + "/key.pem", "-out", dir + "/cert.pem");
		Process openssl = new ProcessBuilder("openssl", "x509", "-noout", "-fingerprint", "-sha256", "-in", dir + "/cert.pem")
				.start();
		String printed = new String(openssl.getInputStream().readAllBytes(), "UTF-8").trim();
		// Only the value after openssl's '=' is compared, so fingerprint must match its case and
		// separators exactly.
		assertEquals(printed.substring(printed.indexOf('=') + 1), fingerprintOf(dir.resolve("cert.pem")));
	}

	/**
	 * Parses the PEM with the platform's X.509 factory and passes it to the same fingerprint
	 * method the protocol handler uses.
	 */
	private static String fingerprintOf(Path pem) throws Exception
	{
		return GeminiProtocolHandler.fingerprint(CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(pem))));
	}
}
