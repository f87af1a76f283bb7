package ch.ethz.bioopera.common;

/**
 * Snapshot of a thread pool's load.
 */
public class ThreadPoolStats {

	public int jobsInProgress;
	public int pendingJobs;

	/**
	 * For example "Jobs in progress: 3 pending: 0".
	 */
	public String toString() {
		return "Jobs in progress: " + jobsInProgress + " pending: " + pendingJobs;
	}
}
