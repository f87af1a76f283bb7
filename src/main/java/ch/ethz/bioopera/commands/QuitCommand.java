/*
 * Shuts the kernel down through the static Opera.quit call and takes no parameters.
 */
package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.kernel.Opera;

public class QuitCommand extends Command {

	public void Execute() throws CommandException {
		
		Opera.quit();
	}
	
}
