/*
 * Shows the file system's directories as a tree that fills in lazily, with case-insensitive
 * sorting, under a hidden pseudo-root whose children are the system roots that can be listed.
 * ensureInTree is where nodes get inserted: it canonicalizes a directory, adds its ancestors
 * recursively, and inserts the node on the event thread. A daemon thread drains m_populateQueue,
 * which tree expansions and expandTo feed. For each drained directory it adds the subdirectories
 * and their subdirectories, then queues the parent so the work climbs toward the root. The refresh
 * methods re-list directories and prune nodes whose directories vanished or became hidden, walking
 * up through ancestors with a shared visited set.
 */
package net.sf.brarodex.widgets;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.sf.brarodex.UIHandler;
import net.sf.brarodex.util.Env;
import net.sf.brarodex.util.Log;

/**
 *  A JTree specifically for file browsing.
 *
 */
@SuppressWarnings("serial")
public class FileTree extends JTree {
	private static final Log s_log = Log.getInstance();

	/**
	 * Every listFiles call in this class passes this filter, so only directories ever become
	 * nodes.
	 */
	private static final FileFilter s_directoryFilter = File::isDirectory;


	/**
	 * Volatile because getFileRoots overwrites it from a short-lived background thread and callers
	 * read it on other threads.
	 */
	private static volatile File [] s_fileRoots = File.listRoots ();


	private Icon m_folderIcon;
	/**
	 * Hidden (setRootVisible(false)); its children are the file system roots, and ensureInTree
	 * uses its path as the parent path for any directory that has no parent.
	 */
	private final	FileNode			m_pseudoRoot			= new FileNode ( new File ( "pseudo-root" ) );
	private final DefaultTreeModel		m_model;
	/**
	 * Directories waiting for the populator thread; shared between that thread and the event
	 * thread, so every access locks on the list itself.
	 */
	private final LinkedList <File>		m_populateQueue			= new LinkedList <> ();
	private boolean						m_showHiddenFiles;
	/**
	 * True while scroll fixes should follow the selection. fixScroll(true) sets it; user
	 * expand/collapse and mouse-driven scrollbar moves clear it.
	 */
	private boolean						m_keepSelectionVisible;


	/**
	 * Tree node that keeps its File both as the user object and in m_file, which this class reads
	 * directly.
	 */
	@SuppressWarnings("boxing")
	private class FileNode  extends DefaultMutableTreeNode {
		private final File		m_file;

		private FileNode ( File file) {
			super ( file );
			m_file = file;
		}

		@Override
		public String toString () {
			// Roots have no parent file, so they show their absolute path (for example a drive
			// letter or "/") rather than an empty name. The pseudo-root is excluded, because its
			// relative File also has no parent. pathToChild applies the same naming rule when
			// matching.
			return null == m_file.getParentFile () && this != m_pseudoRoot
												?	m_file.getAbsolutePath ()
												:	m_file.getName ();
		}
	}

	/**
	 *  Create FileTree and populate it.
	 *
	 */
	public FileTree () {
		lookAndFeelFix ();
		setRootVisible ( false );
		setShowsRootHandles ( true );
		getSelectionModel ().setSelectionMode ( TreeSelectionModel.SINGLE_TREE_SELECTION );
		setModel ( m_model = new DefaultTreeModel ( m_pseudoRoot ) );
		// Any expand or collapse the user makes stops the tree from scrolling back to the
		// selection.
		addTreeWillExpandListener ( new TreeWillExpandListener () {

			@Override
			public void treeWillExpand ( TreeExpansionEvent e ) {
				m_keepSelectionVisible = false;
			}

			@Override
			public void treeWillCollapse ( TreeExpansionEvent e ) {
				m_keepSelectionVisible = false;
			}
		} );
		// A move to another graphics configuration gets a fresh renderer, so the icons match the
		// new look and feel.
		addPropertyChangeListener ( e -> {
			if ( "graphicsConfiguration".equals ( e.getPropertyName () ) ) {
				s_log.debug ( "FileTree graphicsConfiguration property change: ", e );
				lookAndFeelFix();
			}
		} );
		// Runs after construction on the event thread, so the tree can be placed in its container
		// before roots are added and population starts.
		EventQueue.invokeLater ( () -> init () );
	}

