package net.sf.brarodex.examples;

import java.io.File;
import java.io.IOException;

import net.sf.brarodex.util.FileOps;
import net.sf.brarodex.util.FileOps.ProblemResult;
import net.sf.brarodex.util.ResourceLoader;
import net.sf.brarodex.util.ResourceLoader.FileTypeHandler;

/**
 * Prints the type and text preview of each named file, and copies it into a folder, renaming
 * it there when the name is taken. Usage: {@code FilesExample folder file...}
 */
public class FilesExample {

	/** The file-type handlers of the filetypes package, asked in this order. */
	private static final String[] HANDLERS = { "GIFImage", "JPGImage", "PNGImage", "BMPImage", "ZipFile",
		"HTMLFile", "UTF16File", "UTF8bomFile", "CSVFile", "TSVFile", "PSVFile", "SpshFile" };

	/** Longest preview shown, in characters. */
	private static final int MAX_PREVIEW = 2000;

	public static void main(final String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("Usage: FilesExample folder file...");
			// Exit code 2 on too few arguments.
			System.exit(2);
		}
		for (final String handler : HANDLERS) {
			// Registered by class name alone, with no jar path in front.
			ResourceLoader.registerFileTypeHandler("net.sf.brarodex.util.filetypes." + handler);
		}
		final File folder = new File(args[0]);
		folder.mkdirs();
		// Clashing names are renamed and access problems cancel the copy. Progress is ignored.
		final FileOps.Callback renameOnClash = new FileOps.Callback() {
			@Override public ProblemResult targetExistence(final File f) { return ProblemResult.RENAME; }
			@Override public ProblemResult targetAccessibility(final File f, final String reason) { return ProblemResult.CANCEL; }
			@Override public void progress(final int percent) { }
			@Override public void complete() { }
		};

		// Starts at 1 because args[0] is the target folder.
		for (int i = 1; i < args.length; i++) {
			final File file = new File(args[i]);
			// null when no handler recognises the file. Only text and HTML previews are printed;
			// other types print just their description.
			final FileTypeHandler.Callback type = ResourceLoader.guessFileType(file, MAX_PREVIEW);
			System.out.println(file + ": " + (null == type ? "unknown type" : type.getDescription()));
			if (null != type && FileTypeHandler.PreviewType.TEXT == type.getPreviewType()) {
				System.out.println(type.getTextPreview());
			} else if (null != type && FileTypeHandler.PreviewType.HTML == type.getPreviewType()) {
				System.out.println(type.getHtmlPreview());
			}
			// Every named file is copied, even when its type is unknown.
			FileOps.copy(file, folder, renameOnClash);
		}
	}

}
