package net.sf.brarodex.gemini;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/**
 * Shows an image page, fitted to the width of the page view, and draws images as ASCII art.
 */
public class ImageRenderer extends PageRenderer
{
	/** from dark to light: a dark pixel gets a dense character */
	private static final String RAMP = "@%#*+=-:. ";

	private String m_imageSource;

	ImageRenderer(PageInfo pageInfo)
	{
		super(pageInfo);
	}

	/**
	 * Saves the image to a temporary file, which the page shows.
	 * @throws IOException if the content is not an image that can be read.
	 */
	@Override
	public String render(boolean plainText) throws IOException
	{
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(m_pageInfo.getContent()));
		if (null == image) {
			throw new IOException("Not a readable image");
		}

		// Wider images shrink to the page's width less the body's padding:
		int width = image.getWidth(), height = image.getHeight();
		int pageWidth = Utils.getPageWidth() - 20;
		// A page width of zero or less leaves the image at its own size. Narrower images are never
		// enlarged.
		if (pageWidth > 0 && width > pageWidth) {
			// The height is multiplied before dividing to keep the ratio with integers. For
			// example, 1600x1200 fitted to 780 gives 780x585.
			height = height * pageWidth / width;
			width = pageWidth;
		}
		// The image source is set only here, so getImageSource gives null until the page has been
		// rendered.
		m_imageSource = Utils.bytesToTempFile(m_pageInfo.getContent(), m_pageInfo.getMimeInfo().getMimeType()).toUri().toString();
		return htmlStart(Utils.getConfig()) + "<img src='" + escape(m_imageSource) + "' width='" + width + "' height='" + height + "'>"
				+ Jemi.TEXT_GEMINI_HTML_END;
	}

	@Override
	public String getImageSource()
	{
		return m_imageSource;
	}

	/**
	 * Draws an image as ASCII art: each character stands for a cell of the image.
	 * @param imageSource the image's address.
	 * @param maxWidth the most characters a line has.
	 * @param maxHeight the most lines.
	 * @param negative true to give light pixels the dense characters.
	 * @param gamma brightness is raised to this power; above 1 darkens.
	 * @param ratio a character's height over its width.
	 * @param config fonts, colours and zoom of the page.
	 * @return the page.
	 * @throws IOException if the image cannot be read.
	 */
	public static String getAsciiImagePage(String imageSource, Supplier<Integer> maxWidth, Supplier<Integer> maxHeight,
			Supplier<Boolean> negative, Supplier<Double> gamma, Supplier<Double> ratio, JemiConfig config) throws IOException
	{
		BufferedImage image = ImageIO.read(new URL(imageSource));
		if (null == image) {
			throw new IOException("Not a readable image: " + imageSource);
		}

		// The image is fitted into the box, with each cell "ratio" times as high as it is wide:
		double cellWidth = Math.max((double) image.getWidth() / maxWidth.get(), image.getHeight() / ratio.get() / maxHeight.get());
		// At least one cell each way, however small the image or large the cells.
		int columns = Math.max(1, (int) Math.round(image.getWidth() / cellWidth));
		int rows = Math.max(1, (int) Math.round(image.getHeight() / cellWidth / ratio.get()));
		// One pixel for each cell, averaged; transparent parts take the page's background:
		BufferedImage cells = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
		cells.createGraphics().drawImage(image.getScaledInstance(columns, rows, Image.SCALE_AREA_AVERAGING), 0, 0,
				Utils.parseColour(config.getProperty("background")), null);
		StringBuilder art = new StringBuilder();
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < columns; ++x) {
				int rgb = cells.getRGB(x, y);
				// These are the usual luma weights for red, green and blue; dividing by 255 gives
				// 0 to 1.
				double brightness = (0.299 * (rgb >> 16 & 0xFF) + 0.587 * (rgb >> 8 & 0xFF) + 0.114 * (rgb & 0xFF)) / 255;
				if (negative.get()) {
					brightness = 1 - brightness;
				}
				// Brightness 0 picks '@' and 1 picks the space. For example, 0.5 with gamma 1
				// gives round(4.5) = 5, which is '='.
				art.append(RAMP.charAt((int) Math.round(Math.pow(brightness, gamma.get()) * (RAMP.length() - 1))));
			}
			art.append('\n');
		}

		return htmlStart(config) + "<pre>" + escape(art.toString()) + "</pre>" + Jemi.TEXT_GEMINI_HTML_END;
	}
}
