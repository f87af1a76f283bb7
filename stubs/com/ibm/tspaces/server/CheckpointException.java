/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces.server;

import com.ibm.tspaces.TupleSpaceException;

/**
 * Server checkpoint failure. Kept only because callers catch it; this tuple space never throws it.
 */
public class CheckpointException extends TupleSpaceException {
	private static final long serialVersionUID = 1L;

	public CheckpointException(String message) {
		super(message);
	}
}
