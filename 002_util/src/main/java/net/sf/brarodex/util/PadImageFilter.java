package net.sf.brarodex.util;

import java.awt.image.ImageFilter;

/**
 * Filter to pad a source image by enlarging its dimensions
 * on the right and at the bottom.
 */
public class PadImageFilter
    extends ImageFilter
    {
    // >> Fields
    
    final int m_right;
    final int m_bottom;
    
    // >> Constructors
    
    /**
     * Constructor.
     * @param right the number of pixels to add to the width
     * @param bottom the number of pixels to add to the height
     */
    public PadImageFilter(int right, int bottom)
        {
        m_right = right;
        m_bottom = bottom;
        }
    
    // >> Methods
    
    /**
     * Override this method to set the new bounds.
     * @param w the picture width
     * @param h picture height
     */
    public void setDimensions(int w, int h)
        { consumer.setDimensions(w + m_right, h + m_bottom); }
    }
