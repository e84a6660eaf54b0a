package net.sf.brarodex.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Class of static methods to open arbitrary files, URLs, etc. in the appropriate native app
 */
public abstract class NativeOpener
    {
    // >> Static fields
    
    private static final Log s_log = Log.getInstance();
    
    private static final Desktop s_desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    
    // >> Constructors
    
    /**
     * This is a pure static class 'namespace', therefore it doesn't need a constructor.
     */
    // Prevents this class from being instantiated
    private NativeOpener()
        {
        throw new UnsupportedOperationException();
        }

    
    /**
     * Open specified file in the appropriate native program
     * @param file the file to be opened for editing in a native program
     */
    public static void open(File file) throws IOException
        {
        try
            {
            // The command-line fallback below runs when Desktop is missing, when OPEN is
            // unsupported, or when open throws IOException.
            if(null != s_desktop && s_desktop.isSupported(Desktop.Action.OPEN))
                {
                s_desktop.open(file);
                return;
                }
            }
        catch(IOException x)
            { s_log.debug("Could not open " + file + " - " + x); }
        
        s_log.debug("Trying open with command line...");
        
        if(Env.IS_WINDOWS)
            { openEditorWindows(file); }
        else if(Env.IS_MAC)
            { openEditorOSX(file); }
        else
            { openEditorLinux(file); }
        }
    
    private static void openEditorWindows(File file) throws IOException
        {
        Runtime.getRuntime().exec(
            CommandLineParser.parse(
             ("cmd /c cmd /c start \"Opening file...\" \"" + file.getAbsolutePath() + '"')));
        }
    
    private static void openEditorOSX(File file) throws IOException
        {
        Runtime.getRuntime().exec(
            CommandLineParser.parse(
             ("open \"" + file.getAbsolutePath() + '"')));
        }
    
    private static void openEditorLinux(File file) throws IOException
        {
        Runtime.getRuntime().exec(
            CommandLineParser.parse(
             ("xdg-open \"" + file.getAbsolutePath() + '"')));
        }
    }
