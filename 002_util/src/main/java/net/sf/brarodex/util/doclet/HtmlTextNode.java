package net.sf.brarodex.util.doclet;

/**
 * A tagless node whose toString yields the stored text as is.
 */
class HtmlTextNode extends HtmlElement {
	
	private final String m_content;
	
	HtmlTextNode(String content) {
		super("", 3);
		m_content = content;
	}
	
	HtmlTextNode(char c) {
		super("", 3);
		m_content = new String(new char[] {c});
	}
	
	@Override
	public String toString() {
		return m_content;
	}
}
