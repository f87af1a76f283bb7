/*
 * Base for commands whose second word is a template name, which defaults to empty.
 */
package ch.ethz.bioopera.commands;

public abstract class TemplateCommand extends Command {

	protected String templatename = "";
	
	public TemplateCommand() {
		
	}
	
	public void setParams(String[] Params) {
		
		if (Params.length > 1) 
			this.templatename = Params[1];		
	}
	
}
