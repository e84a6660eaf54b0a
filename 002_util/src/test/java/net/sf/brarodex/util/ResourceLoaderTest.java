/*
 * Checks ResourceLoader's loading of images, icons, text and class-path resources, and
 * guessFileType, which returns a Callback with a description and a preview, or null when nothing
 * recognises the file. Test files are written into a per-test temporary folder. The guess helper
 * writes one there and asserts its description. The last test compiles a handler at run time,
 * packs it into a jar and registers it by jar path and class name.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.util.ResourceLoader.FileTypeHandler.Callback;
import net.sf.brarodex.util.ResourceLoader.FileTypeHandler.PreviewType;

class ResourceLoaderTest
{
	@TempDir File m_dir;

	/**
	 * Writes content under name in the temporary folder, replacing any earlier file of that name.
	 */
	private File file(String name, byte[] content) throws Exception
	{
		File result = new File(m_dir, name);
		Files.write(result.toPath(), content);
		return result;
	}

	/**
	 * Guesses with a maximum preview of 3, so text previews are cut to three characters, as the
	 * "pla" check shows.
	 */
	private Callback guess(String name, byte[] content, String description) throws Exception
	{
		Callback result = ResourceLoader.guessFileType(file(name, content), 3);
		assertEquals(description, result.getDescription());
		return result;
	}

	@Test
	void loadsIconsImagesAndTextFromClassPathAndFiles() throws Exception
	{
		// The class-path image dot.png is 3 pixels wide.
		assertEquals(3, ResourceLoader.getImage("net/sf/brarodex/util/dot.png").getWidth(null));
		File png = new File(m_dir, "a.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals(40, ResourceLoader.getIcon(png).getIconWidth());
		assertEquals(20, ResourceLoader.getIcon(png.getPath()).getIconHeight());
		// Fitted into 10 by 10, the 40 by 20 image keeps its aspect ratio: the width shrinks by a
		// factor of 4, so the height 20 becomes 5.
		assertEquals(5, ResourceLoader.getIcon(png, 10, 10).getIconHeight());
		// The same file and bounds give the identical icon object both times.
		assertSame(ResourceLoader.getIcon(png, 10, 10), ResourceLoader.getIcon(png, 10, 10));
		// A missing file gives null, not an exception.
		assertNull(ResourceLoader.getIcon(new File(m_dir, "none.png")));

		String text = "h\u00e9llo w\u00f6rld";
		String utf8 = file("u8.txt", text.getBytes(StandardCharsets.UTF_8)).getPath();
		String utf16 = file("u16.txt", text.getBytes(StandardCharsets.UTF_16)).getPath();
		assertEquals(text, ResourceLoader.readUTF8File(utf8));
		// The count limits characters, not bytes: 2 gives "h" and "é" although "é" takes two bytes
		// in UTF-8.
		assertEquals("h\u00e9", ResourceLoader.readUTF8File(utf8, 2));
		assertEquals(text, ResourceLoader.readUTF16File(utf16));
		// Read as ISO-8859-1, each UTF-8 byte of "é" becomes its own character, so the first two
		// characters are "h" and "Ã".
		assertEquals("h\u00c3", ResourceLoader.readFile(utf8, 2, StandardCharsets.ISO_8859_1));
		// The stream read stops after 3 of the 6 characters.
		assertEquals("abc", ResourceLoader.readStream(new ByteArrayInputStream("abcdef".getBytes()), 3, StandardCharsets.UTF_8));
		assertEquals(69, ResourceLoader.getResourceAsStream("net/sf/brarodex/util/dot.png").readAllBytes().length);
	}

	@Test
	void guessesFileTypes() throws Exception
	{
		File dir = new File(m_dir, "d");
		dir.mkdir();
		// The two files of 1000 and 1048 bytes add up to the 2048 that the directory preview
		// reports.
		Files.write(new File(dir, "a").toPath(), new byte[1000]);
		Files.write(new File(dir, "b").toPath(), new byte[1048]);
		// A directory is recognised even with a maximum preview of 0.
		Callback callback = ResourceLoader.guessFileType(dir.getPath(), 0);
		assertEquals("Directory", callback.getDescription());
		assertTrue(callback.getTextPreview().endsWith("Entries: 2 files, " + Formats.formattedByteCount(2048, 1)), callback.getTextPreview());

		File png = new File(m_dir, "p.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// The PNG's bytes are written again under a new name, so the image preview comes from this
		// guessed file.
		callback = guess("p.png", Files.readAllBytes(png.toPath()), "PNG image");
		assertEquals(PreviewType.IMAGE, callback.getPreviewType());
		// The image preview is fitted into 10 by 10, so the 40-pixel width becomes 10.
		assertEquals(10, callback.getImagePreview(10, 10).getIconWidth());

		// JPEG whose EXIF (little-endian TIFF) holds one tag, 0x010F make = "Tst"
		byte[] exif = { (byte)0xff, (byte)0xd8, (byte)0xff, (byte)0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
			'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0, 0x0f, 1, 2, 0, 4, 0, 0, 0, 'T', 's', 't', 0, 0, 0, 0, 0,
			(byte)0xff, (byte)0xd9 };
		// The tag from the EXIF block comes back as a property under a readable name.
		assertEquals("Tst", guess("e.jpg", exif, "JPG image").getProperties().getProperty("Equipment make"));

		File zip = new File(m_dir, "z.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("inner.txt"));
			zos.write("zipped".getBytes());
		}
		// The name "z" has no extension, so the zip is recognised by its content, and its preview
		// lists the entry names.
		assertTrue(guess("z", Files.readAllBytes(zip.toPath()), "Zip file").getTextPreview().contains("inner.txt"));

		String html = "<!DOCTYPE html><html><body>Hi</body></html>";
		assertEquals(html, guess("h", html.getBytes(), "HTML file").getHtmlPreview());
		assertEquals("text", guess("t16", "text".getBytes(StandardCharsets.UTF_16), "Text file").getTextPreview());
		assertEquals("\ufefftext", guess("t8", "\ufefftext".getBytes(StandardCharsets.UTF_8), "Text file").getTextPreview());
		callback = guess("t", "plain text".getBytes(), "Text file");
		assertEquals(PreviewType.TEXT, callback.getPreviewType());
		assertEquals("pla", callback.getTextPreview());
		// The three bytes 1, 2, 3 match no handler, so the result is null.
		assertNull(ResourceLoader.guessFileType(file("bin", new byte[] { 1, 2, 3 }), 0));
		// by name, a resource in a jar on the class path (JUnit's licence)
		assertEquals("Text file", ResourceLoader.guessFileType("META-INF/LICENSE.md", 3).getDescription());
	}

	@Test
	void registersHandlerFromJarAddedAtRunTime() throws Exception
	{
		// A handler that only accepts names ending in ".h" and returns null for any other file.
		File src = file("H.java", ("package h; import java.io.File;"
			+ " public class H implements net.sf.brarodex.util.ResourceLoader.FileTypeHandler {"
			+ " public Callback getCallback(byte[] header, File file, int maxPreview) {"
			+ " return !file.getName().endsWith(\".h\") ? null : new CallbackAdapter() {"
			+ " public PreviewType getPreviewType() { return PreviewType.TEXT; }"
			+ " public String getDescription() { return \"H file\"; } }; } }").getBytes());
		// The folder or jar that holds ResourceLoader's classes serves as the class path for
		// compiling H.
		String classes = new File(ResourceLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The compiler returns 0 on success and writes the classes under m_dir/h.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", m_dir.getPath(), src.getPath()));
		File jar = new File(m_dir, "h.jar");
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
			// The anonymous CallbackAdapter inside H compiles to H$1.class, so that file has to go
			// into the jar too.
			for (String name : new String[] { "H.class", "H$1.class" }) {
				jos.putNextEntry(new ZipEntry("h/" + name));
				jos.write(Files.readAllBytes(new File(m_dir, "h/" + name).toPath()));
			}
		}
		// The registration string joins the jar path and the class name with Env.PATH_SEP.
		ResourceLoader.registerFileTypeHandler(jar.getPath() + Env.PATH_SEP + "h.H");
		assertEquals("H file", ResourceLoader.guessFileType(file("x.h", "h".getBytes()), 0).getDescription());
	}
}
