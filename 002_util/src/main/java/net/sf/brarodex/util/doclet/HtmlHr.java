/*
 * Horizontal rule: an empty inline element, so it renders only its open tag.
 */
package net.sf.brarodex.util.doclet;

class HtmlHr extends HtmlElement
{
	HtmlHr() { super("hr", EMPTY_ELEMENT | INLINE_ELEMENT); }
}
