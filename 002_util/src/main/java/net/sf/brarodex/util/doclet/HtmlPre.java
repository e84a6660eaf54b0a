/*
 * Preformatted element marked inline, so no newlines wrap it and block children are rejected.
 */
package net.sf.brarodex.util.doclet;

class HtmlPre extends HtmlElement
{
	HtmlPre() { super("pre", CONTAINER_ELEMENT | INLINE_ELEMENT); }

	HtmlPre(String value) { super("pre", CONTAINER_ELEMENT | INLINE_ELEMENT, value); }
}
