/*
 * Event that starts a process instance; evaluating it passes the copied context, the input
 * parameters and the options to the code manager's SetupInstance.
 */
package ch.ethz.bioopera.kernel.events;

import ch.ethz.bioopera.kernel.ICodeMgr;
import ch.ethz.bioopera.kernel.IExec;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;

import java.util.Map;

public class EventStart extends EventTID {

	private Map InputParams;
	private Map Options;
	
	/**
	 * Both maps are kept by reference, so later changes show at evaluation.
	 */
	public EventStart(TID context, Map params, Map options) {
		super(context);
		InputParams = params;
		Options = options;
	}

	public void Evaluate(ICodeMgr code, IExec exec) throws MemoryException {
		code.SetupInstance(Context, InputParams, Options);
	}
	
	public String toString() { return new StringBuffer("EventStart: ").append(Context.toString()).toString(); }
	
}
