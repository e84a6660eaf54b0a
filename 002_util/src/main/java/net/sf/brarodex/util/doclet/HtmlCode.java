/*
 * Code element: an inline container built empty, from text, from child elements or from attribute
 * pairs, so block children are rejected.
 */
package net.sf.brarodex.util.doclet;

class HtmlCode extends HtmlElement
{
	HtmlCode() { this((String[])null); }

	HtmlCode(String content) { super("code", CONTAINER_ELEMENT | INLINE_ELEMENT, content); }

	HtmlCode(HtmlElement content) { super("code", CONTAINER_ELEMENT | INLINE_ELEMENT, new HtmlElement[] {content}); }

	HtmlCode(String[] attributeDetails) { super("code", attributeDetails, CONTAINER_BLOCK_ELEMENT| INLINE_ELEMENT); }

	HtmlCode(HtmlElement... elements) { super("code", CONTAINER_ELEMENT | INLINE_ELEMENT, elements); }
}