	public void lookAndFeelFix () {
		// Uses the closed-folder icon for leaves too, so a directory whose children have not been
		// populated yet still looks like a folder.
		final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer ();
		renderer.setLeafIcon ( m_folderIcon = renderer.getClosedIcon () );
		setCellRenderer ( renderer );
	}

	public void addScrollListeners () {
		Component parent = getParent ();
		Component grandparent = null == parent ? null : parent.getParent ();
		// Only acts when the tree sits directly in a JScrollPane's viewport; otherwise no listener
		// is added.
		if ( null != parent && parent

							instanceof JViewport

								&& null != grandparent

								&& grandparent instanceof JScrollPane scrollpane ) {
			scrollpane.getVerticalScrollBar ().addAdjustmentListener  ( e -> maybeFixScroll () );
			scrollpane.getHorizontalScrollBar ().addAdjustmentListener ( e -> maybeFixScroll () );
		}
	}

	private void maybeFixScroll () {
		AWTEvent e = EventQueue.getCurrentEvent ();
		// Only scrollbar moves caused by a mouse event (user dragging or clicking) turn off
		// selection following; programmatic scrolls leave the flag alone.
		if ( null != e && e instanceof MouseEvent ) fixScroll ( false );
	}

	/**
	 * Keeps only the roots whose list() returns non-null, which skips things such as empty
	 * removable drives.
	 */
	private static List <File> listUseableRoots () {
		List <File> result = new LinkedList <> ();
		for ( File rootFile : getFileRoots () ) {
			String [] childNames = rootFile.list ();
			if ( null != childNames ) result.add ( rootFile );
		}
		return result;
	}

	/**
	 * Get the File system roots. Polls in a background thread.
	 * @return previous roots.
	 */


	public static File [] getFileRoots () {
		// Returns the roots cached by the previous call and refreshes the cache asynchronously, so
		// a newly mounted root appears only on a later call.
		new Thread ( () -> s_fileRoots = File.listRoots () ).start ();
		return s_fileRoots;
	}

	/**
	 * Order matters: roots are inserted and the model reloaded before the populator starts and
	 * before the expansion listener can queue work.
	 */
	private void init () {
		final List <TreePath> rootPaths = new LinkedList <> ();
		final Set <TreePath>	refreshedPaths = new HashSet <> ();
		for ( File rootFile : listUseableRoots () )
			rootPaths.add ( ensureInTree ( rootFile ) );
		m_model.reload ();
		// Takes one queued directory every 250 ms. A RuntimeException is logged and the loop goes
		// on, while an Error is reported and rethrown, which ends the thread. A daemon thread, it
		// ends with the program.
		new Thread ( "FileTree.Populator" ) {
			{ setDaemon ( true ); }
			@Override
			public void run () {
				try {
					while ( true ) {
						UIHandler.snooze ( 250 );
						try {
							poke ();
						}
						catch ( RuntimeException x ) { s_log.error ( x, getName (), " problem: ", x ); }
					}
				}
				catch ( Error t ) {
					UIHandler.msgBox	( FileTree.this
										,	"Populating thread died:" + Env.NL + t.getMessage ()
										,	"Problem in file tree"
										,	JOptionPane.ERROR_MESSAGE
										);
					throw t;
				}
			}
		}.start ();
		addTreeExpansionListener ( new TreeExpansionListener () {

			@Override
			public void treeExpanded ( TreeExpansionEvent e ) {
				TreePath path = e.getPath ();
				if ( s_log.isOnDebug () )
					s_log.debug ( "onTreeExpanded: ", path );
				// Each expanded directory is queued so the populator adds its subdirectories and
				// their subdirectories, which gives the new child rows expand handles.
				synchronized ( m_populateQueue ) {m_populateQueue.add ( (File) ( (FileNode)path.getLastPathComponent () ).getUserObject () );}
			}

			@Override
			public void treeCollapsed ( TreeExpansionEvent e ) {}
		} );
		// One shared set means each root and its ancestors are re-listed only once.
		for ( TreePath rootPath : rootPaths ) refresh ( rootPath, refreshedPaths );
	}

