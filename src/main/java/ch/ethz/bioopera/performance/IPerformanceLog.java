package ch.ethz.bioopera.performance;

/** IPerformanceLog: a generic interface for a logfile
 *   for tracking performance
 */

public interface IPerformanceLog {
    
    /**
     * Adds one record to the log.
     */
    public void append(String entry);
    public int getCount();
    /**
     * Performance.DeleteLog passes null here to delete the log.
     */
    public void dump(IPerformanceLog plog);

    
}
