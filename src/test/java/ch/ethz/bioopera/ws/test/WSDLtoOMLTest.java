/*
 * Tests the WSDL-to-OML converter in three ways: as a separate JVM process that writes to a temp
 * file, through the kernel's "sys wsdl2oml" console command fetching the WSDL over HTTP, and by
 * compiling one generated script with the system Java compiler. setUp first starts a local HTTP
 * server on port 7400 that serves the rpc.wsdl resource, then a test kernel. tearDown stops them
 * in the reverse order. The process output and the command output are compared after both have
 * their OID and MAXID attributes stripped.
 */
package ch.ethz.bioopera.ws.test;

import ch.ethz.bioopera.commands.CommandException;
import ch.ethz.bioopera.kernel.test.TestKernel;
import ch.ethz.bioopera.ws.tools.WSDLtoOML;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import junit.framework.TestCase;

import org.xml.sax.InputSource;

/**
 * WSDLtoOML.main and the console command "sys wsdl2oml", on a WSDL served from a file: URL and
 * over HTTP.
 */
public class WSDLtoOMLTest extends TestCase {

	static final String HTTP_WSDL = "http://127.0.0.1:7400/rpc.wsdl";
	private HttpServer server;

	protected void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7400), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// Only the exact path /rpc.wsdl gets the resource bytes. Any other path gets an
				// empty array, which becomes a 404 with length -1, meaning no response body.
				byte[] b = x.getRequestURI().getPath().equals("/rpc.wsdl") ? read(WSDLtoOMLTest.class.getResourceAsStream("/ws/rpc.wsdl")) : new byte[0];
				x.sendResponseHeaders(b.length > 0 ? 200 : 404, b.length > 0 ? b.length : -1);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		server.start();
		// The kernel's ports differ from the HTTP server's 7400, so all of them can listen at
		// once.
		TestKernel.start(new String[] { "kernel.run.threads=nav", "api.port=7401", "pec.port=7402", "pec.server.port=7403" });
	}

	protected void tearDown() {
		TestKernel.stop();
		server.stop(0);
	}

	static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// The loop ends when read returns 0 or -1. The stream is closed here, so callers must not
		// reuse it.
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** The OML without its object ids. */
	static String withoutIds(String oml) {
		// Removes, for example, OID="PROGRAM100" and MAXID="121" but leaves the spaces before
		// them. Only ids of capital letters followed by digits are removed.
		return oml.replaceAll("OID=\"[A-Z]+\\d+\"", "").replaceAll("MAXID=\"\\d+\"", "");
	}

	/**
	 * Runs the tool as a program from the tests' working directory (the build directory, next to
	 * config/), so it reads config/wsdl2oml.config.
	 */
	public void testToolAndCommand() throws Exception {
		String wsdl = WSDLtoOMLTest.class.getResource("/ws/rpc.wsdl").toString();
		File dest = File.createTempFile("wsdl2oml", ".oml");
		dest.deleteOnExit();
		String[] cmd = { System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"ch.ethz.bioopera.ws.tools.WSDLtoOML", wsdl, dest.getPath(), "100" };
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe. Stderr is
		// merged into it.
		String log = new String(read(p.getInputStream()));
		assertEquals(0, p.waitFor());
		assertTrue(log, log.indexOf("OML written to file " + dest.getPath()) >= 0);
		String oml = new String(read(new java.io.FileInputStream(dest)));
		// The third argument was 100, and the first program is expected as PROGRAM100.
		assertTrue(oml, oml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OCR VER=\"1.0\" MAXID=\"121\"><PROGRAMS><PROGRAM OID=\"PROGRAM100\" NAME=\"Check_Rank\">"));
		assertTrue(oml.indexOf("NAME=\"Pack_Taxon\"") > 0);
		assertTrue(oml.indexOf("xmlns:xsi=&quot;http://www.w3.org/2001/XMLSchema-instance&quot; xsi:type=&quot;ctns0:Taxon&quot;") > 0);
		assertTrue(oml.indexOf("&lt;OPERATION>names&lt;/OPERATION>") > 0);
		assertTrue(oml.indexOf("&lt;PORTTYPE>TaxaPortType&lt;/PORTTYPE>") > 0);
		assertTrue(oml.indexOf("NAME=\"ListFrom_NameArray\"") > 0);

		File cmdDest = File.createTempFile("wsdl2oml", ".oml");
		cmdDest.deleteOnExit();
		String result = TestKernel.run("sys wsdl2oml " + HTTP_WSDL + " " + cmdDest.getPath());
		// The process read the WSDL from a file: URL and the command read it over HTTP. The
		// location embedded in the OML is therefore swapped before the outputs are compared.
		assertEquals(withoutIds(oml.replace(wsdl, HTTP_WSDL)), withoutIds(result));
		// The command both returns the OML and writes the same text to the given file.
		assertEquals(result, new String(read(new java.io.FileInputStream(cmdDest))));
	}

	public void testCommandMissingWsdl() throws Exception {
		try {
			// Nothing is served at none.wsdl, so the command must throw CommandException. The
			// empty catch is the pass.
			TestKernel.run("sys wsdl2oml http://127.0.0.1:7400/none.wsdl");
			fail("no WSDL there");
		} catch (CommandException e) {
		}
	}

	/** The script that turns a NameArray into a list, compiled as Java, on arrays with and without items. */
	public void testArrayToListScript() throws Exception {
		String oml = new WSDLtoOML(WSDLtoOMLTest.class.getResource("/ws/rpc.wsdl").toString(), 0).convert();
		String script = XPathFactory.newInstance().newXPath().evaluate("//PROGRAM[@NAME='ListFrom_NameArray']//METHOD/@CMD",
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(oml))));
		File dir = Files.createTempDirectory("script").toFile();
		File src = new File(dir, "ListScript.java");
		FileWriter w = new FileWriter(src);
		// The script is spliced into a method that has nameArray and separator as parameters and
		// returns ListOfstring, so the script must assign that variable from those names.
		w.write("public class ListScript { public static String run(String nameArray, String separator) { String ListOfstring; "
				+ script + " return ListOfstring; } }");
		w.close();
		// A result of 0 means the source compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
		Method run = new URLClassLoader(new URL[] { dir.toURI().toURL() }).loadClass("ListScript").getMethod("run", String.class, String.class);
		// The items are expected joined by the separator; an array with no items gives an empty
		// string.
		assertEquals("a,b", run.invoke(null, "<names><item>a</item><item>b</item></names>", ","));
		assertEquals("", run.invoke(null, "<names></names>", ","));
	}
}
