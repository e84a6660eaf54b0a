/*
 * Smooths the linear 0..1 ramp from SlideSteps with the quintic 6x⁵−15x⁴+10x³, whose slope and
 * curvature are zero at both ends.
 */
package net.sf.brarodex.util.steps;

public class SmootherSteps implements Steps {

  private final SlideSteps m_slideSteps;
  
  
  public SmootherSteps(final double leftEdge, final double rightEdge) {
    m_slideSteps = new SlideSteps(leftEdge, rightEdge);
  }
  
  
  // Hermite polynomial: 6x^5-15x^4+10x^3
  
  public double getStep(final double value) {
    final double slideValue = m_slideSteps.getStep(value);
    
    if (slideValue >= 1) {
      return 1;
    }
    if (slideValue <= 0) {
      return 0;
    }
    
    // Horner form: 0.5 gives 0.125 × (0.5 × (3 − 15) + 10) = 0.125 × 4 = 0.5.
    return slideValue * slideValue * slideValue * (slideValue * (slideValue * 6 - 15) + 10); 
  }
  
  
} // class
