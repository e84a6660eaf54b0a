package net.sf.brarodex;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import net.sf.brarodex.util.Config;
import net.sf.brarodex.util.CustomCursor;
import net.sf.brarodex.util.Env;
import net.sf.brarodex.util.Log;
import net.sf.brarodex.util.ResourceLoader;
import net.sf.brarodex.widgets.Roller;

/**
 * A <code>Generator</code> knows how to make a type of *AppComponent.
 *
 */
public class Generator {

	/**
	 * The colour HTML format.
	 */
	private static final Pattern HTML_COLOUR_PATTERN = Pattern.compile("#([0-9a-fA-F]{2})([0-9a-fA-F]{2})([0-9a-fA-F]{2})");

	/**
	 * My log.
	 */
	protected static final Log s_log = Log.getInstance();

	/**
	 * Weight names mapped from XML attribute values to AWT constants.
	 */
	private static final Map<String, Float> s_weights = new HashMap<String, Float>();
	static {
		s_weights.put("ultrabold", TextAttribute.WEIGHT_ULTRABOLD);
		s_weights.put("extrabold", TextAttribute.WEIGHT_EXTRABOLD);
		s_weights.put("heavy", TextAttribute.WEIGHT_HEAVY);
		s_weights.put("bold", TextAttribute.WEIGHT_BOLD);
		s_weights.put("medium", TextAttribute.WEIGHT_MEDIUM);
		s_weights.put("demibold", TextAttribute.WEIGHT_DEMIBOLD);
		s_weights.put("semibold", TextAttribute.WEIGHT_SEMIBOLD);
		s_weights.put("regular", TextAttribute.WEIGHT_REGULAR);
		s_weights.put("demilight", TextAttribute.WEIGHT_DEMILIGHT);
		s_weights.put("light", TextAttribute.WEIGHT_LIGHT);
		s_weights.put("extraLight", TextAttribute.WEIGHT_EXTRA_LIGHT);
	}

	/**
	 * Underline names mapped from XML attribute values to AWT constants.
	 */
	private static final Map<String, Integer> s_underlines = new HashMap<String, Integer>();
	static {
		s_underlines.put("lowDashed", TextAttribute.UNDERLINE_LOW_DASHED);
		s_underlines.put("lowDotted", TextAttribute.UNDERLINE_LOW_DOTTED);
		s_underlines.put("lowGray", TextAttribute.UNDERLINE_LOW_GRAY);
		s_underlines.put("lowOnePixel", TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
		s_underlines.put("lowTwoPixel", TextAttribute.UNDERLINE_LOW_TWO_PIXEL);
		s_underlines.put("on", TextAttribute.UNDERLINE_ON);
	}

	/**
	 * The JComponent class - as a String.
	 */
	private final String m_clarse;

	/**
	 * Am I a container?
	 */
	private final boolean m_isContainer;

	/**
	 * A handle on the UI handler - useful.
	 */
	private final UIHandler m_uiHandler;

	/**
	 * Left, right, top and bottom margins to apply, if any.
	 */
	private Border m_margin;

	/**
	 * The border attribute, if any.
	 */
	private Border m_border;

	/**
	 * Left, right, top and bottom padding to apply, if any.
	 */
	private Border m_padding;

	/**
	 * Whether this component is a drop target.
	 */
	private boolean m_dropTarget;

	/**
	 * Method for the drag enter event.
	 */
	private Method m_onDragEnterMethod;

	/**
	 * Method for the drag exit event.
	 */
	private Method m_onDragExitMethod;

	/**
	 * Method for the drag over event.
	 */
	private Method m_onDragOverMethod;

	/**
	 * Method for the drop event.
	 */
	private Method m_onDropMethod;

	/**
	 * Method for the drop action changed event.
	 */
	private Method m_onDropActionChangedMethod;

	/**
	 * We'll use this special border instance to mark that the component's border should be removed.
	 */
	private static final Border REMOVE_THIS_BORDER;
	static {
		// This marker is never painted. finishMaking compares against it by identity and never
		// installs it on a component, so every method here throws if it is reached.
		REMOVE_THIS_BORDER = new Border() {
			/**
			 * A message, repeated several times in the implementing methods.
			 */
			private static final String MSG = "This border is a marker class only, not a border.";

			@Override
			public Insets getBorderInsets(Component c) {
				throw new UnsupportedOperationException(MSG);
			}

			@Override
			public boolean isBorderOpaque() {
				throw new UnsupportedOperationException(MSG);
			}

			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				throw new UnsupportedOperationException(MSG);
			}
		};
	}

	/**
	 * @param clarse the class name of the type of object I make.
	 * @param isContainer am I a container?
	 * @param uiHandler the UI handler.
	 */
	protected Generator(UIHandler uiHandler, String clarse, boolean isContainer) {
		m_clarse = clarse;
		m_isContainer = isContainer;
		m_uiHandler = uiHandler;
	}

	/**
	 * @return am I a container?
	 */
	public boolean isContainer() {
		return m_isContainer;
	}

	/**
	 * Set the appropriate layout on the panel.
	 *
	 * @param panel the panel in need of layout!
	 * @param attribs the attributes configuring the layout.
	 */
	static void setLayout(Container panel, Config attribs) {

		String layout = attribs.getProperty("layout");

		// With no layout attribute, a radio button panel stacks vertically, other panels flow, and
		// a JLayeredPane keeps the layout it already has.
		if (null == layout) {

			/* A radio button panel must layout its buttons vertically, by default. */
			if (panel instanceof RadioButtonPanel) {
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			} else if (!(panel instanceof JLayeredPane)) {

				/* Other panels get a flow layout by default; a JLayeredPane keeps its own layout. */
				panel.setLayout(new FlowLayout());
			}
		} else {
			switch (layout) {
				case "flowLayout":
					panel.setLayout(new FlowLayout());
					break;
				case "borderLayout":
					panel.setLayout(new BorderLayout());
					break;
				case "boxLayoutX":
					panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
					break;
				case "boxLayoutY":
					panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
					break;
				case "cardLayout":
					panel.setLayout(new CardLayout());
					break;
				// An empty layout value means absolute positioning, with no layout manager.
				case "":
					panel.setLayout(null);
					break;
				case "gridLayout":
					GridLayout gridLayout;
					int rows = attribs.getIntProperty("gridRows", -1, true);
					int cols = attribs.getIntProperty("gridCols", -1, true);
					// Rows and columns are used only when both are given, and the gaps only when
					// both gaps are given. Otherwise the GridLayout defaults apply.
					if (-1 < rows && -1 < cols) {
						int hGap = attribs.getIntProperty("gridHGap", -1, true);
						int vGap = attribs.getIntProperty("gridVGap", -1, true);
						if (-1 < vGap && -1 < hGap)
							gridLayout = new GridLayout(rows, cols, hGap, vGap);
						else
							gridLayout = new GridLayout(rows, cols);
					} else {
						gridLayout = new GridLayout();
					}
					panel.setLayout(gridLayout);
					break;
				default:
					throw new RuntimeException("Unexpected layout: " + layout);
			}
		}

		// Flow alignment and gaps apply whenever the final layout is a FlowLayout, including the
		// default one.
		if (panel.getLayout() instanceof FlowLayout) {

			String alignment = attribs.getProperty("align");
			FlowLayout flowLayout = (FlowLayout) panel.getLayout();

			if (null != alignment) {
				switch (alignment) {
					case "left":
						flowLayout.setAlignment(FlowLayout.LEFT);
						break;
					case "right":
						flowLayout.setAlignment(FlowLayout.RIGHT);
						break;
					case "center":
						flowLayout.setAlignment(FlowLayout.CENTER);
						break;
					case "centre":
						flowLayout.setAlignment(FlowLayout.CENTER);
						break;
					case "leading":
						flowLayout.setAlignment(FlowLayout.LEADING);
						break;
					case "trailing":
						flowLayout.setAlignment(FlowLayout.TRAILING);
						break;
					default:
						throw new RuntimeException("Unexpected flow alignment: " + alignment);
				}
			}

			String hGap = attribs.getProperty("hGap");
			String vGap = attribs.getProperty("vGap");

			if (null != hGap) {
				try {
					flowLayout.setHgap(Integer.valueOf(hGap));
				} catch (NumberFormatException x) {
					s_log.error("Unrecognised hGap value: ", hGap);
				}
			}

			if (null != vGap) {
				try {
					flowLayout.setVgap(Integer.valueOf(vGap));
				} catch (NumberFormatException x) {
					s_log.error("Unrecognised vGap value: ", vGap);
				}
			}
		}
	}

