/*
 * Builds one HTML page for a single class or interface from its javadoc ClassDoc and writes it
 * under the output directory. generate() drives the work: it computes the superclass chain once
 * with getHierarchy, sorts the member arrays with SmokeDoclet.sort, and calls the heading, tree,
 * details, summary and detail builders in page order, each appending to the shared content
 * element. The summary and detail builders share anchor ids: the fixed summary_* and detail_*
 * section ids, and member ids built from name plus signature. The side-panel links and the summary
 * rows point at those ids. Tag blocks for the class and each member are rendered by expressTags
 * and expressTag, which hand see-tags and class links to SmokeDoclet.
 */
package net.sf.brarodex.util.doclet;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Generates a class or interface summary page for a single indiviudal class.
 * 
 * @see SmokeDoclet
 */
class ClassDoccer {
	/**
	 * Root output directory; generate() passes it to SmokeDoclet.writePage together with the
	 * class's package path.
	 */
	private final File m_baseDir;
	private final ClassDoc m_classDoc;
	/**
	 * Neighbours in the page sequence, used only for the Previous/Next links; either may be null
	 * at the ends of the sequence.
	 */
	private final ClassDoc m_prevClassDoc, m_nextClassDoc;
	/**
	 * Set once in the constructor and only used as the noun in the "Previous ..." and "Next ..."
	 * navigation labels.
	 */
	private final String m_type; // 'exception', 'interface' or 'class'

	/**
	 * Constructs a new class documenter for a given class
	 * 
	 * @param baseDir
	 *            the output directory (already created)
	 * @param classDoc
	 *            the class definition to comment on
	 * @param prevClassDoc
	 *            the 'previous class' in sequence (null for the first)
	 * @param nextClassDoc
	 *            the 'next class' in sequence (null for the last)
	 */
	ClassDoccer(File baseDir, ClassDoc classDoc, ClassDoc prevClassDoc,
			ClassDoc nextClassDoc) {
		m_classDoc = classDoc;
		m_baseDir = baseDir;
		m_prevClassDoc = prevClassDoc;
		m_nextClassDoc = nextClassDoc;
		// Exceptions are tested before interfaces, so any class for which isException() is true is
		// labelled "exception" whatever else it is.
		if (m_classDoc.isException()) {
			m_type = "exception";
		} else if (m_classDoc.isInterface()) {
			m_type = "interface";
		} else {
			m_type = "class";
		}
	}

