package net.sf.brarodex;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import net.sf.brarodex.util.Config;
import net.sf.brarodex.util.Log;
import net.sf.brarodex.widgets.FileTreeGenerator;
import net.sf.brarodex.widgets.Roller;

/**
 * What the UI builder works for: it knows the program's actions, generators, handlers and
 * fields, and keeps the windows built.
 */
public abstract class UIHandler {

	protected static final Log s_log = Log.getInstance();

	/**
	 * The program's actions, by id.
	 */
	protected final Map<String, AppAction> m_actions = new HashMap<>();

	/**
	 * The windows built.
	 */
	private final UIInfo m_uiInfo = new UIInfo();

	/**
	 * Attributes every element has unless it sets them itself.
	 */
	private final Config m_commonAttributes = new Config();

	/**
	 * Tasks to run once the whole UI is built.
	 */
	protected final List<Runnable> m_afterUiBuilt = new LinkedList<>();

	/**
	 * Calls my handlers.
	 */
	private final Callable m_callable = new CallableImpl(this);

	/**
	 * Show a message.
	 *
	 * @param parent the component the message is about, or <code>null</code>.
	 * @param msg the message.
	 * @param title the title.
	 * @param msgType a <code>JOptionPane</code> message type, such as <code>JOptionPane.ERROR_MESSAGE</code>.
	 */
	public static void msgBox(Component parent, String msg, String title, int msgType) {
		JOptionPane.showMessageDialog(parent, msg, title, msgType);
	}

	/**
	 * Sleep, waking early if interrupted.
	 *
	 * @param ms how many milliseconds to sleep.
	 */
	public static void snooze(long ms) {
		try {
			// The interrupt is logged and swallowed, and the thread's interrupted flag is left
			// cleared, so callers can't tell they were woken early.
			Thread.sleep(ms);
		} catch (InterruptedException x) {
			s_log.debug("Snooze interrupted");
		}
	}

	/**
	 * @param task a task to run once the whole UI is built.
	 */
	public void runAfterUiBuilt(Runnable task) {
		// Tasks are kept in the order they were added.
		m_afterUiBuilt.add(task);
	}

	/**
	 * @param id the action's id.
	 * @return the action, or <code>null</code> if there is none with that id.
	 */
	public AppAction getAction(String id) {
		return m_actions.get(id);
	}

	/**
	 * @return attributes every element has unless it sets them itself.
	 */
	public Config getCommonAttributes() {
		return m_commonAttributes;
	}

	/**
	 * @return the windows built.
	 */
	public UIInfo getUIInfo() {
		return m_uiInfo;
	}

	/**
	 * @return what to tell about the windows built.
	 */
	public abstract AppHooks getAppHooks();

	/**
	 * @return my handlers' caller.
	 */
	public Callable getCallable() {
		return m_callable;
	}

	/**
	 * @return the program's name, which is the default frame title.
	 */
	public String getAppName() {
		// This is the simple class name of the subclass, unless a subclass overrides it.
		return getClass().getSimpleName();
	}

	/**
	 * @param prefix the start of the names wanted.
	 * @param indent by how much shall log output be indented?
	 * @return my public methods whose names start with the prefix.
	 */
	public Method[] getMethods(String prefix, int indent) {
		List<Method> result = new ArrayList<>();
		// Class.getMethods returns public methods only, inherited ones included, in no set order,
		// so handlers must be public.
		for (Method method : getClass().getMethods()) {
			if (method.getName().startsWith(prefix))
				result.add(method);
		}
		if (s_log.isOnVerbose())
			s_log.verbose(UIBuilder.indent(indent), "Methods starting ", prefix, ": ", result.size());
		return result.toArray(new Method[result.size()]);
	}

	/**
	 * As {@link #getMethods(String, int)}.
	 *
	 * @param prefix the start of the names wanted.
	 * @param indent by how much shall log output be indented?
	 * @param handlersOnly always true.
	 * @return my public methods whose names start with the prefix.
	 */
	public Method[] getMethods(String prefix, int indent, boolean handlersOnly) {
		// The flag is ignored; every matching method is returned.
		return getMethods(prefix, indent);
	}

	/**
	 * Put a component in my public field <code>x_window_component</code>, if I have one.
	 *
	 * @param windowName the window's name.
	 * @param componentName the component's name.
	 * @param component the component.
	 * @param indent by how much shall log output be indented?
	 */
	public void setField(String windowName, String componentName, JComponent component, int indent) {
		// For example, window "main" and component "ok" go to the field x_main_ok.
		assignField("x_" + windowName + '_' + componentName, component, indent);
	}