	/**
	 * Make the appropriate type of AppComponent.
	 *
	 * @param uiHandler the InterfaceBuilder.
	 * @param windowName the name of the window.
	 * @param componentName the name of the component, if any.
	 * @param container the parent component, if any.
	 * @param attribs the attributes.
	 *
	 * @param indent by how much shall log output be indented?
	 *
	 * @return the JComponent.
	 */
	JComponent addTo(UIHandler uiHandler, String windowName, String componentName, Container container, Config attribs, int indent) {
		boolean logVerbose = s_log.isOnVerbose();
		LayoutManager lm = container.getLayout();
		// makeComponent also registers the component with the UI handler as a field whenever
		// componentName is non-null.
		JComponent result = makeComponent(windowName, componentName, indent);

		result.setName(componentName);

		// Only panels and layered panes take layout attributes.
		if ((result instanceof JPanel) || (result instanceof JLayeredPane))
			setLayout(result, attribs);

		/* These components handle padding attributes, so look for them. */
		if ((result instanceof JPanel) || (result instanceof JLabel) || (result instanceof JTabbedPane)) {
			// If "padding" is absent it defaults to 0, and each side defaults to -1, meaning "use
			// padding". For example, padding=5 with paddingTop=0 gives EmptyBorder(0,5,5,5).
			int padding = attribs.getIntProperty("padding", 0, true),
			    paddingTop = attribs.getIntProperty("paddingTop", -1, true),
			    paddingLeft = attribs.getIntProperty("paddingLeft", -1, true),
			    paddingBottom = attribs.getIntProperty("paddingBottom", -1, true),
			    paddingRight = attribs.getIntProperty("paddingRight", -1, true);

			if (-1 == paddingTop)
				paddingTop = padding;
			if (-1 == paddingLeft)
				paddingLeft = padding;
			if (-1 == paddingBottom)
				paddingBottom = padding;
			if (-1 == paddingRight)
				paddingRight = padding;

			// Zero or negative padding on every side adds no padding border.
			if (paddingTop > 0 || paddingLeft > 0 || paddingBottom > 0 || paddingRight > 0)
				m_padding = new EmptyBorder(paddingTop, paddingLeft, paddingBottom, paddingRight);
		} else if (attribs.containsKey("padding") ||
				attribs.containsKey("paddingTop") ||
				attribs.containsKey("paddingLeft") ||
				attribs.containsKey("paddingBottom") ||
				attribs.containsKey("paddingRight")) {
			/* Uh-oh - wrong component type for padding. */
			s_log.debug("Wrong type for padding: ", result.getClass());
		}

		/* Get the container to recognise the new component. */
		if ((container instanceof JTabbedPane || (container instanceof Roller)) && attribs.containsKey("tabText")) {

			String tabText = attribs.getProperty("tabText");
			ButtonDecor decor = ButtonDecor.getInstance(tabText, indent);

			container.add(decor.getText(), result);

			if (decor.hasMnemonic()) {
				// This cast assumes a Roller is a JTabbedPane. The new tab is the last one, which
				// is why the index is count minus one.
				JTabbedPane tabbedPane = (JTabbedPane) container;
				int tabIndex = tabbedPane.getTabCount() - 1;

				tabbedPane.setMnemonicAt(tabIndex, decor.getMnemonic());
				tabbedPane.setDisplayedMnemonicIndexAt(tabIndex, decor.getMnemonicIndex());

			}
		} else if (lm instanceof BorderLayout) {
			// With no "borderLayout" attribute, the component goes in the centre.
			String position = attribs.getProperty("borderLayout", "centre");

			switch (position) {
				case "center":
				case "centre":
				case "middle":
					container.add(result, BorderLayout.CENTER);
					break;
				case "north":
					container.add(result, BorderLayout.NORTH);
					break;
				case "south":
					container.add(result, BorderLayout.SOUTH);
					break;
				case "east":
					container.add(result, BorderLayout.EAST);
					break;
				case "west":
					container.add(result, BorderLayout.WEST);
					break;
				default:
					s_log.warn("Unrecognised border layout position: ", position);
					container.add(result);
					break;
			}
		} else if (lm instanceof CardLayout) {
			container.add(result, componentName);
		} else if (container instanceof JSplitPane) {
			JSplitPane splitPane = (JSplitPane) container;
			// Choosing a side also sets the split orientation. For example, "top" switches the
			// pane to a vertical split, and "left" afterwards switches it back.
			String position = attribs.getProperty("position", "left");

			switch (position) {
				case "left":
					splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
					splitPane.setLeftComponent(result);
					break;
				case "right":
					splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
					splitPane.setRightComponent(result);
					break;
				case "top":
					splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
					splitPane.setTopComponent(result);
					break;
				case "bottom":
					splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
					splitPane.setBottomComponent(result);
					break;
				default:
					s_log.warn("Unrecognised split pane position: ", position);
					splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
					splitPane.setLeftComponent(result);
					break;
			}
		} else if (container instanceof JLayeredPane) {
			String layer = attribs.getProperty("layer", "default");

			switch (layer) {
				case "drag":
					container.add(result, JLayeredPane.DRAG_LAYER);
					break;
				case "popup":
					container.add(result, JLayeredPane.POPUP_LAYER);
					break;
				case "modal":
					container.add(result, JLayeredPane.MODAL_LAYER);
					break;
				case "palette":
					container.add(result, JLayeredPane.PALETTE_LAYER);
					break;
				case "default":
					container.add(result, JLayeredPane.DEFAULT_LAYER);
					break;
				default:
					try {
						// A numeric layer value is boxed to an Integer, so JLayeredPane takes it
						// as a layer number rather than a position index.
						container.add(result, Integer.valueOf(layer));
					} catch (NumberFormatException x) {
						s_log.warn("Unrecognised layered pane layer: ", layer);
						container.add(result, JLayeredPane.DEFAULT_LAYER);
					}
					break;
			}
		} else {
			container.add(result);
		}

		// The icon goes on the last tab, which is the one just added for this component.
		if ((container instanceof JTabbedPane) && attribs.containsKey("tabIcon")) {
			JTabbedPane jtp = (JTabbedPane) container;
			jtp.setIconAt(jtp.getTabCount() - 1, ResourceLoader.getIcon(attribs.getProperty("tabIcon")));
		}

		if (attribs.containsKey("border")) {

			String borderStr = attribs.getProperty("border");

			switch (borderStr) {
				case "inset":
				case "lowered":
					m_border = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
					break;
				case "outset":
				case "raised":
					m_border = BorderFactory.createBevelBorder(BevelBorder.RAISED);
					break;
				case "etched":
					m_border = BorderFactory.createEtchedBorder();
					break;
				case "line":
					// A line border takes the foreground colour at this point, before any
					// "foreground" attribute below is applied.
					m_border = BorderFactory.createLineBorder(result.getForeground());
					break;
				case "none":
					m_border = REMOVE_THIS_BORDER;
					break;
				default:
					// An unknown border name keeps the current border, and it is still wrapped
					// with margin and padding later.
					m_border = result.getBorder(); /* Keep the component's own border. */
					break;
			}
		}

		if (result instanceof JPanel || result instanceof JLabel || result instanceof JTabbedPane) {
			// Margins work the same way as padding: each side defaults to -1, meaning "use
			// margin", and margin itself defaults to 0.
			int margin = attribs.getIntProperty("margin", 0, true);
			int margin_top = attribs.getIntProperty("marginTop", -1, true);
			int margin_left = attribs.getIntProperty("marginLeft", -1, true);
			int margin_bottom = attribs.getIntProperty("marginBottom", -1, true);
			int margin_right = attribs.getIntProperty("marginRight", -1, true);

			if (-1 == margin_top)
				margin_top = margin;
			if (-1 == margin_left)
				margin_left = margin;
			if (-1 == margin_bottom)
				margin_bottom = margin;
			if (-1 == margin_right)
				margin_right = margin;

			if (margin_top > 0 || margin_left > 0 || margin_bottom > 0 || margin_right > 0)
				m_margin = new EmptyBorder(margin_top, margin_left, margin_bottom, margin_right);
		}

		if (attribs.containsKey("minWidth")) {
			if (logVerbose)
				s_log.verbose("Processing min width for ", result);

			String minWidthStr = attribs.getProperty("minWidth");
			Dimension newminsize, oldminsize = result.getMinimumSize();

			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Old min width: ", oldminsize.width);

			try {
				int minwidth = Integer.parseInt(minWidthStr);

				if (logVerbose)
					s_log.verbose("new min width: ", minwidth);

				// Only the width changes; the current minimum height is kept.
				newminsize = new Dimension(minwidth, oldminsize.height);
				result.setMinimumSize(newminsize);

			} catch (NumberFormatException e) {
				s_log.warn("Unrecognised min width \"", minWidthStr, "\": ", e);
			}
		}

		if (attribs.containsKey("minHeight")) {
			if (logVerbose)
				s_log.verbose("Processing min height for ", result);

			String minHeightStr = attribs.getProperty("minHeight");
			Dimension newMinSize, oldMinSize = result.getMinimumSize();

			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Old min height: ", oldMinSize.height);

			try {
				int minHeight = Integer.parseInt(minHeightStr);

				if (logVerbose)
					s_log.verbose("new min height: ", minHeight);

				// Only the height changes; the current minimum width is kept. If minWidth was set
				// above, it is kept as well.
				newMinSize = new Dimension(oldMinSize.width, minHeight);
				result.setMinimumSize(newMinSize);

			} catch (NumberFormatException e) {
				s_log.warn("Unrecognised min height \"", minHeightStr, "\": ", e);
			}
		}

		if (attribs.containsKey("preferredWidth")) {
			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Processing preferred width for ", result);

			String prefWidthStr = attribs.getProperty("preferredWidth");
			Dimension newprefsize, oldprefsize = result.getPreferredSize();

			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Old pref width: ", oldprefsize.width);

			try {
				int prefwidth = Integer.parseInt(prefWidthStr);

				if (logVerbose)
					s_log.verbose(UIBuilder.indent(indent), "new preferred width: ", prefwidth);

				// Only the width changes; the current preferred height is kept.
				newprefsize = new Dimension(prefwidth, oldprefsize.height);
				result.setPreferredSize(newprefsize);

			} catch (NumberFormatException e) {
				s_log.warn("Unrecognised preferred width \"", prefWidthStr, "\": ", e);
			}
		}

		if (attribs.containsKey("preferredHeight")) {
			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Processing preferred height for ", result);

			String prefHeightStr = attribs.getProperty("preferredHeight");
			Dimension newPrefSize, oldPrefSize = result.getPreferredSize();

			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Old pref height: ", oldPrefSize.height);

			try {
				int prefHeight = Integer.parseInt(prefHeightStr);

				if (logVerbose)
					s_log.verbose(UIBuilder.indent(indent), "new preferred height: ", prefHeight);

				newPrefSize = new Dimension(oldPrefSize.width, prefHeight);
				result.setPreferredSize(newPrefSize);

			} catch (NumberFormatException e) {
				s_log.warn("Unrecognised preferred prefHeight \"", prefHeightStr, "\": ", e);
			}
		}

		if (attribs.containsKey("enabled")) {
			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Processing enabled-ness of ", windowName, '.', componentName);

			String enabledStr = attribs.getProperty("enabled");
			// Any value other than "true", ignoring case, disables the component.
			boolean enabled = Boolean.parseBoolean(enabledStr);

			result.setEnabled(enabled);
		}

		if (attribs.containsKey("draggable") && Boolean.parseBoolean(attribs.getProperty("draggable"))) {
			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Processing draggableness of ", windowName, '.', componentName);

			// This is resolved once, when the component is built. It is null if the handler class
			// has no method with exactly this name.
			final String dragStartHandlerName = getHandler(windowName + "_" + componentName + "_onDragGestureRecognized", uiHandler, indent);

			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(result,
					DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK,
					gestureEvent -> {
						// Every drag gesture chooses between two paths. With an
						// onDragGestureRecognized handler, that handler gets the gesture and must
						// start the drag itself. Without one, a default drag of the component is
						// started here.
						if (null == dragStartHandlerName) {
							// The drag-end handler is looked up at gesture time, on each drag, not
							// when the component is built.
							final String dragStopHandlerName = getHandler(windowName + "_" + componentName + "_onDragDropEnded", uiHandler, indent);

							if (null == dragStopHandlerName) {
								/* No drag-end handler. */
								gestureEvent.startDrag(null, new TransferableComponent(gestureEvent.getComponent()));
							} else {
								gestureEvent.startDrag(null, new TransferableComponent(gestureEvent.getComponent()),
										new DragSourceAdapter() {
									@Override
									public void dragDropEnd(DragSourceDropEvent dropEvent) {
										uiHandler.getCallable().call(dragStopHandlerName, dropEvent, DragSourceDropEvent.class);
									}
								});
							}
						} else {
							uiHandler.getCallable().call(dragStartHandlerName, gestureEvent, DragGestureEvent.class);
						}
					});
		}

		if (attribs.containsKey("cursor")) {
			String cursorName = attribs.getProperty("cursor");

			switch (cursorName) {
				case "crosshair":
					result.setCursor(Env.CROSSHAIR_CURSOR);
					break;
				case "default":
					result.setCursor(Env.DEFAULT_CURSOR);
					break;
				case "e_resize":
					result.setCursor(Env.E_RESIZE_CURSOR);
					break;
				case "hand":
					result.setCursor(Env.HAND_CURSOR);
					break;
				case "move":
					result.setCursor(Env.MOVE_CURSOR);
					break;
				case "n_resize":
					result.setCursor(Env.N_RESIZE_CURSOR);
					break;
				case "ne_resize":
					result.setCursor(Env.NE_RESIZE_CURSOR);
					break;
				case "nw_resize":
					result.setCursor(Env.NW_RESIZE_CURSOR);
					break;
				case "s_resize":
					result.setCursor(Env.S_RESIZE_CURSOR);
					break;
				case "se_resize":
					result.setCursor(Env.SE_RESIZE_CURSOR);
					break;
				case "sw_resize":
					result.setCursor(Env.SW_RESIZE_CURSOR);
					break;
				case "text":
					result.setCursor(Env.TEXT_CURSOR);
					break;
				case "w_resize":
					result.setCursor(Env.W_RESIZE_CURSOR);
					break;
				case "wait":
					result.setCursor(Env.WAIT_CURSOR);
					break;
				default:
					// Any other name is treated as a custom cursor, with its hotspot taken from
					// cursorX and cursorY (default 0,0). If CustomCursor returns null, the current
					// cursor is left as it is.
					Cursor cursor = CustomCursor.get(cursorName, new Point(attribs.getIntProperty("cursorX", 0, true), attribs.getIntProperty("cursorY", 0, true)));

					if (null != cursor)
						result.setCursor(cursor);

					break;
			}
		}

		if (attribs.containsKey("alignmentX")) {
			float alignmentX = attribs.getFloatProperty("alignmentX", Float.NaN);

			// NaN is the default for a value that is missing or could not be read, so such a value
			// is skipped instead of being applied.
			if (!Float.isNaN(alignmentX))
				result.setAlignmentX(alignmentX);
		}

		if (attribs.containsKey("alignmentY")) {
			float alignmentY = attribs.getFloatProperty("alignmentY", Float.NaN);

			if (!Float.isNaN(alignmentY))
				result.setAlignmentY(alignmentY);
		}

		if (attribs.containsKey("visible"))
			result.setVisible(attribs.getBooleanProperty("visible", true));

		if (attribs.containsKey("foreground"))
			result.setForeground(getColor(attribs.getProperty("foreground")));

		if (attribs.containsKey("background"))
			result.setBackground(getColor(attribs.getProperty("background")));

		if (attribs.containsKey("fontSize")) {
			int size = attribs.getIntProperty("fontSize");
			// Each font attribute starts from the current font's attributes, so size, weight,
			// underline and posture add up instead of replacing one another.
			Map<TextAttribute, Object> fAttrib = new HashMap<TextAttribute, Object>(result.getFont().getAttributes());
			fAttrib.put(TextAttribute.SIZE, size);
			result.setFont(Font.getFont(fAttrib));
		}

		if (attribs.containsKey("fontWeight")) {
			String weight = attribs.getProperty("fontWeight");
			if (s_weights.containsKey(weight)) {
				Map<TextAttribute, Object> fAttrib = new HashMap<TextAttribute, Object>(result.getFont().getAttributes());
				fAttrib.put(TextAttribute.WEIGHT, s_weights.get(weight));
				result.setFont(Font.getFont(fAttrib));
			} else {
				s_log.warn("Unrecognised font weight: ", weight);
			}
		}

		if (attribs.containsKey("fontUnderline")) {
			String uLine = attribs.getProperty("fontUnderline");
			if (s_underlines.containsKey(uLine)) {
				Map<TextAttribute, Object> fAttrib = new HashMap<TextAttribute, Object>(result.getFont().getAttributes());
				fAttrib.put(TextAttribute.UNDERLINE, s_underlines.get(uLine));
				result.setFont(Font.getFont(fAttrib));
			} else {
				s_log.warn("Unrecognised underline type: ", uLine);
			}
		}

		if (attribs.containsKey("fontPosture")) {
			String posture = attribs.getProperty("fontPosture");
			switch (posture) {
				case "oblique": {
					Map<TextAttribute, Object> fAttrib = new HashMap<TextAttribute, Object>(result.getFont().getAttributes());
					fAttrib.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
					result.setFont(Font.getFont(fAttrib));
					break;
				}
				case "regular": {
					Map<TextAttribute, Object> fAttrib = new HashMap<TextAttribute, Object>(result.getFont().getAttributes());
					fAttrib.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
					result.setFont(Font.getFont(fAttrib));
					break;
				}
				default:
					s_log.warn("Unrecognised font posture: ", posture);
					break;
			}
		}

		if (attribs.containsKey("toolTip"))
			result.setToolTipText(attribs.getProperty("toolTip"));

		if (attribs.containsKey("opaque"))
			setBooleanAttribute(result, attribs, "opaque", "setOpaque", "opacity");

		// Subclass attributes are applied after the common ones, so a subclass can override them.
		setAttributes(uiHandler, result, windowName, componentName, attribs, indent);

		/* Listen to events and call-back the handlers. */
		if (null != componentName) {
			listeners(uiHandler, windowName, componentName, result, indent);
		}

		return result;
	}

