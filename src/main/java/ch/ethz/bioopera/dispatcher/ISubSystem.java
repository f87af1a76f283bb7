/*
 * Contract for subsystems: Execute runs a job, Signal handles a signal.
 */
package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;

public interface ISubSystem {
    public void Execute(IJob Job);
    public void Signal(IJob Job, int Signal);
}
