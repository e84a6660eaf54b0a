package net.sf.brarodex.util.filetypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.brarodex.util.ResourceLoader;
import net.sf.brarodex.util.ZipDump;

/**
 * Detects and shows zip file.
 */
public class ZipFile implements ResourceLoader.FileTypeHandler {

	/**
	 * Detects zip file.
	 *
	 * @param header first bytes of file: signature
	 * @param file containing zip
	 * @return nonnull detected instance if zip file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] header, final File file, final int _ignored) {
		// Accepts "PK" followed either by the bytes 3 and 4 or by the characters '0' and '0'.
		if (header[0] != 'P' || header[1] != 'K' ||
			(header[2] != 3 || header[3] != 4) &&
			(header[2] != '0' || header[3] != '0')) {
				return null;
		}

		return new CallbackAdapter() {
			private String m_string;

			private String getString() {
				if (null == m_string) {
					try (final InputStream is = new FileInputStream(file)) {
						// Read as a stream, so the dump has no file name or entry count. The try
						// closes the file stream.
						m_string = new ZipDump(is).toString();
					} catch (final IOException | ZipDump.ZipDumpException x) {
						m_string = "Could not read zip \"" + file.getName() + "\": " + x.getMessage();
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
				return "Zip file";
			}
		};

	}

}
