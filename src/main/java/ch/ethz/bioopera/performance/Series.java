/*
 * Collects float measurements and keeps a running sum, min and max beside the full list. The first
 * value seeds all three.
 */
package ch.ethz.bioopera.performance;

import java.util.Vector;

/** Series
 *  Collect statistics for a set of measurements
 */

public class Series {
    private Vector data = new Vector();
    
    private float sum = 0;
    private float max = 0;
    private float min = 0;
    
    public int count(){
        return data.size();
    }
    
    public void AddMeasurement(String s){
        // Throws NumberFormatException if the string is not a float.
        Float f = Float.valueOf(s);
        AddMeasurement(f);
    }
    
    public void AddMeasurement(Float value){
        float f = value.floatValue();
        if(data.size()==0){
            min = f;
            max = f;
            sum = f;
        }
        else {
            if(min>f) min = f;
            if(max<f) max = f;
            sum += f;
        }
        data.add(value);
    }
    
    public void reset(){
        // Only the list is cleared. The next AddMeasurement sees size 0 and reseeds sum, min and
        // max, so old totals are not carried over.
        data.clear();
    }
    
    public float getAverage(){
        // With no data, this is a float division by zero, which gives NaN or Infinity.
        return sum/data.size();
    }
    
    public String getStats(){
        int count = data.size();
        // For values 2, 4 and 9, this gives "3,5.0,9.0,2.0".
        return count+","+(sum/count)+","+max+","+min;
    }
    
    public String toString(){
        StringBuffer result = new StringBuffer();
        int count = data.size();
        for(int i=0;i<count;i++){
            result.append(data.get(i)+",");
        }
        return getStats()+",["+result+"]";
    }
    
}
