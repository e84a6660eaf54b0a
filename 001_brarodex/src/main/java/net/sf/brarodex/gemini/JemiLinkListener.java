package net.sf.brarodex.gemini;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Listens to the links of the page: hovering shows a link in the status bar and highlights it in
 * the last outline, a click opens it (a Spartan upload link opens the upload dialog instead).
 */
public class JemiLinkListener implements HyperlinkListener
{
	private final Jemi m_jemi;

	public JemiLinkListener(Jemi jemi)
	{
		m_jemi = jemi;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		String url = e.getDescription();
		String text = getLinkText(e);
		if (HyperlinkEvent.EventType.ENTERED == e.getEventType()) {
			m_jemi.setCurrentLink(url);
			m_jemi.highlightOutlineLink(url, text);
		} else if (HyperlinkEvent.EventType.EXITED == e.getEventType()) {
			m_jemi.setCurrentLink(null);
			m_jemi.highlightOutlineLink(null, null);
		} else if (isUploadLink(e.getSourceElement())) {
			m_jemi.spartanUpload(url, text);
		} else {
			// A null outline means the link is on the page rather than in a column.
			m_jemi.handleLinkActivation(url, text, null);
		}
	}

	/** @return true for a Spartan upload link, which the renderer gives the class "upload" */
	private static boolean isUploadLink(Element element)
	{
		Object anchor = element.getAttributes().getAttribute(HTML.Tag.A);
		return anchor instanceof AttributeSet && "upload".equals(((AttributeSet) anchor).getAttribute(HTML.Attribute.CLASS));
	}

	/** @return the text of the link element behind an event, without zero-width spaces */
	static String getLinkText(HyperlinkEvent e)
	{
		Element element = e.getSourceElement();
		try {
			// The renderer puts zero-width spaces into long words; removing them gives the text as
			// the page wrote it.
			return element.getDocument().getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset()).replace("\u200B", "");
		} catch (BadLocationException x) {
			// If the text can't be read, the address stands in for it.
			return e.getDescription();
		}
	}
}
