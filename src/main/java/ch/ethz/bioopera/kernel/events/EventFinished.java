/*
 * Event carrying a finished job for a task context; evaluating it passes the context copied by
 * EventTID and the stored job to the code manager's JobFinished.
 */
package ch.ethz.bioopera.kernel.events;

import ch.ethz.bioopera.kernel.ICodeMgr;
import ch.ethz.bioopera.kernel.IExec;
import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;

public class EventFinished extends EventTID {
	
	IJob Job = null;

	public EventFinished(TID tid, IJob job) {
		super(tid);
		Job = job;
	}

	public void Evaluate(ICodeMgr code, IExec exec) throws MemoryException {
		code.JobFinished(Context, Job);
	}
	
	/**
	 * The job is left out of the text form.
	 */
	public String toString() { return new StringBuffer("EventFinished: ").append(Context.toString()).toString(); }
	
}
