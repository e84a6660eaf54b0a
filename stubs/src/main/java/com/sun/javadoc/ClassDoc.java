/*
 * Stand-in for com.sun.javadoc.ClassDoc of the old javadoc doclet API, which Java 17 no longer has. Only the
 * members the doclet in 002_util calls, written from those calls; stubs.javadoc.LegacyDocletHost provides them.
 */
package com.sun.javadoc;

/**
 * A class or interface. As a Type it stands for itself with no type arguments.
 */
public interface ClassDoc extends ProgramElementDoc, Type {
	boolean isException();

	boolean isInterface();

	/** @return the directly implemented or extended interfaces */
	Type[] interfaceTypes();

	/** @return the shown nested classes */
	ClassDoc[] innerClasses();

	/** @return the shown fields */
	FieldDoc[] fields();

	/** @return the shown constructors, an implied default one included */
	ConstructorDoc[] constructors();

	/** @return the shown methods declared here (not inherited ones) */
	MethodDoc[] methods();

	TypeVariable[] typeParameters();

	/** @return the direct superclass, or null for an interface or java.lang.Object */
	Type superclassType();
}
