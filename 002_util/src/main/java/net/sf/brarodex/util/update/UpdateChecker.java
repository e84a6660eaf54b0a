/*
 * Checks a server for a newer release and, if the user agrees, opens the download page and ends
 * the program. checkForUpdate fetches baseUrl/version.txt over HTTP GET, decodes it with the
 * charset named in the response's Content-Type, and compares it with the running version through
 * Version. Any IOException along the way, including one that carries the server's error body, is
 * shown in an error dialog instead of being thrown.
 */
package net.sf.brarodex.util.update;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import net.sf.brarodex.util.NativeBrowser;

public class UpdateChecker {

	// connect and read timeout
	private static final int TIMEOUT_MILLIS = 2000;
	private static final String UTF_8 = "UTF-8";
	/**
	 * Captures the value after "charset=", for example "text/plain; charset=UTF-8" gives "UTF-8";
	 * quotes and any later parameter are left out.
	 */
	private static final Pattern CHARSET_FINDER = Pattern.compile(
		"(?x)    # comments and whitespace \n" + 
		"(?i)    # case insensitive        \n" + 
		".*      # MIME type               \n" + 
		";       # separator               \n" + 
		"\\s*    # optional white space    \n" + 
		"charset # right bit!              \n" + 
		"\\s*    # optional white space    \n" + 
		"=       # yes! yes!               \n" + 
		"\\s*    # optional white space    \n" +
		"\"?     # optional quote          \n" +
		"([^\";\\s]*) # at last the bit we want \n"
	);
	
	/**
	 * The confirm dialog appears only when the server version is greater, because && stops at the
	 * first false.
	 */
	public static void checkForUpdate(String appName, String currentVersion, String baseUrl) {
		try {
			if (updateAvailable(currentVersion, baseUrl) && userWantsUpdate(appName)) {
				openDownloadPage(baseUrl);
				
				// A one-second pause before the closing notice; an interrupt just ends the pause
				// early.
				try { Thread.sleep(1000); } catch (InterruptedException x) {}
				alert("Closing " + appName + " while you install the update...", "Bye", JOptionPane.INFORMATION_MESSAGE);
				// Exits the whole JVM with status 0 once the modal notice is dismissed, so nothing
				// after checkForUpdate runs in this case.
				System.exit(0);
			}
		} catch (IOException x) {
			// When x is an UpdateCheckerException, its message already includes the server's error
			// text.
			alert("Could not check for newer version of " + appName + " - " + x.getMessage(), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private static boolean updateAvailable(String currentVersion, String baseUrl)
			throws IOException {
		// Equal versions give false, so the user is asked only when the server's version is
		// strictly newer.
		return
				Version.parse(getServerVersion(baseUrl)).greaterThan(
						Version.parse(currentVersion));
	}
	
	private static boolean userWantsUpdate(String appName) {
		return
		JOptionPane.YES_OPTION
		==
		JOptionPane.showConfirmDialog(
				null,
				"An updated version of " + appName + " is available."
						+ " Would you like to get it now?", "Update available",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
		);
	}
	
	private static void alert(String msg, String title, int style) {
		JOptionPane.showMessageDialog(null, msg, title, style);
	}
	
	/**
	 * Keeps the original exception as its cause, along with the text read from the server's error
	 * stream.
	 */
	@SuppressWarnings("serial")
	private static class UpdateCheckerException extends IOException {
		
		private final String m_errorText;
		
		private UpdateCheckerException(String message, IOException cause, String errorText) {
			super(message);
			initCause(cause);
			m_errorText = errorText;
		}

		
		@Override
		public String getMessage() {
			// The error text is appended whenever the message is requested, so the dialog shows
			// both the failure and the server's reply.
			return super.getMessage() + " - Error text from server is: " + m_errorText;
		}
	}
	
	private static String getServerVersion(String baseUrl) throws IOException {
		HttpURLConnection conn = null;
		InputStreamReader is = null;
		StringBuilder buf = new StringBuilder();
		try {
			// A malformed URL throws before conn is set, which leaves it null for the catch and
			// finally blocks.
			conn = (HttpURLConnection) new URL(baseUrl + "/version.txt").openConnection();
			setupGet(conn);
			is = new InputStreamReader(conn.getInputStream(), getCharset(conn.getContentType()));
			readIntoBuffer(is, buf);
		} catch (IOException x) {
			// The error body has to be read here, before the finally block disconnects.
			throw new UpdateCheckerException(x.getMessage(), x, getErrorResponse(conn));
		} finally {
			safeClose(is);
			if (null != conn) conn.disconnect();
		}
		// Trimmed so that a trailing newline in version.txt does not become part of the last
		// version element.
		return buf.toString().trim();
	}


	/**
	 * Falls back to UTF-8 when there is no Content-Type or no charset parameter; for example,
	 * "text/plain" alone has no semicolon and gives UTF-8.
	 */
	private static String getCharset(String contentType) {
		if (null == contentType) return UTF_8;
		Matcher m = CHARSET_FINDER.matcher(contentType);
		return m.find() ? m.group(1) : UTF_8;
	}

	/**
	 * Reads one char at a time until the end of the stream, appending to the caller's buffer.
	 */
	private static void readIntoBuffer(Reader reader, StringBuilder buffer)
			throws IOException {
		int c;
		while (-1 != (c = reader.read())) buffer.append((char) c);
	}


	private static void setupGet(HttpURLConnection conn)
			throws ProtocolException {
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		conn.setDoInput(true);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Connection", "close");
		// Caching is turned off so that each check reads the current version.txt instead of a
		// stored copy.
		conn.setUseCaches(false);
		conn.setDoOutput(false);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Accept", "text/plain");
	}

	private static void openDownloadPage(String baseUrl) throws IOException {
		NativeBrowser.open(baseUrl + "/download");
	}


	/**
	 * Close failures are printed, not thrown, so a close inside a finally block cannot replace the
	 * exception already in flight.
	 */
	private static void safeClose(Closeable thingYouCanClose) {
		if (null == thingYouCanClose) return;
		try {
			thingYouCanClose.close();
		} catch (IOException x) {
			System.out.println("Could not close instance of " + thingYouCanClose.getClass() + ": " + x);
		}
	}

	/**
	 * Builds text that holds the server's error body or says why it could not be read; it never
	 * throws, so the catch block in getServerVersion can call it without adding a new failure.
	 */
	private static String getErrorResponse(HttpURLConnection conn) {
		InputStreamReader es = null;
		StringBuilder errorResponse = new StringBuilder();
		if (null == conn) {
			errorResponse.append("Could not get error response: null connection.");
		} else {
			try {
				// getErrorStream gives null when the server sent no error body, for instance when
				// the connection itself failed.
				InputStream error = conn.getErrorStream();
				if (null == error) {
					errorResponse.append("Could not get error stream.");
				} else {
					es = new InputStreamReader(error, getCharset(conn.getContentType()));
					readIntoBuffer(es, errorResponse);
				}
			} catch (IOException x) {
				errorResponse.append("Could not get error response: ").append(x);
			} finally {
				safeClose(es);
			}
		}
		return errorResponse.toString();
	}


	/**
	 * Manual test against a local server: the final notice appears only if checkForUpdate returns,
	 * which happens when there is no update, when the user declines, or after an error dialog.
	 */
	public static void main(String[] args) {
		checkForUpdate("AppTest", "0.1", "http://localhost/flog");
		alert("Looks like no update for you...", "Hmm...", JOptionPane.INFORMATION_MESSAGE);
	}

}
