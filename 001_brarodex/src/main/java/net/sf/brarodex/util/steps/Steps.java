package net.sf.brarodex.util.steps;

public interface Steps {

  /**
   * Results are expected to lie in 0..1.
   */
  double getStep(double value);
  // Convert the input value into a step value - this may be simply 0 or 1 for a jump step, or 
  // a linear mapping of the input value into 0..1, or smooth etc...
  
}
