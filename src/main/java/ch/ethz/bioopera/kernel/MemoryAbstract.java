package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.kernel.events.EventStateChange;

import java.util.Vector;

/**
 * Base of the memories: state handling and the events postponed until commit.
 */
public abstract class MemoryAbstract implements IMemory {

	/**
	 * Events of state changes, handed to the event manager after commit.
	 */
	private Vector postponed = new Vector();

	public static MemoryAddress MakeAddress(TID tid, Box box, String name) {
		return new MemoryAddress(tid, box, name);
	}

	public void setState(TID tid, State s) {
		Store(MakeAddress(tid, Box.System, Box.State), s.toString());
		postponed.add(new EventStateChange(tid, s));
	}

	public State getState(TID tid) throws MemoryException {
		return State.valueOf(Load(MakeAddress(tid, Box.System, Box.State)));
	}

	/**
	 * Queues the postponed events in the event manager.
	 */
	protected void QueuePostponedEvents() {
		IEventMgr EventMgr = Opera.getInstance().getEventmgr();
		while (!postponed.isEmpty()) {
			EventMgr.QueueEvent((EventStateChange)postponed.remove(0));
		}
	}

	public void Dump(MemoryAddress adrs, IMemoryBasic dest) throws MemoryException {
	}

	public String getConfigInfo() {
		return getClass().getName();
	}
}
