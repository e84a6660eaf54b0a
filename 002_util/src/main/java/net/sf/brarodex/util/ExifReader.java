/*
 * Extracts EXIF metadata from a JPEG byte stream and returns it as a map from readable tag names
 * to values. The constructor scans the JPEG markers and copies the payload of every 0xE1 segment
 * into a Segment. It stops at the first later marker other than 0xD8, 0xD9 or 0xE1 once a segment
 * has been kept. getData then has each Segment find its byte order, walk its directories, decode
 * each entry's raw value by format code and pass it through the ValueProcessor that tagKeys holds
 * for that tag. The static tables tagKeys and formatComponentSizes are built once at class load
 * and only read afterwards.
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
 * Reads EXIF tags.
 */
public class ExifReader {

  /**
   * Square root of 2; getAperture raises it to the stored aperture value to get an f-number.
   */
  private static double rootTwo = Math.sqrt(2.0);

  /**
   * Shared by the nested classes, which log parse problems through it and carry on where they can.
   */
  private static final Log s_log = Log.getInstance();

  /**
   * Pairs a tag's display name with the processor that formats its raw value. readExifDir uses the
   * name as the result key and runs the processor on the value it decoded.
   */
  private static class TagInfo {

    /**
     * Default processor: hands the raw value back unchanged, so a tag built with the one-argument
     * constructor keeps the Integer, Long, Double, String, byte[] or List that getExifDataItem
     * produced.
     */
    private static class ValueProcessor {
      public Object process(Object o) {
        return o;
      }
    }

    /**
     * Formats a four-character ASCII version field as a number divided by 100, so the bytes "0220"
     * give 220 / 100 and print as "2.2". If the characters do not parse as a number, the failure
     * is logged with the m_type label and the raw text is returned instead.
     */
    private static class VersionValueProcessor extends ValueProcessor {
      /**
       * Label that appears only in the log message, for example "EXIF" or "FlashPix".
       */
      private final String m_type;

      VersionValueProcessor(final String type) {
        m_type = type;
      }
      public Object process(Object o) {
        // getStr stops at a NUL byte, so a shorter field yields fewer than four characters. A
        // value that is not a byte[] fails the cast, and readExifDir turns that into a "Badly
        // formatted data" string.
        String version = Segment.getStr((byte[])o, 0, 4);
        try {
          return Double.toString(Double.parseDouble(version) / 100);
        }
        catch (NumberFormatException x) {
          // Parse failures are logged rather than thrown, so one odd version field does not stop
          // the directory walk.
          s_log.info("Problem reading " + m_type + " version (" + version + "): " + x);
          return version;
        }
      }
    }

    /**
     * Used as the key in the result map, so two tags that share a name share one entry, and the
     * later one read wins.
     */
    private final String m_name;
    private final ValueProcessor m_processor;

    /**
     * Tags built this way keep their raw value, through the pass-through processor.
     */
    private TagInfo(final String name) {
      this(name, new ValueProcessor());
    }

    private TagInfo(final String name, final ValueProcessor processor) {
      m_name = name;
      m_processor = processor;
    }
  }

