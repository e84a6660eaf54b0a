/*
 * Small-text element: an inline container built empty, from text, or from attribute pairs, so
 * block children are rejected.
 */
package net.sf.brarodex.util.doclet;

class HtmlSmall extends HtmlElement
{
	HtmlSmall() { this((String[])null); }

	HtmlSmall(String content) { super("small", CONTAINER_ELEMENT | INLINE_ELEMENT, content); }

	HtmlSmall(String[] attributeDetails) { super("small", attributeDetails, CONTAINER_BLOCK_ELEMENT| INLINE_ELEMENT); }
}
