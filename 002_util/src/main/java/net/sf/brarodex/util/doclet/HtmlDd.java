/*
 * Definition description: a block container built empty, from text, or from child elements.
 */
package net.sf.brarodex.util.doclet;

class HtmlDd extends HtmlElement
{
	HtmlDd() { super("dd"); }

	HtmlDd(String value) { super("dd", value); }

	HtmlDd(HtmlElement... content) { super("dd", content); }
}
