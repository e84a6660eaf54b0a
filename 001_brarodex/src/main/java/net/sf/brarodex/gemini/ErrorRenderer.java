package net.sf.brarodex.gemini;

/**
 * An error page, shown in place of a page that could not be rendered.
 */
public class ErrorRenderer extends PageRenderer
{
	private final Exception m_problem;

	/**
	 * @param problem why the page could not be rendered.
	 * @param pageInfo the page.
	 */
	ErrorRenderer(Exception problem, PageInfo pageInfo)
	{
		super(pageInfo);
		m_problem = problem;
	}

	@Override
	public String render(boolean plainText)
	{
		// Both the address and the exception text are escaped before going into the HTML.
		// plainText is ignored, so the page is always HTML.
		return htmlStart(Utils.getConfig()) + "<h1>Could not show this page</h1><p>"
				+ escape(m_pageInfo.getHistoryItem().getUrl().toString()) + "</p><pre>" + escape(Utils.exceptionInfo(m_problem))
				+ "</pre>" + Jemi.TEXT_GEMINI_HTML_END;
	}
}
