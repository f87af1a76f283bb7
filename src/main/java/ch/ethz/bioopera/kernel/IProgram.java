package ch.ethz.bioopera.kernel;

/**
 * A compiled program: fills a job's commands.
 */
public interface IProgram {

	/** The program name (PROGNAME). */
	public String getName();

	/**
	 * Fills job.getCommands by subsystem id, for example "UNIX" to "echo 1 two".
	 */
	public void SetupJob(IJob job);
}
