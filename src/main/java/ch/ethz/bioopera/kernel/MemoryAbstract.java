package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.kernel.events.EventStateChange;

import java.util.Iterator;
import java.util.Map;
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

	/**
	 * The state is stored at once, but its event waits in postponed until QueuePostponedEvents
	 * runs, which follows commit.
	 */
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
		// Drains in the order the states were set; each event is queued once and then removed.
		while (!postponed.isEmpty()) {
			EventMgr.QueueEvent((EventStateChange)postponed.remove(0));
		}
	}

	/**
	 * Copies nothing at this level; the static Dump does the copying for a map of values.
	 */
	public void Dump(MemoryAddress adrs, IMemoryBasic dest) throws MemoryException {
	}

	/**
	 * Stores every value of the map (address string to value) whose address matches adrs (null
	 * matches all) into dest.
	 */
	protected static void Dump(Map values, MemoryAddress adrs, IMemoryBasic dest) {
		for (Iterator i = values.keySet().iterator(); i.hasNext();) {
			String Key = (String) i.next();
			// Every key must be in the "P.T.I:box:name" form that MemoryAddress parses.
			MemoryAddress ka = new MemoryAddress(Key);
			// This is the wildcard match of MemoryAddress.equals; a null adrs matches every key.
			if (ka.equals(adrs)) {
				dest.Store(ka, (String) values.get(Key));
			}
		}
	}

	public String getConfigInfo() {
		return getClass().getName();
	}
}
