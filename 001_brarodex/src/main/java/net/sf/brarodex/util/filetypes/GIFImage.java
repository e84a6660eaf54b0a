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
	 * @param firstFourBytes of file: signature
	 * @param file containing image to read
	 * @return nonnull detected instance if GIF file, otherwise null
	 */
	@Override
	public Callback getCallback(final byte[] firstFourBytes, final File file, final int _ignored) {
		// All four signature bytes are checked.
		if (firstFourBytes[0] != 'G' || firstFourBytes[1] != 'I' || firstFourBytes[2] != 'F' || firstFourBytes[3] != '8') return null;

		return new ResourceLoader.ImageCallback("GIF image", file);
	}

}
