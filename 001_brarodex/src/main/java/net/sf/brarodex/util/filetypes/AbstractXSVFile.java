/*
 * Shared detection and preview for delimiter-separated table files, with subclasses supplying the
 * extension, the description and the formatter. getCallback accepts a file by name suffix alone.
 * The returned callback formats the file only on the first text preview request, then reuses the
 * cached string, an error message included.
 */
package net.sf.brarodex.util.filetypes;

import java.io.File;
import java.io.IOException;

import net.sf.brarodex.util.ResourceLoader;
import net.sf.brarodex.util.text.AbstractXSVFormat;

/**
 * Base class for callback implementations that show text preview of
 * delimiter-separated-values files as formatted text tables.
 */
public abstract class AbstractXSVFile implements ResourceLoader.FileTypeHandler {

	protected abstract String getExtension();

	protected abstract String getXSVDescription();

	protected abstract AbstractXSVFormat getFormatter(File f, int maxPreview) throws IOException;

	@Override
	public Callback getCallback(final byte[] bytes, final File file, final int maxPreview) {
		// The name is lower-cased before the test, so getExtension must return lower case;
		// "DATA.CSV" then matches ".csv".
		if (!file.getName().toLowerCase().endsWith(getExtension())) return null;

		return new CallbackAdapter() {
			private String m_string;

			private String getString() {
				if (null == m_string) {
					try {
						m_string = getFormatter(file, maxPreview).format();
					} catch (final IOException x) {
						m_string = "Could not read " + getXSVDescription() + " \"" + file.getName() + "\": " + x.getMessage();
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
				return getXSVDescription();
			}
		};
	}

}
