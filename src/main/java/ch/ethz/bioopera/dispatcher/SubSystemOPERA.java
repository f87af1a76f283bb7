/*
 * Starts the job's program as a new OPERA process with the job's input, passing the job's TID as a
 * string under the CALLER option.
 */
package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Opera;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Dispatcher subsystem that starts the job's program as a process in OPERA.
 */
public class SubSystemOPERA extends SubSystemAbstract {
    private static final Logger log = Logger.getLogger(SubSystemOPERA.class);

    public static String SID = "OPERA";

    public void Execute(IJob Job) {
        HashMap options = new HashMap();
        options.put("CALLER", Job.getTID().toString());

        log.debug(Job.getInput());
        // Only starts the process: unlike ECHO it sets no exit code or output and does not call
        // Finish.
        Opera.getInstance().getExec().StartProcess(Job.getProg(), Job.getInput(), options);
    }
}
