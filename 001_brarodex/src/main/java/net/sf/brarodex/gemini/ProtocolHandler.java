package net.sf.brarodex.gemini;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import net.sf.brarodex.util.Log;
import net.sf.brarodex.util.NativeBrowser;

/**
 * Fetches the pages of one protocol, or hands its addresses to another program.
 */
public abstract class ProtocolHandler
{
	protected static final Log s_log = Log.getInstance();

	/**
	 * @param historyItem what to fetch: its Url and, for Spartan, the data to upload.
	 * @param config the settings, including the certificate signatures.
	 * @return the page, or null if there is nothing to show (such as after a redirect, which is
	 *         opened as a page of its own).
	 * @throws IOException if the page can't be read.
	 * @throws GeminiException if the server refuses or fails.
	 */
	public abstract PageInfo fetch(HistoryItem historyItem, JemiConfig config) throws IOException;

	/** @return true if another program shows these addresses */
	public boolean externallyHandled()
	{
		return false;
	}

	/** @return true if an externally handled address is fetched through a proxy instead; never here */
	public boolean proxying()
	{
		return false;
	}

	/** opens the address in the system's program for it */
	public void spawnExternalApp(Url url) throws IOException
	{
		NativeBrowser.open(url.toString());
	}

	/**
	 * @return a reply's header line, without its line end.
	 * @throws IOException if the server sent none.
	 */
	protected static String readHeader(InputStream in) throws IOException
	{
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		// Reading a byte at a time takes nothing past the line end, so the body can be read from
		// the same stream afterwards.
		for (int b; -1 != (b = in.read()) && '\n' != b;) {
			header.write(b);
		}

		// The line end may be CRLF or LF; the CR is dropped.
		String line = header.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
		// This is empty if the stream ended or a line end came first, with nothing before it.
		if (line.isEmpty()) {
			throw new IOException("No reply from server");
		}

		s_log.info("> ", line);
		return line;
	}

	/**
	 * Handles a reply that is not content: a redirect is opened as a new page, anything else is
	 * an error.
	 * @param header the reply's header line.
	 * @param url the address that was fetched.
	 * @param opener opens an address as a new page.
	 * @return null, as there is nothing to show.
	 */
	protected static PageInfo redirectOrFail(String header, Url url, Consumer<Url> opener) throws IOException
	{
		// charAt(0) is safe to call because readHeader never returns an empty line. Any status not
		// starting with '3' becomes an error.
		if ('3' != header.charAt(0)) {
			throw new GeminiException(header);
		}

		// The status and the spaces after it are removed. For example, "31 /new" opens "/new"
		// resolved against the fetched address.
		opener.accept(Url.parse(header.replaceFirst("^\\d+\\s*", "")).makeAbsoluteUrl(url));
		return null;
	}
}
