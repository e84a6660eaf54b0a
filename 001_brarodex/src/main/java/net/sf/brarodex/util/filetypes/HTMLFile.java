package net.sf.brarodex.util.filetypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.sf.brarodex.util.ResourceLoader;

/**
 * Detects and shows HTML file.
 */
public class HTMLFile implements ResourceLoader.FileTypeHandler {

	/**
	 * Detects HTML file.
	 *
	 * @param header first bytes of file: signature
	 * @param file HTML file to read
	 * @param maxPreview maximum number of characters to read for preview
	 * @return nonnull detected instance if HTML file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] header, final File file, final int maxPreview) {
		// The text may start after other bytes; looksLikeHtml scans forward from the offset.
		if (!looksLikeHtml(header, 0)) return null;

		return new CallbackAdapter() {
			private String m_html;

			private String getString() {
				// Read once as UTF-8, up to maxPreview, then cached along with any error text.
				if (null == m_html) {
					try (final InputStream is = new FileInputStream(file)) {
						m_html = ResourceLoader.readStream(is, maxPreview, StandardCharsets.UTF_8);
					} catch (final IOException x) {
						m_html = "Could not read HTML \"" + file.getName() + "\": " + x.getMessage();
					}
				}

				return m_html;
			}

			@Override
			public PreviewType getPreviewType() {
				return PreviewType.HTML;
			}

			@Override
			public String getHtmlPreview() {
				return getString();
			}

			@Override
			public String getDescription() {
				return "HTML file";
			}
		};
	}

	/**
	 * Tells whether given array contains ASCII text starting with
	 * <code>&lt;html</code> or <code>&lt;!doctype html</code> at or after
	 * given offset.  Tag matches are case-insensitive.
	 *
	 * @param  b      characters to read
	 * @param  offset index at which to start searching
	 * @return        <code>true</code> if HTML detected; <code>false</code>
	 *                if no match or length of <code>b</code> less than offset plus
	 *                length of <code>&lt;html</code>
	 */
	private static boolean looksLikeHtml(final byte[] b, final int offset) {
		// "<html" needs indexes offset to offset+4. Once the array is too short for it, it is too
		// short for the longer doctype form as well. Where only the doctype form no longer fits,
		// "<html" is still looked for further on.
		if (offset + 4 >= b.length) return false;
		// ORing 0x20 folds ASCII capitals to lower case, so "<HTML" matches. '<', '!' and the
		// space are compared exactly.
		if (b[offset] == '<' &&
			(b[offset + 1] | 0x20) == 'h' &&
			(b[offset + 2] | 0x20) == 't' &&
			(b[offset + 3] | 0x20) == 'm' &&
			(b[offset + 4] | 0x20) == 'l') {
				return true;
		}

		if (offset + 13 >= b.length) return looksLikeHtml(b, offset + 1);
		if (b[offset]      == '<' &&
			b[offset + 1]               == '!'  &&
			(b[offset + 2] | 0x20) == 'd' &&
			(b[offset + 3] | 0x20) == 'o' &&
			(b[offset + 4] | 0x20) == 'c' &&
			(b[offset + 5] | 0x20) == 't' &&
			(b[offset + 6] | 0x20) == 'y' &&
			(b[offset + 7] | 0x20) == 'p' &&
			(b[offset + 8] | 0x20) == 'e' &&
			b[offset + 9] == ' '  &&
			(b[offset + 10] | 0x20) == 'h' &&
			(b[offset + 11] | 0x20) == 't' &&
			(b[offset + 12] | 0x20) == 'm' &&
			(b[offset + 13] | 0x20) == 'l') {
				return true;
		}

		// Tries the next offset. Example: "  <html" matches at offset 2. Recursion depth grows
		// with the array length.
		return looksLikeHtml(b, offset + 1);
	}

}
