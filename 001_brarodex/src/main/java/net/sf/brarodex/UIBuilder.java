/*
 * Builds Swing frames and dialogs from a parsed XML tree. makeFrame and makeDialog read a window
 * element's attributes, create a WindowInfo, build the window with parseFrame or parseDialog, and
 * register it in the handler's UIInfo under its name, rejecting duplicates. Window building sets
 * properties, accelerators, popup menus, the menu bar, toolbars and the glass pane, then passes
 * the content element to makeComponent. makeComponent picks a Generator by element type, records
 * named components in the WindowInfo, recurses into containers and applies key and action
 * bindings. Static fields keep the WindowInfo of the window being built and the container last
 * handed to a generator.
 */
package net.sf.brarodex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import net.sf.brarodex.util.Config;
import net.sf.brarodex.util.Env;
import net.sf.brarodex.util.Log;
import net.sf.brarodex.util.ResourceLoader;
import net.sf.brarodex.util.SimplisticXmlParser;
import net.sf.brarodex.util.StringUtil;
import net.sf.brarodex.util.XmlParserException;
import net.sf.brarodex.util.XmlPathException;

/**
 * Builds a UI from XML.
 */
public abstract class UIBuilder
{

  /**
   * Only static members are used; the private constructor stops outside subclasses, and the throw
   * rejects any instance made from inside the class, such as by reflection.
   */
  private UIBuilder()
  {
    throw new UnsupportedOperationException();
  }

  /** On Mac, we want CMD key; on Windows, we want CTRL key */
  static final int SHORTCUT_MASK =
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

  /**
   * Shared logger for every build step and for the event listeners attached to windows and
   * toolbars.
   */
  private static final Log s_log = Log.getInstance();
  /**
   * Debug and verbose flags are read once when the class loads, so a later change of log level
   * does not alter what this class logs.
   */
  private static final boolean s_debugging = s_log.isOnDebug();
  private static final boolean s_verbose = s_log.isOnVerbose();

  /**
   * Set by makeFrame and makeDialog before their window is parsed, so generators can reach it
   * through getCurrentWindowInfo; it is not reset when parsing ends, only by
   * clearCurrentWindowInfo.
   */
  private static WindowInfo s_winInfo;
  /**
   * Set in makeComponent just before each generator call; after a nested build it holds the
   * container of the last component made, not of the outermost one.
   */
  private static Container s_currentContainer;

  /**
   * Gives the menu bar, menus and popup menus one add signature, so parseMenu can attach to any of
   * them without knowing which it has; JMenu and JPopupMenu already declare this method.
   */
  private static interface MenuAddable
  {
    /** Adds a menu item, as JMenu and JPopupMenu already do */
    JMenuItem add(final JMenuItem menuItem);
  }

//--- class MenuAddableMenuBar --------------------------------------------------

  private static class MenuAddableMenuBar extends JMenuBar implements MenuAddable
  {
    /**
     * JMenuBar only accepts a JMenu, so the item is cast; parseMenu only passes a MenuAddableMenu
     * here, and any other JMenuItem would raise ClassCastException.
     */
    @Override
    public JMenuItem add(final JMenuItem menuItem)
    {
      return super.add((JMenu) menuItem);
    }
  }

//--- class MenuAddableMenu ------------------------------------------------------

  private static class MenuAddableMenu extends JMenu implements MenuAddable
  {
    /**
     * Label text is passed to JMenu unchanged; makeMenu supplies text that ButtonDecor has already
     * stripped of its mnemonic marker.
     */
    public MenuAddableMenu(final String name)
    {
      super(name);
    }
  }

//--- class MenuAddablePopupMenu -------------------------------------------------

  private static class MenuAddablePopupMenu extends JPopupMenu implements MenuAddable
  {
    /**
     * Used for a standalone popup menu whose XML element has no label attribute.
     */
    public MenuAddablePopupMenu()
    {
      // Nothing to do.
    }

    /**
     * Used for a standalone popup menu that has a label; JPopupMenu takes it as its label.
     */
    public MenuAddablePopupMenu(final String name)
    {
      super(name);
    }
  }

//--- class AncestorAdapter -----------------------------------------------------

  private static class AncestorAdapter implements AncestorListener
  {
    /**
     * No-op base so the toolbar listeners in parseFrame override only the one ancestor event they
     * forward.
     */
    @Override
    public void ancestorAdded(final AncestorEvent e) { /* Nothing to do */}

    @Override
    public void ancestorMoved(final AncestorEvent e) { /* Nothing to do */}

    @Override
    public void ancestorRemoved(final AncestorEvent e) { /* Nothing to do */}
  }

//--- Helper - getKeyStroke -----------------------------------------------

  private static KeyStroke getKeyStroke(final String accelerator)
  {
    // Accelerator text is handled by length: empty gives null, one character gives the platform
    // shortcut modifier plus that key, and longer text goes to KeyStroke's string parser. For
    // example, "S" gives the shortcut modifier plus S, and "ctrl shift F" is parsed as written.
    // Callers pass non-null text.
    switch (accelerator.length()) {
      case 0:
        return null;
      case 1:
        final char accelChar = accelerator.charAt(0);
        // The char widens to the int key-code overload of getKeyStroke. This works only because
        // VK_A to VK_Z and VK_0 to VK_9 have the same values as those characters; a lowercase
        // letter would map to a different key code, so it is refused.
        if (('A' <= accelChar && accelChar <= 'Z') ||
                      ('0' <= accelChar && accelChar <= '9')) {
          return KeyStroke.getKeyStroke(accelChar, SHORTCUT_MASK); // Digit or upper case letter
        }
        // Unsupported single characters give null, so the caller's setAccelerator clears any
        // accelerator instead of binding a wrong key.
        s_log.warn("Only A-Z and 0-9 supported (so far) as single character accelerators, " +
                                        "so couldn't handle ", accelerator);
        return null;
      default:
        // KeyStroke.getKeyStroke(String) returns null for text it cannot parse; the warning is
        // logged and the null is still returned to the caller.
        final KeyStroke ks = KeyStroke.getKeyStroke(accelerator);
        if (null == ks) {
          s_log.warn("Unrecognised accelerator: ", accelerator, Env.NL,
                                              "See ",
                                              "http://download.oracle.com/javase/6/docs/api/",
                                              "javax/swing/KeyStroke.html#getKeyStroke(java.lang.String) for syntax help.");
        }
        return ks;
    }
  }

//--- Helper - parseMenu --------------------------------------------------

