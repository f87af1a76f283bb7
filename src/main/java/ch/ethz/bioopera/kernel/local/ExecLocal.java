/*
 * Runs jobs in-process with two queues. Jobs started inside a transaction wait in a pending queue
 * and move to the queue read by getNewJob only on CommitTransaction. Begin and Abort apply
 * Delete(null) to the pending queue. A per-template counter supplies instance numbers until
 * DeleteProcess removes it.
 */
package ch.ethz.bioopera.kernel.local;

import ch.ethz.bioopera.common.CounterMap;
import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.common.OpQueue;
import ch.ethz.bioopera.kernel.ExecAbstract;
import ch.ethz.bioopera.kernel.IJob;

import org.apache.log4j.Logger;

public class ExecLocal extends ExecAbstract {
	private static final Logger log = Logger.getLogger(ExecLocal.class);

	private CounterMap nextInstance = new CounterMap();
	/**
	 * Pending jobs of the current transaction; getNewJob cannot see them until commit.
	 */
	private OpQueue tr_jobs;
	private OpQueue jobs = new OpQueue();

	public ExecLocal(){
		tr_jobs=new OpQueue();
	}
	
	/*
	 * @see ExecAbstract#Start(ch.ethz.bioopera.kernel.IJob)
	 */
	protected void Start(IJob job){
		log.debug("Starting job..."+job);
		tr_jobs.Push(job);
	}
	
	/*
	 * @see ExecAbstract#getNextInstance(java.lang.String, int)
	 */
	protected int getNextInstance(String templatename, int Count) {
		return nextInstance.tick(templatename, 0, Count);
	}

	/*
	 * @see IExec#deleteJobs(java.lang.String)
	 */
	public void deleteJobs(String tid) {
		jobs.Delete(null);
		tr_jobs.Delete(null);
	}

	/*
	 * @see IExec#getNewJob()
	 */
	public IJob getNewJob() throws InterruptedException {
		// Reads only the committed queue, never pending jobs.
		return (IJob) jobs.PopBlock();
	}

	/*
	 * @see IExec#DeleteProcess(java.lang.String)
	 */
	public void DeleteProcess(String poid) {
		nextInstance.remove(poid);
	}
	
	/*
	 * @see IExec#AbortTransaction()
	 */
	public void AbortTransaction() throws OpException {
		tr_jobs.Delete(null);
	}

	/*
	 * @see IExec#BeginTransaction()
	 */
	public void BeginTransaction() throws OpException {
		if (tr_jobs.Count()>0) log.warn("Transaction queue is not empty");
		tr_jobs.Delete(null);
	}

	/*
	 * @see IExec#CommitTransaction()
	 */
	public void CommitTransaction( ) throws OpException{
		if (log.isDebugEnabled() && tr_jobs.Count()>0) log.debug("Submitting "+tr_jobs.Count());
		jobs.PushAll(tr_jobs);
	}

	/*
	 * @see ExecAbstract#getConfigInfo()
	 */
	public String getConfigInfo() {
		return "Local";
	}
	
	/*
	 * @see IExec#getJobCount()
	 */
	public int getJobCount(){
		// Counts pending and committed jobs together, so uncommitted jobs are included.
		return jobs.Count()+tr_jobs.Count();
	}


}
