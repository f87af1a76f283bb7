/*
 * Holds the performance log whose class name comes from the configuration, created by reflection,
 * so that class needs a public no-argument constructor. Log appends each entry with this peer's
 * address. isActive compares the current counters with those from its previous call through
 * CountDelta objects. devents tracks how the event delta itself changes between calls.
 */
package ch.ethz.bioopera.performance;

import ch.ethz.bioopera.kernel.Opera;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Utility to handle performance logging
 */

public class Performance {
    private IPerformanceLog performancelog;
    private CountDelta events;
    private CountDelta devents;
    private CountDelta jobs;
    private CountDelta logs;
    

    public Performance() throws Exception {
        // Instantiate the configured performance log class
        String performanceLogClass = Opera.getInstance().getConfig().getPerformanceLogClass();
        Class c = Class.forName(performanceLogClass);
        performancelog = (IPerformanceLog)c.newInstance();
        events = new CountDelta(0);
        devents = new CountDelta(0);
        jobs = new CountDelta(0);
        logs = new CountDelta(0);
    }
    
    /**
     * Shared by Now and DateTimeRange.Delta. The fixed-width, millisecond pattern lets these
     * strings sort in time order.
     */
    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    public static String Now(){
        Date d = Calendar.getInstance().getTime();
        return simpleDateFormat.format(d);
    }
    
    private String expid = "";

    public String getExpid() {
        return expid;
    }

    public void setExpid(String value) {
        expid = value;
    }


    public void Log(String entry){
        // The peer address becomes the last comma-separated field of each entry.
        performancelog.append(entry+","+Opera.getPeerAddress());
    }

    public int getLogCount(){
        return performancelog.getCount();
    }

    public void DumpLog(IPerformanceLog p){
        performancelog.dump(p);
    }

    public boolean isActive(int logCount, int eventCount, int jobCount){
        int dl = logs.tick(logCount);
        int de = events.tick(eventCount);
        int dj = jobs.tick(jobCount);
        // This is a second difference: the change in the event delta since the previous call.
        int dde = devents.tick(de);
        
        System.out.println(logCount+" ("+dl+") "+eventCount+" ("+de+" ("+dde+") ) "+jobCount+" ("+dj+")");

        // Reports activity if logs or jobs changed, events moved by two or more, any jobs remain,
        // the event rate changed, or no logs exist yet. For example, after previous calls gave an
        // event delta of 1, the inputs 5 logs, 11 events, 0 jobs following 5, 10, 0 yield dl=0,
        // de=1, dde=0, so the result is false.
        return (dl!=0 || Math.abs(de)>=2 || dj!=0 || jobCount!=0 || dde!=0 || logCount<=0);
    }
    
    /**
     * Will delete the log 
     */
    public void DeleteLog(){
        // Passes null to dump, so what happens to the log depends on the configured
        // implementation.
        performancelog.dump(null);
    }
}
