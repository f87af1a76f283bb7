package ch.ethz.bioopera.kernel.test;

import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.Assert;

/**
 * Another kernel (peer) in its own JVM, started as main starts it, whose console is driven
 * through its standard input and read from its standard output.
 */
public class TestPeer {

	private Process process;
	private final StringBuffer out = new StringBuffer();

	/**
	 * Starts the peer with the default configuration plus settings (each "key=value").
	 */
	public TestPeer(String[] settings) throws Exception {
		process = TestKernel.spawn("ch.ethz.bioopera.kernel.Opera",
			new String[] { "-c", TestKernel.writeConfig(settings).getPath() });
		final InputStream in = process.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					// Keeps draining the peer's output so its console never blocks on a full pipe.
					// The thread ends when the stream closes.
					for (int n; (n = in.read(buf)) > 0;) {
						synchronized (out) { out.append(new String(buf, 0, n)); }
					}
				} catch (Exception e) {
				}
			}
		};
		// A daemon thread, so a peer that never closes its output does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Runs a console command on the peer and returns its output from the command on, once it
	 * contains expect (fails after 20 s).
	 */
	public String run(String command, String expect) throws Exception {
		int from;
		// Records the offset before the command is written, so only later output is searched.
		synchronized (out) { from = out.length(); }
		OutputStream o = process.getOutputStream();
		o.write((command + "\n").getBytes());
		o.flush();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			String s;
			synchronized (out) { s = out.substring(from); }
			if (s.indexOf(expect) >= 0) return s;
		}
		synchronized (out) { Assert.fail(command + " gave no " + expect + ": " + out.substring(from)); }
		return null;
	}

	/**
	 * Quits the peer, and ends its process if it does not end by itself.
	 */
	public void quit() throws Exception {
		process.getOutputStream().write("quit\n".getBytes());
		process.getOutputStream().flush();
		// Allows the peer up to 40 × 50 ms = 2 s to exit after quit. destroy ends it if it has
		// not.
		for (int i = 0; i < 40; i++) {
			try { process.exitValue(); break; } catch (IllegalThreadStateException e) { Thread.sleep(50); }
		}
		process.destroy();
	}
}