	/**	Adjust scrolling.
	 * @param keepSelectionVisible whether item selection
	 * should be kept visible as set of path is expanded.
	 */
	public void fixScroll ( boolean keepSelectionVisible ) {
		// Logs only when the flag actually changes.
		if ( m_keepSelectionVisible != keepSelectionVisible )
			if ( s_log.isOnDebug () )
				s_log.debug ( "fixScroll: flipping to ", keepSelectionVisible, " - ", EventQueue.getCurrentEvent () );
		m_keepSelectionVisible = keepSelectionVisible;
		fixScroll ();
	}

	/** Adjust scrolling on commands. The
	 * value specified by {@link #fixScroll(boolean)}
	 * is respected, so this is
	 * used wherever scrolling is appropriate.
	 */
	public void fixScroll () {if ( m_keepSelectionVisible ) scrollPathToVisible ( getSelectionPath () );}


	/**
	 * @param showHiddenFiles whether to show hidden files.
	 */
	public void showHiddenFiles ( boolean showHiddenFiles ) {
		boolean switched = showHiddenFiles != m_showHiddenFiles;
		m_showHiddenFiles = showHiddenFiles;
		// Hiding or showing hidden files changes which nodes belong in the tree, so every visible
		// row is re-listed.
		if ( switched ) refreshWholeTree ();
	}

	/** Returns a folder icon.
	 */
	public Icon getFolderIcon () { return m_folderIcon; }

	/**
	 * @param dir A filespec indicating the directory to expand to.
	 */

	public void expandTo ( String dir ) throws FileNotFoundException {expandTo ( new File ( dir ) );}


	/**
	 * @param dir File indicating the directory to expand to.
	 */
	public void expandTo ( File dir ) throws FileNotFoundException {
		// The file must exist and be a directory; otherwise this throws, before anything is queued
		// or selected.
		if ( !	dir.exists () ) throw new FileNotFoundException ( "Could not find \"" + dir + "\"" );
		if ( ! dir.isDirectory () ) throw new IllegalArgumentException ( "Not a directory: \"" + dir + "\"" );
		final File targetDir = dir.isDirectory () ? dir : dir.getParentFile ();
		final TreePath pathToTarget = ensureInTree ( targetDir );
		// Null when the directory could not be canonicalized or is hidden while hidden files are
		// not shown; the selection is left unchanged in that case.
		if ( null != pathToTarget ) {
			synchronized ( m_populateQueue ) {
				m_populateQueue.add ( targetDir );
			}
			setSelectionPath ( pathToTarget );
			fixScroll ();
		}
	}

	/** Populate a bit from the queue of directories.
	 */

	public void poke () {
		File dir;
		synchronized ( m_populateQueue ) {
			if ( s_log.isOnVerbose () )
				s_log.verbose ( "Poked! m_populateQueue.size () is ", m_populateQueue.size () );
			// Only the removal is done under the lock. The file system listing below runs
			// unlocked, so the event thread is never blocked on disk access.
			dir =	m_populateQueue.isEmpty ()
					?	null
					:	m_populateQueue.removeFirst ();
		}
		if ( null != dir ) {
			File parentDir = dir.getParentFile ();
			ensureInTree ( dir );
			if ( s_log.isOnVerbose () ) s_log.verbose ( "Poked dir is ", dir.getAbsolutePath () );
			// Adding grandchildren makes each child show an expand handle when it has
			// subdirectories; unreadable or hidden children are not looked into.
			for ( File child : safeListFiles ( dir, s_directoryFilter ) ) {
				ensureInTree ( child );
				if ( child.canRead () && ! myHidden ( child ) )
					for ( File grandchild : safeListFiles ( child, s_directoryFilter ) )
						ensureInTree ( grandchild );
			}
			// Queuing the parent walks population up one level per poke. For /a/b this means /a,
			// then /, then stop, because the root's parent is null.
			if ( null != parentDir ) synchronized ( m_populateQueue ) {
				m_populateQueue.add ( parentDir );
			}
		}
	}

