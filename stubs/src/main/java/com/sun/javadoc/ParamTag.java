/*
 * Stand-in for com.sun.javadoc.ParamTag of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A @param tag.
 */
public interface ParamTag extends Tag {
	/** @return the parameter or type parameter name */
	String parameterName();

	/** @return the description, as written */
	String parameterComment();
}
