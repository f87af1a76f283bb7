package ch.ethz.bioopera.templates.progs_Run;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Program;

/**
 * OPERA job: runs the process Example (this program's name) as a subprocess with the job's
 * inputs a and b; the job finishes when that process completes.
 */
public class TExampleProgram extends Program {

	public String getName() { return "Example"; }

	public void SetupJob(IJob job) {
		// The command is empty; the subprocess is named by getName, so renaming this program
		// changes which process runs.
		job.getCommands().put("OPERA", "");
	}
}
