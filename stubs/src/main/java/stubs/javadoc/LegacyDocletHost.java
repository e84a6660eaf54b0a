/*
 * Stand-in for the old javadoc tool, which ran doclets written for the com.sun.javadoc API (Java 17 has neither):
 * a doclet for the JDK's own javadoc tool that presents the documented sources through those interfaces and
 * calls start(RootDoc) of the old-style doclet named with -legacydoclet, as the old tool did.
 */
package stubs.javadoc;

import com.sun.javadoc.RootDoc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import javax.lang.model.SourceVersion;
import javax.tools.Diagnostic;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/**
 * Use: javadoc -doclet stubs.javadoc.LegacyDocletHost -docletpath &lt;this and the doclet's classes&gt;
 * -legacydoclet &lt;class&gt; [-d &lt;dir&gt;] &lt;packages or files&gt;. The -d option is handed on through
 * RootDoc.options().
 */
public class LegacyDocletHost implements Doclet {
	private Reporter m_reporter;
	private String m_docletName;
	private final List<String[]> m_options = new ArrayList<>();

	@Override
	public void init(Locale locale, Reporter reporter) {
		m_reporter = reporter;
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public Set<? extends Option> getSupportedOptions() {
		return Set.of(new HostOption("-legacydoclet", "<class>", "the com.sun.javadoc doclet to run",
				name -> m_docletName = name),
				new HostOption("-d", "<directory>", "where the doclet writes",
						dir -> m_options.add(new String[] { "-d", dir })));
	}

	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latest();
	}

	@Override
	public boolean run(DocletEnvironment env) {
		if (null == m_docletName) {
			m_reporter.print(Diagnostic.Kind.ERROR, "-legacydoclet <class> is missing");
			return false;
		}
		try {
			// Only start(RootDoc) is called, unlike the old tool, which also asked the doclet's
			// optionLength and validOptions; so the doclet's own options are refused and only -d
			// reaches RootDoc.options().
			Method start = Class.forName(m_docletName, true, getClass().getClassLoader())
					.getMethod("start", RootDoc.class);

			return (Boolean) start.invoke(null,
					new DocModel(env, m_options.toArray(new String[0][])));
		} catch (InvocationTargetException x) {
			x.getCause().printStackTrace();
			m_reporter.print(Diagnostic.Kind.ERROR, m_docletName + " failed: " + x.getCause());
		} catch (ReflectiveOperationException x) {
			m_reporter.print(Diagnostic.Kind.ERROR, "Cannot call " + m_docletName + ".start(RootDoc): " + x);
		}
		return false;
	}

	/**
	 * An option with one argument, handed to a setter.
	 */
	private static class HostOption implements Option {
		private final String m_name, m_parameters, m_description;
		private final Consumer<String> m_setter;

		HostOption(String name, String parameters, String description, Consumer<String> setter) {
			m_name = name;
			m_parameters = parameters;
			m_description = description;
			m_setter = setter;
		}

		@Override
		public int getArgumentCount() {
			return 1;
		}

		@Override
		public String getDescription() {
			return m_description;
		}

		@Override
		public Kind getKind() {
			return Kind.STANDARD;
		}

		@Override
		public List<String> getNames() {
			return List.of(m_name);
		}

		@Override
		public String getParameters() {
			return m_parameters;
		}

		@Override
		public boolean process(String option, List<String> arguments) {
			m_setter.accept(arguments.get(0));
			return true;
		}
	}
}