  private static void parseMenu(final UIHandler uiHandler,
                                final SimplisticXmlParser sxp,
                                final String path,
                                final MenuAddable menubar,
                                final WindowInfo winInfo,
                                final int indent) throws XmlParserException
  {
    // With a null menubar the element becomes a standalone popup menu; otherwise it becomes a
    // JMenu, and the menu's own popup menu is the target for its items. Children are read in
    // document order, and a named element is stored in the window's popup menu map whether it is a
    // popup menu or a bar menu.
    final String menuName = sxp.getElementAttribute(path, "name");
    final String menuLabel = sxp.getElementAttribute(path, "label");
    // The JMenu exists only when there is a parent to attach it to; its icon comes from the icon
    // attribute.
    final MenuAddableMenu menu = null == menubar ? null : makeMenu(menuLabel,
                                                                  sxp.getElementAttribute(path, "icon"), indent);
    // Items are always added to popupMenu. For a bar or sub menu this is the JMenu's internal
    // popup menu, so items appear in the JMenu itself.
    final JPopupMenu popupMenu = null == menubar ?
                                  null == menuLabel ?
                                    new MenuAddablePopupMenu() :
                                    new MenuAddablePopupMenu(menuLabel) :
                                menu.getPopupMenu();
    if (s_verbose) {
      s_log.verbose(indent(indent), "Menu ", menuLabel);
    }
    // Names and paths are walked together, one step each per child, so both lists must hold the
    // same children in the same order.
    for (final Iterator<String> j = sxp.getElementNames(path).iterator(),
                             k = sxp.getElementPaths(path).iterator();
          j.hasNext(); ) {
      final String thisElement = j.next();
      final String thisMenuPath = k.next();
      if (s_verbose) {
        s_log.verbose(indent(indent + 1), "thisElement: ", thisElement);
        s_log.verbose(indent(indent + 1), "thisMenuPath: ", thisMenuPath);
      }
      switch (thisElement) {
        case "menu":
          // The recursive call always gets a non-null parent, so a nested menu becomes a JMenu
          // submenu and not another standalone popup. In popup mode popupMenu is always a
          // MenuAddablePopupMenu created above, which makes the cast valid.
          parseMenu(uiHandler, sxp, thisMenuPath, null == menubar ?
                                                    (MenuAddable) popupMenu :
                                                    menu, winInfo,
                                                            indent + 1);
          break;
        case "menuitem":
          final JMenuItem item;
          // A menuitem element without an action attribute becomes a separator.
          final String actionId = sxp.getElementAttribute(thisMenuPath, "action");
          if (null == actionId) {
            if (s_verbose) {
              s_log.verbose(indent(indent + 1), "---");
            }
            popupMenu.addSeparator();
          }
          else {
            // Actions are resolved by id through the handler. A non-null isChecked result marks a
            // two-state action and selects a checkbox item; null selects a plain item. An unknown
            // id aborts the build.
            final AppAction action = uiHandler.getAction(actionId);
            final Boolean checked = null == action ? null : action.isChecked();
            final String accelerator = sxp.getElementAttribute(thisMenuPath, "accelerator");
            if (null == action) {
              throw new XmlParserException("Menu item \"" + actionId + "\" does not match an action.");
            }
            if (null == checked) {
              item = new JMenuItem(action);
            }
            else {
              final JCheckBoxMenuItem checkBoxItem = new JCheckBoxMenuItem(action);
              checkBoxItem.setState(checked);
              // Keeps the checkbox in step with later changes to the action's "AppAction.checked"
              // property. The listener is held by the action, so it lasts as long as the action
              // does.
              action.addPropertyChangeListener(new PropertyChangeListener()
              {
                @Override
                public void propertyChange(final PropertyChangeEvent e)
                {
                  if ("AppAction.checked".equals(e.getPropertyName())) {
                    checkBoxItem.setState((Boolean) e.getNewValue());
                  }
                }

                @Override
                public String toString()
                {
                  return "I listen for check state changes on action " + actionId + " for a menu item.";
                }
              });
              item = checkBoxItem;
            }
            if (s_verbose) {
              s_log.verbose(indent(indent + 1), "Menu item: ", item.getText());
            }
            // A negative index means the action has no mnemonic, and the item keeps its default
            // underline.
            final int mnemonicIndex = action.getMnemonicIndex();
            if (0 <= mnemonicIndex) {
              item.setDisplayedMnemonicIndex(mnemonicIndex);
            }
            // The same stroke goes to the item, for display and triggering, and to the action, so
            // other users of the action see it. A null stroke from getKeyStroke clears both.
            if (null != accelerator) {
              final KeyStroke stroke = getKeyStroke(accelerator);
              item.setAccelerator(stroke);
              action.setAccelerator(stroke);
            }
            // If menu item's action's name is changed...
            action.addPropertyChangeListener(new PropertyChangeListener()
            {
              @Override
              public void propertyChange(final PropertyChangeEvent e)
              {
                // When the action's "Name" property changes, the item's text follows and its
                // mnemonic is reset to -1, so the key bound to the old label is not kept.
                if ("Name".equals(e.getPropertyName())) {
                  // ...then change menu item's name
                  item.setText(e.getNewValue().toString());
                  item.setMnemonic(-1);
                }
              }

              @Override
              public String toString()
              {
                return "I listen for text changes on action " + actionId;
              }
            });
            // For a JMenu this adds to its internal popup menu, which is the same as adding to the
            // menu.
            popupMenu.add(item);
          }
          break;
        default:
          // Any element other than menu or menuitem aborts the whole window build.
          throw new XmlParserException("Unexpected element in menu: " + thisElement);
      }
    }
    // The menu is attached to its parent only after all its children are built.
    if (null != menubar) {
      menubar.add(menu);
    }
    // The null check allows a WindowInfo built with a null map. A second menu with the same name
    // replaces the first in the map.
    final Map<String, JPopupMenu> menuMap = winInfo.getPopupMenus();
    if (null != menuMap && null != menuName) {
      menuMap.put(menuName, popupMenu);
    }
  }

//--- Helper - parseMenus -------------------------------------------------

  private static void parseMenus(final UIHandler uiHandler,
                                 final SimplisticXmlParser sxp,
                                 final String path,
                                 final String childName,
                                 final MenuAddable menubar,
                                 final WindowInfo winInfo,
                                 final int indent) throws XmlParserException
  {
    // Paths are indexed from zero. For example, path ".../menubar" with childName "menu" and a
    // count of 2 gives ".../menubar/menu[0]" and ".../menubar/menu[1]".
    final int menuCount = sxp.getChildCount(path, childName);
    if (s_verbose) {
      s_log.verbose(indent(indent), "menuCount for path \"", path,
                                                          "\": ", menuCount);
    }
    for (int i = 0; i < menuCount; ++i) {
      final String menuPath = path + '/' + childName + '[' + i + ']';
      parseMenu(uiHandler, sxp, menuPath, menubar, winInfo, indent);
    }
  }

//--- Helper - parsePopupMenus -----------------------------------------

  static void parsePopupMenus(final UIHandler uiHandler,
                              final SimplisticXmlParser sxp,
                              final String path,
                              final WindowInfo winInfo) throws XmlParserException
  {
    // At most one popupmenus element is allowed. Its popupmenu children are parsed with a null
    // parent, so each becomes a standalone popup menu stored by name. Callers run this before
    // building toolbars and components so their popupMenu attributes can find these menus.
    final int popupMenuCount = sxp.getChildCount(path, "popupmenus");
    switch (popupMenuCount) {
      case 0:
        if (s_verbose) {
          s_log.verbose(indent(2), "No popup menus.");
        }
        break;
      case 1:
        if (s_verbose) {
          s_log.verbose(indent(2), "Popup menus:");
        }
        parseMenus(uiHandler, sxp, path + "/popupmenus", "popupmenu", null, winInfo, 3);
        break;
      default:
        throw new XmlParserException("Unexpected popup menu count: " + popupMenuCount);
    }
  }

//--- Helper - makeMenu ---------------------------------------------------

