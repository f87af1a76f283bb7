package ch.ethz.bioopera.kernel.local;

import ch.ethz.bioopera.common.OpQueue;
import ch.ethz.bioopera.kernel.IEventMgr;
import ch.ethz.bioopera.kernel.events.IEvent;

public class EventMgrLocal implements IEventMgr{
	private OpQueue q = new OpQueue();


	/**
	 * Blocks until an event is queued.
	 */
	public IEvent getNextEvent() throws InterruptedException {
		return (IEvent)q.PopBlock();
	}

	public void QueueEvent(IEvent Context){
		q.Push(Context);
	}

	public void Delete(IEvent Context){
		q.Delete(Context);
	}

	/**
	 * Does nothing in the local implementation.
	 * @see IEventMgr#Create(IEvent)
	 */
	public void Create(IEvent Context) {
	}

	/**
	 * Does nothing in the local implementation.
	 */
	public void reNavigate() {
	}

	/*
	 * @see IEventMgr#getConfigInfo()
	 */
	public String getConfigInfo() {
		return "Local";
	}
	
	/*
	 * @see IEventMgr#getEventCount()
	 */
	public int getEventCount(){
		return q.Count();
	}
}
