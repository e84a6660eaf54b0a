/*
 * Table element: a block container with no content or attribute constructors.
 */
package net.sf.brarodex.util.doclet;

class HtmlTable extends HtmlElement
{
	HtmlTable() { super("table"); }
}
