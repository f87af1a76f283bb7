/*
 * Checks the kernel's value types without starting a kernel: TID and MemoryAddress matching with
 * wildcards, State parsing, URL-style parameter parsing, and the local event and memory back ends,
 * the last under concurrent store and delete.
 */
package ch.ethz.bioopera.kernel.test;

import ch.ethz.bioopera.kernel.Box;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.ParserParameters;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.kernel.events.EventFinished;
import ch.ethz.bioopera.kernel.events.EventTID;
import ch.ethz.bioopera.kernel.local.EventMgrLocal;
import ch.ethz.bioopera.kernel.local.MemoryLocal;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The rules the kernel's jobs rest on.
 */
public class RulesTest extends TestCase {

	public void testTIDWildcards() {
		TID t = new TID("P.T.3");
		// In equals, a "*" part or an instance of -1 matches anything, so P.*.-1 equals P.T.3;
		// equalsInstance ignores the task, and toKeyString keeps only process and instance, giving
		// P.3.
		assertTrue(new TID("P.*.-1").equals(t));
		assertTrue(new TID("*", "T", 3).equals(t));
		assertFalse(new TID("P.U.3").equals(t));
		assertFalse(new TID("P.*.4").equals(t));
		assertTrue(new TID("P.U.3").equalsInstance(t));
		assertEquals(-1, new TID("P.T.*").Instance);
		assertEquals("P.3", t.toKeyString());
	}

	public void testMemoryAddress() {
		MemoryAddress a = new MemoryAddress(new TID("P.T.3"), Box.Output, "STDOUT");
		// Box.Output prints as 2 in the address string, so an address round-trips through toString
		// and the string constructor.
		assertEquals("P.T.3:2:STDOUT", a.toString());
		MemoryAddress b = new MemoryAddress(a.toString());
		assertEquals(a.toString(), b.toString());
		assertTrue(b.equals(new MemoryAddress("P.*.3:*:*")));
		assertTrue(b.equals(new MemoryAddress("P.T.-1:2:*")));
		assertFalse(b.equals(new MemoryAddress("P.T.3:1:*")));
		assertFalse(b.equals(new MemoryAddress("P.T.3:2:STDERR")));
		// A null address matches any address in equals.
		assertTrue(b.equals((MemoryAddress)null));
		assertEquals("P.*.1:*:*", new MemoryAddress("P.*.1:*:*").toString());
		assertEquals("Output *", Box.Output + " " + Box.ANY);
	}

	public void testStateValueOf() {
		assertSame(State.FINISHED, State.valueOf(State.FINISHED.toString()));
		// valueOf takes the numeric form, where -1 gives UNDEF, and throws NumberFormatException
		// for anything that is not a number.
		assertSame(State.UNDEF, State.valueOf("-1"));
		try {
			State.valueOf("x");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	public void testParserParameters() throws Exception {
		Map m = new HashMap();
		// Pairs split on & and =, with %20 and %3D decoded after the split, so c keeps x=y as its
		// value.
		ParserParameters.parseParameters(m, "a=1&b=two%20words&c=x%3Dy");
		assertEquals("1", m.get("a"));
		assertEquals("two words", m.get("b"));
		assertEquals("x=y", m.get("c"));
		assertEquals(3, m.size());
	}

	public void testEventDeleteByKey() throws Exception {
		EventMgrLocal em = new EventMgrLocal();
		em.QueueEvent(new EventTID(new TID("P.T.1")));
		em.QueueEvent(new EventFinished(new TID("P.U.1"), null));
		em.QueueEvent(new EventTID(new TID("P.T.2")));
		// Deleting by an event for P.0.1 removes both events of key P.1 whatever their task or
		// event type, which leaves only the P.2 event.
		em.Delete(new EventTID(new TID("P.0.1")));
		assertEquals(1, em.getEventCount());
		assertEquals("P.2", em.getNextEvent().toKeyString());
	}

	/**
	 * Instances are deleted while another thread stores values.
	 */
	public void testMemoryDeleteWhileStoring() throws Exception {
		final MemoryLocal m = new MemoryLocal();
		// The main thread stores 100 P instances first, then deletes every one of them while the
		// thread stores 50000 Q values; it waits for the first Q value so that the two actually
		// overlap.
		for (int i = 0; i < 100; i++) m.Store(new MemoryAddress("P.0." + i + ":1:a"), "1");
		Thread t = new Thread() {
			public void run() {
				for (int i = 0; i < 50000; i++) m.Store(new MemoryAddress("Q.0." + i + ":1:a"), "1");
			}
		};
		t.start();
		try {
			while (m.Load(new MemoryAddress("Q.0.0:1:a")) == null) Thread.yield();
			for (int i = 0; i < 100; i++) m.Delete(new TID("P.0." + i));
		} finally {
			// join in finally makes the writer end before the checks, even if a delete throws.
			t.join();
		}
		assertNull(m.Load(new MemoryAddress("P.0.99:1:a")));
		assertEquals("1", m.Load(new MemoryAddress("Q.0.49999:1:a")));
	}
}
