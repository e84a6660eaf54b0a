package net.sf.brarodex.util.filetypes;

import java.io.File;

import net.sf.brarodex.util.ResourceLoader;

/**
 * Detects PNG image file.
 */
public class PNGImage implements ResourceLoader.FileTypeHandler {

	/**
	 * Detects PNG file.
	 *
	 * @param header first bytes of file: signature
	 * @param file containing image to read
	 * @return nonnull detected instance if PNG file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] header, final File file, final int _ignored) {
		// Java bytes are signed, hence the negative value. Three bytes are checked.
		if (header[0] != -119 || header[1] != 'P' || header[2] != 'N') return null;

		return new ResourceLoader.ImageCallback("PNG image", file);
	}

}
