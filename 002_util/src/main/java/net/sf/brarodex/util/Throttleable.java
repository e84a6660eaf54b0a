package net.sf.brarodex.util;

	/** Classes can implement this interface to work with the {@link Throttler}. */
public interface Throttleable { public void throttleCallback() throws Exception; }
