/*
 * Starts processes, runs one event-evaluation step per loop call and records finished processes.
 * It reaches every collaborator through the Opera singleton, so the kernel must be set up first.
 * loop stores in idle whether it found an event, and isIdle combines that flag with the event
 * count.
 */
package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.common.OpThread;
import ch.ethz.bioopera.kernel.events.EventTID;
import ch.ethz.bioopera.kernel.events.IEvent;
import ch.ethz.bioopera.performance.DateTimeRange;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The Opera Navigator Thread
 * <br>
 * Creates the starting processing environment for a new instance of a program
 * 
 * @see Opera
 */

public class Navigator extends OpThread
{

	private static final Logger log = Logger.getLogger(Navigator.class);
	private boolean idle;

	  public TID startProcess(String templatename, String params, String options) throws UnsupportedEncodingException {
	        Map paramsMap = new HashMap();
	        ParserParameters.parseParameters(paramsMap, params);
	        Properties optionsMap = new Properties();
	        if (options != null) {
	            try {
	                // Semicolons become newlines, so Properties.load reads "a=1;b=2" as the two
	                // entries a=1 and b=2. A load failure is only logged, and the process starts
	                // with whatever was read.
	                InputStream sr = new ByteArrayInputStream (options.replace(';','\n').getBytes());
	                optionsMap.load(sr);
	            }catch (Exception e) {
	                log.error("startProcess", e);
	            }
	        }
	        return Opera.getInstance().getExec().StartProcess(templatename, paramsMap, optionsMap);
	        
	}

	public void finishedProcess(TID Context)
	{
		IEventMgr EventMgr = Opera.getInstance().getEventmgr();
		IMemory Memory     = Opera.getInstance().getMemory();
		EventMgr.Delete(new EventTID(Context));
		try {
			String ready = Memory.Load(MemoryAbstract.MakeAddress(Context,Box.System,"READYDT"));
			String start = Memory.Load(MemoryAbstract.MakeAddress(Context,Box.System,"STARTDT"));
			String endt  = Memory.Load(MemoryAbstract.MakeAddress(Context,Box.System,"ENDDT"));
			String wall  = Memory.Load(MemoryAbstract.MakeAddress(Context,Box.System,"WALL"));
			String real  = Memory.Load(MemoryAbstract.MakeAddress(Context,Box.System,"REAL"));
			// The record holds, comma-separated: context, ready-to-start delta, start-to-end
			// delta, wall, ready, start, end and real. It goes to the performance log and to
			// standard output.
			String record = 
				new StringBuffer().append(Context).append(",")
				.append(DateTimeRange.Delta(ready,start)).append(",")
				.append(DateTimeRange.Delta(start,endt)).append(",")
				.append(wall).append(",")
				.append(ready).append(",")
				.append(start).append(",")
				.append(endt).append(",")
				.append(real).toString();
			Opera.getInstance().getPerformance().Log(record);
			System.out.println(record);

			// Data is deleted only when the system value deleteonfinish is "yes" in any letter
			// case. A MemoryException anywhere above skips the rest and is only logged.
			String deleteOnFinish = Memory.Load(MemoryAbstract.MakeAddress(Context,Box.System, "deleteonfinish"));
			if (deleteOnFinish != null && deleteOnFinish.equalsIgnoreCase("yes")) {
				Memory.Delete(Context);
			}

		} catch (MemoryException e) {
			log.error("finishedProcess",e);
		}
	}

	public void loop()
	{
		IEventMgr EventMgr = Opera.getInstance().getEventmgr();
		IMemory   Memory   = Opera.getInstance().getMemory();
		ICodeMgr  Code     = Opera.getInstance().getCodeMgr();
		IExec     Exec     = Opera.getInstance().getExec();

		IEvent Context = null;

		try {
			// idle is set before fetching, so it stays true when no event is waiting.
			idle = true;
			// get the event from the memory
			Context = EventMgr.getNextEvent();
			if (Context != null) {
				idle = false;
				// Transactions open with the executor first and memory second, and commit in
				// reverse order.
				Exec.BeginTransaction();
				Memory.BeginTransaction();
				Context.Evaluate(Code, Exec);
				Memory.CommitTransaction();
				Exec.CommitTransaction();
			}
		} catch (Exception e) {
			// On any failure both transactions are aborted, memory first. An abort failure is
			// logged separately and does not hide the original error.
			try {
				// if anything goes wrong rollback transaction
				Memory.AbortTransaction();
				Exec.AbortTransaction();
			} catch (Exception ea) {
				log.error("loop_abort", ea);
			}
			log.error("loop", e);
		}
	}

    /**
     * True only when the last loop call found no event and the event manager currently holds none.
     */
    public boolean isIdle() {
    	if (    (Opera.getInstance().getEventmgr().getEventCount() == 0)
    			 && idle )
    		return true;
    	else 
    		return false;
    }

}
