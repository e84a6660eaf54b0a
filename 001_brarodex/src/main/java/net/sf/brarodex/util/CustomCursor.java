package net.sf.brarodex.util;

import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Cursors made from images.
 */
public abstract class CustomCursor {

	private static final Log s_log = Log.getInstance();

	/**
	 * Throws, so that not even reflection can make an instance; every member is static.
	 */
	private CustomCursor() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param name the image's resource name, which is also the cursor's name.
	 * @param hotspot the point of the image that points.
	 * @return the cursor, or <code>null</code> if the image cannot be had or made into a cursor.
	 */
	public static Cursor get(String name, Point hotspot) {
		Image image = ResourceLoader.getImage(name);
		if (null == image) {
			s_log.warn("No cursor image ", name);
			return null;
		}
		try {
			return Toolkit.getDefaultToolkit().createCustomCursor(image, hotspot, name);
		} catch (IndexOutOfBoundsException | HeadlessException x) {
			s_log.warn("Could not make cursor ", name, ": ", x);
			return null;
		}
	}
}
