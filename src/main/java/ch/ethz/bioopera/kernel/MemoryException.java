/*
 * Checked failure of a memory component; as an OpException it can be caught together with the
 * other kernel errors.
 */
package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.common.OpException;

/**
 * Failure of a memory component.
 */
public class MemoryException extends OpException {

	public MemoryException() {
		super();
	}

	public MemoryException(Throwable cause) {
		super(cause);
	}

	public MemoryException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
