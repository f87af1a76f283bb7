/*
 * Each appended entry goes to the raw writer with the full header and to the summary writer with a
 * shortened header. Its comma-separated fields also feed four Series and two DateTimeRanges.
 * getSummary condenses those into one line with the span times and count/average/max/min for each
 * series. The header is parsed once, in the constructor.
 */
package ch.ethz.bioopera.performance;

import ch.ethz.bioopera.kernel.Opera;

import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Logger;

/** PerformanceLogSummary
 *   persistent logging to writers, with summary statistics
 */

public class PerformanceLogSummary implements IPerformanceLog {
    private static final Logger log =
        Logger.getLogger(PerformanceLogSummary.class);
    private Writer writer;
    private Writer writer_raw;
    private String header;
    private String shortheader;

    Series s_wall = new Series();
    Series s_real = new Series();
    Series s_nav = new Series();
    Series s_inst = new Series();
    DateTimeRange r_wall = new DateTimeRange();
    DateTimeRange r_start = new DateTimeRange();

    // demultiplexing the array
    private static final int i_inst = 1;
    private static final int i_nav = 2;
    private static final int i_wall = 3;
    private static final int i_ready = 4;
    private static final int i_start = 5;
    private static final int i_end = 6;
    private static final int i_real = 7;

    public PerformanceLogSummary(Writer writer, Writer raw, String header) {
        this.writer = writer;
        this.writer_raw = raw;
        this.header = Opera.getInstance().getSetup()+","+header;
        // ParseHeader needs at least five comma-separated fields in the header, with a "key=value"
        // second field.
        this.shortheader = Opera.getInstance().getSetup()+","+ParseHeader(header);
    }

    public void append(String entry) {
        try {
            String line = header+","+entry;
            // The raw line is written first. If that write throws, parsing is skipped and the
            // entry stays out of the statistics.
            writer_raw.write(line+"\n");
            String data = shortheader+","+ParseData(entry);
            writer.write(data+"\n");
            System.out.println(data);
        } catch(IOException e) {
            log.error("append", e);
        }
    }

    public void dump(IPerformanceLog p){
    }

    /**
     * For example, "T1,time=12,num_instances:4;x:y,A,B" becomes "A,B,T1,12,4". The instance count
     * is looked for only in the first two ';' options and falls back to "1".
     */
    private String ParseHeader(String h) {
        String S[] = h .split(",");
        String Template = S[0];
        String Time = S[1].split("=")[1];
        String NumInstances="1";
        {
            String Options[] = S[2]. split(";");
            String Name[] = Options[0].split(":");
            if(Name[0].equals("num_instances")) NumInstances = Name[1];
            else {
                Name = Options[1].split(":");
                if(Name[0].equals("num_instances")) NumInstances = Name[1];
                else {
                    log.warn("Cannot find number of instances "+S[2]);
                    NumInstances = "1";
                }
            }
        }
        return S[3]+","+S[4]+","+Template+","+Time+","+NumInstances;
    }

    private String ParseData(String d) {
        String S[] = d .split(",");
        // A non-numeric field throws NumberFormatException here, which append does not catch.
        s_inst.AddMeasurement(S[i_inst]);
        s_nav.AddMeasurement(S[i_nav]);
        s_wall.AddMeasurement(S[i_wall]);
        s_real.AddMeasurement(S[i_real]);
        // r_wall spans from the earliest ready time to the latest end time. r_start gets the start
        // time as both bounds, so it spans the first to the last start.
        r_wall.AddMeasurement(S[i_ready], S[i_end]);
        r_start.AddMeasurement(S[i_start], S[i_start]);
        return d;
    }

    public String getSummary() {
        System.out.println("Batch wall: "+r_wall.toString());
        System.out.println("Batch start:"+r_start.toString());
        System.out.println("Batch avgwall:"+s_wall.getAverage());
        return shortheader + ","+
        r_wall.delta()+","+
        r_start.delta()+","+
        s_inst.getStats()+","+
        s_nav.getStats()+","+
        s_wall.getStats()+","+
        s_real.getStats()+"\n";
    }

    /**
     * Counts the entries that reached ParseData.
     */
    public int getCount() {
        return s_inst.count();
    }

}
