/*
 * Checks SmokeDoclet in two ways: it runs through the javadoc tool on generated sources, with
 * checks on the pages and on every link, and its static helpers are called directly with fake docs
 * built as dynamic proxies. The link check visits each href in every page and requires the target
 * file to exist and, when there is a fragment, to hold an element with that id. The doc proxies
 * answer containingPackage with a package proxy, isIncluded with true and any other method with
 * the given name.
 */
package net.sf.brarodex.util.doclet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.tools.DocumentationTool;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.javadoc.LegacyDocletHost;

class SmokeDocletTest {

	/**
	 * Creates the package folders first, since Files.writeString does not create missing parent
	 * folders.
	 */
	private static void write(Path src, String file, String... lines) throws Exception {
		Path path = src.resolve(file);

		Files.createDirectories(path.getParent());
		Files.writeString(path, String.join("\n", lines));
	}

	/** Runs the javadoc tool on two small packages and checks the pages and that every link finds its target. */
	@Test
	void writesLinkedPages(@TempDir Path tmp) throws Exception {
		Path src = tmp.resolve("src"), out = tmp.resolve("out");

		// Shape's comment links to a method with a generic List and a varargs parameter, whose
		// anchor must appear as scale(java.util.List,int[]).
		write(src, "a/b/Shape.java", "package a.b;",
				"/** A shape; see {@link Circle#scale(java.util.List, int...) scaling}. */",
				"public interface Shape { /** @return the area */ double area(); }");
		// BadShape extends Exception, so the package summary should list it under exceptions.
		write(src, "a/b/BadShape.java", "package a.b;", "public class BadShape extends Exception {}");
		write(src, "a/b/Circle.java", "package a.b;", "import java.util.List;",
				"/**", " * A round {@link Shape}, {@code r<2} too.", " * @see Shape", " */",
				"public class Circle<T> implements Shape {", "\t/** The radius. */", "\tpublic double radius;",
				"\t/** Codes. */", "\tpublic int[] codes;", "\tpublic void read(byte[] header) {}",
				"\t/** Makes one.", "\t * @param radius how big", "\t * @throws BadShape if negative */",
				"\tpublic Circle(double radius) throws BadShape { this.radius = radius; }",
				"\tpublic double area() { return radius; }",
				"\t/** Scales it.", "\t * @param by factors", "\t * @return this", "\t * @see #area() */",
				"\tpublic Circle<T> scale(List<T> tags, int... by) { return this; }", "}");
		// Ring sits in another package and extends Circle, which tests links across packages and
		// inherited methods.
		write(src, "a/c/Ring.java", "package a.c;", "/** A ring. */",
				"public class Ring extends a.b.Circle<String> { public Ring() throws a.b.BadShape { super(1); } }");

		DocumentationTool tool = ToolProvider.getSystemDocumentationTool();

		// call() returns true only if the run succeeds; the packages a.b and a.c are read from the
		// written sources.
		assertTrue(tool.getTask(null, null, null, LegacyDocletHost.class, List.of("-quiet", "-legacydoclet",
				SmokeDoclet.class.getName(), "-d", out.toString(), "-sourcepath", src.toString(), "a.b", "a.c"),
				null).call());

		String index = Files.readString(out.resolve("index.html"));
		String packageB = Files.readString(out.resolve("a/b/package-summary.html"));
		String circle = Files.readString(out.resolve("a/b/Circle.html"));
		String ring = Files.readString(out.resolve("a/c/Ring.html"));

		assertTrue(Files.exists(out.resolve("a/b/Shape.html")));
		assertTrue(Files.exists(out.resolve("a/b/BadShape.html")));
		assertTrue(Files.size(out.resolve("stylesheet.css")) > 0);
		// The index lists the packages in name order, a.b before a.c.
		assertTrue(index.indexOf("href='a/b/package-summary.html'") < index.indexOf("href='a/c/package-summary.html'"));
		// The summary of a.b groups its types under interfaces, classes and exceptions, and links
		// to a.c with the package name as title.
		for (String s : new String[] { "id='interfaces'", "href='Shape.html'", "id='classes'", "href='Circle.html'",
				"id='exceptions'", "href='BadShape.html'", "href='../../a/c/package-summary.html' title='a.c'" }) {
			assertTrue(packageB.contains(s), s);
		}
		// Type parameters and {@code} text are escaped, the throws type is linked, and varargs
		// show as "int..." in the signature while the anchor id uses "int[]".
		for (String s : new String[] { "<var>radius</var>", "<code>radius</code> - how big", "Circle&lt;T&gt;",
				"<code>r&lt;2</code>", "<a href='../../a/b/BadShape.html'>BadShape</a></code> if negative",
				"<a href='../../a/b/Shape.html'>Shape</a>", "<a href='#area()'>", "id='scale(java.util.List,int[])'",
				"int... <var>by</var>", "List&lt;T&gt; <var>tags</var>", "Returns", "See also", "Makes one.",
				"int[]</code> <a href='#codes'>", "int[] <strong>codes</strong>", "byte[] <var>header</var>" }) {
			assertTrue(circle.contains(s), s);
		}
		assertTrue(Files.readString(out.resolve("a/b/Shape.html")).contains(
				"<a href='../../a/b/Circle.html#scale(java.util.List,int[])'>scaling</a>"));
		assertTrue(ring.contains("href='../../a/b/Circle.html#scale(java.util.List,int[])'"), "inherited method");

		List<Path> pages = Files.walk(out).filter(p -> p.toString().endsWith(".html")).collect(Collectors.toList());
		// Group 1 is the file part, which is empty for a link within the same page; group 2 is the
		// optional fragment after "#".
		Pattern href = Pattern.compile("href='([^'#]*)(?:#([^']*))?'");
		int links = 0;

		// The page count is fixed at 8, so an extra or missing page fails the test.
		assertEquals(8, pages.size());
		for (Path page : pages) {
			Matcher m = href.matcher(Files.readString(page));

			for (; m.find(); links++) {
				// An empty file part points at the page itself; any other part is resolved against
				// the page's folder.
				Path target = m.group(1).isEmpty() ? page : page.resolveSibling(m.group(1)).normalize();

				assertTrue(Files.exists(target), page + ": " + m.group());
				assertTrue(null == m.group(2) || Files.readString(target).contains("id='" + m.group(2) + "'"),
						page + ": " + m.group());
			}
		}
		// More than 60 links shows that the checks above did run over real content.
		assertTrue(links > 60, links + " links");
	}

