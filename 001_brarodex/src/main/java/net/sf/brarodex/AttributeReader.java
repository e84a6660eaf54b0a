package net.sf.brarodex;

import net.sf.brarodex.util.Config;
import net.sf.brarodex.util.SimplisticXmlParser;
import net.sf.brarodex.util.XmlPathException;

/**
 * Reads the attributes of a UI file's element.
 */
public abstract class AttributeReader {

	/**
	 * Static methods only; throwing stops even reflection from making an instance.
	 */
	private AttributeReader() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param path the element's path.
	 * @param common attributes every element has unless it sets them itself.
	 * @param sxp the UI file.
	 *
	 * @return a new <code>Config</code> with the common attributes and all the element's attributes.
	 *
	 * @throws XmlPathException if there is no element at that path.
	 */
	public static Config readAttribs(String path, Config common, SimplisticXmlParser sxp) throws XmlPathException {
		Config result = new Config();
		result.putAll(common);
		// The element's own attributes are put last, so they win over common ones of the same
		// name.
		result.putAll(sxp.getElementAttributes(path));
		return result;
	}
}
