/*
 * Table header cell element, built by passing the tag name "th" to HtmlElement.
 */
package net.sf.brarodex.util.doclet;

class HtmlTh extends HtmlElement {
	HtmlTh() {
		super("th");
	}
}