	/**
	 * listFiles returns null on I/O error or when the path is not a directory; this turns that
	 * into an empty array so loops need no null checks.
	 */
	private File [] safeListFiles ( File dir, FileFilter filter ) {
		File [] result = dir.listFiles ( filter );
		return 	null == result
				?	new File [0]
				:	result;
	}

	/**
	 * Returns the tree path for the canonical form of dir, first inserting any missing ancestors
	 * and then the node itself. Returns null if canonicalization fails, if dir or any ancestor is
	 * hidden while hidden files are not shown, or if no parent path can be built. Safe to call
	 * repeatedly: existing nodes are found by name and reused.
	 */
	private TreePath ensureInTree ( File dir ) {
		final String truePath;
		final File trueDir;
		try {
			// Canonicalizing resolves "..", "." and links, so one directory reached by different
			// spellings maps to a single node.
			trueDir = new File ( truePath = dir.getCanonicalPath () );
		}
		catch ( IOException x ) {
			UIHandler.msgBox	( this
								,	"Could not insert into tree:" + Env.NL + x.getMessage ()
								,	"Problem in file tree"
								,	JOptionPane.ERROR_MESSAGE
								);
			return null;
		}

		if ( s_log.isOnVerbose () ) s_log.verbose ( "ensureInTree ", truePath );
		if ( ! m_showHiddenFiles && myHidden ( trueDir ) ) {
			if ( s_log.isOnVerbose () )
				s_log.verbose ( "Hiding ", truePath );
			return null;
		}
		final File parentDir = trueDir.getParentFile ();
		// The same naming rule as FileNode.toString: roots match by absolute path, other
		// directories by simple name.
		String dirName = null == parentDir ? truePath  : trueDir.getName ();
		// Recursion ends at a root, whose parent is the pseudo-root.
		final TreePath parentPath = null == parentDir
									? new TreePath ( m_pseudoRoot )
									: ensureInTree ( parentDir );
		if ( null == parentPath ) return null;
		final TreePath existingPath = pathToChild ( parentPath, dirName );

		if ( s_log.isOnVerbose () ) s_log.verbose ( "\texistingPath: ", existingPath );
		if ( null != existingPath ) 	return existingPath;

		final FileNode parentNode = (FileNode) parentPath.getLastPathComponent ();
		final FileNode [] childNode = { new FileNode ( trueDir ) };
		// The position is worked out inside the same event-thread task as the insert, and the
		// check for the node is made again there, so a node the other thread inserted meanwhile
		// is taken instead of a second one. Off the event thread, invokeAndWait blocks until the
		// node is in the model.
		Runnable inserter = () -> {
			final TreePath insertedPath = pathToChild ( parentPath, dirName );
			if ( null != insertedPath )	childNode [0] = (FileNode) insertedPath.getLastPathComponent ();
			else m_model.insertNodeInto ( childNode [0], parentNode, positionFor ( childNode [0], parentNode ) );
		};
		if ( EventQueue.isDispatchThread () )
			inserter.run ();
		else try {EventQueue.invokeAndWait ( inserter );}
		catch ( InterruptedException | InvocationTargetException x ) {
			EventQueue.invokeLater ( () ->
				UIHandler.msgBox	( this
						,	"Could not insert into tree:" + Env.NL + x.getMessage ()
						,	"Problem in file tree", JOptionPane.ERROR_MESSAGE
						)
			);
		}
		// Keeps the selection in view when rows above it were inserted, but only if selection
		// following is on.
		fixScroll ();
		return parentPath.pathByAddingChild ( childNode [0] );
	}

