package ch.ethz.bioopera.ws.tools;

/**
 * Exception class for the parsing of operations.
 */
public class ParseOperationException extends Exception {
}
