/*
 * Do-nothing command that the parser returns when a line splits into no words.
 */
package ch.ethz.bioopera.commands;

public class NopCommand extends Command {

	public NopCommand() {
	}

	public void Execute() throws CommandException {
		
	}

	
}
