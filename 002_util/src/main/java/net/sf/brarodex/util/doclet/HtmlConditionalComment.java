/*
 * Block container whose open and close tags are replaced by conditional-comment markers, so the
 * name passed to the superclass never reaches the output.
 */
package net.sf.brarodex.util.doclet;

class HtmlConditionalComment extends HtmlElement
{
	private final String m_condition;

	HtmlConditionalComment(String condition)
	{
		super("This is not needed.");

		m_condition = condition;
	}

	@Override protected String openTag() { return ("<!--[if " + m_condition + "]>"); }

	@Override protected String closeTag() { return ("<![endif]-->"); }
}
