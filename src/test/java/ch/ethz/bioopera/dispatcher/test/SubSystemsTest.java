package ch.ethz.bioopera.dispatcher.test;

import static ch.ethz.bioopera.kernel.test.ProcessTest.load;

import ch.ethz.bioopera.dispatcher.SubSystemAbstract;
import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.test.ProcessTest;
import ch.ethz.bioopera.kernel.test.TestKernel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Each dispatcher subsystem runs the job of the process Run (program Cmd: command b for the
 * subsystem a on the resource c) in a kernel, against the real thing on this machine.
 */
public class SubSystemsTest extends TestCase {

	/**
	 * BROKEN maps the SID to the nested class below by its binary name, with '$'.
	 */
	public static final String[] Settings = { "kernel.run.threads=nav dsp",
		"kernel.templates.path=" + System.getProperty("templates.path"),
		"api.port=7450", "pec.port=7451", "pec.server.port=7452",
		"dispatcher.subsystem.python.shell=python3",
		"dispatcher.subsystem.BROKEN=ch.ethz.bioopera.dispatcher.test.SubSystemsTest$Broken" };

	/** A subsystem whose Execute throws. */
	public static class Broken extends SubSystemAbstract {
		/**
		 * Matches the BROKEN key of Settings.
		 */
		public static String SID = "BROKEN";
		public void Execute(IJob job) { throw new IllegalStateException("broken subsystem"); }
	}

	protected void setUp() throws Exception {
		TestKernel.start(Settings);
	}

	protected void tearDown() {
		TestKernel.stop();
	}

	/**
	 * Starts Run with the given parameters and waits until its instance has ended.
	 */
	static State run(String instance, String params) throws Exception {
		TestKernel.run("start Run " + params);
		return ProcessTest.waitFor("Run", instance);
	}

	/** The parameters of a Cmd job. */
	static String cmd(String sid, String cmd, String resource) throws Exception {
		// Command and resource are URL-encoded so that '&', ';' and spaces stay inside their
		// parameter. For example, cmd("UNIX", "echo a;b", "") gives
		// prog=Cmd&a=UNIX&b=echo+a%3Bb&c=.
		return "prog=Cmd&a=" + sid + "&b=" + URLEncoder.encode(cmd, "UTF-8") + "&c=" + URLEncoder.encode(resource, "UTF-8");
	}

	public static State job(String sid, String cmd) throws Exception {
		// Always instance 0 with an empty resource, so each test's values sit under Run.Job.0.
		return run("0", cmd(sid, cmd, ""));
	}

	public static String out(String name) throws Exception {
		return load("Run.Job.0:2:" + name);
	}

	/** The job fails with return value 1 and the error. */
	static void assertFailed(String sid, String cmd, String stderr) throws Exception {
		assertEquals(State.FAILED, job(sid, cmd));
		assertEquals("1", load("Run.Job.0:0:RETVAL"));
		assertEquals(stderr, load("Run.Job.0:2:STDERR"));
	}

	/** UNIX: a command line that is no program runs as a shell script, one line per ';'. */
	public void testUnixScript() throws Exception {
		assertEquals(State.FINISHED, job("UNIX", "x=4;echo $x two;echo three"));
		assertEquals("4 two\nthree", load("Run.0.0:2:STDOUT"));
		assertEquals("0", load("Run.Job.0:0:RETVAL"));
	}

	/** A command that reads standard input reads its end. */
	public void testUnixInput() throws Exception {
		// The job finishes with no output, so cat found its input at its end rather than blocking.
		assertEquals(State.FINISHED, job("UNIX", "cat"));
		assertEquals("", out("STDOUT"));
	}

	public void testNT() throws Exception {
		assertEquals(State.FINISHED, job("NT", "echo 1 two"));
		assertEquals("1 two", out("STDOUT"));
	}

	public void testPython() throws Exception {
		assertEquals(State.FINISHED, job("PYTHON", "x = 6 * 7;print('<n>%d</n>' % x)"));
		assertEquals("42", out("n"));
	}

	public void testJava() throws Exception {
		// The class path file:/, then the method with its parameter types, then the arguments:
		// pow(2, 10) = 1024.0.
		assertEquals(State.FINISHED, job("JAVA", "file:/;java.lang.Math.pow(java.lang.Double.TYPE,java.lang.Double.TYPE);2,10"));
		assertEquals("1024.0", out("result"));
	}

