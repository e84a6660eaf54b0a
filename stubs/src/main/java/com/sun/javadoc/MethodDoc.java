/*
 * Stand-in for com.sun.javadoc.MethodDoc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

public interface MethodDoc extends ExecutableMemberDoc {
	Type returnType();
}
