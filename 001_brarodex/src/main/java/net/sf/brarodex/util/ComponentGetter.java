package net.sf.brarodex.util;

import java.util.Map;

import javax.swing.JComponent;

import net.sf.brarodex.AppComponent;

/**
 * Finds the program's named components.
 */
public interface ComponentGetter {

	/**
	 * @param name "window_component".
	 * @return the component.
	 */
	JComponent doGet(String name);

	/**
	 * @param window the window's name.
	 * @return the window's named components, by name.
	 */
	Map<String, AppComponent> doGetAll(String window);
}
