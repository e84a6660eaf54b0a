/*
 * List item: a block container built empty, from text, or from attribute pairs.
 */
package net.sf.brarodex.util.doclet;

class HtmlLi extends HtmlElement
{
	HtmlLi() { super("li"); }

	HtmlLi(String value) { super("li", value); }

	HtmlLi(String[] attributeDetails) { super("li", attributeDetails); }
}
