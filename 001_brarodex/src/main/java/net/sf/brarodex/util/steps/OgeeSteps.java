/*
 * Turns a value into an S-shaped step from 0 to 1: SlideSteps scales it linearly between the
 * edges, then the lower half follows a circular arc up from 0 and the upper half the mirrored arc
 * down from 1.
 */
package net.sf.brarodex.util.steps;

public class OgeeSteps implements Steps {

  /**
   * The radius squared is 1/3 so the arcs meet at 0.5: at x = 0.5, sqrt(1/3 − 1/4) = r/2, giving
   * (r − r/2)/r = 0.5.
   */
  private static final double OGEE_RADIUS = Math.sqrt(1/3d);
  private static final double OGEE_RADIUS_SQUARED = OGEE_RADIUS * OGEE_RADIUS;
  private static final double INVERSE_OGEE_RADIUS = 1 / OGEE_RADIUS;
  
  private final SlideSteps m_slideSteps;
  
  
  public OgeeSteps(final double leftEdge, final double rightEdge) {
    m_slideSteps = new SlideSteps(leftEdge, rightEdge);
  }
  
  
  public double getStep(final double value) {
    final double slideValue = m_slideSteps.getStep(value);
    
    if (slideValue >= 1) {
      return 1;
    }
    if (slideValue <= 0) {
      return 0;
    }
    
    final boolean leftCircle = slideValue <= 0.5;
    final double ogeeX = leftCircle ? slideValue : 1-slideValue;
    final double ogeeYscaled = (OGEE_RADIUS - Math.sqrt(OGEE_RADIUS_SQUARED - ogeeX * ogeeX)) * INVERSE_OGEE_RADIUS;
    return (leftCircle ? ogeeYscaled : 1 - ogeeYscaled);
  }
  
  
} // class
