package ch.ethz.bioopera.kernel.events;

import ch.ethz.bioopera.kernel.ICodeMgr;
import ch.ethz.bioopera.kernel.IExec;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;

/**
 * Base event tied to one task context.
 */
public class EventTID implements IEvent {

	protected TID Context;

	public EventTID(TID context) {
		// Cloned so later changes to the caller's TID do not alter the event; a null context
		// throws.
		Context = (TID)context.clone();
	}

	/**
	 * Default evaluation: lets the code manager evaluate the task of this event's context.
	 */
	public void Evaluate(ICodeMgr code, IExec exec) throws MemoryException {
		code.Evaluate(Context);
	}
 
	public String toString() { return new StringBuffer("EventTID: ").append(Context.toString()).toString(); }

	/**
	 * Events are keyed by their context alone.
	 */
	public String toKeyString() { return Context.toKeyString(); }

	/**
	 * Events of the same key are equal, so that deleting an event deletes all events of its key.
	 */
	public boolean equals(Object o) { return (o instanceof IEvent) && toKeyString().equals(((IEvent)o).toKeyString()); }

	public int hashCode() { return toKeyString().hashCode(); }

	public TID getContext() { return Context; }
}
