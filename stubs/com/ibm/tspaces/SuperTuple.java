/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of all tuples: an ordered list of fields plus the id the server gave it. Tuple is the only
 * subclass.
 */
public abstract class SuperTuple implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<Field> fields = new ArrayList<Field>();
	private TupleID id;

	SuperTuple() {
	}

	public int numberOfFields() {
		return fields.size();
	}

	public Field getField(int i) {
		return fields.get(i);
	}

	/** The id given by the server, or null for a tuple that did not come from a space. */
	public TupleID getTupleID() {
		return id;
	}

	/** Appends a field: a Field is added as it is, any other object as an actual holding it. */
	public void add(Object o) throws TupleSpaceException {
		addField(o);
	}

	void addField(Object o) {
		fields.add(o instanceof Field ? (Field) o : new Field(o));
	}

	void setTupleID(TupleID id) {
		this.id = id;
	}

	/** Used as a template: true if the counts agree and each field matches. */
	boolean matches(SuperTuple t) {
		if (t.fields.size() != fields.size()) {
			return false;
		}
		for (int i = 0; i < fields.size(); i++) {
			if (!fields.get(i).matches(t.fields.get(i))) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(fields.get(i));
		}
		return sb.append(")").toString();
	}
}
