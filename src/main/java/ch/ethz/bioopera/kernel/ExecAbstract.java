package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.kernel.events.EventFinished;
import ch.ethz.bioopera.kernel.events.EventRunning;
import ch.ethz.bioopera.kernel.events.EventStart;
import ch.ethz.bioopera.kernel.events.IEvent;

import java.util.Map;

import org.apache.log4j.Logger;

public abstract class ExecAbstract implements IExec {

	private final static Logger log = Logger.getLogger(ExecAbstract.class);

	/**
	 * num_instances defaults to 1, and a non-numeric value throws. With 0 or fewer, nothing starts
	 * and null is returned.
	 */
	public TID StartProcess(String templatename, Map inputparams, Map options) {
		TID Context;
		int num_instances = 1;
		
		String NumInstances = (String)options.get("num_instances");
		if( NumInstances != null )
			num_instances  = Integer.valueOf(NumInstances).intValue();
		
		IEventMgr EventMgr = Opera.getInstance().getEventmgr();
		Context = null;
		IEvent ev;

		if (num_instances > 0){
			int first;
			
			// getNextInstance gives the first number of a block of num_instances consecutive
			// instances.
			Context = new TID(templatename,TID.PROC,getNextInstance(templatename, num_instances));
			first = Context.Instance;
			
			for(int i=0; i<num_instances; i++) {
				// One TID object is updated on each iteration, so the returned context holds the
				// last instance number.
				Context.Instance = first + i;
				ev = new EventStart(Context, inputparams, options);
				EventMgr.Create(ev);
				EventMgr.QueueEvent(ev);
				log.debug(new StringBuffer("[Exec] Done starting process ").append(Context).toString());
			}
		}
		return Context;
	}
    
    protected abstract int getNextInstance(String templatename, int num_instances);

	public void AbortTransaction() throws OpException {
	}

	public void BeginTransaction() throws OpException {
	}

	public void CommitTransaction() throws OpException {
	}

	protected abstract void Start(IJob job);
	
	public void Start(TID Activity, Map InputParams) {
		try {
			ICodeMgr Code = Opera.getInstance().getCodeMgr();
			IMemory Memory = Opera.getInstance().getMemory();
			// First set the state to Wait or it can happen that an event occurs that
			// wakes the template up before this method terminates.
			Memory.setState(Activity, State.WAITING);
			IJob j = Code.SetupJob(Activity, InputParams);
			// A job already finished during setup, such as one that failed, is not started. Its
			// finished and running events are queued instead.
			if (!j.isFinished()) {
				Start(j);
				if (log.isInfoEnabled())  log.info(Opera.getPeerAddress() + " Start  " + Activity);
			} else {
				JobFinished(j);
				JobRunning(j);
			}
		} catch (Exception e) {
			log.error("Start", e);
		}
	}
	
	public void JobFinished(IJob j) {
		try {
			// we just call the method JobFinished from event manager since the
			// messaging interface is via events ...
			TID tid = j.getTID();
			// Queued rather than handled directly, so completion goes through the event manager.
			IEvent fe = new EventFinished(tid, j);
			IEventMgr emgr = Opera.getInstance().getEventmgr();
			emgr.QueueEvent(fe);
		} catch (Exception e) {
			log.error("JobFinished", e);
		}
	}
	
	public void JobRunning(IJob j) {
		try {
			// we just create and issue an EventRunning to the event Manager
			// since the messaging protocol is event-based
			TID tid = j.getTID();
			IEvent re = new EventRunning(tid, Opera.getPeerAddress(), j.getActiveCommand());
			IEventMgr emgr = Opera.getInstance().getEventmgr();
			emgr.QueueEvent(re);
		} catch (Exception e) {
			log.error("JobRunning", e);
		}
	}
}
