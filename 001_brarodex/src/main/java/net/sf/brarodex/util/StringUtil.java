package net.sf.brarodex.util;

import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * General character string utility functions.
 */
public abstract class StringUtil {
	// Use for indent()
	public static final boolean TAGS_ONLY = true;

	/**
	 * Matches a line whose first character other than spaces and tabs is '<'.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile("^[ \t]*<");

	/**
	 * Throws even if reached by reflection, so the class can never be instantiated.
	 */
	private StringUtil() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Replaces angle brackets in given string with named HTML/XML entities.
	 *
	 * @param  source unnull source string
	 * @return            tag-escaped string
	 */
	public static String tagEscape(final String source) {
		final StringBuilder result = new StringBuilder(source);

		// Walks backwards so each replacement, which lengthens the builder, leaves the indexes of
		// unvisited characters unchanged. Example: "a<b>" gives "a&lt;b&gt;". A null source throws
		// from the StringBuilder constructor.
		for (int i  = source.length() - 1; i >= 0; i--) {
			switch (source.charAt(i)) {
			case '<':
				result.replace(i, i + 1, "&lt;");
				break;

			case '>':
				result.replace(i, i + 1, "&gt;");
				break;
			}
		}

		return result.toString();
	}

	/**
	 * Returns the string representation of given object with <code>null</code>
	 * instances converted to the empty string.
	 *
	 * @param  s  object to convert to string (or <code>null</code> instance)
	 * @return    string representation of <code>s</code> or empty string if
	 *                <code>s</code> is <code>null</code> instance
	 */
	public static String toSafeString(final Object s) {
		// Null yields the empty string rather than "null".
		return null == s ? "" : s.toString();
	}

	/**
	 * Indents each line of given string by one tab. Equivalent to
	 * <code>indent(s, 1, "\t")</code>.
	 *
	 * @param  s          maybe-empty string to indent
	 * @return            string with each line indented one tab character;
	 *                        line endings are system line endings; an empty
	 *                        string gives a single tab character
	 * @see    #indent(String, int, String)
	 * @see    #indent(String, int, String, boolean)
	 * @see    Env#NL
	 */
	public static String indent(final String s) {
		return indent(s, 1, "\t");
	}

	/**
	 * Indents each line of given string by given number of tabs.
	 * Equivalent to <code>indent(s, indent, "\t")</code>.
	 *
	 * @param  s          maybe-empty string to indent
	 * @param  indent     number of tab characters used to indent each line
	 * @return            string with each line indented the given quantity of
	 *                        tab characters; line endings are system line
	 *                        endings
	 * @see    #indent(String)
	 * @see    #indent(String, int, String, boolean)
	 * @see    Env#NL
	 */
	public static String indent(final String s, final int indent) {
		return indent(s, indent, "\t");
	}

	/**
	 * Indents each line of given string by given number of indenters.
	 * Equivalent to <code>indent(s, indent, indenter, false)</code>.
	 *
	 * @param  s          maybe-empty string to indent
	 * @param  indent     number of times <code>indenter</code> is used to
	 *                        indent each line
	 * @param  indenter   string used to indent each line
	 * @return            string with each line indented the given quantity of
	 *                        indenters; line endings are system line endings
	 * @see    #indent(String, int)
	 * @see    #indent(String, int, String, boolean)
	 * @see    Env#NL
	 */
	public static String indent(final String s, final int indent, final String indenter) {
		return indent(s, indent, indenter, false);
	}

	/**
	 * Indents lines of given string by given number of indenters.
	 *
	 * @param  s          maybe-empty string to indent
	 * @param  indent     number of times <code>indenter</code> is used to
	 *                        indent each line
	 * @param  indenter   string used to indent each line
	 * @param  tagsOnly   if <code>true</code>, indent only lines that start
	 *                        with <code>&lt;</code>, ignoring leading spaces
	 *                        and tabs
	 * @return            string with lines indented the given quantity of
	 *                        indenters; line endings are system line endings;
	 *                        an empty string gives the indent alone
	 * @see    #indent(String, int), #indent(String, int, String)
	 * @see    Env#NL
	 */
	public static String indent(final String s, final int indent, final String indenter, final boolean tagsOnly) {
		// A zero or negative indent runs no loop and leaves lines unindented.
		final StringBuilder result = new StringBuilder();
		final Scanner scanner = new Scanner(s);
		boolean first = true;

		// Scanner yields no lines for an empty string, so this case is handled apart and gives the
		// indent alone.
		if ("".equals(s)) {
			for (int i = 0; i < indent; i++) {
				result.append(indenter);
			}
		} else {
			while (scanner.hasNextLine()) {
				final String line = scanner.nextLine().replaceAll("(.*?)[\r\n]*", "$1");

				// The line separator goes only between lines, never before the first.
				if (first) {
					first = false;
				} else {
					result.append(Env.NL);
				}

				// With tagsOnly, a line such as "  <p>" is indented but "text" is not.
				if (!tagsOnly || TAG_PATTERN.matcher(line).find()) {
					for (int i = 0; i < indent; i++) {
						result.append(indenter);
					}
				}

				result.append(line);
			}
		}

		// Scanner drops a final line ending without producing an empty line, so it is restored
		// here. Example: "a\nb\n" with one tab gives "\ta", NL, "\tb", NL.
		if (s.endsWith("\r\n") || s.endsWith("\r") || s.endsWith("\n")) {
			result.append(Env.NL);
		}

		return result.toString();
	}

}
