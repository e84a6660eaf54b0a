/*
 * Checks the easing curves of the Steps classes between two edges: 0 at the first edge, 1 at the
 * second, 0.5 halfway, and values on either side of the middle that add up to 1.
 */
package net.sf.brarodex.util.steps;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StepsTest {

	@Test
	void easingCurvesBetweenTheEdges() {
		final Steps[] steps = { new SlideSteps(2, 4), new SmoothSteps(2, 4), new SmootherSteps(2, 4), new OgeeSteps(2, 4) };
		// Values at 2.5, a quarter of the way from 2 to 4: 0.25 is straight line, and 3t² − 2t³ at
		// t = 0.25 gives 0.1875 − 0.03125 = 0.15625.
		final double[] atQuarter = { 0.25, 0.15625, 0.103515625, 0.0986 };
		for (int i = 0; i < steps.length; i++) {
			assertEquals(0, steps[i].getStep(1), 0);
			assertEquals(atQuarter[i], steps[i].getStep(2.5), 1e-4);
			assertEquals(0.5, steps[i].getStep(3), 1e-9);
			assertEquals(1 - atQuarter[i], steps[i].getStep(3.5), 1e-4);
			assertEquals(1, steps[i].getStep(5), 0);
		}
	}

	@Test
	void equalEdgesGiveAHardStep() {
		// With both edges at 3, values below 3 give 0 and 3 itself gives 1.
		final Steps step = new SlideSteps(3, 3);
		assertEquals(0, step.getStep(2.9), 0);
		assertEquals(1, step.getStep(3), 0);
	}

}
