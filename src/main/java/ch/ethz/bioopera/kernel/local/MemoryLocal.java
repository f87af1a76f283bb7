/*
 * Keeps every memory value in one synchronized in-process map keyed by the address string, and
 * applies Store and Delete immediately. Because of that, transaction begin and abort do nothing,
 * and commit only queues postponed events. Delete removes either everything or the keys whose
 * first ':'-separated field names the given instance. Dump copies entries out and retries on
 * concurrent modification. toString scans process entries for timing values and returns a
 * comma-separated summary.
 */
package ch.ethz.bioopera.kernel.local;

import ch.ethz.bioopera.kernel.IMemoryBasic;
import ch.ethz.bioopera.kernel.MemoryAbstract;
import ch.ethz.bioopera.kernel.MemoryAddress;
import ch.ethz.bioopera.kernel.MemoryException;
import ch.ethz.bioopera.kernel.TID;
import ch.ethz.bioopera.performance.DateTimeRange;
import ch.ethz.bioopera.performance.Series;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Naive Implementation of a local memory
 * <p>
 * This class supports in-memory model execution, keeping all values in a HashMap.
 * </p>
 */

public class MemoryLocal extends MemoryAbstract {
    private static final Logger log = Logger.getLogger(MemoryLocal.class);


    /**
     * Maps address string to value; a missing key loads as null.
     */
    Map values=new HashMap();

    /*
     * @see IMemory#Store(ch.ethz.bioopera.kernel.MemoryAddress, java.lang.String)
     */
    public synchronized void Store(MemoryAddress adrs, String value) {
        values.put(adrs.toString(), value);
    }

    /*
     * @see IMemory#Load(ch.ethz.bioopera.kernel.MemoryAddress)
     */
    public synchronized String Load(MemoryAddress adrs) throws MemoryException {
        return (String)values.get(adrs.toString());
    }


    /**
     * Summarizes time metrics of the stored processes.
     */
    public synchronized String toString(){
    	Series s_wall=new Series();
    	Series s_real=new Series();
    	DateTimeRange r_wall=new DateTimeRange();
    	DateTimeRange r_start=new DateTimeRange();
    	Set keys;
    	String start_t;
    	String end_t=null;
    	String ready_t=null;
    	String stid=null;
    	TID tid=null;
    	Iterator i;
        // Keys are split on ':'; the first field is read as a TID and, for processes, the third as
        // the metric name.
        for (
        		keys=values.keySet(), i=keys.iterator();
        		i.hasNext();
		){
            String Key = (String) i.next();
            String K[]=Key.split(":");
            // Parses a new TID only when the first field differs from the previous key's, and
            // clears the timestamps when that TID is a process.
            if (!K[0].equals(stid)){
            	stid=K[0];
            	tid=new TID(stid);
            	if (tid.isProcess()){
	            	end_t=null;
	            	start_t=null;
	            	ready_t=null;                    	            		
            	}
            }
            if (tid.isProcess()){
	            String name=K[2];
	            if (name.equals("WALL")) s_wall.AddMeasurement((String) values.get(Key));
	            if (name.equals("REAL")) s_real.AddMeasurement((String) values.get(Key));
	            if (name.equals("READYDT")){
	            	ready_t=(String) values.get(Key);
	            	// Pairs the ready time with the end time last seen for this process, which is
	            	// null if its ENDDT key has not been visited yet; ENDDT does the same in
	            	// reverse.
	            	r_wall.AddMeasurement(ready_t,end_t);
	            }
	            if (name.equals("ENDDT")){
	            	end_t=(String) values.get(Key);
	            	r_wall.AddMeasurement(ready_t,end_t);
	            }
	            if (name.equals("STARTDT")){
	            	start_t=((String) values.get(Key));
	            	// Recorded as a range with equal ends, once per STARTDT key.
	            	r_start.AddMeasurement(start_t,start_t);
	            }
            }
        }
        System.out.println("Batch wall: "+r_wall.toString());
        System.out.println("Batch start:"+r_start.toString());
        System.out.println("Batch avgwall:"+s_wall.getAverage());
        // Returned fields in order: wall-range delta, start-range delta, WALL and REAL stats, then
        // both series as text.
        return r_wall.delta()+","+r_start.delta()+","+s_wall.getStats()+","+s_real.getStats()
        	+","+s_wall.toString()+","+s_real.toString()
        	+"\n";
    }
    
    /*
     * @see IMemory#BeginTransaction()
     */
    public void BeginTransaction() {
    }

    /*
     * @see IMemory#CommitTransaction()
     */
    public void CommitTransaction() {
		QueuePostponedEvents();
    }

    /*
     * @see IMemory#AbortTransaction()
     */
    public void AbortTransaction() {
    }

    /*
     * @see IMemory#Delete(ch.ethz.bioopera.kernel.TID)
     */
    public synchronized void Delete(TID Instance) throws MemoryException {
		if (Instance==null){
			values.clear();
		}else{
	    	Set keys;
	    	Iterator i;
	    	String stid=null;
	    	TID tid=null;

	        for (
	        	keys=values.keySet(), i=keys.iterator();
	        	i.hasNext();
			){
	            String Key = (String) i.next();
	            String K[]=Key.split(":");
	            if (!K[0].equals(stid)){
	            	stid=K[0];
	            	tid=new TID(stid);
	            }
	            // Removes through the iterator so the scan can continue over the same key set.
	            if(tid.equalsInstance(Instance))i.remove();
	        }
		}
    }

    /*
     * @see IMemory#Finalize(ch.ethz.bioopera.kernel.TID)
     */
    public void Finalize(TID Instance) {
    }

    /*
     * @see IMemory#getConfigInfo()
     */
    public String getConfigInfo() {
        return "Local";
    }

	/**
	 * Maximum number of retries after the first Dump attempt.
	 */
	private static final int MaxDumpRepeats=10;

	/**
	 * Copies matching entries to dest, retrying when the map is modified concurrently.
	 */
    public synchronized void Dump(MemoryAddress adrs,IMemoryBasic dest) throws MemoryException {
        int repeat=0;
        boolean done=false;

        while (!done){
        	try{
		        Dump(values, adrs, dest);
		        done=true;
        	}catch(ConcurrentModificationException e){
        		// With MaxDumpRepeats at 10, the eleventh ConcurrentModificationException in a row
        		// raises a MemoryException, so at most eleven attempts are made.
        		if (++repeat>MaxDumpRepeats){
        			throw new MemoryException("Dump Error - System is busy",e);
        		}
        	}
        }
    }

}
