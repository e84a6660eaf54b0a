/*
 * Stand-in for com.sun.javadoc.ParameterizedType of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A class type with type arguments, e.g. List&lt;String&gt;.
 */
public interface ParameterizedType extends Type {
	Type[] typeArguments();
}
