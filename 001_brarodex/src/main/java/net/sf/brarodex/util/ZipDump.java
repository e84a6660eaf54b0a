package net.sf.brarodex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Dumps zip file contents; can dump zip contents either as a file or from
 * input stream.
 */
public class ZipDump implements AutoCloseable {
	private final ZipFile m_zipFile;
	private final ZipInputStream m_zipStream;
	private boolean m_showName;
	private boolean m_showCount;
	private boolean m_showSize;
	private boolean m_showDate;
	private boolean m_closed;

	/**
	 * Dumps contents of zip file given as command line argument.
	 *
	 * @param args zero or more command line arguments: the first non-flag
	 *             argument: path to the zip file to dump
	 */
	public static void main(final String[] args) {
		final ArgsHandler ah = new ArgsHandler(args);
		final String fileName = ah.getName(0);

		// Help is checked before the file name, so -h works without a file.
		if (ah.getFlag("h") || ah.getFlag("help")) {
			System.out.println("ZipDump - displays list of zip file contents");
			System.out.println("Options:");
			System.out.println("    -help -h  Show this help");
			System.out.println("    -name     Include zip file name");
			System.out.println("    -count    Include count of zip entries");
			System.out.println("    -size     Include zip file entry sizes");
			System.out.println("    -date     Include zip file entry dates");
			return;
		}

		if (null == fileName) {
			System.err.println("ZipDump: no file name.");
			// Exit status 2 means no file name; 3 means the zip could not be opened.
			System.exit(2);
		}

		try {
			final ZipDump zd = new ZipDump(fileName);
			zd.showName(ah.getFlag("name"));
			zd.showCount(ah.getFlag("count"));
			zd.showSize(ah.getFlag("size"));
			zd.showDate(ah.getFlag("date"));

			System.out.println(zd);
		} catch (final IOException x) {
			System.err.println("Could not open zip file: " + x.getMessage());
			System.exit(3);
		}
	}

	/**
	 * Setup dump for zip file on disk.
	 *
	 * @param  fileName path to zip file
	 * @throws IOException if zip file could not be opened
	 */
	public ZipDump(final String fileName) throws IOException {
		// Exactly one of m_zipFile and m_zipStream is non-null, fixed by the constructor used.
		m_zipFile = new ZipFile(fileName);
		m_zipStream = null;
	}

	/**
	 * Setup dump for zip stream.
	 *
	 * @param stream raw zip bytes the stream yields
	 */
	public ZipDump(final InputStream stream) {
		m_zipFile = null;
		m_zipStream = new ZipInputStream(stream);
	}

	/**
	 * Tells whether or not to show zip file path in dump.
	 *
	 * @param show <code>true</code> to display file path
	 */
	public void showName(final boolean show) {
		m_showName = show;
	}

	/**
	 * Tells whether or not to show zip file entry count in dump.
	 *
	 * @param show <code>true</code> to display file count
	 */
	public void showCount(final boolean show) {
		m_showCount = show;
	}

	/**
	 * Tells whether or not to show zip file entry sizes in dump.
	 *
	 * @param show <code>true</code> to display file entry sizes
	 */
	public void showSize(final boolean show) {
		m_showSize = show;
	}

	/**
	 * Tells whether or not to show zip file entry modification dates in dump.
	 *
	 * @param show <code>true</code> to display file entry dates and times
	 */
	public void showDate(final boolean show) {
		m_showDate = show;
	}

