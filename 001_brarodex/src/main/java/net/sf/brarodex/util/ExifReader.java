/*
 * Pulls EXIF metadata out of a JPEG byte stream and turns it into a map from readable names to
 * values. The constructor walks the JPEG marker structure once. It copies the payload of each APP1
 * segment into a Segment and skips the length-bearing segments that come before the first APP1.
 * getData then has each Segment parse its payload as a TIFF-style directory tree: it reads the
 * byte order, follows the first directory and its nested pointers, decodes each entry by its
 * format code and passes it through a per-tag ValueProcessor that renders known codes as text. The
 * static hex and byte helpers are shared by the stream scan, the parser, toString and the
 * command-line dump in main.
 */
package net.sf.brarodex.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances hold the captured APP1 segments. Construction consumes the stream. getData can be
 * called afterwards any number of times, and each call re-parses the stored bytes into a fresh
 * result.
 */
public class ExifReader
{
	/**
	 * Shared logger for recoverable parse problems (bad version text, bad directory data) and for
	 * debug notes about truncated strings.
	 */
	private static final Log s_log = Log.getInstance();

	/**
	 * Base of the aperture formula in getAperture: the f-number is this value raised to the APEX
	 * aperture value.
	 */
	private static final double ROOT_TWO = Math.sqrt(2.0);

	/**
	 * Command-line entry: args[0] must be a file path, and without it the array access throws.
	 * Prints every extracted entry as "key: value" in the map's iteration order.
	 */
	public static void main(String[] args) throws Exception
	{
		ExifReader exifReader = new ExifReader(new FileInputStream(args[0]));
		Map<String, Object> exifData = exifReader.getData();
		for (Map.Entry<String, Object> entry : exifData.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			// UNDEFINED-format fields come back as byte[], whose default toString shows only an
			// identity string, so they are printed as a blank line, the key, then a hex dump from
			// dump.
			if (value instanceof byte[]) {
				System.out.println();
				System.out.println(key + ": ");
				System.out.println(dump((byte[])value));
			} else {
				System.out.println(key + ": " + value);
			}
		}
	}

	/**
	 * APP1 segments in stream order, filled only by the constructor. Its size also works as the
	 * "EXIF already seen" test in the default branch of the marker switch.
	 */
	private final List<Segment> m_exif = new LinkedList<Segment>();

	/**
	 * Reads the stream one byte at a time. Outside scan data, each byte at a segment boundary must
	 * be 0xFF, and anything else throws IOException. Reading stops at end of stream, at a 0xFF
	 * with nothing after it, at a truncated segment, or at the first length-bearing non-APP1
	 * marker once an APP1 segment is stored.
	 */
	public ExifReader(InputStream in) throws IOException
	{
		// Buffering matters because the scan issues one single-byte read per byte of the file.
		InputStream bIn = new BufferedInputStream(in);
		Segment seg = null;
		// Once set by a start-of-scan marker, the loop stops checking for 0xFF and only counts
		// each remaining byte until end of stream.
		boolean inScan = false;
		// Offset of the next unread byte, used for markerOffset and error messages. It stays
		// correct only if every consumed byte bumps it exactly once, including the marker byte
		// counted by the increment at the bottom of the loop.
		int pos = 0;
		// The label lets the switch cases and the inner payload loops end the whole scan, not just
		// the innermost loop or switch.
		FOR_EVERY_BYTE:
		for (int value; -1 != (value = nextByte(bIn)); ) {
			if (!inScan) {
				if (0xFF == value) {
					// The byte after 0xFF; -1 here means the stream ended right after the 0xFF.
					int markerNo = nextByte(bIn);

					// Records where the 0xFF sits, and the post-increment counts it; the marker
					// byte is counted by the increment at the loop's bottom. Example: for FF D8 at
					// the start, markerOffset is 0 and pos ends the iteration at 2.
					int markerOffset = pos++;
					int size;
					switch (markerNo) {
					case -1:
						break FOR_EVERY_BYTE;

					// start / end of image: no length follows
					case 0xD8:
					case 0xD9:
						// A plain break leaves only the switch, so scanning continues and the next
						// byte must again be 0xFF.
						break;

					// start of scan: its header is skipped like any other segment
					case 0xDA:
						// Bytes after this segment's header are consumed only as counted data. If
						// an APP1 segment is already stored, the default branch below ends the
						// scan before this header is even read.
						inScan = true;
						// fall through

					default:
						// Stops the scan at the first other length-bearing marker after EXIF data
						// is found. So APP0, APP1, APP1, DQT yields two segments, while APP1,
						// APP0, APP1 yields only one.
						if (0 < m_exif.size()) {
							break FOR_EVERY_BYTE;
						}
						// A JPEG segment length is a big-endian 16-bit count that includes its own
						// two bytes, hence the minus 2; Java evaluates the two reads left to
						// right, so the first is the high byte. Example: 0x00 0x10 gives 16 - 2 =
						// 14 payload bytes.
						size = (nextByte(bIn) << 8) + nextByte(bIn) - 2;
						// Accounts for the two length bytes just read.
						pos += 2;
						// Skips the payload byte by byte; a -1 before all size bytes arrive means
						// the file is truncated and ends the scan.
						for (int j = 0; j < size; ++j) {
							int k = nextByte(bIn);
							if (-1 != k) {
								++pos;
							} else {
								break FOR_EVERY_BYTE;
							}
						}
						break;

					// APP1, where the EXIF data lives
					case 0xE1:
						// Same length rule as for skipped segments: big-endian, including the two
						// length bytes themselves.
						size = (nextByte(bIn) << 8) + nextByte(bIn) - 2;
						pos += 2;
						// The segment is listed before its payload is read, so if the stream
						// breaks off mid-payload, m_exif keeps a segment with only the bytes read
						// so far.
						seg = new Segment(markerOffset, markerNo);
						m_exif.add(seg);
						for (int j = 0; j < size; ++j) {
							int k = nextByte(bIn);
							if (-1 != k) {
								// Only payload bytes are stored; the marker and length bytes are
								// not, so payload index 0 is the first byte after the length.
								seg.add(k);
								++pos;
							} else {
								break FOR_EVERY_BYTE;
							}
						}
						break;
					}
				} else {
					// Example: a stream starting with 0x89 fails here with offset "00" and got
					// "89", since toHex pads odd-length hex to even length.
					throw new IOException("Bad JPEG data at offset " + toHex(pos) + " - expected ff, but got " + toHex(value) + ".");
				}
			}
			// Counts the byte read at the loop head: the marker byte after an 0xFF, or one data
			// byte while in scan data.
			++pos;
		}
	}

	/**
	 * Re-parses each stored payload on every call. With exactly one segment, its own map is
	 * returned without copying. With none, the result is an empty LinkedHashMap. With several,
	 * maps merge in stream order, so a later segment's value replaces an earlier one under the
	 * same name. An IOException from any segment (bad byte order, unknown format code) propagates
	 * and no map is returned.
	 */
	public Map<String, Object> getData() throws IOException
	{
		final Map<String, Object> result;

		if (1 == m_exif.size()) {
			result = m_exif.get(0).getExifData();
		} else {
			result = new LinkedHashMap<String, Object>();
			for (Segment s : m_exif) {
				result.putAll(s.getExifData());
			}
		}

		return result;
	}

	/**
	 * Left-pads the lowercase hex form with zeros up to len digits, and longer values are not cut;
	 * for example paddedHex(0x1a0, 6) gives "0001a0".
	 */
	private static String paddedHex(int value, int len)
	{
		final String hex = Integer.toHexString(value);
		final StringBuilder buf = new StringBuilder();
		for (int j = hex.length(); j < len; ++j) {
			buf.append('0');
		}
		buf.append(hex);
		return buf.toString();
	}

