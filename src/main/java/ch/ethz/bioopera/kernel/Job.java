/*
 * Holds one job of a task: its program's commands and resources keyed by subsystem id, copies of
 * the inputs, the outputs, and an exit code whose setting marks the job finished. The active
 * subsystem picks which command and which resource are returned.
 */
package ch.ethz.bioopera.kernel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A job of a task, set up by its program.
 */
public class Job implements IJob, Serializable {

	private TID tid;
	private String prog;
	private Map commands = new HashMap();
	private Map resources = new HashMap();
	private Map input = new HashMap();
	private Map output = new HashMap();
	private String activeSubSystem = null;
	private boolean expectsOutput = false;
	private int exitCode = 0;
	private boolean finished = false;

	public Job(TID tid, String prog, Map input) {
		this.tid = tid;
		this.prog = prog;
		// The entries are copied into the job's own map, so later changes to the caller's map do
		// not reach the job; a null map gives empty input.
		if (input != null) this.input.putAll(input);
	}

	public TID getTID() { return tid; }

	public String getProg() { return prog; }

	public Map getCommands() { return commands; }

	/** Subsystem id to the resource (host) its command runs on. */
	public Map getResources() { return resources; }

	public Map getInput() { return input; }

	public Map getOutput() { return output; }

	public void setActiveSubSystem(String sid) { activeSubSystem = sid; }

	/**
	 * Until setActiveSubSystem is called, this looks up the null key.
	 */
	public String getActiveCommand() { return (String)commands.get(activeSubSystem); }

	public String getActiveResource() { return (String)resources.get(activeSubSystem); }

	public boolean expectsOutput() { return expectsOutput; }

	public void setExpectsOutput(boolean expectsOutput) { this.expectsOutput = expectsOutput; }

	public int getExitCode() { return exitCode; }

	/**
	 * Setting any exit code, 0 included, is what makes isFinished true.
	 */
	public void setExitCode(int code) {
		exitCode = code;
		finished = true;
	}

	/**
	 * A failed job is finished with exit code -1, so isFinished turns true.
	 */
	public void FailJob(String msg) {
		output.put("STDERR", msg);
		setExitCode(-1);
	}

	public boolean isFinished() { return finished; }

	public String toString() { return tid + " " + prog + " " + commands; }
}
