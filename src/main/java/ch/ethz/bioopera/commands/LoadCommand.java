/*
 * Asks the kernel to load the template named by the second word, or reports ERROR_NOT_FOUND
 * without one.
 */
package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.kernel.Opera;

public class LoadCommand extends TemplateCommand {

	public void Execute() throws CommandException {

		if (this.templatename != "") {
			Opera.getInstance().LoadTemplate(this.templatename);
		} else {
			Error(ERROR_NOT_FOUND, "Empty Process Name");
		}
	}

	public static void main(String[] args) {

	}
}
