/*
 * Asks the kernel to unload the template named by the second word, or reports ERROR_NOT_FOUND
 * without one.
 */
package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.kernel.Opera;

public class UnLoadCommand extends TemplateCommand {

	public void Execute() throws CommandException {

		if (this.templatename != "") {
			Opera.getInstance().UnLoadTemplate(this.templatename);
		} else {
			Error(ERROR_NOT_FOUND, "Empty Process Name");
		}
	}

	public static void main(String[] args) {

	}
}