	/**
	 * Generates the class documentation page from the information passed to the
	 * constructor.
	 */
	void generate() {
		// The same relative prefix is reused for the Overview and Help links and is passed to the
		// summaries that build links to inherited fields.
		String pathToRoot = SmokeDoclet.getPathToRootFromClass(m_classDoc, "/");
		HtmlHtml html = SmokeDoclet.pageSkeleton(m_classDoc.name(), pathToRoot);
		HtmlElement content = html.getContent();

		// Obtain the list of superclasses, outermost first
		List<ClassDoc> hierarchy = getHierarchy();
		Type interfaces[] = SmokeDoclet.sort(m_classDoc.interfaceTypes());
		ClassDoc nestedClasses[] = SmokeDoclet.sort(m_classDoc.innerClasses());
		FieldDoc fields[] = SmokeDoclet.sort(m_classDoc.fields());
		ConstructorDoc constructors[] = SmokeDoclet.sort(m_classDoc
				.constructors());
		MethodDoc methods[] = SmokeDoclet.sort(m_classDoc.methods());

		// Insert title information

		HtmlH1 h1 = (HtmlH1) html.getElementByType("h1");
		// The skeleton's h1 is emptied before makeHeading fills it, so the skeleton's own title
		// text does not appear twice.
		h1.clear();
		makeHeading(h1);
		// The order of these calls is the order of sections on the page, because each one appends
		// to content.
		makeClassTree((HtmlDiv) content, hierarchy);
		classDetails(content, hierarchy, interfaces);
		classDocumentation(content);
		content.add(new HtmlHr());
		nestedSummary(content, nestedClasses, hierarchy, pathToRoot);
		fieldSummary(content, fields, hierarchy, pathToRoot);
		constructorSummary(content, constructors);
		methodSummary(content, methods, hierarchy, pathToRoot);
		fieldDetail(content, fields);
		constructorDetail(content, constructors);
		methodDetail(content, methods);

		// Navigation

		HtmlElement context = html.getElementById("nav1");

		// The nav1 panel receives a header block, a list of site-level links with "Class" shown as
		// the current, unlinked entry, and then a second list with the previous and next class
		// links.
		context.add(new HtmlDiv(new String[] { "style", "margin: 1em" })
				.add(SmokeDoclet.getHeader()));
		context.add(new HtmlH2("Navigation"));

		HtmlUl ul = new HtmlUl();
		context.add(ul);
		HtmlA a = new HtmlA(new String[] { "href", pathToRoot + "index.html" });
		a.add("Overview");
		HtmlLi li = new HtmlLi();
		li.add(a);
		ul.add(li);
		a = new HtmlA(new String[] { "href", "package-summary.html" });
		a.add("Package");
		li = new HtmlLi();
		li.add(a);
		ul.add(li);
		li = new HtmlLi();
		li.add(new HtmlStrong("Class"));
		ul.add(li);
		a = new HtmlA(new String[] { "href", pathToRoot + "help-doc.html" });
		a.add("Help");
		li = new HtmlLi();
		li.add(a);
		ul.add(li);

		ul = new HtmlUl();
		context.add(ul);

		// At either end of the sequence the label is shown as plain text rather than omitted, so
		// the list always has two entries.
		if (null == m_prevClassDoc) {
			li = new HtmlLi("Previous " + m_type);
		} else {
			a = (HtmlA) SmokeDoclet.linkToClass(m_prevClassDoc, m_classDoc,
					"Previous " + m_type);
			a.setAttribute("title", m_prevClassDoc.name());
			li = new HtmlLi();
			li.add(a);
		}
		ul.add(li);

		if (null == m_nextClassDoc) {
			li = new HtmlLi("Next " + m_type);
		} else {
			a = (HtmlA) SmokeDoclet.linkToClass(m_nextClassDoc, m_classDoc,
					"Next " + m_type);
			a.setAttribute("title", m_nextClassDoc.name());
			li = new HtmlLi();
			li.add(a);
		}
		ul.add(li);

		context = html.getElementById("nav2");
		// Java evaluates the receiver before the argument, so the new h2 is added to nav2 first
		// and only then becomes the context; getParent() below steps back out to nav2.
		context.add(context = new HtmlH2());
		SmokeDoclet.addSplitName(m_classDoc.name(), context);
		context = context.getParent();
		context.add(new HtmlH3("Summary"));

		context.add(context = new HtmlUl());
		// Each summary entry becomes a link to its section anchor only when that section was
		// generated; an empty array gives plain text, because the matching summary method writes
		// nothing and the anchor would not exist.
		if (0 == nestedClasses.length) {
			context.add(new HtmlLi("Nested"));
		} else {
			a = new HtmlA(new String[] { "href", "#summary_nested" });
			a.add("Nested");
			li = new HtmlLi();
			li.add(a);
			context.add(li);
		}

		if (0 == fields.length) {
			context.add(new HtmlLi("Field"));
		} else {
			a = new HtmlA(new String[] { "href", "#summary_field" });
			a.add("Field");
			li = new HtmlLi();
			li.add(a);
			context.add(li);
		}

		if (0 == constructors.length) {
			context.add(new HtmlLi("Constructor"));
		} else {
			a = new HtmlA(new String[] { "href", "#summary_constructor" });
			a.add("Constructor");
			li = new HtmlLi();
			li.add(a);
			context.add(li);
		}

		if (0 == methods.length) {
			context.add(new HtmlLi("Method"));
		} else {
			a = new HtmlA(new String[] { "href", "#summary_method" });
			a.add("Method");
			li = new HtmlLi();
			li.add(a);
			context.add(li);
		}

		context = context.getParent();
		// The Detail list has no Nested entry because no nested-class detail section is produced.
		context.add(new HtmlH3("Detail"));
		context.add(context = new HtmlUl());

		if (0 == fields.length) {
			context.add(new HtmlLi("Field"));
		} else {
			a = new HtmlA(new String[] { "href", "#detail_field" });
			a.add("Field");
			li = new HtmlLi();
			li.add(a);
			context.add(li);
		}

		if (0 == constructors.length) {
			context.add(new HtmlLi("Constructor"));
		} else {
			a = new HtmlA(new String[] { "href", "#detail_constructor" });
			a.add("Constructor");
			li = new HtmlLi();
			li.add(a);
			context.add(li);
		}

		if (0 == methods.length) {
			context.add(new HtmlLi("Method"));
		} else {
			a = new HtmlA(new String[] { "href", "#detail_method" });
			a.add("Method");
			li = new HtmlLi();
			li.add(a);
			context.add(li);
		}

		context = context.getParent();
		context.add(new HtmlP(new String[] { "id", "tail" })
				.add(SmokeDoclet.getFooter()));

		// The file is named after the simple class name and placed under the class's package path,
		// for example ArrayList.html in the directory for java.util.
		SmokeDoclet.writePage(m_baseDir, SmokeDoclet.getPath(m_classDoc),
				m_classDoc.name() + ".html", html.toString());
	}

	/**
	 * Adds additional information on classes and interfaces, over and above the
	 * summary and detail information, within a div.
	 * 
	 * @param content
	 *            the page region to which to append.
	 */
	void classDocumentation(HtmlElement content) {
		HtmlElement context;

		// The div is attached first and then filled: the class's inline comment text goes in, then
		// its block tags such as see, author and since.
		content.add(context = new HtmlDiv());

		SmokeDoclet.expressTags(m_classDoc.inlineTags(), context, m_classDoc);
		expressTags(m_classDoc, context);
	}

