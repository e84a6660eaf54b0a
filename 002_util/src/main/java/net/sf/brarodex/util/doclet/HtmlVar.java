/*
 * Var element, flagged as an inline container, that holds the given text.
 */
package net.sf.brarodex.util.doclet;

class HtmlVar extends HtmlElement {
	HtmlVar(String value) {
		super("var", CONTAINER_ELEMENT | INLINE_ELEMENT, value);
	}
}
