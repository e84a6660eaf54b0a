package net.sf.brarodex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.brarodex.util.FileOps.Callback;
import net.sf.brarodex.util.FileOps.Failure;
import net.sf.brarodex.util.FileOps.ProblemResult;

/** Internal helper for file operations. */
class FileOpsHelper_1_7 implements FileOpsHelper {

	private static final Log s_log = Log.getInstance();

	
	/** Pattern to detect a formatted rename. */
	private static final Pattern RENAME_SUFFIX_PATTERN = Pattern.compile
		( "(?x)	            # comments and whitespace\n" +
		  "(.*?)            # file name\n" +
		  "(?:\\[(\\d+)\\])?# square brackets with numbers\n" +
		  "(\\.[^.]+)?      # extension\n" );


	/** Generates a new file name in the form "xyz[n].ext" for n=1,2,... */
	static String autoRename ( final File file ) {
		// The name only, never a path, is returned; callers join it with the parent themselves.
		// "report.txt" gives "report[1].txt", "report[1].txt" gives "report[2].txt", "notes" gives
		// "notes[1]", and "a.tar.gz" gives "a.tar[1].gz", since only the last dot segment counts
		// as the extension.
		final String name = file.getName();
		final Matcher matcher = RENAME_SUFFIX_PATTERN.matcher ( name );
		File result;
		if (matcher.matches()) {
			final StringBuilder buf = new StringBuilder ( matcher.group (1) );
			final String sNum = matcher.group (2);
			final String extn = matcher.group (3);
			// Digits too long for an int make parseInt throw NumberFormatException.
			buf.append ( '[' ).append ( null == sNum ? 1 : Integer.parseInt(sNum) + 1 ).append ( ']' );
			if (null != extn) {
				buf.append ( extn );
			} // end if
			result = new File ( file.getParentFile(), buf.toString() );
		} else {
			s_log.error ( "File name not matched for auto-rename: ", name );
			// A name the pattern rejects, such as one holding a line terminator, falls back to
			// "[1]"; if that exists, the recursion goes on to "[2]" and so on.
			result = new File ( file.getParentFile(), "[1]" );
		} // end if
		// Each step adds one to the number until a free name is found, so the result never names
		// an existing file at the time of the check.
		return  result.exists()	?  autoRename (result)
								:  result.getName();
	} // end autoRename



	@Override
	public void copy ( final File from, final File to,
			final Callback c ) throws Failure {
		s_log.debug ( "Copying ", from, " to ", to );

		// Directories are handed off before the target is worked out; copyDir does its own target
		// mapping.
		if (from.isDirectory()) {
			copyDir ( from, to, c );
			return;
		} // end if

		s_log.debug ( "It's a file copy." );

		// An existing directory as target means copy into it under the source's own name.
		final File targetFile = to.isDirectory()	?  new File ( to, from.getName())
													:  to;

		if (targetFile.exists()) {
			s_log.debug ( "Target ", targetFile, " exists." );
			// With no callback, an existing target is always an error.
			if (null == c) {
				throw new Failure ( targetFile + " already exists." );
			} // end if
			switch (c.targetExistence ( targetFile )) {
				case CANCEL :
					s_log.debug ( "User cancelled." );
					throw new Failure ( targetFile + " already exists." );
				case RETRY :
					s_log.debug ( "User retried." );
					// RETRY runs the whole check again, so the callback is asked again while the
					// target still exists.
					copy ( from, to, c );
					return;
				case RENAME :
					s_log.debug ( "User requested rename." );
					copy ( from, new File ( targetFile.getParent(), autoRename(targetFile) ), c );
					return;
				case REPLACE :
					s_log.debug ( "User requested replace!" );
					// REPLACE falls through to the copy below, which then adds REPLACE_EXISTING.
					break; // break to below
				case SKIP :
					s_log.debug ( "User skipped." );
					return;
				default :
					throw new Failure ( "This should be impossible..." );
			} // end switch
		} // end if

		try {
			// Existence is checked again here because the REPLACE path arrives with the target
			// present. Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException.
			final boolean fileExists = targetFile.exists();
			final CopyOption[] options = new CopyOption[ fileExists ? 2 : 1 ];
			options[0] = StandardCopyOption.COPY_ATTRIBUTES;
			if (fileExists) {
				options[1] = StandardCopyOption.REPLACE_EXISTING;
			} // end if
			s_log.debug ( "About to do copy..." );
			Files.copy ( from.toPath(), targetFile.toPath(), options );
		} catch ( final IOException x ) {
			s_log.debug ( x, "Copy failed: ", x );
			if (null == c) {
				throw new Failure ( "Could not copy " + from.getName() + " - " + x, x );
			} // end if
			// Any I/O failure asks the callback about the source. CANCEL and REPLACE both abort
			// with a Failure.
			switch (c.targetAccessibility ( from, x.getMessage() )) {
				case CANCEL :
				case REPLACE : // cancel/replace for files is the same
					s_log.debug ( "User chose cancel/replace." );
					throw new Failure ( "Could not copy " + from.getName() + " - " + x, x );
				case RETRY :
					s_log.debug ( "User chose retry." );
					copy ( from, to, c );
					return;
				case RENAME :
					s_log.debug ( "User chose rename." );
					// The new name comes from the source name when copying into a directory, and
					// from the target name otherwise.
					copy ( from,
							to.isDirectory()	?  new File ( to, autoRename(from) )
												:  new File ( to.getParent(), autoRename(to) ), c );
					return;
				case SKIP :
				// SKIP and any other answer leave this file uncopied without error.
				default :
					s_log.debug ( "User chose skip, I guess." );
					break;
			} // end switch
		} // end try
	} // end copy



