package ch.ethz.bioopera.ws.test;

import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.test.TestKernel;
import ch.ethz.bioopera.ws.tools.WSDLtoOML;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import junit.framework.TestCase;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The CMD of the SOAP program WSDLtoOML emits for an operation, with its parameters filled in,
 * calls the service as the SOAP command of a job (the service of SubSystemsTest.testSoap).
 */
public class SoapProgramTest extends TestCase {

	static String load(String address) throws Exception {
		return Opera.getInstance().getMemory().Load(new MemoryAddress(address));
	}

	public void testEmittedCommandRuns() throws Exception {
		// SimpleAxisServer keeps its first engine (and so the endpoint of its first deployment) for
		// the JVM, so this test serves the deployment of SubSystemsTest on its port.
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(getClass().getResourceAsStream("/dispatcher/server-config.wsdd")));
		server.setServerSocket(new ServerSocket(7454, 50, InetAddress.getByName("127.0.0.1")));
		server.start(true);
		String state = null;
		try {
			TestKernel.start(new String[] { "kernel.run.threads=nav dsp", "kernel.templates.path=" + System.getProperty("templates.path"),
				"api.port=7421", "pec.port=7422", "pec.server.port=7423" });
			String oml = new WSDLtoOML("http://127.0.0.1:7454/axis/services/Words?wsdl", 0).convert();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(oml)));
			String cmd = XPathFactory.newInstance().newXPath().evaluate("//PROGRAM[@NAME='split']//METHOD[@SYS='SOAP']/@CMD", doc);
			assertTrue(oml, cmd.indexOf("%s%") > 0);
			cmd = cmd.replace("%s%", "1 two");
			TestKernel.run("start Run prog=Cmd&a=SOAP&b=" + URLEncoder.encode(cmd, "UTF-8"));
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && state == null; Thread.sleep(50)) {
				String s = load("Run.0.0:0:STATE");
				if (State.FINISHED.toString().equals(s) || State.FAILED.toString().equals(s)) state = s;
			}
			assertEquals(load("Run.Job.0:2:STDERR"), State.FINISHED.toString(), state);
			String r = load("Run.Job.0:2:splitReturn");
			assertTrue(r, r.matches("<head[^>]*>1</head><tail[^>]*>two</tail>"));
		} finally {
			TestKernel.stop();
			server.stop();
		}
	}
}
