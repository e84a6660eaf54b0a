/*
 * Stand-in for com.sun.javadoc.Parameter of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A parameter of a constructor or method.
 */
public interface Parameter {
	Type type();

	/** @return the type's name with its dimension, e.g. "String[]" */
	String typeName();

	String name();
}
