package ch.ethz.bioopera.kernel.tspaces;

import ch.ethz.bioopera.common.OpException;
import ch.ethz.bioopera.kernel.Box;
import ch.ethz.bioopera.kernel.IMemoryBasic;
import ch.ethz.bioopera.kernel.MemoryAbstract;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.Opera;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.performance.DateTimeRange;

import com.ibm.tspaces.Field;
import com.ibm.tspaces.Tuple;
import com.ibm.tspaces.TupleID;
import com.ibm.tspaces.TupleSpaceException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/*******************************************************************************
 Implements a centralized memory system based on IBM's TSpaces with local caching
 *******************************************************************************/
public class MemoryTSpacesHC extends MemoryTSpaces {

  private static final Logger log = Logger.getLogger(MemoryTSpacesHC.class);

  private Tuple Write_Buffer = null;
  private HashMap Data_Cache = null;
  private HashMap TupleID_Cache = null;
  private HashMap Update_Buffer = null;
  private HashMap Dirty_Buffer = null;
  private Set Delete_Buffer = null;
  /**
   * When set, Data_Cache survives BeginTransaction so maps read in earlier transactions are
   * reused.
   */
  private boolean aggressive_Caching = false;
  private String OldContext = "";

  public MemoryTSpacesHC() throws TupleSpaceException {
    super();
    Data_Cache = new HashMap();
    Update_Buffer = new HashMap();
    Dirty_Buffer = new HashMap();
    TupleID_Cache = new HashMap();
    Delete_Buffer = new HashSet();
    Write_Buffer = new Tuple();
    aggressive_Caching = Opera.getInstance().getConfig().isMemoryCaching();
  }

  /** True while stores wait for commit in the buffers. */
  private boolean changesPending() {
    return !Update_Buffer.isEmpty() || !Dirty_Buffer.isEmpty() || Write_Buffer.numberOfFields() != 0;
  }

  /**
   stores a value associated with the memory address
   */
  public void Store(MemoryAddress adrs, String value) {
    try {
      String Key = adrs.instance.toKeyString();
      // Switching context empties both caches, so only the current context's map stays cached,
      // unless changes wait for commit: the buffers hold the cached maps and commit needs their ids.
      if (!Key.equals(OldContext)) {
        if (!changesPending()) {
          Data_Cache.clear();
          TupleID_Cache.clear();
        }
        OldContext = Key;
      }
      // A context deleted in this transaction starts again empty; commit writes it over the old one.
      if (Delete_Buffer.remove(Key))
        Data_Cache.put(Key, new HashMap());
      // Load hashmap for corresponding context (adrs.instance)
      HashMap m = (HashMap) Data_Cache.get(Key);
      if (m == null) {
        Tuple t = new Tuple(Key, new Field(HashMap.class));
        Tuple result = _space.read(t);
        if (result == null) {
          // Context does not exist
          m = new HashMap();
          // New context map is written at commit through Write_Buffer; later puts change this same
          // map object before then.
          Tuple tv = new Tuple(Key, m);
          Write_Buffer.add(tv);
        } else {
          // Get map from TSpaces server
          m = (HashMap) result.getField(1).getValue();
          // Mark hashmap for update
          TupleID_Cache.put(Key, result.getTupleID());
          // Map came from the server with a known tuple id, so commit can update it in place.
          Update_Buffer.put(Key, m);
        }
        Data_Cache.put(Key, m);
      } else {
        // Mark hashmap as dirty
        Dirty_Buffer.put(Key, m);
      }
      m.put(adrs.toString(), value);
    } catch (TupleSpaceException e) {
      log.error("Store", e);
    }
  }

