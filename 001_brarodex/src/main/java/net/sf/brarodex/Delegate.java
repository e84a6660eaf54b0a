package net.sf.brarodex;

/**
 * A UI handler that handles the events of part of a window for the program.
 */
public interface Delegate {

	/**
	 * @return whether I handle a single component, whose handlers are then named without the
	 * window's name, "_component_onEvent".
	 */
	boolean isComponent();
}
