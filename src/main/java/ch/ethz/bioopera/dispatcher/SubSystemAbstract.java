/*
 * Base for subsystems: Finish reports the job finished to the OPERA executor, and Signal only sets
 * the exit code to 0.
 */
package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Opera;

/**
 * Subsystem template implementation class.
 */
public abstract class SubSystemAbstract implements ISubSystem {

    protected void Finish(IJob Job) {
        Opera.getInstance().getExec().JobFinished(Job);
    }

    public void Signal(IJob Job, int Signal) {
        Job.setExitCode(0);
    }
}
