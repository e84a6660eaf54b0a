/*
 * Level-one heading: a block container built empty, from text, or from attribute pairs.
 */
package net.sf.brarodex.util.doclet;

class HtmlH1 extends HtmlElement
{
	HtmlH1() { super("h1"); }

	HtmlH1(String value) { super("h1", value); }

	HtmlH1(String[] attributeDetails) { super("h1", attributeDetails); }
}
