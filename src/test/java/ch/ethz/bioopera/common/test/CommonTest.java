/*
 * Tests the kernel's blocking queue and set, its socket buffer and its API server against short
 * deadlines and real local sockets. endsWithin runs a blocking call in a daemon thread, optionally
 * interrupts it, and reports whether it returned within two seconds.
 */
package ch.ethz.bioopera.common.test;

import ch.ethz.bioopera.common.OpQueue;
import ch.ethz.bioopera.common.OpSet;
import ch.ethz.bioopera.common.OpSocketBuffer;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.test.TestKernel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import junit.framework.TestCase;

/**
 * The blocking queues, the socket buffer and the socket server of the kernel.
 */
public class CommonTest extends TestCase {

	/** Runs the runnable in a daemon thread; true if it has ended within two seconds. */
	private static boolean endsWithin(Runnable r, boolean interrupt) throws Exception {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		// The pause gives the thread time to block before it is interrupted.
		if (interrupt) {
			Thread.sleep(200);
			t.interrupt();
		}
		t.join(2000);
		return !t.isAlive();
	}

	public void testPushBetweenPopAndWait() throws Exception {
		// each Pop that finds nothing is followed by a push, before PopBlock gets to wait
		final OpQueue q = new OpQueue() {
			public Object Pop() {
				Object o = super.Pop();
				if (o == null) Push("job");
				return o;
			}
		};
		final OpSet s = new OpSet() {
			public Object Pop() {
				Object o = super.Pop();
				if (o == null) Push("event");
				return o;
			}
		};
		assertTrue(endsWithin(new Runnable() {
			public void run() {
				try { q.PopBlock(); } catch (InterruptedException e) { }
			}
		}, false));
		assertTrue(endsWithin(new Runnable() {
			public void run() { s.PopBlock(); }
		}, false));
	}

	public void testKilledSetPopBlock() throws Exception {
		final Object[] got = { "none" };
		assertTrue(endsWithin(new Runnable() {
			public void run() { got[0] = new OpSet().PopBlock(); }
		}, true));
		// An interrupted OpSet.PopBlock returns null rather than throwing, since run declares no
		// exception.
		assertNull(got[0]);
	}

	public void testReadIntegerFromSilentPeer() throws Exception {
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Socket peer = new Socket("127.0.0.1", listener.getLocalPort());
		OpSocketBuffer b = new OpSocketBuffer(listener.accept());
		try {
			OutputStream out = peer.getOutputStream();
			out.write(new byte[] { 0, 1 }); // half an integer, then nothing
			out.flush();
			// Reaching fail means readInteger returned a value built from two bytes; the expected
			// IOException is caught below.
			fail("read " + b.readInteger());
		} catch (IOException e) {
		} finally {
			peer.close();
			b.close();
			listener.close();
		}
	}

	public void testStoppedServerFreesPort() throws Exception {
		// Binding port 0 and closing finds a port that is free now, for the API server to take.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		TestKernel.start(new String[] { "kernel.run.threads=api", "api.port=" + port });
		try {
			Opera.getInstance().StopAPIServer();
			// This bind succeeds only if StopAPIServer has released the port.
			new ServerSocket(port).close();
		} finally {
			TestKernel.stop();
		}
	}
}