	/**
	 * Put a value in one of my public fields, if I have it.
	 *
	 * @param fieldName the field's name.
	 * @param value the value.
	 * @param indent by how much shall log output be indented?
	 */
	protected void assignField(String fieldName, Object value, int indent) {
		Field field;
		try {
			// getField finds only public fields, inherited ones included.
			field = getClass().getField(fieldName);
		} catch (NoSuchFieldException x) {
			if (s_log.isOnVerbose())
				s_log.verbose(UIBuilder.indent(indent), "No field ", fieldName);
			// A missing field is not an error; it is logged only on verbose.
			return;
		}
		try {
			// A value of the wrong type, or a final field, leaves the field unchanged and is only
			// logged as a warning.
			field.set(this, value);
		} catch (IllegalAccessException | IllegalArgumentException x) {
			s_log.warn("Could not set field ", fieldName, ": ", x);
		}
	}

	/**
	 * @param elementType an element's name in the UI file.
	 * @param path the element's path.
	 * @param indent by how much shall log output be indented?
	 * @return a new generator for the element, or <code>null</code> if there is no such component.
	 */
	public Generator getGenerator(String elementType, String path, int indent) {
		// elementType must not be null, as a switch on a null string throws NullPointerException.
		switch (elementType) {
			case "panel":
				// True marks a container: nested elements become its children.
				return new SwingGenerator(this, JPanel.class, true);
			case "layeredpane":
				return new SwingGenerator(this, JLayeredPane.class, true);
			case "desktoppane":
				return new SwingGenerator(this, JDesktopPane.class, true);
			case "splitpane":
				return new SwingGenerator(this, JSplitPane.class, true);
			case "scrollpane":
				return new SwingGenerator(this, JScrollPane.class, true);
			case "tabbedpane":
				return new SwingGenerator(this, JTabbedPane.class, true);
			case "roller":
				return new SwingGenerator(this, Roller.class, true);
			case "radiobuttonpanel":
				return new SwingGenerator(this, RadioButtonPanel.class, true);
			case "editorpane":
				// From here on, false: these components take no nested elements.
				return new SwingGenerator(this, JEditorPane.class, false);
			case "textfield":
				return new SwingGenerator(this, JTextField.class, false);
			case "label":
				return new SwingGenerator(this, JLabel.class, false);
			case "button":
				return new SwingGenerator(this, JButton.class, false);
			case "checkbox":
				return new SwingGenerator(this, JCheckBox.class, false);
			case "radiobutton":
				return new SwingGenerator(this, JRadioButton.class, false);
			case "slider":
				return new SwingGenerator(this, JSlider.class, false);
			case "spinner":
				return new SwingGenerator(this, JSpinner.class, false);
			case "combobox":
				return new SwingGenerator(this, JComboBox.class, false);
			case "list":
				return new SwingGenerator(this, JList.class, false);
			case "table":
				return new SwingGenerator(this, JTable.class, false);
			case "colorchooser":
				return new SwingGenerator(this, JColorChooser.class, false);
			case "filetree":
				return new FileTreeGenerator(this);
			case "delegate":
				return new DelegateGenerator(this);
			default:
				/* An element may name a component class in full. */
				try {
					// Class.forName also initialises the class. A class that is not a JComponent
					// gives null, as an unknown name does.
					if (JComponent.class.isAssignableFrom(Class.forName(elementType)))
						return new Generator(this, elementType, false);
				} catch (ClassNotFoundException x) {
					s_log.debug(UIBuilder.indent(indent), "No class ", elementType, " for ", path);
				}
				return null;
		}
	}

	/**
	 * Makes Swing components, with their own attributes and events.
	 */
	private static class SwingGenerator extends Generator {

		/**
		 * The class is passed on by name.
		 */
		SwingGenerator(UIHandler uiHandler, Class<? extends JComponent> clarse, boolean isContainer) {
			super(uiHandler, clarse.getName(), isContainer);
		}

