/*
 * Strong element: an inline container built empty, from text, from child elements, or from
 * attribute pairs; block children are rejected.
 */
package net.sf.brarodex.util.doclet;

class HtmlStrong extends HtmlElement
{
	HtmlStrong() { this((String[])null); }

	HtmlStrong(String content) { super("strong", CONTAINER_ELEMENT | INLINE_ELEMENT, content); }

	HtmlStrong(HtmlElement... elements) { super("strong", CONTAINER_ELEMENT | INLINE_ELEMENT, elements); }

	HtmlStrong(String[] attributeDetails) { super("strong", attributeDetails, CONTAINER_BLOCK_ELEMENT| INLINE_ELEMENT); }
}
