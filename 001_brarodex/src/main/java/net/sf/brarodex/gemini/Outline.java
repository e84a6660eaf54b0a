package net.sf.brarodex.gemini;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

/**
 * One Miller column: the headings and links of a page (see PageRenderer.renderOutline). The UI
 * builder makes it inside the "millerColumn" template.
 */
public class Outline extends JEditorPane
{
	public Outline()
	{
		setContentType("text/html");
		setEditable(false);
	}

	/**
	 * Highlights the links to a URL and scrolls the first into view, after clearing any earlier
	 * highlight. A null URL only clears.
	 * @param url the link's target
	 * @param text the link's text (the target alone picks the link)
	 */
	void highlightLink(String url, String text)
	{
		// Clearing first keeps at most one link target highlighted at a time.
		getHighlighter().removeAllHighlights();
		if (null == url) {
			return;
		}

		ElementIterator iterator = new ElementIterator(getDocument());
		boolean first = true;
		try {
			for (Element element = iterator.next(); null != element; element = iterator.next()) {
				Object anchor = element.getAttributes().getAttribute(HTML.Tag.A);
				// Only leaves carry the link's text. The match is on the target alone, so every
				// link to it is highlighted.
				if (element.isLeaf() && anchor instanceof AttributeSet && url.equals(((AttributeSet) anchor).getAttribute(HTML.Attribute.HREF))) {
					Utils.highlight(this, element.getStartOffset(), element.getEndOffset());
					// Every match is highlighted, but only the first is scrolled to.
					if (first) {
						scrollRectToVisible(modelToView2D(element.getStartOffset()).getBounds());
						first = false;
					}
				}
			}
		} catch (BadLocationException x) {
			// the offsets come from the document itself
		}
	}
}
