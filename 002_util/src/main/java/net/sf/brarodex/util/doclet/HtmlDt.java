/*
 * Definition term: a block container built empty, from text, or from child elements.
 */
package net.sf.brarodex.util.doclet;

class HtmlDt extends HtmlElement
{
	HtmlDt() { super("dt"); }

	HtmlDt(String value) { super("dt", value); }

	HtmlDt(HtmlElement... content) { super("dt", content); }
}
