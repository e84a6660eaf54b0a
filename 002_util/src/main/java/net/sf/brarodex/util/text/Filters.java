/*
 * Text filters usable from the command line: main reads all of standard input and applies the
 * filter named by the first argument. lineUp pads lines so that the first match of a pattern
 * starts in the same column on every line that has a match. Lines without a match pass through
 * unchanged.
 */
package net.sf.brarodex.util.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.brarodex.util.Env;

public class Filters {
	
	protected Filters() {
		throw new UnsupportedOperationException();
	}
	
	public static void main(String[] args) {
		try (BufferedReader stdin = new BufferedReader(new InputStreamReader(
				System.in));) {
			// args[0] names the filter and, for lineUp, args[1] is the pattern; an unknown name
			// prints a message instead of filtered output.
			switch (args[0]) {
			case "lineUp":
				System.out.println(lineUp(readString(stdin), args[1]));
				break;
			default:
				System.out.println("Unexpected filter command \"" + args[0]
						+ '"');
			}
		} catch (IOException x) { System.out.println(x); x.printStackTrace(); }
	}
	
	/**
	 * Puts Env.NL after every line, so the result ends with a separator unless the input is empty.
	 */
	private static String readString(BufferedReader in) throws IOException {
		StringBuilder buf = new StringBuilder();
		String line;
		while (null != (line = in.readLine())) {
			buf.append(line).append(Env.NL);
		}
		return buf.toString();
	}
	
	public static String lineUp(String source, String pattern) {
		// Splitting on any of the three line-break forms drops trailing empty strings, so the
		// final separator added by readString does not produce an extra empty line.
		String[] lines = source.split("\\r\\n|\\r|\\n");
		int pos = 0;
		StringBuffer result = new StringBuffer();
		// A leading slash marks the rest as a regular expression, and anything else is quoted and
		// matched literally; for example "/=+" matches one or more equals signs, while "=+"
		// matches that two-character text.
		Pattern p = Pattern.compile(pattern.startsWith("/") ? pattern.substring(1)
				: Pattern.quote(pattern));
		Matcher[] ms = new Matcher[lines.length];
		// scan the lines for the pattern, to get the match position
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			Matcher m = p.matcher(line);
			if (m.find()) {
				// pos ends as the largest first-match column, and each matcher is kept so the
				// second pass can reuse the state of its find.
				int linePos = m.start();
				ms[i] = m;
				// record the position to which we should align the match
				if (linePos > pos) pos = linePos;
			}
		}
		
		for (int i = 0; i < lines.length; i++) {
			String oldLine = lines[i];
			Matcher m = ms[i];
			// Separators go only between lines, so the result has no trailing line break.
			if (i > 0) result.append(Env.NL);
			if (null == m) {
				result.append(oldLine);
			} else {
				int linePos = m.start();
				// appendReplacement copies the text before the match and then the padding in place
				// of the match; for example, lines "a = 1" and "bbb = 2" with "=" give pos 4, so
				// the first line gets 2 spaces and becomes "a   = 1".
				m.appendReplacement(result, repeat(' ', pos - linePos));
				// The match itself was replaced by padding above, so it is appended again before
				// appendTail adds the rest of the line.
				result.append(m.group(0));
				m.appendTail(result);
			}
		}
		return result.toString();
	}
	
	private static String repeat(char c, int length) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < length; i++) {
			buf.append(c);
		}
		return buf.toString();
	}
	
	
}
