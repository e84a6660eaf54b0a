/*
 * Paragraph: a block container built empty, from text, or from attribute pairs.
 */
package net.sf.brarodex.util.doclet;

class HtmlP extends HtmlElement
{
	HtmlP() { super("p"); }

	HtmlP(String content) { super("p", content); }

	HtmlP(String[] attributeDetails) { super("p", attributeDetails); }
}
