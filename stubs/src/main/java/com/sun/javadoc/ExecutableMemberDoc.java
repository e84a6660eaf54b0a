/*
 * Stand-in for com.sun.javadoc.ExecutableMemberDoc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A constructor or method.
 */
public interface ExecutableMemberDoc extends MemberDoc {
	Parameter[] parameters();

	/**
	 * @return the parameter types, erased and qualified, e.g. "(int,java.lang.String[])"; with the name it
	 *         tells overloads apart
	 */
	String signature();

	boolean isVarArgs();

	/** @return the @throws and @exception tags */
	ThrowsTag[] throwsTags();
}
