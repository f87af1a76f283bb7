/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A transaction over the spaces added to it. Between beginTrans and commitTrans/abortTrans, the
 * operations that the beginning thread makes on those spaces belong to it: its writes are seen by
 * others only after commit, and abort undoes its writes, takes, deletes and updates.
 */
public class Transaction {
	private final List<TupleSpace> spaces = new CopyOnWriteArrayList<TupleSpace>();
	private String id;
	private Thread owner;

	public Transaction() {
	}

	public void addTupleSpace(TupleSpace space) {
		spaces.add(space);
		space.transactions.add(this);
	}

	/** Starts a new transaction for the calling thread; one still open is aborted first. */
	public void beginTrans() {
		try {
			abortTrans();
		} catch (TupleSpaceException e) {
			// the old transaction stays open on an unreachable server; nothing more can be done
		}
		synchronized (this) {
			id = UUID.randomUUID().toString();
			owner = Thread.currentThread();
		}
	}

	/** Makes the work visible; nothing happens if no transaction is open. */
	public void commitTrans() throws TupleSpaceException {
		end(true);
	}

	/** Undoes the work; nothing happens if no transaction is open. */
	public void abortTrans() throws TupleSpaceException {
		end(false);
	}

	private void end(boolean commit) throws TupleSpaceException {
		String txn;
		synchronized (this) {
			txn = id;
			id = null;
			owner = null;
		}
		if (txn == null) {
			return;
		}
		TupleSpaceException failure = null;
		for (TupleSpace space : spaces) {
			try {
				space.endTransaction(commit, txn);
			} catch (TupleSpaceException e) {
				failure = e;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/** The open transaction's id if the given thread began it, else null. */
	synchronized String idFor(Thread thread) {
		return thread == owner ? id : null;
	}
}
