/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

import java.io.Serializable;

/**
 * Identity the server gives a tuple when it is written; kept by update. Ids grow with write order.
 */
public final class TupleID implements Serializable {
	private static final long serialVersionUID = 1L;
	final long value;

	TupleID(long value) {
		this.value = value;
	}

	public boolean equals(Object o) {
		return (o instanceof TupleID) && ((TupleID) o).value == value;
	}

	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	public String toString() {
		return "TupleID#" + value;
	}
}
