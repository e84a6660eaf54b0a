/*
 * Checks that TextContextMenu gives a text field a popup whose items are enabled according to the
 * selection, the clipboard and the text each time it is shown, and that its flags leave items out.
 * All of it runs on the event thread inside invokeAndWait, on a shown frame, with the clipboard
 * first set to "X".
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TextContextMenuTest {

	/**
	 * Finds an item by its label and gives null when there is none, which the last assertions rely
	 * on.
	 */
	private JMenuItem item(final JPopupMenu popup, final String text) {
		for (final Component c : popup.getComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
		}
		return null;
	}

	@Test
	void cutCopyPasteDeleteSelectAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final JFrame frame = new JFrame();
			final JTextField field = new JTextField("hello world", 20);
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
			try {
				new TextContextMenu(field);
				final JPopupMenu popup = field.getComponentPopupMenu();
				// A non-empty clipboard is what enables Paste before anything has been cut.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("X"), null);

				// With nothing selected, Cut, Copy and Delete are disabled.
				field.select(0, 0);
				popup.show(field, 0, 0);
				assertFalse(item(popup, "Cut").isEnabled());
				assertFalse(item(popup, "Copy").isEnabled());
				assertFalse(item(popup, "Delete").isEnabled());
				assertTrue(item(popup, "Paste").isEnabled());
				assertTrue(item(popup, "Select all").isEnabled());
				// The popup is hidden and shown again before each later check, since the items are
				// updated when it shows.
				popup.setVisible(false);

				field.select(0, 6);
				popup.show(field, 0, 0);
				assertTrue(item(popup, "Cut").isEnabled());
				// Cut removes "hello " and replaces "X" on the clipboard, so pasting at caret 5,
				// the end of "world", gives "worldhello ".
				item(popup, "Cut").doClick();
				assertEquals("world", field.getText());
				field.setCaretPosition(5);
				item(popup, "Paste").doClick();
				assertEquals("worldhello ", field.getText());

				item(popup, "Select all").doClick();
				popup.setVisible(false);
				popup.show(field, 0, 0);
				// With all the text already selected, Select all is disabled.
				assertFalse(item(popup, "Select all").isEnabled());
				// Copy then Delete leaves the whole text on the clipboard, so Paste brings it
				// back.
				item(popup, "Copy").doClick();
				item(popup, "Delete").doClick();
				assertEquals("", field.getText());
				item(popup, "Paste").doClick();
				assertEquals("worldhello ", field.getText());
				popup.setVisible(false);

				// The flags are combined with a bitwise OR, and the new menu replaces the field's
				// popup.
				new TextContextMenu(field, TextContextMenu.NO_CUT | TextContextMenu.NO_SELECT_ALL);
				assertNull(item(field.getComponentPopupMenu(), "Cut"));
				assertNull(item(field.getComponentPopupMenu(), "Select all"));
				assertNotNull(item(field.getComponentPopupMenu(), "Delete"));
			} finally {
				frame.dispose();
			}
		});
	}

}
