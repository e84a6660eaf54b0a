package net.sf.brarodex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * An action of the program, shared by its menu items, tool buttons and keys. A checkable action
 * tells them of its checked state through the property "AppAction.checked".
 */
@SuppressWarnings("serial")
public class AppAction extends AbstractAction {

	/**
	 * The action's id.
	 */
	private final String m_name;

	/**
	 * What the action does.
	 */
	private final ActionListener m_performer;

	/**
	 * Whether the action is checked, or <code>null</code> if it is not checkable.
	 */
	private Boolean m_checked;

	/**
	 * @param name the action's id.
	 * @param label its label, with any mnemonic marker (see {@link ButtonDecor}).
	 * @param icon its icon, or <code>null</code>.
	 * @param toolTip its tool tip, or <code>null</code>.
	 * @param checked whether it is checked, or <code>null</code> if it is not checkable.
	 * @param performer what it does.
	 */
	public AppAction(String name, String label, Icon icon, String toolTip, Boolean checked, ActionListener performer) {
		// The indent only sets how far ButtonDecor indents its verbose log line. A label "_Open"
		// gives the text "Open" with its mnemonic at index 0.
		ButtonDecor decor = ButtonDecor.getInstance(label, 2);
		m_name = name;
		m_checked = checked;
		m_performer = performer;
		putValue(NAME, decor.getText());
		putValue(SMALL_ICON, icon);
		putValue(SHORT_DESCRIPTION, toolTip);
		// A label with no marker, or a null label, sets neither key, so getMnemonicIndex() then
		// gives -1.
		if (decor.hasMnemonic()) {
			putValue(MNEMONIC_KEY, decor.getMnemonic());
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, decor.getMnemonicIndex());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_performer.actionPerformed(e);
	}

	/**
	 * @return the action's id.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return whether the action is checked, or <code>null</code> if it is not checkable.
	 */
	public Boolean isChecked() {
		return m_checked;
	}

	/**
	 * @param checked whether the action is checked; its menu items and tool buttons follow.
	 */
	public void setChecked(boolean checked) {
		// Setting the same state again fires no event, since firePropertyChange skips equal
		// values. Setting a state on an action made with null makes it checkable from then on.
		Boolean old = m_checked;
		m_checked = checked;
		firePropertyChange("AppAction.checked", old, m_checked);
	}

	/**
	 * @return where the mnemonic character is in the label, or -1 if there is none.
	 */
	public int getMnemonicIndex() {
		Object index = getValue(DISPLAYED_MNEMONIC_INDEX_KEY);
		return null == index ? -1 : (Integer) index;
	}

	/**
	 * @param keyStroke the action's accelerator, or <code>null</code> for none.
	 */
	public void setAccelerator(KeyStroke keyStroke) {
		putValue(ACCELERATOR_KEY, keyStroke);
	}

	/**
	 * @return the tool tip, or <code>null</code>.
	 */
	public String getToolTip() {
		return (String) getValue(SHORT_DESCRIPTION);
	}

	/**
	 * @return the icon, or <code>null</code>.
	 */
	public Icon getIcon() {
		return (Icon) getValue(SMALL_ICON);
	}
}
