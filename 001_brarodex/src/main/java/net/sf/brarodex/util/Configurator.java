package net.sf.brarodex.util;

import java.util.Map;

import net.sf.brarodex.AppComponent;

/**
 * Copies the values of a window's named components to and from the config keys of the same names.
 */
public class Configurator {

	private final Config m_config;
	private final String m_window;
	private final ComponentGetter m_getter;

	/**
	 * @param config the settings.
	 * @param window the window's name.
	 * @param getter finds the window's components.
	 */
	public Configurator(Config config, String window, ComponentGetter getter) {
		m_config = config;
		m_window = window;
		m_getter = getter;
	}

	/**
	 * Show the settings in the window's components; a component without a setting is left as it is.
	 */
	public void configToDialog() {
		// The getter is asked again on each call, so the components are those the window has now.
		for (Map.Entry<String, AppComponent> entry : m_getter.doGetAll(m_window).entrySet()) {
			String value = m_config.getProperty(entry.getKey());
			if (null != value)
				entry.getValue().setValue(value);
		}
	}

	/**
	 * Store the values of the window's components that have one in the settings.
	 */
	public void dialogToConfig() {
		for (Map.Entry<String, AppComponent> entry : m_getter.doGetAll(m_window).entrySet()) {
			String value = entry.getValue().getValue();
			// A component with no value leaves its old setting in place; the setting is not
			// removed.
			if (null != value)
				m_config.setProperty(entry.getKey(), value);
		}
	}
}
