package net.sf.brarodex.util.filetypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.sf.brarodex.util.ResourceLoader;

/**
 * Detects UTF-8 text files.
 */
public class UTF8bomFile implements ResourceLoader.FileTypeHandler {

	/**
	 * Detects UTF-8 text file marked with byte-order mark.
	 *
	 * @param header first bytes of file: signature
	 * @param file text file to read
	 * @param maxPreview maximum length of string to return for preview
	 * @return nonnull detected instance if UTF-8 file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] header, final File file, final int maxPreview) {
		// All three mark bytes must be present; Java bytes are signed, hence the negative values.
		if (header[0] != -17 || header[1] != -69 || header[2] != -65) return null;

		return new CallbackAdapter() {
			private String m_string;

			private String getString() {
				if (null == m_string) {
					// The UTF-8 decoder keeps the mark as one leading character, which is why one
					// character is cut off.
					try (final InputStream is = new FileInputStream(file)) {
						// Drop the byte-order mark
						m_string = ResourceLoader.readStream(is, maxPreview, StandardCharsets.UTF_8).substring(1);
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
				return "Text file (UTF-8 with b.o.m.)";
			}
		};

	}

}