	/**
	 * Adds a block detailing the class/interface specification to an existing
	 * region of the page.
	 * 
	 * @param content
	 *            the page region to which to append.
	 * @param hierarchy
	 *            current class plus its superclasses
	 * @param interfaces
	 *            superinterfaces of <i>this</i> class (not flattened)
	 */
	void classDetails(HtmlElement content, List<ClassDoc> hierarchy,
			Type[] interfaces) {
		HtmlElement context;

		content.add(context = new HtmlP());

		// The modifiers string is followed by the "class " keyword only for non-interfaces.
		context.add(m_classDoc.modifiers() + ' ');

		if (!m_classDoc.isInterface()) {
			context.add("class ");
		}

		context.add(new HtmlStrong(m_classDoc.name()));

		addTypeParams(context, m_classDoc.typeParameters());

		// The hierarchy ends with this class, so the entry at size minus 2 is the direct
		// superclass. For hierarchy [Object, B, C] that is B; a one-element hierarchy has no
		// superclass and gets no extends line.
		if (1 < hierarchy.size()) {
			context.add(new HtmlBr()); // line break
			context.add("&nbsp; &nbsp; &nbsp; &nbsp; extends "
					+ hierarchy.get(hierarchy.size() - 2).name());
		}

		if (0 < interfaces.length) {
			context.add(new HtmlBr()); // line break
			context.add("&nbsp; &nbsp; &nbsp; &nbsp; implements ");

			for (int i = 0; i < interfaces.length; i++) {
				Type thisInterface = interfaces[i];
				ClassDoc thisIfaceClassDoc = thisInterface.asClassDoc();

				if (0 < i) {
					context.add(", ");
				}

				// A type with no ClassDoc is printed as its qualified name plus any array
				// dimension instead of a link.
				if (null == thisIfaceClassDoc) {
					String dimension = thisInterface.dimension();

					context.add(thisInterface.qualifiedTypeName());

					if (null != dimension && 0 < dimension.length()) {
						context.add(dimension);
					}
				} else {
					context.add(SmokeDoclet.linkToClass(thisIfaceClassDoc,
							m_classDoc));
				}
			}
		}

		// Add 'via...' markers to indicate classes which inherited
		// their superinterfaces by explicit declaration...

		for (Type superclassType = m_classDoc.superclassType(); null != superclassType; superclassType = superclassType
				.asClassDoc().superclassType()) {
			ClassDoc superclass = superclassType.asClassDoc();

			if (null == superclass) {
				break; // it being a Type tells us what to print
			}

			Type superinterfaces[];

			superinterfaces = superclass.interfaceTypes();

			if (0 < superinterfaces.length) {
				context.add(new HtmlBr());
				context.add("&nbsp; &nbsp; &nbsp; &nbsp; ");
				// The receiver is evaluated before the assignment, so the small element is added
				// to the paragraph and then becomes the context; getParent() at the end of this
				// block returns to the paragraph for the next ancestor.
				context.add(context = new HtmlSmall());
				context.add("via ");
				context.add(SmokeDoclet.linkToClass(superclass, m_classDoc));
				context.add(" implements ");

				for (int i = 0; i < superinterfaces.length; i++) {
					Type thisInterfaceType = superinterfaces[i];
					ClassDoc thisInterface = thisInterfaceType.asClassDoc();

					if (0 < i) {
						context.add(", ");
					}

					if (null == thisInterface) {
						String dimension = thisInterfaceType.dimension();

						context.add(thisInterfaceType.qualifiedTypeName());

						if (null != dimension && 0 < dimension.length()) {
							context.add(dimension);
						}
					} else {
						context.add(SmokeDoclet.linkToClass(thisInterface,
								m_classDoc));
					}
				}

				context = context.getParent();
			}
		}
	}

	/**
	 * Adds the a title to a page with appropriate markup
	 * 
	 * @param h1
	 *            the heading element to add to or append to
	 */
	void makeHeading(HtmlH1 h1) {
		HtmlElement context = h1;

		// The package name is nested inside two small elements and followed by a line break.
		// Climbing two parents returns to the h1 for the "Class"/"Interface" label, for example a
		// small package line above "Class ArrayList<E>".
		context.add(context = new HtmlSmall());
		context.add(context = new HtmlSmall());
		context.add(m_classDoc.containingPackage().name());
		context.add(new HtmlBr());
		context = context.getParent().getParent();
		context.add(m_classDoc.isInterface() ? "Interface " : "Class ");
		context.add(m_classDoc.name());

		addTypeParams(context, m_classDoc.typeParameters());
	}

	/**
	 * Appends type variables in angle brackets, separated by commas, using each TypeVariable's
	 * toString. The brackets are written as entities because these strings go into the page as
	 * markup; nothing is added when the array is null or empty.
	 */
	private void addTypeParams(HtmlElement context, TypeVariable[] typeParams) {
		if (null != typeParams && 0 < typeParams.length) {
			context.add("&lt;");

			for (int i = 0; i < typeParams.length; i++) {
				if (0 < i) {
					context.add(',');
				}

				context.add(typeParams[i].toString());
			}

			context.add("&gt;");
		}
	}

