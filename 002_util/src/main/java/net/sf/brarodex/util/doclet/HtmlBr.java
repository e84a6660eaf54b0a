/*
 * Line break: an empty inline element that always renders as a fixed tag plus newline.
 */
package net.sf.brarodex.util.doclet;

class HtmlBr extends HtmlElement
{
	HtmlBr() { super("br", EMPTY_ELEMENT | INLINE_ELEMENT); }

	@Override public String toString() { return "<br>\n"; }
}
