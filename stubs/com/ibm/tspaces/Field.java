/* Stand-in for the IBM TSpaces library, which cannot be had: a small working tuple space written from this project's callers (kernel/tspaces). */
package com.ibm.tspaces;

import java.io.Serializable;

/**
 * One field of a tuple: either an actual (a value, matched by equals) or a formal (a type, which
 * in a template matches any value that is an instance of it).
 */
public class Field implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Class<?> formal;
	private final Object value;

	/** A formal field that matches any instance of the given type. */
	public Field(Class<?> type) {
		this.formal = type;
		this.value = null;
	}

	/** An actual field holding a value (which must be Serializable to cross a socket). */
	Field(Object value) {
		this.formal = null;
		this.value = value;
	}

	/** The value of an actual field; null for a formal. */
	public Object getValue() {
		return value;
	}

	boolean isFormal() {
		return formal != null;
	}

	/** True if this field, used in a template, matches the given field of a stored tuple. */
	boolean matches(Field f) {
		if (formal != null) {
			return f.formal == null && formal.isInstance(f.value);
		}
		if (f.formal != null) {
			return false;
		}
		return value == null ? f.value == null : value.equals(f.value);
	}

	/** A String actual is quoted with one '"' on each side; other actuals print as their value. */
	public String toString() {
		if (formal != null) {
			return "<" + formal.getName() + ">";
		}
		if (value instanceof String) {
			return "\"" + value + "\"";
		}
		return String.valueOf(value);
	}
}
