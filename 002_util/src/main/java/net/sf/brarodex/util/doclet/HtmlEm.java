/*
 * Emphasis: an inline container built empty, from text, or from attribute pairs, so block children
 * are rejected.
 */
package net.sf.brarodex.util.doclet;

class HtmlEm extends HtmlElement
{
	HtmlEm() { this((String[])null); }

	HtmlEm(String content) { super("em", CONTAINER_ELEMENT | INLINE_ELEMENT, content); }

	HtmlEm(String[] attributeDetails) { super("em", attributeDetails, CONTAINER_BLOCK_ELEMENT| INLINE_ELEMENT); }
}
