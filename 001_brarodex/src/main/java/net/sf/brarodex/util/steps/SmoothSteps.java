/*
 * Smooths the linear 0..1 ramp from SlideSteps with the cubic 3x²−2x³, whose slope is zero at both
 * ends.
 */
package net.sf.brarodex.util.steps;

public class SmoothSteps implements Steps {

  private final SlideSteps m_slideSteps;
  
  
  public SmoothSteps(final double leftEdge, final double rightEdge) {
    m_slideSteps = new SlideSteps(leftEdge, rightEdge);
  }
    
  
  // Hermite polynomial: 3x^2-2x^3
  
  public double getStep(final double value) {
    final double slideValue = m_slideSteps.getStep(value);
    
    if (slideValue >= 1) {
      return 1;
    }
    if (slideValue <= 0) {
      return 0;
    }
    
    // Factored form of the cubic; for example, 0.25 gives 0.0625 × 2.5 = 0.15625.
    return slideValue * slideValue * (3 - 2 * slideValue);
  }
  

} // class
