/*
 * Tests the UI framework through one shared UiApp, built from UiApp.xml with no settings file, and
 * through one UiApp started in its own JVM. Most checks run on the event thread through
 * invokeAndWait, where the Swing components are read and clicked. The shared instance is built
 * once before all tests, and the file-tree tests reuse its x_main_files tree and wait for its
 * nodes. The settings test reads back the file that the separate process writes at exit.
 */
package net.sf.brarodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.util.Config;
import net.sf.brarodex.widgets.FileTree;

/**
 * The jobs of the UI framework, through UiApp and its UiApp.xml.
 */
@Timeout(60)
class UiJobsTest {
	private static UiApp s_app;

	@BeforeAll
	static void build() throws Exception {
		s_app = new UiApp();
		// An empty task returns only once AppMac's start-up work, queued ahead of it on the event
		// thread, has run, so every test sees the built UI.
		EventQueue.invokeAndWait(() -> { });
	}

	/** The program gets the UI it declares, with its fields, handlers and actions. */
	@Test
	void declaredUiIsBuiltAndWired() throws Exception {
		EventQueue.invokeAndWait(() -> {
			UiApp app = s_app;
			assertTrue(app.x_main.isVisible());
			assertEquals("UI test", app.x_main.getTitle());
			assertNotNull(app.x_settings_homePage);
			assertEquals("Settings", app.x_settings.getTitle());

			// attributes
			assertEquals(new Color(0x10, 0x20, 0x30), app.x_main_status.getBackground());
			assertEquals(20, app.x_main_status.getFont().getSize());
			assertEquals(Cursor.HAND_CURSOR, app.x_main_status.getCursor().getType());
			// The status label's parent carries the declared 5-pixel border on each side; the
			// insets are read without a component.
			assertEquals(new Insets(5, 5, 5, 5), ((JComponent) app.x_main_status.getParent()).getBorder().getBorderInsets(null));
			assertTrue(app.x_settings_homePage.getBorder() instanceof EtchedBorder); // over the field's own border
			assertSame(app.getMenu("main_context"), app.x_main_status.getComponentPopupMenu());
			assertEquals("Ready", app.x_main_status.getText());

			// handler by name, mnemonic from the content
			app.x_main_go.doClick();
			// doClick reaches main_go_onPress, the handler found by the button's name.
			assertEquals(1, app.m_goPressed);
			assertEquals("Go", app.x_main_go.getText());
			assertEquals(KeyEvent.VK_G, app.x_main_go.getMnemonic());

			// one action for menu item, tool button and accelerator
			JMenu file = app.x_main.getJMenuBar().getMenu(0);
			assertEquals("File", file.getText());
			assertEquals(KeyEvent.VK_F, file.getMnemonic());
			file.getItem(0).doClick();
			assertEquals(1, app.m_opened);
			JComponent content = (JComponent) app.x_main.getContentPane();
			KeyStroke shortcutO = KeyStroke.getKeyStroke('O', UIBuilder.SHORTCUT_MASK);
			// The accelerator is bound on the content pane for WHEN_IN_FOCUSED_WINDOW, and its key
			// must lead to the same Action object that the menu item uses.
			Object key = content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(shortcutO);
			assertSame(app.getAction("open"), content.getActionMap().get(key));
			JToolBar toolbar = null;
			// The toolbar is found among the content pane's children; its first button holds the
			// open action and its second the wrap toggle.
			for (Component c : content.getComponents())
				if (c instanceof JToolBar)
					toolbar = (JToolBar) c;
			assertSame(app.getAction("open"), ((AbstractButton) toolbar.getComponent(0)).getAction());

			// a checkable action keeps its menu item and toggle button in step
			JCheckBoxMenuItem wrapItem = (JCheckBoxMenuItem) file.getItem(2);
			JToggleButton wrapButton = (JToggleButton) toolbar.getComponent(1);
			// Clicking either control flips the wrap action through doWrap; each pair of
			// assertions checks that the other control followed.
			wrapItem.doClick();
			assertTrue(app.getAction("wrap").isChecked());
			assertTrue(wrapButton.isSelected());
			wrapButton.doClick();
			assertFalse(app.getAction("wrap").isChecked());
			assertFalse(wrapItem.getState());

			// closing the main window ends the program
			app.x_main.dispatchEvent(new WindowEvent(app.x_main, WindowEvent.WINDOW_CLOSING));
			// With no settings file, doExit only counts, so the shared program stays up for the
			// other tests.
			assertEquals(1, app.m_exits);
		});
	}