	/**
	 * Convert from a string representation of a colour to the corresponding <code>Color</code>.
	 *
	 * @param s a String representation of the colour.
	 *
	 * @return the colour.
	 */
	protected static Color getColor(String s) {
		switch (s) {
			case "blue":
				return Color.BLUE;
			case "black":
				return Color.BLACK;
			case "cyan":
				return Color.CYAN;
			case "darkGray":
				return Color.DARK_GRAY;
			case "gray":
				return Color.GRAY;
			case "green":
				return Color.GREEN;
			case "lightGray":
				return Color.LIGHT_GRAY;
			case "magenta":
				return Color.MAGENTA;
			case "orange":
				return Color.ORANGE;
			case "pink":
				return Color.PINK;
			case "red":
				return Color.RED;
			case "white":
				return Color.WHITE;
			case "yellow":
				return Color.YELLOW;
			case "activeCaption":
				return SystemColor.activeCaption;
			case "activeCaptionBorder":
				return SystemColor.activeCaptionBorder;
			case "activeCaptionText":
				return SystemColor.activeCaptionText;
			case "control":
				return SystemColor.control;
			case "controlDkShadow":
				return SystemColor.controlDkShadow;
			case "controlHighlight":
				return SystemColor.controlHighlight;
			case "controlLtHighlight":
				return SystemColor.controlLtHighlight;
			case "controlShadow":
				return SystemColor.controlShadow;
			case "controlText":
				return SystemColor.controlText;
			case "desktop":
				return SystemColor.desktop;
			case "inactiveCaption":
				return SystemColor.inactiveCaption;
			case "inactiveCaptionBorder":
				return SystemColor.inactiveCaptionBorder;
			case "inactiveCaptionText":
				return SystemColor.inactiveCaptionText;
			case "info":
				return SystemColor.info;
			case "infoText":
				return SystemColor.infoText;
			case "menu":
				return SystemColor.menu;
			case "menuText":
				return SystemColor.menuText;
			case "scrollbar":
				return SystemColor.scrollbar;
			case "text":
				return SystemColor.text;
			case "textHighlight":
				return SystemColor.textHighlight;
			case "textHighlightText":
				return SystemColor.textHighlightText;
			case "textInactiveText":
				return SystemColor.textInactiveText;
			case "textText":
				return SystemColor.textText;
			case "window":
				return SystemColor.window;
			case "windowBorder":
				return SystemColor.windowBorder;
			case "windowText":
				return SystemColor.windowText;
			default:
				// Names that are neither named nor system colours fall through to HTML parsing,
				// which may return null.
				return htmlColour(s);
		}
	}

