/*
 * Tests the API client against a kernel that each test starts in this JVM, with the run threads
 * nav, dsp and api on a fresh port. Each test logs in first, then checks login, tokens, commands,
 * templates, instances, signals and event subscriptions through the replies. Some tests read raw
 * socket traffic, and one starts a kernel in a child JVM to check shutdown.
 */
package ch.ethz.bioopera.api.test;

import ch.ethz.bioopera.api.APIConsts;
import ch.ethz.bioopera.api.client.APIClient;
import ch.ethz.bioopera.common.JCrypt;
import ch.ethz.bioopera.common.OpSocketBuffer;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.test.ProcessTest;
import ch.ethz.bioopera.kernel.test.TestKernel;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import junit.framework.TestCase;

/**
 * APIClient against a kernel on 127.0.0.1 that runs the api thread.
 */
public class APIClientTest extends TestCase {

	// every kernel gets its own port
	private static int nextPort = 7600;

	private APIClient api;
	private int port;

	protected void setUp() throws Exception {
		start(System.getProperty("templates.path"));
	}

	private void start(String templates) throws Exception {
		port = nextPort++;
		// The events delay of 100 is shorter than the default of 1000 in GenConfigurator.
		TestKernel.start(new String[] { "kernel.run.threads=nav dsp api", "kernel.templates.path=" + templates,
			"api.port=" + port, "api.events.delay=100" });
		api = new APIClient("127.0.0.1", port);
		// The token from the login reply is handed to the client with isValidToken; testBadToken
		// hands over a made-up token the same way.
		api.isValidToken(APIClient.extractSecurityToken(api.login("opera", "opera")));
	}

	protected void tearDown() {
		TestKernel.stop();
	}

	private void assertOK(String reply) {
		assertTrue(reply, reply.indexOf("<ERROR") < 0);
	}

	private void assertError(int code, String reply) {
		assertTrue(reply, reply.indexOf("<ERROR CODE=\"" + code + "\"") >= 0);
	}

	/** Starts the example and waits until the instance has finished. */
	private String run(String instance) throws Exception {
		// The inputs a=1 and b=two flow through Echo to Unix, whose STDOUT later reads 1 two.
		String reply = api.startProcess("Example", "", "a=1&b=two", "deleteonfinish:no");
		assertEquals(State.FINISHED, ProcessTest.waitFor(instance));
		return reply;
	}

	public void testLogin() throws Exception {
		String token = APIClient.extractSecurityToken(api.login("opera", "opera"));
		// A crypt hash of the right password is accepted like the password itself and gives the
		// same token.
		assertEquals(token, APIClient.extractSecurityToken(api.login("opera", JCrypt.crypt("v7", "opera"))));
		assertTrue(api.login("opera", "wrong").indexOf("<ERROR") >= 0);
		// only the user and password of the settings are taken
		assertTrue(api.login("other", "other").indexOf("<ERROR") >= 0);
		assertTrue(api.login("other", JCrypt.crypt("v7", "other")).indexOf("<ERROR") >= 0);
	}

	public void testBadToken() throws Exception {
		APIClient other = new APIClient("127.0.0.1", port);
		other.isValidToken("token");
		// A token that no login issued is refused with INVALID_TOKEN, for commands and status
		// alike.
		assertError(APIConsts.INVALID_TOKEN, other.sendCommand("sys idle navigator"));
		assertError(APIConsts.INVALID_TOKEN, other.tellStatus());
	}

	public void testStatusAndCommand() throws Exception {
		assertTrue(api.tellStatus().indexOf("MicroKernel") >= 0);
		assertTrue(api.sendCommand("sys idle navigator").endsWith("\ntrue"));
		assertOK(api.sendCommand("start Example a=1&b=2"));
		// The first instance of this fresh kernel is expected to get the id 0.
		assertEquals(State.FINISHED, ProcessTest.waitFor("0"));
		assertError(APIConsts.ERROR, api.sendCommand("delete nothing"));
	}

	public void testConsoleCommand() throws Exception {
		assertTrue(TestKernel.run("api 127.0.0.1 sys idle dispatcher").endsWith("\ntrue"));
	}

	public void testTemplates() throws Exception {
		assertTrue(api.getTemplateList("NAME").indexOf("<PROCESS OID=\"Example\" NAME=\"Example\"") >= 0);
		assertTrue(api.getTemplate("Example").indexOf("<PROCESS POID=\"Example\"><INBOX><PARAM NAME=\"a\"/>") >= 0);
		assertTrue(api.getTemplateOML("Example").indexOf("<TASK NAME=\"Unix\"/>") >= 0);
		assertError(APIConsts.NO_SUCH_TEMPLATE, api.getTemplateOML("Nothing"));
	}

