package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;

/**
 * Dispatcher subsystem for the execution of simple commands on an NT framework.
 * Extends the UNIX subsystem and overrides the shell setup and the command lookup.
 */
public class SubSystemNT extends SubSystemUNIX {

    public static String SID = "NT";

    public SubSystemNT() {
        // run commands through "cmd" with .bat script files
        super("cmd", ".bat", false);
    }

    /**
     * The command comes from the job's "NT" entry, so NT jobs must carry their command under that
     * key.
     */
    protected String getCommand(IJob Job) {
        return (String)Job.getCommands().get(SID);
    }
}
