package ch.ethz.bioopera.kernel;

import ch.ethz.bioopera.performance.DateTimeRange;
import ch.ethz.bioopera.performance.Performance;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base for task templates; SetupTemplate must be called before any method that touches Memory,
 * which is null until then.
 */
abstract public class Template implements ITemplate {

	final static protected Logger log = Logger.getLogger(Template.class);
    protected IMemory Memory = null;
    protected IExec Exec = null;
    protected Map Results;
    protected Map InputParams = new HashMap();

    // CONSTRUCTOR

    public Template() {
		Results = new HashMap();
    }

	/**
	 * Setup Template for usage.
	 * This is an initialization function called before Starting a Task
	 * @param mem The memory used by the template
	 * @param exe The execution agent used by the template
	 */
    public void SetupTemplate(IMemory mem, IExec exe) {
		Memory = mem;
		Exec = exe;
    }

	// Display
    public String toString() {
		return getName();
    }

	public String getAuthor() { return "Unknown"; }

	public String getDescription() { return ""; }

	/**
	 * Set the task input parameters
	 * @param context The task context
	 * @param params The serialized parameters
	 */
	public void SetupInputParameters(TID context, String params) {
		// The parameters are kept in serialized form under the System box item "params"; nothing
		// here parses them.
		Memory.Store(new MemoryAddress(context, Box.System,"params"), params);
	}

	/**
	 * Set the task results/output parameters
	 * @param results The results map
	 */
	public void setResults(Map results) { Results = results;}

	/**
	 * Build the TID of the calling process given a task TID
	 * @param context The task context
	 * @return The parent process TID
	 */
	protected TID PROC(TID context) { 
		// A process is addressed as the task named "0" within the same process and instance.
		return new TID(context.Process, TID.PROC, context.Instance);
	}

	/**
	 * Build a TID of a task in a given context
	 * @param context The current context
	 * @param name The task name
	 * @return The TID of the new task
	 */
	protected TID TASK(TID context, String name) { 
		return new TID(context.Process, name, context.Instance);
	}

    /**
     * Stores the initial state and the ready timestamp in the System Box
     * @param context The task context in which the System Box should be setup
     */
    protected void SetupSystemBox(TID context) {
		MemoryAddress adrs = MakeAddress(context, Box.System,"STATE");
		Memory.Store(adrs, State.INITIAL.toString());
		// Reuses the same address object and only renames it, so the second Store depends on Store
		// not keeping a reference to it.
		adrs.name = "READYDT";
		Memory.Store(adrs, Performance.Now());
    }

    /**
     * Function to setup an input parameter into Memory.
     * @param context The task context
     * @param box The memory box
     * @param name The parameter name
     * @param value The parameter value
     */
    protected void SetupParam(TID context, Box box, String name, String value) {
		Memory.Store(MakeAddress(context, box, name), value);
	}

    /**
     * Stores the string form of the value; a null value is stored as an empty string.
     */
    protected void SetupParam(TID context, Box box, String name, Object value) {
		// Allow for null value
		if (value == null)
			Memory.Store(MakeAddress(context, box, name), "");
		else
			SetupParam(context, box, name, value.toString());
    }

    /**
     * Stores the current time under the given System box item and returns the same string, so
     * callers can reuse it without a second read.
     */
    protected String TimeStamp(TID Context, String Name) {
		String now = Performance.Now();
		SetupParam(Context, Box.System, Name, now);
		return now;
    }

    /**
     * Build a MemoryAddress with the given parameters.
     * @param id The context of the address
     * @param b The box
     * @param n The item name 
     * @return The memory address
     */
    protected MemoryAddress MakeAddress(TID id, Box b, String n) { return new MemoryAddress(id, b, n); }

	// Add the task's time value of the given System Box item to the parent process context
	private void AddTime(TID Context, TID ParentContext, String BoxTime) throws MemoryException {
		// A task without this item adds nothing; a parent without it starts from zero, e.g. task
		// 1.5 plus parent 2.0 stores "3.5".
		String TASK_real = Memory.Load(MakeAddress(Context, Box.System, BoxTime));
		if (TASK_real != null) {
			MemoryAddress Proc_Real = MakeAddress(ParentContext, Box.System, BoxTime);
			float r = Float.valueOf(TASK_real).floatValue();
			String PROC_real = Memory.Load(Proc_Real);
			if (PROC_real != null) r += Float.valueOf(PROC_real).floatValue();
			Memory.Store(Proc_Real, String.valueOf(r));
		}
	}

	/**
	 * Records the end time and wall time of a task and adds its times to the parent
	 * @param Context The context of the completed task
	 * @param ParentContext The context of the parent of the finished task
	 */
	protected void TaskCompleted(TID Context, TID ParentContext) {
		// Any failure, including a missing READYDT, is only logged, so completion still proceeds
		// for the caller.
		try {
			// Time Stamp
			String endt    = TimeStamp(Context,"ENDDT");
			// Get Walltime
			String ready   = Memory.Load(MakeAddress(Context, Box.System, "READYDT"));
			String wall    = DateTimeRange.Delta(ready, endt);
			SetupParam(Context, Box.System, "WALL", wall);
			// Update calling subproc CPU and REAL
			if (ParentContext != null) {
				// Only REAL and CPU roll up to the parent; WALL stays on the task.
				AddTime(Context, ParentContext, "REAL");
				AddTime(Context, ParentContext, "CPU");
			}
		} catch (Exception e) {
			log.error(e);
		}
	}
	
    /**
     * Finalizes a completed process and notifies its caller, if any
     */
    protected void Completed(TID Context) {
		// Order matters: the caller is notified before the process is finalized, while its memory
		// can still be read.
		try {
			// A top-level process has no parent to add its times to.
			TaskCompleted(Context, null);
			// Check to see if the job was called by an external job
			// for double-level dispatching. If this is the case the process has to send to the
			// job scheduler a notification that the job has completed
			String caller = Memory.Load(MakeAddress(Context,Box.System,"CALLER"));
			// CALLER is present only when another job started this process, and that job must be
			// told it is done.
			if (caller != null) {
				TID tid = new TID(caller);
				IJob job = new Job(tid, Context.Process, null);
				job.getOutput().putAll(Results);
				State s = Memory.getState(Context);
				// Only FINISHED counts as success; every other state reports exit code -1.
				if (s == State.FINISHED) job.setExitCode(0);
				else job.setExitCode(-1);
				Opera.getInstance().getExec().JobFinished(job);
			}
			Opera.getInstance().FinishedProcess(Context);
			Memory.Finalize(Context);
		} catch (Exception e) {
			log.error("Complete",e);
		}
	}
}
