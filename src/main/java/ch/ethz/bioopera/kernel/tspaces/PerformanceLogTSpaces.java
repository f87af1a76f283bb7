package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.performance.IPerformanceLog;

import com.ibm.tspaces.Field;
import com.ibm.tspaces.Tuple;
import com.ibm.tspaces.TupleSpace;
import com.ibm.tspaces.TupleSpaceException;

import org.apache.log4j.Logger;

public class PerformanceLogTSpaces implements IPerformanceLog {
  private static final Logger log = Logger.getLogger(PerformanceLogTSpaces.class);
  protected TupleSpace _space = null;
  private Tuple template = null;

  public PerformanceLogTSpaces() throws TupleSpaceException {
    // Selects the socket command implementation before the space is opened.
    TupleSpace.setTSCmdImpl("com.ibm.tspaces.TSCmdSocketImpl");
    _space = TSpacesClientPool.getInstance().getSpace("performance.log", Opera.getInstance().getConfig().getTSpacesServer("performance.log"));
    if (_space == null) throw new TupleSpaceException("performance.log: server not reachable");
    template = new Tuple(new Field(String.class));
  }

  /**
  Add an entry to the log
  */
  public void append(String string) {
    try {
      // Each entry is stored as a one-field tuple holding the string.
      _space.write(string);
    } catch (TupleSpaceException e) {
      log.error("append", e);
    }
  }

  /*
  Moves all collected log entries into the given log
  @param plog instance of an implementation of the IPerformanceLog interface
  */
  public void dump(IPerformanceLog plog) {
    try {
      // Non-blocking take; the loop ends once no string tuple remains, removing each entry as it
      // is forwarded.
      Tuple t = _space.take(template);
      while (t != null) {
        // An entry taken here is lost if plog.append throws.
        // A null plog (DeleteLog) only removes the entries.
        if (plog != null) plog.append((String) t.getField(0).getValue());
        t = _space.take(template);
      }
    } catch (TupleSpaceException e) {
      log.error("dump", e);
    }
  }

  /*
  Returns number of log entries collected
  */
  public int getCount() {
    // -1 signals that the count could not be obtained.
    int count = -1;
    try {
      count = _space.countN(template);
    } catch (TupleSpaceException e) {
      log.error("getCount", e);
    }
    return count;
  }
}
