/*
 * Stand-in for com.sun.javadoc.Tag of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A piece of a doc comment: a run of text, an inline tag or a block tag.
 */
public interface Tag {
	/** @return "Text" for plain text, else the tag name with its '@', e.g. "@code", "@link" or "@return" */
	String name();

	/** @return the text as written; for an inline tag, its content */
	String text();

	/** @return the content split into text and inline tags */
	Tag[] inlineTags();
}
