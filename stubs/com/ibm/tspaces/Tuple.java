/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

/**
 * A tuple or, when some fields are formals, a template. new Tuple("a", new Field(String.class))
 * has an actual "a" and a String formal.
 */
public class Tuple extends SuperTuple {
	private static final long serialVersionUID = 1L;

	/** Each argument that is a Field becomes that field; any other becomes an actual. */
	public Tuple(Object... fields) {
		for (int i = 0; i < fields.length; i++) {
			addField(fields[i]);
		}
	}
}
