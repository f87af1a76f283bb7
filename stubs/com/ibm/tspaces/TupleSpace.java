/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client handle on one named space.
 *
 * The mode is taken from setTSCmdImpl when the handle is made: "com.ibm.tspaces.TSCmdSocketImpl"
 * (the default) talks to a TSServer at host or host:port (port 8200 if none is given);
 * "com.ibm.tspaces.TSCmdLocalImpl" uses this JVM's spaces directly, the same ones this JVM's
 * TSServer serves. Both modes pass copies of tuples (Java serialization), never references.
 *
 * A handle may be used by several threads: each call takes an idle connection or opens a new one,
 * so one thread's blocking wait does not hold up the others. Operations of a thread that has begun
 * a Transaction this space was added to belong to that transaction.
 */
public class TupleSpace {
	/** How long one round of a blocking wait lasts on the server before the client checks for interrupts. */
	private static final long POLL_MS = 500;
	private static volatile String cmdImpl = "com.ibm.tspaces.TSCmdSocketImpl";

	private final String name;
	private final boolean local;
	private final String host;
	private final int port;
	/** Kept only; see ConfigTuple. */
	private final ConfigTuple config;
	private final LinkedList<Connection> idle = new LinkedList<Connection>();
	final List<Transaction> transactions = new CopyOnWriteArrayList<Transaction>();

	private static final class Connection {
		final Socket socket;
		final ObjectOutputStream out;
		final ObjectInputStream in;

		Connection(String host, int port) throws IOException {
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Selects the mode of handles made from now on: a name ending in TSCmdLocalImpl or TSCmdSocketImpl. */
	public static void setTSCmdImpl(String className) {
		cmdImpl = className;
	}

	public TupleSpace(String name) throws TupleSpaceException {
		this(name, "localhost", null);
	}

	public TupleSpace(String name, String host) throws TupleSpaceException {
		this(name, host, null);
	}

	/** Opens (creating if needed) the space; fails if the server cannot be reached. */
	public TupleSpace(String name, String host, ConfigTuple config) throws TupleSpaceException {
		String impl = cmdImpl;
		if (impl.endsWith("TSCmdLocalImpl")) {
			local = true;
		} else if (impl.endsWith("TSCmdSocketImpl")) {
			local = false;
		} else {
			throw new TupleSpaceException("unknown TSCmd implementation " + impl);
		}
		this.name = name;
		this.config = config == null ? new ConfigTuple() : config;
		int colon = host.lastIndexOf(':');
		if (colon >= 0) {
			this.host = host.substring(0, colon);
			this.port = Integer.parseInt(host.substring(colon + 1));
		} else {
			this.host = host;
			this.port = com.ibm.tspaces.server.TSServer.DEFAULT_PORT;
		}
		call(TSRequest.OPEN, null, null, 0);
	}

	public TupleID write(SuperTuple tuple) throws TupleSpaceException {
		return (TupleID) call(TSRequest.WRITE, tuple, null, 0);
	}

	/** Writes a one-field tuple holding the value. */
	public TupleID write(Serializable value) throws TupleSpaceException {
		return write(new Tuple(value));
	}

	/** Writes each field of the given tuple, which must be a tuple, as one tuple. */
	public void multiWrite(SuperTuple tuples) throws TupleSpaceException {
		call(TSRequest.MULTIWRITE, tuples, null, 0);
	}

	/** Oldest match, or null at once if there is none. */
	public Tuple read(SuperTuple template) throws TupleSpaceException {
		return (Tuple) call(TSRequest.READ, template, null, 0);
	}

	/** Removes and returns the oldest match, or null at once if there is none. */
	public Tuple take(SuperTuple template) throws TupleSpaceException {
		return (Tuple) call(TSRequest.TAKE, template, null, 0);
	}

	/** Like read but waits for a match. An interrupt ends the wait with a TupleSpaceException, the interrupt flag left set. */
	public Tuple waitToRead(SuperTuple template) throws TupleSpaceException {
		return waitFor(TSRequest.WAIT_READ, template);
	}

	/** Like take but waits for a match. An interrupt ends the wait with a TupleSpaceException, the interrupt flag left set. */
	public Tuple waitToTake(SuperTuple template) throws TupleSpaceException {
		return waitFor(TSRequest.WAIT_TAKE, template);
	}

	/** A tuple whose fields hold all matches in FIFO order; no fields if there are none. */
	public Tuple scan(SuperTuple template) throws TupleSpaceException {
		return (Tuple) call(TSRequest.SCAN, template, null, 0);
	}

	/** Like scan, and removes the matches. */
	public Tuple consumingScan(SuperTuple template) throws TupleSpaceException {
		return (Tuple) call(TSRequest.CONSUMING_SCAN, template, null, 0);
	}

	public int countN(SuperTuple template) throws TupleSpaceException {
		return ((Integer) call(TSRequest.COUNT, template, null, 0)).intValue();
	}

	/** Removes all matches; returns how many. */
	public int delete(SuperTuple template) throws TupleSpaceException {
		return ((Integer) call(TSRequest.DELETE, template, null, 0)).intValue();
	}

	/** Empties the space; returns how many tuples were removed. */
	public int deleteAll() throws TupleSpaceException {
		return ((Integer) call(TSRequest.DELETE_ALL, null, null, 0)).intValue();
	}

	/** Replaces the tuple with that id, which keeps its id and place; throws if there is none. */
	public boolean update(TupleID id, SuperTuple tuple) throws TupleSpaceException {
		return ((Boolean) call(TSRequest.UPDATE, tuple, id, 0)).booleanValue();
	}

	/** Commits or aborts the given transaction on this space's server. */
	void endTransaction(boolean commit, String txn) throws TupleSpaceException {
		send(new TSRequest(commit ? TSRequest.COMMIT : TSRequest.ABORT, name, txn, null, null, 0));
	}

	private Tuple waitFor(int op, SuperTuple template) throws TupleSpaceException {
		while (true) {
			if (Thread.currentThread().isInterrupted()) {
				throw new TupleSpaceException("interrupted while waiting in space " + name);
			}
			Tuple t = (Tuple) call(op, template, null, POLL_MS);
			if (t != null) {
				return t;
			}
		}
	}

	private Object call(int op, SuperTuple tuple, TupleID id, long timeout) throws TupleSpaceException {
		String txn = null;
		for (Transaction t : transactions) {
			txn = t.idFor(Thread.currentThread());
			if (txn != null) {
				break;
			}
		}
		return send(new TSRequest(op, name, txn, tuple, id, timeout));
	}

	private Object send(TSRequest request) throws TupleSpaceException {
		if (local) {
			return copy(SpaceStore.execute((TSRequest) copy(request)));
		}
		Connection c;
		synchronized (idle) {
			c = idle.poll();
		}
		Object result;
		try {
			if (c == null) {
				c = new Connection(host, port);
			}
			c.out.writeObject(request);
			c.out.reset();
			c.out.flush();
			result = c.in.readObject();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			throw new TupleSpaceException("space " + name + " at " + host + ":" + port + ": " + e, e);
		}
		synchronized (idle) {
			idle.add(c);
		}
		if (result instanceof TupleSpaceException) {
			throw (TupleSpaceException) result;
		}
		return result;
	}

	private static Object copy(Object o) throws TupleSpaceException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new TupleSpaceException("cannot copy " + o + ": " + e, e);
		}
	}

	public String toString() {
		return "TupleSpace " + name + (local ? " (local)" : " at " + host + ":" + port);
	}
}