  private static MenuAddableMenu makeMenu(final String menuText,
                                          final String iconName,
                                          final int indent)
  {
    // ButtonDecor splits the label into display text and an optional mnemonic with its index. An
    // icon is loaded only when an icon name is given.
    final ButtonDecor decor = ButtonDecor.getInstance(menuText, indent);
    final MenuAddableMenu result = new MenuAddableMenu(decor.getText());
    if (decor.hasMnemonic()) {
      result.setMnemonic(decor.getMnemonic());
      result.setDisplayedMnemonicIndex(decor.getMnemonicIndex());
    }
    if (s_verbose) {
      s_log.verbose(indent(indent), "Menu icon name: ", iconName);
    }
    if (null != iconName) {
      result.setIcon(ResourceLoader.getIcon(iconName));
    }
    return result;
  }

//--- Helper - setField ---------------------------------------------------

  private static void setField(final AppHooks appHooks, final String windowName, final Window window, final int indent)
  {
    // Hands the new window and its name to the application's hooks before the window is filled in.
    appHooks.setField(windowName, window, indent);
  }

//--- Helper - containsOnlyButtons ----------------------------------------

  private static boolean containsOnlyButtons(final Container container)
  {
    // An empty container also returns true, since the loop never runs. Only JButton counts, so
    // toggle buttons or other components make the result false.
    boolean result = true;
    for (final Component c: container.getComponents()) {
      if (!(c instanceof JButton)) {
        result = false;
        break;
      }
    }
    return result;
  }

//--- Helper - flipComponentSequence --------------------------------------

  private static void flipComponentSequence(final Container container)
  {
    // Reverses the child order, for example [OK, Cancel] becomes [Cancel, OK]. The children are
    // copied, then the first child is removed count times, then they are re-added from the end of
    // the copy. The parent's layout is read before anything changes, and only a FlowLayout parent
    // is right-aligned.
    final LinkedList<Component> components = new LinkedList<>();
    final int count = container.getComponentCount();
    final Container parent = container.getParent();
    final LayoutManager layout = null == parent ? null : parent.getLayout();
    for (int i = 0; i < count; ++i) {
      components.add(container.getComponent(i));
    }
    for (int i = 0; i < count; ++i) {
      container.remove(0);
    }
    while (0 < components.size()) {
      container.add(components.removeLast());
    }
    if (layout instanceof FlowLayout) {
      ((FlowLayout) layout).setAlignment(FlowLayout.RIGHT);
    }
  }

//--- Helper - getPackWindow ----------------------------------------------

  private static boolean getPackWindow(final Config attribs)
  {
    // The window is packed only when neither width nor height is given; one of them alone turns
    // packing off, and the missing one takes its default in parseFrame.
    return !attribs.containsKey("width") && !attribs.containsKey("height");
  }

//--- Helper - setKeyMappings ---------------------------------------------

