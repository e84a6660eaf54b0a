package net.sf.brarodex.util.doclet;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.brarodex.util.Log;

/**
 * A doclet writing API pages: index.html listing the packages, a package-summary.html per package and a page
 * per class (through PackageDoccer and ClassDoccer), help-doc.html and the stylesheet the pages link. The
 * output folder is given with -d.
 * 
 * @see PackageDoccer
 */
public class SmokeDoclet {
	private static final String STYLESHEET = "stylesheet.css";

	/**
	 * The trailing empty string makes the joined stylesheet end with a newline.
	 */
	private static final String CSS = String.join("\n",
			"body { margin: 0; font-family: sans-serif; }",
			"#nav1, #nav2 { float: left; clear: left; width: 14em; padding: 0 1em; font-size: small; }",
			"#content { margin-left: 17em; padding: 0 1em 1em; border-left: 1px solid #ccc; }",
			"#tail { color: gray; }",
			"h2 { border-bottom: 1px solid #ccc; }",
			"ul.minor li { display: inline; }",
			"ul.taglist { list-style: none; }",
			"div.comments { margin-left: 2em; }", "");

	/**
	 * Headings and paragraphs of the help page.
	 */
	private static final String[][] HELP = {
			{ "Overview", "The overview page lists each package with the first sentence of its comment." },
			{ "Package", "A package page shows the package comment and lists its interfaces, classes and "
					+ "exceptions, each with its first sentence." },
			{ "Class", "A class page shows the class's superclasses and declaration and its comment, then "
					+ "summaries of its nested classes, fields, constructors and methods, with those it inherits, "
					+ "and the detail of each field, constructor and method." },
			{ "Navigation", "The left column links to the overview, the package, this page and the previous "
					+ "and next package or class, and to the sections of the page." } };

	/**
	 * Ignoring case first puts "apple" before "Banana". The case-sensitive tie-break gives names
	 * that differ only in case a fixed order.
	 */
	private static final Comparator<Object> s_byName = Comparator
			.comparing(SmokeDoclet::sortName, String.CASE_INSENSITIVE_ORDER)
			.thenComparing(SmokeDoclet::sortName);

	/**
	 * Writes the pages; called by the javadoc tool.
	 * 
	 * @param root
	 *            the documented classes and the options
	 * @return true
	 */
	public static boolean start(RootDoc root) {
		// Without -d the pages go into the current folder.
		File baseDir = new File(".");
		// Each package is kept once however many classes it holds, in first-seen order until
		// sorted.
		Set<PackageDoc> packageSet = new LinkedHashSet<PackageDoc>();

		for (String[] option : root.options()) {
			// An option array has its name first and, for -d, the folder second; a later -d
			// overrides an earlier one.
			if ("-d".equals(option[0])) {
				baseDir = new File(option[1]);
			}
		}

		for (ClassDoc classDoc : root.classes()) {
			packageSet.add(classDoc.containingPackage());
		}

		// Sorted before the loop so the previous and next links follow name order.
		PackageDoc packages[] = sort(packageSet.toArray(new PackageDoc[0]));

		writeIndex(baseDir, packages);

		for (int i = 0; i < packages.length; i++) {
			// The first package gets null for previous and the last gets null for next.
			new PackageDoccer(baseDir, packages[i], 0 == i ? null : packages[i - 1],
					i == packages.length - 1 ? null : packages[i + 1]).generate();
		}

		writeHelp(baseDir);
		// The stylesheet sits in the root, and every page reaches it through its own path to the
		// root.
		writePage(baseDir, "", STYLESHEET, CSS);

		// True is returned even when some page failed to write; failures show only in the log.
		return true;
	}

	private static void writeIndex(File baseDir, PackageDoc[] packages) {
		HtmlHtml html = pageSkeleton("Overview", "");
		HtmlElement content = html.getContent();
		HtmlDl dl = new HtmlDl();

		content.add(new HtmlH2("Packages"));
		content.add(dl);

		for (PackageDoc packageDoc : packages) {
			// Index links are relative to the root, e.g. "net/sf/x/package-summary.html" for
			// package net.sf.x.
			HtmlA a = new HtmlA(new String[] { "href", getPath(packageDoc) + "/package-summary.html" });
			HtmlDd dd = new HtmlDd();

			a.add(packageDoc.name());
			dl.add(new HtmlDt(a));
			dl.add(dd);
			// Null because the index page is in the root folder.
			expressTags(packageDoc.firstSentenceTags(), dd, null);
		}

		addNavigation(html, "Overview");
		writePage(baseDir, "", "index.html", html.toString());
	}

