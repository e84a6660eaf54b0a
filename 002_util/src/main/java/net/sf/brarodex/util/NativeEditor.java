package net.sf.brarodex.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Class of static methods to open the specified file in the appropriate native editor
 */
public abstract class NativeEditor
    {
    // >> Static fields
    
    private static final Log s_log = Log.getInstance();

    /**
     * Desktop is fetched once; null means no desktop support, so every edit attempt then throws.
     */
    private static final Desktop s_desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    
    // >> Constructors
    
    /**
     * This is a pure static class 'namespace', therefore it doesn't need a constructor.
     */
    // Prevents this class from being instantiated
    private NativeEditor()
        {
        throw new UnsupportedOperationException();
        }

    /**
     * Open specified file in the appropriate native editor
     * @param file the file to be opened for editing in a native editor
     */
    public static void open(File file) throws IOException
        {
        if(null != s_desktop && s_desktop.isSupported(Desktop.Action.EDIT))
            {
            try
                { s_desktop.edit(file); }
            catch(IOException x)
                {
                // An edit that fails falls back to opening the file with its default program, and
                // any exception from that fallback propagates.
                s_log.info("Problem editing file " + file + " - " +  x + " - trying open instead...");
                
                NativeOpener.open(file);
                }
            return;
            }
        
        // This is reached only when there is no Desktop or EDIT is unsupported.
        throw new IOException("Edit operation not supported.");
        }
    }
