/*
 * Runs a Swing browser window: a URL from the location bar, a link, a bookmark, a feed or a search
 * becomes a HistoryItem, and open looks up a ProtocolHandler, fetches through a short-lived cache,
 * renders the page as HTML into the main pane and appends an outline column for it to a row of
 * columns. The m_history list and m_historyIndex travel with those columns, and the code expects
 * the column count to be exactly one more than the index, which it checks and logs after each
 * navigation. All settings, bookmarks, feeds, searches and window geometry live in the shared
 * static JemiConfig, which the settings, bookmarks, feeds and ASCII dialogs copy into their
 * widgets on show and write back on OK. Startup runs in order: main reads flags into static
 * fields, beforeUIBuilt loads the properties file and queues set-up that needs built components,
 * and main__onLoad sizes the window and opens the first page.
 */
package net.sf.brarodex.gemini;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.HierarchyEvent;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.sf.brarodex.AppAction;
import net.sf.brarodex.AppComponent;
import net.sf.brarodex.AppMac;
import net.sf.brarodex.ButtonDecor;
import net.sf.brarodex.RadioButtonPanel;
import net.sf.brarodex.util.ActionDelayer;
import net.sf.brarodex.util.ArgsHandler;
import net.sf.brarodex.util.ComponentGetter;
import net.sf.brarodex.util.Configurator;
import net.sf.brarodex.util.Env;
import net.sf.brarodex.util.Info;
import net.sf.brarodex.util.Log;
import net.sf.brarodex.util.NativeOpener;
import net.sf.brarodex.util.ResourceLoader;
import net.sf.brarodex.util.UneditableTableModel;

public class Jemi extends AppMac implements UserInteraction, AboutProtocolHelper
{
	/**
	 * Printed by --version and passed to readWriteConfig together with the properties file path.
	 */
	static final String VERSION = "0.1.0-SNAPSHOT";
	private static final Pattern LINK_LINE_PATTERN = Pattern.compile("=>\\s*([^\\s]+)(?:\\s+(.*))?");
	/**
	 * Example: "## Links" gives group 1 "##" and group 2 "Links"; with a whole-line match, "####
	 * x" gives "###" and "# x", because at most three hashes are taken.
	 */
	static final Pattern HEADER_PATTERN = Pattern.compile("(#{1,3})\\s*(.*)"); // NB: capture 1 = hashes, 2 = rest of line

	/**
	 * Used with matches() in doGo to decide whether protocol-less text looks like a host: letters,
	 * hyphens and dots, then a dot and letters, then an optional path. "example.org/a" matches,
	 * "hello world" does not, and neither does any host containing digits or a port.
	 */
	private static final Pattern URL_NO_PROTOCOL_PATTERN = Pattern.compile("[-a-zA-Z.]+\\.[a-zA-Z]+(?:/.*)?");

	/**
	 * Format arguments in order: h1, h2, h3 and body sizes as %f points, body font family, text
	 * colour, background, link colour, then the preformatted font. %6$s reuses the text colour for
	 * the blockquote border without advancing the ordinary argument count, so the last %s still
	 * takes the ninth argument.
	 */
	static final String TEXT_GEMINI_HTML_START =
		"<html><head><title>Gemini</title><style>h1{font-size:%fpt}h2{font-size:%fpt}h3{font-size:%fpt}body{font-size:%fpt;font-family:%s;color:%s;background:%s}a{color:%s}p{margin:0;padding:0}blockquote{margin:0;padding:0;border-left:1px solid %6$s;padding-left:10px;margin-left:20px}pre{font-family:%s}</style></head>" +
		"<body style='padding:10px'>";
	/**
	 * Closes the body and html elements opened by TEXT_GEMINI_HTML_START; each rendered page is
	 * the start string, its content, then this.
	 */
	static final String TEXT_GEMINI_HTML_END = "</body></html>";
	/**
	 * Both titles are set on the edit-search dialog and editSearch_ok_onPress compares the title
	 * to choose between updating the selected row and appending a new one.
	 */
	private static final String ADD_SEARCH = "Add search";
	private static final String EDIT_SEARCH = "Edit search";
	/**
	 * One configuration object for the whole process; it is handed to Utils, both Configurators,
	 * ProtocolHandlerFactory and ImageRenderer, so a change made in any dialog is seen everywhere.
	 */
	private static final JemiConfig s_config = new JemiConfig();
	private static final Log s_log = Log.getInstance();

	/**
	 * Startup values: main fills s_initUrl, beforeUIBuilt reads the rest from the configuration,
	 * and main__onLoad applies them to the window, divider and zoom once components exist.
	 */
	private static int s_initWidth, s_initHeight;
	private static boolean s_initSetPos;
	private static int s_initLeft, s_initTop;
	private static int s_initZoom;
	private static String s_initSplitState;
	private static int s_initSplit;
	private static String s_initUrl;

	/**
	 * Reads the flags, stores an optional start URL, sets split-pane borders and then creates the
	 * window; --help returns and --version exits before any window is made.
	 */
	public static void main(String[] args)
	{
		// Read command line arguments:
		ArgsHandler ah = new ArgsHandler(new HashSet<>(), "--", args);
		// Returns before UIManager is touched or a window is created, so help output needs no
		// display.
		if (ah.getFlag("help")) {
			System.out.println("Jemi parameters (all optional):");
			System.out.println("  --help     show this help information");
			System.out.println("  --version  show the version number");
			System.out.println("  --quiet    output nothing unless Jemi has a problem");
			System.out.println("             (default output: details of convo with server)");
			System.out.println("  --debug    output quite a lot about what Jemi is doing");
			System.out.println("  --verbose  output a *huge* amount about what Jemi is doing");
			System.out.println("  [someUrl]  open Jemi at the given page");
			return;
		}

		// System.exit rather than return, so nothing after this point runs when only the version
		// is asked for.
		if (ah.getFlag("version")) {
			System.out.println("Jemi version: " + VERSION);
			System.exit(0);
		}

		// The three level flags are tested in this order and each one overwrites the level, so the
		// last given in this order wins: "--quiet --verbose" ends at VERBOSE.
		if (ah.getFlag("quiet")) {
			s_log.suppressOneMessage();
			s_log.setLevel(Log.ERROR);
		}

		if (ah.getFlag("debug")) {
			s_log.suppressOneMessage();
			s_log.setLevel(Log.DEBUG);
		}

		if (ah.getFlag("verbose")) {
			s_log.suppressOneMessage();
			s_log.setLevel(Log.VERBOSE);
		}

		// Any non-flag arguments are candidate start URLs.
		List<String> names = ah.getNames();
		// The cases fall through on purpose: with three names the default prints a warning, drops
		// into case 1 and stores the first name, then case 0 breaks; with none, s_initUrl stays
		// null and main__onLoad uses the home page.
		switch (names.size()) {
		default:
			System.err.println("Too many URLs on command line - just using the first one.");
		case 1:
			s_initUrl = names.get(0);
		case 0:
			break;
		}

		// These UIManager defaults must be in place before any split pane is built, because
		// components read them when they are created.
		UIManager.put("SplitPaneDivider.border", new BasicBorders.MarginBorder());
		UIManager.put("SplitPane.border", new BasicBorders.MarginBorder());
		new Jemi();
	}

	// Jemi fields:
	/** is the last colour chooser result OK? */
	private boolean m_colourChosen = false;
	/** the View Source toggle */
	private AppAction m_viewSourceAction;
	/** Copes with main settings dialog widget updates */
	private Configurator m_configurator;
	/** Copes with ASCII widget updates & defaults */
	private Configurator m_asciiConfigurator;
	/** Keeps track of page history */
	private final List<HistoryItem> m_history = new ArrayList<>();
	/** set while re-opening an existing history item, so it isn't added to the history again */
	private boolean m_usingHistory = false;
	/** is a contextual link menu showing for the main page? */
	private boolean m_renderPopupShowing;
	/** the link currently under the mouse */
	private String m_currentLink;
	/** has the current page finished loading? */
	private boolean m_pageLoaded = false;
	/** show main settings when opened again? */
	private boolean m_showMagicSettings = true;
	/** which item in "history" should be used when refreshing */
	private int m_historyIndex = -1;
	/** where we looked for files to open last */
	private File m_lastLocalDir;
	/** info on the current page */
	private PageInfo m_pageInfo;
	/** all pages we've fetched */
	private final Cache<Url, PageInfo> m_cache = new Cache<>(10 * 60 * 1000);
	/** zoom factor (percentage) */
	private int m_zoom = 100;
	/** supplies protocol handlers */
	private ProtocolHandlerFactory m_protocolHandlerFactory;
	/** feed title of the latest page, or null if it isn't a feed */
	private String m_feedTitle;
	/** don't triple-render the ASCII views */
	private final ActionDelayer m_asciiDelayer = new ActionDelayer("ASCII", 500);
	/** last-fetched image */
	private String m_imageSource;
	/** runs in the background, grabbing feed updates */
	private FeedUpdater m_feedUpdater;

	/** find results */
	private String m_sought;
	private int m_foundIndex;
	private JPopupMenu m_searchMenu;

	// Jemi components:
	public JFrame x_main;
	public JLayeredPane x_main_toolLayers;
	public JTextField x_main_location;
	public JLabel x_main_climb;
	public JLabel x_main_climbTop;
	public JSplitPane x_main_split;
	public JScrollPane x_main_outlineScroller;
	public JPanel x_main_outlineHolder;
	public JScrollPane x_main_pageScroller;
	public JEditorPane x_main_render;
	public JLabel x_main_statusbar;
	public JSlider x_main_zoom;
	public JLabel x_main_zoomValue;
	public JDialog x_ascii;
	public JSpinner x_ascii_aaMaxWidth;
	public JSpinner x_ascii_aaMaxHeight;
	public JCheckBox x_ascii_aaNegative;
	public JSpinner x_ascii_aaGamma;
	public JSpinner x_ascii_aaRatio;
	public JDialog x_settings;
	public JList<String> x_settings_fonts;
	public JList<String> x_settings_pFonts;
	public JTextField x_settings_text;
	public JTextField x_settings_background;
	public JTextField x_settings_links;
	public JTextField x_settings_highlight;
	public JLabel x_settings_textExample;
	public JLabel x_settings_backgroundExample;
	public JLabel x_settings_linksExample;
	public JLabel x_settings_highlightExample;
	public JEditorPane x_settings_renderedExample;
	public JComboBox<String> x_settings_presets;
	public JTextField x_settings_homePage;
	public JTable x_settings_searchUrls;
	public JComboBox<String> x_settings_lnf;
	public JDialog x_colour;
	public JColorChooser x_colour_chooser;
	public JDialog x_editSearch;
	public JTextField x_editSearch_label;
	public JTextField x_editSearch_url;
	public JDialog x_bookmarks;
	public JTable x_bookmarks_bookmarks;
	public JDialog x_editBookmark;
	public JTextField x_editBookmark_label;
	public JTextField x_editBookmark_url;
	public JDialog x_feeds;
	public JTable x_feeds_feeds;
	public JDialog x_editFeed;
	public JTextField x_editFeed_name;
	public JTextField x_editFeed_url;
	public JDialog x_feedErrors;
	public JTable x_feedErrors_errors;
	public JButton x_feedErrors_pause;
	public JButton x_feedErrors_delete;
	public JButton x_feedErrors_accept;
	public JDialog x_spartanUpload;
	public JLabel x_spartanUpload_target;
	public JLabel x_spartanUpload_description;
	public JTextField x_spartanUpload_text;
	public JTextField x_spartanUpload_file;
	public RadioButtonPanel x_spartanUpload_uploadType;
	public JDialog x_find;
	public JComboBox<String> x_find_sought;

