/*
 * Gathers the WSDL reader, WSDL-to-OML and SOAP program test classes into one JUnit 3 suite.
 */
package ch.ethz.bioopera.ws.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class WSTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for ch.ethz.bioopera.ws");
		suite.addTestSuite(WSDLReaderTest.class);
		suite.addTestSuite(WSDLtoOMLTest.class);
		suite.addTestSuite(SoapProgramTest.class);
		return suite;
	}
}
