/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

import java.io.Serializable;

/**
 * One operation sent from a TupleSpace client to the store, in-process or over a TSServer
 * socket. The answer is the result object, or a TupleSpaceException to be rethrown.
 */
public final class TSRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	static final int OPEN = 0;
	static final int WRITE = 1;
	static final int MULTIWRITE = 2;
	static final int READ = 3;
	static final int TAKE = 4;
	static final int WAIT_READ = 5;
	static final int WAIT_TAKE = 6;
	static final int SCAN = 7;
	static final int CONSUMING_SCAN = 8;
	static final int COUNT = 9;
	static final int DELETE = 10;
	static final int DELETE_ALL = 11;
	static final int UPDATE = 12;
	static final int COMMIT = 13;
	static final int ABORT = 14;

	final int op;
	final String space;
	/** Id of the caller's open transaction, or null. */
	final String txn;
	final SuperTuple tuple;
	final TupleID id;
	/** For the waits: how long the store waits for a match before answering null. */
	final long timeout;

	TSRequest(int op, String space, String txn, SuperTuple tuple, TupleID id, long timeout) {
		this.op = op;
		this.space = space;
		this.txn = txn;
		this.tuple = tuple;
		this.id = id;
		this.timeout = timeout;
	}
}
