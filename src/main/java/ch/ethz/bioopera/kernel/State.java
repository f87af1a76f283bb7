/*
 * Fixed set of state constants, each wrapping an integer value from -1 to 21, with lookup tables
 * that map a value to its constant and to its display name.
 */
package ch.ethz.bioopera.kernel;

/**
 * A State enumeration
 * <br>
 * Defines the allowed States defined in BioOpera
 */

public class State extends ch.ethz.bioopera.common.Enum
{
	private State(int val)
	{
		super(val);
	}

	public static final State UNDEF = new State(-1); // not really existing but to handle elements
	public static final State INITIAL = new State(0);
	public static final State READY = new State(1);
	public static final State WAITING = new State(2);
	public static final State RUNNING = new State(3);
	public static final State FINISHED = new State(4);
	public static final State ABORTING = new State(5);
	public static final State STARTING = new State(6);
	public static final State ABORTED = new State(7);
	public static final State FAILED = new State(8);
	// only relevant to processes and jobs!
	public static final State UNREACHABLE = new State(9);
	public static final State SUSPENDING = new State(10);
	public static final State RESUMING = new State(11);
	public static final State SUSPENDED = new State(12);
	public static final State DEQUEUED = new State(13);
	public static final State RESCHEDULED = new State(14);
	public static final State AUTO_RESTART = new State(15);
	// only relevant to subsystems!
	public static final State ENABLED = new State(16);
	public static final State DISABLED = new State(17);
	public static final State AVAILABLE = new State(18);
    public static final State UNAVAILABLE =	new State(19);
    public static final State DELEGATED = new State(20);
    public static final State FINISHING = new State(21);

	/**
	 * Both tables are ordered by value and shifted by one, so the entry for a state with value v
	 * sits at index v+1, and UNDEF (-1) is at index 0.
	 */
	public static final State[] Map =
			{	State.UNDEF,
				State.INITIAL,
				State.READY,
				State.WAITING,
				State.RUNNING,
				State.FINISHED,
				State.ABORTING,
				State.STARTING,
				State.ABORTED,
				State.FAILED,
				State.UNREACHABLE,
				State.SUSPENDING,
				State.RESUMING,
				State.SUSPENDED,
				State.DEQUEUED,
				State.RESCHEDULED,
				State.AUTO_RESTART,
				State.ENABLED,
				State.DISABLED,
				State.AVAILABLE,
				State.UNAVAILABLE,
				State.DELEGATED,
				State.FINISHING
			};

	/**
	 * A display name is read as StringMap[v+1]; for example, 4 gives index 5, "Finished".
	 */
	public static final String StringMap[] =
			{	"Undefined",
				"Initial",
				"Ready",
				"Waiting",
				"Running",
				"Finished",
				"Aborting",
				"Starting",
				"Aborted",
				"Failed",
				"Unreachable",
				"Suspending",
				"Resuming",
				"Suspended",
				"Dequeued",
				"Rescheduled",
				"Auto_Restart",
				"Enabled",
				"Disabled",
				"Available",
				"Unavailable",
				"Delegated",
				"Finishing"
			};

	/**
	 * Parses a decimal value and indexes Map with that value plus one: "4" gives Map[5], FINISHED,
	 * and "-1" gives UNDEF. A non-numeric string throws NumberFormatException, and a value outside
	 * -1 to 21 throws ArrayIndexOutOfBoundsException.
	 */
	public static final State valueOf(String v)
	{
	  Integer i = Integer.valueOf(v);
	  return Map[i.intValue()+1];
	}

}