	/**
	 * Obtains the list of superclasses for this class definition, outermost
	 * first and ending with the class itself
	 * 
	 * @return a list of superclass definitions
	 */
	List<ClassDoc> getHierarchy() {
		// addFirst on each step makes the result run from the outermost ancestor down to this
		// class. For C extends B extends Object, the walk visits C, B, Object and yields [Object,
		// B, C].
		LinkedList<ClassDoc> hierarchy = new LinkedList<ClassDoc>();

		ClassDoc c = m_classDoc;

		while (null != c)
		{
			Type t = c.superclassType();

			hierarchy.addFirst(c);

			// The loop ends when there is no superclass type, or when the superclass has no
			// ClassDoc; asClassDoc() returning null stops it through the while condition.
			if (t == null) {
				c = null;
			} else {
				c = t.asClassDoc();
			}
		}

		return hierarchy;
	}

	/**
	 * Creates the class tree graph for insertion into the summary
	 * 
	 * @param div
	 *            the div element to add to
	 */
	void makeClassTree(HtmlDiv div, List<ClassDoc> hierarchy) {
		int indent = 0;

		HtmlPre pre = new HtmlPre();
		HtmlElement context = pre;
		div.add(pre);

		for (ClassDoc thisClass : hierarchy) {
			// Each level is indented by two more spaces than the one above it, so the third entry
			// gets four spaces.
			if (indent > 0) {
				int count = (indent * 2);

				for (int j = 0; j < count; j++) {
					pre.add(' ');
				}
			}

			// Only the class itself is wrapped in strong and left unlinked; ancestors are written
			// as links. The context is reset to the pre after each entry so the strong element
			// does not carry over.
			if (thisClass == m_classDoc) {
				pre.add(context = new HtmlStrong());
			}

			context.add(thisClass.containingPackage().name());
			context.add('.');

			if (thisClass != m_classDoc) {
				context.add(SmokeDoclet.linkToClass(thisClass, m_classDoc));
			} else {
				context.add(thisClass.name());
			}

			addTypeParams(context, thisClass.typeParameters());

			context = pre;
			pre.add('\n');
			indent++;
		}
	}

	/**
	 * Summarises nested classes defined by ths class definition
	 * 
	 * @param context
	 *            output region to which to append
	 * @param nestedClasses
	 *            list of nested class docs
	 * @param hierarchy
	 *            list of superclasses for this class
	 * @param pathToRoot
	 *            context-dependent path (URI) to documentation root
	 */
	void nestedSummary(HtmlElement context, ClassDoc[] nestedClasses,
			List<ClassDoc> hierarchy, String pathToRoot) {
		if (0 < nestedClasses.length) {
			// ---------------------------------------------------
			// Nested Class Summary
			// ---------------------------------------------------
			HtmlH2 h2 = new HtmlH2(new String[] { "id", "summary_nested" });
			HtmlDl dl = new HtmlDl();
			context.add(h2);
			h2.add("Nested Class Summary");
			context.add(dl);
			for (ClassDoc nestedClass : nestedClasses) {
				HtmlDt dt = new HtmlDt();
				HtmlDd dd = new HtmlDd();

				dl.add(dt);
				// The link returned by linkToClass is concatenated as a string into the code
				// element after the modifiers.
				dt.add(new HtmlCode(nestedClass.modifiers() + ' '
						+ SmokeDoclet.linkToClass(nestedClass, m_classDoc)));
				dl.add(dd);
				SmokeDoclet.expressTags(nestedClass.firstSentenceTags(), dd,
						m_classDoc);
			}
		}
	}

