/*
 * Stand-in for com.sun.javadoc.RootDoc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * What one javadoc run documents; a doclet's start(RootDoc) gets it.
 */
public interface RootDoc {
	/** @return the doclet's options, each with its arguments, e.g. {"-d", "out"} */
	String[][] options();

	/** @return the documented classes, nested ones included */
	ClassDoc[] classes();
}
