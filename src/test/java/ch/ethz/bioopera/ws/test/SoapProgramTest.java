package ch.ethz.bioopera.ws.test;

import ch.ethz.bioopera.dispatcher.test.SubSystemsTest;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.test.TestKernel;
import ch.ethz.bioopera.ws.soapproxy.SOAPHandler;
import ch.ethz.bioopera.ws.tools.WSDLtoOML;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import junit.framework.TestCase;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The CMD of the SOAP program WSDLtoOML emits for an operation, with its parameters filled in,
 * calls the service as the SOAP command of a job (the service of SubSystemsTest.testSoap).
 */
public class SoapProgramTest extends TestCase {

	public void testEmittedCommandRuns() throws Exception {
		// SimpleAxisServer keeps its first engine (and so the endpoint of its first deployment) for
		// the JVM, so this test serves the deployment of SubSystemsTest on its port.
		SimpleAxisServer server = SubSystemsTest.serve();
		try {
			TestKernel.start(SubSystemsTest.Settings);
			// The WSDL of the Words service, as deployed by SubSystemsTest.serve.
			String oml = new WSDLtoOML("http://127.0.0.1:7454/axis/services/Words?wsdl", 0).convert();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(oml)));
			// Picks the CMD of the SOAP method of the split program.
			String cmd = XPathFactory.newInstance().newXPath().evaluate("//PROGRAM[@NAME='split']//METHOD[@SYS='SOAP']/@CMD", doc);
			// Greater than 0, not just found: the placeholder must come after some command text.
			assertTrue(oml, cmd.indexOf("%s%") > 0);
			// Fills in the parameter as a job would.
			cmd = cmd.replace("%s%", "1 two");
			assertEquals(State.FINISHED, SubSystemsTest.job("SOAP", cmd));
			String r = SubSystemsTest.out("splitReturn");
			// The result elements may carry attributes, hence [^>]* in their start tags.
			assertTrue(r, r.matches("<head[^>]*>1</head><tail[^>]*>two</tail>"));
		} finally {
			// The kernel stops before the server it calls.
			TestKernel.stop();
			server.stop();
		}
	}

	/** An aborted call stays aborted, not finished. */
	public void testAbort() {
		SOAPHandler handler = new SOAPHandler("<OPERAWEBSERVICEREQUEST></OPERAWEBSERVICEREQUEST>");
		handler.abort(true);
		assertTrue(handler.isAborted());
		assertFalse(handler.isFinished());
	}
}
