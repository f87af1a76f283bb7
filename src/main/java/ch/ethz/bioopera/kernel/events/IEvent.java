package ch.ethz.bioopera.kernel.events;

import ch.ethz.bioopera.kernel.ICodeMgr;
import ch.ethz.bioopera.kernel.IExec;
import ch.ethz.bioopera.kernel.MemoryException;

import java.io.Serializable;

/**
 * Serializable so events can be queued or sent between components.
 */
public interface IEvent extends Serializable {

	/**
	 * Evaluate a given event using the specified code manager and execution agent
	 */
	void Evaluate(ICodeMgr code, IExec exec) throws MemoryException;

	/**
	 * Return the key that identifies this event
	 */
	String toKeyString();
	
}
