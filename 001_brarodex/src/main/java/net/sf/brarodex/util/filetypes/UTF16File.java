package net.sf.brarodex.util.filetypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.sf.brarodex.util.ResourceLoader;

/**
 * Detects UTF-16 text files.
 */
public class UTF16File implements ResourceLoader.FileTypeHandler {

	/**
	 * Detects UTF-16 text file marked with byte-order mark.
	 *
	 * @param header first bytes of file: signature
	 * @param file text file to read
	 * @param maxPreview maximum length of string to return for preview
	 * @return nonnull detected instance if UTF-16 file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] header, final File file, final int maxPreview) {
		// Accepts the byte-order mark in either byte order.
		if (header[0] != -1 || header[1] != -2) {
			if (header[0] != -2 || header[1] != -1) return null;
		}

		return new CallbackAdapter() {
			private String m_string;

			private String getString() {
				if (null == m_string) {
					try (final InputStream is = new FileInputStream(file)) {
						// The UTF_16 decoder takes the byte order from the mark and consumes it,
						// so nothing is stripped here.
						m_string = ResourceLoader.readStream(is, maxPreview, StandardCharsets.UTF_16);
					} catch (final IOException x) {
						m_string = "Could not read text file \"" + file.getName() + "\": " + x.getMessage();
					}
				}

				return m_string;
			}

			@Override
			public PreviewType getPreviewType() {
				return PreviewType.TEXT;
			}

			@Override
			public String getTextPreview() {
				return getString();
			}

			@Override
			public String getDescription() {
				return "Text file (UTF-16)";
			}
		};

	}

}
