package net.sf.brarodex.gemini;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * spartan:// over plain TCP: the request "host path length" is followed by the history item's
 * upload bytes or, if it has none, by the address's query, percent-decoded.
 */
class SpartanProtocolHandler extends ProtocolHandler
{
	private static final int DEFAULT_PORT = 300;

	private final Consumer<Url> m_opener;

	SpartanProtocolHandler(Consumer<Url> opener)
	{
		m_opener = opener;
	}

	@Override
	public PageInfo fetch(HistoryItem historyItem, JemiConfig config) throws IOException
	{
		Url url = historyItem.getUrl();
		byte[] upload = historyItem.getUpload();
		if (null == upload) {
			// Input travels in the data block, so with no upload of its own the query is sent, percent-decoded
			// ("+" stays a plus):
			try {
				// "+" becomes "%2B" so that URLDecoder keeps it rather than turning it into a
				// space. For example, "a+b%20c" sends "a+b c". A missing query sends no data.
				upload = (null == url.getQuery() ? "" : URLDecoder.decode(url.getQuery().replace("+", "%2B"),
						StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			} catch (IllegalArgumentException x) {
				// URLDecoder throws IllegalArgumentException on a bad escape such as "%zz". It is
				// reported here as a bad address.
				throw new MalformedURLException("Bad query: " + url.getQuery());
			}
		}
		try (Socket socket = new Socket(url.getHost(), -1 == url.getPort() ? DEFAULT_PORT : url.getPort())) {
			OutputStream out = socket.getOutputStream();
			// An empty path is sent as "/".
			String path = url.getPath().isEmpty() ? "/" : url.getPath();
			// The length is the count of bytes in the upload, not of characters.
			out.write((url.getHost() + " " + path + " " + upload.length + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(upload);
			InputStream in = socket.getInputStream();
			String header = readHeader(in);
			// The text after the '2' is the MIME type; MimeInfo trims the space before it.
			if ('2' == header.charAt(0)) {
				// A reply to an upload is not cached, as the next upload may differ:
				return new PageInfo(historyItem, new MimeInfo(header.substring(1)), in.readAllBytes(),
						null == historyItem.getUpload());
			}

			return redirectOrFail(header, url, m_opener);
		}
	}
}
