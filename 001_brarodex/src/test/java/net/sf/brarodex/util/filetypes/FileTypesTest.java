/*
 * Registers the file type handlers once for the class, then checks that
 * ResourceLoader.guessFileType picks the right one for images, zip archives, HTML, UTF-16 text,
 * text with a byte-order mark and comma, tab or pipe separated tables, with the expected
 * description and previews. Each guess first writes its content to a named file in the temporary
 * folder. Registration order matters, as the second test shows: handlers registered earlier are
 * tried first.
 */
package net.sf.brarodex.util.filetypes;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.util.Env;
import net.sf.brarodex.util.ResourceLoader;
import net.sf.brarodex.util.ResourceLoader.FileTypeHandler.Callback;
import net.sf.brarodex.util.ResourceLoader.FileTypeHandler.PreviewType;

class FileTypesTest {

	@TempDir
	File m_dir;

	/** CSVFile comes before UTF8bomFile, so a CSV file with a byte-order mark is a CSV file. */
	@BeforeAll
	static void register() {
		for (final String handler : new String[] { "GIFImage", "JPGImage", "PNGImage", "BMPImage", "ZipFile",
				"HTMLFile", "UTF16File", "CSVFile", "TSVFile", "PSVFile", "SpshFile", "UTF8bomFile" }) {
			ResourceLoader.registerFileTypeHandler("net.sf.brarodex.util.filetypes." + handler);
		}
	}

	private Callback guess(final String name, final byte[] content) throws IOException {
		final File file = new File(m_dir, name);
		Files.write(file.toPath(), content);
		return ResourceLoader.guessFileType(file, 0);
	}

	private Callback guess(final String name, final String content) throws IOException {
		return guess(name, content.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void typesAndPreviews() throws IOException {
		final BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		for (final String type : new String[] { "GIF", "JPG", "PNG", "BMP" }) {
			final File file = new File(m_dir, "pic." + type);
			ImageIO.write(image, type, file);
			final Callback callback = ResourceLoader.guessFileType(file, 0);
			assertEquals(type + " image", callback.getDescription());
			assertEquals(PreviewType.IMAGE, callback.getPreviewType());
			// The 40 by 20 image fitted into 20 by 20 keeps its 2:1 shape, so its height is 10.
			assertEquals(10, callback.getImagePreview(20, 20).getIconHeight(), type);
		}

		final File zip = new File(m_dir, "files.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry holds no data but is still listed, indented by a tab under "Entries:".
			out.putNextEntry(new ZipEntry("dir/one.txt"));
		}
		assertEquals("Entries:" + Env.NL + "\tdir/one.txt", ResourceLoader.guessFileType(zip, 0).getTextPreview().trim());

		// Leading blanks before the doctype still mark it as HTML, and the HTML preview is the
		// text unchanged.
		final Callback html = guess("page", "  <!DOCTYPE html><p>Hi");
		assertEquals("HTML file", html.getDescription());
		assertEquals("  <!DOCTYPE html><p>Hi", html.getHtmlPreview());
		// String.getBytes with UTF_16 writes a byte-order mark followed by big-endian characters;
		// the preview decodes them back to the text.
		assertEquals("wide", guess("wide", "wide".getBytes(StandardCharsets.UTF_16)).getTextPreview());
		assertEquals("Text file (UTF-8 with b.o.m.)", guess("bom.txt", "\uFEFFbom").getDescription());
		// The byte-order mark is dropped from the text preview.
		assertEquals("bom", guess("bom.txt", "\uFEFFbom").getTextPreview());

		final Callback csv = guess("t.CSV", "name,\"a,b\",c\nlonger name,2\n");
		assertEquals("CSV file", csv.getDescription());
		assertEquals(PreviewType.TEXT, csv.getPreviewType());
		// Each cell with its separator is padded to the widest in its column: "name," is 5
		// characters and "longer name," 12, so 7 spaces follow. The quoted "a,b" stays one cell,
		// and the shorter second row still ends with a separator after its last cell.
		assertEquals("name,       \"a,b\",c" + Env.NL + "longer name,2,", csv.getTextPreview().trim());
		// Tab tables show the tab as a space: "a " is padded to the width of "ccc ", 4 characters;
		// pipes stay, so "a|" is padded to "ccc|".
		assertEquals("a   bb" + Env.NL + "ccc d", guess("t.tsv", "a\tbb\nccc\td\n").getTextPreview().trim());
		assertEquals("a|  bb" + Env.NL + "ccc|d", guess("t.psv", "a|bb\nccc|d\n").getTextPreview().trim());
		assertEquals("Spsh file", guess("t.spsh", "a\tbb\n").getDescription());
	}

	@Test
	void handlersFirstInRegistrationOrderThenOwnChecks() throws IOException {
		// The CSV handler is registered before UTF8bomFile, so it claims this file despite the
		// byte-order mark.
		assertEquals("CSV file", guess("bom.csv", "\uFEFFa,b").getDescription());
		assertEquals("Text file (UTF-16)", guess("wide", "w".getBytes(StandardCharsets.UTF_16)).getDescription());
		assertEquals("Text file", guess("plain.txt", "G").getDescription());
		// Bytes that no check accepts give null, not a default type.
		assertNull(guess("binary", new byte[] { 1, 2 }));
	}

}