	/**
	 * Summarises with fields defined by ths class definition
	 * 
	 * @param context
	 *            output region to which to append
	 * @param fields
	 *            list of field docs
	 * @param hierarchy
	 *            list of superclasses for this class
	 * @param pathToRoot
	 *            context-dependent path (URI) to documentation root
	 */
	void fieldSummary(HtmlElement context, FieldDoc[] fields,
			List<ClassDoc> hierarchy, String pathToRoot) {
		// Records whether any field section was written, so the closing rule is added only when
		// there is something above it.
		boolean shownFields = false;

		if (0 < fields.length) {
			// ---------------------------------------------------
			// Field Summary
			// ---------------------------------------------------

			HtmlH2 h2 = new HtmlH2(new String[] { "id", "summary_field" });
			HtmlDl dl = new HtmlDl();

			shownFields = true;

			context.add(h2);
			h2.add("Field Summary");
			context.add(dl);

			for (FieldDoc field : fields) {
				HtmlDd dd = new HtmlDd();
				Type type = field.type();
				ClassDoc typeClass = type.asClassDoc();

				// Each field row shows modifiers, the type (linked when it has a ClassDoc,
				// otherwise its qualified name), the dimension, and a name linking to '#'+name,
				// which matches the li id that fieldDetail gives the same field.
				dl.add(new HtmlDt()
						.add(new HtmlCode(field.modifiers())
								.add(' ')
								.add(null == typeClass ? new HtmlTextNode(type
										.qualifiedTypeName()) : SmokeDoclet
										.linkToClass(typeClass, m_classDoc))
								.add(type.dimension()))
						.add(' ')
						.add(new HtmlA(new String[] { "href",
								'#' + field.name() }).add(new HtmlVar(field
								.name()))))
						.add(dd);
				SmokeDoclet.expressTags(field.firstSentenceTags(), dd,
						m_classDoc);
			}
		}

		// Iterates the hierarchy backwards from this class, so the nearest superclass is listed
		// first. For [Object, B, C] the order is C (skipped as the class itself), then B, then
		// Object.
		for (ListIterator<ClassDoc> i = hierarchy.listIterator(hierarchy.size()); i
				.hasPrevious();) {
			ClassDoc thisClass = i.previous();
			FieldDoc[] theseFields = SmokeDoclet.sort(thisClass.fields());

			// -----
			// Fields inherited from class ...
			// -----
			if (thisClass != m_classDoc && theseFields.length > 0) {
				HtmlUl ul = new HtmlUl(new String[] { "class", "minor" });

				shownFields = true;

				context.add(new HtmlH3("Fields inherited from "
						+ (thisClass.isInterface() ? "interface " : "class ")
						+ thisClass.qualifiedName()));
				context.add(ul);

				for (int j = 0; j < theseFields.length; j++) {
					HtmlLi li = new HtmlLi();
					HtmlCode code = new HtmlCode();

					ul.add(li);
					li.add(code);

					// Only ancestors included in this documentation run get links: root prefix,
					// package path, class page, then '#'+field name. Other fields appear as plain
					// names.
					if (thisClass.isIncluded()) {
						StringBuffer href = new StringBuffer(pathToRoot);
						href.append(SmokeDoclet.getPath(thisClass, "/"));
						href.append('/');
						href.append(thisClass.name());
						href.append(".html#");
						href.append(theseFields[j].name());

						HtmlA a = new HtmlA(new String[] { "href",
								href.toString() });
						a.add(theseFields[j].name());
						code.add(a);
					} else {
						code.add(theseFields[j].name());
					}

					// A semicolon follows every entry except the last field of that class.
					if (j < theseFields.length - 1) {
						li.add(';');
					}
				}
			}

		}

		if (shownFields) {
			context.add(new HtmlHr());
		}
	}

	/**
	 * Writes a parenthesised, comma-separated parameter list. For parameters int a and String b it
	 * writes " ( int a, String b )"; with no parameters it writes " ()", because the trailing
	 * space is added only when parameters exist.
	 */
	private void summaryParams(HtmlElement context, Parameter params[],
			ExecutableMemberDoc execMemDoc) {
		context.add(" (");

		for (int j = 0; j < params.length; j++) {
			Parameter param = params[j];
			Type type = param.type();
			ClassDoc paramDoc = type.asClassDoc();
			ParameterizedType pType = type.asParameterizedType();
			String typeName = param.typeName();

			if (0 < j) {
				context.add(',');
			}

			context.add(' ');

			// When the written type name differs from the class's simple name, the written name is
			// printed as plain text instead of a link.
			if (null != typeName && null != paramDoc
					&& !typeName.equals(paramDoc.name())) {
				context.add(typeName);
			} else if (null != paramDoc) {
				context.add(SmokeDoclet.linkToClass(paramDoc, m_classDoc));
			} else {
				// A primitive or type variable: the written name keeps its dimension, less the "[]"
				// that a varargs "..." stands for.
				context.add(typeName);
			}

			// Generic arguments are appended after the base type, for example List linked followed
			// by "&lt;String&gt;".
			if (null != pType) {
				Type types[] = pType.typeArguments();

				context.add("&lt;");

				for (int i = 0; i < types.length; i++) {
					if (0 != i) {
						context.add(',');
					}

					// Each type argument is linked through its ClassDoc; one without (a
					// type variable or wildcard) is printed by name.
					context.add(null == types[i].asClassDoc() ? new HtmlTextNode(
							types[i].typeName()) : SmokeDoclet.linkToClass(
							types[i].asClassDoc(), m_classDoc));
				}

				context.add("&gt;");
			}

			// The vararg marker is placed on the last parameter only, and only when the member is
			// declared varargs.
			if (j == params.length - 1 && execMemDoc.isVarArgs()) {
				context.add("...");
			}

			context.add(' ').add(new HtmlVar(param.name()));
		}

		if (0 < params.length) {
			context.add(' ');
		}

		context.add(')');
	}

