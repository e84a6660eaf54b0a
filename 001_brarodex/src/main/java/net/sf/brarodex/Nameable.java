package net.sf.brarodex;

/**
 * A component that wants its full name, "window.component".
 */
public interface Nameable {

	/**
	 * @param name the name.
	 */
	void setName(String name);
}
