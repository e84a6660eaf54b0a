/*
 * Serves /app/version.txt from a loopback HTTP server whose status and body the tests set through
 * volatile fields, which the server reads on its own thread. UpdateChecker is run under
 * TestSupport.answer, which clicks the dialog buttons. The "yes" case runs in a child JVM, because
 * accepting ends the JVM, and the recorder environment captures the page opened. Version
 * comparison is checked directly.
 */
package net.sf.brarodex.util.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.sf.brarodex.util.TestSupport;

class UpdateCheckerTest
{
	@TempDir File m_dir;
	private HttpServer m_server;
	private String m_base;
	private volatile int m_status = 200;
	private volatile String m_version;

	@BeforeEach
	void startServer() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back to build m_base.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/app/version.txt", exchange -> {
			byte[] body = m_version.getBytes();
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// The length sent is the body's byte count, so exactly those bytes follow.
			exchange.sendResponseHeaders(m_status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		m_server.start();
		m_base = "http://localhost:" + m_server.getAddress().getPort() + "/app";
	}

	@AfterEach
	void stopServer()
	{
		m_server.stop(0);
	}

	@Test
	void asksOnlyForNewerVersionAndShowsServerError() throws Exception
	{
		m_version = "1.2\n";
		// For the same version no dialog appears, so answer returns an empty list.
		assertEquals(List.of(), TestSupport.answer(() -> UpdateChecker.checkForUpdate("App", "1.2", m_base), "no"));
		m_version = "1.3\n";
		List<String> asked = TestSupport.answer(() -> UpdateChecker.checkForUpdate("App", "1.2", m_base), "no");
		assertEquals(List.of("An updated version of App is available. Would you like to get it now?"), asked);
		m_status = 503;
		m_version = "down for maintenance";
		// With status 503 the checker shows the server's text in an error dialog, answered with
		// ok.
		asked = TestSupport.answer(() -> UpdateChecker.checkForUpdate("App", "1.2", m_base), "ok");
		assertTrue(asked.get(0).endsWith("Error text from server is: down for maintenance"), asked.get(0));
	}

	@Test
	void yesOpensDownloadPageAndExits() throws Exception
	{
		m_version = "2.0";
		Object[] result = TestSupport.java(TestSupport.recorder(m_dir), UpdateCheckerTest.class, m_base);
		// An exit code of 0 comes from UpdateChecker ending the JVM; 3 would mean main went on
		// past checkForUpdate.
		assertEquals(0, result[0], (String)result[1]);
		// The page opened is the base URL plus "/download".
		assertEquals(m_base + "/download", TestSupport.opened(m_dir));
	}

	/** Says yes to the update, so UpdateChecker ends the JVM with 0; 3 if it comes back. */
	public static void main(String[] args) throws Exception
	{
		// "ok" is there in case an error dialog appears instead of the question.
		TestSupport.answer(() -> UpdateChecker.checkForUpdate("App", "1.0", args[0]), "yes", "ok");
		System.exit(3);
	}

	@Test
	void comparesVersionsElementByElement()
	{
		assertTrue(Version.parse("1.3").greaterThan(Version.parse("1.2.9")));
		assertTrue(Version.parse("1.2.1").greaterThan(Version.parse("1.2")));
		// Elements compare as numbers, so 10 beats 9 and 0.10 is greater than 0.9; with equal
		// leading elements, the extra element makes 1.2.1 greater than 1.2.
		assertTrue(Version.parse("0.10").greaterThan(Version.parse("0.9")));
		assertFalse(Version.parse("0.9").greaterThan(Version.parse("0.10")));
		assertFalse(Version.parse("1.2").greaterThan(Version.parse("1.2.1")));
		assertFalse(Version.parse("1.2").greaterThan(Version.parse("1.2")));
		assertFalse(Version.parse("1.2").greaterThan(Version.parse("1.3")));
	}
}