	/**
	 * Summarises the constructors defined by ths class definition
	 * 
	 * @param context
	 *            output region to which to append
	 * @param constructors
	 *            list of constructor docs
	 */
	void constructorSummary(HtmlElement context, ConstructorDoc[] constructors) {
		if (0 < constructors.length) {
			// ---------------------------------------------------------
			// Constructor Summary
			// ---------------------------------------------------------

			HtmlH2 h2 = new HtmlH2(
					new String[] { "id", "summary_constructor" });
			HtmlTable table = new HtmlTable();

			context.add(h2);
			h2.add("Constructor Summary");
			context.add(table);

			for (ConstructorDoc constructor : constructors) {
				String name = constructor.name();
				HtmlCode detail = new HtmlCode();
				Parameter params[] = constructor.parameters();
				HtmlTd blurb;

				// The row is a code cell holding the signature and a blurb cell holding the first
				// sentence.
				table.add(new HtmlTr(new HtmlTd(detail),
						blurb = new HtmlTd()));

				// The anchor '#'+name+signature matches the li id that constructorDetail writes
				// for the same constructor.
				detail.add(constructor.modifiers()).add(' ').add(
						new HtmlA(new String[] { "href",
								'#' + name + constructor.signature() }).add(
								new HtmlStrong(name)));

				summaryParams(detail, params, constructor);

				// Synthetic constructors get a fixed "(synthesised)" note instead of tag text.
				if (constructor.isSynthetic()) {
					blurb.add(new HtmlSmall("(synthesised)"));
				} else {
					SmokeDoclet.expressTags(constructor.firstSentenceTags(),
							blurb, m_classDoc);
				}
			}

			context.add(new HtmlHr());
		}
	}

	/**
	 * Summarises all methods defined by, or inherited into ths class definition
	 * 
	 * @param context
	 *            output region to which to append
	 * @param methods
	 *            list of method doc objects
	 * @param hierarchy
	 *            list of superclasses for this class
	 * @param pathToRoot
	 *            context-dependent path (URI) to documentation root
	 */
	void methodSummary(HtmlElement context, MethodDoc[] methods,
			List<ClassDoc> hierarchy, String pathToRoot) {
		// Holds name+signature keys. This class's own methods are entered first, so an inherited
		// method with the same key (an override) is not listed again; because the walk goes
		// nearest-first, the closest ancestor's copy is the one that is listed.
		Set<String> seenMethods = new HashSet<String>();
		boolean shownMethods = false;

		if (0 < methods.length) {
			// ---------------------------------------------------
			// Method Summary
			// ---------------------------------------------------

			HtmlH2 h2 = new HtmlH2(new String[] { "id", "summary_method" });
			HtmlTable table = new HtmlTable();

			shownMethods = true;

			context.add(h2);
			h2.add("Method Summary");
			context.add(table);

			for (MethodDoc method : methods) {
				String name = method.name();
				Type ret = method.returnType();
				ClassDoc retClass = ret.asClassDoc();
				Parameter params[] = method.parameters();
				HtmlCode visAndRet = new HtmlCode();
				String fullSig = name + method.signature();
				HtmlCode sig;
				HtmlDd detail;

				seenMethods.add(fullSig);

				table.add(new HtmlTr(new HtmlTd(visAndRet), new HtmlTd(
						new HtmlDl(new HtmlDt(sig = new HtmlCode()),
								detail = new HtmlDd()))));

				visAndRet.add(method.modifiers()).add(' ').add(
						null == retClass ? new HtmlTextNode(ret
								.qualifiedTypeName()) : SmokeDoclet
								.linkToClass(retClass, m_classDoc)).add(ret.dimension());

				// The anchor '#'+name+signature matches the li id that methodDetail gives the same
				// method.
				HtmlA a = new HtmlA(new String[] { "href", '#' + fullSig });
				a.add(method.name());
				sig.add(new HtmlStrong(a));
				summaryParams(sig, params, method);

				SmokeDoclet.expressTags(method.firstSentenceTags(), detail,
						m_classDoc);
			}
		}

		for (ListIterator<ClassDoc> i = hierarchy.listIterator(hierarchy.size()); i
				.hasPrevious();) {
			ClassDoc thisClass = i.previous();
			MethodDoc[] theseMethods = SmokeDoclet.sort(thisClass.methods());

			// -----
			// Methods inherited from class ...
			// -----
			if (thisClass != m_classDoc && theseMethods.length > 0) {
				// The heading and list are built ahead of time but added to the page only when
				// show becomes true, so an ancestor whose methods were all already seen or skipped
				// leaves no empty section.
				HtmlH3 h3 = new HtmlH3("Methods inherited from ");
				HtmlUl ul = new HtmlUl(new String[] { "class", "minor" });
				boolean show = false;

				h3.add(SmokeDoclet.linkToClass(thisClass, m_classDoc));

				for (int j = 0; j < theseMethods.length; j++) {
					MethodDoc thisMethod = theseMethods[j];
					String name = thisMethod.name();
					String fullSig = name + thisMethod.signature();
					HtmlLi li = new HtmlLi();
					HtmlCode code = new HtmlCode();

					if (!seenMethods.contains(fullSig)) {
						seenMethods.add(fullSig);

						// Names beginning with '<' are excluded from the list, while their keys
						// are still recorded in seenMethods.
						if (!name.startsWith("<")) {
							// Bizzarely, the doclet reflection tools list
							// 'implied' methods such as this one:

							// JSelectProduct.<clinit>?()

							// we're not interested in such things and wouldn't
							// know how to link to them regardless...

							show = true;
							ul.add(li);
							li.add(code);
							code.add(SmokeDoclet.linkToClass(thisClass,
									m_classDoc, name, fullSig));

							if (j < theseMethods.length - 1) {
								li.add(';');
							}
						}
					}
				}

				if (show) {
					context.add(h3);
					context.add(ul);
					shownMethods = true;
				}
			}

		}

		if (shownMethods) {
			context.add(new HtmlHr());
		}
	}

