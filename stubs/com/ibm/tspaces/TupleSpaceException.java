/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

/**
 * Thrown by tuple space operations: connection failures, unknown tuple ids, interrupted waits.
 */
public class TupleSpaceException extends Exception {
	private static final long serialVersionUID = 1L;

	public TupleSpaceException(String message) {
		super(message);
	}

	public TupleSpaceException(String message, Throwable cause) {
		super(message, cause);
	}
}
