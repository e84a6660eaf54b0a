package net.sf.brarodex.gemini;

import java.util.Locale;

/**
 * A MIME type with its parameters, as a server gives it, for example "text/gemini; charset=utf-8".
 */
public class MimeInfo
{
	private final String m_meta;
	private final String m_mimeType;

	/** @param meta the type and any parameters, separated by ";" */
	public MimeInfo(String meta)
	{
		// A null meta throws here.
		m_meta = meta.trim();
		int semicolon = m_meta.indexOf(';');
		// For example, "Text/Gemini; charset=utf-8" gives "text/gemini", while toString keeps the
		// whole trimmed text.
		m_mimeType = (semicolon < 0 ? m_meta : m_meta.substring(0, semicolon)).trim().toLowerCase(Locale.ROOT);
	}

	/** @return the type alone, in lower case, such as "text/gemini" */
	public String getMimeType()
	{
		return m_mimeType;
	}

	/** @return the type with its parameters */
	@Override
	public String toString()
	{
		return m_meta;
	}
}
