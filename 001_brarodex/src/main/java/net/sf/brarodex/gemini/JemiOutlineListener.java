package net.sf.brarodex.gemini;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Listens to the links of an Outline: a "#ref" goes to its heading, any other link is opened
 * after the columns right of this outline are pruned.
 */
public class JemiOutlineListener implements HyperlinkListener
{
	private final Jemi m_jemi;

	public JemiOutlineListener(Jemi jemi)
	{
		m_jemi = jemi;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Hovering over a column's links does nothing; only clicks are handled.
		if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
			// The cast holds because this listener is only meant for Outline panes.
			Outline outline = (Outline) e.getSource();
			String ref = e.getDescription();
			if (ref.startsWith("#")) {
				m_jemi.handleHeadingActivation(ref, outline);
			} else {
				m_jemi.handleLinkActivation(ref, JemiLinkListener.getLinkText(e), outline);
			}
		}
	}
}
