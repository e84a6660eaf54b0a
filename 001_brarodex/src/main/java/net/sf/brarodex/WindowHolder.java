package net.sf.brarodex;

import java.awt.Window;
import java.util.Map;

import javax.swing.JToolBar;

/**
 * A built frame or dialog with what was learnt building it.
 */
public class WindowHolder {

	private final Window m_window;
	private final UIBuilder.WindowInfo m_info;
	private final boolean m_pack;

	/**
	 * @param window the <code>JFrame</code> or <code>JDialog</code>.
	 * @param info its named components, popup menus and delegates.
	 * @param toolbars its named toolbars (not kept).
	 * @param pack whether it should be packed before it is first shown.
	 */
	public WindowHolder(Window window, UIBuilder.WindowInfo info, Map<String, JToolBar> toolbars, boolean pack) {
		m_window = window;
		m_info = info;
		// Nothing here packs the window; the flag is only recorded.
		m_pack = pack;
	}

	public Window getWindow() {
		return m_window;
	}

	/**
	 * Package-private: only code in this package reads the build info.
	 */
	UIBuilder.WindowInfo getInfo() {
		return m_info;
	}

	public boolean isPack() {
		return m_pack;
	}
}
