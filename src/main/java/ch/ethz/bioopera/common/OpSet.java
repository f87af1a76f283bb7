package ch.ethz.bioopera.common;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/** 
 * Implements a simple set of objects.
 */ 
public class OpSet
{ 
  /**
   * A TreeSet keeps elements unique and sorted, so Pop returns the smallest. Elements must be
   * mutually comparable.
   */
  private SortedSet data = new TreeSet();

  public int Count()
  {
    synchronized(data) {
      return data.size();
    }
  }

  public void Push(Object o)
  {
    synchronized (data) {
      // Adding an equal element leaves the set unchanged, but a waiter is still woken.
      data.add(o);
      data.notify(); // if someone is waiting, then now somthing exists which he can wait for
    }
  }

  public Object Pop()
  {
    synchronized (data) {
      if(!data.isEmpty())
      {
        Object o = data.first();
        data.remove(o);
        return o;
      }
    }
    return null;
  }

  public Object PopBlock() 
  {
    Object result = Pop();
    while(result == null)
    {
      synchronized(data) {
        try {
          if (data.isEmpty()) data.wait(); // a push since the Pop above has already notified
        }
        catch(InterruptedException e)  
        {
          data.notifyAll();
          Thread.currentThread().interrupt(); // the caller (e.g. a killed OpThread) sees it and stops
          // null is returned only on interrupt. The restored interrupt flag lets callers tell this
          // apart from a normal result.
          return null;
        }
      }
      result = Pop();
    }
    return result;
  }

  public void Delete(Object o)
  {
    if (o != null)
    {
      Vector c = new Vector();
      c.add(o);
      // A null o clears the whole set instead.
      synchronized (data) {
        data.removeAll(c);
      }
    }
    else
    {
      synchronized (data) { data.clear(); }
    }
  }
  
  public boolean Contains(Object o)
  {
    synchronized (data) { return data.contains(o); }
  }
}