	/**
	loads a value associated with the memory address
	*/
  public String Load(MemoryAddress adrs) throws MemoryException {
    try {
      // Uses adrs.toKeyString() while Store uses adrs.instance.toKeyString(); the two are compared
      // against the same OldContext.
      String Key = adrs.toKeyString();
      if (!Key.equals(OldContext)) {
        if (!changesPending()) {
          Data_Cache.clear();
          TupleID_Cache.clear();
        }
        OldContext = Key;
      }
      // Check if context as not been deleted
      if (Delete_Buffer.contains(Key))
        return null;
      // Load hashmap and look up object id (in cache or from TSpaces server)
      HashMap m = (HashMap) Data_Cache.get(Key);
      if (m == null) {
        Tuple t = new Tuple(Key, new Field(HashMap.class));
        Tuple result = _space.read(t);
        if (result == null) {
          // Context does not exist
          return null;
        }
        m = (HashMap) result.getField(1).getValue();
        // Cache hashmap and its tuple id
        Data_Cache.put(Key, m);
        TupleID_Cache.put(Key, result.getTupleID());
      }
      return (String)m.get(adrs.toString());
    } catch (TupleSpaceException e) {
      log.error("Load", e);
    }
    return null;
  }

	/**
	called prior to any access the database; used for implementing db transactions
	*/
  public void BeginTransaction() {
    Delete_Buffer.clear();
    Update_Buffer.clear();
    Dirty_Buffer.clear();
    TupleID_Cache.clear();
    // Without aggressive caching every transaction rereads maps from the server.
    if (!aggressive_Caching) {
      Data_Cache.clear();
    }
    Write_Buffer = new Tuple();
    _trans.beginTrans();
  }

	/**
	called upon completion of a transaction
	@throws OpException
	*/
  public void CommitTransaction() throws OpException {
    try {
      // Commit new tuples
      if (Write_Buffer.numberOfFields() > 0)
        _space.multiWrite(Write_Buffer);
      // Commit tuple updates
      Set keys = Update_Buffer.keySet();
      for (Iterator updateIt = keys.iterator(); updateIt.hasNext();) {
        String Key = (String) updateIt.next();
        Tuple tv = new Tuple(Key, Update_Buffer.get(Key));
        TupleID id = (TupleID) TupleID_Cache.get(Key);
        _space.update(id, tv);
      }
      // Commit other dirty tuples (without a known tuple id they are deleted and recreated)
      keys = Dirty_Buffer.keySet();
      for (Iterator dirtyIt = keys.iterator(); dirtyIt.hasNext();) {
        String Key = (String) dirtyIt.next();
        Tuple tv = new Tuple(Key, Dirty_Buffer.get(Key));
        TupleID id = (TupleID) TupleID_Cache.get(Key);
        // No tuple id known, so any existing tuple for the key is deleted and the map written
        // fresh.
        if (id == null) {
          Tuple td = new Tuple(Key, new Field(HashMap.class));
          _space.delete(td);
          _space.write(tv);
        } else
          _space.update(id, tv);
      }
      // Remove all deleted objects
      for (Iterator deleteIt = Delete_Buffer.iterator(); deleteIt.hasNext();) {
        String Key = (String) deleteIt.next();
        Tuple td = new Tuple(Key, new Field(HashMap.class));
        _space.delete(td);
      }
      // Buffered writes and deletes run before commitTrans; a failure part way leaves earlier
      // steps as already sent.
      _trans.commitTrans();
      QueuePostponedEvents();
    } catch (TupleSpaceException e) {
      log.error("commit", e);
      throw new OpException(e);
    }
  }

