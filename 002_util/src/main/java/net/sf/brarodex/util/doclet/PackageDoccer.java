/*
 * Builds the summary page for one package and, along the way, the page of every interface,
 * ordinary class and exception in it. generate starts from the shared page skeleton and fills the
 * content area with the package comment and one sorted section for each non-empty kind. It then
 * fills the two navigation areas and writes package-summary.html under the package's path. Class
 * pages are generated from addClassType, so they are written before the summary page itself.
 */
package net.sf.brarodex.util.doclet;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;

import java.io.File;
import java.util.Locale;

class PackageDoccer {
	
	private final File m_baseDir;
	private final PackageDoc m_packageDoc;
	private final PackageDoc m_prevPackageDoc;
	private final PackageDoc m_nextPackageDoc;
	
	PackageDoccer(File baseDir, PackageDoc packageDoc, PackageDoc prevPackageDoc, PackageDoc nextPackageDoc) {
		m_packageDoc = packageDoc;
		m_baseDir = baseDir;
		m_prevPackageDoc = prevPackageDoc;
		m_nextPackageDoc = nextPackageDoc;
	}

	void generate() {
		HtmlHtml html = SmokeDoclet.pageSkeleton("Package " + m_packageDoc.name(),
				SmokeDoclet.getPathToRootFromPackage(m_packageDoc, "/"));
		HtmlElement content = html.getContent();
		HtmlElement nav1 = html.getElementById("nav1");
		HtmlElement nav2 = html.getElementById("nav2");
		HtmlA a;
		HtmlLi li;
		HtmlUl ul = new HtmlUl();
		
		// Each kind is sorted once here, and the same arrays feed both the content sections and
		// the sub-navigation, so a section and its anchor link appear only when the array is
		// non-empty.
		ClassDoc[] interfaces = SmokeDoclet.sort(m_packageDoc.interfaces());
		ClassDoc[] classes = SmokeDoclet.sort(m_packageDoc.ordinaryClasses());
		ClassDoc[] exceptions = SmokeDoclet.sort(m_packageDoc.exceptions());
		
		content.add(m_packageDoc.commentText());
		addClassType("Interfaces", interfaces, content);
		addClassType("Classes", classes, content);
		addClassType("Exceptions", exceptions, content);
		
		// Navigation
		nav1.add(new HtmlH2("Navigation"));
		nav1.add(ul);
		
		a = new HtmlA(new String[] {"href",
				SmokeDoclet.getPathToRootFromPackage(m_packageDoc, "/") + "index.html"});
		a.add("Overview");
		li = new HtmlLi();
		li.add(a);
		ul.add(li);
		
		// At either end of the package sequence the entry stays plain text instead of a link, so
		// this list always has three entries.
		if (null == m_prevPackageDoc) {
			li = new HtmlLi("Previous package");
		} else {
			// The href joins the root prefix that is also given to the skeleton, the neighbour's
			// path and package-summary.html; the title attribute carries the neighbour's full
			// name.
			a = new HtmlA(new String[] {"href", SmokeDoclet.getPathToRootFromPackage(m_packageDoc, "/")
					+ SmokeDoclet.getPath(m_prevPackageDoc) + "/package-summary.html",
					"title", m_prevPackageDoc.name()});
			a.add("Previous package");
			li = new HtmlLi();
			li.add(a);
		}
		ul.add(li);

		if (null == m_nextPackageDoc) {
			li = new HtmlLi("Next package");
		} else {
			a = new HtmlA(new String[] {"href", SmokeDoclet.getPathToRootFromPackage(m_packageDoc, "/")
					+ SmokeDoclet.getPath(m_nextPackageDoc) + "/package-summary.html",
					"title", m_nextPackageDoc.name()});
			a.add("Next package");
			li = new HtmlLi();
			li.add(a);
		}
		ul.add(li);
		
		// Package sub-nav
		nav2.add(SmokeDoclet.addSplitName(m_packageDoc.name(), new HtmlH2("Package "), '.'));
		// A fresh list for the sub-navigation; the first list stays attached to nav1.
		ul = new HtmlUl();
		nav2.add(ul);
		
		li = new HtmlLi();
		ul.add(li);
		a = new HtmlA(new String[] {"href", "#top"});
		li.add(a);
		a.add("Top");
		
		// These fragment links target the ids that addClassType puts on section headings, which
		// lower-cases "Interfaces" to "interfaces", so the heading strings and these anchors must
		// stay in step.
		if (0 < interfaces.length) {
			li = new HtmlLi();
			ul.add(li);
			a = new HtmlA(new String[] {"href", "#interfaces"});
			li.add(a);
			a.add("Interfaces");
		}
		if (0 < classes.length) {
			li = new HtmlLi();
			ul.add(li);
			a = new HtmlA(new String[] {"href", "#classes"});
			li.add(a);
			a.add("Classes");
		}
		if (0 < exceptions.length) {
			li = new HtmlLi();
			ul.add(li);
			a = new HtmlA(new String[] {"href", "#exceptions"});
			li.add(a);
			a.add("Exceptions");
		}
		
		// Written last, after addClassType has generated every class page.
		SmokeDoclet.writePage(m_baseDir, SmokeDoclet.getPath(m_packageDoc), "package-summary.html", html.toString());
	}
	
	/**
	 * Adds an h2 and a definition list for one kind, linking each class's page with its
	 * first-sentence summary, and generates that class's page; an empty array adds nothing.
	 */
	private void addClassType(String heading, ClassDoc[] classes, HtmlElement context) {
		if (0 < classes.length) {
			// The id is the heading lower-cased under a fixed Locale.UK, so it does not depend on
			// the default locale; for example "Exceptions" gives "exceptions".
			HtmlH2 h2 = new HtmlH2(new String[] {"id", heading.toLowerCase(Locale.UK)});
			HtmlDl dl = new HtmlDl();
			h2.add(heading);
			context.add(h2);
			context.add(dl);
			
			for (int i = 0; i < classes.length; i++) {
				ClassDoc thisClass = classes[i];
				// Neighbours come only from this array, so previous and next links stay within one
				// kind: with classes [A, B, C], B gets A and C, while A gets no previous link even
				// if an interface section comes before it.
				ClassDoc prevClass = i == 0 ? null : classes[i - 1];
				ClassDoc nextClass = i == classes.length - 1 ? null
						: classes[i + 1];
				ClassDoccer classDoccer = new ClassDoccer(m_baseDir, thisClass,
						prevClass, nextClass);

				HtmlDt dt = new HtmlDt();
				HtmlDd dd = new HtmlDd();
				
				// The link is the simple name plus .html, a relative URL resolved from the summary
				// page.
				HtmlA a = new HtmlA(new String[] {"href", thisClass.name() + ".html"});
				a.add(thisClass.name());
				dt.add(a);
				dl.add(dt);

				SmokeDoclet.expressTags(thisClass.firstSentenceTags(), dd, thisClass);
				dl.add(dd);

				// The class page is written while its entry is added to this listing.
				classDoccer.generate();
			}
		}
	}

}
