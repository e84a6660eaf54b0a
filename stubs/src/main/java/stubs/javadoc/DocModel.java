/*
 * Stand-in for the old javadoc tool's side of the com.sun.javadoc API (the RootDoc, ClassDoc, Tag... objects it
 * handed a doclet): presents what the JDK's javadoc tool hands a jdk.javadoc.doclet.Doclet through those
 * interfaces.
 */
package stubs.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;
import com.sun.source.doctree.AuthorTree;
import com.sun.source.doctree.BlockTagTree;
import com.sun.source.doctree.DeprecatedTree;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.LinkTree;
import com.sun.source.doctree.LiteralTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.ReferenceTree;
import com.sun.source.doctree.ReturnTree;
import com.sun.source.doctree.SeeTree;
import com.sun.source.doctree.SinceTree;
import com.sun.source.doctree.ThrowsTree;
import com.sun.source.doctree.UnknownBlockTagTree;
import com.sun.source.doctree.VersionTree;
import com.sun.source.util.DocTreePath;
import com.sun.source.util.DocTrees;
import com.sun.source.util.TreePath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;

import jdk.javadoc.doclet.DocletEnvironment;

/**
 * Wraps the elements, types and doc comments of one javadoc run. Each element gets one object, so the
 * objects can be compared with ==.
 */
class DocModel implements RootDoc {
	private static final Tag[] NONE = {};

	private final DocletEnvironment m_env;
	private final DocTrees m_trees;
	private final Elements m_elements;
	private final Types m_types;
	private final TypeMirror m_exception;
	private final String[][] m_options;
	private final Map<Element, Doc> m_docs = new HashMap<>();

	DocModel(DocletEnvironment env, String[][] options) {
		m_env = env;
		m_trees = env.getDocTrees();
		m_elements = env.getElementUtils();
		m_types = env.getTypeUtils();
		m_exception = m_elements.getTypeElement("java.lang.Exception").asType();
		m_options = options;
	}

	@Override
	public String[][] options() {
		return m_options;
	}

	@Override
	public ClassDoc[] classes() {
		return docs(ElementFilter.typesIn(m_env.getIncludedElements()).stream(), new ClassDoc[0]);
	}

	/**
	 * @return the one object for a package, class, field, constructor or method
	 */
	private Doc doc(Element element) {
		return m_docs.computeIfAbsent(element, e -> {
			switch (e.getKind()) {
			case PACKAGE:
				return new PackageDocImpl((PackageElement) e);
			case CONSTRUCTOR:
				return new ConstructorDocImpl((ExecutableElement) e);
			case METHOD:
				return new MethodDocImpl((ExecutableElement) e);
			case FIELD:
			case ENUM_CONSTANT:
				return new FieldDocImpl((VariableElement) e);
			default:
				return new ClassDocImpl((TypeElement) e);
			}
		});
	}

	private <T> T[] docs(Stream<? extends Element> elements, T[] none) {
		return elements.map(this::doc).collect(Collectors.toList()).toArray(none);
	}

	/**
	 * Members of a documented class are shown as the run's access options say, those of other classes
	 * (java.lang.Object, say) when they are public or protected.
	 */
	private <T> T[] shown(List<? extends Element> members, T[] none) {
		return docs(members.stream().filter(m -> m_env.isIncluded(m)
				|| !m_env.isIncluded(m.getEnclosingElement())
						&& (m.getModifiers().contains(Modifier.PUBLIC)
								|| m.getModifiers().contains(Modifier.PROTECTED))),
				none);
	}

	private Type type(TypeMirror type) {
		switch (type.getKind()) {
		case DECLARED:
			DeclaredType declared = (DeclaredType) type;

			return declared.getTypeArguments().isEmpty() ? (ClassDoc) doc(declared.asElement())
					: new ParameterizedTypeImpl(declared);
		case TYPEVAR:
			return new TypeVariableImpl(type);
		default:
			return new TypeImpl(type);
		}
	}

	private Type[] types(List<? extends TypeMirror> types) {
		return types.stream().map(this::type).toArray(Type[]::new);
	}

	/**
	 * @return the trees as written
	 */
	private static String join(List<? extends DocTree> trees) {
		return trees.stream().map(DocTree::toString).collect(Collectors.joining());
	}

