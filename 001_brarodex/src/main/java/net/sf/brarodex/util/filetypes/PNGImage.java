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
	 * @param firstFourBytes of file: signature
	 * @param file containing image to read
	 * @return nonnull detected instance if PNG file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] firstFourBytes, final File file, final int _ignored) {
		// Java bytes are signed, hence the negative value. Three bytes are checked.
		if (firstFourBytes[0] != -119 || firstFourBytes[1] != 'P' || firstFourBytes[2] != 'N') return null;

		return new ResourceLoader.ImageCallback("PNG image", file);
	}

}