	public void testJavaNoMethod() throws Exception {
		assertFailed("JAVA", "file:/;java.lang.Math.none();", "ClassNotFoundException/NoSuchMethodException");
	}

	public void testJavaNoParameters() throws Exception {
		assertEquals(State.FINISHED, job("JAVA", "file:/;java.util.Collections.emptyList();"));
		assertEquals("[]", out("result"));
	}

	/** Only static methods are invoked: another one fails the job. */
	public void testJavaNotStatic() throws Exception {
		assertFailed("JAVA", "file:/;java.lang.String.concat(java.lang.String);x", "MethodNotStaticException");
	}

	public void testHttp() throws Exception {
		// Port 7453 is fixed and shared with testHttpError, so the server is always stopped in
		// finally.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7453), 0);
		server.createContext("/up", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				String body = new BufferedReader(new InputStreamReader(x.getRequestBody())).readLine();
				// The reply echoes the method, the X-Case header and the upper-cased first body
				// line, so each field of the command is checked.
				byte[] reply = (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-Case") + " " + body.toUpperCase()).getBytes();
				// 201 rather than 200 shows that the status is stored as received.
				x.sendResponseHeaders(201, reply.length);
				x.getResponseBody().write(reply);
				x.close();
			}
		});
		server.start();
		try {
			// The fields are method, URL, one header as name:value, and body.
			assertEquals(State.FINISHED, job("HTTP", "POST;http://127.0.0.1:7453/up;X-Case:upper;hello"));
		} finally {
			server.stop(0);
		}
		assertEquals("POST upper HELLO", out("page"));
		assertEquals("201", out("status"));
	}

	/** An error status fails the job with the status and its message. */
	public void testHttpError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7453), 0);
		server.start();
		try {
			// No context is registered, so the server answers 404 to any path.
			assertEquals(State.FAILED, job("HTTP", "GET;http://127.0.0.1:7453/none;;"));
		} finally {
			server.stop(0);
		}
		assertEquals("404 Not Found", load("Run.Job.0:2:STDERR"));
	}

	public void testSql() throws Exception {
		assertEquals(State.FINISHED, job("SQL", "org.postgresql.Driver;jdbc:postgresql://127.0.0.1;5432;opera;opera;opera;"
			+ "SELECT upper(current_database()) AS db, 6*7 AS n, 'a&b<c' AS s;0"));
		String result = out("result");
		// The row's columns are tab-separated, and & and < in a value come back escaped for XML.
		assertTrue(result, result.indexOf("<row>\t\t<db>OPERA</db>\t\t<n>42</n>\t\t<s>a&amp;b&lt;c</s>\t</row>") >= 0);
	}

	/** A connection that fails fails the job with the error. */
	public void testSqlNoConnection() throws Exception {
		// Only one field differs from testSql, so the connection itself fails.
		assertFailed("SQL", "org.postgresql.Driver;jdbc:postgresql://127.0.0.1;5432;opera;wrong;opera;SELECT 1;0", "SQLException");
	}

	/** Axis' SimpleAxisServer serving the test service (server-config.wsdd) on 127.0.0.1:7454. */
	public static SimpleAxisServer serve() throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(SubSystemsTest.class.getResourceAsStream("/dispatcher/server-config.wsdd")));
		server.setServerSocket(new ServerSocket(7454, 50, InetAddress.getByName("127.0.0.1")));
		server.start(true);
		return server;
	}

	/** SOAP: the job calls an operation of the test service with the message. */
	static State soap(String operation, String message) throws Exception {
		SimpleAxisServer server = serve();
		try {
			return job("SOAP", "<OPERAWEBSERVICEREQUEST><WSDLLOCATION>http://127.0.0.1:7454/axis/services/Words?wsdl</WSDLLOCATION>"
				+ "<SERVICE>WordsService</SERVICE><PORT>Words</PORT><OPERATION>" + operation + "</OPERATION><XMLMESSAGE>"
				+ message + "</XMLMESSAGE></OPERAWEBSERVICEREQUEST>");
		} finally {
			server.stop();
		}
	}

	public void testSoap() throws Exception {
		assertEquals(State.FINISHED, soap("split", "<ns:split xmlns:ns=\"urn:words\"><s>1 two</s></ns:split>"));
		String r = out("splitReturn");
		// head and tail may carry attributes, so any attributes are allowed.
		assertTrue(r, r.matches("<head[^>]*>1</head><tail[^>]*>two</tail>"));
	}

	/** A simple-typed reply comes as a multiRef whose content is text. */
	public void testSoapSimpleReply() throws Exception {
		assertEquals(State.FINISHED, soap("count", "<ns:count xmlns:ns=\"urn:words\"><s>1 two three</s></ns:count>"));
		assertEquals("3", out("countReturn"));
	}

	public void testBpel() throws Exception {
		String xsl = new File(getClass().getResource("/dispatcher/sum.xsl").toURI()).getPath();
		// The resource is passed as parameter c, the input of the xslt step. sum.xsl adds 1 and 2.
		assertEquals(State.FINISHED, run("0", cmd("BPEL", "<process><wait time=\"1\"/><empty/><xslt inputparam=\"c\" xslfile=\""
			+ xsl + "\"/></process>", "<r><v>1</v><v>2</v></r>")));
		assertEquals("<sum>3</sum>", out("xml"));
		// Instance 1 keeps these values apart from those of instance 0. The throw ends the job
		// with -5 and code:name on STDERR.
		assertEquals(State.FAILED, run("1", cmd("BPEL", "<process><throw faultName=\"bad\" faultCode=\"7\"/></process>", "")));
		assertEquals("-5", load("Run.Job.1:0:RETVAL"));
		assertEquals("7:bad\n", load("Run.Job.1:2:STDERR"));
	}

	/** OPERA: the job runs the process Example as a subprocess and ends with it. */
	public void testOpera() throws Exception {
		assertEquals(State.FINISHED, run("0", "prog=Example&a=1&b=two"));
		assertEquals("1 two", out("STDOUT"));
		// CALLER ties the subprocess instance to the job that started it.
		assertEquals("Run.Job.0", load("Example.0.0:0:CALLER"));
		assertEquals(State.FINISHED.toString(), load("Example.0.0:0:STATE"));
	}

	/** The TCP connections to the port that the other end has closed and this one not (CLOSE_WAIT). */
	static int closeWaits(int port) throws Exception {
		int n = 0;
		for (String file : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.readAllLines(new File(file).toPath())) {
				String[] f = line.trim().split("\\s+");
				if (f[2].endsWith(String.format(":%04X", port)) && f[3].equals("08")) n++;
			}
		}
		return n;
	}

	/** PEC: the daemon runs the command and reports it; the kernel closes its connection to the daemon. */
	public void testPec() throws Exception {
		// The PEC server is started before the daemon is spawned.
		Opera.getInstance().StartPECServer();
		Process pecd = TestKernel.spawn("pecd.PECDaemon", new String[] { TestKernel.writeConfig(Settings).getPath() });
		try {
			InputStream in = pecd.getInputStream();
			// The daemon's first line shows it is listening before the job starts.
			assertEquals("PEC daemon on port 7451", new BufferedReader(new InputStreamReader(in)).readLine());
			assertEquals(State.FINISHED, run("0", cmd("PEC", "echo \"<x>$((6*7))</x>\"; echo err >&2", "127.0.0.1")));
			// the job may end before the proxy has read the daemon's acknowledgement
			for (int i = 0; i < 20 && closeWaits(7451) > 0; i++) Thread.sleep(100);
			assertEquals(0, closeWaits(7451));
		} finally {
			pecd.destroy();
		}
		// Read after the daemon is gone, since the values were stored when the job ended.
		assertEquals("42", out("x"));
		assertEquals("<x>42</x>\n", out("STDOUT"));
		assertEquals("err\n", out("STDERR"));
	}

	public void testNoSubsystem() throws Exception {
		// No subsystem gives -1. A subsystem that throws gives -2, as testSubsystemError shows.
		assertEquals(State.FAILED, job("NONE", "x"));
		assertEquals("-1", load("Run.Job.0:0:RETVAL"));
		assertEquals("No Subsystem Found.", load("Run.Job.0:2:STDERR"));
	}

	/** A subsystem that throws fails the job with -2 and its message. */
	public void testSubsystemError() throws Exception {
		assertEquals(State.FAILED, job("BROKEN", "x"));
		assertEquals("-2", load("Run.Job.0:0:RETVAL"));
		assertEquals("broken subsystem", load("Run.Job.0:2:STDERR"));
	}
}