	/**
	 * Splits comment trees into runs of text (HTML and other inline tags as written) and the code, literal,
	 * link and linkplain tags.
	 */
	private Tag[] tags(ElementDoc holder, List<? extends DocTree> trees) {
		List<Tag> result = new ArrayList<>();
		StringBuilder text = new StringBuilder();

		for (DocTree tree : trees) {
			Tag tag = null;

			if (tree instanceof LinkTree) {
				LinkTree link = (LinkTree) tree;

				tag = new SeeTagImpl(holder, "@" + link.getTagName(), link.getReference(), link.getLabel());
			} else if (tree instanceof LiteralTree) {
				LiteralTree literal = (LiteralTree) tree;

				tag = new TagImpl("@" + literal.getTagName(), literal.getBody().getBody(), NONE);
			} else {
				text.append(tree);
			}
			if (null != tag) {
				if (0 < text.length()) {
					result.add(new TagImpl("Text", text.toString(), NONE));
					text.setLength(0);
				}
				result.add(tag);
			}
		}
		if (0 < text.length()) {
			result.add(new TagImpl("Text", text.toString(), NONE));
		}
		return result.toArray(NONE);
	}

	private Tag blockTag(ElementDoc holder, BlockTagTree tag) {
		List<? extends DocTree> body = List.of();

		if (tag instanceof ParamTree) {
			return new ParamTagImpl(holder, (ParamTree) tag);
		} else if (tag instanceof ThrowsTree) {
			return new ThrowsTagImpl(holder, (ThrowsTree) tag);
		} else if (tag instanceof SeeTree) {
			List<? extends DocTree> reference = ((SeeTree) tag).getReference();

			// @see "a book" and @see <a href="...">...</a> have no reference, only text
			return reference.get(0) instanceof ReferenceTree
					? new SeeTagImpl(holder, "@see", (ReferenceTree) reference.get(0),
							reference.subList(1, reference.size()))
					: new SeeTagImpl(holder, "@see", null, reference);
		} else if (tag instanceof ReturnTree) {
			body = ((ReturnTree) tag).getDescription();
		} else if (tag instanceof DeprecatedTree) {
			body = ((DeprecatedTree) tag).getBody();
		} else if (tag instanceof AuthorTree) {
			body = ((AuthorTree) tag).getName();
		} else if (tag instanceof VersionTree) {
			body = ((VersionTree) tag).getBody();
		} else if (tag instanceof SinceTree) {
			body = ((SinceTree) tag).getBody();
		} else if (tag instanceof UnknownBlockTagTree) {
			body = ((UnknownBlockTagTree) tag).getContent();
		}
		return new TagImpl("@" + tag.getTagName(), join(body), tags(holder, body));
	}

	/**
	 * A package, class or member with its doc comment.
	 */
	private abstract class ElementDoc implements Doc {
		final Element m_element;
		private final DocCommentTree m_comment;

		ElementDoc(Element element) {
			m_element = element;
			m_comment = m_trees.getDocCommentTree(element);
		}

		@Override
		public String name() {
			return m_element.getSimpleName().toString();
		}

		@Override
		public String commentText() {
			return null == m_comment ? "" : join(m_comment.getFullBody());
		}

		@Override
		public Tag[] inlineTags() {
			return null == m_comment ? NONE : DocModel.this.tags(this, m_comment.getFullBody());
		}

		@Override
		public Tag[] firstSentenceTags() {
			return null == m_comment ? NONE : DocModel.this.tags(this, m_comment.getFirstSentence());
		}

		@Override
		public Tag[] tags(String tagName) {
			// A name is matched as written against the tag name without its '@', so tags("@param")
			// finds nothing here, unlike the old javadoc tool, which accepted the name with or
			// without the '@'.
			return blockTags(tagName).toArray(NONE);
		}

		List<Tag> blockTags(String... tagNames) {
			List<Tag> result = new ArrayList<>();

			if (null != m_comment) {
				for (DocTree tree : m_comment.getBlockTags()) {
					if (tree instanceof BlockTagTree
							&& Arrays.asList(tagNames).contains(((BlockTagTree) tree).getTagName())) {
						result.add(blockTag(this, (BlockTagTree) tree));
					}
				}
			}
			return result;
		}

