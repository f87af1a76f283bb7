package ch.ethz.bioopera.common;

/**
 * Interface for a ThreadPool.
 * 
 * Example:
 * <code>
 * IThreadPool pool = new OpThreadPool("DAEMONPOOL", config);
 * [...]
 * pool.addJob( new ThisRunnableIsDoneInAThread() );
 * [...]
 * </code>
 * 
 */
public interface IThreadPool {
	/**
	 * Hands r to the pool to be run on one of its threads.
	 */
	public void addJob(Runnable r);
  public ThreadPoolStats getStats();
}