  /**
   * Prints a wall time dump of the stored contexts and returns the summary as a CSV line.
   */
  public String toString() {
    String result="";
    try {
      // Scans every (String, HashMap) context tuple; the result tuple holds one nested tuple per
      // match.
      System.gc();
      Tuple template = new Tuple(new Field(String.class), new Field(HashMap.class));
      Tuple t = _space.scan(template);

      System.out.println("--Memory Wall Time Dump--");
      float sum_wall = 0.0f;
      float max_wall = 0;
      float min_wall = -1;
      int count = 0;
      String min_t = "";
      String max_t = "";
      String min_st = "";
      String max_st = "";
      String walls="";
      for (int i = 0; i < t.numberOfFields(); i++) {
        Tuple td = (Tuple) t.getField(i).getValue();
        String key = (String) td.getField(0).getValue();
        HashMap m = (HashMap) td.getField(1).getValue();
        MemoryAddress adrs = MemoryAbstract.MakeAddress(new TID(key, "0"), Box.System, "WALL");
        String wall = (String) m.get(adrs.toString());

        if (walls.length()>0) walls += ",";
        walls += wall;

        try {
          // Non-numeric or missing WALL values are skipped and not counted.
          float f = Float.valueOf(wall).floatValue();
          sum_wall += f;
          count++;
          if (max_wall < f) {
            max_wall = f;
          }
          if ((min_wall > f) || (min_wall == -1)) {
            min_wall = f;
          }
        } catch (Exception e) {
        }
        adrs.name = "READYDT";
        String ready = (String) m.get(adrs.toString());

        if (ready != null) {
          // Date strings are compared lexically, so min and max are correct only if the format
          // sorts chronologically.
          if ((ready.compareTo(min_t) < 0) || (min_t.length() == 0)) {
            min_t = ready;
          }
        }

        adrs.name = "STARTDT";
        String start = (String) m.get(adrs.toString());

        if (start != null) {
          if ((start.compareTo(min_st) < 0) || (min_st.length() == 0)) {
            min_st = start;
          }
          if ((start.compareTo(max_st) > 0) || (max_st.length() == 0)) {
            max_st = start;
          }
        }

        adrs.name = "ENDDT";
        String endt = (String) m.get(adrs.toString());

        if (endt != null) {
          if ((endt.compareTo(max_t) > 0) || (max_t.length() == 0)) {
            max_t = endt;
          }
        } else {
          System.out.println(key+" "+wall+" "+ready+" "+start+" "+endt);
        }
      }
      String delta = DateTimeRange.Delta(min_t, max_t);
      System.out.println("Batch wall: " + min_t + " - End: " + max_t+" = Delta: "+delta);

      String deltas = DateTimeRange.Delta(min_st, max_st);
      System.out.println("Batch start: " + min_st+ " - End: " + max_st+" = Delta: "+deltas);

      // With no numeric WALL values count is 0, so the average is NaN from float division.
      result = count+","+(sum_wall/count)+","+max_wall+","+min_wall+","+deltas+","+delta+","+"\"["+walls+"]\""+"\n";

    } catch (TupleSpaceException e) {
      log.error("toString", e);
    }
    return result;
  }

  /**
   * Delete all data of instance (specified by contextId) from the memory system. If contextId is null all data is deleted.
   * @param Instance context id
   */
  public void Delete(TID Instance) throws MemoryException {
    try {
      if (Instance == null) {
        _space.deleteAll();
        Data_Cache.clear();
      } else {
        // The server tuple is removed at once too (an abort restores it), as Delete also runs
        // outside transactions (console "delete data"), where BeginTransaction drops the buffer;
        // so pending changes of the context, which commit would apply to that tuple, are dropped.
        String Key = Instance.toKeyString();
        Data_Cache.remove(Key);
        Delete_Buffer.add(Key);
        _space.delete(new Tuple(Key, new Field(HashMap.class)));
        Update_Buffer.remove(Key);
        Dirty_Buffer.remove(Key);
        TupleID_Cache.remove(Key);
      }
    } catch (TupleSpaceException e) {
      log.error("Delete", e);
      throw new MemoryException(e);
    }
  }

  /**
   * Stores the values of the context maps that match the given address into dest.
   * @param adrs memory address from where to start, or null for all contexts
   * @param dest destination memory
   */
  public void Dump(MemoryAddress adrs, IMemoryBasic dest) {
    try {
      Tuple template;
      Tuple t;
      if (adrs == null) {
        template = new Tuple(new Field(String.class), new Field(HashMap.class));
        t = _space.scan(template);
      } else {
        template = new Tuple(adrs.instance.toKeyString(), new Field(HashMap.class));
        t = _space.scan(template);
      }
      // The matching entries of the context maps are copied to dest.
      for (int i = 0; i < t.numberOfFields(); i++) {
        Tuple td = (Tuple) t.getField(i).getValue();
        HashMap value = (HashMap) td.getField(1).getValue();
        Dump(value, adrs, dest);
      }
    } catch (Exception e) {
      log.error("Dump", e);
    }
  }

  public String getConfigInfo() {
    if (aggressive_Caching)
      return "Tuple Space (Cache)";
    else
      return "Tuple Space";
  }

}