	/**
	 * Builds a hex dump of 16 bytes per line: a 6-digit hex offset, two spaces, each byte as hex
	 * plus a space with an extra space after the eighth, then a space and an ASCII column. In that
	 * column bytes 0x20 to 0x7E show as themselves and others as '.'. An empty array yields an
	 * empty string.
	 */
	private static String dump(byte[] source)
	{
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		for (int i = 0; i < source.length; i += 0x10) {
			final StringBuilder asc = new StringBuilder();
			pw.print(paddedHex(i, 6));
			pw.print("  ");
			for (int j = 0; j < 0x10; ++j) {
				// Using != works because j grows by one, so the first column past the end is met
				// exactly, and control passes to the padding branch.
				if (i + j != source.length) {
					int b = nextByte(source, i + j);
					pw.print(toHex(b));
					pw.print(' ');
					if ((b >= ' ') && (b < 0x7F)) {
						asc.append((char)b);
					} else {
						asc.append('.');
					}
					if (7 == j) {
						pw.print(' ');
						asc.append(' ');
					}
				} else {
					// Pads the last short line so its ASCII column lines up. Example for 3 bytes:
					// j reaches 3, the decrement makes it 2, and the post-increment then runs the
					// body for j = 3 to 15. That prints 13 blank three-space columns plus the
					// extra gap at column 7.
					--j;
					while (j++ < 0x0F) {
						pw.print("   ");
						if (7 == j) {
							pw.print(' ');
						}
					}
					break;
				}
			}
			pw.print(' ');
			pw.print(asc);
			pw.println();
		}
		return sw.toString();
	}

	/**
	 * Returns -1 at end of stream, otherwise the byte as 0 to 255; callers compare with -1 to
	 * detect the end.
	 */
	private static int nextByte(InputStream in) throws IOException
	{
		int i = in.read();
		return -1 == i ? -1 : i & 0xFF;
	}

	/**
	 * Turns Java's signed byte into 0 to 255; for example (byte)0xE1, which is -31, becomes 225.
	 */
	private static int nextByte(byte[] bytes, int offset)
	{
		return bytes[offset] & 0xFF;
	}

	/**
	 * Lowercase hex padded to an even number of digits, so a byte always prints as two digits: 0xA
	 * gives "0a" and 0x1FF gives "01ff".
	 */
	private static String toHex(int value)
	{
		String result = Integer.toHexString(value);
		if (1 == (result.length() & 1)) {
			result = "0" + result;
		}
		return result;
	}

    /**
     * One captured JPEG segment: its marker number, the stream offset of its 0xFF byte and its
     * payload. The class also holds the directory parser, the tag-name table and the format-size
     * table used to decode the payload.
     */
    private static class Segment
    {
		/**
		 * The base processor passes values through unchanged. Subclasses receive whatever
		 * getExifDataItem produced (Integer, Long, Double, String, byte[] or List) and usually
		 * cast it. A cast that does not match is caught in readExifDir and turned into a "Badly
		 * formatted data" string.
		 */
		private static class ValueProcessor
		{
			public Object process(Object o)
			{
				return o;
			}
		}

		/**
		 * m_type only labels the log message written when the version text cannot be parsed.
		 */
		private static class VersionValueProcessor extends ValueProcessor
		{
			private final String m_type;

			VersionValueProcessor(String type)
			{
				m_type = type;
			}

			@Override
			public Object process(Object o)
			{
				// Treats the first four bytes as text, parses it as a number and divides by 100;
				// for example the bytes "0220" give 220 / 100 = "2.2". Unparsable text is logged
				// and returned as read. A value that is not byte[] fails the cast and is caught
				// upstream.
				String version = getStr((byte[])o, 0, 4);
				try {
					return Double.toString(Double.parseDouble(version) / 100.0);
				} catch (NumberFormatException x) {
					s_log.info("Problem reading ", m_type, " version (", version, "): ", x);
				}
				return version;
			}
		}

		/**
		 * Pairs a display name, which becomes the key in the result map, with the processor that
		 * formats that tag's value. The one-argument constructor uses the pass-through processor.
		 */
		private static class TagInfo
		{
			private final String m_name;

			private final ValueProcessor m_processor;

			private TagInfo(String name)
			{
				this(name, new ValueProcessor());
			}

			private TagInfo(String name, ValueProcessor processor)
			{
				m_name = name;
				m_processor = processor;
			}
		}

