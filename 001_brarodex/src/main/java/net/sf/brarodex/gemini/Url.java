package net.sf.brarodex.gemini;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An address, absolute (with a protocol) or relative. Unlike java.net.URL it takes any scheme, and
 * text with no scheme (a bare domain or search words) parses with a null protocol.
 * toString gives the parts back exactly as they were parsed.
 */
public class Url
{
	/** the RFC 3986 split: scheme, authority, path, query, fragment (a missing part is null) */
	private static final Pattern URL_PATTERN =
		Pattern.compile("(?:([a-zA-Z][-a-zA-Z0-9+.]*):)?(?://([^/?#]*))?([^?#]*)(?:\\?([^#]*))?(?:#(.*))?", Pattern.DOTALL);
	/**
	 * Any user part before "@" is skipped. The host may be an IPv6 literal in brackets, and the
	 * port may be empty.
	 */
	private static final Pattern AUTHORITY_PATTERN = Pattern.compile("(?:[^@]*@)?(\\[[^\\]]*\\]|[^:]*)(?::(\\d*))?");

	private final String m_protocol;
	private final String m_authority;
	private final String m_host;
	private final int m_port;
	private final String m_path;
	private final String m_query;
	private final String m_fragment;

	private Url(String protocol, String authority, String path, String query, String fragment) throws MalformedURLException
	{
		m_protocol = protocol;
		m_authority = authority;
		m_path = path;
		m_query = query;
		m_fragment = fragment;
		if (null == authority) {
			m_host = null;
			m_port = -1;
		} else {
			Matcher matcher = AUTHORITY_PATTERN.matcher(authority);
			if (!matcher.matches()) {
				throw new MalformedURLException("Bad host or port: " + authority);
			}

			m_host = matcher.group(1);
			String port = matcher.group(2);
			// An empty port gives -1. A port too large for an int throws NumberFormatException.
			m_port = null == port || port.isEmpty() ? -1 : Integer.parseInt(port);
		}
	}

	/**
	 * @param text an absolute URL, a relative reference or text with no scheme.
	 * @return the parsed address.
	 * @throws MalformedURLException if the host and port part can't be read.
	 */
	public static Url parse(String text) throws MalformedURLException
	{
		Matcher matcher = URL_PATTERN.matcher(text);
		matcher.matches(); // every text matches, as each part is optional
		return new Url(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4), matcher.group(5));
	}

	/** @return the scheme, such as "gemini", or null if there is none */
	public String getProtocol()
	{
		return m_protocol;
	}

	/** @return the host, or null if there is no "//" part */
	public String getHost()
	{
		return m_host;
	}

	/** @return the port, or -1 if none is given */
	public int getPort()
	{
		return m_port;
	}

	/** @return the path, "/" at a capsule's root; may be empty */
	public String getPath()
	{
		return m_path;
	}

	/** @return the part after "?", or null */
	public String getQuery()
	{
		return m_query;
	}

	/**
	 * @return this address with the given query and no fragment.
	 * @param query the new query, or null for none.
	 */
	public Url withQuery(String query) throws MalformedURLException
	{
		return new Url(m_protocol, m_authority, m_path, query, null);
	}

	/** @return the address one folder up, or an equal address if there is nothing higher */
	public Url getParent() throws MalformedURLException
	{
		// For example, "/a/b/c" and "/a/b/" both give "/a/". A path of "/" or "" has no slash
		// before its end, so the same address comes back. Query and fragment are dropped.
		int end = m_path.endsWith("/") ? m_path.length() - 1 : m_path.length();
		int slash = m_path.lastIndexOf('/', end - 1);
		if (slash < 0) {
			return this;
		}

		return new Url(m_protocol, m_authority, m_path.substring(0, slash + 1), null, null);
	}

	/**
	 * Resolves this address (a relative reference) against a base, as RFC 3986 section 5.2 sets out.
	 * @param base the absolute address this one is relative to.
	 * @return the absolute address.
	 */
	public Url makeAbsoluteUrl(Url base) throws MalformedURLException
	{
		// An address with a scheme keeps all its own parts; only its dot segments are removed.
		if (null != m_protocol) {
			return new Url(m_protocol, m_authority, removeDotSegments(m_path), m_query, m_fragment);
		}

		if (null != m_authority) {
			return new Url(base.m_protocol, m_authority, removeDotSegments(m_path), m_query, m_fragment);
		}

		// A reference with only a query or fragment keeps the base's path. For example, "#top"
		// gives the base address with fragment "top".
		if (m_path.isEmpty()) {
			return new Url(base.m_protocol, base.m_authority, base.m_path, null == m_query ? base.m_query : m_query, m_fragment);
		}

		String path;
		if (m_path.startsWith("/")) {
			path = m_path;
		} else if (null != base.m_authority && base.m_path.isEmpty()) {
			path = "/" + m_path;
		} else {
			// The base's last segment is replaced. For example, "/x/y.gmi" with "z.gmi" gives
			// "/x/z.gmi".
			path = base.m_path.substring(0, base.m_path.lastIndexOf('/') + 1) + m_path;
		}

		return new Url(base.m_protocol, base.m_authority, removeDotSegments(path), m_query, m_fragment);
	}

	/** drops "." and ".." segments from a path */
	private static String removeDotSegments(String path)
	{
		StringBuilder output = new StringBuilder();
		String input = path;
		// Each step consumes the front of the input. For example, "/a/b/../c/./d" gives "/a/c/d".
		while (!input.isEmpty()) {
			if (input.startsWith("../") || input.startsWith("./")) {
				input = input.substring(input.indexOf('/') + 1);
			} else if (input.startsWith("/./") || input.equals("/.")) {
				input = "/" + input.substring(Math.min(3, input.length()));
			} else if (input.startsWith("/../") || input.equals("/..")) {
				input = "/" + input.substring(Math.min(4, input.length()));
				// ".." removes the last output segment; at the root the output stays empty.
				output.setLength(Math.max(0, output.lastIndexOf("/")));
			} else if (input.equals(".") || input.equals("..")) {
				input = "";
			} else {
				// The search starts at index 1, so a leading "/" stays with its segment.
				int next = input.indexOf('/', 1);
				int end = next < 0 ? input.length() : next;
				output.append(input, 0, end);
				input = input.substring(end);
			}
		}

		return output.toString();
	}

	@Override
	public String toString()
	{
		return (null == m_protocol ? "" : m_protocol + ":") + (null == m_authority ? "" : "//" + m_authority) + m_path
				+ (null == m_query ? "" : "?" + m_query) + (null == m_fragment ? "" : "#" + m_fragment);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Url && toString().equals(other.toString());
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}
}
