package net.sf.brarodex.util;

import java.io.File;

import net.sf.brarodex.util.FileOps.Callback;
import net.sf.brarodex.util.FileOps.Failure;

/** Internal interface of the implementations behind {@link FileOps}. */
interface FileOpsHelper {

	/** Copies a file or a directory tree; a directory target means into it. */
	void copy ( File from, File to, Callback c ) throws Failure;

	/** Moves a file; a directory target means into it. */
	void move ( File from, File to, Callback c ) throws Failure;

	/** Renames a file within its own directory. */
	void rename ( File from, String to, Callback callback ) throws Failure;

	/** Makes one directory under a given one. */
	void mkdir ( File under, String name, Callback callback ) throws Failure;

	/** Makes one empty file under a given directory. */
	void newFile ( File under, String name, Callback callback ) throws Failure;

	/** Deletes a file or an empty directory. */
	void delete ( File file, Callback callback ) throws Failure;

} // end interface FileOpsHelper
