/*
 * Level-two heading: a block container built empty, from text, or from attribute pairs.
 */
package net.sf.brarodex.util.doclet;

class HtmlH2 extends HtmlElement
{
	HtmlH2() { super("h2"); }

	HtmlH2(String value) { super("h2", value); }

	HtmlH2(String[] attributeDetails) { super("h2", attributeDetails); }
}
