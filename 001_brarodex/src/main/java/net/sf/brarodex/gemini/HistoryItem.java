package net.sf.brarodex.gemini;

/**
 * One visited page: its address, title and scroll position, and any data uploaded to it.
 */
public class HistoryItem
{
	/**
	 * The title, address and upload are fixed for the item; only the scroll point changes, as the
	 * reader moves about the page.
	 */
	private final String m_title;
	private final Url m_url;
	private int m_scrollPoint;
	/** Spartan upload data, or null */
	private final byte[] m_upload;

	public HistoryItem(String title, Url url, int scrollPoint)
	{
		this(title, url, scrollPoint, null);
	}

	/** @param upload the data to send with a Spartan request, or null */
	public HistoryItem(String title, Url url, int scrollPoint, byte[] upload)
	{
		m_title = title;
		m_url = url;
		m_scrollPoint = scrollPoint;
		m_upload = upload;
	}

	public String getTitle()
	{
		return m_title;
	}

	public Url getUrl()
	{
		return m_url;
	}

	public int getScrollPoint()
	{
		return m_scrollPoint;
	}

	public void setScrollPoint(int scrollPoint)
	{
		m_scrollPoint = scrollPoint;
	}

	/** @return the data to upload, or null */
	public byte[] getUpload()
	{
		// The array is returned as the item holds it, so a change to it changes what a later fetch
		// sends.
		return m_upload;
	}

	/**
	 * @return true if the page's content is ready-made HTML to show as it is. No handler makes
	 *         such pages, so this is false.
	 */
	public boolean isLiteralContent()
	{
		return false;
	}

	/** @return the image behind a ready-made page; null, as there are no such pages */
	public String getImageSource()
	{
		return null;
	}
}
