package net.sf.brarodex.util.filetypes;

import java.io.File;

import net.sf.brarodex.util.ResourceLoader;

/**
 * Detects GIF image file.
 */
public class GIFImage implements ResourceLoader.FileTypeHandler {

	/**
	 * Detects GIF file.
	 *
	 * @param header first bytes of file: signature
	 * @param file containing image to read
	 * @return nonnull detected instance if GIF file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] header, final File file, final int _ignored) {
		// All four signature bytes are checked.
		if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F' || header[3] != '8') return null;

		return new ResourceLoader.ImageCallback("GIF image", file);
	}

}
