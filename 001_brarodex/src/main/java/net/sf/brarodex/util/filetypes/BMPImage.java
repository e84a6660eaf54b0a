package net.sf.brarodex.util.filetypes;

import java.io.File;

import net.sf.brarodex.util.ResourceLoader;

/**
 * Detects BMP image file.
 */
public class BMPImage implements ResourceLoader.FileTypeHandler {

	/**
	 * Detects BMP file.
	 *
	 * @param header first bytes of file: signature
	 * @param file containing image to read
	 * @return nonnull detected instance if BMP file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] header, final File file, final int _ignored) {
		// Only the first two bytes are checked.
		if (header[0] != 'B' || header[1] != 'M') return null;

		return new ResourceLoader.ImageCallback("BMP image", file);
	}

}
