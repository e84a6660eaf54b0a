package net.sf.brarodex;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import net.sf.brarodex.util.Log;

/**
 * A component of the program's UI, with its value as text.
 */
public class AppComponent {

	private static final Log s_log = Log.getInstance();

	/**
	 * The component.
	 */
	private final JComponent m_component;

	/**
	 * Whether a failed call throws rather than being logged.
	 */
	private final boolean m_strict;

	/**
	 * @param component the component.
	 * @param strict whether a failed {@link #call(String, Object, Class)} throws rather than being logged.
	 */
	public AppComponent(JComponent component, boolean strict) {
		m_component = component;
		m_strict = strict;
	}

	/**
	 * @return the component.
	 */
	public JComponent getComponent() {
		return m_component;
	}

	/**
	 * Call a one-argument public method of the component.
	 *
	 * @param method the method's name.
	 * @param arg the argument.
	 * @param argType the method's parameter type.
	 *
	 * @return what the method returned, or <code>null</code> if the call failed.
	 */
	public Object call(String method, Object arg, Class<?> argType) {
		try {
			// getMethod matches the parameter type exactly, so a setter taking int needs int.class
			// rather than Integer.class. Only public methods are found. An exception thrown by the
			// method itself arrives as InvocationTargetException and is handled like a missing
			// method.
			return m_component.getClass().getMethod(method, argType).invoke(m_component, arg);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException x) {
			if (m_strict)
				throw new RuntimeException("Could not call " + method + " on " + m_component.getClass().getName(), x);
			s_log.warn("Could not call ", method, " on ", m_component.getClass().getName(), ": ", x);
			return null;
		}
	}

	/**
	 * @return the value the user sets, as text: the text of a text component, the selected item of a
	 * combo box, the selected state of a check box or radio button, the value of a spinner or slider;
	 * <code>null</code> for other components.
	 */
	public String getValue() {
		Object value = null;
		// JToggleButton covers both check boxes and radio buttons. A Double spinner value "2.5"
		// comes back as the text "2.5".
		if (m_component instanceof JTextComponent)
			value = ((JTextComponent) m_component).getText();
		else if (m_component instanceof JComboBox)
			value = ((JComboBox<?>) m_component).getSelectedItem();
		else if (m_component instanceof JToggleButton)
			value = ((JToggleButton) m_component).isSelected();
		else if (m_component instanceof JSpinner)
			value = ((JSpinner) m_component).getValue();
		else if (m_component instanceof JSlider)
			value = ((JSlider) m_component).getValue();
		// No selection, or a component of another kind, gives null rather than the text "null".
		return null == value ? null : value.toString();
	}

	/**
	 * @param value the value as {@link #getValue()} gives it; other components are left as they are.
	 */
	public void setValue(String value) {
		try {
			if (m_component instanceof JTextComponent)
				((JTextComponent) m_component).setText(value);
			else if (m_component instanceof JComboBox)
				((JComboBox<?>) m_component).setSelectedItem(value);
			else if (m_component instanceof JToggleButton)
				((JToggleButton) m_component).setSelected(Boolean.parseBoolean(value));
			else if (m_component instanceof JSpinner) {
				JSpinner spinner = (JSpinner) m_component;
				// The spinner's current value picks the parse, so an integer spinner rejects
				// "2.5". A NumberFormatException, or a value the model refuses, is an
				// IllegalArgumentException and is logged below.
				spinner.setValue(spinner.getValue() instanceof Double ? (Object) Double.valueOf(value) : (Object) Integer.valueOf(value));
			} else if (m_component instanceof JSlider)
				((JSlider) m_component).setValue(Integer.parseInt(value));
		} catch (IllegalArgumentException x) {
			s_log.warn("Could not set ", m_component.getName(), " to ", value, ": ", x);
		}
	}
}
