package net.sf.brarodex;

/**
 * The name and value type of an attribute a <code>Generator</code> recognises.
 */
public class AttributeInfo {

	/**
	 * The attribute's name.
	 */
	private final String m_name;

	/**
	 * The attribute's type: 0 boolean, 1 int, 2 double, 3 float, 4 string.
	 */
	private final int m_type;

	/**
	 * @param name the attribute's name.
	 * @param type the attribute's type: 0 boolean, 1 int, 2 double, 3 float, 4 string.
	 */
	public AttributeInfo(String name, int type) {
		// The type is kept as given; a value outside 0 to 4 is not checked here.
		m_name = name;
		m_type = type;
	}
}
