package ch.ethz.bioopera.kernel.test;

import ch.ethz.bioopera.kernel.IMemory;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import junit.framework.TestCase;

/**
 * The example process run by a kernel whose memory is one of the JDBC memories, on the
 * PostgreSQL database of the default configuration (started by .ci/run).
 */
public class JdbcMemoryTest extends TestCase {

	protected void tearDown() {
		TestKernel.stop();
	}

	/** The database of the default configuration. */
	static Connection connect() throws SQLException {
		// The same database and credentials as the default configuration.
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1/opera?user=opera&password=opera");
	}

	/**
	 * Empties the table of a memory, left by an earlier run, if it exists.
	 */
	static void clear(String table) throws Exception {
		Connection c = connect();
		try {
			// A missing table makes DELETE throw. That is ignored, as there is then nothing to
			// empty.
			c.createStatement().execute("DELETE FROM " + table);
		} catch (SQLException e) {
		}
		c.close();
	}

	/**
	 * `delete data` without an id clears all memory at once: the table holds no row and
	 * show state lists no value.
	 */
	static void assertDeleteAll(String table) throws Exception {
		TestKernel.run("delete data");
		assertTrue(TestKernel.run("show state Example.*.*:*:*").indexOf("Example.0.0:0:STATE") < 0);
		assertEquals(0, count(table));
	}

	/**
	 * Its own connection sees only rows that the memory has committed.
	 */
	static int count(String table) throws Exception {
		Connection c = connect();
		ResultSet r = c.createStatement().executeQuery("SELECT count(*) FROM " + table);
		r.next();
		int n = r.getInt(1);
		c.close();
		return n;
	}

	/**
	 * Commits the values in one transaction of the memory and expects the commit to fail.
	 */
	static void assertCommitFails(IMemory m, String[] addresses, String[] values) throws Exception {
		m.BeginTransaction();
		// addresses[i] gets values[i], so values must be at least as long as addresses.
		for (int i = 0; i < addresses.length; i++) m.Store(new MemoryAddress(addresses[i]), values[i]);
		try {
			m.CommitTransaction();
			fail("commit succeeded");
		} catch (MemoryException e) {
		}
	}