	/**
	 * Convert from a string representation of a colour in HTML format to a colour.
	 *
	 * @param s e.g. "#123456".
	 *
	 * @return the colour, or <code>null</code> if the string is not in that format.
	 */
	protected static Color htmlColour(String s) {
		// Upper-casing the string has no effect on the match, since the pattern already accepts
		// both cases. Only the exact form "#rrggbb" matches; for example, "#FF8000" gives
		// (255,128,0).
		Matcher m = HTML_COLOUR_PATTERN.matcher(s.toUpperCase());
		return m.matches() ? new Color(Integer.parseInt(m.group(1), 16), Integer.parseInt(m.group(2), 16), Integer.parseInt(m.group(3), 16)) : null;
	}

	/**
	 * Create listeners, if this component has corresponding handlers.
	 *
	 * @param uiHandler the interface builder.
	 * @param windowName the name of the component's window.
	 * @param componentName the component's name.
	 * @param component the component.
	 *
	 * @param indent by how much shall log output be indented?
	 */
	private void listeners(UIHandler uiHandler, String windowName, String componentName, Component component, int indent) {
		boolean logVerbose = s_log.isOnVerbose();

		/* Handlers of a component delegate are not prefixed by the window name. */
		final String qualifiedName = (uiHandler instanceof Delegate && ((Delegate) uiHandler).isComponent() ? "" : windowName) + "_" + componentName;
		String prefix = qualifiedName + "_on";
		Method[] methods = uiHandler.getMethods(prefix, indent, true);
		for (Method method : methods) {
			String methodName = method.getName();
			// The event name is the text after the last "_on". For example, "main_ok_onClick"
			// gives "Click".
			String eventName = methodName.substring(methodName.lastIndexOf("_on") + 3);

			if (logVerbose)
				s_log.verbose(UIBuilder.indent(indent), "Generator: considering listener for ", methodName, " - ", eventName);

			if ("KeyTyped".equals(eventName)) {
				if (logVerbose)
					s_log.verbose(UIBuilder.indent(indent), "Adding KeyListener...");

				component.addKeyListener(new KeyAdapter() {

					@Override
					public void keyTyped(KeyEvent e) {
						uiHandler.getCallable().call(methodName, e, KeyEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for keys typed on " + qualifiedName;
					}
				});
			} else if ("KeyPressed".equals(eventName)) {
				if (logVerbose)
					s_log.verbose(UIBuilder.indent(indent), "Adding KeyListener...");

				component.addKeyListener(new KeyAdapter() {

					@Override
					public void keyPressed(KeyEvent e) {
						uiHandler.getCallable().call(methodName, e, KeyEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for keys pressed on " + qualifiedName;
					}
				});
			} else if ("KeyReleased".equals(eventName)) {
				if (logVerbose)
					s_log.verbose(UIBuilder.indent(indent), "Adding KeyListener...");

				component.addKeyListener(new KeyAdapter() {

					@Override
					public void keyReleased(KeyEvent e) {
						uiHandler.getCallable().call(methodName, e, KeyEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for keys released on " + qualifiedName;
					}
				});
			} else if ("DoubleClick".equals(eventName)) {
				component.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseClicked(MouseEvent e) {
						// Any click count of two or more fires this handler, so a triple click
						// also calls the double-click handler.
						if (2 <= e.getClickCount())
							uiHandler.getCallable().call(methodName, e, MouseEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for double clicks on " + qualifiedName;
					}
				});
			} else if ("Click".equals(eventName)) {
				component.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseClicked(MouseEvent e) {
						// Only the first click of a sequence reaches the Click handler. The second
						// click of a double click goes to DoubleClick instead.
						if (1 == e.getClickCount())
							uiHandler.getCallable().call(methodName, e, MouseEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for clicks on " + qualifiedName;
					}
				});
			} else if ("MousePressed".equals(eventName)) {
				component.addMouseListener(new MouseAdapter() {

					@Override
					public void mousePressed(MouseEvent e) {
						uiHandler.getCallable().call(methodName, e, MouseEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for mouse presses on " + qualifiedName;
					}
				});
			} else if ("MouseReleased".equals(eventName)) {
				component.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseReleased(MouseEvent e) {
						uiHandler.getCallable().call(methodName, e, MouseEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for mouse releases on " + qualifiedName;
					}
				});
			} else if ("Change".equals(eventName)) {
				/* Call addChangeListener(ChangeListener) by reflection. */
				new AppComponent((JComponent) component, false).call("addChangeListener", new ChangeListener() {

					@Override
					public void stateChanged(ChangeEvent e) {
						uiHandler.getCallable().call(methodName, e, ChangeEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for changes on " + qualifiedName;
					}
				}, ChangeListener.class);
			} else if ("PropertyChange".equals(eventName)) {
				component.addPropertyChangeListener(new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent e) {
						uiHandler.getCallable().call(methodName, e, PropertyChangeEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for property changes on " + qualifiedName;
					}
				});
			} else if ("ItemEvent".equals(eventName) && (component instanceof ItemSelectable)) {
				((ItemSelectable) component).addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						uiHandler.getCallable().call(methodName, e, ItemEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for item events on " + qualifiedName;
					}
				});
			} else if ("CaretUpdate".equals(eventName)) {
				/* If it's a text component... */
				if (component instanceof JTextComponent) {
					JTextComponent textComponent = (JTextComponent) component;
					textComponent.addCaretListener(new CaretListener() {

						@Override
						public void caretUpdate(CaretEvent e) {
							uiHandler.getCallable().call(methodName, e, CaretEvent.class);
						}

						@Override
						public String toString() {
							return "I listen for caret events on " + qualifiedName;
						}
					});
				}
			} else if ("InputMethod".equals(eventName)) {
				/* If it's a text component... */
				if (component instanceof JTextComponent) {
					JTextComponent textComponent = (JTextComponent) component;
					textComponent.addInputMethodListener(new InputMethodListener() {

						@Override
						public void caretPositionChanged(InputMethodEvent e) {
							/* Not passed on to a handler. */
						}

						@Override
						public void inputMethodTextChanged(InputMethodEvent e) {
							uiHandler.getCallable().call(methodName, e, InputMethodEvent.class);
						}

						@Override
						public String toString() {
							return "I listen for input events on " + qualifiedName;
						}
					});
				}
			} else if ("FocusGained".equals(eventName)) {
				FocusAdapter focusAdapter = new FocusAdapter() {

					@Override
					public void focusGained(FocusEvent e) {
						uiHandler.getCallable().call(methodName, e, FocusEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for focus gained by " + qualifiedName;
					}
				};

				component.addFocusListener(focusAdapter);

				/* Special case for combo-box.. */
				if (component instanceof JComboBox) {
					// A combo box receives focus through its child components, such as the editor
					// or arrow button, so the same listener is attached to each child. This covers
					// only the children present at this moment.
					for (Component c : ((JComboBox) component).getComponents())
						c.addFocusListener(focusAdapter);
				}
			} else if ("FocusLost".equals(eventName)) {
				FocusAdapter focusAdapter = new FocusAdapter() {

					@Override
					public void focusLost(FocusEvent e) {
						uiHandler.getCallable().call(methodName, e, FocusEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for focus lost by " + qualifiedName;
					}
				};

				component.addFocusListener(focusAdapter);

				/* Special case for combo-box.. */
				if (component instanceof JComboBox) {
					for (Component c : ((JComboBox) component).getComponents())
						c.addFocusListener(focusAdapter);
				}
			} else if ("MouseEntered".equals(eventName)) {
				component.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseEntered(MouseEvent e) {
						uiHandler.getCallable().call(methodName, e, MouseEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for mouse entering " + qualifiedName;
					}
				});
			} else if ("MouseExited".equals(eventName)) {
				component.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseExited(MouseEvent e) {
						uiHandler.getCallable().call(methodName, e, MouseEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for mouse exiting " + qualifiedName;
					}
				});
			} else if ("MouseDragged".equals(eventName)) {
				component.addMouseMotionListener(new MouseMotionAdapter() {

					@Override
					public void mouseDragged(MouseEvent e) {
						uiHandler.getCallable().call(methodName, e, MouseEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for mouse drags on " + qualifiedName;
					}
				});
			} else if ("MouseMoved".equals(eventName)) {
				component.addMouseMotionListener(new MouseMotionAdapter() {

					@Override
					public void mouseMoved(MouseEvent e) {
						uiHandler.getCallable().call(methodName, e, MouseEvent.class);
					}

					@Override
					public String toString() {
						return "I listen for mouse movement on " + qualifiedName;
					}
				});
			} else if ("Resized".equals(eventName)) {
				UIBuilder.addHierarchyBoundsResizedListener(component, qualifiedName, "Component", uiHandler.getCallable(), methodName);
			} else if ("DragEnter".equals(eventName)) {
				// Drag and drop handlers are only recorded here. The DropTarget listener is
				// installed later, by finishMaking.
				m_onDragEnterMethod = method;
			} else if ("DragExit".equals(eventName)) {
				m_onDragExitMethod = method;
			} else if ("DragOver".equals(eventName)) {
				m_onDragOverMethod = method;
			} else if ("Drop".equals(eventName)) {
				m_onDropMethod = method;
			} else if ("DropActionChanged".equals(eventName)) {
				m_onDropActionChangedMethod = method;
			} else if ("ComponentAdded".equals(eventName)) {
				((JComponent) component).addContainerListener(new ContainerAdapter() {

					@Override
					public void componentAdded(ContainerEvent e) {
						uiHandler.getCallable().call(methodName, e, ContainerEvent.class);
					}
				});
			} else if ("ComponentRemoved".equals(eventName)) {
				((JComponent) component).addContainerListener(new ContainerAdapter() {

					@Override
					public void componentRemoved(ContainerEvent e) {
						uiHandler.getCallable().call(methodName, e, ContainerEvent.class);
					}
				});
			}

			// Every handler method is also offered to the subclass hook, including event names
			// already handled above.
			addListener(uiHandler, method, eventName, qualifiedName, component, indent);
		}
	}