	/** Gets the canonical path and throws an exception upon failure. */
	private static String getCanonicalPath ( final File file ) throws Failure {
		// Failure is itself an IOException, which lets the visitor methods below throw it.
		try {
			return file.getCanonicalPath();
		} catch ( final IOException x ) {
			throw new Failure ( "Could not get canonical name of " + file.getAbsolutePath(), x );
		} // end try/catch
	} // end getCanonicalPath



	/** Perform copy of directory recursively. */
	private void copyDir ( final File from, final File to, final Callback c ) throws Failure {
		s_log.debug ( "It's a directory copy." );
		// A plain file sits where the target directory should be.
		if (to.exists() && !to.isDirectory()) {
			s_log.debug ( "A file is in the way." );
			if (null == c) {
				throw new Failure ( "Could not copy - " + to + " exists and is a file, not a directory." );
			} // end if
			switch (c.targetExistence ( to )) {
				case CANCEL :
					s_log.debug ( "User chose cancel." );
					throw new Failure ( to + " already exists." );
				case RETRY :
					s_log.debug ( "User chose retry." );
					copyDir ( from, to, c );
					return;
				case RENAME :
					s_log.debug ( "User chose rename." );
					copyDir ( from, new File ( to.getParent(), autoRename(to) ), c );
					return;
				case REPLACE :
					s_log.debug ( "User chose replace." );
					// The file is deleted before copying; c is known to be non-null here, as
					// delete requires.
					delete ( to, c );
					break; // break down below
				case SKIP :
					s_log.debug ( "User chose skip." );
					return;
				default :
					throw new Failure ( "This should be impossible..." );
			} // end switch
		} // end if
		// A missing target directory is made, as a file copy makes its missing target file.
		if (!to.exists()) {
			internalMkdir ( to.getParentFile(), to.getName(), c );
		} // end if

		// Every source path is mapped by swapping the source's parent prefix for the target. For
		// example, from=/a/src and to=/b/dst give a prefix length of 2, so /a/src/x.txt maps to
		// /b/dst + "/src/x.txt". The source directory is thus recreated inside the target. The
		// walk's own path names are used, not canonical ones, so a symbolic link to somewhere
		// else maps to its place in the tree.
		final String fromParentPath = from.getAbsoluteFile().getParent();
		final int fromParentLength = fromParentPath.length();
		final String targetBasePath = getCanonicalPath ( to );

		final FileVisitor<Path> fileVisitor = new FileVisitor<Path>() {

			@Override
			public FileVisitResult postVisitDirectory ( final Path path, final IOException x ) throws Failure {
				s_log.verbose ( "After visiting ", path, " - problem is ", x );
				return  null == x
						?  FileVisitResult.CONTINUE
						:  handleException ( pathToFile(path), x );
			} // end postVisitDirectory

			@Override
			public FileVisitResult preVisitDirectory ( final Path path, final BasicFileAttributes attrs ) throws IOException {
				s_log.verbose ( "About to visit ", path );
				final String targetPath = targetBasePath + pathToFile(path).getAbsolutePath().substring ( fromParentLength );
				final File targetDir = new File ( targetPath );
				// The top directory also gets here when the target already holds it, so every copy
				// into an existing tree consults the callback.
				if (targetDir.exists()) {
					s_log.debug ( "Terget ", targetDir, " already exists." );
					if (null == c) {
						throw new Failure ( "Could not copy - " + targetDir + " already exists." );
					} // end if
					switch (c.targetExistence ( targetDir )) {
						case CANCEL :
							s_log.debug ( "User chose cancel." );
							throw new Failure ( targetPath + " already exists." );
						case RETRY :
							s_log.debug ( "User chose retry." );
							return preVisitDirectory ( path, attrs );
						case RENAME :
							s_log.debug ( "User chose rename." );
							// As a file would be, the directory is made under a free name beside the one in
							// the way, its contents are copied into that, and the walk skips its own tree.
							final File renamed = new File ( targetDir.getParentFile(), autoRename(targetDir) );
							internalMkdir ( renamed.getParentFile(), renamed.getName(), c );
							try (DirectoryStream<Path> children = Files.newDirectoryStream ( path )) {
								for (final Path child : children) {
									copy ( child.toFile(), renamed, c );
								} // end for
							} // end try
							return FileVisitResult.SKIP_SUBTREE;
						case REPLACE :
							s_log.debug ( "User chose replace." );
							// REPLACE keeps the existing directory; its contents are then merged,
							// and each clashing file goes through copy's own existence handling.
							break;
						case SKIP :
							s_log.debug ( "User chose skip." );
							// CONTINUE, not SKIP_SUBTREE, so the contents are still visited and
							// copied into the existing directory.
							return FileVisitResult.CONTINUE;
						default :
							throw new Failure ( "This should be impossible..." );
					} // end switch
				} // end if
				if (!targetDir.exists()) {
					s_log.verbose ( "Creating ", targetDir );
					// The parent exists here: the top directory's is the target, made in copyDir,
					// and the walk is pre-order, so each deeper parent was made in its own call.
					internalMkdir ( targetDir.getParentFile(), targetDir.getName(), c );
				} // end if
				return FileVisitResult.CONTINUE;
			} // end preVisitDirectory

			@Override
			public FileVisitResult visitFile ( final Path path,
					final BasicFileAttributes attrs ) throws Failure {
				s_log.verbose ( "Visiting file ", path );
				// find the target file
				final File file = pathToFile(path);
				final File targetFile = new File ( targetBasePath + file.getAbsolutePath().substring ( fromParentLength ) );
				// Per-file clashes and failures are settled by copy with the same callback.
				copy ( file, targetFile, c );
				return FileVisitResult.CONTINUE;
			} // end visitFile

			@Override
			public FileVisitResult visitFileFailed ( final Path path, final IOException x ) throws Failure {
				s_log.verbose ( x, "Problem visiting file ", path, " - ", x  );
				return handleException ( pathToFile(path), x );
			} // end visitFileFailed

			private File pathToFile ( final Path path ) {
				return path.toFile();
			} // end pathToFile

			/** Handle any exceptions visiting files/directories recursively. */
			private FileVisitResult handleException ( final File file, final IOException x ) throws Failure {
				s_log.verbose ( x, "Handling exception for ", file, " - ", x  );
				// With no callback, a problem is always an error (a cancel), as it is for a single
				// file. FileNotFoundException counts as an existence problem; every other
				// IOException counts as an access problem.
				final ProblemResult problemResult
					=  null == c								?  ProblemResult.CANCEL
					:  x instanceof FileNotFoundException	?  c.targetExistence ( file )
															:  c.targetAccessibility ( file, x.getMessage() );
				switch (problemResult) {
					case CANCEL :
						s_log.debug ( "User chose cancel." );
						throw new Failure ( "Could not copy " + file + " - " + x, x );
					case RENAME :
						s_log.debug ( "User chose rename." );
						throw new IllegalStateException ( "Too stupid to know what to rename." +
															" Sorry." );
					case RETRY :
						s_log.debug ( "User chose retry." );
						throw new IllegalStateException ( "Too stupid to know what to retry." +
															" Sorry." );
					case REPLACE :
						s_log.debug ( "User chose replace." );
						throw new IllegalStateException ( "Too stupid to know what to replace." +
															" Sorry." );
					case SKIP :
						s_log.debug ( "User chose skip." );
						// Skipping a directory skips its whole subtree.
						return  file.isDirectory()
								?  FileVisitResult.SKIP_SUBTREE
								:  FileVisitResult.CONTINUE;
					default :
						throw new IllegalStateException ( "Unexpected result from callback.targetExistence - " + problemResult );
				} // end switch
			} // end handleException

		} ; // end visitor

		try {
			// Links are followed, as copy follows them, so a linked directory is copied as a tree.
			Files.walkFileTree ( from.toPath(), EnumSet.of ( FileVisitOption.FOLLOW_LINKS ), Integer.MAX_VALUE, fileVisitor );
		} catch ( final Failure x ) {
			throw x;
		} catch ( final IOException x ) {
			throw new Failure ( "Could not copy: " + x, x );
		} // end try/catch
	} // end copyDir



