/*
 * Holds constants about the running platform, each read once when the class loads: the line, path
 * list and file name separators, the user's home folder, flags for Windows and macOS taken from
 * the os.name property, and the predefined AWT cursors under short names. The class has no
 * instances.
 */
package net.sf.brarodex.util;

import java.awt.Cursor;
import java.io.File;

/**
 * Constants describing the platform the program runs on.
 */
public final class Env
{
	/** Line separator of the platform. */
	public static final String NL = System.lineSeparator();
	/** Separator between entries of a path list, ":" or ";". */
	public static final String PATH_SEP = File.pathSeparator;
	/** Separator between the names of a file path. */
	public static final String FILE_SEP = File.separator;
	/** Home folder of the user. */
	public static final String USER_HOME = System.getProperty("user.home");

	/**
	 * The "" default keeps a missing property from throwing, leaving both flags false; lowercasing
	 * makes the prefix checks ignore case.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
	/** True on Windows. */
	public static final boolean IS_WINDOWS = OS_NAME.startsWith("windows");
	/** True on macOS. */
	public static final boolean IS_MAC = OS_NAME.startsWith("mac");

	/**
	 * Each cursor is fetched once here, so callers share these objects instead of asking AWT each
	 * time.
	 */
	public static final Cursor CROSSHAIR_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor E_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static final Cursor MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	public static final Cursor N_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
	public static final Cursor NE_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
	public static final Cursor NW_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
	public static final Cursor S_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
	public static final Cursor SE_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
	public static final Cursor SW_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
	public static final Cursor TEXT_CURSOR = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
	public static final Cursor W_RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
	public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	/**
	 * Private so no instance can be made outside the class.
	 */
	private Env() { }
}
