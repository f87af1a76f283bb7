package ch.ethz.bioopera.kernel.local;

import ch.ethz.bioopera.performance.IPerformanceLog;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PerformanceLogLocal implements IPerformanceLog{
    /**
     * Stores a vector of append strings 
     */
    private List log=new Vector();
    
	/**
	 * @see ch.ethz.bioopera.performance.IPerformanceLog#append(java.lang.String)
	 */
	public void append(String string) {
		log.add(string);
	}
	
	/**
	 * Appends all stored lines to plog, if given, and clears the stored lines
	 * @see ch.ethz.bioopera.performance.IPerformanceLog#dump(ch.ethz.bioopera.performance.IPerformanceLog)
	 */
	public void dump(IPerformanceLog plog) {
		// With a null target the stored lines are simply discarded.
		if(plog!=null){
			for (Iterator i=log.iterator();i.hasNext();){
				plog.append((String)i.next());
			}
		}
		log.clear();
	}
	
	/*
	 * @see ch.ethz.bioopera.performance.IPerformanceLog#getCount()
	 */
	public int getCount(){
		return log.size();
	}

	
}
