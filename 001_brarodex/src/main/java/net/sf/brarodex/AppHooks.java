package net.sf.brarodex;

import java.awt.Window;

/**
 * What the UI builder tells the program about the windows it makes.
 */
public interface AppHooks {

	/**
	 * Hand a window to the program, before its contents are built.
	 *
	 * @param windowName the window's name.
	 * @param window the window (a <code>JFrame</code> or <code>JDialog</code>).
	 * @param indent by how much shall log output be indented?
	 */
	void setField(String windowName, Window window, int indent);
}
