package net.sf.brarodex.util;

import java.util.Properties;

/**
 * Properties with typed getters and setters.
 */
@SuppressWarnings("serial")
public class Config extends Properties
{
	private static final Log s_log = Log.getInstance();

	/**
	 * @param key the property's name.
	 * @return its value as an int, 0 if it is missing.
	 * @throws NumberFormatException if the value is not a number.
	 */
	public int getIntProperty(String key)
	{
		String value = getProperty(key);
		// The value is trimmed, so " 7 " gives 7.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * @param key the property's name.
	 * @param def the value if the property is missing or not a number.
	 * @param warn true to log a warning for a value that is not a number.
	 * @return the value as an int.
	 */
	public int getIntProperty(String key, int def, boolean warn)
	{
		String value = getProperty(key);
		if (value == null)
			return def;
		try {
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException x) {
			if (warn)
				s_log.warn("Property ", key, " is not a number: ", value);
			return def;
		}
	}

	/**
	 * @param key the property's name.
	 * @param def the value if the property is missing or not a number.
	 * @return the value as a float.
	 */
	public float getFloatProperty(String key, float def)
	{
		String value = getProperty(key);
		if (value == null)
			return def;
		try {
			return Float.parseFloat(value.trim());
		}
		catch (NumberFormatException x) {
			// Unlike getIntProperty, a bad value is never logged.
			return def;
		}
	}

	/**
	 * @param key the property's name.
	 * @param def the value if the property is missing.
	 * @return true if the value is "true" in any case.
	 */
	public boolean getBooleanProperty(String key, boolean def)
	{
		String value = getProperty(key);
		// Anything but "true" in any case is false, "yes" and "1" included; def applies only when
		// the key is missing.
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	public void setIntProperty(String key, int value)
	{
		setProperty(key, Integer.toString(value));
	}

	public void setBooleanProperty(String key, boolean value)
	{
		setProperty(key, Boolean.toString(value));
	}
}
