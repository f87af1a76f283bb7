package ch.ethz.bioopera.api.test;

import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.kernel.test.TestKernel;
import ch.ethz.bioopera.kernel.test.TSpacesTest;
import ch.ethz.bioopera.kernel.test.TestPeer;
import ch.ethz.bioopera.kernel.tspaces.TSpacesClientPool;

import junit.framework.TestCase;

/**
 * The auto thread of one peer starts and stops a dispatcher on another peer through its API:
 * peer B (another JVM) runs the tuple-space server and the API, peer A (this JVM) the navigator
 * and the auto thread; both share directory, memory, events and jobs.
 */
public class AutoControllerTest extends TestCase {

	private TestPeer peer;

	private static final String[] Settings = { "ts.server=127.0.0.1:7645", "api.port=7646" };

	/**
	 * The tuple-space classes first, then the shared settings, then the peer's own. Two extra
	 * settings give classes.length + 4 entries.
	 */
	private static String[] with(String[] more) {
		String[] classes = TSpacesTest.Classes;
		String[] s = new String[classes.length + Settings.length + more.length];
		System.arraycopy(classes, 0, s, 0, classes.length);
		System.arraycopy(Settings, 0, s, classes.length, Settings.length);
		System.arraycopy(more, 0, s, classes.length + Settings.length, more.length);
		return s;
	}

	protected void setUp() throws Exception {
		// B holds the tuple-space server on 7645 and the API on 7646. A uses the same server but
		// its own local port, 7647.
		peer = new TestPeer(with(new String[] { "kernel.run.threads=ts cmd api", "ts.local.port=7645" }));
		peer.run("show about", "EventMgr");
		TestKernel.start(with(new String[] { "kernel.run.threads=nav auto", "ts.local.port=7647" }));
	}

	protected void tearDown() throws Exception {
		TestKernel.stop();
		TSpacesClientPool.getInstance().stopLocalServer();
		peer.quit();
	}

	/**
	 * Polls every 100 ms for 20 seconds. If the answer never matched, the final assert reports the
	 * last one.
	 */
	private static void waitFor(String dir) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (TestKernel.run("show dir").trim().equals(dir)) return;
		}
		assertEquals(dir, TestKernel.run("show dir").trim());
	}

	public void testStartAndStop() throws Exception {
		assertEquals("1,0,N:1,D:0", TestKernel.run("show dir").trim());
		TID t = new TID(Opera.getInstance().StartProcess("Example", "a=1&b=two", "deleteonfinish:no"));
		// the queued jobs make A start a dispatcher on B, which runs them
		waitFor("1,1,N:1,D:1");
		// Leaves silently on timeout, so the check of B's output below fails instead.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (TestKernel.run("show state " + t + ":0:STATE").indexOf("\n1\n" + State.FINISHED + "\n") >= 0) break;
		}
		// Read through B, so the output reached the memory that both peers share.
		assertTrue(peer.run("show state Example.Unix." + t.Instance + ":*:*", "STDOUT\n5\n1 two\n").length() > 0);
		// with two dispatchers and no jobs, A stops the idle one on B
		TestKernel.run("sys start dispatcher");
		waitFor("1,0,N:1,D:0");
	}
}
