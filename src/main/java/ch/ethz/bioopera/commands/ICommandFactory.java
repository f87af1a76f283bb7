package ch.ethz.bioopera.commands;

/**
 * Source of commands plus the handlers a factory loop calls on success or failure.
 */
public interface ICommandFactory {

	// get the next command from the sender
	public ICommand getNextCommand();
	
	// run a command
	public String runCommand(String command) throws CommandException;
	
	public void loop();
	
	// handle a command result
	public void HandleResult(ICommand cmd);
	
	// handle a command error
	public void HandleError(Exception e, ICommand cmd);	
}