	/** Settings are read at start and written at exit; the dialog's fields go to and from them. */
	@Test
	void settingsReadAtStartWrittenAtExit(@TempDir Path dir) throws IOException, InterruptedException {
		File settings = dir.resolve("settings.properties").toFile();
		try (Writer w = new FileWriter(settings)) {
			// The values that the child process should show in its dialog and then overwrite.
			w.write("homePage=start\nflag=true\n");
		}
		// Runs UiApp.main in a separate JVM on this test's class path, because AppMac's exit there
		// ends that process.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), UiApp.class.getName(), settings.getPath()));
		// Error output is merged, so the assertion messages show everything the program printed.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// 40 seconds leaves room inside the class's 60-second timeout.
		assertTrue(process.waitFor(40, TimeUnit.SECONDS));
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.exitValue(), output);
		// main prints the dialog's values after configToDialog; "start true" shows that both keys
		// reached the components.
		assertTrue(output.contains("shown start true"), output);
		Config written = new Config();
		try (Reader r = new FileReader(settings)) {
			written.load(r);
		}
		// The program set homePage to "changed" and cleared flag, so these values show that
		// dialogToConfig ran and that the file was written at exit.
		assertEquals("changed", written.getProperty("homePage"));
		assertEquals("false", written.getProperty("flag"));
		// The first line is a comment naming UiApp and the "1.0" that beforeUIBuilt passes to
		// readWriteConfig.
		assertTrue(Files.readString(settings.toPath()).startsWith("#UiApp 1.0"));
	}

	/** A file tree made with showHiddenFiles="true" shows hidden folders. */
	@Test
	void fileTreeShowsHiddenFoldersWhenAsked(@TempDir Path dir) throws Exception {
		// A dot-named folder, expected to appear only because the tree is declared with
		// showHiddenFiles="true".
		Files.createDirectories(dir.resolve(".secret"));
		FileTree tree = s_app.x_main_files;
		EventQueue.invokeAndWait(() -> {
			try {
				tree.expandTo(dir.toFile());
			} catch (IOException x) {
				throw new RuntimeException(x);
			}
		});
		// The children appear later, so the selected node is polled every 100 ms for up to 10
		// seconds.
		long end = System.currentTimeMillis() + 10_000;
		boolean found = false;
		while (!found && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// expandTo leaves the target folder selected, and its children are searched for
			// ".secret".
			TreePath selected = tree.getSelectionPath();
			Object node = selected.getLastPathComponent();
			for (int i = 0; i < tree.getModel().getChildCount(node); i++)
				found |= ".secret".equals(tree.getModel().getChild(node, i).toString());
		}
		assertTrue(found);
	}

	/** A folder that the event thread and another thread add at once gets one node. */
	@Test
	void fileTreeAddsAFolderOnceFromTwoThreads(@TempDir Path dir) throws Exception {
		File folder = Files.createDirectories(dir.resolve("a")).toFile();
		FileTree tree = s_app.x_main_files;
		CountDownLatch go = new CountDownLatch(1);
		// This task blocks the event thread until the latch opens, so nothing queued behind it
		// runs before then.
		EventQueue.invokeLater(() -> {
			try {
				go.await();
				tree.expandTo(folder);
			} catch (Exception x) {
				throw new RuntimeException(x);
			}
		});
		// Calls expandTo off the event thread for the same folder as the queued task.
		Thread other = new Thread(() -> {
			try {
				tree.expandTo(folder);
			} catch (IOException x) {
				throw new RuntimeException(x);
			}
		});
		other.start();
		// The other thread checks the tree, then waits for its insert behind the event thread's task.
		while (other.isAlive() && Thread.State.WAITING != other.getState())
			Thread.sleep(10);
		// Opens the latch only once the other thread waits, so both calls target the folder before
		// either insert runs.
		go.countDown();
		other.join();
		EventQueue.invokeAndWait(() -> {
			// Walks the selected path from the folder up to the root and checks that each node's
			// name occurs exactly once among its parent's children; a doubled "a" would count 2.
			for (TreePath path = tree.getSelectionPath(); null != path.getParentPath(); path = path.getParentPath()) {
				Object parent = path.getParentPath().getLastPathComponent();
				int same = 0;
				for (int i = 0; i < tree.getModel().getChildCount(parent); i++)
					same += path.getLastPathComponent().toString().equals(tree.getModel().getChild(parent, i).toString()) ? 1 : 0;
				assertEquals(1, same, path.toString());
			}
		});
	}
}
