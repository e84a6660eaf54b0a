/*
 * Anchor element: an inline container that also accepts href and name on top of the attributes
 * every element accepts.
 */
package net.sf.brarodex.util.doclet;

import java.util.HashSet;
import java.util.Set;

class HtmlA extends HtmlElement
{
	/**
	 * Checked before the base set, so a name in either set is valid.
	 */
	private static final Set<String> s_attributeNames = new HashSet<String>() {{
		add("href");
		add("name");
	}};

	HtmlA() { this((String[])null); }

	HtmlA(HtmlElement... elements) { super("a", CONTAINER_ELEMENT | INLINE_ELEMENT, elements); }

	HtmlA(String[] attributeDetails) { super("a", attributeDetails, CONTAINER_BLOCK_ELEMENT| INLINE_ELEMENT); }

	@Override protected boolean isValidAttribute(String name) { return s_attributeNames.contains(name) || super.isValidAttribute(name); }
}
