package net.sf.brarodex.util.filetypes;

import java.io.File;

import net.sf.brarodex.util.ResourceLoader;

/**
 * Detects JPG image file.
 */
public class JPGImage implements ResourceLoader.FileTypeHandler {

	/**
	 * Detects JPG file.
	 *
	 * @param header first bytes of file: signature
	 * @param file containing image to read
	 * @return nonnull detected instance if JPG file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] header, final File file, final int _ignored) {
		// Java bytes are signed, so signature bytes above 127 appear as negative values. Three
		// bytes are checked.
		if (header[0] != -1 || header[1] != -40 || header[2] != -1) return null;

		return new ResourceLoader.ImageCallback("JPG image", file);
	}

}
