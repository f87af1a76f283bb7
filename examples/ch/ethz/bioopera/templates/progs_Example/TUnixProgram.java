/*
 * Builds the one UNIX command of the task from its inputs cmd, x and y joined by spaces, e.g. echo
 * 1 two.
 */
package ch.ethz.bioopera.templates.progs_Example;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Program;

/**
 * UNIX job running "cmd x y".
 */
public class TUnixProgram extends Program {

	public String getName() { return "Unix"; }

	public void SetupJob(IJob job) {
		job.getCommands().put("UNIX", job.getInput().get("cmd") + " " + job.getInput().get("x") + " " + job.getInput().get("y"));
	}
}
