package net.sf.brarodex.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Displays a string in a framed, window panel.
 * Can be closed by clicking OK or hitting enter.
 */
public class MsgBox
    extends Frame
    {
    // >> Static
    
    private static Log log = Log.getInstance(); // retrieve the singleton instance of Log
    
    // >> Fields
    
    private boolean open = true;
        
    // >> Constructors
    
    /**
     * Constructor.
     * Instantiate a frame and run it.
     */
    public MsgBox(String title,
                  String msgText)
        {
        super(title);
                
        // define items and layout
        
        Button ok = new Button("  OK  ");
        TextArea msg = new TextArea(msgText);
        ButtonListener bLsnr = new ButtonListener();
        FrameListener mbLsnr = new FrameListener();
        KeyboardListener bkLsnr = new KeyboardListener();
        // Separate listener instances for the button and the text area; either one closes the
        // frame when Enter is typed in it.
        KeyboardListener mbkLsnr = new KeyboardListener();
        Panel buttonPanel = new Panel();
        
        msg.setEditable(false);
        // Monospaced keeps column-aligned text, such as tables or dumps, lined up.
        msg.setFont(Font.decode("Monospaced"));
        
        add(msg, BorderLayout.CENTER);
        
        buttonPanel.add(ok);    
        add(buttonPanel, BorderLayout.SOUTH);
        
        // define listeners
        
        ok.addActionListener(bLsnr); 
        addWindowListener(mbLsnr);
        ok.addKeyListener(bkLsnr);
        msg.addKeyListener(mbkLsnr);
        
        // display frame
            
        setSize(475, 250); // arbitrary size
        setLocation(100, 100); // arbitrary location
        setVisible(true);
        
        // The half-second pause gives the native window time to appear before focus is requested;
        // an interrupt just ends the wait early.
        try { Thread.sleep(500); } catch(InterruptedException xInter) { }
            
        // Focus is requested only after setVisible, since a component that is not yet showing
        // cannot take focus.
        ok.requestFocusInWindow(); // otherwise frame gets focus and doesn't close with ENTER key until after first mouse click 
        
        // This method returns immediately.
        // Closing mechanisms defined elsewhere call the close method, which sets the state accordingly.
        }

    // >> Inner classes
    
    /**
     * Inner class to handle OK button.
     */
    class ButtonListener
        implements ActionListener
        {
        public void actionPerformed(java.awt.event.ActionEvent e)
            {
            if(log.isOnVerbose())
                log.write(Log.VERBOSE, "ButtonListener: actionPerformed: " + e);
            
            close();
            }
        }
    
    /**
     * Inner class to handle closing the window via the standard close gadget.
     */
    class FrameListener
        extends WindowAdapter
        {
        public void windowClosing(WindowEvent e)
            {
            if(log.isOnVerbose())
                log.write(Log.VERBOSE, "FrameListener: actionPerformed: " + e);
            
            close();
            }
        }
    
    /**
     * Inner class to handle clicking enter to close window.
     */
    class KeyboardListener
        extends KeyAdapter
        {
        public KeyboardListener()
            {
            }
        
        public void keyTyped(KeyEvent e)
            {
            // keyTyped reports Enter as the newline character, not as a key code, so the test
            // compares the char.
            if(e.getKeyChar() == '\n')
                close();
            }
        }
     
    // >> Methods required by constructor logic
    
    /**
     * Close window and set instance state accordingly.
     */
    public void close()
        {
        // Hiding before dispose releases the native window; open becomes false only after both
        // steps, so isOpen stays true until the frame is gone.
        setVisible(false);
        dispose();
        
        open = false;
        }
    
    // >> Methods
    
    public boolean isOpen()
        { return open; }
    
    /**
     * Display the contents of 'message'.
     * This is a replacement for JOptionPane.showOptionDialog.
     *
     * @param parentComponent determines the <code>Frame</code> in which the dialog is displayed; if <code>null</code>,
     * or if the <code>parentComponent</code> has no <code>Frame</code>, a
     * default <code>Frame</code> is used
     * @param message the <code>String</code> to display
     * @param title the title string for the dialog
     * @param optionType an integer designating the options available on the dialog:
     * <code>JOptionPane.YES_NO_OPTION</code>, <code>JOptionPane.YES_NO_CANCEL_OPTION</code>,
     * anything else gives OK/Cancel
     * @param messageType an integer designating the kind of message this is;
     * primarily used to determine the icon from the pluggable
     * Look and Feel
     * @param initialValue the option that is selected by default; if it doesn't match
     * one of the dialog's options, the first option is used
     * @return an integer indicating the option selected by the user, or -1 if none
     */
    public static int options(Component parentComponent,
                              Object message,
                              String title,
                              int optionType,
                              int messageType,
                              int initialValue)
        {
        JOptionPane pane = new JOptionPane(message, messageType); // need this as we use some of methods
        
        // work out number of options
        
        JButton[] options;
        JButton intialOption;
        
        switch(optionType)
            {
            case JOptionPane.YES_NO_OPTION:
                options = new JButton[2];
                options[0] = makeOption(JOptionPane.YES_OPTION, pane);
                options[1] = makeOption(JOptionPane.NO_OPTION,  pane);
                // Any initialValue other than NO_OPTION selects Yes, so invalid values fall back
                // to the first button.
                intialOption = options[(JOptionPane.NO_OPTION == initialValue) ? 1 : 0]; 
                break;
            case JOptionPane.YES_NO_CANCEL_OPTION:
                options = new JButton[3]; 
                options[0] = makeOption(JOptionPane.YES_OPTION,    pane);
                options[1] = makeOption(JOptionPane.NO_OPTION,     pane);
                options[2] = makeOption(JOptionPane.CANCEL_OPTION, pane);
                switch(initialValue)
                    {
                    case JOptionPane.NO_OPTION:
                        intialOption = options[1];
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        intialOption = options[2];
                        break;
                    // YES_OPTION and any unmatched value both select the first button.
                    default:
                        intialOption = options[0];
                    }
                break;
            default:
                options = new JButton[2];
                // Integer.MIN_VALUE marks the OK button, because no JOptionPane constant exists
                // for it here; the listener turns it into YES_OPTION when clicked.
                options[0] = makeOption(Integer.MIN_VALUE, pane); // OK button; reports YES_OPTION when clicked
                options[1] = makeOption(JOptionPane.CANCEL_OPTION, pane);
                // Only CANCEL_OPTION moves the default to Cancel; everything else picks OK.
                intialOption = options[(JOptionPane.CANCEL_OPTION == initialValue) ? 1 : 0]; 
            }
        pane.setOptions(options);
        pane.setInitialValue(intialOption);
        
        // display and return the selected value (which is the same as clicking the corresponding button)
        
        JDialog dialog = pane.createDialog(parentComponent, title);
        // Focus is requested before the modal dialog is shown, because setVisible blocks until the
        // dialog closes.
        intialOption.requestFocusInWindow(); // by default, the frame gets the focus
        dialog.setVisible(true);
        
        // Because the options are buttons, the value is the Integer set by the button listener, or
        // null or a non-Integer when the dialog is closed without a button click.
        Object result = pane.getValue();
        
        // A dialog closed by its window gadget gives null, which is reported as -1.
        if(null == result) return -1;
        if(result instanceof Integer) return ((Integer)result).intValue();
        return -1;
        }
    
    /**
     * Make options to be passed to {@link #options}
     */
    private static JButton makeOption(int option, final JOptionPane pane)
        {
        Locale locale = pane.getLocale();
        
        // If the look and feel supplies no number here, the threshold falls back to 0.
        int buttonClickThreshhold;
        try
            { buttonClickThreshhold = Integer.parseInt(UIManager.getString("OptionPane.buttonClickThreshhold", locale)); }
        catch(NumberFormatException x)
            { buttonClickThreshhold = 0; }
   
        JButton result;
        
        switch(option)
            {
            case JOptionPane.YES_OPTION:
                result = makeButton(UIManager.getString("OptionPane.yesButtonText", locale),
                                    getMnemonic("OptionPane.yesButtonMnemonic", locale),
                                    buttonClickThreshhold);
                break;
                
            case JOptionPane.NO_OPTION:
                result = makeButton(UIManager.getString("OptionPane.noButtonText", locale),
                                    getMnemonic("OptionPane.noButtonMnemonic", locale),
                                    buttonClickThreshhold);
                break;
                
            case JOptionPane.CANCEL_OPTION:
                result = makeButton(UIManager.getString("OptionPane.cancelButtonText", locale),
                                    getMnemonic("OptionPane.cancelButtonMnemonic", locale),
                                    buttonClickThreshhold);
                break;
                
            default:
                result = makeButton(UIManager.getString("OptionPane.okButtonText", locale),
                                    getMnemonic("OptionPane.okButtonMnemonic", locale),
                                    buttonClickThreshhold);
                break;
            }
        
        result.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                // OK reports YES_OPTION, so callers cannot tell OK apart from Yes.
                pane.setValue(Integer.MIN_VALUE == option ? JOptionPane.YES_OPTION : option);
                }
            });
        
        return result;
        }
    
    /**
     * Return button mnemonic, or 0 if none is defined or it is not a number.
     */
    private static int getMnemonic(String key, Locale locale)
        {
        // The mnemonic is read as a String, and any value that is not a number counts as none.
        String value = (String)UIManager.get(key, locale);
        
        if(null == value) return 0;
        
        try
            { return Integer.parseInt(value); }
        catch(NumberFormatException x)
            { return 0; }
        }
    
    /**
     * Make push button component for option dialog.
     */
    private static JButton makeButton(String text, int mnemonic, int buttonClickThreshhold)
        {
        JButton result = new JButton(text);
        
        // 0 means "no mnemonic", so the button's default is kept.
        if(mnemonic != 0) result.setMnemonic(mnemonic);
        
        // This name matches the one used by the standard option pane buttons, so look and feel
        // styling keyed on it still applies.
        result.setName("OptionPane.button");
        result.setMultiClickThreshhold(buttonClickThreshhold);
        
        return result;
        }
    }
