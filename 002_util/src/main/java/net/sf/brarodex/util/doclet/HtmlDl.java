/*
 * Definition list: a block container, built empty or from child elements.
 */
package net.sf.brarodex.util.doclet;

class HtmlDl extends HtmlElement
{
	HtmlDl() { super("dl"); }

	HtmlDl(HtmlElement... contents) { super("dl", contents); }
}
