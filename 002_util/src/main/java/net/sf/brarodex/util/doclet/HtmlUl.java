/*
 * Unordered list element, built empty, with an attribute array, or from child elements.
 */
package net.sf.brarodex.util.doclet;

class HtmlUl extends HtmlElement {
	HtmlUl() {
		super("ul");
	}
	
	HtmlUl(String[] attributeDetails) {
		super("ul", attributeDetails);
	}
	
	HtmlUl(HtmlElement ... content) {
		super("ul", content);
	}
}
