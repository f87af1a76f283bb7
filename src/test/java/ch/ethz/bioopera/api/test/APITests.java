/*
 * Gathers the API client test and the auto controller test into one JUnit suite.
 */
package ch.ethz.bioopera.api.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class APITests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for ch.ethz.bioopera.api");
		suite.addTestSuite(APIClientTest.class);
		suite.addTestSuite(AutoControllerTest.class);
		return suite;
	}
}
