/*
 * Drives the Jemi browser through its real Swing window, against a MollyBrown Gemini server and a
 * SpartanServer that both serve content written by start. A single Jemi is shared by all tests,
 * and they run in method-name order, so each job inherits the history, settings, bookmarks, feeds
 * and certificate pins the earlier jobs left behind. Components are read and changed only through
 * get and act, which run on the event thread and wait for it. waitFor polls for the results of
 * background work, and showing, answer, input and press reach modal dialogs once they appear. Some
 * jobs start a separate JVM with run, under a home folder of its own, to check start-up, exit and
 * what is saved.
 */
package net.sf.brarodex.gemini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.sf.brarodex.stubs.spartan.SpartanServer;

/**
 * Jemi's jobs in its real window (under Xvfb), against molly-brown and the Spartan stand-in. One
 * Jemi runs for the whole class, with its home folder in a temp folder; the tests run in order.
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.MethodName.class)
class JemiTest
{
	/**
	 * Static, so every test shares one temp folder, and the servers' files stay there for the
	 * whole class.
	 */
	@TempDir
	static Path s_dir;
	static MollyBrown s_molly;
	static SpartanServer s_spartan;
	static Jemi s_jemi;
	static String s_base;

	@BeforeAll
	static void start() throws Exception
	{
		Path home = Files.createDirectories(s_dir.resolve("home"));
		// Set before Jemi is built, so it reads and writes .jemi.properties in the temp home and
		// not in the real one.
		System.setProperty("user.home", home.toString());
		s_molly = new MollyBrown(s_dir.resolve("gemini"));
		// The server picks its own port, so every URL is built from it.
		s_base = "gemini://localhost:" + s_molly.port + "/";
		Path docs = s_dir.resolve("gemini/docs");
		// The very long word gives the page a word whose zero-width wrap spaces job06 expects
		// copying to strip.
		Files.writeString(docs.resolve("index.gmi"), "# Capsule\nWelcome here.\nPneumonoultramicroscopicsilicovolcanoconiosis\n## Links\n=> page2.gmi Second page\n"
				+ "=> sub/deep.gmi Deep page\n=> /feed.gmi A feed\n=> blob.bin Data\n");
		// Eighty filler lines make page2 taller than the window, so scrolling can be measured.
		Files.writeString(docs.resolve("page2.gmi"), "# Second page\n" + "Filler line\n".repeat(80) + "## End part\nLast words\n");
		Files.createDirectories(docs.resolve("sub"));
		Files.writeString(docs.resolve("sub/deep.gmi"), "# Deep\n=> ../index.gmi Up\n");
		// The dated link labels make the page a feed; job09 expects the later date to be listed
		// first.
		Files.writeString(docs.resolve("feed.gmi"), "# Feed\n=> page2.gmi 2024-01-02 Older\n=> sub/deep.gmi 2024-03-04 Newer\n");
		// Bytes with a type Jemi cannot show, used by the save path in job11.
		Files.write(docs.resolve("blob.bin"), new byte[] { 0, 1, 2 });
		// With an empty query the script answers status 11, Gemini's sensitive-input prompt;
		// otherwise it echoes the query after "Got". It must be executable to run as CGI.
		Files.setPosixFilePermissions(Files.writeString(docs.resolve("cgi/secret"), "#!/bin/sh\nif [ -z \"$QUERY_STRING\" ]; then "
				+ "printf '11 Password?\\r\\n'; else printf '20 text/gemini\\r\\nGot %s\\n' \"$QUERY_STRING\"; fi\n"),
				PosixFilePermissions.fromString("rwxr-xr-x"));
		// A small PNG with one white pixel on black, which job05 expects to turn into ASCII art
		// containing '@'.
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFFFFFF);
		ImageIO.write(image, "png", docs.resolve("pic.png").toFile());
		Path spartan = Files.createDirectories(s_dir.resolve("spartan"));
		// A Spartan upload link to /up, used by job12.
		Files.writeString(spartan.resolve("index.gmi"), "# Spartan\n=: /up Send\n");
		// Port 0 lets the server choose a free port, which is read back with getPort.
		s_spartan = new SpartanServer(0, spartan);
		// Home page, search URL, one search engine, window geometry, zoom and split position;
		// job01 checks that each of them is applied.
		Files.writeString(home.resolve(".jemi.properties"), "homePage=" + s_base + "\nsearchUrl=" + s_base + "cgi/ask?%s\n"
				+ "searchLabels.0=Ask\nsearchUrls.0=" + s_base + "cgi/ask?%s\nwidth=800\nheight=600\nleft=20\ntop=30\nzoom=128\nsplit=250\n");
		s_jemi = new Jemi();
		// The window is built and the home page is loaded without waiting, so this polls until
		// both show; exceptions thrown while polling count as not ready yet.
		waitFor(() -> null != s_jemi.x_main && s_jemi.x_main.isShowing() && text().contains("Welcome"), "home page");
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_molly.close();
	}

	@Test
	void job01Start() throws Exception
	{
		// Started at the home page, with the saved size, position and zoom:
		assertEquals(s_base, get(() -> s_jemi.x_main_location.getText()));
		assertEquals(800, s_jemi.x_main.getWidth());
		assertEquals(20, s_jemi.x_main.getX());
		assertEquals(128, s_jemi.x_main_zoom.getValue());
		assertEquals(250, get(() -> s_jemi.x_main_split.getDividerLocation()));
		// One page shown means one outline column.
		assertEquals(1, columns());
		// --help prints to System.out, so output is captured by swapping the stream and restored
		// in finally, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream help = new ByteArrayOutputStream();
		System.setOut(new PrintStream(help));
		try {
			Jemi.main(new String[] { "--help" });
		} finally {
			System.setOut(out);
		}

		assertTrue(help.toString().contains("--version"));
		// --version, and a start at a URL whose window is saved at exit, run in a JVM of their own:
		Path home = Files.createDirectories(s_dir.resolve("home2"));
		assertEquals("Jemi version: " + Jemi.VERSION, run(home, Jemi.class.getName(), "--version").strip());
		// Nimbus look and feel with the left side collapsed, which the separate JVM must keep when
		// it saves at exit.
		Files.writeString(home.resolve(".jemi.properties"), "lnf=Nimbus\nsplit=250\nsplitState=left\n");
		// JemiExit prints the location and the look-and-feel name, moves the window to 40,50 at
		// 640x480 and exits through the menu, which is why width 640 and top 50 are expected in
		// the saved file.
		assertEquals(s_base + "page2.gmi Nimbus", run(home, JemiExit.class.getName(), s_base + "page2.gmi").strip());
		Properties saved = new Properties();
		saved.load(Files.newBufferedReader(home.resolve(".jemi.properties")));
		assertEquals("640", saved.getProperty("width"));
		assertEquals("50", saved.getProperty("top"));
		// A collapsed side stays collapsed, and the last real position is kept for expanding:
		assertEquals("left", saved.getProperty("splitState"));
		assertEquals("250", saved.getProperty("split"));
	}

	@Test
	void job02Location() throws Exception
	{
		go(s_base + "page2.gmi");
		assertTrue(text().contains("Filler"));
		// A bare host name gets "gemini://", other text is searched:
		go("nosuch.invalid");
		assertTrue(answer("OK").contains("Could not open"));
		assertEquals("gemini://nosuch.invalid", get(() -> s_jemi.x_main_location.getText()));
		// Text containing a space is not taken as an address; it goes to searchUrl, which is
		// cgi/ask, and that script answers "Hello" plus the query.
		go("two words");
		assertTrue(text().contains("Hello two"));
	}

	@Test
	void job03Links() throws Exception
	{
		go(s_base);
		// Earlier jobs leave history behind, so the count is measured first rather than assumed.
		int columns = columns();
		JEditorPane render = s_jemi.x_main_render;
		// Hovering shows the URL in the status bar and highlights the link in the last outline
		// column.
		link(render, s_base + "page2.gmi", HyperlinkEvent.EventType.ENTERED);
		assertEquals(s_base + "page2.gmi", get(() -> s_jemi.x_main_statusbar.getText()));
		Outline last = outline(columns - 1);
		assertEquals(1, get(() -> last.getHighlighter().getHighlights().length));
		// Opening the link adds a column for the new page.
		link(render, s_base + "page2.gmi", HyperlinkEvent.EventType.ACTIVATED);
		assertTrue(text().contains("Filler"));
		assertEquals(columns + 1, columns());
		// A heading in the last outline scrolls the page:
		link(outline(columns), "#h2", HyperlinkEvent.EventType.ACTIVATED);
		assertTrue(get(() -> s_jemi.x_main_pageScroller.getVerticalScrollBar().getValue()) > 0);
		// A link in an earlier outline prunes the later columns:
		link(outline(columns - 1), s_base + "sub/deep.gmi", HyperlinkEvent.EventType.ACTIVATED);
		assertEquals(columns + 1, columns());
		assertTrue(text().contains("Deep"));
	}

	@Test
	void job04Navigation() throws Exception
	{
		go(s_base + "page2.gmi");
		go(s_base + "sub/deep.gmi");
		int columns = columns();
		// Going back removes the last column.
		act(s_jemi::doBack);
		assertTrue(text().contains("Filler"));
		assertEquals(columns - 1, columns());
		// Forward shows the page Jemi cached; Refresh fetches it again:
		Files.writeString(s_dir.resolve("gemini/docs/sub/deep.gmi"), "# Deep, changed\n=> ../index.gmi Up\n");
		act(s_jemi::doForward);
		assertFalse(text().contains("changed"));
		act(s_jemi::doRefresh);
		// Refresh replaces the page without adding a column.
		assertEquals(columns, columns());
		assertTrue(text().contains("Deep, changed"));
		// The climb marks in the location bar:
		click(s_jemi.x_main_climb);
		assertEquals(s_base + "sub/", get(() -> s_jemi.x_main_location.getText()));
		go(s_base + "sub/deep.gmi");
		click(s_jemi.x_main_climbTop);
		assertEquals(s_base, get(() -> s_jemi.x_main_location.getText()));
		act(s_jemi::doHome);
		assertTrue(text().contains("Welcome"));
		go(s_base + "page2.gmi");
		// Jump to the end, then step up: the position must drop below the end value.
		act(s_jemi::doEnd);
		int end = get(() -> s_jemi.x_main_pageScroller.getVerticalScrollBar().getValue());
		act(s_jemi::doUp);
		assertTrue(get(() -> s_jemi.x_main_pageScroller.getVerticalScrollBar().getValue()) < end);
		act(s_jemi::doTop);
		act(s_jemi::doDown);
		int down = get(() -> s_jemi.x_main_pageScroller.getVerticalScrollBar().getValue());
		assertTrue(down > 0);
		// The scroll position is kept for coming back:
		go(s_base + "sub/deep.gmi");
		act(s_jemi::doBack);
		assertEquals(down, get(() -> s_jemi.x_main_pageScroller.getVerticalScrollBar().getValue()));
		// Starting from 100%, one zoom step in is expected to give 128%; the label ends with a
		// no-break space, and the rendered HTML carries the scaled size.
		act(s_jemi::doZoom100);
		act(s_jemi::doZoomIn);
		assertEquals("128%\u00a0", get(() -> s_jemi.x_main_zoomValue.getText()));
		assertTrue(get(() -> s_jemi.x_main_render.getText()).contains("35.84"));
		act(s_jemi::doZoomOut);
		// Zooming out returns to 100, and the value is saved in the config under zoom.
		assertEquals(100, s_jemi.getConfig().getIntProperty("zoom"));
	}

	@Test
	void job05Source() throws Exception
	{
		go(s_base);
		// View source toggles: the first call shows the raw gemtext, the second shows the rendered
		// page again.
		act(s_jemi::doViewSource);
		assertTrue(text().contains("=> page2.gmi Second page"));
		act(s_jemi::doViewSource);
		assertTrue(text().contains("Welcome here."));
		// An image's source is ASCII art, with its options in a dialog:
		go(s_base + "pic.png");
		// An image's source view appears later, together with its options dialog, so it is polled
		// for instead of checked right after act.
		act(s_jemi::doViewSource);
		waitFor(() -> s_jemi.x_ascii.isShowing() && text().contains("@"), "ASCII art");
		act(s_jemi::ascii_ok_onPress);
		assertFalse(s_jemi.x_ascii.isShowing());
		assertFalse(text().contains("@"));
	}

	@Test
	void job06FindAndCopy() throws Exception
	{
		go(s_base + "page2.gmi");
		// A plain word is found regardless of case, since "filler" matches "Filler"; a leading
		// slash makes the rest a regular expression.
		for (String sought : new String[] { "filler", "/F[a-z]+r" }) {
			act(s_jemi::doFind);
			waitFor(() -> s_jemi.x_find.isShowing(), "find");
			act(() -> {
				s_jemi.x_find_sought.setSelectedItem(sought);
				s_jemi.find_ok_onPress();
			});
			// Find next must move the first highlight further into the text.
			int start = get(() -> s_jemi.x_main_render.getHighlighter().getHighlights()[0].getStartOffset());
			act(s_jemi::doFindNext);
			assertTrue(get(() -> s_jemi.x_main_render.getHighlighter().getHighlights()[0].getStartOffset()) > start);
		}

		// The newest search comes first in the history, at index 0.
		assertEquals("/F[a-z]+r", s_jemi.getConfig().getIndexedProperty("findHistory", 0));
		act(s_jemi::doFind);
		act(() -> {
			s_jemi.x_find_sought.setSelectedItem("nowhere");
			s_jemi.find_ok_onPress();
		});
		assertEquals("Could not find nowhere", answer("OK"));
		act(s_jemi::doFind);
		assertTrue(null != find(s_jemi.x_find, JLabel.class, "Find (/regex for a pattern):"));
		act(() -> {
			// An unclosed bracket is not a valid pattern and must give an error box, not an
			// exception.
			s_jemi.x_find_sought.setSelectedItem("/[unclosed");
			s_jemi.find_ok_onPress();
		});
		assertTrue(answer("OK").startsWith("Problem with find"));
		// Ctrl+C on the page copies without the zero-width spaces that let long words wrap:
		go(s_base);
		act(() -> {
			s_jemi.x_main_render.selectAll();
			// A real Ctrl+C key event goes to the pane, so Jemi's own copy binding runs.
			s_jemi.x_main_render.dispatchEvent(new KeyEvent(s_jemi.x_main_render, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
		});
		// text() removes the zero-width spaces, so this equality shows that copying removed them
		// too.
		assertEquals(text(), clipboard());
		// Hovering sets the link that doCopyLink copies.
		link(s_jemi.x_main_render, s_base + "page2.gmi", HyperlinkEvent.EventType.ENTERED);
		act(s_jemi::doCopyLink);
		assertEquals(s_base + "page2.gmi", clipboard());
	}

	@Test
	void job07Search() throws Exception
	{
		go(s_base);
		int welcome = text().indexOf("Welcome");
		// Selects the seven letters of "Welcome"; the first search menu item then searches for the
		// selection.
		act(() -> s_jemi.x_main_render.select(welcome, welcome + 7));
		act(() -> ((AbstractButton) s_jemi.getMenu("main_search").getComponent(0)).doClick());
		assertTrue(text().contains("Hello Welcome"));
		// Search engines are added, edited, moved and deleted in the settings:
		act(s_jemi::doSettings);
		waitFor(() -> s_jemi.x_settings.isShowing(), "settings");
		// Adds a second engine, "Other", at row 1, which is then selected and renamed "Second".
		act(s_jemi::settings_searchAdd_onPress);
		act(() -> {
			s_jemi.x_editSearch_label.setText("Other");
			s_jemi.x_editSearch_url.setText(s_base + "other?%s");
			s_jemi.editSearch_ok_onPress();
		});
		act(() -> s_jemi.x_settings_searchUrls.setRowSelectionInterval(1, 1));
		act(s_jemi::settings_searchEdit_onPress);
		act(() -> {
			s_jemi.x_editSearch_label.setText("Second");
			s_jemi.editSearch_ok_onPress();
		});
		// Moves Second to row 0, so row 1, deleted next, is Ask, and the confirmation names it.
		act(s_jemi::settings_searchUp_onPress);
		act(() -> s_jemi.x_settings_searchUrls.setRowSelectionInterval(1, 1));
		act(s_jemi::settings_searchDelete_onPress);
		assertTrue(answer("Yes").contains("Ask"));
		act(s_jemi::settings_ok_onPress);
		// After OK, only Second is saved, and the search menu is rebuilt to match.
		assertEquals("Second", s_jemi.getConfig().getIndexedPropertyList("searchLabels").get(0));
		assertEquals(1, s_jemi.getConfig().getIndexedPropertyList("searchUrls").size());
		assertEquals("Second", get(() -> ((AbstractButton) s_jemi.getMenu("main_search").getComponent(0)).getText()));
	}

	@Test
	void job08Bookmarks() throws Exception
	{
		go(s_base + "page2.gmi");
		act(s_jemi::doBookmark);
		go(s_base);
		// Row 1 is the second bookmark, the home page. It is renamed Start and moved up, after
		// which row 1 is page2, and that one is deleted.
		act(s_jemi::doBookmark);
		act(s_jemi::doShowBookmarks);
		assertTrue(text().contains(s_base + "page2.gmi"));
		act(s_jemi::doEditBookmarks);
		waitFor(() -> s_jemi.x_bookmarks.isShowing(), "bookmarks");
		act(() -> s_jemi.x_bookmarks_bookmarks.setRowSelectionInterval(1, 1));
		act(s_jemi::bookmarks_editBookmark_onPress);
		act(() -> {
			s_jemi.x_editBookmark_label.setText("Start");
			s_jemi.editBookmark_ok_onPress();
		});
		act(s_jemi::bookmarks_bookmarkUp_onPress);
		act(() -> s_jemi.x_bookmarks_bookmarks.setRowSelectionInterval(1, 1));
		act(s_jemi::bookmarks_deleteBookmark_onPress);
		act(s_jemi::bookmarks_ok_onPress);
		assertEquals(List.of("Start"), s_jemi.getConfig().getIndexedPropertyList("bookmarkLabels"));
		assertTrue(text().contains("Start"));
		assertFalse(text().contains("page2"));
	}

	@Test
	void job09Feeds() throws Exception
	{
		JemiConfig config = s_jemi.getConfig();
		go(s_base + "feed.gmi");
		// The feed page's dated links make the add-feed action available.
		assertTrue(get(() -> s_jemi.getAction("addFeed").isEnabled()));
		act(s_jemi::doAddFeed);
		assertEquals("Go to feeds page now?", answer("Yes"));
		assertEquals(List.of(s_base + "feed.gmi"), config.getIndexedPropertyList("feedUrls"));
		// The next update time changes after each update, so watching it shows when a background
		// update has finished.
		long first = s_jemi.nextFeedGeneration();
		act(s_jemi::settings_updateFeeds_onPress);
		// The entries show with the time of the next update:
		waitFor(() -> first != s_jemi.nextFeedGeneration() && text().contains("Newer")
				&& text().contains("Next update: " + new Date(s_jemi.nextFeedGeneration())), "feed entries");
		// The entry with the later date comes first.
		assertTrue(text().indexOf("Newer") < text().indexOf("Older"));
		act(s_jemi::doEditFeeds);
		act(() -> s_jemi.x_feeds_feeds.setRowSelectionInterval(0, 0));
		act(s_jemi::feeds_editFeed_onPress);
		act(() -> {
			s_jemi.x_editFeed_name.setText("Mine");
			s_jemi.editFeed_ok_onPress();
		});
		act(s_jemi::feeds_ok_onPress);
		assertEquals(List.of("Mine"), config.getIndexedPropertyList("feedNames"));
		// With a changed certificate, the feeds fail in the background; the errors are shown:
		String signature = config.getProperty("sig.localhost");
		config.setIndexedPropertyList("feedUrls", List.of(s_base + "feed.gmi", s_base + "gone.gmi"));
		config.setIndexedPropertyList("feedNames", List.of("Mine", "Gone"));
		config.setProperty("sig.localhost", "AA");
		act(s_jemi::settings_updateFeeds_onPress);
		waitFor(() -> s_jemi.x_feedErrors.isShowing() && 2 == s_jemi.x_feedErrors_errors.getRowCount(), "feed errors");
		act(() -> s_jemi.x_feedErrors_errors.setRowSelectionInterval(0, 0));
		// Accepting the first error's certificate puts the server's real fingerprint back as the
		// pin.
		act(s_jemi::feedErrors_accept_onPress);
		assertEquals("New certificate accepted for next feed update.", answer("OK"));
		assertEquals(signature, config.getProperty("sig.localhost"));
		act(() -> s_jemi.x_feedErrors_errors.setRowSelectionInterval(1, 1));
		// Pausing the second feed and deleting the first leaves only gone.gmi, saved with a
		// leading '#' that marks it paused.
		act(s_jemi::feedErrors_pause_onPress);
		act(() -> s_jemi.x_feedErrors_errors.setRowSelectionInterval(0, 0));
		act(s_jemi::feedErrors_delete_onPress);
		act(s_jemi::feedErrors_ok_onPress);
		assertEquals(List.of("#" + s_base + "gone.gmi"), config.getIndexedPropertyList("feedUrls"));
		// A paused feed is not fetched, so it fails no more:
		long next = s_jemi.nextFeedGeneration();
		act(s_jemi::settings_updateFeeds_onPress);
		waitFor(() -> next != s_jemi.nextFeedGeneration(), "update");
		assertEquals(List.of("Gone"), config.getIndexedPropertyList("feedNames"));
		assertEquals(List.of(), config.getIndexedPropertyList("feedErrorUrls"));
		// A feed that another program shows is not handed to it in the background:
		Path home = Files.createDirectories(s_dir.resolve("home3"));
		Files.writeString(home.resolve(".jemi.properties"), "feedUrls.0=http\\://localhost\\:1/feed.gmi\n");
		Path xdgOpen = Files.writeString(Files.createDirectories(s_dir.resolve("bin")).resolve("xdg-open"), "#!/bin/sh\necho \"$@\" > "
				+ s_dir.resolve("opened") + "\n");
		Files.setPosixFilePermissions(xdgOpen, PosixFilePermissions.fromString("rwxr-xr-x"));
		run(home, JemiExit.class.getName(), s_base);
		assertFalse(Files.exists(s_dir.resolve("opened")));
	}

	@Test
	void job10Settings() throws Exception
	{
		JemiConfig config = s_jemi.getConfig();
		go(s_base + "page2.gmi");
		act(s_jemi::doSettings);
		waitFor(() -> s_jemi.x_settings.isShowing(), "settings");
		// Picking the Dark preset fills the colour fields, including the #191919 background.
		act(() -> s_jemi.x_settings_fonts.setSelectedValue("Monospaced.plain", true));
		act(() -> s_jemi.x_settings_presets.setSelectedItem("Dark"));
		assertEquals("#191919", get(() -> s_jemi.x_settings_background.getText()));
		act(() -> {
			// The text colour is shown as the background of the example field, so #FF0000 makes it
			// red.
			s_jemi.x_settings_text.setText("#FF0000");
			s_jemi.x_settings_highlight.setText("#1234FF");
		});
		assertEquals(Color.RED, get(() -> s_jemi.x_settings_textExample.getBackground()));
		// Clicking the links example opens a colour chooser, and the chosen colour comes back as a
		// hex string.
		act(s_jemi::settings_linksExample_onClick);
		waitFor(() -> s_jemi.x_colour.isShowing(), "colour chooser");
		act(() -> {
			s_jemi.x_colour_chooser.setColor(new Color(0x123456));
			s_jemi.colour_ok_onPress();
		});
		assertEquals("#123456", get(() -> s_jemi.x_settings_links.getText()));
		// "Use current page" sets the home page to page2, which is being shown.
		press(s_jemi.x_settings, "Use current page");
		act(() -> {
			// The search now points at the secret script, which echoes "Got" plus the query, so
			// the later search shows which URL was used.
			s_jemi.get("settings_searchUrl").setValue(s_base + "cgi/secret?%s");
			s_jemi.x_settings_lnf.setSelectedItem("Nimbus");
		});
		act(s_jemi::settings_ok_onPress);
		assertEquals("Monospaced.plain", config.getProperty("font.family"));
		assertEquals("#FF0000", config.getProperty("text"));
		assertEquals("#123456", config.getProperty("links"));
		assertEquals(s_base + "page2.gmi", config.getProperty("homePage"));
		// The OK button's own name must not end up among the saved keys.
		assertFalse(config.containsKey("ok"));
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		assertEquals(new Color(0x191919), get(() -> s_jemi.x_main_render.getBackground()));
		go("two words");
		assertTrue(text().contains("Got two"));
		// Saved values show when the settings open again, OK without a change keeps them, and so does cancel:
		act(s_jemi::doSettings);
		assertEquals("#1234FF", get(() -> s_jemi.x_settings_highlight.getText()));
		act(s_jemi::settings_ok_onPress);
		assertEquals("#1234FF", config.getProperty("highlight"));
		act(s_jemi::doSettings);
		act(() -> s_jemi.x_settings_homePage.setText("about:jemi"));
		act(s_jemi::settings_cancel_onPress);
		assertEquals(s_base + "page2.gmi", config.getProperty("homePage"));
	}

	@Test
	void job11InfoFilesAndTypes() throws Exception
	{
		go(s_base);
		act(s_jemi::doInfo);
		// The info box is a dialog, so it is found with showing once it appears.
		JOptionPane info = showing(JOptionPane.class);
		assertEquals("Showing page info...", get(() -> s_jemi.x_main_statusbar.getText()));
		assertTrue(null != get(() -> find(info, JLabel.class, "text/gemini")));
		press(info, "OK");
		Path local = Files.writeString(s_dir.resolve("local.gmi"), "# Local file\n");
		// The chooser is approved in code, as if a file had been picked.
		act(s_jemi::doOpen);
		JFileChooser chooser = showing(JFileChooser.class);
		act(() -> {
			chooser.setSelectedFile(local.toFile());
			chooser.approveSelection();
		});
		assertTrue(text().contains("Local file"));
		// Dropped files go the same way, through the page's drop target:
		File dropped = Files.writeString(s_dir.resolve("dropped.gmi"), "# Dropped file\n").toFile();
		// A real drag cannot be made here, so a drop event is built whose transfer holds only a
		// file list with one file.
		DropTarget target = get(() -> s_jemi.x_main_render.getDropTarget());
		act(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
				DnDConstants.ACTION_COPY)
		{
			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Transferable getTransferable()
			{
				return new Transferable()
				{
					@Override
					public DataFlavor[] getTransferDataFlavors()
					{
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					@Override
					public boolean isDataFlavorSupported(DataFlavor flavor)
					{
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					@Override
					public Object getTransferData(DataFlavor flavor)
					{
						return List.of(dropped);
					}
				};
			}
		}));
		assertTrue(text().contains("Dropped file"));
		// A type Jemi can't show is saved, to be handed to the system:
		go(s_base + "blob.bin");
		assertTrue(answer("Yes").contains("application/octet-stream"));
		assertTrue(answer("No").startsWith("Saved to "));
	}

	@Test
	void job12UploadsPromptsAndAbout() throws Exception
	{
		String spartan = "spartan://localhost:" + s_spartan.getPort() + "/";
		go(spartan);
		// Activating the Spartan upload link opens the upload dialog.
		link(s_jemi.x_main_render, spartan + "up", HyperlinkEvent.EventType.ACTIVATED);
		waitFor(() -> s_jemi.x_spartanUpload.isShowing(), "upload");
		act(() -> {
			s_jemi.x_spartanUpload_text.setText("typed words");
			s_jemi.spartanUpload_ok_onPress();
		});
		// A warning is confirmed before sending, and the Spartan server's reply shows the uploaded
		// text.
		assertTrue(answer("Yes").startsWith("WARNING"));
		assertTrue(text().contains("typed words"));
		Path file = Files.writeString(s_dir.resolve("up.txt"), "file words");
		go(spartan);
		link(s_jemi.x_main_render, spartan + "up", HyperlinkEvent.EventType.ACTIVATED);
		// Choosing the File option opens a file chooser.
		act(() -> ((AbstractButton) find(s_jemi.x_spartanUpload_uploadType, JRadioButton.class, "File:")).doClick());
		JFileChooser chooser = showing(JFileChooser.class);
		act(() -> {
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
		act(s_jemi::spartanUpload_ok_onPress);
		assertTrue(answer("Yes").contains(file.toString()));
		assertTrue(text().contains("file words"));
		// Gemini's input and sensitive input prompts:
		go(s_base + "cgi/ask");
		assertEquals("Your name?", input("Bob"));
		assertTrue(text().contains("Hello Bob"));
		go(s_base + "cgi/secret");
		JOptionPane secret = showing(JOptionPane.class);
		// The sensitive prompt's message is an array whose first element is the prompt, and it
		// holds a password field.
		assertEquals("Password?", ((Object[]) secret.getMessage())[0]);
		act(() -> ((JPasswordField) find(secret, JPasswordField.class)).setText("pw"));
		press(secret, "OK");
		assertTrue(text().contains("Got pw"));
		act(s_jemi::doAbout);
		assertTrue(text().contains("System properties"));
		act(s_jemi::doLicence);
		assertEquals("about:licence", get(() -> s_jemi.x_main_location.getText()));
	}

	/** @return the number of outline columns */
	static int columns() throws Exception
	{
		// Each outline column is one component of the holder.
		return get(() -> s_jemi.x_main_outlineHolder.getComponentCount());
	}

	/** @return the outline in a column */
	static Outline outline(int column) throws Exception
	{
		// Each column is a panel whose second component, at index 1, is a scroll pane with the
		// Outline as its view.
		return get(() -> (Outline) ((JScrollPane) ((JPanel) s_jemi.x_main_outlineHolder.getComponent(column)).getComponent(1))
				.getViewport().getView());
	}

	/** clicks a component, as the mouse does */
	static void click(Component component) throws Exception
	{
		// A MOUSE_CLICKED event with button 1 at 2,2 reaches mouse listeners, so this also works
		// on components that are not buttons.
		act(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false,
				MouseEvent.BUTTON1)));
	}

	static String clipboard() throws Exception
	{
		return get(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	/** @return the page's text, without the zero-width spaces that let long words wrap */
	static String text() throws Exception
	{
		// Reads the whole document on the event thread.
		return get(() -> s_jemi.x_main_render.getDocument().getText(0, s_jemi.x_main_render.getDocument().getLength())).replace("\u200B", "");
	}

	/** types an address in the location bar and goes there */
	static void go(String location) throws Exception
	{
		act(() -> {
			// Sets the location and goes there in one task, so nothing else runs in between.
			s_jemi.x_main_location.setText(location);
			s_jemi.doGo();
		});
	}

	/** runs a task on the event thread, and waits until it and what it queued have run */
	static void act(Runnable task) throws Exception
	{
		// invokeLater queues the task. Each empty invokeAndWait returns only after everything
		// queued before it has run, so four rounds also cover events the task queued, and events
		// those queued, four levels deep. Work that outlasts this is polled with waitFor.
		SwingUtilities.invokeLater(task);
		for (int i = 0; i < 4; ++i) {
			SwingUtilities.invokeAndWait(() -> {});
		}
	}

	/** @return a value got on the event thread */
	static <T> T get(Callable<T> getter) throws Exception
	{
		// Arrays let the lambda hand back its result and its exception.
		Object[] result = { null };
		Exception[] problem = { null };
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = getter.call();
			} catch (Exception x) {
				problem[0] = x;
			}
		});
		// The exception is rethrown in the caller with its own type, not wrapped by invokeAndWait.
		if (null != problem[0]) {
			throw problem[0];
		}

		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void waitFor(Callable<Boolean> test, String what) throws Exception
	{
		// Up to 200 tries, 50 ms apart, which is about ten seconds, before failing with the name
		// of what was awaited.
		for (int i = 0; i < 200; ++i) {
			try {
				if (test.call()) {
					return;
				}
			} catch (Exception x) {
				// not ready yet
			}

			Thread.sleep(50);
		}

		fail("Waited for " + what);
	}

	/** fires a hyperlink event on a link of a page, as the mouse does */
	static void link(JEditorPane pane, String href, HyperlinkEvent.EventType type) throws Exception
	{
		// Walks every element of the page; a link leaf carries an A attribute set whose HREF is
		// compared.
		Element link = get(() -> {
			ElementIterator iterator = new ElementIterator(pane.getDocument());
			for (Element element; null != (element = iterator.next());) {
				Object anchor = element.getAttributes().getAttribute(HTML.Tag.A);
				if (element.isLeaf() && anchor instanceof AttributeSet && href.equals(((AttributeSet) anchor).getAttribute(HTML.Attribute.HREF))) {
					return element;
				}
			}

			return null;
		});
		assertTrue(null != link, "link " + href);
		// The event carries a null URL, the href as its description, and the element found above
		// as its source element.
		act(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, type, null, href, link)));
	}

	/** @return the showing dialog holding a component of that class */
	static <T extends Component> T showing(Class<T> type) throws Exception
	{
		// Only showing dialogs are searched, so matching components in the main frame are ignored;
		// the match is stored as a side effect of the test.
		Object[] found = { null };
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && null != (found[0] = find(window, type))) {
					return true;
				}
			}

			return false;
		}, type.getSimpleName());
		return type.cast(found[0]);
	}

	static Component find(Container container, Class<?> type)
	{
		return find(container, type, null);
	}

	/** @return the first component of a class within a container, with that text if given */
	static Component find(Container container, Class<?> type, String text)
	{
		for (Component c : container.getComponents()) {
			// When text is given, a JLabel's own text is compared; any other component is treated
			// as a button.
			boolean match = type.isInstance(c) && (null == text || text.equals(c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText()));
			// Depth-first, so the first match in component order wins.
			Component found = match ? c : c instanceof Container ? find((Container) c, type, text) : null;
			if (null != found) {
				return found;
			}
		}

		return null;
	}

	/** @return the message of the showing message box, after pressing its button with that text */
	static String answer(String button) throws Exception
	{
		// The message is read after the button is pressed and returned as a String.
		JOptionPane pane = showing(JOptionPane.class);
		press(pane, button);
		return String.valueOf(pane.getMessage());
	}

	/** @return the prompt of the showing input box, after typing the answer and pressing OK */
	static String input(String answer) throws Exception
	{
		JOptionPane pane = showing(JOptionPane.class);
		act(() -> ((JTextField) find(pane, JTextField.class)).setText(answer));
		press(pane, "OK");
		return String.valueOf(pane.getMessage());
	}

	static void press(Container container, String text) throws Exception
	{
		// Runs on the event thread; the assertion fails when no button with that text is found.
		act(() -> assertTrue(click(container, text), text));
	}

	private static boolean click(Container container, String text)
	{
		// Depth-first search that clicks the first button whose text matches.
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
				return true;
			}
			if (c instanceof Container && click((Container) c, text)) {
				return true;
			}
		}

		return false;
	}

	/** @return what a JVM of its own printed, running a main class with the args */
	static String run(Path home, String mainClass, String... args) throws Exception
	{
		// Same classpath and a home folder of its own, passed as a system property, followed by
		// the main class and its arguments.
		List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, mainClass));
		command.addAll(List.of(args));
		// Standard error is discarded; only standard output is returned.
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
		// Programs are looked for in the test's own bin folder first:
		builder.environment().put("PATH", s_dir.resolve("bin") + File.pathSeparator + System.getenv("PATH"));
		Process process = builder.start();
		// Reads until the child closes its output. JemiExit falls through to System.exit(2) when
		// the Exit item does not end the process, so exit code 0 shows that Exit ran.
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor());
		return out;
	}
}
