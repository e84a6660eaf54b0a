/*
 * Stand-in for com.sun.javadoc.Doc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * The documentation of a package, class or member: its name and doc comment.
 */
public interface Doc {
	/** @return the simple name; for a class, nested ones with their outer class ("Outer.Inner") */
	String name();

	/** @return the comment body without block tags, as written (HTML and inline tags included) */
	String commentText();

	/** @return the comment body split into text and inline tags */
	Tag[] inlineTags();

	/** @return the first sentence of the comment body split into text and inline tags */
	Tag[] firstSentenceTags();

	/**
	 * @param tagName
	 *            a block tag name without the '@', e.g. "param" or "see"
	 * @return the block tags of that name, in comment order
	 */
	Tag[] tags(String tagName);

	/** @return true if this is part of the documentation being generated (it gets a page) */
	boolean isIncluded();
}
