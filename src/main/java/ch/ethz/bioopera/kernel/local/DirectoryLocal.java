/*
 * Keeps one in-process map from key to peer id, so a key resolves to at most one peer and a new
 * registration replaces the old one.
 */
package ch.ethz.bioopera.kernel.local;

import ch.ethz.bioopera.kernel.DirectoryAbstract;

import java.util.HashMap;
import java.util.Map;

public class DirectoryLocal extends DirectoryAbstract {
	/**
	 * Maps each key to the peer id registered for it.
	 */
	private Map data=new HashMap();
	
	public void register(String peerid, String key){
		data.put(key,peerid);
	}

	/**
	 * Removes the key whatever peer id is passed.
	 */
	public void unregister(String peerid, String key){
		data.remove(key);
	}

	public String[] lookup(String key){
		String result[]=null;
		String peerid=(String)data.get(key);
		if (peerid!=null){
			result=new String[1];
			result[0]=peerid;
		}		
		return result;
	}
	
	public int count(String key){
		return data.containsKey(key)?1:0;
	}
}