	/**
	 * Implement this in generator sub-classes to facilitate the addition of particular listeners.
	 *
	 * @param uiHandler the builder of user interfaces.
	 * @param method the method implementing the listener.
	 * @param eventName the kind of event.
	 * @param qualifiedName the name of the window/component.
	 * @param component the component that might be listening.
	 *
	 * @param indent by how much shall log output be indented?
	 */
	protected void addListener(UIHandler uiHandler, Method method, String eventName, String qualifiedName, Component component, int indent) {
		// Empty implementation to be overridden.
	}

	/**
	 * Set a single-parameter attribute: call this when encountering an attribute pertaining to some subordinate widget of <code>JComponent</code>.
	 * The method should always be public and take a single parameter.
	 *
	 * @param target to use the method on.
	 * @param methodName the method to call.
	 * @param value the value to set.
	 * @param description the attribute description.
	 */
	private static void setAttribute(JComponent target, String methodName, Object value, String description) {
		Object params[] = {value};

		try {
			// The method is looked up by the runtime parameter types, so a setter declared with a
			// primitive parameter such as boolean or int depends on how
			// CallableImpl.parameterTypes maps the boxed value.
			target.getClass().getMethod(methodName, CallableImpl.parameterTypes(params)).invoke(target, params);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException x) {
			s_log.warn("Could not set ", description, " value: ", x);
		}
	}