	/**
	 * Returns the index of the first sibling whose lowercase label sorts after the child's, or
	 * count to append. Inserting "bob" among "apple" and "Cat": "apple" < "bob" and "cat" > "bob",
	 * so the result is 1.
	 */
	private static int positionFor ( FileNode child, FileNode parent ) {
		final int count = parent.getChildCount ();
		final String childString = child.toString ().toLowerCase ();
		if ( s_log.isOnVerbose () ) s_log.verbose ( "count ", count, " for ", parent );
		for ( int index = 0; index < count; index++ ) {
			final String siblingString = parent.getChildAt ( index ).toString ().toLowerCase ();
			if ( s_log.isOnVerbose () ) s_log.verbose ( "comparing ", siblingString, " with ", childString );
			if ( 0 < siblingString.compareTo ( childString ) ) return index;
		}
		return count;
	}

	/**
	 * Linear search of the parent's children by display name; returns null if there is no match.
	 */
	private static TreePath pathToChild ( TreePath parentPath, String childName ) {
		if ( s_log.isOnVerbose () ) s_log.verbose ( "pathToChild ", parentPath, ", ", childName );
		final FileNode parentNode = (FileNode)parentPath.getLastPathComponent ();
		final int childCount = parentNode.getChildCount ();
		for ( int childIndex = 0; childIndex < childCount; childIndex++ ) {
			final FileNode childNode = (FileNode) parentNode.getChildAt ( childIndex );
			final File childFile = (File) childNode.getUserObject ();
			final String thisChild =	null == childFile.getParentFile ()
										? childFile.getAbsolutePath ()
										: childFile.getName ();
			if ( thisChild.equals ( childName) ) return parentPath.pathByAddingChild ( childNode );
		}
		return null;
	}

	/** Get the File that corresponds to a TreePath.
	 * @param path TreePath of interest.
	 * @return File that corresponds to path.
	 */
	public static File pathToFile ( TreePath path ) {
		// A null path maps to a null file, so callers can pass getSelectionPath() directly.
		if ( null == path ) return null;
		final FileNode node = (FileNode) path.getLastPathComponent ();
		return null == node ? null : node.m_file;
	}

	/**
	 * Moves the selection to a child of the currently selected node, matched by exact display
	 * label, or to the parent path when given "..".
	 */
	public void selectChild ( String childName ) {
		final TreePath oldPath = getSelectionPath ();
		final FileNode parent = (FileNode) oldPath.getLastPathComponent ();
		if ( "..".equals ( childName ) ) {
			final TreePath newPath = oldPath.getParentPath ();
			// Null only when the selected node is the pseudo-root itself; a root directory's
			// parent path is the pseudo-root path.
			if ( null == newPath ) return;
			setSelectionPath ( newPath );
			fixScroll ();
			return;
		}
		final int count = parent.getChildCount ();
		for ( int index = 0; index < count; index++ ) {
			final FileNode child = (FileNode) parent.getChildAt ( index );
			// If no label matches, the selection stays where it is.
			if ( child.toString ().equals ( childName ) ) {
				final TreePath newPath = oldPath.pathByAddingChild ( child );
				setSelectionPath ( newPath );
				fixScroll ();
				break;
			}
		}
	}

	public void refresh ( File path ) {
		final Set <TreePath>	refreshedPaths = new HashSet <> ();
		// Scans visible rows from the bottom up, so row indexes above the current one stay valid
		// while refresh removes nodes below them.
		int row = getRowCount ();
		while ( row-- > 0 )
			if ( pathToFile ( getPathForRow ( row ) ).equals ( path ) )
				refresh ( getPathForRow ( row ), refreshedPaths );
		refresh ( refreshedPaths );
	}

	/**	Refresh the selected directory.
	 */
	public void refresh () {
		refresh( new HashSet<>() );
	}

