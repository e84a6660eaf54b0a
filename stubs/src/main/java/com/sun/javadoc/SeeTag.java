/*
 * Stand-in for com.sun.javadoc.SeeTag of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A @see block tag or an inline link or linkplain tag. Its text is the reference as written.
 */
public interface SeeTag extends Tag {
	/** @return the label written after the reference, or "" */
	String label();

	/** @return the class referred to (for a member, its class), or null if there is none or it cannot be found */
	ClassDoc referencedClass();

	/** @return the field, constructor or method referred to, or null */
	MemberDoc referencedMember();
}