	static String repeat(char c, int n) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < n; i++) b.append(c);
		return b.toString();
	}

	static void start(String memory) throws Exception {
		TestKernel.start(new String[] { "kernel.run.threads=nav dsp",
			"kernel.templates.path=" + System.getProperty("templates.path"),
			"kernel.memory.class=ch.ethz.bioopera.kernel.jdbc." + memory,
			"api.port=7500", "pec.port=7501", "pec.server.port=7502" });
	}

	/**
	 * Waits until the given number of instances has finished and the navigator stays idle; the
	 * memory is not read meanwhile, as these memories are not meant for concurrent use.
	 */
	static void waitFinished(int count) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		// quiet counts polls in a row, 50 ms apart, that find at least count logged instances and
		// an idle navigator. Three such polls give about 150 ms of quiet, and any miss starts the
		// count over.
		for (int quiet = 0; quiet < 3;) {
			assertTrue("timeout", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
			quiet = Opera.getInstance().getPerformance().getLogCount() >= count
				&& Opera.getInstance().getNavigator().isIdle() ? quiet + 1 : 0;
		}
	}

	/**
	 * Runs two instances of the example process on an empty table of the memory.
	 */
	static void runExample(String memory, String table, String options) throws Exception {
		clear(table);
		start(memory);
		// num_instances:2 gives instances 0 and 1, and assertValues checks both.
		TestKernel.run("start Example a=1&b=two num_instances:2;" + options);
		waitFinished(2);
	}

	static void assertValues() throws Exception {
		for (int i = 0; i < 2; i++) {
			assertEquals("4", ProcessTest.load("Example.0." + i + ":0:STATE"));
			assertEquals("1", ProcessTest.load("Example.Echo." + i + ":2:x"));
			assertEquals("1 two", ProcessTest.load("Example.Unix." + i + ":2:STDOUT"));
		}
		// show state lists the values as read back by the memory's Dump, filtered by instance.
		String state = TestKernel.run("show state Example.*.1:*:*");
		// The line before a value gives its length: 5 for "1 two".
		assertTrue(state, state.indexOf("Example.Unix.1:2:STDOUT\n5\n1 two\n") >= 0);
		// Instance 0 is filtered out.
		assertTrue(state, state.indexOf("Example.Echo.0:") < 0);
	}

	public void testSimple() throws Exception {
		runExample("MemoryJDBCSimple", "valuetable", "deleteonfinish:no");
		assertValues();
	}

	/**
	 * A value longer than the value column (256) cannot replace a committed one: the commit throws.
	 */
	public void testSimpleCommitFails() throws Exception {
		start("MemoryJDBCSimple");
		IMemory m = Opera.getInstance().getMemory();
		m.BeginTransaction();
		m.Store(new MemoryAddress("Example.Unix.0:2:STDOUT"), "1 two");
		m.CommitTransaction();
		// 300 characters, over the 256 of the value column.
		assertCommitFails(m, new String[] { "Example.Unix.0:2:STDOUT" }, new String[] { repeat('y', 300) });
	}

	/**
	 * Deleting instance 1 keeps the values of instance 10, whose id begins with the same digit.
	 */
	public void testDeleteInstance() throws Exception {
		String[] memories = { "MemoryJDBCSimple", "MemoryJDBCNaive" };
		for (int i = 0; i < memories.length; i++) {
			// Both memories use valuetable, so it is emptied before each one.
			clear("valuetable");
			start(memories[i]);
			IMemory m = Opera.getInstance().getMemory();
			m.BeginTransaction();
			m.Store(new MemoryAddress("Example.0.10:0:STATE"), "1");
			// Instance 1 is deleted in the same transaction, after 10 is stored.
			m.Delete(new TID("Example.0.1"));
			m.CommitTransaction();
			assertEquals(memories[i], "1", ProcessTest.load("Example.0.10:0:STATE"));
			// Stopped here so the next memory starts in a new kernel.
			TestKernel.stop();
		}
	}

	public void testNaive() throws Exception {
		runExample("MemoryJDBCNaive", "valuetable", "deleteonfinish:no");
		assertValues();
		assertDeleteAll("valuetable");
	}

	public void testBlob() throws Exception {
		runExample("MemoryJDBCBlob", "blobtable", "deleteonfinish:no");
		assertValues();
		assertDeleteAll("blobtable");
	}

	/**
	 * The map of Example.1 is written first, then the insert for a process whose key is longer
	 * than the key column (96) fails: the commit throws and the table keeps no part of it.
	 */
	public void testBlobCommitFails() throws Exception {
		clear("blobtable");
		start("MemoryJDBCBlob");
		assertCommitFails(Opera.getInstance().getMemory(),
			new String[] { "Example.0.1:0:STATE", repeat('x', 100) + ".0.0:0:STATE" }, new String[] { "4", "4" });
		// No row is left, so the map of Example.1, written first, was rolled back too.
		assertEquals(0, count("blobtable"));
	}

	/**
	 * An instance with no stored map has no values.
	 */
	public void testBlobLoadMissing() throws Exception {
		clear("blobtable");
		start("MemoryJDBCBlob");
		assertNull(ProcessTest.load("Example.0.5:0:STATE"));
	}

	/**
	 * Each instance has its own blob, keyed "Example.i", holding entries by address: deleting on
	 * finish removes the process entries of every instance, not only of instance 0.
	 */
	public void testBlobDeleteOnFinish() throws Exception {
		runExample("MemoryJDBCBlob", "blobtable", "deleteonfinish:yes");
		assertNull(ProcessTest.load("Example.0.0:0:STATE"));
		assertNull(ProcessTest.load("Example.0.1:0:STATE"));
	}

	/**
	 * The values are kept in memory and backed up to the table on commit: a new kernel on the
	 * same database loads them from the backup.
	 */
	public void testLocalBackup() throws Exception {
		runExample("MemoryJDBCLocalBackup", "blobbackup", "deleteonfinish:no");
		// The new kernel has only the table to load the values from.
		TestKernel.stop();
		start("MemoryJDBCLocalBackup");
		assertValues();
	}

	/**
	 * An abort before any backup row was written drops the values of the transaction.
	 */
	public void testLocalBackupAbort() throws Exception {
		clear("blobbackup");
		start("MemoryJDBCLocalBackup");
		IMemory m = Opera.getInstance().getMemory();
		m.BeginTransaction();
		m.Store(new MemoryAddress("Example.0.0:0:STATE"), "4");
		m.AbortTransaction();
		assertNull(ProcessTest.load("Example.0.0:0:STATE"));
	}

	/**
	 * A backup row written by another kernel on the database since this one started makes the
	 * insert of the commit fail: the commit throws.
	 */
	public void testLocalBackupCommitFails() throws Exception {
		clear("blobbackup");
		start("MemoryJDBCLocalBackup");
		Connection c = connect();
		// A row written outside the memory, as another kernel would write it.
		c.createStatement().execute("INSERT INTO blobbackup VALUES ('cheese', '')");
		c.close();
		assertCommitFails(Opera.getInstance().getMemory(), new String[] { "Example.0.0:0:STATE" }, new String[] { "4" });
		// Removes that row so later tests start on an empty table.
		clear("blobbackup");
	}
}
