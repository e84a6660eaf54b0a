/*
 * Runs UpdateChecker.checkForUpdate on its own thread against a local HTTP server that serves a
 * chosen version text, and watches for the resulting dialog from the test thread, declining it.
 * The test checks that a question appears only when the server's version is newer than the one
 * passed in.
 */
package net.sf.brarodex.util.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class UpdateCheckerTest
{
	/**
	 * Static so the server's handler, a lambda, serves the version given to the current check.
	 */
	private static String m_version;

	/** Runs the check against a local server and answers No to a dialog; returns its message or null. */
	private static Object check(String serverVersion) throws Exception
	{
		m_version = serverVersion;
		// Port 0 lets the system pick a free port, and the server listens on loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app/version.txt", exchange -> {
			// length() serves as the byte count because version strings here are ASCII, one byte
			// per character.
			exchange.sendResponseHeaders(200, m_version.length());
			exchange.getResponseBody().write(m_version.getBytes());
			exchange.close();
		});
		server.start();
		// The checker is given the "/app" base; the server answers only "/app/version.txt" under
		// it.
		Thread check = new Thread(() -> UpdateChecker.checkForUpdate("App", "1.2",
			"http://localhost:" + server.getAddress().getPort() + "/app"));
		check.start();
		Object message = null;
		// The answer waits for the modal dialog to settle, and repeats while the dialog stays.
		for (int i = 0; i < 100 && check.isAlive(); i++) {
			// Each pass waits up to 200 ms for the check to end, at most 100 passes, about 20
			// seconds.
			check.join(200);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
					if (message != null)
						SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.NO_OPTION));
					message = pane.getMessage();
				}
		}
		server.stop(0);
		// The check thread must have ended, so a dialog left open or a hang fails the test.
		assertFalse(check.isAlive());
		return message;
	}

	@Test
	void asksOnlyWhenServerVersionIsNewer() throws Exception
	{
		// "1.2" with its line end equals the version passed in, so no dialog shows and the message
		// stays null.
		assertEquals(null, check("1.2\r\n"));
		assertEquals("An updated version of App is available. Would you like to get it now?", check("1.3\n"));
	}
}
