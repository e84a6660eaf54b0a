package net.sf.brarodex.util.doclet;

/**
 * A whole page: a head with the title and stylesheet link, and a body holding the navigation regions nav1 and
 * nav2 and the content region, which starts with the page's one h1 (id top) showing the title.
 */
class HtmlHtml extends HtmlElement
{
	private final HtmlDiv m_content = new HtmlDiv(new String[] {"id", "content"});

	HtmlHtml(String title, String stylesheet)
	{
		super("html");

		HtmlElement head = new HtmlHead();
		HtmlElement body = new HtmlBody();

		add(head);
		head.add("<meta charset='UTF-8'>");
		head.add(new HtmlTitle(title));
		head.add(new HtmlLink(new String[] {"rel", "stylesheet", "type", "text/css", "href", stylesheet}));
		add(body);
		body.add(new HtmlDiv(new String[] {"id", "nav1"}));
		body.add(new HtmlDiv(new String[] {"id", "nav2"}));
		body.add(m_content);
		// The h1 is the first child of the content, so anything added through getContent follows
		// the title heading.
		m_content.add(new HtmlH1(new String[] {"id", "top"}).add(title));
	}

	HtmlElement getContent() { return m_content; }

	/**
	 * The doctype must come before the html tag to open the page.
	 */
	@Override protected String openTag() { return ("<!DOCTYPE html>\n" + super.openTag()); }
}
