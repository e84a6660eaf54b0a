/*
 * Stand-in for com.sun.javadoc.ProgramElementDoc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A class, interface or member.
 */
public interface ProgramElementDoc extends Doc {
	/** @return the modifiers as written in Java, e.g. "public static final"; an interface adds "interface" */
	String modifiers();

	PackageDoc containingPackage();

	/** @return the name with its package and outer classes */
	String qualifiedName();
}
