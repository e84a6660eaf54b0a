/*
 * Division: a block container built empty, from attribute pairs, or from child elements.
 */
package net.sf.brarodex.util.doclet;

class HtmlDiv extends HtmlElement
{
	HtmlDiv() { super("div"); }

	HtmlDiv(String[] attributeDetails) { super("div", attributeDetails); }

	HtmlDiv(HtmlElement... content) { super("div", content); }
}
