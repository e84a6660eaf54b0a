package net.sf.brarodex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits command line arguments into flags, which start with a prefix, and names, which don't.
 */
public class ArgsHandler
{
	private final Set<String> m_flags = new HashSet<>();
	private final List<String> m_names = new ArrayList<>();

	/**
	 * Flags start with "-".
	 * @param args the command line arguments.
	 */
	public ArgsHandler(String[] args)
	{
		this(Collections.emptySet(), "-", args);
	}

	/**
	 * @param valued names of the options whose value is the argument after them.
	 * @param prefix what a flag starts with, such as "--".
	 * @param args the command line arguments.
	 */
	public ArgsHandler(Set<String> valued, String prefix, String[] args)
	{
		for (int i = 0; i < args.length; i++) {
			// A bare prefix, such as "-" alone, counts as a name.
			if (args[i].startsWith(prefix) && args[i].length() > prefix.length()) {
				String flag = args[i].substring(prefix.length());
				m_flags.add(flag);
				// The next argument is skipped and not kept; if the valued flag comes last, the
				// loop just ends.
				if (valued.contains(flag))
					i++;
			}
			else
				m_names.add(args[i]);
		}
	}

	/**
	 * @param name the flag without its prefix.
	 * @return true if the flag was given.
	 */
	public boolean getFlag(String name)
	{
		return m_flags.contains(name);
	}

	/**
	 * @param i index among the arguments that are not flags.
	 * @return the argument, or null if there are not that many.
	 */
	public String getName(int i)
	{
		return i < m_names.size() ? m_names.get(i) : null;
	}

	/** @return the arguments that are not flags, in order. */
	public List<String> getNames()
	{
		// The list itself is returned, so changes to it show in getName.
		return m_names;
	}
}
