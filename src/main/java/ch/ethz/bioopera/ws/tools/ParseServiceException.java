/*
 * Checked exception for service parsing; all four constructors hand message and cause straight to
 * Exception.
 */
package ch.ethz.bioopera.ws.tools;

/**
 * Exception class for the parsing of services.
 */
public class ParseServiceException extends Exception  
{

	public ParseServiceException() {
		super();
	}

	public ParseServiceException(String message) {
		super(message);
	}

	public ParseServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParseServiceException(Throwable cause) {
		super(cause);
	}
	
}
