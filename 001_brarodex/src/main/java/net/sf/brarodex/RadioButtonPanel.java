package net.sf.brarodex;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;

/**
 * A panel whose radio buttons are one group. Each button's action command is its value.
 */
@SuppressWarnings("serial")
public class RadioButtonPanel extends JPanel {

	/**
	 * The buttons added to me.
	 */
	private final ButtonGroup m_group = new ButtonGroup();

	@Override
	protected void addImpl(Component component, Object constraints, int index) {
		// The component is added first; only buttons join the group, so labels or other children
		// can sit in the panel too.
		super.addImpl(component, constraints, index);
		if (component instanceof AbstractButton)
			m_group.add((AbstractButton) component);
	}

	/**
	 * @return the value of the selected button, or <code>null</code> if none is selected.
	 */
	public String getSelectedValue() {
		ButtonModel selected = m_group.getSelection();
		// With no button selected yet, this gives null, not an empty string.
		return null == selected ? null : selected.getActionCommand();
	}
}
