/*
 * Wraps plain text as an element with an empty tag name, flagged empty and inline; toString
 * returns the stored text exactly as given.
 */
package net.sf.brarodex.util.doclet;

class HtmlTextNode extends HtmlElement {
	
	private final String m_content;
	
	HtmlTextNode(String content) {
		super("", EMPTY_ELEMENT | INLINE_ELEMENT);
		m_content = content;
	}
	
	HtmlTextNode(char c) {
		super("", EMPTY_ELEMENT | INLINE_ELEMENT);
		m_content = new String(new char[] {c});
	}
	
	@Override
	public String toString() {
		return m_content;
	}
}