	/**
	 * Refreshes the selected path, or the pseudo-root when nothing is selected, which re-checks
	 * the roots.
	 */
	private void refresh ( Set <TreePath> refreshedPaths ) {
		final TreePath selectionPath = getSelectionPath ();
		refresh	(	null == selectionPath ? new TreePath  ( m_pseudoRoot )
										: selectionPath
				,	refreshedPaths
				);
		if ( s_log.isOnDebug () )
			s_log.debug ( "Refreshed paths: ", refreshedPaths.size () );
	}

	/**
	 * Every visible row is refreshed, and the shared set means each ancestor is re-listed only
	 * once.
	 */
	private void refreshWholeTree () {
		final Set <TreePath>	refreshedPaths = new HashSet <> ();
		int row = getRowCount ();
		while ( row-- > 0 )
			refresh ( getPathForRow ( row ), refreshedPaths );
		if ( s_log.isOnDebug () )
			s_log.debug ( "Refreshed whole tree - path count: ", refreshedPaths.size () );
	}


	/**
	 * Adds newly appeared subdirectories of path's directory, removes children that are gone or
	 * now hidden, then repeats for each ancestor up to the pseudo-root. Paths already in
	 * refreshedPaths are skipped, which ends the climb and avoids repeated work.
	 */
	private void refresh ( TreePath path, Set <TreePath> refreshedPaths ) {
		if ( null == path || refreshedPaths.contains ( path ) ) 	return;
		FileNode node = (FileNode) path.getLastPathComponent ();
		File [] children;
		if ( node.m_file.exists () )  {
			if ( s_log.isOnDebug () ) s_log.debug ( "Refreshing ", path );
			refreshedPaths.add ( path );
			if ( null != ( children = node.m_file.listFiles ( s_directoryFilter ) ) )
				for ( File child : children ) ensureInTree ( child );
			// Iterates backward because removeNodeFromParent shifts the indexes of later children.
			int index = node.getChildCount ();
			while ( index-- > 0 ) {
				final FileNode child = (FileNode) node.getChildAt(index);
				if ( !	child.m_file.exists ()
						||	( ! m_showHiddenFiles && myHidden ( child.m_file ) )
					)
					m_model.removeNodeFromParent ( child );
			}
		}
		else if ( node == m_pseudoRoot ) {						//	It's the root.
			final List <File> roots = listUseableRoots ();
			int index = node.getChildCount ();
			while ( index-- > 0 ) {
				final FileNode root = (FileNode) node.getChildAt ( index );
				// A root node stays only when it equals one of the currently usable roots; others,
				// such as unmounted drives, are removed.
				boolean remove = true;
				for ( File rootFile : roots )
					if ( root.m_file.equals ( rootFile ) ) remove = false;
				if ( remove ) m_model.removeNodeFromParent ( root );
			}
			for ( File rootFile : roots ) refresh ( ensureInTree ( rootFile ), refreshedPaths );
		}
		// The path is marked as refreshed before this call, so the climb cannot loop back onto it.
		refresh	(	path.getParentPath ()
				,	refreshedPaths
				);
	}

	/** Make file selection normal again.
	 */
	public void normalSelection() {
		// Assumes the current renderer is a DefaultTreeCellRenderer, as installed by
		// lookAndFeelFix.
		final DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)getCellRenderer ();
		renderer.setBackgroundSelectionColor ( SystemColor.textHighlight );
		renderer.setTextSelectionColor ( SystemColor.textHighlightText );
	}

	/** Make file selection lighter.
	 */
	public void lightSelection () {
		final DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)getCellRenderer ();
		renderer.setBackgroundSelectionColor ( SystemColor.textInactiveText );
	}

	/**
	 * Roots are never treated as hidden, so the hidden-file setting cannot remove a whole root
	 * from the tree.
	 */
	private static boolean myHidden ( File f ) {return f.isHidden () && null != f.getParentFile ();}


}
