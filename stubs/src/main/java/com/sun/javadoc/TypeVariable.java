/*
 * Stand-in for com.sun.javadoc.TypeVariable of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A type variable such as T; toString() gives its name.
 */
public interface TypeVariable extends Type {
}
