/*
 * Drives a kernel through its console, both in process and as a separate JVM. testConsole starts a
 * kernel with navigator and dispatcher threads and checks what the show, sys, delete and wait
 * commands answer. testMain spawns the main class with command-line options, writes commands to
 * its standard input and reads its standard output until the process ends.
 */
package ch.ethz.bioopera.kernel.test;

import ch.ethz.bioopera.commands.CommandException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The kernel started as main starts it, answering its console.
 */
public class ConsoleTest extends TestCase {

	protected void setUp() throws Exception {
		TestKernel.start(new String[] { "kernel.run.threads=nav dsp" });
	}

	protected void tearDown() {
		TestKernel.stop();
	}

	public void testConsole() throws Exception {
		assertTrue(TestKernel.run("show config").indexOf("kernel.memory.class=ch.ethz.bioopera.kernel.local.MemoryLocal") >= 0);
		assertTrue(TestKernel.run("show about").indexOf("ch.ethz.bioopera.kernel.local.EventMgrLocal") >= 0);
		assertTrue(TestKernel.run("show mem").startsWith("Memory Stats: "));
		// With one navigator and one dispatcher running the directory reads 1,1; stopping the
		// navigator drops the first count and N to 0.
		assertEquals("1,1,N:1,D:1", TestKernel.run("show dir").trim());
		assertTrue(TestKernel.run("show dsp").indexOf("ECHO=class ch.ethz.bioopera.dispatcher.SubSystemECHO") >= 0);
		assertTrue(TestKernel.run("show jobs").startsWith("Jobs in progress: 0 pending: 0"));
		assertEquals("{}", TestKernel.run("show code").trim());
		TestKernel.run("sys stop navigator");
		assertEquals("0,1,N:0,D:1", TestKernel.run("show dir").trim());
		TestKernel.run("sys start navigator");
		assertEquals("true", TestKernel.run("sys idle dispatcher").trim());
		assertEquals("true", TestKernel.run("sys idle navigator").trim());
		TestKernel.run("delete events");
		TestKernel.run("delete data");
		TestKernel.run("delete jobs");
		TestKernel.run("delete dir");
		TestKernel.run("delete all");
		TestKernel.run("wait time 1");
		// An unknown command answers with the usage text, while an unknown delete target throws
		// CommandException.
		assertTrue(TestKernel.run("foo").indexOf("sys start navigator|dispatcher") >= 0);
		try {
			TestKernel.run("delete nothing");
			fail("unknown target");
		} catch (CommandException e) {
		}
	}

	/**
	 * The input is written first, then all output is read before waitFor, so a full output pipe
	 * cannot stall the child; a non-zero exit code fails the test.
	 */
	private static String java(String[] args, String input) throws Exception {
		Process p = TestKernel.spawn("ch.ethz.bioopera.kernel.Opera", args);
		OutputStream in = p.getOutputStream();
		in.write(input.getBytes());
		in.flush();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream is = p.getInputStream();
		byte[] b = new byte[4096];
		for (int n; (n = is.read(b)) > 0;) out.write(b, 0, n);
		assertEquals(0, p.waitFor());
		return out.toString();
	}

	public void testMain() throws Exception {
		assertTrue(java(new String[] { "-v" }, "").indexOf("MicroKernel") >= 0);
		File generated = File.createTempFile("jopera", ".config");
		generated.deleteOnExit();
		// The quit line on standard input ends the kernel after -g has written the config to the
		// -c path.
		assertTrue(java(new String[] { "-g", "-c", generated.getPath() }, "quit\n").indexOf("Config file written") >= 0);
		assertTrue(generated.length() > 0);
		// The .d directory does not exist, so the config cannot be written there; the timed wait
		// checks that the program exits instead of hanging.
		Process p = TestKernel.spawn("ch.ethz.bioopera.kernel.Opera", new String[] { "-g", "-c", generated.getPath() + ".d/jopera.config" });
		try {
			assertTrue("a config file that cannot be written ends the program", p.waitFor(30, TimeUnit.SECONDS));
		} finally {
			p.destroy();
		}
		File config = TestKernel.writeConfig(new String[] { "kernel.run.threads=nav dsp cmd" });
		String out = java(new String[] { "-c", config.getPath() }, "show dir\nquit\n");
		assertTrue(out, out.indexOf("1,1,N:1,D:1") >= 0);
	}
}
