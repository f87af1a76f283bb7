package ch.ethz.bioopera.common;

import java.util.Stack;
import java.util.Vector;

/** 
 * Implements a very simple queue of objects.
 */ 
public class OpQueue
{ 
  /**
   * A Stack, so Pop returns the most recently pushed object first. It is also the lock and wait
   * monitor.
   */
  private Stack data = new Stack();

  public int Count()
  {
    synchronized(data) {
      return data.size();
    }
  }

  public void PushAll(OpQueue q)
  {
    synchronized(data) {
      // Objects from q go on top, so they pop before entries already here.
      data.addAll(q.data);
      data.notifyAll();
      q.data.clear();
    }
  }

  public void Push(Object o)
  {
    synchronized (data) {
      data.push(o);
      data.notify(); // if someone is waiting, then now somthing exists which he can wait for
    }
  }

  public Object Pop()
  {
    synchronized (data) {
      if(!data.empty())
        return data.pop();
    }
    // A null result means the queue was empty.
    return null;
  }

  public Object PopBlock() throws InterruptedException  
  {
    Object result = Pop();
    // Loops because another thread may take the object between the wakeup and this Pop.
    while(result == null)
    {
      synchronized(data) {
        if (data.empty()) data.wait(); // a push since the Pop above has already notified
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
      synchronized (data) {
        // Removes every element equal to o. A null o clears the queue instead.
        data.removeAll(c);
      }
    }
    else
    {
      synchronized (data) { data.clear(); }
    }
  }
}