	public void testDeleteTemplate() throws Exception {
		// The kernel from setUp is stopped and a new one is started on a copy of the templates, so
		// deleting Example leaves the shared templates path unchanged.
		TestKernel.stop();
		final Path from = Paths.get(System.getProperty("templates.path"));
		final Path to = Files.createTempDirectory("templates");
		Stream s = Files.walk(from);
		for (Iterator i = s.iterator(); i.hasNext();) {
			Path p = (Path)i.next();
			// Files.walk visits a directory before its contents, so each directory is created
			// (Files.copy makes an empty one) before its files are copied. The root is skipped
			// because it already exists.
			if (!p.equals(from)) Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
		s.close();
		start(to.toString());
		File t = new File(to.toFile(), "ch/ethz/bioopera/templates/TExampleTemplate.classo");
		assertTrue(t.exists());
		assertOK(api.deleteTemplate("Example"));
		// Deleting the template removes both its class file and its program directory
		// progs_Example, and the template is no longer known.
		assertFalse(t.exists());
		assertFalse(new File(to.toFile(), "ch/ethz/bioopera/templates/progs_Example").exists());
		assertError(APIConsts.NO_SUCH_TEMPLATE, api.getTemplate("Example"));
	}

	public void testProcesses() throws Exception {
		assertTrue(run("0").indexOf("<INSTANCE POID=\"Example\" IOID=\"0\" TOID=\"0\">") >= 0);
		String list = api.getInstanceList("Example", APIConsts.FILTER_ALL, "OID", true);
		// The list with true includes parameters; STDOUT reads 1 two, from a=1 and b=two passed
		// through Echo to Unix.
		assertTrue(list, list.indexOf("<PARAM OID=\"PARAM") >= 0 && list.indexOf("NAME=\"STDOUT\" TYPE=\"\" VALUE=\"1 two\"") >= 0);
		list = api.getInstanceList("Example", APIConsts.FILTER_ALL, "OID", false);
		// With false, the instance element carries NUMFI 1 and the numeric FINISHED state, and it
		// closes without child elements.
		assertTrue(list, list.indexOf("NUMFI=\"1\"") >= 0 && list.indexOf("STATE=\"" + State.FINISHED.toInt() + "\"></INSTANCE>") >= 0);
		String mon = api.getInstmonList("Example", "0", "0");
		// the tasks, sorted by name
		assertTrue(mon, mon.indexOf("<ACTY OID=\"Example.Echo.0\"") >= 0
			&& mon.indexOf("<ACTY OID=\"Example.Unix.0\"") > mon.indexOf("<ACTY OID=\"Example.Echo.0\""));
		mon = api.getInstmonList("Example", "Echo", "0");
		assertTrue(mon, mon.indexOf("NAME=\"x\" TYPE=\"\" VALUE=\"1\"") >= 0 && mon.indexOf("Example.Unix.0") < 0);
		// the log is not the list
		mon = api.getInstmonLog("Example", "0", "0");
		assertTrue(mon, mon.indexOf("<ACTY") < 0);
	}

	public void testSignalProcess() throws Exception {
		run("0");
		// Kill is refused for the finished instance with INSTANCE_STILL_ACTIVE, while delete is
		// taken.
		assertError(APIConsts.INSTANCE_STILL_ACTIVE, api.signalProcess(APIConsts.SIGNAL_KILL, "Example", "0"));
		assertOK(api.signalProcess(APIConsts.SIGNAL_DELETE, "Example", "0"));
		// After the delete, the STATE entries of both the process and its Echo task are gone from
		// memory.
		assertNull(ProcessTest.load("Example.0.0:0:STATE"));
		assertNull(ProcessTest.load("Example.Echo.0:0:STATE"));
	}

	public void testSignalTask() throws Exception {
		run("0");
		// the task table: kill is refused for a finished task, restart is taken
		assertError(APIConsts.INSTANCE_STILL_ACTIVE, api.signalTask(APIConsts.SIGNAL_KILL, "Example", "Echo", "0"));
		assertOK(api.signalTask(APIConsts.SIGNAL_RESTART, "Example", "Echo", "0"));
	}

	/** getHostLog sends the detail before the filter, as the server reads them for the command. */
	public void testHostLog() throws Exception {
		// Listens on 7631 so that the raw request the client writes can be read.
		ServerSocket server = new ServerSocket(7631, 5, InetAddress.getByName("127.0.0.1"));
		try {
			APIClient c = new APIClient("127.0.0.1", 7631);
			c.isValidToken("t");
			// nothing replies: the call returns after its read times out
			c.getHostLog("host", "NAME", APIConsts.RES_FILTER_ALL, APIConsts.RES_LIST_TOP);
			// The client's connection waits in the backlog of 5 until this accept, so the request
			// can be read after getHostLog has returned.
			OpSocketBuffer b = new OpSocketBuffer(server.accept());
			assertEquals(APIConsts.GET_RES_AVAIL_LOG, b.readInteger());
			assertEquals("t host NAME", b.readString() + " " + b.readString() + " " + b.readString());
			assertEquals(APIConsts.RES_LIST_TOP, b.readInteger());
			assertEquals(APIConsts.RES_FILTER_ALL, b.readInteger());
			b.close();
		} finally {
			server.close();
		}
	}

	/** Reads one event message sent to the listener: type, id, state, server data, client data. */
	private static String event(ServerSocket listener) throws Exception {
		Socket s = listener.accept();
		OpSocketBuffer b = new OpSocketBuffer(s);
		assertEquals(APIConsts.BEGIN_SEND_EVENT, b.readInteger());
		// The fields are read in the order they are sent (integer, string, integer, string,
		// string) and joined by spaces.
		String e = b.readInteger() + " " + b.readString() + " " + b.readInteger() + " " + b.readString() + " " + b.readString();
		b.close();
		return e;
	}

	public void testEvents() throws Exception {
		ServerSocket listener = new ServerSocket(7630, 5, InetAddress.getByName("127.0.0.1"));
		// The timeout makes accept throw instead of blocking when an expected event never comes.
		listener.setSoTimeout(5000);
		try {
			int p = listener.getLocalPort();
			assertOK(api.subscribe(APIConsts.TASK_EVENT, "Example.Echo.0", "127.0.0.1", p, "task"));
			assertOK(api.subscribe(APIConsts.PROCESS_EVENT, "Example.0.0", "127.0.0.1", p, "proc"));
			api.notify(APIConsts.TASK_EVENT, "Example.Echo.0", 4, "done");
			String e1 = event(listener), e2 = event(listener);
			// One notify for the Echo task reaches both subscriptions, as task and as proc, over
			// separate connections in no fixed order, so both orders are accepted.
			assertTrue(e1 + "|" + e2, (e1 + "|" + e2).equals("32 Example.Echo.0 4 done task|31 Example.Echo.0 4 done proc")
				|| (e2 + "|" + e1).equals("32 Example.Echo.0 4 done task|31 Example.Echo.0 4 done proc"));
			assertOK(api.unsubscribe(APIConsts.TASK_EVENT, "Example.Echo.0", "127.0.0.1", p));
			api.notify(APIConsts.PROCESS_EVENT, "Example.0.0", 4, "end");
			assertEquals("31 Example.0.0 4 end proc", event(listener));
			assertOK(api.unsubscribeAll("127.0.0.1", p));
			api.notify(APIConsts.TASK_EVENT, "Example.Echo.0", 4, "none");
			api.notify(APIConsts.PROCESS_EVENT, "Example.0.0", 4, "none");
			// After unsubscribeAll no event may arrive. The short timeout ends the wait, and any
			// event that does arrive fails the test with its text.
			listener.setSoTimeout(500);
			try {
				fail(event(listener));
			} catch (SocketTimeoutException e) {
			}
		} finally {
			listener.close();
		}
	}

	/** A kernel in a child JVM stops on a shutdown request and exits. */
	public void testShutdown() throws Exception {
		Process p = TestKernel.spawn("ch.ethz.bioopera.kernel.Opera", new String[] { "-c",
			TestKernel.writeConfig(new String[] { "kernel.run.threads=api", "api.port=7640" }).getPath() });
		try {
			APIClient child = new APIClient("127.0.0.1", 7640);
			long deadline = System.currentTimeMillis() + 20000;
			while (child.login("opera", "opera").indexOf("<ERROR") >= 0 && System.currentTimeMillis() < deadline) Thread.sleep(100);
			child.isValidToken(APIClient.extractSecurityToken(child.login("opera", "opera")));
			assertOK(child.shutdown());
			// waitFor with a timeout returns false if the child is still running after 20 s; a
			// clean stop exits with 0.
			assertTrue(p.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		} finally {
			p.destroy();
		}
	}
}
