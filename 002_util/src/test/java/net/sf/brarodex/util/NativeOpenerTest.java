/*
 * Checks that NativeOpener hands a file to the platform's open handler by running main in a
 * separate JVM, whose environment from TestSupport.recorder points that handler at a script that
 * writes down what it opens; the recorded path must end with the file's path.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeOpenerTest
{
	@TempDir File m_dir;

	@Test
	void opensFileWithPlatformHandler() throws Exception
	{
		File note = new File(m_dir, "note.txt");
		Files.writeString(note.toPath(), "note");
		// The child JVM gets the recorder environment; result[0] is its exit code and result[1]
		// its combined output, which is shown as the failure message if the code is not 0.
		Object[] result = TestSupport.java(TestSupport.recorder(m_dir), NativeOpenerTest.class, note.getPath());
		assertEquals(0, result[0], (String)result[1]);
		assertTrue(TestSupport.opened(m_dir).endsWith(note.getPath()));

		// Neither java.awt.Desktop nor a command can edit or open a prompt here.
		assertEquals("Edit operation not supported.", assertThrows(IOException.class, () -> NativeEditor.open(note)).getMessage());
		assertThrows(UnsupportedOperationException.class, () -> NativeCommandPrompt.open(m_dir, "Prompt"));
	}

	/**
	 * Entry point of the child JVM; the explicit exit ends the process even if opening left other
	 * threads running.
	 */
	public static void main(String[] args) throws Exception
	{
		NativeOpener.open(new File(args[0]));
		System.exit(0);
	}
}
