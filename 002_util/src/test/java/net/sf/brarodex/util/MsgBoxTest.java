/*
 * Drives MsgBox windows with synthetic events and answers its option dialogs through
 * TestSupport.answer, checking that each way of closing the text window closes it and that the
 * chosen option is returned.
 */
package net.sf.brarodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.function.Function;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MsgBoxTest
{
	private static void closeBy(Function<MsgBox, AWTEvent> event) throws Exception
	{
		MsgBox box = new MsgBox("Title", "Some text");
		assertTrue(box.isOpen() && box.isShowing());
		AWTEvent e = event.apply(box);
		// Dispatches on the event thread and waits, so the event is fully handled before the
		// window is checked.
		SwingUtilities.invokeAndWait(() -> ((Component)e.getSource()).dispatchEvent(e));
		assertFalse(box.isOpen() || box.isShowing());
	}

	@Test
	void textWindowEndsWithOkEnterOrClose() throws Exception
	{
		closeBy(box -> {
			// The OK button is taken as the first child of the window's second component.
			Button ok = (Button)((Container)box.getComponent(1)).getComponent(0);
			return new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "");
		});
		// A typed newline on the first component stands for pressing Enter.
		closeBy(box -> new KeyEvent(box.getComponent(0), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
		closeBy(box -> new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
	}

	@Test
	void optionsReturnsChosenOption() throws Exception
	{
		int[] chosen = new int[2];
		// answer's result must be the list holding only "Save?", the dialog's message, and
		// choosing "no" must return NO_OPTION.
		assertEquals(List.of("Save?"), TestSupport.answer(() -> chosen[0] = MsgBox.options(null, "Save?", "Q",
			JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_OPTION), "no"));
		TestSupport.answer(() -> chosen[1] = MsgBox.options(null, "Go?", "Q",
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_OPTION), "ok");
		assertEquals(JOptionPane.NO_OPTION, chosen[0]);
		// Answering "ok" yields YES_OPTION, which in JOptionPane has the same value as OK_OPTION.
		assertEquals(JOptionPane.YES_OPTION, chosen[1]);
	}
}
