package ch.ethz.bioopera.kernel.test;

import ch.ethz.bioopera.kernel.Configurator;
import ch.ethz.bioopera.kernel.Opera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

/**
 * Starts a kernel in this JVM as main does (Opera.setupTest), from the default configuration
 * with the test's own settings appended, and runs console commands through its commander.
 */
public class TestKernel {

	/**
	 * Writes the configuration file: the default one, then each "key=value" of settings.
	 */
	public static File writeConfig(String[] settings) throws Exception {
		// A new file per start, removed when the JVM exits.
		File file = File.createTempFile("jopera", ".config");
		file.deleteOnExit();
		Configurator.writeConfig(file.getPath());
		// Opened to append, so the settings follow the default lines.
		FileWriter w = new FileWriter(file, true);
		// Logs only fatal messages, keeping test output small.
		w.write("log4j.rootLogger=FATAL, stdout\n");
		for (int i = 0; i < settings.length; i++) w.write(settings[i] + "\n");
		w.close();
		return file;
	}

	public static Opera start(String[] settings) throws Exception {
		Opera.setupTest(new String[] { "-c", writeConfig(settings).getPath() });
		return Opera.getInstance();
	}

	/**
	 * Runs a console command and returns what it printed and its result.
	 */
	public static synchronized String run(String command) throws Exception {
		// System.out is swapped for the whole JVM, hence the synchronized method. Concurrent runs
		// would capture each other's output. The stream is restored in finally even when the
		// command throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			String result = Opera.getInstance().getCommander().runCommand(command);
			return buffer.toString() + result;
		} finally {
			System.setOut(out);
		}
	}

	/**
	 * Starts "java -cp (this classpath) mainClass args" in the working directory, as a separate
	 * JVM (e.g. another kernel).
	 */
	public static Process spawn(String mainClass, String[] args) throws Exception {
		// Four fixed entries (java, -cp, classpath, main class) come before the arguments.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = mainClass;
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Error output is merged into standard output, so a single reader drains both.
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/**
	 * Stops the threads of the kernel that runs, and forgets it.
	 */
	public static void stop() {
		Opera op = Opera.getInstance();
		if (op == null) return;
		// Each stop has its own try, so a part that fails or is not running does not keep the
		// others or tearDownTest from running.
		try { op.StopNavigator(); } catch (Exception e) { }
		try { op.StopDispatcher(); } catch (Exception e) { }
		try { op.StopAPIServer(); } catch (Exception e) { }
		try { op.StopPECServer(); } catch (Exception e) { }
		try { op.StopAutoController(); } catch (Exception e) { }
		Opera.tearDownTest();
	}
}
