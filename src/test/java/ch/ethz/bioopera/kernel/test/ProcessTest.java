/*
 * Runs the Example process template on a kernel started in this JVM with navigator and dispatcher
 * threads, and checks loading, running, failure states and deletion through console commands.
 * setUp starts a fresh kernel before each test and tearDown stops it, so no two tests share a
 * kernel. waitFor polls an instance's STATE value in kernel memory, and load reads any single
 * memory address directly.
 */
package ch.ethz.bioopera.kernel.test;

import ch.ethz.bioopera.commands.Command;
import ch.ethz.bioopera.commands.CommandException;
import ch.ethz.bioopera.commands.LoadCommand;
import ch.ethz.bioopera.kernel.CodeLoader;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.State;

import java.io.File;

import junit.framework.TestCase;

/**
 * The example process run by a kernel on the local back ends.
 */
public class ProcessTest extends TestCase {

	protected void setUp() throws Exception {
		TestKernel.start(new String[] { "kernel.run.threads=nav dsp",
			"kernel.templates.path=" + System.getProperty("templates.path") });
	}

	protected void tearDown() {
		TestKernel.stop();
	}

	/**
	 * Reads one value from the running kernel's memory, given an address string such as
	 * Example.0.1:0:STATE.
	 */
	public static String load(String address) throws Exception {
		return Opera.getInstance().getMemory().Load(new MemoryAddress(address));
	}

	/**
	 * Waits until the instance of Example has ended, and returns its state.
	 */
	public static State waitFor(String instance) throws Exception {
		return waitFor("Example", instance);
	}

	/**
	 * Waits until the process instance has ended, and returns its state.
	 */
	public static State waitFor(String process, String instance) throws Exception {
		// Polls up to 300 times with 100 ms sleeps, so it gives up after about 30 seconds and
		// returns null; a missing STATE (null) or any state other than FINISHED or FAILED keeps it
		// waiting.
		for (int i = 0; i < 300; i++) {
			String s = load(process + ".0." + instance + ":0:STATE");
			if (s != null && (State.valueOf(s) == State.FINISHED || State.valueOf(s) == State.FAILED)) {
				return State.valueOf(s);
			}
			Thread.sleep(100);
		}
		return null;
	}

	public void testLoad() throws Exception {
		TestKernel.run("load Example");
		// After load, show code lists the one loaded template as a map, and after unload the map
		// is empty, while the template is still listed by show templates.
		assertEquals("{Example=Example}", TestKernel.run("show code").trim());
		TestKernel.run("unload Example");
		assertEquals("{}", TestKernel.run("show code").trim());
		assertTrue(TestKernel.run("show templates").indexOf("Example\n") >= 0);
		// A LoadCommand executed without a name must throw and leave ERROR_NOT_FOUND as its error
		// code.
		LoadCommand load = new LoadCommand();
		try {
			load.Execute();
			fail("empty name");
		} catch (CommandException e) {
			assertEquals(Command.ERROR_NOT_FOUND, load.getErrorCode());
		}
	}

	/**
	 * Each class loaded from the templates path leaves its file closed.
	 */
	public void testLoadClosesFiles() throws Exception {
		// Counts this process's open file descriptors through /proc/self/fd; 50 loads that each
		// kept a file open would add 50, so a margin of 25 still allows for unrelated descriptors.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			new CodeLoader(System.getProperty("templates.path")).loadClass("ch.ethz.bioopera.templates.TExampleTemplate");
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 25);
	}

	public void testRun() throws Exception {
		// Starts instances 0 and 1 with a=1 and b=two; deleteonfinish:no keeps their data after
		// they finish, so show state can still read it.
		TestKernel.run("start Example a=1&b=two num_instances:2;deleteonfinish:no");
		assertEquals(State.FINISHED, waitFor("0"));
		assertEquals(State.FINISHED, waitFor("1"));
		String state = TestKernel.run("show state Example.*.1:*:*");
		// State lines are printed as address, value length, value: the STDOUT "1 two" has length
		// 5.
		assertTrue(state, state.indexOf("Example.Unix.1:2:STDOUT\n5\n1 two\n") >= 0);
		assertTrue(state, state.indexOf("Example.Echo.1:2:x\n1\n1\n") >= 0);
		// The pattern Example.*.1 selects instance 1 only, so no instance-0 line may appear.
		assertTrue(state.indexOf("Example.Echo.0:") < 0);
		assertTrue(TestKernel.run("show state").indexOf("Example.Echo.0:2:y\n3\ntwo\n") >= 0);
		assertEquals(2, Opera.getInstance().getPerformance().getLogCount());
		// The show commands write their CSV files into ../log, relative to the working directory,
		// so the directory is created and the old summary removed, letting the length check see a
		// fresh file.
		new File("../log").mkdirs();
		new File("../log/summary_test.csv").delete();
		TestKernel.run("show data test");
		assertTrue(new File("../log/data.csv").exists());
		assertTrue(TestKernel.run("show log test").indexOf("Example.0.1,") >= 0);
		assertTrue(new File("../log/raw_test.csv").exists());
		assertTrue(new File("../log/log_test.csv").exists());
		assertTrue(new File("../log/summary_test.csv").length() > 0);
	}

	public void testFailures() throws Exception {
		// prog=Nothing names a program that cannot be found, so instance 0 fails with that message
		// on STDERR; the second start gets instance 1 and must fail with RETVAL 2.
		TestKernel.run("start Example a=1&b=2&prog=Nothing");
		assertEquals(State.FAILED, waitFor("0"));
		assertTrue(load("Example.Unix.0:2:STDERR").startsWith("Cannot Find Program"));
		TestKernel.run("start Example a=/nonexistent&b=2&cmd=ls");
		assertEquals(State.FAILED, waitFor("1"));
		assertEquals("2", load("Example.Unix.1:0:RETVAL"));
	}

	public void testDelete() throws Exception {
		// Waits for both instances, then delete data with Example.*.1 removes only instance 1's
		// values, and delete all afterwards clears instance 0 and brings the performance log count
		// to 0.
		TestKernel.run("start Example a=1&b=2 num_instances=2");
		assertEquals(State.FINISHED, waitFor("1"));
		TestKernel.run("wait active 2");
		assertEquals(State.FINISHED, waitFor("0"));
		TestKernel.run("delete data Example.*.1");
		assertNull(load("Example.0.1:0:STATE"));
		assertNotNull(load("Example.0.0:0:STATE"));
		TestKernel.run("delete events Example.0.0");
		TestKernel.run("delete jobs");
		TestKernel.run("delete all");
		assertNull(load("Example.0.0:0:STATE"));
		assertEquals(0, Opera.getInstance().getPerformance().getLogCount());
	}
}
