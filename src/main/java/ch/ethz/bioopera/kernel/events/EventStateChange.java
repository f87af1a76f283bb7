/*
 * Event carrying a new state for a task context; it keeps EventTID's default evaluation of the
 * context and exposes the state through getState.
 */
package ch.ethz.bioopera.kernel.events;

import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.TID;

public class EventStateChange extends EventTID {

	State state = null;
	
	public EventStateChange(TID tid, State state) {
		super(tid);
		this.state = state;
	}

	public String toString() { return new StringBuffer("EventStateChange: ").append(Context.toString()).toString(); }

	public State getState() { return state; }
	
}
