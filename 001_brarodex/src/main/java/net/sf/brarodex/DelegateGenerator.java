package net.sf.brarodex;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.sf.brarodex.util.Config;

/**
 * Makes the panel of a <code>delegate</code> element, and the delegate its <code>class</code>
 * attribute names.
 */
public class DelegateGenerator extends Generator {

	/**
	 * The delegate made for the element.
	 */
	private Delegate m_delegate;

	/**
	 * @param uiHandler the UI handler.
	 */
	public DelegateGenerator(UIHandler uiHandler) {
		super(uiHandler, JPanel.class.getName(), true);
	}

	@Override
	protected void setAttributes(UIHandler uiHandler, JComponent component, String windowName, String componentName, Config attribs, int indent) {
		String clarse = attribs.getProperty("class");
		try {
			// The class must have a no-argument constructor callable from here and must implement
			// Delegate. A missing class attribute, a missing class or a wrong type all land in the
			// catch below.
			m_delegate = (Delegate) Class.forName(clarse).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException x) {
			// Every failure is rethrown unchecked, naming window and component, so the build
			// stops.
			throw new RuntimeException("Could not make delegate of class " + clarse + " for " + windowName + '.' + componentName + " - " + x, x);
		}
	}

	/**
	 * @return the delegate made for the element.
	 */
	public Delegate getDelegate() {
		return m_delegate;
	}
}
