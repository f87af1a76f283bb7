/*
 * Starts a process from a template, given parameter and option words. Before it runs, it records
 * "template,params,options" as the experiment id.
 */
package ch.ethz.bioopera.commands;

import ch.ethz.bioopera.kernel.Opera;

public class StartCommand extends TemplateCommand {

	private String params;
	private String options;
	
	public StartCommand() {

	}

	/**
	 * setExpid runs only when all three words are present, because a missing word throws before
	 * it. The template name is still set, and params or options stay null.
	 */
	public void setParams(String[] Params) {
		try {
			this.templatename = Params[1];
			this.params = Params[2];
			this.options = Params[3];		
			
			Opera.getInstance().getPerformance().setExpid(templatename + "," + params + "," + options);
			
		} catch (ArrayIndexOutOfBoundsException e) { }
	}
	

	public void Execute() throws CommandException {

		try {
			for (int i = 0; i < 1; i++)
				Opera.getInstance().StartProcess(templatename, params, options);
		} catch (Exception e) {
			// Any failure from the kernel is wrapped in a CommandException with its cause.
			throw new CommandException("Exception while Starting Process", e);
		}
	}

	public static void main(String[] args) {

	}
}
