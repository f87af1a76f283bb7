/*
 * Gathers the kernel's JUnit test classes into one suite so that a runner can execute all five
 * together.
 */
package ch.ethz.bioopera.kernel.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class KernelTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for ch.ethz.bioopera.kernel");
		suite.addTestSuite(ConsoleTest.class);
		suite.addTestSuite(ProcessTest.class);
		suite.addTestSuite(RulesTest.class);
		suite.addTestSuite(TSpacesTest.class);
		suite.addTestSuite(JdbcMemoryTest.class);
		return suite;
	}
}
