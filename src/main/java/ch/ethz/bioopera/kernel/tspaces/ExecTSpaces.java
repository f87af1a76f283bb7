package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.kernel.ExecAbstract;
import ch.ethz.bioopera.kernel.IJob;
import ch.ethz.bioopera.kernel.Opera;

import com.ibm.tspaces.Field;
import com.ibm.tspaces.Tuple;
import com.ibm.tspaces.TupleSpace;
import com.ibm.tspaces.TupleSpaceException;

import org.apache.log4j.Logger;

/**
 * Job queue on top of two TSpaces spaces: "exec" holds pending "Job-Start" tuples, "exec.dir"
 * holds per-template instance counters.
 */
public class ExecTSpaces extends ExecAbstract {
  private static final Logger log = Logger.getLogger(ExecTSpaces.class);
  protected TupleSpace _space_jobs = null;
  protected TupleSpace _space_dir = null;
  private Tuple Write_Buffer = null;
  private Tuple Start_template = null;


  public ExecTSpaces() throws TupleSpaceException {
    TupleSpace.setTSCmdImpl("com.ibm.tspaces.TSCmdSocketImpl");
    _space_jobs = TSpacesClientPool.getInstance().getSpace("exec", Opera.getInstance().getConfig().getTSpacesServer("exec"));
    _space_dir = TSpacesClientPool.getInstance().getSpace("exec.dir", Opera.getInstance().getConfig().getTSpacesServer("exec.dir"));
    // Template matching any ("Job-Start", IJob) tuple; shared by getNewJob and getJobCount.
    Start_template = new Tuple("Job-Start", new Field(IJob.class));
  }

  /**
   Adds a new Job to the write buffer of the current transaction. It is written into the execution space
   when the transaction is committed.
   */
  public void Start(IJob job) {
    try {
      Tuple t = new Tuple("Job-Start", job);
      // Write_Buffer is null until BeginTransaction runs, so Start must only be called inside a
      // transaction.
      Write_Buffer.add(t);
    } catch (TupleSpaceException e) {
      log.error("Start", e);
    }
  }

  /**
   * Returns the next instance number for a given template name
   * (first call returns 0)
   *
   * @param templatename template name
   * @param Count number of instance numbers to reserve
   * @return next free instance number
   */
  protected int getNextInstance(String templatename, int Count) {
    int instCounter = -1;
    try {
      // Check if there already exists a entry
      Tuple template = new Tuple("Template", templatename);
      // Read is non-blocking; a null result means no process with this template name has started
      // yet.
      Tuple t = _space_dir.read(template);
      // first process of this type is started, unless another caller wrote the template at the
      // same time: only the writer of the oldest template tuple starts at 0, the others take the counter
      if (t == null && _space_dir.write(template).equals(_space_dir.read(template).getTupleID())) {
        instCounter = 0;
      } else {
        // Retrieve the next instance number
        Tuple idt = new Tuple("NextID", templatename, new Field(Integer.class));
        // Taking the counter removes it, so concurrent callers block here until the new value is
        // written back, which serialises reservations.
        Tuple id = _space_dir.waitToTake(idt);
        Integer i = (Integer) id.getField(2).getValue();
        instCounter = i.intValue();
      }
      // Reserves the range [instCounter, instCounter + Count); e.g. counter 5 with Count 3 hands
      // out 5 and leaves 8 for the next caller.
      Tuple newid = new Tuple("NextID", templatename, new Integer(instCounter + Count));
      _space_dir.write(newid);
    } catch (TupleSpaceException e) {
      // On failure -1 is returned, and if the take succeeded but the write failed the counter
      // tuple is gone and later callers block.
      log.error("getNextInstance", e);
    }
    return instCounter;
  }

  /**
   * Begin of a new atomic transaction context
   * @throws OpException
   */
  public void BeginTransaction() throws OpException {
    Write_Buffer = new Tuple();
  }

  /**
   * Ends the current transaction context
   */
  public void CommitTransaction() throws OpException {
    try {
      // Jobs are written together in one multiWrite, so nothing added by Start is visible to
      // workers before commit.
      if (Write_Buffer.numberOfFields() > 0)
        _space_jobs.multiWrite(Write_Buffer);
    } catch (TupleSpaceException e) {
      log.error("CommitTransaction", e);
      throw new OpException(e);
    }
  }

  /**
   * Deletes all jobs; the transaction id is not used.
   * @param tid transaction id
   */
  public void deleteJobs(String tid) {
    try {
      _space_jobs.deleteAll();
    } catch (TupleSpaceException e) {
      log.error("deleteJobs", e);
    }
  }

  /**
   * Waits for a new job and returns it for execution
   * @return new job
   */
  public IJob getNewJob() {
    IJob result = null;
    try {
      // Blocks until a job arrives; taking removes it, so each job goes to exactly one caller.
      Tuple tj = _space_jobs.waitToTake(Start_template);
      if (tj != null) {
        result = (IJob) tj.getField(1).getValue();
        // Debugging
        log.info(Opera.getPeerAddress() + " Job Started  " + result.getTID());
      }
    } catch (TupleSpaceException e) {
      log.error("getNewJob", e);
    }
    return result;
  }

  /**
   * Provide a string that describes the configuration.
   * @return config info
   */
  public String getConfigInfo() {
    return "Tuple Space";
  }

  /**
  * Logging function: returns the number of jobs in the queue
  * @return job count
  */
  public int getJobCount() {
    // -1 signals that the count could not be obtained.
    int count = -1;
    try {
      count = _space_jobs.countN(Start_template);
    } catch (TupleSpaceException e) {
      log.error("getJobCount", e);
    }
    return count;
  }

  /**
  * Removes the entries of a process (template and next instance number) from the execution directory
  * @param poid TID of the process
  */
  public void DeleteProcess(String poid) {
    try {
      Tuple template = new Tuple("Template", poid);
      _space_dir.delete(template);
      _space_dir.delete(new Tuple("NextID", poid, new Field(Integer.class)));
    } catch (TupleSpaceException e) {
      log.error("DeleteProcess", e);
    }
  }
}
