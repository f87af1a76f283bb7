package ch.ethz.bioopera.kernel;

import java.util.Map;

/**
 * A job: the commands of a task's program, by subsystem id, with its input and output.
 */
public interface IJob {

	public TID getTID();

	public String getProg();

	/** Subsystem id to command. */
	public Map getCommands();

	public Map getInput();

	public Map getOutput();

	/**
	 * Selects which entry of getCommands getActiveCommand returns.
	 */
	public void setActiveSubSystem(String sid);

	public String getActiveCommand();

	public String getActiveResource();

	public boolean expectsOutput();

	public void setExpectsOutput(boolean expectsOutput);

	public int getExitCode();

	/**
	 * In Job, setting any exit code also marks the job finished.
	 */
	public void setExitCode(int code);

	/**
	 * Finishes the job as failed, with the message in STDERR.
	 */
	public void FailJob(String msg);

	public boolean isFinished();
}
