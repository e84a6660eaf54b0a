package net.sf.brarodex;

/**
 * Calls handler methods by name.
 */
public interface Callable {

	/**
	 * Call a method taking one argument of the given type or, if there is none, the method of that
	 * name taking no argument.
	 *
	 * @param method the method's name.
	 * @param arg the argument.
	 * @param argType the argument's type.
	 *
	 * @return what the method returned, or <code>null</code>.
	 */
	Object call(String method, Object arg, Class<?> argType);

	/**
	 * As {@link #call(String, Object, Class)}, the type being the argument's class.
	 *
	 * @param method the method's name.
	 * @param arg the argument.
	 *
	 * @return what the method returned, or <code>null</code>.
	 */
	Object call(String method, Object arg);
}
