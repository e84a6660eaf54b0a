package net.sf.brarodex.gemini;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sf.brarodex.util.Config;

/**
 * Jemi's settings, with defaults for the keys read without one. Lists are kept as indexed
 * properties: "name.0", "name.1"... with no gaps.
 */
@SuppressWarnings("serial")
public class JemiConfig extends Config
{
	public JemiConfig()
	{
		// Defaults are seen by getProperty but not by containsKey, and are never saved:
		defaults = new Properties();
		defaults.setProperty("width", "1000");
		defaults.setProperty("height", "700");
		defaults.setProperty("top", "0");
		defaults.setProperty("split", "300");
		defaults.setProperty("zoom", "100");
		defaults.setProperty("lnf", "system");
		defaults.setProperty("homePage", "about:jemi");
		defaults.setProperty("searchUrl", "gemini://geminispace.info/search?%s");
		defaults.setProperty("text", "#000000");
		defaults.setProperty("background", "#FFFFFF");
		defaults.setProperty("links", "#0000CC");
		defaults.setProperty("highlight", "#FFFF99");
		// Face names, as the settings' font lists show them (Font.getName), of fonts every Java has:
		defaults.setProperty("font.family", "SansSerif.plain");
		defaults.setProperty("font.family.pre", "Monospaced.plain");
	}

	/**
	 * @param name the list's name.
	 * @param index the entry's position.
	 * @return the entry, or null if there is none at that position.
	 */
	public String getIndexedProperty(String name, int index)
	{
		return getProperty(name + "." + index);
	}

	public void setIndexedProperty(String name, int index, String value)
	{
		setProperty(name + "." + index, value);
	}

	/**
	 * @param name the list's name.
	 * @return a new, changeable list of the entries; empty if there are none.
	 */
	public List<String> getIndexedPropertyList(String name)
	{
		List<String> values = new ArrayList<>();
		// Reading stops at the first missing index, so a gap would hide every entry after it.
		for (String value; null != (value = getIndexedProperty(name, values.size()));) {
			values.add(value);
		}

		return values;
	}

	/** replaces the whole list */
	public void setIndexedPropertyList(String name, List<String> values)
	{
		// Clearing first drops old entries beyond the new list's length, which would otherwise
		// follow it.
		removeIndexedPropertyList(name);
		for (int i = 0; i < values.size(); ++i) {
			setIndexedProperty(name, i, values.get(i));
		}
	}

	/** removes one entry; the entries after it move down one place */
	public void removeIndexedProperty(String name, int index)
	{
		List<String> values = getIndexedPropertyList(name);
		// An index past the end changes nothing; a negative one throws from List.remove.
		if (index < values.size()) {
			values.remove(index);
			// Writing the whole list back closes the gap left by the removed entry.
			setIndexedPropertyList(name, values);
		}
	}

	public void removeIndexedPropertyList(String name)
	{
		// The count is taken once, before anything is removed.
		for (int i = getIndexedPropertyList(name).size(); i-- > 0;) {
			remove(name + "." + i);
		}
	}
}