	/**
	 * Set a String attribute: call this when encountering an attribute pertaining to some subordinate widget of <code>JComponent</code>.
	 *
	 * @param target to use the method on.
	 * @param attribs the Properties to look for the String.
	 * @param key the Properties key.
	 * @param methodName the method to call.
	 * @param description the attribute description.
	 */
	protected static void setStringAttribute(JComponent target, Config attribs, String key, String methodName, String description) {
		if (attribs.containsKey(key))
			setAttribute(target, methodName, attribs.getProperty(key), description);
	}

	/**
	 * Set an int attribute: call this when encountering an attribute pertaining to some subordinate widget of <code>JComponent</code>.
	 *
	 * @param target to use the method on.
	 * @param attribs the Properties to look for the integer.
	 * @param key the Properties key.
	 * @param methodName the method to call.
	 * @param description the attribute description.
	 */
	protected static void setIntAttribute(JComponent target, Config attribs, String key, String methodName, String description) {
		if (attribs.containsKey(key)) {
			String s = attribs.getProperty(key);

			try {
				setAttribute(target, methodName, Integer.valueOf(s), description);
			} catch (NumberFormatException e) {
				s_log.warn("Unrecognised ", description, " value: ", s);
			}
		}
	}

	/**
	 * Set a double attribute: call this when encountering an attribute pertaining to some subordinate widget of <code>JComponent</code>.
	 *
	 * @param target to use the method on.
	 * @param attribs the Properties to look for the double.
	 * @param key the Properties key.
	 * @param methodName the method to call.
	 * @param description the attribute description.
	 */
	protected static void setDoubleAttribute(JComponent target, Config attribs, String key, String methodName, String description) {
		if (attribs.containsKey(key)) {
			String s = attribs.getProperty(key);

			try {
				setAttribute(target, methodName, Double.valueOf(s), description);
			} catch (NumberFormatException e) {
				s_log.warn("Unrecognised ", description, " value: ", s);
			}
		}
	}