	@Override
	public void move ( final File from, final File to, final Callback c )
			throws Failure {
		move ( from, to, c, false );
	} // end move



	private void move ( final File from, final File to, final Callback c, final boolean replace )
			throws Failure {
		s_log.debug ( "Moving ", from, " to ", to );

		final File targetFile = to.isDirectory()	?  new File ( to, from.getName())
													:  to;

		// File.equals compares path strings, not canonical paths.
		if (from.equals ( targetFile )) {
			throw new Failure ( "Cannot move a file to itself." );
		} // end if

		try {
			// With no options, an existing target makes Files.move throw
			// FileAlreadyExistsException, which drives the callback below. A replace is not asked
			// to be atomic, so it works across file stores too.
			final CopyOption[] options = new CopyOption[ replace ? 1 : 0 ];
			if (replace) {
				options[0] = StandardCopyOption.REPLACE_EXISTING;
			} // end if
			Files.move ( from.toPath(), targetFile.toPath(), options );
		} catch ( final IOException x ) {
			if ((x instanceof FileAlreadyExistsException) && null != c) {
				switch (c.targetExistence ( targetFile )) {
					case CANCEL :
						s_log.debug ( "User chose cancel." );
						throw new Failure ( targetFile + " already exists." );
					case RETRY :
						s_log.debug ( "User chose retry." );
						// This overload resets replace to false, so the existence check happens
						// again.
						move ( from, to, c );
						return;
					case RENAME :
						s_log.debug ( "User chose rename." );
						move ( from, new File ( targetFile.getParent(), autoRename(targetFile) ), c );
						return;
					case REPLACE :
						s_log.debug ( "User chose replace." );
						// Only this path sets replace to true.
						move ( from, to, c, true );
						return;
					case SKIP :
						s_log.debug ( "User chose skip." );
						return;
					default :
						throw new Failure ( "This should be impossible..." );
				} // end switch
			} else {
				// Some other type of IO error!
				s_log.debug ( x, "Move failed: ", x );
				// An existing target with no callback also ends here and throws.
				if (null == c) {
					throw new Failure ( "Could not move " + from.getName() + " - " + x, x );
				} // end if
				switch (c.targetAccessibility ( from, x.getMessage() )) {
					case CANCEL :
					case REPLACE : // cancel/replace for files is the same
						s_log.debug ( "User chose cancel/replace." );
						throw new Failure ( "Could not move " + from.getName() + " - " + x, x );
					case RETRY :
						s_log.debug ( "User chose retry." );
						// RETRY keeps the current replace flag.
						move ( from, to, c, replace );
						return;
					case RENAME :
						s_log.debug ( "User chose rename." );
						move ( from,
								to.isDirectory()	?  new File ( to, autoRename(from) )
													:  new File ( to.getParent(), autoRename(to) ), c, replace );
						return;
					case SKIP :
					default :
						s_log.debug ( "User chose skip." );
						break;
				} // end switch
			} // end if ... else
		} // end try
	} // end move