	/**
	 * Describes the fields defined by ths class definition
	 * 
	 * @param context
	 *            output region to which to append
	 * @param fields
	 *            list of field docs
	 */
	private void fieldDetail(HtmlElement context, FieldDoc[] fields) {
		if (0 < fields.length) {
			// ---------------------------------------------------
			// Field Detail
			// ---------------------------------------------------

			HtmlH2 h2 = new HtmlH2(new String[] { "id", "detail_field" });
			HtmlUl ul = new HtmlUl();

			context.add(h2);
			h2.add("Field Detail");
			context.add(ul);

			for (FieldDoc field : fields) {
				String name = field.name();
				HtmlDiv div = new HtmlDiv();
				Type type = field.type();
				ClassDoc typeClass = type.asClassDoc();
				HtmlLi li;

				// The li id is the bare field name, which is the target of the '#'+name links from
				// the field summary and of the inherited-field links on subclass pages.
				ul.add(li = (HtmlLi) new HtmlLi(new String[] { "id", name })
						.add(new HtmlH3(name))
						.add(new HtmlCode(field.modifiers())
								.add(' ')
								.add(null == typeClass ? new HtmlTextNode(type
										.qualifiedTypeName()) : SmokeDoclet
										.linkToClass(typeClass, m_classDoc))
								.add(type.dimension())
								.add(' ').add(new HtmlStrong(name)))
						.add(div));

				// Inline comment text goes into the div, while the block tags are appended to the
				// li after it.
				SmokeDoclet.expressTags(field.inlineTags(), div, m_classDoc);
				expressTags(field, li);
			}
		}
	}

	/**
	 * Describes the construction methods defined by ths class definition
	 * 
	 * @param context
	 *            output region to which to append
	 * @param constructors
	 *            list of constructor docs
	 */
	private void constructorDetail(HtmlElement context,
			ConstructorDoc[] constructors) {
		if (0 < constructors.length) {
			// ---------------------------------------------------------
			// Constructor Detail
			// ---------------------------------------------------------

			HtmlH2 h2 = new HtmlH2(new String[] { "id", "detail_constructor" });
			HtmlUl ul = new HtmlUl();

			context.add(h2);
			h2.add("Constructor Detail");
			context.add(ul);

			for (ConstructorDoc constructor : constructors) {
				String name = constructor.name();
				String fullSig = name + constructor.signature();
				// The id is name plus signature, the target of the constructor summary's anchor.
				HtmlLi li = new HtmlLi(new String[] { "id", fullSig });
				HtmlPre pre = new HtmlPre(constructor.modifiers() + ' ');
				HtmlDiv div = new HtmlDiv();
				Parameter params[] = constructor.parameters();

				ul.add(li);
				pre.add(new HtmlStrong(name));

				detailParams(pre, params);

				li.add(pre);
				li.add(div);

				SmokeDoclet.expressTags(constructor.inlineTags(), div,
						m_classDoc);
				expressTags(constructor, li);
			}
		}
	}

	// convenience method...
	private void detailParams(HtmlPre pre, Parameter params[]) {
		// Parameters are handled in two passes. The first collects the type markup and its visible
		// length; the second prints one parameter per line with names aligned in a column.
		String pTypes[] = new String[params.length];
		String pNames[] = new String[params.length];
		int pVisLen[] = new int[params.length];
		int pTypeLen = 0;

		pre.add(" (");

		for (int j = 0; j < params.length; j++) {
			Parameter param = params[j];
			Type paramType = param.type();
			ClassDoc paramClass = paramType.asClassDoc();
			String dimensions = paramType.dimension();
			int dimLen = dimensions.length();
			int pVisibleLen = 0;

			// For a linked type, pTypes holds the link markup while the visible length is taken
			// from the type name, so padding is based on what the reader sees, not on the markup
			// length.
			if (null == paramClass) {
				pTypes[j] = paramType.typeName();
				pVisibleLen = pTypes[j].length();
			} else {
				pTypes[j] = SmokeDoclet.linkToClass(paramClass, m_classDoc)
						.toString();
				pVisibleLen = paramClass.typeName().length();
			}

			// An array dimension is appended after a space and counted as its length plus one. For
			// example, int with dimension "[]" gives "int []" with visible length 6.
			if (0 < dimLen) {
				pTypes[j] += ' ' + dimensions;
				pVisibleLen += dimensions.length() + 1;
			}

			if (pTypeLen < pVisibleLen) {
				pTypeLen = pVisibleLen;
			}

			pNames[j] = param.name();
			pVisLen[j] = pVisibleLen;
		}

		for (int j = 0; j < params.length; j++) {
			String pType = pTypes[j];

			if (j > 0) {
				pre.add(',');
			}

			pre.add("\n\t");
			pre.add(pType);

			// The loop runs c+1 times, so the longest type gets one space and shorter ones get
			// more. With types int (3) and String (6), int gets four spaces and String gets one.
			for (int k = 0, c = (pTypeLen - pVisLen[j]); k <= c; k++) {
				pre.add(' ');
			}

			pre.add(new HtmlVar(pNames[j]));
		}

		if (0 < params.length) {
			pre.add('\n');
		}

		pre.add(')');
	}

