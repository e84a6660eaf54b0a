package net.sf.brarodex.util;

/**
 * Formatting of values for people to read.
 */
public final class Formats
{
	private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

	private Formats() { throw new UnsupportedOperationException(); }

	/**
	 * A byte count in the largest unit (of 1024) that keeps it at least 1, for example
	 * "512 bytes" or "1.5 KB".
	 * @param bytes the number of bytes
	 * @param decimals the digits after the decimal point
	 * @return the formatted count
	 */
	public static String formattedByteCount(long bytes, int decimals)
	{
		// Counts below 1024 are shown whole, with no decimals.
		if (bytes < 1024)
			return bytes + " bytes";
		double value = bytes;
		// Starts at -1 so the first division picks KB: 1536 gives 1.5 at index 0, "1.5 KB".
		int unit = -1;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			++unit;
		}
		// String.format uses the default locale, so the decimal mark may be a comma.
		return String.format("%." + decimals + "f %s", value, UNITS[unit]);
	}
}