	/**
	 * Displays specified content of zip file.
	 *
	 * @return    string: optional file name and entry count followed by zip
	 *                entries
	 */
	@Override
	public String toString() {
		// A closed dump refuses to print. The flag is set before the close calls, so this holds
		// even if closing throws.
		if (m_closed) throw new IllegalStateException("Zip file closed.");

		try {
			final StringBuilder buf = new StringBuilder();

			// Name and count come only from a ZipFile; a stream source shows just the entries.
			if (null != m_zipFile) {
				if (m_showName) {
					buf.append("Zip file: ").append(m_zipFile.getName());
				}

				if (m_showCount) {
					buf.append("\nEntry count: ").append(m_zipFile.size());
				}
			}

			// Starts with a newline even when no header precedes it; the final trim removes the
			// leading blank.
			buf.append("\nEntries:");
			final Enumeration<? extends ZipEntry> e = getEntries();

			while (e.hasMoreElements()) {
				final ZipEntry entry = e.nextElement();
				final String comment = entry.getComment();
				final long size = entry.getSize();
				final long cSize = entry.getCompressedSize();

				buf.append("\n\t").append(entry);
				appendItem(buf, "Comment:", comment);

				if (m_showSize) {
					// ZipEntry reports -1 for unknown sizes. A zero size shows 100% to avoid
					// dividing by zero. Example: 1000 bytes compressed to 250 shows "1000 (250 -
					// 25%, ...)".
					appendItem(buf, "Size:", size + " (" + cSize + " - " +
							(0 == size ? 100 : Math.round(((double)cSize) / ((double)size) * 100)) + "%, " +
							(entry.getMethod() == ZipEntry.STORED ? "stored" : "defalted") + ")");
				}

				if (m_showDate) {
					// Rounds the time up to the next whole second. Example: 12345 ms becomes 13000
					// ms.
					appendItem(buf, "Time stamp:", new Date((long)Math.ceil(entry.getTime() / 1000.) * 1000));
				}
			}

			return buf.toString().trim();
		} catch (final ZipDumpException x) {
			return "Could not read zip: " + x.getMessage();
		}
	}

	/**
	 * Gets enumeration of zip file or stream entries.
	 * If dumping a zip file, call back to <code>ZipFile.entries()</code>.
	 * If dumping a zip stream, return an object that calls back to the
	 * stream's next entry method.
	 *
	 * @return enumeration of zip entries
	 */
	private Enumeration<? extends ZipEntry> getEntries() {
		if (null != m_zipFile) {
			return m_zipFile.entries();
		}

		try {
			// The field initialiser reads the first entry. Its IOException surfaces at this
			// creation expression, which is why the try surrounds it.
			return new Enumeration<ZipEntry>() {
				private ZipEntry m_prev = null;
				private ZipEntry m_next = m_zipStream.getNextEntry();

				@Override
				public boolean hasMoreElements() {
					return null != m_next;
				}

				@Override
				public ZipEntry nextElement() {
					final ZipEntry result = m_next;

					try {
						// Closes the entry handed out last time, then advances. After the last
						// entry this returns null rather than throwing.
						if (null != m_prev) m_zipStream.closeEntry();
						m_prev = m_next;
						if (null != m_next) m_next = m_zipStream.getNextEntry();

						return result;
					} catch (final IOException x) {
						throw new ZipDumpException("Could not get next zip entry: " + x.getMessage(), x);
					}
				}
			};
		} catch (final IOException x) {
			throw new ZipDumpException(x.getMessage(), x);
		}
	}

	/**
	 * Appends name and value to given StringBuilder if value is not null.
	 *
	 * @param buf    StringBuilder to which string to append is written
	 * @param name   unnull item information
	 * @param value  maybe-null value to display for <code>name</code>
	 */
	private static void appendItem(final StringBuilder buf, final String name, final Object value) {
		// Null values print nothing, so entries without a comment get no Comment line.
		if (null == value) return;

		buf.append("\n\t\t").append(name).append(' ').append(value);
	}

	@Override
	public void close() throws IOException {
		m_closed = true;
		if (null != m_zipFile) m_zipFile.close();
		if (null != m_zipStream) m_zipStream.close();
	}

	/**
	 * Unchecked so it can leave Enumeration methods, which cannot throw IOException. The private
	 * constructor means only ZipDump creates it.
	 */
	public static class ZipDumpException extends RuntimeException {
		private ZipDumpException(final String msg, final Throwable t) {
			super(msg, t);
		}

	}

}
