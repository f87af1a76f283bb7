/*
 * Runs submitted jobs on a fixed number of threads, read from <prefix>.size with a default of 10,
 * and reports the active and queued counts.
 */
package ch.ethz.bioopera.common;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fixed size thread pool; the size is read from "&lt;prefix&gt;.size" (default 10).
 */
public class OpThreadPool implements IThreadPool {

	private ThreadPoolExecutor pool;

	public OpThreadPool(String prefix, Properties config) {
		int size = Integer.parseInt(config.getProperty(prefix + ".size", "10").trim());
		// Core and maximum size are equal and the queue is unbounded, so extra jobs wait instead
		// of being rejected. A size below 1 makes the constructor throw.
		pool = new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	}

	public void addJob(Runnable r) {
		pool.execute(r);
	}

	public ThreadPoolStats getStats() {
		ThreadPoolStats stats = new ThreadPoolStats();
		stats.jobsInProgress = pool.getActiveCount();
		stats.pendingJobs = pool.getQueue().size();
		return stats;
	}
}
