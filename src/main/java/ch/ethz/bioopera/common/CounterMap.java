package ch.ethz.bioopera.common;

import java.util.HashMap;

/**
 * Class to keep track of multiple counters; implements
 * a mapping between keys and numbers.
 */
public class CounterMap
{
  /**
   * Values are Integer objects; a key that was never ticked has no entry at all.
   */
  private HashMap data=new HashMap();
  
  /**
   * Increments the specified counter by 1.
   * 
   * @return int Returns the old counter value
   */
  public int tick(Object Key)
  {
    return tick(Key,0,1);
  }
  
  /**
   * Increments the specified counter by 1.
   * If the counter doesn't exist, initialize it to 'zero'.
   * 
   * @return int Returns the old counter value
   */
  public int tick(Object Key,int zero)
  {
    return tick(Key,zero,1);
  }
  
  
  /**
   * Increments the specified counter by 'increment'.
   * If the counter doesn't exist, initialize it to 'zero'.
   * 
   * @return int Returns the old counter value
   */
  public int tick(Object Key,int zero,int increment)
  {
    // A new counter reports 'zero' as its old value. For example, tick(k,5,2) on an absent key
    // stores 7 and returns 5.
    int Result=zero;
    
    Integer count=(Integer)data.get(Key);
    if (count==null)
    {
      data.put(Key, new Integer(zero+increment));
    }
    else
    {
      Result=count.intValue();
      data.put(Key, new Integer(Result+increment));
    }
    
    return Result;
  }
  
  
  /**
   *  Returns the counter value for the specified key
   * 
   * @return int The old counter value or 0
   */
  public int get(Object Key)
  {
    int Result=0;
    
    Integer count=(Integer)data.get(Key);
    // A missing key reads as 0 and is not created by this call.
    if (count!=null) Result=count.intValue();
    
    return Result;
  }

  
  /**
   *  Deletes the entry 'Key' and return it's value
   * 
   * @return int the old counter value or 0
   */
  public int remove(Object Key)
  {
    int Result=0;
    
    // A missing key also gives 0, so the result can't tell a removed 0 from an absent key.
    Integer count=(Integer)data.remove(Key);
    if (count!=null) Result=count.intValue();
    
    return Result;
  }
}
