package ch.ethz.bioopera.performance;

/** CountDelta 
 *  Give the delta of a variable in a time series, given a value 
 */

public class CountDelta {
    private int old_sample = 0;
    
    public CountDelta(int zero){
        old_sample=zero;
    }
    
    /**
     * Returns the change since the previous sample; with zero 10, ticks 12 then 9 give 2 then -3.
     */
    public int tick(int sample){
        int delta = sample-old_sample;
        old_sample = sample;
        return delta;
    }

}
