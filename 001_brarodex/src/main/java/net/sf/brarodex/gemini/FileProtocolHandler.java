/*
 * Reads a file: address's local file whole into a cacheable page, with a MIME type taken from its
 * name.
 */
package net.sf.brarodex.gemini;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * file: local files, with the MIME type guessed from the name.
 */
class FileProtocolHandler extends ProtocolHandler
{
	@Override
	public PageInfo fetch(HistoryItem historyItem, JemiConfig config) throws IOException
	{
		Path path;
		try {
			// A bad address makes these calls throw IllegalArgumentException, which is rethrown as
			// an IOException.
			path = Paths.get(URI.create(historyItem.getUrl().toString()));
		} catch (IllegalArgumentException x) {
			throw new IOException("Not a local file: " + historyItem.getUrl(), x);
		}

		String name = path.getFileName().toString();
		// Names outside the JDK's table, such as "notes.xyz", give null, and so get
		// application/octet-stream.
		String mimeType = name.endsWith(".gmi") || name.endsWith(".gemini") ? "text/gemini"
				: URLConnection.guessContentTypeFromName(name);
		return new PageInfo(historyItem, new MimeInfo(null == mimeType ? "application/octet-stream" : mimeType),
				Files.readAllBytes(path), true);
	}
}