	@Override
	public void rename ( final File from, final String to, final Callback callback )
			throws Failure {
		s_log.debug ( "Renaming ", from, " to ", to );

		// A rename always stays in from's own directory.
		final File target = new File ( from.getParentFile(), to );
		if (target.exists()) {
			s_log.debug ( "Target ", target, " exists." );
			if (null == callback) {
				throw new Failure ( to + " already exists." );
			} // end if
			switch (callback.targetExistence ( target )) {
				case CANCEL :
					s_log.debug ( "User chose cancel." );
					throw new Failure ( to + " already exists." );
				case RETRY :
					s_log.debug ( "User chose retry." );
					rename ( from, to, callback );
					return;
				case RENAME :
					s_log.debug ( "User chose rename." );
					rename ( from, autoRename(target), callback );
					return;
				case REPLACE :
					s_log.debug ( "User chose replace." );
					// File.delete removes a directory only when it is empty.
					if (target.delete()) {
						rename ( from, to, callback );
						return;
					} else {
						throw new Failure ( "Could not replace " + to );
					} // end if
				case SKIP :
				default :
					s_log.debug ( "User chose skip, I guess." );
					return;
			} // end switch
		} // end if

		if (null != callback) {
			// complete is called in the finally block below, so it runs on failure too.
			callback.progress ( 0 );
		} // end if

		try {
			move ( from, target, callback );
		} catch ( final IOException x ) {
			throw new Failure ( "Could not rename " + from.getName() + ": " + x.getMessage(), x );
		} finally {
			if (null != callback) {
				callback.complete();
			} // end if
		} // end try ... finally

	} // end rename



