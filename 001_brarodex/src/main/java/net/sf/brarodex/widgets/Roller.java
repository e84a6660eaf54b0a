package net.sf.brarodex.widgets;

import javax.swing.JTabbedPane;

/**
 * A tabbed pane that rolls its tabs along in one row when they do not fit.
 */
@SuppressWarnings("serial")
public class Roller extends JTabbedPane {

	public Roller() {
		// SCROLL_TAB_LAYOUT keeps the tabs in one row with scroll arrows instead of wrapping them
		// into more rows.
		super(TOP, SCROLL_TAB_LAYOUT);
	}
}
