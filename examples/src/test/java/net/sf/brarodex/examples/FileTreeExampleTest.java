/*
 * Starts FileTreeExample in this JVM on a temporary folder tree, finds its FileTree among the open
 * frames and waits until the start folder is selected with its children loaded. The hidden folder
 * must not be shown. Folders are loaded one level below the one shown, so "deeper" only appears
 * after "sub" is expanded. waitFor polls because the tree fills in while the test thread waits.
 */
package net.sf.brarodex.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.widgets.FileTree;

/**
 * Job 3: FileTreeExample shows a file tree expanded to the folder named on its command line.
 */
@Timeout(60)
class FileTreeExampleTest {

	@Test
	void treeOpensAtTheFolderAndLoadsSubfoldersOnExpansion(@TempDir Path dir) throws Exception {
		Path start = Files.createDirectories(dir.resolve("start"));
		Files.createDirectories(start.resolve("sub/deep/deeper"));
		Files.createDirectories(start.resolve(".hidden"));
		FileTreeExample.main(new String[] {start.toString()});
		// An empty task is run on the event thread and waited for, so events already queued are
		// handled first.
		EventQueue.invokeAndWait(() -> { });
		FileTree tree = null;
		for (Frame frame : Frame.getFrames())
			tree = null == tree ? find(frame) : tree;
		FileTree fileTree = tree;
		// toRealPath resolves links such as a linked temporary folder, so the comparison matches
		// the file that the tree reports.
		File startFile = start.toRealPath().toFile();

		TreePath startPath = waitFor(() -> {
			TreePath selected = fileTree.getSelectionPath();
			return null != selected && startFile.equals(FileTree.pathToFile(selected)) && null != child(selected, "sub") ? selected : null;
		});
		assertNull(child(startPath, ".hidden"));
		TreePath subPath = child(startPath, "sub");
		TreePath deepPath = child(subPath, "deep");
		assertNotNull(deepPath);
		// Before "sub" is expanded, the children of "deep" are not loaded yet.
		assertNull(child(deepPath, "deeper"));

		// Expanding "sub" loads the level below its children, which adds "deeper".
		EventQueue.invokeAndWait(() -> fileTree.expandPath(subPath));
		assertEquals("deeper", waitFor(() -> child(deepPath, "deeper")).getLastPathComponent().toString());
	}

	/**
	 * Returns the first FileTree found depth-first, or null if there is none.
	 */
	private static FileTree find(Component c) {
		if (c instanceof FileTree)
			return (FileTree) c;
		FileTree result = null;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				result = null == result ? find(child) : result;
		return result;
	}

	private static TreePath child(TreePath path, String name) {
		Object node = path.getLastPathComponent();
		for (int i = 0; i < ((TreeNode) node).getChildCount(); i++) {
			Object child = ((TreeNode) node).getChildAt(i);
			// Nodes are matched by their toString, the folder name shown.
			if (name.equals(child.toString()))
				return path.pathByAddingChild(child);
		}
		return null;
	}

	/**
	 * Tries up to 100 times, 100 ms apart (about 10 seconds), and fails if the result is still
	 * null.
	 */
	private static <T> T waitFor(Supplier<T> test) throws InterruptedException {
		T result = null;
		for (int i = 0; null == result && i < 100; i++) {
			Thread.sleep(100);
			result = test.get();
		}
		assertNotNull(result);
		return result;
	}
}