  private static void setKeyMappings(final SimplisticXmlParser sxp,
                                     final JComponent component,
                                     final String keysPath) throws XmlParserException
  {
    // Each keys element may hold three groups, one for each InputMap condition: focused component,
    // ancestor of the focused component, and focused window.
    helpSetKeyMappings(sxp, component, keysPath + "/focused",   JComponent.WHEN_FOCUSED);
    helpSetKeyMappings(sxp, component, keysPath + "/ancestor",  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    helpSetKeyMappings(sxp, component, keysPath + "/window",    JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

//--- Helper - helpSetKeyMappings -----------------------------------------

  private static void helpSetKeyMappings(final SimplisticXmlParser sxp,
                                         final JComponent component,
                                         final String keySetPath,
                                         final int mapType) throws XmlParserException
  {
    // Each key child maps a KeyStroke string to an action name in the chosen InputMap. The name
    // must match an entry in the ActionMap, which setActionMappings fills from an actions element.
    final int count = sxp.getChildCount(keySetPath, "key");
    for (int i = 0; i < count; ++i) {
      final String path = keySetPath + "/key[" + i + ']';
      final String stroke = sxp.getElementAttribute(path, "stroke");
      final KeyStroke keyStroke = KeyStroke.getKeyStroke(stroke);
      final String action = sxp.getElementAttribute(path, "action");
      final InputMap inputMap = component.getInputMap(mapType);
      if (null == keyStroke) {
        s_log.warn("Unrecognised key stroke: ", stroke, Env.NL,
                "See ", "http://download.oracle.com/javase/6/docs/api/",
                "javax/swing/KeyStroke.html#getKeyStroke(java.lang.String) for syntax help.");
      }
      inputMap.put(keyStroke, action);
    }
  }

//--- Helper - setActionMappings ------------------------------------------

  private static void setActionMappings(final UIHandler uiHandler,
                                        final SimplisticXmlParser sxp,
                                        final JComponent component,
                                        final String actionsPath) throws XmlParserException
  {
    // Each action child binds an ActionMap key, given by the name attribute, to an AppAction
    // looked up by its action attribute, so key strokes from the keys element can reach it.
    final int count = sxp.getChildCount(actionsPath, "action");
    for (int i = 0; i < count; ++i) {
      final String path = actionsPath + "/action[" + i + ']';
      final String name = sxp.getElementAttribute(path, "name");
      final String actionName = sxp.getElementAttribute(path, "action");
      final AppAction action = uiHandler.getAction(actionName);
      final ActionMap actionMap = component.getActionMap();
      if (null == action) {
        s_log.warn("Unrecognised action: ", actionName);
      }
      actionMap.put(name, action);
    }
  }

//--- Helper - makeFrame --------------------------------------------------

  static void makeFrame(final UIHandler uiHandler,
                        final SimplisticXmlParser sxp,
                        final String pathPrefix,
                        final int i) throws XmlParserException
  {
    // The frame path uses a zero-based index, for example pathPrefix + "/frame[0]". The name
    // defaults to "main" and is written back into the attributes so parseFrame reads the same
    // value. s_winInfo is set before parsing so generators can reach this window's info.
    final String path = pathPrefix + "/frame[" + i + ']';
    final Config attribs = AttributeReader.readAttribs(path, uiHandler.getCommonAttributes(), sxp);
    final String name = attribs.getProperty("name", "main");
    final UIInfo uiInfo = uiHandler.getUIInfo();
    final WindowInfo winInfo = new WindowInfo(attribs, name);
    final Map<String, JToolBar> toolbars = new HashMap<>();
    s_winInfo = winInfo;
    attribs.setProperty("name", name);
    if (s_debugging) {
      s_log.debug(indent(1), "frame ", name,
                  ", ", attribs.getProperty("title"));
    }
    // Only frame names are checked here; makeDialog checks dialog names against both frames and
    // dialogs.
    if (null != uiInfo.getFrame(name)) {
      throw new XmlParserException("Duplicate frame name: " + name);
    }
    uiInfo.putFrame(name,
                    new WindowHolder(parseFrame(uiHandler,
                                                sxp,
                                                path,
                                                winInfo,
                                                toolbars), winInfo, toolbars, getPackWindow(attribs)));
  }

//--- class WindowInfo ------------------------------------------------------

  static class WindowInfo
  {
    /**
     * Attributes of the window element, which include the name that makeFrame and makeDialog write
     * back.
     */
    private final Config m_attributes;
    /**
     * Named components of the window. A LinkedHashMap from the private constructor keeps them in
     * the order they were built.
     */
    private final Map<String, JComponent> m_contents;
    /**
     * Popup menus by name, filled by parseMenu and read when a toolbar or component names a
     * popupMenu.
     */
    private final Map<String, JPopupMenu> m_popupMenus;
    /**
     * Delegates by name, filled by makeComponent for delegate elements in place of components.
     */
    private final Map<String, Delegate> m_delegates;
    /**
     * Not final, so setName can rename the window after construction.
     */
    private String m_name;

    /**
     * Stores the given maps themselves, so changes made through this WindowInfo are seen by
     * whoever passed them in.
     */
    WindowInfo(final Config attributes,
               final Map<String, JComponent> contents,
               final Map<String, JPopupMenu> popupMenus,
               final Map<String, Delegate> delegates,
               final String name)
    {
      m_attributes = attributes;
      m_contents = contents;
      m_popupMenus = popupMenus;
      m_delegates = delegates;
      m_name = name;
    }

    /**
     * Used when building a real window: contents keep build order, while popup menus and delegates
     * need no order.
     */
    private WindowInfo(final Config attributes, final String name)
    {
      this(attributes, new LinkedHashMap<>(), new HashMap<>(), new HashMap<>(), name);
    }

    /**
     * Empty attributes and an empty name, for a WindowInfo that is not tied to an XML window
     * element.
     */
    WindowInfo()
    {
      this(new Config(), "");
    }

    Map<String, JComponent> getContents()
    {
      return m_contents;
    }

    Map<String, JPopupMenu> getPopupMenus()
    {
      return m_popupMenus;
    }

    Map<String, Delegate> getDelegates()
    {
      return m_delegates;
    }

    /**
     * Returns null instead of failing when the WindowInfo has no attributes.
     */
    private String getAttribute(final String name)
    {
      if (null == m_attributes) {
        return null;
      }
      return m_attributes.getProperty(name);
    }

    private Config getAttributes()
    {
      return m_attributes;
    }

    String getName()
    {
      return m_name;
    }

    void putDelegate(final String name, final Delegate delegate)
    {
      m_delegates.put(name, delegate);
    }

    Delegate getDelegate(final String name)
    {
      return m_delegates.get(name);
    }

    void setName(final String windowName)
    {
      m_name = windowName;
    }

  }

//--- Helper - makeDialog -------------------------------------------------

  static void makeDialog(final UIHandler uiHandler,
                         final SimplisticXmlParser sxp,
                         final String pathPrefix,
                         final int i) throws XmlParserException
  {
    // The name defaults to "dialog". Dialogs are always registered with an empty toolbar map and
    // packing turned on, so width and height attributes do not size them.
    final String path = pathPrefix + "/dialog[" + i + ']';
    final Config attribs = AttributeReader.readAttribs(path, uiHandler.getCommonAttributes(), sxp);
    final String name = attribs.getProperty("name", "dialog");
    final UIInfo uiInfo = uiHandler.getUIInfo();
    final WindowInfo winInfo = new WindowInfo(attribs, name);
    s_winInfo = winInfo;
    attribs.setProperty("name", name);
    if (s_debugging) {
      s_log.debug(indent(1), "dialog, ", sxp.getElementAttribute(path, "title"));
    }
    if (null != uiInfo.getFrame(name)) {
      throw new XmlParserException("Dialog name duplicates a frame name: " + name);
    }
    if (null != uiInfo.getDialog(name)) {
      throw new XmlParserException("Duplicate dialog name: " + name);
    }
    uiInfo.putDialog(name,
                     new WindowHolder(parseDialog(uiHandler,
                                                  sxp,
                                                  path,
                                                  winInfo),
                                      winInfo,
                                      new HashMap<>(),
                                      true));
  }

//--- Helper - parseDialog ------------------------------------------------

  private static JDialog parseDialog(final UIHandler uiHandler,
                                     final SimplisticXmlParser sxp,
                                     final String path,
                                     final WindowInfo winInfo) throws XmlParserException
  {
    // The dialog is modal unless modal="false", while alwaysOnTop and resizable are on only when
    // set to "true". Accelerators and popup menus are parsed before the content, so the panel can
    // refer to popup menus by name.
    final String name = winInfo.getAttribute("name");
    final JDialog result = new JDialog();
    final Container contentPane = result.getContentPane();
    final int panelCount = sxp.getChildCount(path, "panel");
    final int btnBarCount = sxp.getChildCount(path, "buttonbar");
    final JPanel buttonBar = new JPanel();

    setField(uiHandler.getAppHooks(), name, result, 2);
    result.setTitle(sxp.getElementAttribute(path, "title"));
    result.setModal(!"false".equals(sxp.getElementAttribute(path, "modal")));
    result.setAlwaysOnTop("true".equals(sxp.getElementAttribute(path, "alwaysOnTop")));
    result.setResizable("true".equals(sxp.getElementAttribute(path, "resizable")));
    result.setIconImage(ResourceLoader.getImage(sxp.getElementAttribute(path, "icon")));
    parseAccelerators(uiHandler, sxp, path, result);
    parsePopupMenus(uiHandler, sxp, path, winInfo);

    // Set main panel
    if (1 != panelCount) {
      throw new XmlParserException("Expected one panel in dialog " +
                                            path + " but found " + panelCount);
    }
    if (s_debugging) {
      s_log.debug(indent(2), "panel");
    }
    // The panel's generator receives the dialog's content pane as its parent.
    makeComponent(uiHandler, sxp, path + "/panel", 3, contentPane, winInfo);

    // Set button bar
    if (1 != btnBarCount) {
      throw new XmlParserException("Expected one button bar in dialog " +
                                            path + " but found " + btnBarCount);
    }
    if (s_debugging) {
      s_log.debug(indent(2), "button bar");
    }
    final String buttonPath = path + "/buttonbar";
    // The button grid has one row of equal cells with a 6 pixel gap. It is wrapped in a FlowLayout
    // panel, so in the SOUTH region it keeps its preferred width instead of stretching across the
    // dialog.
    final JPanel buttonWrapper = new JPanel();
    final GridLayout buttonLayout = new GridLayout();
    buttonLayout.setHgap(6);
    buttonBar.setLayout(buttonLayout);
    buttonWrapper.add(buttonBar);
    contentPane.add(buttonWrapper, BorderLayout.SOUTH);
    parseContainer(uiHandler, sxp, buttonBar, buttonPath, winInfo, 3);

    // On Mac the button order is reversed. A bar of only JButtons is flipped whole; otherwise each
    // direct child container that holds only buttons is flipped. A JButton child is itself a
    // Container with no children, so it passes the check and its flip does nothing. The bar's
    // parent has a FlowLayout, so a whole-bar flip also right-aligns the bar.
    if (Env.IS_MAC) {
      if (containsOnlyButtons(buttonBar)) {
        flipComponentSequence(buttonBar);
      }
      else {
        for (final Component c: buttonBar.getComponents()) {

            // Check for buttons nested within panel.
          if (c instanceof Container) {
            final Container container = (Container) c;
            if (containsOnlyButtons(container)) {
              flipComponentSequence(container);
            }
          }
        }
      }
    }
    // Listeners are attached last, once the dialog is complete.
    addListeners(uiHandler, name, result, 2);
    return result;
  }

//--- Helper - addListeners -------------------------------------------------

  private static void addListeners(final UIHandler uiHandler,
                                   final String name,
                                   final Window window,
                                   final int indent)
  {
    // For name "main" the prefix is "main__on", and a handler method "main__onLoad" gives the
    // event name "Load". Names no longer than the prefix are skipped, and unknown event names are
    // ignored. This includes "main__onToolbarAdded", which parseFrame handles instead. Each
    // listener fetches the Callable when its event fires and calls the method by name with the
    // event and its class.
    final String prefix = name + "__on";
    final Method[] theseMethods = uiHandler.getMethods(prefix, indent);
    final int prefixLen = prefix.length();
    if (s_debugging) {
      s_log.debug(indent(indent), "Adding listeners - ",
                                name, " - ",
                                window);
    }
    for (int i = 0; i < theseMethods.length; ++i) {
      final Method method = theseMethods[i];
      final String methodName = method.getName();
      if (s_debugging) {
        s_log.debug(indent(indent), "Checking method ",
                                          methodName, " - ",
                                          i, " of ",
                                          theseMethods.length);
      }
      if (methodName.length() > prefixLen) {
        final String eventName = methodName.substring(prefixLen);
        if (s_debugging) {
          s_log.debug(indent(indent), "Checking event name ",
                                                  eventName);
        }
        switch (eventName) {
          // Load fires on windowOpened, which a window sends the first time it is made visible.
          case "Load":
            if (s_debugging) {
              s_log.debug(indent(indent), "Adding window listener for onLoad on ", name);
            }
            window.addWindowListener(new WindowAdapter()
            {
              @Override
              public void windowOpened(final WindowEvent e)
              {
                if (s_verbose) {
                  s_log.verbose("Window opened - ", name, " - ", e);
                }
                uiHandler.getCallable().call(methodName, e, WindowEvent.class);
              }

              @Override
              public String toString()
              {
                return "I listen for " + name + " loading.";
              }
            });
            break;
          case "Closing":
            if (s_debugging) {
              s_log.debug(indent(indent), "Adding window listener for onClosing on ", name);
            }
            window.addWindowListener(new WindowAdapter()
            {
              @Override
              public void windowClosing(final WindowEvent e)
              {
                if (s_debugging) {
                  s_log.debug("window closing - ", name, " - ", e);
                }
                uiHandler.getCallable().call(methodName, e, WindowEvent.class);
              }

              @Override
              public String toString()
              {
                return "I listen for " + name + " closing.";
              }
            });
            break;
          // Moved is detected through the content pane's ancestorMoved, which fires when the
          // window around it moves. Only JFrame and JDialog have a content pane here, so any other
          // Window gets no listener.
          case "Moved":
            if (s_debugging) {
              s_log.debug(indent(indent), "Adding HierarchyBoundsListener for onMoved on ", name);
            }
            final Container contentPane;
            if (window instanceof JFrame) {
              contentPane = ((JFrame) window).getContentPane();
            }
            else {
              if (window instanceof JDialog) {
                contentPane = ((JDialog) window).getContentPane();
              }
              else {
                contentPane = null;
              }
            }
            if (null != contentPane) {
              contentPane.addHierarchyBoundsListener(new HierarchyBoundsListener()
              {
                @Override
                public void ancestorMoved(final HierarchyEvent e)
                {
                  if (s_verbose) {
                    s_log.verbose("Window moved - ", name, " - ", e);
                  }
                  uiHandler.getCallable().call(methodName, e, HierarchyEvent.class);
                }

                @Override
                public void ancestorResized(final HierarchyEvent e)
                {
                  // No code, but method is required
                }

                @Override
                public String toString()
                {
                  return "I listen for " + name + " hierarchy bounds movement.";
                }
              });
            }
            break;
          // Resized uses the shared helper on the content pane, which forwards only
          // ancestorResized; as with Moved, only JFrame and JDialog qualify.
          case "Resized":
            if (s_debugging) {
              s_log.debug(indent(indent), "Adding HierarchyBoundsListener for onResized on ", name);
            }
            final Container cntPane;
            if (window instanceof JFrame) {
              cntPane = ((JFrame) window).getContentPane();
            }
            else {
              if (window instanceof JDialog) {
                cntPane = ((JDialog) window).getContentPane();
              }
              else {
                cntPane = null;
              }
            }
            if (null != cntPane) {
              addHierarchyBoundsResizedListener(cntPane, name, "Window", uiHandler.getCallable(), methodName);
            }
            break;
          // Hide and Show use component events, which fire when the window's visibility changes.
          case "Hide":
            if (s_debugging) {
              s_log.debug(indent(indent), "Adding component listener for onHide on ", name);
            }
            window.addComponentListener(new ComponentAdapter()
            {
              @Override
              public void componentHidden(final ComponentEvent e)
              {
                if (s_debugging) {
                  s_log.debug("window hidden - ", name, " - ", e);
                }
                uiHandler.getCallable().call(methodName, e, ComponentEvent.class);
              }

              @Override
              public String toString()
              {
                return "I listen for " + name + " hiding.";
              }
            });
            break;
          case "Show":
            if (s_debugging) {
              s_log.debug(indent(indent), "Adding component listener for onShow on ", name);
            }
            window.addComponentListener(new ComponentAdapter()
            {
              @Override
              public void componentShown(final ComponentEvent e)
              {
                if (s_verbose) {
                  s_log.verbose("Window shown - ", name, " - ", e);
                }
                uiHandler.getCallable().call(methodName, e, ComponentEvent.class);
              }

              @Override
              public String toString()
              {
                return "I listen for " + name + " showing.";
              }
            });
            break;
          // Focus events use a WindowFocusListener, which WindowAdapter implements, so only the
          // matching method is overridden.
          case "LostFocus":
            if (s_debugging) {
              s_log.debug(indent(indent), "Adding window focus listener for onLostFocus on ", name);
            }
            window.addWindowFocusListener(new WindowAdapter()
            {
              @Override
              public void windowLostFocus(final WindowEvent e)
              {
                if (s_verbose) {
                  s_log.verbose("Window lost focus - ", name, " - ", e);
                }
                uiHandler.getCallable().call(methodName, e, WindowEvent.class);
              }

              @Override
              public String toString()
              {
                return "I listen for " + name + " losing focus.";
              }
            });
            break;
          case "GainedFocus":
            if (s_debugging) {
              s_log.debug(indent(indent), "Adding window focus listener for onGainedFocus on ", name);
            }
            window.addWindowFocusListener(new WindowAdapter()
            {
              @Override
              public void windowGainedFocus(final WindowEvent e)
              {
                if (s_verbose) {
                  s_log.verbose("Window gained focus - ", name, " - ", e);
                }
                uiHandler.getCallable().call(methodName, e, WindowEvent.class);
              }

              @Override
              public String toString()
              {
                return "I listen for " + name + " gaining focus.";
              }
            });
            break;
        }
      }
    }
  }

//--- Helper - addHierarchyBoundsResizedListener ----------------------------

  static void addHierarchyBoundsResizedListener(final Component component,
                                                final String name,
                                                final String description,
                                                final Callable callable,
                                                final String methodName)
  {
    // Only ancestorResized forwards to the named method, with the event and HierarchyEvent.class;
    // the description and name are used only for logging and toString.
    component.addHierarchyBoundsListener(new HierarchyBoundsListener()
    {
      @Override
      public void ancestorMoved(final HierarchyEvent e)
      {
      // No code, but method is required
      }

      @Override
      public void ancestorResized(final HierarchyEvent e)
      {
        if (s_verbose) {
          s_log.verbose(description, " moved - ", name, " - ", e);
        }
        callable.call(methodName, e, HierarchyEvent.class);
      }

      @Override
      public String toString()
      {
        return "I listen for " + name + " hierarchy bounds resizes.";
      }
    });
  }

//--- Helper - parseFrame -------------------------------------------------

  private static JFrame parseFrame(final UIHandler uiHandler,
                                   final SimplisticXmlParser sxp,
                                   final String path,
                                   final WindowInfo winInfo,
                                   final Map<String, JToolBar> toolbars) throws XmlParserException
  {
    // The title falls back to the application name when the title attribute is absent. Child
    // counts are read up front, and the name is the one makeFrame wrote back into the attributes.
    final Config attribs = winInfo.getAttributes();
    final JFrame result = new JFrame(attribs.containsKey("title") ?
                                                    attribs.getProperty("title") : uiHandler.getAppName());
    final String name = attribs.getProperty("name");
    final int menubarCount = sxp.getChildCount(path, "menubar");
    final int toolbarCount = sxp.getChildCount(path + "/toolbars", "toolbar");
    final int panelCount = sxp.getChildCount(path, "panel");
    final int dtpCount = sxp.getChildCount(path, "desktoppane");
    final int glassCount = sxp.getChildCount(path, "glasspane");
    final Map<String, JComponent> contents = winInfo.getContents();
    final Map<String, JPopupMenu> popupMenus = winInfo.getPopupMenus();

    setField(uiHandler.getAppHooks(), name, result, 2);

    // Assign icon image
    result.setIconImage(ResourceLoader.getImage(attribs.getProperty("icon")));

    // Set undecorated
    result.setUndecorated(attribs.getBooleanProperty("undecorated", false));

    // Size and locate it
    if (!attribs.containsKey("left") && !attribs.containsKey("top")) {
      // Without left or top, the platform picks the position, and the size is set only when the
      // frame is not packed. The defaults are 200 by 150, and a missing width or height takes its
      // default.
      result.setLocationByPlatform(true); // Let it be placed by the window manager
      if (!getPackWindow(attribs)) {
        result.setSize(attribs.getIntProperty("width", 200, true),
                      attribs.getIntProperty("height", 150, true));
      }
    }
    else {
      // With left or top given, a packed frame gets only a location, and an unpacked one gets full
      // bounds; missing values default to 10, 10, 200 and 150. For example, left=50 with no size
      // gives setLocation(50, 10).
      if (getPackWindow(attribs)) {
        result.setLocation(attribs.getIntProperty("left", 10, true),
                      attribs.getIntProperty("top", 10, true));
      }
      else {
        result.setBounds(attribs.getIntProperty("left", 10, true),
                      attribs.getIntProperty("top", 10, true),
                      attribs.getIntProperty("width", 200, true),
                      attribs.getIntProperty("height", 150, true));
      }
    }

    // Add resizeable parameter if found in XML.
    if (attribs.containsKey("resizable")) {
      // Resizability changes only when the attribute is present; otherwise the JFrame default
      // stays.
      result.setResizable(Boolean.parseBoolean(attribs.getProperty("resizable")));
    }

    // Parse any frame-level accelerators.
    parseAccelerators(uiHandler, sxp, path, result);

    // Parse any frame-level popup menus.
    parsePopupMenus(uiHandler, sxp, path, winInfo);

    // Add any menu.
    switch (menubarCount) {
      // At most one menubar element is allowed.
      case 0:
        if (s_debugging) {
          s_log.debug(indent(2), "No menubar.");
        }
        break;
      case 1:
        // A menubar element with no children creates no menu bar at all.
        final int menuItemCount = sxp.getChildCount(path + "/menubar");
        if (0 < menuItemCount) {
          // The bar is attached to the frame before its menus are parsed, and named bar menus are
          // stored in the popup menu map like standalone popup menus.
          final MenuAddableMenuBar menubar = new MenuAddableMenuBar();
          if (s_debugging) {
            s_log.debug(indent(2), "Menubar:");
          }
          result.setJMenuBar(menubar);
          parseMenus(uiHandler, sxp, path + "/menubar", "menu", menubar, winInfo, 3);
        }
        break;
      default:
        throw new XmlParserException("Unexpected menubar count: " + menubarCount);
    }

    // Add any toolbars.
    // Several toolbars are wrapped in a panel, which also carries
    // the toolbars' popup menu.
    if (0 == toolbarCount) {
      if (s_debugging) {
        s_log.debug(indent(2), "No toolbars.");
      }
    }
    else {
      // One popup menu, named on the toolbars element, is shared by the panel, each toolbar and
      // each button. It must have been defined earlier in this frame's popup menus or menu bar, or
      // the lookup gives null and no popup menu is set.
      final JPanel toolbarPanel = new JPanel();
      final String popupMenuName = sxp.getElementAttribute(path + "/toolbars", "popupMenu");
      final JPopupMenu popupMenu = null == popupMenuName ? null : popupMenus.get(popupMenuName);

      // Has toolbars.
      // Arrange toolbars top to bottom
      toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.PAGE_AXIS));
      toolbarPanel.setComponentPopupMenu(popupMenu);
      for (int j = 0; j < toolbarCount; ++j) {
        final String toolbarPath = path + "/toolbars/toolbar[" + j + ']';
        // Toolbar children are read in document order. A toolbutton without an action becomes a
        // separator; any other element is built by makeComponent with the toolbar as its parent.
        final List<SimplisticXmlParser.ElementInfo> elementInfos = sxp.getElementInfos(toolbarPath);
        final JToolBar thisToolbar = new JToolBar();
        final String toolbarName = sxp.getElementAttribute(toolbarPath, "name");
        if (s_debugging) {
          s_log.debug(indent(2), "Toolbar:");
        }
        thisToolbar.setRollover(true);
        for (SimplisticXmlParser.ElementInfo elementInfo: elementInfos) {
          final String thisElementPath = toolbarPath + '/' + elementInfo.getTail();
          if ("toolbutton".equals(elementInfo.getName())) {
            final String actionName = sxp.getElementAttribute(thisElementPath, "action");
            if (null == actionName) {
              if (s_verbose) {
                s_log.verbose(indent(3), "---");
              }
              thisToolbar.addSeparator();
            }
            else {
              // An unknown action aborts the build. A non-null isChecked result selects a toggle
              // button kept in step with the action's "AppAction.checked" property; otherwise
              // JToolBar.add(Action) creates a plain button.
              final AppAction thisAction = uiHandler.getAction(actionName);
              final Boolean checked = null == thisAction ? null : thisAction.isChecked();
              if (null == thisAction) {
                throw new XmlParserException("Toolbar item " + actionName + " does not match an action.");
              }
              if (s_verbose) {
                s_log.verbose(indent(3), "Button: ", actionName);
              }
              final AbstractButton thisButton;
              if (null == checked) {
                thisButton = thisToolbar.add(thisAction);
              }
              else {
                final JToggleButton toggleButton = new JToggleButton(thisAction);
                toggleButton.setSelected(checked);
                thisAction.addPropertyChangeListener(new PropertyChangeListener()
                {
                  @Override
                  public void propertyChange(final PropertyChangeEvent e)
                  {
                    if ("AppAction.checked".equals(e.getPropertyName())) {
                      toggleButton.setSelected((Boolean) e.getNewValue());
                    }
                  }

                  @Override
                  public String toString()
                  {
                    return "I listen for check state changes on action " + actionName + " for a toolbar button.";
                  }
                });
                thisButton = toggleButton;
                // The toggle button is added under the action's name, using Container's
                // name-and-component add.
                thisToolbar.add(thisAction.getName(), thisButton);
              }
              // When the action has an icon, the text is removed so the button shows only the
              // icon.
              thisButton.setToolTipText(thisAction.getToolTip());
              if (null != thisAction.getIcon()) {
                thisButton.setText(null);
              }
              thisButton.setComponentPopupMenu(popupMenu);
              thisButton.setMnemonic(Integer.MIN_VALUE);
            }
          }
          else {
            makeComponent(uiHandler, sxp, thisElementPath, 3, thisToolbar, winInfo);
          }
        }
        thisToolbar.setComponentPopupMenu(popupMenu);
        // A single toolbar goes straight into the NORTH region and gets the frame's
        // "<name>__onToolbar" hooks. Each hook forwards an ancestor event only when the changed
        // ancestor is the toolbar itself. With several toolbars no hooks are added.
        if (1 == toolbarCount) {
          result.getContentPane().add(thisToolbar, BorderLayout.NORTH);

          // Add any methods designed to listen to toolbar events.
          final String prefix = name + "__onToolbar";
          final Method[] theseMethods = uiHandler.getMethods(prefix, 2);
          final int prefixLen = prefix.length();
          for (int i = 0; i < theseMethods.length; ++i) {
            final Method method = theseMethods[i];
            final String methodName = method.getName();
            if (methodName.length() > prefixLen) {
              final String eventName = methodName.substring(prefixLen);
              switch (eventName) {
                case "Added":
                  thisToolbar.addAncestorListener(new AncestorAdapter()
                  {
                    @Override
                    public void ancestorAdded(final AncestorEvent e)
                    {
                      if (thisToolbar.equals(e.getAncestor())) {
                        uiHandler.getCallable().call(methodName, e, AncestorEvent.class);
                      }
                    }

                    @Override
                    public String toString()
                    {
                      return "I listen for ancestor additions on toolbar.";
                    }
                  });
                  break;
                case "Removed":
                  thisToolbar.addAncestorListener(new AncestorAdapter()
                  {
                    @Override
                    public void ancestorRemoved(final AncestorEvent e)
                    {
                      if (thisToolbar.equals(e.getAncestor())) {
                        uiHandler.getCallable().call(methodName, e, AncestorEvent.class);
                      }
                    }

                    @Override
                    public String toString()
                    {
                      return "I listen for ancestor removals on toolbar.";
                    }
                  });
                  break;
                case "Moved":
                  thisToolbar.addAncestorListener(new AncestorAdapter()
                  {
                    @Override
                    public void ancestorMoved(final AncestorEvent e)
                    {
                      if (thisToolbar.equals(e.getAncestor())) {
                        uiHandler.getCallable().call(methodName, e, AncestorEvent.class);
                      }
                    }

                    @Override
                    public String toString()
                    {
                      return "I listen for ancestor moves on toolbar.";
                    }
                  });
                  break;
              }
            }
          }
        }
        else {
          // With several toolbars each is left-aligned in the vertical BoxLayout panel, and the
          // panel goes into NORTH after the loop.
          thisToolbar.setAlignmentX(0);
          toolbarPanel.add(thisToolbar);
        }
        // Named toolbars go into the map that makeFrame passes on to the WindowHolder.
        if (null != toolbarName) {
          toolbars.put(toolbarName, thisToolbar);
        }
      }
      if (1 != toolbarCount) {
        result.getContentPane().add(toolbarPanel, BorderLayout.NORTH);
      }
    }

    // Add any glasspane.
    switch (glassCount) {
      case 0:
        break;
      case 1:
        // The glass pane takes its layout from its own element's attributes before its children
        // are built. An absent or empty name removes that key from the contents instead of storing
        // the pane.
        final JPanel glasspane = (JPanel) result.getGlassPane();
        final String glassPath = path + "/glasspane";
        final String glassName = sxp.getElementAttribute(glassPath, "name");
        if (s_debugging) {
          s_log.debug(indent(2), "glasspane");
        }
        Generator.setLayout(glasspane,
                            AttributeReader.readAttribs(glassPath,
                              uiHandler.getCommonAttributes(),
                              sxp));
        parseContainer(uiHandler, sxp, glasspane, glassPath, winInfo, 3);
        if (null == glassName || 0 == glassName.length()) {
          contents.remove(glassName);
        }
        else {
          contents.put(glassName, glasspane);
        }
        uiHandler.setField(name, glassName, glasspane, 3);
        break;
      default:
        throw new XmlParserException("Expected one glasspane (or zero) in frame " + path +
                                                                                " but found " + glassCount);
    }

    // Set content as panel or desktop pane
    if (1 == panelCount) {
      if (s_debugging) {
        s_log.debug(indent(2), "panel");
      }
      makeComponent(uiHandler, sxp, path + "/panel", 3, result.getContentPane(), winInfo);
    }
    else {
      if (1 != dtpCount) {
        throw new XmlParserException("Expected one panel/desktoppane in frame " + path +
                                              " but found " + panelCount + '/' + dtpCount);
      }
      else {
        if (s_debugging) {
          s_log.debug(indent(2), "desktoppane");
        }
        makeComponent(uiHandler, sxp, path + "/desktoppane", 3, result.getContentPane(), winInfo);
      }
    }

    // Listeners are attached last, once the frame is complete.
    addListeners(uiHandler, name, result, 2);
    return result;
  }

//--- Helper - parseAccelerators ------------------------------------------

  static void parseAccelerators(final UIHandler uiHandler,
                                final SimplisticXmlParser sxp,
                                final String path,
                                final RootPaneContainer window) throws XmlPathException
  {
    // Each accelerator binds its key in the content pane's WHEN_IN_FOCUSED_WINDOW map, so it works
    // wherever focus is in the window. The InputMap key and the ActionMap key are both the action
    // name, and the action is told its stroke. Keys that getKeyStroke cannot read are skipped,
    // since it has already logged a warning.
    final int accelCount = sxp.getChildCount(path + "/accelerators", "accelerator");
    if (0 < accelCount) {
      final JComponent contentPane = (JComponent) window.getContentPane();
      final InputMap inputMap = contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      final ActionMap actionMap = contentPane.getActionMap();
      for (int i = 0; i < accelCount; ++i) {
        final String accPath = path + "/accelerators/accelerator[" + i + ']';
        final String keyString = sxp.getElementAttribute(accPath, "key");
        final String actionName = sxp.getElementAttribute(accPath, "action");
        final KeyStroke keyStroke = getKeyStroke(keyString);
        if (null != keyStroke) {
          final AppAction action = uiHandler.getAction(actionName);
          if (null == action) {
            s_log.warn("Action ", actionName, " not found for frame accelerator key ", keyString);
          }
          else {
            inputMap.put(keyStroke, actionName);
            action.setAccelerator(keyStroke);
            actionMap.put(actionName, action);
          }
        }
      }
    }
  }

//--- Helper - indent -----------------------------------------------------

  public static String indent(final int count)
  {
    // Log prefix for the nesting depth, built by StringUtil.indent from a two-space unit.
    return StringUtil.indent("", count, "  ");
  }

//--- Helper - parseContainer ---------------------------------------------

  private static void parseContainer(final UIHandler uiHandler,
                                     final SimplisticXmlParser sxp,
                                     final Container container,
                                     final String path,
                                     final WindowInfo winInfo,
                                     final int indent) throws XmlParserException
  {
    // Each child element is built by makeComponent with this container as its parent and the
    // indent the caller gives; makeComponent passes indent + 1 when it recurses.
    final List<String> elementPaths = sxp.getElementPaths(path);
    if (elementPaths.isEmpty()) {
      if (s_verbose) s_log.verbose(indent(2 * indent + 2), "No further elements under ", path, '.');
    }
    else {
      for (final Iterator<String> i = elementPaths.iterator();
                      i.hasNext();) {
        makeComponent(uiHandler,
                      sxp,
                      i.next(),
                      indent,
                      container,
                      winInfo);
      }
    }
  }

  /**
   * Takes the last path segment without its index. For "frame[0]/panel/button[2]", the greedy
   * prefix consumes "frame[0]/panel/", the lazy group stops at "button", and "[2]" matches the
   * optional index. A path with no slash and no index, such as "panel", yields itself.
   */
  private static final Pattern ELEMENT_TYPE_PATTERN = Pattern
      .compile("""
          (?x)               # comments and whitespace
          (?:.*/)?           # before type
          (.+?)              # type
          (?:\\[[0-9]+\\])?  # index
          """);

  /**
   * An empty path cannot match, because the type needs at least one character, so it yields null.
   */
  private static String getElementType(final String path)
  {
    final Matcher m = ELEMENT_TYPE_PATTERN.matcher(path);
    return m.matches() ? m.group(1) : null;
  }

//--- Make component --------------------------------------------------------

  /**
   * Create and return a component based on the XML element.
   *
   * @param uiHandler the UI handler
   * @param sxp the XML
   * @param thisElementPath the path of the component's XML element (the tag)
   * @param indent the indent
   * @param container the containing component (parent)
   * @param winInfo window information
   * @return the component
   * @throws net.sf.brarodex.util.XmlParserException
   */
  static JComponent makeComponent(final UIHandler uiHandler,
                                  final SimplisticXmlParser sxp,
                                  final String thisElementPath,
                                  final int indent,
                                  final Container container,
                                  final WindowInfo winInfo
                                  ) throws XmlParserException
  {
    final JComponent result;
    final String windowName = winInfo.getName();
    final String elementType = getElementType(thisElementPath);
    // The generator is chosen by element type; a type with no generator aborts the build.
    final Generator generator = uiHandler.getGenerator(elementType, thisElementPath, indent);
    if (null == generator) {
      throw new XmlParserException("No such component as " + elementType + " - path " + thisElementPath + '.');
    }
    if (s_verbose) {
      s_log.verbose(indent(indent), elementType);
    }
    final Config attribs = AttributeReader.readAttribs(thisElementPath,
                                                       uiHandler.getCommonAttributes(),
                                                       sxp);
    final String name = sxp.getElementAttribute(thisElementPath, "name");
    // Create component.
    s_currentContainer = container;
    // s_currentContainer, set on the line above, lets code running inside addTo call
    // getCurrentContainer. addTo receives the parent and returns the new component.
    result = generator.addTo(uiHandler, windowName, name, container, attribs, indent);
    // Add any popup menu.
    {
      // An unknown popup menu name gives null from the map, so no popup menu is set.
      final String popupMenuName = sxp.getElementAttribute(thisElementPath, "popupMenu");
      if (null != popupMenuName) {
        result.setComponentPopupMenu(winInfo.getPopupMenus().get(popupMenuName));
      }
    }
    // If there's a name, store it.
    if (null != name && 0 < name.length()) {
      // For delegate elements the generator's delegate is stored instead of the component; the
      // cast relies on that type's generator being a DelegateGenerator. A repeated name replaces
      // the earlier entry.
      if ("delegate".equals(elementType)) {
        winInfo.putDelegate(name, ((DelegateGenerator) generator).getDelegate());
      }
      else {
        winInfo.getContents().put(name, result);
      }
    }
    // If it can contain other components, call this method recursively on each component.
    if (generator.isContainer()) {
      // Container types recurse with the new component as parent. Leaf types use the element's
      // text instead.
      parseContainer(uiHandler, sxp, result, thisElementPath, winInfo, indent + 1);
    }
    else {
      final String content = sxp.getElementContent(thisElementPath);
      if (s_debugging) {
        s_log.debug(indent(indent + 1), "Content: ", content);
      }
      // Button text goes through ButtonDecor, which splits off a mnemonic; other leaves pass the
      // raw text to their generator's setContent.
      if (null != content && 0 < content.length()) {
        if (result instanceof AbstractButton) {
          final ButtonDecor decor = ButtonDecor.getInstance(content, indent);
          final AbstractButton button = (AbstractButton) result;
          button.setText(decor.getText());
          if (decor.hasMnemonic()) {
            button.setMnemonic(decor.getMnemonic());
            button.setDisplayedMnemonicIndex(decor.getMnemonicIndex());
          }
        }
        else{
          generator.setContent(result, content, indent);
        }
      }
    }
    // Add any key bindings...
    final int keysCount;
    // At most one keys element is allowed; more aborts the build.
    switch (keysCount = sxp.getChildCount(thisElementPath, "keys")) {
      case 0:
        // No key mappings
        break;
      case 1:
        setKeyMappings(sxp, result, thisElementPath + "/keys");
        break;
      default:
        throw new XmlParserException("Expected 0 or 1 keys elements but found " + keysCount);
    }
    // ...and any action bindings.
    final int actionsCount;
    // At most one actions element is allowed. The generator's finishMaking then runs last, after
    // children, content and both kinds of binding are in place.
    switch (actionsCount = sxp.getChildCount(thisElementPath, "actions")) {
      case 0:
        // No action mappings
        break;
      case 1:
        setActionMappings(uiHandler, sxp, result, thisElementPath + "/actions");
        break;
      default:
        throw new XmlParserException("Expected 0 or 1 actions elements but found " + actionsCount);
    }
    // Let the generator finish off the component.
    generator.finishMaking(result, indent);
    return result;
  }

  /**
   * WindowInfo of the frame or dialog most recently started by makeFrame or makeDialog, or null
   * after clearCurrentWindowInfo.
   */
  static WindowInfo getCurrentWindowInfo()
  {
    return s_winInfo;
  }

  /**
   * Only this method resets the field; the build methods leave it pointing at the last window.
   */
  static void clearCurrentWindowInfo()
  {
    s_winInfo = null;
  }

  /**
   * Parent passed to the generator call that runs now or ran most recently, as set in
   * makeComponent.
   */
  static Container getCurrentContainer()
  {
    return s_currentContainer;
  }
}
