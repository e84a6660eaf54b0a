package net.sf.brarodex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The frames and dialogs built from a UI file, by name.
 */
public class UIInfo {

	/**
	 * Frames and dialogs are kept apart, so a frame and a dialog may share a name.
	 */
	private final Map<String, WindowHolder> m_frames = new HashMap<>();
	private final Map<String, WindowHolder> m_dialogs = new HashMap<>();

	/**
	 * @param name the frame's name.
	 * @return the frame, or <code>null</code> if there is none of that name.
	 */
	public WindowHolder getFrame(String name) {
		return m_frames.get(name);
	}

	public void putFrame(String name, WindowHolder frame) {
		// A second frame of the same name replaces the first.
		m_frames.put(name, frame);
	}

	/**
	 * @param name the dialog's name.
	 * @return the dialog, or <code>null</code> if there is none of that name.
	 */
	public WindowHolder getDialog(String name) {
		return m_dialogs.get(name);
	}

	public void putDialog(String name, WindowHolder dialog) {
		// A second dialog of the same name replaces the first.
		m_dialogs.put(name, dialog);
	}

	/**
	 * @param name the window's name.
	 * @return the frame or dialog, or <code>null</code> if there is none of that name.
	 */
	public WindowHolder getWindow(String name) {
		WindowHolder frame = getFrame(name);
		// A frame wins over a dialog of the same name.
		return null == frame ? getDialog(name) : frame;
	}

	/**
	 * @return every frame and dialog.
	 */
	public List<WindowHolder> getWindows() {
		// A new list each call: frames first, then dialogs, each in no set order.
		List<WindowHolder> result = new ArrayList<>(m_frames.values());
		result.addAll(m_dialogs.values());
		return result;
	}
}
