/*
 * Identifies a task instance by process, task and instance number, written as
 * Process.Task.Instance. "*" and -1 act as wildcards that the equals methods treat as matching
 * anything.
 */
package ch.ethz.bioopera.kernel;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Storage for a TID (TaskID)
 */

public class TID implements Serializable, Cloneable
{
	private static final Logger log = Logger.getLogger(TID.class);
	
	public static final String ANY = "*";
	public static final int iANY = -1; 

	public String Process;
	public String Task;
	public int    Instance = 0;
	public static final String PROC = "0";
	
	public Object clone() 
	{
		return new TID(Process, Task, Instance);
	}
	
	public TID(String P, String T, int i)
	{
		Process = P; Task = T; Instance = i;
	}
	
	/**
	 * Parses "p.t.3". An instance part of "*" becomes iANY, any other non-number rethrows, and
	 * fewer than three parts is logged and thrown.
	 */
	public TID(String tid)
	{
		String str[] = tid.split("\\.");
		try {
			Process = str[0];
			Task    = str[1];
			Instance = Integer.valueOf(str[2]).intValue();
		} catch (NumberFormatException en) {
			if (str[2].equals(ANY)) {
				Instance = iANY; 	
			} else {
				throw en;  
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("TID("+tid+")", e);
			throw e;
		}
	}

	/**
	 * Parses the Process.Instance key form that toKeyString produces; for example, "p.3" with task
	 * t gives p.t.3.
	 */
	public TID(String key, String task)
	{
		String str[] = key.split("\\.");
		try {
			Process = str[0];
			Task    = task;
			Instance = Integer.valueOf(str[1]).intValue();
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("TID("+key+","+task+")", e);
			throw e;
		}
	}
	
	/**
	 * Checks for an exact match first. Otherwise task, process and instance must each be equal
	 * unless either side holds the wildcard, so p.*.-1 matches p.t.5.
	 */
	public boolean equals(TID other)
	{
		if (      other.Process.equals(Process)
			&& other.Instance == Instance
			&& other.Task.equals(Task) ) return true;
		if (    ((!Task.equals(ANY)) && (!other.Task.equals(ANY)))
			    && (!Task.equals(other.Task)) ) return false;
		if (    ((!Process.equals(ANY)) && (!other.Process.equals(ANY)))
			    && (!Process.equals(other.Process)) ) return false;
		if (    ((Instance != iANY) && (other.Instance != iANY))
				  && (Instance != other.Instance) ) return false;		
		return true;
	}
	
	/**
	 * Uses the same matching with the task ignored.
	 */
	public boolean equalsInstance(TID other)
	{
		if (     other.Process.equals(Process)
			  && other.Instance == Instance) return true;
		if (    ((!Process.equals(ANY)) && (!other.Process.equals(ANY)))
				  && (!Process.equals(other.Process)) ) return false;
		if (    ((Instance != iANY) && (other.Instance != iANY))
				  && (Instance != other.Instance) ) return false;		
		return true;
	}
	
	public String toString() 
	{		
		return Process+"."+Task+"."+Instance;
	}

	public String toKeyString() 
	{		
		return Process+"."+Instance;
	}
	

	/**
	 * A TID denotes the process itself when its task is "0".
	 */
	public boolean isProcess() 
	{		
		return PROC.equals(Task);
	}
	
}
