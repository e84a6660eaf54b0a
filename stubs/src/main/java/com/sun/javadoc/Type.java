/*
 * Stand-in for com.sun.javadoc.Type of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A type as used in a declaration: a class (maybe with type arguments), primitive, array, type variable or
 * wildcard.
 */
public interface Type {
	/** @return the class of this type or of its array elements, or null for a primitive, type variable or wildcard */
	ClassDoc asClassDoc();

	/** @return this, if it has type arguments, else null */
	ParameterizedType asParameterizedType();

	/** @return "[]" once per array dimension; "" if it is no array */
	String dimension();

	/** @return the name with package and outer classes, without dimension or type arguments */
	String qualifiedTypeName();

	/** @return the name with outer classes, without dimension or type arguments */
	String typeName();
}
