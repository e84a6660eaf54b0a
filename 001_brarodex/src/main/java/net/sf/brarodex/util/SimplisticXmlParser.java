package net.sf.brarodex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an XML document and answers questions about it by path. A path is a list of steps below
 * the root element, each "/name" or "/name[i]", where i counts from 0 among the siblings of that
 * name and a missing index means 0. So "/frame[0]/panel/button[2]" is the third button of the
 * first panel of the first frame, and "" is the root element itself.
 */
public class SimplisticXmlParser {

	/**
	 * One path step: a name and an optional index.
	 */
	private static final Pattern STEP_PATTERN = Pattern.compile("(.+?)(?:\\[([0-9]+)\\])?");

	/**
	 * The document's root element.
	 */
	private final Element m_root;

	/**
	 * The name and path tail of a child element.
	 */
	public static class ElementInfo {
		private final String m_name;
		private final String m_tail;

		/**
		 * The tail always carries an index, even 0. E.g. name "button" with index 0 gives
		 * "button[0]".
		 */
		private ElementInfo(String name, int index) {
			m_name = name;
			m_tail = name + '[' + index + ']';
		}

		/**
		 * @return the element's name, e.g. "toolbutton".
		 */
		public String getName() {
			return m_name;
		}

		/**
		 * @return the last step of the element's path, e.g. "toolbutton[3]".
		 */
		public String getTail() {
			return m_tail;
		}
	}

	/**
	 * Parse a document.
	 *
	 * @param is the document; it is read to its end but not closed.
	 *
	 * @throws XmlParserException if the document cannot be read or is not well-formed XML.
	 */
	public SimplisticXmlParser(InputStream is) throws XmlParserException {
		if (null == is)
			throw new XmlParserException("No XML to parse");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Comments are left out of the tree, so they never count as children or as text.
			factory.setIgnoringComments(true);
			// The factory is not namespace-aware by default, so element names in paths include any
			// prefix, as in "x:button".
			m_root = factory.newDocumentBuilder().parse(is).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException x) {
			// Keeps the parser's message in the text and the exception as the cause.
			throw new XmlParserException("Could not parse XML: " + x.getMessage(), x);
		}
	}

	/**
	 * @param path an element path.
	 * @return the element, or <code>null</code> if there is none at that path.
	 */
	private Element find(String path) {
		Element result = m_root;
		// A leading or doubled "/" gives empty steps, which are skipped. So "" and "/" both mean
		// the root, and "a//b" means "a/b".
		for (String step : path.split("/")) {
			if (step.isEmpty())
				continue;
			// The reluctant name stops where a bracketed index can end the step: "button[2]" gives
			// name "button" and index 2. "button[x]" becomes the whole name and so matches no
			// element.
			Matcher m = STEP_PATTERN.matcher(step);
			if (!m.matches())
				return null;
			List<Element> children = children(result, m.group(1));
			// A step without an index means the first child of that name.
			int index = null == m.group(2) ? 0 : Integer.parseInt(m.group(2));
			// An index past the last sibling of that name means there is no element; it does not
			// throw.
			if (index >= children.size())
				return null;
			result = children.get(index);
		}
		return result;
	}

	/**
	 * @param path an element path.
	 * @return the element.
	 * @throws XmlPathException if there is no element at that path.
	 */
	private Element get(String path) throws XmlPathException {
		Element result = find(path);
		if (null == result)
			throw new XmlPathException("No element at path " + path);
		return result;
	}

	/**
	 * @param parent an element.
	 * @param name the name of the children wanted, or <code>null</code> for all.
	 * @return the child elements, in document order.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only elements count. Text, whitespace and comments between them are skipped, so they
			// never shift an index.
			if (node instanceof Element && (null == name || name.equals(node.getNodeName())))
				result.add((Element) node);
		}
		return result;
	}

	/**
	 * @param path an element path.
	 * @param attribute the attribute's name.
	 * @return the attribute's value, or <code>null</code> if the element does not have it.
	 * @throws XmlPathException if there is no element at that path.
	 */
	public String getElementAttribute(String path, String attribute) throws XmlPathException {
		Element element = get(path);
		// getAttribute gives "" for a missing attribute, so hasAttribute is what tells missing
		// apart from empty.
		return element.hasAttribute(attribute) ? element.getAttribute(attribute) : null;
	}

	/**
	 * @param path an element path.
	 * @return every attribute of the element, name to value, in document order.
	 * @throws XmlPathException if there is no element at that path.
	 */
	public Map<String, String> getElementAttributes(String path) throws XmlPathException {
		Map<String, String> result = new LinkedHashMap<>();
		NamedNodeMap attributes = get(path).getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		return result;
	}

	/**
	 * @param path an element path.
	 * @param childName the name of the children to count.
	 * @return how many children of that name the element has; 0 if there is no such element.
	 */
	public int getChildCount(String path, String childName) {
		// Uses find rather than get, so a missing element counts as 0 instead of throwing.
		Element element = find(path);
		return null == element ? 0 : children(element, childName).size();
	}

	/**
	 * @param path an element path.
	 * @return how many child elements the element has; 0 if there is no such element.
	 */
	public int getChildCount(String path) {
		return getChildCount(path, null);
	}

	/**
	 * @param path an element path.
	 * @return the name and path tail of each child element, in document order.
	 * @throws XmlPathException if there is no element at that path.
	 */
	public List<ElementInfo> getElementInfos(String path) throws XmlPathException {
		List<ElementInfo> result = new ArrayList<>();
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Element child : children(get(path), null)) {
			String name = child.getNodeName();
			// merge gives 1 for the first child of a name, 2 for the second, and so on, so index
			// counts from 0 per name. Children a, b, a give a[0], b[0], a[1].
			int index = counts.merge(name, 1, Integer::sum) - 1;
			result.add(new ElementInfo(name, index));
		}
		return result;
	}

	/**
	 * @param path an element path.
	 * @return the names of the child elements, in document order.
	 * @throws XmlPathException if there is no element at that path.
	 */
	public List<String> getElementNames(String path) throws XmlPathException {
		List<String> result = new ArrayList<>();
		for (ElementInfo info : getElementInfos(path))
			result.add(info.getName());
		return result;
	}

	/**
	 * @param path an element path.
	 * @return the full paths of the child elements, in the order of {@link #getElementNames(String)}.
	 * @throws XmlPathException if there is no element at that path.
	 */
	public List<String> getElementPaths(String path) throws XmlPathException {
		List<String> result = new ArrayList<>();
		for (ElementInfo info : getElementInfos(path))
			result.add(path + '/' + info.getTail());
		return result;
	}

	/**
	 * @param path an element path.
	 * @return the element's own text, entities decoded and trimmed; "" if it has none.
	 * @throws XmlPathException if there is no element at that path.
	 */
	public String getElementContent(String path) throws XmlPathException {
		StringBuilder result = new StringBuilder();
		NodeList nodes = get(path).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only direct text and CDATA children count; text inside child elements is left out.
			// So <a>x<b>y</b>z</a> gives "xz".
			if (Node.TEXT_NODE == node.getNodeType() || Node.CDATA_SECTION_NODE == node.getNodeType())
				result.append(node.getNodeValue());
		}
		// Trimming also turns whitespace-only content into "".
		return result.toString().trim();
	}
}