	private static void writeHelp(File baseDir) {
		HtmlHtml html = pageSkeleton("Help", "");
		HtmlElement content = html.getContent();

		for (String[] section : HELP) {
			content.add(new HtmlH2(section[0]));
			content.add(new HtmlP(section[1]));
		}

		addNavigation(html, "Help");
		writePage(baseDir, "", "help-doc.html", html.toString());
	}

	/**
	 * Fills the navigation of a page in the root folder: links to the overview and the help page, the current
	 * one unlinked, and the footer.
	 */
	private static void addNavigation(HtmlHtml html, String current) {
		HtmlElement nav1 = html.getElementById("nav1");
		HtmlUl ul = new HtmlUl();

		nav1.add(new HtmlDiv(new String[] { "style", "margin: 1em" }).add(getHeader()));
		nav1.add(new HtmlH2("Navigation"));
		nav1.add(ul);

		for (String[] page : new String[][] { { "Overview", "index.html" }, { "Help", "help-doc.html" } }) {
			HtmlLi li = new HtmlLi();

			// The current page is shown bold and unlinked.
			li.add(page[0].equals(current) ? new HtmlStrong(page[0])
					: new HtmlA(new String[] { "href", page[1] }).add(page[0]));
			ul.add(li);
		}

		html.getElementById("nav2").add(new HtmlP(new String[] { "id", "tail" }).add(getFooter()));
	}

	/**
	 * @param title
	 *            the page title, also its h1 heading
	 * @param pathToRoot
	 *            from the page to the output root, e.g. "../../"
	 * @return a new page with empty navigation and content regions
	 */
	static HtmlHtml pageSkeleton(String title, String pathToRoot) {
		// For example, "../../" gives "../../stylesheet.css".
		return new HtmlHtml(title, pathToRoot + STYLESHEET);
	}

	static HtmlElement getHeader() {
		return new HtmlStrong("API documentation");
	}

	static HtmlElement getFooter() {
		return new HtmlSmall("Generated by SmokeDoclet");
	}

	/**
	 * @return ".." and sep once per part of the package name ("" for the unnamed package): the way from the
	 *         package's folder back to the root
	 */
	static String getPathToRootFromPackage(PackageDoc packageDoc, String sep) {
		String name = packageDoc.name();
		String result = "";

		// The unnamed package needs the special case because "".split gives one part. "net.sf.x"
		// gives three parts, so "../../../" with sep "/".
		for (int i = name.isEmpty() ? 0 : name.split("\\.").length; 0 < i; i--) {
			result += ".." + sep;
		}

		return result;
	}

	/**
	 * @return the way from a class's page back to the root; the page is in its package's folder
	 */
	static String getPathToRootFromClass(ClassDoc classDoc, String sep) {
		return getPathToRootFromPackage(classDoc.containingPackage(), sep);
	}

	/**
	 * @return the package's folder from the root, e.g. "net/sf/x", without a trailing '/'
	 */
	static String getPath(PackageDoc packageDoc) {
		return packageDoc.name().replace('.', '/');
	}

	/**
	 * @return the folder of the class's page from the root
	 */
	static String getPath(ClassDoc classDoc) {
		return getPath(classDoc.containingPackage());
	}

	static String getPath(ClassDoc classDoc, String sep) {
		// Unlike getPath(ClassDoc), the separator is chosen by the caller.
		return classDoc.containingPackage().name().replace(".", sep);
	}

	private static String sortName(Object o) {
		// Anything that is not a Doc must be a Type, or the cast fails.
		return o instanceof Doc ? ((Doc) o).name() : ((Type) o).typeName();
	}

	/**
	 * Sorts by name (docs) or type name (types), ignoring case first; entries of the same name keep their
	 * order.
	 * 
	 * @return a, sorted in place
	 */
	static <T> T[] sort(T[] a) {
		// Arrays.sort on objects is stable, so equal names keep their order.
		Arrays.sort(a, s_byName);

		return a;
	}

	/**
	 * Writes a page, reporting a failure in the log.
	 */
	static void writePage(File baseDir, String relDir, String fileName, String html) {
		try {
			new PageSaver(new File(baseDir, relDir), fileName, html).save();
		} catch (IOException x) {
			// The failure is logged, and the remaining pages are still written.
			Log.getInstance().error("Could not write " + fileName, x);
		}
	}