	/**
	 * Runs before the components exist, so anything touching an x_ field is deferred to
	 * runAfterUiBuilt.
	 */
	@Override
	protected void beforeUIBuilt()
	{
		// Utils gets the config before readWriteConfig, so helpers called during loading already
		// see it.
		Utils.setConfig(s_config);
		// The properties file sits in the user's home directory and is keyed to VERSION.
		readWriteConfig(Env.USER_HOME + Env.FILE_SEP + ".jemi.properties", s_config, VERSION);
		// Adapter letting each Configurator look up widgets by name and list a window's components
		// through this object's own registry.
		ComponentGetter componentGetter = new ComponentGetter()
		{
			@Override
			public JComponent doGet(String name)
			{
				return Jemi.this.get(name).getComponent();
			}

			@Override
			public Map<String, AppComponent> doGetAll(final String window)
			{
				return Jemi.this.getAll(window);
			}
		};
		// Two configurators over the same config: one for the "settings" dialog and one for the
		// "ascii" dialog; each copies values in with configToDialog and out with dialogToConfig.
		m_configurator = new Configurator(s_config, "settings", componentGetter);
		m_asciiConfigurator = new Configurator(s_config, "ascii", componentGetter);
		// Copied into statics now because the window, slider and divider they restore do not exist
		// until later.
		s_initWidth = s_config.getIntProperty("width");
		s_initHeight = s_config.getIntProperty("height");
		// Tested separately from the value: if "left" was never stored, main__onLoad leaves the
		// window position to the platform instead of moving it to 0.
		s_initSetPos = s_config.containsKey("left");
		s_initLeft = s_config.getIntProperty("left", 0, true);
		s_initTop = s_config.getIntProperty("top");
		s_initZoom = s_config.getIntProperty("zoom", 100, true);
		s_initSplitState = s_config.getProperty("splitState");
		s_initSplit = s_config.getIntProperty("split");
		// The block below touches built components, so it is queued until the UI exists.
		runAfterUiBuilt(() ->
		{
			/* Post-build look mods & inits --------------------------------------------*/
			x_main_render.getComponentPopupMenu().addPopupMenuListener(new PopupMenuListener()
			{
				// The three callbacks keep m_renderPopupShowing in step with the page's context
				// menu; setCurrentLink ignores hover changes while it is true, so moving over the
				// menu does not clear the link the menu was opened on.
				@Override
				public void popupMenuCanceled(PopupMenuEvent e)
				{
					m_renderPopupShowing = false;
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{
					m_renderPopupShowing = false;
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
					m_renderPopupShowing = true;
				}
			});
			// Clicks and hovers in the page pane go through JemiLinkListener, which calls back
			// into this object.
			x_main_render.addHyperlinkListener(new JemiLinkListener(Jemi.this));
			// Only outline columns that already exist get a listener here; open adds one to each
			// column it creates.
			getOutlines().forEach(o -> o.addHyperlinkListener(new JemiOutlineListener(this)));
			// Must be set before main__onShow pushes it into the slider.
			m_zoom = s_initZoom;
			// The callback lets a handler ask for another URL to be opened; it is queued with
			// invokeLater and shown as a new history item with scroll point 0.
			m_protocolHandlerFactory = new ProtocolHandlerFactory(this, this, s_config, url -> invokeLater(() ->
			{
				open(new HistoryItem(url.toString(), url, 0));
			}));
			m_viewSourceAction = getAction("viewSource");
			// The location field sits inside a layered pane with a 3-pixel margin all round, so
			// the pane is 6 pixels larger each way and the field starts at (3, 3);
			// main_toolLayers_onResized keeps that margin when the pane changes size.
			Dimension pSize = x_main_location.getPreferredSize();
			x_main_toolLayers.setPreferredSize(new Dimension(pSize.width + 6, pSize.height + 6));
			x_main_location.setSize(x_main_location.getPreferredSize());
			x_main_location.setLocation(new Point(3, 3));
			// The climb buttons get their preferred sizes here but are placed over the field by
			// floatyToolFix.
			x_main_climb.setSize(x_main_climb.getPreferredSize());
			x_main_climbTop.setSize(x_main_climbTop.getPreferredSize());

			// Fill the LnF combo in the settings:
			Vector<String> lnfs = new Vector<>();
			// Index 0 is the "system" entry and later entries follow s_lf in order, which is the
			// mapping getLnfIndex has to match when settings are applied.
			lnfs.add("system");
			for (int i = 0; i < s_lf.length; i++) {
				lnfs.add(s_lf[i].getName());
			}

			x_settings_lnf.setModel(new DefaultComboBoxModel<>(lnfs));
			// Started only once the UI exists, since the updater works through this object.
			m_feedUpdater = new FeedUpdater(this);
			m_feedUpdater.start();
			// Utils gets the page scroller here because it is null until the UI is built.
			Utils.setPageScroller(x_main_pageScroller);
			// refreshSearchMenu depends on this field, so main__onLoad must run after this block.
			m_searchMenu = getMenu("main_search");
		});
	}

	/**
	 * Ignores the requested look and feel and always uses the one saved under "lnf".
	 */
	@Override
	protected void initialiseLookAndFeel(String requestedLookAndFeel)
	{
		// The saved name is passed on unchanged; how an unset value is treated is up to the
		// superclass.
		super.initialiseLookAndFeel(s_config.getProperty("lnf"));
	}

	/* Event handlers (ONLOAD) ------------------------------------------------ */
	public void main__onShow()
	{
		// Avoid "horizontal scrollbar appears for no apparent reason"...
		x_main_zoomValue.setPreferredSize(x_main_zoomValue.getSize());
		// Setting the slider can fire main_zoom_onChange, but that handler does nothing until a
		// page has been shown, so this only syncs the widget with m_zoom.
		x_main_zoom.setValue(m_zoom);
		x_main_zoomValue.setText(m_zoom + "%\u00a0");
	}

	/* Event handlers (other) ------------------------------------------------ */
	/** @param fragmentRef includes "#" at start */
	void handleHeadingActivation(String fragmentRef, Outline outline)
	{
		// A heading in the last column just scrolls the page; a heading in an earlier column first
		// prunes the columns to its right and reloads that page, then scrolls.
		try {
			x_main.setCursor(Env.WAIT_CURSOR);
			x_main_render.setCursor(Env.WAIT_CURSOR);
			if (null != outline) {
				outline.setCursor(Env.WAIT_CURSOR);
			}

			// Store position before the current item moves:
			setScrollPoint();
			// Saves the scroll point before anything can move the view, so the current history
			// item can be restored later.
			if (isLastOutline(outline)) {
				// fragmentRef carries a leading "#" that scrollToReference does not want: "#intro"
				// becomes "intro".
				x_main_render.scrollToReference(fragmentRef.substring(1));
			} else {
				pruneOutlines(outline);
				// doRefresh is queued, and the scroll is queued two turns later, so it runs after
				// the refresh and the layout it queues; scrolling straight away would target the
				// page about to be replaced.
				invokeLater(this::doRefresh);

				// Wait until the thing refreshes before moving
				invokeLater(() -> invokeLater(() -> x_main_render.scrollToReference(fragmentRef.substring(1))));
			}

			x_main_render.requestFocusInWindow();
		} finally {
			// Always restore the cursors:
			x_main_render.setCursor(null);
			x_main.setCursor(null);
			if (null != outline) {
				outline.setCursor(null);
			}
		}
	}

	/**
	 * Plain link activation with no upload body.
	 */
	void handleLinkActivation(String urlString, String linkText, Outline outline)
	{
		handleLinkActivation(urlString, linkText, outline, null);
	}

	/**
	 * Opens a link as a new history item; upload carries bytes for a page that takes a body
	 * (spartanUpload_ok_onPress passes them) and is null otherwise.
	 */
	void handleLinkActivation(String urlString, String linkText, Outline outline, byte[] upload)
	{
		try {
			x_main.setCursor(Env.WAIT_CURSOR);
			x_main_render.setCursor(Env.WAIT_CURSOR);
			if (null != outline) {
				outline.setCursor(Env.WAIT_CURSOR);
			}

			// Store position before the current item moves:
			setScrollPoint();
			// Pruning first means the new page's column is added straight after the column that
			// was clicked; a null outline (a click in the page itself) prunes nothing.
			pruneOutlines(outline);
			open(new HistoryItem(linkText, Url.parse(urlString), 0, upload));
			x_main_render.requestFocusInWindow();
		} catch (MalformedURLException x) {
			msgBox(x_main, "Could not open link:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
			x.printStackTrace();
			return;
		} finally {
			x_main_render.setCursor(null);
			x_main.setCursor(null);
			if (null != outline) {
				outline.setCursor(null);
			}
		}
	}

	/**
	 * Only the rightmost column is highlighted, as it belongs to the page on screen; with no
	 * columns nothing happens.
	 */
	void highlightOutlineLink(String url, String text)
	{
		List<Outline> outlines = getOutlines();
		int count = outlines.size();
		if (count > 0) {
			outlines.get(count - 1).highlightLink(url, text);
		}
	}

	/** did the user click in the last outline panel? */
	private boolean isLastOutline(Outline outline)
	{
		// A null outline gives false, so handleHeadingActivation takes the prune-and-refresh
		// branch, where pruneOutlines returns at once.
		List<Outline> outlines = getOutlines();
		int size = outlines.size();
		return 0 < size && outline == outlines.get(size - 1);
	}

	/**
	 * <p>Drops all outlines after the one passed in, and trims the history to match.
	 * @param outline the outline to keep as the last one
	 */
	private void pruneOutlines(Outline outline)
	{
		// The walk runs right to left and removes each column panel until it reaches the one whose
		// scroll pane shows the given outline. Example: four columns and a click in the second
		// removes the fourth and third. If the outline is not found, every column is removed.
		if (null == outline) {
			return; // nothing to prune
		}

		// Find the component to remove:
		Component[] components = x_main_outlineHolder.getComponents();
		// Each child of the holder is cast to JPanel without a check, so only panels may be added
		// to the holder.
		outer: for (int i = components.length; i-- > 0;) {
			JPanel panel = (JPanel) components[i];
			for (Component subComponent : panel.getComponents()) {
				if (subComponent instanceof JScrollPane) {
					JScrollPane jsp = (JScrollPane) subComponent;
					Component c = jsp.getViewport().getView();
					if (c == outline) {
						break outer; // reached the outline that was clicked in
					}
				}
			}

			x_main_outlineHolder.remove(panel);
		}

		// Prune history:
		int outlineCount = x_main_outlineHolder.getComponents().length;
		// History is cut to the number of columns left, which drops any forward entries as well:
		// two columns leave two entries and an index of 1.
		while (m_history.size() > outlineCount) {
			m_history.remove(m_history.size() - 1);
		}

		m_historyIndex = m_history.size() - 1;
		// Consistency check: columns minus index must be 1; otherwise an error is logged and a
		// sound played.
		if (x_main_outlineHolder.getComponents().length - m_historyIndex != 1) {
			s_log.error("The history thing happened - 1");
			playSound("D:\\temp\\pp_old\\PocketPinball.catrobat\\Level 1\\sounds\\audio-editor-output.wav");
		}
	}

	/** saves the vertical scroll point for a reload */
	private void setScrollPoint()
	{
		// Needs a current history item; with m_historyIndex still at -1 the list lookup throws.
		m_history.get(m_historyIndex).setScrollPoint(x_main_pageScroller.getVerticalScrollBar().getValue());
	}

	public void doZoomIn()
	{
		// Steps 28 percentage points; JSlider clamps the value to its own range, and the slider's
		// change handler then re-renders.
		x_main_zoom.setValue(m_zoom + 28);
	}

	public void doZoomOut()
	{
		x_main_zoom.setValue(m_zoom - 28);
	}

	public void doZoom100()
	{
		x_main_zoom.setValue(100);
	}

	public void doLocation()
	{
		x_main_location.requestFocusInWindow();
	}

	public void doFind()
	{
		showDialog(x_find, x_main);
	}

	/* Event handlers (ONLOAD) ------------------------------------------------ */
	public void find__onShow()
	{
		// Refilled from the saved find history on each show, most recent first; selecting index -1
		// leaves the combo showing no choice.
		x_find_sought.removeAllItems();
		for (String findString : s_config.getIndexedPropertyList("findHistory")) {
			x_find_sought.addItem(findString);
		}

		x_find_sought.setSelectedIndex(-1);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void find_ok_onPress()
	{
		// Hides the dialog before searching, so a "not found" or error box is not stacked behind
		// it.
		Object entry = x_find_sought.getSelectedItem();
		// The combo box may have no selection:
		x_find.setVisible(false);
		// No choice or empty text clears m_sought, so the next Find Next opens the dialog instead
		// of searching.
		if (null == entry) {
			m_sought = null;
			return;
		}

		m_sought = entry.toString();
		if (m_sought.isEmpty()) {
			m_sought = null;
			return;
		}

		// Update history:
		List<String> values = s_config.getIndexedPropertyList("findHistory");
		// Moves the term to the front without duplicates: history [a, b, c] and term b give [b, a,
		// c].
		values.remove(m_sought);
		values.add(0, m_sought);
		// Keep at most 32 entries:
		for (int i = values.size(); i-- > 32;) {
			// The loop starts at the size and removes every index from 32 upwards, leaving at most
			// 32 entries; with 32 or fewer it removes nothing.
			values.remove(i);
		}

		s_config.setIndexedPropertyList("findHistory", values);
		// A new search always starts at the top of the document.
		find(0);
	}

	public void find_cancel_onPress()
	{
		x_find.setVisible(false);
	}

	/** runs a search through the target area */
	private void find(int from)
	{
		// Highlights and scrolls to the first match at or after from, recording its start in
		// m_foundIndex; on failure it reports and clears m_sought.
		Document document = x_main_render.getDocument();
		int length = m_sought.length();
		// A leading "/" makes the rest of the term a case-sensitive regex. Anything else is
		// matched literally, ignoring case.
		// Clear existing:
		x_main_render.getHighlighter().removeAllHighlights();
		// -1 means no current match; doFindNext then restarts at offset 0.
		m_foundIndex = -1;

		// Search (slow, but accurate):
		try {
			// A term such as "/colou?r" compiles the text after the slash as a case-sensitive
			// regex; a bad regex throws PatternSyntaxException, reported below.
			Pattern pattern = m_sought.startsWith("/") ? Pattern.compile(m_sought.substring(1)) : null;
			// For a literal, the last start that still fits the term is length minus term length:
			// a 10-character document and "abc" give end 8, so offsets 0 to 7 are tried and the
			// last window is 7 to 9. A regex may start at any offset.
			int end = document.getLength() - (null == pattern ? (length - 1) : 0);
			for (int i = from; i < end; ++i) {
				// A literal is compared against a window of exactly its own length; a regex gets
				// all text from i to the end, so each offset costs a scan of the rest of the
				// document.
				int matchEnd = matchCandidate(document.getText(i, null == pattern ? length : end - i), pattern, i, length);
				if (-1 != matchEnd) {
					Utils.highlight(x_main_render, i, matchEnd);
					x_main_render.scrollRectToVisible(x_main_render.modelToView2D(i).getBounds());
					m_foundIndex = i;
					break;
				}
			}

			// Clearing m_sought here makes the next Find Next ask for a new term rather than
			// repeat a failed one.
			if (m_foundIndex < 0) {
				msgBox(x_main, "Could not find " + m_sought, "Find", JOptionPane.INFORMATION_MESSAGE);
				m_sought = null;
			}
		} catch (PatternSyntaxException | BadLocationException x) {
			msgBox(x_main, "Problem with find:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the document offset just past a match that starts at index, or -1. Literal: index 5
	 * and a 3-character term give 8. Regex: lookingAt anchors at the candidate's start, so a
	 * 2-character match at index 5 gives 7.
	 */
	private int matchCandidate(String candidate, Pattern pattern, int index, int length)
	{
		if (null == pattern) {
			if (m_sought.equalsIgnoreCase(candidate)) {
				return index + length;
			}
		} else {
			Matcher matcher = pattern.matcher(candidate);
			if (matcher.lookingAt()) {
				return index + matcher.group(0).length();
			}
		}

		return -1;
	}

	/** move to the next match */
	public void doFindNext()
	{
		// With no active term, Find Next behaves as Find.
		if (null == m_sought) {
			doFind();
			return;
		}

		// Starting one past the last match keeps the same spot from being found again.
		find(m_foundIndex + 1);
	}

	/**
	 * Searches the selected text with the default search URL from the config.
	 */
	public void doSearch()
	{
		search(s_config.getProperty("searchUrl"));
	}

	/**
	 * Searches the page's selected text with the given URL template and stops with a message when
	 * nothing is selected.
	 */
	public void search(String url)
	{
		String selection = x_main_render.getSelectedText();
		if (fail(() -> null == selection || selection.isEmpty(), x_main, "Please select some text to search for"))
			return;
		search(url, selection);
	}

	/**
	 * Every "%s" in the template is replaced by the URL-encoded term, and the result opens as a
	 * history item titled "Search: " plus the term.
	 */
	public void search(String url, String searchTerm)
	{
		try {
			open(new HistoryItem("Search: " + searchTerm, Url.parse(url.replaceAll("%s", Utils.urlEncode(searchTerm))),
					0));
		} catch (MalformedURLException x) {
			msgBox(x_main, "Problem with search:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Zero-width spaces (U+200B) are removed from the copy; a null selection is passed to
	 * copyString as null.
	 */
	public void doCopy()
	{
		String selText = x_main_render.getSelectedText(); // NB: this can be null
		copyString(null == selText ? null : selText.replaceAll("\u200B", ""));
	}

	/**
	 * Copies the link under the mouse, which setCurrentLink keeps up to date.
	 */
	public void doCopyLink()
	{
		if (null == m_currentLink) {
			msgBox(x_main, "Mouse over a link to use this.", "Oops", JOptionPane.INFORMATION_MESSAGE);
		} else {
			copyString(m_currentLink);
		}
	}

	/** shows the link under the mouse (or none) in the status bar */
	void setCurrentLink(String url)
	{
		// While the page's context menu is open, hover changes are ignored so the status bar and
		// m_currentLink keep the link the menu acts on.
		if (m_renderPopupShowing) {
			return;
		}

		// A null URL shows a non-breaking space instead of empty text, and also disables the Copy
		// Link action.
		writeStatus(null == url ? "\u00A0" : url);
		getAction("copyLink").setEnabled(null != url);
		m_currentLink = url;
	}

	/* Event handlers (other - Custom) ---------------------------------------- */
	@Override
	public void delaySettings()
	{
		// Toggles on each call, so the settings dialog opens on the first, third, fifth call and
		// so on; settings_cancel_onPress sets the flag back to true, so the call after a cancel
		// opens it again.
		if (m_showMagicSettings) {
			invokeLater(this::doSettings);
		}

		m_showMagicSettings = !m_showMagicSettings;
	}

	/**
	 * Shows the feed-errors dialog later via invokeLater rather than during the caller's work.
	 */
	@Override
	public void delayFeedErrors()
	{
		invokeLater(() -> showDialog(x_feedErrors, x_main));
	}

	/**
	 * Rebuilds the table from two parallel config lists paired by index: feedErrorUrls in column 0
	 * and feedErrorMessages in column 1.
	 */
	public void feedErrors__onShow()
	{
		DefaultTableModel model = (DefaultTableModel) x_feedErrors_errors.getModel();
		// Rows are removed from the end so each index is still valid as lower rows shift.
		for (int i = model.getRowCount(); i-- > 0;) {
			model.removeRow(i);
		}

		int c = s_config.getIndexedPropertyList("feedErrorUrls").size();
		for (int i = 0; i < c; ++i) {
			model.addRow(new String[] { s_config.getIndexedProperty("feedErrorUrls", i),
					s_config.getIndexedProperty("feedErrorMessages", i) });
		}

		sizeCols(x_feedErrors_errors);
	}

	/**
	 * The three action buttons are enabled only while a row is selected.
	 */
	public void feedErrors_errors_onRowSelect()
	{
		boolean enabled = -1 != x_feedErrors_errors.getSelectedRow();
		x_feedErrors_pause.setEnabled(enabled);
		x_feedErrors_delete.setEnabled(enabled);
		x_feedErrors_accept.setEnabled(enabled);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void feedErrors_pause_onPress()
	{
		// Pausing puts "#" in front of every matching feed URL in the config; the row leaves the
		// table but feedErrorUrls is not changed here.
		int selRow = x_feedErrors_errors.getSelectedRow();
		if (fail(() -> -1 == selRow, x_feedErrors, "Select a feed error first."))
			return;
		/* 1: replace the URL with a commented-out version */
		String urlString = x_feedErrors_errors.getValueAt(selRow, 0).toString();
		// All matching entries are changed, so a URL listed twice is paused twice.
		List<String> feedUrls = s_config.getIndexedPropertyList("feedUrls");
		for (int i = 0, c = feedUrls.size(); i < c; ++i) {
			if (feedUrls.get(i).equals(urlString)) {
				s_config.setIndexedProperty("feedUrls", i, "#" + urlString);
			}
		}

		/* 2: delete the error from the list */
		((DefaultTableModel) x_feedErrors_errors.getModel()).removeRow(selRow);
	}

	/**
	 * Deletes the feed from both parallel config lists, then drops the row from the table.
	 */
	public void feedErrors_delete_onPress()
	{
		int selRow = x_feedErrors_errors.getSelectedRow();
		if (fail(() -> -1 == selRow, x_feedErrors, "Select a feed error first."))
			return;
		/* 1: remove the URL + name from the config list(s) */
		String urlString = x_feedErrors_errors.getValueAt(selRow, 0).toString();
		List<String> feedUrls = s_config.getIndexedPropertyList("feedUrls");
		// Walks backwards so removing index i does not shift entries still to be visited, and
		// removes the same index from feedNames to keep the two lists aligned.
		for (int i = feedUrls.size(); i-- > 0;) {
			if (feedUrls.get(i).equals(urlString)) {
				s_config.removeIndexedProperty("feedUrls", i);
				s_config.removeIndexedProperty("feedNames", i);
			}
		}

		/* 2: delete the error from the list */
		((DefaultTableModel) x_feedErrors_errors.getModel()).removeRow(selRow);
	}

	/**
	 * Moves the certificate signature saved under "sig.<host>.putative" into "sig.<host>": for
	 * host example.org the keys are "sig.example.org.putative" and "sig.example.org". The row
	 * stays in the table.
	 */
	public void feedErrors_accept_onPress()
	{
		int selRow = x_feedErrors_errors.getSelectedRow();
		if (fail(() -> -1 == selRow, x_feedErrors, "Select a feed error first."))
			return;
		try {
			/* Promote the putative certificate signature to the accepted one */
			Url url = Url.parse(x_feedErrors_errors.getValueAt(selRow, 0).toString());
			String sigKey = "sig." + url.getHost();
			String newKey = sigKey + ".putative";
			s_config.setProperty(sigKey, s_config.getProperty(newKey));
			s_config.remove(newKey);
			msgBox(x_feedErrors, "New certificate accepted for next feed update.");
		} catch (MalformedURLException x) {
			msgBox(x_feedErrors, "Could not accept new certificate:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Only OK clears the stored error lists, so errors not handled in the dialog are dropped at
	 * this point.
	 */
	public void feedErrors_ok_onPress()
	{
		x_feedErrors.setVisible(false);
		s_config.removeIndexedPropertyList("feedErrorUrls");
		s_config.removeIndexedPropertyList("feedErrorMessages");
	}

	/**
	 * Fills the settings dialog: the configurator copies saved values first, then font lists,
	 * selections and the search table are built, and the dialog is shown last.
	 */
	public void doSettings()
	{
		m_configurator.configToDialog();

		// Fonts (availability can change, so this needs to be evaluated now):

		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		// The list holds each font's face name from getName, one entry per font, and fontListIndex
		// is that font's position, or -1 when the saved font is not installed, which leaves the
		// list with no selection.
		String[] families = new String[fonts.length];
		List<String> monoList = new ArrayList<>();
		String oldFontName = s_config.getProperty("font.family");
		String oldPFontName = s_config.getProperty("font.family.pre");
		int fontListIndex = -1;
		int pFontListIndex = -1;
		FontRenderContext frc = new FontRenderContext(null, true, true);
		for (int i = 0; i < fonts.length; ++i) {
			Font font = fonts[i];
			String fontName = font.getName();
			// A font counts as monospaced when it can draw "W" and "l" and both measure the same
			// width; only these fonts are offered for preformatted text.
			if (font.canDisplay('W') && font.canDisplay('l')) {
				if (font.getStringBounds("W", frc).getWidth() == font.getStringBounds("l", frc).getWidth()) {
					monoList.add(font.getName());
				}
			}

			families[i] = fontName;
			if (fontName.equals(oldFontName)) {
				fontListIndex = i;
			}
		}

		if (-1 == fontListIndex) {
			s_log.debug("Could not find current font: ", oldFontName);
		}

		x_settings_fonts.setListData(families);
		x_settings_fonts.setSelectedIndex(fontListIndex);
		x_settings_fonts.ensureIndexIsVisible(fontListIndex);
		// pFontListIndex indexes the monospaced list, not the full list, so it is searched
		// separately.
		String[] pFonts = monoList.toArray(new String[0]);
		for (int i = 0; i < pFonts.length; ++i) {
			if (pFonts[i].equals(oldPFontName)) {
				pFontListIndex = i;
			}
		}

		if (-1 == pFontListIndex) {
			s_log.debug("Could not find current preformatted font: ", oldPFontName);
		}

		x_settings_pFonts.setListData(pFonts);
		x_settings_pFonts.setSelectedIndex(pFontListIndex);
		x_settings_pFonts.ensureIndexIsVisible(pFontListIndex);
		// Searches:
		List<String> searchLabels = s_config.getIndexedPropertyList("searchLabels");
		// Labels and URLs are parallel lists; a URL with no label at the same index uses the URL
		// as its label.
		List<String> searchUrls = s_config.getIndexedPropertyList("searchUrls");
		DefaultTableModel searchModel = new UneditableTableModel();
		searchModel.setColumnIdentifiers(new Object[] { "Label", "URL" });
		int labelCount = searchLabels.size();
		int urlCount = searchUrls.size();
		for (int i = 0; i < urlCount; ++i) {
			String url = searchUrls.get(i);
			String label = i < labelCount ? searchLabels.get(i) : url;
			searchModel.addRow(new Object[] { label, url });
		}

		x_settings_searchUrls.setModel(searchModel);
		// Column sizing is queued so it runs after the table has taken its new model.
		invokeLater(() -> sizeCols(x_settings_searchUrls));
		showDialog(x_settings, x_main);
	}

	/**
	 * Only the dialog's home-page field changes here; nothing is saved until the settings dialog's
	 * OK.
	 */
	public void doMakeHome()
	{
		x_settings_homePage.setText(m_history.get(m_historyIndex).getUrl().toString());
	}

	/**
	 * Opens the home page later via invokeLater rather than during the caller's work.
	 */
	@Override
	public void delayHome()
	{
		invokeLater(this::doHome);
	}

	public void doHome()
	{
		// Stores where the page being left was scrolled, so Back returns to it.
		setScrollPoint();
		try {
			open(new HistoryItem("Home page", Url.parse(s_config.getProperty("homePage")),
					0));
		} catch (MalformedURLException x) {
			msgBox(x_main, "Could go to home page:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Appends the current item's title and URL to the parallel bookmark lists; each list is copied
	 * into a new ArrayList with one extra element before being saved.
	 */
	public void doBookmark()
	{
		HistoryItem currentItem = m_history.get(m_historyIndex);
		String label = currentItem.getTitle();
		Url url = currentItem.getUrl();
		s_config.setIndexedPropertyList("bookmarkLabels",
				new ArrayList<String>(s_config.getIndexedPropertyList("bookmarkLabels")) {
					{
						add(label);
					}
				});
		s_config.setIndexedPropertyList("bookmarkUrls",
				new ArrayList<String>(s_config.getIndexedPropertyList("bookmarkUrls")) {
					{
						add(url.toString());
					}
				});
	}

	public void doEditBookmarks()
	{
		showDialog(x_bookmarks, x_main);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void bookmarks_addBookmark_onPress()
	{
		// Inserts a blank row above the selection, or at the end when nothing is selected, selects
		// it and opens the edit dialog; cancelling that dialog leaves the blank row in the table.
		DefaultTableModel model = (DefaultTableModel) x_bookmarks_bookmarks.getModel();
		int sel = x_bookmarks_bookmarks.getSelectedRow();
		Object[] dummy = { "", "" };
		int index = -1 == sel ? x_bookmarks_bookmarks.getRowCount() : sel;
		if (-1 == sel) {
			model.addRow(dummy);
		} else {
			model.insertRow(index, dummy);
		}

		x_bookmarks_bookmarks.setRowSelectionInterval(index, index);
		x_bookmarks_bookmarks.scrollRectToVisible(x_bookmarks_bookmarks.getCellRect(index, 0, true));
		bookmarks_editBookmark_onPress();
	}

	/**
	 * Needs exactly one selected row; the edit dialog is filled from it and opened over the
	 * bookmarks dialog.
	 */
	public void bookmarks_editBookmark_onPress()
	{
		if (fail(() -> 1 != x_bookmarks_bookmarks.getSelectedRows().length, x_bookmarks, "Choose one bookmark to edit"))
			return;
		int row = x_bookmarks_bookmarks.getSelectedRow();
		TableModel model = x_bookmarks_bookmarks.getModel();
		String label = (String) model.getValueAt(row, 0);
		String url = (String) model.getValueAt(row, 1);
		x_editBookmark_label.setText(label);
		x_editBookmark_url.setText(url);
		showDialog(x_editBookmark, x_bookmarks);
	}

	public void bookmarks_bookmarks_onDoubleClick()
	{
		bookmarks_editBookmark_onPress();
	}

	/**
	 * Writes only into the table's selected row; the config is not changed until
	 * bookmarks_ok_onPress.
	 */
	public void editBookmark_ok_onPress()
	{
		DefaultTableModel model = (DefaultTableModel) x_bookmarks_bookmarks.getModel();
		int row = x_bookmarks_bookmarks.getSelectedRow();
		model.setValueAt(x_editBookmark_label.getText(), row, 0);
		model.setValueAt(x_editBookmark_url.getText(), row, 1);
		x_editBookmark.setVisible(false);
	}

	public void editBookmark_cancel_onPress()
	{
		x_editBookmark.setVisible(false);
	}

	/* Event handlers (ONLOAD) ------------------------------------------------ */
	public void bookmarks__onShow()
	{
		// The table is rebuilt from the config on every show, so edits cancelled earlier are
		// discarded; a URL with no label shows the URL as its label.
		List<String> bookmarkLabels = s_config.getIndexedPropertyList("bookmarkLabels");
		List<String> bookmarkUrls = s_config.getIndexedPropertyList("bookmarkUrls");
		DefaultTableModel bookmarkModel = new UneditableTableModel();
		bookmarkModel.setColumnIdentifiers(new Object[] { "Label", "Address" });
		int labelCount = bookmarkLabels.size();
		int urlCount = bookmarkUrls.size();
		for (int i = 0; i < urlCount; ++i) {
			String url = bookmarkUrls.get(i);
			String label = i < labelCount ? bookmarkLabels.get(i) : url;
			bookmarkModel.addRow(new Object[] { label, url });
		}

		x_bookmarks_bookmarks.setModel(bookmarkModel);
		sizeCols(x_bookmarks_bookmarks);
	}

	/**
	 * The dialog's first laid-out size becomes its minimum.
	 */
	public void bookmarks__onLoad()
	{
		x_bookmarks.setMinimumSize(x_bookmarks.getSize());
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void bookmarks_deleteBookmark_onPress()
	{
		int[] indices = x_bookmarks_bookmarks.getSelectedRows();
		DefaultTableModel model = (DefaultTableModel) x_bookmarks_bookmarks.getModel();
		if (0 == indices.length) {
			msgBox(x_bookmarks, "Choose bookmarks to delete first", "Oops", JOptionPane.WARNING_MESSAGE);
		} else {
			// JTable returns selected rows in increasing order, so removing from the last one down
			// keeps the earlier indices valid: selection [1, 3] removes 3, then 1.
			for (int index = indices.length; index-- > 0;) {
				model.removeRow(indices[index]);
			}
		}
	}

	public void bookmarks_bookmarkUp_onPress()
	{
		moveBookmarks(true);
	}

	public void bookmarks_bookmarkDown_onPress()
	{
		moveBookmarks(false);
	}

	/**
	 * Moves the one selected row up or down by one place by removing it and inserting it again,
	 * then keeps it selected and visible.
	 */
	private void moveBookmarks(boolean up)
	{
		int[] indices = x_bookmarks_bookmarks.getSelectedRows();
		if (fail(() -> 1 != indices.length, x_bookmarks, "Choose one bookmark to move"))
			return;
		DefaultTableModel model = (DefaultTableModel) x_bookmarks_bookmarks.getModel();
		int from = indices[0];
		// Row 0 cannot move up and the last row cannot move down.
		if (fail(() -> up && from == 0 || !up && from == model.getRowCount() - 1, x_bookmarks, "Can't go off the end!")) {
			return;
		}

		// Example: moving row 2 up removes it and inserts it at 1, so the row that was at 1 is now
		// at 2.
		int to = up ? from - 1 : from + 1;
		String label = (String) model.getValueAt(from, 0);
		String url = (String) model.getValueAt(from, 1);
		model.removeRow(from);
		model.insertRow(to, new Object[] { label, url });
		x_bookmarks_bookmarks.setRowSelectionInterval(to, to);
		x_bookmarks_bookmarks.scrollRectToVisible(x_bookmarks_bookmarks.getCellRect(to, 0, true));
	}

	/**
	 * Writes the whole table back as the two parallel bookmark lists, replacing what was saved.
	 */
	public void bookmarks_ok_onPress()
	{
		DefaultTableModel model = (DefaultTableModel) x_bookmarks_bookmarks.getModel();
		List<String> bookmarkLabels = new ArrayList<>();
		List<String> bookmarkUrls = new ArrayList<>();
		int count = model.getRowCount();
		for (int i = 0; i < count; ++i) {
			String label = (String) model.getValueAt(i, 0);
			String url = (String) model.getValueAt(i, 1);
			bookmarkLabels.add(label);
			bookmarkUrls.add(url);
		}

		s_config.setIndexedPropertyList("bookmarkLabels", bookmarkLabels);
		s_config.setIndexedPropertyList("bookmarkUrls", bookmarkUrls);
		// The bookmarks page is rebuilt only if it is the page on screen.
		if ("about:bookmarks".equals(x_main_location.getText())) {
			invokeLater(this::doRefresh);
		}

		x_bookmarks.setVisible(false);
	}

	public void bookmarks_cancel_onPress()
	{
		x_bookmarks.setVisible(false);
	}

	/**
	 * Goes through doGo so the about: URL is handled like a typed address.
	 */
	public void doShowBookmarks()
	{
		x_main_location.setText("about:bookmarks");
		doGo();
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_fonts_onSelect()
	{
		updateSample();
	}

	public void settings_pFonts_onSelect()
	{
		updateSample();
	}

	/** renders the settings sample page with the current dialog values */
	private void updateSample()
	{
		// Sizes scale with the zoom: at 150% the h1, h2, h3 and body sizes are 42, 36, 30 and 24
		// points. Font and colours come from the dialog's current values, not the saved config, so
		// the sample previews unsaved choices.
		x_settings_renderedExample.setText
			(String.format(TEXT_GEMINI_HTML_START, 28.0 * m_zoom / 100, 24.0 * m_zoom / 100, 20.0 * m_zoom / 100,
						   16.0 * m_zoom / 100, x_settings_fonts.getSelectedValue(), x_settings_text.getText(),
						   x_settings_background.getText(), x_settings_links.getText(), x_settings_pFonts.getSelectedValue()) +
					"<h1>Sample text</h1>" + "<p>Bright vixens jump; dozy fowl quack.</p>" +
					"<p><a href='#'>Mr Jock, TV quiz PhD, bags few lynx</a></p>" + "<pre>Portez ce vieux whisky au juge blond qui fume.</pre>" +
					TEXT_GEMINI_HTML_END);
		Document document = x_settings_renderedExample.getDocument();
		// The first case-insensitive "blond" in the sample gets the chosen highlight colour,
		// showing how find results will look.
		String sought = "blond";
		int length = sought.length();
		x_settings_renderedExample.getHighlighter().removeAllHighlights();
		try {
			int end = document.getLength() - length;
			for (int i = 0; i < end; ++i) {
				String candidate = document.getText(i, length);
				if (sought.equalsIgnoreCase(candidate)) {
					Utils.highlight(x_settings_renderedExample, i, i + length, x_settings_highlight.getText());
					break;
				}
			}
		} catch (BadLocationException x) {
			msgBox(x_settings, "Problem with sample highlight:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_text_onInsert()
	{
		if (null != x_settings_textExample) {
			showColour(x_settings_text::getText, x_settings_textExample::setBackground);
		}
	}

	public void settings_text_onRemove()
	{
		showColour(x_settings_text::getText, x_settings_textExample::setBackground);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_background_onInsert()
	{
		if (null != x_settings_backgroundExample) {
			showColour(x_settings_background::getText, x_settings_backgroundExample::setBackground);
			x_settings_renderedExample.setBackground(Utils.parseColour(x_settings_background.getText()));
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_background_onRemove()
	{
		showColour(x_settings_background::getText, x_settings_backgroundExample::setBackground);
		x_settings_renderedExample.setBackground(Utils.parseColour(x_settings_background.getText()));
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_links_onInsert()
	{
		if (null != x_settings_linksExample) {
			showColour(x_settings_links::getText, x_settings_linksExample::setBackground);
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_links_onRemove()
	{
		showColour(x_settings_links::getText, x_settings_linksExample::setBackground);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_highlight_onInsert()
	{
		if (null != x_settings_highlightExample) {
			showColour(x_settings_highlight::getText, x_settings_highlightExample::setBackground);
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_highlight_onRemove()
	{
		showColour(x_settings_highlight::getText, x_settings_highlightExample::setBackground);
	}

	/**
	 * When parseColour gives null, as for half-typed text, the swatch and the sample are left as
	 * they are; a valid colour updates both.
	 */
	private void showColour(Supplier<String> getter, Consumer<Color> setter)
	{
		Color colour = Utils.parseColour(getter.get());
		if (null != colour) {
			setter.accept(colour);
			updateSample();
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_textExample_onClick()
	{
		chooseColour(x_settings_textExample::getBackground, x_settings_text::setText);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_backgroundExample_onClick()
	{
		chooseColour(x_settings_backgroundExample::getBackground, x_settings_background::setText);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_linksExample_onClick()
	{
		chooseColour(x_settings_linksExample::getBackground, x_settings_links::setText);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_highlightExample_onClick()
	{
		chooseColour(x_settings_highlightExample::getBackground, x_settings_highlight::setText);
	}

	/**
	 * Opens the colour dialog at the swatch's current colour and, when OK was pressed, writes the
	 * choice back to the text field, whose insert and remove handlers then refresh the swatch and
	 * the sample.
	 */
	private void chooseColour(Supplier<Color> getter, Consumer<String> setter)
	{
		x_colour_chooser.setColor(getter.get());
		m_colourChosen = false;
		// The flag is read straight after showDialog, so that call must not return until the
		// colour dialog has closed; only colour_ok_onPress sets it.
		showDialog(x_colour, x_settings);
		if (m_colourChosen) {
			setter.accept(formatColour(x_colour_chooser.getColor()));
		}
	}

	/**
	 * Upper-case hex with two digits per channel: Color(255, 128, 0) gives "#FF8000".
	 */
	private static String formatColour(Color colour)
	{
		return String.format("#%02X%02X%02X", colour.getRed(), colour.getGreen(), colour.getBlue());
	}

	public void colour_ok_onPress()
	{
		m_colourChosen = true;
		x_colour.setVisible(false);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void colour_cancel_onPress()
	{
		x_colour.setVisible(false);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_presets_onAction()
	{
		// Each named preset fills the four colour fields; any other name, including the first
		// entry, restores the default colours.
		switch (x_settings_presets.getSelectedItem().toString()) {
		case "Dark":
			x_settings_text.setText("#D4D5E2");
			x_settings_background.setText("#191919");
			x_settings_links.setText("#1A61DB");
			x_settings_highlight.setText("#87871F");
			break;
		case "Sky":
			x_settings_text.setText("#676780");
			x_settings_background.setText("#DCF8FF");
			x_settings_links.setText("#507ACF");
			x_settings_highlight.setText("#FFFFBB");
			break;
		case "Boudoir":
			x_settings_text.setText("#EBB849");
			x_settings_background.setText("#742833");
			x_settings_links.setText("#D09005");
			x_settings_highlight.setText("#135D38");
			break;
		case "Volcano":
			x_settings_text.setText("#F33D26");
			x_settings_background.setText("#3B2735");
			x_settings_links.setText("#FAA328");
			x_settings_highlight.setText("#F2EE04");
			break;
		case "Parchment":
			x_settings_text.setText("#4B3336");
			x_settings_background.setText("#EBE1D2");
			x_settings_links.setText("#58549C");
			x_settings_highlight.setText("#F4EE76");
			break;
		case "HelloKitty":
			x_settings_text.setText("#B500CE");
			x_settings_background.setText("#F1BAF7");
			x_settings_links.setText("#508BFC");
			x_settings_highlight.setText("#FCEF02");
			break;
		case "Desert":
			x_settings_text.setText("#CD6A39");
			x_settings_background.setText("#DACD89");
			x_settings_links.setText("#8F7039");
			x_settings_highlight.setText("#EAE204");
			break;
		case "1970s":
			x_settings_text.setText("#705A5F");
			x_settings_background.setText("#BBAAA5");
			x_settings_links.setText("#926745");
			x_settings_highlight.setText("#6192A3");
			break;
		case "Grey":
			x_settings_text.setText("#121252");
			x_settings_background.setText("#EBEBEB");
			x_settings_links.setText("#3F3F81");
			x_settings_highlight.setText("#F9F97E");
			break;
		case "DoomGrey":
			x_settings_text.setText("#BCBCBC");
			x_settings_background.setText("#5B7376");
			x_settings_links.setText("#9ABBED");
			x_settings_highlight.setText("#C9658E");
			break;
		default:
			x_settings_text.setText("#000000");
			x_settings_background.setText("#FFFFFF");
			x_settings_links.setText("#0000CC");
			x_settings_highlight.setText("#FFFF99");
			break;
		}

	}

	public void settings_updateFeeds_onPress()
	{
		// Asks the updater to fetch at once and interrupts its thread, then offers to show the
		// feeds page unless it is already on screen.
		m_feedUpdater.updateNow();
		m_feedUpdater.interrupt();
		if (!"about:feeds".equals(x_main_location.getText())) {
			if (ask(x_settings, "View feeds?", "Feeds updating", JOptionPane.QUESTION_MESSAGE)) {
				doShowFeeds();
			}
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_ok_onPress()
	{
		// Order matters: fonts are stored, the large font lists are cleared, the configurator
		// saves the other fields, the updater is interrupted, backgrounds and look and feel are
		// applied, and only then is the page re-rendered with the new settings.
		x_settings.setVisible(false);
		s_config.setProperty("font.family", x_settings_fonts.getSelectedValue());
		s_config.setProperty("font.family.pre", x_settings_pFonts.getSelectedValue());
		x_settings_fonts.setListData(new String[0]);
		x_settings_pFonts.setListData(new String[0]);
		m_configurator.dialogToConfig();
		m_feedUpdater.interrupt();
		s_config.remove("renderedExample");
		fixRenderMargins();
		// The saved name is mapped back to an index in the list built when the UI was set up.
		super.changeLnF(getLnfIndex(s_config.getProperty("lnf")), x_main);
		// The feeds page is refreshed through doRefresh, which also drops its cached copy.
		if ("about:feeds".equals(x_main_location.getText())) {
			invokeLater(this::doRefresh);
		} else {
			// Remove last outline (will be recreated at current width and font size):
			Component[] outlines = x_main_outlineHolder.getComponents();
			// Drops the last column, since open builds a new one; m_usingHistory stops the
			// reopened item being added to history again.
			x_main_outlineHolder.remove(outlines[outlines.length - 1]);
			m_usingHistory = true;
			open(m_history.get(m_historyIndex));
			m_usingHistory = false;
		}

		// Copy search changes:
		ArrayList<String> searchLabels = new ArrayList<>();
		// The search table is only read back here, so searches added or deleted in the dialog are
		// discarded on Cancel.
		ArrayList<String> searchUrls = new ArrayList<>();
		int count = x_settings_searchUrls.getRowCount();
		for (int row = 0; row < count; ++row) {
			searchLabels.add(x_settings_searchUrls.getValueAt(row, 0).toString());
			searchUrls.add(x_settings_searchUrls.getValueAt(row, 1).toString());
		}

		s_config.setIndexedPropertyList("searchLabels", searchLabels);
		s_config.setIndexedPropertyList("searchUrls", searchUrls);
		// The menu is rebuilt from the new lists, and the protocol handlers are refreshed so they
		// pick up the changed settings.
		refreshSearchMenu();
		m_protocolHandlerFactory.refresh();
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_cancel_onPress()
	{
		// Resetting this makes the next delaySettings call open the dialog again.
		m_showMagicSettings = true;
		x_settings.setVisible(false);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_searchAdd_onPress()
	{
		// The empty fields and the ADD_SEARCH title tell editSearch_ok_onPress to append a new
		// row.
		x_editSearch_label.setText("");
		x_editSearch_url.setText("");
		x_editSearch.setTitle(ADD_SEARCH);
		showDialog(x_editSearch, x_settings_searchUrls);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_searchEdit_onPress()
	{
		// Needs a selected row; the EDIT_SEARCH title tells the OK handler to overwrite that row.
		int row = x_settings_searchUrls.getSelectedRow();
		if (fail(() -> -1 == row, x_settings_searchUrls, "Please select a search first."))
			return;
		x_editSearch_label.setText(x_settings_searchUrls.getValueAt(row, 0).toString());
		x_editSearch_url.setText(x_settings_searchUrls.getValueAt(row, 1).toString());
		x_editSearch.setTitle(EDIT_SEARCH);
		showDialog(x_editSearch, x_settings_searchUrls);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void editSearch_ok_onPress()
	{
		String searchLabel = x_editSearch_label.getText();
		String searchUrl = x_editSearch_url.getText();
		DefaultTableModel model = (DefaultTableModel) x_settings_searchUrls.getModel();
		// The dialog title decides the mode; in edit mode the table's current selection is the row
		// written.
		if (EDIT_SEARCH.equals(x_editSearch.getTitle())) {
			int row = x_settings_searchUrls.getSelectedRow();
			model.setValueAt(searchLabel, row, 0);
			model.setValueAt(searchUrl, row, 1);
		} else {
			model.addRow(new String[] { searchLabel, searchUrl });
		}

		x_editSearch.setVisible(false);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void editSearch_cancel_onPress()
	{
		x_editSearch.setVisible(false);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_searchDelete_onPress()
	{
		// Removal needs a selected row and a confirmation; the config changes only on settings OK.
		int row = x_settings_searchUrls.getSelectedRow();
		if (fail(() -> -1 == row, x_settings_searchUrls, "Please select a search first."))
			return;
		if (ask(x_settings_searchUrls, "Delete search \"" + x_settings_searchUrls.getValueAt(row, 0) + "\"?", "Confirm delete",
				JOptionPane.WARNING_MESSAGE)) {
			((DefaultTableModel) x_settings_searchUrls.getModel()).removeRow(row);
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void settings_searchUp_onPress()
	{
		moveSearch(true);
	}

	public void settings_searchDown_onPress()
	{
		moveSearch(false);
	}

	/**
	 * Same move rule as moveBookmarks: one selected row, no moving past either end.
	 */
	private void moveSearch(boolean up)
	{
		int[] indices = x_settings_searchUrls.getSelectedRows();
		if (fail(() -> 1 != indices.length, x_settings_searchUrls, "Choose one search to move."))
			return;
		DefaultTableModel model = (DefaultTableModel) x_settings_searchUrls.getModel();
		int from = indices[0];
		if (fail(() -> up && from == 0 || !up && from == model.getRowCount() - 1, x_settings_searchUrls, "Can't go off the end!"))
			return;

		int to = up ? from - 1 : from + 1;
		String label = model.getValueAt(from, 0).toString();
		String url = model.getValueAt(from, 1).toString();
		model.removeRow(from);
		model.insertRow(to, new Object[] { label, url });
		x_settings_searchUrls.setRowSelectionInterval(to, to);
		x_settings_searchUrls.scrollRectToVisible(x_settings_searchUrls.getCellRect(to, 0, true));
	}

	public void doViewSource()
	{
		// The toggle is flipped by hand here, then acted on.
		boolean viewingSource = !m_viewSourceAction.isChecked();
		m_viewSourceAction.setChecked(viewingSource);
		// With no image, the page is re-rendered as source or normal. With an image, turning the
		// toggle on opens the ASCII settings dialog, and turning it off restores the normal image
		// view.
		if (null == m_imageSource) {
			reshowPage();
		} else if (viewingSource) {
			// Show ASCII config dialog:
			m_asciiConfigurator.configToDialog();
			showDialog(x_ascii, x_main_outlineScroller);
		} else {
			// Switch back to proper image display:
			ascii_ok_onPress();
		}
	}

	/** re-opens the current page and shows it based on what the View Source action is set to */
	private void reshowPage()
	{
		// Remove last outline (will create a new one):
		Component[] outlines = x_main_outlineHolder.getComponents();
		// Replaces the last column and re-opens the current item with the toggle's state as the
		// plain-text flag, without adding a history entry.
		x_main_outlineHolder.remove(outlines[outlines.length - 1]);
		m_usingHistory = true;
		open(m_history.get(m_historyIndex), m_viewSourceAction.isChecked());
		m_usingHistory = false;
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void ascii__onShow()
	{
		// Each ASCII setting change, and showing the dialog, triggers a redraw.
		triggerAscii();
	}

	public void ascii_aaMaxWidth_onChange()
	{
		triggerAscii();
	}

	public void ascii_aaMaxHeight_onChange()
	{
		triggerAscii();
	}

	public void ascii_aaNegative_onItemEvent()
	{
		triggerAscii();
	}

	public void ascii_aaGamma_onChange()
	{
		triggerAscii();
	}

	public void ascii_aaRatio_onChange()
	{
		triggerAscii();
	}

	private void triggerAscii()
	{
		// Only an image page can be redrawn as ASCII; each request goes through m_asciiDelayer and
		// then onto the event thread.
		if (null != m_imageSource) {
			m_asciiDelayer.delay(() -> invokeLater(() -> drawAscii()));
		}
	}

	private void drawAscii()
	{
		try {
			// Settings are saved first, then the page is rendered from suppliers that read the
			// dialog's current spinner and checkbox values.
			m_asciiConfigurator.dialogToConfig();
			x_main_render.setText(ImageRenderer.getAsciiImagePage(m_imageSource, () -> (Integer) x_ascii_aaMaxWidth.getValue(),
					() -> (Integer) x_ascii_aaMaxHeight.getValue(), () -> x_ascii_aaNegative.isSelected(),
					() -> (Double) x_ascii_aaGamma.getValue(), () -> (Double) x_ascii_aaRatio.getValue(), s_config));
		} catch (IOException x) {
			msgBox(x_main, "Could not render:\n" + x, "Oops", JOptionPane.ERROR_MESSAGE);
			x.printStackTrace();
		}
	}

	/**
	 * Closing the ASCII dialog unchecks View Source and re-renders the normal image page.
	 */
	public void ascii_ok_onPress()
	{
		x_ascii.setVisible(false);
		m_viewSourceAction.setChecked(false);
		reshowPage();
	}

	public void doBack()
	{
		// Needs an earlier entry; at index 0 or with no history nothing happens.
		if (fail(() -> m_historyIndex <= 0, x_main, "No more history to go back to."))
			return;
		Component[] outlines = x_main_outlineHolder.getComponents();
		// Both the current page's column and the previous page's column go, because open rebuilds
		// the previous page's column. Example: columns A, B, C at index 2 become A, then B is
		// rebuilt at index 1. Forward entries stay in m_history for doForward.
		x_main_outlineHolder.remove(outlines[outlines.length - 1]); // current page's panel
		x_main_outlineHolder.remove(outlines[outlines.length - 2]); // panel to remove and re-create
		// m_usingHistory stops finishedRendering from cutting the forward entries or adding a new
		// one.
		m_usingHistory = true;
		open(m_history.get(--m_historyIndex));
		if (x_main_outlineHolder.getComponents().length - m_historyIndex != 1) {
			s_log.error("The history thing happened - 2");
			playSound("D:\\temp\\pp_old\\PocketPinball.catrobat\\Level 1\\sounds\\audio-editor-output.wav");
		}

		m_usingHistory = false;
	}

	public void doForward()
	{
		// Needs a later entry. The next page's column is added after the current one, so the
		// column count grows by one as the index does.
		if (fail(() -> m_historyIndex >= m_history.size() - 1, x_main, "No more history to go forward to."))
			return;
		m_usingHistory = true;
		open(m_history.get(++m_historyIndex));
		if (x_main_outlineHolder.getComponents().length - m_historyIndex != 1) {
			s_log.error("The history thing happened - 3");
			playSound("D:\\temp\\pp_old\\PocketPinball.catrobat\\Level 1\\sounds\\audio-editor-output.wav");
		}

		m_usingHistory = false;
	}

	public void doRefresh()
	{
		// Remove last outline (will create a new one):
		Component[] outlines = x_main_outlineHolder.getComponents();
		// Guarded because there may be no column yet if the first page never loaded.
		if (outlines.length > 0) {
			x_main_outlineHolder.remove(outlines[outlines.length - 1]);
		}

		// Get rid of cached version (if it exists):
		m_cache.remove(m_history.get(m_historyIndex).getUrl());
		// With the cache entry removed, open fetches the page again rather than reusing the stored
		// copy.
		m_usingHistory = true;
		open(m_history.get(m_historyIndex));
		m_usingHistory = false;
	}

	public void doDown()
	{
		JScrollBar scrollbar = x_main_pageScroller.getVerticalScrollBar();
		// The scrollbar clamps the new value to its range, so scrolling past either end just stops
		// there.
		scrollbar.setValue(scrollbar.getValue() + scrollbar.getUnitIncrement(1));
	}

	public void doUp()
	{
		JScrollBar scrollbar = x_main_pageScroller.getVerticalScrollBar();
		scrollbar.setValue(scrollbar.getValue() - scrollbar.getUnitIncrement(-1));
	}

	public void doTop()
	{
		x_main_pageScroller.getVerticalScrollBar().setValue(0);
	}

	public void doEnd()
	{
		JScrollBar scrollbar = x_main_pageScroller.getVerticalScrollBar();
		// Setting the maximum is clamped to maximum minus visible extent, which shows the bottom
		// of the page.
		scrollbar.setValue(scrollbar.getMaximum());
	}

	/**
	 * Opens a local file through the file chooser, starting in the folder used last time.
	 */
	public void doOpen()
	{
		JFileChooser chooser = new JFileChooser();
		if (null != m_lastLocalDir) {
			chooser.setCurrentDirectory(m_lastLocalDir);
		}

		if (chooser.showOpenDialog(x_main) == JFileChooser.APPROVE_OPTION) {
			fileOpen(chooser.getSelectedFile());
		}
	}

	private void fileOpen(File file)
	{
		String path = file.getAbsolutePath();
		// The absolute path becomes the history title and the file URI, such as "file:/tmp/a.gmi",
		// becomes the URL; the parent folder is remembered for the next chooser.
		String uriString = file.toURI().toString();
		m_lastLocalDir = file.getParentFile();
		try {
			open(new HistoryItem(path, Url.parse(uriString), 0));
		} catch (MalformedURLException x) {
			msgBox(x_main, "Could not open file:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void doAbout()
	{
		x_main_location.setText("about:jemi");
		doGo();
	}

	/* AboutProtocolHelper methods (other - Custom) --------------------------- */
	@Override
	public Map<String, Object> getSystemProperties()
	{
		// Supplies system properties to about: pages through the helper interface.
		return getSysProps();
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void doLicence()
	{
		// Goes through doGo so the about: URL is handled like a typed address.
		x_main_location.setText("about:licence");
		doGo();
	}

	/* Event handlers (other) ------------------------------------------------- */
	@Override
	public void doExit()
	{
		// Ends the process straight away with status 0.
		System.exit(0);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void doClimb()
	{
		try {
			Url url = m_history.get(m_historyIndex).getUrl();
			// When the parent equals the URL there is nowhere higher to go, so only a message is
			// shown.
			Url parent = url.getParent();
			if (fail(() -> parent.equals(url), x_main, "Can't climb any higher in this URL."))
				return;
			x_main_location.setText(parent.toString());
			doGo();
		} catch (MalformedURLException x) {
			msgBox(x_main, "Could not climb up URL:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Opens what is in the location bar, after deciding whether protocol-less text is a host or a
	 * search term.
	 */
	public void doGo()
	{
		String urlString = x_main_location.getText();
		try {
			Url url = Url.parse(urlString);
			if (null == url.getProtocol()) {
				// No protocol. Is this a domain or a search term?
				if (URL_NO_PROTOCOL_PATTERN.matcher(urlString).matches()) {
					invokeLater(() ->
					{
						x_main_location.setText("gemini://" + urlString);
						doGo();
					});
				} else {
					search(s_config.getProperty("searchUrl"), urlString);
				}
			} else {
				// Text with a protocol opens directly, and the typed text becomes the history
				// title.
				open(new HistoryItem(urlString, url, 0));
			}
		} catch (MalformedURLException x) {
			msgBox(x_main, "Could not open:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	/* Other methods ---------------------------------------------------------- */
	/** applies the configured background colour to the page views */
	private void fixRenderMargins()
	{
		// Applies the saved background to every outline column, the page pane and the settings
		// sample.
		Color bg = Utils.parseColour(s_config.getProperty("background"));
		getOutlines().forEach(o ->
		{
			o.setBackground(bg);
		});
		x_main_render.setBackground(bg);
		x_settings_renderedExample.setBackground(bg);
	}

	/**
	 * Collects outline views left to right by walking holder, then panel, then scroll pane, then
	 * view; anything not matching that shape is skipped.
	 */
	private List<Outline> getOutlines()
	{
		List<Outline> result = new ArrayList<>();
		for (Component c : x_main_outlineHolder.getComponents()) {
			if (c instanceof JPanel) {
				for (Component c2 : ((JPanel) c).getComponents()) {
					if (c2 instanceof JScrollPane) {
						JScrollPane jsp = (JScrollPane) c2;
						Component c3 = jsp.getViewport().getView();
						if (c3 instanceof Outline) {
							result.add((Outline) c3);
						}
					}
				}
			}
		}

		return result;
	}

	/* Custom window events --------------------------------------------------- */
	public void main__onLoad()
	{
		// Restores colours, size and, only if one was saved, position; ensureOnScreen then moves
		// the window if needed.
		fixRenderMargins();
		x_main.setSize(s_initWidth, s_initHeight);
		if (s_initSetPos) {
			x_main.setLocation(s_initLeft, s_initTop);
		}

		ensureOnScreen(x_main);
		// Initiate processing for startup URL or home
		x_main_location.setText(null == s_initUrl ? s_config.getProperty("homePage") : s_initUrl);
		// The search menu is filled before the first page opens; the start URL from the command
		// line wins over the home page.
		refreshSearchMenu();
		doGo();

		// Restore the split position, then any collapsed state:
		invokeLater(() ->
		{
			// The divider is restored in two queued steps: first the saved position, then on a
			// later turn any collapse to the left or right, so the collapse applies after the
			// position.
			x_main_split.setDividerLocation(s_initSplit);
			invokeLater(() ->
			{
				if ("left".equals(s_initSplitState)) {
					dividerExpand(x_main_split, true);
				} else if ("right".equals(s_initSplitState)) {
					dividerExpand(x_main_split, false);
				}
			});
		});
	}

	/* Custom window events --------------------------------------------------- */
	public void main_toolLayers_onResized()
	{
		// Fix tool sizes:
		Dimension lSize = x_main_toolLayers.getSize();
		// The location field fills the layered pane less 3 pixels on each side; climbTop goes at
		// its right end and climb just to its left, offset by climbTop's width.
		x_main_location.setSize(new Dimension(lSize.width - 6, lSize.height - 6));
		floatyToolFix(x_main_climb, x_main_location, x_main_climbTop.getWidth());
		floatyToolFix(x_main_climbTop, x_main_location, 0);
	}

	/** places a tool at the right-hand end of a container, vertically centred */
	private static void floatyToolFix(Component comp, Component cont, int rightSpacing)
	{
		// Right-aligns comp within cont's bounds, 3 pixels plus rightSpacing in from the edge, and
		// centres it vertically. Example: bounds x 3, y 3, width 200, height 24 and a 20x20 button
		// with spacing 0 give (180, 5).
		Dimension bSize = comp.getPreferredSize();
		Rectangle iBounds = cont.getBounds();
		comp.setLocation(iBounds.x + iBounds.width - bSize.width - 3 - rightSpacing, iBounds.y + (iBounds.height - bSize.height) / 2);
	}

	public void main_climb_onClick()
	{
		doClimb();
	}

	public void main_climbTop_onClick()
	{
		doClimbTop();
	}

	public void main_split_onDividerMoved()
	{
		// A divider at the maximum is saved as collapsed "right" and at the minimum as "left";
		// only a position between them is stored, so collapsing keeps the last normal position for
		// next time.
		int split = x_main_split.getDividerLocation();
		if (split >= x_main_split.getMaximumDividerLocation()) {
			s_config.setProperty("splitState", "right");
		} else if (split <= x_main_split.getMinimumDividerLocation()) {
			s_config.setProperty("splitState", "left");
		} else {
			s_config.setIntProperty("split", split);
			s_config.setProperty("splitState", "normal");
		}
	}

	public void main__onMoved(HierarchyEvent e)
	{
		mainBoundsChange(e);
	}

	public void main__onResized(HierarchyEvent e)
	{
		mainBoundsChange(e);
	}

	private void mainBoundsChange(HierarchyEvent e)
	{
		// Only store the window bounds when not maximised:
		if (e.getChanged() == x_main && x_main.isShowing()) {
			// When maximised only the flag is stored, so the saved size and position stay those of
			// the normal window.
			if (JFrame.MAXIMIZED_BOTH == (JFrame.MAXIMIZED_BOTH & x_main.getExtendedState())) {
				s_config.setBooleanProperty("maximised", true);
			} else {
				s_config.setIntProperty("width", x_main.getWidth());
				s_config.setIntProperty("height", x_main.getHeight());
				s_config.setIntProperty("left", x_main.getX());
				s_config.setIntProperty("top", x_main.getY());
				s_config.setBooleanProperty("maximised", false);
			}
		}
	}

	/* Custom window events --------------------------------------------------- */
	public void main_zoom_onChange()
	{
		// We want to avoid reacting to this until the page has been processed at least once (and is showing):
		if (null != x_main_zoomValue && null != x_main_zoom && null != m_pageInfo) {
			// Remove last outline (will create a new one at the current zoom):
			Component[] outlines = x_main_outlineHolder.getComponents();
			// Nothing happens until a page has been shown (m_pageInfo is set in
			// finishedRendering), so setting the slider at startup does not reload. Afterwards the
			// last column is replaced and the current item is re-rendered at the new zoom, which
			// is saved.
			x_main_outlineHolder.remove(outlines[outlines.length - 1]);
			m_zoom = x_main_zoom.getValue();
			s_config.setIntProperty("zoom", m_zoom);
			x_main_zoomValue.setText(m_zoom + "%\u00A0");
			m_usingHistory = true;
			open(m_history.get(m_historyIndex));
			m_usingHistory = false;
		}
	}

	/* Other methods ---------------------------------------------------------- */
	private void open(HistoryItem historyItem)
	{
		// A normal open always switches View Source off before rendering.
		m_viewSourceAction.setChecked(false);
		open(historyItem, false);
	}

	/** fetches a page (or uses the cache) */
	private PageInfo readThroughCache(Url url, HistoryItem historyItem, ProtocolHandler handler) throws IOException
	{
		// Are we readthrough-cached?
		PageInfo pageInfo = m_cache.get(url);
		// A cached page is returned without fetching. A fetched page is stored only if it is not
		// null, has a non-empty protocol and reports itself cacheable. The key is the URL of the
		// returned page's history item, which need not be the requested URL.
		if (null == pageInfo) {
			s_log.info("< ", url);
			pageInfo = handler.fetch(historyItem, s_config);
			/* some of this stuff might not be worth caching */
			String protocol = url.getProtocol();
			if (pageInfo != null && null != protocol && !protocol.isEmpty()) {
				if (pageInfo.isCacheable()) {
					m_cache.put(pageInfo.getHistoryItem().getUrl(), pageInfo);
				}
			}
		}

		return pageInfo;
	}

	/**
	 * Fetches and renders a history item into the main pane, adds an outline column for it, then
	 * passes to finishedRendering for history and feed state.
	 */
	private void open(HistoryItem historyItem, boolean plainText)
	{
		Url url = historyItem.getUrl();
		ProtocolHandler handler = m_protocolHandlerFactory.getHandler(url);
		// With no handler for the URL, a message is shown and nothing changes.
		if (fail(() -> null == handler, x_main, "No handler for URL\n" + url)) {
			return;
		}

		try {
			// Externally handled URLs are passed to an outside application and return here without
			// touching history or columns; a proxying handler is instead rendered like any other.
			if (handler.externallyHandled() && !handler.proxying()) {
				handler.spawnExternalApp(url);
				return;
			}

			PageInfo pageInfo = readThroughCache(url, historyItem, handler);
			// A null result ends the open quietly, leaving the current page and history as they
			// were.
			if (null == pageInfo) {
				return;
			}

			try {
				String feedTitle = null;
				final PageRenderer pageRenderer = PageRendererFactory.getRenderer(pageInfo, m_protocolHandlerFactory);
				// Cleared so scroll events during rendering do not overwrite the stored scroll
				// point; the replay queued in finishedRendering sets it again.
				m_pageLoaded = false;

				// Main view:
				if (historyItem.isLiteralContent()) {
					// Literal content is shown as UTF-8 text without a renderer; the image source
					// comes from the history item.
					x_main_render.setText(new String(pageInfo.getContent(), StandardCharsets.UTF_8));
					m_imageSource = historyItem.getImageSource(); // a null if not showing an image
				} else {
					try {
						x_main_render.setText(pageRenderer.render(plainText));
					} catch (IOException x) {
						// A rendering failure is shown as an error page in the main pane rather
						// than a dialog, and the open goes on.
						x_main_render.setText(new ErrorRenderer(x, pageInfo).render(false));
					}
					feedTitle = pageRenderer.getFeedTitle();
					m_imageSource = pageRenderer.getImageSource(); // a null if not showing an image
				}

				// Outline panel:
				JPanel outlinePanel = (JPanel) buildClone("millerColumn", "main", x_main_outlineHolder);
				// A new column is cloned from the "millerColumn" template into the holder; child 1
				// of the cloned panel must be the scroll pane holding the Outline.
				if (null != outlinePanel) {
					JScrollPane scroller = (JScrollPane) outlinePanel.getComponents()[1];
					Outline outline = (Outline) scroller.getViewport().getView();
					// Queued two turns deep so the new column is laid out before it is scrolled to
					// the top.
					invokeLater(() ->
					{
						// Scroll the new outline to the top once it's laid out:
						invokeLater(() -> scroller.getVerticalScrollBar().setValue(0));
					});
					outline.setText(pageRenderer.renderOutline());
					outline.addHyperlinkListener(new JemiOutlineListener(this));
					outline.setBackground(Utils.parseColour(s_config.getProperty("background")));
				}

				// Scrolls the column strip fully right so the newest column is visible.
				invokeLater(() -> // show the newest outline column
				{
					JScrollBar hzScroll = x_main_outlineScroller.getHorizontalScrollBar();
					hzScroll.setValue(hzScroll.getMaximum());
				});
				finishedRendering(pageInfo, feedTitle);
			} catch (UnsupportedMimeType x) {
				// When the type cannot be shown, the user may save the bytes to a temp file and,
				// after a warning, open it with the system's default program.
				String mimeType = pageInfo.getMimeInfo().getMimeType();
				if (ask(x_main, "Jemi can't display \"" + mimeType + "\"\nSave to a file instead?", "Display problem",
						JOptionPane.WARNING_MESSAGE)) {
					// Save as some kind of temp file
					Path path = Utils.bytesToTempFile(pageInfo.getContent(), mimeType);
					if (ask(x_main, "Saved to " + path + "\n" + "Security warning:\n" + "Opening this file may not be safe!\n"
							+ "Open the file?", "File saved", JOptionPane.QUESTION_MESSAGE)) {
						NativeOpener.open(path.toFile());
					}
				}
			}

		} catch (IOException | GeminiException x) {
			msgBox(x_main, "Could not open page:\n" + Utils.exceptionInfo(x), "Oops", JOptionPane.ERROR_MESSAGE);
			x.printStackTrace();
			// Set on failure so scroll tracking resumes for the page still on screen.
			m_pageLoaded = true;
			return;
		} finally {
			s_log.debug("History index: ", m_historyIndex);
			s_log.debug("Outline depth: ", x_main_outlineHolder.getComponents().length);
			// Runs on success and failure alike: logs history index and column count, and logs an
			// error and plays a sound if columns minus index is not 1.
			if (x_main_outlineHolder.getComponents().length - m_historyIndex != 1) {
				s_log.error("The history thing happened - 4");
				playSound("D:\\temp\\pp_old\\PocketPinball.catrobat\\Level 1\\sounds\\audio-editor-output.wav");
			}
		}
	}

	/** updates location, history and feed state once a page has been rendered */
	private void finishedRendering(PageInfo pageInfo, String feedTitle)
	{
		HistoryItem historyItem = pageInfo.getHistoryItem();
		// These resets are queued before the scroll-point replay below, and queued work runs in
		// order, so the page first jumps to the top and then to the saved point.
		invokeLater(() ->
		{
			// Moves UI content back to top when first showing a page:
			x_main_outlineScroller.getVerticalScrollBar().setValue(0);
			JScrollBar pageScroll = x_main_pageScroller.getVerticalScrollBar();
			pageScroll.setValue(pageScroll.getMinimum());
		});
		x_main_location.setText(historyItem.getUrl().toString());
		m_pageInfo = pageInfo;
		// Store for Back button:
		if (!m_usingHistory) {
			// A new page cuts off forward entries: history [A, B, C] at index 0 plus D gives [A,
			// D] at index 1. Re-opening an existing item skips this block.
			for (int i = m_history.size(); i-- > m_historyIndex + 1;) {
				m_history.remove(i);
			}

			m_history.add(historyItem);
			m_historyIndex = m_history.size() - 1;
			if (x_main_outlineHolder.getComponents().length - m_historyIndex != 1) {
				s_log.error("The history thing happened - 5");
				playSound("D:\\temp\\pp_old\\PocketPinball.catrobat\\Level 1\\sounds\\audio-editor-output.wav");
			}
		}

		invokeLater(() ->
		{
			// Replays scroll point:
			x_main_pageScroller.getVerticalScrollBar().setValue(historyItem.getScrollPoint());
			m_pageLoaded = true; // now, safe to store scroll point!
		});
		// Feed handling:
		getAction("addFeed").setEnabled(null != feedTitle);
		// Add Feed is enabled only when the renderer gave a feed title, which doAddFeed then
		// stores.
		m_feedTitle = feedTitle;
	}

	public void doAddFeed()
	{
		// Appends the current page's feed title and URL to the parallel feed lists, then offers to
		// open the feeds page.
		final Url feedUrl = m_history.get(m_historyIndex).getUrl();
		s_config.setIndexedPropertyList("feedNames",
				new ArrayList<String>(s_config.getIndexedPropertyList("feedNames")) {
					{
						add(m_feedTitle);
					}
				});
		s_config.setIndexedPropertyList("feedUrls",
				new ArrayList<String>(s_config.getIndexedPropertyList("feedUrls")) {
					{
						add(feedUrl.toString());
					}
				});
		if (ask(x_main, "Go to feeds page now?", "Feed added", JOptionPane.INFORMATION_MESSAGE)) {
			doShowFeeds();
		}
	}

	public void doEditFeeds()
	{
		showDialog(x_feeds, x_main);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void feeds_editFeed_onPress()
	{
		// Needs exactly one selected row; the edit dialog is filled from it.
		if (fail(() -> 1 != x_feeds_feeds.getSelectedRows().length, x_feeds, "Choose one feed to edit."))
			return;
		int row = x_feeds_feeds.getSelectedRow();
		TableModel model = x_feeds_feeds.getModel();
		String name = (String) model.getValueAt(row, 0);
		String url = (String) model.getValueAt(row, 1);
		x_editFeed_name.setText(name);
		x_editFeed_url.setText(url);
		showDialog(x_editFeed, x_feeds);
	}

	public void feeds_feeds_onDoubleClick()
	{
		feeds_editFeed_onPress();
	}

	/**
	 * Writes only into the table's selected row; the config is not changed until feeds_ok_onPress.
	 */
	public void editFeed_ok_onPress()
	{
		DefaultTableModel model = (DefaultTableModel) x_feeds_feeds.getModel();
		int row = x_feeds_feeds.getSelectedRow();
		model.setValueAt(x_editFeed_name.getText(), row, 0);
		model.setValueAt(x_editFeed_url.getText(), row, 1);
		x_editFeed.setVisible(false);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void editFeed_cancel_onPress()
	{
		x_editFeed.setVisible(false);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void feeds__onShow()
	{
		// Rebuilt from the config on every show; a URL with no name shows the URL as its name.
		List<String> feedNames = s_config.getIndexedPropertyList("feedNames");
		List<String> feedUrls = s_config.getIndexedPropertyList("feedUrls");
		DefaultTableModel feedModel = new UneditableTableModel();
		feedModel.setColumnIdentifiers(new Object[] { "Name", "Address" });
		int nameCount = feedNames.size();
		int urlCount = feedUrls.size();
		for (int i = 0; i < urlCount; ++i) {
			String url = feedUrls.get(i);
			String name = i < nameCount ? feedNames.get(i) : url;
			feedModel.addRow(new Object[] { name, url });
		}

		x_feeds_feeds.setModel(feedModel);
		sizeCols(x_feeds_feeds);
	}

	/* Event handlers (ONLOAD) ------------------------------------------------ */
	public void feeds__onLoad()
	{
		// The dialog's first laid-out size becomes its minimum.
		x_feeds.setMinimumSize(x_feeds.getSize());
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void feeds_deleteFeed_onPress()
	{
		int[] indices = x_feeds_feeds.getSelectedRows();
		DefaultTableModel model = (DefaultTableModel) x_feeds_feeds.getModel();
		if (0 == indices.length) {
			msgBox(x_feeds, "Choose feeds to delete first", "Oops", JOptionPane.WARNING_MESSAGE);
		} else {
			// Selected rows come in increasing order, so removal runs from the last one down to
			// keep earlier indices valid.
			for (int index = indices.length; index-- > 0;) {
				model.removeRow(indices[index]);
			}
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void feeds_ok_onPress()
	{
		// Writes the whole table back as the two parallel feed lists, then refreshes the feeds
		// page if it is on screen.
		DefaultTableModel model = (DefaultTableModel) x_feeds_feeds.getModel();
		List<String> feedNames = new ArrayList<>();
		List<String> feedUrls = new ArrayList<>();
		int count = model.getRowCount();
		for (int i = 0; i < count; ++i) {
			String name = (String) model.getValueAt(i, 0);
			String url = (String) model.getValueAt(i, 1);
			feedNames.add(name);
			feedUrls.add(url);
		}

		s_config.setIndexedPropertyList("feedNames", feedNames);
		s_config.setIndexedPropertyList("feedUrls", feedUrls);
		if ("about:feeds".equals(x_main_location.getText())) {
			invokeLater(this::doRefresh);
		}

		x_feeds.setVisible(false);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void feeds_cancel_onPress()
	{
		x_feeds.setVisible(false);
	}

	public void doShowFeeds()
	{
		x_main_location.setText("about:feeds");
		doGo();
	}

	@Override
	public long nextFeedGeneration()
	{
		// Passes through the feed updater's next-update value.
		return m_feedUpdater.nextUpdate();
	}

	/* Other methods ---------------------------------------------------------- */
	void refreshIfFeeds()
	{
		// The location is checked when the queued task runs, not when it is queued, so a page
		// changed in between is not refreshed.
		invokeLater(() ->
		{
			if ("about:feeds".equals(x_main_location.getText())) {
				doRefresh();
			}
		});
	}

	@Override
	public void writeStatus(String message)
	{
		x_main_statusbar.setText(message);
	}

	/* Config methods --------------------------------------------------------- */
	JemiConfig getConfig()
	{
		return s_config;
	}

	public boolean main_render_onDragOver(DropTargetDragEvent e)
	{
		return acceptFileDragOver(e);
	}

	public boolean main_render_onDrop(DropTargetDropEvent e)
	{
		return acceptFileDrop(e, this::fileOpen, x_main);
	}

	public void main_pageScroller_onVerticalScroll()
	{
		// Scroll positions are stored only once a page has finished loading, so resets and replays
		// during rendering do not overwrite the saved point.
		if (m_pageLoaded) {
			setScrollPoint(); // make sure we can come back to this position when refreshing / drilling down
		}
	}

	@Override
	public boolean askUser(String question, String title, int messageType)
	{
		return ask(x_main, question, title, messageType);
	}

	@Override
	public void tellUser(String message, String title, int messageType)
	{
		msgBox(x_main, message, title, messageType);
	}

	@Override
	public String getInput(String prompt, String title)
	{
		// JOptionPane returns null when the dialog is cancelled or closed.
		return JOptionPane.showInputDialog(x_main, prompt, title, JOptionPane.QUESTION_MESSAGE);
	}

	@Override
	public String getSecretInput(String prompt, String title)
	{
		// A password field, so the secret is not shown; it takes the focus as an input box's field does.
		JPasswordField field = new JPasswordField();
		// Overriding selectInitialValue puts focus in the password field once the dialog is shown,
		// not on a button.
		@SuppressWarnings("serial")
		JOptionPane pane = new JOptionPane(new Object[] { prompt, field }, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION)
		{
			@Override
			public void selectInitialValue()
			{
				super.selectInitialValue();
				field.requestFocusInWindow();
			}
		};
		JDialog dialog = pane.createDialog(x_main, title);
		dialog.setVisible(true);
		dialog.dispose();
		// Only an explicit OK returns the typed text; Cancel or closing the window gives null.
		return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? new String(field.getPassword()) : null;
	}

	@Override
	protected void actionPostInvoke(String actionName)
	{
		// Reverts focus to page (except for things that could have a cursor in a textfield):
		if (!"location".equals(actionName)) {
			// Focus goes back to the page after each action except "location", which needs to keep
			// focus in the address field.
			x_main_render.requestFocusInWindow();
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void doInfo()
	{
		// Reads the current page's info, so a page must have loaded first or m_pageInfo is null.
		new Info.Builder(x_main, "Page info",
				new String[][] { { "Link title", m_pageInfo.getHistoryItem().getTitle() },
						{ "URL", m_pageInfo.getHistoryItem().getUrl().toString() },
						{ "MIME type", m_pageInfo.getMimeInfo().toString() },
						{ "Size", m_pageInfo.getContent().length + " bytes" } })
								.setStatusMsg("Showing page info...").setStatusTarget(this)
								.setIcon(ResourceLoader.getIcon("info32.png")).show();
	}

	public void doClimbTop()
	{
		Url currentUrl = m_history.get(m_historyIndex).getUrl();
		// A path of "/" is already the root, so only a message is shown.
		if (fail(() -> "/".equals(currentUrl.getPath()), x_main, "You are already at the root of this capsule."))
			return;

		try {
			// Resolving "/" against the current URL keeps the protocol and host and drops the
			// path.
			Url relativeRoot = Url.parse("/");
			Url rootUrl = relativeRoot.makeAbsoluteUrl(currentUrl);
			x_main_location.setText(rootUrl.toString());
			doGo();
		} catch (MalformedURLException x) {
			s_log.error(x, "Failed to get to the root of this capsule.");
			msgBox(x_main, "Failed to get to the root of this capsule:\n" + x.getMessage(), "Oops", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void main_location_onFocusGained()
	{
		x_main_location.selectAll();
	}

	/** facilitates upload */
	void spartanUpload(String urlString, String linkText)
	{
		// The target URL and link text are kept in the dialog's labels, and
		// spartanUpload_ok_onPress reads them back from there.
		x_spartanUpload_target.setText(urlString);
		x_spartanUpload_description.setText(linkText);
		showDialog(x_spartanUpload, x_main);
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void spartanUpload_useText_onItemEvent()
	{
		// Choosing text enables the text field. Choosing a file opens a chooser; a chosen path
		// enables the file field, and cancelling switches the fields back to text entry.
		invokeLater(() ->
		{
			if ("text".equals(x_spartanUpload_uploadType.getSelectedValue())) {
				x_spartanUpload_text.setEnabled(true);
				x_spartanUpload_file.setEnabled(false);
				x_spartanUpload_text.requestFocusInWindow();
			} else {
				// Bring up the file selector:
				JFileChooser chooser = new JFileChooser();
				x_spartanUpload_text.setEnabled(false);
				x_spartanUpload_file.setEnabled(true);
				if (chooser.showOpenDialog(x_spartanUpload) == JFileChooser.APPROVE_OPTION) {
					x_spartanUpload_file.setText(chooser.getSelectedFile().getAbsolutePath());
				} else // the user decided not to select a file:
				{
					x_spartanUpload_text.setEnabled(true);
					x_spartanUpload_file.setEnabled(false);
				}
			}
		});
	}

	public void spartanUpload_ok_onPress()
	{
		String targetUrl = x_spartanUpload_target.getText();
		String uploadType = x_spartanUpload_uploadType.getSelectedValue();
		// The confirmation names the target, and the file path when a file is sent.
		String warning = "text".equals(uploadType) ? "your text will be uploaded to\n" + targetUrl
				: "this file will be uploaded to\n" + targetUrl + "\n" + x_spartanUpload_file.getText();
		if (ask(x_spartanUpload, "WARNING: " + warning + "\n" + "\n" + "Is this OK?", "Confirm upload",
				JOptionPane.WARNING_MESSAGE)) {
			try {
				// Text is sent as UTF-8 and a file as its raw bytes; a null outline means no
				// columns are pruned. The dialog hides only if reading the upload did not throw.
				handleLinkActivation(targetUrl, x_spartanUpload_description.getText(), null,
						"text".equals(uploadType) ? x_spartanUpload_text.getText().getBytes(StandardCharsets.UTF_8)
								: Utils.getFileContent(x_spartanUpload_file.getText(), s_log));
				x_spartanUpload.setVisible(false);
			} catch (IOException x) {
				x.printStackTrace();
				msgBox(x_spartanUpload, "Could not upload:\n" + x.getMessage(), "Oops", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/* Event handlers (other) ------------------------------------------------- */
	public void spartanUpload_cancel_onPress()
	{
		x_spartanUpload.setVisible(false);
	}

	/* Other methods ---------------------------------------------------------- */
	private void refreshSearchMenu()
	{
		// Items are removed from the end, then one item is added for each saved label, paired with
		// the URL at the same index.
		for (int i = m_searchMenu.getComponentCount(); i-- > 0;) {
			m_searchMenu.remove(i);
		}

		List<String> searchLabels = s_config.getIndexedPropertyList("searchLabels");
		List<String> searchUrls = s_config.getIndexedPropertyList("searchUrls");
		int labelCount = searchLabels.size();
		for (int i = 0; i < labelCount; ++i) {
			addSearchMenuItem(searchLabels.get(i), searchUrls.get(i));
		}
	}

	/* Other methods ---------------------------------------------------------- */
	private void addSearchMenuItem(String label, String url)
	{
		// ButtonDecor splits the label into display text and an optional mnemonic, and both are
		// applied to the menu item when present.
		ButtonDecor decor = ButtonDecor.getInstance(label, 0);
		JMenuItem newItem = new JMenuItem(decor.getText());
		if (decor.hasMnemonic()) {
			newItem.setMnemonic(decor.getMnemonic());
			newItem.setDisplayedMnemonicIndex(decor.getMnemonicIndex());
		}

		// Each item searches the selected page text with its own URL template.
		newItem.addActionListener(e -> search(url));
		m_searchMenu.add(newItem);
	}
}
