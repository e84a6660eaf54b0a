/*
 * Attaches a popup menu with Cut, Copy, Paste, Delete and Select all to a text component, leaving
 * out any item whose bit is set in the remove mask. The constructor builds the items, wires each
 * to the matching text component call and installs the menu as the component's popup. The class
 * also listens to its own menu and, each time it is about to show, enables items from the current
 * selection and clipboard.
 */
package net.sf.brarodex.util;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/**
 * Associates a context menu to given text component for standard text component operations:
 * <ul>
 * <li>Cut with deletion of selected text
 * <li>Copy replacing clipboard
 * <li>Paste clipboard
 * <li>Delete selected text without copying
 * <li>Select all
 * </ul>
 */
public class TextContextMenu implements PopupMenuListener {
	/**
	 * Bit flags for the constructor's remove mask, combined with OR; for example NO_CUT |
	 * NO_DELETE = 9 drops Cut and Delete, and 0 keeps all five items.
	 */
	public static final int NO_CUT        = 1;
	public static final int NO_COPY       = 2;
	public static final int NO_PASTE      = 4;
	public static final int NO_DELETE     = 8;
	public static final int NO_SELECT_ALL = 16;

	private final JTextComponent m_textComponent;
	private final boolean m_showCut;
	private final boolean m_showCopy;
	private final boolean m_showPaste;
	private final boolean m_showDelete;
	private final boolean m_showSelectAll;
	/**
	 * An item field is null when its show flag is false, so every later use is guarded by that
	 * flag.
	 */
	private final JMenuItem m_cutMenuItem;
	private final JMenuItem m_copyMenuItem;
	private final JMenuItem m_pasteMenuItem;
	private final JMenuItem m_deleteMenuItem;
	private final JMenuItem m_selectAllMenuItem;

	public TextContextMenu(final JTextComponent textComponent) {
		this(textComponent, 0);
	}

	public TextContextMenu(final JTextComponent textComponent, final int removeItems) {
		final JPopupMenu popup = new JPopupMenu();

		m_textComponent = textComponent;

		m_showCut = 0 == (removeItems & NO_CUT);
		m_showCopy = 0 == (removeItems & NO_COPY);
		m_showPaste = 0 == (removeItems & NO_PASTE);
		m_showDelete = 0 == (removeItems & NO_DELETE);
		m_showSelectAll = 0 == (removeItems & NO_SELECT_ALL);

		m_cutMenuItem = m_showCut ? new JMenuItem("Cut") : null;
		m_copyMenuItem = m_showCopy ? new JMenuItem("Copy") : null;
		m_pasteMenuItem = m_showPaste ? new JMenuItem("Paste") : null;
		m_deleteMenuItem = m_showDelete ? new JMenuItem("Delete") : null;
		m_selectAllMenuItem = m_showSelectAll ? new JMenuItem("Select all") : null;

		if (m_showCut) {
			m_cutMenuItem.addActionListener(e -> textComponent.cut());
			m_cutMenuItem.setMnemonic('t');
			popup.add(m_cutMenuItem);
		}

		if (m_showCopy) {
			m_copyMenuItem.addActionListener(e -> textComponent.copy());
			m_copyMenuItem.setMnemonic('C');
			popup.add(m_copyMenuItem);
		}

		if (m_showPaste) {
			m_pasteMenuItem.addActionListener(e -> textComponent.paste());
			m_pasteMenuItem.setMnemonic('P');
			popup.add(m_pasteMenuItem);
		}

		if (m_showDelete) {
			m_deleteMenuItem.addActionListener(e -> textComponent.replaceSelection(""));
			m_deleteMenuItem.setMnemonic('D');
			popup.add(m_deleteMenuItem);
		}

		// The separator is added only together with Select all, so removing that item leaves no
		// separator at the end of the menu.
		if (m_showSelectAll) {
			popup.addSeparator();
			m_selectAllMenuItem.addActionListener(e -> textComponent.selectAll());
			m_selectAllMenuItem.setMnemonic('a');
			popup.add(m_selectAllMenuItem);
		}

		// Registering this listener is what makes popupMenuWillBecomeVisible refresh the enabled
		// states on each opening.
		popup.addPopupMenuListener(this);
		textComponent.setComponentPopupMenu(popup);
	}

	@Override
	public void popupMenuCanceled(final PopupMenuEvent e) {}

	@Override
	public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {}

	@Override
	public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
		final Caret caret = m_textComponent.getCaret();
		final int mark = caret.getMark();
		final int dot = caret.getDot();
		final int len = m_textComponent.getText().length();

		if (m_showPaste) {
			// Paste is enabled only when the system clipboard holds content offering a text
			// flavor; null contents disable it.
			final Transferable clipboardContent = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			m_pasteMenuItem.setEnabled(null == clipboardContent ?
					false :
					null != DataFlavor.selectBestTextFlavor(clipboardContent.getTransferDataFlavors()));
		}

		// Cut, Copy and Delete need a non-empty selection, which is when mark and dot differ.
		if (m_showCut) m_cutMenuItem.setEnabled(mark != dot);
		if (m_showCopy) m_copyMenuItem.setEnabled(mark != dot);
		if (m_showDelete) m_deleteMenuItem.setEnabled(mark != dot);
		// Select all is disabled once everything is selected: for text "abc" with mark 0 and dot
		// 3, |0 - 3| = 3 equals the length. Empty text gives 0 = 0, so it is disabled too.
		if (m_showSelectAll) m_selectAllMenuItem.setEnabled(Math.abs(mark - dot) != len);

		m_textComponent.requestFocusInWindow();
	}

}
