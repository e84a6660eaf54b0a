/*
 * Tests FileUtils' chooser building, file icon and path helpers, and the modal chooseFile dialog.
 * The second test starts chooseFile on the event thread, polls from the test thread until the
 * chooser dialog shows, approves a file on the event thread, and reads the result from a
 * CompletableFuture.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

	@TempDir
	File m_dir;

	@Test
	void chooserFilterIconsAndNames() throws Exception {
		final File txt = new File(m_dir, "a.txt");
		txt.createNewFile();
		final JFileChooser chooser = FileUtils.makeFileChooser(m_dir, "Text", "txt", "md");
		assertEquals("Text", chooser.getFileFilter().getDescription());
		assertTrue(chooser.getFileFilter().accept(txt));
		// Folders pass the filter whatever their name, so the user can still move between them.
		assertTrue(chooser.getFileFilter().accept(m_dir));
		assertFalse(chooser.getFileFilter().accept(new File(m_dir, "b.png")));
		assertNotNull(FileUtils.getIcon(txt));

		final File sub = new File(m_dir, "sub");
		sub.mkdir();
		// The ".." is resolved away, so the result equals the canonical file and its name is the
		// last name of that resolved path.
		assertEquals(txt.getCanonicalFile(), FileUtils.getNamedFile(new File(sub, "../a.txt")));
		assertEquals("a.txt", FileUtils.getName(new File(sub, "../a.txt")));
		assertEquals(m_dir, FileUtils.getGrandparent(new File(sub, "x")));
		assertEquals(m_dir.getParentFile(), FileUtils.getGreatGrandparent(new File(sub, "x")));
		// A path with too few names has no grandparent and gives null, as "/x" has no
		// great-grandparent.
		assertNull(FileUtils.getGrandparent(new File("x")));
		assertNull(FileUtils.getGreatGrandparent(new File("/x")));
	}

	@Test
	void chooseFileReturnsTheApprovedFile() throws Exception {
		final File txt = new File(m_dir, "a.txt");
		txt.createNewFile();
		final CompletableFuture<File> chosen = new CompletableFuture<>();
		// invokeLater rather than invokeAndWait, since chooseFile blocks in its modal dialog until
		// it closes and the test thread must stay free to find and approve it.
		SwingUtilities.invokeLater(() -> chosen.complete(FileUtils.chooseFile(null, m_dir, "Text", "txt")));
		final JFileChooser chooser = showingChooser();
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(txt);
			chooser.approveSelection();
		});
		// The 10-second limit turns a dialog that never closes into a failure instead of a hang.
		assertEquals(txt, chosen.get(10, TimeUnit.SECONDS));
	}

	private static JFileChooser showingChooser() throws InterruptedException, IOException {
		// Up to 200 tries 50 ms apart, about 10 seconds in all.
		for (int i = 0; i < 200; i++) {
			for (final Window w : Window.getWindows()) {
				// Only a showing dialog whose first content component is a JFileChooser counts, so
				// other windows are passed over.
				if (w.isShowing() && w instanceof JDialog && 0 < ((JDialog) w).getContentPane().getComponentCount()
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
			Thread.sleep(50);
		}
		throw new IOException("No file chooser showed");
	}

}
