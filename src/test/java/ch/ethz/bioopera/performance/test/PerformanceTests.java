/*
 * Groups the performance module's single test class into a suite for a JUnit runner.
 */
package ch.ethz.bioopera.performance.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PerformanceTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for ch.ethz.bioopera.performance");
		suite.addTestSuite(PerformanceTest.class);
		return suite;
	}
}