	/**
	 * Set a boolean attribute: call this when encountering an attribute pertaining to some subordinate widget of <code>JComponent</code>.
	 *
	 * @param target to use the method on.
	 * @param attribs the Properties to look for the boolean.
	 * @param key the Properties key.
	 * @param methodName the method to call.
	 * @param description the attribute description.
	 */
	protected static void setBooleanAttribute(JComponent target, Config attribs, String key, String methodName, String description) {
		if (attribs.containsKey(key))
			setAttribute(target, methodName, Boolean.valueOf(attribs.getProperty(key)), description);
	}

	/**
	 * Sub-classes may want to set some attributes specific to the kind of component they subordinate.
	 *
	 * @param uiHandler the interface builder.
	 * @param component the component.
	 * @param windowName the window's name.
	 * @param componentName the component's name.
	 * @param attribs the attributes.
	 * @param indent by how much shall log output be indented?
	 */
	protected void setAttributes(UIHandler uiHandler, JComponent component, String windowName, String componentName, Config attribs, int indent) {
		/* Empty default implementation to be over-ridden. */
	}

	/**
	 * Be called when making the component is finished.
	 *
	 * @param component the component to operate upon.
	 *
	 * @param indent by how much shall log output be indented?
	 */
	protected void finishMaking(JComponent component, int indent) {
		// The list is built from inside out: padding, then border, then margin.
		List<Border> borders = new LinkedList<>();
		// This must be read before any setBorder call here, so the component's own border can be
		// wrapped rather than replaced.
		Border currentBorder = component.getBorder();

		/* The padding goes innermost, the margin outermost. */
		if (null != m_padding) {
			borders.add(m_padding);
		}

		// REMOVE_THIS_BORDER is compared by identity only. When it is set, neither the component's
		// own border nor m_border is kept, so only padding and margin can remain.
		if (m_border != REMOVE_THIS_BORDER) {
			// The "border" attribute wins over the component's own border, which is kept only when
			// no border attribute was given.
			if (null != m_border)
				borders.add(m_border);
			else if (null != currentBorder)
				borders.add(currentBorder);
		}

		if (null != m_margin) {
			borders.add(m_margin);
		}

		switch (borders.size()) {

			// An empty list with the removal marker means "border none" and nothing else, so the
			// component's border is cleared. An empty list without the marker leaves the border
			// untouched.
			case 0:
				if (m_border == REMOVE_THIS_BORDER)
					component.setBorder(null);
				break;
			case 1:
				component.setBorder(borders.get(0));
				break;
			default:
				// The first border taken out is the padding (or whatever is innermost), so it
				// becomes the inside of the first CompoundBorder. Each later border then wraps the
				// result from outside. With padding, border and margin, this gives
				// CompoundBorder(margin, CompoundBorder(border, padding)).
				Border b = borders.remove(0);
				CompoundBorder cb = new CompoundBorder(borders.remove(0), b);

				while (0 < borders.size()) {
					cb = new CompoundBorder(borders.remove(0), cb);
				}

				component.setBorder(cb);
				break;
		}

		if (isDropTarget())
			addDropTarget(component, indent);
	}

	/**
	 * Set whether this component is a drop target.
	 *
	 * @param b whether it is a drop target.
	 */
	protected void setDropTarget(boolean b) {
		m_dropTarget = b;
	}

	/**
	 * @return whether this component has been explicitly set to be a drop target.
	 */
	protected boolean hasDropTargetAttribute() {
		return m_dropTarget;
	}

	/**
	 * @return whether this component is a drop target, explicitly or through a drag and drop handler.
	 */
	protected boolean isDropTarget() {
		// Declaring any one drag or drop handler is enough to make the component a drop target,
		// even without the drop target attribute.
		return m_dropTarget || null != m_onDragEnterMethod || null != m_onDragExitMethod || null != m_onDragOverMethod || null != m_onDropMethod || null != m_onDropActionChangedMethod;
	}

	/**
	 * @return the drag enter handler, if any.
	 */
	protected Method getOnDragEnterMethod() {
		return m_onDragEnterMethod;
	}

	/**
	 * @return the drag exit handler, if any.
	 */
	protected Method getOnDragExitMethod() {
		return m_onDragExitMethod;
	}

	/**
	 * @return the drag over handler, if any.
	 */
	protected Method getOnDragOverMethod() {
		return m_onDragOverMethod;
	}

	/**
	 * @return the drop handler, if any.
	 */
	protected Method getOnDropMethod() {
		return m_onDropMethod;
	}

	/**
	 * @return the drop action changed handler, if any.
	 */
	protected Method getOnDropActionChangedMethod() {
		return m_onDropActionChangedMethod;
	}

