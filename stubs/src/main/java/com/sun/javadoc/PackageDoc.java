/*
 * Stand-in for com.sun.javadoc.PackageDoc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A package, with the documented classes it holds (nested ones included).
 */
public interface PackageDoc extends Doc {
	/** @return interfaces and annotation types */
	ClassDoc[] interfaces();

	/** @return classes that are neither interfaces nor exceptions */
	ClassDoc[] ordinaryClasses();

	/** @return subclasses of java.lang.Exception */
	ClassDoc[] exceptions();
}
