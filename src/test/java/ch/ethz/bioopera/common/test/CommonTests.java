/*
 * Gathers the common package's CommonTest into one JUnit suite.
 */
package ch.ethz.bioopera.common.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CommonTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for ch.ethz.bioopera.common");
		suite.addTestSuite(CommonTest.class);
		return suite;
	}
}
