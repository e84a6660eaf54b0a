package net.sf.brarodex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Lists zip entries from either a named file or a stream; exactly one of the two sources is
 * non-null.
 */
public class ZipDump implements AutoCloseable
{
	/** Utility main entry point.
	 * @param argv command line parameters.
	 */
	public static void main(String[] argv)
	{
		ArgsHandler	ah = new ArgsHandler(argv);
		String fileName = ah.getName(0);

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
			// Exit code 2 means no file name was given; 3 means the zip could not be opened.
			System.exit(2);
		}

		try {
			ZipDump zd = new ZipDump(fileName);
			zd.showName(ah.getFlag("name"));
			zd.showCount(ah.getFlag("count"));
			zd.showSize(ah.getFlag("size"));
			zd.showDate(ah.getFlag("date"));

			System.out.println(zd);
		}
		catch (IOException x) {
			System.err.println("Could not open zip file: " + x.getMessage());
			System.exit(3);
		}
	}

	// Private Members
	private final ZipFile m_zipFile;
	private final ZipInputStream m_zipStream;
	private boolean m_showName;
	private boolean m_showCount;
	private boolean m_showSize;
	private boolean m_showDate;
	private boolean m_closed;

	/** Creates an instance on the specified file name.
	 * @throws IOException if an I/O error occurs opening the file.
	 */
	public ZipDump(String fileName) throws IOException {
		m_zipFile = new ZipFile(fileName);
		m_zipStream = null;
	}

	/** Creates an instance on the specified stream.
	 * @param stream the stream containing the zip data.
	 */
	public ZipDump(InputStream stream) {
		m_zipFile = null;
		m_zipStream = new ZipInputStream(stream);
	}

	/** Sets whether to show the zip file name.
	 * @param show does the user want the file name?
	 */
	public void showName(boolean show) { m_showName = show; }
	/** Sets whether to show the zip file entry count.
	 * @param show does the user want the zip entry count?
	 */
	public void showCount(boolean show) { m_showCount = show; }
	/** Sets whether to show the zip file entry sizes.
	 * @param show does the user want the zip entry sizes?
	 */
	public void showSize(boolean show) { m_showSize = show; }
	/** Sets whether to show the zip file entry modification dates.
	 * @param show does the user want the zip entry modification dates?
	 */
	public void showDate(boolean show) { m_showDate = show; }

	/** Returns this zip's contents.
	 * @return the contents of this zip file.
	 */
	@Override
	public String toString()
	{
		if (m_closed)
			throw new IllegalStateException("Zip file closed.");
		//
		try {
			StringBuilder buf = new StringBuilder();

			if (null != m_zipFile) {
				if (m_showName) buf.append("Zip file: ").append(m_zipFile.getName());

				if (m_showCount) buf.append("\nEntry count: ").append(m_zipFile.size());
			}
			buf.append("\nEntries:");

			// Stream entries can be read only once, so a second toString on a stream-backed
			// instance finds no entries.
			for (Enumeration<? extends ZipEntry> e = getEntries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				String comment = entry.getComment();
				long size = entry.getSize();
				long cSize = entry.getCompressedSize();

				buf.append("\n\t").append(entry);
				appendItem(buf, "Comment:", comment);
				// Ratio is compressed over uncompressed size as a percentage, e.g. 250 of 1000
				// gives 25%; a size of 0 reports 100 to avoid dividing by zero. An unknown size of
				// -1 gives a negative figure.
				if (m_showSize) appendItem(buf, "Size:", size + " (" + cSize + " - " + ((0 == size) ? 100 : Math.round(cSize / (double) size * 100)) + "%, " + ((entry.getMethod() == ZipEntry.STORED) ? "stored" : "defalted") + ')');
				if (m_showDate) appendItem(buf, "Time stamp:", new Date(entry.getTime()));
			}

			// Trim drops the leading newline left when the name is not shown.
			return buf.toString().trim();
		}
		catch (ZipDumpException x) { return "Could not read zip: " + x.getMessage(); }
	}

	private Enumeration<? extends ZipEntry> getEntries()
	{
		if (null != m_zipFile) return m_zipFile.entries();

		try {
			return new Enumeration<ZipEntry>()
			{
				private ZipEntry m_prev = null;
				// The first entry is read eagerly so hasMoreElements can answer without I/O; an
				// IOException here escapes as ZipDumpException.
				private ZipEntry m_next = m_zipStream.getNextEntry();

				@Override public boolean hasMoreElements() { return (null != m_next); }

				@Override public ZipEntry nextElement() {
					ZipEntry result = m_next;

					try {
						// The previous entry is closed before advancing; the first call skips this
						// because m_prev is null.
						if (null != m_prev) m_zipStream.closeEntry();

						m_prev = m_next;

						if (null != m_next) {
							m_next = m_zipStream.getNextEntry();
						}
					}
					catch (IOException x) { throw new ZipDumpException("Could not get next zip entry: " + x.getMessage(), x); }

					return result;
				}
			};
		}
		catch (IOException x) { throw new ZipDumpException(x.getMessage(), x); }
	}

	private static void appendItem(StringBuilder buf, String name, Object value)
	{
		// Null values, such as entries without a comment, add no line.
		if (null == value) return;

		buf.append("\n\t\t").append(name).append(' ').append(value);
	}

	/** Closes the zip file (or stream). */
	@Override
	public void close() throws IOException
	{
		// The flag is set before closing, so toString refuses later calls even if a close throws.
		m_closed = true;
		if (null != m_zipFile) m_zipFile.close();
		if (null != m_zipStream) m_zipStream.close();
	}

	/** An exception used to wrap checked exceptions thrown by the Enumeration methods. */
	public static class ZipDumpException extends RuntimeException { private ZipDumpException(String msg, Throwable t) { super(msg, t); } }
}