  /**
   * Maps a 16-bit tag number to its name and formatter. It is filled by an instance initializer in
   * an anonymous HashMap subclass, and it is only read after class initialisation. A tag absent
   * from this map still gets an entry in the results, under an "Unrecognised IFD directory entry
   * tag" key that holds its raw value.
   */
  private static final Map<Integer, TagInfo> tagKeys = new HashMap<Integer, TagInfo>() {{

    put(0x0001, new TagInfo("Interoperability index"));
    put(0x0002, new TagInfo("Interoperability version", new TagInfo.VersionValueProcessor("interoperability")));

    put(0x000B, new TagInfo("Processing software"));

    put(0x00FE, new TagInfo("Subfile type"));
    put(0x00FF, new TagInfo("OldSubfile type"));

    put(0x0100, new TagInfo("Nominal width"));
    put(0x0101, new TagInfo("Nominal height"));

    put(0x0102, new TagInfo("Bits per component"));

    put(0x0103, new TagInfo("Compression scheme"));

    // Enumerated processors like this one switch on an unboxed Integer, so they only suit values
    // decoded from formats 1, 3 and 4. A Long from a signed format or a Double makes the cast
    // fail, which readExifDir reports as badly formatted data. Codes not listed come back as
    // "unknown (n)" with the number.
    put(0x0106, new TagInfo("Photometric interpretation", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "monochrome (0 = white)";
          case 0x0001: return "monochrome (0 = black)";
          case 0x0002: return "RGB";
          case 0x0003: return "palette color";
          case 0x0004: return "transparency mask";
          case 0x0005: return "CMYK";
          case 0x0006: return "YCbCr";
          case 0x0008: return "CIE L*a*b*";
          case 0x0009: return "ICC L*a*b*";
          case 0x000A: return "ITU L*a*b*";
          case 0x8023: return "color filter array";
          case 0x884C: return "linear raw";
          default: return "unknown (" + o + ')';
        }
      }
    }));

    put(0x0107, new TagInfo("Threshholding", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0001: return "no dither";
          case 0x0002: return "ordered dither";
          case 0x0003: return "error diffusion";
          default: return "unknown (" + o + ')';
        }
      }
    }));

    put(0x0108, new TagInfo("Cell width"));
    put(0x0109, new TagInfo("Cell length"));

    put(0x010A, new TagInfo("Tag fill order", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0001: return "low columns in high-order bits";
          case 0x0002: return "low columns in low-order bits";
          default: return "unknown (" + o + ')';
        }
      }
    }));

    put(0x010D, new TagInfo("Document name"));

    put(0x010E, new TagInfo("Image description"));

    put(0x010F, new TagInfo("Equipment make"));
    put(0x0110, new TagInfo("Equipment model"));

    put(0x0111, new TagInfo("Strip offsets"));

    // Names the transform for codes 1 to 8; any other code, including 0, reads as unknown with its
    // number.
    put(0x0112, new TagInfo("Orientation", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0001: return "normal";
          case 0x0002: return "mirrored horizontally";
          case 0x0003: return "rotated 180 deg";
          case 0x0004: return "mirrored vertically";
          case 0x0005: return "mirrored horizontally, rotated 90 deg right";
          case 0x0006: return "rotated 90 deg left";
          case 0x0007: return "mirrored horizontally, rotated 90 deg left";
          case 0x0008: return "rotated 90 deg right";
          default: return "unknown (" + o + ')';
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

    // Codes 2 and 3 name the unit in which the horizontal and vertical resolution tags are
    // expressed. Code 1 means the values carry no unit.
    put(0x0128, new TagInfo("Resolution unit", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0001: return "no unit";
          case 0x0002: return "inches";
          case 0x0003: return "centimetres";
          default: return "unknown (" + o + ')';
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

    put(0x0213, new TagInfo("Y/Cb/Cr positioning", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0001: return "center of pixel array";
          case 0x0002: return "datum point";
          default: return "unknown (" + o + ')';
        }
      }
    }));

    put(0x0214, new TagInfo("Reference black/white"));

    put(0x022F, new TagInfo("Strip row counts"));

    put(0x02BC, new TagInfo("XMP"));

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
    put(0x4749, new TagInfo("Rating percemt"));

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
    // A value below one second is shown as a reciprocal. 0.5 gives 1 / 0.5 = 2.0, which becomes
    // "1/2.0" and is stripped to "1/2 seconds". A value of 2.0 gives "2 seconds". A List from a
    // multi-rational entry fails the Double cast.
    put(0x829A, new TagInfo("Exposure time", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        StringBuilder result = new StringBuilder();
        if (1 > (Double)o) {
          result.append("1/");
          result.append(1 / ((Double)o).doubleValue());
        }
        else {
          result.append(o);
        }
        stripPointZero(result);
        result.append(" seconds");
        return result.toString();
      }
    }));
    // Prefixes the decoded rational as it stands, so 2.8 gives "f/2.8".
    put(0x829D, new TagInfo("F-number", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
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
    put(0x830E, new TagInfo("Model pixel scale tag"));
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
    put(0x8602 /*34306*/ , new TagInfo("WB_GRGB levels"));
    put(0x8606 /*34310*/ , new TagInfo("Leaf data"));
    put(0x8649 /*34377*/ , new TagInfo("Photoshop"));
    // readExifDir follows this tag and 0xA005 as pointers to further directories, so neither name
    // ever appears as a result key.
    put(0x8769 /*34665*/ , new TagInfo("EXIF IFD"));
    put(0x8773 /*34675*/ , new TagInfo("Inter colour profile"));
    put(0x877F /*34687*/ , new TagInfo("TIFF_FXExtensions"));
    put(0x8780 /*34688*/ , new TagInfo("MultiProfiles"));
    put(0x8781 /*34689*/ , new TagInfo("SharedData"));
    put(0x8782 /*34690*/ , new TagInfo("T88 Options"));
    put(0x87AC /*34732*/ , new TagInfo("Image layer"));
    put(0x87AF /*34735*/ , new TagInfo("Geo key directory flag"));
    put(0x87B0 /*34736*/ , new TagInfo("Geo double params tag"));
    put(0x87B1 /*34737*/ , new TagInfo("Geo ascii params tag"));
    put(0x8822 /*34850*/ , new TagInfo("Exposure program", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0001: return "manual control";
          case 0x0002: return "normal";
          case 0x0003: return "aperture priority";
          case 0x0004: return "shutter priority";
          case 0x0005: return "program creative (slow program)";
          case 0x0006: return "program action(high-speed program)";
          case 0x0007: return "portrait mode";
          case 0x0008: return "landscape mode";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0x8824 /*34852*/ , new TagInfo("Spectral sensitivity"));
    put(0x8825 /*34853*/ , new TagInfo("GPS info"));
    put(0x8827 /*34855*/ , new TagInfo("ISO speed rating"));
    put(0x8828 /*34856*/ , new TagInfo("OECF"));
    put(0x8829 /*34857*/ , new TagInfo("Interlace"));
    put(0x882A /*34858*/ , new TagInfo("Time zone offset"));
    put(0x882B /*34859*/ , new TagInfo("Self timer mode"));
    put(0x8830 /*34864*/ , new TagInfo("Sensitivity type"));
    put(0x8831 /*34865*/ , new TagInfo("Standard output sensitivity"));
    put(0x8832 /*34866*/ , new TagInfo("Recommended exposure index"));
    put(0x8833 /*34867*/ , new TagInfo("ISO speed"));
    put(0x8834 /*34868*/ , new TagInfo("ISO speed latitude Y"));
    put(0x8835 /*34869*/ , new TagInfo("ISO speed latitude Z"));
    put(0x882A /*34858*/ , new TagInfo("Time zone offset"));
    put(0x882B /*34859*/ , new TagInfo("Self time mode"));
    put(0x882B /*34859*/ , new TagInfo("Self time mode"));
    put(0x885C /*34908*/ , new TagInfo("HylaFAX fax recv params"));
    put(0x885D /*34909*/ , new TagInfo("HylaFAX fax sub address"));
    put(0x885E /*34910*/ , new TagInfo("HylaFAX fax recv time"));
    // The version field is four ASCII characters, which VersionValueProcessor formats.
    put(0x9000 /*36864*/ , new TagInfo("EXIF version", new TagInfo.VersionValueProcessor("EXIF")));
    put(0x9003 /*36867*/ , new TagInfo("Date/time original"));
    put(0x9004 /*36868*/ , new TagInfo("Date/time digitized"));
    // Reads the field as bytes and names each channel in order, so the bytes 1, 2, 3, 0 give "Y Cb
    // Cr - " with a trailing space. Any byte outside 0 to 6 becomes "??".
    put(0x9101 /*37121*/ , new TagInfo("Components configuration", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        StringBuilder result = new StringBuilder();
        for (byte b : (byte[])o) {
          switch (b) {
            case 0x0000: result.append("- "); break;
            case 0x0001: result.append("Y "); break;
            case 0x0002: result.append("Cb "); break;
            case 0x0003: result.append("Cr "); break;
            case 0x0004: result.append("R "); break;
            case 0x0005: result.append("G "); break;
            case 0x0006: result.append("B "); break;
            default: result.append("?? "); break;
          }
        }
        return result.toString();
      }
    }));
    put(0x9102 /*37122*/ , new TagInfo("Compressed bits per pixel"));
    // Shows the exposure as 1 / 2^v. A value of 8.0 gives 2^8 = 256.0, which becomes "1/256.0" and
    // is stripped to "1/256 seconds". When the text after stripping is exactly 19 characters long,
    // its last character is dropped before the unit is appended.
    put(0x9201 /*37377*/ , new TagInfo("Shutter speed value", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        StringBuilder result = new StringBuilder("1/");
        result.append(Math.pow(2, ((Double)o).doubleValue()));
        stripPointZero(result);
        int len = result.length();
        if (19 == len) {
          result.deleteCharAt(len - 1);
        }
        result.append(" seconds");
        return result.toString();
      }
    }));
    // Both aperture tags share getAperture, which raises √2 to the stored value.
    put(0x9202 /*37378*/ , new TagInfo("Aperture value", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        return getAperture(o);
      }
    }));
    put(0x9203 /*37379*/ , new TagInfo("Brightness value"));
    put(0x9204 /*37380*/ , new TagInfo("Exposure bias value"));
    put(0x9205 /*37381*/ , new TagInfo("Max aperture value", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        return getAperture(o);
      }
    }));
    // Appends the unit to the value's text form, so a rational 1.5 prints as "1.5 metres".
    put(0x9206 /*37382*/ , new TagInfo("Subject distance", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        return o + " metres";
      }
    }));
    // Code 0 and any unlisted code both read as unknown; the unlisted ones also show their number.
    put(0x9207 /*37383*/ , new TagInfo("Metering mode", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "unknown";
          case 0x0001: return "average";
          case 0x0002: return "center weighted average";
          case 0x0003: return "spot";
          case 0x0004: return "multi-spot";
          case 0x0005: return "multi-segment";
          case 0x0006: return "partial";
          case 0x00FF: return "other";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    // Only the listed light sources get a name; any other code reads as unknown with its number.
    put(0x9208 /*37384*/ , new TagInfo("Light source", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "unknown";
          case 0x0001: return "daylight";
          case 0x0002: return "fluorescent";
          case 0x0003: return "tungsten";
          case 0x000A: return "flash";
          case 0x0011: return "standard light A";
          case 0x0012: return "standard light B";
          case 0x0013: return "standard light C";
          case 0x0014: return "D55";
          case 0x0015: return "D65";
          case 0x0016: return "D75";
          case 0x00FF: return "other";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    // Only the listed bit combinations get text. Others, such as 0x0003, fall through to "unknown"
    // with the number.
    put(0x9209 /*37385*/ , new TagInfo("Flash", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "flash did not fire";
          case 0x0001: return "flash fired";
          case 0x0005: return "flash fired but strobe return light not detected";
          case 0x0007: return "flash fired and strobe return light detected";
          case 0x0009: return "flash fired, compulsory flash mode";
          case 0x000D: return "flash fired, compulsory flash mode, return light not detected";
          case 0x000F: return "flash fired, compulsory flash mode, return light detected";
          case 0x0010: return "flash did not fire, compulsory flash mode";
          case 0x0018: return "flash did not fire, auto mode";
          case 0x0019: return "flash fired, auto mode";
          case 0x001D: return "flash fired, auto mode, return light not detected";
          case 0x001F: return "flash fired, auto mode, return light detected";
          case 0x0020: return "no flash function";
          case 0x0041: return "flash fired, red-eye reduction mode";
          case 0x0045: return "flash fired, red-eye reduction mode, return light not detected";
          case 0x0047: return "flash fired, red-eye reduction mode, return light detected";
          case 0x0049: return "flash fired, compulsory flash mode, red-eye reduction mode";
          case 0x004D: return "flash fired, compulsory flash mode, red-eye reduction mode, return light not detected";
          case 0x004F: return "flash fired, compulsory flash mode, red-eye reduction mode, return light detected";
          case 0x0059: return "flash fired, auto mode, red-eye reduction mode";
          case 0x005D: return "flash fired, auto mode, return light not detected, red-eye reduction mode";
          case 0x005F: return "flash fired, auto mode, return light detected, red-eye reduction mode";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    // Appends the unit to the decoded value's text, so a rational 35.0 prints as "35.0
    // millimetres".
    put(0x920A /*37386*/ , new TagInfo("Focal length", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        return o + " millimetres";
      }
    }));
    put(0x920B /*37387*/ , new TagInfo("Flash energy"));
    put(0x920C /*37388*/ , new TagInfo("Spatial frequency response"));
    put(0x920D /*37389*/ , new TagInfo("Noise"));
    put(0x920E /*37390*/ , new TagInfo("Focal plane X resolution"));
    put(0x920F /*37391*/ , new TagInfo("Focal plane Y resolution"));
    put(0x9210 /*37392*/ , new TagInfo("Focal plane resolution unit"));
    put(0x9211 /*37393*/ , new TagInfo("Image number"));
    put(0x9212 /*37394*/ , new TagInfo("Security classification"));
    put(0x9213 /*37395*/ , new TagInfo("Image history"));
    put(0x9214 /*37396*/ , new TagInfo("Subject location"));
    put(0x9215 /*37397*/ , new TagInfo("Exposure index"));
    put(0x9216 /*37398*/ , new TagInfo("TIFF/EP standard ID"));
    put(0x9217 /*37399*/ , new TagInfo("Sensing method"));
    put(0x923F /*37439*/ , new TagInfo("StoNits"));
    put(0x927C /*37500*/ , new TagInfo("Maker note"));
    // Built with an explicit pass-through processor, so the value stays as decoded. A format-7
    // entry therefore stays a byte[], which main prints as a hex dump.
    put(0x9286 /*37510*/ , new TagInfo("User comment", new TagInfo.ValueProcessor()));
    put(0x9290 /*37520*/ , new TagInfo("Subsec time"));
    put(0x9291 /*37521*/ , new TagInfo("Subsec time original"));
    put(0x9292 /*37522*/ , new TagInfo("Subsec time digitized"));
    put(0x932F /*37679*/ , new TagInfo("MS document text"));
    put(0x9330 /*37680*/ , new TagInfo("MS property set storage"));
    put(0x9331 /*37681*/ , new TagInfo("MS document text position"));
    put(0x935C /*37724*/ , new TagInfo("Image source data"));
    put(0x9C9B /*40091*/ , new TagInfo("XP title"));
    put(0x9C9C /*40092*/ , new TagInfo("XP comment"));
    put(0x9C9D /*40093*/ , new TagInfo("XP author"));
    put(0x9C9E /*40094*/ , new TagInfo("XP keywords"));
    put(0x9C9F /*40095*/ , new TagInfo("XP subject"));
    put(0xA000 /*40960*/ , new TagInfo("FlashPix version", new TagInfo.VersionValueProcessor("FlashPix")));
    // Both 0x00FF and 0xFFFF read as uncalibrated. A two-byte format-3 value of FF FF unboxes as
    // 65535, so it matches the second of those cases.
    put(0xA001 /*40961*/ , new TagInfo("Color space", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0001: return "sRGB";
          case 0x00FF: return "uncalibrated";
          case 0xFFFF: return "uncalibrated";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA002 /*40962*/ , new TagInfo("Pixel X dimension"));
    put(0xA003 /*40963*/ , new TagInfo("Pixel Y dimension"));
    put(0xA004 /*40964*/ , new TagInfo("Related sound file"));
    put(0xA005 /*40965*/ , new TagInfo("ExifInteroperabilityOffset"));
    put(0xA20B /*41483*/ , new TagInfo("Flash energy", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        return "0 beam candle power seconds";
      }
    }));
    put(0xA20C /*41484*/ , new TagInfo("Spatial frequency response"));
    put(0xA20D /*41485*/ , new TagInfo("Noise"));
    put(0xA20E /*41486*/ , new TagInfo("Focal plane x resolution"));
    put(0xA20F /*41487*/ , new TagInfo("Focal plane y resolution"));
    put(0xA210 /*41488*/ , new TagInfo("Focal plane resolution unit", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0001: return "no unit";
          case 0x0002: return "inches";
          case 0x0003: return "centimetres";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA211 /*41489*/ , new TagInfo("Image number"));
    put(0xA212 /*41490*/ , new TagInfo("Security classification"));
    put(0xA213 /*41491*/ , new TagInfo("Image history"));
    put(0xA214 /*41492*/ , new TagInfo("Subject location"));
    put(0xA215 /*41493*/ , new TagInfo("Exposure index"));

    put(0xA216 /*41494*/ , new TagInfo("TIFF-EP standard ID"));
    // Only code 2 has text here; every other code reads as unknown.
    put(0xA217 /*41495*/ , new TagInfo("Sensing method", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0002: return "1 chip color area sensor";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    // Undefined-format tags hand over a byte[], and only its first byte is compared.
    put(0xA300 /*41728*/ , new TagInfo("File source", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch(((byte[])o)[0]) {
          case 0x0003: return "digital still camera";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA301 /*41729*/ , new TagInfo("Scene type", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch(((byte[])o)[0]) {
          case 0x01: return "directly photographed";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA302 /*41730*/ , new TagInfo("CFA pattern", new TagInfo.ValueProcessor()));
    put(0xA401 /*41985*/ , new TagInfo("Custom rendered", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "normal process";
          case 0x0001: return "custom process";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA402 /*41986*/ , new TagInfo("Exposure mode", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "auto exposure";
          case 0x0001: return "manual exposure";
          case 0x0002: return "auto bracket";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA403 /*41987*/ , new TagInfo("White balance", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "auto";
          case 0x0001: return "manual";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA404 /*41988*/ , new TagInfo("Digital zoom ratio"));
    put(0xA405 /*41989*/ , new TagInfo("Focal length in 35mm film"));
    put(0xA406 /*41990*/ , new TagInfo("Scene capture type", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "standard";
          case 0x0001: return "landscape";
          case 0x0002: return "portrait";
          case 0x0003: return "night scene";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA407 /*41991*/ , new TagInfo("Gain control", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "none";
          case 0x0001: return "low gain up";
          case 0x0002: return "high gain up";
          case 0x0003: return "low gain down";
          case 0x0004: return "high gain down";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA408 /*41992*/ , new TagInfo("Contrast", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "normal";
          case 0x0001: return "soft";
          case 0x0002: return "hard";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA409 /*41993*/ , new TagInfo("Saturation", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "normal";
          case 0x0001: return "low";
          case 0x0002: return "high";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA40A /*41994*/ , new TagInfo("Sharpness", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "normal";
          case 0x0001: return "soft";
          case 0x0002: return "hard";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA40B /*41995*/ , new TagInfo("Device setting description"));
    put(0xA40C /*41996*/ , new TagInfo("Subject distance range", new TagInfo.ValueProcessor() {
      public Object process(Object o) {
        switch((Integer)o) {
          case 0x0000: return "unknown";
          case 0x0001: return "macro";
          case 0x0002: return "close view";
          case 0x0003: return "distant view";
          default: return "unknown (" + o + ')';
        }
      }
    }));
    put(0xA420 /*42016*/ , new TagInfo("Image unique ID"));
    put(0xA430 /*42032*/ , new TagInfo("Camera owner name"));
    put(0xA431 /*42033*/ , new TagInfo("BodySerialNumber"));
    put(0xA432 /*42034*/ , new TagInfo("LensSpecification"));
    put(0xA433 /*42035*/ , new TagInfo("LensMake"));
    put(0xA434 /*42036*/ , new TagInfo("LensModel"));
    put(0xA435 /*42037*/ , new TagInfo("LensSerialNumber"));
    put(0xA480 /*42112*/ , new TagInfo("GDAL metadata"));
    put(0xA481 /*42113*/ , new TagInfo("GDAL nodata"));
    put(0xA500 /*42240*/ , new TagInfo("Gamma"));
    put(0xAFC0 /*44992*/ , new TagInfo("Expand software"));
    put(0xAFC1 /*44993*/ , new TagInfo("Expand lens"));
    put(0xAFC2 /*44994*/ , new TagInfo("Expand film"));
    put(0xAFC3 /*44995*/ , new TagInfo("Expand filter lens"));
    put(0xAFC4 /*44996*/ , new TagInfo("Expand scanner"));
    put(0xAFC5 /*44997*/ , new TagInfo("Expand flash lamp"));
    put(0xBC01 /*48129*/ , new TagInfo("Pixel format"));
    put(0xBC02 /*48130*/ , new TagInfo("Transformation"));
    put(0xBC03 /*48131*/ , new TagInfo("Uncompressed"));
    put(0xBC04 /*48132*/ , new TagInfo("Image type"));
    put(0xBC80 /*48256*/ , new TagInfo("Image width"));
    put(0xBC81 /*48257*/ , new TagInfo("Image height"));
    put(0xBC82 /*48258*/ , new TagInfo("Width resolution"));
    put(0xBC83 /*48259*/ , new TagInfo("Height resolution"));
    put(0xBCC0 /*48320*/ , new TagInfo("Image offset"));
    put(0xBCC1 /*48321*/ , new TagInfo("Image byte count"));
    put(0xBCC2 /*48322*/ , new TagInfo("Alpha offset"));
    put(0xBCC3 /*48323*/ , new TagInfo("Alpha byte count"));
    put(0xBCC4 /*48324*/ , new TagInfo("Image data discard"));
    put(0xBCC5 /*48325*/ , new TagInfo("Alpha data discard"));
    put(0xC427 /*50215*/ , new TagInfo("Oce scanjob desc"));
    put(0xC428 /*50216*/ , new TagInfo("Oce application selector"));
    put(0xC429 /*50217*/ , new TagInfo("Oce ID number"));
    put(0xC42A /*50218*/ , new TagInfo("Oce image logic"));
    put(0xC44F /*50255*/ , new TagInfo("Annotations"));
    put(0xC4A5 /*50341*/ , new TagInfo("Prim IM"));
    put(0xC580 /*50560*/ , new TagInfo("USPTO original content type"));
    put(0xC612 /*50706*/ , new TagInfo("DNG version"));
    put(0xC613 /*50707*/ , new TagInfo("DNG backward version"));
    put(0xC614 /*50708*/ , new TagInfo("Unique camera model"));
    put(0xC615 /*50709*/ , new TagInfo("Localized camera model"));
    put(0xC616 /*50710*/ , new TagInfo("CFA plane color"));
    put(0xC617 /*50711*/ , new TagInfo("CFA layout"));
    put(0xC618 /*50712*/ , new TagInfo("Linearization table"));
    put(0xC619 /*50713*/ , new TagInfo("Black level repeat dim"));
    put(0xC61A /*50714*/ , new TagInfo("Black level"));
    put(0xC61B /*50715*/ , new TagInfo("Black level delta H"));
    put(0xC61C /*50716*/ , new TagInfo("Black level delta V"));
    put(0xC61D /*50717*/ , new TagInfo("White level"));
    put(0xC61E /*50718*/ , new TagInfo("Default scale"));
    put(0xC61F /*50719*/ , new TagInfo("Default crop origin"));
    put(0xC620 /*50720*/ , new TagInfo("Default crop size"));
    put(0xC621 /*50721*/ , new TagInfo("Color matrix 1"));
    put(0xC622 /*50722*/ , new TagInfo("Color matrix 2"));
    put(0xC623 /*50723*/ , new TagInfo("Camera calibration 1"));
    put(0xC624 /*50724*/ , new TagInfo("Camera calibration 2"));
    put(0xC625 /*50725*/ , new TagInfo("Reduction matrix 1"));
    put(0xC626 /*50726*/ , new TagInfo("Reduction matrix 2"));
    put(0xC627 /*50727*/ , new TagInfo("Analog balance"));
    put(0xC628 /*50728*/ , new TagInfo("As shot neutral"));
    put(0xC629 /*50729*/ , new TagInfo("As shot white XY"));
    put(0xC62A /*50730*/ , new TagInfo("Baseline exposure"));
    put(0xC62B /*50731*/ , new TagInfo("Baseline noise"));
    put(0xC62C /*50732*/ , new TagInfo("Baseline sharpness"));
    put(0xC62D /*50733*/ , new TagInfo("Bayer green split"));
    put(0xC62E /*50734*/ , new TagInfo("Linear response limit"));
    put(0xC62F /*50735*/ , new TagInfo("Camera serial number"));
    put(0xC630 /*50736*/ , new TagInfo("DNG lens info"));
    put(0xC631 /*50737*/ , new TagInfo("Chroma blur radius"));
    put(0xC632 /*50738*/ , new TagInfo("Anti alias strength"));
    put(0xC633 /*50739*/ , new TagInfo("Shadow scale"));
    put(0xC634 /*50740*/ , new TagInfo("SR2 private"));
    put(0xC635 /*50741*/ , new TagInfo("Maker note safety"));
    put(0xC640 /*50752*/ , new TagInfo("Raw image segmentation"));
    put(0xC65A /*50778*/ , new TagInfo("Calibration illuminant 1"));
    put(0xC65B /*50779*/ , new TagInfo("Calibration illuminant 2"));
    put(0xC65C /*50780*/ , new TagInfo("Best quality scale"));
    put(0xC65D /*50781*/ , new TagInfo("Raw data unique ID"));
    put(0xC660 /*50784*/ , new TagInfo("Alias layer metadata"));
    put(0xC68B /*50827*/ , new TagInfo("Original raw file name"));
    put(0xC68C /*50828*/ , new TagInfo("Original raw file data"));
    put(0xC68D /*50829*/ , new TagInfo("Active area"));
    put(0xC68E /*50830*/ , new TagInfo("Masked areas"));
    put(0xC68F /*50831*/ , new TagInfo("As shot ICC profile"));
    put(0xC690 /*50832*/ , new TagInfo("As shot pre profile matrix"));
    put(0xC691 /*50833*/ , new TagInfo("Current ICC  profile"));
    put(0xC692 /*50834*/ , new TagInfo("Current pre profile matrix"));
    put(0xC6BF /*50879*/ , new TagInfo("Colorimetric reference"));
    put(0xC6D2 /*50898*/ , new TagInfo("Panasonic title"));
    put(0xC6D3 /*50899*/ , new TagInfo("Panasonic title 2"));
    put(0xC6F3 /*50931*/ , new TagInfo("Camera calibration sig"));
    put(0xC6F4 /*50932*/ , new TagInfo("Profile calibration sig"));
    put(0xC6F5 /*50933*/ , new TagInfo("Profile IFD"));
    put(0xC6F6 /*50934*/ , new TagInfo("As shot profile name"));
    put(0xC6F7 /*50935*/ , new TagInfo("Noise reduction applied"));
    put(0xC6F8 /*50936*/ , new TagInfo("Profile name"));
    put(0xC6F9 /*50937*/ , new TagInfo("Profile hue sat map dims"));
    put(0xC6FA /*50938*/ , new TagInfo("Profile hue sat map data 1"));
    put(0xC6FB /*50939*/ , new TagInfo("Profile hue sat map data 2"));
    put(0xC6FC /*50940*/ , new TagInfo("Profile tone curve"));
    put(0xC6FD /*50941*/ , new TagInfo("Profile embed policy"));
    put(0xC6FE /*50942*/ , new TagInfo("Profile copyright"));
    put(0xC714 /*50964*/ , new TagInfo("Forward matrix 1"));
    put(0xC715 /*50965*/ , new TagInfo("Forward matrix 2"));
    put(0xC716 /*50966*/ , new TagInfo("Preview application name"));
    put(0xC717 /*50967*/ , new TagInfo("Preview application version"));
    put(0xC718 /*50968*/ , new TagInfo("Preview settings name"));
    put(0xC719 /*50969*/ , new TagInfo("Preview settings digest"));
    put(0xC71A /*50970*/ , new TagInfo("Preview color space"));
    put(0xC71B /*50971*/ , new TagInfo("Preview date time"));
    put(0xC71C /*50972*/ , new TagInfo("Raw image digest"));
    put(0xC71D /*50973*/ , new TagInfo("Original raw file digest"));
    put(0xC71E /*50974*/ , new TagInfo("Sub tile block size"));
    put(0xC71F /*50975*/ , new TagInfo("Row interleave factor"));
    put(0xC725 /*50981*/ , new TagInfo("Profile look table dims"));
    put(0xC726 /*50982*/ , new TagInfo("Profile look table data"));
    put(0xC740 /*51008*/ , new TagInfo("Opcode list 1"));
    put(0xC741 /*51009*/ , new TagInfo("Opcode list 2"));
    put(0xC74E /*51022*/ , new TagInfo("Opcode list 3"));
    put(0xC761 /*51041*/ , new TagInfo("Noise profile"));
    put(0xEA1C /*59932*/ , new TagInfo("Padding"));
    put(0xEA1D /*59933*/ , new TagInfo("Offset schema"));
    put(0xFDE8 /*65000*/ , new TagInfo("Owner name"));
    put(0xFDE9 /*65001*/ , new TagInfo("Serial number"));
    put(0xFDEA /*65002*/ , new TagInfo("Lens"));
    put(0xFE00 /*65024*/ , new TagInfo("KDC_IFD"));
    put(0xFE4C /*65100*/ , new TagInfo("Raw file"));
    put(0xFE4D /*65101*/ , new TagInfo("Converter"));
    put(0xFE4E /*65102*/ , new TagInfo("White balance"));
    put(0xFE51 /*65105*/ , new TagInfo("Exposure"));
    put(0xFE52 /*65106*/ , new TagInfo("Shadows"));
    put(0xFE53 /*65107*/ , new TagInfo("Brightness"));
    put(0xFE54 /*65108*/ , new TagInfo("Contrast"));
    put(0xFE55 /*65109*/ , new TagInfo("Saturation"));
    put(0xFE56 /*65110*/ , new TagInfo("Sharpness"));
    put(0xFE57 /*65111*/ , new TagInfo("Smoothness"));
    put(0xFE58 /*65112*/ , new TagInfo("Moire filter"));
  }};

  /**
   * Bytes per component for each entry format code from 1 to 12. readExifDir multiplies an entry's
   * count by this to decide whether the value sits inline or at an offset. Format 5 with count 1
   * gives 8 bytes, which does not fit the four-byte field, so the value is read from the offset.
   * An unknown format code makes readExifDir throw IOException.
   */
  private static final Map<Integer, Integer> formatComponentSizes = new HashMap<Integer, Integer>() {{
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
   * Reads the JPEG named by the first argument and prints every tag on its own line.
   */
  public static void main(String[] args) throws Exception {
    final ExifReader exifReader = new ExifReader(new FileInputStream(args[0]));
    final Map<String, Object> exifData = exifReader.getData();
    for (Map.Entry<String, Object> entry : exifData.entrySet()) {
      final String key = entry.getKey();
      final Object value = entry.getValue();

      // A byte[] would print only its array identity through toString, so it gets a blank line,
      // the key, and a hex dump from dump instead.
      if (value instanceof byte[]) {
        System.out.println();
        System.out.println(key + ": ");
        System.out.println(dump((byte[])value));
      }
      else {
        System.out.println(key + ": " + value);
      }
    }
  }

  /**
   * Holds one marker segment as the constructor reads it: the marker number, the offset of the
   * 0xFF byte that opened it, and the payload bytes that follow the length field. Only segments
   * with marker 0xE1 are decoded as EXIF. The static helpers in this class read integers and
   * strings from the payload in either byte order.
   */
  private static class Segment {
    /**
     * Offset of the segment's 0xFF byte in the input, used only by toString.
     */
    final int m_offset;
    final int m_markerNo;
    final ByteArrayOutputStream m_buf = new ByteArrayOutputStream();

    Segment(final int offset, final int markerNo) {
      m_offset = offset;
      m_markerNo = markerNo;
    }

    /**
     * Appends one payload byte; the constructor calls this once per byte, in stream order.
     */
    void add(final int b) {
      m_buf.write(b);
    }

    /**
     * Describes the segment for debugging: the marker and offset in hex, then a hex dump of the
     * payload, or "no length." when nothing was stored.
     */
    @Override
    public String toString() {
      final StringBuffer result = new StringBuffer("Marker no: ");
      final byte[] b = m_buf.toByteArray();

      result.append(toHex(m_markerNo));
      result.append(" at offset ");
      result.append(toHex(m_offset));

      if (0 < b.length) {
        result.append(", data: ");
        result.append(Env.NL);
        result.append(dump(b));
      }
      else {
        result.append(", no length.");
        result.append(Env.NL);
      }
      return result.toString();
    }


    /**
     * Decodes this segment's payload into a map kept in reading order. The byte at index 6 chooses
     * the byte order: 'I' or '/' means little-endian and 'M' means big-endian. Any other byte
     * throws IOException. Offsets inside the data count from index 6, so 6 is added to every
     * offset before it is used as an index. A segment with any other marker gives an empty map.
     */
    Map<String, Object> getExifData() throws IOException {
      final Map<String, Object> result;
      if (0xE1 == m_markerNo) {
        final byte[] b = m_buf.toByteArray();
        boolean intel = false;
        result = new LinkedHashMap<String, Object>();
        switch (b[6]) {
          case 'I':
          case '/':
            intel = true;
            break;
          case 'M':
            intel = false;
            break;
          default:
            // Both order bytes go into the message, though only index 6 decides the order.
            final IOException x = new IOException("Bad EXIF byte alignment: "
              + toHex(b[6]) + toHex(b[7]));
            s_log.info("Bad EXIF data: " + x, x);
            throw x;
        }

        // The first directory's offset is the four bytes at index 10. For example, 08 00 00 00 in
        // little-endian order gives 8, so the first directory starts at index 14.
        final int offset = getNum(b, 10, 4, intel) + 6;
        // Running off the end of the buffer stops the walk but keeps every entry already stored,
        // because the map is filled as entries are read. An unknown format code, by contrast,
        // still throws IOException to the caller.
        try {
          readExifDir(b, intel, offset, result);
        }
        catch (ArrayIndexOutOfBoundsException x) {
          s_log.info("Bad EXIF data: " + x, x);
        }
      }
      else {
        result = new HashMap<String, Object>();
      }

      return result;
    }

    /**
     * Starts a walk with an empty set of visited directory offsets.
     */
    private void readExifDir(byte[] b, boolean intel, int offset, Map<String, Object> result) throws IOException {
      readExifDir(b, intel, offset, result, new HashSet<Integer>());
    }

    /**
     * Reads one directory: a two-byte entry count, then 12-byte entries made of tag, format,
     * component count and a four-byte value-or-offset field. Pointer tags recurse into their
     * target directory and add its entries to the same map, so every level ends up flat in one
     * result. The visited set holds each directory offset already read, so a pointer back to an
     * earlier directory is ignored instead of recursing without end.
     */
    private void readExifDir(byte[] b, boolean intel, int offset, Map<String, Object> result, Set<Integer> visited) throws IOException {
      // Set.add returns false for an offset seen before, which cuts off cycles in the directory
      // chain.
      if (! visited.add(offset)) {
        return;
      }
      final int dirlen = getNum(b, offset, 2, intel);
      int entryOffset = offset + 2;
      // entryOffset advances by 12 for each entry. With the count at index 14, entries start at
      // 16, 28, 40 and so on.
      for (int i = 0; i < dirlen; ++i, entryOffset += 12) {
        final int tag = getNum(b, entryOffset, 2, intel);
        final int format = getNum(b, entryOffset + 2, 2, intel);
        // number is the component count. data is either the inline value itself or an offset,
        // depending on how long the value is.
        final int number = getNum(b, entryOffset + 4, 4, intel);
        final int data = getNum(b, entryOffset + 8, 4, intel);

        // For these two tags the value field is the offset of another directory, adjusted by 6
        // like the first one. Once the nested walk returns, the loop carries on with the next
        // entry.
        if (0x8769 == tag || 0xA005 == tag) {
          readExifDir(b, intel, data + 6, result, visited);
        }
        else {
          // Tags with the same name map to one key, so the entry read later replaces the earlier
          // value.
          final String key = tagKeys.containsKey(tag) ?
            tagKeys.get(tag).m_name : "Unrecognised IFD directory entry tag: " + toHex(tag);

          if (! formatComponentSizes.containsKey(format)) {
            throw new IOException("Bad IFD directory entry format: " + toHex(format));
          }
          // Total byte length of the value: format 3 with count 2 gives 2 * 2 = 4 bytes.
          final int length = formatComponentSizes.get(format) * number;

          Object oData;
          // A value of up to four bytes is stored in the entry's own field at entryOffset + 8. A
          // longer one lives at the field's offset plus 6. So a single SHORT is read in place,
          // while a 20-byte string is read from data + 6.
          if (length <= 4) {
            oData = getExifDataItem(b, intel, format, entryOffset + 8, length);
          }
          else {
            oData = getExifDataItem(b, intel, format, data + 6, length);
          }

          // A tag without a TagInfo keeps the raw value.
          try {
            oData = tagKeys.containsKey(tag) ?
              tagKeys.get(tag).m_processor.process(oData) : oData;
          }
          catch (ClassCastException e) {
            // A processor that casts to the wrong type, such as an Integer switch given a Long
            // from format 9, leaves a readable message in place of the value instead of ending the
            // walk.
            oData = "Badly formatted data: " + oData + '(' + e + ')';
          }

          // The map keeps the order of first insertion, so a key that is replaced later keeps its
          // original position.
          result.put(key, oData);
        }
      }
    }


    /**
     * Result type depends on the format code: Integer for 1, 3 and 4; String for 2; Double for 5
     * and 10 (a List of them for several); Long for 6, 8 and 9; byte[] for 7.
     */
    private static Object getExifDataItem(final byte[] b, final boolean intel, final int format, final int from, final int length) throws IOException {
      // from is the buffer index of the value and length its total byte count, both as computed by
      // readExifDir.
      final Object result;
      // Several rationals, such as a lens specification's four, are read one by one into a list.
      if ((5 == format || 10 == format) && 8 < length) {
        final List<Object> values = new LinkedList<Object>();
        // Each element is decoded as a single eight-byte rational, so a length of 32 gives four
        // Doubles in file order.
        for (int at = from; at < from + length; at += 8) {
          values.add(getExifDataItem(b, intel, format, at, 8));
        }
        return values;
      }
      switch (format) {
        case 1: case 3: case 4:
          // Unsigned values are assembled by getNum, so a one-byte 0xFF gives 255 rather than -1.
          result = getNum(b, from, length, intel);
          break;
        case 2:
          // The text ends at the first NUL byte or after length bytes, whichever comes first.
          result = getStr(b, from, length);
          break;
        case 5:
          // A rational is two four-byte halves, numerator then denominator: 1 and 250 give 1.0 /
          // 250.0 = 0.004. A zero denominator yields Infinity or NaN from the double division
          // rather than an exception.
          final int halfLen = length >> 1;
          result = (double)getNum(b, from, halfLen, intel) /
            (double)getNum(b, from + halfLen, halfLen, intel);
          break;
        case 6: case 8: case 9:
          // Signed formats come back as a Long built by getSignedNum.
          result = getSignedNum(b, from, length, intel);
          break;
        case 7:
          // Checks that the copy fits before allocating. It throws ArrayIndexOutOfBoundsException
          // so that getExifData's catch ends the walk the same way as any other overrun.
          if (length < 0 || from < 0 || length > b.length - from) {
            throw new ArrayIndexOutOfBoundsException("Data item of " + length + " bytes at offset "
              + from + " does not fit in " + b.length + " bytes");
          }
          result = new byte[length];
          System.arraycopy(b, from, result, 0, length);
          break;
        case 10:
          // Same split as format 5, but each half is read as signed. For example, 0xFFFFFFFF over
          // 2 gives -1 / 2 = -0.5.
          final int halfLen2 = length >> 1;
          result = (double)getSignedNum(b, from, halfLen2, intel) /
            (double)getSignedNum(b, from + halfLen2, halfLen2, intel);
          break;
        case 11:
          result = -99;
          break;
        case 12:
          result = -101;
          break;
        default:
          throw new IOException("Bad IFD directory entry format: " + toHex(format));
      }
      return result;
    }



    /**
     * Turns each byte into one char, so ASCII text comes through as is. Reading stops at a NUL
     * byte, after count bytes, or at the end of the buffer; the last case is logged at debug
     * level.
     */
    private static String getStr(final byte[] b, final int from, final int count) {
      final StringBuffer result = new StringBuffer();
      for (int i = 0; i < count; ++i) {
        if (from + i >= b.length) {
          s_log.debug("Could not get string of " + count + " chars from "
            + b.length + " bytes starting at " + from + '.');
          break;
        }

        final char c = (char)b[from + i];
        if ('\0' == c) break;
        result.append(c);
      }
      return result.toString();
    }

    /**
     * Assembles count bytes, at most four, into an int. In little-endian order each later byte is
     * shifted further left. In big-endian order the running result is shifted left and the next
     * byte is added. Bytes 34 12 give 0x1234 little-endian and 0x3412 big-endian. Four bytes with
     * the top bit set produce a negative int.
     */
    private static int getNum(final byte[] b, final int from, final int count, final boolean intel) {
      int result = b[from] & 0xFF;

      for (int i = 1; i < count; ++i) {
        final int nextByte = b[from + i] & 0xFF;
        if (intel) {
          result = (nextByte << (8 * i)) | result;
        }
        else {
          result = (result << 8) | nextByte;
        }
      }

      return result;
    }

    /**
     * Reads a signed value of 1, 2, 4 or 8 bytes as a long; any other length throws IOException.
     * One byte keeps Java's signed byte. Two bytes go through a short, so bit 15 gives the sign.
     * Four bytes reuse getNum's int, which carries its own sign. Eight bytes are assembled
     * directly into the long in the chosen order.
     */
    private static long getSignedNum(final byte[] b, final int from, final int count, final boolean intel) throws IOException {
      long result;
      switch (count) {
        case 1:
          result = b[from];
          break;
        case 2:
          // Bytes FF FE give 0xFEFF = -257 little-endian and 0xFFFE = -2 big-endian.
          short s = (short)(b[from] & 0xFF);
          if (intel) {
            s = (short)(((short) ((b[from + 1] & 0xFF) << 8)) | s);
          }
          else {
            s = (short)((s << 8) | (short)(b[from + 1] & 0xFF));
          }
          result = s;
          break;
        case 4:
          // int, float
          result = getNum(b, from, count, intel);
          break;
        case 8:
          // long, double
          result = b[from] & 0xFF;
          // Each byte is widened to long before shifting, so shifts of 32 bits or more are not cut
          // to int width.
          for (int i = 1; i < count; ++i) {
            if (intel) {
              result = (result | ((long)(b[from + i] & 0xFF) << (8 * i)));
            }
            else {
              result = (result << 8 | (b[from + i] & 0xFF));
            }
          }
          break;
        default:
          throw new IOException("Cannot reead unsigned number of length " + count);
      }
      return result;
    }

  }

  /**
   * EXIF segments in the order found in the stream; only the constructor adds to this list.
   */
  private final List<Segment> m_exif = new LinkedList<Segment>();

  /**
   * Scans JPEG markers from the stream and keeps the payload of each 0xE1 segment. Reading stops
   * in four cases: at end of stream, when a segment is cut short, or at a later marker other than
   * 0xD8, 0xD9 or 0xE1 once at least one EXIF segment has been kept. A byte other than 0xFF where
   * a marker is expected throws IOException.
   */
  public ExifReader(InputStream in) throws IOException {
    in = new BufferedInputStream(in);
    // i follows the stream position of the byte just read, so the offsets in error messages and in
    // Segment are file positions.
    int b, i = 0, j;
    Segment seg = null;
    // Once sos is set, every remaining byte is read and discarded until end of stream.
    for (boolean sos = false; -1 != (b = nextByte(in)); ++i) {
      if (! sos) {
        if (0xFF == b) {
          // The byte after 0xFF is the marker number, and i moves onto it.
          final int markerNo = nextByte(in); ++i;
          switch (markerNo) {
            case -1:
              return;
            // These two markers have no length field, so scanning simply resumes at the next byte.
            case 0xD8: case 0xD9:
              break;
            case 0xE1:
              // The two-byte big-endian length counts itself, hence the minus 2: 00 10 means 14
              // payload bytes. i now points at the second length byte, so i - 3 is the offset of
              // the 0xFF that began the segment.
              final int size = (nextByte(in) << 8) + nextByte(in) - 2; i += 2;
              seg = new Segment(i - 3, markerNo);
              m_exif.add(seg);
              for (j = 0; j < size; ++i, ++j) {
                final int k = nextByte(in);
                // A stream that ends inside the payload leaves the partial segment in m_exif and
                // stops reading.
                if (-1 == k) {
                  return;
                }
                seg.add(k);
              }
              break;
            case 0xDA:
              // start of scan: its header is skipped like any other segment, later bytes are ignored
              sos = true;
            // Any other marker ends the scan once an EXIF segment has been kept, so later segments
            // are never read. Before that point, the marker's payload is skipped by its length.
            default:
              if (0 < m_exif.size()) {
                return;
              }

              // Same length rule as for 0xE1: the length field counts its own two bytes.
              final int size2 = (nextByte(in) << 8) + nextByte(in) - 2; i += 2;
              int k;
              for (j = 0; j < size2; ++j) {
                k = nextByte(in); ++i;
                if (-1 == k) {
                  return;
                }
              }
          }
        }
        else {
          // Outside the skipped payloads, every byte must start a marker, so a stray byte aborts
          // construction.
          throw new IOException("Bad JPEG data at offset " + toHex(i)
            + " - expected ff, but got " + toHex(b) + ".");
        }
      }
    }
  }

  /**
   * Decodes the stored segments again on each call. With one segment, its map is returned
   * directly. With several, their maps are merged in stream order, so a key from a later segment
   * overwrites the earlier value. With none, the result is an empty map. An IOException from any
   * segment propagates to the caller.
   */
  public Map<String, Object> getData() throws IOException {
    if (1 == m_exif.size()) {
      return m_exif.get(0).getExifData();
    }

    final Map<String, Object> result = new LinkedHashMap<String, Object>();
    for (Segment s : m_exif) {
      result.putAll(s.getExifData());
    }
    return result;
  }


  /**
   * Hex text of i, left-padded with zeros to len digits: paddedHex(16, 6) gives "000010". Longer
   * values are not cut.
   */
  private static String paddedHex(final int i, final int len) {
    String s = Integer.toHexString(i);
    final StringBuffer b = new StringBuffer();
    for (int j = s.length(); j < len; ++j) {
      b.append('0');
    }
    b.append(s);
    return b.toString();
  }

  /**
   * Formats bytes as hex-dump lines of 16. Each line has a six-digit offset, two spaces, each byte
   * as two hex digits and a space, and an extra space after the eighth byte. It ends with a space
   * and an ASCII column that shows dots for non-printable bytes. A short last line is padded with
   * three spaces per missing byte so its ASCII column lines up. An empty array gives an empty
   * string.
   */
  private static String dump(final byte[] source) {
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    for (int i = 0; i < source.length; i += 16) {
      StringBuffer asc = new StringBuffer();
      pw.print(paddedHex(i, 6));
      pw.print("  ");

      int j;
      for (j = 0; j < 16; ++j) {
        // Reaching the end of the data mid-line switches to padding for the rest of the row, then
        // breaks out.
        if (i + j != source.length) {
          final int b = nextByte(source, i + j);
          pw.print(toHex(b));
          pw.print(' ');

          // Only byte values 32 to 126 are shown as characters.
          if (b >= 32 && b < 127) {
            asc.append((char)b);
          }
          else {
            asc.append('.');
          }

          // The extra gap after the eighth byte splits each row into two groups of eight in both
          // columns.
          if (7 == j) {
            pw.print(' ');
            asc.append(' ');
          }
        }
        else {
          for (; j < 16; ++j) {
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
   * Returns the next byte as 0 to 255, or -1 at end of stream, which every caller checks for.
   */
  private static int nextByte(final InputStream s) throws IOException {
    final int i = s.read();
    return -1 == i ? -1 : i & 0xFF;
  }

  /**
   * Masks the signed byte to 0 to 255, so 0xFF reads as 255 in dump.
   */
  private static int nextByte(final byte[] b, final int offset) {
    return b[offset] & 0xFF;
  }

  /**
   * Pads to an even number of digits: 10 gives "0a", 0x123 gives "0123", and 0xE1 stays "e1". A
   * negative int gives eight digits.
   */
  private static String toHex(final int b) {
    String result = Integer.toHexString(b);
    if ((result.length() & 1) == 1) {
      result = '0' + result;
    }
    return result;
  }

  /**
   * Removes a trailing ".0" so whole numbers print without a fraction: "1/256.0" becomes "1/256".
   * Other endings, such as ".5", are left alone.
   */
  private static void stripPointZero(final StringBuilder buf) {
    if (buf.toString().endsWith(".0")) {
      int len = buf.length();
      buf.delete(len - 2, len);
    }
  }

  /**
   * Converts an aperture value v to an f-number as √2 raised to v: v = 0.0 gives 1.0 and prints as
   * "f/1". Any value type other than Double fails the cast, and readExifDir reports that as badly
   * formatted data.
   */
  private static String getAperture(final Object o) {
    final StringBuilder result = new StringBuilder("f/");
    result.append(Math.pow(rootTwo, ((Double)o).doubleValue()));
    stripPointZero(result);
    return result.toString();
  }
}
