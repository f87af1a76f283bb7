package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.kernel.events.IEvent;

/**
 * Event manager: the queue of events the navigators evaluate.
 */
public interface IEventMgr {

	/**
	 * Throws InterruptedException, so a navigator waiting here can be stopped by interrupting its
	 * thread.
	 */
	public IEvent getNextEvent() throws InterruptedException;

	public void QueueEvent(IEvent Context);

	/**
	 * Deletes the events with the same key; null deletes all.
	 */
	public void Delete(IEvent Context);

	public void Create(IEvent Context);

	public String getConfigInfo();

	public int getEventCount();
}