		@Override
		public boolean isIncluded() {
			return m_env.isIncluded(m_element);
		}

		/**
		 * @return what a reference in this doc comment refers to, or null if it cannot be found
		 */
		Element resolve(ReferenceTree reference) {
			TreePath path = m_trees.getPath(m_element);
			DocTreePath docPath = null == path ? null : DocTreePath.getPath(path, m_comment, reference);

			return null == docPath ? null : m_trees.getElement(docPath);
		}
	}

	private class PackageDocImpl extends ElementDoc implements PackageDoc {
		PackageDocImpl(PackageElement element) {
			super(element);
		}

		@Override
		public String name() {
			return ((PackageElement) m_element).getQualifiedName().toString();
		}

		@Override
		public ClassDoc[] interfaces() {
			// Annotation types count as interfaces here because their kind is an interface kind,
			// unlike the old javadoc tool, whose interfaces() left annotation types out.
			return classes(ClassDoc::isInterface);
		}

		@Override
		public ClassDoc[] ordinaryClasses() {
			// Enums and errors pass this filter: an error is no subtype of java.lang.Exception,
			// and an enum is no interface. The old javadoc tool's ordinaryClasses() left out
			// enums, errors, exceptions, interfaces and annotation types.
			return classes(c -> !c.isInterface() && !c.isException());
		}

		@Override
		public ClassDoc[] exceptions() {
			return classes(ClassDoc::isException);
		}

		private ClassDoc[] classes(Predicate<ClassDoc> kind) {
			return Arrays.stream(DocModel.this.classes())
					.filter(c -> this == c.containingPackage() && kind.test(c)).toArray(ClassDoc[]::new);
		}
	}

	private abstract class ProgramDoc extends ElementDoc implements ProgramElementDoc {
		ProgramDoc(Element element) {
			super(element);
		}

		@Override
		public String modifiers() {
			return modifiers(null);
		}

		String modifiers(Modifier left) {
			StringJoiner result = new StringJoiner(" ");

			for (Modifier modifier : m_element.getModifiers()) {
				if (left != modifier) {
					result.add(modifier.toString());
				}
			}
			return result.toString();
		}

		@Override
		public PackageDoc containingPackage() {
			return (PackageDoc) doc(m_elements.getPackageOf(m_element));
		}
	}

	private class ClassDocImpl extends ProgramDoc implements ClassDoc {
		private final TypeElement m_type;

		ClassDocImpl(TypeElement type) {
			super(type);
			m_type = type;
		}

		@Override
		public String name() {
			String packageName = containingPackage().name();

			return qualifiedName().substring(packageName.isEmpty() ? 0 : packageName.length() + 1);
		}

		@Override
		public String qualifiedName() {
			return m_type.getQualifiedName().toString();
		}

		@Override
		public String modifiers() {
			return isInterface() ? (modifiers(Modifier.ABSTRACT) + " interface").trim() : super.modifiers();
		}

		@Override
		public boolean isException() {
			return !isInterface() && m_types.isSubtype(m_types.erasure(m_type.asType()), m_exception);
		}

		@Override
		public boolean isInterface() {
			return m_type.getKind().isInterface();
		}

		@Override
		public Type[] interfaceTypes() {
			return types(m_type.getInterfaces());
		}

		@Override
		public ClassDoc[] innerClasses() {
			return shown(ElementFilter.typesIn(m_type.getEnclosedElements()), new ClassDoc[0]);
		}

		@Override
		public FieldDoc[] fields() {
			return shown(ElementFilter.fieldsIn(m_type.getEnclosedElements()), new FieldDoc[0]);
		}

		@Override
		public ConstructorDoc[] constructors() {
			return shown(ElementFilter.constructorsIn(m_type.getEnclosedElements()), new ConstructorDoc[0]);
		}

		@Override
		public MethodDoc[] methods() {
			return shown(ElementFilter.methodsIn(m_type.getEnclosedElements()), new MethodDoc[0]);
		}

		@Override
		public TypeVariable[] typeParameters() {
			return m_type.getTypeParameters().stream().map(p -> new TypeVariableImpl(p.asType()))
					.toArray(TypeVariable[]::new);
		}