	/**
	 * Make this <code>JComponent</code> a drop target.
	 *
	 * @param component the component to make a drop target.
	 *
	 * @param indent by how much shall log output be indented?
	 */
	protected void addDropTarget(JComponent component, int indent) {
		if (s_log.isOnVerbose())
			s_log.verbose(UIBuilder.indent(indent), "Adding drop target");

		new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, new DropTargetListener() {

			// The callable is fetched once, when the drop target is created. Handler methods are
			// looked up by name on every event.
			final Callable callableApp = m_uiHandler.getCallable();

			@Override
			public void dragEnter(DropTargetDragEvent e) {
				// Each event is forwarded only if a handler for it was found by listeners().
				// Otherwise it is ignored.
				if (null != m_onDragEnterMethod)
					callableApp.call(m_onDragEnterMethod.getName(), e, DropTargetDragEvent.class);
			}

			@Override
			public void dragExit(DropTargetEvent e) {
				if (null != m_onDragExitMethod)
					callableApp.call(m_onDragExitMethod.getName(), e);
			}

			@Override
			public void dragOver(DropTargetDragEvent e) {
				if (null != m_onDragOverMethod)
					callableApp.call(m_onDragOverMethod.getName(), e);
			}

			@Override
			public void drop(DropTargetDropEvent e) {
				if (null != m_onDropMethod)
					callableApp.call(m_onDropMethod.getName(), e);
			}

			@Override
			public void dropActionChanged(DropTargetDragEvent e) {
				if (null != m_onDropActionChangedMethod)
					callableApp.call(m_onDropActionChangedMethod.getName(), e);
			}
		});

		if (s_log.isOnVerbose())
			s_log.verbose(UIBuilder.indent(indent), "Finished adding drop target");
	}

	/**
	 * Make the component, name it and register it with the UI handler.
	 *
	 * @param windowName - the name of the window.
	 * @param componentName - the name of the component.
	 *
	 * @param indent by how much shall log output be indented?
	 *
	 * @return - the component.
	 */
	private JComponent makeComponent(String windowName, String componentName, int indent) {
		if (s_log.isOnDebug())
			s_log.debug(UIBuilder.indent(indent), "Generator: making ", null == windowName ? "[anon]" : windowName, '.', null == componentName ? "[anon]" : componentName, ", class ", m_clarse, " (", getClass().getName(), ')');

		JComponent result = generateInstance();

		// A Nameable component gets the qualified name "window.component", while setName in addTo
		// gets only the component name.
		if (null != windowName && null != componentName && (result instanceof Nameable))
			((Nameable) result).setName(windowName + "." + componentName);

		if (null != componentName)
			m_uiHandler.setField(windowName, componentName, result, indent);

		return result;
	}

	/**
	 * Generate a <code>JComponent</code> instance. Usually, an instance of the <code>JComponent</code> represented by the <code>Generator</code> will be constructed,
	 * but some sub-classes do something quite different.
	 *
	 * @return the generated <code>JComponent</code>.
	 */
	protected JComponent generateInstance() {
		try {
			/* Uses the no-argument constructor. */
			return (JComponent) Class.forName(m_clarse).getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException x) {
			throw new RuntimeException("Could not construct an instance of class: " + m_clarse + " - " + x, x);
		}
	}

	/**
	 * The string representation doesn't show a specific component's details.
	 *
	 * @return a string representation of me.
	 */
	@Override
	public String toString() {
		return "Generator for class " + m_clarse + (m_isContainer ? " (container)" : " (non-container)");
	}

	/**
	 * Set content into a <code>JComponent</code>. The default behaviour is to try and call
	 * <code>component.setText(content)</code> using reflection; if that is not possible, nothing is set.
	 *
	 * @param component The <code>Component</code> to set the content into.
	 * @param content The <code>String</code> representation of the content.
	 *
	 * @param indent by how much shall log output be indented?
	 */
	void setContent(Component component, String content, int indent) {
		try {
			// Only a public setText(String) is found. Components without one are left unchanged,
			// and this is logged at debug level only.
			Method method = component.getClass().getMethod("setText", String.class);
			method.invoke(component, content);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException x) {
			if (s_log.isOnDebug())
				s_log.debug(UIBuilder.indent(indent + 1), "Oops: ", x);
		}
	}

	/**
	 * If this is a callable method, then the name is returned, otherwise, <code>null</code>.
	 *
	 * @param name the name to match.
	 * @param uiHandler the UI provider of the callable.
	 *
	 * @param indent by how much shall log output be indented?
	 *
	 * @return the handler name or <code>null</code>.
	 */
	private static String getHandler(String name, UIHandler uiHandler, int indent) {
		// getMethods may return near matches. Only a method whose name equals this name exactly
		// counts.
		Method[] methods = uiHandler.getMethods(name, indent);
		for (int i = 0; i < methods.length; i++) {
			if (name.equals(methods[i].getName()))
				return name;
		}

		return null;
	}

	/**
	 * Allowed attributes.
	 *
	 * @return a list of every attribute that this <code>Generator</code> recognises.
	 */
	public List<AttributeInfo> getAllowedAttributes() {
		return new LinkedList<AttributeInfo>() {
			{
				add(new AttributeInfo("name", 4));
				add(new AttributeInfo("alignmentX", 3));
				add(new AttributeInfo("alignmentY", 3));
				add(new AttributeInfo("background", 4)); /* colour */
				add(new AttributeInfo("border", 4));
				add(new AttributeInfo("borderLayout", 4));
				add(new AttributeInfo("cursor", 4));
				add(new AttributeInfo("cursorX", 1));
				add(new AttributeInfo("cursorY", 1));
				add(new AttributeInfo("draggable", 0));
				add(new AttributeInfo("enabled", 0));
				add(new AttributeInfo("fontPosture", 4));
				add(new AttributeInfo("fontSize", 1));
				add(new AttributeInfo("fontUnderline", 4));
				add(new AttributeInfo("fontWeight", 4));
				add(new AttributeInfo("foreground", 4)); /* colour */
				add(new AttributeInfo("layer", 4));
				add(new AttributeInfo("minWidth", 1));
				add(new AttributeInfo("popupMenu", 4));
				add(new AttributeInfo("position", 4));
				add(new AttributeInfo("preferredHeight", 1));
				add(new AttributeInfo("preferredWidth", 1));
				add(new AttributeInfo("tabText", 4));
				add(new AttributeInfo("toolTip", 4));
				add(new AttributeInfo("visible", 0));
			}
		};
	}

	/**
	 * @return padding and margin attributes, for generators whose components support them.
	 */
	protected final List<AttributeInfo> getSharedPaddingAndMarginAttributes() {
		return new LinkedList<AttributeInfo>() {
			{
				add(new AttributeInfo("padding", 1));
				add(new AttributeInfo("paddingTop", 1));
				add(new AttributeInfo("paddingLeft", 1));
				add(new AttributeInfo("paddingBottom", 1));
				add(new AttributeInfo("paddingRight", 1));
				add(new AttributeInfo("margin", 1));
				add(new AttributeInfo("marginTop", 1));
				add(new AttributeInfo("marginLeft", 1));
				add(new AttributeInfo("marginBottom", 1));
				add(new AttributeInfo("marginRight", 1));
			}
		};
	}

	/**
	 * Children, as a list of names, which are allowed in this component's children.
	 *
	 * @return children as a list, or <code>null</code>.
	 *
	 * @see net.sf.brarodex.Generator#getAllowedAttributes()
	 */
	public List<String> getAllowedChildren() {
		// Null means the allowed children are not restricted by this generator.
		return null;
	}

}