	@Override
	public void mkdir ( final File under, final String name,
			final Callback callback ) throws Failure {
		if (null != callback) {
			callback.progress ( 0 );
		} // end if
		internalMkdir ( under, name, callback );
		// complete is reached only when internalMkdir returns normally.
		if (null != callback) {
			callback.complete();
		} // end if
	} // end mkdir



	/** Does the hard work of making a directory for {@link #mkdir}. */
	private void internalMkdir ( final File under, final String name,
			final Callback callback ) throws Failure {
		s_log.debug ( "Making directory under ", under, " called ", name );

		final File newDir = new File ( under, name );
		if (newDir.exists()) {
			s_log.debug ( "New directory ", newDir, " exists." );
			if (null == callback) {
				throw new Failure ( name + " already exists in " + under + "." );
			} // end if
			switch (callback.targetExistence ( newDir )) {
				case CANCEL :
					s_log.debug ( "User chose cancel." );
					throw new Failure ( name + " already exists in " + under + "." );
				case RETRY :
					s_log.debug ( "User chose retry." );
					internalMkdir ( under, name, callback );
					return;
				case RENAME :
					s_log.debug ( "User chose rename." );
					internalMkdir ( under, autoRename(newDir), callback );
					return;
				case REPLACE :
					s_log.debug ( "User chose replace." );
					// An existing directory is never replaced.
					throw new Failure ( "Could not create " + name );
				case SKIP :
				default :
					s_log.debug ( "User chose skip, I guess." );
					return;
			} // end switch
		} // end if

		try {
			// createDirectory makes no parents: a missing parent or an existing entry makes it
			// throw.
			Files.createDirectory ( newDir.toPath() );
		} catch ( final IOException x ) {
			s_log.debug ( x, "Problem creating directory: ", x );
			if (null == callback) {
				throw new Failure ( getMkdirFailureReason ( name, x ), x );
			} // end if
			switch (callback.targetAccessibility ( newDir, getMkdirFailureReason ( name, x ) )) {
				case CANCEL :
					s_log.debug ( "User chose cancel." );
					throw new Failure ( getMkdirFailureReason ( name, x ), x );
				case RETRY :
					s_log.debug ( "User chose retry." );
					internalMkdir ( under, name, callback );
					return;
				case RENAME :
					s_log.debug ( "User chose rename." );
					internalMkdir ( under, autoRename(newDir), callback );
					return;
				case REPLACE :
					s_log.debug ( "User chose replace." );
					throw new Failure ( "Could not create " + name );
				case SKIP :
				default :
					s_log.debug ( "User chose sip, I guess." );
					break;
			} // end switch
		} // end try/catch
	} // end internalMkdir



