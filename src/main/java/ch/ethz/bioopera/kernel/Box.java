package ch.ethz.bioopera.kernel;

/**
 * A generic box to read and write data to/from. Each task can have these boxes:
 *
 * SystemBox:
 * Contains basic information of the task, like name, time started, priority, number
 * of restarts, etc.  
 *
 * InputBox & OutputBox:
 *  The dataflow input box is used for the initial data and the
 * dataflow output box contains the results of the task after termination.
 *
 * Whiteboard:
 * During the processing of a task, all variables, temporal results, etc. are
 * stored inside this whiteboard box.
 */

public class Box extends ch.ethz.bioopera.common.Enum {
	/** Private constructor. Used to define the global and accessable boxes. */
	private Box(int val) {
		super(val);
	}

	public final static Box ANY = new Box(-1);
	public final static Box System = new Box(0);
	public final static Box Input = new Box(1);

	public final static Box Output = new Box(2);
	public final static Box Whiteboard = new Box(3);

	public boolean equals(Box other) {
		// ANY matches every box on either side, so this relation is not transitive. This overloads
		// rather than overrides equals(Object), which keeps its inherited behaviour.
		if ((this == ANY) || (other == ANY)) {
			return true;
		} else if (this == other) {
			return true;
		}

		return false;
	}

	/**
	 * Indexed by box value 0 to 3. ANY (-1) is handled separately in toString.
	 */
	static public final String[] SMap = { "System", "Input", "Output", "Whiteboard", };

	public String toString() {
		// ANY prints as TID.ANY, which valueOf maps back to ANY.
		return this == ANY ? TID.ANY : SMap[toInt()];
	}

	public String toKeyString() {
		// The key is the numeric value, e.g. Output gives "2" and valueOf("2") returns Output.
		return String.valueOf(toInt());
	}

	/**
	 * The order must match the values so that BMap[n] has value n.
	 */
	static private final Box[] BMap = { Box.System, Box.Input, Box.Output, Box.Whiteboard, };

	static public final String Name = "NAME";
	/**
	 * This is the same key as Restart below, so both constants address one entry.
	 */
	static public final String MaxRestart = "RESTART";
	static public final String Prog = "PROGNAME";
	static public final String Command = "COMMAND";
	static public final String Type = "TYPE";
	static public final String Activity = "ACTY";
	static public final String SubProcess = "SUBPROCESS";
	static public final String State = "STATE";
	static public final String Owner = "OWNER";
	static public final String ReadyTime = "READYDT";
	static public final String Parent = "PARENT";
	static public final String Caller = "CALLER";
	static public final String Group = "GROUP";

	static public final String DeleteOnFinish = "deleteonfinish";
	static public final String Priority = "priority";
	static public final String NumInstances = "num_instances";

	// Chunks
	static public final String NumFinishedChunks = "numc_finished";
	static public final String NumTotalChunks = "numc_total";
	static public final String NumFailedChunks = "numc_failed";
	static public final String NumRunningChunks = "numc_running";

	static public final String ChunkID = "chunk_id";
	static public final String isExplosive = "isExpl";

	// Profiling
	static public final String StartTime = "STARTDT";
	static public final String EndTime = "ENDDT";
	static public final String WallTime = "WALL";
	static public final String CPUTime = "CPU";
	static public final String RealTime = "REAL";
	static public final String Restart = "RESTART";
	static public final String Host = "HOST";
	static public final String ExitCode = "RETVAL";
	static public final String StdOutput = "STDOUT";
	static public final String StdError = "STDERR";

	public static Box valueOf(String v) {
		try {
			// Numbers outside 0 to 3 throw ArrayIndexOutOfBoundsException because only
			// NumberFormatException is caught. Other non-numeric strings give null.
			Integer i = new Integer(v);
			return BMap[i.intValue()];
		} catch (NumberFormatException e) {
			if (v.equals(TID.ANY))
				return Box.ANY;
			else
				return null;
		}
	}

}
