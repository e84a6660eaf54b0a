/*
 * Table row element, built either empty or from the given child elements.
 */
package net.sf.brarodex.util.doclet;

class HtmlTr extends HtmlElement {
	HtmlTr() {
		super("tr");
	}
	
	HtmlTr(HtmlElement ... elements) {
		super("tr", elements);
	}
}
