package net.sf.brarodex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sf.brarodex.util.Log;

/**
 * Calls the public methods of a target object by name.
 */
public class CallableImpl implements Callable {

	private static final Log s_log = Log.getInstance();

	/**
	 * The object whose methods are called.
	 */
	private final Object m_target;

	/**
	 * @param target the object whose methods are called.
	 */
	public CallableImpl(Object target) {
		m_target = target;
	}

	/**
	 * The parameter types to look a method up by. Boolean, Integer and Double arguments give the
	 * primitive types, since setters take those.
	 *
	 * @param args the arguments.
	 * @return their types.
	 */
	public static Class<?>[] parameterTypes(Object[] args) {
		// Wrappers map to primitives so that setX(int) is found for an Integer. Float and other
		// types keep their own class, and null gives Object.class.
		Class<?>[] result = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Boolean)
				result[i] = boolean.class;
			else if (args[i] instanceof Integer)
				result[i] = int.class;
			else if (args[i] instanceof Double)
				result[i] = double.class;
			else
				result[i] = null == args[i] ? Object.class : args[i].getClass();
		}
		return result;
	}

	@Override
	public Object call(String method, Object arg) {
		// arg must not be null. Its runtime class is used for the lookup.
		return call(method, arg, arg.getClass());
	}

	@Override
	public Object call(String method, Object arg, Class<?> argType) {
		Method withArg = null, withoutArg = null;
		for (Method m : m_target.getClass().getMethods()) {
			if (!m.getName().equals(method))
				continue;
			Class<?>[] types = m.getParameterTypes();
			// A parameter of any supertype of argType matches. If several match, the last in
			// getMethods() order wins. A one-argument method is always preferred over one taking
			// no argument.
			if (1 == types.length && types[0].isAssignableFrom(argType))
				withArg = m;
			else if (0 == types.length)
				withoutArg = m;
		}
		try {
			if (null != withArg)
				return withArg.invoke(m_target, arg);
			if (null != withoutArg)
				return withoutArg.invoke(m_target);
			s_log.warn("No method ", method, " on ", m_target.getClass().getName());
		} catch (InvocationTargetException x) {
			// A failing handler is logged, and null is returned as for a method with no result.
			s_log.error(x.getCause(), "Handler ", method, " failed: ", x.getCause());
		} catch (IllegalAccessException x) {
			s_log.error(x, "Could not call ", method, ": ", x);
		}
		return null;
	}
}
