/*
 * Head element: a block container built with no contents or attributes.
 */
package net.sf.brarodex.util.doclet;

class HtmlHead extends HtmlElement
{
	HtmlHead() { super("head"); }
}
