/*
 * Runs the command-line tools in two ways: run calls a main inside this JVM with System.out and
 * System.in swapped for in-memory buffers and returns what was printed, while exitCode starts a
 * new JVM so an exit status can be observed without ending the test JVM. The zip helper builds a
 * two-entry archive for the ZipDump checks.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.util.text.Filters;

/** The command-line tools of this tree: ZipDump, ExifReader and Filters. */
class ToolsTest
{
	@TempDir
	Path m_dir;

	/**
	 * a.txt holds 17 bytes, the size that the ZipDump check expects.
	 */
	static File zip(Path dir) throws Exception
	{
		File file = dir.resolve("t.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write("hello hello hello".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("dir/b.txt"));
			out.write("world".getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	static String run(Class<?> main, String stdin, String... args) throws Exception
	{
		// The real streams are saved so that finally restores them even when main throws;
		// otherwise later output would go into the buffer.
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
			System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
			// The cast to Object passes args as the one String[] parameter instead of spreading it
			// as separate varargs.
			main.getMethod("main", String[].class).invoke(null, (Object)args);
		}
		finally {
			System.setOut(out);
			System.setIn(in);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	/** Exit code of the tool run as its own program. */
	static int exitCode(Class<?> main, String... args) throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Four fixed items, the java binary, -cp, the class path and the class name, come before
		// the tool's own arguments.
		String[] command = new String[args.length + 4];
		command[0] = java;
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = main.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		// waitFor returns the child process's exit code.
		return new ProcessBuilder(command).redirectErrorStream(true).start().waitFor();
	}

	@Test
	void zipDumpListsEntriesAndExitsWithItsCodes() throws Exception
	{
		File zip = zip(m_dir);
		String out = run(ZipDump.class, "", "-name", "-count", "-size", zip.getPath());
		assertTrue(out.contains("Zip file: " + zip.getPath()), out);
		assertTrue(out.contains("Entry count: 2"), out);
		assertTrue(out.contains("\ta.txt") && out.contains("\tdir/b.txt"), out);
		assertTrue(out.contains("Size: 17 ("), out);
		// Options that were not asked for, such as time stamps, print nothing.
		assertFalse(out.contains("Time stamp"), out);
		assertTrue(run(ZipDump.class, "", "-h").startsWith("ZipDump - displays list of zip file contents"));

		File notZip = m_dir.resolve("bad.zip").toFile();
		Files.writeString(notZip.toPath(), "no zip here");
		// With no arguments ZipDump exits with 2; with a file that is not a zip it exits with 3.
		assertEquals(2, exitCode(ZipDump.class));
		assertEquals(3, exitCode(ZipDump.class, notZip.getPath()));
	}

	@Test
	void exifReaderPrintsOneLinePerTag() throws Exception
	{
		// The image path is relative to the working directory, so the test expects to run from the
		// module folder.
		String out = run(ExifReader.class, "", new File("src/test/resources/exif.jpg").getPath());
		assertTrue(out.contains("Equipment make: TestCam" + Env.NL), out);
		assertTrue(out.contains("Date/time original: 2024:01:02 03:04:05" + Env.NL), out);
		assertTrue(out.contains("Exposure time: 1/100 seconds"), out);
		assertTrue(out.contains("LensSpecification: [24.0, 70.0, 2.8, 4.0]" + Env.NL), out);
	}

	@Test
	void filtersLineUpLiteralAndRegex() throws Exception
	{
		String nl = Env.NL;
		// lineUp pads the text before the first "=" to the widest such text: "a" gets spaces up to
		// the width of "bbbb", and a line without "=" passes through unchanged.
		assertEquals("a    = 1" + nl + "bbbb = 2" + nl + "no match" + nl,
				run(Filters.class, "a = 1\nbbbb = 2\nno match\n", "lineUp", "="));
		// An argument starting with "/" is taken as a regex; the text before each match is padded,
		// so "x" is widened to the 4 characters of "xxxx" and "1" lines up with "22".
		assertEquals("x   1 y" + nl + "xxxx22 z" + nl,
				run(Filters.class, "x1 y\nxxxx22 z\n", "lineUp", "/[0-9]+"));
		// An unknown filter command prints a message instead of filtering.
		assertTrue(run(Filters.class, "", "sort", "x").startsWith("Unexpected filter command"));
	}
}
