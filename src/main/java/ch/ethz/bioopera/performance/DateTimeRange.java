/*
 * Tracks the earliest start and the latest end of timestamp strings written in
 * Performance.simpleDateFormat, then reports the span in seconds. Comparison is on the strings
 * themselves, which follows time order because that pattern is fixed-width.
 */
package ch.ethz.bioopera.performance;

import org.apache.log4j.Logger;

/** 
 *  DateTimeRange
 *   Accumulate min and max, and compute delta
 */

public class DateTimeRange {
    private static final Logger log =
        Logger.getLogger(DateTimeRange.class);
    private String min = "";
    private String max = "";


    public static String Delta(String d1, String d2) {
        // Two stamps 2500 ms apart give "2.5". Any parse failure, including an empty min or max
        // before any measurement, is logged and gives "?".
        String delta = "?";
        try {
            long t1 = Performance.simpleDateFormat.parse(d1).getTime();
            long t2 = Performance.simpleDateFormat.parse(d2).getTime();
            long dt = t2-t1;
            delta = String.valueOf(dt/1000.0F);
        } catch(Exception e) {
            log.error("Delta", e);
        }
        return delta;
    }

    public void AddMeasurement(String start, String end){
        // An empty min means no value is set yet, so the first non-null value is always taken.
        // Null arguments are ignored.
        if(start!=null && (start.compareTo(min)<0 || min.length()==0)) min = start;
        if(end!=null && (end.compareTo(max)>0 || max.length()==0)) max = end;
    }

    public String delta() {
        return Delta(min, max);
    }

    public String toString() {
        return min+","+max+","+delta();
    }

}
