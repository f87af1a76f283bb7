package ch.ethz.bioopera.kernel.test;

import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.kernel.IEventMgr;
import ch.ethz.bioopera.kernel.IExec;
import ch.ethz.bioopera.kernel.IMemory;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.events.EventTID;
import ch.ethz.bioopera.kernel.events.IEvent;
import ch.ethz.bioopera.kernel.tspaces.EventMgrTSpacesCSList;
import ch.ethz.bioopera.kernel.tspaces.EventMgrTSpacesCSListLocal;
import ch.ethz.bioopera.kernel.tspaces.TSpacesClientPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

/**
 * Two kernels on this machine share one tuple-space server: peer B (another JVM, console on its
 * standard input) runs "ts", peer A runs in this JVM and points at it. Each test uses its own
 * server port, so each starts from empty spaces.
 */
public class TSpacesTest extends TestCase {

	/**
	 * Each test takes two ports: the server port and, one above it, peer A's local port. They are
	 * never reused in this JVM.
	 */
	private static int nextPort = 7550;
	private TestPeer peer;
	private int port;

	/** The templates path and the tuple-space classes of every kernel part. */
	public static final String[] Classes = {
		"kernel.templates.path=" + System.getProperty("templates.path"),
		"kernel.directory.class=ch.ethz.bioopera.kernel.tspaces.DirectoryTSpaces",
		"kernel.memory.class=ch.ethz.bioopera.kernel.tspaces.MemoryTSpacesHC",
		"kernel.exec.class=ch.ethz.bioopera.kernel.tspaces.ExecTSpaces",
		"kernel.eventmgr.class=ch.ethz.bioopera.kernel.tspaces.EventMgrTSpacesCSList",
		"kernel.performancelog.class=ch.ethz.bioopera.kernel.tspaces.PerformanceLogTSpaces",
	};

	/**
	 * Starts peer B with threads "ts cmd" plus threadsB, then peer A with threadsA; the settings
	 * are given to both (each line "key=value").
	 */
	private void peers(String threadsA, String threadsB, String[] settings) throws Exception {
		port = nextPort;
		nextPort += 2;
		ArrayList common = new ArrayList(Arrays.asList(Classes));
		common.addAll(Arrays.asList(settings));
		// Both peers name the same server. Only the peer whose local port equals it (B here)
		// serves it.
		common.add("ts.server=127.0.0.1:" + port);
		ArrayList b = new ArrayList(common);
		b.add("kernel.run.threads=ts cmd " + threadsB);
		b.add("ts.local.port=" + port);
		peer = new TestPeer((String[]) b.toArray(new String[0]));
		// Waits until B's console answers, so the server is up before A connects to it.
		b("show about", "EventMgr");
		ArrayList a = new ArrayList(common);
		a.add("kernel.run.threads=" + threadsA);
		a.add("ts.local.port=" + (port + 1));
		TestKernel.start((String[]) a.toArray(new String[0]));
	}

	/**
	 * Starts peer A alone, running the tuple-space server itself (thread "ts"), with the settings,
	 * and empties the spaces (this JVM keeps them from test to test).
	 */
	private void alone(String[] settings) throws Exception {
		port = nextPort;
		nextPort += 2;
		ArrayList a = new ArrayList(Arrays.asList(Classes));
		a.addAll(Arrays.asList(settings));
		a.add("ts.server=127.0.0.1:" + port);
		a.add("kernel.run.threads=ts");
		a.add("ts.local.port=" + (port + 1));
		TestKernel.start((String[]) a.toArray(new String[0]));
		TestKernel.run("delete all");
	}

	/**
	 * Runs a console command on peer B (see TestPeer.run).
	 */
	private String b(String command, String expect) throws Exception {
		return peer.run(command, expect);
	}

	protected void tearDown() throws Exception {
		TestKernel.stop();
		// The local server is stopped after the kernel. Peer B quits last, since A may still use
		// its server until A stops.
		TSpacesClientPool.getInstance().stopLocalServer();
		if (peer != null) peer.quit();
	}

	private static TID start(String params) throws Exception {
		return new TID(Opera.getInstance().StartProcess("Example", params, "num_instances:2;deleteonfinish:no"));
	}

