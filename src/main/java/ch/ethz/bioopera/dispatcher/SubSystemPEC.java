package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.dispatcher.pec.IPEC;
import ch.ethz.bioopera.dispatcher.pec.IPECServer;
import ch.ethz.bioopera.dispatcher.pec.PECConsts;
import ch.ethz.bioopera.dispatcher.pec.PECProxy;
import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Job;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
 * Implementation of the BioOpera-PEC execution subsystem
 */
public class SubSystemPEC extends SubSystemECHO implements IPECServer {
    private static final Logger log = Logger.getLogger(SubSystemPEC.class);

    private static final String Srealtime = "realtime";

    private static final String Scputime = "cputime";

    private static final String Sretval = "retval";

    private static final String Sstdout = "stdout";

    private static final String Sstderr = "stderr";

    /**
     * Subsystem Identifier.
     */
	public static String SID = "PEC";
	
    /**
     * Send the job over the proxy to the real PEC.
     * 
     * @param Job
     *            The Job to execute.
     */
    public void Execute(IJob Job) {
        // A new proxy is built per job from the job's active resource and the configured PEC port.
        // This only sends the job; the result comes back later through ExecDone.
        IPEC proxy = new PECProxy(Job.getActiveResource(), Opera.getInstance()
                .getConfig().getPECPort());
        // The TID is sent as a string so that ExecDone can rebuild the job from the tid the PEC
        // hands back.
        proxy.Exec(Job.getTID().toString(), Job.getActiveCommand(), "", "", "");
    }

    /**
     * Default implementation of HostUpdate, Override to implement other
     * behavior.
     */
    public int HostUpdate(String host, String load) {
        log.debug("HostUpdate(" + host + "," + load + ")");
        return 0;
    }

    /**
     * Convert milliseconds to seconds
     * 
     * @param ms
     *            Time in milliseconds.
     *  
     */
    private String Seconds(String ms) {
        // For example, "2500" ms becomes "2.5".
        return String.valueOf(Float.valueOf(ms).floatValue() / 1000.0f);
    }

    /**
     * Implementation of the job return
     * 
     * @param tid
     *            The Task ID as String
     * @param resultdata
     *            The result fromn the PEC
     * @return The DSG return Code, The bahaviour of specific ReturnCodes depend
     *         on the implementation specific execution model.
     *  
     */
    public int ExecDone(String tid, String resultdata) {
        // Starts at -1, so a result with no retval entry, or one that cannot be parsed, finishes
        // with exit code -1.
        retval = -1;
        log.debug("ExecDone(" + tid + "," + resultdata + ")");
        TID _tid = new TID(tid);
        // The job is rebuilt from the tid alone; only its output map and exit code are filled
        // before Finish.
        IJob job = new Job(_tid, "", null);
        Map results = new HashMap();

        try {
            parseOutput(results, resultdata);

            log.debug(results);

            // The stdout and stderr fields are assigned here as well, because the second parse
            // pass below reads them.
            job.getOutput().put("STDOUT",
                    (stdout = ((String) results.get(Sstdout))));
            job.getOutput().put("STDERR",
                    (stderr = ((String) results.get(Sstderr))));
            job.getOutput().put("REAL", Seconds((String) results.get(Srealtime)));
            job.getOutput().put("CPU", Seconds((String) results.get(Scputime)));
            String retvalText = (String) results.get(Sretval);
            if (retvalText != null)
                retval = Integer.valueOf(retvalText).intValue();
        } catch (JDOMException je) {
            job.getOutput().put("STDERR",
                    "Cannot parse result from PEC " + je.getMessage());
            log.error("Cannot parse result from PEC", je);
        } catch (IOException e) {
            job.getOutput().put("STDERR",
                    "Cannot parse result from PEC " + e.getMessage());
            log.error("Cannot parse result from PEC", e);
        }
        // Try to parse and split the output of the script
        try {
            // The script's own stdout is wrapped in a stdout element and parsed into the same map.
            // The map still holds the first-pass entries, so putAll copies those raw keys into the
            // output too.
            parseOutput(results, "<stdout>" + stdout + "</stdout>");
            job.getOutput().putAll(results);
        } catch (JDOMException je) {
            job.getOutput().put("STDERR",
                    stderr + " - Cannot parse output from PEC "
                            + je.getMessage());
            log.error("Cannot parse output from PEC " + stdout, je);
            // -2 marks script output that the XML parser rejected, and -3 marks an I/O failure
            // while reading it.
            retval = -2;
        } catch (IOException e) {
            job.getOutput().put("STDERR",
                    stderr + " - Cannot parse output from PEC "
                            + e.getMessage());
            log.error("Cannot parse output from PEC " + stdout, e);
            retval = -3;
        }
        job.setExitCode(retval);
        Finish(job);

        // The acknowledgement is returned whatever the job's outcome; failures travel in the job's
        // exit code.
        return PECConsts.ACK_EXECDONE_OK;
    }
}
