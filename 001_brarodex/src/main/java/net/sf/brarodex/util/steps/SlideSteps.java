/*
 * Maps a value linearly so leftEdge gives 0 and rightEdge gives 1, clamping results outside 0..1;
 * for example, edges 2 and 6 map 3 to 0.25.
 */
package net.sf.brarodex.util.steps;

public class SlideSteps implements Steps {

  protected final double m_leftEdge;
  protected final double m_rightEdge;
  
  
  public SlideSteps(final double leftEdge, final double rightEdge) {
    m_leftEdge = leftEdge;
    m_rightEdge = rightEdge;
  }
  
  
  public double getStep(final double value) {
    // Equal edges would divide by zero, so they act as a hard jump at the edge.
    if (m_leftEdge == m_rightEdge) {
      return value < m_leftEdge ? 0 : 1;
    }
    final double result = (value - m_leftEdge) / (m_rightEdge - m_leftEdge);
    if (result < 0) {
      return 0;
    }
    if (result > 1) {
      return 1;
    }
    return result;
  }
  
  
} // class