	static HtmlElement linkToClass(ClassDoc target, ClassDoc from) {
		return linkToClass(target, from, target.name());
	}

	static HtmlElement linkToClass(ClassDoc target, ClassDoc from, String text) {
		return linkToClass(target, from, text, null);
	}

	/**
	 * @param target
	 *            the class linked to; if it is not documented here (it has no page) the text is returned
	 *            unlinked
	 * @param from
	 *            the class whose page the link is on, or null for a page in the root folder
	 * @param anchor
	 *            the fragment of the target page, or null
	 * @return an inline element: the link or the text
	 */
	static HtmlElement linkToClass(ClassDoc target, ClassDoc from, String text, String anchor) {
		if (!target.isIncluded()) {
			return new HtmlTextNode(text);
		}

		// From a class page the path first climbs to the root. From a class in a.b to class X in c
		// it is "../../c/X.html", with "#" and the anchor after.
		HtmlA a = new HtmlA(new String[] { "href",
				(null == from ? "" : getPathToRootFromClass(from, "/")) + getPath(target, "/") + '/'
						+ target.name() + ".html" + (null == anchor ? "" : '#' + anchor) });

		a.add(text);

		return a;
	}

	/**
	 * Appends a name, with a break point after each sep so that it can wrap.
	 * 
	 * @return target
	 */
	static HtmlElement addSplitName(String name, HtmlElement target, char sep) {
		// The lookbehind splits after each sep and keeps it, so "a/b" becomes "a/<wbr>b"; quoting
		// makes a sep like '.' literal.
		return splitName(name, target, "(?<=" + Pattern.quote(String.valueOf(sep)) + ")");
	}

	/**
	 * Appends a name, with break points after each '.' and between the words of a camel-case name.
	 * 
	 * @return target
	 */
	static HtmlElement addSplitName(String name, HtmlElement target) {
		// "java.util.getFooBar" becomes "java.<wbr>util.<wbr>get<wbr>Foo<wbr>Bar".
		return splitName(name, target, "(?<=\\.)|(?<=\\p{Ll})(?=\\p{Lu})");
	}

	private static HtmlElement splitName(String name, HtmlElement target, String breaks) {
		// A name with no break points is added whole.
		return target.add(String.join("<wbr>", name.split(breaks)));
	}

	/**
	 * Renders comment text (which is HTML), code and literal tags, and links.
	 * 
	 * @param ctx
	 *            a block element to append to
	 * @param relativeTo
	 *            the class whose page this is on, or null for a page in the root folder
	 */
	static void expressTags(Tag[] tags, HtmlElement ctx, ClassDoc relativeTo) {
		for (Tag tag : tags) {
			if (tag instanceof SeeTag) {
				// Only @linkplain is plain; @link and @see links get code font.
				expressSeeTag((SeeTag) tag, ctx, relativeTo, "@linkplain".equals(tag.name()));
			} else if ("@code".equals(tag.name())) {
				// Code and literal text is escaped, while other comment text is HTML and is added
				// as it is.
				ctx.add(new HtmlCode(escape(tag.text())));
			} else if ("@literal".equals(tag.name())) {
				ctx.add(escape(tag.text()));
			} else {
				ctx.add(tag.text());
			}
		}
	}

	/**
	 * Renders a link to the class or member a tag refers to, its label or reference as the text; a tag
	 * referring to nothing documented gives its label or text alone.
	 * 
	 * @param plain
	 *            false to show the link in code font
	 */
	static void expressSeeTag(SeeTag tag, HtmlElement ctx, ClassDoc relativeTo, boolean plain) {
		ClassDoc target = tag.referencedClass();
		MemberDoc member = tag.referencedMember();
		// Without a label, "#foo" shows as "foo" and "Cls#foo" as "Cls.foo".
		String text = tag.label().isEmpty() ? tag.text().replaceFirst("^#", "").replace('#', '.') : tag.label();

		if (null == target) {
			ctx.add(text);
		} else {
			// For a method or constructor the anchor is its name followed by its signature; for a
			// field it is the name alone.
			HtmlElement link = linkToClass(target, relativeTo, text, null == member ? null
					: member.name() + (member instanceof ExecutableMemberDoc
							? ((ExecutableMemberDoc) member).signature() : ""));

			ctx.add(plain ? link : new HtmlCode(link));
		}
	}

	private static String escape(String text) {
		// "&" must be replaced first, or the entities made for "<" and ">" would be escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
