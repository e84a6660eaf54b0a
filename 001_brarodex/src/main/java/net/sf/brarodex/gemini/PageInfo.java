package net.sf.brarodex.gemini;

/**
 * A fetched page: the raw content, its MIME type and the history item it belongs to.
 */
public class PageInfo
{
	private final HistoryItem m_historyItem;
	private final MimeInfo m_mimeInfo;
	/**
	 * The bytes are kept as given, not copied.
	 */
	private final byte[] m_content;
	/**
	 * Whether the page may be cached is decided by the handler that fetched it.
	 */
	private final boolean m_cacheable;

	/**
	 * @param historyItem the page's item; its Url is the cache key.
	 * @param mimeInfo the content's type.
	 * @param content the raw bytes.
	 * @param cacheable false for pages that change with input, uploads or time.
	 */
	public PageInfo(HistoryItem historyItem, MimeInfo mimeInfo, byte[] content, boolean cacheable)
	{
		m_historyItem = historyItem;
		m_mimeInfo = mimeInfo;
		m_content = content;
		m_cacheable = cacheable;
	}

	public HistoryItem getHistoryItem()
	{
		return m_historyItem;
	}

	public MimeInfo getMimeInfo()
	{
		return m_mimeInfo;
	}

	public byte[] getContent()
	{
		return m_content;
	}

	public boolean isCacheable()
	{
		return m_cacheable;
	}
}
