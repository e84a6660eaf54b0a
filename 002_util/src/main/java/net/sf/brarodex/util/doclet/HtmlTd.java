/*
 * Table cell: a block container built empty or from child elements.
 */
package net.sf.brarodex.util.doclet;

class HtmlTd extends HtmlElement
{
	HtmlTd() { super("td"); }

	HtmlTd(HtmlElement... elements) { super("td", elements); }
}
