package net.sf.brarodex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds jar files to the program while it runs. The application class loader cannot take new
 * jars, so they go into one loader of their own, whose parent is the loader of this library:
 * load their classes through {@link #getClassLoader()}.
 */
public final class RuntimeJarLoader
{
	/**
	 * The parent is this library's loader, so classes in the added jars can use this library and
	 * everything it can see.
	 */
	private static final JarLoader s_loader = new JarLoader(RuntimeJarLoader.class.getClassLoader());

	private RuntimeJarLoader() { throw new UnsupportedOperationException(); }

	/**
	 * Adds a jar file.
	 * @param jarPath the jar's file name
	 * @throws IOException if there is no such file
	 */
	public static void addFile(String jarPath)
	throws IOException
	{
		File file = new File(jarPath);
		// A missing path or a directory is refused here, before it reaches the loader.
		if (!file.isFile())
			throw new FileNotFoundException(jarPath);
		s_loader.addURL(file.toURI().toURL());
	}

	/** @return the loader that sees the added jars and everything the program sees. */
	public static ClassLoader getClassLoader()
	{
		return s_loader;
	}

	private static class JarLoader extends URLClassLoader
	{
		private JarLoader(ClassLoader parent)
		{
			super(new URL[0], parent);
		}

		/**
		 * This exists only to make addURL callable from this class; URLClassLoader offers no
		 * public way to add a jar.
		 */
		@Override
		protected void addURL(URL url)
		{
			super.addURL(url);
		}
	}
}