		@Override
		public Type superclassType() {
			TypeMirror superclass = m_type.getSuperclass();

			return TypeKind.NONE == superclass.getKind() ? null : type(superclass);
		}

		@Override
		public ClassDoc asClassDoc() {
			return this;
		}

		@Override
		public ParameterizedType asParameterizedType() {
			return null;
		}

		@Override
		public String dimension() {
			return "";
		}

		@Override
		public String qualifiedTypeName() {
			return qualifiedName();
		}

		@Override
		public String typeName() {
			return name();
		}
	}

	private abstract class MemberDocImpl extends ProgramDoc implements MemberDoc {
		MemberDocImpl(Element element) {
			super(element);
		}

		@Override
		public String qualifiedName() {
			return ((ClassDoc) doc(m_element.getEnclosingElement())).qualifiedName() + '.' + name();
		}

		@Override
		public boolean isSynthetic() {
			return Elements.Origin.EXPLICIT != m_elements.getOrigin(m_element);
		}
	}

	private class FieldDocImpl extends MemberDocImpl implements FieldDoc {
		FieldDocImpl(VariableElement element) {
			super(element);
		}

		@Override
		public Type type() {
			return DocModel.this.type(m_element.asType());
		}
	}

	private abstract class ExecutableDoc extends MemberDocImpl implements ExecutableMemberDoc {
		final ExecutableElement m_executable;

		ExecutableDoc(ExecutableElement element) {
			super(element);
			m_executable = element;
		}

		@Override
		public Parameter[] parameters() {
			return m_executable.getParameters().stream().map(ParameterImpl::new).toArray(Parameter[]::new);
		}

		@Override
		public String signature() {
			return m_executable.getParameters().stream().map(p -> m_types.erasure(p.asType()).toString())
					.collect(Collectors.joining(",", "(", ")"));
		}

		@Override
		public boolean isVarArgs() {
			return m_executable.isVarArgs();
		}

		@Override
		public ThrowsTag[] throwsTags() {
			return blockTags("throws", "exception").toArray(new ThrowsTag[0]);
		}
	}

	private class ConstructorDocImpl extends ExecutableDoc implements ConstructorDoc {
		ConstructorDocImpl(ExecutableElement element) {
			super(element);
		}

		@Override
		public String name() {
			return m_element.getEnclosingElement().getSimpleName().toString();
		}
	}

	private class MethodDocImpl extends ExecutableDoc implements MethodDoc {
		MethodDocImpl(ExecutableElement element) {
			super(element);
		}

		@Override
		public Type returnType() {
			return type(m_executable.getReturnType());
		}
	}

	private class ParameterImpl implements Parameter {
		private final VariableElement m_parameter;

		ParameterImpl(VariableElement parameter) {
			m_parameter = parameter;
		}

		@Override
		public Type type() {
			return DocModel.this.type(m_parameter.asType());
		}

		/**
		 * @return the name and dimension as written; the last parameter of a varargs member leaves out the
		 *         "[]" that its "..." stands for
		 */
		@Override
		public String typeName() {
			Type type = type();
			ExecutableElement owner = (ExecutableElement) m_parameter.getEnclosingElement();
			List<? extends VariableElement> all = owner.getParameters();
			String dimension = type.dimension();

			if (owner.isVarArgs() && m_parameter == all.get(all.size() - 1)) {
				dimension = dimension.substring(2);
			}
			return type.typeName() + dimension;
		}

		@Override
		public String name() {
			return m_parameter.getSimpleName().toString();
		}
	}

	/**
	 * A type that is no plain class: primitive, array, type variable, wildcard, or a class with type
	 * arguments.
	 */
	private class TypeImpl implements Type {
		final TypeMirror m_mirror;

		TypeImpl(TypeMirror mirror) {
			m_mirror = mirror;
		}

		/**
		 * @return the element type of an array, else null
		 */
		private Type component() {
			return TypeKind.ARRAY == m_mirror.getKind() ? type(((ArrayType) m_mirror).getComponentType()) : null;
		}

		@Override
		public ClassDoc asClassDoc() {
			return TypeKind.DECLARED == m_mirror.getKind() ? (ClassDoc) doc(m_types.asElement(m_mirror))
					: null == component() ? null : component().asClassDoc();
		}

