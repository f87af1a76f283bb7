/*
 * Event reporting that a task's job is running on a host; evaluating it forwards the context, the
 * host and the command to the code manager's JobRunning.
 */
package ch.ethz.bioopera.kernel.events;

import ch.ethz.bioopera.kernel.ICodeMgr;
import ch.ethz.bioopera.kernel.IExec;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;

public class EventRunning extends EventTID {
	
	String host = null;
	String command = null;

	public EventRunning(TID tid, String host, String command) {
		super(tid);
		this.host = host;
		this.command = command;
	}

	public void Evaluate(ICodeMgr code, IExec exec) throws MemoryException {
		code.JobRunning(Context, host, command);
	}
	
	/**
	 * Shows the host but not the command.
	 */
	public String toString() { return new StringBuffer("EventRunning: ").append(Context.toString()).append(" on ").append(host).toString(); }
	
}
