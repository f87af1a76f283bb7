package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.kernel.IMemoryBasic;
import ch.ethz.bioopera.kernel.MemoryAbstract;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;

import com.ibm.tspaces.Field;
import com.ibm.tspaces.Transaction;
import com.ibm.tspaces.Tuple;
import com.ibm.tspaces.TupleSpace;
import com.ibm.tspaces.TupleSpaceException;

import org.apache.log4j.Logger;

/*******************************************************************************
 Implements a centralized memory system based on IBM's TSpaces
 *******************************************************************************/
public class MemoryTSpaces extends MemoryAbstract {

  private static final Logger log = Logger.getLogger(MemoryTSpaces.class);

  protected TupleSpace _space;
  protected Transaction _trans;

  public MemoryTSpaces() throws TupleSpaceException {
    _space = TSpacesClientPool.getInstance().getSpace("memory", Opera.getInstance().getConfig().getTSpacesServer("memory"));
    // One transaction object is bound to the memory space and reused for every Begin/Commit/Abort
    // cycle.
    _trans = new Transaction();
    _trans.addTupleSpace(_space);
  }

  /**********************************************************************************
   store a value in the database
   **********************************************************************************/
  public void SlowStore(MemoryAddress adrs, String value) {
    try {
      // Template with the value left open, so it matches whatever value is currently stored at
      // this address.
      Tuple t = new Tuple(adrs.instance.toString(), adrs.box.toString(), adrs.name, new Field(String.class));
      Tuple tv = new Tuple(adrs.instance.toString(), adrs.box.toString(), adrs.name, value);
      Tuple result = _space.read(t);
      // Read-then-write is not atomic; two writers seeing null at the same time both write a
      // tuple.
      if (result == null) {
        _space.write(tv);
      } else {
        _space.update(result.getTupleID(), tv);
      }
    } catch (TupleSpaceException e) {
      log.error("SlowStore", e);
    }
  }

  /**********************************************************************************
   store a value in the database
   **********************************************************************************/
  public void Store(MemoryAddress adrs, String value) {
    try {
      Tuple t = new Tuple(adrs.toString(), new Field(String.class));
      Tuple tv = new Tuple(adrs.toString(), value);
      Tuple result = _space.read(t);
      if (result == null) {
        _space.write(tv);
      } else {
        _space.update(result.getTupleID(), tv);
      }
    } catch (TupleSpaceException e) {
      log.error("Store", e);
    }
  }

  /**********************************************************************************
   load a value from the database; null if none is stored (callers such as CodeMgr test for it)
   **********************************************************************************/
  public String Load(MemoryAddress adrs) throws MemoryException {
    try {
      Tuple t = new Tuple(adrs.toString(), new Field(String.class));
      Tuple tresult = _space.read(t);
      if (tresult == null) return null;
      String data = tresult.getField(1).toString();
      // Strips the first and last character of the field's string form; a field string shorter
      // than two characters throws here.
      return data.substring(1, data.length() - 1);
    } catch (TupleSpaceException e) {
      // Returns null on failure, the same as an absent value.
      log.error("Store", e);
    }
    return null;
  }

  /**
   * Begin an atomic transaction context
   */
  public void BeginTransaction() {
    _trans.beginTrans();
  }

  /**
   * Commit current transaction. In case of a failure an exception is thrown.
   */
  public void CommitTransaction() throws OpException {
    try {
      _trans.commitTrans();
      // Queued events are released only after a successful commit, never on failure.
      QueuePostponedEvents();
    } catch (TupleSpaceException e) {
      log.error("Commit", e);
      throw new OpException(e);
    }
  }

  /**
   * Abort current transaction. In case of failure an exception is thrown.
   */
  public void AbortTransaction() throws OpException {
    try {
      _trans.abortTrans();
    } catch (Exception e) {
      log.error("Abort", e);
      throw new OpException(e);
    }
  }

  /**
   * If Instance is null all data is deleted from the memory system; otherwise nothing is done.
   * @param Instance context id
   * @throws MemoryException
   */
  public void Delete(TID Instance) throws MemoryException {
    try {
      // A non-null Instance leaves the space untouched.
      if (Instance == null) {
        _space.deleteAll();
      }
    } catch (TupleSpaceException e) {
      log.error("Delete", e);
      throw new MemoryException(e);
    }
  }

  /**
   * Stores every value whose address matches adrs (null matches all) into dest.
   */
  public void Dump(MemoryAddress adrs, IMemoryBasic dest) throws MemoryException {
    try {
      Tuple t = _space.scan(new Tuple(new Field(String.class), new Field(String.class)));
      for (int i = 0; i < t.numberOfFields(); i++) {
        Tuple td = (Tuple) t.getField(i).getValue();
        MemoryAddress ka = new MemoryAddress((String) td.getField(0).getValue());
        if (ka.equals(adrs)) dest.Store(ka, (String) td.getField(1).getValue());
      }
    } catch (TupleSpaceException e) {
      log.error("Dump", e);
      throw new MemoryException(e);
    }
  }

  /**
   * Called after the task has finished (normally, exception, or aborted).
   * @param Instance context id of the tack that has been finished.
   */
  public void Finalize(TID Instance) {
  }
}
