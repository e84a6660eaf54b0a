package net.sf.brarodex.util;

import java.io.File;
import java.io.IOException;

/**
 * Class to open an operating system command prompt.
 */
public abstract class NativeCommandPrompt
    {
    // >> Constructors
    
    /**
     * This is a pure class method library 'namespace', therefore it doesn't need a constructor.
     */
    // Prevents this class from being instantiated
    private NativeCommandPrompt()
        {
        // Throwing here also blocks reflective construction.
        throw new UnsupportedOperationException();
        }

    /**
     * Open command prompt in indicated directory.
     * 
     * @param dir the directory to open prompt in
     */
    public static void open(File dir) throws IOException
        {
        open(dir, "Command prompt");
        }
    
    /**
     * Open command prompt in indicated directory.
     * @param dir the directory to open prompt in
     * @param title the desired window title
     */
    public static void open(File dir, String title) throws IOException
        {
        // Open native terminal
        if(Env.IS_WINDOWS)
            { openCommandPromptWindows(dir, title); }
        else if(Env.IS_MAC)
            { openCommandPromptOSX(dir, title); }
        else
            { openCommandPromptLinux(dir, title); }
        }

    
    private static void openCommandPromptWindows(File dir, String title) throws IOException
        {
        // The title is quoted first because start takes its first quoted argument as the window
        // title; pushd then changes to dir, which is quoted so paths with spaces work.
        Runtime.getRuntime().exec(
                CommandLineParser.parse(
                 ("cmd /c start \"" + title + "\" pushd \"" + dir.getAbsolutePath() + '"')));
        }

    private static void openCommandPromptOSX(File dir, String title) throws IOException
        {
        // The title is not used on macOS; Terminal opens at the given folder.
        Runtime.getRuntime().exec(
                CommandLineParser.parse(
                 ("open -a Terminal \"" + dir.getAbsolutePath() + '"')));
        }

    private static void openCommandPromptLinux(File dir, String title) throws IOException
        {
	throw new UnsupportedOperationException("Not implemented for Linux");
        }
    }
