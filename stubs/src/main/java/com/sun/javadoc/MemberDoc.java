/*
 * Stand-in for com.sun.javadoc.MemberDoc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A field, constructor or method.
 */
public interface MemberDoc extends ProgramElementDoc {
	/** @return true if the compiler made it, not the source (e.g. an implied default constructor) */
	boolean isSynthetic();
}