		@Override
		protected void setAttributes(UIHandler uiHandler, JComponent component, String windowName, String componentName, Config attribs, int indent) {
			// These two are tried on every component type, not just text ones.
			setStringAttribute(component, attribs, "contentType", "setContentType", "content type");
			setBooleanAttribute(component, attribs, "editable", "setEditable", "editability");
			if (component instanceof JTextField)
				setIntAttribute(component, attribs, "columns", "setColumns", "column count");
			if (component instanceof AbstractButton) {
				setBooleanAttribute(component, attribs, "selected", "setSelected", "selection");
				// On buttons, "value" is the action command, which RadioButtonPanel reports as the
				// selected value.
				setStringAttribute(component, attribs, "value", "setActionCommand", "button value");
			}
			if (component instanceof JSlider) {
				// Min and max are set before value, so the value is not clamped to the old range.
				setIntAttribute(component, attribs, "min", "setMinimum", "minimum");
				setIntAttribute(component, attribs, "max", "setMaximum", "maximum");
				setIntAttribute(component, attribs, "value", "setValue", "value");
			}
			if (component instanceof AbstractButton && attribs.containsKey("action"))
				((AbstractButton) component).setAction(uiHandler.getAction(attribs.getProperty("action")));
			if (component instanceof JComboBox && attribs.containsKey("items")) {
				@SuppressWarnings("unchecked")
				JComboBox<String> comboBox = (JComboBox<String>) component;
				// Items are split on commas with no trimming, so "a, b" gives "a" and " b".
				for (String item : attribs.getProperty("items").split(","))
					comboBox.addItem(item);
			}
			if (component instanceof JTable && attribs.containsKey("columns"))
				((JTable) component).setModel(new DefaultTableModel(attribs.getProperty("columns").split(","), 0));
			if (component instanceof JSpinner) {
				// The value defaults to 0 and the step to 1. A missing min or max is null, which
				// leaves that side unbounded.
				String value = attribs.getProperty("value", "0"), min = attribs.getProperty("min"), max = attribs.getProperty("max"), step = attribs.getProperty("step", "1");
				// If any of the four has a dot, all four become Doubles; for example, step "0.5"
				// turns value "0" into 0.0. This keeps them one type, as the model compares them
				// with each other. A null min or max adds "null", which has no dot. A value
				// outside min and max makes the model throw.
				boolean isDouble = (value + min + max + step).contains(".");
				((JSpinner) component).setModel(new SpinnerNumberModel(number(value, isDouble), (Comparable<?>) number(min, isDouble), (Comparable<?>) number(max, isDouble), number(step, isDouble)));
			}
		}

		/**
		 * @return the number, a Double if isDouble, else an Integer; <code>null</code> for <code>null</code>.
		 */
		private static Number number(String s, boolean isDouble) {
			// A malformed number throws NumberFormatException. With isDouble, "3" parses as 3.0.
			return null == s ? null : isDouble ? (Number) Double.valueOf(s) : (Number) Integer.valueOf(s);
		}

		/**
		 * Each event name is matched against the component's type; a pair that matches no branch
		 * adds no listener and is not reported.
		 */
		@Override
		protected void addListener(UIHandler uiHandler, Method method, String eventName, String qualifiedName, Component component, int indent) {
			final String methodName = method.getName();
			final Callable callable = uiHandler.getCallable();
			// Press applies only to buttons, and Action only to combo boxes.
			if ("Press".equals(eventName) && component instanceof AbstractButton || "Action".equals(eventName) && component instanceof JComboBox) {
				if (component instanceof AbstractButton)
					((AbstractButton) component).addActionListener(e -> callable.call(methodName, e, ActionEvent.class));
				else
					((JComboBox<?>) component).addActionListener(e -> callable.call(methodName, e, ActionEvent.class));
			} else if ("Select".equals(eventName) && component instanceof JList) {
				((JList<?>) component).addListSelectionListener(e -> callable.call(methodName, e, ListSelectionEvent.class));
			} else if ("RowSelect".equals(eventName) && component instanceof JTable) {
				((JTable) component).getSelectionModel().addListSelectionListener(e -> callable.call(methodName, e, ListSelectionEvent.class));
			} else if ("DividerMoved".equals(eventName) && component instanceof JSplitPane) {
				// Only divider location changes are passed on, not every property change.
				component.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> callable.call(methodName, e, PropertyChangeEvent.class));
			} else if ("VerticalScroll".equals(eventName) && component instanceof JScrollPane) {
				((JScrollPane) component).getVerticalScrollBar().addAdjustmentListener(e -> callable.call(methodName, e, AdjustmentEvent.class));
			} else if (("Insert".equals(eventName) || "Remove".equals(eventName)) && component instanceof JTextComponent) {
				// One listener per handler method, passing on just the kind of change it was asked
				// for.
				final boolean insert = "Insert".equals(eventName);
				((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						if (insert)
							callable.call(methodName, e, DocumentEvent.class);
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						if (!insert)
							callable.call(methodName, e, DocumentEvent.class);
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						// Attribute changes are neither.
					}
				});
			}
		}

		@Override
		protected void finishMaking(JComponent component, int indent) {
			super.finishMaking(component, indent);
			/* A scroll pane's child, added as any other, goes into its viewport. */
			if (component instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) component;
				// The viewport and the scroll bars stay; any other child is moved.
				for (Component child : scrollPane.getComponents()) {
					if (!(child instanceof JViewport) && !(child instanceof JScrollBar)) {
						scrollPane.remove(child);
						// Each child is removed and then made the view, so with several such
						// children only the last stays the view.
						scrollPane.setViewportView(child);
					}
				}
			}
		}
	}
}
