package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Opera;

/**
 * Python subsystem, the difference between this and UNIX is the executable. In UNIX the name
 * of the executable to start is in the job. For Python we specify that here.
 * <p>
 * <i>Note:</i> Istead of using this technique we could also write the full filename to the executable
 * </p>
 */
public class SubSystemPYTHON extends SubSystemUNIX {
    public static String SID = "PYTHON";

    /**
     * The interpreter path comes from a config property, with a default. Because always_shell is
     * true, the command is always written to a .py temp file and run by the interpreter.
     */
    public SubSystemPYTHON() {
        super(Opera.getInstance().getConfig().getConfigProperties()
                .getProperty("dispatcher.subsystem.python.shell",
                        "C:\\Program Files\\Python23\\python.exe"), ".py",
                true);
    }

    protected String getCommand(IJob Job) {
        // Overridden because SID here hides the UNIX SID; without it the command would be looked
        // up under "UNIX" instead of "PYTHON".
        return (String)Job.getCommands().get(SID);
    }
}
