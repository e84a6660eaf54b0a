/*
 * Stand-in for com.sun.javadoc.ThrowsTag of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A @throws or @exception tag.
 */
public interface ThrowsTag extends Tag {
	/** @return the exception class, or null if it cannot be found */
	ClassDoc exception();

	/** @return the exception name as written */
	String exceptionName();

	/** @return the description, as written */
	String exceptionComment();
}
