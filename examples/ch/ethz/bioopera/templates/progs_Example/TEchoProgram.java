package ch.ethz.bioopera.templates.progs_Example;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Program;

/**
 * ECHO job whose output elements x and y hold the inputs a and b.
 */
public class TEchoProgram extends Program {

	public String getName() { return "Echo"; }

	public void SetupJob(IJob job) {
		// For a=1 and b=two the ECHO command is "<x>1</x><y>two</y>".
		job.getCommands().put("ECHO", "<x>" + job.getInput().get("a") + "</x><y>" + job.getInput().get("b") + "</y>");
		job.setExpectsOutput(true);
	}
}
