package net.sf.brarodex.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Class of static methods to open a URL in the platform's web browser
 */
public abstract class NativeBrowser
    {
    private static final Log s_log = Log.getInstance();
    
    /**
     * Null where the platform has no desktop support; open then goes straight to a command.
     */
    private static final Desktop s_desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    
    // Prevents this class from being instantiated
    private NativeBrowser()
        {
        throw new UnsupportedOperationException();
        }
    
    /**
     * Open the URL in the web browser; where Desktop cannot, with the platform's command.
     * @param url the URL to open
     * @throws IOException if the URL is malformed or the browser cannot be started
     */
    public static void open(String url) throws IOException
        {
        try
            {
            if(null != s_desktop && s_desktop.isSupported(Desktop.Action.BROWSE))
                {
                // A malformed URL fails here on every platform. An IOException from browse is only
                // logged, and the command below is tried instead.
                s_desktop.browse(new URI(url));
                return;
                }
            }
        catch(URISyntaxException x)
            { throw new IOException("Bad URL " + url + " - " + x.getMessage(), x); }
        catch(IOException x)
            { s_log.debug("Could not browse " + url + " - " + x); }
        
        // The URL is passed as one array element, so no shell splits or interprets it.
        if(Env.IS_WINDOWS)
            { Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url}); }
        else if(Env.IS_MAC)
            { Runtime.getRuntime().exec(new String[] {"open", url}); }
        else
            { Runtime.getRuntime().exec(new String[] {"xdg-open", url}); }
        }
    }
