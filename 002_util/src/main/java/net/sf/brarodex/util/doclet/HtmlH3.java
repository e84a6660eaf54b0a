/*
 * Level-three heading: a block container built empty or from text.
 */
package net.sf.brarodex.util.doclet;

class HtmlH3 extends HtmlElement
{
	HtmlH3() { super("h3"); }

	HtmlH3(String value) { super("h3", value); }
}