		@Override
		public ParameterizedType asParameterizedType() {
			return null;
		}

		@Override
		public String dimension() {
			return null == component() ? "" : component().dimension() + "[]";
		}

		@Override
		public String qualifiedTypeName() {
			return null != asClassDoc() ? asClassDoc().qualifiedTypeName()
					: null == component() ? m_mirror.toString() : component().qualifiedTypeName();
		}

		@Override
		public String typeName() {
			return null != asClassDoc() ? asClassDoc().typeName()
					: null == component() ? m_mirror.toString() : component().typeName();
		}

		@Override
		public String toString() {
			return typeName() + dimension();
		}
	}

	private class ParameterizedTypeImpl extends TypeImpl implements ParameterizedType {
		ParameterizedTypeImpl(DeclaredType mirror) {
			super(mirror);
		}

		@Override
		public ParameterizedType asParameterizedType() {
			return this;
		}

		@Override
		public Type[] typeArguments() {
			return types(((DeclaredType) m_mirror).getTypeArguments());
		}
	}

	private class TypeVariableImpl extends TypeImpl implements TypeVariable {
		TypeVariableImpl(TypeMirror mirror) {
			super(mirror);
		}
	}

	/**
	 * A run of text, an inline tag or a block tag.
	 */
	private static class TagImpl implements Tag {
		private final String m_name, m_text;
		private final Tag[] m_inlineTags;

		TagImpl(String name, String text, Tag[] inlineTags) {
			m_name = name;
			m_text = text;
			m_inlineTags = inlineTags;
		}

		@Override
		public String name() {
			return m_name;
		}

		@Override
		public String text() {
			return m_text;
		}

		@Override
		public Tag[] inlineTags() {
			return m_inlineTags;
		}
	}

	private class ParamTagImpl extends TagImpl implements ParamTag {
		private final String m_parameterName;

		ParamTagImpl(ElementDoc holder, ParamTree tag) {
			super("@param", join(tag.getDescription()), tags(holder, tag.getDescription()));
			m_parameterName = tag.getName().toString();
		}

		@Override
		public String parameterName() {
			return m_parameterName;
		}

		@Override
		public String parameterComment() {
			return text();
		}
	}

	private class ThrowsTagImpl extends TagImpl implements ThrowsTag {
		private final ElementDoc m_holder;
		private final ReferenceTree m_exception;

		ThrowsTagImpl(ElementDoc holder, ThrowsTree tag) {
			super("@" + tag.getTagName(), join(tag.getDescription()), tags(holder, tag.getDescription()));
			m_holder = holder;
			m_exception = tag.getExceptionName();
		}

		@Override
		public ClassDoc exception() {
			Element exception = m_holder.resolve(m_exception);

			return exception instanceof TypeElement ? (ClassDoc) doc(exception) : null;
		}

		@Override
		public String exceptionName() {
			return m_exception.getSignature();
		}

		@Override
		public String exceptionComment() {
			return text();
		}
	}

	private class SeeTagImpl extends TagImpl implements SeeTag {
		private final ElementDoc m_holder;
		private final ReferenceTree m_reference;
		private final String m_label;

		/**
		 * @param reference
		 *            null for a @see with only text (which is then the label)
		 */
		SeeTagImpl(ElementDoc holder, String name, ReferenceTree reference, List<? extends DocTree> label) {
			super(name, null == reference ? join(label) : reference.getSignature(), tags(holder, label));
			m_holder = holder;
			m_reference = reference;
			m_label = join(label).trim();
		}

		private Element referenced() {
			return null == m_reference ? null : m_holder.resolve(m_reference);
		}

		@Override
		public String label() {
			return m_label;
		}

		@Override
		public ClassDoc referencedClass() {
			Element referenced = referenced();

			if (null != referenced && !(referenced instanceof TypeElement)) {
				referenced = referenced.getEnclosingElement();
			}
			return referenced instanceof TypeElement ? (ClassDoc) doc(referenced) : null;
		}

		@Override
		public MemberDoc referencedMember() {
			Element referenced = referenced();

			return referenced instanceof ExecutableElement || referenced instanceof VariableElement
					? (MemberDoc) doc(referenced) : null;
		}
	}
}
