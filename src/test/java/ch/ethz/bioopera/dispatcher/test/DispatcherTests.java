/*
 * Gathers the dispatcher subsystem tests of SubSystemsTest into one JUnit suite.
 */
package ch.ethz.bioopera.dispatcher.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DispatcherTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for ch.ethz.bioopera.dispatcher");
		suite.addTestSuite(SubSystemsTest.class);
		return suite;
	}
}
