package ch.ethz.bioopera.kernel.local;

import ch.ethz.bioopera.common.OpQueue;
import ch.ethz.bioopera.kernel.IEventMgr;
import ch.ethz.bioopera.kernel.events.IEvent;

public class EventMgrLocal implements IEventMgr{
	private OpQueue events = new OpQueue();


	/**
	 * Blocks until an event is queued.
	 */
	public IEvent getNextEvent() throws InterruptedException {
		return (IEvent)events.PopBlock();
	}

	public void QueueEvent(IEvent Context){
		events.Push(Context);
	}

	public void Delete(IEvent Context){
		events.Delete(Context);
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
		return events.Count();
	}
}
