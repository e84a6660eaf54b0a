/*
 * Stand-in for com.sun.javadoc.ConstructorDoc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A constructor; its name is the simple name of its class.
 */
public interface ConstructorDoc extends ExecutableMemberDoc {
}
