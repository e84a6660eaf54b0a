/*
 * Level-four heading: a block container built empty or from text.
 */
package net.sf.brarodex.util.doclet;

class HtmlH4 extends HtmlElement
{
	HtmlH4() { super("h4"); }

	HtmlH4(String value) { super("h4", value); }
}
