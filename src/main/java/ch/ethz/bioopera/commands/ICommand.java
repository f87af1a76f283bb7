/*
 * The factories call Execute first, then read the result or the error fields.
 */
package ch.ethz.bioopera.commands;

public interface ICommand {

	public String getResult();

	public int getErrorCode();

	public String getErrorMsg();
	
	public void Execute() throws CommandException;
}
