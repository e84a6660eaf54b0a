package net.sf.brarodex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.TableColumn;

import net.sf.brarodex.util.Config;
import net.sf.brarodex.util.MsgBox;
import net.sf.brarodex.util.ResourceLoader;
import net.sf.brarodex.util.SimplisticXmlParser;
import net.sf.brarodex.util.XmlParserException;

/**
 * A program whose UI is declared in an XML file named after its class, beside it. Constructing
 * it builds and shows the UI: its public <code>x_window</code> and <code>x_window_component</code>
 * fields are filled, its public methods <code>window__onEvent</code> and
 * <code>window_component_onEvent</code> handle events, and action <code>xyz</code> runs its
 * method <code>doXyz()</code>. Frame <code>main</code> is shown, and closing it ends the program.
 */
public abstract class AppMac extends UIHandler implements AppHooks {

	/**
	 * The installed looks and feels.
	 */
	protected static UIManager.LookAndFeelInfo[] s_lf = UIManager.getInstalledLookAndFeels();

	/**
	 * The UI file.
	 */
	private SimplisticXmlParser m_sxp;

	/**
	 * Build and show the UI, on the event thread once my subclass is constructed.
	 */
	protected AppMac() {
		// Deferred so that the subclass constructor and its field initialisers finish before
		// buildUI assigns the x_ fields and calls overridden methods. It also puts all UI work on
		// the event thread.
		EventQueue.invokeLater(this::buildUI);
	}

