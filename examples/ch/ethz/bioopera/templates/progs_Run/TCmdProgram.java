package ch.ethz.bioopera.templates.progs_Run;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Job;
import ch.ethz.bioopera.kernel.Program;

/**
 * Job whose command is the input b for the subsystem named by the input a (UNIX, NT, PYTHON,
 * JAVA, HTTP, SQL, SOAP, BPEL, PEC, ...), on the resource (host) given by the input c; the
 * subsystem's output elements become outputs.
 */
public class TCmdProgram extends Program {

	public String getName() { return "Cmd"; }

	public void SetupJob(IJob job) {
		// The input a keys both the command and the resource, so both use the same subsystem id.
		String sid = (String)job.getInput().get("a");
		job.getCommands().put(sid, job.getInput().get("b"));
		((Job)job).getResources().put(sid, job.getInput().get("c"));
		// getResources exists only on Job, not on IJob, so this program needs a Job instance.
		job.setExpectsOutput(true);
	}
}
