/*
 * Link element: an empty block element, so it renders as its open tag plus a newline; rel, href
 * and type are also valid.
 */
package net.sf.brarodex.util.doclet;

import java.util.HashSet;
import java.util.Set;

class HtmlLink extends HtmlElement
{
	private static final Set<String> s_attributeNames = new HashSet<String>() {{
		add("rel");
		add("href");
		add("type");
	}};

	HtmlLink(String[] attributeDetails) { super("link", attributeDetails, EMPTY_ELEMENT); }

	@Override
	protected boolean isValidAttribute(String name) { return s_attributeNames.contains(name) || super.isValidAttribute(name); }
}