	/** A fake doc whose name() is the given name; the containing package of a class is named pkg. */
	private static <T> T doc(Class<T> type, String name, String pkg) {
		// The package of a class is itself a proxy, built with a null package, so a package's
		// containingPackage is not used here.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> "containingPackage".equals(method.getName()) ? doc(PackageDoc.class, pkg, null)
						: "isIncluded".equals(method.getName()) ? true : name));
	}

	@Test
	void pathsFromPagesToTheRoot() {
		PackageDoc pkg = doc(PackageDoc.class, "net.sf.x", null);
		ClassDoc c = doc(ClassDoc.class, "Outer.Inner", "net.sf.x");

		// net.sf.x has three name parts and gives three "../", while the unnamed package gives "".
		assertEquals("../../../", SmokeDoclet.getPathToRootFromPackage(pkg, "/"));
		assertEquals("", SmokeDoclet.getPathToRootFromPackage(doc(PackageDoc.class, "", null), "/"));
		// The nested class Outer.Inner is one page inside its package folder, so the path to the
		// root matches that of the package.
		assertEquals("../../../", SmokeDoclet.getPathToRootFromClass(c, "/"));
		assertEquals("net/sf/x", SmokeDoclet.getPath(pkg));
		assertEquals("net/sf/x", SmokeDoclet.getPath(c));
		// A link from c to itself goes up to the root, then down through the package path to the
		// page, and adds "#f".
		assertEquals("<a href='../../../net/sf/x/Outer.Inner.html#f'>t</a>",
				SmokeDoclet.linkToClass(c, c, "t", "f").toString());
		// With null as the source page, the link is relative to the root.
		assertEquals("<a href='net/sf/x/Outer.Inner.html'>Outer.Inner</a>",
				SmokeDoclet.linkToClass(c, null).toString());
	}

	@Test
	void sortsByNameIgnoringCaseFirst() {
		ClassDoc[] classes = { doc(ClassDoc.class, "b", "p"), doc(ClassDoc.class, "B", "p"),
				doc(ClassDoc.class, "a", "p"), doc(ClassDoc.class, "C", "p") };
		// A clone is sorted so that classes keeps its order for the expected array; the result
		// must still be a ClassDoc[].
		ClassDoc[] sorted = SmokeDoclet.sort(classes.clone());

		assertSame(ClassDoc[].class, sorted.getClass());
		// The expected order is a, B, b, C: case is ignored first, and the tie between "b" and "B"
		// puts the upper-case name first.
		assertArrayEquals(new ClassDoc[] { classes[2], classes[1], classes[0], classes[3] }, sorted);
	}

	@Test
	void splitsNamesWhereTheyMayWrap() {
		// <wbr> follows each separator so browsers may break long names there; the newlines and
		// indentation of the HTML output are removed before comparing.
		assertEquals("<h2>Package net.<wbr>sf.<wbr>x</h2>",
				SmokeDoclet.addSplitName("net.sf.x", new HtmlH2("Package "), '.').toString().replaceAll("\\s*\n\\s*", ""));
		// Without a separator argument, a break also goes before an upper-case letter inside a
		// part, as in "Html<wbr>Element".
		assertEquals("<h2>Outer.<wbr>Html<wbr>Element</h2>",
				SmokeDoclet.addSplitName("Outer.HtmlElement", new HtmlH2()).toString().replaceAll("\\s*\n\\s*", ""));
	}
}
