/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces.lock;

import com.ibm.tspaces.TupleSpaceException;

/**
 * Lock manager abort. Kept only because callers catch it; this tuple space never throws it.
 */
public class LMAbortedException extends TupleSpaceException {
	private static final long serialVersionUID = 1L;

	public LMAbortedException(String message) {
		super(message);
	}
}