	/** Generates a reason string for a failed directory creation exception. */
	private String getMkdirFailureReason ( final String name, final Throwable cause ) {
		// FileAlreadyExistsException's message is just the path, so it is replaced with readable
		// text.
		return "Could not make directory " + name + ": "
			+ (cause instanceof FileAlreadyExistsException	?  name + " already exists"
															:  cause.getMessage());
	}



	@Override
	public void newFile ( final File under, final String name,
			final Callback callback ) throws Failure {
		final File targetFile = new File ( under, name );
		if (targetFile.exists()) {
			// No callback is consulted; any existing file or directory is an error.
			throw new Failure ( "Already exists." );
		} // end if

		if (null != callback) {
			callback.progress ( 0 );
		} // end if

		// Opening the stream creates the empty file; try-with-resources closes it.
		try ( final FileOutputStream fos
			 = new FileOutputStream ( targetFile ); ) {
			fos.flush();
		} catch ( final IOException x ) {
			throw new Failure ( "Could not create file: " + x.getMessage(), x );
		} // end try/catch

		if (null != callback) {
			callback.complete();
		} // end if
	} // end newFile



	@Override
	public void delete ( final File file, final Callback callback )
			throws Failure {
		s_log.debug ( "Deleting ", file );

		// callback is used without a null check on both paths, so it must not be null.
		if (!file.exists()) {
			switch (callback.targetExistence ( file )) {
				case CANCEL :
					s_log.debug ( "User chose cancel." );
					throw new Failure ( file + " does not exist." );
				case RENAME :
					s_log.debug ( "User chose rename." );
					throw new Failure ( "Trying to delete " + file + " - rename makes no sense." );
				case REPLACE :
					s_log.debug ( "User chose replace." );
					throw new Failure ( "Trying to delete " + file + " - replace makes no sense." );
				case RETRY :
					s_log.debug ( "User chose retry." );
					delete ( file, callback );
					return;
				case SKIP :
					s_log.debug ( "User chose skip." );
					return;
				default :
					throw new Failure ( "This should be impossible..." );
			} // end switch
		} // end if

		try {
			// Files.delete does not recurse; a non-empty directory makes it throw, which goes to
			// the callback.
			Files.delete ( file.toPath() );
		} catch ( final IOException x ) {
			// Some other type of IO error!
			s_log.debug ( x, "Problem with deletion: ", x );
			switch (callback.targetAccessibility ( file, x.getMessage() )) {
				case CANCEL :
					s_log.debug ( "User chose cancel." );
					// The message puts the file name and the cause's message on separate lines;
					// the original exception is kept as the cause.
					final IOException ioe = new IOException ( "Could not delete " + file.getName() + ":" + Env.NL + x.getMessage() );
					ioe.initCause ( x );
					throw new Failure ( "Delete failed: " + ioe.getMessage(), ioe );
				case RENAME :
					s_log.debug ( "User chose rename." );
					throw new Failure ( "Failed to delete " + file + " - rename makes no sense." );
				case REPLACE :
					s_log.debug ( "User chose replace." );
					throw new Failure ( "Failed to delete " + file + " - replace makes no sense." );
				case RETRY :
					s_log.debug ( "User chose retry." );
					delete ( file, callback );
					return;
				case SKIP :
					s_log.debug ( "User chose skip." );
					return;
				default :
					throw new Failure ( "This should be impossible..." );
			} // end switch
		} // end try/catch
  } // end delete



} // end class FileOpsHelper_1_7