	private void buildUI() {
		beforeUIBuilt();
		// With null this keeps the default look and feel. A subclass can call it with a name from
		// beforeUIBuilt, before any component exists.
		initialiseLookAndFeel(null);
		try {
			String xmlName = getAppName() + ".xml";
			// The file is looked for beside the class first, then through ResourceLoader.
			InputStream xml = getClass().getResourceAsStream(xmlName);
			m_sxp = new SimplisticXmlParser(null == xml ? ResourceLoader.getResourceAsStream(xmlName) : xml);
			// Actions are made before any window, so they are already in m_actions while frames
			// and dialogs are built.
			makeActions();
			for (int i = 0; i < m_sxp.getChildCount("", "frame"); i++)
				UIBuilder.makeFrame(this, m_sxp, "", i);
			for (int i = 0; i < m_sxp.getChildCount("", "dialog"); i++)
				UIBuilder.makeDialog(this, m_sxp, "", i);
			UIBuilder.clearCurrentWindowInfo();
		} catch (XmlParserException | RuntimeException x) {
			s_log.error(x, "Could not build the UI: ", x.getMessage());
			msgBox(null, "Could not build the UI:\n" + x.getMessage(), getAppName(), JOptionPane.ERROR_MESSAGE);
			doExit();
			return;
		}
		// Tasks queued while the windows were built run once, now that every window exists.
		// Clearing the list keeps them from running again.
		for (Runnable task : m_afterUiBuilt)
			task.run();
		m_afterUiBuilt.clear();
		// Packing comes after those tasks, so the sizes take in whatever the tasks changed.
		for (WindowHolder holder : getUIInfo().getWindows()) {
			if (holder.isPack())
				holder.getWindow().pack();
		}
		// These hooks are set only where the platform supports them; the system About and Quit
		// menu items then call doAbout and doExit.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT))
			Desktop.getDesktop().setAboutHandler(e -> doAbout());
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER))
			Desktop.getDesktop().setQuitHandler((e, response) -> doExit());
		// Only the frame named main is made visible here.
		Window main = getUIInfo().getFrame("main").getWindow();
		main.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				doExit();
			}
		});
		main.setVisible(true);
	}

	/**
	 * Make the actions the UI file declares in <code>/actions</code>, e.g.
	 * <code>&lt;action name="open" label="_Open" icon="open.png" toolTip="Open a file" checked="false"/&gt;</code>.
	 */
	private void makeActions() throws XmlParserException {
		// Action "open" runs doOpen, taking an ActionEvent or nothing. The name must not be empty,
		// because of charAt(0). With no checked attribute the action is not checkable. Any value
		// but "true" means unchecked.
		int count = m_sxp.getChildCount("/actions", "action");
		for (int i = 0; i < count; i++) {
			String path = "/actions/action[" + i + ']';
			final String id = m_sxp.getElementAttribute(path, "name");
			String checked = m_sxp.getElementAttribute(path, "checked");
			String icon = m_sxp.getElementAttribute(path, "icon");
			final String methodName = "do" + Character.toUpperCase(id.charAt(0)) + id.substring(1);
			m_actions.put(id, new AppAction(id, m_sxp.getElementAttribute(path, "label"), null == icon ? null : ResourceLoader.getIcon(icon),
					m_sxp.getElementAttribute(path, "toolTip"), null == checked ? null : Boolean.valueOf(checked), e -> {
						getCallable().call(methodName, e, ActionEvent.class);
						actionPostInvoke(id);
					}));
		}
	}

	/**
	 * Runs before the UI is built; does nothing unless overridden.
	 */
	protected void beforeUIBuilt() {
		// Nothing to do.
	}

	/**
	 * Runs after each action's method; does nothing unless overridden.
	 *
	 * @param actionId the action's id.
	 */
	protected void actionPostInvoke(String actionId) {
		// Nothing to do.
	}

	/**
	 * Set the look and feel, before the UI is built.
	 *
	 * @param requested "system", the name of an installed look and feel, a look and feel's class
	 * name, or <code>null</code> to keep the default.
	 */
	protected void initialiseLookAndFeel(String requested) {
		if (null == requested)
			return;
		int index = getLnfIndex(requested);
		// getLnfIndex gives 0 both for "system" and for unknown names, so 0 < index means a known
		// name. Anything else is taken as a class name. A name found at s_lf[1] gives 2 and that
		// entry's class.
		setLookAndFeel(0 < index || "system".equals(requested) ? lnfClassName(index) : requested);
	}

	/**
	 * @param name "system" or the name of an installed look and feel.
	 * @return 0 for "system" or an unknown name, else 1 + its index in {@link #s_lf}.
	 */
	public int getLnfIndex(String name) {
		// Indices are shifted by one so that 0 can stand for the system look and feel.
		for (int i = 0; i < s_lf.length; i++) {
			if (s_lf[i].getName().equals(name))
				return i + 1;
		}
		return 0;
	}

	private static String lnfClassName(int index) {
		return 0 == index ? UIManager.getSystemLookAndFeelClassName() : s_lf[index - 1].getClassName();
	}

	private static void setLookAndFeel(String className) {
		try {
			// On failure the current look and feel stays.
			UIManager.setLookAndFeel(className);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException x) {
			s_log.warn("Could not set look and feel ", className, ": ", x);
		}
	}

	/**
	 * Change the look and feel of every window.
	 *
	 * @param index as {@link #getLnfIndex(String)} gives it.
	 * @param root the main window.
	 */
	public void changeLnF(int index, Component root) {
		setLookAndFeel(lnfClassName(index));
		// Each window has its own component tree, so every window is updated, not only root.
		SwingUtilities.updateComponentTreeUI(root);
		for (WindowHolder holder : getUIInfo().getWindows())
			SwingUtilities.updateComponentTreeUI(holder.getWindow());
	}

	@Override
	public AppHooks getAppHooks() {
		return this;
	}

	@Override
	public void setField(String windowName, Window window, int indent) {
		// Window "settings" fills the field x_settings.
		assignField("x_" + windowName, window, indent);
	}

	/**
	 * Read settings from a file now, and write them back to it when the program ends.
	 *
	 * @param fileName the file.
	 * @param config the settings.
	 * @param version the program's version, noted in the file.
	 */
	public void readWriteConfig(String fileName, Config config, String version) {
		final File file = new File(fileName);
		if (file.exists()) {
			try (InputStream is = new FileInputStream(file)) {
				config.load(is);
			} catch (IOException x) {
				s_log.error(x, "Could not read settings from ", file, ": ", x);
			}
		}
		// The hook runs on any normal exit, including System.exit in doExit. It writes the file
		// whether or not it existed or could be read.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try (OutputStream os = new FileOutputStream(file)) {
				config.store(os, getAppName() + ' ' + version);
			} catch (IOException x) {
				s_log.error(x, "Could not write settings to ", file, ": ", x);
			}
		}, "Settings writer"));
	}

	/**
	 * @param name "window_component".
	 * @return the named component, or <code>null</code> if there is none.
	 */
	public AppComponent get(String name) {
		// The name is split at its first underscore: "main_list" gives window "main" and component
		// "list". With no underscore, substring throws StringIndexOutOfBoundsException.
		int split = name.indexOf('_');
		WindowHolder holder = getUIInfo().getWindow(name.substring(0, split));
		JComponent component = null == holder ? null : holder.getInfo().getContents().get(name.substring(split + 1));
		// Each call makes a new wrapper. It is not strict, so failed calls are only logged.
		return null == component ? null : new AppComponent(component, false);
	}

	/**
	 * @param window the window's name.
	 * @return the window's named components, by name.
	 */
	public Map<String, AppComponent> getAll(String window) {
		Map<String, AppComponent> result = new LinkedHashMap<>();
		// LinkedHashMap keeps the order in which the window's contents are given.
		for (Map.Entry<String, JComponent> entry : getUIInfo().getWindow(window).getInfo().getContents().entrySet())
			result.put(entry.getKey(), new AppComponent(entry.getValue(), false));
		return result;
	}

	/**
	 * @param name "window_menu".
	 * @return the window's named popup or menubar menu, or <code>null</code> if there is none.
	 */
	public JPopupMenu getMenu(String name) {
		// The same split rule as get(String) applies: the name needs an underscore.
		int split = name.indexOf('_');
		return getUIInfo().getWindow(name.substring(0, split)).getInfo().getPopupMenus().get(name.substring(split + 1));
	}

	/**
	 * Build another copy of a window's named element, such as a template kept outside its content.
	 *
	 * @param template the element's name.
	 * @param window the window's name.
	 * @param parent where to put the copy.
	 * @return the copy, or <code>null</code> if there is no such element or it cannot be built.
	 */
	public JComponent buildClone(String template, String window, Container parent) {
		try {
			String path = findElement(windowPath(window), template);
			if (null == path)
				return null;
			// Only the popup menus are shared with the window; the other maps passed here are new
			// and empty.
			UIBuilder.WindowInfo info = new UIBuilder.WindowInfo(new Config(), new HashMap<>(),
					getUIInfo().getWindow(window).getInfo().getPopupMenus(), new HashMap<>(), window);
			JComponent result = UIBuilder.makeComponent(this, m_sxp, path, 3, parent, info);
			// Lets the parent lay out the new child.
			parent.revalidate();
			return result;
		} catch (XmlParserException x) {
			s_log.error(x, "Could not build ", template, ": ", x);
			return null;
		}
	}

	/**
	 * @return the path of the frame or dialog of that name.
	 */
	private String windowPath(String window) throws XmlParserException {
		for (String path : m_sxp.getElementPaths("")) {
			String name = m_sxp.getElementAttribute(path, "name");
			// An unnamed frame counts as "main", and an unnamed dialog as "dialog".
			if (window.equals(null == name ? path.startsWith("/frame") ? "main" : "dialog" : name))
				return path;
		}
		throw new XmlParserException("No window " + window);
	}

	/**
	 * @return the path of the first element below path whose name attribute is name, or <code>null</code>.
	 */
	private String findElement(String path, String name) throws XmlParserException {
		// All direct children are checked before descending, so a match among them beats a deeper
		// one. Below that, the search goes child by child.
		List<String> paths = m_sxp.getElementPaths(path);
		for (String child : paths) {
			if (name.equals(m_sxp.getElementAttribute(child, "name")))
				return child;
		}
		for (String child : paths) {
			String result = findElement(child, name);
			if (null != result)
				return result;
		}
		return null;
	}

	/**
	 * @param task a task for the event thread, run after those already waiting.
	 */
	public static void invokeLater(Runnable task) {
		EventQueue.invokeLater(task);
	}

	/**
	 * Show a dialog beside a component; a modal dialog returns once it is closed.
	 *
	 * @param dialog the dialog.
	 * @param anchor the component.
	 */
	public void showDialog(JDialog dialog, Component anchor) {
		// A null anchor centres the dialog on the screen.
		dialog.setLocationRelativeTo(anchor);
		dialog.setVisible(true);
	}

	/**
	 * Show a message with the program's name as its title.
	 *
	 * @param parent the component the message is about, or <code>null</code>.
	 * @param msg the message.
	 */
	public void msgBox(Component parent, String msg) {
		msgBox(parent, msg, getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @param parent the component the question is about, or <code>null</code>.
	 * @param question the question.
	 * @param title the title.
	 * @param msgType a <code>JOptionPane</code> message type.
	 * @return whether the user said yes.
	 */
	public boolean ask(Component parent, String question, String title, int msgType) {
		// Any answer other than YES_OPTION counts as no.
		return JOptionPane.YES_OPTION == MsgBox.options(parent, question, title, JOptionPane.YES_NO_OPTION, msgType, JOptionPane.YES_OPTION);
	}

	/**
	 * Warn if a test holds.
	 *
	 * @param test the test.
	 * @param parent the component the warning is about, or <code>null</code>.
	 * @param msg the warning.
	 * @return whether the test held.
	 */
	public boolean fail(BooleanSupplier test, Component parent, String msg) {
		// The test is evaluated exactly once.
		boolean result = test.getAsBoolean();
		if (result)
			msgBox(parent, msg, getAppName(), JOptionPane.WARNING_MESSAGE);
		return result;
	}

	/**
	 * Fit each column of a table to its header and cells.
	 *
	 * @param table the table.
	 */
	public void sizeCols(JTable table) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			Object header = column.getHeaderValue();
			// The header is measured with the column's own renderer if it has one, otherwise the
			// table header's default. Row -1 stands for the header.
			int width = (null == column.getHeaderRenderer() ? table.getTableHeader().getDefaultRenderer() : column.getHeaderRenderer())
					.getTableCellRendererComponent(table, header, false, false, -1, col).getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++)
				width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, col), row, col).getPreferredSize().width);
			// A widest cell of 80 with spacing 1 gives 80 + 1 + 4 = 85.
			column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}

	/**
	 * @param s text for the system clipboard.
	 */
	public void copyString(String s) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
	}

	/**
	 * Play a sound file; a file that isn't there, or can't be played, is ignored.
	 *
	 * @param fileName the sound file.
	 */
	public void playSound(String fileName) {
		File file = new File(fileName);
		if (!file.exists())
			return;
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(file));
			// The clip plays on its own, and this method returns at once.
			clip.start();
		} catch (LineUnavailableException | UnsupportedAudioFileException | IOException | IllegalArgumentException x) {
			s_log.warn("Could not play ", fileName, ": ", x);
		}
	}

	/**
	 * Move a split pane's divider to one end, as its one-touch arrows do.
	 *
	 * @param splitPane the split pane.
	 * @param toLeft true for the left or top end, false for the right or bottom end.
	 */
	public void dividerExpand(JSplitPane splitPane, boolean toLeft) {
		// A proportional location takes effect only once the pane has been laid out on screen.
		splitPane.setDividerLocation(toLeft ? 0.0 : 1.0);
	}

	/**
	 * Move a window, shrinking it if needed, into the usable part of the screen it is most on.
	 *
	 * @param window the window.
	 */
	public void ensureOnScreen(Window window) {
		Rectangle bounds = window.getBounds();
		GraphicsConfiguration best = window.getGraphicsConfiguration();
		// Starting at -1 makes the first screen win even with no overlap, so a window entirely off
		// every screen goes to the first screen.
		int bestArea = -1;
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			Rectangle overlap = device.getDefaultConfiguration().getBounds().intersection(bounds);
			int area = overlap.isEmpty() ? 0 : overlap.width * overlap.height;
			if (area > bestArea) {
				bestArea = area;
				best = device.getDefaultConfiguration();
			}
		}
		Rectangle screen = best.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(best);
		// The insets remove taskbars and menu bars from the usable area.
		screen = new Rectangle(screen.x + insets.left, screen.y + insets.top, screen.width - insets.left - insets.right, screen.height - insets.top - insets.bottom);
		// The window is shrunk before it is moved, so the clamps below never push its left or top
		// edge off the screen. With screen x 0, width 1920, and a window at x 1800 with width 400,
		// x becomes max(0, min(1800, 1520)) = 1520.
		bounds.width = Math.min(bounds.width, screen.width);
		bounds.height = Math.min(bounds.height, screen.height);
		bounds.x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width));
		bounds.y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height));
		window.setBounds(bounds);
	}

	/**
	 * @param e a drag over a drop target.
	 * @return whether it carries files, which are then accepted for copying.
	 */
	public boolean acceptFileDragOver(DropTargetDragEvent e) {
		if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			e.acceptDrag(DnDConstants.ACTION_COPY);
			return true;
		}
		e.rejectDrag();
		return false;
	}

	/**
	 * Take dropped files.
	 *
	 * @param e the drop.
	 * @param fileTaker is given each file.
	 * @param parent the component a problem is reported on.
	 * @return whether files were taken.
	 */
	public boolean acceptFileDrop(DropTargetDropEvent e, Consumer<File> fileTaker, Component parent) {
		if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			e.rejectDrop();
			return false;
		}
		// The drop must be accepted before its transfer data is read.
		e.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			files.forEach(fileTaker);
			e.dropComplete(true);
			return true;
		} catch (UnsupportedFlavorException | IOException x) {
			e.dropComplete(false);
			msgBox(parent, "Could not take the dropped files:\n" + x.getMessage(), getAppName(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * @return the system properties, and the runtime's processors and memory.
	 */
	public Map<String, Object> getSysProps() {
		// TreeMap sorts the keys. The memory figures are in bytes.
		Map<String, Object> result = new TreeMap<>();
		System.getProperties().forEach((key, value) -> result.put(key.toString(), value));
		Runtime runtime = Runtime.getRuntime();
		result.put("runtime.availableProcessors", runtime.availableProcessors());
		result.put("runtime.freeMemory", runtime.freeMemory());
		result.put("runtime.maxMemory", runtime.maxMemory());
		result.put("runtime.totalMemory", runtime.totalMemory());
		return result;
	}

	/**
	 * Tell about the program.
	 */
	public void doAbout() {
		msgBox(null, getAppName());
	}

	/**
	 * End the program.
	 */
	public void doExit() {
		// System.exit runs the shutdown hooks, so settings from readWriteConfig are written.
		System.exit(0);
	}

	/**
	 * Show a message in the status bar; a program that has one overrides this.
	 *
	 * @param message the message.
	 */
	public void writeStatus(String message) {
	}
}
