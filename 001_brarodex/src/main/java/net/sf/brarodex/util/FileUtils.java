package net.sf.brarodex.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/** Common utility methods for manipulating files and directories. */
public abstract class FileUtils {

	/** Prevent instantiation. */
	private FileUtils() {
		// Also blocks instantiation through reflection.
		throw new UnsupportedOperationException();
	} // end constructor


	/** The file-system view. */
	private static final FileSystemView FSV = FileSystemView.getFileSystemView();

	/** A type of generically-useful icon. */
	private static final Icon DEFAULT_FILE_ICON = ResourceLoader.getIcon ( "file.png" );



	/** Gets an icon to use for this type of file. */
	public static Icon getIcon ( final File file ) {
		// The default icon is used only when no file-system view is available.
		return  null == FSV	?  DEFAULT_FILE_ICON
							:  FSV.getSystemIcon ( file );
	} // end getIcon



	/** Creates a file chooser with a filter. */
	public static JFileChooser makeFileChooser ( final String description,
			final String... extensions ) {
		// The cast selects the overload that takes a directory.
		return makeFileChooser ( (File)null, description, extensions );
	} // end makeFileChooser



	/** Creates a file chooser with a filter. */
	public static JFileChooser makeFileChooser ( final File dir,
			final String description, final String... extensions ) {
		final JFileChooser chooser = new JFileChooser();
		if (null != dir) {
			chooser.setCurrentDirectory ( dir );
		} // end if
		// Null or empty extensions mean no filter, so every file is shown.
		if (null != extensions && 0 < extensions.length) {
			chooser.setFileFilter ( new FileFilter() {
				@Override
				public boolean accept ( final File f ) {
					// Directories are always accepted so the user can still navigate.
					return f.isDirectory()	|| extensionMatches ( f.getName(), extensions );
				} // end accept
				@Override
				public String getDescription() { return description; }
			} ); // end FileFilter()
		} // end if
		return chooser;
	} // end makeFileChooser



	/** Checks if a name matches one of the allowed extensions; on Windows the name is lower-cased first. */
	private static boolean extensionMatches ( final String name, final String... extensions ) {
		// Only the name is lower-cased, so extensions must be given in lower case to match on
		// Windows. Matching is a plain suffix test: "txt" also matches "footxt". Null and empty
		// entries are ignored.
		final String compareName = Env.IS_WINDOWS ?	name.toLowerCase() : name;
		for ( final String extension : extensions ) {
			if (null != extension && 0 < extension.length()) {
				if (compareName.endsWith ( extension )) return true;
			} // end if
		} // end for
		return false;
	} // end extensionMatches



	/** Lets the user choose a file. */
	public static File chooseFile ( final Component parent ) {
		// The casts select the full overload; null extensions give an unfiltered chooser.
		return chooseFile ( parent, (File)null, (String)null, (String[])null );
	} // end chooseFile



	/** Lets the user choose a file. */
	public static File chooseFile ( final Component parent,
			final String description, final String... extensions ) {
		return chooseFile ( parent, (File)null, description, extensions );
	} // end chooseFile



	/** Lets the user choose a file. */
	public static File chooseFile ( final Component parent, final File dir,
			final String description, final String... extensions ) {
		final JFileChooser chooser = makeFileChooser ( dir, description, extensions );
		// Cancel or error gives null.
		return	chooser.showOpenDialog ( parent ) == JFileChooser.APPROVE_OPTION
				?  chooser.getSelectedFile()
				:  null;
	} // end chooseFile



	/** Gets the canonical file name, or the file's own name if that fails. */
	public static String getName ( final File f ) {
		return  getNamedFile(f).getName();
	} // end getName



	/** Gets a "new" file, with the canonical name of this one. */
	public static File getNamedFile ( final File f ) {
		try {
			return new File ( f.getCanonicalPath() );
		} catch ( final IOException x ) {
			Log.getInstance().error ( x, "Could not get canonical name for ", f );
			// On failure the same File object is returned and the error is logged.
			return f;
		} // end try/catch
	} // end getNamedFile



	/** Gets the grandparent directory for a file, or null if there's no such creature. */
	public static File getGrandparent ( final File file ) {
		// Null input and missing ancestors give null instead of throwing.
		if (null == file) return null;
		final File parent = file.getParentFile();
		if (null == parent) return null;
		return parent.getParentFile();
	} // end getGrandparent



	/** Gets the great-grandparent directory for a file, or null if there's no such creature. */
	public static File getGreatGrandparent ( final File file ) {
		final File grandparent = getGrandparent ( file );
		if (null == grandparent) return null;
		return grandparent.getParentFile();
	} // end getGreatGrandparent



} // end class FileUtils
