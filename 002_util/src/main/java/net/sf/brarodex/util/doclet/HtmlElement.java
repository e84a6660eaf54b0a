/*
 * Builds a tree of HTML elements and renders it as tab-indented text. Each element holds a tag
 * name, a validated attribute map, an ordered child list and two flags fixed at construction:
 * whether it takes children and whether it renders as a block. Children are attached only through
 * the add methods, which enforce those flags and set the parent link, and toString renders the
 * tree recursively.
 */
package net.sf.brarodex.util.doclet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class HtmlElement
{
	/**
	 * Two independent bits: bit 1 set means empty (no children, no close tag), bit 2 set means
	 * inline; a clear bit means container or block.
	 */
	protected final static int CONTAINER_ELEMENT = 0;
	protected final static int EMPTY_ELEMENT = 1;

	protected final static int BLOCK_ELEMENT = 0;
	protected final static int INLINE_ELEMENT = 2;

	/**
	 * Equals zero, so OR-ing it with INLINE_ELEMENT gives 2, an inline container.
	 */
	protected final static int CONTAINER_BLOCK_ELEMENT = CONTAINER_ELEMENT | BLOCK_ELEMENT;

	/**
	 * Attributes every element accepts; subclasses widen this by overriding isValidAttribute.
	 */
	private final static Set<String> s_attributeNames = new HashSet<String>() {{
		add("id");
		add("class");
		add("style");
		add("title");
	}};

	private final String m_name;
	private final Map<String, String> m_attributes = new HashMap<>();
	private final List<HtmlElement> m_contents = new LinkedList<>();
	private final boolean m_containerElement;
	private final boolean m_blockElement;
	private HtmlElement m_parent;

	HtmlElement(String name) { this(name, CONTAINER_BLOCK_ELEMENT); }

	HtmlElement(String name, int types)
	{
		m_name = name;
		// Example: EMPTY_ELEMENT | INLINE_ELEMENT is 3, an inline element with no children; 0
		// gives a block container.
		m_containerElement = (EMPTY_ELEMENT != (types & EMPTY_ELEMENT));
		m_blockElement = (BLOCK_ELEMENT == (types & INLINE_ELEMENT));
	}

	HtmlElement(String name, String content) { this(name, CONTAINER_BLOCK_ELEMENT, content); }

	HtmlElement(String name, HtmlElement... content) { this(name, CONTAINER_BLOCK_ELEMENT, content); }

	HtmlElement(String name, int types, String content) { this(name, types, new HtmlElement[] {new HtmlTextNode(content)}); }

	HtmlElement(String name, int types, HtmlElement... content)
	{
		m_name = name;
		m_containerElement = (EMPTY_ELEMENT != (types & EMPTY_ELEMENT));
		m_blockElement = (BLOCK_ELEMENT == (types & INLINE_ELEMENT));

		// Goes through add, so an inline element given a block child throws here.
		for (HtmlElement elem : content) add(elem);
	}

	HtmlElement(String name, String[] attributeDetails) { this(name, attributeDetails, CONTAINER_BLOCK_ELEMENT); }

	HtmlElement(String name, String[] attributeDetails, int types)
	{
		m_name = name;
		m_containerElement = 0 == (types & EMPTY_ELEMENT);
		m_blockElement = 0 == (types & INLINE_ELEMENT);

		if (null != attributeDetails) {
			if (0 != attributeDetails.length % 2) throw new IllegalArgumentException("HtmlElement attributeDetails requires an even number of elements.");

			// The i++ in the argument reads the name, then the next slot as its value; {"id","x"}
			// sets id to x, and the loop's own increment moves to the next pair.
			for (int i = 0; i < attributeDetails.length; i++)
				setAttribute(attributeDetails[i++], attributeDetails[i]);
		}
	}

	public final void setAttribute(String name, String value)
	{
		// An unknown name throws; a repeated name replaces the earlier value.
		if (!isValidAttribute(name)) throw new IllegalArgumentException("Attribute " + name + " unrecogniosed.");

		m_attributes.put(name, value);
	}

	protected boolean isValidAttribute(String name) { return s_attributeNames.contains(name); }

	protected String openTag()
	{
		StringBuffer result = new StringBuffer("<");
		result.append(m_name);

		// HashMap order, so attribute order in the output is not fixed.
		for (Map.Entry<String, String> entry : m_attributes.entrySet()) {
			result.append(' ');
			result.append(entry.getKey());
			result.append("='");
			// Ampersands are escaped first so the ampersand inside the quote escape is not escaped
			// again.
			result.append(entry.getValue().replace("&", "&amp;").replace("'", "&#x27;"));
			result.append('\'');
		}
		result.append('>');

		return result.toString();
	}

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer(openTag());

		// Block elements put a newline after the open tag and after the close tag; empty elements
		// render only the open tag.
		if (m_blockElement) result.append('\n');

		if (m_containerElement) {
			StringBuffer buf = null;

			// In a block parent, consecutive inline children collect in buf and are indented as
			// one run on a shared line, while each block child is indented alone; inline parents
			// append children directly. Example: a div holding two empty em elements gives
			// "<div>", newline, tab, "<em></em><em></em>", newline, "</div>", newline.
			for (HtmlElement e : m_contents) {
				if (m_blockElement) {
					if (e.m_blockElement) {
						if (null != buf) {
							result.append(indent(buf.toString()));
							buf = null;
						}

						result.append(indent(e.toString()));
					}
					else {
						if (null == buf) buf = new StringBuffer();

						buf.append(e.toString());
					}
				}
				else result.append(e.toString());
			}

			if (null != buf) result.append(indent(buf.toString()));

			result.append(closeTag());

			if (m_blockElement) result.append('\n');
		}

		return result.toString();
	}

	protected String closeTag() { return ("</" + m_name + '>'); }

	private static String indent(String source)
	{
		String[] lines = source.split("\r?\n");
		StringBuffer result = new StringBuffer();
		boolean indent = true;

		for (String line : lines) {
			// Lines from the one holding an opening pre tag through the one holding its closing
			// tag get no tab, so preformatted text keeps its layout.
			if (-1 != line.indexOf("<pre>")) indent = false;

			if (indent) result.append('\t');

			result.append(line);
			result.append('\n');

			if (-1 != line.indexOf("</pre>")) indent = true;
		}

		return result.toString();
	}

	public final HtmlElement add(HtmlElement... elements)
	{
		// Elements placed before a failing one in the same call stay added.
		if (!m_containerElement) throw new UnsupportedOperationException("Cannot add to an empty element.");

		for (HtmlElement element : elements) {
			if (!m_blockElement && element.m_blockElement) throw new IllegalArgumentException("Cannot add a block element to an in-line element.");

			m_contents.add(element);
			element.m_parent = this;
		}

		return this;
	}

	public final HtmlElement add(String text)
	{
		if (!m_containerElement) throw new UnsupportedOperationException("Cannot add to an empty element.");

		HtmlElement textNode = new HtmlTextNode(text);

		m_contents.add(textNode);
		textNode.m_parent = this;

		return this;
	}

	public final HtmlElement add(char c)
	{
		if (!m_containerElement) throw new UnsupportedOperationException("Cannot add to an empty element.");

		HtmlElement textNode = new HtmlTextNode(c);

		m_contents.add(textNode);
		textNode.m_parent = this;

		return this;
	}

	HtmlElement getParent() { return m_parent; }

	HtmlElement getElementById(String id)
	{
		// Depth-first search checking this element before its children; returns the first match or
		// null, and the id must be non-null.
		if (id.equals(m_attributes.get("id"))) return this;

		for (HtmlElement elem : m_contents) {
			if (id.equals(elem.m_attributes.get("id"))) return elem;

			HtmlElement elem2 = elem.getElementById(id);
			if (null != elem2) return elem2;
		}

		return null;
	}

	HtmlElement getElementByType(String tagType)
	{
		// Same depth-first, first-match search, by tag name.
		if (tagType.equals(m_name)) return this;

		for (HtmlElement elem : m_contents) {
			if (tagType.equals(elem.m_name)) return elem;

			HtmlElement elem2 = elem.getElementByType(tagType);
			if (null != elem2) return elem2;
		}

		return null;
	}

	void clear() { m_contents.clear(); }

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof HtmlElement)) return false;

		// Equality compares rendered HTML, so attribute map order affects the result; hashCode
		// hashes the same HTML.
		return toString().equals(o.toString());
	}

	@Override
	public int hashCode() { return toString().hashCode(); }

	/**
	 * Each child of that goes through add, so its parent link now points here while it also stays
	 * in that element's list.
	 */
	public void addContents(HtmlElement that) { for (HtmlElement elem : that.m_contents) add(elem); }
}
