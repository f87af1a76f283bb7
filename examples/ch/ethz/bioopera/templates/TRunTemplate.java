/*
 * Runs a process of one task, Job. The first evaluation of the process copies the input prog into
 * Job's System box and a, b and c into its Input box, then starts Job. When Job reaches FINISHING,
 * its results become outputs of both Job and the process. FINISHING or FAILED then ends the
 * process with the matching state.
 */
package ch.ethz.bioopera.templates;

import ch.ethz.bioopera.kernel.Box;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.State;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.kernel.Template;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process Run: one task, Job, runs the program named by the input prog (Cmd: any subsystem,
 * Example: the process Example as a subprocess) with the inputs a, b and c; the task's outputs
 * become the outputs of the task and of the process.
 */
public class TRunTemplate extends Template {

	/**
	 * prog must stay first, because the input loop in Evaluate starts at index 1 and so passes
	 * only a, b and c to the job.
	 */
	private static final String[] Params = { "prog", "a", "b", "c" };

	public String getName() { return "Run"; }

	public String getAuthor() { return "Opera"; }

	public String getDescription() { return "One job of the program prog"; }

	public String getCompileDate() { return "2026-12-12"; }

	public String getOMLInterface() {
		return "<INBOX><PARAM NAME=\"prog\"/><PARAM NAME=\"a\"/><PARAM NAME=\"b\"/><PARAM NAME=\"c\"/></INBOX><OUTBOX/>";
	}

	public String getOML() {
		return "<OCR><PROCS><PROC NAME=\"Run\">" + getOMLInterface()
			+ "<TASKS><TASK NAME=\"Job\"/></TASKS></PROC></PROCS></OCR>";
	}

	public void SetupImage(TID context, Map params) {
		SetupSystemBox(context);
		for (int i = 0; i < Params.length; i++) {
			SetupParam(context, Box.Input, Params[i], params.get(Params[i]));
		}
	}

	public void Evaluate(TID context) throws MemoryException {
		State s = Memory.getState(context);
		TID process = PROC(context);
		if (context.isProcess()) {
			// Only an INITIAL process starts Job; later evaluations of the process context do
			// nothing.
			if (s == State.INITIAL) {
				TimeStamp(process, Box.StartTime);
				SetupParam(process, Box.System, Box.State, State.RUNNING.toString());
				TID task = TASK(context, "Job");
				Map inputs = new HashMap();
				SetupSystemBox(task);
				SetupParam(task, Box.System, Box.Name, task.Task);
				SetupParam(task, Box.System, Box.Prog, Memory.Load(MakeAddress(process, Box.Input, "prog")));
				TimeStamp(task, Box.StartTime);
				for (int i = 1; i < Params.length; i++) {
					String v = Memory.Load(MakeAddress(process, Box.Input, Params[i]));
					inputs.put(Params[i], v);
					SetupParam(task, Box.Input, Params[i], v);
				}
				Exec.Start(task, inputs);
			}
			return;
		}
		if (s == State.FINISHING) {
			SetupParam(context, Box.System, Box.State, State.FINISHED.toString());
			for (Iterator i = Results.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry)i.next();
				SetupParam(context, Box.Output, (String)e.getKey(), e.getValue());
				SetupParam(process, Box.Output, (String)e.getKey(), e.getValue());
			}
		}
		// This runs after the output copy, so on FINISHING the process outputs are stored before
		// the process is completed.
		if (s == State.FINISHING || s == State.FAILED) {
			// The process ends as FAILED only when the task failed; FINISHING becomes FINISHED.
			SetupParam(process, Box.System, Box.State, (s == State.FAILED ? State.FAILED : State.FINISHED).toString());
			Completed(process);
		}
	}
}
