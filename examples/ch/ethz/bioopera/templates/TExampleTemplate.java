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
 * Example process: the task Echo (program Echo, ECHO subsystem) turns the process inputs a and b
 * into the outputs x and y, which become the inputs of the task Unix (program given by the
 * input prog, default Unix), which runs "cmd x y" (cmd default echo) on this machine.
 */
public class TExampleTemplate extends Template {

	/**
	 * The input names copied from the start parameters into the Input box, in this order.
	 */
	private static final String[] Params = { "a", "b", "prog", "cmd" };

	public String getName() { return "Example"; }

	public String getAuthor() { return "Opera"; }

	public String getDescription() { return "Echo then Unix"; }

	public String getCompileDate() { return "2026-12-12"; }

	public String getOMLInterface() {
		return "<INBOX><PARAM NAME=\"a\"/><PARAM NAME=\"b\"/><PARAM NAME=\"prog\"/><PARAM NAME=\"cmd\"/></INBOX><OUTBOX/>";
	}

	public String getOML() {
		return "<OCR><PROCS><PROC NAME=\"Example\">" + getOMLInterface()
			+ "<TASKS><TASK NAME=\"Echo\"/><TASK NAME=\"Unix\"/></TASKS></PROC></PROCS></OCR>";
	}

	public void SetupImage(TID context, Map params) {
		SetupSystemBox(context);
		for (int i = 0; i < Params.length; i++) {
			SetupParam(context, Box.Input, Params[i], params.get(Params[i]));
		}
	}

	/**
	 * Sets up the System box of a task and starts it with the given inputs.
	 */
	private void StartTask(TID task, String prog, Map inputs) {
		// The task's System box, name, program and start time are all written before Exec.Start
		// hands the task its inputs.
		SetupSystemBox(task);
		SetupParam(task, Box.System, Box.Name, task.Task);
		SetupParam(task, Box.System, Box.Prog, prog);
		TimeStamp(task, Box.StartTime);
		for (Iterator i = inputs.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry)i.next();
			// Every input is recorded in the task's Input box as well as passed to Exec.Start.
			SetupParam(task, Box.Input, (String)e.getKey(), e.getValue());
		}
		Exec.Start(task, inputs);
	}

	/**
	 * The final state is written to the process's System box before Completed is called.
	 */
	private void Finish(TID process, State s) {
		SetupParam(process, Box.System, Box.State, s.toString());
		Completed(process);
	}

	public void Evaluate(TID context) throws MemoryException {
		State s = Memory.getState(context);
		TID process = PROC(context);
		// A process context only starts the chain: Echo is started on the INITIAL state, and later
		// events on the process do nothing here.
		if (context.isProcess()) {
			if (s == State.INITIAL) {
				TimeStamp(process, Box.StartTime);
				SetupParam(process, Box.System, Box.State, State.RUNNING.toString());
				Map inputs = new HashMap();
				inputs.put("a", Memory.Load(MakeAddress(process, Box.Input, "a")));
				inputs.put("b", Memory.Load(MakeAddress(process, Box.Input, "b")));
				StartTask(TASK(context, "Echo"), "Echo", inputs);
			}
			return;
		}
		// A failed task fails the whole process, and Unix is never started.
		if (s == State.FAILED) {
			Finish(process, State.FAILED);
		} else if (s == State.FINISHING) {
			SetupParam(context, Box.System, Box.State, State.FINISHED.toString());
			// Echo's results x and y become both its outputs and the inputs of Unix.
			if (context.Task.equals("Echo")) {
				Map inputs = new HashMap();
				inputs.put("x", Results.get("x"));
				inputs.put("y", Results.get("y"));
				SetupParam(context, Box.Output, "x", Results.get("x"));
				SetupParam(context, Box.Output, "y", Results.get("y"));
				String cmd = Memory.Load(MakeAddress(process, Box.Input, "cmd"));
				// An empty cmd falls back to echo, so for a=1 and b=two the Unix job runs "echo 1
				// two".
				inputs.put("cmd", cmd.length() > 0 ? cmd : "echo");
				String prog = Memory.Load(MakeAddress(process, Box.Input, "prog"));
				StartTask(TASK(context, "Unix"), prog.length() > 0 ? prog : "Unix", inputs);
			} else {
				// Only Unix reaches here, as the process has two tasks; its standard output
				// becomes the process output.
				SetupParam(process, Box.Output, Box.StdOutput, Results.get(Box.StdOutput));
				Finish(process, State.FINISHED);
			}
		}
	}
}
