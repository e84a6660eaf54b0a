/*
 * Title element that passes the tag "title" and its text to HtmlElement.
 */
package net.sf.brarodex.util.doclet;

class HtmlTitle extends HtmlElement {
	HtmlTitle(String value) {
		super("title", value);
	}
}
