/*
 * Runs the job's command under the BPEL key through BPELHandler and copies its result message,
 * error message and error code into the inherited stdout, stderr and retval, which Execute then
 * writes to the job.
 */
package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.ws.bpel.BPELHandler;

import org.apache.log4j.Logger;

public class SubSystemBPEL extends SubSystemECHO {

    public static String SID = "BPEL";

    private static final Logger log = Logger.getLogger(SubSystemBPEL.class);

    protected void startJob(IJob Job) {
        String xmlcommand = (String)Job.getCommands().get(SID);
        BPELHandler request = new BPELHandler(xmlcommand);
        request.execute(Job);
        // Must follow execute, since the handler's messages are read only after the request ran.
        readOutput(request);
    }

    private void readOutput(BPELHandler aRequest) {
        stdout = aRequest.getResultMessage();
        stderr = aRequest.getErrorMessage();
        retval = aRequest.getErrorCode();
    }
}
