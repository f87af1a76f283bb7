package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.common.OpException;

import java.util.Map;

/**
 * Execution agent: starts processes and jobs and hands jobs to the dispatcher.
 */
public interface IExec {

	/**
	 * Returns the TID of the new process instance.
	 */
	public TID StartProcess(String templatename, Map inputparams, Map options);

	/**
	 * The templates call this after recording the inputs in the task's Input box.
	 */
	public void Start(TID Activity, Map InputParams);

	public void JobFinished(IJob j);

	public void JobRunning(IJob j);

	/**
	 * Blocks until a job is available (null when none is, for non-blocking agents).
	 */
	public IJob getNewJob() throws InterruptedException;

	public void deleteJobs(String tid);

	public void DeleteProcess(String poid);

	public void BeginTransaction() throws OpException;

	public void CommitTransaction() throws OpException;

	public void AbortTransaction() throws OpException;

	public String getConfigInfo();

	public int getJobCount();
}
