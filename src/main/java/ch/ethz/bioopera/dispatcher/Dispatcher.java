package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.common.IThreadPool;
import ch.ethz.bioopera.common.OpThread;
import ch.ethz.bioopera.common.OpThreadPool;
import ch.ethz.bioopera.kernel.IExec;
import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Opera;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Dispatcher central dispatcher control class.
 */
public class Dispatcher extends OpThread {

	private static final Logger log = Logger.getLogger(Dispatcher.class);

    private IExec scheduler;
    private HashMap subsystems = new HashMap();
    private IThreadPool threadpool;
    private boolean idle;

    /**
     * Create the dispatcher and load the given subsystem classes.
     *
     * @param subsys class names of the subsystems, each with a static SID field.
     */
    public Dispatcher(String[] subsys) throws Exception {
        // Each class is registered under the value of its public static SID field. A class that
        // fails to load or has no SID is only logged and skipped, so one bad entry never stops
        // construction.
        for (int i = 0; i < subsys.length; i++) {
            try {
                Class clazz = Class.forName(subsys[i]);
                Field f = clazz.getField("SID");
                // The field is static, so it is read with a null instance. The key is what
                // dispatch later looks up in the job's command map.
                subsystems.put(f.get(null), clazz);
            } catch (Exception e) {
                log.error("Could not load "+subsys[i]);
            }
        }
        // obtain the scheduler
        scheduler = Opera.getInstance().getExec();
        // create the internal threadpool
        threadpool = new OpThreadPool("dispatcher.threadpool", Opera.getInstance().getConfig().getConfigProperties());
    }

    /**
     * Each pass takes at most one job from the scheduler and hands it to the pool. idle is set
     * before asking, so a pass that gets no job leaves it true for isIdle.
     */
    public void loop() {
        try {
            idle = true;
            // ask the scheduler for a job
            final IJob newjob = scheduler.getNewJob();
            if (newjob != null) {
                idle = false;
                // create an anonymous runnable thread class
                Runnable task = new Runnable() {
                    public void run() {
                        dispatch(newjob);
                        // Only a job that reports finished once Execute returns is reported here.
                        // Any other job is left for its subsystem to report.
                        if (newjob.isFinished()) {
                            scheduler.JobFinished(newjob);
                        }
                    }
                };
                // add the task to the internal threadpool
                threadpool.addJob(task);
            }
        } catch (InterruptedException e) {
            log.error("Dispatcher was interrupted");
        }
    }

    /**
     * Runs the first subsystem whose SID is a key in the job's commands. HashMap order decides
     * which one wins when several keys match. Each job gets a fresh instance, so subsystem fields
     * never carry over between jobs.
     */
    private void dispatch(IJob job) {
        Map comm = job.getCommands();
        // get command types for this job.
        Set subsystemKeys = subsystems.keySet();
        Iterator keyIterator = subsystemKeys.iterator();
        // search for matching subsystems
        while (keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            if (comm.containsKey(key)) {
                // found a match.
                try {
                    Class clazz = (Class)subsystems.get(key);
                    ISubSystem subsystem = (ISubSystem)clazz.newInstance();
                    // set active subsystem and inform the scheduler
                    job.setActiveSubSystem(key);
                    scheduler.JobRunning(job);
                    // call Execute of the matching subsystem
                    subsystem.Execute(job);
                    return;
                } catch (Exception e) {
                    // Exit code -2 means a matching subsystem failed to instantiate or threw; -1
                    // below means no subsystem matched.
                    Error(job, -2, e.getMessage());
                    return;
                }
            }
        }
        // no match found
        Error(job, -1, "No Subsystem Found.");
    }

    private void Error(IJob job, int Code, String Msg) {
        System.err.println(Msg);
        job.setExitCode(Code);
        job.getOutput().put("STDERR", Msg);
    }

    /**
     * Remove jobs from the dispatcher.
     *
     * @param id id of the job to remove.
     */
    public void deleteJobs(String id) {
        scheduler.deleteJobs(id);
    }

    public String toString() {
        return threadpool.getStats().toString();
    }

    public String toConfigString() {
        return subsystems.toString();
    }

    /**
     * Idle only when the executor holds no jobs, the last pass got no job, and the pool has
     * nothing running or queued.
     */
    public boolean isIdle() {
        // OPERA not idle
        if (Opera.getInstance().getExec().getJobCount() != 0) return false;
        // thread idle (got no new jobs) ?
        if (!idle) return false;
        // threadpool stats
        if (threadpool.getStats().jobsInProgress != 0) return false;
        if (threadpool.getStats().pendingJobs != 0) return false;
        return true;
    }
}
