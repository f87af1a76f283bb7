package ch.ethz.bioopera.common;

/**
 * Checked exception of the Opera kernel components.
 */
public class OpException extends Exception {

	public OpException() {
		super();
	}

	public OpException(String msg) {
		super(msg);
	}

	/**
	 * With only a cause, the message is cause.toString(), or null when the cause is null.
	 */
	public OpException(Throwable cause) {
		super(cause);
	}

	public OpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
