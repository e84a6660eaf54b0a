package net.sf.brarodex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a command line into its arguments.
 */
public final class CommandLineParser
{
	private CommandLineParser() { throw new UnsupportedOperationException(); }

	/**
	 * Splits at blanks outside double quotes. The quotes are removed, so
	 * {@code open "My file.txt"} gives {@code open} and {@code My file.txt}.
	 * @param commandLine the command line
	 * @return the arguments
	 */
	public static String[] parse(String commandLine)
	{
		List<String> result = new ArrayList<>();
		StringBuilder arg = new StringBuilder();
		boolean inQuotes = false;
		// True once the current argument has begun, so a quoted empty string is kept.
		boolean inArg = false;
		for (char c : commandLine.toCharArray()) {
			// A quote can sit inside a word: a"b c"d gives "ab cd", and a quote character itself
			// can't be given.
			if (c == '"') {
				inQuotes = !inQuotes;
				inArg = true;
			}
			else if (Character.isWhitespace(c) && !inQuotes) {
				// Several blanks in a row give no empty arguments.
				if (inArg)
					result.add(arg.toString());
				arg.setLength(0);
				inArg = false;
			}
			else {
				arg.append(c);
				inArg = true;
			}
		}
		// An unclosed quote runs to the end of the line, and the last argument is kept.
		if (inArg)
			result.add(arg.toString());
		return result.toArray(new String[0]);
	}
}