	/**
	 * Waits until the process instance has ended and returns its state, read through show state
	 * (Load may give values cached by this peer).
	 */
	private static State waitFor(int instance) throws Exception {
		String a = "Example.0." + instance + ":0:STATE";
		// Polls every 100 ms for up to 30 s. A value is matched as address, length and value
		// lines, so a partial match of the state text cannot count.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			String s = TestKernel.run("show state " + a);
			for (State st : new State[] { State.FINISHED, State.FAILED }) {
				if (s.indexOf(a + "\n" + st.toString().length() + "\n" + st + "\n") >= 0) return st;
			}
		}
		return null;
	}

	/** Instances n-1 and n of the last start (the returned TID holds the last). */
	private static void finished(TID last) throws Exception {
		// A start with num_instances:2 returns the TID of its last instance, so n-1 and n are the
		// pair it started.
		assertEquals(State.FINISHED, waitFor(last.Instance - 1));
		assertEquals(State.FINISHED, waitFor(last.Instance));
	}

	/** The README's example: navigator on A and dispatcher on B, then both on both. */
	public void testExample() throws Exception {
		peers("nav", "dsp", new String[0]);
		TestKernel.run("load Example");
		finished(start("a=1&b=two"));
		// b waits until B's output holds "two\n", so the echoed value has been printed before it
		// is searched.
		assertTrue(b("show state Example.Echo.1:*:*", "two\n").indexOf("Example.Echo.1:2:x\n1\n1\n") >= 0);
		// One navigator and one dispatcher in all, with A's navigator and B's dispatcher.
		assertEquals("1,1,N:1,D:1", TestKernel.run("show dir").trim());
		TestKernel.run("sys start dispatcher");
		b("sys start navigator", "");
		// both peers have the same peer id (this machine's address), so each counts both
		b("show dir", "2,2,N:2,D:2");
		assertEquals("2,2,N:2,D:2", TestKernel.run("show dir").trim());
		TID t = start("a=3&b=four");
		// The first start took instances 0 and 1, so this pair is 2 and 3.
		assertEquals(3, t.Instance);
		finished(t);
		assertTrue(TestKernel.run("show state Example.Unix.3:*:*").indexOf("Example.Unix.3:2:STDOUT\n6\n3 four\n") >= 0);
	}

	/** Runs two instances started on A and returns show state of the second one from B. */
	private String runExample() throws Exception {
		TID t = start("a=1&b=two");
		finished(t);
		// Waits until B prints the Unix task's STDOUT "1 two" (5 characters).
		return b("show state Example.*." + t.Instance + ":*:*", "STDOUT\n5\n1 two\n");
	}

	private static final String Memory = "kernel.memory.class=ch.ethz.bioopera.kernel.tspaces.";
	private static final String Events = "kernel.eventmgr.class=ch.ethz.bioopera.kernel.tspaces.";

	public void testMemory() throws Exception {
		peers("nav dsp", "nav dsp", new String[] { Memory + "MemoryTSpaces" });
		runExample();
	}

	public void testMemoryNoCaching() throws Exception {
		peers("nav dsp", "nav dsp", new String[] { "kernel.memory.caching=false" });
		runExample();
		// With caching off, Load on A reads the output from the shared space.
		assertEquals("1 two", ProcessTest.load("Example.0.1:2:STDOUT"));
	}

	public void testEventsReBalance() throws Exception {
		peers("nav dsp", "nav dsp", new String[] { "kernel.events.rebalance=true" });
		runExample();
	}

	public void testEventsLocal() throws Exception {
		peers("nav dsp", "nav dsp", new String[] { Events + "EventMgrTSpacesCSListLocal" });
		runExample();
	}

	public void testEventsConsumeSplit() throws Exception {
		peers("nav dsp", "nav dsp", new String[] { Events + "EventMgrTSpacesConsumeSplit" });
		runExample();
	}

	/** Instance numbers come from the shared exec directory, and restart once the process is deleted. */
	public void testExec() throws Exception {
		peers("nav dsp", "dsp", new String[0]);
		// Instances 0 and 1 return 1. B's start takes 2 and 3, and A's next takes 4 and 5. After
		// DeleteProcess the numbers begin at 0 again.
		assertEquals(1, start("a=1&b=two").Instance);
		b("start Example a=1&b=two num_instances:2\nshow dir", "N:1");
		assertEquals(5, start("a=1&b=two").Instance);
		finished(new TID("Example.0.5"));
		Opera.getInstance().getExec().DeleteProcess("Example");
		assertEquals(1, start("a=1&b=two").Instance);
	}

	/** show log on one peer collects the lines of both peers' navigators. */
	public void testPerformanceLog() throws Exception {
		peers("nav dsp", "dsp", new String[0]);
		String start = "start Example a=1&b=two num_instances:2;deleteonfinish:no";
		TestKernel.run(start);
		finished(new TID("Example.0.1"));
		// The second pair is navigated on B. getLogCount on A still counts all four lines, since
		// the log is shared.
		TestKernel.run("sys stop navigator");
		b("sys start navigator\nshow dir", "N:1");
		TestKernel.run(start);
		finished(new TID("Example.0.3"));
		assertEquals(4, Opera.getInstance().getPerformance().getLogCount());
		String log = TestKernel.run("show log ts");
		// show log takes the lines out of the shared log, so the count is 0 afterwards.
		for (int i = 0; i < 4; i++) assertTrue(log, log.indexOf("Example.0." + i + ",") >= 0);
		assertEquals(0, Opera.getInstance().getPerformance().getLogCount());
	}

	/** delete all on one peer empties the shared spaces for both. */
	public void testDeleteAll() throws Exception {
		peers("nav dsp", "nav dsp", new String[0]);
		runExample();
		assertEquals(2, Opera.getInstance().getPerformance().getLogCount());
		// B's show dir output is awaited before A checks, so the deletion has happened.
		b("delete all\nshow dir", "0,0,N:0,D:0");
		assertEquals(0, Opera.getInstance().getPerformance().getLogCount());
		assertEquals("", TestKernel.run("show state").trim());
	}

	/** delete jobs, data and events on one peer remove them for both. */
	public void testDelete() throws Exception {
		// A runs only a navigator and B runs no threads, so jobs stay queued. The loop waits up to
		// 20 s for the two jobs of instances 0 and 1.
		peers("nav", "", new String[0]);
		start("a=1&b=two");
		for (long end = System.currentTimeMillis() + 20000; Opera.getInstance().getExec().getJobCount() < 2 && System.currentTimeMillis() < end;) Thread.sleep(50);
		assertEquals(2, Opera.getInstance().getExec().getJobCount());
		b("delete jobs\nshow dir", "N:");
		assertEquals(0, Opera.getInstance().getExec().getJobCount());
		assertTrue(TestKernel.run("show state").indexOf("Example.0.1:0:STATE") >= 0);
		b("delete data\nshow dir", "N:");
		assertEquals("", TestKernel.run("show state").trim());
		// With the navigator stopped, the two start events stay queued and can be counted.
		TestKernel.run("sys stop navigator");
		start("a=1&b=two");
		assertEquals(2, Opera.getInstance().getEventmgr().getEventCount());
		b("delete events\nshow dir", "N:");
		assertEquals(0, Opera.getInstance().getEventmgr().getEventCount());
	}

	/**
	 * Transactions that store into a new context, another one, then the first again; store into a
	 * context and load another before commit; delete a context and store into it again; store into
	 * a context and delete it.
	 */
	public void testMemoryContexts() throws Exception {
		// Caching is off, so each Load reads the spaces.
		alone(new String[] { "kernel.memory.caching=false" });
		IMemory m = Opera.getInstance().getMemory();
		m.BeginTransaction();
		m.Store(new MemoryAddress("Example.0.1:0:x"), "1");
		m.Store(new MemoryAddress("Example.0.2:0:x"), "2");
		m.Store(new MemoryAddress("Example.0.1:0:y"), "3");
		m.CommitTransaction();
		m.BeginTransaction();
		m.Store(new MemoryAddress("Example.0.1:0:x"), "4");
		// A load from another context before commit returns null, and must not drop the pending
		// store to Example.0.1.
		assertNull(m.Load(new MemoryAddress("Example.0.3:0:x")));
		m.CommitTransaction();
		m.BeginTransaction();
		assertEquals("4", m.Load(new MemoryAddress("Example.0.1:0:x")));
		assertEquals("3", m.Load(new MemoryAddress("Example.0.1:0:y")));
		m.Delete(new TID("Example.0.1"));
		// A store after a delete in the same transaction must survive the commit, while y stays
		// deleted.
		m.Store(new MemoryAddress("Example.0.1:0:x"), "5");
		assertEquals("5", m.Load(new MemoryAddress("Example.0.1:0:x")));
		m.CommitTransaction();
		m.BeginTransaction();
		assertEquals("5", m.Load(new MemoryAddress("Example.0.1:0:x")));
		assertNull(m.Load(new MemoryAddress("Example.0.1:0:y")));
		assertEquals("2", m.Load(new MemoryAddress("Example.0.2:0:x")));
		m.CommitTransaction();
		m.BeginTransaction();
		m.Store(new MemoryAddress("Example.0.2:0:x"), "6");
		m.Delete(new TID("Example.0.2"));
		m.CommitTransaction();
		m.BeginTransaction();
		assertNull(m.Load(new MemoryAddress("Example.0.2:0:x")));
	}

	/**
	 * Data deleted outside a transaction, as the console does: all of it (a later store must not
	 * bring back cached values), then one instance.
	 */
	public void testMemoryDeleteOutsideTransaction() throws Exception {
		alone(new String[0]);
		IMemory m = Opera.getInstance().getMemory();
		m.BeginTransaction();
		m.Store(new MemoryAddress("Example.0.1:0:x"), "1");
		m.CommitTransaction();
		// A null TID deletes all data.
		m.Delete(null);
		m.BeginTransaction();
		m.Store(new MemoryAddress("Example.0.1:0:y"), "2");
		m.CommitTransaction();
		assertNull(m.Load(new MemoryAddress("Example.0.1:0:x")));
		m.Delete(new TID("Example.0.1"));
		m.BeginTransaction();
		assertNull(m.Load(new MemoryAddress("Example.0.1:0:y")));
	}

	/** Several callers start the first instances of a template at once: each gets its own number. */
	public void testExecFirstInstances() throws Exception {
		alone(new String[0]);
		final IExec exec = Opera.getInstance().getExec();
		final Map options = new HashMap();
		options.put("num_instances", "1");
		// Each round uses a new template name, so the callers race to create its first instances.
		// Eight callers asking for one instance each must get eight different numbers.
		for (int round = 0; round < 5; round++) {
			final String template = "Race" + round;
			final Set instances = Collections.synchronizedSet(new HashSet());
			Thread[] callers = new Thread[8];
			for (int i = 0; i < callers.length; i++) {
				callers[i] = new Thread() {
					public void run() {
						instances.add(Integer.valueOf(exec.StartProcess(template, new HashMap(), options).Instance));
					}
				};
			}
			for (int i = 0; i < callers.length; i++) callers[i].start();
			// The 20 s join bound makes a hung caller fail the size check instead of blocking the
			// test.
			for (int i = 0; i < callers.length; i++) callers[i].join(20000);
			assertEquals(template + " " + instances, callers.length, instances.size());
		}
	}

	/** An event queued for a key after its deletion is dropped, not requeued for ever. */
	public void testEventsOfDeletedKey() throws Exception {
		alone(new String[] { Events + "EventMgrTSpacesConsumeSplit" });
		IEventMgr em = Opera.getInstance().getEventmgr();
		IEvent gone = new EventTID(new TID("Example.0.1"));
		IEvent next = new EventTID(new TID("Example.0.2"));
		em.Create(gone);
		em.Create(next);
		em.Delete(gone);
		// An event for the deleted key must be dropped, so next is the only event taken and
		// nothing is left queued.
		em.QueueEvent(gone);
		em.QueueEvent(next);
		assertEquals(next, em.getNextEvent());
		assertEquals(0, em.getEventCount());
	}

	/** Events in the local cache of a held key are pending. */
	public void testEventsCachedNotEmpty() throws Exception {
		alone(new String[0]);
		EventMgrTSpacesCSList em = (EventMgrTSpacesCSList) Opera.getInstance().getEventmgr();
		IEvent ev = new EventTID(new TID("Example.0.1"));
		em.Create(ev);
		em.QueueEvent(ev);
		// getNextEvent leaves the key held. The requeued event then sits in the local cache, and
		// Empty must count it.
		assertEquals(ev, em.getNextEvent());
		em.QueueEvent(ev);
		assertFalse(em.Empty());
	}

	/** reNavigate queues one event for each token. */
	public void testEventsReNavigate() throws Exception {
		alone(new String[] { Events + "EventMgrTSpacesCSListLocal" });
		EventMgrTSpacesCSListLocal em = (EventMgrTSpacesCSListLocal) Opera.getInstance().getEventmgr();
		em.Create(new EventTID(new TID("Example.0.1")));
		em.reNavigate();
		assertEquals(1, em.getEventCount());
	}
}
