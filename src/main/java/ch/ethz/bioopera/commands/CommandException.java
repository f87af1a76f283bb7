/*
 * Checked exception for a failed console command, carrying a message, a cause or both.
 */
package ch.ethz.bioopera.commands;

/**
 * Failure while executing a console command.
 */
public class CommandException extends Exception {

	public CommandException(String msg) {
		super(msg);
	}

	public CommandException(Throwable cause) {
		super(cause);
	}

	public CommandException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
