package net.sf.brarodex.util;

import java.io.File;
import java.io.IOException;

/** File operations, with a caller's callback deciding each problem on the way. */
public abstract class FileOps {

	/** Prevent instantiation. */
	private FileOps() {
		// Throws, so that not even reflection can make an instance; every member is static.
		throw new UnsupportedOperationException();
	} // end constructor


	/** What the callback wants done about a problem. */
	public static enum ProblemResult {
		/** Give up with a {@link Failure}. */
		CANCEL,
		/** Try the same operation again. */
		RETRY,
		/** Use a free name in the form "name[n].ext" instead. */
		RENAME,
		/** Overwrite the target. */
		REPLACE,
		/** Leave this one and go on. */
		SKIP
	} // end enum ProblemResult


	/** Asked by the operations when a problem needs a decision, and told of their progress. */
	public static interface Callback {

		/** Decides what to do when the target exists (or, for delete, when the file does not). */
		ProblemResult targetExistence ( File f );

		/** Decides what to do when a file cannot be read or written, for the given reason. */
		ProblemResult targetAccessibility ( File f, String reason );

		/** Told how far the operation has got, in percent. */
		void progress ( int percent );

		/** Told that the operation has ended. */
		void complete();

	} // end interface Callback


	/** Thrown when an operation fails or is cancelled. */
	@SuppressWarnings("serial")
	public static class Failure extends IOException {

		/**
		 * Failure extends IOException, so code that handles I/O errors catches it too.
		 */
		public Failure ( final String message ) {
			super ( message );
		} // end constructor

		/**
		 * Keeps the exception that made the operation fail as its cause.
		 */
		public Failure ( final String message, final Throwable cause ) {
			super ( message, cause );
		} // end constructor

	} // end class Failure


	/** The implementation all operations are handed to. */
	private static final FileOpsHelper s_helper = new FileOpsHelper_1_7();



	/** Copies a file or a directory tree; a directory target means into it. */
	public static void copy ( final File from, final File to, final Callback c ) throws Failure {
		// Every operation goes to the one shared helper, so the callback rules are the same for
		// all of them.
		s_helper.copy ( from, to, c );
	} // end copy



	/** Moves a file; a directory target means into it. */
	public static void move ( final File from, final File to, final Callback c ) throws Failure {
		s_helper.move ( from, to, c );
	} // end move



	/** Renames a file within its own directory. */
	public static void rename ( final File from, final String to, final Callback c ) throws Failure {
		// "to" is a plain name, not a path, since the file stays in the directory of "from".
		s_helper.rename ( from, to, c );
	} // end rename



	/** Makes one directory under a given one. */
	public static void mkdir ( final File under, final String name, final Callback c ) throws Failure {
		s_helper.mkdir ( under, name, c );
	} // end mkdir



	/** Makes one empty file under a given directory. */
	public static void newFile ( final File under, final String name, final Callback c ) throws Failure {
		s_helper.newFile ( under, name, c );
	} // end newFile



	/** Deletes a file or an empty directory; the callback must not be null. */
	public static void delete ( final File file, final Callback c ) throws Failure {
		s_helper.delete ( file, c );
	} // end delete



} // end class FileOps