		/**
		 * Tag number to TagInfo, consulted by readExifDir for both the key name and the processor.
		 * Tags sharing a name, such as 0x0301 and 0xa500 ("Gamma"), write to the same key, and
		 * whichever is read later wins. Repeated puts of one number, such as 0x882B, leave only
		 * the last entry.
		 */
		private static final Map<Integer, TagInfo> tagKeys = new HashMap<Integer, TagInfo>()
		{
            {
                put(0x0001, new TagInfo("Interoperability index"));
                // The interoperability version is a 4-byte UNDEFINED field, so it goes through the
                // same version parsing as the EXIF and FlashPix versions.
                put(0x0002, new TagInfo("Interoperability version", new VersionValueProcessor("interoperability")));
                put(0x000B, new TagInfo("Processing software"));
                put(0x00FE, new TagInfo("Subfile type"));
                put(0x00FF, new TagInfo("OldSubfile type"));
                put(0x0100, new TagInfo("Nominal width"));
                put(0x0101, new TagInfo("Nominal height"));
                put(0x0102, new TagInfo("Bits per component"));
                put(0x0103, new TagInfo("Compression scheme"));
                put(0x0106, new TagInfo("Photometric interpretation", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						// Like the other code tables below, this casts to Integer, which matches
						// only unsigned formats 1, 3 and 4. Signed formats decode to Long and end
						// in the "Badly formatted data" path, and unlisted codes give "unknown
						// (n)".
						switch ((Integer)o) {
						case 0: return "monochrome (0 = white)";
						case 1: return "monochrome (0 = black)";
						case 2: return "RGB";
						case 3: return "palette color";
						case 4: return "transparency mask";
						case 5: return "CMYK";
						case 6: return "YCbCr";
						case 8: return "CIE L*a*b*";
						case 9: return "ICC L*a*b*";
						case 10: return "ITU L*a*b*";
						case 32803: return "color filter array";
						case 34892: return "linear raw";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x0107, new TagInfo("Threshholding", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 1: return "no dither";
						case 2: return "ordered dither";
						case 3: return "error diffusion";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x0108, new TagInfo("Cell width"));
                put(0x0109, new TagInfo("Cell length"));
                put(0x010A, new TagInfo("Tag fill order", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 1: return "low columns in high-order bits";
						case 2: return "low columns in low-order bits";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x010D, new TagInfo("Document name"));
                put(0x010E, new TagInfo("Image description"));
                put(0x010F, new TagInfo("Equipment make"));
                put(0x0110, new TagInfo("Equipment model"));
                put(0x0111, new TagInfo("Strip offsets"));
                put(0x0112, new TagInfo("Orientation", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 1: return "normal";
						case 2: return "mirrored horizontally";
						case 3: return "rotated 180 deg";
						case 4: return "mirrored vertically";
						case 5: return "mirrored horizontally, rotated 90 deg right";
						case 6: return "rotated 90 deg left";
						case 7: return "mirrored horizontally, rotated 90 deg left";
						case 8: return "rotated 90 deg right";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x0115, new TagInfo("Samples per pixel"));
                put(0x0116, new TagInfo("Rows per strip"));
                put(0x0117, new TagInfo("Strip byte counts"));
                put(0x0118, new TagInfo("Min sample value"));
                put(0x0119, new TagInfo("Max sample value"));
                put(0x011A, new TagInfo("Horizontal resolution"));
                put(0x011B, new TagInfo("Vertical resolution"));
                put(0x011C, new TagInfo("Image data arrangement"));
                put(0x011D, new TagInfo("Page name"));
                put(0x011E, new TagInfo("X position"));
                put(0x011F, new TagInfo("Y position"));
                put(0x0120, new TagInfo("Free offsets"));
                put(0x0121, new TagInfo("Free byte counts"));
                put(0x0122, new TagInfo("Grey reponse unit"));
                put(0x0123, new TagInfo("Grey reponse curve"));
                put(0x0124, new TagInfo("T4 options"));
                put(0x0125, new TagInfo("T6 options"));
                put(0x0128, new TagInfo("Resolution unit", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 1: return "no unit";
						case 2: return "inches";
						case 3: return "centimetres";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x0129, new TagInfo("Page number"));
                put(0x012C, new TagInfo("Color response unit"));
                put(0x012D, new TagInfo("Transfer function"));
                put(0x0131, new TagInfo("Software"));
                put(0x0132, new TagInfo("Date/time modified"));
                put(0x013B, new TagInfo("Creator"));
                put(0x013C, new TagInfo("Host computer"));
                put(0x013D, new TagInfo("Predictor"));
                put(0x013E, new TagInfo("White point"));
                put(0x013F, new TagInfo("Primary chromaticities"));
                put(0x0140, new TagInfo("Colour map"));
                put(0x0141, new TagInfo("Halftone hints"));
                put(0x0142, new TagInfo("Tile width"));
                put(0x0143, new TagInfo("Tile length"));
                put(0x0144, new TagInfo("Tile offsets"));
                put(0x0145, new TagInfo("Tile byte counts"));
                put(0x0146, new TagInfo("Bad fax lines"));
                put(0x0147, new TagInfo("Clean fax data"));
                put(0x0148, new TagInfo("Consecutive bad fax lines"));
                put(0x014A, new TagInfo("Sub IFDs"));
                put(0x014C, new TagInfo("Ink set"));
                put(0x014D, new TagInfo("Ink names"));
                put(0x014E, new TagInfo("Number of links"));
                put(0x0150, new TagInfo("Dot range"));
                put(0x0151, new TagInfo("Target printer"));
                put(0x0152, new TagInfo("Extra samples"));
                put(0x0153, new TagInfo("Sample format"));
                put(0x0154, new TagInfo("S-min sample value"));
                put(0x0155, new TagInfo("S-max sample value"));
                put(0x0156, new TagInfo("Transfer range"));
                put(0x0157, new TagInfo("Clip path"));
                put(0x0158, new TagInfo("X clip path units"));
                put(0x0159, new TagInfo("Y clip path units"));
                put(0x015A, new TagInfo("Indexed"));
                put(0x015B, new TagInfo("JPEG tables"));
                put(0x015F, new TagInfo("OPI proxy"));
                put(0x0190, new TagInfo("Global parameters IFD"));
                put(0x0191, new TagInfo("Profile type"));
                put(0x0192, new TagInfo("Fax profile"));
                put(0x0193, new TagInfo("Coding methods"));
                put(0x0194, new TagInfo("Version year"));
                put(0x0195, new TagInfo("Mode number"));
                put(0x01B1, new TagInfo("Decode"));
                put(0x01B2, new TagInfo("Default image colour"));
                put(0x01B3, new TagInfo("T82 options"));
                put(0x01B5, new TagInfo("JPEG tables"));
                put(0x0200, new TagInfo("JPEG proc"));
                put(0x0201, new TagInfo("JPEG offset"));
                put(0x0202, new TagInfo("JPEG byte count"));
                put(0x0203, new TagInfo("JPEG restart interval"));
                put(0x0205, new TagInfo("JPEG lossless predictors"));
                put(0x0206, new TagInfo("JPEG point transforms"));
                put(0x0207, new TagInfo("JPEG Q tables"));
                put(0x0208, new TagInfo("JPEG DC tables"));
                put(0x0209, new TagInfo("JPEG AC tables"));
                put(0x0211, new TagInfo("Y/Cb/Cr coefficients"));
                put(0x0212, new TagInfo("Y/Cb/Cr subsampling"));
                put(0x0213, new TagInfo("Y/Cb/Cr positioning", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 1: return "center of pixel array";
						case 2: return "datum point";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x0214, new TagInfo("Reference black/white"));
                put(0x022F, new TagInfo("Strip row counts"));
                put(0x02bc, new TagInfo("XMP"));
                put(0x0301, new TagInfo("Gamma"));
                put(0x0302, new TagInfo("ICCProfileDescriptor"));
                put(0x0303, new TagInfo("SRGBRenderingIntent"));
                put(0x0320, new TagInfo("ImageTitle"));
                put(0x03E7, new TagInfo("Application notes"));
                put(0x1000, new TagInfo("Related image file format"));
                put(0x1001, new TagInfo("Related image width"));
                put(0x1002, new TagInfo("Related image length"));
                put(0x4746, new TagInfo("Rating"));
                put(0x4747, new TagInfo("XP DIP XML"));
                put(0x4748, new TagInfo("Stitch info"));
                put(0x4749, new TagInfo("Rating percent"));
                put(0x5001, new TagInfo("Resolution X unit"));
                put(0x5002, new TagInfo("Resolution Y unit"));
                put(0x5003, new TagInfo("Resolution X length unit"));
                put(0x5004, new TagInfo("Resolution Y length unit"));
                put(0x5005, new TagInfo("Print flags"));
                put(0x5006, new TagInfo("Print flags version"));
                put(0x5007, new TagInfo("Print flags crop"));
                put(0x5008, new TagInfo("Print flags bleed width"));
                put(0x5009, new TagInfo("Print flags bleed w. scale"));
                put(0x500A, new TagInfo("Halftone LPI"));
                put(0x500B, new TagInfo("Halftone LPI unit"));
                put(0x500C, new TagInfo("Halftone degree"));
                put(0x500D, new TagInfo("Halftone shape"));
                put(0x500E, new TagInfo("Halftone misc"));
                put(0x500F, new TagInfo("Halftone screen"));
                put(0x5010, new TagInfo("JPEG quality"));
                put(0x5011, new TagInfo("Grid size"));
                put(0x5012, new TagInfo("Thumbnail format"));
                put(0x5013, new TagInfo("Thumbnail width"));
                put(0x5014, new TagInfo("Thumbnail height"));
                put(0x5015, new TagInfo("Thumbnail color depth"));
                put(0x5016, new TagInfo("Thumbnail planes"));
                put(0x5017, new TagInfo("Thumbnail raw bytes"));
                put(0x5018, new TagInfo("Thumbnail size"));
                put(0x5019, new TagInfo("Thumbnail compressed size"));
                put(0x501A, new TagInfo("Color transfer function"));
                put(0x501B, new TagInfo("Thumbnail data"));
                put(0x5020, new TagInfo("Thumbnail image width"));
                put(0x5021, new TagInfo("Thumbnail image height"));
                put(0x5022, new TagInfo("Thumbnail bits per sample"));
                put(0x5023, new TagInfo("Thumbnail compression"));
                put(0x5024, new TagInfo("Thumbnail photometric intrp"));
                put(0x5025, new TagInfo("Thumbnail image description"));
                put(0x5026, new TagInfo("Thumbnail equip make"));
                put(0x5027, new TagInfo("Thumbnail equip model"));
                put(0x5028, new TagInfo("Thumbnail strip offsets"));
                put(0x5029, new TagInfo("Thumbnail orientation"));
                put(0x502A, new TagInfo("Thumbnail samples per pixel"));
                put(0x502B, new TagInfo("Thumbnail rows per strip"));
                put(0x502C, new TagInfo("Thumbnail strip bytes count"));
                put(0x502D, new TagInfo("Thumbnail resolution X"));
                put(0x502E, new TagInfo("Thumbnail resolution Y"));
                put(0x502F, new TagInfo("Thumbnail planar config"));
                put(0x5030, new TagInfo("Thumbnail resolution unit"));
                put(0x5031, new TagInfo("Thumbnail transfer function"));
                put(0x5032, new TagInfo("Thumbnail software used"));
                put(0x5033, new TagInfo("Thumbnail date time"));
                put(0x5034, new TagInfo("Thumbnail artist"));
                put(0x5035, new TagInfo("Thumbnail white point"));
                put(0x5036, new TagInfo("Thumbnail primary chrom."));
                put(0x5037, new TagInfo("Thumbnail YCbCr coefficient"));
                put(0x5038, new TagInfo("Thumbnail YCbCr subsampling"));
                put(0x5039, new TagInfo("Thumbnail YCbCr positioning"));
                put(0x503A, new TagInfo("Thumbnail ref black white"));
                put(0x503B, new TagInfo("Thumbnail copyright"));
                put(0x5090, new TagInfo("Luminance table"));
                put(0x5091, new TagInfo("Chrominance table"));
                put(0x5100, new TagInfo("Frame delay"));
                put(0x5101, new TagInfo("Loop count"));
                put(0x5110, new TagInfo("Pixel unit"));
                put(0x5111, new TagInfo("Pixel per unit X"));
                put(0x5112, new TagInfo("Pixel per unit Y"));
                put(0x5113, new TagInfo("Palette histogram"));
                put(0x800D, new TagInfo("Image ID"));
                put(0x80A3, new TagInfo("Wang tag 1"));
                put(0x80A4, new TagInfo("Wang annotation"));
                put(0x80A5, new TagInfo("Wang tag 3"));
                put(0x80A6, new TagInfo("Wang tag 4"));
                put(0x80E3, new TagInfo("Matteing"));
                put(0x80E4, new TagInfo("Data type"));
                put(0x80E5, new TagInfo("Image depth"));
                put(0x80E6, new TagInfo("Tile depth"));
                put(0x827D, new TagInfo("Model 2"));
                put(0x828D, new TagInfo("CFA repeat pattern dim"));
                put(0x828E, new TagInfo("CFA pattern dim"));
                put(0x828F, new TagInfo("Battery level"));
                put(0x8290, new TagInfo("Kodak IFD"));
                put(0x8298, new TagInfo("Copyright"));
                put(0x829A, new TagInfo("Exposure time", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						final StringBuilder result = new StringBuilder();
						// Values under one second are shown as a reciprocal. For example 0.5 gives
						// "1/" plus 2.0, which stripPointZero turns into "1/2 seconds", while 2.0
						// gives "2 seconds". Only a single rational decodes to Double; anything
						// else fails the cast.
						if (1.0 > ((Double)o)) {
							result.append("1/");
							result.append(1 / ((Double) o));
						} else {
							result.append(o);
						}
						// Only an exact trailing ".0" is removed, so a reciprocal that is not
						// whole keeps its decimals; for example 0.3 gives "1/3.3333333333333335
						// seconds".
						stripPointZero(result);
						result.append(" seconds");
						return result.toString();
					}
				}));
                put(0x829D, new TagInfo("F-number", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						// No stripping is done here, so 4.0 prints as "f/4.0" while 2.8 prints as
						// "f/2.8".
						return "f/" + o;
					}
				}));
                put(0x82A5, new TagInfo("MD file tag"));
                put(0x82A6, new TagInfo("MD scale pixel"));
                put(0x82A7, new TagInfo("MD colour table"));
                put(0x82A8, new TagInfo("MD lab name"));
                put(0x82A9, new TagInfo("MD sample info"));
                put(0x82AA, new TagInfo("MD prep date"));
                put(0x82AB, new TagInfo("MD prep time"));
                put(0x82AC, new TagInfo("MD file untis"));
                put(0x830e, new TagInfo("Model pixel scale tag"));
                put(0x8335, new TagInfo("Advent scale"));
                put(0x8336, new TagInfo("Advent revision"));
                put(0x835C, new TagInfo("UIC 1 tag"));
                put(0x835D, new TagInfo("UIC 2 tag"));
                put(0x835E, new TagInfo("UIC 3 tag"));
                put(0x835F, new TagInfo("UIC 4 tag"));
                put(0x83BB, new TagInfo("IPTC/NAA metadata"));
                put(0x847E, new TagInfo("INGR packet tag data"));
                put(0x847F, new TagInfo("INGR flag registers"));
                put(0x8480, new TagInfo("IrasB transformation matrix"));
                put(0x8481, new TagInfo("INGR reserved"));
                put(0x8482, new TagInfo("Model tie point"));
                put(0x84E0, new TagInfo("Site"));
                put(0x84E1, new TagInfo("Colour sequence"));
                put(0x84E2, new TagInfo("IT8 header"));
                put(0x84E3, new TagInfo("Raster padding"));
                put(0x84E4, new TagInfo("Bits per run length"));
                put(0x84E5, new TagInfo("Bits per ext. run length"));
                put(0x84E6, new TagInfo("Colour table"));
                put(0x84E7, new TagInfo("Image colour indicator"));
                put(0x84E8, new TagInfo("Background colour indicator"));
                put(0x84E9, new TagInfo("Image colour value"));
                put(0x84EA, new TagInfo("Background colour value"));
                put(0x84EB, new TagInfo("Pixel intensity range"));
                put(0x84EC, new TagInfo("Transparency indicator"));
                put(0x84ED, new TagInfo("Colour characterisation"));
                put(0x84EE, new TagInfo("HC usage"));
                put(0x84EF, new TagInfo("Trap indicator"));
                put(0x84F0, new TagInfo("CMYK equivalent"));
                put(0x8546, new TagInfo("SEM info"));
                put(0x8568, new TagInfo("AFCP IPTC"));
                put(0x85B8, new TagInfo("Pixel magic JBIG options"));
                put(0x85D8, new TagInfo("Model transformation tag"));
                put(0x8602, new TagInfo("WB_GRGB levels"));
                put(0x8606, new TagInfo("Leaf data"));
                put(0x8649, new TagInfo("Photoshop"));
                put(0x8769, new TagInfo("EXIF IFD"));
                put(0x8773, new TagInfo("Inter colour profile"));
                put(0x877F, new TagInfo("TIFF_FXExtensions"));
                put(0x8780, new TagInfo("MultiProfiles"));
                put(0x8781, new TagInfo("SharedData"));
                put(0x8782, new TagInfo("T88 Options"));
                put(0x87AC, new TagInfo("Image layer"));
                put(0x87AF, new TagInfo("Geo key directory flag"));
                put(0x87B0, new TagInfo("Geo double params tag"));
                put(0x87B1, new TagInfo("Geo ascii params tag"));
                put(0x8822, new TagInfo("Exposure program", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 1: return "manual control";
						case 2: return "normal";
						case 3: return "aperture priority";
						case 4: return "shutter priority";
						case 5: return "program creative (slow program)";
						case 6: return "program action(high-speed program)";
						case 7: return "portrait mode";
						case 8: return "landscape mode";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x8824, new TagInfo("Spectral sensitivity"));
                put(0x8825, new TagInfo("GPS info"));
                put(0x8827, new TagInfo("ISO speed rating"));
                put(0x8828, new TagInfo("OECF"));
                put(0x8829, new TagInfo("Interlace"));
                put(0x882a, new TagInfo("Time zone offset"));
                put(0x882b, new TagInfo("Self timer mode"));
                put(0x8830, new TagInfo("Sensitivity type"));
                put(0x8831, new TagInfo("Standard output sensitivity"));
                put(0x8832, new TagInfo("Recommended exposure index"));
                put(0x8833, new TagInfo("ISO speed"));
                put(0x8834, new TagInfo("ISO speed latitude Y"));
                put(0x8835, new TagInfo("ISO speed latitude Z"));
                put(0x882A, new TagInfo("Time zone offset"));
                put(0x882B, new TagInfo("Self time mode"));
                put(0x882B, new TagInfo("Self time mode"));
                put(0x885C, new TagInfo("HylaFAX fax recv params"));
                put(0x885D, new TagInfo("HylaFAX fax sub address"));
                put(0x885E, new TagInfo("HylaFAX fax recv time"));
                put(0x9000, new TagInfo("EXIF version", new VersionValueProcessor("EXIF")));
                put(0x9003, new TagInfo("Date/time original"));
                put(0x9004, new TagInfo("Date/time digitized"));
                put(0x9101, new TagInfo("Components configuration", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						final StringBuilder result = new StringBuilder();
						// Each byte becomes a channel letter followed by a space, so bytes 1, 2,
						// 3, 0 give "Y Cb Cr - " with a trailing space. Bytes outside 0 to 6 give
						// "??".
						for (byte b : (byte[])o) {
							switch (b) {
							case 0:
								result.append("- ");
								break;
							case 1:
								result.append("Y ");
								break;
							case 2:
								result.append("Cb ");
								break;
							case 3:
								result.append("Cr ");
								break;
							case 4:
								result.append("R ");
								break;
							case 5:
								result.append("G ");
								break;
							case 6:
								result.append("B ");
								break;
							default:
								result.append("?? ");
								break;
							}
						}
						return result.toString();
					}
				}));
                put(0x9102, new TagInfo("Compressed bits per pixel"));
                put(0x9201, new TagInfo("Shutter speed value", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						StringBuilder result = new StringBuilder("1/");
						// APEX shutter speed: the exposure is 1/2^v. For example v = 8.0 gives
						// 256.0, stripped to "1/256", and then "1/256 seconds". A negative v puts
						// a fraction in the denominator, such as "1/0.5 seconds" for v = -1.
						result.append(Math.pow(2, (Double)o));
						stripPointZero(result);
						int len = result.length();
						// When the text is exactly 19 characters after stripping, its last
						// character is dropped, which shortens a long decimal tail by one digit.
						if (19 == len) {
							result.deleteCharAt(len - 1);
						}
						result.append(" seconds");
						return result.toString();
					}
				}));
                put(0x9202, new TagInfo("Aperture value", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						// Shares getAperture with the max aperture tag, so both render on the same
						// f-number scale.
						return getAperture(o);
					}
				}));
                put(0x9203, new TagInfo("Brightness value"));
                put(0x9204, new TagInfo("Exposure bias value"));
                put(0x9205, new TagInfo("Max aperture value", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						return getAperture(o);
					}
				}));
                put(0x9206, new TagInfo("Subject distance", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						// Appends the unit to the value's string form; a single rational 1.5 gives
						// "1.5 metres".
						return o + " metres";
					}
				}));
                put(0x9207, new TagInfo("Metering mode", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "unknown";
						case 1: return "average";
						case 2: return "center weighted average";
						case 3: return "spot";
						case 4: return "multi-spot";
						case 5: return "multi-segment";
						case 6: return "partial";
						case 255: return "other";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x9208, new TagInfo("Light source", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "unknown";
						case 1: return "daylight";
						case 2: return "fluorescent";
						case 3: return "tungsten";
						case 10: return "flash";
						case 17: return "standard light A";
						case 18: return "standard light B";
						case 19: return "standard light C";
						case 20: return "D55";
						case 21: return "D65";
						case 22: return "D75";
						case 255: return "other";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x9209, new TagInfo("Flash", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "flash did not fire";
						case 1: return "flash fired";
						case 5: return "flash fired but strobe return light not detected";
						case 7: return "flash fired and strobe return light detected";
						case 9: return "flash fired, compulsory flash mode";
						case 13: return "flash fired, compulsory flash mode, return light not detected";
						case 15: return "flash fired, compulsory flash mode, return light detected";
						case 16: return "flash did not fire, compulsory flash mode";
						case 24: return "flash did not fire, auto mode";
						case 25: return "flash fired, auto mode";
						case 29: return "flash fired, auto mode, return light not detected";
						case 31: return "flash fired, auto mode, return light detected";
						case 32: return "no flash function";
						case 65: return "flash fired, red-eye reduction mode";
						case 69: return "flash fired, red-eye reduction mode, return light not detected";
						case 71: return "flash fired, red-eye reduction mode, return light detected";
						case 73: return "flash fired, compulsory flash mode, red-eye reduction mode";
						case 77: return "flash fired, compulsory flash mode, red-eye reduction mode, return light not detected";
						case 79: return "flash fired, compulsory flash mode, red-eye reduction mode, return light detected";
						case 89: return "flash fired, auto mode, red-eye reduction mode";
						case 93: return "flash fired, auto mode, return light not detected, red-eye reduction mode";
						case 95: return "flash fired, auto mode, return light detected, red-eye reduction mode";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0x920A, new TagInfo("Focal length", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						return o + " millimetres";
					}
				}));
                put(0x920B, new TagInfo("Flash energy"));
                put(0x920c, new TagInfo("Spatial frequency response"));
                put(0x920d, new TagInfo("Noise"));
                put(0x920e, new TagInfo("Focal plane X resolution"));
                put(0x920f, new TagInfo("Focal plane Y resolution"));
                put(0x9210, new TagInfo("Focal plane resolution unit"));
                put(0x9211, new TagInfo("Image number"));
                put(0x9212, new TagInfo("Security classification"));
                put(0x9213, new TagInfo("Image history"));
                put(0x9214, new TagInfo("Subject location"));
                put(0x9215, new TagInfo("Exposure index"));
                put(0x9216, new TagInfo("TIFF/EP standard ID"));
                put(0x9217, new TagInfo("Sensing method"));
                put(0x923F, new TagInfo("StoNits"));
                put(0x927c, new TagInfo("Maker note"));
                // Giving the pass-through processor explicitly has the same effect as the
                // one-argument constructor: the decoded value, often byte[], is stored as is.
                put(0x9286, new TagInfo("User comment", new ValueProcessor()));
                put(0x9290, new TagInfo("Subsec time"));
                put(0x9291, new TagInfo("Subsec time original"));
                put(0x9292, new TagInfo("Subsec time digitized"));
                put(0x932F, new TagInfo("MS document text"));
                put(0x9330, new TagInfo("MS property set storage"));
                put(0x9331, new TagInfo("MS document text position"));
                put(0x935C, new TagInfo("Image source data"));
                put(0x9C9B, new TagInfo("XP title"));
                put(0x9C9C, new TagInfo("XP comment"));
                put(0x9C9D, new TagInfo("XP author"));
                put(0x9C9E, new TagInfo("XP keywords"));
                put(0x9C9F, new TagInfo("XP subject"));
                put(0xa000, new TagInfo("FlashPix version", new VersionValueProcessor("FlashPix")));
                put(0xa001, new TagInfo("Color space", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 1: return "sRGB";
						// 65535 falls through to 255, so both codes read "uncalibrated".
						case 65535:
						case 255: return "uncalibrated";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa002, new TagInfo("Pixel X dimension"));
                put(0xa003, new TagInfo("Pixel Y dimension"));
                put(0xa004, new TagInfo("Related sound file"));
                put(0xa005, new TagInfo("ExifInteroperabilityOffset"));
                put(0xa20b, new TagInfo("Flash energy", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						// Returns this same text whatever value was decoded, so the entry never
						// shows the stored number.
						return "0 beam candle power seconds";
					}
				}));
                put(0xa20c, new TagInfo("Spatial frequency response"));
                put(0xa20d, new TagInfo("Noise"));
                put(0xa20e, new TagInfo("Focal plane x resolution"));
                put(0xa20f, new TagInfo("Focal plane y resolution"));
                put(0xa210, new TagInfo("Focal plane resolution unit", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 1: return "no unit";
						case 2: return "inches";
						case 3: return "centimetres";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa211, new TagInfo("Image number"));
                put(0xa212, new TagInfo("Security classification"));
                put(0xa213, new TagInfo("Image history"));
                put(0xa214, new TagInfo("Subject location"));
                put(0xa215, new TagInfo("Exposure index"));
                put(0xa216, new TagInfo("TIFF-EP standard ID"));
                put(0xa217, new TagInfo("Sensing method", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 2: return "1 chip color area sensor";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa300, new TagInfo("File source", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						// Looks only at the first byte of an UNDEFINED-format value; an Integer
						// value fails the cast and becomes "Badly formatted data".
						switch (((byte[])o)[0]) {
						case 3: return "digital still camera";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa301, new TagInfo("Scene type", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch (((byte[])o)[0]) {
						case 1: return "directly photographed";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                // CFA pattern values stay raw, usually byte[], which main prints as a hex dump.
                put(0xa302, new TagInfo("CFA pattern", new ValueProcessor()));
                put(0xa401, new TagInfo("Custom rendered", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "normal process";
						case 1: return "custom process";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa402, new TagInfo("Exposure mode", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "auto exposure";
						case 1: return "manual exposure";
						case 2: return "auto bracket";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa403, new TagInfo("White balance", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "auto";
						case 1: return "manual";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa404, new TagInfo("Digital zoom ratio"));
                put(0xa405, new TagInfo("Focal length in 35mm film"));
                put(0xa406, new TagInfo("Scene capture type", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "standard";
						case 1: return "landscape";
						case 2: return "portrait";
						case 3: return "night scene";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa407, new TagInfo("Gain control", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "none";
						case 1: return "low gain up";
						case 2: return "high gain up";
						case 3: return "low gain down";
						case 4: return "high gain down";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa408, new TagInfo("Contrast", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "normal";
						case 1: return "soft";
						case 2: return "hard";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa409, new TagInfo("Saturation", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "normal";
						case 1: return "low";
						case 2: return "high";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa40A, new TagInfo("Sharpness", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "normal";
						case 1: return "soft";
						case 2: return "hard";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xa40b, new TagInfo("Device setting description"));
                put(0xa40c, new TagInfo("Subject distance range", new ValueProcessor()
				{
					@Override
					public Object process(Object o)
					{
						switch ((Integer)o) {
						case 0: return "unknown";
						case 1: return "macro";
						case 2: return "close view";
						case 3: return "distant view";
						default:
							return "unknown (" + o + ")";
						}
					}
				}));
                put(0xA420, new TagInfo("Image unique ID"));
                put(0xA430, new TagInfo("Camera owner name"));
                put(0xA431, new TagInfo("BodySerialNumber"));
                put(0xA432, new TagInfo("LensSpecification"));
                put(0xA433, new TagInfo("LensMake"));
                put(0xA434, new TagInfo("LensModel"));
                put(0xA435, new TagInfo("LensSerialNumber"));
                put(0xa480, new TagInfo("GDAL metadata"));
                put(0xa481, new TagInfo("GDAL nodata"));
                put(0xa500, new TagInfo("Gamma"));
                put(0xafc0, new TagInfo("Expand software"));
                put(0xafc1, new TagInfo("Expand lens"));
                put(0xafc2, new TagInfo("Expand film"));
                put(0xafc3, new TagInfo("Expand filter lens"));
                put(0xafc4, new TagInfo("Expand scanner"));
                put(0xafc5, new TagInfo("Expand flash lamp"));
                put(0xbc01, new TagInfo("Pixel format"));
                put(0xbc02, new TagInfo("Transformation"));
                put(0xbc03, new TagInfo("Uncompressed"));
                put(0xbc04, new TagInfo("Image type"));
                put(0xbc80, new TagInfo("Image width"));
                put(0xbc81, new TagInfo("Image height"));
                put(0xbc82, new TagInfo("Width resolution"));
                put(0xbc83, new TagInfo("Height resolution"));
                put(0xbcc0, new TagInfo("Image offset"));
                put(0xbcc1, new TagInfo("Image byte count"));
                put(0xbcc2, new TagInfo("Alpha offset"));
                put(0xbcc3, new TagInfo("Alpha byte count"));
                put(0xbcc4, new TagInfo("Image data discard"));
                put(0xbcc5, new TagInfo("Alpha data discard"));
                put(0xc427, new TagInfo("Oce scanjob desc"));
                put(0xc428, new TagInfo("Oce application selector"));
                put(0xc429, new TagInfo("Oce ID number"));
                put(0xc42a, new TagInfo("Oce image logic"));
                put(0xc44f, new TagInfo("Annotations"));
                put(0xC4A5, new TagInfo("Prim IM"));
                put(0xc580, new TagInfo("USPTO original content type"));
                put(0xc612, new TagInfo("DNG version"));
                put(0xc613, new TagInfo("DNG backward version"));
                put(0xc614, new TagInfo("Unique camera model"));
                put(0xc615, new TagInfo("Localized camera model"));
                put(0xc616, new TagInfo("CFA plane color"));
                put(0xc617, new TagInfo("CFA layout"));
                put(0xc618, new TagInfo("Linearization table"));
                put(0xc619, new TagInfo("Black level repeat dim"));
                put(0xc61A, new TagInfo("Black level"));
                put(0xc61B, new TagInfo("Black level delta H"));
                put(0xc61C, new TagInfo("Black level delta V"));
                put(0xc61d, new TagInfo("White level"));
                put(0xc61e, new TagInfo("Default scale"));
                put(0xc61f, new TagInfo("Default crop origin"));
                put(0xc620, new TagInfo("Default crop size"));
                put(0xc621, new TagInfo("Color matrix 1"));
                put(0xc622, new TagInfo("Color matrix 2"));
                put(0xc623, new TagInfo("Camera calibration 1"));
                put(0xc624, new TagInfo("Camera calibration 2"));
                put(0xc625, new TagInfo("Reduction matrix 1"));
                put(0xc626, new TagInfo("Reduction matrix 2"));
                put(0xc627, new TagInfo("Analog balance"));
                put(0xc628, new TagInfo("As shot neutral"));
                put(0xc629, new TagInfo("As shot white XY"));
                put(0xc62a, new TagInfo("Baseline exposure"));
                put(0xc62b, new TagInfo("Baseline noise"));
                put(0xc62c, new TagInfo("Baseline sharpness"));
                put(0xc62d, new TagInfo("Bayer green split"));
                put(0xc62e, new TagInfo("Linear response limit"));
                put(0xc62f, new TagInfo("Camera serial number"));
                put(0xc630, new TagInfo("DNG lens info"));
                put(0xc631, new TagInfo("Chroma blur radius"));
                put(0xc632, new TagInfo("Anti alias strength"));
                put(0xc633, new TagInfo("Shadow scale"));
                put(0xc634, new TagInfo("SR2 private"));
                put(0xc635, new TagInfo("Maker note safety"));
                put(0xc640, new TagInfo("Raw image segmentation"));
                put(0xC65A, new TagInfo("Calibration illuminant 1"));
                put(0xC65B, new TagInfo("Calibration illuminant 2"));
                put(0xc65C, new TagInfo("Best quality scale"));
                put(0xc65D, new TagInfo("Raw data unique ID"));
                put(0xc660, new TagInfo("Alias layer metadata"));
                put(0xc68B, new TagInfo("Original raw file name"));
                put(0xc68C, new TagInfo("Original raw file data"));
                put(0xc68D, new TagInfo("Active area"));
                put(0xc68E, new TagInfo("Masked areas"));
                put(0xc68F, new TagInfo("As shot ICC profile"));
                put(0xc690, new TagInfo("As shot pre profile matrix"));
                put(0xc691, new TagInfo("Current ICC  profile"));
                put(0xc692, new TagInfo("Current pre profile matrix"));
                put(0xc6bf, new TagInfo("Colorimetric reference"));
                put(0xc6d2, new TagInfo("Panasonic title"));
                put(0xc6d3, new TagInfo("Panasonic title 2"));
                put(0xc6f3, new TagInfo("Camera calibration sig"));
                put(0xc6f4, new TagInfo("Profile calibration sig"));
                put(0xc6f5, new TagInfo("Profile IFD"));
                put(0xc6f6, new TagInfo("As shot profile name"));
                put(0xc6f7, new TagInfo("Noise reduction applied"));
                put(0xc6f8, new TagInfo("Profile name"));
                put(0xc6f9, new TagInfo("Profile hue sat map dims"));
                put(0xc6fa, new TagInfo("Profile hue sat map data 1"));
                put(0xc6fb, new TagInfo("Profile hue sat map data 2"));
                put(0xc6fc, new TagInfo("Profile tone curve"));
                put(0xc6fd, new TagInfo("Profile embed policy"));
                put(0xc6fe, new TagInfo("Profile copyright"));
                put(0xc714, new TagInfo("Forward matrix 1"));
                put(0xc715, new TagInfo("Forward matrix 2"));
                put(0xc716, new TagInfo("Preview application name"));
                put(0xc717, new TagInfo("Preview application version"));
                put(0xc718, new TagInfo("Preview settings name"));
                put(0xc719, new TagInfo("Preview settings digest"));
                put(0xc71a, new TagInfo("Preview color space"));
                put(0xc71b, new TagInfo("Preview date time"));
                put(0xc71c, new TagInfo("Raw image digest"));
                put(0xc71d, new TagInfo("Original raw file digest"));
                put(0xc71e, new TagInfo("Sub tile block size"));
                put(0xc71f, new TagInfo("Row interleave factor"));
                put(0xc725, new TagInfo("Profile look table dims"));
                put(0xc726, new TagInfo("Profile look table data"));
                put(0xc740, new TagInfo("Opcode list 1"));
                put(0xc741, new TagInfo("Opcode list 2"));
                put(0xc74e, new TagInfo("Opcode list 3"));
                put(0xc761, new TagInfo("Noise profile"));
                put(0xea1c, new TagInfo("Padding"));
                put(0xea1d, new TagInfo("Offset schema"));
                put(0xfde8, new TagInfo("Owner name"));
                put(0xfde9, new TagInfo("Serial number"));
                put(0xfdea, new TagInfo("Lens"));
                put(0xfe00, new TagInfo("KDC_IFD"));
                put(0xfe4c, new TagInfo("Raw file"));
                put(0xfe4d, new TagInfo("Converter"));
                put(0xfe4e, new TagInfo("White balance"));
                put(0xfe51, new TagInfo("Exposure"));
                put(0xfe52, new TagInfo("Shadows"));
                put(0xfe53, new TagInfo("Brightness"));
                put(0xfe54, new TagInfo("Contrast"));
                put(0xfe55, new TagInfo("Saturation"));
                put(0xfe56, new TagInfo("Sharpness"));
                put(0xfe57, new TagInfo("Smoothness"));
                put(0xfe58, new TagInfo("Moire filter"));
            }
		};

		/**
		 * TIFF field type code to bytes per component: 1 BYTE, 2 ASCII, 3 SHORT, 4 LONG, 5
		 * RATIONAL, 6 SBYTE, 7 UNDEFINED, 8 SSHORT, 9 SLONG, 10 SRATIONAL, 11 FLOAT, 12 DOUBLE.
		 * readExifDir uses it to size each value and to reject unknown codes.
		 */
		private static final Map<Integer, Integer> formatComponentSizes = new HashMap<Integer, Integer>()
		{{
			put(1, 1);
			put(2, 1);
			put(3, 2);
			put(4, 4);
			put(5, 8);
			put(6, 1);
			put(7, 1);
			put(8, 2);
			put(9, 4);
			put(10, 8);
			put(11, 4);
			put(12, 8);
		}};

		/**
		 * Stream offset of this segment's 0xFF byte, shown only by toString.
		 */
		final int m_offset;

		/**
		 * Marker byte after the 0xFF; getExifData parses the payload only when this is 0xE1.
		 */
		final int m_markerNo;

		/**
		 * Payload bytes in stream order, excluding the marker and length; it grows with each add
		 * call.
		 */
		final ByteArrayOutputStream m_buf = new ByteArrayOutputStream();

		Segment(int offset, int markerNo)
		{
			m_offset = offset;
			m_markerNo = markerNo;
		}

		/**
		 * Writes the low 8 bits of value; the constructor passes bytes already reduced to 0 to
		 * 255.
		 */
		void add(int value)
		{
			m_buf.write(value);
		}

		/**
		 * Debug text: marker and offset in hex, followed by the payload as a hex dump, or "no
		 * length." when the buffer is empty.
		 */
		@Override
		public String toString()
		{
			final StringBuilder result = new StringBuilder();
			result.append("Marker no: ");
			byte[] bytes = m_buf.toByteArray();
			result.append(toHex(m_markerNo));
			result.append(" at offset ");
			result.append(toHex(m_offset));
			if (0 < bytes.length) {
				result.append(", data: ");
				result.append(Env.NL);
				result.append(ExifReader.dump(bytes));
			} else {
				result.append(", no length.");
				result.append(Env.NL);
			}
			return result.toString();
		}

		Map<String, Object> getExifData() throws IOException
		{
			final Map<String, Object> result;

			// only APP1 segments carry EXIF data
			if (0xE1 == m_markerNo) {
				// Payload offset 6 is where the TIFF header begins, after a 6-byte identifier.
				// Every TIFF offset read below is relative to that header, which is why they all
				// get 6 added.
				byte[] bytes = m_buf.toByteArray();
				boolean intel = false;

				result = new LinkedHashMap<String, Object>();

				// The first TIFF header byte gives the byte order: 0x49 selects little-endian
				// (intel) reading and 0x4D big-endian; 0x2F is also read as little-endian. Any
				// other byte is logged and thrown, and since this is outside the try, getData
				// fails.
				switch (bytes[6]) {
				case 0x49:
				case 0x2F:
					intel = true;
					break;

				case 0x4D:
					intel = false;
					break;

				default:
                    final IOException x = new IOException("Bad EXIF byte alignment: " + toHex(bytes[6]) + toHex(bytes[7]));
                    s_log.info(x, "Bad EXIF data: ", x);
					throw x;
				}

				// The first directory's offset is the 4-byte field at TIFF header position 4,
				// which is payload index 0x0A. Adding 6 turns it into a payload index, so a stored
				// 8 gives 14.
				int offset = getNum(bytes, 0x0A, 4, intel) + 6;
				// Offsets that point past the payload raise ArrayIndexOutOfBoundsException, which
				// is logged, and the entries read so far are kept. IOException from an unknown
				// format code is not caught here.
				try {
					readExifDir(bytes, intel, offset, result);
				} catch (ArrayIndexOutOfBoundsException x) {
					s_log.info(x, "Bad EXIF data: ", x);
				}
			} else {
				result = new HashMap<String, Object>();
			}
			return result;
		}

		/**
		 * Starts a walk with a fresh visited set, so each getExifData call tracks directories on
		 * its own.
		 */
		private void readExifDir(byte[] bytes, boolean intel, int offset, Map<String, Object> result) throws IOException
		{
			readExifDir(bytes, intel, offset, result, new HashSet<Integer>());
		}

		/**
		 * Recursive directory reader. result is shared by the top directory and all nested ones,
		 * so their entries land in one flat map. visited holds the payload offsets of directories
		 * already read.
		 */
		private void readExifDir(byte[] bytes, boolean intel, int offset, Map<String, Object> result, Set<Integer> visited) throws IOException
		{
			// A directory whose offset was already seen is skipped, so pointers that lead back to
			// an earlier directory end the recursion instead of looping forever.
			if (!visited.add(offset)) {
				return;
			}
			int i = 0;
			// A 2-byte entry count; the entries follow as 12-byte records: tag (2 bytes), format
			// (2), component count (4), then the value itself or an offset to it (4).
			int dirlen = getNum(bytes, offset, 2, intel);
			int entryOffset = offset + 2;
			while (i < dirlen) {
				int tag = getNum(bytes, entryOffset, 2, intel);
				int format = getNum(bytes, entryOffset + 2, 2, intel);
				int number = getNum(bytes, entryOffset + 4, 4, intel);
				int data = getNum(bytes, entryOffset + 8, 4, intel);
				// Pointers to the EXIF sub-directory (0x8769) and the interoperability directory
				// (0xa005) are followed instead of being stored as values.
				if ((0x8769 != tag) && (0xa005 != tag)) {
					final String key;
					if (tagKeys.containsKey(tag)) {
						key = tagKeys.get(tag).m_name;
					} else {
						// Tags missing from the table are still stored under a generated key
						// containing the tag in hex, and their value is passed through
						// unprocessed.
						key = "Unrecognised IFD directory entry tag: " + toHex(tag);
					}
					// An unknown format code aborts the whole parse: the IOException leaves
					// getExifData and getData, unlike index errors, which only cut the walk short.
					if (!formatComponentSizes.containsKey(format)) {
						throw new IOException("Bad IFD directory entry format: " + toHex(format));
					}
					// Total value size in bytes; for example SHORT (3) with count 2 is 2 * 2 = 4
					// bytes, and one RATIONAL (5) is 8.
					int length = formatComponentSizes.get(format) * number;

					Object oData;
					// Values of four bytes or fewer sit inline in the entry's last field at
					// entryOffset + 8. Larger ones sit at the offset data, relative to the TIFF
					// header, hence data + 6. Example: ASCII with count 20 and data 0x1A is read
					// from payload index 0x20.
					if (length <= 4) {
						oData = getExifDataItem(bytes, intel, format, entryOffset + 8, length);
					} else {
						oData = getExifDataItem(bytes, intel, format, data + 6, length);
					}
					try {
						// Only known tags are processed. A processor whose cast does not match the
						// decoded type yields a descriptive string, so one odd entry does not stop
						// the rest.
						oData = tagKeys.containsKey(tag) ? tagKeys.get(tag).m_processor.process(oData) : oData;
					} catch (ClassCastException e) {
						oData = "Badly formatted data: " + oData + "(" + e + ")";
					}
					// A key already in the map is overwritten, but LinkedHashMap keeps it at the
					// position of its first insertion.
					result.put(key, oData);
				} else {
					// sub-IFD pointer: read the nested directory into the same map
					readExifDir(bytes, intel, data + 6, result, visited);
				}
				// Moves to the next 12-byte directory record.
				++i;
				entryOffset += 12;
			}
		}

		/**
		 * Decodes length bytes at from according to format. Formats 1, 3 and 4 give Integer, 2
		 * gives String, a single rational (5 or 10) gives Double, and several rationals give a
		 * List of Double. Formats 6, 8 and 9 give Long, 7 gives byte[], and 11 and 12 give fixed
		 * Integers.
		 */
		private static Object getExifDataItem(byte[] bytes, boolean intel, int format, int from, int length) throws IOException
		{
			final Object result;

			// several rationals, such as a lens specification's four, are read one by one into a list
			if ((5 == format || 10 == format) && 8 < length) {
				// Each 8-byte slice recurses with length 8, which skips this branch and lands in
				// the single-rational case.
				List<Object> values = new LinkedList<Object>();
				for (int at = from; at < from + length; at += 8) {
					values.add(getExifDataItem(bytes, intel, format, at, 8));
				}
				return values;
			}

			switch (format) {
			default:
				throw new IOException("Bad IFD directory entry format: " + toHex(format));

			case 1:
			case 3:
			case 4:
				// The whole field is folded into one int, even when it holds several components.
				// For example, big-endian SHORT count 2 with bytes 00 01 00 02 gives 0x00010002 =
				// 65538.
				result = getNum(bytes, from, length, intel);
				break;

			case 2:
				result = getStr(bytes, from, length);
				break;

			case 5:
				int halfLen = length >> 1;
				// halfLen is 4: the numerator comes first, then the denominator, and the quotient
				// is taken in double. So 1 and 250 give 0.004, and a zero denominator gives
				// Infinity or NaN rather than an exception.
				result = (double)getNum(bytes, from, halfLen, intel) / (double)getNum(bytes, from + halfLen, halfLen, intel);
				break;

			case 6:
			case 8:
			case 9:
				// getSignedNum accepts only lengths 1, 2, 4 or 8, so a signed field of any other
				// size, such as SSHORT with count 3 (6 bytes), throws IOException.
				result = getSignedNum(bytes, from, length, intel);
				break;

			case 7:
				// Copies the raw bytes; a range past the payload end throws
				// ArrayIndexOutOfBoundsException, which getExifData catches.
				result = new byte[length];
				System.arraycopy(bytes, from, result, 0, length);
				break;

			case 10:
				halfLen = length >> 1;
				result = (double)getSignedNum(bytes, from, halfLen, intel) / (double)getSignedNum(bytes, from + halfLen, halfLen, intel);
				break;

			case 11:
				// FLOAT and DOUBLE fields are not decoded from their bytes; they yield fixed
				// values (-99 here, -101 for DOUBLE).
				result = -99;
				break;

			case 12:
				result = -101;
				break;
			}
			return result;
		}

		/**
		 * Reads up to count bytes, stopping at the first NUL or at the end of the array; reaching
		 * the end is logged at debug level, and a start past the end yields an empty string. Each
		 * byte is cast to char, so bytes above 0x7F, being negative, widen to chars from U+FF80
		 * up.
		 */
		private static String getStr(byte[] bytes, int from, int count)
		{
			final StringBuilder result = new StringBuilder();
			for (int i = 0; i < count; ++i) {
				if (from + i < bytes.length) {
					char c = (char)bytes[from + i];
					if ('\0' != c) {
						result.append(c);
					} else {
						break;
					}
				} else {
					s_log.debug("Could not get string of ", count, " chars from ", bytes.length, " bytes starting at ", from, '.');
					break;
				}
			}
			return result.toString();
		}

		/**
		 * Builds an int from count bytes, each read as 0 to 255. Little-endian shifts byte i left
		 * by 8 * i, while big-endian shifts the running result left by 8 before adding the next
		 * byte. Bytes 08 00 give 8 little-endian and 2048 big-endian. bytes[from] is read even
		 * when count is 0.
		 */
		private static int getNum(byte[] bytes, int from, int count, boolean intel)
		{
			int result = bytes[from] & 0xFF;
			for (int i = 1; i < count; ++i) {
				int nextByte = bytes[from + i] & 0xFF;
				if (intel) {
					result = (nextByte << (8 * i)) | result;
				} else {
					result = (result << 8) | nextByte;
				}
			}
			return result;
		}

		/**
		 * Reads two's-complement values and widens them to long. Count 1 sign-extends the byte
		 * (0xFF gives -1), and count 2 goes through a short (big-endian FF FE gives -2). Count 4
		 * relies on getNum's int already being signed, and count 8 is assembled directly in a
		 * long.
		 */
		private static long getSignedNum(byte[] bytes, int from, int count, boolean intel) throws IOException
		{
			final long result;

			switch (count) {
			case 1:
				result = bytes[from];
				break;

			case 2:
				short shortValue = (short)(bytes[from] & 0xFF);
				if (intel) {
					// Little-endian: the first byte is the low half, so the second byte is shifted
					// into the high eight bits.
					shortValue = (short)((shortValue) | (short)((bytes[from + 1] & 0xFF) << 8));
				} else {
					shortValue = (short)((shortValue << 8) | (short)(bytes[from + 1] & 0xFF));
				}
				result = shortValue;
				break;

			case 4:
				result = getNum(bytes, from, count, intel);
				break;

			case 8:
				long value = bytes[from] & 0xFF;
				for (int i = 1; i < count; ++i) {
					if (intel) {
						value = ((long)(bytes[from + i] & 0xFF) << (8 * i)) | value;
					} else {
						value = (value << 8) | (bytes[from + i] & 0xFF);
					}
				}
				result = value;
				break;

			default:
				throw new IOException("Cannot reead unsigned number of length " + count);
			}
			return result;
		}

		/**
		 * Removes an exact trailing ".0", so "256.0" becomes "256"; "2.05" and "2.50" are left as
		 * they are.
		 */
		private static void stripPointZero(StringBuilder buf)
		{
			if (buf.toString().endsWith(".0")) {
				int len = buf.length();
				buf.delete(len-2, len);
			}
		}

		/**
		 * APEX aperture: the f-number is √2 raised to the value, so v = 4 gives about f/4 and v =
		 * 5 about f/5.66. Floating error can leave a long decimal tail, which stripPointZero keeps
		 * since it removes only an exact ".0".
		 */
		private static String getAperture(Object o)
		{
			final StringBuilder result = new StringBuilder("f/");
			result.append(Math.pow(ExifReader.ROOT_TWO, (Double)o));
			stripPointZero(result);
			return result.toString();
		}
	}
}