	/**
	 * Describes the methodsn defined by ths class definition
	 * 
	 * @param context
	 *            output region to which to append
	 * @param methods
	 *            list of methods docs
	 */
	private void methodDetail(HtmlElement context, MethodDoc methods[]) {
		if (0 < methods.length) {
			HtmlH2 h2 = new HtmlH2(new String[] { "id", "detail_method" });
			HtmlUl ul = new HtmlUl();

			context.add(h2);
			h2.add("Method Detail");
			context.add(ul);

			for (MethodDoc method : methods) {
				Type ret = method.returnType();
				ClassDoc retClass = ret.asClassDoc();
				String name = method.name();
				// The id is name plus signature, matching the '#'+fullSig link in the method
				// summary.
				HtmlLi li = new HtmlLi(new String[] { "id",
						name + method.signature() });
				HtmlH3 h3 = new HtmlH3(name);
				HtmlPre pre = new HtmlPre(method.modifiers() + ' ');
				HtmlDiv div = new HtmlDiv(new String[] { "class", "comments" });
				String dim = ret.dimension();

				ul.add(li);
				li.add(h3);

				if (null == retClass) {
					pre.add(ret.qualifiedTypeName());
				} else {
					pre.add(SmokeDoclet.linkToClass(retClass, m_classDoc));
				}

				pre.add(' ');

				// A non-empty return dimension is printed after the type, followed by another
				// space, for example "int [] name".
				if (null != dim && 0 < dim.length()) {
					pre.add(dim).add(' ');
				}

				pre.add(new HtmlStrong(name));

				detailParams(pre, method.parameters());

				li.add(pre);
				li.add(div);

				SmokeDoclet.expressTags(method.inlineTags(), div, m_classDoc);
				expressTags(method, li);
			}
		}
	}

	/**
	 * Renders the block-tag groups in a fixed order; expressTag skips any empty group, so only
	 * tags that are present produce headings.
	 */
	private void expressTags(ProgramElementDoc peDoc, HtmlElement context) {
		expressTag(peDoc.tags("deprecated"), "Deprecated", context);
		expressTag(peDoc.tags("param"), "Parameters", context);
		expressTag(peDoc.tags("return"), "Returns", context);

		// Throws tags are read only from constructors and methods, through throwsTags(), rather
		// than through tags("throws").
		if (peDoc instanceof ExecutableMemberDoc) {
			// neither PackageDoc nor ClassDoc know this method!
			expressTag(((ExecutableMemberDoc) peDoc).throwsTags(), "Throws",
					context);
		}

		expressTag(peDoc.tags("see"), "See also", context);
		expressTag(peDoc.tags("author"), "Author", context);
		expressTag(peDoc.tags("version"), "Version", context);
		expressTag(peDoc.tags("since"), "Since", context);
	}

	/**
	 * Builds the list item by item and then adds the heading followed by the list. A null or empty
	 * array adds nothing.
	 */
	private void expressTag(Tag[] tags, String heading, HtmlElement context) {
		if (null != tags && 0 < tags.length) {
			HtmlUl list = new HtmlUl(new String[] { "class", "taglist" });

			for (Tag tag : tags) {
				HtmlLi li = new HtmlLi();

				// Param tags show the parameter name in code followed by its comment text, and
				// throws tags show the exception linked when it has a ClassDoc, otherwise by name.
				if (tag instanceof ParamTag) {
					ParamTag param = (ParamTag) tag;

					li.add(new HtmlCode(param.parameterName()));
					li.add(" - ");
					li.add(param.parameterComment());
				} else if (tag instanceof SeeTag) {
					SmokeDoclet.expressSeeTag((SeeTag) tag, li, m_classDoc, false);
				} else if (tag instanceof ThrowsTag) {

					ThrowsTag throwz = (ThrowsTag) tag;
					ClassDoc cDoc = throwz.exception();
					HtmlCode code = new HtmlCode();

					if (null == cDoc) {
						code.add(throwz.exceptionName());
					} else {
						code.add(SmokeDoclet.linkToClass(cDoc, m_classDoc));
					}

					li.add(code);
					li.add(' ');
					li.add(throwz.exceptionComment());
				} else {
					// Any other tag falls back to its raw text when it has no inline tags.
					// Otherwise its inline tags are walked, expanding embedded see-tags into links
					// and adding the rest as text.
					Tag subTags[] = tag.inlineTags();

					if (null == subTags) {
						li.add(tag.text());
					} else {
						for (Tag subTag : subTags) {
							if (subTag instanceof SeeTag) {
								SmokeDoclet.expressSeeTag((SeeTag) subTag, li,
										m_classDoc, false);
							} else {
								li.add(subTag.text());
							}
						}
					}
				}

				list.add(li);
			}

			context.add(new HtmlH4(heading));
			context.add(list);
		}
	}
}
