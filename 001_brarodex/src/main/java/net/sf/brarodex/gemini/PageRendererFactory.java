package net.sf.brarodex.gemini;

import javax.imageio.ImageIO;

/**
 * Picks the renderer for a page by its MIME type.
 */
public class PageRendererFactory
{
	private PageRendererFactory()
	{
	}

	/**
	 * @param pageInfo the fetched page.
	 * @param protocolHandlerFactory the handlers of the browser showing the page.
	 * @return an image renderer for an image type that can be read, or a text renderer for any text type.
	 * @throws UnsupportedMimeType for any other type.
	 */
	public static PageRenderer getRenderer(PageInfo pageInfo, ProtocolHandlerFactory protocolHandlerFactory) throws UnsupportedMimeType
	{
		String mimeType = pageInfo.getMimeInfo().getMimeType();
		// Images are tried first, so any type that ImageIO can read gets the image renderer, even
		// a text type.
		if (ImageIO.getImageReadersByMIMEType(mimeType).hasNext()) {
			return new ImageRenderer(pageInfo);
		}
		if (mimeType.startsWith("text/")) {
			return new PageRenderer(pageInfo);
		}

		throw new UnsupportedMimeType(mimeType);
	}
}
