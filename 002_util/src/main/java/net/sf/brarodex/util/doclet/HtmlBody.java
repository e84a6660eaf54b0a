/*
 * Body element: a block container, optionally built with attribute name-value pairs.
 */
package net.sf.brarodex.util.doclet;

class HtmlBody extends HtmlElement
{
	HtmlBody() { super("body"); }

	HtmlBody(String[] attributeDetails) { super("body", attributeDetails); }
}
